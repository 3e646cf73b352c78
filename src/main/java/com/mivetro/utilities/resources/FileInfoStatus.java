package com.mivetro.utilities.resources;

public class FileInfoStatus {
    // vars
    public boolean isReady = false;
    public String fileFullPath; // full path to file on storage
    public String fileName; // name of file on storage
    public String url; // start url request
    public int fullSize = 0; // full size of file
    public int loadedSize = 0; // loaded data size

    // create FileInfoStatus object
    public FileInfoStatus() {

    }

    // left data for load
    public int leftDownload() {
        // Clamped at zero, so an unknown fullSize of 0 or an overrun yields 0 rather than a
        // negative count.
        return Math.max(fullSize - loadedSize, 0);
    }
}
