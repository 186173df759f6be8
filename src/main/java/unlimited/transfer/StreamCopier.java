/*
 * Copies one transfer's bytes from a buffered input stream into a buffered output stream or a
 * random-access file, and reports progress to Observable observers. The constructor sets the mode
 * flags that run() checks. Each copy loop updates the byte counters, speed and percent, then calls
 * notifyProgress. Another thread stops a copy with setCancelled(true). When a copy ends, or when
 * an I/O error's cleanup succeeds, cancelled is set true and one last notification goes out, so
 * observers also read cancelled as finished.
 */
package unlimited.transfer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Observable;

public class StreamCopier extends Observable implements Runnable {
    private BufferedInputStream input = null;
    private BufferedOutputStream output = null;
    private RandomAccessFile file = null;
    private BufferedReader rdr = null;
    private BufferedWriter wtr = null;
    private String name = "";
    /**
     * Volatile because setCancelled is called from another thread while a copy loop polls this
     * flag between chunks.
     */
    volatile boolean cancelled = false;
    /**
     * run() checks useFile before useStream, and the reader copy runs only when both are false.
     */
    boolean useStream = true;

    boolean useFile = false;
    double speed = 0.0;
    int percent = 0;
    long totalSize = 0;
    /**
     * Starts at the caller's count of bytes already moved, so percent covers the whole transfer,
     * while sessionBytes counts only this run and drives speed. Resuming at 600 of 1000 bytes and
     * copying 100 more gives 70 percent, with speed based on just those 100 bytes.
     */
    long bytesDone = 0;
    long sessionBytes = 0;
    boolean failed = false;
    long startTime = 0;

    public StreamCopier() {
    }

    public boolean isFailed() {
        return failed;
    }

    public StreamCopier(String name, long totalSize, long bytesDone, BufferedInputStream in, BufferedOutputStream out) {
        this.input = in;
        this.output = out;
        this.name = name;
        this.totalSize = totalSize;
        this.bytesDone = bytesDone;
        useStream = true;
    }

    /**
     * Bytes go to out at its current file pointer. bytesDone is only the starting count for
     * progress and does not move that pointer.
     */
    public StreamCopier(String name, long totalSize, long bytesDone, BufferedInputStream in, RandomAccessFile out) {
        this.input = in;
        this.file = out;
        this.name = name;
        this.totalSize = totalSize;
        this.bytesDone = bytesDone;
        useStream = false;
        useFile = true;
    }

    public void run() {
        if(useFile)
            copyFromFile();
        else if(useStream)
            copyToStream();
        else
            copyFromReader();
    }

    private void copyFromFile() {
        try {
            int c = 0;
            double speed = 0.0;
            // Progress is published only on every skipper-th chunk. It starts at 3 and is later
            // retuned from the measured speed.
            int skipper = 3;
            startTime = new Date().getTime();
            int len = 0;
            byte data[] = new byte[256];
            // The read comes before the cancelled test, so after a cancel one more chunk may be
            // read and then dropped unwritten.
            while((len = input.read(data)) != -1 && !cancelled) {
                file.write(data, 0, len);
                bytesDone += len;
                sessionBytes += len;

                if(c++ % skipper == 0) {
                    double elapsedTime =
                            (double) (new Date().getTime() - startTime) / 1000;
                    // Speed is in KiB per second for this session. Within the first millisecond
                    // elapsedTime is 0, so speed comes out infinite.
                    speed = (double) sessionBytes / 1024 / elapsedTime;
                    this.speed = speed;
                    this.percent = (int)Math.round(((double) bytesDone /
                            (double) totalSize * 100));
                    notifyProgress();
                    // After 30 chunks, skipper becomes a quarter of the speed plus one. At 400
                    // KiB/s that is 101 chunks of 256 bytes, about 25 KiB per notice, so notices
                    // come roughly 16 times a second at any speed. The elapsedTime > 0 guard keeps
                    // an infinite speed out of the cast.
                    if(c > 30 && elapsedTime > 0) {
                        skipper = (int) (Math.round(speed) / 4 + 1);
                    }
                }
            }
            input.close();
            file.close();
            // The streams are closed before observers learn of completion.
            cancelled = true;
            notifyProgress();

        } catch(IOException ex) {
            try {
                // A "Socket closed" message does not set failed, so closing the source socket to
                // stop a transfer does not count as a failure. Any other message does.
                if(!"Socket closed".equals(ex.getMessage())) {
                    failed = true;
                }
                input.close();
                file.close();
                cancelled = true;
                notifyProgress();
            } catch(IOException exx) {
                if(!"Socket closed".equals(exx.getMessage())) {
                    failed = true;
                }
                exx.printStackTrace();
            }
            ex.printStackTrace();
        }
    }

