// Stand-in for the glguerin library's glguerin.io.RandomAccessInput (no registry serves that library):
// reads a span of a file (a whole data fork, or a fork stored inside another file).
package glguerin.io;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RandomAccessInput {
    private RandomAccessFile file;
    private long start, length, at = 0;

    public RandomAccessInput(File f, long start, long length) throws IOException {
        file = new RandomAccessFile(f, "r");
        this.start = start;
        this.length = length;
    }

    public long length() {
        return length;
    }

    /** @return the count of bytes read, or -1 at the end of the span */
    public int read(byte[] buf, int off, int len) throws IOException {
        if(at >= length) return -1;
        file.seek(start + at);
        int got = file.read(buf, off, (int) Math.min(len, length - at));
        if(got > 0) at += got;
        return got;
    }

    public void close() throws IOException {
        file.close();
    }
}
