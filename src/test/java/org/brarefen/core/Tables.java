/*
 * Builds small decision-table XML files for the tests by string concatenation and returns their
 * paths. Names and values are inserted as written, so they must already be valid XML text.
 */
package org.brarefen.core;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Writes small decision tables for the tests.
 */
final class Tables {

    static final String DISCOUNT = "src/test/resources/discount.xml";

    private Tables() {
    }

    /**
     * @return the path of a new table file with these Condition, Action and Row elements
     */
    static String write(String name, String conditions, String actions, String rows) throws IOException {
        // `createTempFile` needs a prefix of at least three characters and adds a random part, so
        // `name` only starts the file name, while the table's name attribute is exactly `name`.
        File file = File.createTempFile(name, ".xml");
        // The file is removed when the JVM exits.
        file.deleteOnExit();
        Files.writeString(file.toPath(), "<DecisionTable name=\"" + name + "\"><Conditions>" + conditions
                + "</Conditions><Actions>" + actions + "</Actions><Data>" + rows + "</Data></DecisionTable>");
        return file.getPath();
    }

    static String condition(String name, String methodName, String dataType, String comparator) {
        return "<Condition name=\"" + name + "\" methodname=\"" + methodName + "\" datatype=\"" + dataType
                + "\" comparator=\"" + comparator + "\"/>";
    }

    static String action(String methodName, String dataType) {
        // An action's display name and its method name are the same.
        return "<Action name=\"" + methodName + "\" methodname=\"" + methodName + "\" datatype=\"" + dataType + "\"/>";
    }

    static String row(String values, String actionValues) {
        // Each comma-separated non-empty piece becomes one element, so `gold,18` gives two `Value`
        // elements and an empty string gives none.
        return "<Row>" + values.replaceAll("([^,]+),?", "<Value>$1</Value>")
                + actionValues.replaceAll("([^,]+),?", "<ActionValue>$1</ActionValue>") + "</Row>";
    }
}
