/*
 * Builds framed byte messages and decodes their header fields. A frame is a 2-byte big-endian
 * packet type, a 4-byte big-endian payload length, then the payload, so a frame is always 6 bytes
 * longer than its payload. For example, PACKET(PT_DATA, "hi") yields 00 03 00 00 00 02 followed by
 * the two payload bytes. byteToInt and byteToInt4 read the 2-byte and 4-byte big-endian fields
 * back.
 */
package com.soldenix.ringtoneatlib;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class Packet {
	// packet types
	static final int PT_SEND_REQUEST = 0;
	static final int PT_RESPONSE_OK = 1;
	static final int PT_RESPONSE_CANCEL = 2;
	static final int PT_DATA = 3;
	static final int PT_DISCONNECTED = 4;
	static final int PT_PROGRESS = 5;
	static final int PT_TRANSFER_FAIL = 6;
	
	public static int byteToInt4(byte[] buf) {
	    // Each byte is shifted into place and masked to undo sign extension; {0, 0, 1, 2} gives
	    // 258.
	    return (((buf[0] << 24) & 0xFF000000) |
	            ((buf[1] << 16) & 0xFF0000) |  
	            ((buf[2] << 8) & 0xFF00) |    
	            (buf[3] & 0xFF));
	}

	public static int byteToInt(byte[] buf) {
	    // Reads two big-endian bytes as an unsigned value from 0 to 65535; {1, 2} gives 258.
	    return (((buf[0] << 8) & 0xFF00) | (buf[1] & 0xFF));
	}
	
	private static byte[] encodePacket(int packet) {
		byte[] b = new byte[2];
		// Keeps only the low 16 bits of the type, high byte first.
		b[0] = (byte) ((packet & 0xFF00) >> 8);
		b[1] = (byte) ((packet & 0x00FF));
		
		return b;
	}
	
	private static byte[] encodeLength(int len) {
		byte[] b = new byte[4];
		b[0] = (byte) ((len & 0xFF000000) >> 24);
		b[1] = (byte) ((len & 0x00FF0000) >> 16);
		b[2] = (byte) ((len & 0x0000FF00) >> 8);
		b[3] = (byte) ((len & 0x000000FF));
		
		return b;
	}

	public static byte[] PACKET(int type, String _payload) {
		// String payloads are encoded with the platform default charset, so the length field
		// counts bytes, not characters.
		byte[] payload = _payload.getBytes();
		int len = payload.length;

		ByteBuffer buf = ByteBuffer.allocate(len + 6); // 6 : for header(packet type + length)
		buf.put(encodePacket(type));
		buf.put(encodeLength(len));
		buf.put(payload);
		((Buffer) buf).flip();
		
		byte[] ret = new byte[buf.capacity()];
		buf.get(ret, 0, ret.length);
		((Buffer) buf).clear();
		return ret;
	}
	
	public static byte[] PACKET(int type, byte[] payload) {
		int len = payload.length;

		ByteBuffer buf = ByteBuffer.allocate(len + 6); // 6 : for header(packet type + length)
		buf.put(encodePacket(type));
		buf.put(encodeLength(len));
		buf.put(payload);
		((Buffer) buf).flip();
		
		byte[] ret = new byte[buf.capacity()];
		buf.get(ret, 0, ret.length);
		((Buffer) buf).clear();
		
		return ret;
	}
}
