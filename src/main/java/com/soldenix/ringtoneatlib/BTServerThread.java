/*
 * Accepts incoming RFCOMM connections on its own thread until it is cancelled. Each accepted
 * socket gets a started BTTransferThread, which is handed to the manager through accepted. The
 * loop ends when accept throws, which cancel causes by setting the flag and closing the listening
 * socket.
 */
package com.soldenix.ringtoneatlib;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

public class BTServerThread extends Thread{
	private final BluetoothServerSocket mmServerSocket;
	private final BTManager mManager;
	private boolean mExitFlag = false;
	public BTServerThread(BTManager mgr){
		mManager = mgr;
		BluetoothServerSocket tmp = null;
		try{
			tmp = mManager.getDefaultAdapter().listenUsingRfcommWithServiceRecord("RingtoneArchitect",APP.mUUID);			
		} catch (Exception e) { }
		// If listening threw, this is null; accept in run then throws and the loop exits at once.
		mmServerSocket = tmp;
	}
	public void run(){		
		while(!mExitFlag){
			BluetoothSocket socket;
			try {
                socket = mmServerSocket.accept();
            } catch (Exception e) {
                break;
            }
            
            if (socket != null){
               	BTTransferThread trans = new BTTransferThread(socket,mManager);
               	trans.start();
               	mManager.accepted(trans);            	
            }
		}
		try{
			mmServerSocket.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	public void cancel(){
		try{
			mExitFlag = true;
			mmServerSocket.close();
		} catch(Exception e) { }
	}
	public void removeConnect(BTTransferThread thread){
		
	}
}
