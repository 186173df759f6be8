// Stand-in for the glguerin library's glguerin.macbinary.MacBinaryHeader (no registry serves that library):
// the 128-byte MacBinary header, read into the catalog info it carries. Numbers are big-endian;
// dates are seconds since 1904-01-01.
package glguerin.macbinary;

import glguerin.mac.io.MacCatalogInfo;
import java.nio.charset.Charset;

public class MacBinaryHeader extends MacCatalogInfo {
    static final Charset MAC_ROMAN = Charset.forName("x-MacRoman");
    static final long MAC_EPOCH = 2082844800L; // seconds from 1904-01-01 to 1970-01-01

    private byte[] bytes;
    int secondaryHeaderLength;

    public MacBinaryHeader(byte[] header) {
        bytes = header;
        fileType = getInt(bytes, 65, 4);
        fileCreator = getInt(bytes, 69, 4);
        finderFlags = (bytes[73] & 255) << 8 | (bytes[101] & 255);
        iconV = (short) getInt(bytes, 75, 2);
        iconH = (short) getInt(bytes, 77, 2);
        locked = (bytes[81] & 1) != 0;
        dataForkLength = getInt(bytes, 83, 4);
        resourceForkLength = getInt(bytes, 87, 4);
        createDate = ((getInt(bytes, 91, 4) & 0xFFFFFFFFL) - MAC_EPOCH) * 1000;
        modifyDate = ((getInt(bytes, 95, 4) & 0xFFFFFFFFL) - MAC_EPOCH) * 1000;
        secondaryHeaderLength = getInt(bytes, 120, 2);
    }

    /**
     * @return 0 when this is not MacBinary, else 1, 2 or 3 for MacBinary I, II or III.
     * Strict checking also asks for a zero byte 82, and for a MacBinary I header zeros from byte 99 on.
     */
    public int checkFormat(boolean strict) {
        int nameLength = bytes[1] & 255;
        if(bytes[0] != 0 || bytes[74] != 0 || nameLength < 1 || nameLength > 63
                || dataForkLength < 0 || resourceForkLength < 0) return 0;
        int format = 1;
        if(getInt(bytes, 124, 2) == crc(bytes, 124)) format = getInt(bytes, 102, 4) == 0x6D42494E ? 3 : 2;
        if(strict && bytes[82] != 0) return 0;
        for(int i = 99; strict && format == 1 && i < 128; i++) {
            if(bytes[i] != 0) return 0;
        }
        return format;
    }

    public void loadNameAndEncoding() {
        name = new String(bytes, 2, bytes[1] & 255, MAC_ROMAN);
    }

    /** @return the Mac name, its '/' escaped as ':' when escaping */
    public String getLeafName(boolean escaping) {
        return escaping ? name.replace('/', ':') : name;
    }

    /** @return flags less those a copy must not keep: on desktop, inited, changed, busy */
    public int maskFinderFlags(int flags, int format) {
        if(format < 2) flags &= 0xFF00; // MacBinary I has no low byte
        return flags & ~(0x0001 | 0x0100 | 0x0200 | 0x0400);
    }

    public long getForkLength(boolean resourceFork) {
        return resourceFork ? resourceForkLength : dataForkLength;
    }

    public boolean isLocked() {
        return locked;
    }

    /** @return the CRC-16 (CCITT polynomial 0x1021, starting at 0) of the first length bytes */
    static int crc(byte[] b, int length) {
        int crc = 0;
        for(int i = 0; i < length; i++) {
            crc ^= (b[i] & 255) << 8;
            for(int bit = 0; bit < 8; bit++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        return crc & 0xFFFF;
    }

    /** @return n rounded up to a multiple of 128 */
    static long pad(long n) {
        return (n + 127) / 128 * 128;
    }
}
