/*
 * A file-backed queue of events, one per line, in app-private storage. save appends while the file
 * is under 10 MB. getFirstEvent returns the oldest unconsumed line, and removeFirstLine marks that
 * line consumed by overwriting its first byte with '-' instead of rewriting the file. The first
 * line may become a "-!<offset>" header that findOffset reads to resume reading. Once that offset
 * reaches the end, the file is deleted.
 */
package com.mivetro.profiling.utilities;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileSaverProfiling {
    private static final String fileName = "events-profiling.dat";
    private static final long CACHE_SIZE = 1;

    private File file;
    private String filePath;

    /**
     * If creation fails the error is only printed, and the read methods then return null or false.
     */
    public FileSaverProfiling(Context context) {
        file = new File(context.getFilesDir(), fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        filePath = file.getAbsolutePath();
    }

    public void save(String event) {
        try {
            if (event == null)
                return;

            LogProfiling.log("[FileSaverProfiling] save = " + event);

            RandomAccessFile random = new RandomAccessFile(filePath, "rw");
            try {
                long length = random.length();
                // The check runs before writing, so new events are dropped once the file reaches
                // 10 MB, and the last accepted event may push it slightly past.
                if (length < 1024 * 1024 * 10) {
                    random.seek(length);
                    // readLine later turns each byte into one char, so only ASCII lines read back
                    // unchanged. The line lengths used in setIgnoreLine are therefore byte counts.
                    random.write(event.getBytes());
                    random.write('\n');
                }
            } finally {
                random.close();
            }

        } catch (Exception e) {
            LogProfiling.log("[FileSaverProfiling][save] error = " + e.getMessage());
        }
    }

    public String getFirstEvent() {
        try {
            if (!file.exists())
                return null;

            RandomAccessFile random = new RandomAccessFile(filePath, "r");
            if (random.length() == 0) {
                random.close();
                return null;
            }

            // A -1 means findOffset has already closed the file and may have deleted it.
            long startPosition = findOffset(random);
            if (startPosition == -1)
                return null;

            String result;
            random.seek(startPosition);
            while (random.getFilePointer() < random.length()) {
                result = random.readLine();

                // Skips empty lines and lines starting with '-', which covers the "-!" header and
                // consumed lines.
                if (result != null && !result.isEmpty() && result.length() > 0 && result.charAt(0) != '-') {
                    random.close();
                    return result;
                }
            }

            random.close();
        } catch (Exception e) {
            LogProfiling.log("[FileSaverProfiling][getFirstEvent] error = " + e.getMessage());
        }
        return null;
    }

    public boolean hasSavedEvents() {
        try {
            if (!file.exists())
                return false;

            if (getFirstEvent() != null)
                return true;
        } catch (Exception e) {
            LogProfiling.log("[FileSaverProfiling][hasSavedEvents] error = " + e.getMessage());
        }
        return false;
    }

    public void removeFirstLine() {
        try {
            RandomAccessFile random = new RandomAccessFile(filePath, "rw");
            if (random.length() == 0) {
                random.close();
                return;
            }

            long startPosition = findOffset(random);
            if (startPosition == -1)
                return;

            String result;
            random.seek(startPosition);
            while (random.getFilePointer() < random.length()) {
                result = random.readLine();

                // Unlike getFirstEvent, an empty line ends the search without marking anything.
                if (result == null || result.isEmpty()) {
                    random.close();
                    return;
                }

                if (result.length() > 0 && result.charAt(0) != '-') {
                    setIgnoreLine(random, result);
                    return;
                }
            }

            random.close();
        } catch (Exception e) {
            LogProfiling.log("[FileSaverProfiling][hasSavedEvents] error = " + e.getMessage());
        }
    }

    private void setIgnoreLine(RandomAccessFile random, String ignore) {
        try {
            long startPosition = random.getFilePointer();
            long length = random.length();
            // After readLine the pointer sits just past the line's '\n', so the pointer minus the
            // length minus one is the line's first byte.
            random.seek(startPosition - ignore.length() - 1);
            random.write('-');

            random.seek(0);
            // The header overwrites the start of the first line, and the trailing '-' makes the
            // rest of that line read as consumed. For "abcdefgh\nxyz\n", consuming the first line
            // writes "-!9\n-" and leaves "-!9\n-fgh\nxyz\n", so the next read resumes at offset 9
            // with "xyz".
            random.write(("-!" + startPosition + "\n-").getBytes());



            random.close();

            // When the consumed line was the last one, nothing is left to read and the file is
            // deleted.
            if (startPosition >= length && length > 1)
                removeFile();

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Rewinds and reads the first line. A "-!" header gives the resume offset; no header or an
     * unparseable number gives 0. Returns -1 after closing the file when nothing can be read, or
     * after closing and deleting it when the offset is at or past the end.
     */
    private long findOffset(RandomAccessFile random) throws Exception {
        long startPosition = 0;
        if (random.getFilePointer() != 0) {
            random.seek(0);
        }

        String result;
        result = random.readLine();
        if (result == null) { // Cannot read line
            random.close();
            return -1;
        }
        if (result.startsWith("-!")) {
            try {
                startPosition = Long.parseLong(result.substring(2, result.length()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (startPosition >= random.length() && random.length() > 1) {
                random.close();
                removeFile();
                return -1;
            }
        }
        return startPosition;
    }

    private void removeFile() {
        File file = new File(filePath);
        if (file.exists()) {
            LogProfiling.log("Remove File");
            // A later save recreates the file, because "rw" mode creates a missing file.
            file.delete();
        }
    }
}
