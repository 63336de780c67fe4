/*
 * Turns an 802.11 frame-control value into readable frame type and subtype names using two fixed
 * lookup tables.
 */
package org.rusak.uwifiserver.data;

public class Frame_t {

    private static final String[] TYPES = {"management", "control", "data", "extension"};

    /**
     * Each row is a two-bit type and each column a four-bit subtype, so every row has exactly
     * sixteen entries. A null entry marks a reserved code.
     */
    private static final String[][] SUBTYPES = {
        {"association request", "association response", "reassociation request", "reassociation response",
            "probe request", "probe response", "timing advertisement", null, "beacon", "atim",
            "disassociation", "authentication", "deauthentication", "action", "action no ack", null},
        {null, null, "trigger", "tack", "beamforming report poll", "ndp announcement", "control frame extension",
            "control wrapper", "block ack request", "block ack", "ps-poll", "rts", "cts", "ack", "cf-end",
            "cf-end + cf-ack"},
        {"data", "data + cf-ack", "data + cf-poll", "data + cf-ack + cf-poll", "null", "cf-ack", "cf-poll",
            "cf-ack + cf-poll", "qos data", "qos data + cf-ack", "qos data + cf-poll", "qos data + cf-ack + cf-poll",
            "qos null", null, "qos cf-poll", "qos cf-ack + cf-poll"},
        {"dmg beacon", "s1g beacon", null, null, null, null, null, null, null, null, null, null, null, null, null, null}
    };

    public String tname;
    public String stname;

    public Frame_t(int wlan_type) {
        // The type is taken from bits 2-3 and the subtype from bits 4-7, and the masks keep both
        // indices in range for any int. For 0x88, (0x88 >> 2) & 3 = 2 selects data, and (0x88 >>
        // 4) & 0xf = 8 selects qos data.
        int type = (wlan_type >> 2) & 0x3;
        String name = SUBTYPES[type][(wlan_type >> 4) & 0xf];

        tname = TYPES[type];
        // Reserved codes become the text "reserved", so stname is never null.
        stname = (name == null) ? "reserved" : name;
    }
}
