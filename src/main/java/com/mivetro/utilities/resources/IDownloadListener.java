/*
 * Per-file download callbacks: start, chunk byte counts, finish, and failure with a LoadError.
 */
package com.mivetro.utilities.resources;

public interface IDownloadListener
{
    public void startLoading(String _name);
    public void receiveData(int _number);
    public void finishLoading(String _name);
    public void errorLoadingResource(String _name, LoadError _error);
}
