package com.draronor.altlib;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * ALTDataInputStream is Java DataInputStream extended class that
 * performs operations specific to alt lib project
 * 
 */
public class ALTDataInputStream extends DataInputStream {
	/**
	 * Counts the continuation bytes still to be read by readLength.
	 */
	int cnt = 0;
	/**
	 * Continuation-byte count of the last readLength call, 0 to 3.
	 */
	int lengthBytes = 0;

	/**
	 * Instantiates a new ALTDataInputStream.
	 *
	 * @param is the InputStream
	 */
	public ALTDataInputStream(InputStream is) {
		super(is);
	}

	/**
	 * Reads an encoded length from the InputStream. The top two bits of the
	 * first byte give the number of following bytes.
	 *
	 * @return the length
	 */
	public int readLength() {
		int val = 0;
		try {
			int value = readByte();
			// Top two bits give 0 to 3 extra bytes; the low six bits start the value.
			cnt = (value & 0xC0) >> 6;
			val = value & 0x3F;
			lengthBytes = cnt;
			while (cnt > 0) {
				int next = readByte();
				// Big-endian. Example: 0x41 0x2C gives cnt 1, then (0x01 << 8) | 0x2C = 300.
				val = (val << 8) | (next & 0xFF);
				cnt--;
			}

		} catch (IOException x) {
			return val;
		}

		return val;
	}

	/**
	 * Reads a String from the InputStream
	 *
	 * @param maxLength the field length including the terminator, or -1 for a zero-terminated string
	 * @return the String
	 * @throws IOException Throws IOException
	 */
	public String readString(int maxLength) throws IOException {
		byte[] data;
		try {
			if (maxLength == -1) {
				// The scan for the terminator only works if the string and its zero byte fit
				// within 1024 bytes; past that, reset fails.
				mark(1024);
				int length = 0;
				while ((readByte()) != 0) {
					length++;
				}
				reset();
				data = new byte[length];
				readFully(data);
				// Consumes the zero terminator so the stream ends up after the field.
				readByte();
			} else {
				// The last byte of the fixed field is the terminator, e.g. maxLength 11 gives 10
				// data bytes. A maxLength of 0 throws here.
				data = new byte[maxLength - 1];
				readFully(data);
				readByte();
			}
			return new String(data, "UTF-8");
		} catch (IOException x) {
			throw x;
		} catch (Exception x) {
			x.printStackTrace();
		}
		return "";
	}

	/**
	 * Gets the length bytes.
	 *
	 * @return the length bytes
	 */
	public int getLengthBytes() {
		return lengthBytes;
	}
}
