package com.dallara.web.server;

import com.dallara.web.api.rest.service.AnalyticsSvcLocator;
import com.dallara.web.api.rest.service.AssetSvcImpl;
import com.dallara.web.api.rest.service.AuditLogSvcImpl;
import com.dallara.web.api.rest.service.CalendarSvcImpl;
import com.dallara.web.api.rest.service.ConfigurationItemSvcImpl;
import com.dallara.web.api.rest.service.GroupSvcImpl;
import com.dallara.web.api.rest.service.LicenseSvcImpl;
import com.dallara.web.api.rest.service.RootSvcImpl;
import com.dallara.web.api.rest.service.SearchReplaceSvcImpl;
import com.dallara.web.api.rest.service.SoftwareDeploymentSvcImpl;
import com.dallara.web.api.rest.service.SystemSvcImpl;
import com.dallara.web.api.rest.service.UserSvcImpl;
import com.dallara.web.api.rest.service.WorkflowGroupSvcImpl;
import com.dallara.web.api.rest.service.WorkflowInstanceSvcImpl;
import com.dallara.web.api.rest.service.WorkflowInteractSvcImpl;
import com.dallara.web.api.rest.service.WorkflowLogSvcImpl;
import com.dallara.web.api.rest.service.WorkflowQueueSvcImpl;
import com.dallara.web.api.rest.service.WorkflowSvcImpl;
import com.dallara.web.auth.SituateLoginService;
import com.dallara.web.auth.SituateLoginServiceImpl;
import com.dallara.wf.io.WorkflowIoHelper;
import com.dallara.wf.io.WorkflowIoHelperImpl;

import java.util.Collections;

import org.eclipse.jetty.security.ConstraintMapping;
import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.security.authentication.BasicAuthenticator;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.security.Constraint;
import org.glassfish.jersey.internal.inject.AbstractBinder;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;

/**
 * Starts the REST server: Jetty on localhost with the Jersey servlet at /situate/*, behind HTTP
 * BASIC sign-in.
 */
public class ServerMain {

    /** Every root resource the server offers. */
    public static final Class<?>[] RESOURCES = {
        RootSvcImpl.class,
        AssetSvcImpl.class,
        AuditLogSvcImpl.class,
        CalendarSvcImpl.class,
        ConfigurationItemSvcImpl.class,
        GroupSvcImpl.class,
        LicenseSvcImpl.class,
        SearchReplaceSvcImpl.class,
        SoftwareDeploymentSvcImpl.class,
        SystemSvcImpl.class,
        UserSvcImpl.class,
        AnalyticsSvcLocator.class,
        WorkflowGroupSvcImpl.class,
        WorkflowInstanceSvcImpl.class,
        WorkflowInteractSvcImpl.class,
        WorkflowLogSvcImpl.class,
        WorkflowQueueSvcImpl.class,
        WorkflowSvcImpl.class,
    };

    /**
     * Set only by main from the settings, so it stays false when a server is built by calling
     * createServer directly.
     */
    private static boolean debug;

    public static boolean isDebug() {
        return debug;
    }

    /**
     * Debug is set before start so the value is in place before any request arrives. start binds
     * the connector, so a port already in use fails here, and join blocks the calling thread until
     * the server stops.
     */
    public static void main(String[] args) throws Exception {
        ConfigManager config = new ConfigManager();
        debug = config.isDebug();
        // Sign-in is always on for the server started here. A missing or non-numeric port property
        // makes getPort throw NumberFormatException before anything is bound.
        Server server = createServer(config.getPort(), config, true, RESOURCES);
        server.start();
        server.join();
    }

    /**
     * Builds a server on localhost for the given resources; port 0 takes a free one. Without
     * signIn the resources are served to anyone.
     */
    public static Server createServer(int port, final ConfigManager config, boolean signIn, Class<?>... resources) {
        // One login service instance is shared by the injection binder and the security handler,
        // so authentication and resources work with the same object.
        final SituateLoginServiceImpl loginService = new SituateLoginServiceImpl(config);
        ResourceConfig resourceConfig = new ResourceConfig(resources);
        resourceConfig.register(JacksonFeature.class);
        // Instances are bound rather than classes, so every injection point receives these same
        // three objects for the life of the server.
        resourceConfig.register(new AbstractBinder() {
            @Override
            protected void configure() {
                bind(loginService).to(SituateLoginService.class);
                bind(config).to(ConfigManager.class);
                // A new helper is made on each createServer call, so two servers built in one
                // process do not share one.
                bind(new WorkflowIoHelperImpl()).to(WorkflowIoHelper.class);
            }
        });

        // SESSIONS gives requests an HttpSession, which is what
        // WebApiHelper.isSessionAuthenticated checks for.
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.addServlet(new ServletHolder(new ServletContainer(resourceConfig)), "/situate/*");
        if (signIn) {
            // ANY_AUTH accepts any authenticated user whatever their roles. setAuthenticate(true)
            // is what makes the constraint demand sign-in at all.
            Constraint constraint = new Constraint(Constraint.__BASIC_AUTH, Constraint.ANY_AUTH);
            constraint.setAuthenticate(true);
            ConstraintMapping mapping = new ConstraintMapping();
            // The constraint path equals the servlet mapping, so every resource is covered.
            mapping.setPathSpec("/situate/*");
            mapping.setConstraint(constraint);
            ConstraintSecurityHandler security = new ConstraintSecurityHandler();
            security.setAuthenticator(new BasicAuthenticator());
            security.setLoginService(loginService);
            // The session id is kept unchanged after BASIC sign-in instead of a new one being
            // issued.
            security.setSessionRenewedOnAuthentication(false);
            security.setConstraintMappings(Collections.singletonList(mapping));
            context.setSecurityHandler(security);
        }

        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("localhost");
        // With port 0 the operating system picks a free port, which can only be read from the
        // connector after start.
        connector.setPort(port);
        server.addConnector(connector);
        server.setHandler(context);
        return server;
    }
}
