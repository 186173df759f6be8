// Stand-in for the glguerin library's glguerin.macbinary.MacBinaryProducer (no registry serves that library):
// writes a MacBinary image: the 128-byte header made from a catalog info, then the data fork and the
// resource fork, each padded with zeros to a multiple of 128 bytes.
package glguerin.macbinary;

import glguerin.io.RandomAccessInput;
import glguerin.mac.io.MacCatalogInfo;
import java.io.IOException;
import java.io.OutputStream;

public class MacBinaryProducer {
    private MacCatalogInfo info;
    private int format = 2;
    private RandomAccessInput dataFork, resourceFork;

    public MacBinaryProducer(MacCatalogInfo info) {
        this.info = info;
    }

    /** @param format 1, 2 or 3 for MacBinary I, II or III */
    public void setHeaderFormat(int format) {
        this.format = format;
    }

    public void setDataFork(RandomAccessInput input) {
        dataFork = input;
    }

    public void setResourceFork(RandomAccessInput input) {
        resourceFork = input;
    }

    /** @param closeForks whether to close the fork inputs once written */
    public void writeMacBinaryOutput(OutputStream out, int bufferSize, boolean closeForks) throws IOException {
        long dataLength = dataFork == null ? 0 : dataFork.length();
        long resourceLength = resourceFork == null ? 0 : resourceFork.length();
        byte[] h = new byte[128];
        byte[] name = info.name.getBytes(MacBinaryHeader.MAC_ROMAN);
        h[1] = (byte) Math.min(63, name.length);
        System.arraycopy(name, 0, h, 2, h[1]);
        MacCatalogInfo.putInt(h, 65, 4, info.fileType);
        MacCatalogInfo.putInt(h, 69, 4, info.fileCreator);
        h[73] = (byte) (info.finderFlags >> 8);
        MacCatalogInfo.putInt(h, 75, 2, info.iconV);
        MacCatalogInfo.putInt(h, 77, 2, info.iconH);
        h[81] = (byte) (info.locked ? 1 : 0);
        MacCatalogInfo.putInt(h, 83, 4, dataLength);
        MacCatalogInfo.putInt(h, 87, 4, resourceLength);
        MacCatalogInfo.putInt(h, 91, 4, info.createDate / 1000 + MacBinaryHeader.MAC_EPOCH);
        MacCatalogInfo.putInt(h, 95, 4, info.modifyDate / 1000 + MacBinaryHeader.MAC_EPOCH);
        if(format > 1) {
            h[101] = (byte) info.finderFlags;
            if(format == 3) MacCatalogInfo.putInt(h, 102, 4, 0x6D42494E); // "mBIN"
            MacCatalogInfo.putInt(h, 116, 4, dataLength + resourceLength);
            h[122] = (byte) (format == 3 ? 130 : 129);
            h[123] = (byte) 129;
            MacCatalogInfo.putInt(h, 124, 2, MacBinaryHeader.crc(h, 124));
        }
        out.write(h);
        copy(dataFork, dataLength, out, bufferSize);
        copy(resourceFork, resourceLength, out, bufferSize);
        if(closeForks && dataFork != null) dataFork.close();
        if(closeForks && resourceFork != null) resourceFork.close();
    }

    private void copy(RandomAccessInput input, long length, OutputStream out, int bufferSize) throws IOException {
        if(input == null) return;
        byte[] buf = new byte[bufferSize];
        for(int n; (n = input.read(buf, 0, buf.length)) > 0; ) out.write(buf, 0, n);
        out.write(new byte[(int) (MacBinaryHeader.pad(length) - length)]);
    }
}
