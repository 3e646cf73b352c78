/*
 * Counts reservations per file name so that files in use are kept: CacheManager.needSpace skips
 * any name that isReserved reports. reserve increments the count, unReserve decrements it and
 * drops the entry at zero, and unReserveAll drops it whatever the count. A name with no entry
 * counts as unreserved, and unReserve calls without a matching reserve are ignored. getInstance
 * lazily creates one shared instance.
 */
package com.mivetro.utilities.resources;

import com.mivetro.profiling.Profiling;

import java.util.Hashtable;

public class ReserveManager
{
    //---------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Variables
    //---------------------------------------------------------------------------------------------------------------------------------------------------------------
    private Hashtable<String, Integer> files;

    //---------------------------------------------------------------------------------------------------------------------------------------------------------------
    // singleton
    //---------------------------------------------------------------------------------------------------------------------------------------------------------------
    private static ReserveManager _instance;
    public static ReserveManager getInstance() {
        if (_instance == null) {
            _instance = new ReserveManager();
        }
        return _instance;
    }

    //---------------------------------------------------------------------------------------------------------------------------------------------------------------
    public ReserveManager() {
        files = new Hashtable<>();
    }

    //---------------------------------------------------------------------------------------------------------------------------------------------------------------
    public void reserve(String _fileName) {
        try {
            // The first reservation stores 1; for example, two reserve calls give 2, and after one
            // unReserve the count is 1 and isReserved stays true.
            if (files.containsKey(_fileName) == false) {
                files.put(_fileName, 1);
                return;
            }

            // Hashtable rejects null keys, so a null name throws in containsKey above; here that
            // exception is caught and reported.
            Integer count = files.get(_fileName).intValue();
            files.put(_fileName, count + 1);
        }
        catch (Exception _e) {
            Profiling.sendEvent("Error", "ReserveManager", "reserve", _e.getMessage());
            _e.printStackTrace();
        }
    }

    //---------------------------------------------------------------------------------------------------------------------------------------------------------------
    public void unReserve(String _fileName) {
        // containsKey runs before the try, so in this method a null name throws to the caller.
        if (files.containsKey(_fileName) == false) {
            return;
        }

        try {
            Integer count = files.get(_fileName).intValue();

            // The entry is removed instead of stored as 0, so a zero count and no entry mean the
            // same thing.
            if (count - 1 <= 0)
                files.remove(_fileName);
            else
                files.put(_fileName, count - 1);
        }
        catch (Exception _e) {
            Profiling.sendEvent("Error", "ReserveManager", "unReserve", _e.getMessage());
            _e.printStackTrace();
        }
    }

    //---------------------------------------------------------------------------------------------------------------------------------------------------------------
    public void unReserveAll(String _fileName) {
        if (files.containsKey(_fileName) == false) {
            return;
        }

        try {
            // Clears every reservation at once; for example, a count of 3 goes straight to
            // unreserved.
            files.remove(_fileName);
        }
        catch (Exception _e) {
            Profiling.sendEvent("Error", "ReserveManager", "unReserve", _e.getMessage());
            _e.printStackTrace();
        }
    }

    //---------------------------------------------------------------------------------------------------------------------------------------------------------------
    public boolean isReserved(String _fileName) {
        if (files.containsKey(_fileName) == false) {
            return false;
        }
        // This class never stores a count below 1, so any present entry reports true.
        return files.get(_fileName).intValue() > 0;
    }
}
