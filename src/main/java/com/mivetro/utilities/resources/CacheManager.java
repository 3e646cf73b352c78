/*
 * Keeps an in-memory index of cache files, with each file's size and modification time, built by
 * scanning the cache directory at construction. needSpace evicts the oldest unreserved files when
 * a pending write would push the total past Constants.MaxCacheSize. updateInformationOfFile
 * refreshes an entry from the file on disk, or drops it when the file is gone. removeFile drops
 * only the index entry. Eviction asks ResourceManager to delete each file and skips names that
 * ReserveManager reports as reserved.
 */
package com.mivetro.utilities.resources;

import com.mivetro.constants.Constants;
import com.mivetro.profiling.Profiling;
import com.mivetro.utilities.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;

public class CacheManager {
    //---------------------------------------------------------------------------------------------------------------
    // var
    //---------------------------------------------------------------------------------------------------------------
    private Hashtable<String, CacheFile> files;

    //---------------------------------------------------------------------------------------------------------------
    // singleton
    //---------------------------------------------------------------------------------------------------------------
    private static CacheManager instance;
    /**
     * Lazily creates the shared instance; building it scans the cache directory, so the first call
     * depends on ResourceManager reporting the cache path.
     */
    public static CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    //---------------------------------------------------------------------------------------------------------------
    // initialize
    //---------------------------------------------------------------------------------------------------------------
    public CacheManager() {
        files = new Hashtable<>();

        // The disk is scanned only once, here; files written later enter the index only through
        // updateInformationOfFile.
        initialize();
    }

    //-------------------------------------------------------------------------------------------------------------
    // public methods
    //-------------------------------------------------------------------------------------------------------------
    public void needSpace(int _size) {
        try {
            // freeSlot is the number of bytes that must be freed; for example, 900 used plus a 200
            // request minus a limit of 1000 gives 100 to evict, and zero or less means the request
            // already fits.
            long freeSlot = usedSpace() + _size - Constants.MaxCacheSize;
            if (freeSlot <= 0)
                return;

            ReserveManager reserveManager = ReserveManager.getInstance();

            // Eviction walks a copy of the index values, so changes to files made during removal
            // don't disturb the loop.
            ArrayList<CacheFile> array = new ArrayList<>(files.values());

            // Sorts newest first (larger timeCreated first); Collections.sort is stable, so files
            // with equal times keep their relative order.
            Collections.sort(array, new Comparator<CacheFile>() {
                @Override
                public int compare(CacheFile _lObj, CacheFile _rObj) {
                    if (_lObj.timeCreated == _rObj.timeCreated) {
                        return 0;
                    }
                    return (_lObj.timeCreated > _rObj.timeCreated) ? -1 : 1;
                }
            });

            // Walking from the end of the newest-first list evicts the oldest files first.
            for (int i = array.size() - 1; i >= 0; --i) {
                CacheFile file = array.get(i);
                // Reserved files are kept even when that means the target can't be met; the loop
                // then ends without freeing the full amount.
                if (reserveManager.isReserved(file.fileName)) {
                    continue;
                }

                // The indexed size is subtracted, not a fresh measurement of the file.
                freeSlot -= file.size;
                ResourceManager.getInstance().removeFile(file.fileName);

                if (freeSlot <= 0)
                    return;
            }
        }
        catch (Exception _e) {
            Profiling.sendEvent("Error", "CacheManager", "needSpace", _e.getMessage());
            _e.printStackTrace();
        }
    }

    //-------------------------------------------------------------------------------------------------------------
    public void removeFile(String _fileName) {
        // Only the index entry goes; the file on disk is untouched.
        files.remove(_fileName);
    }

    //-------------------------------------------------------------------------------------------------------------
    public void updateInformationOfFile(String _fileName) {
        if (_fileName == null)
            return;

        try {
            String pathToFile = ResourceManager.getInstance().pathToFile(_fileName);
            File file = new File(pathToFile);
            if (file.exists() == false) {
                files.remove(_fileName);
                return;
            }

            // The last-modified time serves as the file's age for eviction order.
            long time = file.lastModified();
            long size = file.length();

            CacheFile cacheFile = files.get(_fileName);
            if (cacheFile == null) {
                cacheFile = new CacheFile();
                files.put(_fileName, cacheFile);
            }

            cacheFile.size = (int)size;
            cacheFile.fileName = _fileName;
            cacheFile.timeCreated = time;
        }
        catch (Exception _e) {
            Profiling.sendEvent("Error", "CacheManager", "updateInformationOfFile", _e.getMessage());
            _e.printStackTrace();
        }
    }


    //-------------------------------------------------------------------------------------------------------------
    // private methods
    //-------------------------------------------------------------------------------------------------------------
    private void initialize() {
        try {
            String cacheDir = ResourceManager.getInstance().pathToCacheDirectory();

            File f = new File(cacheDir);

            // listFiles returns null when the path isn't a readable directory; the resulting
            // exception is caught below and leaves the index empty.
            for (final File fileEntry : f.listFiles()) {
                // indexOf returning 0 means the name starts with a dot, so such hidden entries are
                // skipped.
                if (fileEntry.getName().indexOf('.') == 0)
                    continue;

                if (fileEntry.isDirectory())
                    continue;

                updateInformationOfFile(fileEntry.getName());
            }
        }
        catch (Exception _e) {
            Profiling.sendEvent("Error", "CacheManager", "initialize", _e.getMessage());
            Log.log("[CacheManager][initialize] Error get files from disk");
        }
    }

    //---------------------------------------------------------------------------------------------------------------
    private int usedSpace() {
        // Totals the indexed int sizes; a file removed from disk without updating the index still
        // counts here.
        int result = 0;

        for (CacheFile file : files.values()) {
            result += file.size;
        }
        return result;
    }
}
