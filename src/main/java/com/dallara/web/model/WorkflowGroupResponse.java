/*
 * Bundles a workflow group, its acl and its link into one value that the JSON builder writes as a
 * single object. The fields are set once in the constructor and only read afterwards.
 */
package com.dallara.web.model;

import com.dallara.situate.Acl;
import com.dallara.situate.JSONException;
import com.dallara.situate.JSONSupport;
import com.dallara.situate.JSONUtils;
import com.dallara.situate.NoJSONMappingException;
import com.dallara.wf.model.Group;

/**
 * A workflow group as the workflowGroups resource answers it: the group, its acl and a link to it.
 */
public class WorkflowGroupResponse implements JSONSupport {

    private final Group group;
    private final Acl acl;
    private final Link link;

    public WorkflowGroupResponse(Group group, Acl acl, Link link) {
        this.group = group;
        this.acl = acl;
        this.link = link;
    }

    public Group getGroup() {
        return group;
    }

    public Acl getAcl() {
        return acl;
    }

    public Link getLink() {
        return link;
    }

    @Override
    public JSONUtils.JBuilder encodeJSON(JSONUtils.JBuilder writer) throws NoJSONMappingException {
        // Members are written in the order group, acl, link, with the link nested as its own
        // object, e.g. {"group":…,"acl":…,"link":{"rel":…,"href":…}}.
        writer.startObject();
        writer.append("group", group);
        writer.append("acl", acl);
        writer.append("link", link);
        writer.endObject();
        return writer;
    }

    @Override
    public JSONUtils.JReader decodeJSON(JSONUtils.JReader reader) throws JSONException {
        return reader;
    }
}
