/*
 * Pairs a workflow with its link and encodes them as a JSON object, link first, then workflow;
 * decoding returns the reader untouched. With only the implicit constructor, both fields start
 * null and are filled through the setters.
 */
package com.dallara.web.api.model;

import com.dallara.situate.JSONException;
import com.dallara.situate.JSONSupport;
import com.dallara.situate.JSONUtils;
import com.dallara.situate.NoJSONMappingException;
import com.dallara.web.model.Link;
import com.dallara.wf.Workflow;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class WorkflowResource implements JSONSupport {
	private Workflow workflow;
	private Link link;

	
	public Workflow getWorkflow() {
		return workflow;
	}

	public void setWorkflow(Workflow workflow) {
		this.workflow = workflow;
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
		// Append order fixes key order in the output; neither field is checked for null first.
		writer.append("link", this.link);
		writer.append("workflow", this.workflow);		
		writer.endObject();

		return writer;
	}

	@Override
	public JSONUtils.JReader decodeJSON(final JSONUtils.JReader reader) throws JSONException {

		return reader;
	}



}
