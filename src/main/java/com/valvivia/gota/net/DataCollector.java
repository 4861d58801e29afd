/*
 * Queues report records in a DataStore table and packs them into one JSON batch for upload.
 * reportState and saveTrack add records through recordData. Each record holds the device id under
 * did, the payload under dt and an optional section name under tp. collectData builds the batch
 * and fills a list with the ids it used, and deleteCollected later removes exactly those ids. A
 * second table keeps the tracking payload and the serials already tracked, so each serial is
 * reported once.
 */
package com.valvivia.gota.net;

import com.common.util.DataStore;
import com.common.util.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DataCollector {
    private DataStore.Table dataStore;
    private DataStore.Table devDataStore;
    private String pendingDid;

    public DataCollector(final DataStore store) {
        this.dataStore = null;
        this.devDataStore = null;
        this.pendingDid = null;
        Logger.info("data collect create");
        this.dataStore = store.getTable("Data");
        // Both tables are marked persistent before any record is written.
        this.dataStore.setPersistent(true);
        this.devDataStore = store.getTable("DevData");
        this.devDataStore.setPersistent(true);
    }

    public final boolean reportState(final String did, final String cid, final int state) {
        boolean recordData = false;
        // A missing or empty cid drops the report. A missing did is rejected later in recordData,
        // which also returns false.
        if (cid != null && !cid.isEmpty()) {
            try {
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("cid", cid);
                jsonObject.put("state", state);
                // No type is given, so collectData adds this payload to the update array rather
                // than to a named section.
                recordData = this.recordData(did, null, jsonObject);
                return recordData;
            } catch (Exception ex) {
                Logger.error(ex);
                return false;
            }
        }
        Logger.warn("Not able to report state  and cid = " + cid);
        return false;
    }

    public final boolean saveTrack(final String serial, final String did) {
        final JSONObject trackData = this.devDataStore.get("trackData");
        // Nothing is saved until setTrackData has stored a payload. A serial already in the table
        // returns false, so each serial is tracked once.
        if (trackData == null || serial == null || this.devDataStore.get(serial) != null) {
            return false;
        }
        Logger.debug("save track = " + serial);
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("did", did);
            // The serial is marked before the record is queued. The method returns true even if
            // building the marker throws JSONException.
            this.devDataStore.put(serial, jsonObject);
            this.recordData(did, "sales.track", trackData);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return true;
    }

    public final void setTrackData(final JSONObject jsonObject) {
        if (jsonObject != null) {
            Logger.debug("track data = " + jsonObject);
            if (this.devDataStore.get("trackData") == null) {
                // Only the first payload is kept; later ones are ignored while trackData exists.
                this.devDataStore.put("trackData", jsonObject);
            }
        } else {
            Logger.warn("track data is null ");
        }
    }

    private boolean recordData(final String did, final String type, final Object data) {
        boolean b = false;
        try {
            if (did != null && !did.isEmpty() && data != null) {
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("did", did);
                jsonObject.put("dt", data);
                if (type != null && !type.isEmpty()) {
                    jsonObject.put("tp", type);
                }
                // put receives a null key, and its return value is only logged together with the
                // record.
                Logger.debug("Record Data " + this.dataStore.put(null, jsonObject) + ":" + jsonObject);
                b = true;
            } else {
                Logger.warn("record input is invalid!");
            }
            return b;
        } catch (Exception ex) {
            Logger.error(ex);
            return false;
        }
    }

    // Only records of the first device id found are sent in one batch.
    public final JSONObject collectData(final List<String> list) {
        // Example: queued records A (did d1, no tp), B (did d2) and C (did d1, tp sales.track)
        // produce a header with did d1, an update array holding A's dt, and a sales.track field
        // holding C's dt. B stays queued for a later batch.
        if (this.dataStore != null && this.dataStore.size() > 0) {
            boolean found = false;
            try {
                final List<DataStore.Record> records = this.dataStore.query(null, false, 0);
                final JSONObject jsonObject = new JSONObject();
                final JSONObject header = new JSONObject();
                jsonObject.put("$", header);
                header.put("at", System.currentTimeMillis());
                String batchDid = null;
                for (final DataStore.Record record : records) {
                    final JSONObject data = record.getData();
                    if (data.has("did")) {
                        final String did = data.getString("did");
                        if (found) {
                            if (!batchDid.equals(did)) {
                                continue;
                            }
                        } else {
                            header.put("did", did);
                            found = true;
                            batchDid = did;
                        }
                        if (data.has("tp")) {
                            // A later record with the same tp replaces the earlier one in the
                            // batch, yet both ids go into the list and are deleted.
                            jsonObject.put(data.getString("tp"), data.get("dt"));
                        } else {
                            // The update array is created for the first untyped record and reused
                            // afterwards. A record without dt is added whole.
                            final JSONArray jsonArray = jsonObject.isNull("update") ? new JSONArray() : jsonObject.getJSONArray("update");
                            jsonObject.put("update", jsonArray);
                            if (data.has("dt")) {
                                jsonArray.put(data.get("dt"));
                            } else {
                                jsonArray.put(data);
                            }
                        }
                        if (list != null) {
                            list.add(record.getId());
                        }
                    } else {
                        // Records without did never go into the list, so deleteCollected never
                        // removes them.
                        Logger.debug("old data, skip");
                    }
                }
                Logger.debug("Send collected data : " + jsonObject);
                JSONObject jsonObject3;
                // The batch always holds the header, so null here means no record carried a did.
                if (found) {
                    jsonObject3 = jsonObject;
                } else {
                    jsonObject3 = null;
                }
                return jsonObject3;
            } catch (Exception ex) {
                Logger.error(ex);
                return null;
            }
        }
        Logger.info("no data to send");
        return null;
    }

    public final void deleteCollected(final List<String> list) {
        for (final String s : list) {
            Logger.debug("delete collect data id = " + s);
            // Each collected id is written again with null data through the same put that queued
            // the records.
            this.dataStore.put(s, null);
        }
    }
}
