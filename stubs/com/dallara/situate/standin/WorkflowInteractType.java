/*
 * Stand-in for the Situate server (not the vendor's code).
 */
package com.dallara.situate.standin;

import com.dallara.situate.Attributes;
import com.dallara.situate.DirName;
import com.dallara.situate.DirectoryException;
import com.dallara.situate.Principal;

import java.util.ArrayList;
import java.util.List;

/**
 * /workflowInteract: the interact tasks that waiting workflow instances wait on, named by their id.
 */
class WorkflowInteractType extends ObjectType {

    WorkflowInteractType(SituateServer server) {
        super(server);
    }

    @Override
    protected List<Entry> entries(Principal principal, DirName target) throws DirectoryException {
        List<Entry> entries = new ArrayList<Entry>();
        for (Attributes task : ((WorkflowInstanceType) server.type("workflowInstance")).tasks()) {
            entries.add(new Entry(DirName.create("workflowInteract", "id", task.getAttribute("id").toString()),
                    task, null));
        }
        return entries;
    }
}
