/*
 * Holds a directory reference given at construction, plus a logger; it exposes no methods or
 * endpoints of its own.
 */
package com.dallara.web.api.rest.service.subresource;

import com.dallara.situate.Directory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EndpointGroupSvcImpl {

  private static final Log log = LogFactory.getLog(EndpointGroupSvcImpl.class);

  private  final Directory dir;

  /**
   * Constructor.
   */
  public EndpointGroupSvcImpl(Directory dir) {
    this.dir = dir;
  }

}
