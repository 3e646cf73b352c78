package com.mivetro.utilities.resources;

public class CacheFile
{
    //-------------------------------------------------------------------------------------------------------------
    // vars
    //-------------------------------------------------------------------------------------------------------------
    public String fileName; // fileName in cache directory
    /**
     * Taken from File.lastModified in milliseconds. CacheManager evicts the smallest values first.
     */
    public long timeCreated; // time created file or updated
    public int size; // size file
}
