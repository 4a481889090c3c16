/*
 * Holds one decision-table row: the raw condition and action strings bound from repeated Value and
 * ActionValue XML elements, plus typed copies of both. The converted lists and the row number are
 * omitted from XML and are only set through their setters.
 */
package org.brarefen.core.table;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.ArrayList;
import java.util.List;

@XStreamAlias("Row")
public class Row {
    /**
     * TableValidator compares this whole list to find duplicate rows, and its size must equal the
     * table's condition count.
     */
    @XStreamImplicit(itemFieldName="Value")
    private List<String> values = new ArrayList<String>();

    @XStreamImplicit(itemFieldName="ActionValue")
    private List<String> results = new ArrayList<String>();

    @XStreamOmitField
    private List<Object> convertedActionValues = new ArrayList<Object>();
    
    @XStreamOmitField
    private List<Object> convertedValues = new ArrayList<Object>();

    /**
     * Not read from XML; stays 0 unless setRowNumber is called.
     */
    @XStreamOmitField
    private int rowNumber;

    @Override
    public String toString( ) {
        // Prints the converted values, so a row that was never given them shows an empty list.
        return "Row {values=" + convertedValues + '}';
    }

    public int getRowNumber() {
        return rowNumber;
    }

    public void setRowNumber( int rowNumber ) {
        this.rowNumber = rowNumber;
    }

    public List<String> getValues() {
        return values;
    }

    public List<String> getResults() {
        return results;
    }
    
    public List<Object> getConvertedActionValues() {
        return convertedActionValues;
    }
    
    public List<Object> getConvertedValues() {
        return convertedValues;
    }

    public void setConvertedActionValues(List<Object> convertedActionValues) {
        this.convertedActionValues = convertedActionValues;
    }
    
    public void setConvertedValues(List<Object> convertedValues) {
        this.convertedValues = convertedValues;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }

    public void setActionValues(List<String> actionValues) {
        this.results = actionValues;
    }
}
