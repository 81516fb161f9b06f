/*
 * Stand-in for the Situate client library (not the vendor's code).
 */
package com.dallara.situate.cmdb2;

/**
 * Which versions of a configuration item to list: at most {@code versions} of them (0: all),
 * newest first, starting at the version whose id is {@code first} (null: the newest). The query
 * type and options are carried to the server as given.
 */
public class HistoryQuery {

    private int queryType;
    private int queryOptions;
    private int versions;
    private String first;

    public HistoryQuery() {
    }

    public HistoryQuery(int queryType, int queryOptions) {
        this.queryType = queryType;
        this.queryOptions = queryOptions;
    }

    public void setQueryType(int queryType) {
        this.queryType = queryType;
    }

    public void setQueryOptions(int queryOptions) {
        this.queryOptions = queryOptions;
    }

    public int getVersions() {
        return versions;
    }

    public void setVersions(int versions) {
        this.versions = versions;
    }

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }
}
