/*
 * Opens an outgoing RFCOMM connection to one device on its own thread. The constructor builds the
 * socket from the shared UUID. run stops discovery and blocks in connect. On success it starts a
 * BTTransferThread and registers it through connected; on failure it closes the socket and reports
 * connect_fail.
 */
package com.soldenix.ringtoneatlib;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

public class BTClientThread extends Thread{
    private final BluetoothSocket mmSocket;
    private final BluetoothDevice mmDevice;
    private final BTManager mManager;
    
    
    public BTClientThread(BluetoothDevice device,BTManager mgr){
    	// use temp object because mmSocket is final
    	
    	mmDevice = device;
    	mManager = mgr;
    	
    	
    	BluetoothSocket tmp = null;
    	try
    	{
    		// Get a BluetoothSocket to connect with the given BluetoothDevice
    		tmp = device.createRfcommSocketToServiceRecord(APP.mUUID);
    	}catch(Exception e) {}
    	// If socket creation threw, this is null; connect in run then throws and the failure
    	// branch reports connect_fail.
    	mmSocket = tmp;
    }
    public void run(){
    	// cancel discovery before connecting
    	if (mManager.getDefaultAdapter().isDiscovering()) mManager.getDefaultAdapter().cancelDiscovery();
    	try{
    		mmSocket.connect();
    	}
    	catch(Exception e)
    	{    		
      		try{
      			mmSocket.close();
      		} catch(Exception e2) {}
      		mManager.connect_fail(mmDevice);
      		return;
      	}
    	BTTransferThread trans = new BTTransferThread(mmSocket,mManager);
    	trans.start();
    	mManager.connected(trans);
    }
    
    public void cancel()
    {
        try {
        	mmSocket.close();
        } catch (Exception e) { }
    }
}
