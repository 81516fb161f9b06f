/*
 * Stand-in for the Situate server (not the vendor's code): one in-memory store for the whole JVM,
 * reached only through the Directory of a login. The real server runs workflows on other
 * machines; this one computes every answer from what it stores and from the call's arguments.
 */
package com.dallara.situate.standin;

import com.dallara.situate.Attributes;
import com.dallara.situate.BadArgumentException;
import com.dallara.situate.Directory;
import com.dallara.situate.DirectoryException;
import com.dallara.situate.NotImplementedException;
import com.dallara.situate.PermissionDeniedException;
import com.dallara.situate.Principal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The store: one ObjectType per directory object type, and the audit records of every change.
 */
public class SituateServer {

    private static final SituateServer INSTANCE = new SituateServer();

    private final Map<String, ObjectType> types = new LinkedHashMap<String, ObjectType>();
    private final List<Attributes> auditRecords = Collections.synchronizedList(new ArrayList<Attributes>());

    public static SituateServer getInstance() {
        return INSTANCE;
    }

    private SituateServer() {
        register("audit", new AuditType(this));
        register("host", new HostType(this));
        register("workflowInstance", new WorkflowInstanceType(this));
        register("workflowInteract", new WorkflowInteractType(this));
        register("workflowQueue", new WorkflowQueueType(this));
        register("workflowGroup", new WorkflowGroupType(this));
        register("search", new SearchType(this));
        register("ci", new CiType(this));
        register("softwareDeployer", new SoftwareDeployerType(this));
        register("workflow", new WorkflowType(this));
        register("situate-properties", new SituatePropertiesType(this));
        register("asset", new AssetType(this));
        register("group", new GroupType(this));
        register("calendar", new CalendarType(this));
        register("user", new UserType(this));
    }

    private void register(String typeName, ObjectType type) {
        types.put(typeName, type);
    }

    /** Any non-empty user name and password is accepted: sign-in is not rebuilt here. */
    public Directory login(String domain, String user, String password) throws DirectoryException {
        if (user == null || user.isEmpty() || password == null || password.isEmpty()) {
            throw new PermissionDeniedException("Missing user name or password");
        }
        return new Directory(new StandInDirectory(this, new Principal(user, domain)));
    }

    public ObjectType type(String typeName) throws DirectoryException {
        ObjectType type = types.get(typeName);
        if (type == null) {
            throw new NotImplementedException("Unknown object type: " + typeName);
        }
        return type;
    }

    /** How many objects of a type are stored; 0 for a type this server does not hold. */
    public int count(String typeName) {
        ObjectType type = types.get(typeName);
        return type == null ? 0 : type.count();
    }

    /** Records a successful change. */
    public void audit(Principal principal, String entryClass, String id, String name, String operation) {
        Attributes record = new Attributes();
        record.setAttribute("time", System.currentTimeMillis());
        record.setAttribute("user", principal.getName());
        record.setAttribute("entryClass", entryClass);
        record.setAttribute("id", id);
        record.setAttribute("name", name);
        record.setAttribute("operation", operation);
        auditRecords.add(record);
    }

    /** Copies of the audit records, oldest first. */
    public List<Attributes> getAuditRecords() {
        List<Attributes> copies = new ArrayList<Attributes>();
        synchronized (auditRecords) {
            for (Attributes record : auditRecords) {
                copies.add(new Attributes(record));
            }
        }
        return copies;
    }

    /** The argument at index, checked against its type; null arguments stay null. */
    public static <T> T arg(Object[] args, int index, Class<T> type) throws BadArgumentException {
        if (args == null || args.length <= index) {
            throw new BadArgumentException("Missing argument " + index);
        }
        Object value = args[index];
        if (value != null && !type.isInstance(value)) {
            throw new BadArgumentException("Argument " + index + " is not a " + type.getSimpleName());
        }
        return type.cast(value);
    }
}
