/*
 * Stand-in for the host platform's raw SQL access. Every route runs on one embedded H2 database in
 * memory; on first use it runs each "kd-db-schema.sql" found on the classpath (the tables and
 * columns that the project's SQL names). Query results come back as DataSets whose field names are
 * the selected column labels in lower case. Ids come from the store's running sequence.
 */
package kd.bos.db;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.host.Store;

public class DB {

    public static final String SCHEMA = "kd-db-schema.sql";
    private static Connection conn;
    private static boolean inTx;

    private static synchronized Connection conn() {
        try {
            if (conn == null) {
                conn = DriverManager.getConnection("jdbc:h2:mem:kd;DB_CLOSE_DELAY=-1");
                Enumeration<URL> urls = DB.class.getClassLoader().getResources(SCHEMA);
                while (urls.hasMoreElements()) {
                    try (BufferedReader r = new BufferedReader(
                            new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8))) {
                        executeScript(r.lines().collect(Collectors.joining("\n")));
                    }
                }
            }
            return conn;
        } catch (SQLException | java.io.IOException e) {
            throw new IllegalStateException("embedded database: " + e.getMessage(), e);
        }
    }

    /** Runs statements separated by ';' at a line end; lines starting with "--" are comments. */
    public static void executeScript(String script) {
        StringBuilder sb = new StringBuilder();
        for (String line : script.split("\n")) {
            if (line.trim().startsWith("--")) {
                continue;
            }
            sb.append(line).append('\n');
            if (line.trim().endsWith(";")) {
                run(sb.toString(), null);
                sb.setLength(0);
            }
        }
        if (!sb.toString().trim().isEmpty()) {
            run(sb.toString(), null);
        }
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        List<String> names = new ArrayList<>();
        List<Object[]> rows = query(sql, null, names);
        Field[] fields = new Field[names.size()];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = new Field(names.get(i), type(rows, i));
        }
        return new DataSet(new RowMeta(fields), rows);
    }

    private static DataType type(List<Object[]> rows, int col) {
        for (Object[] row : rows) {
            Object v = row[col];
            if (v instanceof String) {
                return DataType.StringType;
            } else if (v instanceof Long || v instanceof Integer || v instanceof Short) {
                return DataType.LongType;
            } else if (v instanceof Number) {
                return DataType.BigDecimalType;
            } else if (v instanceof java.util.Date) {
                return DataType.DateType;
            } else if (v instanceof Boolean) {
                return DataType.BooleanType;
            }
        }
        return DataType.StringType;
    }

    /** Rows of a query; the column labels (lower case) are added to names. */
    public static List<Object[]> query(String sql, Object[] params, List<String> names) {
        try (PreparedStatement ps = conn().prepareStatement(sql)) {
            bind(ps, params);
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    names.add(md.getColumnLabel(i).toLowerCase(Locale.ROOT));
                }
                List<Object[]> rows = new ArrayList<>();
                while (rs.next()) {
                    Object[] row = new Object[md.getColumnCount()];
                    for (int i = 0; i < row.length; i++) {
                        Object v = rs.getObject(i + 1);
                        row[i] = v instanceof java.sql.Timestamp || v instanceof java.sql.Date
                                ? new java.util.Date(((java.util.Date) v).getTime()) : v;
                    }
                    rows.add(row);
                }
                return rows;
            }
        } catch (SQLException e) {
            throw new IllegalStateException("SQL failed: " + e.getMessage(), e);
        }
    }

    /**
     * The route argument is ignored, as it is in queryDataSet and executeBatch, so every statement
     * runs on the one in-memory H2 connection, whereas the platform's DB runs it on the database
     * that the route names.
     */
    public static int execute(DBRoute route, String sql, Object[] params) {
        return run(sql, params);
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        try (PreparedStatement ps = conn().prepareStatement(sql)) {
            for (Object[] params : paramsList) {
                bind(ps, params);
                ps.addBatch();
            }
            return ps.executeBatch();
        } catch (SQLException e) {
            throw new IllegalStateException("SQL failed: " + e.getMessage(), e);
        }
    }

    private static int run(String sql, Object[] params) {
        try (PreparedStatement ps = conn().prepareStatement(sql)) {
            bind(ps, params);
            ps.execute();
            return ps.getUpdateCount();
        } catch (SQLException e) {
            throw new IllegalStateException("SQL failed: " + e.getMessage(), e);
        }
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        for (int i = 0; params != null && i < params.length; i++) {
            Object v = params[i];
            ps.setObject(i + 1, v instanceof java.util.Date && !(v instanceof java.sql.Timestamp)
                    ? new java.sql.Timestamp(((java.util.Date) v).getTime()) : v);
        }
    }

    public static long genGlobalLongId() {
        return Store.newId();
    }

    public static long genLongId(String tableName) {
        return Store.newId();
    }

    public static long[] genLongIds(String tableName, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Store.newId();
        }
        return ids;
    }

    /**
     * Opens a transaction, or inside an open one a savepoint; the token goes back to endTransaction.
     */
    public static synchronized Object beginTransaction() {
        try {
            if (inTx) {
                return conn().setSavepoint();
            }
            conn().setAutoCommit(false);
            inTx = true;
            return Boolean.TRUE;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** Commits or rolls back what beginTransaction opened (a savepoint: back to it, or kept). */
    public static synchronized void endTransaction(Object token, boolean commit) {
        try {
            if (token instanceof java.sql.Savepoint) {
                if (!commit) {
                    conn.rollback((java.sql.Savepoint) token);
                }
                return;
            }
            if (commit) {
                conn.commit();
            } else {
                conn.rollback();
            }
            conn.setAutoCommit(true);
            inTx = false;
        } catch (SQLException e) {
            inTx = false;
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
