/*
 * Keeps every table of a DataStore in one JSON object that is read from its file once and then
 * served from memory. getInstance gives one Database per file path, so all callers share the cache
 * and the object lock. load and save both go through readAll, and save rewrites the whole file
 * with every table in it.
 */
package com.base.util;

import android.content.Context;

import com.common.util.DataStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * A DataStore saved as one JSON file under the app's database directory.
 */
public final class Database extends DataStore {
    /**
     * Keyed by the resolved file path, so the same name always maps to the same instance within
     * the process.
     */
    private static final HashMap<String, Database> instances = new HashMap<String, Database>();
    private final File file;
    /**
     * The whole file as parsed, null until the first readAll; save edits this object in place
     * before writing it out.
     */
    private JSONObject saved = null;

    private Database(final File file) {
        this.file = file;
    }

    public static synchronized Database getInstance(final Context context, final String name) {
        final File file = context.getDatabasePath(name);
        Database db = instances.get(file.getPath());
        if (db == null) {
            db = new Database(file);
            instances.put(file.getPath(), db);
        }
        return db;
    }

    @Override
    protected synchronized JSONObject load(final String table) throws Exception {
        // optJSONObject gives null for a table that was never saved, which DataStore reads as
        // nothing saved.
        return this.readAll().optJSONObject(table);
    }

    @Override
    protected synchronized void save(final String table, final JSONObject json) throws Exception {
        final JSONObject all = this.readAll();
        all.put(table, json);
        // The database folder may not exist yet on a new install, and the FileOutputStream below
        // needs it.
        this.file.getParentFile().mkdirs();
        // Writing to a side file and then renaming it means the real file is only ever replaced
        // whole; a failed rename throws.
        final File tmp = new File(this.file.getPath() + ".tmp");
        final FileOutputStream out = new FileOutputStream(tmp);
        try {
            out.write(all.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
        if (!tmp.renameTo(this.file)) {
            throw new IOException("can not write " + this.file);
        }
    }

    private JSONObject readAll() throws Exception {
        // Only the first call touches the disk; a missing file starts as an empty object.
        if (this.saved == null) {
            this.saved = new JSONObject();
            if (this.file.exists()) {
                final FileInputStream in = new FileInputStream(this.file);
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    final byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                this.saved = new JSONObject(out.toString("UTF-8"));
            }
        }
        return this.saved;
    }
}
