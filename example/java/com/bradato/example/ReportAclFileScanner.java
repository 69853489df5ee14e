package com.bradato.example;

import com.bradato.connector.AclFileScanner;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.error.ConnectorError;
import com.bradato.sdk.security.BradatoAcl;
import com.bradato.security.util.SecurityUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Example file connector: the ACL of a file comes from its ACL report, the file
 * {@code <aclDirectory>/<path relative to the start directory>.acl.xml}, as an ACL service would
 * write it. A file without a report is fed without ACL; a report that cannot be read, or that has a
 * fatal error or no ACL, drops the file.
 */
public class ReportAclFileScanner extends AclFileScanner {

    private String aclDirectory;

    public String getAclDirectory() {
        return aclDirectory;
    }

    public void setAclDirectory(String aclDirectory) {
        this.aclDirectory = aclDirectory;
    }

    @Override
    public BradatoAcl getAcl(String path) throws BradatoException {
        if (path == null || excludePermissions) {
            return null;
        }
        Path root = Paths.get(getStartDirectory()).toAbsolutePath().normalize();
        Path relative = root.relativize(Paths.get(path).toAbsolutePath().normalize());
        Path report = Paths.get(aclDirectory).resolve(relative.toString() + ".acl.xml");
        if (!Files.isRegularFile(report)) {
            return null;
        }
        String text;
        try {
            text = new String(Files.readAllBytes(report), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new BradatoException(ConnectorError.CRAWL_FILE_FAILED, e, "Cannot read the ACL report %s", report);
        }
        return SecurityUtils.deserializeAclFromString(text, path);
    }
}
