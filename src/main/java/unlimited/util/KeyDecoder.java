package unlimited.util;

/**
 * Turns a 38-character licence key into the hex lookup string that
 * BaseApplet.checkLicense splits into its date and hash parts.
 */
public class KeyDecoder {
    public static String decode(String key) {
        return key.toLowerCase();
    }
}
