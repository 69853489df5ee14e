// Stand-in for the platform (not the real implementation): walks a directory and feeds one document per file.
package com.bradato.connector;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.client.ContentStoreClient;
import com.bradato.sdk.error.ConfigurationError;
import com.bradato.sdk.error.ConnectorError;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.security.BradatoAcl;
import com.bradato.service.ServiceFactory;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Connector that walks its start directory and feeds one document per regular file: the id is
 * the file's path relative to the start directory (with '/'), the absolute path goes in the
 * source-path field and the file's text in the {@code content} field. The raw bytes are kept in
 * the content store under the document id.
 */
public class FileScanner extends AbstractScanner {

    /** Name of the field that holds the file's absolute path. */
    protected String sourcepathField = "sourcepath";

    /** Name of the field that holds the file's text. */
    protected String contentField = "content";

    private String startDirectory;

    public String getStartDirectory() {
        return startDirectory;
    }

    public void setStartDirectory(String startDirectory) {
        this.startDirectory = startDirectory;
    }

    @Override
    public void validateConfiguration() throws BradatoException {
        super.validateConfiguration();
        if (startDirectory == null || !Files.isDirectory(Paths.get(startDirectory))) {
            throw new BradatoException(ConfigurationError.GENERAL_ERROR, "Connector %s: start directory %s is not a directory",
                    getConnectorName(), startDirectory);
        }
    }

    /** Walks the start directory in path order and calls {@link #feed(IngestDocument...)} for each file. */
    @Override
    public void start() throws BradatoException {
        validateConfiguration();
        Path root = Paths.get(startDirectory).toAbsolutePath().normalize();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        } catch (IOException e) {
            throw new BradatoException(ConnectorError.CRAWL_FILE_FAILED, e, "Cannot walk %s", root);
        }
        ContentStoreClient store = ServiceFactory.getService(ContentStoreClient.class);
        for (Path file : files) {
            String id = root.relativize(file).toString().replace('\\', '/');
            byte[] bytes;
            try {
                bytes = Files.readAllBytes(file);
            } catch (IOException e) {
                dropCount++;
                log.warn(ConnectorError.CRAWL_FILE_FAILED, e, "Dropping unreadable file %s", file);
                continue;
            }
            IngestDocument doc = new IngestDocument(id);
            doc.setField(sourcepathField, file.toString());
            doc.setField(contentField, new String(bytes, StandardCharsets.UTF_8));
            store.put(id, bytes);
            feed(doc);
        }
        log.debug("Connector %s walked %d file(s), dropped %d", getConnectorName(), files.size(), dropCount);
    }

    /** Attaches the ACL to the document, then feeds it. */
    protected void feed(IngestDocument doc, BradatoAcl acl) throws BradatoException {
        doc.setAcl(acl);
        super.feed(doc);
    }
}
