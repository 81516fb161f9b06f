/*
 * Stand-in for the Situate server (not the vendor's code).
 */
package com.dallara.situate.standin;

import com.dallara.situate.Acl;
import com.dallara.situate.Attribute;
import com.dallara.situate.Attributes;
import com.dallara.situate.BadArgumentException;
import com.dallara.situate.DirName;
import com.dallara.situate.DirectoryException;
import com.dallara.situate.NotFoundException;
import com.dallara.situate.ObjectDisabledException;
import com.dallara.situate.Principal;
import com.dallara.situate.SituateFactory;
import com.dallara.situate.wf.WorkflowException;
import com.dallara.wf.ApprovalRequirement;
import com.dallara.wf.InteractTask;
import com.dallara.wf.Trigger;
import com.dallara.wf.Workflow;
import com.dallara.wf.WorkflowApproveOptions;
import com.dallara.wf.searchreplace.SearchReplace;
import com.dallara.wf.validate.ValidationError;
import com.dallara.wf.validate.ValidationSession;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * /workflow: workflow definitions. Each id has up to two versions, the submitted one (state 0)
 * and the approved one (state 1); approving the submitted version makes it the approved one, and
 * running the approved version records a workflow instance.
 */
class WorkflowType extends ObjectType {

    static final int SUBMITTED = 0;
    static final int APPROVED = 1;

    /** One version of a workflow, with what the listing shows of it. */
    static class Version {
        Workflow workflow;
        int state;
        String submittedBy;
        long timeSubmitted;
        String approvedBy;
        long timeApproved;
        long lastRun;
        String runBy;
        int adminDisableMask;
        Acl acl;
        /** The users who approved this submission so far. */
        final Set<String> approvers = new HashSet<String>();
    }

    /** Workflow id to its versions, indexed by state. */
    final Map<String, Version[]> workflows = new LinkedHashMap<String, Version[]>();

    WorkflowType(SituateServer server) {
        super(server);
    }

    @Override
    public synchronized Object execute(Principal principal, DirName target, String operation, Object[] args)
            throws DirectoryException {
        if ("newWorkflows".equals(operation)) {
            return submit(principal, SituateServer.arg(args, 0, Workflow[].class),
                    Boolean.TRUE.equals(SituateServer.arg(args, 1, Boolean.class)), true);
        }
        if ("saveWorkflows".equals(operation)) {
            return submit(principal, SituateServer.arg(args, 0, Workflow[].class), false, false);
        }
        if ("load".equals(operation)) {
            Version[] versions = workflows.get(id(target));
            return versions == null ? null : workflow(versions[state(args)]);
        }
        if ("delete".equals(operation)) {
            Version[] versions = versions(target);
            Version version = version(target, state(args));
            versions[version.state] = null;
            if (versions[SUBMITTED] == null && versions[APPROVED] == null) {
                workflows.remove(id(target));
            }
            server.audit(principal, "workflow", id(target), version.workflow.getName(), operation);
            return version.workflow.getName();
        }
        if ("approve".equals(operation)) {
            SituateServer.arg(args, 0, WorkflowApproveOptions.class);
            return approve(principal, target);
        }
        if ("executeActionWorkflow".equals(operation)) {
            return run(principal, target, SituateServer.arg(args, 0, String.class),
                    SituateServer.arg(args, 1, Attributes.class));
        }
        if ("deepSearch".equals(operation)) {
            return SearchType.deepSearch(workflows, SituateServer.arg(args, 0, SearchReplace.class));
        }
        if ("updateAdministrativeDisableMaskBits".equals(operation)) {
            Integer bit = SituateServer.arg(args, 0, Integer.class);
            if (bit == null || bit <= 0 || (bit & (bit - 1)) != 0) {
                throw new BadArgumentException("The mask bit must be a power of two: " + bit);
            }
            Version version = version(target, Boolean.TRUE.equals(SituateServer.arg(args, 2, Boolean.class))
                    ? SUBMITTED : APPROVED);
            version.adminDisableMask = Boolean.TRUE.equals(SituateServer.arg(args, 1, Boolean.class))
                    ? version.adminDisableMask | bit : version.adminDisableMask & ~bit;
            server.audit(principal, "workflow", id(target), version.workflow.getName(), operation);
            Attributes result = new Attributes();
            result.setAttribute("id", id(target));
            result.setAttribute("name", version.workflow.getName());
            result.setAttribute("adminDisableMask", version.adminDisableMask);
            return result;
        }
        return super.execute(principal, target, operation, args);
    }

