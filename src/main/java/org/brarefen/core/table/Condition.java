package org.brarefen.core.table;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * Maps a <Condition> element, and each attribute fills the field of the same name. The n-th
 * condition describes the n-th Value of every Row.
 */
@XStreamAlias("Condition")
public class Condition {
	@XStreamAsAttribute
	private String name;

	@XStreamAsAttribute
	private String methodname;

	/**
	 * Picks how this column's values are converted. See DecisionTable.convertDataType for the
	 * accepted names.
	 */
	@XStreamAsAttribute
	private String datatype;

	/**
	 * Held as read from XML; nothing in this class checks its value.
	 */
	@XStreamAsAttribute
	private String comparator;

	/**
	 * name, the name attribute of this condition
	 * 
	 * @return the value of the name attribute of this condition
	 */
	public String getName() {
		return name;
	}

	/**
	 * methodName, gets the method name attribute of this condition
	 * 
	 * @return the value of the method name attribute of this condition
	 */
	public String getMethodName() {
		// Looked up in the rule class by TableValidator.checkMethods. If no method matches, the
		// table is rejected.
		return methodname;
	}

	/**
	 * getComparator gets the value for the comparator field
	 * 
	 * @return the value of the comparator field
	 */
	public String getComparator() {
		return comparator;
	}

	/**
	 * dataType, gets the data type attribute of this condition
	 * 
	 * @return the value of the data type attribute of this condition
	 */
	public String getDataType() {
		return datatype;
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
	 * setMethodName, sets the method name attribute of this condition
	 * 
	 * @param methodName,
	 *            the string to set the method name to
	 */
	public void setMethodName(String methodName) {
		this.methodname = methodName;
	}

	/**
	 * setDataType sets the value of the data type attribute for this condition
	 * 
	 * @param dataType
	 *            the value to set the data type attribute to
	 */
	public void setDataType(String dataType) {
		this.datatype = dataType;
	}

	/**
	 * setComparator sets the comparator attribute of this condition
	 * 
	 * @param comparator
	 *            The value to set the condition
	 */
	public void setComparator(String comparator) {
		this.comparator = comparator;
	}
}
