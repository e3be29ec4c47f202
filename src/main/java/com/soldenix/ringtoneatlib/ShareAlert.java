/*
 * Runs one side of a Bluetooth ringtone transfer as a non-cancelable dialog. The sender
 * constructor lists connected sockets, and its send button sends a "type|title|size|duration"
 * request. Once startTransfer is called, a background thread streams the file in 1024-byte chunks
 * through BTManager and posts progress to mHandler, which dismisses the dialog at 100. The
 * receiver constructor parses that request, and its save button opens an output file before
 * replying "ok". writeData then appends each chunk until the announced size is reached, and
 * applyRingtone registers the file in MediaStore. cancelTransfer sets mExit, which the sending
 * loop checks before each chunk.
 */
package com.soldenix.ringtoneatlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothSocket;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class ShareAlert extends AlertDialog implements View.OnClickListener {

	/**
	 * Set to true only by the first constructor; it selects the sender or receiver branch in
	 * onClick and cancelTransfer.
	 */
	private boolean mSender = false;
	private Spinner mSpin;
	private DeviceAdapter mAdapter;
	private Button mSendBtn;
	private Button mCancelBtn;
	private BTManager mManager;
	private SharePage.RingData mRingData;
	private ProgressBar mProgress;
	private TextView mProgText;
	/**
	 * Set by cancelTransfer and checked by the sending thread before each chunk is read.
	 */
	private boolean mExit = false;
	private FileOutputStream mOutStream;
	/**
	 * Running count of received bytes, compared with mFilesize to compute the receive progress.
	 */
	private int dwWrite = 0;
	private Main mMain;
	private String mType;
	private String mTitle;
	private long mFilesize;
	private String mDuration;
	private String mAddr;
	private String mFilePath;
	
	/**
	 * The no-argument Handler is bound to the looper of the thread that creates the dialog, so
	 * progress from the sending thread reaches the views through it; a value of 100 closes the
	 * dialog.
	 */
	private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
        	// progress update from the sending thread
        	if(msg.what == Packet.PT_PROGRESS) {
        		int prog = (Integer)msg.obj;
        		setProgress(prog);
        		
        		if(prog == 100) {
        			dismiss();
        		}
        	}
        }
    };
	
	/**
	 * Sender mode: adds one spinner entry per connected transfer thread, labelled with the remote
	 * device name and holding that thread's socket.
	 */
	protected ShareAlert(Context context, BTManager mgr, SharePage.RingData rd) {
		super(context);
		setCancelable(false);
		
		mManager = mgr;
		mRingData = rd;
		mSender = true;
		
		mMain = (Main)context;
		
		LinearLayout view = new LinearLayout(context);
		LayoutInflater.from(context).inflate(R.layout.choose_device, view, true);
		
		mSpin = (Spinner)view.findViewById(R.id.device);
		mSpin.setPrompt(context.getString(R.string.choose_device));
		mAdapter = new DeviceAdapter(context);
		mSpin.setAdapter(mAdapter);
		
		mProgress = (ProgressBar)view.findViewById(R.id.progress_bar);
		mProgress.setMax(100);
		mProgText = (TextView)view.findViewById(R.id.prog_text);
		
		// 接続済みのデバイスをAdapterに追加する
		for(int i = 0; i < mgr.getConnectedDeviceCount(); i++) {
			BTTransferThread thread = mManager.get(i);
			BTInfo bt = new BTInfo(thread.mmSocket, thread.mmSocket.getRemoteDevice().getName());
			mAdapter.add(bt);
		}
		
		mSendBtn = (Button)view.findViewById(R.id.send_btn);
		mSendBtn.setOnClickListener(this);
		
		mCancelBtn = (Button)view.findViewById(R.id.cancel_btn);
		mCancelBtn.setOnClickListener(this);
		
		setView(view);
	}
	
	/**
	 * Receiver mode: msg is the peer's request text, and addr is where the ok or cancel replies
	 * go; the disabled spinner only shows the incoming title.
	 */
	protected ShareAlert(Context context, BTManager mgr, String msg, String name, String addr) {
		super(context);
		setCancelable(false);
		mMain = (Main)context;
		mManager = mgr;
		mAddr = addr;
		
		LinearLayout view = new LinearLayout(context);
		LayoutInflater.from(context).inflate(R.layout.choose_device, view, true);
		
		TextView tv = (TextView)view.findViewById(R.id.choose_text);
		tv.setText(context.getString(R.string.share_save));
		
		mSpin = (Spinner)view.findViewById(R.id.device);
		mSpin.setPrompt(context.getString(R.string.choose_device));
		mSpin.setEnabled(false);
		mAdapter = new DeviceAdapter(context);
		mSpin.setAdapter(mAdapter);
		
		// type|title|filesize|duration
		String[] ary = msg.split("\\|", -1);
		mType = ary.length > 0 ? ary[0] : "";
		mTitle = ary.length > 1 ? ary[1] : "";
		mFilesize = ary.length > 2 ? parseFilesize(ary[2]) : 0;
		mDuration = ary.length > 3 ? ary[3] : "";
		
		mProgress = (ProgressBar)view.findViewById(R.id.progress_bar);
		mProgress.setMax(100);
		mProgText = (TextView)view.findViewById(R.id.prog_text);
		
		BTInfo bt = new BTInfo(null, mTitle);
		mAdapter.add(bt);
		
		mSendBtn = (Button)view.findViewById(R.id.send_btn);
		mSendBtn.setOnClickListener(this);
		
		mSendBtn.setText(context.getString(R.string.file_save_button_save));
		
		mCancelBtn = (Button)view.findViewById(R.id.cancel_btn);
		mCancelBtn.setOnClickListener(this);
		
		setView(view);
	}
	
	/**
	 * Trims and parses the text, mapping negative or unparsable values to 0, e.g. " 2048 " gives
	 * 2048, while "-5" and "abc" give 0.
	 */
	private static long parseFilesize(String value) {
		try {
			long size = Long.parseLong(value.trim());
			return size < 0 ? 0 : size;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	
	private boolean bSending = false;
	/**
	 * Ignores the call while bSending is set; otherwise it streams the file on a new thread.
	 */
	private void sendTransfer(final BluetoothSocket socket) {
		if(bSending) return;
		
		new Thread() {

			public void run() {
				File f = new File(mRingData.mPath);
				long size = f.length();
				try {
					bSending = true;
					FileInputStream in = new FileInputStream(f);
					long sended = 0;
					
					byte read_buf[] = new byte[1024];
					while(true) {
						if(mExit) {
							break;
						}
						int nRead = in.read(read_buf, 0, 1024);
						if(nRead <= 0) {
							break;
						}
						
						// Copying to nRead bytes keeps a short last chunk from carrying stale
						// bytes from the previous read.
						mManager.send(socket, Packet.PT_DATA, Arrays.copyOf(read_buf, nRead));
						
						sended += nRead;
						// Progress is posted only when the total is an exact multiple of 10240,
						// i.e. every tenth full chunk. For a 51200-byte file this gives 20, 40,
						// 60, 80, then 100. After a short chunk the total never hits a multiple
						// again.
						if(sended % 10240 == 0) {
							Message msg = mHandler.obtainMessage();
							if (msg != null) {
								// The sum is a long, so sended * 100 does not overflow for large
								// files.
								int prog = (int)(sended * 100 / size);

						        msg.what = Packet.PT_PROGRESS;
						        msg.obj = prog;
						        mHandler.sendMessage(msg);
							}
						}
					}
					in.close();
					
					// This final 100 is posted even when mExit ended the loop early, but not after
					// an exception.
					Message msg = mHandler.obtainMessage();
			        if (msg != null) {
			            msg.what = Packet.PT_PROGRESS;
			            msg.obj = 100;
			            mHandler.sendMessage(msg);
			        }
				} catch(Exception e) {
					e.printStackTrace();
				}
				// This runs after the catch as well, so a failed send still clears the flag.
				bSending = false;
			}
		}.start();
	}
	
	/**
	 * Returning false keeps the search key from acting while the dialog is open.
	 */
	@Override
	public boolean onSearchRequested() {
		return false;
	}
	
	/**
	 * Picks the folder by mType (alarms, notifications, otherwise ringtones) and keeps only the
	 * letters and digits of the title, so "My Song!" becomes "MySong". It then tries MySong.mp3,
	 * MySong1.mp3 … MySong99.mp3. If all exist it returns null, and opening that path in onClick
	 * fails into the cancel branch.
	 */
	private String makeRingtoneFilename(String title) {
		String parentdir = Environment.getExternalStorageDirectory() + "/media/audio/ringtones";

		// Create the parent directory
		if(mType.equals("alarm")) {
			parentdir = Environment.getExternalStorageDirectory() + "/media/audio/alarms";
		} else if(mType.equals("notification")) {
			parentdir = Environment.getExternalStorageDirectory() + "/media/audio/notifications";
		}

		File parentDirFile = new File(parentdir);
		parentDirFile.mkdirs();
		// If we can't write to that special path, try just writing 
		// directly to the sdcard
		if (!parentDirFile.isDirectory()) {
			parentdir = "/sdcard";
		}

		// Turn the title into a filename
		String filename = "";
		int i;
		for (i = 0; i < title.length(); i++) {
			if (Character.isLetterOrDigit(title.charAt(i))) {
				filename += title.charAt(i);
			}
		}

		// Try to make the filename unique
		String path = null;
		String extension = ".mp3";
		for (i = 0; i < 100; i++) {
			String testPath;
			if (i > 0)
				testPath = parentdir + "/" + filename + i + extension;
			else
				testPath = parentdir + "/" + filename + extension;

			try {
				// Opening for reading throws when the file is absent, so a failure means the name
				// is free.
				new RandomAccessFile(new File(testPath), "r").close();
			} catch (Exception e) {
				// Good, the file didn't exist
				path = testPath;
				break;
			}
		}

		return path;
	}
	
	@Override
	public void onClick(View v) {
		if(v == mSendBtn) {
			// The output file is opened before "ok" is sent, so incoming chunks have a stream to
			// go to; without one the transfer is refused.
			if(!mSender) {
				mSendBtn.setEnabled(false);
				String path = makeRingtoneFilename(mTitle);
				try {
					File file = new File(path);
					mOutStream = new FileOutputStream(file);
					mFilePath = path;
				} catch(Exception e) {
					Toast.makeText(getContext(), getContext().getString(R.string.file_write_error), Toast.LENGTH_SHORT).show();
					mManager.send(mAddr, Packet.PT_RESPONSE_CANCEL, "cancel");
					dismiss();
					return;
				}
				
				mManager.send(mAddr, Packet.PT_RESPONSE_OK, "ok");
			} else {
				// The request uses the file's current length on disk, in the same field order the
				// receiver constructor splits.
				mSendBtn.setEnabled(false);
				BTInfo info = (BTInfo)mSpin.getSelectedItem();
				
				File f = new File(mRingData.mPath);
				if(f.exists()) {
					String fsize = Long.toString(f.length());
					String msg = mRingData.mType + "|" + mRingData.mTitle + "|"
						+ fsize + "|" + mRingData.mDuration;
				
					mManager.send(info.mSocket, Packet.PT_SEND_REQUEST, msg);
				} else {
					Toast.makeText(getContext(), getContext().getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
					this.dismiss();
				}
			}
		} else if(v == mCancelBtn) {
			// The receiver closes any open output, keeping its partial file; the sender notifies
			// the currently selected socket.
			if(!mSender) {
				mManager.send(mAddr, Packet.PT_RESPONSE_CANCEL, "cancel");
				closeOutput();
			} else {
				BTInfo info = (BTInfo)mSpin.getSelectedItem();
				mManager.send(info.mSocket, Packet.PT_RESPONSE_CANCEL, "cancel");
			}
			dismiss();
		}
	}
	
	/**
	 * Called from both the handler and writeData, and it updates the bar and the percentage text
	 * together.
	 */
	public synchronized void setProgress(int progress) {
		mProgress.setProgress(progress);
		mProgText.setText(String.format("%d%%", progress));
	}
	
	/**
	 * The toast text differs by role; only the receiver has an output stream to close.
	 */
	public void cancelTransfer() {
		mExit = true;
		if(mSender) {
			Toast.makeText(getContext(), getContext().getString(R.string.refuse_transfer), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getContext(), getContext().getString(R.string.cancel_transfer), Toast.LENGTH_SHORT).show();
			closeOutput();
		}
		dismiss();
	}
	
	// A cancelled receive keeps what was written so far and takes no more.
	private void closeOutput() {
		try {
			if(mOutStream != null) mOutStream.close();
		} catch(Exception e) {
		}
	}
	
	/**
	 * Streams to the socket of whichever spinner item is selected at the time of the call.
	 */
	public void startTransfer() {
		mSendBtn.setEnabled(false);
		BTInfo info = (BTInfo)mSpin.getSelectedItem();
		sendTransfer(info.mSocket);
	}
	
	/**
	 * Expects mOutStream to have been opened by the save button. Any exception is caught and
	 * ignored, so a failed chunk is not counted.
	 */
	public void writeData(byte[] buf) {
		try {
			mOutStream.write(buf);
			dwWrite += buf.length;
			// Example: 51200 of 102400 bytes gives 50. With an unknown size (0) the first chunk
			// gives 100. Reaching 100 closes the stream and registers the file.
			int progress = mFilesize > 0 ? (int)(dwWrite * 100L / mFilesize) : 100;
			setProgress(progress);

			if(progress >= 100) {
				mOutStream.close();
				
				applyRingtone();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Inserts the saved file into MediaStore, with the ringtone, notification and alarm flags set
	 * from mType. Alarms get a toast. Notifications get a yes/no prompt to become the default. Any
	 * other type opens AfterSaveActionDialog.
	 */
	private void applyRingtone() {
		String mimeType = "audio/mpeg";
		String artist = getContext().getString(R.string.artist_name);

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, mFilePath);
		values.put(MediaStore.MediaColumns.TITLE, mTitle);
		// This records the size announced in the request, not the count of bytes actually written.
		values.put(MediaStore.MediaColumns.SIZE, mFilesize);
		values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
		values.put(MediaStore.Audio.Media.ARTIST, artist);
		values.put(MediaStore.Audio.Media.DURATION, mDuration);
		values.put(MediaStore.Audio.Media.IS_RINGTONE, mType.equals("ringtone"));
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, mType.equals("notification"));
		values.put(MediaStore.Audio.Media.IS_ALARM, mType.equals("alarm"));
		
		Uri newUri =
		  mMain.getContentResolver().insert(
		        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
		        values);
		
		if (mType.equals("alarm")) {
			Toast.makeText(mMain, R.string.save_success_message, Toast.LENGTH_SHORT).show();
		} else if (mType.equals("notification")) {
			new AlertDialog.Builder(mMain)
				.setTitle(R.string.alert_title_success)
				.setMessage(R.string.set_default_notification)
				.setPositiveButton(R.string.alert_yes_button, new DialogInterface.OnClickListener() {
	
					public void onClick(DialogInterface dialog, int whichButton) {
						RingtoneManager.setActualDefaultRingtoneUri(mMain, RingtoneManager.TYPE_NOTIFICATION, newUri);
					}
					
				})
				.setNegativeButton(R.string.alert_no_button, new DialogInterface.OnClickListener() {
	
					public void onClick(DialogInterface dialog, int whichButton) {
					}
					
				})
				.setCancelable(false)
				.show();
			// Returning here skips refreshSharePage and this method's dismiss for notifications.
			return;
		} else {
			// Receives the message handed to AfterSaveActionDialog, whose arg1 holds the id of the
			// chosen button.
			Handler handler = new Handler() {
	
				public void handleMessage(Message response) {
					int actionId = response.arg1;
	
					switch (actionId) {
						case R.id.button_make_default:
							RingtoneManager.setActualDefaultRingtoneUri(mMain, RingtoneManager.TYPE_RINGTONE, newUri);
					   		Toast.makeText(mMain, R.string.default_ringtone_success_message, Toast.LENGTH_SHORT).show();
							break;
						case R.id.button_choose_contact:
							chooseContactForRingtone(newUri);
							break;
						default:
							break;
					}
				}
			};
			
			Message message = Message.obtain(handler);
			AfterSaveActionDialog dlog = new AfterSaveActionDialog(mMain, message, false);
			dlog.show();
		}
		
		mMain.refreshSharePage();
        
        dismiss();
	}
	
	/**
	 * Opens ChooseContactActivity with the new media URI as its data and request code 2; failures
	 * are only printed.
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
	 * A spinner entry pairing a socket with its label; in receiver mode the socket is null and the
	 * label is the title.
	 */
	class BTInfo {
		BTInfo(BluetoothSocket so, String name) {
			mSocket = so;
			mName = name;
		}
		public BluetoothSocket mSocket;
		public String mName;
	}
	
	/**
	 * Rows use dv_item and show mName, reusing convertView through a ViewHolder tag; the context
	 * must be an Activity for the inflater cast.
	 */
	class DeviceAdapter extends ArrayAdapter<BTInfo> implements SpinnerAdapter {

		DeviceAdapter(Context context) {
			super(context, R.layout.dv_item);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewHolder holder;

			if (row == null) {
				row = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.dv_item, null);

				holder = new ViewHolder();
				holder.mText = (TextView)row.findViewById(R.id.title);
				
				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}
			
			BTInfo device = getItem(position);
			holder.mText.setText(device.mName);
			return row;
		}
		
		@Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// The drop-down list reuses the same row layout as the closed spinner.
			return getView(position, convertView, parent);
        }
		
		class ViewHolder {
			TextView            mText;
		}
	}
}
