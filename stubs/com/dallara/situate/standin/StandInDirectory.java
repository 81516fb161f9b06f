/*
 * Stand-in for the Situate server (not the vendor's code).
 */
package com.dallara.situate.standin;

import com.dallara.situate.Acl;
import com.dallara.situate.Attributes;
import com.dallara.situate.DirName;
import com.dallara.situate.DirectoryEnumeration;
import com.dallara.situate.DirectoryException;
import com.dallara.situate.Principal;

import java.util.Iterator;
import java.util.List;

/**
 * The connection behind the Directory of one login: every call goes to the object type that the
 * name addresses, as this login's principal.
 */
public class StandInDirectory {

    private final SituateServer server;
    private final Principal principal;

    StandInDirectory(SituateServer server, Principal principal) {
        this.server = server;
        this.principal = principal;
    }

    public DirectoryEnumeration search(DirName name, boolean recursive, String[] attributes) throws DirectoryException {
        final Iterator<ObjectType.Entry> entries = server.type(name.getType()).search(principal, name).iterator();
        return new DirectoryEnumeration() {
            private ObjectType.Entry current;

            @Override
            public boolean next() {
                current = entries.hasNext() ? entries.next() : null;
                return current != null;
            }

            @Override
            public DirName getName() {
                return current.name;
            }

            @Override
            public Attributes getAttributes() {
                return new Attributes(current.attributes);
            }

            @Override
            public Acl getAcl() {
                return current.acl;
            }
        };
    }

    public Object executeWait(DirName target, String operation, Object[] args, int waitMs) throws DirectoryException {
        return server.type(target.getType()).execute(principal, target, operation, args);
    }

    public Attributes getAttributes(DirName name) throws DirectoryException {
        return server.type(name.getType()).getAttributes(principal, name);
    }

    public Principal getLoginPrincipal() {
        return principal;
    }
}
