/*
 * Converts between Java values and the byte layouts this package sends over BLE: an 8-byte date
 * record, little-endian shorts, ints and floats, and the full contents of an input stream. Every
 * method is static and keeps no state, so they can be called in any order. The date pair are
 * inverses: ChangeDateToBCD splits a Date into per-field bytes, and ChangeBCDtoDate prints those
 * bytes as text and parses it back.
 */
package com.teldalia.apk.wible;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WiChangeData {
    private static final String TAG = WiChangeData.class.getSimpleName();

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Date / BCD ( 8 Bytes )
    //      DATE : year(2bytes), month(1byte), day(1byte), hour(1byte), minute(1byte), second(1byte), null(1byte)
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static byte[] ChangeDateToBCD(Date dateTime)
    {
        if (dateTime == null) {
            return null;
        }

        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(dateTime);

        byte[] mOutBCD = new byte[8];
        if ((mCalendar == null) || (mOutBCD == null)) {
            return null;
        }

        // Each field is stored as its plain binary value, not as packed decimal digits; for
        // 2024-03-05 14:07:09 the array is {20, 24, 3, 5, 14, 7, 9, 0}, the century byte being
        // (2024 - 24) / 100 = 20.
        int nYear = mCalendar.get (Calendar.YEAR);
        mOutBCD[0] = (byte)((nYear - (nYear % 100)) / 100);
        mOutBCD[1] = (byte)(nYear % 100);
        // Calendar months count from 0, so one is added to give 1 to 12.
        mOutBCD[2] = (byte)(mCalendar.get (Calendar.MONTH) + 1);
        mOutBCD[3] = (byte)mCalendar.get (Calendar.DAY_OF_MONTH);
        mOutBCD[4] = (byte)mCalendar.get (Calendar.HOUR_OF_DAY);
        mOutBCD[5] = (byte)mCalendar.get (Calendar.MINUTE);
        mOutBCD[6] = (byte)mCalendar.get (Calendar.SECOND);
        mOutBCD[7] = 0x00;

        return mOutBCD;
    }
    public static Date ChangeBCDtoDate(byte[] bcd)
    {
        Date dateRet = null;
        if (bcd == null) {
            return dateRet;
        }
        // Only the exact 8-byte layout is accepted; any other length returns null.
        if (bcd.length != 8) {
            return dateRet;
        }
        // Each byte is printed as decimal text, so {20, 24, 3, 5, 14, 7, 9, 0} becomes "2024-03-05
        // 14:07:09"; the eighth byte is ignored.
        String strBuf = String.format("%02d%02d-%02d-%02d %02d:%02d:%02d", bcd[0], bcd[1], bcd[2], bcd[3], bcd[4], bcd[5], bcd[6]);
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        ParsePosition pos = new ParsePosition(0);
        // Parsing with a ParsePosition returns null on unparseable text instead of throwing, and
        // the fields are read in the default time zone, as ChangeDateToBCD wrote them.
        dateRet = formatter.parse(strBuf, pos);

        return dateRet;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Byte <------------> Primitive Type
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static short ByteToShort(byte[] bData) {
        // Reads from index 0 in little-endian order, so {0x34, 0x12} gives 0x1234; bytes past the
        // first two are ignored, and a shorter array throws BufferUnderflowException.
        ByteBuffer bb = ByteBuffer.wrap(bData);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        return bb.getShort();
    }
    public static int ByteToInt(byte[] bData) {
        ByteBuffer bb = ByteBuffer.wrap(bData);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        return bb.getInt();
    }
    public static float ByteToFloat(byte[] bData) {
        ByteBuffer bb = ByteBuffer.wrap(bData);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        return bb.getFloat();
    }
    public static byte[] IntToBytes(int nValue) {
        // Writes the least significant byte first, so 1 becomes {1, 0, 0, 0}, the layout ByteToInt
        // reads back.
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(nValue);
        return bb.array();
    }
    public static byte[] ShortToBytes(short sValue) {
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putShort(sValue);
        return bb.array();
    }
    public static byte[] FloatToBytes(float fValue) {
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putFloat(fValue);
        return bb.array();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Read all the data from a stream
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        // this dynamically extends to take the bytes you read
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        // this is storage overwritten on each iteration with bytes
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        // we need to know how may bytes were read to write them to the byteBuffer
        int len = 0;
        // Loops until read returns -1 at end of stream, blocking as the stream does; the stream is
        // not closed here, so the caller still owns it.
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }

        // and then we can return your byte array.
        return byteBuffer.toByteArray();
    }

}
