package com.dallara.web.utils;

import com.dallara.situate.cmdb2.HistoryQuery;
import com.dallara.web.model.Link;

import javax.servlet.http.HttpSession;
import javax.ws.rs.NotAuthorizedException;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

/**
 * Helpers shared by the REST resources.
 */
public class WebApiHelper {

    private WebApiHelper() {
    }

    /**
     * Throws NotAuthorizedException (401) unless the request has a session.
     */
    public static void isSessionAuthenticated(HttpSession session) {
        if (session == null || session.getId() == null) {
            throw new NotAuthorizedException("Basic realm=\"situate\"");
        }
    }

    /** A "self" link to the requested resource. */
    public static Link buildSelfLink(UriInfo uriInfo) {
        return buildResourceLink(uriInfo, null, "self");
    }

    /** A link to pathSegment below the requested resource (to the resource itself when null). */
    public static Link buildResourceLink(UriInfo uriInfo, String pathSegment, String rel) {
        UriBuilder builder = uriInfo.getAbsolutePathBuilder();
        if (pathSegment != null) {
            builder = builder.path(pathSegment);
        }
        Link link = new Link();
        link.setRel(rel);
        link.setHref(builder.build());
        return link;
    }

    /**
     * A history query from the request's queryType, queryOptions, versions and first parameters;
     * a number that is absent counts as 0, one that is not a number throws NumberFormatException.
     */
    public static HistoryQuery buildHistoryQuery(MultivaluedMap<String, String> params) {
        HistoryQuery query = new HistoryQuery();
        query.setQueryType(number(params.getFirst("queryType")));
        query.setQueryOptions(number(params.getFirst("queryOptions")));
        query.setVersions(number(params.getFirst("versions")));
        query.setFirst(params.getFirst("first"));
        return query;
    }

    private static int number(String value) {
        return value == null ? 0 : Integer.parseInt(value);
    }
}
