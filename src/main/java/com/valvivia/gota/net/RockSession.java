/*
 * Keeps the state of one firmware-update check: configure resets it and records the device
 * identity, buildRequest turns that into a JSON request, and handleResponse stores the server's
 * answer in the same deviceParams map and sets ready. buildFirmwareInfo returns a result only once
 * ready is true. The remaining methods pass tracking and status data to a DataCollector, keyed by
 * the "did" and "cid" values taken from the last accepted response.
 */
package com.valvivia.gota.net;

import android.content.Context;

import com.base.util.Database;
import com.base.util.Logger;
import com.common.util.DeviceInfo;
import com.valvivia.gota.FirmwareInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class RockSession
{
    /**
     * Shared by the device inputs (ch, m, br, sv, sn) and the response fields (did, cid, url, tv,
     * md5, rn, size, wo), so configure clears both kinds together.
     */
    private HashMap<String, String> deviceParams  = null;
    private HashMap<String, String> extraParams= null;
    private DataCollector recordStore = null;
    private boolean ready = false;
    private String serial = null;
    
    public boolean isReady(){
        return ready;
    }
    
    public String getUrl()
    {
        return getParam("url");
    }
    
    public String getMd5()
    {
        return getParam("md5");
    }
    
    /**
     * getParam returns a String, so a stored value is parsed in the CharSequence branch: "1048576"
     * gives 1048576. Text that is not a number makes Long.valueOf throw NumberFormatException.
     */
    public long getSize()
    {
        Object value = getParam("size");
        if (value instanceof Long)
        {
            return ((Long)value).longValue();
        }
        if (value instanceof Number)
        {
            return ((Number) value).longValue();
        }
        if (value instanceof CharSequence)
        {
            return Long.valueOf(value.toString()).longValue();
        }
        // no size has been received
        throw new NullPointerException();
    }
    
    public RockSession(Context context){
        Logger.info("rock Session create");
        deviceParams = new HashMap<String, String>();
        extraParams = new HashMap<String, String>();
        
        Database db = Database.getInstance(context, "com.valvivia.Database");
        recordStore = new DataCollector(db);
        serial = DeviceInfo.getSerialNumber(context);
    }
    
    /**
     * Clears the extras as well, so putExtras must be called after configure or its values are
     * lost; ready stays false until the next accepted response.
     */
    public boolean configure(String channel, String brand, String model, String ver){
        
        Logger.info("clean rock session");
        ready = false;
        deviceParams.clear();
        extraParams.clear();
        
        boolean isOk = false;
        if (model == null || brand == null || ver == null){
            Logger.error("input error");
        } else {
            // A null or empty channel becomes "default"; a null model, brand or version instead
            // returns false, leaving both maps empty.
            if (channel == null || channel.isEmpty()){
                channel = "default";
            }

            deviceParams.put("ch", channel);
            deviceParams.put("m", model);
            deviceParams.put("br", brand);
            deviceParams.put("sv", ver);
            deviceParams.put("sn", serial);

            Logger.debug("ch=" + channel + ";brand=" + brand + ";model=" + model + ";ver="+ver);
            isOk = true;
        }
        return isOk;
    }

    public void putExtras(HashMap<String, String> extras){
        extraParams.putAll(extras);
    }
    
    public JSONObject buildRequest(){

        JSONObject request = new JSONObject();
        try
        {
            // "did" exists only if a response was accepted since the last configure, so the first
            // request carries no device id.
            if (deviceParams.containsKey("did")){
                request.put("did", deviceParams.get("did"));
                request.put("updated", false);
            }
            String brand = deviceParams.get("br");
            request.put("br", brand);
            String model = deviceParams.get("m");
            request.put("m", model);
            request.put("sv", deviceParams.get("sv"));

            JSONObject device = new JSONObject();
            request.put("device", device);
            device.put("ch", deviceParams.get("ch"));
            device.put("ua", "mtk;"+"BRAND/"+brand+";"+"MODEL/"+model);
            device.put("lang", Locale.getDefault().getLanguage());

            device.put("sn", deviceParams.get("sn"));
            
            // Extras are written last, so an extra named ch, ua, lang or sn replaces the standard
            // value.
            for (Map.Entry<String, String> entry : extraParams.entrySet())
            {
                device.put(entry.getKey(), entry.getValue());
            }
        }
        catch (JSONException e)
        {
            Logger.error(e);
        }

        Logger.debug("Rock Connect : " + request);

        return request;
    }
    
    public boolean handleResponse(JSONObject response){
        
        if (response==null){
            Logger.error("response is null");
            ready = false;
        } else {
            try
            {   
                // "did" is read and saved first, so the track is stored even if a later field then
                // fails; fields read before the failure stay in deviceParams while ready is false.
                readRequiredField(response, "did", deviceParams);
                recordStore.saveTrack(getParam("sn"), getParam("did"));
                
                readRequiredField(response, "cid", deviceParams);
                readRequiredField(response, "url", deviceParams);
                readRequiredField(response, "tv", deviceParams);
                readRequiredField(response, "md5", deviceParams);
                readRequiredField(response, "rn", deviceParams);
                readRequiredField(response, "size", deviceParams);
                readRequiredField(response, "wo", deviceParams);
                
                ready = true;
            } catch (JSONException e){
                Logger.error(e);
                ready = false;
            }
        }
        
        return ready;
    }

    public FirmwareInfo buildFirmwareInfo(File pkgPath){
        FirmwareInfo info = null;
        // Returns null unless the last handleResponse succeeded.
        if (!ready) {
            Logger.info("no fw info exist");
        } else {
            info = new FirmwareInfo();
            info.packageSize = getParam("size");
            info.releaseNote = getParam("rn");
            info.targetVer = getParam("tv");
            info.pkgPath = pkgPath;
        }
        return info;
    }
    
    private String getParam(String key) {
        return deviceParams.get(key);
    }

    private static void readRequiredField(JSONObject json, String fieldKey, HashMap<String, String> result)
        throws JSONException
    {
        // getString throws JSONException when the key is missing, and an empty value is rejected
        // the same way, so both cases make handleResponse fail.
        String value = json.getString(fieldKey);
        if (value.isEmpty()) {
            throw new JSONException("value is invalid = " + fieldKey);
        }
        result.put(fieldKey, value);
    }

    /**
     * Uses the did and cid from the last response; before one, both are null.
     */
    public boolean checkStatus(int status){
        return recordStore.reportState(getParam("did"), getParam("cid"), status);
    }

    public void report(JSONObject stat){
        recordStore.setTrackData(stat);
    }

    public JSONObject queryRecords(List<String> ids){
        return recordStore.collectData(ids);
    }

    public void removeRecords(List<String> ids){
        recordStore.deleteCollected(ids);
    }
}
