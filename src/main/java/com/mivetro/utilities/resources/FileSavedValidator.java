/*
 * Records the expected full size of each completed download in the app's private
 * SharedPreferences, keyed by file name, and later checks a cached file against it. initialize
 * must run before any other call. Until then every method hits a null preference object: the
 * exception is caught and reported through Profiling, and isLoaded returns false. isLoaded
 * compares the stored size with the file's current length and erases the record on mismatch. A
 * damaged or missing file therefore counts as not loaded until setFullLoaded runs again.
 */
package com.mivetro.utilities.resources;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivetro.profiling.Profiling;

import java.io.File;

public class FileSavedValidator
{
    //-------------------------------------------------------------------------------------------------------------
    // Variables
    //-------------------------------------------------------------------------------------------------------------
    private SharedPreferences sharedPref;
    private Context context;

    //-------------------------------------------------------------------------------------------------------------
    // singleton
    //-------------------------------------------------------------------------------------------------------------
    private static FileSavedValidator _instance;
    /**
     * Lazily created shared instance; initialize still has to be called on it with a Context.
     */
    public static FileSavedValidator getInstance() {

        if (_instance == null) {
            _instance = new FileSavedValidator();
        }
        return _instance;
    }

    //-------------------------------------------------------------------------------------------------------------
    // object methods
    //-------------------------------------------------------------------------------------------------------------
    public FileSavedValidator() {

    }

    //-------------------------------------------------------------------------------------------------------------
    public void initialize(Context _context) {
        try {
            // MODE_PRIVATE keeps the preference file readable only by this app.
            sharedPref = _context.getSharedPreferences("startTimes", Context.MODE_PRIVATE);
        }
        catch (Exception _e) {
            Profiling.sendEvent("Error", "FileSavedValidator", "initialize", _e.getMessage());
            _e.printStackTrace();
        }
    }

    //-------------------------------------------------------------------------------------------------------------
    public void setFullLoaded (String _fileName, int _fullSize) {
        try {
            SharedPreferences.Editor editor = sharedPref.edit();
            // apply writes to disk in the background, but SharedPreferences updates its in-memory
            // values at once, so a following isLoaded sees the new size.
            editor.putInt(_fileName, _fullSize);
            editor.apply();
        }
        catch (Exception _e) {
            Profiling.sendEvent("Error", "FileSavedValidator", "setFullLoaded", _e.getMessage());
            _e.printStackTrace();
        }
    }

    //-------------------------------------------------------------------------------------------------------------
    public boolean isLoaded(String _fileName) {
        // Null or empty names are rejected before the preferences are touched.
        if (_fileName == null || _fileName.isEmpty())
            return false;

        try {
            // A file with no record was never confirmed complete, whatever is on disk.
            if (sharedPref.contains(_fileName) == false)
                return false;

            int fullSize = sharedPref.getInt(_fileName, 0);
            // A stored size of zero or less can't confirm anything, so it counts as not loaded.
            if (fullSize <= 0)
                return false;

            int fileSize = 0;

            String filePath = ResourceManager.getInstance().pathToFile(_fileName);
            File file = new File(filePath);
            // A missing file keeps fileSize at 0, which never equals the positive stored size that
            // passed the check above.
            if (file.exists())
                fileSize = (int)file.length();

            // On a mismatch the record is removed; for example, a stored 5000 with a 3000-byte
            // file erases the entry, and later calls return false at the contains check without
            // reading the file.
            if (fullSize != fileSize) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.remove(_fileName);
                editor.apply();
            }

            return (fileSize == fullSize);
        }
        catch (Exception _e) {
            Profiling.sendEvent("Error", "FileSavedValidator", "isLoaded", _e.getMessage());
            _e.printStackTrace();

            return false;
        }
    }

    //-------------------------------------------------------------------------------------------------------------
    public void remove(String _fileName) {
        try {
            // Removing an unknown name leaves the preferences unchanged.
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.remove(_fileName);
            editor.apply();
        }
        catch (Exception _e) {
            Profiling.sendEvent("Error", "FileSavedValidator", "remove", _e.getMessage());
            _e.printStackTrace();
        }
    }
}
