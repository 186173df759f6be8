// Stand-in for the glguerin library's glguerin.macbinary.MacBinaryAccessor (no registry serves that library):
// the header and the two forks of a MacBinary image.
package glguerin.macbinary;

import glguerin.io.RandomAccessInput;
import java.io.IOException;

public interface MacBinaryAccessor {
    public MacBinaryHeader getHeader();

    public RandomAccessInput getForkInput(boolean resourceFork) throws IOException;
}
