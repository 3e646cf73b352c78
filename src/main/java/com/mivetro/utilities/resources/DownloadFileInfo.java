package com.mivetro.utilities.resources;

/**
 * One queued download. fileName is the cache name derived from URL and is matched against the
 * names passed to finishLoading.
 */
public class DownloadFileInfo
{
    //---------------------------------------------------------------------------------------------------------------
    // vars
    //---------------------------------------------------------------------------------------------------------------
    // URL file
    public String URL;
    // can resume file
    public boolean allowResume;
    // file name in cache directory
    public String fileName;
}
