// Stand-in for the platform (not the real implementation): visitor history kept in an H2 database file.
package com.bradato.connector.visitor.history;

import com.bradato.connector.visitor.VisitorHistory;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.error.ConnectorError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * {@link VisitorHistory} in an H2 database file ({@code history}) in the given directory. Each
 * construction starts a session; its start time is later than every visit already recorded, so
 * the items not visited in this session are those visited before its start.
 */
public class H2History implements VisitorHistory {

    private final Connection connection;
    private final Date startTime;

    public H2History(File dir) throws BradatoException {
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new BradatoException(ConnectorError.HISTORY_ERROR, "Cannot create history directory %s", dir);
            }
            String url = "jdbc:h2:file:" + new File(dir, "history").getAbsolutePath();
            connection = DriverManager.getConnection(url, "sa", "");
            try (Statement st = connection.createStatement()) {
                st.execute("CREATE TABLE IF NOT EXISTS visits (id VARCHAR(4096) PRIMARY KEY, signature VARBINARY, visited TIMESTAMP NOT NULL)");
            }
            long start = System.currentTimeMillis();
            try (Statement st = connection.createStatement();
                 ResultSet rs = st.executeQuery("SELECT MAX(visited) FROM visits")) {
                Timestamp last = rs.next() ? rs.getTimestamp(1) : null;
                if (last != null && last.getTime() >= start) {
                    start = last.getTime() + 1;
                }
            }
            startTime = new Date(start);
        } catch (SQLException e) {
            throw new BradatoException(ConnectorError.HISTORY_ERROR, e, "Cannot open history in %s", dir);
        }
    }

    @Override
    public Date getStartTime() {
        return new Date(startTime.getTime());
    }

    @Override
    public Object getSignature(String nodeId) throws BradatoException {
        try (PreparedStatement ps = connection.prepareStatement("SELECT signature FROM visits WHERE id = ?")) {
            ps.setString(1, nodeId);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    return null;
                }
                byte[] bytes = rs.getBytes(1);
                return bytes == null ? null : fromBytes(bytes);
            }
        } catch (SQLException e) {
            throw new BradatoException(ConnectorError.HISTORY_ERROR, e, "Cannot read the signature of %s", nodeId);
        }
    }

    @Override
    public void recordVisit(String nodeId, Object sig) throws BradatoException {
        long now = Math.max(System.currentTimeMillis(), startTime.getTime());
        try (PreparedStatement ps = connection.prepareStatement(
                "MERGE INTO visits (id, signature, visited) KEY (id) VALUES (?, ?, ?)")) {
            ps.setString(1, nodeId);
            ps.setBytes(2, sig == null ? null : toBytes(sig));
            ps.setTimestamp(3, new Timestamp(now));
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new BradatoException(ConnectorError.HISTORY_ERROR, e, "Cannot record the visit of %s", nodeId);
        }
    }

    /** Returns the items visited before the given time and forgets them. */
    @Override
    public Iterable<String> resolveDeletedItems(Date sessionStartTime) throws BradatoException {
        List<String> ids = new ArrayList<>();
        Timestamp since = new Timestamp(sessionStartTime.getTime());
        try {
            try (PreparedStatement ps = connection.prepareStatement("SELECT id FROM visits WHERE visited < ? ORDER BY id")) {
                ps.setTimestamp(1, since);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        ids.add(rs.getString(1));
                    }
                }
            }
            try (PreparedStatement ps = connection.prepareStatement("DELETE FROM visits WHERE visited < ?")) {
                ps.setTimestamp(1, since);
                ps.executeUpdate();
            }
        } catch (SQLException e) {
            throw new BradatoException(ConnectorError.HISTORY_ERROR, e, "Cannot resolve the items not visited since %s", sessionStartTime);
        }
        return ids;
    }

    @Override
    public void clear() throws BradatoException {
        try (Statement st = connection.createStatement()) {
            st.executeUpdate("DELETE FROM visits");
        } catch (SQLException e) {
            throw new BradatoException(ConnectorError.HISTORY_ERROR, e, "Cannot clear the history");
        }
    }

    @Override
    public void close() throws IOException {
        try {
            connection.close();
        } catch (SQLException e) {
            throw new IOException("Cannot close the history database", e);
        }
    }

    private static byte[] toBytes(Object o) throws BradatoException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bos)) {
                out.writeObject(o);
            }
            return bos.toByteArray();
        } catch (IOException e) {
            throw new BradatoException(ConnectorError.HISTORY_ERROR, e, "Signature %s is not serializable", o);
        }
    }

    private static Object fromBytes(byte[] bytes) throws BradatoException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new BradatoException(ConnectorError.HISTORY_ERROR, e, "Cannot read a stored signature");
        }
    }
}
