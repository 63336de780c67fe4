/*
 * Integration tests run DBMakeQuery against a live MariaDB server. A one-time setup recreates a
 * test database from the project schema and seed rows. Each test then writes or reads through
 * DBConnection and compares table contents or returned strings. Rows written by one test are not
 * cleared before the next.
 */
package ixvalor.queries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ixvalor.connection.DBConnection;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.rusak.uwifiserver.data.Frame_t;
import org.rusak.uwifiserver.data.PacketInfoHorst;

public class DBMakeQueryTest {

    /**
     * System properties can override the server URL and credentials. The URL ends in a slash so a
     * database name can be appended to it.
     */
    static final String URL = System.getProperty("db.url", "jdbc:mariadb://localhost:3306/");
    static final String USER = System.getProperty("db.user", "root");
    static final String PASSWORD = System.getProperty("db.password", "");
    static final String DB = "backend_test";

    static DBConnection db;

    @BeforeClass
    public static void makeDatabase() throws Exception {
        // Dropping the database first means each run starts from an empty one.
        try (Connection con = DriverManager.getConnection(URL, USER, PASSWORD); Statement st = con.createStatement()) {
            st.execute("DROP DATABASE IF EXISTS " + DB);
            st.execute("CREATE DATABASE " + DB);
        }
        // allowMultiQueries lets a single execute call run the whole schema file and the
        // semicolon-separated inserts below.
        try (Connection con = DriverManager.getConnection(URL + DB + "?allowMultiQueries=true", USER, PASSWORD);
                Statement st = con.createStatement()) {
            st.execute(Files.readString(Paths.get("src/main/resources/schema.sql")));
            // These seed rows supply the values that getSparringEffectsListsTheEnabledEffects
            // expects.
            st.execute("INSERT INTO user VALUES (1, 7), (3, 9);"
                    + "INSERT INTO sparring VALUES (4, 8, 7, 3, 5), (6, 9, 8, 1, 5);"
                    + "INSERT INTO battle_cheats_enabled VALUES (5, 2, 0, 3);"
                    + "INSERT INTO battle_cheats VALUES (2, 1, '2026-01-01 10:00:00', 11, 1, 50, 12),"
                    + " (3, 2, '2026-01-01 11:00:00', 13, -1, 20, 14), (4, 3, '2026-01-01 12:00:00', 15, 1, 10, 16);"
                    + "INSERT INTO battle_cheats_config VALUES (1, 'freeze', 60, 5), (2, 'boost', 30, 0), (3, 'shield', 90, 1);");
        }
        db = new DBConnection(URL + DB, USER, PASSWORD);
    }

