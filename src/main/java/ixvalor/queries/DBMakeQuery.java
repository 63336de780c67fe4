package ixvalor.queries;

import ixvalor.connection.DBConnection;

import functions.Functions;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import org.rusak.uwifiserver.data.Frame_t;
import org.rusak.uwifiserver.data.PacketInfoHorst;

public class DBMakeQuery {
    
    /**
     * Returns "[]" with no connection or no result set, "" when no active sparring matches, "{}"
     * on a failure, else a fragment like "sparring_id":7, "effects":[{...}] with no outer braces.
     */
    public static String getSparringEffects(DBConnection jdbc_connection, String dbName, int id) {
        Connection con = jdbc_connection.getConnection();

        if (con == null) return "[]";

        Statement st = null;
        String query = null;
        // Doubling backticks keeps a name like a`b inside one identifier as `a``b`; a null name
        // stays null and the unqualified query is used.
        String quotedDb = quoteIdentifier(dbName);

        // Both scalar subqueries must yield at most one row; if a team matches several sparrings
        // the query fails and "{}" is returned.
        if (dbName != null && !dbName.isEmpty()) query = "select *, (select id from `" + quotedDb + "`.sparring where (select user.team_id from `" + quotedDb + "`.user where user.id = " + id + ") in (bears_team_id, bulls_team_id) and status = 3) as sparring_id from `" + quotedDb + "`.battle_cheats_enabled where battle_cheats_enabled.id = (select battle_effects from `" + quotedDb + "`.sparring where (select user.team_id from `" + quotedDb + "`.user where user.id = " + id + ") in (bears_team_id, bulls_team_id) and status = 3);";
        else query = "select *, (select id from sparring where (select user.team_id from user where user.id = " + id + ") in (bears_team_id, bulls_team_id) and status = 3) as sparring_id from battle_cheats_enabled where battle_cheats_enabled.id = (select battle_effects from sparring where (select user.team_id from user where user.id = " + id + ") in (bears_team_id, bulls_team_id) and status = 3);";

        try {
            st = con.createStatement();
            st.executeQuery(query);

            ResultSet rs = st.getResultSet();

            if (rs == null) {
                Functions.wrn(DBConnection.LOG_LEVEL, "MKQUERY:[getSparringEffects:" + dbName + "] result set is null");
                return "[]";
            }

            String effects = "";

            if (rs.next()) {
                ResultSetMetaData rsMetaData = rs.getMetaData();

                effects = "\"sparring_id\":" + rs.getString("sparring_id") + ", \"effects\":[";

                int count = 0;

                // Every column except the two ids holds an effect id to resolve.
                for (int i = 1; i <= rsMetaData.getColumnCount(); i++) {
                    String columnName = rsMetaData.getColumnName(i);
                    // getLong gives 0 for SQL NULL, so unset effect columns are skipped like zero
                    // ones.
                    Long effect_id = rs.getLong(columnName);

                    Functions.dbg(DBConnection.LOG_LEVEL, "MKQUERY:[getSparringEffects:" + dbName + "] DBG - " + columnName + ":" + effect_id);

                    if (columnName.equalsIgnoreCase("id") || columnName.equalsIgnoreCase("sparring_id") || effect_id == 0) continue;
                        
                        // span is the number of seconds elapsed since the effect started.
                        if (dbName != null && !dbName.isEmpty()) query = "select battle_cheats_config.id, name,TIME_TO_SEC(TIMEDIFF(NOW(),`started`)) as span, started, target_id,rate_direction,casted_price,caster_id, duration,`offset` from `" + quotedDb + "`.battle_cheats left join `" + quotedDb + "`.battle_cheats_config on battle_cheats_config.id=battle_cheats.cheat_type where battle_cheats.id = " + effect_id;
                        else query = "select battle_cheats_config.id, name,TIME_TO_SEC(TIMEDIFF(NOW(),`started`)) as span, started, target_id,rate_direction,casted_price,caster_id, duration,`offset` from battle_cheats left join battle_cheats_config on battle_cheats_config.id=battle_cheats.cheat_type where battle_cheats.id = " + effect_id;

                        // A failing lookup is logged and only that effect is dropped; the rest
                        // still build.
                        try (Statement st1 = con.createStatement()) {
                            st1.executeQuery(query);

                            ResultSet rs1 = st1.getResultSet();
                            ResultSetMetaData rs1MetaData = rs1.getMetaData();

                            String effect_data = "";

                            if (rs1.next()) {
                                // The comma depends on count, not the column index, so skipped or
                                // missing effects leave no stray comma.
                                effect_data = (count > 0 ? "," : "") + "{";

                                for (int i1 = 1; i1 <= rs1MetaData.getColumnCount(); i1++) {
                                    String cname = rs1MetaData.getColumnName(i1);
                                    // Every value is wrapped in quotes, so SQL NULL comes out as
                                    // "null" in quotes.
                                    String cvalue = rs1.getString(i1);

                                    effect_data += "\"" + cname + "\":" + "\"" + cvalue + "\"" + ((i1 < rs1MetaData.getColumnCount()) ? "," : "");
                                }

                                ++count;

                                effects += (effect_data + "}");
                            }

                        } catch (Exception ex) {
                            Functions.err(DBConnection.LOG_LEVEL, "MKQUERY:[getSparringEffects:" + dbName + "] " + ex.toString() + "; " + query);
                        }
                    
                }

                effects += "]";
            }

            return effects;
        } catch (Exception ex) {
            Functions.err(DBConnection.LOG_LEVEL, "MKQUERY:[getSparringEffects:" + dbName + "] " + ex.toString() + "; " + query);

            // release runs before the finally block hands the connection back.
            jdbc_connection.release();

            return "{}";
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception ex) {
                }
            }

