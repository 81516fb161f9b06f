/*
 * A serializable root element wrapping one untyped list of workflow entries, readable only through
 * its getter.
 */
package com.dallara.web.api.model;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A list of workflow entries.
 */
@XmlRootElement
public class WorkflowEntryWrapper {
	private List workflows;

	public List getWorkflows() {
		return workflows;
	}
}
