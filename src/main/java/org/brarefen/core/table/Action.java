package org.brarefen.core.table;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * Maps an <Action> element. XStream fills name, methodname and datatype from attributes of the
 * same names.
 */
@XStreamAlias("Action")
public class Action {
	@XStreamAsAttribute
	private String name;

	@XStreamAsAttribute
	private String methodname;

	/**
	 * Selects the conversion in DecisionTable.convertDataType. The accepted values are the
	 * case-sensitive names listed there.
	 */
	@XStreamAsAttribute
	private String datatype;

	/**
	 * gets the Name of the Action attribute
	 * 
	 * @return the Name of the Action attribute
	 */
	public String getName() {
		return name;
	}

	/**
	 * setName for the name of action attribute
	 * 
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * setMethodName for the Action Attribute
	 * 
	 * @param methodName
	 */
	public void setMethodname(String methodName) {
		this.methodname = methodName;
	}

	/**
	 * setDataType, the data type of this Action Attribute
	 * 
	 * @param dataType
	 */
	public void setDatatype(String dataType) {
		this.datatype = dataType;
	}

	/**
	 * The methodName, matching the function name of the action.
	 *
	 * @return the method name of the action.
	 */
	public String getMethodName() {
		// Matched against the rule class in TableValidator.checkMethods.
		return this.methodname;
	}

	/**
	 * getDataType gets the data type of this Action Attribute
	 * 
	 * @return the data type of this Action Attribute
	 */
	public String getDataType() {
		return this.datatype;
	}
}
