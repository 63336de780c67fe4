/*
 * Command-line demo that connects with the URL and user from the arguments and fills one sample
 * packet. It records the packet through DBMakeQuery as a monitor and as a snapped packet, then
 * prints the sparring effects for the user id in the third argument.
 */
package ixvalor.example;

import ixvalor.connection.DBConnection;
import ixvalor.queries.DBMakeQuery;

import org.rusak.uwifiserver.data.PacketInfoHorst;

// Usage: Example <jdbc url> <user> <user id> [password]
public class Example {

    public static void main(String[] args) {
        // Without a fourth argument the password is empty.
        DBConnection db = new DBConnection(args[0], args[1], (args.length > 3) ? args[3] : "");

        PacketInfoHorst packet = new PacketInfoHorst();
        packet.wlan_monitor_mac = new byte[] {0x00, 0x11, 0x22, (byte) 0xaa, (byte) 0xbb, (byte) 0xcc};
        packet.wlan_src = new byte[] {0x02, 0x00, 0x00, 0x00, 0x00, 0x01};
        packet.wlan_dst = new byte[] {(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};
        // This is the same array object as wlan_src, not a copy.
        packet.wlan_bssid = packet.wlan_src;
        packet.wlan_type = 0x80;
        packet.phy_signalf = -42.5f;
        packet.wlan_channel = 6;

        DBMakeQuery.addMonitor(db, packet);
        DBMakeQuery.addSnappedPacket(db, packet);

        System.out.println(DBMakeQuery.getSparringEffects(db, null, Integer.parseInt(args[2])));
    }
}
