/*
 * A serializable root element for one listed resource, carrying a map of attributes, its acl as a
 * string and a link, each a plain property with a getter and setter.
 */
package com.dallara.web.api.model;

import com.dallara.web.model.Link;

import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * One listed resource: its attributes, acl text and link.
 */
@XmlRootElement
public class AttributeResource {
	private Map attrs;
	private String acl;
	private Link link;

	public Map getAttrs() {
		return attrs;
	}

	public void setAttrs(Map attrs) {
		this.attrs = attrs;
	}

	public String getAcl() {
		return acl;
	}

	public void setAcl(String acl) {
		this.acl = acl;
	}

	public Link getLink() {
		return link;
	}

	public void setLink(Link link) {
		this.link = link;
	}
}
