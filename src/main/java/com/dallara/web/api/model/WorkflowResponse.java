/*
 * Encodes attributes, ACL and link as a JSON object with those three keys in that order, writing
 * null for an absent ACL or link, and decodes nothing. It matches ResourceListing minus the
 * workflow field and is marked deprecated.
 */
package com.dallara.web.api.model;

import com.dallara.situate.Acl;
import com.dallara.situate.Attributes;
import com.dallara.situate.JSONException;
import com.dallara.situate.JSONSupport;
import com.dallara.situate.JSONUtils;
import com.dallara.situate.NoJSONMappingException;
import com.dallara.web.model.Link;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@Deprecated
public class WorkflowResponse implements JSONSupport {
	private Attributes attrs;
	private Acl acl;
	private Link link;

	public WorkflowResponse(Attributes attrs, Acl acl, Link link)
	{
		this.attrs = attrs;
		this.acl = acl;
		this.link = link;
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
		// The object must be opened before any append and closed by endObject after the last one.
		writer.startObject();

		/* encode attrs */
		writer.append("attrs", getAttrs());

		/* encode acl */
		if (acl != null)
			writer.append("acl",getAcl());
		else
			writer.append("acl",null);

		// The null branch writes an explicit null so the link key appears either way.
		if (link != null)
			writer.append("link",getLink());
		else
			writer.append("link",null);
		
		writer.endObject();

		return writer;
	}

	@Override
	public JSONUtils.JReader decodeJSON(final JSONUtils.JReader reader) throws JSONException {
		return reader;
	}
}
