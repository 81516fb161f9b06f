package com.dallara.web.model;

import com.dallara.situate.Attributes;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * One directory entry as a resource: its attributes and its link.
 */
@XmlRootElement
public class AttributesResourceEntry {

    /**
     * Both fields stay null until set. The getters return the stored references as given.
     */
    private Attributes attrs;
    private Link link;

    public Attributes getAttrs() {
        return attrs;
    }

    public void setAttrs(Attributes attrs) {
        this.attrs = attrs;
    }

    public Link getLink() {
        return link;
    }

    public void setLink(Link link) {
        this.link = link;
    }
}
