/*
 * Stand-in for the Situate client library (not the vendor's code).
 */
package com.dallara.situate.cmdb2;

import com.dallara.situate.Attribute;
import com.dallara.situate.DirectoryException;

/**
 * An error of the configuration item store; its key says which, its arguments name the item or
 * class concerned.
 */
public class CMDBException extends DirectoryException {

    public CMDBException(String key, Attribute[] args) {
        super(message(key, args), key, args);
    }

    private static String message(String key, Attribute[] args) {
        String text;
        switch (key) {
            case "noSuchClass": text = "No such class"; break;
            case "missingKeyField": text = "Missing key field"; break;
            case "missingRequiredProperty": text = "Missing required property"; break;
            case "keyViolation": text = "An item with this key already exists"; break;
            case "notFound": text = "Object not found"; break;
            default: text = key;
        }
        for (int i = 0; args != null && i < args.length; i++) {
            text += (i == 0 ? ": " : ", ") + args[i];
        }
        return text;
    }
}
