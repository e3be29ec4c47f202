/*
 * Lists the audio files whose path contains "mp3" and that the media store flags as ringtones,
 * alarms or notifications, one list per kind, and lets the user play, delete or (for ringtones and
 * notifications) set each file as a default. onResume clears the three adapters and queries the
 * media store on a worker thread. Each row, and then one layout pass, is posted through _Handler,
 * so adapter and view changes run on the thread that built the page and in query order. Row taps
 * and row buttons lead into clickProcess, changeProcess and deleteProcess. All playback shares one
 * MediaPlayer, and mLastPlayingPath records which file it holds; the call listener, onPause and
 * onDelete clear it whenever they stop playback.
 */
package com.soldenix.ringtoneatlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * Relies on MyView having set mMain and mApp before this constructor's body runs, and acts as the
 * item-click listener for all three lists.
 */
public class ManagerPage extends MyView implements View.OnClickListener, AdapterView.OnItemClickListener {
	private MediaPlayer mPlayer;
	/**
	 * The quoted fourth entry is selected as a SQL string literal, so every row returns the
	 * collection URI as text; onResume appends the row's id to it to build the item URI.
	 */
	private static final String[] EXTERNAL_COLUMNS = new String[] {
		MediaStore.Audio.Media._ID,
		MediaStore.Audio.Media.DATA,
		MediaStore.Audio.Media.TITLE,
		"\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "\"",
	};
	
	/**
	 * Same column layout as EXTERNAL_COLUMNS, with the internal collection URI as the literal
	 * fourth column.
	 */
	private static final String[] INTERNAL_COLUMNS = new String[] {
			MediaStore.Audio.Media._ID,	
			MediaStore.Audio.Media.DATA,
			MediaStore.Audio.Media.TITLE,
			"\"" + MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "\"",
	};
	
    /**
     * Stays null until takeTelephone registers the call-state listener; the null check there keeps
     * registration to once per page.
     */
    private TelephonyManager mTelMgr = null;
    
    /**
     * Holds the path the player has loaded and started; an empty string means nothing is loaded,
     * so play() will reload on the next tap.
     */
    private String mLastPlayingPath = "";
	private TextView mNoItem;
	private LinearLayout mRingLayout;
	private LinearLayout mAlarmLayout;
	private LinearLayout mNotificationLayout;
	private MgrListAdapter mRingAdatper;
	private MgrListAdapter mAlarmAdatper;
	private MgrListAdapter mNotificationAdatper;
	private ListView mRingList;
	private ListView mAlarmList;
	private ListView mNotificationList;
	
	/**
	 * Bound to the looper of the thread that constructs the page, so runnables posted from the
	 * query thread run there.
	 */
	private Handler _Handler = new Handler();

    public ManagerPage(Context context) {
    	super(context);
		// Runs before mPlayer is created, which is why the call listener checks mPlayer for null.
		takeTelephone();
		
        LayoutInflater.from(context).inflate(R.layout.manager_page, this, true);
        
        mNoItem = (TextView) this.findViewById(R.id.no_list);
        mRingLayout = (LinearLayout) this.findViewById(R.id.ring);
        mAlarmLayout = (LinearLayout) this.findViewById(R.id.alarm);
        mNotificationLayout = (LinearLayout) this.findViewById(R.id.noti);
        
        // Each adapter gets mMain as its Context; getView later casts that Context to Activity to
        // inflate rows.
        mRingAdatper = new MgrListAdapter(mMain);
        mAlarmAdatper = new MgrListAdapter(mMain);
        mNotificationAdatper = new MgrListAdapter(mMain);
        
        mRingList = (ListView) this.findViewById(R.id.ring_list);
        mRingList.setSelector(R.drawable.list_selector);
        mRingList.setAdapter(mRingAdatper);
        mRingList.setOnItemClickListener(this);
        // Single-choice mode unchecks the previous row of the same list when a row is checked;
        // clickProcess clears the other two lists itself.
        mRingList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
        mAlarmList = (ListView) this.findViewById(R.id.alarm_list);
        mAlarmList.setSelector(R.drawable.list_selector);
        mAlarmList.setAdapter(mAlarmAdatper);
        mAlarmList.setOnItemClickListener(this);
        mAlarmList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
        mNotificationList = (ListView) this.findViewById(R.id.noti_list);
        mNotificationList.setSelector(R.drawable.list_selector);
        mNotificationList.setAdapter(mNotificationAdatper);
        mNotificationList.setOnItemClickListener(this);
        mNotificationList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
        mPlayer = new MediaPlayer();
    }
   
