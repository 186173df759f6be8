// Stand-in for the glguerin library's glguerin.macbinary.MacBinaryFileAccessor (no registry serves that library):
// a MacBinary image in a file. The data fork follows the 128-byte header (and any secondary header),
// the resource fork follows the data fork, each padded to a multiple of 128 bytes.
package glguerin.macbinary;

import glguerin.io.RandomAccessInput;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class MacBinaryFileAccessor implements MacBinaryAccessor {
    private File file;
    private MacBinaryHeader header;
    private long dataAt = 128;

    public MacBinaryFileAccessor(File file, boolean strict) throws IOException {
        this.file = file;
        byte[] bytes = new byte[128];
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            in.readFully(bytes);
        } finally {
            in.close();
        }
        header = new MacBinaryHeader(bytes);
        int format = header.checkFormat(strict);
        if(format == 0) throw new IOException("Not MacBinary: " + file);
        if(format > 1) dataAt += MacBinaryHeader.pad(header.secondaryHeaderLength);
    }

    public MacBinaryHeader getHeader() {
        return header;
    }

    public RandomAccessInput getForkInput(boolean resourceFork) throws IOException {
        long at = resourceFork ? dataAt + MacBinaryHeader.pad(header.getForkLength(false)) : dataAt;
        return new RandomAccessInput(file, at, header.getForkLength(resourceFork));
    }
}
