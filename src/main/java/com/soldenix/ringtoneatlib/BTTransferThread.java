package com.soldenix.ringtoneatlib;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class BTTransferThread extends Thread {

    public final BluetoothSocket mmSocket;
    private final BTManager mManager;
    private final InputStream mmInStream;
    private final OutputStream mmOutStream;
    public BTTransferThread(BluetoothSocket socket,BTManager mgr){
    	
   	    mmSocket = socket;
   	    mManager = mgr;
		InputStream tmpIn = null;
		OutputStream tmpOut = null;
		try{
			tmpIn = socket.getInputStream();
			tmpOut = socket.getOutputStream();
		} catch(Exception e){}
		
		mmInStream = tmpIn;
        mmOutStream = tmpOut;    	    
    }
    
    public void run() {
    	// One read takes at most 1030 bytes, the size of a full data packet (1024 + 6-byte header).
    	byte[] buffer = new byte[1024 + 6];  // buffer store for the stream
        int nRead;								// bytes accumulated in buf
        int bytes;								// bytes returned from read()
        
        // Bytes collect here until a whole packet has arrived. A packet including its header must
        // fit in 4096 bytes, so the payload is at most 4090.
        ByteBuffer buf = ByteBuffer.allocate(4096);
        byte[] receive;
        byte[] pac;
        byte[] _len;
        byte[] remain_buf;
        int packet;
        int len;
        int remain;
        // Keep listening to the InputStream until an exception occurs
        try {
        	nRead = 0;
            while (true) {            	
                // Read from the InputStream
            	bytes = mmInStream.read(buffer, 0, Math.min(buffer.length, buf.remaining()));
            	nRead += bytes;
            	
            	if (bytes>0) buf.put(buffer,0,bytes);
            	// one read may end inside a packet or hold several
            	while (nRead >= 6){
            		((Buffer) buf).rewind();
            		// header: 2-byte packet type followed by 4-byte payload length
            	    pac = new byte[2];
            	    buf.get(pac, 0, 2);
            	    packet = Packet.byteToInt(pac);
            	    
            	    _len = new byte[4];
            	    buf.get(_len, 0, 4);            	    
            		len = Packet.byteToInt4(_len);
            		// Any length that cannot fit after the header ends the connection. For
            		// example, 4091 is rejected and 4090 is accepted.
            		if (len < 0 || len > buf.capacity() - 6){
            			throw new IOException("invalid packet length: " + len);
            		}

            		// wait for the rest of the packet
            		if (nRead < len + 6){
            			((Buffer) buf).position(nRead);
            			// The header is parsed again from the start on every pass, so a partial
            			// packet is re-examined once more bytes arrive.
            			break;
            		}
            		
            		receive = new byte[len];
            		buf.get(receive, 0, len);
            		
            		// keep bytes of the next packet at the start of the buffer
            		remain = nRead - len - 6;
            		// After the payload is read, the position is at 6+len, so the bytes that
            		// follow belong to the next packet. For example, nRead 20 with len 10 leaves
            		// remain 4, which are moved to the front.
            		if (remain > 0){
            			remain_buf = new byte[remain];
            			buf.get(remain_buf,0,remain);
            			((Buffer) buf).clear();
            			buf.put(remain_buf,0,remain);
            			nRead = remain;
            		}
            		else{
            			((Buffer) buf).clear();
            			nRead = 0;
            		}
            		
            		// receive is a fresh array, so reusing buf does not change the data handed to
            		// the manager.
            		mManager.receive(mmSocket, packet, receive);
            	}                
            }
        } catch (Exception e) {
        	e.printStackTrace();
        	this.cancel();        	
        }
        this.cancel();    	
    }
    
    public void write(byte[] buffer) throws Exception
    {
        mmOutStream.write(buffer);    	
    }

    /* Call this from the main activity to shutdown the connection */
    public void cancel() {
        try {
        	mmSocket.close();
        } catch (Exception e) { }
        // The manager is notified even if close threw.
        mManager.disconnected(this);
    }   
}
