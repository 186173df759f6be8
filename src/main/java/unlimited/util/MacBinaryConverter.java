package unlimited.util;

import glguerin.io.RandomAccessInput;
import glguerin.mac.io.BasicCatalogInfo;
import glguerin.mac.io.MacCatalogInfo;
import glguerin.mac.io.MacFileForker;
import glguerin.mac.io.MacFilePathname;
import glguerin.macbinary.MacBinaryAccessor;
import glguerin.macbinary.MacBinaryFileAccessor;
import glguerin.macbinary.MacBinaryHeader;
import glguerin.macbinary.MacBinaryProducer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Converts between MacBinary files and native Mac files. One forker and one pathname are kept and
 * retargeted by each call, so all calls on one instance share that state.
 */
public class MacBinaryConverter {
    protected void logMessage(String msg) {
        if(this.log != null) {
            log.println(msg);
        }
    }

    protected void logError(Throwable th) {
        if(this.log != null) {
            th.printStackTrace(log);
        }
    }

    /* ------------------ My Members ------------------ */

    private PrintStream log;


    /* ------------------ Internals ------------------ */

    /**
     *  Composition parts.
     */

    private boolean strictCheck = false;

    private MacFileForker forker;
    private MacFilePathname target;


    /* ------------------ Constructor ------------------ */

    public MacBinaryConverter(PrintStream log) {
        this.log = log;
        forker = MacFileForker.MakeOne(null);
        target = new MacFilePathname();
        forker.useTarget(target);
    }


    /* ------------------ Public Services ------------------ */

    /**
     *  Get the abbreviated name of this binary format.
     *  @return the String name of this format.
     */
    public String getFormatName() {
        return "MacBinary";
    }

    /**
     *  Setup this converter to do strict checking of MacBinary images.
     *  Permissive checking allows semantic errors in MacBinary images.
     *  Strict checking makes more certain that a file really is MacBinary.
     *
     *  Default is permissive.
     *
     *  @param turnon true to check strictly, or false to be permissive.
     */
    public void setStrictCheck(boolean turnon) {
        strictCheck = turnon;
    }

    private boolean isEscaping() {
        return MacFilePathname.defaultEscaping;
    }

    private void setTargetFile(File target_arg) {
        // Escaping is set before setFrom so that the path is parsed with the current default
        // escaping.
        this.target.setEscaping(isEscaping());
        target.setFrom(target_arg);
        this.forker.useTarget(target);
    }

    /**
     *  Read a MacBinary file's header and return the real file name.
     *  If this is not a MacBinary file, it returns null.
     *  @param target the file to examine
     *  @return the Mac file name cached in the header,
     *          or null if this is not MacBinary.
     */
    public String readMacBinaryName(File target) {
        MacBinaryHeader header;
        InputStream input = null;

        try {
            long target_len = target.length();
            // 128 bytes is the MacBinary header. Shorter files go to the catch and yield null, as
            // do unreadable files and those that checkFormat rejects.
            if(target_len < 128) throw new IOException("Too short to be MacBinary");

            input = new FileInputStream(target);
            byte[] buffer = new byte[128];
            input.read(buffer);
            header = new MacBinaryHeader(buffer);

            // A positive result means the header passed the check at the configured strictness.
            // Returning here still runs the finally that closes input.
            if(header.checkFormat(this.strictCheck) > 0) {
                header.loadNameAndEncoding();
                return header.getLeafName(isEscaping());
            }
        }
        catch(IOException e) { }
        finally {
            if(input != null) {
                try {
                    input.close();
                    input = null;
                } catch(IOException e) { }
            }
        }
        return null;
    }
    // End readMacBinaryName()

    /**
     *  Decode from MacBinary format into the target file.
     *  The source must be in MacBinary format.
     *
     *  @param  source the source MacBinary
     *  @param  target the target file to produce
     */
    public void decodeMacBinary(File source, File target) {
        if((source == null) || (target == null)) return;

        try {
            this.setTargetFile(target);

            MacBinaryAccessor accessor = new MacBinaryFileAccessor(source, this.strictCheck);
            MacBinaryHeader header = accessor.getHeader();

            long startime = System.currentTimeMillis();
            MacCatalogInfo catalog = new BasicCatalogInfo();

            catalog.copyFrom(header);
            // The Finder flags are masked according to the format level that checkFormat reports.
            catalog.setFinderFlags(header.maskFinderFlags(catalog.getFinderFlags(),
                    header.checkFormat(this.strictCheck)));
            catalog.setFinderIconAt(null); // Clear the Finder icon position

            // The data fork is written before the resource fork. Catalog info and the lock are
            // applied only after both forks are written, so the lock comes last of all writes to
            // the target.
            this.copyFork(false, accessor, header);
            this.copyFork(true, accessor, header);
            this.forker.setCatalogInfo(catalog);
            this.forker.setLock(header.isLocked());
            long conversion_time = System.currentTimeMillis() - startime;

            logMessage("Read MacBinary from: " + source.getAbsolutePath());
            logMessage("  Wrote output into: " + target.getAbsolutePath());
            logMessage("  Conversion took " + conversion_time + " mS");
        }
        catch(IOException e) {
            logMessage("## Failed to convert " + source.getAbsolutePath());
            this.logError(e);
        }
    }
    // End decodeMacBinary()

