/*
 * Batches several downloads and reports once, when all of them have finished. addNewForLoad queues
 * URLs whose cache file ResourceManager doesn't already report as loaded. startLoad hands every
 * queued URL to ResourceManager.loadUrl, with this object as the download listener. Each
 * finishLoading call moves the entries matching the reported name from wait to downloaded, and the
 * listener gets the downloaded list once wait becomes empty. Errors are only forwarded, and the
 * failed entry stays in wait.
 */
package com.mivetro.utilities.resources;

import com.mivetro.profiling.Profiling;
import com.mivetro.utilities.Log;

import java.util.ArrayList;

public class ArrayLoaderHelper implements IDownloadListener
{
    // var
    private ArrayList<DownloadFileInfo> wait;
    /**
     * Entries whose finishLoading has arrived, in arrival order; the listener receives this list
     * once wait is empty.
     */
    private ArrayList<DownloadFileInfo> downloaded;

    // listener
    public IArrayLoaderHelperListener listener = null;

    //-----------------------------------------------------------------------------------------------------------------
    // Initialize object
    //-----------------------------------------------------------------------------------------------------------------
    public ArrayLoaderHelper()
    {
        wait = new ArrayList<>();
        downloaded = new ArrayList<>();
    }

    //-----------------------------------------------------------------------------------------------------------------
    // public methods
    //-----------------------------------------------------------------------------------------------------------------
    public void setListener(IArrayLoaderHelperListener _listener) {
        listener = _listener;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public void addNewForLoad(String _url, boolean _allowResume) {
        // A null URL is dropped without queuing it or telling anyone.
        if (_url == null)
            return;
        try {
            // get file name
            String fileName = ResourceManager.convertURLToFileName(_url);

            // Files ResourceManager already has aren't queued, so they appear in neither list
            // passed to the listener.
            if (ResourceManager.getInstance().isLoaded(fileName))
                return;

            DownloadFileInfo info = new DownloadFileInfo();
            info.allowResume = _allowResume;
            info.fileName = fileName;
            info.URL = _url;

            // There is no duplicate check: adding the same URL twice queues two entries, and one
            // finishLoading for that name moves both.
            wait.add(info);
        }
        catch (Exception _e) {
            Profiling.sendEvent("Error", "ArrayLoaderHelper", "addNewForLoad", _e.getMessage());
            _e.printStackTrace();
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    public void startLoad() {
        try {
            // Only downloaded is reset; entries queued earlier and not yet finished stay in wait
            // and are requested again.
            downloaded.clear();

            // With nothing queued the listener is told at once and receives the empty wait list.
            if (wait.size() == 0) {
                if (listener != null) {
                    listener.finishLoadingResources(wait);
                }
                return;
            }

            ArrayList<String> urls = new ArrayList<>();
            for (DownloadFileInfo info : wait) {
                urls.add(info.URL);
            }

            // This object is passed as the IDownloadListener, and finishLoading matches each
            // reported name against the entries' fileName values.
            ResourceManager.getInstance().loadUrl(urls, this);
        }
        catch (Exception _e) {
            Profiling.sendEvent("Error", "ArrayLoaderHelper", "startLoad", _e.getMessage());
            _e.printStackTrace();
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    public boolean isLoaded() {
        // True before anything is queued and after every queued file has finished; a file that
        // failed stays in wait, so this stays false.
        return (wait.size() == 0);
    }

    //-----------------------------------------------------------------------------------------------------------------
    // IDownloadListener implementation
    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public void startLoading(String _name) {

    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public void receiveData(int _number) {

    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public void finishLoading(String _name) {
        try {
            Log.log("");

            // A finish that arrives with an empty queue is only logged and changes nothing.
            if (wait.size() == 0) {
                Log.log("Some error");
                return;
            }

            // move file from wait to downloaded
            for (int i = wait.size() - 1; i >= 0; --i) {
                // The loop runs from the end, so removing index i doesn't shift the entries still
                // to be checked.
                if (wait.get(i).fileName.equals(_name)) {
                    downloaded.add(wait.remove(i));
                }
            }

            // The listener is told only after the last queued file finishes; for example, three
            // queued files produce one callback, after the third finishLoading.
            if (wait.size() == 0) {
                if (listener != null) {
                    listener.finishLoadingResources(downloaded);
                }
            }
        }
        catch (Exception _e) {
            Profiling.sendEvent("Error", "ArrayLoaderHelper", "finishLoading", _e.getMessage());
            _e.printStackTrace();
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public void errorLoadingResource(String _name, LoadError _error) {
        // Errors are forwarded without the file name and the entry stays in wait, so
        // finishLoadingResources won't fire for this batch unless that file later finishes.
        if (listener != null) {
            listener.errorLoadingResourcesByHelper(_error);
        }
    }
}
