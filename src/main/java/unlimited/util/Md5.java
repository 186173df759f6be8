package unlimited.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 hash of the bytes given to update(), handed on to java.security.MessageDigest.
 */
public class Md5 {
    private MessageDigest md;

    public Md5() {
        try {
            md = MessageDigest.getInstance("MD5");
        } catch(NoSuchAlgorithmException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public void update(byte[] data, int offset, int length) {
        md.update(data, offset, length);
    }

    public byte[] digest() {
        return md.digest();
    }

    /**
     * @return the bytes as lower-case hex digits, two a byte
     */
    public static String toHex(byte[] hash) {
        StringBuffer hex = new StringBuffer();
        for(int i = 0; i < hash.length; i++) {
            hex.append(Character.forDigit((hash[i] >> 4) & 0xf, 16));
            hex.append(Character.forDigit(hash[i] & 0xf, 16));
        }
        return hex.toString();
    }
}
