/*
 * Keeps events as newline-terminated lines in a file in the app's files directory and returns them
 * oldest first. Consumed events are not cut out: removeFirstLine overwrites the line's first byte
 * with '-' and writes a "-!<offset>" header at byte 0 naming where unread data begins. Both
 * readers seek to that offset and skip marked lines. When the offset reaches the end, the file is
 * deleted, and the next save recreates it because "rw" mode creates a missing file.
 */
package play.war.backoffice.utilities;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import play.war.backoffice.Constants;

public class FileSaver {
    private final static String fileName = "Events.txt";
    private File file;
    private String filePath;

    public FileSaver(Context context) {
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

    public void save(String message) {
        if (message == null) return;
        try {
            Log.log("[FileSaver] save = " + message);
            RandomAccessFile bw = new RandomAccessFile(filePath,"rw");
            try {
                long fileLen = bw.length();

                // Once the file reaches MAX_EVENT_FILE_SIZE bytes, new messages are dropped
                // silently; consumed lines still count until the file is deleted.
                if (fileLen < Constants.MAX_EVENT_FILE_SIZE) {
                    bw.seek(fileLen); // skip to end
                    // A message containing a newline becomes several events, and one starting with
                    // '-' is treated by the readers as already consumed.
                    bw.write(message.getBytes());
                    bw.write('\n');
                }
            } finally {
                bw.close();
            }

        } catch (Exception e) {
            Log.log("[FileSaver][save] error = " + e.getMessage());
        }
    }

    public String getFirstEvent() {
        try {
            if (!file.exists()) {
                return null;
            }
            RandomAccessFile bw = new RandomAccessFile(filePath, "r");
            if (bw.length() ==0){
                bw.close();
                return null;
            }

            long offset = findOffset(bw);
            if (offset == -1) {
                return null;
            }

            bw.seek(offset);
            while (bw.getFilePointer() < bw.length() ) {
                String str = bw.readLine();

                // Empty lines and '-' lines (consumed events and the header remainder) are
                // skipped; the first other line is the oldest unread event.
                if (str == null || str.isEmpty()) {
                    continue;
                } else if (str.length() > 0 && str.charAt(0) != '-') {
                    bw.close();
                    return str;
                }
            }
            bw.close();

        } catch (Exception e) {
            Log.log("[FileSaver][getFirstEvent] error = " + e.getMessage());
        }
        return null;
    }

    public boolean hasSavedEvents() {
        try {
            if (!file.exists()) {
                return false;
            }
            // getFirstEvent may delete the file as a side effect when every event has been
            // consumed.
            if (getFirstEvent() == null) {
                return false;
            }

            return true;

        } catch (Exception e) {
            Log.log("[FileSaver][hasSavedEvents] error = " + e.getMessage());
        }
        return false;
    }

    public void removeFirstLine() {
        try {
            RandomAccessFile bw = new RandomAccessFile(filePath, "rw");
            if (bw.length() ==0){
                bw.close();
                return;
            }

            long offset = findOffset(bw);
            if (offset == -1) {
                return;
            }

            bw.seek(offset);

            while (bw.getFilePointer() < bw.length() ) {
                String str = bw.readLine();
                // Unlike getFirstEvent, an empty line ends the search here, so nothing is marked.
                if (str == null || str.isEmpty()) {
                    break;
                }
                if (str.length() > 0 && str.charAt(0) != '-') {
                    setIgnoreLine(bw, str);
                    break;
                }
            }

            bw.close();
        } catch (Exception e) {
            Log.log("[FileSaver][hasSavedEvents] error = " + e.getMessage());
        }
    }

    private void setIgnoreLine(RandomAccessFile bw, String str) {
        try {

            long offset = bw.getFilePointer();
            long len = bw.length();

            // readLine maps each byte to one char and save ends lines with one '\n', so the line
            // starts str.length()+1 bytes back; "abc" read from byte 10 leaves the pointer at 14,
            // and 14-3-1 = 10.
            bw.seek(offset - str.length() - 1);
            bw.write('-');
            bw.seek(0);
            // The header overwrites the file's start; its trailing "-" marks whatever remains of
            // the overwritten line as skipped.
            bw.write(("-!" + offset + "\n-").getBytes());

            bw.close();

            if (offset >= len && len > 1) {
                removeFile();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private long findOffset(RandomAccessFile bw) throws Exception {
        long res = 0;

        if (bw.getFilePointer() != 0) {
            bw.seek(0);
        }

        String str = bw.readLine();
        if (str == null) {
            bw.close();
            return -1;

        } else if (str.charAt(0) == '-' && str.charAt(1) == '!') {
            try {
                res = Long.parseLong(str.substring(2, str.length()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An offset at or past the end means every event is consumed, so the file is deleted;
            // -1 also tells callers the file is already closed.
            if (res >= bw.length() && bw.length() > 1) {
                bw.close();
                removeFile();
                return -1;
            }
        }
        return res;
    }

    private void removeFile() {
        File file = new File(filePath);
        if (file.exists()) {
            Log.log("Remove File");
            file.delete();
        }
    }
}