    private void copyFromReader() {
        try {
            int c = 0;
            double speed = 0.0;
            int skipper = 3;
            startTime = new Date().getTime();
            int len = 0;
            char[] data = new char[128];

            while((len = rdr.read(data)) != -1 && !cancelled) {

                wtr.write(data, 0, len);
                bytesDone += len;
                sessionBytes += len;


                if(c++ % skipper == 0) {
                    double elapsedTime =
                            (double) (new Date().getTime() - startTime) / 1000;
                    speed = (double) sessionBytes / 1024 / elapsedTime;
                    this.speed = speed;
                    this.percent = (int)Math.round(((double) bytesDone /
                            (double) totalSize * 100));
                    notifyProgress();
                    if(c > 30 && elapsedTime > 0) {
                        skipper = (int) (Math.round(speed) / 4 + 1);
                    }
                }
            }
            rdr.close();
            wtr.flush();
            wtr.close();
            cancelled = true;
            notifyProgress();
        } catch(IOException ex) {
            failed = true;
            try {
                rdr.close();
                wtr.flush();
                wtr.close();
                cancelled = true;
                notifyProgress();
            } catch(IOException exx) {
                exx.printStackTrace();
            }
            ex.printStackTrace();
        }
    }

    private void copyToStream() {
        try {
            int c = 0;
            double speed = 0.0;
            int skipper = 3;
            startTime = new Date().getTime();
            int len = 0;
            byte data[] = new byte[256];
            while((len = input.read(data)) != -1 && !cancelled) {
                output.write(data, 0, len);
                bytesDone += len;
                sessionBytes += len;

                if(c++ % skipper == 0) {
                    double elapsedTime =
                            (double) (new Date().getTime() - startTime) / 1000;
                    speed = (double) sessionBytes / 1024 / elapsedTime;
                    this.speed = speed;
                    this.percent = (int)Math.round(((double) bytesDone /
                            (double) totalSize * 100));
                    notifyProgress();
                    if(c > 30 && elapsedTime > 0) {
                        skipper = (int) (Math.round(speed) / 4 + 1);
                    }
                }
            }
            input.close();
            output.flush();
            output.close();
            cancelled = true;
            notifyProgress();
        } catch(IOException ex) {
            try {
                if(!"Socket closed".equals(ex.getMessage()))
                    failed = true;
                input.close();
                output.flush();
                output.close();
                cancelled = true;
                notifyProgress();
            } catch(IOException exx) {
                if(!"Socket closed".equals(exx.getMessage()))
                    failed = true;
                exx.printStackTrace();
            }
            ex.printStackTrace();
        }
    }

    /**
     * setChanged must come first, because Observable skips notifyObservers while its changed flag
     * is clear. Observers run on the copying thread.
     */
    public void notifyProgress() {
        setChanged();
        notifyObservers();
    }

    public int getPercent() {
        // Recomputed from bytesDone on each call instead of returning the percent field, so it can
        // be newer than the last notification.
        return (int) Math.round(((double) bytesDone / (double) totalSize) * 100);
    }

    public double getSpeed() {
        return speed;
    }

    public String getName() {
        return name;
    }

    public long getBytesDone() {
        return bytesDone;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public double getElapsedSeconds() {
        return (double)(new Date().getTime()-startTime)/1000;
    }

    public boolean isStreamMode() {
        return useStream;
    }
}
