// Stand-in for the platform (not the real implementation): embedded Jetty serving the module's Spring MVC endpoints.
package com.bradato.web;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.error.PlatformError;

import java.util.EnumSet;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * HTTP server on localhost: a DispatcherServlet on the module's Spring MVC configuration
 * ({@value #MVC_CONFIG}) at the root path, behind the {@link SignInFilter}. Start it once the
 * platform instance runs, since the controller reads it when it is created.
 */
public class WebServer {

    /** The module's Spring MVC configuration. */
    public static final String MVC_CONFIG = "classpath:security-debugging-servlet.xml";

    /** System property holding the port. */
    public static final String PORT_PROPERTY = "security.http.port";

    private final Server server;
    private final ServerConnector connector;

    /** A server on 127.0.0.1 at the given port (0 picks a free one). */
    public WebServer(int port) {
        server = new Server();
        connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        server.addConnector(connector);

        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
        context.setContextPath("/");
        context.addFilter(new FilterHolder(new SignInFilter()), "/*", EnumSet.of(DispatcherType.REQUEST));
        ServletHolder dispatcher = new ServletHolder("security", DispatcherServlet.class);
        dispatcher.setInitParameter("contextConfigLocation", MVC_CONFIG);
        dispatcher.setInitOrder(1);
        context.addServlet(dispatcher, "/");
        server.setHandler(context);
    }

    /** Starts serving; the Spring context is created here. */
    public void start() throws BradatoException {
        try {
            server.start();
        } catch (Exception e) {
            throw new BradatoException(PlatformError.UNHANDLED_EXCEPTION, e, "Cannot start the HTTP server on port %d", connector.getPort());
        }
    }

    /** The port served, once started. */
    public int getPort() {
        return connector.getLocalPort();
    }

    /** Waits until the server stops. */
    public void join() throws InterruptedException {
        server.join();
    }

    public void stop() throws BradatoException {
        try {
            server.stop();
        } catch (Exception e) {
            throw new BradatoException(PlatformError.UNHANDLED_EXCEPTION, e, "Cannot stop the HTTP server");
        }
    }
}