    /**
     * Validates the workflows and stores each valid one as the submitted version: a new one under
     * a new id, a saved one over its id's submitted version.
     */
    private ValidationSession submit(Principal principal, Workflow[] submitted, boolean preserveAcl, boolean isNew)
            throws DirectoryException {
        ValidationSession session = new ValidationSession();
        for (Workflow workflow : submitted) {
            Version[] versions = workflow.getId() == null ? null : workflows.get(workflow.getId());
            if (isNew && versions != null) {
                throw new WorkflowException(versions[SUBMITTED] != null
                        ? "unableToOverwriteSubmitted" : "unableToOverwriteApproved", null);
            }
            if (!isNew && versions == null) {
                throw new WorkflowException("existingWorkflowNotFoundOnSave", null);
            }
            if (!isNew && !Objects.equals(workflow.getGroup(), current(versions).workflow.getGroup())) {
                throw new WorkflowException("saveChangedGroups", null);
            }
            if (workflow.getId() == null) {
                workflow.setId(SituateFactory.getInstance().makeGUID());
            }
            session.addWorkflow(workflow);
            if (workflow.getName() == null || workflow.getName().isEmpty()) {
                ValidationError error = new ValidationError(1, "Workflow");
                error.setInvalidWhy("missingName", null);
                ((ValidationSession.ValidationEntry) session.getEntries().get(session.getEntries().size() - 1))
                        .add(error);
                continue;
            }
            for (Map.Entry<String, Version[]> other : workflows.entrySet()) {
                Workflow stored = current(other.getValue()).workflow;
                if (!other.getKey().equals(workflow.getId()) && workflow.getName().equals(stored.getName())
                        && Objects.equals(workflow.getGroup(), stored.getGroup())) {
                    throw new WorkflowException("workflowSubmittedNameAlreadyExistsInGroup",
                            new Attribute[] {new Attribute(workflow.getName())});
                }
            }
            Version version = new Version();
            version.workflow = workflow;
            version.state = SUBMITTED;
            version.submittedBy = principal.getName();
            version.timeSubmitted = System.currentTimeMillis();
            version.acl = preserveAcl && workflow.getAcl() != null ? new Acl(workflow.getAcl())
                    : isNew ? defaultAcl(principal) : current(versions).acl;
            if (versions == null) {
                versions = new Version[2];
                workflows.put(workflow.getId(), versions);
            }
            versions[SUBMITTED] = version;
            server.audit(principal, "workflow", workflow.getId(), workflow.getName(), isNew ? "newWorkflows" : "saveWorkflows");
        }
        return session;
    }

    /**
     * Records the principal's approval of the submitted version and returns the approvals it still
     * needs; when none is left, it becomes the approved version.
     */
    private List<ApprovalRequirement> approve(Principal principal, DirName target) throws DirectoryException {
        Version version = version(target, SUBMITTED);
        version.approvers.add(principal.getName());
        List<ApprovalRequirement> outstanding = new ArrayList<ApprovalRequirement>();
        for (ApprovalRequirement requirement : version.workflow.getApprovals()) {
            if (!version.approvers.contains(requirement.getUser())) {
                outstanding.add(requirement);
            }
        }
        if (outstanding.isEmpty()) {
            version.state = APPROVED;
            version.approvedBy = principal.getName();
            version.timeApproved = System.currentTimeMillis();
            versions(target)[APPROVED] = version;
            versions(target)[SUBMITTED] = null;
        }
        server.audit(principal, "workflow", id(target), version.workflow.getName(), "approve");
        return outstanding;
    }