    /**
     * Joins every column of every row, each followed by "|", so two one-column rows give "a|b|". A
     * SQL NULL appears as "null".
     */
    static String query(String sql) throws Exception {
        try (Connection con = DriverManager.getConnection(URL + DB, USER, PASSWORD); Statement st = con.createStatement()) {
            ResultSet rs = st.executeQuery(sql);
            String row = "";
            while (rs.next()) {
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) row += rs.getString(i) + "|";
            }
            return row;
        }
    }

    /**
     * Builds a frame of type 0x88 (data/qos data) on channel 11. Its addresses differ only in
     * single bytes, and the caller sets both signal forms.
     */
    static PacketInfoHorst packet(int signal, float signalf) {
        PacketInfoHorst packet = new PacketInfoHorst();
        packet.wlan_monitor_mac = new byte[] {0x00, 0x11, 0x22, (byte) 0xaa, (byte) 0xbb, (byte) 0xcc};
        // All other address bytes keep the zeros from the field initializers.
        packet.wlan_src[5] = 1;
        packet.wlan_dst[5] = 2;
        packet.wlan_bssid[0] = (byte) 0xf3;
        packet.wlan_type = 0x88;
        packet.wlan_channel = 11;
        packet.phy_signal = signal;
        packet.phy_signalf = signalf;
        return packet;
    }

    @Test
    public void addSnappedPacketStoresMacsNamesAndSignal() throws Exception {
        DBMakeQuery.addSnappedPacket(db, packet(-60, -42.5f));
        DBMakeQuery.addSnappedPacket(db, packet(-60, 0f));
        assertEquals("00:11:22:aa:bb:cc|00:00:00:00:00:01|00:00:00:00:00:02|f3:00:00:00:00:00|data|qos data|",
                query("SELECT wlan_monitor, src, dst, bssid, type, subtype FROM snapped_packets WHERE id = 1"));
        // The first row is expected to hold the float -42.5. The second row, whose float signal is
        // 0, is expected to hold the integer -60.
        assertEquals("-42.5|-60|", query("SELECT `signal` FROM snapped_packets ORDER BY id"));
    }

    @Test
    public void addMonitorStoresMacAndChannel() throws Exception {
        DBMakeQuery.addMonitor(db, packet(0, 0f));
        assertEquals("00:11:22:aa:bb:cc|11|", query("SELECT mac, ch FROM wifi_monitors"));
    }

    @Test
    public void getSparringEffectsListsTheEnabledEffects() throws Exception {
        String expected = "\"sparring_id\":4, \"effects\":["
                + "{\"id\":\"1\",\"name\":\"freeze\",\"span\":\"S\",\"started\":\"2026-01-01 10:00:00\",\"target_id\":\"11\","
                + "\"rate_direction\":\"1\",\"casted_price\":\"50\",\"caster_id\":\"12\",\"duration\":\"60\",\"offset\":\"5\"},"
                + "{\"id\":\"2\",\"name\":\"boost\",\"span\":\"S\",\"started\":\"2026-01-01 11:00:00\",\"target_id\":\"13\","
                + "\"rate_direction\":\"-1\",\"casted_price\":\"20\",\"caster_id\":\"14\",\"duration\":\"30\",\"offset\":\"0\"}]";
        // Collects every Statement created through the tracked pool's connections, so the test can
        // check afterwards that all of them were closed.
        List<Statement> statements = new ArrayList<>();
        DBConnection tracked = new DBConnection(URL + DB, USER, PASSWORD) {
            public Connection getConnection() {
                Connection con = super.getConnection();
                // The dynamic proxy forwards each Connection call to the real connection and
                // records any result that is a Statement.
                return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Connection.class}, (proxy, method, args) -> {
                    Object result = method.invoke(con, args);
                    if (result instanceof Statement) statements.add((Statement) result);
                    return result;
                });
            }
        };
        // This pool connects to the server without a database, so the database name is passed as
        // the second argument instead.
        DBConnection server = new DBConnection(URL, USER, PASSWORD);
        for (String result : new String[] {DBMakeQuery.getSparringEffects(tracked, null, 1), DBMakeQuery.getSparringEffects(server, DB, 1)}) {
            // The span value differs between runs, so any digits in it are replaced by S before
            // comparing.
            assertEquals(expected, result.replaceAll("\"span\":\"\\d+\"", "\"span\":\"S\""));
        }
        for (Statement st : statements) assertTrue(st.isClosed());
        // For user id 3 the expected result is an empty string, unlike the "[]" returned when no
        // connection can be made.
        assertEquals("", DBMakeQuery.getSparringEffects(db, null, 3));
    }

    @Test
    public void failuresAreLoggedNotThrown() throws Exception {
        // Port 1 is expected to refuse connections, so getConnection returns null, and each call
        // must log the failure instead of throwing.
        DBConnection down = new DBConnection("jdbc:mariadb://localhost:1/" + DB, USER, PASSWORD);
        assertEquals("[]", DBMakeQuery.getSparringEffects(down, null, 1));
        DBMakeQuery.addSnappedPacket(down, packet(-60, 0f));
        DBMakeQuery.addMonitor(down, packet(0, 0f));

        // An unknown database name is expected to give "{}".
        assertEquals("{}", DBMakeQuery.getSparringEffects(db, "no_such_db", 1));
        // The closed connection is put back into the pool. The next getConnection must then
        // discard it through the isValid check and open a fresh one.
        Connection con = db.getConnection();
        con.close();
        db.freeConnection(con);
        assertEquals("", DBMakeQuery.getSparringEffects(db, null, 3));
    }

    @Test
    public void frameNamesFollowTheFrameControlByte() {
        // These values decode to beacon, ack and qos data, while 0xfc gives type 3 with subtype
        // 15, which is reserved.
        int[] types = {0x80, 0xd4, 0x88, 0xfc};
        String names = "";
        for (int type : types) {
            Frame_t frame = new Frame_t(type);
            names += frame.tname + "/" + frame.stname + ";";
        }
        assertEquals("management/beacon;control/ack;data/qos data;extension/reserved;", names);
    }
}
