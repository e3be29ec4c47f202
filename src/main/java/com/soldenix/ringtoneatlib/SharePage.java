/*
 * Lists nearby Bluetooth devices that advertise object transfer and the phone's ringtone, alarm
 * and notification sounds, and sends a chosen sound to a connected device. onResume starts the
 * BTManager server, rebuilds the device list from bonded devices and starts discovery only when
 * none qualify. It also reloads the three sound lists on a background thread, and alignLayout
 * sizes them afterwards. BTManager reports connection and transfer events back as Bundles posted
 * to mHandler. Those events update each entry's connect state and drive the single ShareAlert held
 * in mDialog; onPause cancels discovery and closes the server.
 */
package com.soldenix.ringtoneatlib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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

import java.util.Set;

/**
 * One listener serves both buttons and all four lists; onItemClick tells the device list from the
 * sound lists by the parent it receives.
 */
public class SharePage extends MyView implements View.OnClickListener, AdapterView.OnItemClickListener {
	private Button mFindBtn;
	private Button mReceiveBtn;
	private ListView mBTList;
	private TextView mNoDevice;
	private BTAdapter mBTListAdapter;
	private BluetoothAdapter mBTAdapter;
	private LinearLayout mLoading;
	/**
	 * At most one ShareAlert is kept; a new send request or a new share dismisses the old one
	 * first, and transfer packets are forwarded only to this one.
	 */
	private ShareAlert mDialog;
	/**
	 * Built in the constructor with mHandler, which already exists because field initializers run
	 * before the constructor body.
	 */
	private final BTManager mManager;
    private TextView mNoItem;
    private LinearLayout mRingLayout;
	private LinearLayout mAlarmLayout;
    private LinearLayout mNotificationLayout;
	private ShareListAdapter mRingAdatper;
	private ShareListAdapter mAlarmAdatper;
	private ShareListAdapter mNotificationAdatper;
	private ListView mRingList;
	private ListView mAlarmList;
	private ListView mNotificationList;
	
	/**
	 * Cursor reads use indexes 1 to 3 (data, title, duration); the last entry is the content URI
	 * in quotes, so every row carries it as a constant text column.
	 */
	private static final String[] EXTERNAL_COLUMNS = { MediaStore.MediaColumns._ID,
		MediaStore.MediaColumns.DATA,
		MediaStore.MediaColumns.TITLE,
		MediaStore.Audio.Media.DURATION,
		"\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "\"" };
	private static final String[] INTERNAL_COLUMNS = { MediaStore.MediaColumns._ID,
		MediaStore.MediaColumns.DATA,
		MediaStore.MediaColumns.TITLE,
		MediaStore.Audio.Media.DURATION,
		"\"" + MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "\"" };	

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the view, so
	 * handleMessage and every Runnable posted here run on that thread; addToList and alignLayout
	 * rely on this to touch views from the loader thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			Bundle bd;
			byte [] data;
			BluetoothDevice sender;
			BTClass cls;
			int type;

			bd = (Bundle)msg.obj;
			// Messages whose obj is not a Bundle carrying an action are not processed; "transfer"
			// Bundles carry type, data and sender, the rest carry device.
			if(bd == null) return;
			
