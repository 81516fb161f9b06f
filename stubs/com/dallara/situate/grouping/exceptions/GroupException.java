/*
 * Stand-in for the Situate client library (not the vendor's code).
 */
package com.dallara.situate.grouping.exceptions;

import com.dallara.situate.Attribute;
import com.dallara.situate.DirectoryException;

/**
 * A workflow group that breaks a naming rule.
 */
public class GroupException extends DirectoryException {

    public GroupException(String key, Attribute[] args) {
        super(key, args);
    }
}
