/*
 * Stand-in for the Situate server (not the vendor's code).
 */
package com.dallara.situate.standin;

import com.dallara.situate.Attributes;
import com.dallara.situate.BadArgumentException;
import com.dallara.situate.DirName;
import com.dallara.situate.DirectoryException;
import com.dallara.situate.Principal;
import com.dallara.situate.grouping.AssetGroupConfig;
import com.dallara.situate.grouping.Group;
import com.dallara.situate.grouping.GroupConfigObject;

import java.util.ArrayList;
import java.util.List;

/**
 * /group: groups of assets, in a tree by parent id. No call adds members, so a group's members
 * are the ones stored with it: none.
 */
class GroupType extends StoreType<Group> {

    GroupType(SituateServer server) {
        super(server, "group");
    }

    @Override
    public synchronized Object execute(Principal principal, DirName target, String operation, Object[] args)
            throws DirectoryException {
        if ("createGroup".equals(operation)) {
            String parent = SituateServer.arg(args, 0, String.class);
            GroupConfigObject config = SituateServer.arg(args, 1, GroupConfigObject.class);
            if (parent != null && !parent.isEmpty()) {
                get(parent);
            }
            Group group = group(config, parent == null || parent.isEmpty() ? null : parent);
            group.setAcl(acl(principal));
            return add(principal, group);
        } else if ("updateGroup".equals(operation)) {
            GroupConfigObject config = SituateServer.arg(args, 0, GroupConfigObject.class);
            Group old = get(config.getGroupId());
            Group group = group(config, old.getParentId());
            group.setAcl(old.getAcl());
            group.setMembers(old.getMembers());
            return replace(principal, old.getId(), group);
        } else if ("getGroup_v2".equals(operation)) {
            return get(SituateServer.arg(args, 0, String.class));
        } else if ("deleteGroup".equals(operation)) {
            return remove(principal, SituateServer.arg(args, 0, String.class));
        } else if ("getGroups".equals(operation)) {
            String cls = SituateServer.arg(args, 0, String.class);
            List<Group> groups = new ArrayList<Group>();
            for (Group group : all()) {
                if (cls(group).equals(cls)) {
                    groups.add(group);
                }
            }
            return groups;
        }
        return super.execute(principal, target, operation, args);
    }

    /** A group named by its configuration; the name is required. */
    private static Group group(GroupConfigObject config, String parentId) throws BadArgumentException {
        if (config.getGroupName() == null || config.getGroupName().isEmpty()) {
            throw new BadArgumentException("Missing group name");
        }
        Group group = new Group();
        group.setName(config.getGroupName());
        group.setParentId(parentId);
        group.setConfig(config);
        return group;
    }

    /** The kind of objects a group holds, from its configuration. */
    private static String cls(Group group) {
        return group.getConfig() instanceof AssetGroupConfig ? "asset" : "";
    }

    @Override
    void identify(Group group, String id) {
        group.setId(id);
        group.getConfig().setGroupId(id);
    }

    @Override
    String name(Group group) {
        return group.getName();
    }

    @Override
    Attributes attributes(Group group) {
        Attributes attrs = new Attributes();
        attrs.setAttribute("name", group.getName());
        attrs.setAttribute("cls", cls(group));
        attrs.setAttribute("parentId", group.getParentId());
        attrs.setAttribute("description", group.getConfig().getDescription());
        return attrs;
    }
}
