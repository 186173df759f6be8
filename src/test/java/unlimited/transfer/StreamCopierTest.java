/*
 * Runs StreamCopier synchronously on memory streams and a temporary file. The test class itself is
 * the Observer, counting notifications in told and keeping the last percent reported. It checks a
 * complete copy with more than one report ending at 100 and a positive speed, output to a
 * RandomAccessFile, and that an input error sets the failed flag unless its message is "Socket
 * closed".
 */
package unlimited.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StreamCopierTest implements Observer {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Reset for each test, since JUnit makes a new instance per test method.
     */
    int told = 0;
    int lastPercent = -1;

    public void update(Observable o, Object arg) {
        told++;
        lastPercent = ((StreamCopier) o).getPercent();
    }

    static byte[] bytes(int size) {
        byte[] data = new byte[size];
        // Seeded with the size, so the data repeats from run to run.
        new Random(size).nextBytes(data);
        return data;
    }

    @Test
    public void copiesEveryByteToAStreamTellingItsObservers() {
        byte[] data = bytes(100000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamCopier copier = new StreamCopier("s", data.length, 0,
                new BufferedInputStream(new ByteArrayInputStream(data)), new BufferedOutputStream(out));
        copier.addObserver(this);
        copier.run();
        assertArrayEquals(data, out.toByteArray());
        // 100000 bytes must produce more than one progress report, the last at 100 percent.
        assertTrue(told > 1);
        assertEquals(100, lastPercent);
        assertTrue(copier.getSpeed() > 0);
        assertFalse(copier.isFailed());
    }

    @Test
    public void copiesEveryByteToARandomAccessFile() throws IOException {
        byte[] data = bytes(5000);
        File f = temp.newFile();
        StreamCopier copier = new StreamCopier("f", data.length, 0,
                new BufferedInputStream(new ByteArrayInputStream(data)), new RandomAccessFile(f, "rw"));
        copier.run();
        assertArrayEquals(data, Files.readAllBytes(f.toPath()));
        assertEquals(5000, copier.getBytesDone());
    }

    static InputStream failing(final String message) {
        // Every read throws with the given message, so the copy fails on its first byte.
        return new InputStream() {
            public int read() throws IOException {
                throw new IOException(message);
            }
        };
    }

    @Test
    public void anInputErrorFailsTheCopyButAClosedSocketDoesNot() {
        StreamCopier copier = new StreamCopier("e", 10, 0,
                new BufferedInputStream(failing("disk error")), new BufferedOutputStream(new ByteArrayOutputStream()));
        copier.run();
        assertTrue(copier.isFailed());
        copier = new StreamCopier("c", 10, 0,
                new BufferedInputStream(failing("Socket closed")), new BufferedOutputStream(new ByteArrayOutputStream()));
        // "Socket closed" is the message a copy gets when a cancel closes its data socket, and it
        // is not counted as a failure.
        copier.run();
        assertFalse(copier.isFailed());
    }
}
