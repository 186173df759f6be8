/*
 * Tests MacBinaryConverter with the glguerin Mac I/O library. It builds a Mac file with a data
 * fork, a 300-byte resource fork, and a type and creator, then encodes it to MacBinary and checks
 * the header fields and total size. It decodes the result and compares both forks and the catalog
 * info. It also checks that readMacBinaryName returns null for input that is not MacBinary, and
 * checks uniqueName's numbering and length limit.
 */
package unlimited.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import glguerin.io.RandomAccessInput;
import glguerin.mac.io.BasicCatalogInfo;
import glguerin.mac.io.MacCatalogInfo;
import glguerin.mac.io.MacFileForker;
import glguerin.mac.io.MacFilePathname;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MacBinaryConverterTest {
    static final int TEXT = 0x54455854, TTXT = 0x74747874; // 'TEXT', 'ttxt'

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    MacBinaryConverter converter = new MacBinaryConverter(null);

    static File write(File f, byte[] bytes) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        out.write(bytes);
        out.close();
        return f;
    }

    /**
     * Reads the whole resource fork (when resource is true) or data fork of macFile into a new
     * array.
     */
    static byte[] fork(File macFile, boolean resource) throws Exception {
        MacFileForker forker = MacFileForker.MakeOne(null);
        forker.useTarget(new MacFilePathname(macFile));
        RandomAccessInput in = forker.makeForkRandomAccessor(resource, false);
        byte[] bytes = new byte[(int) in.length()];
        in.read(bytes, 0, bytes.length);
        in.close();
        return bytes;
    }

    @Test
    public void encodesAMacFileAndDecodesItBack() throws Exception {
        byte[] data = "data fork of a Mac file".getBytes();
        byte[] resource = new byte[300];
        for(int i = 0; i < resource.length; i++) resource[i] = (byte) i;
        File source = write(new File(temp.newFolder("mac"), "Letter"), data);
        File resourceBytes = write(temp.newFile(), resource);
        MacFileForker forker = MacFileForker.MakeOne(null);
        forker.useTarget(new MacFilePathname(source));
        forker.writeEntireFork(true, new RandomAccessInput(resourceBytes, 0, resource.length), 64);
        MacCatalogInfo info = new BasicCatalogInfo();
        info.fileType = TEXT;
        info.fileCreator = TTXT;
        forker.setCatalogInfo(info);

        File encoded = new File(temp.getRoot(), "Letter.bin");
        converter.encodeMacBinary(source, encoded, 2);
        byte[] mb = Files.readAllBytes(encoded.toPath());
        // A 128-byte header, the 23-byte data fork padded to 128, and the 300-byte resource fork
        // padded to 384, each padded to a multiple of 128: 640 bytes in all.
        assertEquals(128 + 128 + 384, mb.length);
        // Byte 1 holds the name's length, and the name starts at byte 2.
        assertEquals("Letter", new String(mb, 2, mb[1]));
        // Four-byte fields: type at 65, creator at 69, data fork length at 83, resource fork
        // length at 87.
        assertEquals(TEXT, MacCatalogInfo.getInt(mb, 65, 4));
        assertEquals(TTXT, MacCatalogInfo.getInt(mb, 69, 4));
        assertEquals(data.length, MacCatalogInfo.getInt(mb, 83, 4));
        assertEquals(resource.length, MacCatalogInfo.getInt(mb, 87, 4));
        assertEquals("Letter", converter.readMacBinaryName(encoded));

        File decoded = new File(temp.newFolder("out"), "Letter");
        converter.decodeMacBinary(encoded, decoded);
        assertArrayEquals(data, Files.readAllBytes(decoded.toPath()));
        assertArrayEquals(resource, fork(decoded, true));
        forker.useTarget(new MacFilePathname(decoded));
        MacCatalogInfo back = forker.getCatalogInfo(true);
        assertEquals(TEXT, back.fileType);
        assertEquals(TTXT, back.fileCreator);
    }

    @Test
    public void aFileThatIsNotMacBinaryHasNoMacName() throws Exception {
        byte[] text = new byte[200];
        java.util.Arrays.fill(text, (byte) 'a');
        // 200 bytes of 'a' and a 100-byte file, shorter than one 128-byte header, both give null.
        assertNull(converter.readMacBinaryName(write(temp.newFile("plain.txt"), text)));
        assertNull(converter.readMacBinaryName(write(temp.newFile("short.bin"), new byte[100])));
    }

    @Test
    public void uniqueNameNumbersATakenNameWithinTheFolder() throws Exception {
        File dir = temp.newFolder("names");
        // A free name is used as given, and a taken one gets ".1" before the extension.
        assertEquals(new File(dir, "Report.bin").getPath(), converter.uniqueName(dir, "Report", ".bin"));
        new File(dir, "Report.bin").createNewFile();
        assertEquals(new File(dir, "Report.1.bin").getPath(), converter.uniqueName(dir, "Report", ".bin"));
        // A long base is shortened so the whole name fits in 31 characters and names a file that
        // does not yet exist.
        String longName = converter.uniqueName(dir, "A very long name of forty characters ok", ".bin");
        assertEquals(dir, new File(longName).getParentFile());
        assertTrue(new File(longName).getName().length() <= 31);
        assertFalse(new File(longName).exists());
    }
}
