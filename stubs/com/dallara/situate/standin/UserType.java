/*
 * Stand-in for the Situate server (not the vendor's code).
 */
package com.dallara.situate.standin;

import com.dallara.situate.Attributes;
import com.dallara.situate.BadArgumentException;
import com.dallara.situate.DirName;
import com.dallara.situate.DirectoryException;
import com.dallara.situate.Principal;
import com.dallara.situate.dommgr.UserData2;

/**
 * /user: the users of the domain, each with a unique name.
 */
class UserType extends StoreType<UserData2> {

    UserType(SituateServer server) {
        super(server, "user");
    }

    @Override
    public synchronized Object execute(Principal principal, DirName target, String operation, Object[] args)
            throws DirectoryException {
        if ("addUser".equals(operation)) {
            UserData2 user = SituateServer.arg(args, 0, UserData2.class);
            if (user.getName() == null || user.getName().isEmpty()) {
                throw new BadArgumentException("Missing user name");
            }
            for (UserData2 other : all()) {
                if (user.getName().equals(other.getName())) {
                    throw new BadArgumentException("User " + user.getName() + " already exists");
                }
            }
            return add(principal, user);
        } else if ("getUser".equals(operation)) {
            return get(id(target));
        } else if ("updateUser".equals(operation)) {
            return replace(principal, id(target), SituateServer.arg(args, 0, UserData2.class));
        } else if ("deleteUser".equals(operation)) {
            return remove(principal, SituateServer.arg(args, 0, String.class));
        }
        return super.execute(principal, target, operation, args);
    }

    @Override
    void identify(UserData2 user, String id) {
        user.setId(id);
    }

    @Override
    String name(UserData2 user) {
        return user.getName();
    }

    @Override
    Attributes attributes(UserData2 user) {
        Attributes attrs = new Attributes();
        attrs.setAttribute("name", user.getName());
        attrs.setAttribute("cls", user.getCls());
        return attrs;
    }
}
