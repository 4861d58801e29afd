/*
 * Reads and writes count rows and sleep rows through a content provider at two URIs, one for
 * "pedo" and one for "sleep". Saving updates the rows whose createtime string equals the new one
 * and inserts only when no row was updated. Readers build a createtime BETWEEN selection from text
 * bounds, walk the returned cursor and either total the count column per time slot or copy each
 * row into a StepInfo or SleepInfo. The hourly, seven-day and monthly totals include only rows
 * whose imei equals the value from MySharedPreferences. No state is kept between calls, so methods
 * can be called in any order; the day-based readers expect yyyy-MM-dd strings and createtime
 * values written in the same zero-padded text form as the bounds.
 */
package com.teldalia.zeround.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.teldalia.zeround.Utility.MySharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Every method is static and uses the Context only to reach its ContentResolver. Every method
 * except deleteTable checks for a null Context first. In that case the savers do nothing and the
 * readers return an empty list.
 */
public class DbUtility
{
	/**
	 * Holds the simple class name. Because it is an instance field, the static methods below
	 * cannot reach it, and they log under the literal tag "CP" instead.
	 */
	private final String TAG= DbUtility.class.getSimpleName();

	/**
	 * Empties both tables by passing no selection and no selection arguments, so the provider gets
	 * an unfiltered delete for each URI. There is no null check, so pContext must be non-null
	 * here.
	 */
	public static void deleteTable(Context pContext) {
		// The pedo delete runs first and the sleep delete second. The two calls are independent
		// and not wrapped in any transaction, so a failure in the second leaves the first already
		// applied.
		pContext.getContentResolver().delete(
				Uri.parse("content://com.teldalia.zeround.authorities/pedo"), null, null);
		pContext.getContentResolver().delete(
				Uri.parse("content://com.teldalia.zeround.authorities/sleep"), null, null);
	}

    /**
     * Writes one count row keyed by its createtime string: update first, insert only if nothing
     * matched. Calling it twice with the same strCreatetime leaves the row matching the second
     * call's values instead of adding a duplicate.
     */
    public static void savePedo(Context pContext, int nCount, String strCreatetime,
							   int nFlag, String strIMEI) {
        // With a null Context the call is silently ignored, and no row is written.
        if (null != pContext) {

			// The same ContentValues object serves both the update and the insert, so all four
			// columns (count, createtime, flag, imei) are overwritten on an update, exactly as
			// they would be set on an insert.
			ContentValues values = new ContentValues();
			values.put("count", nCount);
			values.put("createtime", strCreatetime);
			values.put("flag", nFlag);
			values.put("imei", strIMEI);


			int nUpdateRows = 0;

            //构建update的查询条件
            String strSelection = "createtime=\"" + strCreatetime + "\"";
			// The selection matches on createtime alone, so a row with the same createtime but a
			// different imei is updated too, and its imei is replaced by strIMEI. The createtime
			// text is placed directly inside double quotes in the selection rather than passed as
			// a selection argument.
			nUpdateRows = pContext.getContentResolver().update(
					Uri.parse("content://com.teldalia.zeround.authorities/pedo"), values, strSelection, null);
            // update returns the number of rows changed. Zero means no row had this createtime, so
            // the row is inserted. If several rows shared the createtime, all of them were updated
            // and nothing is inserted.
            if(nUpdateRows <= 0)
            {
				pContext.getContentResolver().insert(
						Uri.parse("content://com.teldalia.zeround.authorities/pedo"), values);
            }
        }
    }
	/**
	 * Returns the hourly totals of count for strDay, restricted to the stored IMEI. It makes
	 * twenty-four separate provider queries, one per hour from 00 to 23, and each appends one sum.
	 * Normally index h holds hour h. For example, if hour 07 has two matching rows with counts 40
	 * and 25, index 7 is 65, and an hour with no rows gives 0.
	 */
	public static List<Integer> getPedoDay(Context pContext, String strDay)
	{
        // Filled in hour order. Stays empty when pContext is null.
        List<Integer> listData = new ArrayList<Integer>();
		if (null != pContext)
		{
            // Read once and reused for all twenty-four hours. If it is null, the equals test below
            // is always false, so every hour totals 0.
            String strIMEI = MySharedPreferences.GetIMEI(pContext);

			// Hour 00 spans "strDay 00:00:00" to "strDay 00:59:59". strDay is expected as
			// yyyy-MM-dd and is concatenated as given. The next hour's range begins at the
			// following second, so a row at HH:59:59 belongs to hour HH only.
			String strBegin =  strDay + " 00:00:00";
			String strEnd =  strDay + " 00:59:59";
			// The bounds are text literals and BETWEEN includes both ends. Rows therefore match by
			// text order, which agrees with time order only when createtime is stored as
			// zero-padded yyyy-MM-dd HH:mm:ss text.
			String strSelection = "createtime BETWEEN '"
					+ strBegin + "' AND '" + strEnd + "'";

			//获取总步数
			int nCountSum = 0;
            // This one variable is reused by every hour block. Each block reassigns it and closes
            // its own cursor before the next query.
            Cursor cursor = null;
            // The null projection asks for all columns, so the code finds imei and count by name
            // below rather than by a fixed position. The null sort order leaves row order to the
            // provider, which does not matter for a sum.
            cursor =  pContext.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround.authorities/pedo"), null, strSelection,
                    null, null);
            // A null cursor skips the add entirely, so the list gets no entry for that hour and
            // every later hour shifts down one index.
            if (null != cursor) {
                int nCont = 0;
                // On an empty cursor moveToFirst leaves it past the end, so the while loop never
                // runs and this hour records 0.
                cursor.moveToFirst();
                nCont = cursor.getColumnCount();

                // Stays 0 if no column is named imei, and then column 0 is the one compared with
                // the IMEI.
                int nIMEIindex = 0;
                while (cursor.isAfterLast() == false) {


                    // Re-scans the column names on every row. A cursor's columns are fixed, so
                    // each pass finds the same index; if two columns were named imei, the last one
                    // wins.
                    for (int i = 0; i < nCont; i++) {
                        if (cursor.getColumnName(i).equals(
                                "imei")) {
                            nIMEIindex = i;
                        }
                    }

                    // Only rows whose imei text equals the stored IMEI add to the total; rows from
                    // other devices in the same hour are skipped. getString is called on the row's
                    // imei value directly.
                    if(cursor.getString(nIMEIindex).equals(strIMEI)) {
                        // Adds every column named count. With a single count column this is simply
                        // that row's value. The total is a plain int, summed in cursor order.
                        for (int i = 0; i < nCont; i++) {
                            if (cursor.getColumnName(i).equals(
                                    "count")) {
                                nCountSum += cursor.getInt(i);
                            }
                        }
                    }
                    // Advancing past the last row makes isAfterLast true and ends the loop.
                    cursor.moveToNext();
                }
                // The add happens once per hour, after all rows are read, so an hour whose rows
                // all belong to other IMEIs still records 0 rather than being skipped.
                listData.add(nCountSum);
                // Closed before the variable is reused for the next hour, so only one cursor is
                // open at a time.
                cursor.close();

            }

			// Hour 01. It reads the same way as hour 00 and appends the next entry, so its total
			// sits at index 1 as long as the hour-00 query returned a cursor.
			strBegin =  strDay + " 01:00:00";
			strEnd =  strDay + " 01:59:59";
			strSelection = "createtime BETWEEN '"
					+ strBegin + "' AND '" + strEnd + "'";

			//获取总步数
			nCountSum = 0;
            cursor = null;
            cursor =  pContext.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround.authorities/pedo"), null, strSelection,
                    null, null);
            if (null != cursor) {
                int nCont = 0;
                cursor.moveToFirst();
                nCont = cursor.getColumnCount();

                int nIMEIindex = 0;
                while (cursor.isAfterLast() == false) {


                    for (int i = 0; i < nCont; i++) {
                        if (cursor.getColumnName(i).equals(
                                "imei")) {
                            nIMEIindex = i;
                        }
                    }

                    if(cursor.getString(nIMEIindex).equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {
                            if (cursor.getColumnName(i).equals(
                                    "count")) {
                                nCountSum += cursor.getInt(i);
                            }
                        }
                    }
                    cursor.moveToNext();
                }
                listData.add(nCountSum);
                cursor.close();

            }

