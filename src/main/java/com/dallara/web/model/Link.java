/*
 * Holds a link's relation and target URI and writes them as a JSON object through the shared JSON
 * builder; toString returns that same JSON.
 */
package com.dallara.web.model;

import com.dallara.situate.JSONException;
import com.dallara.situate.JSONSupport;
import com.dallara.situate.JSONUtils;
import com.dallara.situate.NoJSONMappingException;

import java.net.URI;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A hypermedia link: its relation and target.
 */
@XmlRootElement
public class Link implements JSONSupport {

    private String rel;
    private URI href;

    public String getRel() {
        return rel;
    }

    public void setRel(String rel) {
        this.rel = rel;
    }

    public URI getHref() {
        return href;
    }

    public void setHref(URI href) {
        this.href = href;
    }

    @Override
    public JSONUtils.JBuilder encodeJSON(JSONUtils.JBuilder writer) throws NoJSONMappingException {
        // Opens and closes its own object, so a Link appended under a key becomes a nested
        // {"rel":…,"href":…} value.
        writer.startObject();
        writer.append("rel", rel);
        writer.append("href", href);
        writer.endObject();
        return writer;
    }

    @Override
    public JSONUtils.JReader decodeJSON(JSONUtils.JReader reader) throws JSONException {
        return reader;
    }

    /** The link as JSON. */
    @Override
    public String toString() {
        try {
            // A fresh builder is used on each call; the checked mapping exception is rethrown
            // unchecked because toString cannot declare it.
            return encodeJSON(JSONUtils.create()).toString();
        } catch (NoJSONMappingException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