    /**
     * Runs the approved version by one of its triggers: records an instance, which waits for the
     * answers of the workflow's interact tasks (one GUID per choice), and returns its id.
     */
    private String run(Principal principal, DirName target, String triggerName, Attributes vars)
            throws DirectoryException {
        Version version = version(target, APPROVED);
        if (version.adminDisableMask != 0) {
            throw new ObjectDisabledException("triggerDisabled", new Attribute[] {new Attribute(triggerName)});
        }
        Trigger trigger = null;
        for (Trigger candidate : version.workflow.getTriggers()) {
            if (candidate.getName() != null && candidate.getName().equals(triggerName)) {
                trigger = candidate;
            }
        }
        if (trigger == null) {
            throw new NotFoundException("Workflow " + id(target) + " has no trigger " + triggerName);
        }
        if (trigger.isDisabled()) {
            throw new WorkflowException("triggerDisabled", new Attribute[] {new Attribute(triggerName)});
        }
        List<Attributes> tasks = new ArrayList<Attributes>();
        for (InteractTask task : version.workflow.getTasks()) {
            StringBuilder guids = new StringBuilder();
            for (int i = task.getChoices() == null ? 0 : task.getChoices().split(",").length; i > 0; i--) {
                guids.append(guids.length() == 0 ? "" : ",").append(SituateFactory.getInstance().makeGUID());
            }
            Attributes attributes = new Attributes();
            attributes.setAttribute("to", task.getTo());
            attributes.setAttribute("choices", task.getChoices());
            attributes.setAttribute("guids", guids.toString());
            attributes.setAttribute("taskName", task.getName());
            tasks.add(attributes);
        }
        String instanceId = ((WorkflowInstanceType) server.type("workflowInstance")).start(principal, id(target),
                version.workflow.getName(), version.workflow.getQueue(), triggerName, vars, tasks);
        version.lastRun = System.currentTimeMillis();
        version.runBy = principal.getName();
        server.audit(principal, "workflow", id(target), version.workflow.getName(), "executeActionWorkflow");
        return instanceId;
    }

    /**
     * Lists the versions that match the filters; "state" is "submitted" or "approved", and a
     * tagKey filter keeps the workflows whose tag of that key has the tagValue.
     */
    @Override
    public synchronized List<Entry> search(Principal principal, DirName target) throws DirectoryException {
        Map<String, String> filters = new LinkedHashMap<String, String>(target.getFilters());
        String state = filters.remove("state");
        String tagKey = filters.remove("tagKey");
        String tagValue = filters.remove("tagValue");
        List<Entry> result = new ArrayList<Entry>();
        for (Map.Entry<String, Version[]> stored : workflows.entrySet()) {
            for (Version version : stored.getValue()) {
                if (version == null
                        || (state != null && !state.equals(version.state == SUBMITTED ? "submitted" : "approved"))
                        || (tagKey != null && (tagValue == null || !tagValue.equals(version.workflow.getTags().get(tagKey))))) {
                    continue;
                }
                Attributes attributes = new Attributes();
                attributes.setAttribute("state", version.state);
                attributes.setAttribute("name", version.workflow.getName());
                attributes.setAttribute("queue", version.workflow.getQueue());
                attributes.setAttribute("type", version.workflow.getType());
                attributes.setAttribute("submittedBy", version.submittedBy);
                attributes.setAttribute("timeSubmitted", version.timeSubmitted);
                attributes.setAttribute("approvedBy", version.approvedBy);
                attributes.setAttribute("timeApproved", version.timeApproved);
                attributes.setAttribute("lastRun", version.lastRun);
                attributes.setAttribute("runBy", version.runBy);
                attributes.setAttribute("adminDisableMask", version.adminDisableMask);
                Entry entry = new Entry(DirName.create("workflow", "id", stored.getKey()),
                        attributes, version.acl);
                if (entry.matches(filters)) {
                    result.add(entry);
                }
            }
        }
        return result;
    }

    @Override
    public synchronized int count() {
        return workflows.size();
    }

    private static String id(DirName target) {
        return target.getFilters().get("id");
    }

    /** The version that the first argument selects: submitted when true. */
    private static int state(Object[] args) throws BadArgumentException {
        return Boolean.TRUE.equals(SituateServer.arg(args, 0, Boolean.class)) ? SUBMITTED : APPROVED;
    }

    private static Workflow workflow(Version version) {
        return version == null ? null : version.workflow;
    }

    /** The submitted version if there is one, else the approved one. */
    private static Version current(Version[] versions) {
        return versions[SUBMITTED] != null ? versions[SUBMITTED] : versions[APPROVED];
    }

    private Version[] versions(DirName target) throws NotFoundException {
        Version[] versions = workflows.get(id(target));
        if (versions == null) {
            throw new NotFoundException("No workflow " + id(target));
        }
        return versions;
    }

    private Version version(DirName target, int state) throws NotFoundException {
        Version version = versions(target)[state];
        if (version == null) {
            throw new NotFoundException("Workflow " + id(target) + " has no "
                    + (state == SUBMITTED ? "submitted" : "approved") + " version");
        }
        return version;
    }
}
