/*
 * Stand-in for the Situate workflow library (not the vendor's code).
 */
package com.dallara.wf.searchreplace;

import java.util.ArrayList;
import java.util.List;

/**
 * A search and replace query over the workflows: its criteria and what the results return.
 */
public class SearchReplace {

    private List<SearchCriteria> criteria = new ArrayList<SearchCriteria>();
    private int returnOptions;

    public List<SearchCriteria> getCriteria() {
        return criteria;
    }

    public void setCriteria(List<SearchCriteria> criteria) {
        this.criteria = criteria;
    }

    public void addCrieria(SearchCriteria searchCriteria) {
        criteria.add(searchCriteria);
    }

    public int getReturnOptions() {
        return returnOptions;
    }

    public void setReturnOptions(int returnOptions) {
        this.returnOptions = returnOptions;
    }
}
