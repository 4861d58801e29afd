/*
 * Packs bit fields into a byte array. writeBits consumes pattern from its lowest bit upward and
 * shifts each bit into the current byte, so the first bit written ends up as that byte's top bit.
 * finish flushes the partial byte and returns everything written.
 */
package com.lib.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class BitWriter
{
    private ByteArrayOutputStream out = new ByteArrayOutputStream();
    private int bitCount  = 0;
    private int byteCount = 0;
    private byte currentByte = 0;
    
    public final byte[] finish() throws IOException
    {
        // Pads pending bits with zero bits up to the next byte boundary, which emits that byte.
        while (bitCount != 0)
        {
            this.writeBits(1, 0);
        }
        // Adds a zero byte when the count is odd, so the returned array has even length. For
        // example, writeBits(3, 5) then finish gives 0xA0 followed by 0x00.
        if (this.byteCount % 2 != 0)
        {
            this.out.write(0);
        }
        return this.out.toByteArray();
    }
    
    public final void writeBits(int bits, int pattern) throws IOException
    {
        for (int i = 0; i < bits; i++)
        {
            this.currentByte = (byte)((this.currentByte << 1) | 
                                       (pattern & 1));
            this.bitCount++;
            if (this.bitCount % 8 == 0)
            {
               this.out.write(this.currentByte);
               // Resetting the count keeps bitCount between 0 and 7 between calls, which the
               // padding loop in finish relies on to stop.
               this.bitCount = 0;
               byteCount++;
            }
            pattern >>= 1;
        }
    }
}
