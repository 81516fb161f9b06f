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
import com.dallara.wf.searchreplace.SearchReplace;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
            entries.add(new Entry(DirName.createFromString("/search:id=\"" + query.getKey() + "\""), attrs, null));
        }
        return entries;
    }
}
