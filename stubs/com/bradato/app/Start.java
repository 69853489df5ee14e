// Stand-in for the platform (not the real implementation): starts the platform on a project, runs its connectors and serves HTTP.
package com.bradato.app;

import com.bradato.connector.AbstractScanner;
import com.bradato.connector.IncrementalScanner;
import com.bradato.connector.UserDirectoryScanner;
import com.bradato.connector.visitor.history.H2History;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.client.IngestionHistoryApi;
import com.bradato.sdk.ingest.Commit;
import com.bradato.service.ServiceFactory;
import com.bradato.util.BradatoLogger;
import com.bradato.web.WebServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: {@code Start [project.xml]} (default {@value #DEFAULT_PROJECT}) starts the platform
 * on the project, runs the connectors the project declares as beans (every {@link AbstractScanner};
 * user directory scanners first), sends a commit through each connector's workflow, then serves
 * the module's HTTP endpoints on localhost at the port of the system property
 * {@value WebServer#PORT_PROPERTY} (default {@value #DEFAULT_PORT}) until the process is stopped.
 * Each line read from the standard input runs the connectors again.
 * <p>
 * The index lives in memory, so the first run starts the incremental histories afresh; a user
 * directory scanner with an incremental directory gets a new {@link H2History} there for each run.
 */
public final class Start {

    public static final String DEFAULT_PROJECT = "example/project.xml";
    public static final int DEFAULT_PORT = 8080;

    private static final BradatoLogger log = BradatoLogger.getLogger(Start.class);

    private Start() {
    }

    public static void main(String[] args) throws Exception {
        File project = new File(args.length > 0 ? args[0] : DEFAULT_PROJECT);
        int port = Integer.getInteger(WebServer.PORT_PROPERTY, DEFAULT_PORT);

        Bradato bradato = Bradato.start(project);
        runConnectors(bradato, true);

        WebServer web = new WebServer(port);
        web.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                web.stop();
            } catch (BradatoException e) {
                log.warn(e);
            }
            bradato.stop();
        }));
        System.out.printf("Serving http://localhost:%d/ (project %s). Press Enter to run the connectors again, Ctrl+C to stop.%n",
                web.getPort(), project);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        try {
            while (in.readLine() != null) {
                runConnectors(bradato, false);
                System.out.println("Connectors run again.");
            }
        } catch (IOException e) {
            log.debug("No standard input: %s", e.getMessage());
        }
        web.join();
    }

    /**
     * Runs every connector of the project, user directory scanners first, each followed by a commit
     * through its workflow.
     * @param fresh whether to forget what earlier runs recorded (the index is new)
     */
    public static void runConnectors(Bradato bradato, boolean fresh) throws BradatoException {
        List<AbstractScanner> scanners = new ArrayList<>();
        for (AbstractScanner scanner : bradato.getConfiguration().getApplicationContext().getBeansOfType(AbstractScanner.class).values()) {
            scanners.add(scanner instanceof UserDirectoryScanner ? countDirectories(scanners) : scanners.size(), scanner);
        }
        for (AbstractScanner scanner : scanners) {
            if (scanner instanceof UserDirectoryScanner) {
                UserDirectoryScanner directory = (UserDirectoryScanner) scanner;
                String dir = directory.getIncrementalDirectory();
                if (dir != null && !dir.trim().isEmpty()) {
                    directory.setVisitorHistory(new H2History(new File(dir)));
                } else {
                    // a new session of the platform's ingestion history for this run
                    directory.setIngestionHistory(ServiceFactory.getService(IngestionHistoryApi.class));
                }
            }
            if (fresh && scanner instanceof IncrementalScanner) {
                ((IncrementalScanner) scanner).reset();
            }
            int dropsBefore = scanner.getDropCount();
            scanner.start();
            bradato.send(scanner.getIngestWorkflow(), new Commit());
            System.out.printf("Connector %s ran (%d dropped).%n", scanner.getConnectorName(), scanner.getDropCount() - dropsBefore);
        }
    }

    private static int countDirectories(List<AbstractScanner> scanners) {
        int n = 0;
        while (n < scanners.size() && scanners.get(n) instanceof UserDirectoryScanner) {
            n++;
        }
        return n;
    }
}
