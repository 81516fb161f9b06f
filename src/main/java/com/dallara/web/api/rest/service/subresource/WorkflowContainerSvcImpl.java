package com.dallara.web.api.rest.service.subresource;

import com.dallara.situate.Directory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds a directory reference and a workflow id and exposes no operations.
 */
public class WorkflowContainerSvcImpl {

  private static final Log log = LogFactory.getLog(WorkflowContainerSvcImpl.class);

  private final Directory dir;
  private final String workflowId;

  /**
   * Constructor.
   */
  public WorkflowContainerSvcImpl(Directory dir, String workflowId) {
    // Neither argument is checked; null values are stored as given.
    this.dir = dir;
    this.workflowId = workflowId;
  }

}
