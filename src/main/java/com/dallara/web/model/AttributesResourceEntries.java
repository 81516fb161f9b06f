/*
 * A serializable root element pairing an untyped list of resource entries with the link of the
 * list; both are plain properties set and read through their accessors.
 */
package com.dallara.web.model;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A list of AttributesResourceEntry with the link of the list.
 */
@XmlRootElement
public class AttributesResourceEntries {

    private List attributesResourceEntries;
    private Link link;

    public List getAttributesResourceEntries() {
        return attributesResourceEntries;
    }

    public void setAttributesResourceEntries(List attributesResourceEntries) {
        this.attributesResourceEntries = attributesResourceEntries;
    }

    public Link getLink() {
        return link;
    }

    public void setLink(Link link) {
        this.link = link;
    }
}
