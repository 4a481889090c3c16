package org.brarefen.core;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.SAXException;
import org.brarefen.core.table.Action;
import org.brarefen.core.table.Condition;
import org.brarefen.core.table.DecisionTable;
import org.brarefen.core.table.Row;

/**
 * Checks a decision table at two levels: the XML file against the bundled XSD, and the parsed
 * table's rows and method names. Every failure is reported as a YariException.
 */
public class TableValidator {

    private static final Logger LOGGER = Logger.getLogger(TableValidator.class.getName());

    /**
     * This method will parse and validate the XML file.
     * It will validate it against the predefined XSD file.
     * @throws YariException if any exception/error occurs
     */
    public void validateXML(String xmlPath) throws YariException {
        try {
            SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
            // The XSD is read from the classpath on every call. A SAXException from loading it
            // reaches the same catch as a failing document.
            Schema schema = factory.newSchema(getSchemaFile());
            Validator validator = schema.newValidator();
            // keep the validated document from pulling in external DTDs or schemas
            validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            validator.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
            // xmlPath is passed as a system ID, so it is resolved as a URI string.
            Source source = new StreamSource(xmlPath);
            validator.validate(source);
        } catch (IOException ex) {
            throw new YariException(ex);
        } catch (SAXException ex) {
            // Covers both parse errors and schema violations in the document.
            throw new YariException("The decision table's XML did not pass validation against Yari's decision table XSD.", ex);
        }
    }

    private URL getSchemaFile() {
        return getClass().getResource("/schema/YariSchema.xsd");
    }

    /**
     * This method will check checks the rules for errors, including
     * - non-unique rows
     * - rows which does not have the same number of columns as the Conditions
     * - rows which does not have the same number of columns as the Actions
     * @param decisionTable
     * @throws YariException if a decision table error is found
     */
    public static void validateRule(DecisionTable decisionTable) throws YariException {
        // Compares every row with every other row, so the cost grows with the square of the row
        // count. The first problem found ends the check.
        for (Row currentRow : decisionTable.getRawRowData()) {
            List<String> compare = currentRow.getValues();
            for (Row comparisonRow : decisionTable.getRawRowData()) {
                // Only condition values decide uniqueness. Two rows with values [a, b] are
                // rejected even if their action values differ. The identity check, not equals,
                // keeps a row from matching itself, so the size checks below still reach a lone row.
                if (currentRow != comparisonRow && compare.equals(comparisonRow.getValues())) {
                    // MessageFormat treats a single quote as an escape, so ''{0}'' prints the
                    // argument inside literal quotes.
                    LOGGER.log(Level.SEVERE, "Non-unique rows of data were found in ''{0}'' and ''{1}''.",
                            new Object[]{comparisonRow, currentRow});
                    throw new YariException("The decision table contains non-unique rows in rows " +
                            currentRow.getRowNumber() + " and " + comparisonRow.getRowNumber() + ".");
                } else if (currentRow.getValues().size() != decisionTable.getConditions().size()) {
                    LOGGER.log(Level.SEVERE,
                            "A row was found to not have the correct number of condition values. " +
                                    "Found in row: ''{0}'', Values: ''{1}'', Conditions: ''{2}''.",
                            new Object[]{currentRow, currentRow.getValues().size(), decisionTable.getConditions().size()});
                    throw new YariException("The number of condition values in row " + currentRow.getRowNumber() +
                            " does not match the number of conditions provided.");
                } else if (currentRow.getResults().size() != decisionTable.getActions().size()) {
                    LOGGER.log(Level.SEVERE,
                            "A row was found to not have the correct number of action values. " +
                                    "Found in row: ''{0}'', ActionValues: ''{1}'', Actions: ''{2}''.",
                            new Object[]{currentRow, currentRow.getResults().size(), decisionTable.getActions().size()});
                    throw new YariException("The number of action values in row " + currentRow.getRowNumber() +
                            " does not match the number of actions provided.");
                }
            }
        }
    }

    /**
     * Check the methods in the Rule set against the generated decision table. This
     * is to ensure that all of the rule map to a function name.
     * @param basicRule
     * @throws YariException if an method is found that does not exist in the rules list
     */
    public static void checkMethods(BasicRule basicRule) throws YariException {
        // Order: action names, then condition names, then row checks. A missing method is reported
        // before any row problem.
        DecisionTable decisionTable = basicRule.getDecisionTable();
        for (Action action : decisionTable.getActions()) {
            ActionMethod currentActionMethod = basicRule.findActionMethodByName(action.getMethodName());
            // A null result means the rule class has no method with that name.
            if (currentActionMethod == null) {
                LOGGER.log(Level.SEVERE, "An action method named ''{0}'' was found in XML, but not in the table''s rule class.",
                        action.getMethodName());
                throw new YariException("An action method found in XML was not found in the table rule.");
            }
        }
        for (Condition condition : decisionTable.getConditions()) {
            ConditionMethod currentConditionMethod = basicRule.findConditionMethodByName(condition.getMethodName());
            if (currentConditionMethod == null) {
                LOGGER.log(Level.SEVERE, "An condition method names ''{0}'' was found in XML,"
                                + " but not in the table''s rule class.", condition.getMethodName());
                throw new YariException("An condition method found in XML was not found in the table rule.");
            }
        }
        validateRule( decisionTable );
    }
}
