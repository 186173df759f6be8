// Stand-in for the glguerin library's glguerin.mac.io.MacFileForker (no registry serves that library).
// A Mac file here is its data fork, the file itself, and beside it an AppleDouble sidecar "._NAME",
// as Mac OS X writes on foreign volumes, for what this file system has no place for: the resource
// fork, the Finder info (type, creator, flags, icon place) and the comment. Dates are the file's
// modification time, the lock its write permission.
package glguerin.mac.io;

import glguerin.io.FilePathname;
import glguerin.io.RandomAccessInput;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Keeps the resource fork, Finder info and comment in an AppleDouble sidecar rather than in the
 * file's real forks, unlike the library on Mac OS. Each change reads the whole sidecar, replaces
 * one entry and rewrites the sidecar with all three entries in a fixed order. The how, fresh and
 * writable arguments are ignored, and the resource-fork accessor can only read.
 */
public class MacFileForker {
    private static final int FINDER_INFO = 9, COMMENT = 4, RESOURCE = 2;

    private FilePathname target;
    private byte[] finderInfo, comment, resource;

    public static MacFileForker MakeOne(Object how) {
        return new MacFileForker();
    }

    public void useTarget(FilePathname pathname) {
        target = pathname;
    }

    private File file() {
        return new File(target.getPath());
    }

    private File sidecar() {
        return new File(file().getParentFile(), "._" + file().getName());
    }

    /** Reads the sidecar, if any. @return where the resource fork starts in it */
    private long load() throws IOException {
        finderInfo = new byte[32];
        comment = new byte[0];
        resource = new byte[0];
        long resourceAt = 0;
        if(!sidecar().exists()) return 0;
        RandomAccessFile in = new RandomAccessFile(sidecar(), "r");
        byte[] all = new byte[(int) in.length()];
        in.readFully(all);
        in.close();
        if(all.length < 26 || MacCatalogInfo.getInt(all, 0, 4) != 0x00051607) throw new IOException("Not AppleDouble: " + sidecar());
        for(int i = 0, n = MacCatalogInfo.getInt(all, 24, 2); i < n; i++) {
            int id = MacCatalogInfo.getInt(all, 26 + 12 * i, 4);
            int off = MacCatalogInfo.getInt(all, 30 + 12 * i, 4);
            byte[] entry = new byte[MacCatalogInfo.getInt(all, 34 + 12 * i, 4)];
            System.arraycopy(all, off, entry, 0, entry.length);
            if(id == FINDER_INFO) System.arraycopy(entry, 0, finderInfo, 0, Math.min(32, entry.length));
            if(id == COMMENT) comment = entry;
            if(id == RESOURCE) {
                resource = entry;
                resourceAt = off;
            }
        }
        return resourceAt;
    }

    private void store() throws IOException {
        byte[][] entries = { finderInfo, comment, resource };
        int[] ids = { FINDER_INFO, COMMENT, RESOURCE };
        int at = 26 + 12 * entries.length;
        byte[] all = new byte[at + finderInfo.length + comment.length + resource.length];
        MacCatalogInfo.putInt(all, 0, 4, 0x00051607);
        MacCatalogInfo.putInt(all, 4, 4, 0x00020000);
        MacCatalogInfo.putInt(all, 24, 2, entries.length);
        for(int i = 0; i < entries.length; i++) {
            MacCatalogInfo.putInt(all, 26 + 12 * i, 4, ids[i]);
            MacCatalogInfo.putInt(all, 30 + 12 * i, 4, at);
            MacCatalogInfo.putInt(all, 34 + 12 * i, 4, entries[i].length);
            System.arraycopy(entries[i], 0, all, at, entries[i].length);
            at += entries[i].length;
        }
        OutputStream out = new FileOutputStream(sidecar());
        out.write(all);
        out.close();
    }

    public void writeEntireFork(boolean resourceFork, RandomAccessInput input, int bufferSize) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        OutputStream out = resourceFork ? bytes : new FileOutputStream(file());
        byte[] buf = new byte[bufferSize];
        for(int n; (n = input.read(buf, 0, buf.length)) > 0; ) out.write(buf, 0, n);
        out.close();
        if(resourceFork) {
            load();
            resource = bytes.toByteArray();
            store();
        }
    }

    public void setCatalogInfo(MacCatalogInfo info) throws IOException {
        load();
        MacCatalogInfo.putInt(finderInfo, 0, 4, info.fileType);
        MacCatalogInfo.putInt(finderInfo, 4, 4, info.fileCreator);
        MacCatalogInfo.putInt(finderInfo, 8, 2, info.finderFlags);
        MacCatalogInfo.putInt(finderInfo, 10, 2, info.iconV);
        MacCatalogInfo.putInt(finderInfo, 12, 2, info.iconH);
        store();
        if(!file().exists()) new FileOutputStream(file()).close(); // an empty data fork
        if(info.modifyDate > 0) file().setLastModified(info.modifyDate);
    }

    public void setLock(boolean lock) {
        file().setWritable(!lock);
    }

    public MacCatalogInfo getCatalogInfo(boolean fresh) throws IOException {
        load();
        MacCatalogInfo info = new BasicCatalogInfo();
        info.name = file().getName();
        info.fileType = MacCatalogInfo.getInt(finderInfo, 0, 4);
        info.fileCreator = MacCatalogInfo.getInt(finderInfo, 4, 4);
        info.finderFlags = MacCatalogInfo.getInt(finderInfo, 8, 2);
        info.iconV = (short) MacCatalogInfo.getInt(finderInfo, 10, 2);
        info.iconH = (short) MacCatalogInfo.getInt(finderInfo, 12, 2);
        info.dataForkLength = file().length();
        info.resourceForkLength = resource.length;
        info.createDate = info.modifyDate = file().lastModified();
        info.locked = !file().canWrite();
        return info;
    }

    public RandomAccessInput makeForkRandomAccessor(boolean resourceFork, boolean writable) throws IOException {
        if(resourceFork) {
            long at = load();
            return new RandomAccessInput(sidecar(), at, resource.length);
        }
        return new RandomAccessInput(file(), 0, file().length());
    }

    public void setCommentBytes(byte[] bytes) throws IOException {
        load();
        comment = bytes;
        store();
    }
}
