/*
 * Tracks the share page's Bluetooth links and relays their events to one UI handler. The server
 * and client threads hand each started BTTransferThread to accepted or connected, which add it to
 * mTransList only once; disconnected removes it. Each event reaches mHandler as a Bundle in
 * msg.obj with an "action" key and the remote device; received packets also carry the type, the
 * data and the sender. The send overloads frame a payload with Packet.PACKET and return the framed
 * length, or 0 when the write throws.
 */
package com.soldenix.ringtoneatlib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class BTManager{
    private final Handler mHandler;
    private BTServerThread mServerThread;
    private final BluetoothAdapter mAdapter;
	private ArrayList<BTTransferThread> mTransList = new ArrayList<BTTransferThread>();
	/**
	 * Maps a socket to a handler that is told STATE_CONNECT_FAIL when that socket disconnects; the
	 * entry is removed once the message is sent.
	 */
	private HashMap<BluetoothSocket,Handler> mTransMap = new HashMap<BluetoothSocket,Handler>();
    public BTManager(Handler h,BluetoothAdapter adp){
        mHandler = h;
        mAdapter = adp;
    }
    
    public BluetoothAdapter getDefaultAdapter(){
    	return mAdapter;
    }
    public synchronized void server_start(){
        // Only one listener runs at a time; close clears this field so a later server_start can
        // start another.
        if (mServerThread == null) {
        	mServerThread = new BTServerThread(this);
        	mServerThread.start();
        }
    }
    /**
     * Indexes the connected list in the order links were registered; a position outside it throws
     * IndexOutOfBoundsException.
     */
    public BTTransferThread get(int pos){
    	return mTransList.get(pos);
    }
    public void sendMessage(String act,BluetoothDevice dev){
    	Message msg = mHandler.obtainMessage();
        if (msg != null) {
      	  Bundle bd = new Bundle();
      	  bd.putString("action",act);
      	  bd.putParcelable("device",dev);
      	  msg.obj = bd;
      	  mHandler.sendMessage(msg);
        }          	
    }
    
    /**
     * Synchronized like the other event methods, so events coming from the server, client and
     * transfer threads reach the handler one at a time.
     */
    public synchronized void accepted(BTTransferThread socket) {          
    	if (!mTransList.contains(socket)) mTransList.add(socket);
    	sendMessage("accepted",socket.mmSocket.getRemoteDevice());
    }
    
    public synchronized void connected(BTTransferThread socket){
    	if (!mTransList.contains(socket)) mTransList.add(socket);
    	sendMessage("connected",socket.mmSocket.getRemoteDevice());
    }
    public int getConnectedDeviceCount(){
    	return mTransList.size();    	
    }
    public synchronized void disconnected(BTTransferThread socket){
    	if (mTransList.contains(socket)) mTransList.remove(socket);
    	sendMessage("disconnected",socket.mmSocket.getRemoteDevice());
    	if (mTransMap.containsKey(socket.mmSocket)){
    		Handler h =  mTransMap.get(socket.mmSocket);
    		if (h!=null){
    			Message msg = h.obtainMessage();
    			if (msg!=null){
    				msg.what = APP.STATE_CONNECT_FAIL;
    				h.sendMessage(msg);
    				mTransMap.remove(socket.mmSocket);
    			}
    		}
    	}    
    }
    public synchronized void connect_fail(BluetoothDevice dev){
    	sendMessage("connect_fail",dev);
    }
    public synchronized void receive(BluetoothSocket socket,int type,byte[]data){    	
    	Message m = mHandler.obtainMessage();
 	   if (m != null) {
 		   Bundle bd = new Bundle();
 		   bd.putString("action","transfer");
 		   bd.putInt("type",type);
 		   bd.putByteArray("data", data);
 		   bd.putParcelable("sender",socket.getRemoteDevice());
 		   m.obj = bd;
 		   mHandler.sendMessage(m);
 	   }
    }
    
    public synchronized int send(BluetoothSocket socket,int type,byte[]data){
    	byte[] packet = Packet.PACKET(type, data);
    	try{
    		OutputStream oStream = socket.getOutputStream();
    		oStream.write(packet);
    	}    	
    	catch(Exception e){
    		return 0;
    	}
    	return packet.length;
    }
    
    public synchronized int send(BluetoothSocket socket,int type,String msg){
    	byte[] packet = Packet.PACKET(type, msg);
    	try{
    		OutputStream oStream = socket.getOutputStream();
    		oStream.write(packet);
    	}    	
    	catch(Exception e){
    		return 0;
    	}
    	return packet.length;    	
    }
    /**
     * Writes to the first link whose remote address equals addr. The packet length is returned
     * whether or not a link matched; 0 means only that the write threw.
     */
    public synchronized int send(String addr,int type,String msg){
    	byte[] packet = Packet.PACKET(type, msg);
    	BTTransferThread thread;
    	for (int i = 0;i < mTransList.size();i++ ){
    		thread = mTransList.get(i);
    		if (thread.mmSocket.getRemoteDevice().getAddress().equals(addr)){
    	    	try
    	    	{
    	    		thread.write(packet);
    	    	}
    	    	catch(Exception e)
    	    	{
    	    		return 0;
    	    	}
    	    	break;    			
    		}
    	}
    	return packet.length;
    }
    
    public synchronized void close(){
    	if (mServerThread != null) {
    		mServerThread.cancel();
    		mServerThread = null;
    	}
    	// cancel calls disconnected on this same thread. The lock is reentrant, so that call
    	// already removes the entry and sends its event; the remove below keeps the loop finite
    	// either way.
    	while (mTransList.size()>0){
    		BTTransferThread t = mTransList.get(0);
    		t.cancel();
    		mTransList.remove(t);
    	}
    }	
}
