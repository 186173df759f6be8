// Stand-in for the glguerin library's glguerin.mac.io.MacCatalogInfo (no registry serves that library):
// what the Mac catalog knows of a file: name, type, creator, Finder flags and icon place, fork lengths,
// dates (milliseconds, as java.io.File keeps them) and lock.
package glguerin.mac.io;

import java.awt.Point;

public class MacCatalogInfo {
    public String name = "";
    public int fileType, fileCreator, finderFlags, iconV, iconH;
    public long dataForkLength, resourceForkLength, createDate, modifyDate;
    public boolean locked;

    public void copyFrom(MacCatalogInfo other) {
        name = other.name;
        fileType = other.fileType;
        fileCreator = other.fileCreator;
        finderFlags = other.finderFlags;
        iconV = other.iconV;
        iconH = other.iconH;
        dataForkLength = other.dataForkLength;
        resourceForkLength = other.resourceForkLength;
        createDate = other.createDate;
        modifyDate = other.modifyDate;
        locked = other.locked;
    }

    public int getFinderFlags() {
        return finderFlags;
    }

    public void setFinderFlags(int flags) {
        finderFlags = flags & 0xFFFF;
    }

    /** @param at the icon's place in its window, or null for none */
    public void setFinderIconAt(Point at) {
        iconV = at == null ? 0 : at.y;
        iconH = at == null ? 0 : at.x;
    }

    public long getDataForkLength() {
        return dataForkLength;
    }

    public long getResourceForkLength() {
        return resourceForkLength;
    }

    /** @return the big-endian number of size bytes at off */
    public static int getInt(byte[] b, int off, int size) {
        int n = 0;
        for(int i = 0; i < size; i++) n = (n << 8) | (b[off + i] & 255);
        return n;
    }

    public static void putInt(byte[] b, int off, int size, long n) {
        for(int i = size - 1; i >= 0; i--, n >>= 8) b[off + i] = (byte) n;
    }
}