    private void copyFork(boolean resourcef,
                          MacBinaryAccessor accessor, MacBinaryHeader header)
            throws IOException {
        // An empty fork opens no input and writes nothing.
        if(header.getForkLength(resourcef) == 0) return; // Bypass the empty fork

        RandomAccessInput input = null;
        try {
            input = accessor.getForkInput(resourcef);
            this.forker.writeEntireFork(resourcef, input, 16384);
        }
        finally {
            if(input != null) {
                try {
                    input.close();
                    input = null;
                } catch(IOException e) { }
            }
        }
    }
    // End copyFork()


    /**
     *  Encode the source into MacBinary format in the target.
     *  The source must be a Macintosh file.
     *
     *  @param  source the source Mac file
     *  @param  target the target file to produce
     *  @param  hdr_format the specific MacBinary format header to generate
     */
    public void encodeMacBinary(File source, File target, int hdr_format) {
        if((source == null) || (target == null)) return;

        OutputStream target_stream = null;
        try {
            // The forker points at the source here to read its catalog info and forks. It is
            // pointed at the output only after the output is written.
            this.setTargetFile(source); // Set source file as the current Mac file

            MacCatalogInfo catalog = this.forker.getCatalogInfo(true); // Get the source's info
            target_stream = new FileOutputStream(target);

            MacBinaryProducer producer = new MacBinaryProducer(catalog);
            producer.setHeaderFormat(hdr_format);

            if(catalog.getDataForkLength() != 0) // Bypass data fork if empty
            {
                producer.setDataFork(this.forker.makeForkRandomAccessor(false, false));
            }
            if(catalog.getResourceForkLength() != 0) // Bypass resource fork if empty
            {
                producer.setResourceFork(this.forker.makeForkRandomAccessor(true, false));
            }

            // Time the conversion; the duration is stored as the target's comment.

            long startime = System.currentTimeMillis();
            producer.writeMacBinaryOutput(target_stream,
                    32768, true);
            // Closed and nulled before the comment is set on the same file, so the finally block
            // does not close it again.
            target_stream.close();

            target_stream = null;
            long conversion_time = System.currentTimeMillis() - startime;

            // This leaves the forker on a new pathname, not on the shared target field. The next
            // setTargetFile call restores the shared one.
            this.forker.useTarget(new MacFilePathname(target));
            // The comment text is encoded with the platform default charset.
            this.forker.setCommentBytes(
                    ("Took " + conversion_time + " mS to convert.").getBytes());

            logMessage("Read fork-input from: " + source.getAbsolutePath());
            logMessage("  Wrote MacBinary to: " + target.getAbsolutePath());
            logMessage("  Conversion took " + conversion_time + " mS");
        }
        catch(IOException e) {
            logMessage("## Failed to convert " + source.getAbsolutePath());
            this.logError(e);
        }
        finally {
            if(target_stream != null) {
                try {
                    target_stream.close();
                    target_stream = null;
                } catch(IOException e) { }
            }
        }
    }
    // End encodeMacBinary()

    public String uniqueName(File dir, String leafname, String suffix) {
        // Returns a path in dir whose last element is at most 31 characters and names no existing
        // file. With suffix ".bin", the rest of the name is limited to 27 characters. For "report"
        // it tries "report.bin", then "report.1.bin", then "report.2.bin", and so on. The loop has
        // no upper bound.
        String unique_name = null;
        MacFilePathname mac_pathname = new MacFilePathname(dir);
        StringBuffer leaf = null;
        int limit = 31 - suffix.length();
        int base = 0;

        mac_pathname.add(leafname);
        leaf = new StringBuffer(mac_pathname.last());
        if(leaf.length() > limit) // Shorten name to account for the suffix
        {
            leaf.setLength(limit);
        }
        String extension = "";
        for(int i = 1; ; ++i) {
            base = leaf.length(); // Record the current base length
            // Escaping is off while the leaf is swapped in, then restored to its prior setting.
            boolean escaping = mac_pathname.setEscaping(false); // Turn off escape characters
            mac_pathname.swap(leaf.append(extension).append(suffix).toString());
            mac_pathname.setEscaping(escaping);
            if(!(new File(mac_pathname.getPath()).exists())) {
                unique_name = mac_pathname.getPath();
                break;
            }
            extension = "." + Integer.toString(i);
            // The counter takes room from the base. For example, a 27-character base with ".10" is
            // cut to 24 characters.
            if((base + extension.length()) > limit) {
                base = limit - extension.length(); // Shorten base to allow room for the counter suffix
            }
            leaf.setLength(base); // Reset the base length to shorten the name
        }

        return unique_name;
    }
    // End uniqueName()
}
