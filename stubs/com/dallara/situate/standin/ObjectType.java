/*
 * Stand-in for the Situate server (not the vendor's code).
 */
package com.dallara.situate.standin;

import com.dallara.situate.Attributes;
import com.dallara.situate.DirName;
import com.dallara.situate.DirectoryException;
import com.dallara.situate.NotImplementedException;
import com.dallara.situate.Principal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One directory object type of the stand-in server: its operations, its search and its
 * attributes. What a type does not offer throws NotImplementedException.
 */
public abstract class ObjectType {

    protected final SituateServer server;

    protected ObjectType(SituateServer server) {
        this.server = server;
    }

    public Object execute(Principal principal, DirName target, String operation, Object[] args)
            throws DirectoryException {
        throw new NotImplementedException("Unknown operation " + operation + " on " + target);
    }

    /** Every entry of this type; search() keeps those that match the name's filters. */
    protected List<Entry> entries(Principal principal, DirName target) throws DirectoryException {
        throw new NotImplementedException("No search on " + target);
    }

    public List<Entry> search(Principal principal, DirName target) throws DirectoryException {
        List<Entry> result = new ArrayList<Entry>();
        for (Entry entry : entries(principal, target)) {
            if (entry.matches(target.getFilters())) {
                result.add(entry);
            }
        }
        return result;
    }

    public Attributes getAttributes(Principal principal, DirName target) throws DirectoryException {
        throw new NotImplementedException("No attributes for " + target);
    }

    /** How many objects of this type are stored. */
    public int count() {
        return 0;
    }

    /** The acl of a new object: its creator owns it, everyone may read and execute it. */
    protected static com.dallara.situate.Acl defaultAcl(Principal owner) {
        String domain = owner.getSituateDomain();
        return new com.dallara.situate.Acl("s`" + owner.getName() + "@" + domain + "/u`Users@" + domain
                + "/g`SUID``A,owner@BUILTIN/u,Read,Write,Execute`A,groupowner@BUILTIN/g,Read,Execute"
                + "`A,everyone@BUILTIN/g,Read,Execute");
    }

    /**
     * One search result: its name, attributes and acl.
     */
    public static class Entry {

        final DirName name;
        final Attributes attributes;
        final com.dallara.situate.Acl acl;

        public Entry(DirName name, Attributes attributes, com.dallara.situate.Acl acl) {
            this.name = name;
            this.attributes = attributes;
            this.acl = acl;
        }

        /** Each filter must name an attribute of the entry, from its name or its attributes, with that value. */
        boolean matches(Map<String, String> filters) {
            for (Map.Entry<String, String> filter : filters.entrySet()) {
                Object value = name.getFilters().containsKey(filter.getKey())
                        ? name.getFilters().get(filter.getKey())
                        : attributes.getAttribute(filter.getKey());
                if (value == null || !filter.getValue().equals(value.toString())) {
                    return false;
                }
            }
            return true;
        }
    }
}
