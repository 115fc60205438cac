/*
 * Keeps a map of audio uris and their cache state, stores that map in named files through separate
 * saver and loader services, and starts downloads and deletions for its entries. Requests arrive
 * as start-command actions or direct calls. Results come back as broadcasts to three receiver
 * classes registered in onCreate, which update the shared fields loading, saving, their file
 * names, pendingFileName and cacheMap. switchCache chains the work: the current file is saved
 * first, and the new one is loaded once the saver reports back. Outcomes are re-broadcast under
 * the service's own AudioCache actions, and the CacheManager methods delegate to cacheMap,
 * returning neutral values once it is null.
 */
package com.weldenia.faraqkitir2017;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheManager {
	private final Handler handler = new Handler();

	/**
	 * Name of the file the current map was loaded from. It stays empty until a load succeeds, and
	 * while it is empty switchCache loads directly instead of saving first.
	 */
	String loadedFileName = "";
	/**
	 * Target of a switchCache that is waiting for the current map to be saved; empty means nothing
	 * is waiting.
	 */
	String pendingFileName = "";

	/**
	 * Set by saveCache before the saver starts and cleared by the saver receiver, onCreate and
	 * onDestroy.
	 */
	String savingFileName;
	boolean saving;
	/**
	 * Set by loadCache and cleared by the loader receiver, onCreate and onDestroy.
	 */
	String loadingFileName;
	boolean loading;
	
	/**
	 * Declared as CacheManager, but it is cast to AudioCacheMap when sent as an extra and in
	 * setPosition; every assignment in the shown code stores an AudioCacheMap.
	 */
	CacheManager cacheMap = new AudioCacheMap();
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
	CacheListener listener;

	/**
	 * From API 33 (Tiramisu) the receiver is registered as not exported, so only this app's
	 * broadcasts reach it; older versions use the two-argument overload.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * Sends the map as a parcelable extra to the AudioCacheSaver service under the given name. A
	 * second request for the name already being saved is dropped. The saving flags are set before
	 * startService so the saver receiver can match the result.
	 */
	private void saveCache(String filename) {
		if (filename == null || filename.length() <= 0 || cacheMap == null) return;
		if (filename.equals(this.savingFileName)) return;

		Intent intent = new Intent(this, AudioCacheSaver.class);
		intent.putExtra("com.weldenia.faraqkitir2017.extra.AUDIO_CACHE", (AudioCacheMap)cacheMap);
		intent.putExtra("com.weldenia.faraqkitir2017.extra.FILENAME", filename);
		saving = true;
		savingFileName = filename;
		startService(intent);
	}

	/**
	 * Starts AudioCacheLoader for the named file; the map itself arrives later in the LOADED
	 * broadcast. A repeated request for the file already loading is dropped.
	 */
	final void loadCache(String filename) {
		if (filename == null || filename.length() <= 0 || cacheMap == null) return;
		if (filename.equals(this.loadingFileName)) return;

		Intent intent = new Intent(this, AudioCacheLoader.class);
		intent.putExtra("com.weldenia.faraqkitir2017.extra.FILENAME", filename);
		loading = true;
		loadingFileName = filename;
		startService(intent);
		// A pending switch to this file is now under way, so it is cleared.
		if (filename.equals(pendingFileName)) {
			pendingFileName = "";
		}
	}

	/**
	 * Example: with loadedFileName "a.dat", switchCache("b.dat") stores "b.dat" as pending and
	 * saves "a.dat", and the saver receiver then calls loadCache("b.dat"). Calling
	 * switchCache("a.dat") only cancels any pending switch.
	 */
	public final void switchCache(String filename) {
		if (filename == null || filename.length() <= 0) return;

		if (loadedFileName == null || loadedFileName.length() == 0) {
			loadCache(filename);
		} else {
			if (!filename.equals(loadedFileName)) {
				// The current cache is saved first; the pending one is loaded once saving has finished.
				pendingFileName = filename;
				saveCache(loadedFileName);
			} else {
				pendingFileName = "";
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true asks the system to call onRebind when clients bind again after all have
		// unbound.
		return true;
	}

	@Override
	public void onCreate() {
		// A null or shared EMPTY map is replaced by a fresh instance, so listener and status calls
		// act on a map of its own.
		if (cacheMap == null || cacheMap == AudioCacheMap.EMPTY) {
			cacheMap = new AudioCacheMap();
		}
		// Status changes in the map reach the service through this listener.
		cacheMap.setListener(new ServiceCacheListener(this));
		
		// Each receiver is created and registered once per service instance, guarded by its null
		// check.
		if (downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.weldenia.faraqkitir2017.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.weldenia.faraqkitir2017.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.weldenia.faraqkitir2017.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.weldenia.faraqkitir2017.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
			if (downloaderReceiver != null) {
				registerAppReceiver(downloaderReceiver, filter);
			}
		}

		if (saverReceiver == null) {
			IntentFilter filter = new IntentFilter("com.weldenia.faraqkitir2017.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.weldenia.faraqkitir2017.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.weldenia.faraqkitir2017.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
			if (saverReceiver != null) {
				registerAppReceiver(saverReceiver, filter);
				saving = false;
				savingFileName = "";
			}
		}

		if (loaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.weldenia.faraqkitir2017.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.weldenia.faraqkitir2017.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.weldenia.faraqkitir2017.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) {
				registerAppReceiver(loaderReceiver, filter);
				loading = false;
				loadingFileName = "";
			}
		}
	}

	/**
	 * Receivers are unregistered before the final save, so the saver's result for that save is no
	 * longer handled here.
	 */
	@Override
	public void onDestroy() {
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}

		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFileName = "";
		}

		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFileName = "";
		}

		// An empty loadedFileName makes saveCache return at once, so a map that was never loaded
		// from a file is not written.
		saveCache(loadedFileName);
		if (cacheMap != null) {
			cacheMap.setListener((CacheListener) null);
		}
		// After this, the delegating methods return their neutral values.
		cacheMap = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startid) {

		// Each known action maps to one call; an unknown action falls through and nothing is done.
		final String action = intent.getAction();
		if (action.equals("com.weldenia.faraqkitir2017.AudioCache.action.START")) {
			// Nothing to do, the service is running.
		} else if (action.equals("com.weldenia.faraqkitir2017.AudioCache.action.SAVE_CACHE")) {
			String filename = intent.getStringExtra("com.weldenia.faraqkitir2017.extra.FILENAME");
			if (filename == null || filename.length() == 0) {
				// With no FILENAME extra, SAVE_CACHE and LOAD_CACHE both fall back to the same
				// default file name.
				filename = "com.weldenia.faraqkitir2017_cache.dat";
			}
			saveCache(filename);
		} else if (action.equals("com.weldenia.faraqkitir2017.AudioCache.action.LOAD_CACHE")) {
			String filename = intent.getStringExtra("com.weldenia.faraqkitir2017.extra.FILENAME");
			if (filename == null || filename.length() == 0) {
				filename = "com.weldenia.faraqkitir2017_cache.dat";
			}
			loadCache(filename);
		} else if (action.equals("com.weldenia.faraqkitir2017.AudioCache.action.SET_ITEM")) {
			// Not handled.
		} else if (action.equals("com.weldenia.faraqkitir2017.AudioCache.action.DOWNLOAD")) {
			String uri = intent.getStringExtra("com.weldenia.faraqkitir2017.extra.FROM_URI");
			boolean bOverWrite = intent.getBooleanExtra("com.weldenia.faraqkitir2017.extra.OVERWRITE", false);
			boolean bAutoplay = intent.getBooleanExtra("com.weldenia.faraqkitir2017.extra.AUTOPLAY", false);
			download(uri, bOverWrite, bAutoplay);
		} else if (action.equals("com.weldenia.faraqkitir2017.AudioCache.action.DELETE")) {
			String uri = intent.getStringExtra("com.weldenia.faraqkitir2017.extra.FROM_URI");
			deleteCached(uri);
		}
		// START_NOT_STICKY: if the process is killed, the system does not restart the service with
		// a null intent.
		return START_NOT_STICKY;
	}

	/**
	 * The broadcast helpers each build an implicit intent with CATEGORY_DEFAULT and the extras
	 * their receivers read, then send it with sendBroadcast.
	 */
	final void broadcastLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.weldenia.faraqkitir2017.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.weldenia.faraqkitir2017.extra.FILENAME", filename);
		sendBroadcast(intent);
	}

	final void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.weldenia.faraqkitir2017.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.weldenia.faraqkitir2017.extra.FILENAME", filename);
		sendBroadcast(intent);
	}

	final void broadcastCancelled(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.weldenia.faraqkitir2017.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.weldenia.faraqkitir2017.extra.FILENAME", filename);
		sendBroadcast(intent);
	}

	final void broadcastDownloading(String uri, String path) {
		Intent intent = new Intent();
		intent.setAction("com.weldenia.faraqkitir2017.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.weldenia.faraqkitir2017.extra.FROM_URI", uri);
		intent.putExtra("com.weldenia.faraqkitir2017.extra.TO_PATH", path);
		sendBroadcast(intent);
	}

	final void broadcastDownloaded(String uri, String path, boolean autoplay) {
		Intent intent = new Intent();
		intent.setAction("com.weldenia.faraqkitir2017.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.weldenia.faraqkitir2017.extra.FROM_URI", uri);
		intent.putExtra("com.weldenia.faraqkitir2017.extra.TO_PATH", path);
		intent.putExtra("com.weldenia.faraqkitir2017.extra.AUTOPLAY", autoplay);
		sendBroadcast(intent);
	}

	final void broadcastDeleted(String uri, String path) {
		Intent intent = new Intent();
		intent.setAction("com.weldenia.faraqkitir2017.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.weldenia.faraqkitir2017.extra.FROM_URI", uri);
		intent.putExtra("com.weldenia.faraqkitir2017.extra.TO_PATH", path);
		sendBroadcast(intent);
	}

	/**
	 * The status goes out as the enum constant's name, and the uri goes under FILE rather than
	 * FROM_URI.
	 */
	final void broadcastStatusChange(String uri, CacheItemState newStatus) {
		Intent intent = new Intent();
		intent.setAction("com.weldenia.faraqkitir2017.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.weldenia.faraqkitir2017.extra.STATUS", newStatus.name());
		intent.putExtra("com.weldenia.faraqkitir2017.extra.FILE", uri);
		sendBroadcast(intent);
	}

	/**
	 * Generic error: FILE is an empty string, so listeners cannot tell which item or file failed.
	 */
	final void broadcastError() {
		Intent intent = new Intent();
		intent.setAction("com.weldenia.faraqkitir2017.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.weldenia.faraqkitir2017.extra.FILE", "");

		sendBroadcast(intent);
	}

	/**
	 * Uses the same ERROR action as the generic error, with the message added and the uri under
	 * FILE.
	 */
	final void broadcastErrorMessage(String uri, String msg) {
		Intent intent = new Intent();
		intent.setAction("com.weldenia.faraqkitir2017.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.weldenia.faraqkitir2017.extra.ERROR_MESSAGE", msg);
		intent.putExtra("com.weldenia.faraqkitir2017.extra.FILE", uri);
		sendBroadcast(intent);
	}

	final void broadcastFileError(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.weldenia.faraqkitir2017.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.weldenia.faraqkitir2017.extra.FILE", filename);
		sendBroadcast(intent);
	}

	@Override
	public final void setListener(CacheListener listener) {
		this.listener = listener;
	}

	/**
	 * From here on, each CacheManager call delegates to cacheMap and returns an empty string, an
	 * empty item, false or NONE once onDestroy has cleared the map.
	 */
	@Override
	public final String getCacheDirectory() {
		return(cacheMap != null) ? cacheMap.getCacheDirectory() : "";
	}

	@Override
	public final CacheItem getItem(String uri) {
		return(cacheMap != null) ? cacheMap.getItem(uri) : CacheItem.empty();
	}

	@Override
	public final boolean contains(String uri) {
		return(cacheMap != null) ? cacheMap.contains(uri) : false;
	}

	@Override
	public final boolean isCached(String uri) {
		return(cacheMap != null) ? cacheMap.isCached(uri) : false;
	}

	@Override
	public final CacheItemState getStatus(String uri) {
		return(cacheMap != null) ? cacheMap.getStatus(uri) : CacheItemState.NONE;
	}

	@Override
	public final void setProgress(String uri, int progress) {
		if (cacheMap != null) {
			cacheMap.setProgress(uri, progress);
		}
	}

	@Override
	public final void setProgressStatus(String uri, int progress, CacheItemState newStatus) {
		if (cacheMap != null) {
			cacheMap.setProgressStatus(uri, progress, newStatus);
		}
	}

	@Override
	public final void setStatus(String uri, CacheItemState newStatus) {
		if (cacheMap != null) {
			cacheMap.setStatus(uri, newStatus);
		}
	}

	@Override
	public final void setComplete(String uri, boolean complete) {
		if (cacheMap != null) {
			cacheMap.setComplete(uri, complete);
		}
	}

	@Override
	public final void setPath(String uri, String path) {
		if (cacheMap != null) {
			cacheMap.setPath(uri, path);
		}
	}

	@Override
	public final String getFilePath(String uri) {
		return(cacheMap != null) ? cacheMap.getFilePath(uri) : "";
	}

	@Override
	public final String getFileName(String uri) {
		return(cacheMap != null) ? cacheMap.getFileName(uri) : "";
	}

	@Override
	public final String getTempPath(String uri) {
		return(cacheMap != null) ? cacheMap.getTempPath(uri) : "";
	}

	/**
	 * The position to resume the uri's track from, in ms.
	 */
	public final void setPosition(String uri, int position) {
		// The cast holds because every assignment to cacheMap in this code stores an
		// AudioCacheMap.
		if (cacheMap != null) {
			((AudioCacheMap) cacheMap).setPosition(uri, position);
		}
	}

	/**
	 * Only an item in the DOWNLOADING state gets a CANCEL request to FileDownloader; other states,
	 * queued included, are left as they are.
	 */
	public final void cancelDownload(String uri) {
		if (cacheMap == null || uri == null || uri.length() <= 0) return;

		CacheItemState status = cacheMap.getStatus(uri);
		if (status == CacheItemState.QUEUED) {
			// Queued downloads are not cancelled.
		} else if (status == CacheItemState.DOWNLOADING) {
			Intent intent = new Intent("com.weldenia.faraqkitir2017.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
			intent.putExtra("com.weldenia.faraqkitir2017.extra.FROM_URI", uri);
			startService(intent);
		}
	}

	/**
	 * Returns true when storage is available and the item is cached, even though the delete itself
	 * runs later in FileDeleteTask; DeleteCallback receives the uri and path for the follow-up. A
	 * cached item with an empty path also returns true with nothing changed.
	 */
	public final boolean deleteCached(String uri) {
		if (cacheMap == null || uri == null || uri.length() <= 0) return(false);
		if (! PreferenceFlags.isStorageAvailable()) return(false);

		boolean result = false;
		if (cacheMap.isCached(uri)) {
			result = true;
			String path = cacheMap.getFilePath(uri);
			if (path != null && path.length() > 0) {
				File file = new File(path);
				if (file.exists()) {
					FileDeleteTask task = new FileDeleteTask(new DeleteCallback(this, uri, path));
					task.execute(path);
				} else {
					// The file is already gone, so the item is reset at once to incomplete and
					// READY without a task.
					cacheMap.setComplete(uri, false);
					cacheMap.setStatus(uri, CacheItemState.READY);
				}
			}
		}
		return(result);
	}

	/**
	 * Unless overwrite is set, a cached item whose file still exists is answered at once with
	 * ALREADY_IN_CACHE and returns true without downloading. Otherwise the item is QUEUED and
	 * FileDownloader is started.
	 */
	public final boolean download(String uri, boolean overwrite, boolean autoplay) {
		if (cacheMap == null || uri == null || uri.length() <= 0) return(false);

		if (! overwrite) {
			if (cacheMap.isCached(uri)) {
				String path = cacheMap.getFilePath(uri);
				File file = new File(path);
				if (file.exists()) {
					cacheMap.setStatus(uri, CacheItemState.READY);
					Intent intent = new Intent();
					intent.setAction("com.weldenia.faraqkitir2017.AudioCache.broadcast.ALREADY_IN_CACHE");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.weldenia.faraqkitir2017.extra.FROM_URI", uri);
					intent.putExtra("com.weldenia.faraqkitir2017.extra.TO_PATH", path);
					intent.putExtra("com.weldenia.faraqkitir2017.extra.AUTOPLAY", autoplay);
					sendBroadcast(intent);
					return(true);
				}
			}
		}

		if (PreferenceFlags.isStorageAvailable()) {
			cacheMap.setStatus(uri, CacheItemState.QUEUED);
			File dir = new File(cacheMap.getCacheDirectory());
			// mkdirs also creates any missing parent directories and does nothing when the
			// directory already exists.
			dir.mkdirs();

			String temp = cacheMap.getTempPath(uri);
			// TO_PATH below is read back from the map after this call, so it reflects the temp
			// path just set.
			cacheMap.setPath(uri, temp);

			Intent intent = new Intent(this, FileDownloader.class);
			intent.putExtra("com.weldenia.faraqkitir2017.extra.FROM_URI", uri);
			intent.putExtra("com.weldenia.faraqkitir2017.extra.TO_PATH", cacheMap.getFilePath(uri));
			intent.putExtra("com.weldenia.faraqkitir2017.extra.ACCEPT_HEADER", "audio/*");
			intent.putExtra("com.weldenia.faraqkitir2017.extra.AUTOPLAY", autoplay);
			// The OVERWRITE sent to the downloader is always false, whatever was passed in here.
			intent.putExtra("com.weldenia.faraqkitir2017.extra.OVERWRITE", false);
	
			ArrayList<String> mimes = new ArrayList<String>();
			mimes.add("text/html");
			intent.putStringArrayListExtra("com.weldenia.faraqkitir2017.extra.UNACCEPTABLE_MIME_TYPES", mimes);
	
			startService(intent);
			return(true);
		}
		// Returns false without queuing anything when storage is unavailable.
		return(false);
	}
}
