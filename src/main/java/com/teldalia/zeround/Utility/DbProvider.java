/*
 * Exposes two SQLite tables, pedo and sleep, through a content provider. A UriMatcher maps each
 * table's content URI to an integer code, and every operation switches on that code to pick the
 * table, throwing IllegalArgumentException for any other URI. All operations share one
 * SQLiteOpenHelper created in onCreate, which builds both tables on first open and drops and
 * rebuilds them when the version changes. Queries register their URI for change notification, and
 * each write notifies observers of the same URI afterwards.
 */
package com.teldalia.zeround.Utility;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.HashMap;

public class DbProvider extends ContentProvider{
	/**
	 * table pedo name
	 */
	public static final String TABLE_NAME_PEDO			=	"pedo";
	/**
	 * Match code that sUriMatcher returns for the pedo URI; the switches below rely on it
	 * differing from TABLE_ID_SLEEP and from UriMatcher.NO_MATCH.
	 */
	private static final int TABLE_ID_PEDO				=	1;
	/**
	 * table sleep name
	 */
	public static final String TABLE_NAME_SLEEP			=	"sleep";
	private static final int TABLE_ID_SLEEP				=	2;
	
	private static final UriMatcher sUriMatcher;
	public final static String AUTHORITY = "com.teldalia.zeround.authorities";
	
	static{
		// NO_MATCH makes the root URI and any unregistered path return -1, which falls to each
		// switch's default branch.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(AUTHORITY, TABLE_NAME_PEDO, TABLE_ID_PEDO);
	}
	/**
	 * Projection map for pedo queries: SQLiteQueryBuilder rejects projection columns not listed
	 * here, and a null projection selects every mapped column.
	 */
	private static HashMap<String, String> m_hashPedo;
	static{
		m_hashPedo = new HashMap<String, String>();
		m_hashPedo.put("id", "id");
		m_hashPedo.put("count", "count");
		m_hashPedo.put("createtime", "createtime");
		m_hashPedo.put("flag", "flag");
		m_hashPedo.put("imei", "imei");
	}
	static{
		// Static initializers run in textual order, so the earlier block has already created
		// sUriMatcher when this one runs.
		sUriMatcher.addURI(AUTHORITY, TABLE_NAME_SLEEP, TABLE_ID_SLEEP);
	}
	/**
	 * Sleep counterpart of m_hashPedo; it lists mode where pedo lists count.
	 */
	private static HashMap<String, String> m_hashSleep;
	static{
		m_hashSleep = new HashMap<String, String>();
		m_hashSleep.put("id", "id");
		m_hashSleep.put("mode", "mode");
		m_hashSleep.put("createtime", "createtime");
		m_hashSleep.put("flag", "flag");
		m_hashSleep.put("imei", "imei");
	}

	private class TeldaliaDbHelper extends SQLiteOpenHelper{
		/**
		 * DB Name
		 */
		public static final String _DB_NAME		= "Mykronoz.db";
		/**
		 * DB version
		 */
		public static final int _DB_VERSION		= 3;

		/**
		 * Instantiates a new teldalia db helper.
		 *
		 * @param context the context
		 */
		public TeldaliaDbHelper(Context context)
		{
			// Raising _DB_VERSION makes the next open call onUpgrade.
			super(context, _DB_NAME, null, _DB_VERSION);
		}

		/**
		 * Instantiates a new teldalia db helper.
		 *
		 * @param context the context
		 * @param name the name
		 * @param factory the factory
		 * @param version the version
		 */
		public TeldaliaDbHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version)
		{
			super(context, name, factory, version);

		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL("CREATE TABLE pedo (id INTEGER PRIMARY KEY,count INTEGER,createtime TIMESTAMP,flag INTEGER,imei TEXT)");
			db.execSQL("CREATE TABLE sleep (id INTEGER PRIMARY KEY,mode INTEGER,createtime TIMESTAMP,flag INTEGER,imei TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Upgrade discards every stored row in both tables rather than migrating them, then
			// recreates the current schema.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_PEDO);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_SLEEP);
			onCreate(db);
		}
	}
	
	/**
	 * Set in onCreate and shared by every operation; the helper opens the database file lazily on
	 * the first get...Database call.
	 */
	private TeldaliaDbHelper m_TeldaliaDbHelper;

