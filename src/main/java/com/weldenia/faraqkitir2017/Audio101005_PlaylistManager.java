/*
 * Runs playlist load, expand, save and cancel requests as an IntentService. onStartCommand sees
 * each intent first on the main thread and turns CANCEL into flags at once, while onHandleIntent
 * takes the other actions one at a time on the worker thread. LOAD reads a named file through
 * PlaylistFile and keeps it only if it is recent enough. EXPAND builds a larger playlist from the
 * loaded one plus string-array resources through PlaylistExpander, and SAVE writes the current
 * playlist back. The static currentPlaylist carries a result from one request to the next, and
 * every step records its status in memory and in shared preferences and reports its outcome by
 * broadcast.
 */
package com.weldenia.faraqkitir2017;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio101005_PlaylistManager extends IntentService 
{
	/**
	 * These fields are written by onStartCommand and onDestroy on the main thread and read by
	 * onHandleIntent on the worker thread, hence volatile; playlistFile and playlistExpander hold
	 * the task of the latest request so a CANCEL can reach it.
	 */
	private volatile PlaylistFile playlistFile;
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Set only by a CANCEL intent and never cleared, so it stays true for the rest of this service
	 * instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Mirror of the last value given to setStatus; broadcastError and the PLAYLIST_NOT_LOADED
	 * broadcast send its name, and onDestroy reads it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Static, so it outlives one service instance: LOAD and EXPAND store their result here, and
	 * EXPAND and SAVE start from it.
	 */
	private static Playlist currentPlaylist;
	
    public Audio101005_PlaylistManager() 
    {
        // The string given to IntentService names its worker thread.
        super("Audio101005_PlaylistManager");
    }

    /**
     * Returns the playlist only when the file loads without error and is young enough; every other
     * outcome returns null with the reason left in status. now is taken before load, so time spent
     * loading does not count toward the age.
     */
    private Playlist loadPlaylist(String name, long maxAge)
    {
    	Playlist playlist = null;
    	
    	playlistFile = new PlaylistFile();            							
		if (playlistFile != null)
		{
			try 
			{
				long now = System.currentTimeMillis();				
				playlistFile.load(this, name);
				// A cancelled load keeps the caller's status and a failed one sets ERROR_LOADING;
				// both return null.
				if (!playlistFile.hasError() && !playlistFile.isCancelled())
				{
					long timeDiff = now - playlistFile.timestamp;
					// A maxAge of zero or less turns the age test off. With the default of one day
					// (86,400,000 ms), a file stamped two hours ago gives timeDiff 7,200,000 and
					// is FRESH; one stamped 25 hours ago, or with a timestamp later than now, is
					// STALE and yields no playlist.
					if (maxAge <= 0 || (timeDiff >= 0 && timeDiff <= maxAge))
					{
						playlist = playlistFile.getPlaylist(this);				
	    				setStatus(PlaylistStatus.FRESH);
					}
					else
					{
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (playlistFile.hasError())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} 
			catch (FileNotFoundException e)
			{
				// FileNotFoundException extends IOException, so this catch must stay ahead of the
				// general one to report NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}			
		}
		
		return playlist;
    }
    
    static Playlist getCurrentPlaylist()
    {
    	return currentPlaylist;
    }
    
    static void setCurrentPlaylist(Playlist playlist)
    {
    	currentPlaylist = playlist;
    }
    
    /**
     * Lets any component holding a context read the status last written by setStatus, or UNKNOWN
     * if none was stored. valueOf throws IllegalArgumentException if the stored text is not a
     * PlaylistStatus name. The value stays until the next setStatus, so it can outlive the
     * service.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper)
    {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	
    	SharedPreferences preferences = contextWrapper.getSharedPreferences("com.weldenia.faraqkitir2017.Audio101005.PlaylistManager", Context.MODE_PRIVATE);
    	if (preferences != null && preferences.contains("STATUS"))
    	{
    		status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    	}
    	
    	return status;
    }
    
    /**
     * This and the two helpers below compare only the persisted status, not the live field.
     */
    static boolean isExpanding(ContextWrapper contextWrapper)
    {
    	return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
    {
    	PlaylistStatus status = readStatus(contextWrapper);
    	return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;    	
    }
    
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
    {
    	PlaylistStatus status = readStatus(contextWrapper);
    	return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;    	
    }
    
    /**
     * Writes playlist under name and reports SAVED with a PLAYLIST_SAVED broadcast. A null
     * playlist, a null or empty name, or an IOException all fall through to ERROR_SAVING and an
     * error broadcast, because success turns true only after save returns.
     */
    private void savePlaylist(Playlist playlist, String name)
    {    
    	boolean success = false;
    	
    	if (playlist != null && name != null && !"".equals(name))
    	{
			setStatus(PlaylistStatus.SAVING);
    		
    		playlistFile = new PlaylistFile(playlist);
    		if (playlistFile == null) return;
    		
            try 
			{
				playlistFile.save(this, name);					
				success = true;

				setStatus(PlaylistStatus.SAVED);
						
				// Notify that the playlist was saved.
				Intent intent = new Intent();									
				intent.setAction("com.weldenia.faraqkitir2017.Audio101005.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILENAME", name);				
				sendBroadcast(intent);
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
    	}
        if (!success)
        {
        	setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(name, null);
        }
    }
    
    /**
     * Updates both the in-memory field and the preferences file read by readStatus; commit writes
     * synchronously, so another component sees the new value as soon as this returns.
     */
    private void setStatus(PlaylistStatus status)
    {
    	this.status = status;
    	SharedPreferences preferences = getSharedPreferences("com.weldenia.faraqkitir2017.Audio101005.PlaylistManager", Context.MODE_PRIVATE);
    	if (preferences != null)
    	{
    		SharedPreferences.Editor editor = preferences.edit();
    		if (editor != null)
    		{
    			editor.putString("STATUS", status.name());
    			editor.commit();
    		}
    	}
    }
    
    /**
     * Sends the current status field, so callers must call setStatus first; name and playlistId
     * are added only when non-null.
     */
    private void broadcastError(String name, String playlistId)
    {
		Intent intent = new Intent();									
		intent.setAction("com.weldenia.faraqkitir2017.Audio101005.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.STATUS", status.name());
		if (name != null)
			intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILENAME", name);
		if (playlistId != null)
			intent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(intent);
    }
    
    @Override
    public void onCreate() 
    {
    	super.onCreate();
    }
    
    @Override
    public void onDestroy() 
    {
    	// A running or pending save is left to finish; a load in progress is marked cancelled, and
    	// an active expansion is cancelled.
    	if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isRunning() || playlistFile.isPending()))
    	{
			playlistFile.state = TaskState.CANCELLED;
		}
    	if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending()))
    	{
    		playlistExpander.cancel();
    	}
    	super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null) 
        {
        	String action = intent.getAction();        	
        	if ("com.weldenia.faraqkitir2017.Audio101005.PlaylistManager.action.LOAD".equals(action)) 
        	{        		        		        		
        		// handleActionLoad
        		setStatus(PlaylistStatus.LOADING);
        		
        		String name = intent.getStringExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILENAME");
        		// MAX_AGE_MILLISECS defaults to one day; zero or less accepts a file of any age.
        		long maxAge = intent.getLongExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.MAX_AGE_MILLISECS", AlarmManager.INTERVAL_DAY);
        		
        		// A null or empty name fails at once with ERROR_LOADING; when name is null the
        		// error broadcast has no FILENAME extra.
        		if (name != null && !"".equals(name))
        		{		            		    
		            Playlist playlist = loadPlaylist(name, maxAge);
		            
        			// A CANCEL that arrived during the load shows up through the flag or the file
        			// task, and a cancelled expander left by an earlier EXPAND counts too. Any of
        			// them gives CANCELLED_LOADING, even if a playlist was read.
        			if (!cancelled && !(playlistFile != null && playlistFile.isCancelled()) && !(playlistExpander != null && playlistExpander.isCancelled()))               			        			
        			{            							    
        				if (playlist != null)
        				{        			        				       			        				
                			if (playlist != null)
                			{                		
                				Intent playlistIntent = new Intent();
        				        playlistIntent.setAction("com.weldenia.faraqkitir2017.Audio101005.PlaylistManager.broadcast.PLAYLIST_LOADED");
        				        playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);	
        				        // currentPlaylist is set before the broadcast so a receiver
        				        // calling getCurrentPlaylist gets the new playlist; status stays
        				        // FRESH.
        				        currentPlaylist = playlist;
        				        playlistIntent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILENAME", name);
        				        sendBroadcast(playlistIntent);
                			}        				        				
        				}
        				else
        				{
        					// Notify that the playlist was not loaded.
        					Intent playlistIntent = new Intent();
        					playlistIntent.setAction("com.weldenia.faraqkitir2017.Audio101005.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            				playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
            				// The status is the one loadPlaylist left, such as STALE, NOT_FOUND or
            				// ERROR_LOADING.
            				playlistIntent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.STATUS", status.name());
            				playlistIntent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILENAME", name);
            				sendBroadcast(playlistIntent);
        				}
        			}
        			else
        			{
        			    setStatus(PlaylistStatus.CANCELLED_LOADING);
            			broadcastError(name, null);        				
        			}
        		}
        		else
        		{
        			setStatus(PlaylistStatus.ERROR_LOADING);
        			broadcastError(name, null);
        		}
            } 
        	else if ("com.weldenia.faraqkitir2017.Audio101005.PlaylistManager.action.EXPAND".equals(action)) 
        	{
        		// handleActionExpand        			     
        		setStatus(PlaylistStatus.EXPANDING);
        		
        		Playlist playlist = null;
        		// Expansion starts from whatever LOAD or setCurrentPlaylist last stored; with none
        		// it ends in ERROR_EXPANDING with no playlist id.
        		Playlist source = currentPlaylist;
        		        		        		        		
            	String id = null;
        		
        		if (source != null)
        		{
        			id = source.getId();
        		    
        			// Each resource id is 0 when its extra is missing; the four arrays go together
        			// to addTracks.
        			int filesResId = intent.getIntExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILES_RES_ID", 0);
        			int titlesResId = intent.getIntExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.TITLES_RES_ID", 0);
        			int descriptionsResId = intent.getIntExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
        			int typesResId = intent.getIntExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
        		    
        			String name = intent.getStringExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILENAME");
        			// A null name passes the empty-string test, so with the flag set savePlaylist
        			// still runs and reports ERROR_SAVING.
        			boolean saveAfterExpanding = 
        					(!"".equals(name) && 
        					intent.getBooleanExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
        		    
        			// A CANCEL handled before this point skips the build entirely.
        			if (cancelled)
        			{
        				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        				broadcastError(null, source.getId());
        				// Reported once: an expander left from an earlier request is not asked.
        				playlistExpander = null;
        			}
        			else if (source != null)
	    		    {
	    				Resources resources = getResources();
	    				
	    				if (resources != null)
	    				{
	    					// A new expander replaces the field so a CANCEL arriving during build
	    					// reaches this one.
	    					playlistExpander = new PlaylistExpander(source.getId(), source.getName());
	        			                        			
		    				if (playlistExpander != null)
		    				{
		    					String[] files = resources.getStringArray(filesResId);
		    					String[] titles = resources.getStringArray(titlesResId);
		    					String[] descriptions = resources.getStringArray(descriptionsResId);
		    					String[] types = resources.getStringArray(typesResId);			    		
				    			
		    					playlist = 
		    							playlistExpander
		    								.setAuthor(source.getAuthor())
		    								.setImage(source.getImage())
		    								.setDescription(source.getDescription())
		    								.setCategory(source.getCategory())
		    								.addTracks(files, titles, descriptions, types)
		    								.build(this);
				    				
		    				}
	    				}
	    			}
	    				    			
	    			// A cancel that lands while build runs is caught here and reported as
	    			// CANCELLED_EXPANDING with the source id, whatever build returned.
	    			if (playlistExpander != null && playlistExpander.isCancelled())
	    			{
	    				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	        			broadcastError(null, id);	    				
	    			}
	    			else
	    			{
		    			if (playlist != null)
		    			{
		    				setStatus(PlaylistStatus.EXPANDED);
		    				
		    				if (playlist != null)
		            		{
		    					// Notify that the playlist was expanded.            					
		            			Intent expandIntent = new Intent();
		        				expandIntent.setAction("com.weldenia.faraqkitir2017.Audio101005.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		        				expandIntent.addCategory(Intent.CATEGORY_DEFAULT);
		        				// The expanded playlist replaces the source as currentPlaylist
		        				// before receivers are told, and the broadcast carries the new
		        				// playlist's id.
		        				currentPlaylist = playlist;
		        				expandIntent.putExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
		        				sendBroadcast(expandIntent);
		            		}
		    				// Saving follows the EXPANDED broadcast, so status moves on to SAVING
		    				// and then SAVED or ERROR_SAVING.
		    				if (saveAfterExpanding)
		    				{
		    					savePlaylist(playlist, name);
		    				}
		    			}
		    			else if (!cancelled)
		    			{
		    				// Reached only when build gave no playlist; the !cancelled test above
		    				// keeps a cancellation already reported at the top from also being
		    				// sent as ERROR_EXPANDING.
		    				setStatus(PlaylistStatus.ERROR_EXPANDING);
		        			broadcastError(null, id);	    				
		    			}
	    			}
        		}
        		else
        		{
        			setStatus(PlaylistStatus.ERROR_EXPANDING);
        			broadcastError(null, null);
        		}
            } 
        	else if ("com.weldenia.faraqkitir2017.Audio101005.PlaylistManager.action.SAVE".equals(action)) 
        	{
        		// handleActionSave
        		setStatus(PlaylistStatus.SAVING);
        		
        		// SAVE writes currentPlaylist; with nothing loaded or expanded, savePlaylist
        		// reports ERROR_SAVING.
        		Playlist playlist = currentPlaylist;
        		String name = intent.getStringExtra("com.weldenia.faraqkitir2017.PlaylistManager.extra.FILENAME");
        		
        		savePlaylist(playlist, name);
            }
        	else if ("com.weldenia.faraqkitir2017.Audio101005.PlaylistManager.action.CANCEL".equals(action)) 
        	{
        		// Cancellation is handled in onStartCommand.
            }
        }
    }
    
    /**
     * Runs on the main thread for each start request, before the intent is queued for
     * onHandleIntent, so a CANCEL acts while the worker is still busy with an earlier request. It
     * sets the flag, stops the current file and expander tasks and asks the service to stop; the
     * intent still goes on to the superclass.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
    	if (intent != null)
        {
        	String action = intent.getAction();
        	if ("com.weldenia.faraqkitir2017.Audio101005.PlaylistManager.action.CANCEL".equals(action)) 
        	{
        		cancelled = true;
        		if (playlistFile != null)
        		{
        			playlistFile.state = TaskState.CANCELLED;
        		}
        		if (playlistExpander != null)
        		{
        			playlistExpander.cancel();
        		}
        		stopSelf();
        	}
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
