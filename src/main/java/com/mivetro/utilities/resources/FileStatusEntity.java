/*
 * Groups one download's status with the two listeners told about its progress.
 */
package com.mivetro.utilities.resources;

public class FileStatusEntity {
    public FileInfoStatus fileInfo;

    // interface listener
    public IDownloadListener listener;

    // listener AssetLoader
    public IDownloadListener assetLoaderDelegate;
}
