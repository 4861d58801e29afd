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
        this.dataStore.setPersistent(true);
        this.devDataStore = store.getTable("DevData");
        this.devDataStore.setPersistent(true);
    }

    public final boolean reportState(final String s, final String s2, final int n) {
        boolean recordData = false;
        if (s2 != null && !s2.isEmpty()) {
            try {
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("cid", (Object) s2);
                jsonObject.put("state", n);
                recordData = this.recordData(s, null, jsonObject);
                return recordData;
            } catch (Exception ex) {
                Logger.error(ex);
                return false;
            }
        }
        Logger.warn("Not able to report state  and cid = " + s2);
        return false;
    }

    public final boolean saveTrack(final String s, final String did) {
        final JSONObject trackData = this.devDataStore.get("trackData");
        if (trackData == null || s == null || this.devDataStore.get(s) != null) {
            return false;
        }
        Logger.debug("save track = " + s);
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("did", (Object) did);
            this.devDataStore.put(s, jsonObject);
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
                this.devDataStore.put("trackData", jsonObject);
            }
        } else {
            Logger.warn("track data is null ");
        }
    }

    private boolean recordData(final String s, final String s2, final Object o) {
        boolean b = false;
        try {
            if (s != null && !s.isEmpty() && o != null) {
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("did", (Object) s);
                jsonObject.put("dt", o);
                if (s2 != null && !s2.isEmpty()) {
                    jsonObject.put("tp", (Object) s2);
                }
                Logger.debug("Record Data " + this.dataStore.put((String) null, jsonObject) + ":" + jsonObject);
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
        if (this.dataStore != null && this.dataStore.size() > 0) {
            boolean b = false;
            try {
                final List<DataStore.Record> records = this.dataStore.query(null, false, 0);
                final JSONObject jsonObject = new JSONObject();
                final JSONObject jsonObject2 = new JSONObject();
                jsonObject.put("$", (Object) jsonObject2);
                jsonObject2.put("at", System.currentTimeMillis());
                String s2 = null;
                for (final DataStore.Record record : records) {
                    final JSONObject data = record.getData();
                    if (data.has("did")) {
                        final String string = data.getString("did");
                        if (b) {
                            if (!s2.equals(string)) {
                                continue;
                            }
                        } else {
                            jsonObject2.put("did", (Object) string);
                            b = true;
                            s2 = string;
                        }
                        if (data.has("tp")) {
                            jsonObject.put(data.getString("tp"), data.get("dt"));
                        } else {
                            final JSONArray jsonArray = jsonObject.isNull("update") ? new JSONArray() : jsonObject.getJSONArray("update");
                            jsonObject.put("update", (Object) jsonArray);
                            if (data.has("dt")) {
                                jsonArray.put(data.get("dt"));
                            } else {
                                jsonArray.put((Object) data);
                            }
                        }
                        if (list != null) {
                            list.add(record.getId());
                        }
                    } else {
                        Logger.debug("old data, skip");
                    }
                }
                Logger.debug("Send collected data : " + jsonObject);
                JSONObject jsonObject3;
                if (b) {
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
            this.dataStore.put(s, null);
        }
    }
}
