/*
 * Holds a resource's attributes, ACL, link and optional workflow, and writes them as one JSON
 * object through the supplied JBuilder. The attrs, acl and link keys are always written, with null
 * when a value is absent, while the workflow key appears only when a workflow is set. Decoding
 * reads nothing and returns the reader unchanged.
 */
package com.dallara.web.api.model;

import com.dallara.situate.Acl;
import com.dallara.situate.Attributes;
import com.dallara.situate.JSONException;
import com.dallara.situate.JSONSupport;
import com.dallara.situate.JSONUtils;
import com.dallara.situate.NoJSONMappingException;
import com.dallara.web.model.Link;
import com.dallara.wf.Workflow;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ResourceListing implements JSONSupport
{
	private Attributes attrs;
	private Acl acl;
	private Link link;
	/**
	 * Set only through the four-argument constructor; no getter or setter exists for it.
	 */
	private Workflow workflow;

	public ResourceListing(Attributes attrs, Acl acl, Link link, Workflow workflow)
	{
		this.attrs = attrs;
		this.acl = acl;
		this.link = link;
		this.workflow = workflow;
	}

	/**
	 * Leaves workflow null, so encodeJSON leaves out the workflow key entirely.
	 */
	public ResourceListing(Attributes attrs, Acl acl, Link link)
	{
		this.attrs = attrs;
		this.acl = acl;
		this.link = link;
		this.workflow = null;
	}

	public Attributes getAttrs() {
		return attrs;
	}

	public void setAttrs(Attributes attrs) {
		this.attrs = attrs;
	}

	public Acl getAcl() {
		return acl;
	}

	public void setAcl(Acl acl) {
		this.acl = acl;
	}

	public Link getLink() {
		return link;
	}

	public void setLink(Link link) {
		this.link = link;
	}

	@Override
	public JSONUtils.JBuilder encodeJSON(final JSONUtils.JBuilder writer) throws NoJSONMappingException {
		writer.startObject();

		/* encode attrs */
		writer.append("attrs", getAttrs());

		/* encode acl */
		if (acl != null)
			writer.append("acl",getAcl());
		else
			writer.append("acl",null);

		// Both branches produce a link entry, so the key is present whether or not a link is set.
		if (link != null)
			writer.append("link",getLink());
		else
			writer.append("link",null);

		/* encode workflow */
		if (workflow != null)
			writer.append("workflow", workflow);

		// endObject must follow the last append; the same writer is returned so the caller can
		// keep using it or call toString on it.
		writer.endObject();

		return writer;
	}

	@Override
	public JSONUtils.JReader decodeJSON(final JSONUtils.JReader reader) throws JSONException {
		return reader;
	}
}
