// Stand-in for the glguerin library's glguerin.io.FilePathname (no registry serves that library):
// a file's path, whose last part can be swapped for another name or added to.
package glguerin.io;

import java.io.File;

public class FilePathname {
    private File file = new File("").getAbsoluteFile();

    public void setFrom(File f) {
        file = f.getAbsoluteFile();
    }

    /** @return name as it goes into a path; MacFilePathname escapes it */
    protected String part(String name) {
        return name;
    }

    /** Replace the last part with name. */
    public void swap(String name) {
        file = new File(file.getParentFile(), part(name));
    }

    /** Add name as a new last part. */
    public void add(String name) {
        file = new File(file, part(name));
    }

    public String last() {
        return file.getName();
    }

    public String getPath() {
        return file.getPath();
    }
}
