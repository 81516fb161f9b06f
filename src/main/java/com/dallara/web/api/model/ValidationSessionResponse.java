/*
 * Pairs a validation session with its link for a REST response and encodes them as a JSON object
 * with link first, then validationSession. Decoding reads nothing and returns the reader as given.
 */
package com.dallara.web.api.model;

import com.dallara.situate.JSONException;
import com.dallara.situate.JSONSupport;
import com.dallara.situate.JSONUtils;
import com.dallara.situate.NoJSONMappingException;
import com.dallara.web.model.Link;
import com.dallara.wf.validate.ValidationSession;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ValidationSessionResponse implements JSONSupport {
	private ValidationSession vs;
	private Link link;

	/**
	 * Leaves both fields null until the setters fill them.
	 */
	public ValidationSessionResponse()
	{
	}
	
	/**
	 * Wraps the given ValidationSession together with its link.
	 * @param vs
	 * @param link
	 */
	public ValidationSessionResponse(ValidationSession vs, Link link)
	{
		this.vs = vs;
		this.link = link;
	}

	public ValidationSession getVs() {
		return vs;
	}

	public void setVs(ValidationSession vs) {
		this.vs = vs;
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
		// Both keys are appended without a null check, unlike the explicit null branches in
		// ResourceListing.
		writer.append("link", this.link);
		writer.append("validationSession", this.vs);		
		writer.endObject();

		return writer;
	}

	@Override
	public JSONUtils.JReader decodeJSON(final JSONUtils.JReader reader) throws JSONException {

		return reader;
	}



}