    /**
     * Registers a listener that stops playback on an incoming or active call. Clearing
     * mLastPlayingPath makes the next tap reload the file rather than call start() on a stopped
     * player.
     */
    private void takeTelephone()
    {
        if (mTelMgr == null)
        {
            // Acquire a reference to the system Telephony Manager
            mTelMgr = (TelephonyManager) mMain.getSystemService(Context.TELEPHONY_SERVICE);
           
            // Stop playback when a call comes in or is active
            mTelMgr.listen(new PhoneStateListener()
                    {
                        @Override
                        public void onCallStateChanged(int state, String incomingNumber)
                        {
                            if(mPlayer == null)    return;
                            switch (state)
                            {
                            case TelephonyManager.CALL_STATE_RINGING :
                                mPlayer.stop();
                                mLastPlayingPath = "";
                                    break;
                            case TelephonyManager.CALL_STATE_OFFHOOK :
                                mPlayer.stop();
                                mLastPlayingPath = "";
                                    break;
                            // Nothing resumes when the call ends; the user must tap again.
                            case TelephonyManager.CALL_STATE_IDLE :
                                    break;
                            }
                        }
                    }, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }
    
    // type: 0 = ringtone, 1 = alarm, 2 = notification
    private void addToList(final int type, final String title, final String path, final Uri uri) {
    	
        // Posted because this is called from the query thread; adapter and visibility changes then
        // happen on _Handler's thread. A type other than 0, 1 or 2 adds nothing.
        _Handler.post(new Runnable() {
        	public void run() {
        		RingData rd = new RingData(title, path, uri);
        		if(type == 0) {
                    mRingAdatper.add(rd);
                    // The section becomes visible once it holds a row; alignLayout hides it again
                    // if it ends up empty.
                    mRingLayout.setVisibility(VISIBLE);
        		}
        		else if(type == 1) {
                    mAlarmAdatper.add(rd);
                    mAlarmLayout.setVisibility(VISIBLE);
        		}
        		else if(type == 2) {
                    mNotificationAdatper.add(rd);
                    mNotificationLayout.setVisibility(VISIBLE);
        		}        		
        	}
        });
    }
    
	/**
	 * Shows the "no items" text first and hides it again if any list has rows. Each non-empty list
	 * gets a fixed height of one banner50 row per item, so it shows every row at once; for
	 * example, 3 rows with a banner50 of 120 px gives a height of 360 px. An empty section is
	 * hidden. Because the work is posted after the rows are added, it runs after them.
	 */
	private void alignLayout() {
	        	_Handler.post(new Runnable() {
	            	public void run() {
	            		mNoItem.setVisibility(VISIBLE);

	            		int cnt = mRingAdatper.getCount();
	            		if(cnt > 0) {
	            			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mRingList.getLayoutParams();
	            			param.height = mMain.getResources().getDimensionPixelSize(R.dimen.banner50) * cnt;
	            			mRingList.setLayoutParams(param);
	            			mNoItem.setVisibility(GONE);
	            		}
	            		else {
	                        mRingLayout.setVisibility(GONE);
	            		}
	            		
	            		cnt = mAlarmAdatper.getCount();
	            		if(cnt > 0) {
	            			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mAlarmList.getLayoutParams();
	            			param.height = mMain.getResources().getDimensionPixelSize(R.dimen.banner50) * cnt;
	            			mAlarmList.setLayoutParams(param);
	            			mNoItem.setVisibility(GONE);
	            		}
	            		else {
	            			mAlarmLayout.setVisibility(GONE);
	            		}
	            		
	            		cnt = mNotificationAdatper.getCount();
	            		if(cnt > 0) {
	            			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mNotificationList.getLayoutParams();
	            			param.height = mMain.getResources().getDimensionPixelSize(R.dimen.banner50) * cnt;
	            			mNotificationList.setLayoutParams(param);
	            			mNoItem.setVisibility(GONE);
	            		}
	            		else {
	            			mNotificationLayout.setVisibility(GONE);
	            		}
	            	}
	        	});
	}

    /**
     * The same path toggles between pause and resume. A new path stops and resets the player, then
     * loads it synchronously with prepare() and starts it. The path is recorded only after start()
     * succeeds, so after a failed load the toast is shown and the next tap tries the load again.
     */
    public void play(String path) {
	    	if(mLastPlayingPath.equals(path)) {
	    		if(mPlayer.isPlaying()) {
	    			mPlayer.pause();
	    		}
		    	else {
					mPlayer.start();
		    	}
	    	}
	    	else {
	    		mPlayer.stop();
	    		mPlayer.reset();
	    		// The reset player holds no file until the new one loads.
	    		mLastPlayingPath = "";
	    		try {
	    			mPlayer.setDataSource(path);
	    			mPlayer.prepare();
	    			mPlayer.start();
	    			mLastPlayingPath = path;
	    		} catch (Exception e) {
	    			Toast.makeText(mMain, mMain.getString(R.string.play_fail), Toast.LENGTH_SHORT).show();
	    		}
	    	}
    }
    
    /**
     * Passes the item's content URI as the intent data and starts the contact picker with request
     * code 2; any exception is printed and otherwise ignored.
     */
    private void chooseContactForRingtone(Uri uri) {
		try {
			Intent intent = new Intent(mMain, ChooseContactActivity.class);
	    	intent.setData(uri);
	    	
			mMain.startActivityForResult(intent, 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * What happens depends on which list the row came from. For ringtones a dialog offers actions,
     * and the handler reads the chosen button id from arg1. For notifications a yes/no dialog sets
     * the system default. Alarm rows do nothing here, since getView hides their menu button.
     */
    public void changeProcess(ListView parent, int position) {
    	final RingData rd = (RingData)parent.getAdapter().getItem(position);
    	
		if(parent == mRingList) {
			   Handler handler = new Handler() {
		        	@Override
		        	public void handleMessage(Message response) {
		        		int actionId = response.arg1;				
		        		switch(actionId) {
		        		case R.id.button_make_default:
							// Uses the row's content URI, not its file path, as the new default
							// ringtone.
							RingtoneManager.setActualDefaultRingtoneUri(mMain, RingtoneManager.TYPE_RINGTONE, rd.mUri);
			    			Toast.makeText (mMain, R.string.default_ringtone_success_message, Toast.LENGTH_SHORT).show();
			    			break;
		        		case R.id.button_choose_contact:
		        			chooseContactForRingtone(rd.mUri);
		        			break;
		        		}
		        	}
		        };

		        // The message is bound to the local handler, so the dialog's response reaches the
		        // switch above.
		        Message message = Message.obtain(handler);
		        AfterSaveActionDialog dlog = new AfterSaveActionDialog(mMain, message, true);
		        dlog.show();
    		}
    		else if(parent == mNotificationList) {
              // Not cancelable, so the dialog closes only through yes or no; only yes changes the
              // default notification sound.
              new AlertDialog.Builder(mMain)
              .setTitle(R.string.alert_title_noti_change)
              .setMessage(R.string.set_default_notification)
              .setPositiveButton(R.string.alert_yes_button, new DialogInterface.OnClickListener(){
                 @Override
                 public void onClick(DialogInterface dialog, int whichButton) {
					RingtoneManager.setActualDefaultRingtoneUri(mMain, RingtoneManager.TYPE_NOTIFICATION, rd.mUri);
                 }
              })
              .setNegativeButton(R.string.alert_no_button, new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int whichButton) {
                 }
              })
              .setCancelable(false)
              .show();
    		}				
	}
				
	/**
	 * Asks for confirmation first; on yes the item is removed from the adapter backing the list it
	 * came from. Back or no leaves everything unchanged.
	 */
	public void deleteProcess(final ListView parent, int position) {
		final RingData rd = (RingData)parent.getAdapter().getItem(position);
        new AlertDialog.Builder(mMain)
        .setTitle(mMain.getString(R.string.delete_title))
        .setMessage(mMain.getString(R.string.delete))
        .setPositiveButton(R.string.alert_yes_button, new DialogInterface.OnClickListener(){
           @Override
           public void onClick(DialogInterface dialog, int whichButton) {
				onDelete((MgrListAdapter) parent.getAdapter(), rd);
           }
        })
        .setNegativeButton(R.string.alert_no_button, new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int whichButton) {
           }
        })
        .setCancelable(true)
        .show();
    }
    
    /**
     * Does nothing but show an error toast when mApp reports the SD card not ready. Otherwise the
     * file, its media-store row and its list entry are removed, in that order, and the lists are
     * resized.
     */
    public void onDelete(MgrListAdapter apt, RingData rd) {
		if(!mApp.sdcardReady()) {
			Toast.makeText(mMain, mMain.getString(R.string.file_delete_error), Toast.LENGTH_SHORT).show();
		}
		else {
			String path = rd.mPath;
			Uri uri = rd.mUri;

			// Stops the player only if it is playing this very file, so deleting another item
			// leaves current playback running.
			if(mPlayer.isPlaying()) {
				if(mLastPlayingPath.equals(path)) {
					mPlayer.stop();
					mLastPlayingPath = "";
				}
			}
			
	        File f = new File(path);
	    	if(f.exists()) {
	    		f.delete();
	    	}

			// Removes the media-store entry even when the file was already gone, so the row does
			// not come back on the next onResume.
			mMain.getContentResolver().delete(uri, null, null);
	
			apt.remove(rd);
			// Re-sizes the lists and hides the section if this was its last item.
			alignLayout();
		}
    }
    
    /**
     * Checks the tapped row, unchecks every checked row in the other two lists so only one row is
     * highlighted across the page, then plays or toggles that row's file. The three branches
     * differ only in which list is tapped and which two are cleared.
     */
    public void clickProcess(ListView parent, int position) {
		if(parent == mRingList) {
			mRingList.setItemChecked(position, true);
			String path;
			
			long[] checkedList;

			checkedList = mAlarmList.getCheckItemIds();
			for(int i=0; i < checkedList.length; i++) {
				// The checked ids are used directly as row positions to uncheck.
				int pos = (int)checkedList[i];
				if(mAlarmList.isItemChecked(pos)) {
					mAlarmList.setItemChecked(pos, false);
				}
			}

			checkedList = mNotificationList.getCheckItemIds();
			for(int i=0; i < checkedList.length; i++) {
				int pos = (int)checkedList[i];
				if(mNotificationList.isItemChecked(pos)) {
					mNotificationList.setItemChecked(pos, false);
				}
			}
			
			// Reads the item from the tapped list's own adapter at the same position.
			path = ((RingData)mRingAdatper.getItem(position)).mPath;
			play(path);
		}
		else if(parent == mAlarmList) {
			mAlarmList.setItemChecked(position, true);
			String path;
			
			long[] checkedList;

			checkedList = mNotificationList.getCheckItemIds();
			for(int i=0; i < checkedList.length; i++) {
				int pos = (int)checkedList[i];
				if(mNotificationList.isItemChecked(pos)) {
					mNotificationList.setItemChecked(pos, false);
				}
			}

			checkedList = mRingList.getCheckItemIds();
			for(int i=0; i < checkedList.length; i++) {
				int pos = (int)checkedList[i];
				if(mRingList.isItemChecked(pos)) {
					mRingList.setItemChecked(pos, false);
				}
			}
			
			path = ((RingData)mAlarmAdatper.getItem(position)).mPath;
			play(path);
		}
		else if(parent == mNotificationList) {
			mNotificationList.setItemChecked(position, true);
			String path;
			
			long[] checkedList;

			checkedList = mAlarmList.getCheckItemIds();
			for(int i=0; i < checkedList.length; i++) {
				int pos = (int)checkedList[i];
				if(mAlarmList.isItemChecked(pos)) {
					mAlarmList.setItemChecked(pos, false);
				}
			}

			checkedList = mRingList.getCheckItemIds();
			for(int i=0; i < checkedList.length; i++) {
				int pos = (int)checkedList[i];
				if(mRingList.isItemChecked(pos)) {
					mRingList.setItemChecked(pos, false);
				}
			}
			
			path = ((RingData)mNotificationAdatper.getItem(position)).mPath;
			play(path);
		}
	}	
    
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    	// Row taps and the row's play button both lead to clickProcess.
    	clickProcess((ListView) parent, position);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();

        // Cleared before the worker thread starts so the new query results do not duplicate the
        // old rows.
        mRingAdatper.clear();
        mAlarmAdatper.clear();
        mNotificationAdatper.clear();

        new Thread() {
            @Override
            public void run() {
            	// Shared by all three queries: the path must contain "mp3" and must not contain
            	// the scratch folder pattern.
            	String[] args = {"%mp3%", "%espeak-data/scratch%"};
                // match ringtone, mp3
    			Cursor c;
    			// Ringtone-flagged files, highest _ID first. Each row's URI is the literal
    			// collection URI plus "/" plus its id, and it is handed to addToList.
    			c = mMain.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, EXTERNAL_COLUMNS, 
    					"(" + MediaStore.Audio.Media.DATA + " LIKE ?) AND (" + MediaStore.Audio.Media.DATA + " NOT LIKE ?) AND is_ringtone=1", args, MediaStore.Audio.Media._ID+" DESC");
    			if(c.moveToFirst()) {
	    			do {
	    				String id = c.getString(0);
	    				String path = c.getString(1);
	    				String title = c.getString(2);
	    				String uri = c.getString(3);
	
	    				addToList(0, title, path, Uri.parse(uri + "/" + id));
	    			} while(c.moveToNext());
    			}
    			c.close();                

    			// Same query for alarm-flagged files, added to list type 1.
    			c = mMain.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, EXTERNAL_COLUMNS, 
    					"(" + MediaStore.Audio.Media.DATA + " LIKE ?) AND (" + MediaStore.Audio.Media.DATA + " NOT LIKE ?) AND is_alarm=1", args, MediaStore.Audio.Media._ID+" DESC");
    			if(c.moveToFirst()) {
	    			do {
	    				String id = c.getString(0);
	    				String path = c.getString(1);
	    				String title = c.getString(2);
	    				String uri = c.getString(3);
	
	    				addToList(1, title, path, Uri.parse(uri + "/" + id));
	    			} while(c.moveToNext());
    			}
    			c.close();                

    			// Same query for notification-flagged files, added to list type 2.
    			c = mMain.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, EXTERNAL_COLUMNS, 
    					"(" + MediaStore.Audio.Media.DATA + " LIKE ?) AND (" + MediaStore.Audio.Media.DATA + " NOT LIKE ?) AND is_notification=1", args, MediaStore.Audio.Media._ID+" DESC");
    			if(c.moveToFirst()) {
	    			do {
	    				String id = c.getString(0);
	    				String path = c.getString(1);
	    				String title = c.getString(2);
	    				String uri = c.getString(3);
	
	    				addToList(2, title, path, Uri.parse(uri + "/" + id));
	    			} while(c.moveToNext());
    			}
    			c.close();                
    			// Posted after every addToList runnable, so the layout pass sees all three lists
    			// filled.
    			alignLayout();
            }
        }.start();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Stops playback when the page pauses and forgets the path, so returning and tapping
        // reloads the file.
        if(mPlayer.isPlaying()) {
        	mPlayer.stop();        	
        	mLastPlayingPath = "";
        }
    }

    @Override
    public void onClick(View v) {
    }
    
    /**
     * One list entry: the title shown in the row, the file path used for playback and deletion,
     * and the content URI used to set defaults and delete from the media store.
     */
    class RingData {
    	public String mTitle;
    	public String mPath;
    	public Uri mUri;
    	
    	public RingData(String t, String p, Uri uri) {
    		mTitle = t;
    		mPath = p;
    		mUri = uri;
    	}
    }
    
    /**
     * Caches a row's views in the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        Button mPlayBtn;
        TextView mText;
        Button mMenuBtn;
        Button mDeleteBtn;
    }
    
    // ============== ListAdapter for Ringtone, Alarm, Notification
    class MgrListAdapter extends ArrayAdapter<RingData> implements OnClickListener {
        
    	MgrListAdapter(Context context) {
			super(context, R.layout.man_item);
			mCtx = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated and wired only when no recycled view is given; otherwise its
			// holder comes from the tag.
			View row=convertView;
			ViewHolder holder = null; 
			
			if(row==null) {
				row = ((Activity) mCtx).getLayoutInflater().inflate(R.layout.man_item, null);
				holder = new ViewHolder();
				holder.mPlayBtn = (Button) row.findViewById(R.id.play_btn);
				holder.mText = (TextView) row.findViewById(R.id.title);
				holder.mMenuBtn = (Button) row.findViewById(R.id.menu_btn);
				holder.mDeleteBtn = (Button) row.findViewById(R.id.delete_btn);
				
				row.setTag(holder);
				holder.mPlayBtn.setOnClickListener(this);
				holder.mMenuBtn.setOnClickListener(this);
				holder.mDeleteBtn.setOnClickListener(this);
			} 
			else {
				holder = (ViewHolder) row.getTag();
			}
			
			// Positions are re-tagged on every bind because a recycled row may now show a
			// different item.
			holder.mPlayBtn.setTag(Integer.valueOf(position));
			holder.mMenuBtn.setTag(Integer.valueOf(position));
			holder.mDeleteBtn.setTag(Integer.valueOf(position));
			
			RingData rd = getItem(position);
			holder.mText.setText(rd.mTitle);
			
			// Remembers the list this adapter draws into; onClick sends button presses for that
			// list. Each adapter is attached to exactly one list.
			mList = (ListView) parent;
			if(mList == mAlarmList) {
				// Alarm rows get no menu button because changeProcess has no alarm action.
				holder.mMenuBtn.setVisibility(GONE);
			}
			
			// The checked row gets the pressed background; the others alternate by position, so
			// rows 0 and 2 use listbg1 and rows 1 and 3 use listbg2.
			if(mList.isItemChecked(position)) {
				row.setBackgroundResource(R.drawable.list_push);
			} else {
				if (position % 2 == 0) {
					row.setBackgroundResource(R.drawable.listbg1);
				} else {
					row.setBackgroundResource(R.drawable.listbg2);
				}
			}
			
			return(row);
		}

		@Override
		public void onClick(View view) {
			 // Picks the action from the button's id and reads the row position from the tag set
			 // in getView.
			 final int id = view.getId();
	         if (id == R.id.play_btn) {
	                final int pos = (Integer) view.getTag();
	                clickProcess(mList, pos);
	         } else if(id == R.id.menu_btn) {
	         		final int pos = (Integer) view.getTag();
	         		changeProcess(mList, pos);
	         }
	         else if(id == R.id.delete_btn) {
	         	final int pos = (Integer) view.getTag();   	
	         	deleteProcess(mList, pos);
	         }
		}
		
		private ListView mList;
    	private Context mCtx;
    }
    

}
