/*
 * Stand-in for the workflow library (not the vendor's code).
 */
package com.dallara.wf.io;

import com.dallara.situate.JSONException;
import com.dallara.wf.Workflow;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;

import java.io.Reader;
import java.io.Writer;

/**
 * The XML form of a workflow: its class as the root element and one element per field, read
 * back by loadWorkflow. Elements of fields the class does not have are skipped.
 */
public class WorkflowIoHelperImpl implements WorkflowIoHelper {

    private static final XStream XSTREAM = new XStream();

    static {
        XSTREAM.allowTypesByWildcard(new String[] {"com.dallara.wf.**"});
        XSTREAM.ignoreUnknownElements();
    }

    /** Writes the workflow as XML. */
    public static void store(Workflow workflow, Writer writer) {
        XSTREAM.toXML(workflow, writer);
    }

    @Override
    public Workflow loadWorkflow(Reader reader) throws JSONException {
        Object read;
        try {
            read = XSTREAM.fromXML(reader);
        } catch (XStreamException ex) {
            throw new JSONException("Unable to read workflow XML: " + ex.getMessage(), ex);
        }
        if (!(read instanceof Workflow)) {
            throw new JSONException("The XML document is not a workflow");
        }
        return (Workflow) read;
    }
}
