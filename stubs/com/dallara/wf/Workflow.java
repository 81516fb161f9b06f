/*
 * Stand-in for the workflow library (not the vendor's code).
 */
package com.dallara.wf;

/**
 * A workflow definition.
 */
public interface Workflow {

    String getId();
}
