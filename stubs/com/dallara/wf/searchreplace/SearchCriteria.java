/*
 * Stand-in for the Situate workflow library (not the vendor's code).
 */
package com.dallara.wf.searchreplace;

/**
 * One thing to look for in the workflows: the field to look in, the text, how to match it, and
 * optionally the text to put in its place.
 */
public class SearchCriteria {

    private int field;
    private String value;
    private int options;
    private String newValue;
    private int replaceOptions;

    public SearchCriteria() {
    }

    public SearchCriteria(int field, String value, int options) {
        this.field = field;
        this.value = value;
        this.options = options;
    }

    public int getField() {
        return field;
    }

    public void setField(int field) {
        this.field = field;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getOptions() {
        return options;
    }

    public void setOptions(int options) {
        this.options = options;
    }

    public String getNewValue() {
        return newValue;
    }

    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }

    public int getReplaceOptions() {
        return replaceOptions;
    }

    public void setReplaceOptions(int replaceOptions) {
        this.replaceOptions = replaceOptions;
    }
}
