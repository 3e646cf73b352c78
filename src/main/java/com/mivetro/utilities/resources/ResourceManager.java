/*
 * Downloads URLs into an app cache directory one at a time and tracks which files are known,
 * queued or already saved. Each URL is mapped to a hashed file name. loadUrl records the request
 * in the files table and appends it to the waiting list, then tryDownloadNextFile hands the head
 * of that list to this object's ResourceLoader whenever the loader is idle. The loader reports
 * back through finishLoading or errorLoadingResource, which pop the head, update CacheManager and
 * FileSavedValidator, and start the next item. initialize must run before any path is built,
 * because cacheFolder is only set there.
 */
package com.mivetro.utilities.resources;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;

import com.mivetro.constants.Constants;
import com.mivetro.profiling.Profiling;
import com.mivetro.utilities.Hash;
import com.mivetro.utilities.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

public class ResourceManager implements IDownloadListener{

	/*
	 * Active object of downloader. Worker.
	 */
	private ResourceLoader loader;
	/*
	 * Queue items.
	 */
	private ArrayList<FileStatusEntity> waiting = new ArrayList<FileStatusEntity>();
	/*
	 * Known items by file name, queued or downloaded.
	 */
	private Hashtable<String,FileStatusEntity> files = new Hashtable<String,FileStatusEntity>();


	private String cacheFolder;

	
	private static ResourceManager instance;
	
	/**
	 * Registering itself as the loader's listener routes the loader's finish and error callbacks
	 * into this object's queue handling.
	 */
	public ResourceManager(){
		loader = new ResourceLoader();
		loader.setListener(this);
	}
	
	/*
	 * Utility function.
	 */
	
	public static String convertURLToFileName(String URL){
		// Every null URL maps to the same fixed name, so they share one cache file.
		if (URL == null)
			return "emptyName";
		// the extension comes from the last segment of the URL's path
		String path = Uri.parse(URL).getEncodedPath();
		String segment = (path == null) ? "" : path.substring(path.lastIndexOf("/") + 1);
		int index = segment.lastIndexOf(".");
		if (index == -1){
			Log.log("[ResourceManager][convertURLToFileName] Can't parse file extension.");
			// With no dot in the last segment, the name is the hash of the full URL with no
			// extension.
			return Hash.hashMD5(URL);
		}
		
			// Hash only the part after "/creatives/" when present, keep the extension.
			int indexCreative = URL.indexOf(Creatives);
			// Hashing only the text after "/creatives/" means the same creative on different hosts
			// maps to one name, while the query is still hashed. In the example, "x/img.png?v=2"
			// is hashed and ".png" is appended.
			if (indexCreative == -1)
				indexCreative = 0;
			else
				indexCreative += Creatives.length();
			
			String file = URL.substring(indexCreative);
			
			String ext = segment.substring(index);
			return Hash.hashMD5(file)+ext;
	}
	  
	private static final String Creatives = "/creatives/";
	
	/*
	 * Return full path to file, include cache dir.
	 */
	public String pathToFile(String fileName){
		return this.cacheFolder + File.separator + fileName;
	}
	
	/*
	 * Take URL with file.
	 * Return full path to file, include cache directory.
	 */
	public String pathToFileFromURL(String URL){
		return pathToFile(convertURLToFileName(URL));
	}
	
	public String pathToCacheDirectory(){
		return this.cacheFolder;
	}
	
	
	/**
	 * Singleton methods.
	 */
	public static ResourceManager getInstance(){
		// The instance is created on the first call. Because the constructor is public, other
		// instances with their own queue and loader can also exist.
		if (instance == null)
			instance = new ResourceManager();
		return instance;
	}

	/*
	 * Main Functions
	 */
	public void initialize(Context context){
		  initializeCache(context);
	}
	
	/*
	 * Download to cache a URL.
	 */
	synchronized public void loadUrl(String url, IDownloadListener listener){
		String nameFile = convertURLToFileName(url);
		loadUrl(url,nameFile,listener);
	}
	
	public void loadUrl(ArrayList<String> urls, IDownloadListener listener){
		// The lock is held across the whole list, so the URLs from one call are queued next to
		// each other. Each nested loadUrl call re-enters the same monitor.
		synchronized (this) {
			for (String url : urls) {

				loadUrl(url,listener);

			}
		}
	}
	
