package org.brarefen.core.table;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.ArrayList;
import java.util.List;

import org.brarefen.core.YariException;

/**
 * Holds one table as read from XML. The raw string rows are in rows, and after convertRowData the
 * typed copies are in rowData.
 */
@XStreamAlias("DecisionTable")
public class DecisionTable {

	@XStreamAsAttribute
	private String name;

	@XStreamAsAttribute
	private String description;

	@XStreamAlias("Conditions")
	private List<Condition> conditions = new ArrayList<Condition>();
	
	@XStreamAlias("Actions")
	private List<Action> actions = new ArrayList<Action>();
	
	@XStreamAlias("Data")
	private List<Row> rows = new ArrayList<Row>();
	
	/**
	 * Not mapped to XML. It holds whatever was last set here, by convertRowData or setRowData.
	 */
	@XStreamOmitField
	private List<Row> rowData = new ArrayList<Row>();

	/**
	 * Constructor for objects of class DecisionTable
	 */
	public DecisionTable() {
		this.conditions = new ArrayList<Condition>();
		this.actions = new ArrayList<Action>();
		this.rows = new ArrayList<Row>();
	}

	/**
	 * getTableName, the name attribute of this table
	 * 
	 * @return the value of the name attribute of this table
	 */
	public String getTableName() {
		return this.name;
	}

	/**
	 * setName, sets the value for the name attribute in this class
	 * 
	 * @param name,
	 *            the string to set the name to
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * setDescription, sets the value of the description attribute of this class
	 * 
	 * @param description,
	 *            the string to set the description to
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * setConditions, sets the value of the conditions attribute of this class
	 * 
	 * @param conditions,
	 *            the List<Condition> to set the conditions to
	 */
	public void setConditions(List<Condition> conditions) {
		this.conditions = conditions;
	}

	/**
	 * setActions, sets the value of the actions list for this class
	 * 
	 * @param actions,
	 *            the List<Action> to set the actions conditions to
	 */
	public void setActions(List<Action> actions) {
		this.actions = actions;
	}

	/**
	 * getTableDescription, gets the description attribute of this class
	 * 
	 * @return the value of the description attribute of this class
	 */
	public String getTableDescription() {
		return this.description;
	}

	/**
	 * getConditions, gets the conditions attribute of this class
	 * 
	 * @return the value of the conditions attribute of this class
	 */
	public List<Condition> getConditions() {
		return this.conditions;
	}

	/**
	 * getActions, gets the actions attribute of this class
	 * 
	 * @return the value of the actions attribute of this class
	 */
	public List<Action> getActions() {
		return this.actions;
	}

	/**
	 * Sets this decision table's rowData.
	 */
	public void setRowData(List<Row> rowData) {
		this.rowData = rowData;
	}

	/**
	 * Returns the non-converted values of the decision table's rows.
	 *
	 */
	public List<Row> getRawRowData() {
		return this.rows;
	}
	
	/**
	 * Returns the decision table's rows.
	 *
	 */
	public List<Row> getRowData() {
		return this.rowData;
	}
	
	/**
	 * Sets the non-converted rows of the decision table.
	 *
	 */
	public void setRows(List<Row> rowData) {
		this.rows = rowData;
	}
	
	/**
	 * Converts each raw row by column position: value i uses condition i's data type, and action
	 * value i uses action i's. Having more values than conditions or actions raises
	 * IndexOutOfBoundsException, so the counts are expected to match beforehand (see
	 * TableValidator.validateRule).
	 */
	public void convertRowData() throws YariException {
		List<Row> currRowData = new ArrayList<Row>();
		// Zero-based and used only in error messages, so the first row reports as row 0.
		int rowNumber=0;
		for (Row row : rows) {
			List<Object> convertedRowValues = new ArrayList<Object>();
			for (int column = 0; column < row.getValues().size(); column++) {
				convertedRowValues.add(convertDataType(row.getValues().get(column), conditions.get(column).getDataType(), rowNumber, conditions.get(column).getName()));
			}
			
			List<Object> convertedActionValues = new ArrayList<Object>();
			for (int column = 0; column < row.getResults().size(); column++) {
				convertedActionValues.add(convertDataType(row.getResults().get(column), actions.get(column).getDataType(), rowNumber, actions.get(column).getName()));
			}
			
			// The new Row carries only the converted lists; its raw value lists stay empty.
			Row r = new Row();
			r.setConvertedValues(convertedRowValues);
			r.setConvertedActionValues(convertedActionValues);
			currRowData.add(r);
			rowNumber++;
		}
		// Assigned only after every row converts, so a failure leaves the earlier rowData in
		// place.
		this.rowData = currRowData;
	}
	
	private Object convertDataType(String item, String dataType, int rowNumber, String name) throws YariException {
		try {
			// Case-sensitive match on the datatype attribute, so a name such as "Integer" falls to
			// default. A null dataType throws NullPointerException before any case is tried.
			switch (dataType) {
			case "boolean":
				// Only "true" or "false" in any case is accepted. parseBoolean alone would turn
				// any other text into false.
				if ("false".equalsIgnoreCase(item) || "true".equalsIgnoreCase(item)) {
					return Boolean.parseBoolean(item);
				} else {
					throw new YariException(createMessage(item, dataType, rowNumber, name));
				}
			case "integer":
				return Integer.parseInt(item);
			case "string":
				return item;
			case "double":
				return Double.parseDouble(item);
			case "char":
				// Exactly one character is required; "" and "ab" both fail.
				if (item.length()==1) {
					return item.charAt(0);
				} else {
					throw new YariException(createMessage(item, dataType, rowNumber, name));
				}
			case "byte":
				// Out-of-range text such as "200" throws NumberFormatException, which is rewritten
				// below into the same YariException.
				return Byte.parseByte(item);
			case "short":
				return Short.parseShort(item);
			case "long":
				return Long.parseLong(item);
			case "float":
				return Float.parseFloat(item);
			default:
				throw new YariException(createMessage(item, dataType, rowNumber, name));
			}
		} catch (NumberFormatException ex) {
			throw new YariException(createMessage(item, dataType, rowNumber, name));
		}
	}
	
	private String createMessage(String item, String dataType, int rowNumber, String name) {
		// Example: item "x", dataType "integer", row 2 and column "age" give "Value 'x' found in
		// row 2, column 'age' is not a integer."
		return "Value '" + item + "' found in row " + rowNumber + ", column '" + name + "' is not a " + dataType + ".";
	}
	
}