	@Override
	public boolean onCreate()
	{
		// Only constructs the helper; the database is opened or created later, when a query or
		// write first asks for it.
		m_TeldaliaDbHelper = new TeldaliaDbHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri)
	{
		// Both types use CURSOR_DIR_BASE_TYPE because only whole-table URIs are registered.
		String strType = "";
        switch (sUriMatcher.match(uri)) {
        case TABLE_ID_PEDO:
        	// Gives, for example,
        	// "vnd.android.cursor.dir/vnd.com.teldalia.zeround.authorities.pedo".
        	strType	=	ContentResolver.CURSOR_DIR_BASE_TYPE+"/vnd." + AUTHORITY+"."+TABLE_NAME_PEDO;
            break;
        case TABLE_ID_SLEEP:
        	strType	=	ContentResolver.CURSOR_DIR_BASE_TYPE+"/vnd." + AUTHORITY+"."+TABLE_NAME_SLEEP;
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
		return strType;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
        // The builder limits the query to the matched table and its projection map; selection,
        // arguments and sortOrder pass through unchanged, and groupBy and having are always null.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        
        switch (sUriMatcher.match(uri)) {
        case TABLE_ID_PEDO:
        	qb.setTables(TABLE_NAME_PEDO);
            qb.setProjectionMap(m_hashPedo);
            break;
        case TABLE_ID_SLEEP:
        	qb.setTables(TABLE_NAME_SLEEP);
            qb.setProjectionMap(m_hashSleep);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase db = m_TeldaliaDbHelper.getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Leaves the cursor on the first row, or past the end when empty, so a caller that starts
        // with moveToNext skips the first row.
        c.moveToFirst();
        // Lets the cursor's observers hear about later notifyChange calls on this URI.
        c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues)
	{
        // Validate the requested uri
		Uri newUriPedo = null;
		SQLiteDatabase db = m_TeldaliaDbHelper.getWritableDatabase();
		switch (sUriMatcher.match(uri)) {
        case TABLE_ID_PEDO:
        {
        	// db.insert returns the new rowid, or -1 when the insert fails.
        	long rowId = db.insert(TABLE_NAME_PEDO, null, initialValues);
        	getContext().getContentResolver().notifyChange(uri, null);
        	// The returned Uri is relative and has no scheme or authority: rowId 7 gives pedo/7,
        	// and a failed insert gives pedo/-1.
        	newUriPedo = Uri.parse(TABLE_NAME_PEDO + "/" + rowId);
        }
            break;
        case TABLE_ID_SLEEP:
        {
        	long rowId = db.insert(TABLE_NAME_SLEEP, null, initialValues);
        	getContext().getContentResolver().notifyChange(uri, null);
        	newUriPedo = Uri.parse(TABLE_NAME_SLEEP + "/" + rowId);
        }
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return newUriPedo;
		
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
        SQLiteDatabase db = m_TeldaliaDbHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
        case TABLE_ID_PEDO:
        	// A null selection deletes every row of the table; count is the number of rows
        	// removed.
        	count = db.delete(TABLE_NAME_PEDO, selection, selectionArgs);
        	break;
        case TABLE_ID_SLEEP:
        	count = db.delete(TABLE_NAME_SLEEP, selection, selectionArgs);
        	break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Observers are notified even when count is zero.
        getContext().getContentResolver().notifyChange(uri, null);
    
        return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
        SQLiteDatabase db = m_TeldaliaDbHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
        case TABLE_ID_PEDO:
            // A null selection updates every row; count is the number of rows changed.
            count = db.update(TABLE_NAME_PEDO, values, selection, selectionArgs);
            break;
        case TABLE_ID_SLEEP:
            count = db.update(TABLE_NAME_SLEEP, values, selection, selectionArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);

        return count;
	}
	/**
	 * All rows go through one transaction, so the batch commits once at the end, and rowsAdded
	 * counts only the inserts that returned a positive rowid.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
			SQLiteDatabase db = m_TeldaliaDbHelper.getWritableDatabase();
			int rowsAdded = 0;
			try {
				db.beginTransaction();
				long id = 0;
				for (ContentValues value : values) {

					// The URI is matched for each row; an unknown URI throws on the first row, and
					// finally ends the transaction without committing. An empty array skips the
					// loop, commits nothing and returns 0.
					switch (sUriMatcher.match(uri)) {
					case TABLE_ID_PEDO: {
						id = db.insert(TABLE_NAME_PEDO, null, value);
						break;
					}
					case TABLE_ID_SLEEP: {
						id = db.insert(TABLE_NAME_SLEEP, null, value);
						break;
					}
					
					default:
						throw new IllegalArgumentException("Unknown URI " + uri);
					}
					
					// db.insert gives -1 on failure, so three rows with one failure give rowsAdded
					// 2.
					if (id > 0) {
						rowsAdded++;
					}
				}

				// Without this mark, endTransaction rolls back every insert in the batch.
				db.setTransactionSuccessful();
			} catch (SQLException e) {

				
			} finally {

				db.endTransaction();
			}
			// One notification covers the whole batch and is sent after the transaction has ended.
			getContext().getContentResolver().notifyChange(uri, null);
			return rowsAdded;
		}
}
