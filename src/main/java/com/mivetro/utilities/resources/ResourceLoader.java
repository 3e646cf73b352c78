/*
 * Downloads one resource at a time from its URL into the cache file named by a FileStatusEntity,
 * resuming a partial file with an HTTP Range request when one exists. load calls createRequest,
 * and parseResponse branches on the status code. startDownload streams the body through
 * receiveData, and didComplete closes the connection and notifies the loader-wide listener plus
 * the entity's listener and assetLoaderDelegate. Everything runs on the calling thread, so load
 * returns only after the transfer ends. The busy flag admits one download at a time, and canceled
 * silences the final callbacks. currentEntity and connection are the shared state every step uses.
 */
package com.mivetro.utilities.resources;

import android.os.Build;

import com.mivetro.profiling.Profiling;
import com.mivetro.utilities.Log;

import play.war.backoffice.net.requests.TLSSocketFactory;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class ResourceLoader
{
    //--------------------------------------------------------------------------------------------------------------------------------------
    // variables
    //--------------------------------------------------------------------------------------------------------------------------------------
    private HttpURLConnection connection = null;
    /**
     * The loader-wide listener hears about finish and failure for every file, in addition to each
     * entity's own listeners; it never gets startLoading or receiveData.
     */
    private IDownloadListener listener;

    // current status
    private boolean busy;
    /**
     * Set by cancel and reset by load; while it is true, didComplete returns before closing
     * anything or notifying anyone.
     */
    private boolean canceled;

    /**
     * The entity of the running download; its fileInfo receives loadedSize and fullSize as the
     * response is parsed and data arrives.
     */
    private FileStatusEntity currentEntity;

    //--------------------------------------------------------------------------------------------------------------------------------------
    // object methods
    //--------------------------------------------------------------------------------------------------------------------------------------
    public ResourceLoader() {

    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    public void setListener (IDownloadListener _listener) {
        listener = _listener;
    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    public void load(FileStatusEntity _entity) {
        // A second load while a transfer is running is dropped with only a log line, so none of
        // its listeners hear back.
        if (busy) {
            Log.log("[ResourceLoader][load] Already download, ignore file: " + _entity.fileInfo.fileName);
            return;
        }

        // Lack of space is reported to all three listeners with ErrorNoFreeSpace, and busy stays
        // false, so the caller can try again later.
        if (ResourceManager.getInstance().hasFreeSpace() == false) {
            if (listener != null) {
                listener.errorLoadingResource(_entity.fileInfo.fileName, LoadError.ErrorNoFreeSpace);
            }
            if (_entity.listener != null) {
                _entity.listener.errorLoadingResource(_entity.fileInfo.fileName, LoadError.ErrorNoFreeSpace);
            }
            if (_entity.assetLoaderDelegate != null) {
                _entity.assetLoaderDelegate.errorLoadingResource(_entity.fileInfo.fileName, LoadError.ErrorNoFreeSpace);
            }
            return;
        }

        // busy and currentEntity must be set before the request, because every later step reads
        // currentEntity and didComplete is where busy is cleared.
        busy = true;
        canceled = false;
        currentEntity = _entity;

        resumeNewRequest();
    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    public void cancel() {

        // cancel doesn't clear currentEntity; the next load resets canceled and replaces the
        // entity.
        busy = false;
        canceled = true;

        closeConnection();
    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    public boolean isBusy() {
        return busy;
    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    // private methods
    //--------------------------------------------------------------------------------------------------------------------------------------
    private void resumeNewRequest() {
        // The first attempt always asks to resume; createRequest adds Range only when a non-empty
        // partial file exists.
        createRequest(true);
    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    private void createNewRequest() {
        try {
            // The partial file is deleted and the request goes out without Range, asking the
            // server for the whole file.
            File file = new File(currentEntity.fileInfo.fileFullPath);
            if (file.exists()) {
                file.delete();
            }

            createRequest(false);
        }
        catch (Exception _e) {
            Profiling.sendEvent("Error", "ResourceLoader", "createNewRequest", _e.getMessage());
            Log.log("[ResourceLoader][createNewRequest] Error create request.");
            didComplete(true);
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    private void createRequest(boolean _withResume) {
        try {
            checkExistCacheDirectory();

            // On API levels from Jelly Bean up to, but not including, Lollipop, the process-wide
            // default HTTPS socket factory is replaced with TLSSocketFactory; this affects every
            // HttpsURLConnection created afterwards.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            {
                HttpsURLConnection.setDefaultSSLSocketFactory(new TLSSocketFactory());
            }
            URL url = new URL(currentEntity.fileInfo.url);

            // openConnection doesn't contact the server; the request goes out when parseResponse
            // asks for the response code.
            connection = (HttpURLConnection)url.openConnection();

            // download file with flag Resume
            if (_withResume) {
                File file = new File(currentEntity.fileInfo.fileFullPath);

                if (file.exists()) {
                    int fileSize = (int)file.length();
                    if (fileSize > 0) {
                        // An open-ended range from the current file length; for example, a
                        // 1500-byte partial file sends "bytes=1500-", asking for everything after
                        // the stored bytes.
                        String sizeStr = "bytes=" + fileSize + "-";
                        connection.setRequestProperty("Range", sizeStr);
                    }
                }
            }

            parseResponse();
        }
        catch (Exception _e) {
            Profiling.sendEvent("Error", "ResourceLoader", "createRequest", _e.getMessage());
            Log.log("[ResourceLoader][createRequest] Error create request.");
            didComplete(true);
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    private void checkExistCacheDirectory() {
        try {
            String dirPath = ResourceManager.getInstance().pathToCacheDirectory();

            File folder = new File(dirPath);
            if (folder.exists())
                return;

            // mkdir creates only the last directory in the path and reports failure by returning
            // false, not by throwing.
            folder.mkdir();
        }
        catch (Exception _e) {
            Profiling.sendEvent("Error", "ResourceLoader", "checkExistCacheDirectory", _e.getMessage());
            _e.printStackTrace();
            didComplete(true);
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    private void closeConnection() {
        try {
            if (connection == null)
                return;

            connection.disconnect();
            // Nulling the field makes repeated closes do nothing and lets parseResponse detect a
            // closed connection.
            connection = null;
        }
        catch (Exception _e) {
            Profiling.sendEvent("Error", "ResourceLoader", "closeConnection", _e.getMessage());
            Log.log("[ResourceLoader][closeConnection] Error disconnect.");
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    private void parseResponse() {
        try {
            if (connection == null) {
                Log.log("[ResourceLoader][parseResponse] Warning! Connection equals null.");
                didComplete(true);
                return;
            }

            // getResponseCode sends the request and blocks until the status line arrives.
            int responseCode = connection.getResponseCode();

            // resume file
            if (responseCode == 206) {

                String contentRange = connection.getHeaderField("Content-Range");
                String contentLength = connection.getHeaderField("Content-Length");

                // Status 206 means the server honoured Range; validateRange checks the offset
                // against the local file and fills loadedSize and fullSize before space is
                // requested.
                if (validateRange(contentRange, contentLength)) {
                    // Only the remaining bytes need room; for example, fullSize 5000 and
                    // loadedSize 1500 ask CacheManager to free space for 3500.
                    CacheManager.getInstance().needSpace(currentEntity.fileInfo.leftDownload());
                    // try start resume download file
                    startDownload();
                }
                else {
                    Log.log("[ResourceManager][parseResponse] Warning! Can't resume download");
                    closeConnection();

                    // A range that doesn't match the local file falls back to a full download,
                    // which deletes the partial file first.
                    createNewRequest();
                }
            }

            // new file
            else if (responseCode == 200) {

                String contentLength = connection.getHeaderField("Content-Length");

                // Status 200 means the body starts at byte 0, so any earlier progress is
                // discarded.
                currentEntity.fileInfo.loadedSize = 0;
                // without Content-Length (e.g. chunked) the size is known only at the end
                currentEntity.fileInfo.fullSize = (contentLength == null) ? 0 : Integer.parseInt(contentLength);

                File file = new File(currentEntity.fileInfo.fileFullPath);
                // An existing file is stale here: it is deleted, and its records in CacheManager
                // and FileSavedValidator are dropped so neither keeps describing the old copy.
                if (file.exists()) {
                    file.delete();
                    CacheManager.getInstance().removeFile(currentEntity.fileInfo.fileName);
                    FileSavedValidator.getInstance().remove(currentEntity.fileInfo.fileName);
                }

                // createNewFile leaves an empty file, so the writes in receiveData start from byte
                // 0.
                file.createNewFile();

                // With no Content-Length, fullSize is 0, so needSpace evicts only if the cache is
                // already over its limit.
                CacheManager.getInstance().needSpace(currentEntity.fileInfo.fullSize);

                // startLoading is sent only on this path; a resumed download (206) goes straight
                // to data.
                if (currentEntity.listener != null) {
                    currentEntity.listener.startLoading(currentEntity.fileInfo.fileName);
                }
                if (currentEntity.assetLoaderDelegate != null) {
                    currentEntity.assetLoaderDelegate.startLoading(currentEntity.fileInfo.fileName);
                }

                // start normal download file
                startDownload();
            }

            // The current offset more than the FileLenght
            else if (responseCode == 416) {
                // Status 416 means the server rejected the requested offset, for example when the
                // local file is longer than the resource; the download restarts without Range.
                closeConnection();

                createNewRequest();
            }

            else {
                // Any other status code ends as a failure reported with ErrorConnection.
                didComplete(true);
            }
        }
        catch (Exception _e) {
            Profiling.sendEvent("Error", "ResourceLoader", "parseResponse", _e.getMessage());
            Log.log("[ResourceLoader][parseResponse] Error parse response.");
            didComplete(true);
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    private boolean validateRange(String _contentRange, String _contentLength) {

        try {
            // Without Content-Range the resume offset is unknown, so the response can't be matched
            // to the local file.
            if (_contentRange == null) {
                Log.log("[ResourceLoader][validateRange] Warning! Hasn't needed headers!");
                return false;
            }

            // For "bytes 1500-4999/5000", parseRange returns 1500.
            int start = parseRange(_contentRange);
            if (start == -1) {
                Log.log("[ResourceLoader][validateRange] Warning! Hasn't parse header Content-Range!");
                return false;
            }

            File file = new File(currentEntity.fileInfo.fileFullPath);
            if (file.exists() == false) {
                Log.log("[ResourceLoader][validateRange] File didn't find.");
                return false;
            }

            // An offset past the end of the local file would leave a gap, so it forces a fresh
            // download; an offset below the length is accepted, and later writes overwrite from
            // there.
            if (start > file.length()) {
                Log.log("[ResourceLoader][validateRange] Received offset bigger then file size.");
                return false;
            }

            // set loaded start size
            currentEntity.fileInfo.loadedSize = start;

            // The Content-Length of a 206 response counts only the returned part, so the total is
            // offset plus length: 1500 + 3500 = 5000.
            if (_contentLength != null && _contentLength.length() > 0) {
                // total file size

                currentEntity.fileInfo.fullSize = start + Integer.parseInt(_contentLength);
            }
            else {
                // total file size
                currentEntity.fileInfo.fullSize = parseRangeForSize(_contentRange);
            }

            // A total of zero or less, such as the -1 returned for an unparsable size, rejects the
            // resume.
            return (currentEntity.fileInfo.fullSize > 0);
        }
        catch (Exception _e) {
            Profiling.sendEvent("Error", "ResourceLoader", "validateRange", _e.getMessage());
            Log.log("[ResourceLoader][validateRange] Error validate response.");
            return false;
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    private int parseRangeForSize(String _contentRange) {
        if (_contentRange == null)
            return -1;

        try {
            // The total size follows the last slash: "bytes 1500-4999/5000" gives 5000, while a
            // "*" there makes parseInt throw and the method return -1.
            int lastSlash = _contentRange.lastIndexOf('/');
            if (lastSlash == -1)
                return -1;

            String fullSizeStr = _contentRange.substring(lastSlash + 1);

            return Integer.parseInt(fullSizeStr);
        }

        catch (Exception _e) {
            Profiling.sendEvent("Error", "ResourceLoader", "parseRangeForSize", _e.getMessage());
            Log.log("[ResourceLoader][parseRangeForSize] Warning! validate response.");
            return -1;
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    // returns the first number in the header, -1 if no number is followed by a non-digit
    private int parseRange(String _contentRange) {
        if (_contentRange == null)
            return -1;

        int start = -1;

        try {

            // For example, "bytes 1500-4999/5000" returns 1500 at the '-', while "1500" alone runs
            // to the end of the loop and returns -1.
            for (int i = 0; i < _contentRange.length(); ++i) {

                boolean isNumber = Character.isDigit(_contentRange.charAt(i));

                if (isNumber && start == -1) {
                    start = i;
                }
                if (isNumber == false && start != -1) {
                    return Integer.parseInt(_contentRange.substring(start, i));
                }

            }
        }
        catch (Exception _e) {
            Profiling.sendEvent("Error", "ResourceLoader", "parseRange", _e.getMessage());
            Log.log("[ResourceLoader][parseRange] Warning! Can't parse range.");
        }

        return -1;
    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    private void startDownload() {
        try {
            InputStream inputStream = connection.getInputStream();
            // Data is read in 8192-byte chunks, and each chunk is written out before the next
            // read.
            byte[] data = new byte[8192];

            int rdCount;
            while (true) {

                // read may return fewer bytes than the buffer holds, so only rdCount bytes are
                // passed on; -1 marks the end of the body.
                rdCount = inputStream.read(data);

                if (rdCount == -1) {
                    break;
                }
                else if (rdCount > 0) {
                    receiveData(data, rdCount);

                    // the data couldn't be saved, the error is reported
                    if (busy == false)
                        return;
                }
            }

            // Success is reported only after the stream reaches its end; a connection that fails
            // mid-body throws, ends as an error, and leaves the partial file for a later resume.
            inputStream.close();

            didComplete(false);
        }
        catch (Exception _e) {
            Profiling.sendEvent("Error", "ResourceLoader", "startDownload", _e.getMessage());
            Log.log("[ResourceLoader][startDownload] Warning! Can't load data.");
            didComplete(true);
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    private void receiveData(byte[] _buffer, int _length) {
        try {
            // The file is opened for each chunk and closed in finally, so no handle stays open
            // between reads.
            RandomAccessFile handle = new RandomAccessFile(currentEntity.fileInfo.fileFullPath, "rw");
            try {
                // Writing at loadedSize rather than at the file end places resumed data at the
                // offset the server confirmed.
                handle.seek(currentEntity.fileInfo.loadedSize);
                handle.write(_buffer, 0, _length);
            }
            finally {
                handle.close();
            }

            // loadedSize advances only after a successful write, so after a failure it still
            // matches the bytes written.
            currentEntity.fileInfo.loadedSize += _length;

            // Entity listeners get the chunk size, not the running total; for example, chunks of
            // 8192 and 3000 report 8192, then 3000.
            if (currentEntity.listener != null) {
                currentEntity.listener.receiveData(_length);
            }
            if (currentEntity.assetLoaderDelegate != null) {
                currentEntity.assetLoaderDelegate.receiveData(_length);
            }
        }
        catch (Exception _e) {
            Profiling.sendEvent("Error", "ResourceLoader", "receiveData", _e.getMessage());
            _e.printStackTrace();
            Log.log("[ResourceLoader][receiveData] Warning! Can't save data.");
            didComplete(true);
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    private void didComplete(boolean _error) {
        try {
            // After cancel, no listener is told anything, and closing the connection is left to
            // cancel.
            if (canceled)
                return;

            // The connection is released before the callbacks, since they may start the next
            // download on this loader.
            closeConnection();

            if (_error) {
                // busy is cleared before the callbacks so a listener can call load from inside
                // them.
                busy = false;

                // keep the failed entity, the listener may start loading the next file
                FileStatusEntity entity = currentEntity;

                Log.log("[ResourceLoader][complete] Error download file: " + currentEntity.fileInfo.fileName);
                if (listener != null) {
                    // Every failure reaching this method, including a failed file write, is
                    // reported as ErrorConnection.
                    listener.errorLoadingResource(currentEntity.fileInfo.fileName, LoadError.ErrorConnection);
                }
                if (entity.listener != null) {
                    entity.listener.errorLoadingResource(entity.fileInfo.fileName, LoadError.ErrorConnection);
                }
                if (entity.assetLoaderDelegate != null) {
                    entity.assetLoaderDelegate.errorLoadingResource(entity.fileInfo.fileName, LoadError.ErrorConnection);
                }
            }
            else {
                busy = false;

                // set file finish load
                currentEntity.fileInfo.isReady = true;
                // A body without Content-Length leaves fullSize at 0, so the bytes actually
                // written become the size; for example, a 7000-byte body without a length gives
                // fullSize 7000.
                if (currentEntity.fileInfo.fullSize == 0) {
                    currentEntity.fileInfo.fullSize = currentEntity.fileInfo.loadedSize;
                }

                // keep the finished entity, the listener may start loading the next file
                FileStatusEntity entity = currentEntity;

                Log.log("[ResourceLoader][finish] name: " + currentEntity.fileInfo.fileName);

                // The loader-wide listener is told first, then the entity's listener and
                // assetLoaderDelegate through the saved reference.
                if (listener != null) {
                    listener.finishLoading(currentEntity.fileInfo.fileName);
                }
                if (entity.listener != null) {
                    entity.listener.finishLoading(entity.fileInfo.fileName);
                }
                if (entity.assetLoaderDelegate != null) {
                    entity.assetLoaderDelegate.finishLoading(entity.fileInfo.fileName);
                }
            }
        }
        catch (Exception _e) {
            Profiling.sendEvent("Error", "ResourceLoader", "didComplete", _e.getMessage());
            Log.log("[ResourceLoader][didComplete] Error! Can't complete download.");
            _e.printStackTrace();
        }
    }
}
