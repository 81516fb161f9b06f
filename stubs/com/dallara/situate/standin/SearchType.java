/*
 * Stand-in for the Situate server (not the vendor's code).
 */
package com.dallara.situate.standin;

import com.dallara.situate.Attributes;
import com.dallara.situate.DirName;
import com.dallara.situate.DirectoryException;
import com.dallara.situate.NotFoundException;
import com.dallara.situate.Principal;
import com.dallara.situate.SituateFactory;
import com.dallara.wf.InteractTask;
import com.dallara.wf.Trigger;
import com.dallara.wf.Workflow;
import com.dallara.wf.searchreplace.SearchCriteria;
import com.dallara.wf.searchreplace.SearchReplace;
import com.dallara.wf.searchreplace.SearchResults;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * /search:id="...": the submitted search and replace queries, with who submitted them and when.
 * They run over the workflows through the workflow type's deepSearch.
 */
class SearchType extends ObjectType {

    private final Map<String, SearchReplace> queries = new LinkedHashMap<String, SearchReplace>();
    private final Map<String, Attributes> submitted = new LinkedHashMap<String, Attributes>();

    SearchType(SituateServer server) {
        super(server);
    }

    @Override
    public synchronized Object execute(Principal principal, DirName target, String operation, Object[] args)
            throws DirectoryException {
        if ("submitSearchReplace".equals(operation)) {
            String id = SituateFactory.getInstance().makeGUID();
            queries.put(id, SituateServer.arg(args, 0, SearchReplace.class));
            Attributes attrs = new Attributes();
            attrs.setAttribute("submittedBy", principal.getName());
            attrs.setAttribute("timeSubmitted", System.currentTimeMillis());
            submitted.put(id, attrs);
            server.audit(principal, "search", id, id, operation);
            return id;
        }
        if ("getSearchReplace".equals(operation)) {
            return queries.get(SituateServer.arg(args, 0, String.class));
        }
        String id = target.getFilters().get("id");
        if ("getSearchReplaceQuery".equals(operation)) {
            return query(id);
        }
        if ("updateSearchReplaceQuery".equals(operation)) {
            query(id);
            queries.put(id, SituateServer.arg(args, 0, SearchReplace.class));
            server.audit(principal, "search", id, id, operation);
            return id;
        }
        if ("deleteSearchReplaceQuery".equals(operation)) {
            query(id);
            queries.remove(id);
            submitted.remove(id);
            server.audit(principal, "search", id, id, operation);
            return id;
        }
        return super.execute(principal, target, operation, args);
    }

    private SearchReplace query(String id) throws NotFoundException {
        SearchReplace query = queries.get(id);
        if (query == null) {
            throw new NotFoundException("No search and replace query " + id);
        }
        return query;
    }

    @Override
    protected synchronized List<Entry> entries(Principal principal, DirName target) throws DirectoryException {
        List<Entry> entries = new ArrayList<Entry>();
        for (Map.Entry<String, SearchReplace> query : queries.entrySet()) {
            Attributes attrs = new Attributes(submitted.get(query.getKey()));
            attrs.setAttribute("returnOptions", query.getValue().getReturnOptions());
            entries.add(new Entry(DirName.create("search", "id", query.getKey()), attrs, null));
        }
        return entries;
    }

    /**
     * The values of the stored workflow versions that the query's criteria find. A criterion looks
     * in field 1 the name, 2 the queue, 3 the group, 4 the tag values, 5 the trigger names, 6 the
     * interact task names, or 0 all of them; its options bit 1 matches case, bit 2 the whole
     * value. With a newValue each match also shows the value with the found text replaced; the
     * stored workflows stay as they are.
     */
    static SearchResults deepSearch(Map<String, WorkflowType.Version[]> workflows, SearchReplace query) {
        SearchResults results = new SearchResults();
        for (Map.Entry<String, WorkflowType.Version[]> stored : workflows.entrySet()) {
            for (WorkflowType.Version version : stored.getValue()) {
                if (version == null) {
                    continue;
                }
                Workflow workflow = version.workflow;
                List<Object[]> fields = new ArrayList<Object[]>();
                fields.add(new Object[] {1, "name", workflow.getName()});
                fields.add(new Object[] {2, "queue", workflow.getQueue()});
                fields.add(new Object[] {3, "group", workflow.getGroup()});
                for (Map.Entry<String, String> tag : workflow.getTags().entrySet()) {
                    fields.add(new Object[] {4, "tag " + tag.getKey(), tag.getValue()});
                }
                for (Trigger trigger : workflow.getTriggers()) {
                    fields.add(new Object[] {5, "trigger", trigger.getName()});
                }
                for (InteractTask task : workflow.getTasks()) {
                    fields.add(new Object[] {6, "task", task.getName()});
                }
                for (SearchCriteria criteria : query.getCriteria()) {
                    String text = Pattern.quote(criteria.getValue());
                    Pattern pattern = Pattern.compile((criteria.getOptions() & 2) != 0 ? "^" + text + "$" : text,
                            (criteria.getOptions() & 1) != 0 ? 0 : Pattern.CASE_INSENSITIVE);
                    for (Object[] field : fields) {
                        Matcher matcher = field[2] == null ? null : pattern.matcher((String) field[2]);
                        if ((criteria.getField() == 0 || criteria.getField() == (Integer) field[0])
                                && matcher != null && matcher.find()) {
                            Attributes match = new Attributes();
                            match.setAttribute("workflowId", stored.getKey());
                            match.setAttribute("state", version.state);
                            match.setAttribute("name", workflow.getName());
                            match.setAttribute("field", (String) field[1]);
                            match.setAttribute("value", (String) field[2]);
                            if (criteria.getNewValue() != null) {
                                match.setAttribute("newValue",
                                        matcher.replaceAll(Matcher.quoteReplacement(criteria.getNewValue())));
                            }
                            results.getMatches().add(match);
                        }
                    }
                }
            }
        }
        return results;
    }
}
