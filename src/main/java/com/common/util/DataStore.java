/*
 * Holds named tables of JSON records, each keyed by a string id and kept in insertion order, with
 * one Table object per name per store. A table becomes persistent through setPersistent, which
 * merges the subclass's saved copy into memory; from then on every put writes the whole table back
 * through save. Each Table locks on itself, and the static encode and decode turn text into a gzip
 * body and back.
 */
package com.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Named tables of JSON records kept in memory. A persistent table is loaded from and saved to the
 * backing store of the subclass.
 */
public abstract class DataStore {
    /**
     * One Table per name, created on first request, so every caller works on the same rows.
     */
    private final HashMap<String, Table> tables = new HashMap<String, Table>();

    public final synchronized Table getTable(final String name) {
        Table table = this.tables.get(name);
        if (table == null) {
            table = new Table(this, name);
            this.tables.put(name, table);
        }
        return table;
    }

    /**
     * Returns the saved form of a table, or null when none was saved.
     */
    protected abstract JSONObject load(String table) throws Exception;

    protected abstract void save(String table, JSONObject saved) throws Exception;

    /**
     * id and data point at the table's own row object, so changing data alters the table in
     * memory, but nothing is saved until the next put.
     */
    public static final class Record {
        private final String id;
        private final JSONObject data;

        Record(final String id, final JSONObject data) {
            this.id = id;
            this.data = data;
        }

        public final String getId() {
            return this.id;
        }

        public final JSONObject getData() {
            return this.data;
        }
    }

    public static final class Table {
        private final DataStore store;
        private final String name;
        private final LinkedHashMap<String, JSONObject> rows = new LinkedHashMap<String, JSONObject>();
        /**
         * Highest generated id so far. It is saved as "last", so after a reload a deleted record's
         * id is not handed out again.
         */
        private long lastId = 0L;
        private boolean persistent = false;

        Table(final DataStore store, final String name) {
            this.store = store;
            this.name = name;
        }

        /**
         * Turning it on adds the saved records to the table and saves every later change.
         */
        public final synchronized void setPersistent(final boolean persistent) {
            this.persistent = persistent;
            if (!persistent) {
                return;
            }
            try {
                final JSONObject saved = this.store.load(this.name);
                if (saved != null) {
                    // The larger lastId wins, so ids made before loading are not handed out again.
                    this.lastId = Math.max(this.lastId, saved.getLong("last"));
                    final JSONArray list = saved.getJSONArray("rows");
                    for (int i = 0; i < list.length(); i++) {
                        final JSONObject row = list.getJSONObject(i);
                        // Records already in memory win over saved ones with the same id; saved
                        // records are added after them in their saved order.
                        if (!this.rows.containsKey(row.getString("id"))) {
                            this.rows.put(row.getString("id"), row.getJSONObject("data"));
                        }
                    }
                }
            } catch (Exception ex) {
                Logger.error(ex);
            }
            // Writes the merged table back at once, so records made before persistence was turned
            // on are stored too.
            this.save();
        }

        public final synchronized JSONObject get(final String key) {
            return this.rows.get(key);
        }

        /**
         * A null key adds a new record under a new id; a null value deletes the record. Returns the id.
         */
        public final synchronized String put(String key, final JSONObject value) {
            if (key == null) {
                if (value == null) {
                    return null;
                }
                // Counts up from lastId past ids already taken: with lastId 3 and a record stored
                // under "4", the new record gets "5".
                do {
                    key = String.valueOf(++this.lastId);
                } while (this.rows.containsKey(key));
            }
            // Removing a key that is not present still triggers a save.
            if (value == null) {
                this.rows.remove(key);
            } else {
                this.rows.put(key, value);
            }
            this.save();
            return key;
        }

        public final synchronized int size() {
            return this.rows.size();
        }

        /**
         * Records in the order they were added, only ids starting with prefix (null: all), newest
         * first if asked, at most limit of them (0: no limit).
         */
        public final synchronized List<Record> query(final String prefix, final boolean newestFirst, final int limit) {
            final ArrayList<Record> list = new ArrayList<Record>();
            // LinkedHashMap keeps first-insertion order, so replacing a record's value leaves the
            // record in its old place.
            for (final Map.Entry<String, JSONObject> entry : this.rows.entrySet()) {
                if (prefix == null || entry.getKey().startsWith(prefix)) {
                    list.add(new Record(entry.getKey(), entry.getValue()));
                }
            }
            if (newestFirst) {
                Collections.reverse(list);
            }
            // The prefix filter and the reversal come before the limit, so newestFirst with limit
            // 10 gives the 10 last-added matches. The sublist is copied, so the result does not
            // depend on the full list.
            return (limit > 0 && list.size() > limit) ? new ArrayList<Record>(list.subList(0, limit)) : list;
        }

        /**
         * Rewrites the whole table every time, as "last" plus a "rows" array of id and data pairs,
         * the same shape setPersistent reads back; store failures are logged, not thrown.
         */
        private void save() {
            if (!this.persistent) {
                return;
            }
            try {
                final JSONArray list = new JSONArray();
                for (final Map.Entry<String, JSONObject> entry : this.rows.entrySet()) {
                    list.put(new JSONObject().put("id", entry.getKey()).put("data", entry.getValue()));
                }
                this.store.save(this.name, new JSONObject().put("last", this.lastId).put("rows", list));
            } catch (Exception ex) {
                Logger.error(ex);
            }
        }

        /**
         * The application/cj body: the text in UTF-8, gzip-compressed.
         */
        public static byte[] encode(final String s) throws IOException {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(s.getBytes("UTF-8"));
            gzip.close();
            return out.toByteArray();
        }

        /**
         * Reads an application/cj body; a body without the gzip header is taken as plain UTF-8 text.
         */
        public static String decode(final byte[] b) throws IOException {
            // 0x1F 0x8B is the gzip magic number; a body shorter than two bytes, or without it, is
            // returned as UTF-8 text unchanged.
            if (b.length < 2 || (b[0] & 0xFF) != 0x1F || (b[1] & 0xFF) != 0x8B) {
                return new String(b, "UTF-8");
            }
            final InputStream in = new GZIPInputStream(new ByteArrayInputStream(b));
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        }
    }
}
