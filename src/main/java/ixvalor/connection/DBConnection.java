/*
 * Keeps a stack of idle JDBC connections for one URL and one set of credentials. getConnection
 * hands out a still-valid idle connection or opens a new one, freeConnection puts one back for
 * reuse, and release closes every idle one. All three methods are synchronized on the instance, so
 * only one thread touches the idle deque at a time.
 */
package ixvalor.connection;

import functions.Functions;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayDeque;

public class DBConnection {

    public static int LOG_LEVEL = 2;

    private final String url;
    private final String user;
    private final String password;
    private final ArrayDeque<Connection> idle = new ArrayDeque<>();

    public DBConnection(String url, String user, String password) {
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public synchronized Connection getConnection() {
        Connection con;

        // Idle connections that fail a two-second validity check are closed and dropped, and close
        // errors are ignored. The loop then tries the next one until a valid connection is found
        // or the stack is empty.
        while ((con = idle.poll()) != null) {
            try {
                if (con.isValid(2)) return con;
                con.close();
            } catch (SQLException ex) {
            }
        }

        try {
            return DriverManager.getConnection(url, user, password);
        } catch (SQLException ex) {
            Functions.err(LOG_LEVEL, "DBCONNECTION:[getConnection] " + ex.getLocalizedMessage());
            // Callers get null rather than an exception when no connection can be opened.
            return null;
        }
    }

    public synchronized void freeConnection(Connection con) {
        // push adds at the head and poll takes from the head, so the most recently freed
        // connection is reused first. A null argument is ignored.
        if (con != null) idle.push(con);
    }

    public synchronized void release() {
        Connection con;

        while ((con = idle.poll()) != null) {
            try {
                con.close();
            } catch (SQLException ex) {
            }
        }
    }
}