	/*
	 * Try add something to queue.
	 * If queue not started, we're start it.
	 */
	synchronized public void loadUrl(String url, String file, IDownloadListener listener) {
		try {
			// If the file is already saved, the listener is called right away on the caller's
			// thread and nothing is queued.
			if (isLoaded(file)){
				listener.finishLoading(file);
				return;
			}
			Log.log("[ResourceManager][loadUrl] File: " + file);
			
			String path = pathToFile(file);
			
			FileInfoStatus info = new FileInfoStatus();
			info.fileName = file;
			info.fileFullPath = path;
			info.url = url;
			
			FileStatusEntity status = new FileStatusEntity();
			status.listener = listener;
			status.fileInfo = info;
			
			// The table keeps the first entity for a name. A duplicate request still joins the
			// queue with its own listener, and it is answered through isLoaded once it reaches the
			// head.
			if (!this.files.containsKey(file))
				this.files.put(file, status);
			
			this.waiting.add(status);
			
			// This only starts a download when the loader is idle. Otherwise the item waits for
			// the current download's callback.
			this.tryDownloadNextFile();

		} catch (Exception e) {
			Profiling.sendEvent("Error", "ResourceManager", "loadUrl", e.getMessage());
			e.printStackTrace();
		}
	}
	
	public FileInfoStatus getLoadInfo(String file){
		// Only the head of the queue, the item being downloaded, is matched. Any other queued name
		// returns null.
		if (this.waiting.size() > 0){
			if (this.waiting.get(0).fileInfo.fileName.equals(file))
				return this.waiting.get(0).fileInfo;
		}
		return null;
	}
	
	public boolean existFile(String path){
		
		try {
			File f = new File(path);
			return f.exists();
		} catch (Exception e) {
			Profiling.sendEvent("Error", "ResourceManager", "existFile", e.getMessage());
			e.printStackTrace();
			return false;
		}
	}
	
	public boolean existFileWithName(String name){
		String path = pathToFile(name);
		return existFile(path);
	}
	
	public boolean containFile(String file){
		return this.files.containsKey(file);
	}

