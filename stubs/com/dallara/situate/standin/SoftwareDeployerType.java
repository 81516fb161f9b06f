/*
 * Stand-in for the Situate server (not the vendor's code).
 */
package com.dallara.situate.standin;

import com.dallara.situate.Attributes;
import com.dallara.situate.DirName;
import com.dallara.situate.DirectoryException;
import com.dallara.situate.NotFoundException;
import com.dallara.situate.Principal;
import com.dallara.situate.cmdb2.CI;
import com.dallara.wf.ApprovalRequirement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * /softwareDeployer: the release of each application, the configuration items of its build
 * artifact and container, kept by the application's id.
 */
class SoftwareDeployerType extends ObjectType {

    private final Map<String, Attributes> deployments = new LinkedHashMap<String, Attributes>();

    SoftwareDeployerType(SituateServer server) {
        super(server);
    }

    @Override
    public synchronized Object execute(Principal principal, DirName target, String operation, Object[] args)
            throws DirectoryException {
        switch (operation) {
            case "setRelease":
                return setRelease(principal, SituateServer.arg(args, 0, String[].class),
                        SituateServer.arg(args, 1, String.class), SituateServer.arg(args, 2, String.class));
            case "get":
                Attributes deployment = deployments.get(CiType.strip(target.getFilters().get("id")));
                if (deployment == null) {
                    throw new NotFoundException("No software deployment " + target.getFilters().get("id"));
                }
                return new Attributes(deployment);
            default:
                return super.execute(principal, target, operation, args);
        }
    }

    /**
     * Assigns the artifact and/or container ("" leaves one as it is) to each application. Every id
     * must name a configuration item. An application whose item has requiresApproval=true needs an
     * approval: then nothing is assigned and the requirements are returned.
     */
    private List<ApprovalRequirement> setRelease(Principal principal, String[] appIds, String artifactId, String containerId)
            throws DirectoryException {
        CiType cis = (CiType) server.type("ci");
        List<CI> apps = new ArrayList<CI>();
        List<ApprovalRequirement> requirements = new ArrayList<ApprovalRequirement>();
        for (String appId : appIds) {
            CI app = cis.existing(null, appId);
            apps.add(app);
            if ("true".equals(String.valueOf(app.getProperties().getAttribute("requiresApproval")))) {
                requirements.add(new ApprovalRequirement());
            }
        }
        String artifact = artifactId.isEmpty() ? null : cis.existing(null, artifactId).getId();
        String container = containerId.isEmpty() ? null : cis.existing(null, containerId).getId();
        for (int i = 0; requirements.isEmpty() && i < apps.size(); i++) {
            String appId = apps.get(i).getId();
            Attributes deployment = deployments.containsKey(appId) ? deployments.get(appId) : new Attributes();
            deployment.setAttribute("applicationId", appId);
            if (artifact != null) {
                deployment.setAttribute("assignedArtifactId", artifact);
            }
            if (container != null) {
                deployment.setAttribute("assignedContainerId", container);
            }
            deployments.put(appId, deployment);
            server.audit(principal, "softwareDeployer", appId, null, "setRelease");
        }
        return requirements;
    }

    @Override
    protected synchronized List<Entry> entries(Principal principal, DirName target) throws DirectoryException {
        List<Entry> result = new ArrayList<Entry>();
        for (Map.Entry<String, Attributes> deployment : deployments.entrySet()) {
            result.add(new Entry(DirName.create("softwareDeployer", "id", deployment.getKey()),
                    new Attributes(deployment.getValue()), null));
        }
        return result;
    }
}
