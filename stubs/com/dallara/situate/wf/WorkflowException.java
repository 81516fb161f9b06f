/*
 * Stand-in for the Situate client library (not the vendor's code).
 */
package com.dallara.situate.wf;

import com.dallara.situate.Attribute;
import com.dallara.situate.DirectoryException;

/**
 * A workflow operation refused; getUserMessageKey() is "WorkflowException.<key>".
 */
public class WorkflowException extends DirectoryException {

    public WorkflowException(String key) {
        super(key, null);
    }

    public WorkflowException(String key, Attribute[] args) {
        super(key, args);
    }
}
