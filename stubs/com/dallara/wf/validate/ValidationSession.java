/*
 * Stand-in for the workflow library (not the vendor's code).
 */
package com.dallara.wf.validate;

import com.dallara.wf.Workflow;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of validating submitted workflows: one entry per workflow with its errors.
 */
public class ValidationSession {

    private final List<ValidationEntry> entries = new ArrayList<ValidationEntry>();

    /** Adds an entry for the workflow, without errors yet. */
    public void addWorkflow(Workflow workflow) {
        entries.add(new ValidationEntry(workflow.getId()));
    }

    public List getEntries() {
        return entries;
    }

    public boolean containsErrors() {
        for (ValidationEntry entry : entries) {
            if (!entry.getErrors().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The validation of one workflow.
     */
    public static class ValidationEntry {

        private final String id;
        private final List<ValidationError> errors = new ArrayList<ValidationError>();

        ValidationEntry(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public List<ValidationError> getErrors() {
            return errors;
        }

        public void add(ValidationError error) {
            errors.add(error);
        }
    }
}
