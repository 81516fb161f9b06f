/*
 * Stand-in for the Situate server (not the vendor's code).
 */
package com.dallara.situate.standin;

import com.dallara.situate.AssetData;
import com.dallara.situate.Attributes;
import com.dallara.situate.DirName;
import com.dallara.situate.DirectoryException;
import com.dallara.situate.Principal;

/**
 * /asset: the machines that run agents. No licence is held, so no asset limit is checked.
 */
class AssetType extends StoreType<AssetData> {

    AssetType(SituateServer server) {
        super(server, "asset");
    }

    @Override
    public synchronized Object execute(Principal principal, DirName target, String operation, Object[] args)
            throws DirectoryException {
        if ("addAsset".equals(operation)) {
            return add(principal, SituateServer.arg(args, 0, AssetData.class));
        } else if ("getAsset".equals(operation)) {
            return get(id(target));
        } else if ("deleteAsset".equals(operation)) {
            return remove(principal, SituateServer.arg(args, 0, String.class));
        }
        return super.execute(principal, target, operation, args);
    }

    @Override
    void identify(AssetData asset, String id) {
        asset.setId(id);
    }

    @Override
    String name(AssetData asset) {
        return asset.getName();
    }

    @Override
    Attributes attributes(AssetData asset) {
        Attributes attrs = new Attributes();
        attrs.setAttribute("name", asset.getName());
        attrs.setAttribute("description", asset.getDescription());
        attrs.setAttribute("sysname", asset.getSysname());
        attrs.setAttribute("release", asset.getRelease());
        attrs.setAttribute("machine", asset.getMachine());
        attrs.setAttribute("agentVersion", asset.getAgentVersion());
        return attrs;
    }
}
