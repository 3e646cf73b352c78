/*
 * Keeps pending events in a single text file in the app's files directory, one UTF-8 event per
 * line, and tracks consumed lines without rewriting the file. A consumed line has its first byte
 * replaced by '-'. The start of the file is then overwritten with a header "-!<offset>" giving
 * where the next scan begins. findOffset reads that header, and getFirstEvent and removeFirstLine
 * both scan forward from it, skipping lines that start with '-'. Once the recorded offset reaches
 * the end of the file, the file is deleted and the next save starts a fresh one. Callers read an
 * event with getFirstEvent and, after handling it, call removeFirstLine.
 */
package com.mivetro.utilities.analytics;

import android.content.Context;

import com.mivetro.utilities.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileSaver {
    
    private static final String fileName = "mivetro-events.dat";
    private static final int MAX_EVENT_FILE_SIZE = 1;
    private static final long CACHE_SIZE = 1;
    
    private File file;
    private String filePath;
    
    public FileSaver(Context context) {
        super();
        
        // Created empty up front so that the first scan finds a file. A failure here is only
        // printed, and save's "rw" open creates the file later anyway.
        file = new File(context.getFilesDir(), fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        filePath = file.getAbsolutePath();
    }
    
    public void save(String event) {
        if (event == null) {
            return;
        }
        
        try {
            Log.log("[FileSaver] save = " + event);
            RandomAccessFile writer = new RandomAccessFile(filePath, "rw");
            try {
                long length = writer.length();
                // CACHE_SIZE * 1024 * 1024 * 10 is 10,485,760 bytes. Once the file reaches that
                // size, new events are dropped without notice. Consumed lines still count toward
                // this limit until the whole file is deleted.
                if (length < CACHE_SIZE * 1024 * 1024 * 10) {
                    writer.seek(length);
                    // The trailing '\n' is what separates events for readLine, so event text
                    // containing a newline is read back as two lines.
                    writer.write(event.getBytes("UTF-8"));
                    writer.write('\n');
                }
            }
            finally {
                writer.close();
            }
        }
        catch (Exception ex) {
            Log.log("[FileSaver][save] error = " + ex.getMessage());
        }
    }
    
    public String getFirstEvent() {
        try {
            if (!file.exists()) {
                return null;
            }
            RandomAccessFile writer = new RandomAccessFile(filePath, "r");
            try {
                if (writer.length() == 0) {
                    return null;
                }
                
                long offset = findOffset(writer);
                if (offset == -1) {
                    return null;
                }
                writer.seek(offset);
                // Empty lines and '-' lines are skipped. If nothing else remains, the loop ends
                // and null is returned.
                while (writer.getFilePointer() < writer.length()) {
                    String line = writer.readLine();
                    if (line != null && !line.isEmpty() && (line.length() > 0) && (line.charAt(0) != '-')) {
                        // readLine reads each byte as one char: decode the UTF-8 bytes that save wrote
                        return new String(line.getBytes("ISO-8859-1"), "UTF-8");
                    }
                }
            }
            finally {
                writer.close();
            }
        }
        catch (Exception ex) {
            Log.log("[FileSaver][getFirstEvent] error = " + ex.getMessage());
        }
        return null;
    }
    
    /**
     * Answers by running the same scan as getFirstEvent, so it opens and reads the file on every
     * call.
     */
    public boolean hasSavedEvents() {
        try {
            if (!file.exists()) {
                return false;
            }
            return getFirstEvent() != null;
        }
        catch (Exception ex) {
            Log.log("[FileSaver][hasSavedEvents] error = " + ex.getMessage());
            return false;
        }
    }
    
    public void removeFirstLine() {
        try {
            RandomAccessFile writer = new RandomAccessFile(filePath, "rw");
            try {
                if (writer.length() == 0) {
                    return;
                }
                
                long offset = findOffset(writer);
                if (offset == -1) {
                    return;
                }
                writer.seek(offset);
                
                while (writer.getFilePointer() < writer.length()) {
                    String line = writer.readLine();
                    if (line == null || line.isEmpty()) {
                        break;
                    }
                    if ((line.length() > 0) && (line.charAt(0) != '-')) {
                        setIgnoreLine(writer, line);
                        break;
                    }
                }
            }
            finally {
                writer.close();
            }
        }
        catch (Exception ex) {
            Log.log("[FileSaver][hasSavedEvents] error = " + ex.getMessage());
        }
    }
    
    // Marks the consumed line with '-' and stores the next read offset in a "-!<offset>" header line.
    private void setIgnoreLine(RandomAccessFile writer, String line) {
        try {
            long filePointer = writer.getFilePointer();
            long length = writer.length();
            
            // readLine maps each byte to one char, so line.length() is the line's byte count. For
            // example, a line "abc" read from offset 10 leaves the pointer at 14, and 14 - 3 - 1 =
            // 10 is the line's first byte.
            writer.seek(filePointer - line.length() - 1);
            writer.write('-');
            
            writer.seek(0);
            // The trailing '-' lands where the rest of the overwritten first stored line resumes,
            // so that remainder is also skipped as consumed.
            writer.write(("-!" + filePointer + '\n' + '-').getBytes());
            writer.close();
            // When the line just consumed ended at the end of the file, nothing is left pending
            // and the file is deleted.
            if ((filePointer >= length) && (length > 1)) {
                removeFile();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Returns the offset stored in the header line, 0 when the first line is not a header, or -1
     * when the file has no lines or the offset has reached its end. In the -1 cases the reader is
     * closed here. An offset that fails to parse is treated as 0.
     */
    private long findOffset(RandomAccessFile writer) throws Exception {
        long result = 0;
        if (writer.getFilePointer() != 0) {
            writer.seek(0);
        }
        String line = writer.readLine();
        
        if (line == null) {
            writer.close();
            return -1;
        }
        
        if ((line.charAt(0) == '-') && (line.charAt(1) == '!')) {
            try {
                result = Long.parseLong(line.substring(2, line.length()));
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            if ((result >= writer.length()) && (writer.length() > 1)) {
                writer.close();
                removeFile();
                return -1;
            }
        }
        return result;
    }
    
    private void removeFile(){
        File file = new File(filePath);
        if (file.exists())
        {
            Log.log("Remove File");
            file.delete();
        }
   }
}
