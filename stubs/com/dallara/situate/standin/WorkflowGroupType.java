/*
 * Stand-in for the Situate server (not the vendor's code).
 */
package com.dallara.situate.standin;

import com.dallara.situate.Attributes;
import com.dallara.situate.DirName;
import com.dallara.situate.DirectoryException;
import com.dallara.situate.NotFoundException;
import com.dallara.situate.Principal;
import com.dallara.situate.SituateFactory;
import com.dallara.situate.grouping.exceptions.GroupException;
import com.dallara.wf.model.Group;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * /workflowGroup:queue="...",id="...": the groups of workflows, kept per queue. Names are unique
 * among the children of one parent.
 */
class WorkflowGroupType extends ObjectType {

    /** Queue to its groups by id. */
    private final Map<String, Map<String, Group>> queues = new LinkedHashMap<String, Map<String, Group>>();

    WorkflowGroupType(SituateServer server) {
        super(server);
    }

    @Override
    public synchronized Object execute(Principal principal, DirName target, String operation, Object[] args)
            throws DirectoryException {
        if ("create".equals(operation)) {
            Group group = SituateServer.arg(args, 1, Group.class);
            group.setId(SituateFactory.getInstance().makeGUID());
            return store(principal, groups(SituateServer.arg(args, 0, String.class)), group, operation);
        }
        Map<String, Group> groups = groups(target.getFilters().get("queue"));
        String id = target.getFilters().get("id");
        if ("get".equals(operation)) {
            return groups.get(id);
        }
        if (!groups.containsKey(id)) {
            throw new NotFoundException();
        }
        if ("update_v2".equals(operation)) {
            Group group = SituateServer.arg(args, 0, Group.class);
            group.setId(id);
            return store(principal, groups, group, operation);
        }
        if ("delete".equals(operation)) {
            server.audit(principal, "workflowGroup", id, groups.remove(id).getName(), operation);
            return 0;
        }
        return super.execute(principal, target, operation, args);
    }

    /** Checks the name and parent, stores the group and answers its id. */
    private String store(Principal principal, Map<String, Group> groups, Group group, String operation)
            throws DirectoryException {
        if (group.getName() == null || group.getName().isEmpty()) {
            throw new GroupException("invalidName", null);
        }
        for (Group other : groups.values()) {
            if (!other.getId().equals(group.getId()) && other.getName().equals(group.getName())
                    && Objects.equals(other.getParentId(), group.getParentId())) {
                throw new GroupException("nameAlreadyExists", null);
            }
        }
        if (group.getParentId() != null && !groups.containsKey(group.getParentId())) {
            throw new NotFoundException("noParentGroup", null);
        }
        groups.put(group.getId(), group);
        server.audit(principal, "workflowGroup", group.getId(), group.getName(), operation);
        return group.getId();
    }

    private Map<String, Group> groups(String queue) {
        if (!queues.containsKey(queue)) {
            queues.put(queue, new LinkedHashMap<String, Group>());
        }
        return queues.get(queue);
    }

    @Override
    protected synchronized List<Entry> entries(Principal principal, DirName target) throws DirectoryException {
        List<Entry> entries = new ArrayList<Entry>();
        for (Map.Entry<String, Map<String, Group>> queue : queues.entrySet()) {
            for (Group group : queue.getValue().values()) {
                Attributes attrs = new Attributes();
                attrs.setAttribute("name", group.getName());
                attrs.setAttribute("parentId", group.getParentId());
                attrs.setAttribute("description", group.getDescription());
                entries.add(new Entry(DirName.create("workflowGroup", "queue", queue.getKey(),
                        "id", group.getId()), attrs, group.getAcl()));
            }
        }
        return entries;
    }
}
