/*
 * Runs the firmware update flow: checks the server for firmware, downloads it, and uploads queued
 * report records, with the host chosen by serverType. init must run before anything else. It
 * starts a worker pool, a main executor and an HTTP service built on both, and creates the
 * RockSession holding device data, firmware details and queued records. downloadSession is shared
 * by the check request, the download and their listener tasks. A non-null value means a session is
 * running, and resetting it to null is how cancellation reaches those listeners. reportSession
 * keeps report uploads to one at a time.
 */
package com.valvivia.gota.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import com.common.base.JsonUtil;
import com.common.base.SessionEvent;
import com.common.base.SessionListener;
import com.common.http.HttpRequest;
import com.lib.service.AndroidHttpService;
import com.lib.service.HandlerTaskExecutor;
import com.lib.service.HttpService;
import com.lib.service.TaskExecutor;
import com.lib.service.TaskService;
import com.lib.service.ThreadPoolTaskService;
import com.common.util.DataStore;
import com.common.util.DeviceInfo;
import com.common.util.Logger;
import com.valvivia.gota.ICallBack;
import com.valvivia.gota.IRockServiceType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public final class RockServiceImpl implements IRockServiceType {
    private Context context;
    private HttpService httpClient;
    /**
     * Holds either the check request or the file download. Null means idle, and listeners read
     * null as cancelled.
     */
    HttpRequest downloadSession;
    RockSession infoCollector;
    TaskExecutor mainHandler;
    TaskService executor;
    /**
     * Non-null while a report upload runs, so a second report task returns without sending.
     */
    HttpRequest reportSession;
    private int serverType;

    {
        this.executor = null;
        this.mainHandler = null;
        this.infoCollector = null;
        this.httpClient = null;
        this.serverType = 0;
        this.downloadSession = null;
        this.reportSession = null;
    }

    public RockServiceImpl(final int serverType) {
        this.serverType = 0;
        this.serverType = serverType;
    }

    public final void init(final Context context) {
        Logger.info("rock impl create");
        this.context = context;
        (this.executor = new ThreadPoolTaskService()).start();
        (this.mainHandler = new HandlerTaskExecutor()).start();
        (this.httpClient = new AndroidHttpService(null, this.mainHandler, this.executor)).start();
        this.infoCollector = new RockSession(this.context);
        // State 0 queues no status and only tries to send records that are already queued.
        this.reportCollected(0);
    }

    public final void setDeviceInfo(final String channel, final String brand, final String model, final String version) {
        this.infoCollector.configure(channel, brand, model, version);
    }

    public final void fillDeviceInfo(HashMap<String, String> hashMap) {
        // A null map is replaced, so the common app, system and locale keys are always passed on.
        if (hashMap == null) {
            hashMap = new HashMap<String, String>();
        }
        hashMap.put("app", this.context.getPackageName());
        hashMap.put("app_v", DeviceInfo.getAppVersion(this.context));
        hashMap.put("sd", "" + DeviceInfo.getSdkInt());
        hashMap.put("os", "android");
        hashMap.put("os_v", DeviceInfo.getOsVersion());
        hashMap.put("lang", Locale.getDefault().getLanguage());
        hashMap.put("country", DeviceInfo.getCountry(this.context));
        hashMap.put("sa", "" + DeviceInfo.getSa(this.context));
        // serverType 0 adds telephony, network, hardware and screen fields. Type 2 adds a fixed
        // wifi flag and the screen size. Type 1 and other values add nothing more.
        if (serverType == 0) {
            final TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
            final String deviceId = telephonyManager.getDeviceId();
            final String subscriberId = telephonyManager.getSubscriberId();
            hashMap.put("imsi", subscriberId);
            hashMap.put("imei", deviceId);
            final ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // In ConnectivityManager, network type 1 is Wi-Fi and type 0 is mobile data.
            hashMap.put("wifi", "" + connectivityManager.getNetworkInfo(1).isConnected());
            hashMap.put("gprs", "" + connectivityManager.getNetworkInfo(0).isConnected());
            hashMap.put("wmac", DeviceInfo.getWifiMac(this.context));
            hashMap.put("bmac", DeviceInfo.getBluetoothMac());
            hashMap.put("sn", DeviceInfo.getSerialNumber(this.context));
            hashMap.put("sw", "" + DeviceInfo.getScreenWidth(this.context));
            hashMap.put("sh", "" + DeviceInfo.getScreenHeight(this.context));
            hashMap.put("roaming", "" + DeviceInfo.isRoaming(this.context));
        } else if (2 == this.serverType) {
            hashMap.put("wifi", "true");
            hashMap.put("sw", "" + DeviceInfo.getScreenWidth(this.context));
            hashMap.put("sh", "" + DeviceInfo.getScreenHeight(this.context));
        }
        if (hashMap != null && !hashMap.isEmpty()) {
            this.infoCollector.putExtras(hashMap);
        }
    }

    public final void checkFirmware(final ICallBack callBack) {
        // Only one session may run at a time: a running check or download rejects this call with
        // error code 1.
        if (this.downloadSession != null) {
            Logger.info("http session is running");
            callBack.onError(1);
            return;
        }
        this.downloadSession = this.postRequest(this.buildUrl("connect"), this.infoCollector.buildRequest().toString());
        this.downloadSession.start();
        this.downloadSession.getNotifier().addListener(new SessionListener() {
            @Override
            public final void onResponse(final Object o, final SessionEvent event) {
                final HttpRequest.StateEvent stateEvent = (HttpRequest.StateEvent) event;
                Logger.info("State:" + stateEvent.getState());
                final HttpRequest request = stateEvent.getRequest();
                if (stateEvent.getState() == HttpRequest.STATE_FINISHED) {
                    if (RockServiceImpl.this.downloadSession == null) {
                        Logger.info("user cancel the session, do nothing");
                        return;
                    }
                    // The session is cleared before any callback, so the caller may start a
                    // download from onSuccess.
                    RockServiceImpl.this.downloadSession = null;
                    final int statusCode = request.getStatusCode();
                    if (statusCode != 200 && statusCode != 206) {
                        Logger.warn("Status code : " + request.getStatusCode());
                        // Example: 404 gives 4 and calls onSuccess(null); 500 also calls
                        // onSuccess(null); 302 gives 3 and calls onError(2).
                        if (request.getStatusCode() / 100 > 3) {
                            callBack.onSuccess(null);
                        }
                        else {
                            callBack.onError(2);
                        }
                    }
                    else {
                        // A status record is queued only when the session accepts the parsed
                        // response; onSuccess is called either way.
                        if (RockServiceImpl.this.infoCollector.handleResponse(parseResponse(request))) {
                            RockServiceImpl.this.reportCollected(1);
                        }
                        callBack.onSuccess(RockServiceImpl.this.infoCollector.buildFirmwareInfo(null));
                    }
                }
                else {
                    callBack.onDownloading(request.getProgress());
                }
            }
        });
    }

    public final void cancelSession(final boolean byUser) {
        if (this.downloadSession != null) {
            if (byUser) {
                // Only a user cancel queues a status; setDevInfo cancels silently.
                this.reportCollected(2);
            }
            // The field is cleared after cancel, so listeners that fire later see null and stay
            // silent.
            this.downloadSession.cancel();
            this.downloadSession = null;
        }
    }

    public final void downloadFirmware(final File file, final ICallBack callBack) {
        if (this.downloadSession != null) {
            Logger.info("http session is running");
            callBack.onError(1);
            return;
        }
        // The state is queued before the readiness and space checks, so it is reported even when
        // the download is then refused.
        this.reportCollected(3);
        Logger.info("start fw download");
        if (this.infoCollector.isReady()) {
            // The full package size is checked here; a retry checks only the bytes still missing.
            if (!this.hasEnoughSpace(file, this.infoCollector.getSize())) {
                Logger.info("not enough space for download");
                callBack.onError(5);
                return;
            }
            try {
                this.downloadSession = this.httpClient.newFileRequest(this.infoCollector.getUrl(), file);
                this.downloadSession.start();
                this.downloadSession.getNotifier().addListener(new DownloadCallback(this, callBack));
            }
            catch (Exception ex) {
                Logger.error(ex);
                this.downloadSession = null;
                // A failure while creating or starting the request clears the session and reports
                // error code 1.
                callBack.onError(1);
            }
        }
        else {
            Logger.warn("can not found frimware infomation");
            callBack.onError(1);
        }
    }

    public final void reportCollected(final int state) {
        // Every call, including state 0, schedules an upload task on the worker pool.
        if (state != 0) {
            this.infoCollector.checkStatus(state);
        }
        this.executor.execute(new Runnable() {
            @Override
            public final void run() {
                // The field is checked here and again just before it is claimed, because several
                // report tasks can be queued at once.
                if (RockServiceImpl.this.reportSession != null) {
                    Logger.info("data report is running, do nothing");
                    return;
                }
                Logger.info("start report collected data");
                final ArrayList<String> list = new ArrayList<String>();
                try {
                    final JSONObject records = RockServiceImpl.this.infoCollector.queryRecords(list);
                    if (records != null) {
                        final HttpRequest postRequest = RockServiceImpl.this.postRequest(RockServiceImpl.this.buildUrl("data"), records.toString());
                        if (RockServiceImpl.this.reportSession != null) {
                            Logger.info("data report is running, do nothing");
                            return;
                        }
                        RockServiceImpl.this.reportSession = postRequest;
                        RockServiceImpl.this.reportSession.execute(true);
                        // Any other status, an exception or a null batch falls through to clear
                        // reportSession, which keeps the records for the next report.
                        if (RockServiceImpl.this.reportSession.getStatusCode() == 200) {
                            final JSONObject parseResponse = parseResponse(RockServiceImpl.this.reportSession);
                            RockServiceImpl.this.reportSession = null;
                            if (parseResponse != null && "ok".equals(parseResponse.get("status"))) {
                                Logger.debug("Clear collected data");
                                // Only the ids gathered for this batch are removed; records under
                                // other device ids stay for the follow-up report.
                                RockServiceImpl.this.infoCollector.removeRecords(list);
                                // keep sending until nothing is left; what the server refuses waits for the next report
                                RockServiceImpl.this.reportCollected(0);
                            }
                            return;
                        }
                    }
                }
                catch (Exception ex) {
                    Logger.error(ex);
                }
                RockServiceImpl.this.reportSession = null;
            }
        });
    }

    public final void setSalesData(final Object o) {
        if (o != null) {
            JSONObject salesData = null;
            // A String is parsed as JSON and a JSONObject is used directly. Any other type, or
            // text that does not parse, logs a warning.
            if (o instanceof String) {
                salesData = JsonUtil.parse((String)o);
            }
            else if (o instanceof JSONObject) {
                salesData = (JSONObject)o;
            }
            if (salesData != null) {
                this.infoCollector.report(salesData);
            }
            else {
                Logger.warn("sales data is invalid");
            }
        }
        else {
            Logger.warn("init error");
        }
    }

    final HttpRequest postRequest(final String url, final String body) {
        ByteArrayEntity content = null;
        try {
            // The body is encoded with the same DataStore.Table codec that parseResponse uses to
            // decode replies.
            content = new ByteArrayEntity(DataStore.Table.encode(body));
        }
        catch (Exception ex) {
            Logger.error(ex);
        }
        Logger.debug(url + "(" + body.getBytes().length + " ==> " + content.getContentLength() + ")");
        return this.httpClient.newPostRequest(url, new Header[] { new BasicHeader("Content-Type", "application/cj") }, content);
    }

    static JSONObject parseResponse(final HttpRequest request) {
        JSONObject result = null;
        try {
            // Returns null on any failure to decode or parse the body.
            final String body = DataStore.Table.decode(request.getContent());
            Logger.info(body);
            result = JsonUtil.parse(body);
            return result;
        }
        catch (Exception ex) {
            Logger.error(ex);
            return null;
        }
    }

    // Requires the package size plus 1 MB of free space next to the target file.
    final boolean hasEnoughSpace(final File file, final long size) {
        boolean b = true;
        // A null file always passes the check.
        if (file != null) {
            final String parent = file.getParent();
            final StatFs statFs = new StatFs(parent);
            // Free bytes are available blocks times block size, multiplied as long values.
            final long longFreeBlock = statFs.getAvailableBlocks();
            final long longBlockSize = statFs.getBlockSize();
            Logger.info(parent + "::Free Package Storage Size(byte):" + longFreeBlock * longBlockSize);
            // Example: 100 free blocks of 4096 bytes give 409600 bytes, already below the
            // 1048576-byte margin, so every size fails. Free space exactly equal to size plus the
            // margin also fails.
            if (longFreeBlock * longBlockSize - size - 1048576L <= 0L) {
                b = false;
            }
        }
        return b;
    }

    private String buildUrl( final String param ) {
        // serverType 1 selects the second host; 0, 2 and any other value use the default host.
        String str = "https://api.update.example/api/gota/";
        switch (this.serverType)
        {
            case 1:
                str= "https://api.iot-update.example/api/iot/";
                break;
            case 2:
                str = "https://api.update.example/api/gota/";
                break;
            default:
                break;

        }
        // param becomes the last path segment, such as connect or data.
        return str + param;
    }

    public static String fileMd5(final File file) {

        try {
	    	MessageDigest md = MessageDigest.getInstance("MD5");
            InputStream fis = new FileInputStream(file);
            final int BUFFER_SIZE = 1024;
	    	byte[] buffer = new byte[BUFFER_SIZE];
            int length = -1;

            // The loop ends when read returns -1 at the end of the file.
            while ((length = fis.read(buffer)) > 0) {
                md.update(buffer, 0, length); // 不停的追加还没读完的信息。
            }

            byte[] b = md.digest();
            String s = new String();
            // Each byte becomes two hex digits, with a leading zero for values up to 0x0F. The
            // 16-byte digest therefore gives 32 characters.
            for( int i = 0; i < b.length; i++ ) {
                int v = b[i] & 0xFF;
                if( v <= 0x0F ) {
                    s += "0";
                }
                s += Integer.toHexString(v);
            }
            fis.close();
            return s.toUpperCase();

	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Any I/O or algorithm error is printed and yields an empty string instead of an
        // exception.
        return "";
    }


}