			String action = bd.getString("action");
			if(action.equals("transfer")) {
				type = bd.getInt("type");
				data = bd.getByteArray("data");
				sender = bd.getParcelable("sender");
				if(type == Packet.PT_SEND_REQUEST) {			// transfer request
					if(mDialog != null) {
						mDialog.dismiss();
						mDialog = null;
					}
					// The request's bytes become the text shown with the sender's name and
					// address.
					mDialog = new ShareAlert(getContext(), mManager, new String(data), sender.getName(), sender.getAddress());
					mDialog.show();
				} else if(type == Packet.PT_RESPONSE_CANCEL) {	// transfer cancelled
					if(mDialog != null) {
						mDialog.cancelTransfer();
					}
				} else if(type == Packet.PT_RESPONSE_OK) {	// transfer started
					if(mDialog != null) {
						mDialog.startTransfer();
					}
				} else if(type == Packet.PT_DATA) {	// transfer data
					if(mDialog != null) {
						mDialog.writeData(data);
					}
				}
			}
			else {
				BluetoothDevice device = bd.getParcelable("device");
				// Null when the device has no entry in the list.
				cls = findDevice(device);
				// An unknown device is added directly as connected, skipping addDevice's
				// object-transfer check and list-height update.
				if(action.equals("accepted") || action.equals("connected")) {
					if(cls != null) {
						cls.mConnectState = APP.STATE_CONNECTED;
						mBTListAdapter.notifyDataSetChanged();
					}
					else {
						cls = new BTClass(device, APP.STATE_CONNECTED);
						mBTListAdapter.add(cls);							
					}
				} else if(action.equals("disconnected")) {
					if(cls != null) {
						cls.mConnectState = APP.STATE_DISCONNECTED;
						mBTListAdapter.notifyDataSetChanged();
						if(mDialog != null) {
							mDialog.dismiss();
							mDialog = null;
						}
					}
				} else if(action.equals("connect_fail")) {
					if(cls != null) {
						cls.mConnectState = APP.STATE_CONNECT_FAIL;
						mBTListAdapter.notifyDataSetChanged();
						if(mDialog != null) {
							mDialog.cancelTransfer();
						}
					}
				}
			}
		}
	};

	public SharePage(Context context) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.bluetooth_share, this, true);

		mNoDevice = (TextView)findViewById(R.id.no_device);
		mLoading = (LinearLayout)findViewById(R.id.loading);
		mFindBtn = (Button)findViewById(R.id.refresh);
		mFindBtn.setOnClickListener(this);
		mReceiveBtn = (Button)findViewById(R.id.receive);
		mReceiveBtn.setOnClickListener(this);

		mBTList = (ListView)findViewById(R.id.bt_list);
		mBTList.setSelector(R.drawable.list_selector);
		mBTList.setOnItemClickListener(this);
		mBTListAdapter = new BTAdapter(context);
		mBTList.setAdapter(mBTListAdapter);

		// Null on hardware without Bluetooth; onResume checks this and leaves the page.
		mBTAdapter = BluetoothAdapter.getDefaultAdapter();
		mManager = new BTManager(mHandler, mBTAdapter);
		
        mNoItem = (TextView)findViewById(R.id.no_list);
		mRingLayout = (LinearLayout)findViewById(R.id.ring);
		mAlarmLayout = (LinearLayout)findViewById(R.id.alarm);
		mNotificationLayout = (LinearLayout)findViewById(R.id.noti);
		// Built with mMain because getView casts its context to Activity to get an inflater.
		mRingAdatper = new ShareListAdapter(mMain);
		mAlarmAdatper = new ShareListAdapter(mMain);
		mNotificationAdatper = new ShareListAdapter(mMain);
		mRingList = (ListView)findViewById(R.id.ring_list);
		mRingList.setSelector(R.drawable.list_selector);
		mRingList.setAdapter(mRingAdatper);
		mRingList.setOnItemClickListener(this);
		// Single choice lets ShareListAdapter.getView paint the checked row with list_push.
		mRingList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mAlarmList = (ListView)findViewById(R.id.alarm_list);
		mAlarmList.setSelector(R.drawable.list_selector);
		mAlarmList.setAdapter(mAlarmAdatper);
		mAlarmList.setOnItemClickListener(this);
		mAlarmList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mNotificationList = (ListView)findViewById(R.id.noti_list);
		mNotificationList.setSelector(R.drawable.list_selector);
		mNotificationList.setAdapter(mNotificationAdatper);
		mNotificationList.setOnItemClickListener(this);
		mNotificationList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}

	/**
	 * Linear search by address string; returns the first match or null.
	 */
	private BTClass findDevice(BluetoothDevice device)
	{
		BTClass cls;
		for(int i = 0; i < mBTListAdapter.getCount(); i++) {
			cls = mBTListAdapter.getItem(i);
			if(cls.mDevice.getAddress().equals(device.getAddress())) {
				return cls;
			}
		}
		return null;
	}
	
	/**
	 * Called from the loader thread, so the adapter change is posted to the UI thread. A t of 0 is
	 * ringtone, 1 is alarm and 2 is notification; any other value is dropped. The first row added
	 * makes its section visible.
	 */
	private void addToList(final int t, final String title, final String path, final String duration, final String type) {
		mHandler.post(new Runnable() {
			public void run() {
				RingData rd = new RingData(title, path, type, duration);
				if(t==0) {
					mRingAdatper.add(rd);
					mRingLayout.setVisibility(View.VISIBLE);
				} else if(t==1) {
					mAlarmAdatper.add(rd);
					mAlarmLayout.setVisibility(View.VISIBLE);
				} else if(t==2) {
					mNotificationAdatper.add(rd);
					mNotificationLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Duplicates by address are ignored, so calling this again for the same bonded devices is
	 * harmless. Only devices whose class lists the OBJECT_TRANSFER service are added.
	 */
	public void addDevice(BluetoothDevice device) {
		BTClass cls;
		for(int i = 0; i < mBTListAdapter.getCount(); i++) {
			cls = mBTListAdapter.getItem(i);
			if(cls.mDevice.getAddress().equals(device.getAddress())) {
				return;
			}
		}
		if(device.getBluetoothClass().hasService(BluetoothClass.Service.OBJECT_TRANSFER) == true) {
			mNoDevice.setVisibility(View.GONE);

			cls = new BTClass(device, APP.STATE_NONE);
			mBTListAdapter.add(cls);
			
			// The list grows with its rows instead of scrolling: with a 50-pixel banner50, three
			// devices give a 150-pixel list.
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mBTList.getLayoutParams();
			param.height = mMain.getResources().getDimensionPixelSize(R.dimen.banner50) * mBTListAdapter.getCount();
			mBTList.setLayoutParams(param);
		}
	}

	/**
	 * Starts an asynchronous scan and returns at once.
	 */
	public void findDevice() {
		mBTAdapter.startDiscovery();
	}
	
	/**
	 * Without Bluetooth it returns to the previous page. When the radio is on, it starts the
	 * server and rebuilds the device list; when it is off, it asks the user to enable it and
	 * starts no server. The sound lists are reloaded in both cases.
	 */
	public void onResume() {
		super.onResume();
		
		if(mBTAdapter == null) {	/* no bluetooth */
			Toast.makeText(getContext(), getContext().getString(R.string.has_not_bluetooth), Toast.LENGTH_SHORT).show();
			mMain.back();
		}
		else {
			if(mBTAdapter.isEnabled() == true) {
				startServer();

				// Cleared first so that connect states from an earlier visit are not kept, because
				// addDevice skips existing addresses.
				mBTListAdapter.clear();			
				Set<BluetoothDevice> pairedDevices = mBTAdapter.getBondedDevices();
				if(pairedDevices.size() > 0) {
					for(BluetoothDevice device : pairedDevices) {
						addDevice(device);
					}
				}
				if(mBTListAdapter.getCount() == 0) {
					// Discovery runs only when no bonded device qualified.
					findDevice();
				}
			}
			else {		// bluetooth is not enable
				Intent bt_intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				mMain.startActivityForResult(bt_intent, 0);
			}
			
			// Cleared on the UI thread before the loader starts; its rows arrive later through
			// posted Runnables.
			mRingAdatper.clear();
			mAlarmAdatper.clear();
			mNotificationAdatper.clear();
			new Thread() {
				public void run() {
					Cursor c;
					String path;
					String title, duration;
					
					// The first LIKE pattern keeps paths containing "mp3"; the second excludes
					// paths under espeak-data/scratch.
					String [] whereVal = { "%mp3%", "%espeak-data/scratch%" };

					// Newest first; the flag column picks the category, so a sound flagged for
					// several uses appears in each matching list.
					c = mMain.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, EXTERNAL_COLUMNS, MediaStore.Audio.Media.DATA + " LIKE ? AND " + MediaStore.Audio.Media.DATA + " NOT LIKE ? AND is_ringtone=1", whereVal, "_id DESC");
					if (c.moveToFirst()) {
						do {
							path = c.getString(1);
							title = c.getString(2);
							duration = c.getString(3);
							addToList(0, title, path, duration, "ringtone");
						} while(c.moveToNext());
					}
					c.close();

					c = mMain.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, EXTERNAL_COLUMNS, MediaStore.Audio.Media.DATA + " LIKE ? AND " + MediaStore.Audio.Media.DATA + " NOT LIKE ? AND is_alarm=1", whereVal, "_id DESC");
					if (c.moveToFirst()) {
						do {
							path = c.getString(1);
							title = c.getString(2);
							duration = c.getString(3);
							addToList(1, title, path, duration, "alarm");
						} while(c.moveToNext());
					}
					c.close();

					c = mMain.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, EXTERNAL_COLUMNS, MediaStore.Audio.Media.DATA + " LIKE ? AND " + MediaStore.Audio.Media.DATA + " NOT LIKE ? AND is_notification=1", whereVal, "_id DESC");
					if (c.moveToFirst()) {
						do {
							path = c.getString(1);
							title = c.getString(2);
							duration = c.getString(3);
							addToList(2, title, path, duration, "notification");
						} while(c.moveToNext());
					}
					c.close();
					// Posted after every addToList from this thread, so the handler's queue runs
					// it only once all rows are in the adapters.
					alignLayout();
				}
			}.start();
		}
	}
	
	/**
	 * The "no item" text is shown first and hidden by any non-empty list. Each non-empty list is
	 * sized to banner50 times its count; empty sections are hidden. For example, two ringtones and
	 * nothing else give a two-row ringtone list, hide the other sections and hide the text.
	 */
	private void alignLayout() {
		mHandler.post(new Runnable() {
			public void run() {
        		mNoItem.setVisibility(View.VISIBLE);
                
        		int cnt = mRingAdatper.getCount();
        		if(cnt > 0) {
				    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mRingList.getLayoutParams();
        			param.height = mMain.getResources().getDimensionPixelSize(R.dimen.banner50) * cnt;
        			mRingList.setLayoutParams(param);

        			mNoItem.setVisibility(View.GONE);
        		}
        		else {
        			mRingLayout.setVisibility(View.GONE);
        		}

        		cnt = mAlarmAdatper.getCount();
        		if(cnt > 0) {
				    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mAlarmList.getLayoutParams();
        			param.height = mMain.getResources().getDimensionPixelSize(R.dimen.banner50) * cnt;
        			mAlarmList.setLayoutParams(param);
        			mNoItem.setVisibility(View.GONE);
        		}
        		else {
        			mAlarmLayout.setVisibility(View.GONE);
        		}

        		cnt = mNotificationAdatper.getCount();
        		if(cnt > 0) {
				    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mNotificationList.getLayoutParams();
        			param.height = mMain.getResources().getDimensionPixelSize(R.dimen.banner50) * cnt;
        			mNotificationList.setLayoutParams(param);
        			mNoItem.setVisibility(View.GONE);
        		}
        		else {
        			mNotificationLayout.setVisibility(View.GONE);
        		}
			}
		});
	}

	/**
	 * Resets discovery and the buttons before the server is closed.
	 */
	public void onPause() {
		super.onPause();
		changeToNormal();

		mManager.close();	/* close server */
	}

	/**
	 * Refresh starts a scan; Receive asks for confirmation, then requests 60 seconds of
	 * discoverability so other devices can find this one.
	 */
	public void onClick(View v) {
		if(v == mFindBtn) {
			findDevice();
		}
		else if(v == mReceiveBtn) {
			new AlertDialog.Builder(mMain).setMessage(mMain.getString(R.string.receive_msg)).setPositiveButton(mMain.getString(R.string.alert_ok_button), 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
							discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 60);
							mMain.startActivity(discoverableIntent);
							dialog.dismiss();
						}
			}).setNegativeButton(mMain.getString(R.string.alert_no_button), 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
			}).show();
		}
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if(parent == mBTList) {
			// Any running scan is cancelled before the connection attempt.
			if(mBTAdapter.isDiscovering() == true) {
				mBTAdapter.cancelDiscovery();
			}

			BTClass cls = mBTListAdapter.getItem(position);
			// A connecting or connected device is skipped so it never gets two client threads.
			if(cls.mConnectState != APP.STATE_CONNECTING && cls.mConnectState != APP.STATE_CONNECTED) {
				cls.mConnectState = APP.STATE_CONNECTING;
				mBTListAdapter.notifyDataSetChanged();
				// The outcome comes back through mHandler as "connected" or "connect_fail".
				new BTClientThread(cls.mDevice, mManager).start();
			}
		}
		else {
			// Any other parent is one of the three sound lists.
			ListView list = (ListView)parent;
			shareProcess(list, position);
		}
	}

	/**
	 * Swaps the refresh button for the loading indicator and makes sure the server runs.
	 */
	public void changeToFind() {
		mFindBtn.setVisibility(View.GONE);
		mLoading.setVisibility(View.VISIBLE);
		startServer();
	}
	
	/**
	 * The null check is needed because onPause calls this even when the device has no Bluetooth.
	 * Bonded devices are re-added, and addDevice drops the duplicates.
	 */
	public void changeToNormal() {
		if(mBTAdapter != null && mBTAdapter.isDiscovering() == true) {
			mBTAdapter.cancelDiscovery();
		}

		mFindBtn.setVisibility(View.VISIBLE);
		mLoading.setVisibility(View.GONE);

		if(mBTAdapter != null)  {	// bluetooth is available
			if(mBTAdapter.isEnabled() == true) {	//  bluetooth is enable
				Set<BluetoothDevice> pairedDevices = mBTAdapter.getBondedDevices();
				if(pairedDevices.size() > 0) {
					for(BluetoothDevice device : pairedDevices) {
						addDevice(device);
					}
				}
			}
		}
	}

	/**
	 * If no entry matches, addDevice may still skip the device when it lacks the object-transfer
	 * service, leaving it unlisted.
	 */
	public void conectedDevice(BluetoothDevice device) {
		boolean bFindDevice = false;
		for(int i = 0; i < mBTListAdapter.getCount(); i++) {
			BTClass cls = mBTListAdapter.getItem(i);
			if(cls.mDevice.getAddress().equals(device.getAddress())) {
				cls.mConnectState = APP.STATE_CONNECTED;
				bFindDevice = true;
				break;
			}
		}
		if(bFindDevice == false) {
			addDevice(device);
		}
		mBTListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Unknown devices are ignored; the list is redrawn either way.
	 */
	public void disconectedDevice(BluetoothDevice device) {
		for(int i = 0; i < mBTListAdapter.getCount(); i++) {
			BTClass cls = mBTListAdapter.getItem(i);
			if(cls.mDevice.getAddress().equals(device.getAddress())) {
				cls.mConnectState = APP.STATE_DISCONNECTED;
				break;
			}
		}
		mBTListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Only a redraw is needed because getView reads bond state and name live from the
	 * BluetoothDevice.
	 */
	public void changedDeviceState(BluetoothDevice device) {
		mBTListAdapter.notifyDataSetChanged();
	}

	public void changedDeviceName(BluetoothDevice device) {
		mBTListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Synchronized on this page so onResume and changeToFind do not start the server concurrently.
	 */
	public synchronized void startServer() {
		mManager.server_start();
	}

	/**
	 * Sharing needs at least one connection reported by BTManager. Any open dialog is replaced by
	 * one built for the chosen sound, and the cast requires the list to be backed by
	 * ShareListAdapter.
	 */
	public void shareProcess(ListView parent, int position) {
		if(mManager.getConnectedDeviceCount() == 0) {
			Toast.makeText(mMain, mMain.getString(R.string.no_connected_device), Toast.LENGTH_SHORT).show();
		}
		else {
			if(mDialog != null) {
				mDialog.dismiss();
				mDialog = null;
			}
			RingData rd = (RingData)(parent.getAdapter().getItem(position));
			mDialog = new ShareAlert(mMain, mManager, rd);
			mDialog.show();
		}
	}

	/**
	 * Reruns the whole resume path, including the server start and the sound reload.
	 */
	public void refresh() {
		onResume();
	}
	
	/**
	 * Rows show the device name, or the address when the name is null, plus a status text.
	 */
	class BTAdapter extends ArrayAdapter<BTClass> implements View.OnClickListener {
		private Context mCtx;

		BTAdapter(Context context) {
			super(context, R.layout.bt_item);
			mCtx = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewHolder holder;

			// A new row is inflated only when none is recycled; its views are cached in a holder
			// stored as the row's tag.
			if (row == null) {
				LayoutInflater inflater = ((Activity) mCtx).getLayoutInflater();
				row = inflater.inflate(R.layout.bt_item, null);
				holder = new ViewHolder();
				
				holder.mName = (TextView)row.findViewById(R.id.title);
				holder.mBondState = (TextView)row.findViewById(R.id.state);
				row.setTag(holder);
			}
			else {
				holder = (ViewHolder) row.getTag();
			}

			BTClass cls = getItem(position);
			if(cls.mDevice.getName() != null) {
				holder.mName.setText(cls.mDevice.getName());
			}
			else {
				holder.mName.setText(cls.mDevice.getAddress());
			}
			
			// Bond text is set first so that the connect-state switch below can replace it.
			switch(cls.mDevice.getBondState()) {
			case BluetoothDevice.BOND_NONE:	// not bonded
				holder.mBondState.setText(mMain.getString(R.string.no_bond));
				break;
			case BluetoothDevice.BOND_BONDING:	// bonding
				holder.mBondState.setText(mMain.getString(R.string.bonding));
				break;
			case BluetoothDevice.BOND_BONDED:	// bonded
				holder.mBondState.setText(mMain.getString(R.string.bond));
				break;
			}
			// Any connect state but STATE_NONE overwrites the bond text.
			switch(cls.mConnectState) {
			case APP.STATE_CONNECTING:
				holder.mBondState.setText(mMain.getString(R.string.connecting));
				break;
			case APP.STATE_CONNECTED:
				holder.mBondState.setText(mMain.getString(R.string.connected));
				break;
			case APP.STATE_DISCONNECTED:
				holder.mBondState.setText(mMain.getString(R.string.disconnected));
				break;
			case APP.STATE_CONNECT_FAIL:
				holder.mBondState.setText(mMain.getString(R.string.connect_fail));
				break;
			}

			// Backgrounds alternate by row parity.
			if(position % 2 == 0) {
				row.setBackgroundResource(R.drawable.listbg1);
			}
			else {
				row.setBackgroundResource(R.drawable.listbg2);
			}
			return row;
		}

		@Override
		public void onClick(View v) {
		}
			
		class ViewHolder {
			TextView mName;
			TextView mBondState;
			String mAddr;
		}
	}

	/**
	 * Each instance backs exactly one sound list, and the menu button on each row starts a share.
	 */
	class ShareListAdapter extends ArrayAdapter<RingData> implements View.OnClickListener {
		private Context mCtx;
		private ListView mList;

		ShareListAdapter(Context context) {
			super(context, R.layout.man_item);
			mCtx = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewHolder holder;

			if (row == null) {
				LayoutInflater inflater = ((Activity) mCtx).getLayoutInflater();
				row = inflater.inflate(R.layout.man_item, null);
				holder = new ViewHolder();
				
				holder.mPlayBtn = (Button)row.findViewById(R.id.play_btn);
				holder.mText = (TextView)row.findViewById(R.id.title);
				holder.mMenuBtn = (Button)row.findViewById(R.id.menu_btn);
				holder.mDeleteBtn = (Button)row.findViewById(R.id.delete_btn);
				row.setTag(holder);

				// Play and delete are hidden once, when the row is first inflated, because
				// recycled rows keep that state.
				holder.mPlayBtn.setVisibility(View.GONE);
				holder.mDeleteBtn.setVisibility(View.GONE);
				holder.mMenuBtn.setOnClickListener(this);
			}
			else {
				holder = (ViewHolder) row.getTag();
			}

			// Tags are reset on every bind because a recycled row's buttons would otherwise point
			// at its old position.
			holder.mPlayBtn.setTag(Integer.valueOf(position));
			holder.mMenuBtn.setTag(Integer.valueOf(position));
			holder.mDeleteBtn.setTag(Integer.valueOf(position));

			RingData rd = getItem(position);
			holder.mText.setText(rd.mTitle);
			
			// Remembered so onClick can pass the list to shareProcess; since each adapter serves
			// one list, this is always that list.
			mList = ((ListView)parent);
			if(mList.isItemChecked(position) == true) {
				row.setBackgroundResource(R.drawable.list_push);
			}
			else {
				if(position % 2 == 0) {
					row.setBackgroundResource(R.drawable.listbg1);
				}
				else {
					row.setBackgroundResource(R.drawable.listbg2);
				}
			}
			return row;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();

			// The position comes from the tag set in getView and refers to this adapter's list.
			if(id == R.id.menu_btn) {
				int pos = (Integer)v.getTag();
				shareProcess(mList, pos);
			}
		}
	}
	
	/**
	 * mConnectState is one of APP's STATE_* values; a device only found is STATE_NONE.
	 */
	private class BTClass {
		public BluetoothDevice mDevice;
		public int mConnectState;
		
		BTClass(BluetoothDevice device, int connect_state) {
			mDevice = device;
			mConnectState = connect_state;
		}
	}

	/**
	 * Strings copied from one MediaStore row; mType is "ringtone", "alarm" or "notification", and
	 * the duration is kept as the cursor's text.
	 */
	class RingData {
		public String mTitle;
		public String mPath;
		public String mType;
		public String mDuration;
		public RingData(String t, String p, String type, String duration) {
			mTitle = t;
			mPath = p;
			mType = type;
			mDuration = duration;
		}
	}

	/**
	 * Holder used by ShareListAdapter rows; BTAdapter rows use its own nested holder.
	 */
	class ViewHolder {
		Button mPlayBtn;
		Button mMenuBtn;
		Button mDeleteBtn;
		TextView mText;
	}
}
