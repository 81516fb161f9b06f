package com.dallara.web.api.model;

import com.dallara.web.model.Link;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The answer to an approval: the workflow's link and the approvals it still needs.
 */
@XmlRootElement
public class ApprovalResponse {
	private Link link;
	/**
	 * Raw list: nothing here fixes the element type. Both fields stay null until their setters
	 * run.
	 */
	private List approvalRequirements;

	public Link getLink() {
		return link;
	}

	public void setLink(Link link) {
		this.link = link;
	}

	public List getApprovalRequirements() {
		return approvalRequirements;
	}

	public void setApprovalRequirements(List approvalRequirements) {
		this.approvalRequirements = approvalRequirements;
	}
}
