/*
 * Stand-in for the Situate client library (not the vendor's code).
 */
package com.dallara.situate.cmdb2;

import com.dallara.situate.Acl;
import com.dallara.situate.Attributes;
import com.dallara.situate.JSONException;
import com.dallara.situate.JSONSupport;
import com.dallara.situate.JSONUtils;
import com.dallara.situate.NoJSONMappingException;

/**
 * A configuration item: its id ("serial:version"), the name of its class, its properties and its
 * acl. As a request body it is a JSON object of these four.
 */
public class CI implements JSONSupport {

    private String id;
    private String typeName;
    private Attributes properties;
    private Acl acl;

    public CI() {
    }

    public CI(String typeName, Attributes properties, Acl acl) {
        this(null, typeName, properties, acl);
    }

    public CI(String id, String typeName, Attributes properties, Acl acl) {
        this.id = id;
        this.typeName = typeName;
        this.properties = properties;
        this.acl = acl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public Attributes getProperties() {
        return properties;
    }

    public void setProperties(Attributes properties) {
        this.properties = properties;
    }

    public Acl getAcl() {
        return acl;
    }

    public void setAcl(Acl acl) {
        this.acl = acl;
    }

    @Override
    public JSONUtils.JBuilder encodeJSON(JSONUtils.JBuilder writer) throws NoJSONMappingException {
        writer.startObject();
        writer.append("id", id);
        writer.append("typeName", typeName);
        writer.append("properties", properties);
        writer.append("acl", acl);
        writer.endObject();
        return writer;
    }

    @Override
    public JSONUtils.JReader decodeJSON(JSONUtils.JReader reader) throws JSONException {
        return reader;
    }
}