			// Hour 02 covers "strDay 02:00:00" through "strDay 02:59:59". With strDay "D", a
			// matching row at "D 02:59:59" counts here, and one at "D 03:00:00" counts in the next
			// block.
			strBegin =  strDay + " 02:00:00";
			strEnd =  strDay + " 02:59:59";
			strSelection = "createtime BETWEEN '"
					+ strBegin + "' AND '" + strEnd + "'";

			//获取总步数
			nCountSum = 0;
            cursor = null;
            cursor =  pContext.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround.authorities/pedo"), null, strSelection,
                    null, null);
            if (null != cursor) {
                int nCont = 0;
                cursor.moveToFirst();
                nCont = cursor.getColumnCount();

                int nIMEIindex = 0;
                while (cursor.isAfterLast() == false) {


                    for (int i = 0; i < nCont; i++) {
                        if (cursor.getColumnName(i).equals(
                                "imei")) {
                            nIMEIindex = i;
                        }
                    }

                    if(cursor.getString(nIMEIindex).equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {
                            if (cursor.getColumnName(i).equals(
                                    "count")) {
                                nCountSum += cursor.getInt(i);
                            }
                        }
                    }
                    cursor.moveToNext();
                }
                listData.add(nCountSum);
                cursor.close();

            }

			// Hour 03 appends the fourth total. Its index drops below 3 by one for each earlier
			// hour whose query returned a null cursor.
			strBegin =  strDay + " 03:00:00";
			strEnd =  strDay + " 03:59:59";
			strSelection = "createtime BETWEEN '"
					+ strBegin + "' AND '" + strEnd + "'";

			//获取总步数
			nCountSum = 0;
            cursor = null;
            cursor =  pContext.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround.authorities/pedo"), null, strSelection,
                    null, null);
            if (null != cursor) {
                int nCont = 0;
                cursor.moveToFirst();
                nCont = cursor.getColumnCount();

                int nIMEIindex = 0;
                while (cursor.isAfterLast() == false) {


                    for (int i = 0; i < nCont; i++) {
                        if (cursor.getColumnName(i).equals(
                                "imei")) {
                            nIMEIindex = i;
                        }
                    }

                    if(cursor.getString(nIMEIindex).equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {
                            if (cursor.getColumnName(i).equals(
                                    "count")) {
                                nCountSum += cursor.getInt(i);
                            }
                        }
                    }
                    cursor.moveToNext();
                }
                listData.add(nCountSum);
                cursor.close();

            }
			// Hour 04. nCountSum was reset to 0 above, so this total does not carry over the
			// previous hour's rows.
			strBegin =  strDay + " 04:00:00";
			strEnd =  strDay + " 04:59:59";
			strSelection = "createtime BETWEEN '"
					+ strBegin + "' AND '" + strEnd + "'";

			//获取总步数
			nCountSum = 0;
            cursor = null;
            cursor =  pContext.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround.authorities/pedo"), null, strSelection,
                    null, null);
            if (null != cursor) {
                int nCont = 0;
                cursor.moveToFirst();
                nCont = cursor.getColumnCount();

                int nIMEIindex = 0;
                while (cursor.isAfterLast() == false) {


                    for (int i = 0; i < nCont; i++) {
                        if (cursor.getColumnName(i).equals(
                                "imei")) {
                            nIMEIindex = i;
                        }
                    }

                    if(cursor.getString(nIMEIindex).equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {
                            if (cursor.getColumnName(i).equals(
                                    "count")) {
                                nCountSum += cursor.getInt(i);
                            }
                        }
                    }
                    cursor.moveToNext();
                }
                listData.add(nCountSum);
                cursor.close();

            }

			// Hour 05. It runs a fresh query with its own cursor; the imei index is recomputed
			// from this cursor's column names rather than reused from the previous hour.
			strBegin =  strDay + " 05:00:00";
			strEnd =  strDay + " 05:59:59";
			strSelection = "createtime BETWEEN '"
					+ strBegin + "' AND '" + strEnd + "'";

			//获取总步数
			nCountSum = 0;
            cursor = null;
            cursor =  pContext.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround.authorities/pedo"), null, strSelection,
                    null, null);
            if (null != cursor) {
                int nCont = 0;
                cursor.moveToFirst();
                nCont = cursor.getColumnCount();

                int nIMEIindex = 0;
                while (cursor.isAfterLast() == false) {


                    for (int i = 0; i < nCont; i++) {
                        if (cursor.getColumnName(i).equals(
                                "imei")) {
                            nIMEIindex = i;
                        }
                    }

                    if(cursor.getString(nIMEIindex).equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {
                            if (cursor.getColumnName(i).equals(
                                    "count")) {
                                nCountSum += cursor.getInt(i);
                            }
                        }
                    }
                    cursor.moveToNext();
                }
                listData.add(nCountSum);
                cursor.close();

            }

			// Hour 06. A row counted here is not counted in any neighbouring hour, because
			// consecutive ranges neither overlap nor leave a gap at whole seconds.
			strBegin =  strDay + " 06:00:00";
			strEnd =  strDay + " 06:59:59";
			strSelection = "createtime BETWEEN '"
					+ strBegin + "' AND '" + strEnd + "'";

			//获取总步数
			nCountSum = 0;
            cursor = null;
            cursor =  pContext.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround.authorities/pedo"), null, strSelection,
                    null, null);
            if (null != cursor) {
                int nCont = 0;
                cursor.moveToFirst();
                nCont = cursor.getColumnCount();

                int nIMEIindex = 0;
                while (cursor.isAfterLast() == false) {


                    for (int i = 0; i < nCont; i++) {
                        if (cursor.getColumnName(i).equals(
                                "imei")) {
                            nIMEIindex = i;
                        }
                    }

                    if(cursor.getString(nIMEIindex).equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {
                            if (cursor.getColumnName(i).equals(
                                    "count")) {
                                nCountSum += cursor.getInt(i);
                            }
                        }
                    }
                    cursor.moveToNext();
                }
                listData.add(nCountSum);
                cursor.close();

            }

			// Hour 07 appends the eighth total. For example, matching rows of 12, 8 and 30 in this
			// hour give 50.
			strBegin =  strDay + " 07:00:00";
			strEnd =  strDay + " 07:59:59";
			strSelection = "createtime BETWEEN '"
					+ strBegin + "' AND '" + strEnd + "'";

			//获取总步数
			nCountSum = 0;
            cursor = null;
            cursor =  pContext.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround.authorities/pedo"), null, strSelection,
                    null, null);
            if (null != cursor) {
                int nCont = 0;
                cursor.moveToFirst();
                nCont = cursor.getColumnCount();

                int nIMEIindex = 0;
                while (cursor.isAfterLast() == false) {


                    for (int i = 0; i < nCont; i++) {
                        if (cursor.getColumnName(i).equals(
                                "imei")) {
                            nIMEIindex = i;
                        }
                    }

                    if(cursor.getString(nIMEIindex).equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {
                            if (cursor.getColumnName(i).equals(
                                    "count")) {
                                nCountSum += cursor.getInt(i);
                            }
                        }
                    }
                    cursor.moveToNext();
                }
                listData.add(nCountSum);
                cursor.close();

            }

			// Hour 08. Its bounds are built by concatenating strDay with a fixed time text, so a
			// strDay not in yyyy-MM-dd form yields bounds that match nothing in time order.
			strBegin =  strDay + " 08:00:00";
			strEnd =  strDay + " 08:59:59";
			strSelection = "createtime BETWEEN '"
					+ strBegin + "' AND '" + strEnd + "'";

			//获取总步数
			nCountSum = 0;
            cursor = null;
            cursor =  pContext.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround.authorities/pedo"), null, strSelection,
                    null, null);
            if (null != cursor) {
                int nCont = 0;
                cursor.moveToFirst();
                nCont = cursor.getColumnCount();

                int nIMEIindex = 0;
                while (cursor.isAfterLast() == false) {


                    for (int i = 0; i < nCont; i++) {
                        if (cursor.getColumnName(i).equals(
                                "imei")) {
                            nIMEIindex = i;
                        }
                    }

                    if(cursor.getString(nIMEIindex).equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {
                            if (cursor.getColumnName(i).equals(
                                    "count")) {
                                nCountSum += cursor.getInt(i);
                            }
                        }
                    }
                    cursor.moveToNext();
                }
                listData.add(nCountSum);
                cursor.close();

            }

			// Hour 09 uses the zero-padded " 09:" form, which keeps this hour's bounds ordering
			// correctly as text against " 10:" and later hours.
			strBegin =  strDay + " 09:00:00";
			strEnd =  strDay + " 09:59:59";
			strSelection = "createtime BETWEEN '"
					+ strBegin + "' AND '" + strEnd + "'";

			//获取总步数
			nCountSum = 0;
            cursor = null;
            cursor =  pContext.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround.authorities/pedo"), null, strSelection,
                    null, null);
            if (null != cursor) {
                int nCont = 0;
                cursor.moveToFirst();
                nCont = cursor.getColumnCount();

                int nIMEIindex = 0;
                while (cursor.isAfterLast() == false) {


                    for (int i = 0; i < nCont; i++) {
                        if (cursor.getColumnName(i).equals(
                                "imei")) {
                            nIMEIindex = i;
                        }
                    }

                    if(cursor.getString(nIMEIindex).equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {
                            if (cursor.getColumnName(i).equals(
                                    "count")) {
                                nCountSum += cursor.getInt(i);
                            }
                        }
                    }
                    cursor.moveToNext();
                }
                listData.add(nCountSum);
                cursor.close();

            }

			// Hour 10 appends the eleventh total. An empty hour contributes 0 instead of being
			// left out.
			strBegin =  strDay + " 10:00:00";
			strEnd =  strDay + " 10:59:59";
			strSelection = "createtime BETWEEN '"
					+ strBegin + "' AND '" + strEnd + "'";

			//获取总步数
			nCountSum = 0;
            cursor = null;
            cursor =  pContext.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround.authorities/pedo"), null, strSelection,
                    null, null);
            if (null != cursor) {
                int nCont = 0;
                cursor.moveToFirst();
                nCont = cursor.getColumnCount();

                int nIMEIindex = 0;
                while (cursor.isAfterLast() == false) {


                    for (int i = 0; i < nCont; i++) {
                        if (cursor.getColumnName(i).equals(
                                "imei")) {
                            nIMEIindex = i;
                        }
                    }

                    if(cursor.getString(nIMEIindex).equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {
                            if (cursor.getColumnName(i).equals(
                                    "count")) {
                                nCountSum += cursor.getInt(i);
                            }
                        }
                    }
                    cursor.moveToNext();
                }
                listData.add(nCountSum);
                cursor.close();

            }

			// Hour 11 covers the last hour before midday. The total is for the stored IMEI only.
			strBegin =  strDay + " 11:00:00";
			strEnd =  strDay + " 11:59:59";
			strSelection = "createtime BETWEEN '"
					+ strBegin + "' AND '" + strEnd + "'";

			//获取总步数
			nCountSum = 0;
            cursor = null;
            cursor =  pContext.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround.authorities/pedo"), null, strSelection,
                    null, null);
            if (null != cursor) {
                int nCont = 0;
                cursor.moveToFirst();
                nCont = cursor.getColumnCount();

                int nIMEIindex = 0;
                while (cursor.isAfterLast() == false) {


                    for (int i = 0; i < nCont; i++) {
                        if (cursor.getColumnName(i).equals(
                                "imei")) {
                            nIMEIindex = i;
                        }
                    }

                    if(cursor.getString(nIMEIindex).equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {
                            if (cursor.getColumnName(i).equals(
                                    "count")) {
                                nCountSum += cursor.getInt(i);
                            }
                        }
                    }
                    cursor.moveToNext();
                }
                listData.add(nCountSum);
                cursor.close();

            }

			// Hour 12. Times use the 24-hour form, so this is midday, not midnight; midnight is
			// hour 00 at the start of the list.
			strBegin =  strDay + " 12:00:00";
			strEnd =  strDay + " 12:59:59";
			strSelection = "createtime BETWEEN '"
					+ strBegin + "' AND '" + strEnd + "'";

			//获取总步数
			nCountSum = 0;
            cursor = null;
            cursor =  pContext.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround.authorities/pedo"), null, strSelection,
                    null, null);
            if (null != cursor) {
                int nCont = 0;
                cursor.moveToFirst();
                nCont = cursor.getColumnCount();

                int nIMEIindex = 0;
                while (cursor.isAfterLast() == false) {


                    for (int i = 0; i < nCont; i++) {
                        if (cursor.getColumnName(i).equals(
                                "imei")) {
                            nIMEIindex = i;
                        }
                    }

                    if(cursor.getString(nIMEIindex).equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {
                            if (cursor.getColumnName(i).equals(
                                    "count")) {
                                nCountSum += cursor.getInt(i);
                            }
                        }
                    }
                    cursor.moveToNext();
                }
                listData.add(nCountSum);
                cursor.close();

            }

			// Hour 13 appends the fourteenth total. Rows from other IMEIs within this hour are
			// read but not summed.
			strBegin =  strDay + " 13:00:00";
			strEnd =  strDay + " 13:59:59";
			strSelection = "createtime BETWEEN '"
					+ strBegin + "' AND '" + strEnd + "'";

			//获取总步数
			nCountSum = 0;
            cursor = null;
            cursor =  pContext.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround.authorities/pedo"), null, strSelection,
                    null, null);
            if (null != cursor) {
                int nCont = 0;
                cursor.moveToFirst();
                nCont = cursor.getColumnCount();

                int nIMEIindex = 0;
                while (cursor.isAfterLast() == false) {


                    for (int i = 0; i < nCont; i++) {
                        if (cursor.getColumnName(i).equals(
                                "imei")) {
                            nIMEIindex = i;
                        }
                    }

                    if(cursor.getString(nIMEIindex).equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {
                            if (cursor.getColumnName(i).equals(
                                    "count")) {
                                nCountSum += cursor.getInt(i);
                            }
                        }
                    }
                    cursor.moveToNext();
                }
                listData.add(nCountSum);
                cursor.close();

            }

			// Hour 14. The block reassigns cursor only after the previous hour's cursor has been
			// closed inside its own block.
			strBegin =  strDay + " 14:00:00";
			strEnd =  strDay + " 14:59:59";
			strSelection = "createtime BETWEEN '"
					+ strBegin + "' AND '" + strEnd + "'";

			//获取总步数
			nCountSum = 0;
            cursor = null;
            cursor =  pContext.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround.authorities/pedo"), null, strSelection,
                    null, null);
            if (null != cursor) {
                int nCont = 0;
                cursor.moveToFirst();
                nCont = cursor.getColumnCount();

                int nIMEIindex = 0;
                while (cursor.isAfterLast() == false) {


                    for (int i = 0; i < nCont; i++) {
                        if (cursor.getColumnName(i).equals(
                                "imei")) {
                            nIMEIindex = i;
                        }
                    }

                    if(cursor.getString(nIMEIindex).equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {
                            if (cursor.getColumnName(i).equals(
                                    "count")) {
                                nCountSum += cursor.getInt(i);
                            }
                        }
                    }
                    cursor.moveToNext();
                }
                listData.add(nCountSum);
                cursor.close();

            }

			// Hour 15. Its index is 15 when all earlier queries returned cursors; every null
			// cursor before it lowers the index by one.
			strBegin =  strDay + " 15:00:00";
			strEnd =  strDay + " 15:59:59";
			strSelection = "createtime BETWEEN '"
					+ strBegin + "' AND '" + strEnd + "'";

			//获取总步数
			nCountSum = 0;
            cursor = null;
            cursor =  pContext.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround.authorities/pedo"), null, strSelection,
                    null, null);
            if (null != cursor) {
                int nCont = 0;
                cursor.moveToFirst();
                nCont = cursor.getColumnCount();

                int nIMEIindex = 0;
                while (cursor.isAfterLast() == false) {


                    for (int i = 0; i < nCont; i++) {
                        if (cursor.getColumnName(i).equals(
                                "imei")) {
                            nIMEIindex = i;
                        }
                    }

                    if(cursor.getString(nIMEIindex).equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {
                            if (cursor.getColumnName(i).equals(
                                    "count")) {
                                nCountSum += cursor.getInt(i);
                            }
                        }
                    }
                    cursor.moveToNext();
                }
                listData.add(nCountSum);
                cursor.close();

            }

			// Hour 16 covers "strDay 16:00:00" through "strDay 16:59:59", both ends included.
			strBegin =  strDay + " 16:00:00";
			strEnd =  strDay + " 16:59:59";
			strSelection = "createtime BETWEEN '"
					+ strBegin + "' AND '" + strEnd + "'";

			//获取总步数
			nCountSum = 0;
            cursor = null;
            cursor =  pContext.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround.authorities/pedo"), null, strSelection,
                    null, null);
            if (null != cursor) {
                int nCont = 0;
                cursor.moveToFirst();
                nCont = cursor.getColumnCount();

                int nIMEIindex = 0;
                while (cursor.isAfterLast() == false) {


                    for (int i = 0; i < nCont; i++) {
                        if (cursor.getColumnName(i).equals(
                                "imei")) {
                            nIMEIindex = i;
                        }
                    }

                    if(cursor.getString(nIMEIindex).equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {
                            if (cursor.getColumnName(i).equals(
                                    "count")) {
                                nCountSum += cursor.getInt(i);
                            }
                        }
                    }
                    cursor.moveToNext();
                }
                listData.add(nCountSum);
                cursor.close();

            }

			// Hour 17 appends the eighteenth total, summed the same way as the earlier hours.
			strBegin =  strDay + " 17:00:00";
			strEnd =  strDay + " 17:59:59";
			strSelection = "createtime BETWEEN '"
					+ strBegin + "' AND '" + strEnd + "'";

			//获取总步数
			nCountSum = 0;
            cursor = null;
            cursor =  pContext.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround.authorities/pedo"), null, strSelection,
                    null, null);
            if (null != cursor) {
                int nCont = 0;
                cursor.moveToFirst();
                nCont = cursor.getColumnCount();

                int nIMEIindex = 0;
                while (cursor.isAfterLast() == false) {


                    for (int i = 0; i < nCont; i++) {
                        if (cursor.getColumnName(i).equals(
                                "imei")) {
                            nIMEIindex = i;
                        }
                    }

                    if(cursor.getString(nIMEIindex).equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {
                            if (cursor.getColumnName(i).equals(
                                    "count")) {
                                nCountSum += cursor.getInt(i);
                            }
                        }
                    }
                    cursor.moveToNext();
                }
                listData.add(nCountSum);
                cursor.close();

            }

			// Hour 18. If the provider holds several rows at the same createtime for this IMEI,
			// each row is added separately.
			strBegin =  strDay + " 18:00:00";
			strEnd =  strDay + " 18:59:59";
			strSelection = "createtime BETWEEN '"
					+ strBegin + "' AND '" + strEnd + "'";

			//获取总步数
			nCountSum = 0;
            cursor = null;
            cursor =  pContext.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround.authorities/pedo"), null, strSelection,
                    null, null);
            if (null != cursor) {
                int nCont = 0;
                cursor.moveToFirst();
                nCont = cursor.getColumnCount();

                int nIMEIindex = 0;
                while (cursor.isAfterLast() == false) {


                    for (int i = 0; i < nCont; i++) {
                        if (cursor.getColumnName(i).equals(
                                "imei")) {
                            nIMEIindex = i;
                        }
                    }

                    if(cursor.getString(nIMEIindex).equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {
                            if (cursor.getColumnName(i).equals(
                                    "count")) {
                                nCountSum += cursor.getInt(i);
                            }
                        }
                    }
                    cursor.moveToNext();
                }
                listData.add(nCountSum);
                cursor.close();

            }

			// Hour 19. Its total is independent of the other hours, because nCountSum was reset
			// before the query.
			strBegin =  strDay + " 19:00:00";
			strEnd =  strDay + " 19:59:59";
			strSelection = "createtime BETWEEN '"
					+ strBegin + "' AND '" + strEnd + "'";

			//获取总步数
			nCountSum = 0;
            cursor = null;
            cursor =  pContext.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround.authorities/pedo"), null, strSelection,
                    null, null);
            if (null != cursor) {
                int nCont = 0;
                cursor.moveToFirst();
                nCont = cursor.getColumnCount();

                int nIMEIindex = 0;
                while (cursor.isAfterLast() == false) {


                    for (int i = 0; i < nCont; i++) {
                        if (cursor.getColumnName(i).equals(
                                "imei")) {
                            nIMEIindex = i;
                        }
                    }

                    if(cursor.getString(nIMEIindex).equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {
                            if (cursor.getColumnName(i).equals(
                                    "count")) {
                                nCountSum += cursor.getInt(i);
                            }
                        }
                    }
                    cursor.moveToNext();
                }
                listData.add(nCountSum);
                cursor.close();

            }

			// Hour 20 appends the twenty-first total. An hour with only other IMEIs' rows records
			// 0.
			strBegin =  strDay + " 20:00:00";
			strEnd =  strDay + " 20:59:59";
			strSelection = "createtime BETWEEN '"
					+ strBegin + "' AND '" + strEnd + "'";

			//获取总步数
			nCountSum = 0;
            cursor = null;
            cursor =  pContext.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround.authorities/pedo"), null, strSelection,
                    null, null);
            if (null != cursor) {
                int nCont = 0;
                cursor.moveToFirst();
                nCont = cursor.getColumnCount();

                int nIMEIindex = 0;
                while (cursor.isAfterLast() == false) {


                    for (int i = 0; i < nCont; i++) {
                        if (cursor.getColumnName(i).equals(
                                "imei")) {
                            nIMEIindex = i;
                        }
                    }

                    if(cursor.getString(nIMEIindex).equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {
                            if (cursor.getColumnName(i).equals(
                                    "count")) {
                                nCountSum += cursor.getInt(i);
                            }
                        }
                    }
                    cursor.moveToNext();
                }
                listData.add(nCountSum);
                cursor.close();

            }

			// Hour 21. The selection text is rebuilt from scratch, so nothing from the previous
			// hour's bounds remains.
			strBegin =  strDay + " 21:00:00";
			strEnd =  strDay + " 21:59:59";
			strSelection = "createtime BETWEEN '"
					+ strBegin + "' AND '" + strEnd + "'";

			//获取总步数
			nCountSum = 0;
            cursor = null;
            cursor =  pContext.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround.authorities/pedo"), null, strSelection,
                    null, null);
            if (null != cursor) {
                int nCont = 0;
                cursor.moveToFirst();
                nCont = cursor.getColumnCount();

                int nIMEIindex = 0;
                while (cursor.isAfterLast() == false) {


                    for (int i = 0; i < nCont; i++) {
                        if (cursor.getColumnName(i).equals(
                                "imei")) {
                            nIMEIindex = i;
                        }
                    }

                    if(cursor.getString(nIMEIindex).equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {
                            if (cursor.getColumnName(i).equals(
                                    "count")) {
                                nCountSum += cursor.getInt(i);
                            }
                        }
                    }
                    cursor.moveToNext();
                }
                listData.add(nCountSum);
                cursor.close();

            }

			// Hour 22. Unlike the earlier hours, this block also logs row contents while summing.
			strBegin =  strDay + " 22:00:00";
			strEnd =  strDay + " 22:59:59";
			strSelection = "createtime BETWEEN '"
					+ strBegin + "' AND '" + strEnd + "'";

			//获取总步数
			nCountSum = 0;
            cursor = null;
            cursor =  pContext.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround.authorities/pedo"), null, strSelection,
                    null, null);
            if (null != cursor) {
                int nCont = 0;
                cursor.moveToFirst();
                nCont = cursor.getColumnCount();

                int nIMEIindex = 0;
                while (cursor.isAfterLast() == false) {


                    for (int i = 0; i < nCont; i++) {
                        if (cursor.getColumnName(i).equals(
                                "imei")) {
                            nIMEIindex = i;
                        }
                    }

                    if(cursor.getString(nIMEIindex).equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {
							// Runs inside the column loop, so each matching row is logged nCont
							// times, once per column index. It reads columns 0 to 3 by position
							// whatever nCont is, so the cursor must have at least four columns or
							// getString fails.
							Log.e("CP", cursor.getColumnName(0) + " : " + cursor.getString(0) + ", "
									+ cursor.getColumnName(1) + " : " + cursor.getString(1) + ", "
									+ cursor.getColumnName(2) + " : " + cursor.getString(2) + ", "
									+ cursor.getColumnName(3) + " :" + cursor.getString(3));
                            if (cursor.getColumnName(i).equals(
                                    "count")) {
                                nCountSum += cursor.getInt(i);
                            }
                        }
                    }
                    cursor.moveToNext();
                }
                listData.add(nCountSum);
                cursor.close();

            }

			// Hour 23 is the final slot, ending at "strDay 23:59:59". When every query returned a
			// cursor, the list now holds 24 entries.
			strBegin =  strDay + " 23:00:00";
			strEnd =  strDay + " 23:59:59";
			strSelection = "createtime BETWEEN '"
					+ strBegin + "' AND '" + strEnd + "'";

			//获取总步数
			nCountSum = 0;
            cursor = null;
            cursor =  pContext.getContentResolver().query(
                    Uri.parse("content://com.teldalia.zeround.authorities/pedo"), null, strSelection,
                    null, null);
            if (null != cursor) {
                int nCont = 0;
                cursor.moveToFirst();
                nCont = cursor.getColumnCount();

                int nIMEIindex = 0;
                while (cursor.isAfterLast() == false) {


                    for (int i = 0; i < nCont; i++) {
                        if (cursor.getColumnName(i).equals(
                                "imei")) {
                            nIMEIindex = i;
                        }
                    }

                    if(cursor.getString(nIMEIindex).equals(strIMEI)) {
                        for (int i = 0; i < nCont; i++) {
							// Same per-column logging as in hour 22. A row is printed as "name :
							// value" pairs for its first four columns, repeated once for each
							// column of the cursor.
							Log.e("CP", cursor.getColumnName(0) + " : " + cursor.getString(0) + ", "
									+ cursor.getColumnName(1) + " : " + cursor.getString(1) + ", "
									+ cursor.getColumnName(2) + " : " + cursor.getString(2) + ", "
									+ cursor.getColumnName(3) + " :" + cursor.getString(3));
                            if (cursor.getColumnName(i).equals(
                                    "count")) {
                                nCountSum += cursor.getInt(i);
                            }
                        }
                    }
                    cursor.moveToNext();
                }
                listData.add(nCountSum);
                cursor.close();

            }

            // By this point cursor is the hour-23 cursor, already closed inside its own block, or
            // null if that query returned no cursor.
            if (null != cursor) {
                cursor.close();
            }
		}

		// Returns a list of up to 24 totals, with fewer entries when queries returned null
		// cursors. It is empty for a null Context.
		return listData;
	}

    /**
     * Returns seven daily totals for the stored IMEI, starting at strDay itself and covering the
     * six following days, so it is not aligned to a calendar week. For example, starting on day 30
     * of a 30-day month gives day 30 and then days 1 to 6 of the next month, because Calendar.add
     * carries into the month and year.
     */
    public static List<Integer> getPedoWeek(Context pContext, String strDay)
    {
        List<Integer> listData = new ArrayList<Integer>();
        if (null != pContext)
        {
            int nCountSum = 0;
            //条件
            String strSelection = null;
            String strBegin;
            String strEnd;
            Cursor cursor = null;


                // Read once for all seven days. A null value makes every daily total 0, because
                // String.equals(null) is false.
                String strIMEI = MySharedPreferences.GetIMEI(pContext);

            // Parsing is lenient by default, so out-of-range fields roll over; a month field of
            // 13, for example, moves into the following year.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date1 = null;
            // If parsing fails, the exception is only printed and date1 stays null, so the setTime
            // call below throws. Callers must therefore pass a yyyy-MM-dd string.
            try {

                date1 = format.parse(strDay);
            } catch (ParseException e)
            {
                e.printStackTrace();
            }

            // Uses the default time zone. Parsing gave midnight, and each add below moves the
            // calendar by one calendar day.
            Calendar tdy1 = Calendar.getInstance();
            tdy1.setTime(date1);
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            // Formatting the parsed date back gives a normalised yyyy-MM-dd string. A leniently
            // rolled input therefore queries the day it rolled to, not the raw text.
            String day1=df.format(tdy1.getTime());


                //第一天
                strBegin =  day1 + " 00:00:00";
                // The day's range runs from "day1 00:00:00" to "day1 23:59:59" inclusive, so each
                // day takes all twenty-four hours of rows that getPedoDay would split.
                strEnd =  day1 + " 23:59:59";
                strSelection = "createtime BETWEEN '"
                        + strBegin + "' AND '" + strEnd + "'";

                //获取总步数
                nCountSum = 0;
                cursor = null;
                // Like the hourly reader, it fetches all columns with no sort order and then
                // filters by imei and sums count in the loop.
                cursor = pContext.getContentResolver().query(
                        Uri.parse("content://com.teldalia.zeround.authorities/pedo"), null, strSelection,
                        null, null);
                if (null != cursor) {
                    int nCont = 0;
                    cursor.moveToFirst();
                    nCont = cursor.getColumnCount();

                    int nIMEIindex = 0;
                    while (cursor.isAfterLast() == false) {


                        for (int i = 0; i < nCont; i++) {
                            if (cursor.getColumnName(i).equals(
                                    "imei")) {
                                nIMEIindex = i;
                            }
                        }

                        // Only rows with the stored IMEI add to the day's total. Other devices'
                        // rows are read and ignored.
                        if (cursor.getString(nIMEIindex).equals(strIMEI)) {
                            for (int i = 0; i < nCont; i++) {
                                if (cursor.getColumnName(i).equals(
                                        "count")) {
                                    nCountSum += cursor.getInt(i);
                                }
                            }
                        }
                        cursor.moveToNext();
                    }
                    // A null cursor skips this add, so a later day would move into this day's
                    // index. An empty day still appends 0.
                    listData.add(nCountSum);
                    cursor.close();

                }
                // Advances the shared calendar, so each later block depends on all earlier adds.
                // Changing or removing one add shifts every following day.
                tdy1.add(Calendar.DAY_OF_MONTH, +1);
                day1=df.format(tdy1.getTime());
                //第二天
                strBegin =  day1 + " 00:00:00";
                // The second day is strDay plus one, re-formatted as yyyy-MM-dd before the bounds
                // are built.
                strEnd =  day1 + " 23:59:59";
                strSelection = "createtime BETWEEN '"
                        + strBegin + "' AND '" + strEnd + "'";

                //获取总步数
                nCountSum = 0;
                cursor = null;
                cursor = pContext.getContentResolver().query(
                        Uri.parse("content://com.teldalia.zeround.authorities/pedo"), null, strSelection,
                        null, null);
                if (null != cursor) {
                    int nCont = 0;
                    cursor.moveToFirst();
                    nCont = cursor.getColumnCount();

                    int nIMEIindex = 0;
                    while (cursor.isAfterLast() == false) {


                        for (int i = 0; i < nCont; i++) {
                            if (cursor.getColumnName(i).equals(
                                    "imei")) {
                                nIMEIindex = i;
                            }
                        }

                        if (cursor.getString(nIMEIindex).equals(strIMEI)) {
                            for (int i = 0; i < nCont; i++) {
                                if (cursor.getColumnName(i).equals(
                                        "count")) {
                                    nCountSum += cursor.getInt(i);
                                }
                            }
                        }
                        cursor.moveToNext();
                    }
                    listData.add(nCountSum);
                    cursor.close();

                }
                //第三天
                tdy1.add(Calendar.DAY_OF_MONTH, +1);
                // The third day is strDay plus two. The calendar was advanced once more just
                // above, before formatting.
                day1=df.format(tdy1.getTime());

                strBegin =  day1 + " 00:00:00";
                strEnd =  day1 + " 23:59:59";
                strSelection = "createtime BETWEEN '"
                        + strBegin + "' AND '" + strEnd + "'";

                //获取总步数
                nCountSum = 0;
                cursor = null;
                cursor = pContext.getContentResolver().query(
                        Uri.parse("content://com.teldalia.zeround.authorities/pedo"), null, strSelection,
                        null, null);
                if (null != cursor) {
                    int nCont = 0;
                    cursor.moveToFirst();
                    nCont = cursor.getColumnCount();

                    int nIMEIindex = 0;
                    while (cursor.isAfterLast() == false) {


                        for (int i = 0; i < nCont; i++) {
                            if (cursor.getColumnName(i).equals(
                                    "imei")) {
                                nIMEIindex = i;
                            }
                        }

                        if (cursor.getString(nIMEIindex).equals(strIMEI)) {
                            for (int i = 0; i < nCont; i++) {
                                if (cursor.getColumnName(i).equals(
                                        "count")) {
                                    nCountSum += cursor.getInt(i);
                                }
                            }
                        }
                        cursor.moveToNext();
                    }
                    listData.add(nCountSum);
                    cursor.close();

                }
                //第四天
                tdy1.add(Calendar.DAY_OF_MONTH, +1);
                // The fourth day. Its total is summed the same way and appended as the fourth
                // entry if all earlier queries returned cursors.
                day1=df.format(tdy1.getTime());

                strBegin =  day1 + " 00:00:00";
                strEnd =  day1 + " 23:59:59";
                strSelection = "createtime BETWEEN '"
                        + strBegin + "' AND '" + strEnd + "'";

                //获取总步数
                nCountSum = 0;
                cursor = null;
                cursor = pContext.getContentResolver().query(
                        Uri.parse("content://com.teldalia.zeround.authorities/pedo"), null, strSelection,
                        null, null);
                if (null != cursor) {
                    int nCont = 0;
                    cursor.moveToFirst();
                    nCont = cursor.getColumnCount();

                    int nIMEIindex = 0;
                    while (cursor.isAfterLast() == false) {


                        for (int i = 0; i < nCont; i++) {
                            if (cursor.getColumnName(i).equals(
                                    "imei")) {
                                nIMEIindex = i;
                            }
                        }

                        if (cursor.getString(nIMEIindex).equals(strIMEI)) {
                            for (int i = 0; i < nCont; i++) {
                                if (cursor.getColumnName(i).equals(
                                        "count")) {
                                    nCountSum += cursor.getInt(i);
                                }
                            }
                        }
                        cursor.moveToNext();
                    }
                    listData.add(nCountSum);
                    cursor.close();

                }
                //第五天
                tdy1.add(Calendar.DAY_OF_MONTH, +1);
                // The fifth day. It is still formatted from the same calendar, so month and year
                // boundaries crossed earlier carry through.
                day1=df.format(tdy1.getTime());

                strBegin =  day1 + " 00:00:00";
                strEnd =  day1 + " 23:59:59";
                strSelection = "createtime BETWEEN '"
                        + strBegin + "' AND '" + strEnd + "'";

                //获取总步数
                nCountSum = 0;
                cursor = null;
                cursor = pContext.getContentResolver().query(
                        Uri.parse("content://com.teldalia.zeround.authorities/pedo"), null, strSelection,
                        null, null);
                if (null != cursor) {
                    int nCont = 0;
                    cursor.moveToFirst();
                    nCont = cursor.getColumnCount();

                    int nIMEIindex = 0;
                    while (cursor.isAfterLast() == false) {


                        for (int i = 0; i < nCont; i++) {
                            if (cursor.getColumnName(i).equals(
                                    "imei")) {
                                nIMEIindex = i;
                            }
                        }

                        if (cursor.getString(nIMEIindex).equals(strIMEI)) {
                            for (int i = 0; i < nCont; i++) {
                                if (cursor.getColumnName(i).equals(
                                        "count")) {
                                    nCountSum += cursor.getInt(i);
                                }
                            }
                        }
                        cursor.moveToNext();
                    }
                    listData.add(nCountSum);
                    cursor.close();

                }
                //第六天
                tdy1.add(Calendar.DAY_OF_MONTH, +1);
                // The sixth day, strDay plus five.
                day1=df.format(tdy1.getTime());

                strBegin =  day1 + " 00:00:00";
                strEnd =  day1 + " 23:59:59";
                strSelection = "createtime BETWEEN '"
                        + strBegin + "' AND '" + strEnd + "'";

                //获取总步数
                nCountSum = 0;
                cursor = null;
                cursor = pContext.getContentResolver().query(
                        Uri.parse("content://com.teldalia.zeround.authorities/pedo"), null, strSelection,
                        null, null);
                if (null != cursor) {
                    int nCont = 0;
                    cursor.moveToFirst();
                    nCont = cursor.getColumnCount();

                    int nIMEIindex = 0;
                    while (cursor.isAfterLast() == false) {


                        for (int i = 0; i < nCont; i++) {
                            if (cursor.getColumnName(i).equals(
                                    "imei")) {
                                nIMEIindex = i;
                            }
                        }

                        if (cursor.getString(nIMEIindex).equals(strIMEI)) {
                            for (int i = 0; i < nCont; i++) {
                                if (cursor.getColumnName(i).equals(
                                        "count")) {
                                    nCountSum += cursor.getInt(i);
                                }
                            }
                        }
                        cursor.moveToNext();
                    }
                    listData.add(nCountSum);
                    cursor.close();

                }
                //第七天
                tdy1.add(Calendar.DAY_OF_MONTH, +1);
                // The seventh and last day, strDay plus six. After this block the list normally
                // holds seven totals.
                day1=df.format(tdy1.getTime());

                strBegin =  day1 + " 00:00:00";
                strEnd =  day1 + " 23:59:59";
                strSelection = "createtime BETWEEN '"
                        + strBegin + "' AND '" + strEnd + "'";

                //获取总步数
                nCountSum = 0;
                cursor = null;
                cursor = pContext.getContentResolver().query(
                        Uri.parse("content://com.teldalia.zeround.authorities/pedo"), null, strSelection,
                        null, null);
                if (null != cursor) {
                    int nCont = 0;
                    cursor.moveToFirst();
                    nCont = cursor.getColumnCount();

                    int nIMEIindex = 0;
                    while (cursor.isAfterLast() == false) {


                        for (int i = 0; i < nCont; i++) {
                            if (cursor.getColumnName(i).equals(
                                    "imei")) {
                                nIMEIindex = i;
                            }
                        }

                        if (cursor.getString(nIMEIindex).equals(strIMEI)) {
                            for (int i = 0; i < nCont; i++) {
                                if (cursor.getColumnName(i).equals(
                                        "count")) {
                                    nCountSum += cursor.getInt(i);
                                }
                            }
                        }
                        cursor.moveToNext();
                    }
                    listData.add(nCountSum);
                    cursor.close();

                }



            // Here cursor is the seventh day's cursor, already closed in its block, or null.
            if (null != cursor) {
                cursor.close();
            }
        }

        // Up to seven totals in date order; empty when pContext is null.
        return listData;
    }

    /**
     * Returns one total per day of strDay's month for the stored IMEI, starting at day 1 whatever
     * day strDay names. For example, any date in a 30-day month gives 30 entries, where index i is
     * day i+1, and a leap-year February gives 29.
     */
    public static List<Integer> getPedoMonth(Context pContext, String strDay)
    {
        List<Integer> listData = new ArrayList<Integer>();
        if (null != pContext)
        {
            int nCountSum = 0;
            //条件
            String strSelection = null;
            String strBegin;
            String strEnd;
            Cursor cursor = null;


            // Read once before the loop. A null value makes every day total 0.
            String strIMEI = MySharedPreferences.GetIMEI(pContext);

            // Lenient parsing is used here as in the week reader. A failed parse leaves date1
            // null, and the setTime below then throws.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date1 = null;
            try {

                date1 = format.parse(strDay);
            } catch (ParseException e)
            {
                e.printStackTrace();
            }

            // The day count is taken from this calendar while it still holds strDay's month,
            // before the loop moves it.
            Calendar tdy1 = Calendar.getInstance();
            tdy1.setTime(date1);

            //取得当月天数
            int ndays = tdy1.getActualMaximum(Calendar.DAY_OF_MONTH);
            // Re-formats each day in yyyy-MM-dd, so the bounds use zero-padded month and day.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

            // Runs once per day of the month. Each pass issues one provider query, so a 31-day
            // month makes 31 queries.
            for (int i = 0; i < ndays; i ++) {

                String day1;
                // The first pass rewinds to date1 and pins the day to 1, so the walk starts at the
                // month's first day. For example, a strDay on day 17 still yields day 1 first.
                if (i == 0) {
                    tdy1.setTime(date1);
                    tdy1.set(Calendar.DAY_OF_MONTH, 1);
                    day1 = df.format(tdy1.getTime());
                } else {
                    // Later passes step one day from the previous pass. After ndays - 1 steps the
                    // calendar is on the month's last day, so the walk never crosses into the next
                    // month.
                    tdy1.add(Calendar.DAY_OF_MONTH, +1);
                    day1 = df.format(tdy1.getTime());
                }
                // The bounds cover the whole day inclusively, the same way as in the week reader.
                strBegin = day1 + " 00:00:00";
                strEnd = day1 + " 23:59:59";
                strSelection = "createtime BETWEEN '"
                        + strBegin + "' AND '" + strEnd + "'";

                //获取总步数
                nCountSum = 0;
                cursor = null;
                // The query has no sort order and no projection, and the rows are filtered and
                // summed in the loop below.
                cursor = pContext.getContentResolver().query(
                        Uri.parse("content://com.teldalia.zeround.authorities/pedo"), null, strSelection,
                        null, null);
                if (null != cursor) {
                    int nCont = 0;
                    cursor.moveToFirst();
                    nCont = cursor.getColumnCount();

                    int nIMEIindex = 0;
                    while (cursor.isAfterLast() == false) {


                        // The inner loops use j because i is the day counter of the enclosing loop
                        // and is still in scope.
                        for (int j = 0; j < nCont; j++) {
                            if (cursor.getColumnName(j).equals(
                                    "imei")) {
                                nIMEIindex = j;
                            }
                        }

                        // Counts only rows whose imei matches, as the other pedo aggregators do.
                        if (cursor.getString(nIMEIindex).equals(strIMEI)) {
                            for (int j = 0; j < nCont; j++) {
                                if (cursor.getColumnName(j).equals(
                                        "count")) {
                                    nCountSum += cursor.getInt(j);
                                }
                            }
                        }
                        cursor.moveToNext();
                    }
                    // A day whose query returned a null cursor appends nothing, so later days
                    // shift down one index.
                    listData.add(nCountSum);
                    cursor.close();

                }
            }



            // Only the last day's cursor can be referenced here, and it has already been closed
            // inside the loop.
            if (null != cursor) {
                cursor.close();
            }
        }

        // Up to ndays totals in day order; empty for a null Context.
        return listData;
    }
	
	/**
	 * Sleep counterpart of savePedo: it writes mode, createtime and flag, with no imei, and
	 * updates by createtime before deciding to insert.
	 */
	public static void saveSleep(Context pContext, int nMode,
			String strCreatetime, int nFlag)
	{
        if (null != pContext)
        {
			// The same values serve both calls, so an update replaces mode and flag on every row
			// whose createtime matches.
			ContentValues values = new ContentValues();
			values.put("mode", nMode);
			values.put("createtime", strCreatetime);
			values.put("flag", nFlag);
			int nUpdateRows = 0;
			//构建update的查询条件
            String strSelection = "createtime=\"" + strCreatetime + "\"";
			// The match uses the createtime text alone, embedded in double quotes in the selection
			// string.
			nUpdateRows = pContext.getContentResolver().update(
					Uri.parse("content://com.teldalia.zeround.authorities/sleep"), values, strSelection, null);
            // Insert only when the update changed no row, which keeps at most one new row per
            // call.
            if(nUpdateRows <= 0)
            {
				pContext.getContentResolver().insert(
						Uri.parse("content://com.teldalia.zeround.authorities/sleep"), values);
            }
        }
	}

	/**
	 * Returns every sleep row whose createtime falls within day strTime, from "strTime 00:00:00"
	 * to "strTime 23:59:59". There is no imei filter and no sort order, so the list follows the
	 * provider's row order.
	 */
	public static List<SleepInfo> getSleep(Context pContext, String strTime) {
		List<SleepInfo> listData = new ArrayList<SleepInfo>();
		if (null != pContext) {
			// strTime is expected as yyyy-MM-dd and goes into both bounds unchanged. An empty
			// string gives bounds " 00:00:00" and " 23:59:59".
			String strSelection = "createtime BETWEEN '"
					+ strTime + " 00:00:00" + "' AND '" + strTime + " 23:59:59" + "'";

			Cursor cursor = null;
			// A null projection returns all columns, and each value is matched to a SleepInfo
			// setter by its column name.
			cursor = pContext.getContentResolver().query(
					Uri.parse("content://com.teldalia.zeround.authorities/sleep"), null, strSelection,
					null, null);
			if (null != cursor) {
				int nCont = 0;
				cursor.moveToFirst();
				nCont = cursor.getColumnCount();


				// An empty cursor never enters the loop, leaving the list empty.
				while (cursor.isAfterLast() == false) {
					// A new object per row. Any of id, mode, flag or createtime missing from the
					// cursor leaves that field at the SleepInfo default.
					SleepInfo sleepInfo = new SleepInfo();

					// Each column goes to at most one setter, and columns with other names are
					// ignored.
					for (int i = 0; i < nCont; i++) {
						if (cursor.getColumnName(i).equals(
								"id")) {
							sleepInfo.setId(cursor.getInt(i));
						}
						else if (cursor.getColumnName(i).equals(
								"mode")) {
							sleepInfo.setMode(cursor.getInt(i));
						}

						else if (cursor.getColumnName(i).equals(
								"flag")) {
							sleepInfo.setFlag(cursor.getInt(i));
						} else if (cursor.getColumnName(i).equals(
								"createtime")) {
							sleepInfo.setCreatetime(cursor.getString(i));
						}

					}
					// Each row appends one SleepInfo, in cursor order.
					listData.add(sleepInfo);
					cursor.moveToNext();
				}

				cursor.close();
			}
			// The cursor was already closed just above when non-null, so this check repeats that
			// close.
			if (null != cursor) {
				cursor.close();
			}
		}
		return listData;
	}

	/**
	 * Returns sleep rows from the start of the day before strTime through the end of strTime,
	 * ordered by createtime. For example, if strTime is day 1 of a month, the range starts on the
	 * last day of the previous month, because the one-day subtraction carries into the month and
	 * year.
	 */
	public static List<SleepInfo> getTwoDaySleep(Context pContext, String strTime) {

		List<SleepInfo> listData = new ArrayList<SleepInfo>();
		if (null != pContext) {
		//目标时间减去一天

			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			// Stays null if parsing fails, and then c.setTime below throws, so strTime must parse
			// as yyyy-MM-dd.
			Date date = null;
			try {
				date = format.parse(strTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Default time zone. The parsed value is midnight of strTime.
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			// Subtracting on DAY_OF_YEAR still rolls into the previous year on the first day of a
			// year, because Calendar.add carries into larger fields.
			c.add(Calendar.DAY_OF_YEAR, -1);
			// Only the start bound is re-formatted; the end bound below uses strTime as it was
			// passed.
			String dayBefore = format.format(c.getTime());

			// One selection covers both days, so rows from the two days come back in a single list
			// with no marker of which day they belong to.
			String strSelection = "createtime BETWEEN '"
					+ dayBefore + " 00:00:00" + "' AND '" + strTime + " 23:59:59" + "'";

			Cursor cursor = null;
			// Sorting by createtime as text puts the earlier day's rows first, provided the values
			// are zero-padded yyyy-MM-dd HH:mm:ss.
			cursor = pContext.getContentResolver().query(
					Uri.parse("content://com.teldalia.zeround.authorities/sleep"), null, strSelection,
					null, "createtime");
			if (null != cursor) {
				int nCont = 0;
				cursor.moveToFirst();
				nCont = cursor.getColumnCount();


				while (cursor.isAfterLast() == false) {
					// Each row becomes one SleepInfo. Columns are matched by name, as in getSleep.
					SleepInfo sleepInfo = new SleepInfo();

					for (int i = 0; i < nCont; i++) {
						if (cursor.getColumnName(i).equals(
								"id")) {
							sleepInfo.setId(cursor.getInt(i));
						}
						else if (cursor.getColumnName(i).equals(
								"mode")) {
							sleepInfo.setMode(cursor.getInt(i));
						}

						else if (cursor.getColumnName(i).equals(
								"flag")) {
							sleepInfo.setFlag(cursor.getInt(i));
						} else if (cursor.getColumnName(i).equals(
								"createtime")) {
							sleepInfo.setCreatetime(cursor.getString(i));
						}

					}
					// Appended in the sorted order set by the query.
					listData.add(sleepInfo);
					cursor.moveToNext();
				}

				cursor.close();
			}
			if (null != cursor) {
				cursor.close();
			}
		}
		return listData;
	}


	/**
	 * Returns every count row between the two dates as StepInfo objects, from every IMEI, with the
	 * imei column itself not read. The bounds come from DateUtil's DateToOneDayBegin on dStart and
	 * DateToOneDayEnd on dStop, and no sort order is requested.
	 */
	public static List<StepInfo> getPedoArray(Context pContext, Date dStart, Date dStop)
	{
        List<StepInfo> listData = new ArrayList<StepInfo>();
		if (null != pContext)
		{
            // The bounds are formatted with seconds to match the createtime text the other queries
            // compare against.
            SimpleDateFormat sf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
			// BETWEEN includes both bounds. If dStart is after dStop, the range is inverted and no
			// row matches.
			String strSelection = "createtime BETWEEN '"
					+ sf.format(DateUtil.DateToOneDayBegin(dStart)) + "' AND '"
                    + sf.format(DateUtil.DateToOneDayEnd(dStop))+ "'";

            // The same pedo URI used by the aggregators; this reader returns raw rows instead of
            // sums.
            Uri uri = Uri.parse("content://com.teldalia.zeround.authorities/pedo");
            // No sort order, so rows come back in the provider's order.
            Cursor cursor =  pContext.getContentResolver().query(uri, null, strSelection,
                    null, null);
            if (null != cursor)
            {
                int nCont = 0;
                cursor.moveToFirst();
                nCont = cursor.getColumnCount();

                while (cursor.isAfterLast() == false)
                {
					// Logs the first four columns of each row before it is converted, so the
					// cursor must have at least four columns.
					Log.e("CP", cursor.getColumnName(0) + " : " + cursor.getString(0) + ", "
							+ cursor.getColumnName(1) + " : " + cursor.getString(1) + ", "
							+ cursor.getColumnName(2) + " : " + cursor.getString(2) + ", "
							+ cursor.getColumnName(3) + " :" + cursor.getString(3));
                    // A fresh StepInfo per row. Fields with no matching column keep their
                    // defaults.
                    StepInfo stepInfo = new StepInfo();


                    // Copies id, count, flag and createtime by column name. Any imei column is
                    // ignored.
                    for (int i = 0; i < nCont; i++) {
                        if (cursor.getColumnName(i).equals(
								"id")) {
							stepInfo.setId(cursor.getInt(i));
                        }
                        else if (cursor.getColumnName(i).equals(
								"count")) {
							stepInfo.setCount(cursor.getInt(i));
                        }

                        else if (cursor.getColumnName(i).equals(
								"flag")) {
							stepInfo.setFlag(cursor.getInt(i));
                        } else if (cursor.getColumnName(i).equals(
								"createtime")) {
							stepInfo.setCreatetime(cursor.getString(i));
                        }


					}
                    // One StepInfo per row, in cursor order. An empty range gives an empty list.
                    listData.add(stepInfo);
                    cursor.moveToNext();
                }

                cursor.close();
            }
            if (null != cursor)
            {
                cursor.close();
            }
		}
		return listData;
	}

	/**
	 * Returns sleep rows between the two dates as SleepInfo objects, ordered by createtime. It
	 * builds its range with the same DateUtil bounds and text format as getPedoArray.
	 */
	public static List<SleepInfo> getSleepArray(Context pContext, Date dStart, Date dStop)
	{
        List<SleepInfo> listData = new ArrayList<SleepInfo>();
		if (null != pContext)
		{
            // Uses the same bound format as getPedoArray, so both readers select the same time
            // window for the same two dates.
            SimpleDateFormat sf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
			// The range is inclusive at both ends; dStart after dStop gives an empty result.
			String strSelection = "createtime BETWEEN '"
					+ sf.format(DateUtil.DateToOneDayBegin(dStart)) + "' AND '"
                    + sf.format(DateUtil.DateToOneDayEnd(dStop))+ "'";

            Uri uri = Uri.parse("content://com.teldalia.zeround.authorities/sleep");
            // Ordered by createtime, unlike getPedoArray, so callers get the rows in time order
            // when createtime is zero-padded text.
            Cursor cursor =  pContext.getContentResolver().query(uri, null, strSelection,
                    null, "createtime");
            if (null != cursor)
            {
                int nCont = 0;
                cursor.moveToFirst();
                nCont = cursor.getColumnCount();

                while (cursor.isAfterLast() == false) {
					// Each row is logged under "CP" from its first four columns by position before
					// its values are read.
					Log.e("CP", cursor.getColumnName(0) + " : " + cursor.getString(0) + ", "
							+ cursor.getColumnName(1) + " : " + cursor.getString(1) + ", "
							+ cursor.getColumnName(2) + " : " + cursor.getString(2) + ", "
							+ cursor.getColumnName(3) + " :" + cursor.getString(3));
					// Fields without a matching column stay at their SleepInfo defaults.
					SleepInfo sleepInfo = new SleepInfo();


					// Each column is matched by name to at most one setter; unrecognised columns
					// are skipped.
					for (int i = 0; i < nCont; i++) {
						if (cursor.getColumnName(i).equals(
								"id")) {
							sleepInfo.setId(cursor.getInt(i));
						}
						else if (cursor.getColumnName(i).equals(
								"mode")) {
							sleepInfo.setMode(cursor.getInt(i));
						}

						else if (cursor.getColumnName(i).equals(
								"flag")) {
							sleepInfo.setFlag(cursor.getInt(i));
						} else if (cursor.getColumnName(i).equals(
								"createtime")) {
							sleepInfo.setCreatetime(cursor.getString(i));
						}


					}
					// Appended in the ascending createtime order the query requested.
					listData.add(sleepInfo);
					cursor.moveToNext();
				}

                cursor.close();
            }
            // The cursor was already closed above when non-null; a null cursor reaches here with
            // the list still empty.
            if (null != cursor)
            {
                cursor.close();
            }
		}
		// Empty for a null Context, a null cursor or a range with no rows.
		return listData;
	}

}