	public boolean hasFreeSpace(){
		try {
			StatFs statFs = new StatFs(this.cacheFolder);
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
				// Free bytes are block size times available blocks. At or below
				// Constants.ReservedFreeSpace the method reports no room.
				if (statFs.getBlockSizeLong()*statFs.getAvailableBlocksLong() <= Constants.ReservedFreeSpace){
					return false;
				}
			} else {
				int block = statFs.getBlockSize();
				int blocks = statFs.getAvailableBlocks();
				
				// Both values are widened before multiplying, because 4096-byte blocks times
				// 1,000,000 blocks is 4,096,000,000, which is past the int range.
				if ((long)block * (long)blocks <= Constants.ReservedFreeSpace)
					return false;
			}
		}
		catch (Exception e) {
			// If StatFs fails, the method still reports that space is available.
			e.printStackTrace();
		}
		return true;
	}
	
	private void tryDownloadNextFile(){
		try {
			if (this.waiting.size() == 0)
				return;

			FileStatusEntity curr = this.waiting.get(0);
			
			// The head stays in the list while it downloads and is removed only by a loader
			// callback, so the head always means the in-progress item.
			if (this.loader.isBusy()){
				return;
			} else {
	
				// Heads that are already saved are answered and dropped one per recursion until an
				// unsaved head or an empty list is reached.
				if (isLoaded(curr.fileInfo.fileName)){
					curr.listener.finishLoading(curr.fileInfo.fileName);
					this.waiting.remove(0);
					tryDownloadNextFile();
					return;
				}
				
				loader.load(curr);
			} 
		} catch (Exception e) {
			Profiling.sendEvent("Error", "ResourceManager", "tryDownloadNextFile", e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * The size is looked up in this order: on-disk length for saved files, then a positive
	 * fullSize from the queue, then the table entry. It returns 0 when nothing is known or an
	 * error occurs.
	 */
	private int fileSize(String nameFile){
		
		try {
			/*
			 * Already saved: size on disk.
			 */
			if (isLoaded(nameFile)){
				File file = new File(pathToFile(nameFile));
				return (int) file.length();
			}
			
			/*
			 * Otherwise: size known from the queue or the known items.
			 */
			for (FileStatusEntity entity : waiting) {
				if (entity.fileInfo.fileName.equals(nameFile) && entity.fileInfo.fullSize > 0){
					return entity.fileInfo.fullSize;
				}
			}
	
			if (this.files.containsKey(nameFile)){
				FileStatusEntity entity = this.files.get(nameFile);
				return entity.fileInfo.fullSize;
			}
		} catch (Exception e) {
			Profiling.sendEvent("Error", "ResourceManager", "fileSize", e.getMessage());
			e.printStackTrace();
		}
		
		return 0;
	}

	public void removeFile(String nameFile){
		Log.log("removeFile: " + nameFile); 
		
		try {
			String path = pathToFile(nameFile);
			File file = new File(path);
			if (file.exists()){
				file.delete();
			}
			// Dropping the name from the table, the validator and CacheManager makes isLoaded
			// false, so a later request downloads the file again.
			files.remove(nameFile);
			FileSavedValidator.getInstance().remove(nameFile);
			CacheManager.getInstance().removeFile(nameFile);
		} catch (Exception e) {
			Profiling.sendEvent("Error", "ResourceManager", "removeFile", e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * When the validator says the file is not saved, the tracked entity's isReady flag is also
	 * cleared as a side effect.
	 */
	public boolean isLoaded(String nameFile){
		FileStatusEntity entity = files.get(nameFile);
		boolean res = FileSavedValidator.getInstance().isLoaded(nameFile);
		if (res == false)
			if (entity != null)
				entity.fileInfo.isReady = false;
		
		return res;
	}
	
	/**
	 * Three locations are tried in order: the external cache (API 19 and up), the internal cache,
	 * then the files directory. cacheFolder is assigned before mkdir, so it keeps the last path
	 * tried even if that directory could not be created.
	 */
	private void initializeCache(Context context) {

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				File temp = context.getExternalCacheDir();
				if (temp != null) {
					temp = new File(temp.getAbsolutePath() + File.separator
							+ Constants.CacheDirectory);
					cacheFolder = temp.getAbsolutePath();
					if (temp.exists())
						return;
					if (temp.mkdir())
						return;
				}
			}
		} catch (Exception e) {
			Profiling.sendEvent("Error", "ResourceManager", "initializeCache|Externl", e.getMessage());

			Log.log("[ResourceManager][initializeCache] Can't get cache at external storage.");
		}
		try {
			File temp = context.getCacheDir();
			if (temp != null) {
				temp = new File(temp.getAbsolutePath() + File.separator + Constants.CacheDirectory);
				this.cacheFolder = temp.getAbsolutePath();
				if (temp.exists())
					return;
				if (temp.mkdir())
					return;
			}
		} catch (Exception e) {
			Profiling.sendEvent("Error", "ResourceManager", "initializeCache|Internal", e.getMessage());

			Log.log("[ResourceManager][initializeCache] Can't get cache at internal storage.");
		}

		try {
			File temp = context.getFilesDir();
			if (temp != null) {
				temp = new File(temp.getAbsolutePath() + File.separator
						+ Constants.CacheDirectory);
				this.cacheFolder = temp.getAbsolutePath();
				if (temp.exists())
					return;
				if (temp.mkdir())
					return;
			}
		} catch (Exception e) {
			Profiling.sendEvent("Error", "ResourceManager", "initializeCache|DataDir", e.getMessage());

			Log.log("[ResourceManager][initializeCache] Can't get path at internal storage.");
		}
	}

	public void removeLink(String nameFile) {
		// Only the table entry is forgotten. The file on disk and the validator's record stay as
		// they are.
		files.remove(nameFile);
	}
		
	@Override
	public void startLoading(String path) {
	}

	@Override
	public void finishLoading(String path) {
		try {
			if (this.waiting.size() == 0) {
				Log.log("[ResourceManager][finishLoading] Error, waiting list is empty.");
				return;
			}
			FileStatusEntity curr = this.waiting.get(0);
			// A callback whose name differs from the head is ignored, so the wrong queue item is
			// never popped.
			if (!curr.fileInfo.fileName.equals(path)) {
				Log.log("[ResourceManager][finishLoading] Error, diferrent object.");
				return;
			}

			FileInfoStatus info = this.getLoadInfo(path);
			// fullSize is read before the head is removed, because getLoadInfo only looks at the
			// head.
			int fullSize = info.fullSize;
			
			this.waiting.remove(0);
			
			CacheManager.getInstance().updateInformationOfFile(path);

			// Marking the file fully loaded is what makes later isLoaded calls return true for it.
			FileSavedValidator.getInstance().setFullLoaded(path, fullSize);
			
			this.tryDownloadNextFile();

		} catch (Exception e) {
			Profiling.sendEvent("Error", "ResourceManager", "finishLoading", e.getMessage());
			e.printStackTrace();
		}
	}
	
	public void cancelLoading(String path) {
		
	}
	
	@Override
	public void errorLoadingResource(String file, LoadError error) {
		
		if (this.waiting.size() == 0){
			return;
		}
		// The head is popped because it is the item the loader was working on. Removing the table
		// entry lets a later request try the download again.
		this.waiting.remove(0);
		
		CacheManager.getInstance().updateInformationOfFile(file);
		
		if (this.files.containsKey(file))
			this.files.remove(file);
	
		this.tryDownloadNextFile();
	}
	
	/**
	 * Byte counts reported by the loader are not used here.
	 */
	@Override
	public void receiveData(int length) {
		
	}
}
