/*
 * Checks how decision tables are loaded, validated against a rule class and converted. The schema
 * check runs on a file alone. Building a `DiscountRule` also runs the duplicate-row, row-length
 * and method-lookup checks, which fail with a `YariException` whose message the tests compare.
 * Conversion is tested on tables read without a rule class, for every data type name and for
 * values that do not fit their type.
 */
package org.brarefen.core;

import static org.brarefen.core.Tables.action;
import static org.brarefen.core.Tables.condition;
import static org.brarefen.core.Tables.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;

import org.brarefen.core.table.DecisionTable;
import org.junit.Test;

public class TableCheckTest {

    /**
     * These columns match `DiscountRule`'s methods `customerType`, `age`, `setDiscount` and
     * `setMessage`.
     */
    private static final String TYPE = condition("Customer type", "customerType", "string", "==");
    private static final String AGE = condition("Age", "age", "integer", "GE");
    private static final String ACTIONS = action("setDiscount", "double") + action("setMessage", "string");

    @Test
    public void validatesTableFileAgainstSchema() throws Exception {
        new TableValidator().validateXML(Tables.DISCOUNT);
        // A `Value` placed directly in `Data`, outside a `Row`, fails the schema.
        String misplaced = Tables.write("misplaced", TYPE, ACTIONS, "<Value>gold</Value>");
        assertThrows(YariException.class, () -> new TableValidator().validateXML(misplaced));
    }

    @Test
    public void rejectsTablesThatDoNotFitTheirRuleClass() throws Exception {
        // Two rows have equal condition values but different actions.
        String duplicates = Tables.write("duplicates", TYPE + AGE, ACTIONS,
                row("gold,18", "0.2,a") + row("gold,18", "0.1,b"));
        // The second row has one value for two conditions.
        String shortRow = Tables.write("shortRow", TYPE + AGE, ACTIONS, row("gold,18", "0.2,a") + row("silver", "0.1,b"));
        String shortActions = Tables.write("shortActions", TYPE + AGE, ACTIONS, row("gold,18", "0.2,a") + row("silver,18", "0.1"));
        // `income` and `notify` have no method in `DiscountRule`.
        String noCondition = Tables.write("noCondition", TYPE + condition("Income", "income", "integer", "GT"), ACTIONS, "");
        String noAction = Tables.write("noAction", TYPE, ACTIONS + action("notify", "string"), "");

        assertMessage("The decision table contains non-unique rows in rows 0 and 0.", duplicates);
        assertMessage("The number of condition values in row 0 does not match the number of conditions provided.", shortRow);
        assertMessage("The number of action values in row 0 does not match the number of actions provided.", shortActions);
        assertMessage("An condition method found in XML was not found in the table rule.", noCondition);
        assertMessage("An action method found in XML was not found in the table rule.", noAction);
    }

    private static void assertMessage(String message, String path) {
        // `assertThrows` returns the thrown exception, so its message can be compared; the
        // constructor runs every check.
        assertEquals(message, assertThrows(YariException.class, () -> new DiscountRule(path)).getMessage());
    }

    @Test
    public void convertsRowValuesByDataType() throws Exception {
        StringBuilder conditions = new StringBuilder();
        // One condition for each type name; the shared method name `m` is never looked up, because
        // only `readDecisionTable` and `convertRowData` run here.
        for (String type : new String[] {"boolean", "byte", "char", "double", "float", "integer", "long", "short", "string"}) {
            conditions.append(condition(type, "m", type, "=="));
        }
        DecisionTable table = BasicRule.readDecisionTable(
                Tables.write("types", conditions.toString(), "", row("TRUE,1,c,1.5,2.5,3,4,5,s", "")));
        table.convertRowData();
        assertEquals(Arrays.asList(true, (byte) 1, 'c', 1.5, 2.5f, 3, 4L, (short) 5, "s"),
                table.getRowData().get(0).getConvertedValues());

        // The row index counts from 0, so `x` in the second row is reported as row 1.
        assertConversionFails("Value 'x' found in row 1, column 'Age' is not a integer.", "integer", "7", "x");
        assertConversionFails("Value 'yes' found in row 0, column 'Age' is not a boolean.", "boolean", "yes");
        assertConversionFails("Value 'ab' found in row 0, column 'Age' is not a char.", "char", "ab");
        // 300 is outside the byte range of -128 to 127, and `ab` has more than one char.
        assertConversionFails("Value '300' found in row 0, column 'Age' is not a byte.", "byte", "300");
        // The capitalised type name `Integer` is not accepted.
        assertConversionFails("Value '3' found in row 0, column 'Age' is not a Integer.", "Integer", "3");
    }

    /**
     * Each value becomes its own row in a single Age column with no actions.
     */
    private static void assertConversionFails(String message, String type, String... values) throws Exception {
        StringBuilder rows = new StringBuilder();
        for (String value : values) {
            rows.append(row(value, ""));
        }
        DecisionTable table = BasicRule.readDecisionTable(
                Tables.write("bad", condition("Age", "age", type, "=="), "", rows.toString()));
        assertEquals(message, assertThrows(YariException.class, table::convertRowData).getMessage());
    }
}
