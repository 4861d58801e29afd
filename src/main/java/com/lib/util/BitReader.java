/*
 * Reads bit fields from a stream, taking each byte's bits most significant first and placing the
 * first bit read at bit 0 of the result, the same order BitWriter produces.
 */
package com.lib.util;

import java.io.IOException;
import java.io.InputStream;

final class BitReader
{
	private InputStream input;
	private int mask = 128;
	private byte currentByte = 0;

	public BitReader(InputStream input) throws IOException
	{
		this.input = input;
		// Loads the first byte at construction, so readBits can test a bit before any refill.
		currentByte = (byte) input.read();
	}

	public final int readBits(int bits) throws IOException
	{
		// A single call returns at most 16 bits.
		if (bits > 16)
		{
			bits = 16;
		}
		
		int result = 0;
		for(int i = 0; i < bits; i++)
		{
			// Example: byte 0xA0 is 10100000, so readBits(3) takes 1, 0, 1 and returns 1 + 0 + 4 =
			// 5.
			result += ((currentByte & mask) == 0 ? 0 : 1) * (1 << i);
			mask >>= 1;
			if(mask == 0)
			{
				currentByte = (byte) input.read();
				mask = 128;
			}
		}
		return result;
	}
}
