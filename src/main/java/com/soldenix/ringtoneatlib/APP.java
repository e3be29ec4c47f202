/*
 * Holds app-wide constants and logging helpers, plus an album-art cache filled on a background
 * thread. getImage answers from a map of soft references. On a miss, or when the reference has
 * been cleared, it queues a request through addProcess and returns a placeholder drawable.
 * ImageThread later looks up the album's art path in the media store, decodes the file, stores it
 * in the map and posts it to the caller's handler. getBaseDirectory creates and remembers a folder
 * on external storage while the storage is mounted.
 */
package com.soldenix.ringtoneatlib;

import android.app.Application;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public final class APP extends Application {
	/**
	 * The RFCOMM server listener and the client socket both use this UUID, so each side finds the
	 * same service record.
	 */
	public static final UUID mUUID = UUID.fromString("BC2852D2-F8C0-11E0-BC1C-41144924019B");

	/**
	 * Connection states of the share page's devices. BTManager.disconnected also tells a
	 * socket's handler STATE_CONNECT_FAIL.
	 */
	public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_DISCONNECTED = 3;
    public static final int STATE_CONNECT_FAIL = 4;
    
    
	public static boolean SUPRESS_OUTPUT = false;
	/**
	 * Stays "android" until onCreate replaces it with the app_type string resource; FirstView
	 * reads it to pick its title and whether to show the in-app button.
	 */
	public static String mAppType = "android";
	
	public static void trace_w(String msg){
		if (SUPRESS_OUTPUT) return;
		Log.w("RING",msg);
	}
	public static void trace_i(String msg){
		if (SUPRESS_OUTPUT) return;
		Log.i("RING",msg);
	}
	/**
	 * Joins every frame, each followed by a newline, into a single log entry.
	 */
	public static void trace_e(StackTraceElement []msg){
		if (SUPRESS_OUTPUT) return;
		String err="";
		for (int i = 0; i < msg.length ;i++ )
			err +=msg[i].toString()+"\n";
		Log.e("RING",err);
	}
    
    
    public static final int PAGE_FIRST = 0;
    public static final int PAGE_SELECT = 1;
    public static final int PAGE_MAKE = 2;
    public static final int PAGE_MANAGER = 3;
    public static final int PAGE_HELP = 4;
    public static final int PAGE_SHARE = 5;
    public static final int PAGE_MAKEHELP = 6;
    
	/**
	 * Keyed by album id. A soft reference lets the runtime reclaim a decoded image under memory
	 * pressure, so a hit can still yield null and must then be reloaded.
	 */
	private HashMap<String,SoftReference<Drawable>> mImageMap = new HashMap<String,SoftReference<Drawable>>();
	/**
	 * Null whenever no loader is running. addProcess sets it and the thread clears it when its
	 * list empties, both under the APP lock.
	 */
	private ImageThread mImgThread = null;
	@Override
	public void onCreate() {
		super.onCreate();
		mAppType = getString(R.string.app_type);
	}

	public boolean sdcardReady(){
	   	String state = Environment.getExternalStorageState();	    
	   	if (!state.equals(Environment.MEDIA_MOUNTED)){
            return false;
	   	}
	   	return true;
	}
	
    private String mBaseDirectory;
    /**
     * Returns null while storage is not mounted; otherwise creates the folder if it is missing and
     * caches its absolute path after the first call.
     */
    public String getBaseDirectory(){
    	if (!sdcardReady()){
    		return null;
    	}
    	if (mBaseDirectory!=null)
    		return mBaseDirectory;    		
    	
        File base_dir = new File(Environment.getExternalStorageDirectory().toString()+"/RingtoneArchtect");
        if (!base_dir.exists()) base_dir.mkdir();
        
        mBaseDirectory = base_dir.getAbsolutePath();
        return mBaseDirectory;
    }
    
    public class ImageInfo{
    	public String mID;
    	public int mPosition;
    	public Handler mHandler;
    	ImageInfo(String id,int pos,Handler hdl){
    		mID = id;
    		mPosition = pos;
    		mHandler = hdl;
    	}
    }
    
    /**
     * Drains the request list on its own thread. add inserts at index 0, so the newest request is
     * loaded first. When the list empties, run clears mImgThread so the next request starts a new
     * thread. The list, mImgThread and mImageMap change only under the APP lock, which addProcess
     * and getImage take on the UI thread.
     */
    public class ImageThread extends Thread{
    	ArrayList<ImageInfo> mImgInfoList = new ArrayList<ImageInfo>();
    	public void run(){
    		ImageInfo info;
    		while (true){
    			synchronized (APP.this){
    				if (mImgInfoList.size()==0){
    					mImgThread = null;
    					return;
    				}
    				// The head is read but not removed, so the entry stays listed while it loads;
    				// the removal below is by identity, which still works after newer requests
    				// shift it.
    				info = mImgInfoList.get(0);
    			}
    			if (info!=null){
    				loadImage(info);
    				synchronized (APP.this){
    					mImgInfoList.remove(info);
    				}
    			}
    		}
    	}
    	public void add(ImageInfo info){
    		mImgInfoList.add(0,info);
    	}
        private void loadImage(ImageInfo info){
            // The message is sent only when the art file exists, so an album without art produces
            // no message and the caller keeps the placeholder.
            Message msg = info.mHandler.obtainMessage();
            if (sdcardReady()){            	
                String selection = MediaStore.Audio.Albums._ID + "=?";
                
                Cursor c = APP.this.getContentResolver().query(
                		MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                        new String[] { MediaStore.Audio.Albums._ID,
                                       MediaStore.Audio.Albums.ALBUM_ART},
                                        selection, new String[] { info.mID }, null);
                String album_art_path = null;
                // The query filters by one album id; column 1 of the first row is the ALBUM_ART
                // path.
                if (c.moveToFirst()){
                    album_art_path = c.getString(1);
                }
                c.close();
                
                if (album_art_path != null)
                {
                    File album_art_file = new File(album_art_path);
                    if ( album_art_file.exists() && msg != null){
                    	Drawable dw = Drawable.createFromPath(album_art_path);
                    	
                    	SoftReference<Drawable> dref = new SoftReference<Drawable>(dw);

                    	synchronized (APP.this){
                    		mImageMap.put(info.mID,dref);
                    	}
                    	// what carries the album id as an integer, obj the drawable and arg1 the
                    	// position the caller passed, so the handler can update the right row.
                    	msg.what =  Integer.valueOf(info.mID);
                    	msg.obj = dw;
                    	msg.arg1 = info.mPosition;
                    	msg.arg2 = 0;
                    	info.mHandler.sendMessage(msg);
                    }
                }         	
            }   	
        	
        } 
    }
    private synchronized void addProcess(String id,int position,Handler hdl){
    	ImageInfo info = new ImageInfo(id,position,hdl);
    	// The check and the thread's own exit decision both run under the APP lock, so a request
    	// is never added to a thread that has already chosen to stop.
    	if (mImgThread==null){
    		mImgThread = new ImageThread();
    		mImgThread.add(info);
    		mImgThread.start();
    	}
    	else{
    		mImgThread.add(info);
    	}
    }
    
    public synchronized Drawable getImage(String mID,int position,Handler mHandle){
    	// Example: the first call for id "5" finds no entry, queues a load and returns no_image;
    	// once the loader has posted, later calls return the cached drawable until the runtime
    	// clears it.
    	SoftReference<Drawable> dref = mImageMap.get(mID);
        if (dref!=null){
        	Drawable dw = dref.get();
        	if (dw!=null){
        		return dw;
        	}
        	else{
        		// Drops the cleared reference before requeueing, so the map holds only live or
        		// pending entries.
        		mImageMap.remove(mID);
        		addProcess(mID,position,mHandle);
        	}      		
        }
        else{
        	addProcess(mID,position,mHandle);
        }
    	// Every miss returns this placeholder; the real image arrives later through the handler.
    	Drawable dw = this.getResources().getDrawable(R.drawable.no_image);
    	
    	
    	
    	return dw;
    }    
    
}
