/*
 * Callbacks for ArrayLoaderHelper: the finished file list, or a forwarded load error.
 */
package com.mivetro.utilities.resources;

import java.util.ArrayList;

public interface IArrayLoaderHelperListener
{
    public void finishLoadingResources(ArrayList<DownloadFileInfo> _array);
    public void errorLoadingResourcesByHelper(LoadError _error);
}
