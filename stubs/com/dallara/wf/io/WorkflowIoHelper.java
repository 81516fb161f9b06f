/*
 * Stand-in for the workflow library (not the vendor's code).
 */
package com.dallara.wf.io;

import com.dallara.situate.JSONException;
import com.dallara.wf.Workflow;

import java.io.Reader;

/**
 * Reads workflow documents.
 */
public interface WorkflowIoHelper {

    /** Reads a workflow from its XML form. */
    Workflow loadWorkflow(Reader reader) throws JSONException;
}
