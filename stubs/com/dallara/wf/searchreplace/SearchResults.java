/*
 * Stand-in for the Situate workflow library (not the vendor's code).
 */
package com.dallara.wf.searchreplace;

import com.dallara.situate.Attributes;

import java.util.ArrayList;
import java.util.List;

/**
 * What a search and replace found: one entry per match (workflowId, name, field, value, and the
 * newValue it is replaced with).
 */
public class SearchResults {

    private final List<Attributes> matches = new ArrayList<Attributes>();

    public List<Attributes> getMatches() {
        return matches;
    }
}
