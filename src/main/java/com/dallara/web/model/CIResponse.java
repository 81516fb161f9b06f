package com.dallara.web.model;

import com.dallara.situate.JSONException;
import com.dallara.situate.JSONSupport;
import com.dallara.situate.JSONUtils;
import com.dallara.situate.NoJSONMappingException;
import com.dallara.situate.cmdb2.CI;

/**
 * A configuration item with its link. It writes its members, "link" and "ci", into the object
 * that the caller has started.
 */
public class CIResponse implements JSONSupport {

    private final CI ci;
    private final Link link;

    public CIResponse(CI ci, Link link) {
        this.ci = ci;
        this.link = link;
    }

    @Override
    public JSONUtils.JBuilder encodeJSON(JSONUtils.JBuilder writer) throws NoJSONMappingException {
        // Writes members only, with no startObject or endObject, so the caller must open and close
        // the enclosing object, unlike Link.
        writer.append("link", link);
        writer.append("ci", ci);
        return writer;
    }

    @Override
    public JSONUtils.JReader decodeJSON(JSONUtils.JReader reader) throws JSONException {
        return reader;
    }
}
