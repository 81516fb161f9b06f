/*
 * Stand-in for the Situate server (not the vendor's code).
 */
package com.dallara.situate.standin;

import com.dallara.situate.Acl;
import com.dallara.situate.Attributes;
import com.dallara.situate.DirName;
import com.dallara.situate.DirectoryException;
import com.dallara.situate.NotFoundException;
import com.dallara.situate.Principal;
import com.dallara.situate.SituateFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An object type kept as id -> object, each object with the acl of the user who added it. Every
 * change is audited.
 */
abstract class StoreType<T> extends ObjectType {

    private final String typeName;
    private final Map<String, T> objects = new LinkedHashMap<String, T>();
    private final Map<String, Acl> acls = new LinkedHashMap<String, Acl>();

    StoreType(SituateServer server, String typeName) {
        super(server);
        this.typeName = typeName;
    }

    /** The name an object is listed and audited under. */
    abstract String name(T object);

    /** The attributes an object is listed with. */
    abstract Attributes attributes(T object);

    /** Gives an object the id it is stored under. */
    abstract void identify(T object, String id);

    /** The acl of a new object: its owner is the principal, read for everyone. */
    static Acl acl(Principal owner) {
        return new Acl("s`" + owner + "/u`SituateUsers@" + owner.getSituateDomain() + "/g`SUID``A,owner@BUILTIN/u,Read,Write,Execute"
                + "`A,groupowner@BUILTIN/g,Read,Execute`A,everyone@BUILTIN/g,Read,Execute");
    }

    /** The id a name addresses, or null. */
    static String id(DirName target) {
        return target.getFilters().get("id");
    }

    /** Stores a new object under a new id and answers the id. */
    synchronized String add(Principal principal, T object) {
        String id = SituateFactory.getInstance().makeGUID();
        acls.put(id, acl(principal));
        put(principal, id, object, "add");
        return id;
    }

    /** Replaces the object stored under id. */
    synchronized String replace(Principal principal, String id, T object) throws NotFoundException {
        get(id);
        put(principal, id, object, "update");
        return id;
    }

    private void put(Principal principal, String id, T object, String operation) {
        identify(object, id);
        objects.put(id, object);
        server.audit(principal, typeName, id, name(object), operation);
    }

    synchronized T get(String id) throws NotFoundException {
        T object = objects.get(id);
        if (object == null) {
            throw new NotFoundException();
        }
        return object;
    }

    synchronized T remove(Principal principal, String id) throws NotFoundException {
        T object = get(id);
        objects.remove(id);
        acls.remove(id);
        server.audit(principal, typeName, id, name(object), "delete");
        return object;
    }

    synchronized List<T> all() {
        return new ArrayList<T>(objects.values());
    }

    @Override
    protected synchronized List<Entry> entries(Principal principal, DirName target) throws DirectoryException {
        List<Entry> entries = new ArrayList<Entry>();
        for (Map.Entry<String, T> e : objects.entrySet()) {
            DirName name = DirName.create(typeName, "id", e.getKey());
            entries.add(new Entry(name, attributes(e.getValue()), acls.get(e.getKey())));
        }
        return entries;
    }

    @Override
    public synchronized int count() {
        return objects.size();
    }
}
