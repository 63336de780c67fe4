/*
 * Mutable holder for one captured frame's six-byte addresses, frame-control type, integer and
 * float signal, and channel.
 */
package org.rusak.uwifiserver.data;

public class PacketInfoHorst {
    public byte[] wlan_monitor_mac = new byte[6];
    public byte[] wlan_src = new byte[6];
    public byte[] wlan_dst = new byte[6];
    public byte[] wlan_bssid = new byte[6];
    public int wlan_type;
    public int phy_signal;
    public float phy_signalf;
    public int wlan_channel;
}
