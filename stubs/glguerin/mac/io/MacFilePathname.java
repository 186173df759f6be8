// Stand-in for the glguerin library's glguerin.mac.io.MacFilePathname (no registry serves that library):
// a FilePathname whose names may hold a Mac name's '/', escaped as ':' when escaping is on.
package glguerin.mac.io;

import glguerin.io.FilePathname;
import java.io.File;

public class MacFilePathname extends FilePathname {
    public static boolean defaultEscaping = true;

    private boolean escaping = defaultEscaping;

    public MacFilePathname() {
    }

    public MacFilePathname(File f) {
        setFrom(f);
    }

    /** @return the escaping in force before */
    public boolean setEscaping(boolean on) {
        boolean was = escaping;
        escaping = on;
        return was;
    }

    protected String part(String name) {
        return escaping ? name.replace('/', ':') : name;
    }
}
