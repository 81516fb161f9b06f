/*
 * Authenticates users for the web server by opening a directory connection as that user, and keeps
 * each resulting directory in a concurrent map keyed by the HTTP session id. Resources later call
 * getDirectory with their session id to act as the logged-in user, so login has to happen before
 * any lookup for that session. A failed connection makes login return null, which the container
 * takes as a refused login.
 */
package com.dallara.web.auth;

import com.dallara.situate.Directory;
import com.dallara.situate.DirectoryException;
import com.dallara.situate.SituateFactory;
import com.dallara.web.server.ConfigManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.security.auth.Subject;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jetty.security.AbstractLoginService;
import org.eclipse.jetty.security.DefaultIdentityService;
import org.eclipse.jetty.security.IdentityService;
import org.eclipse.jetty.security.LoginService;
import org.eclipse.jetty.server.UserIdentity;
import org.eclipse.jetty.util.security.Credential;

/**
 * The server's login service: a login connects to the Situate server as that user and binds the
 * returned directory to the request's HTTP session.
 */
public class SituateLoginServiceImpl implements SituateLoginService, LoginService {

    private static final Log log = LogFactory.getLog(SituateLoginServiceImpl.class);

    private final ConfigManager config;
    /**
     * Written by login and read by request threads at the same time, hence the concurrent map; a
     * later login on the same session replaces the earlier directory.
     */
    private final Map<String, Directory> directories = new ConcurrentHashMap<String, Directory>();
    private IdentityService identityService = new DefaultIdentityService();

    public SituateLoginServiceImpl(ConfigManager config) {
        this.config = config;
    }

    @Override
    public Directory getDirectory(String sessionId) {
        // The null guard is needed because ConcurrentHashMap.get throws on a null key.
        return sessionId == null ? null : directories.get(sessionId);
    }

    @Override
    public String getName() {
        return "situate";
    }

    @Override
    public UserIdentity login(String username, Object credentials, ServletRequest request) {
        try {
            // The domain is read from configuration on each login, and a null credential is passed
            // on as null rather than as text.
            Directory dir = SituateFactory.getInstance().connect(config.getDomain(), username,
                    credentials == null ? null : credentials.toString());
            // getSession(true) makes sure a session exists, so its id is the key that the
            // resources will later present from the same session.
            directories.put(((HttpServletRequest) request).getSession(true).getId(), dir);
            Subject subject = new Subject();
            AbstractLoginService.UserPrincipal principal = new AbstractLoginService.UserPrincipal(username,
                    Credential.getCredential(credentials.toString()));
            subject.getPrincipals().add(principal);
            return identityService.newUserIdentity(subject, principal, new String[0]);
        } catch (DirectoryException ex) {
            log.info("Login refused for " + username + ": " + ex.getMessage());
            return null;
        }
    }

    @Override
    public boolean validate(UserIdentity user) {
        return true;
    }

    @Override
    public IdentityService getIdentityService() {
        return identityService;
    }

    @Override
    public void setIdentityService(IdentityService service) {
        this.identityService = service;
    }

    @Override
    public void logout(UserIdentity user) {
    }
}
