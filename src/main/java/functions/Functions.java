/*
 * Static helpers that print level-gated messages to standard error and render a byte array as
 * colon-separated lowercase hex.
 */
package functions;

public class Functions {

    public static void err(int level, String msg) {
        if (level >= 1) System.err.println("ERROR: " + msg);
    }

    public static void wrn(int level, String msg) {
        if (level >= 2) System.err.println("WARNING: " + msg);
    }

    public static void dbg(int level, String msg) {
        if (level >= 3) System.err.println("DEBUG: " + msg);
    }

    public static String macToString(byte[] mac) {
        StringBuilder sb = new StringBuilder();

        // The colon is added only once the builder holds text, so {0x00, (byte) 0xff} gives
        // "00:ff". A negative byte prints as its unsigned two-digit value.
        for (byte b : mac) sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));

        return sb.toString();
    }
}
