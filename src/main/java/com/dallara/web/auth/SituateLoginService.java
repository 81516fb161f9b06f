package com.dallara.web.auth;

import com.dallara.situate.Directory;

/**
 * Hands each resource the Situate directory bound to the caller's HTTP session.
 */
public interface SituateLoginService {

    /**
     * Returns the directory bound to the session, or null when none is.
     */
    Directory getDirectory(String sessionId);
}