            jdbc_connection.freeConnection(con);
        }
    }

    private static String quoteIdentifier(String name) {
        return (name == null) ? null : name.replace("`", "``");
    }

    public static void addSnappedPacket(DBConnection jdbc_connection, PacketInfoHorst packet) {
        Connection con = jdbc_connection.getConnection();

        if (con == null) return;

        PreparedStatement st = null;

        Frame_t frame = new Frame_t(packet.wlan_type);
        // A negative phy_signalf wins, e.g. -42.5 is stored; 0.0 or above falls back to
        // phy_signal.
        float phy_signal = (packet.phy_signalf < 0.0f) ? packet.phy_signalf : packet.phy_signal;

        String query = "INSERT INTO `snapped_packets` (id, wlan_monitor, `src`, `dst`, `bssid`, `type`, `subtype`, `signal`)"
                + " VALUES (NULL, ?, ?, ?, ?, ?, ?, ?)";

        try {
            st = con.prepareStatement(query);
            st.setString(1, Functions.macToString(packet.wlan_monitor_mac));
            st.setString(2, Functions.macToString(packet.wlan_src));
            st.setString(3, Functions.macToString(packet.wlan_dst));
            st.setString(4, Functions.macToString(packet.wlan_bssid));
            st.setString(5, frame.tname);
            st.setString(6, frame.stname);
            st.setFloat(7, phy_signal);
            st.executeUpdate();
            // Closing here and again in finally is harmless, since a second close on a JDBC
            // statement has no effect.
            st.close();

            Functions.dbg(DBConnection.LOG_LEVEL, "<DBMKQUERY.addSnappedPacket>: execute [" + query + "]");
        } catch (SQLException e) {
            // Only SQLException is caught; other exceptions propagate, but finally still frees the
            // connection.
            Functions.err(DBConnection.LOG_LEVEL, "<DBMKQUERY.addSnappedPacket>:" + e.getLocalizedMessage() + "[" + query + "]");

            jdbc_connection.release();
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception ex) {
                }
            }

            jdbc_connection.freeConnection(con);
        }
    }

    public static void addMonitor(DBConnection jdbc_connection, PacketInfoHorst packet) {
        Connection con = jdbc_connection.getConnection();

        if (con == null) return;

        PreparedStatement st = null;
        // Every call inserts a new row; nothing here checks for a monitor already stored.
        String query = "INSERT INTO `wifi_monitors` (`mac`, `ch`) VALUES (?, ?)";

        try {
            st = con.prepareStatement(query);
            st.setString(1, Functions.macToString(packet.wlan_monitor_mac));
            st.setInt(2, packet.wlan_channel);
            st.executeUpdate();
            st.close();

            Functions.dbg(DBConnection.LOG_LEVEL, "<DBMKQUERY.addMonitor>: execute [" + query + "]");
        } catch (SQLException e) {
            Functions.err(DBConnection.LOG_LEVEL, "<DBMKQUERY.addMonitor>:" + e.getLocalizedMessage() + "[" + query + "]");

            jdbc_connection.release();
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (Exception ex) {
                }
            }

            jdbc_connection.freeConnection(con);
        }
    }
}
