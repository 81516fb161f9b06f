/*
 * Stand-in for the Situate server (not the vendor's code).
 */
package com.dallara.situate.standin;

import com.dallara.situate.Any;
import com.dallara.situate.Attribute;
import com.dallara.situate.Attributes;
import com.dallara.situate.DirName;
import com.dallara.situate.DirectoryException;
import com.dallara.situate.NotFoundException;
import com.dallara.situate.Principal;
import com.dallara.situate.cmdb2.CI;
import com.dallara.situate.cmdb2.CMDBException;
import com.dallara.situate.cmdb2.HistoryQuery;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * /ci: configuration items, each of a class (its typeName) and keyed by its "name" property within
 * the class. Every save keeps the earlier versions: the id "serial:version" names one version,
 * and a leading '#' on an id is ignored.
 */
class CiType extends ObjectType {

    /** The versions of each item by serial; version n is at index n. */
    private final Map<String, List<CI>> items = new LinkedHashMap<String, List<CI>>();
    /** A class is known from its first item on. */
    private final Set<String> classes = new HashSet<String>();
    private int lastSerial;

    CiType(SituateServer server) {
        super(server);
    }

    @Override
    public synchronized Object execute(Principal principal, DirName target, String operation, Object[] args)
            throws DirectoryException {
        String typeName = target.getFilters().get("typeName");
        switch (operation) {
            case "create":
                return create(principal, SituateServer.arg(args, 0, CI.class));
            case "get":
                CI ci = find(typeName, target.getFilters().get("id"));
                return ci == null ? null : copy(ci);
            case "save":
                return save(principal, typeName, SituateServer.arg(args, 0, CI.class));
            case "delete":
                CI deleted = existing(typeName, target.getFilters().get("id"));
                items.remove(serial(deleted));
                server.audit(principal, "ci", deleted.getId(), name(deleted.getProperties()), "delete");
                return null;
            case "getHistory":
                return history(SituateServer.arg(args, 0, String.class), SituateServer.arg(args, 1, String.class),
                        SituateServer.arg(args, 2, HistoryQuery.class));
            default:
                return super.execute(principal, target, operation, args);
        }
    }

    private String create(Principal principal, CI ci) throws CMDBException {
        checkKey(ci.getTypeName(), ci.getProperties(), null);
        String id = ++lastSerial + ":0";
        List<CI> versions = new ArrayList<CI>();
        versions.add(new CI(id, ci.getTypeName(), new Attributes(ci.getProperties()), ci.getAcl()));
        items.put(String.valueOf(lastSerial), versions);
        classes.add(ci.getTypeName());
        server.audit(principal, "ci", id, name(ci.getProperties()), "create");
        return id;
    }

    /** Stores the CI as the next version of the item its id names; returns the new version's id. */
    private String save(Principal principal, String typeName, CI ci) throws CMDBException {
        CI old = find(typeName != null ? typeName : ci.getTypeName(), ci.getId());
        if (old == null) {
            throw new CMDBException("notFound", new Attribute[]{new Attribute(ci.getId())});
        }
        checkKey(old.getTypeName(), ci.getProperties(), serial(old));
        List<CI> versions = items.get(serial(old));
        CI saved = new CI(serial(old) + ":" + versions.size(), old.getTypeName(), new Attributes(ci.getProperties()),
                ci.getAcl() != null ? ci.getAcl() : old.getAcl());
        versions.add(saved);
        server.audit(principal, "ci", saved.getId(), name(saved.getProperties()), "save");
        return saved.getId();
    }

    /** The versions of the item, newest first, from the version named first, at most query.getVersions() (0: all). */
    private List<CI> history(String typeName, String id, HistoryQuery query) throws CMDBException {
        CI ci = find(typeName, id);
        if (ci == null) {
            throw new CMDBException("notFound", new Attribute[]{new Attribute(id)});
        }
        List<CI> versions = items.get(serial(ci));
        List<CI> result = new ArrayList<CI>();
        boolean started = query.getFirst() == null;
        for (int v = versions.size() - 1; v >= 0; v--) {
            started |= versions.get(v).getId().equals(strip(query.getFirst()));
            if (started && (query.getVersions() <= 0 || result.size() < query.getVersions())) {
                result.add(copy(versions.get(v)));
            }
        }
        return result;
    }

    /** The version an id names, or NotFoundException. */
    synchronized CI existing(String typeName, String id) throws DirectoryException {
        CI ci = find(typeName, id);
        if (ci == null) {
            throw new NotFoundException("No configuration item " + id);
        }
        return ci;
    }

    /** The stored version an id names, or null; a typeName names a known class or throws noSuchClass. */
    private CI find(String typeName, String id) throws CMDBException {
        checkClass(typeName);
        String[] parts = id == null ? new String[0] : strip(id).split(":");
        List<CI> versions = parts.length == 2 ? items.get(parts[0]) : null;
        if (versions == null || !parts[1].matches("\\d{1,9}") || Integer.parseInt(parts[1]) >= versions.size()) {
            return null;
        }
        CI ci = versions.get(Integer.parseInt(parts[1]));
        return typeName == null || typeName.equals(ci.getTypeName()) ? ci : null;
    }

    private void checkClass(String typeName) throws CMDBException {
        if (typeName != null && !classes.contains(typeName)) {
            throw new CMDBException("noSuchClass", new Attribute[]{new Attribute(typeName)});
        }
    }

    /** An item needs a class and a name, and no other item of its class may have that name. */
    private void checkKey(String typeName, Attributes properties, String serial) throws CMDBException {
        String name = name(properties);
        if (typeName == null || typeName.isEmpty() || name == null || name.isEmpty()) {
            throw new CMDBException("missingRequiredProperty", new Attribute[]{new Attribute(typeName == null || typeName.isEmpty() ? "typeName" : "name")});
        }
        for (Map.Entry<String, List<CI>> item : items.entrySet()) {
            CI latest = item.getValue().get(item.getValue().size() - 1);
            if (!item.getKey().equals(serial) && typeName.equals(latest.getTypeName()) && name.equals(name(latest.getProperties()))) {
                throw new CMDBException("keyViolation", new Attribute[]{new Attribute(name)});
            }
        }
    }

    /** The latest version of every item: its properties and its typeName. */
    @Override
    protected synchronized List<Entry> entries(Principal principal, DirName target) throws DirectoryException {
        checkClass(target.getFilters().get("typeName"));
        List<Entry> result = new ArrayList<Entry>();
        for (List<CI> versions : items.values()) {
            CI ci = versions.get(versions.size() - 1);
            Attributes attributes = new Attributes(ci.getProperties());
            attributes.setAttribute("typeName", ci.getTypeName());
            result.add(new Entry(DirName.create("ci", "id", ci.getId()), attributes, ci.getAcl()));
        }
        return result;
    }

    static String strip(String id) {
        return id == null ? null : id.replaceFirst("^#+", "");
    }

    private static String serial(CI ci) {
        return ci.getId().split(":")[0];
    }

    private static String name(Attributes properties) {
        Any name = properties == null ? null : properties.getAttribute("name");
        return name == null || name.getValue() == null ? null : name.toString();
    }

    private static CI copy(CI ci) {
        return new CI(ci.getId(), ci.getTypeName(), new Attributes(ci.getProperties()), ci.getAcl());
    }
}
