/*
 * Sends asynchronous HTTP requests to the app's REST backend and to outside geocoding and weather
 * services, all through one shared OkHttpClient. Each backend method follows the same steps. It
 * builds a URL from a fixed scheme, host, port and entry path, puts its arguments either in path
 * segments (for GET) or in a JSON body (for POST), and enqueues the call. Results never come back
 * as return values. ZrHttpClientCallback turns each finished call into either a body string or an
 * error message for an IZrHttpClientListener. The thumbnail upload and download methods take a raw
 * OkHttp Callback instead. The only shared state is the singleton instance, its client and
 * bPhase2Flag, which picks between the "ex" and plain endpoint names.
 */
package com.teldalia.zeround.client;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.teldalia.zeround.client.json.ZrSleepInfo;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor is private, so getInstance is the only way to get an instance, and every caller
 * shares the same client and flag.
 */
public class ZrHttpClient {

    private static final String TAG = "ZrHttpClient";

    private static final int CONNECT_TIMEOUT = 15;
    private static final int READ_TIMEOUT = 60;
    private static final int WRITE_TIMEOUT = 60;
    /**
     * Every JSON request body is created with this media type, so the body string is sent encoded
     * as UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    //host
    private static String SERVER_HOST = "api.service.example";
    /**
     * HttpUrlBuilder always sets this port and the scheme below, so every backend URL uses the
     * same origin. OkHttp leaves 443 out of the printed https URL because it is the default port.
     */
    private static final int SERVER_PORT = 443;
    private static final String SERVER_SCHEME = "https";
    /**
     * Ends with '/' so that HttpUrlBuilder can append an endpoint name such as "userloginex"
     * directly. It also starts with '/', which encodedPath requires.
     */
    private static final String ZEROUND_CLEINT_API_ENTRY        = "/MyKronozAPI/rest/jsonServices/";
    /**
     * Used with an empty path, so the upload URL is exactly this entry with nothing after
     * "upload".
     */
    private static final String ZEROUND_FILE_UPLOAD_ENTRY       = "/MyKronozAPI/rest/files/upload";
    
    /**
     * Ends with '/' because downloadUserThumbnail appends "devicetype/email" to it.
     */
    private static final String ZEROUND_FILE_IMAGE_DOWNLOAD_ENTRY        = "/MyKronozAPI/rest/files/get/";

    /**
     * One client serves every call, so all requests share its connection pool and dispatcher
     * threads. It is set once in the constructor and never replaced.
     */
    private OkHttpClient m_OkHttpClient;
    /**
     * Created lazily by getInstance on first use, with no synchronization around the null check.
     */
    private static ZrHttpClient m_singleTon;


    /**
     * Maps to the numeric type id that queryMemberInfobyThirdPartyUserId puts in the path. It has
     * a single constant, so that method's switch has only one case.
     */
    public enum THIRD_PARTY_LOGIN_TYPE{
        LOGIN_TYPE_EMAIL
    };


    // When set, the extended ("ex") server endpoints are used
    private boolean bPhase2Flag = true;
    /**
     * Sets the endpoint flag and creates the client. On a freshly built instance the field is
     * always null, so the null check always passes and one client is made per instance.
     */
    private ZrHttpClient() {
        bPhase2Flag = true;
        if (m_OkHttpClient == null) {
            m_OkHttpClient = new OkHttpClient(); //创建OkHttpClient对象
        }
    }

    private HttpUrl.Builder HttpUrlBuilder(String entry, String path) {
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
        urlBuilder.scheme(SERVER_SCHEME)
                .host(SERVER_HOST)
                .port(SERVER_PORT)

                .encodedPath(entry + path);
        return urlBuilder;
    }

    /**
     * Adds the pair only when both name and value are non-null and non-empty. Otherwise the
     * builder is returned unchanged, so callers can chain calls without checking each value first.
     */
    public HttpUrl.Builder addQueryParameter(HttpUrl.Builder builder, String name, String value) {
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
            builder.addQueryParameter(name, value);
        }
        return builder;
    }

    /**
     * Returns the same instance on every call once it exists. Callers must still catch or declare
     * the two checked exceptions named in the signature.
     */
    public static ZrHttpClient getInstance() throws NoSuchAlgorithmException, KeyManagementException {
        if (m_singleTon == null) {
            m_singleTon = new ZrHttpClient();
        }

        return m_singleTon;
    }

    public void queryMemberInfo(String devicetype, String email, final IZrHttpClientListener listener) {
        HttpUrl.Builder urlBuilder = null;
        if(bPhase2Flag){
            urlBuilder = HttpUrlBuilder(ZEROUND_CLEINT_API_ENTRY, "printex" + "/"+email +"/"+devicetype);
        }
        else {
            urlBuilder = HttpUrlBuilder(ZEROUND_CLEINT_API_ENTRY, "print" + "/"+email +"/"+devicetype);
        }

        // build() can throw IllegalArgumentException on a malformed host or path. This method has
        // no catch, so that exception reaches the caller directly.
        HttpUrl url = urlBuilder.build();
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        Call call = m_OkHttpClient.newCall(request);

        // Returns at once. The listener is called later on an OkHttp dispatcher thread, not on the
        // thread that called this method.
        call.enqueue(new ZrHttpClientCallback(listener));
    }

    /**
     * Builds the path "getCustomerInfoById/<type id>/<user id>/<device type>" and sends a GET with
     * no body.
     */
    public void queryMemberInfobyThirdPartyUserId(THIRD_PARTY_LOGIN_TYPE login_type, String third_user_id, String devicetype, final IZrHttpClientListener listener) {
        HttpUrl.Builder urlBuilder = null;
        // Starts as "1" so the path always holds a type id, even if a constant were added that the
        // switch does not handle.
        String strThirdPartyUserId = "1";
        switch (login_type){
            case LOGIN_TYPE_EMAIL:
                strThirdPartyUserId = "1";
                break;
        }

        // For example, LOGIN_TYPE_EMAIL with user id "42" and devicetype "W1" gives
        // ".../jsonServices/getCustomerInfoById/1/42/W1".
        urlBuilder = HttpUrlBuilder(ZEROUND_CLEINT_API_ENTRY, "getCustomerInfoById" + "/"+strThirdPartyUserId +"/"+third_user_id+"/"+devicetype);

        HttpUrl url = urlBuilder.build();
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        Call call = m_OkHttpClient.newCall(request);

        call.enqueue(new ZrHttpClientCallback(listener));
    }


    /**
     * POSTs {"email","devicetype"} to the isCustomerExist endpoint. The listener gets whatever
     * body the server returns, and this class does not interpret it.
     */
    public void isCustomerExist(String devicetype, String email, final IZrHttpClientListener listener) {
        HttpUrl.Builder urlBuilder = HttpUrlBuilder(ZEROUND_CLEINT_API_ENTRY, "isCustomerExist");

        try {
            JSONObject param = new JSONObject();
            param.put("email",email);
            param.put("devicetype", devicetype);

            HttpUrl url = urlBuilder.build();
            // Serializes the body now, so later changes to param do not affect the request. With
            // Android's JSONObject, a null value passed to put leaves that key out of the body.
            RequestBody reqeustBody = RequestBody.create(JSON, param.toString());

            Request request = new Request.Builder()
                    .url(url)
                    .post(reqeustBody)
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "application/json")
                    .build();

            Call call = m_OkHttpClient.newCall(request);

            call.enqueue(new ZrHttpClientCallback(listener));


        } catch (JSONException e) {
            // Runs synchronously on the caller's thread, unlike the async callbacks. A listener
            // must therefore cope with onError arriving either before this method returns or later
            // on a background thread.
            if(listener != null){
                listener.onError(e.getMessage());
            }
        } finally {
        }
    }
    /**
     * Same body shape as isCustomerExist, sent to the removeUserInfo endpoint. The order of the
     * addHeader and post calls on the builder does not change the request.
     */
    public void removeUserInfo(String devicetype, String email, final IZrHttpClientListener listener) {
        HttpUrl.Builder urlBuilder = HttpUrlBuilder(ZEROUND_CLEINT_API_ENTRY, "removeUserInfo");

        try {
            JSONObject param = new JSONObject();
            param.put("email",email);
            param.put("devicetype", devicetype);

            HttpUrl url = urlBuilder.build();
            RequestBody reqeustBody = RequestBody.create(JSON, param.toString());

            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "application/json")
                    .post(reqeustBody)
                    .build();

            Call call = m_OkHttpClient.newCall(request);

            call.enqueue(new ZrHttpClientCallback(listener));


        } catch (JSONException e) {
            if(listener != null){
                listener.onError(e.getMessage());
            }
        } finally {
        }
    }

    /**
     * POSTs email, password and device type as JSON. bPhase2Flag chooses "userloginex" or
     * "userlogin".
     */
    public void userLogin(String email, String password, String devicetype, final IZrHttpClientListener listener) {
        HttpUrl.Builder urlBuilder = null;

        if(bPhase2Flag){
            urlBuilder = HttpUrlBuilder(ZEROUND_CLEINT_API_ENTRY, "userloginex");
        }
        else {
            urlBuilder = HttpUrlBuilder(ZEROUND_CLEINT_API_ENTRY, "userlogin");
        }

        try {
            JSONObject param = new JSONObject();
            param.put("email",email);
            param.put("password", password);
            param.put("devicetype", devicetype);

            HttpUrl url = urlBuilder.build();
            RequestBody reqeustBody = RequestBody.create(JSON, param.toString());

            Request request = new Request.Builder()
                    .url(url)
                    .post(reqeustBody)
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "application/json")
                    .build();

            Call call = m_OkHttpClient.newCall(request);

            call.enqueue(new ZrHttpClientCallback(listener));


        } catch (JSONException e) {
            if(listener != null){
                listener.onError(e.getMessage());
            }
        } finally {
        }
    }

    /**
     * POSTs the email, IMEI, numeric device type and puuid to setActiveIMEI. Note that the device
     * type here is an int under the key "dtype", while most other methods send a string under
     * "devicetype".
     */
    public void setActiveImei(String email, String imei,int ndevtype,String puuid, final IZrHttpClientListener listener) {
        HttpUrl.Builder urlBuilder = HttpUrlBuilder(ZEROUND_CLEINT_API_ENTRY, "setActiveIMEI");

        try {
            JSONObject param = new JSONObject();
            param.put("email",email);
            param.put("imei", imei);
            // Boxing to Integer makes "dtype" a JSON number, such as 3, rather than a string.
            param.put("dtype", new Integer(ndevtype));
            param.put("puuid", puuid);

            HttpUrl url = urlBuilder.build();
            RequestBody reqeustBody = RequestBody.create(JSON, param.toString());

            Request request = new Request.Builder()
                    .url(url)
                    .post(reqeustBody)
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "application/json")
                    .build();

            Call call = m_OkHttpClient.newCall(request);

            call.enqueue(new ZrHttpClientCallback(listener));


        } catch (JSONException e) {
            if(listener != null){
                listener.onError(e.getMessage());
            }
        } finally {
        }
    }



    /**
     * Sends every profile field in one upsert body. The flag picks "upsertex" or "upsert" and also
     * decides whether the sleep target and WeChat URL are included. Numeric fields other than
     * gender, height and weight are passed through as strings, exactly as the caller gives them.
     */
    public void updateOrCreateUserProfile(String devicetype, String password, String email, String displayname, String surname, String givenname, int gender, float height, String heightunit, float weight, String weightunit, String birthday, String country, String lang, String city, String zip, String fburl, String twitterurl, String stridelen, String runninglen, String actcoefficient, String steptarget, String distancetarget, String calorietarget, boolean encrypted, String thumbnailFile, String sleepTarget, String wechatUrl, final IZrHttpClientListener listener){
        HttpUrl.Builder urlBuilder = null;

        if(bPhase2Flag){
            urlBuilder = HttpUrlBuilder(ZEROUND_CLEINT_API_ENTRY, "upsertex");
        }
        else {
            urlBuilder = HttpUrlBuilder(ZEROUND_CLEINT_API_ENTRY, "upsert");
        }

        try {
            JSONObject param = new JSONObject();
            param.put("email", email);
            param.put("password", password);
            param.put("displayname", displayname);
            param.put("surname", surname);
            param.put("givenname", givenname);
            param.put("gender", gender);
            // The float widens to a double inside put. A NaN or infinite height or weight makes
            // put throw JSONException, and then onError is called and no request is sent.
            param.put("height", height);
            param.put("heightunit", heightunit);
            param.put("weight", weight);
            param.put("weightunit", weightunit);
            param.put("birthday", birthday);
            param.put("country", country);
            param.put("lang", lang);
            param.put("city", city);
            param.put("zip", zip);
            param.put("fburl", fburl);
            param.put("twitterurl", twitterurl);
            param.put("stridelen", stridelen);
            param.put("runninglen", runninglen);
            param.put("actcoefficient", actcoefficient);
            param.put("steptarget", steptarget);
            param.put("distancetarget", distancetarget);
            param.put("calorietarget", calorietarget);
            // Both keys are added only when the flag is set. Otherwise the body leaves them out
            // even if the caller passes values.
            if(bPhase2Flag){
                param.put("sleeptarget", sleepTarget);
                param.put("wechaturl",wechatUrl);
            }
            param.put("devicetype", devicetype);
            // Sent as a JSON boolean true or false, not as a string.
            param.put("encrypted", encrypted);
            param.put("thumbnailfile", thumbnailFile);
            HttpUrl url = urlBuilder.build();
            RequestBody reqeustBody = RequestBody.create(JSON, param.toString());

            Request request = new Request.Builder()
                    .url(url)
                    .post(reqeustBody)
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "application/json")
                    .build();

            Call call = m_OkHttpClient.newCall(request);

            call.enqueue(new ZrHttpClientCallback(listener));


        } catch (JSONException e) {
            if(listener != null){
                listener.onError(e.getMessage());
            }
        } finally {
        }
    }


    /**
     * Sends one time slot of step data keyed by account, day and hour. Note that this endpoint
     * uses "account" where the login calls use "email".
     */
    public void upsertStepInfoOfTime(String devicetype, String email, int stepcount, float distance, float calorie, String day, String time, String imei, final IZrHttpClientListener listener) {
        HttpUrl.Builder urlBuilder = HttpUrlBuilder(ZEROUND_CLEINT_API_ENTRY, "upsertStepInfoOfTime");

        try {
            JSONObject param = new JSONObject();
            param.put("account",email);
            param.put("devicetype", devicetype);
            param.put("step", new Integer(stepcount));
            // The (int) cast drops the fraction, rounding toward zero. For example, a distance of
            // 3.9 is sent as 3 and a calorie value of -1.5 as -1.
            param.put("distance", new Integer((int)distance));
            param.put("calorie", new Integer((int)calorie));
            param.put("day", day);
            // The time argument is sent under the key "hour". The server sees no "time" key.
            param.put("hour", time);
            param.put("imei",imei);

            HttpUrl url = urlBuilder.build();
            // Writes the whole request body to logcat at debug level before sending.
            Log.d(TAG, "body: " + param.toString());
            RequestBody reqeustBody = RequestBody.create(JSON, param.toString());

            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "application/json")
                    .post(reqeustBody)
                    .build();

            Call call = m_OkHttpClient.newCall(request);

            call.enqueue(new ZrHttpClientCallback(listener));


        } catch (JSONException e) {
            if(listener != null){
                listener.onError(e.getMessage());
            }
        } finally {
        }
    }

    /**
     * POSTs account, device type, day and IMEI. Day values pass through as strings, so their
     * format is whatever the caller gives.
     */
    public void queryStepInfoOfDay(String devicetype, String email, String day, String imei, final IZrHttpClientListener listener) {
        HttpUrl.Builder urlBuilder = HttpUrlBuilder(ZEROUND_CLEINT_API_ENTRY, "queryStepInfoOfDay");

        try {
            JSONObject param = new JSONObject();
            param.put("account", email);
            param.put("devicetype", devicetype);
            param.put("day", day);
            param.put("imei", imei);
            HttpUrl url = urlBuilder.build();
            RequestBody reqeustBody = RequestBody.create(JSON, param.toString());

            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "application/json")
                    .post(reqeustBody)
                    .build();

            Call call = m_OkHttpClient.newCall(request);

            call.enqueue(new ZrHttpClientCallback(listener));


        } catch (JSONException e) {
            if(listener != null){
                listener.onError(e.getMessage());
            }
        } finally {
        }
    }

    /**
     * The method name says "InDays", but the endpoint is "queryAllInfoOfDays". The range is sent
     * as "beginday" and "endday".
     */
    public void queryAllInfoInDays(String devicetype, String email, String begindate, String enddate, String imei, final IZrHttpClientListener listener) {
        HttpUrl.Builder urlBuilder = HttpUrlBuilder(ZEROUND_CLEINT_API_ENTRY, "queryAllInfoOfDays");

        try {
            JSONObject param = new JSONObject();
            param.put("account", email);
            param.put("devicetype", devicetype);
            param.put("beginday", begindate);
            param.put("endday", enddate);
            param.put("imei",imei);
            HttpUrl url = urlBuilder.build();
            RequestBody reqeustBody = RequestBody.create(JSON, param.toString());

            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "application/json")
                    .post(reqeustBody)
                    .build();

            Call call = m_OkHttpClient.newCall(request);

            call.enqueue(new ZrHttpClientCallback(listener));


        } catch (JSONException e) {
            if(listener != null){
                listener.onError(e.getMessage());
            }
        } finally {
        }
    }

    /**
     * Same body shape as queryStepInfoOfDay, plus an "hour" string that narrows the query.
     */
    public void queryStepCountOfDay(String devicetype, String email, String day, String hour, String imei, final IZrHttpClientListener listener) {
        HttpUrl.Builder urlBuilder = HttpUrlBuilder(ZEROUND_CLEINT_API_ENTRY, "queryStepCountOfDay");

        try {
            JSONObject param = new JSONObject();
            param.put("account",email);
            param.put("devicetype", devicetype);
            param.put("day", day);
            param.put("hour", hour);
            param.put("imei",imei);
            HttpUrl url = urlBuilder.build();
            RequestBody reqeustBody = RequestBody.create(JSON, param.toString());

            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "application/json")
                    .post(reqeustBody)
                    .build();

            Call call = m_OkHttpClient.newCall(request);

            call.enqueue(new ZrHttpClientCallback(listener));


        } catch (JSONException e) {
            if(listener != null){
                listener.onError(e.getMessage());
            }
        } finally {
        }
    }


    /**
     * The week count is sent under "numberofweek" as the caller's string, so "4" goes out as "4"
     * and not as the number 4.
     */
    public void queryStepCountOfWeek(String devicetype, String email, String day, String weekcount, String imei, final IZrHttpClientListener listener) {
        HttpUrl.Builder urlBuilder = HttpUrlBuilder(ZEROUND_CLEINT_API_ENTRY, "queryStepCountOfWeek");

        try {
            JSONObject param = new JSONObject();
            param.put("account",email);
            param.put("devicetype", devicetype);
            param.put("day", day);
            param.put("numberofweek", weekcount);
            param.put("imei", imei);
            HttpUrl url = urlBuilder.build();
            RequestBody reqeustBody = RequestBody.create(JSON, param.toString());

            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "application/json")
                    .post(reqeustBody)
                    .build();

            Call call = m_OkHttpClient.newCall(request);

            call.enqueue(new ZrHttpClientCallback(listener));


        } catch (JSONException e) {
            if(listener != null){
                listener.onError(e.getMessage());
            }
        } finally {
        }
    }

    /**
     * Mirrors queryStepCountOfWeek, but sends the count under "numberofmonth".
     */
    public void queryStepCountOfMonth(String devicetype, String email, String day, String monthcount, String imei, final IZrHttpClientListener listener) {
        HttpUrl.Builder urlBuilder = HttpUrlBuilder(ZEROUND_CLEINT_API_ENTRY, "queryStepCountOfMonth");

        try {
            JSONObject param = new JSONObject();
            param.put("account",email);
            param.put("devicetype", devicetype);
            param.put("day", day);
            param.put("numberofmonth", monthcount);
            param.put("imei",imei);
            HttpUrl url = urlBuilder.build();
            RequestBody reqeustBody = RequestBody.create(JSON, param.toString());

            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "application/json")
                    .post(reqeustBody)
                    .build();

            Call call = m_OkHttpClient.newCall(request);

            call.enqueue(new ZrHttpClientCallback(listener));


        } catch (JSONException e) {
            if(listener != null){
                listener.onError(e.getMessage());
            }
        } finally {
        }
    }

    /**
     * Mirrors queryStepCountOfWeek, but sends the count under "numberofyear".
     */
    public void queryStepCountOfYear(String devicetype, String email, String day, String yearcount, String imei, final IZrHttpClientListener listener) {
        HttpUrl.Builder urlBuilder = HttpUrlBuilder(ZEROUND_CLEINT_API_ENTRY, "queryStepCountOfYear");

        try {
            JSONObject param = new JSONObject();
            param.put("account",email);
            param.put("devicetype", devicetype);
            param.put("day", day);
            param.put("numberofyear", yearcount);
            param.put("imei", imei);
            HttpUrl url = urlBuilder.build();
            RequestBody reqeustBody = RequestBody.create(JSON, param.toString());

            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "application/json")
                    .post(reqeustBody)
                    .build();

            Call call = m_OkHttpClient.newCall(request);

            call.enqueue(new ZrHttpClientCallback(listener));


        } catch (JSONException e) {
            if(listener != null){
                listener.onError(e.getMessage());
            }
        } finally {
        }
    }

    /**
     * Same body as queryAllInfoInDays, sent to the "queryAllInfoOfDaysEx" endpoint, which is
     * chosen directly and not through bPhase2Flag.
     */
    public void queryAllInfoOfDaysEx(String devicetype, String email, String begin_day, String end_day, String imei, final IZrHttpClientListener listener) {
        HttpUrl.Builder urlBuilder = HttpUrlBuilder(ZEROUND_CLEINT_API_ENTRY, "queryAllInfoOfDaysEx");

        try {
            JSONObject param = new JSONObject();
            param.put("account",email);
            param.put("devicetype", devicetype);
            param.put("beginday", begin_day);
            param.put("endday", end_day);
            param.put("imei",imei);
            HttpUrl url = urlBuilder.build();
            RequestBody reqeustBody = RequestBody.create(JSON, param.toString());

            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "application/json")
                    .post(reqeustBody)
                    .build();

            Call call = m_OkHttpClient.newCall(request);

            call.enqueue(new ZrHttpClientCallback(listener));


        } catch (JSONException e) {
            if(listener != null){
                listener.onError(e.getMessage());
            }
        } finally {
        }
    }


    /**
     * POSTs email and device type. The flag picks "ResetPasswordEx" or "ResetPassword", which use
     * a capital first letter, unlike the other endpoint names.
     */
    public void resetPassword(String devicetype, String email, final IZrHttpClientListener listener) {
        HttpUrl.Builder urlBuilder = null;
        if(bPhase2Flag){
            urlBuilder = HttpUrlBuilder(ZEROUND_CLEINT_API_ENTRY, "ResetPasswordEx");
        }
        else {
            urlBuilder = HttpUrlBuilder(ZEROUND_CLEINT_API_ENTRY, "ResetPassword");
        }

        try {
            JSONObject param = new JSONObject();
            param.put("email", email);
            param.put("devicetype", devicetype);


            HttpUrl url = urlBuilder.build();
            RequestBody reqeustBody = RequestBody.create(JSON, param.toString());

            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "application/json")
                    .post(reqeustBody)
                    .build();

            Call call = m_OkHttpClient.newCall(request);

            call.enqueue(new ZrHttpClientCallback(listener));


        } catch (JSONException e) {
            if(listener != null){
                listener.onError(e.getMessage());
            }
        } finally {
        }
    }

    /**
     * Sends the date range, device type and IMEI but no account field, so only the IMEI and device
     * type identify the data.
     */
    public void queryHeartBeatAllInfoOfDaysEx(String devicetype, String begin_date, String end_date, String imei, final IZrHttpClientListener listener) {
        HttpUrl.Builder urlBuilder = HttpUrlBuilder(ZEROUND_CLEINT_API_ENTRY, "queryHeartBeatAllInfoOfDaysEx");
        // Built before the try block, so a URL error here is not routed to the listener and is
        // thrown to the caller instead.
        HttpUrl url = urlBuilder.build();
        try {
            JSONObject param = new JSONObject();
            param.put("beginday", begin_date);
            param.put("endday", end_date);
            param.put("devicetype", devicetype);
            param.put("imei", imei);
            RequestBody reqeustBody = RequestBody.create(JSON, param.toString());

            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "application/json")
                    .post(reqeustBody)
                    .build();

            Call call = m_OkHttpClient.newCall(request);

            call.enqueue(new ZrHttpClientCallback(listener));


        } catch (JSONException e) {
            if(listener != null){
                listener.onError(e.getMessage());
            }
        } finally {
        }
    }

    /**
     * A plain GET with no parameters and no body. The listener receives the raw response text.
     */
    public void getAllFunctionInfo(final IZrHttpClientListener listener) {
        HttpUrl.Builder urlBuilder = HttpUrlBuilder(ZEROUND_CLEINT_API_ENTRY, "GetAllFunctionInfo");
        HttpUrl url = urlBuilder.build();

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        Call call = m_OkHttpClient.newCall(request);

        call.enqueue(new ZrHttpClientCallback(listener));

    }
    /**
     * Sends a GET to the public place-details service, asking only for address components in
     * English. The place id and session token go into the query string unescaped.
     */
    public void getCityNameByPlaceId(String place_id, String sessionToken, final IZrHttpClientListener listener) {
        String strURL = String.format("https://maps.googleapis.com/maps/api/place/details/json?key=YOUR_GOOGLE_MAPS_API_KEY&placeid=%s&language=en&fields=address_component&sessiontoken=%s", place_id, sessionToken);

        // url(String) parses the text as an HttpUrl and throws IllegalArgumentException for a
        // malformed URL. No catch surrounds this call.
        Request request = new Request.Builder()
                .url(strURL)
                .get()
                .build();

        Call call = m_OkHttpClient.newCall(request);

        call.enqueue(new ZrHttpClientCallback(listener));
    }
    /**
     * Reverse-geocodes a latitude and longitude given as strings, such as "48.85" and "2.35",
     * which become "latlng=48.85,2.35". The language code is passed through unchanged.
     */
    public void getCityNameByLatLocal(String strlatitude, String strlongitude, String strLanguage, final IZrHttpClientListener listener) {
        String strURL = String.format("https://maps.googleapis.com/maps/api/geocode/json?latlng=%s,%s&sensor=false&key=YOUR_GOOGLE_MAPS_API_KEY&language=%s", strlatitude, strlongitude, strLanguage);

        Request request = new Request.Builder()
                .url(strURL)
                .get()
                .build();

        Call call = m_OkHttpClient.newCall(request);

        call.enqueue(new ZrHttpClientCallback(listener));
    }


    /**
     * Asks the weather service for 5 days of forecast with tp=24, as JSON. strQuery is
     * concatenated without encoding, so the caller must supply a valid query-string value.
     */
    public void getWeather(String strQuery, final IZrHttpClientListener listener){
        String strURL = "https://api.worldweatheronline.com/premium/v1/weather.ashx?key=YOUR_WEATHER_API_KEY&q="+strQuery+"&num_of_days=5&tp=24&format=json";

        Request request = new Request.Builder()
                .url(strURL)
                .get()
                .build();

        Call call = m_OkHttpClient.newCall(request);

        call.enqueue(new ZrHttpClientCallback(listener));
    }



    /**
     * Uri.encode percent-escapes the address, so spaces and commas in it are sent safely. The
     * language argument is inserted as is.
     */
    public void getCityName(String address, String strLanguage, final IZrHttpClientListener listener){
        String strURL = String.format("http://maps.google.com/maps/api/geocode/json?sensor=true&address=%s&language=%s", Uri.encode(address), strLanguage);

        Request request = new Request.Builder()
                .url(strURL)
                .get()
                .build();

        Call call = m_OkHttpClient.newCall(request);

        call.enqueue(new ZrHttpClientCallback(listener));
    }


    /**
     * Reverse geocoding by coordinates only, with no language or key parameters. The raw JSON goes
     * to the listener.
     */
    public void getCityLocation(String strlatitude, String strlongitude, final IZrHttpClientListener listener){
        String strURL = String.format("http://maps.googleapis.com/maps/api/geocode/json?latlng=%s,%s&sensor=false", strlatitude, strlongitude);

        Request request = new Request.Builder()
                .url(strURL)
                .get()
                .build();

        Call call = m_OkHttpClient.newCall(request);

        call.enqueue(new ZrHttpClientCallback(listener));
    }


    /**
     * Sends a batch of sleep records in one request. The account, device type and IMEI sit at the
     * top level of the body, and the records go in a "data" array.
     */
    public void addSleepInfoOfTime(String devicetype, String email, String imei, List<ZrSleepInfo> arrSleepInfo, final IZrHttpClientListener listener) {
        HttpUrl.Builder urlBuilder = HttpUrlBuilder(ZEROUND_CLEINT_API_ENTRY, "sleepinfo");


        HttpUrl url = urlBuilder.build();
        try {
            JSONObject param = new JSONObject();
            param.put("account",email);
            param.put("devicetype", devicetype);
            param.put("imei",imei);

            JSONArray datas = new JSONArray();
            // Keeps the list order, turning each record into {"mode","start_time"}. An empty list
            // sends "data":[]. A null list throws NullPointerException here, which the
            // JSONException catch does not handle.
            for(ZrSleepInfo sleepInfo :arrSleepInfo){
                JSONObject data = new JSONObject();
                data.put("mode", sleepInfo.mode);
                data.put("start_time", sleepInfo.start_time);
                datas.put(data);
            }
            // Added after the loop so that the array is complete before the body is serialized.
            param.put("data", datas);

            Log.d(TAG, "[addSleepInfoOfTime][body]\n" + param.toString());
            RequestBody reqeustBody = RequestBody.create(JSON, param.toString());
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "application/json")
                    .post(reqeustBody)
                    .build();

            Call call = m_OkHttpClient.newCall(request);

            call.enqueue(new ZrHttpClientCallback(listener));


        } catch (JSONException e) {
            if(listener != null){
                listener.onError(e.getMessage());
            }
        } finally {
        }
    }

    /**
     * Note that the range keys here are "begin_date" and "end_date", with underscores, unlike the
     * "beginday" and "endday" used by the day queries.
     */
    public void querySleepInfo(String devicetype, String email, String imei, String begin_date, String end_date, final IZrHttpClientListener listener) {
        HttpUrl.Builder urlBuilder = HttpUrlBuilder(ZEROUND_CLEINT_API_ENTRY, "querySleepInfoInRange");

        try {
            JSONObject param = new JSONObject();
            param.put("account", email);
            param.put("devicetype", devicetype);
            param.put("imei", imei);
            param.put("begin_date", begin_date);
            param.put("end_date", end_date);
            HttpUrl url = urlBuilder.build();
            RequestBody reqeustBody = RequestBody.create(JSON, param.toString());

            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "application/json")
                    .post(reqeustBody)
                    .build();

            Call call = m_OkHttpClient.newCall(request);

            call.enqueue(new ZrHttpClientCallback(listener));


        } catch (JSONException e) {
            if(listener != null){
                listener.onError(e.getMessage());
            }
        } finally {
        }
    }


    /**
     * Uploads a JPEG as a multipart form with "email", "devicetype" and "file" parts. Unlike the
     * JSON methods, the caller's Callback gets the raw Response and must close it.
     */
    public void uploadUserThumbnail(String devicetype, String email, String strFilePath, final Callback callback){
        HttpUrl.Builder urlBuilder = HttpUrlBuilder(ZEROUND_FILE_UPLOAD_ENTRY,"");
        HttpUrl url = urlBuilder.build();


        // The file part's Content-Disposition has only a name and no filename. The file is opened
        // only when the body is written, so a missing path shows up through callback.onFailure
        // rather than in this method.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"email\""),
                        RequestBody.create(null, email))
                .addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"devicetype\""),
                        RequestBody.create(null, devicetype))
                .addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"file\""),
                        RequestBody.create(MediaType.parse("image/jpeg"), new File(strFilePath)))
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        Call call = m_OkHttpClient.newCall(request);

        // The caller's Callback is enqueued directly, so ZrHttpClientCallback's logging, success
        // check and closing are not applied here.
        call.enqueue(callback);
    }


    public void downloadUserThumbnail(String devicetype, String email, final Callback callback) {
        HttpUrl.Builder urlbuilder = HttpUrlBuilder(ZEROUND_FILE_IMAGE_DOWNLOAD_ENTRY,devicetype + "/" + email);
        HttpUrl url = urlbuilder.build();


        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        Call call = m_OkHttpClient.newCall(request);

        call.enqueue(callback);
    }



    /**
     * Adapts OkHttp's Callback to IZrHttpClientListener. It turns a failure or a non-2xx reply
     * into onError and a 2xx reply into onResponse with the body text.
     */
    class ZrHttpClientCallback implements Callback{

        /**
         * May be null. Every use checks for null, so a call made without a listener still runs and
         * its response is still closed.
         */
        private IZrHttpClientListener m_IZrHttpClientListener;


        public ZrHttpClientCallback(IZrHttpClientListener listener) {
            m_IZrHttpClientListener = listener;
        }
        /**
         * Called for network-level failures, such as a timeout or no connection, where no HTTP
         * response exists. Only the exception message is passed on, and it may be null.
         */
        @Override
        public void onFailure(Call call, IOException e) {
            if(m_IZrHttpClientListener != null){
                m_IZrHttpClientListener.onError(e.getMessage());
            }
        }

        /**
         * Runs on an OkHttp dispatcher thread. A listener that updates the UI must switch to the
         * main thread itself.
         */
        @Override
        public void onResponse(Call call, Response response) {

            Log.d(TAG, "onResponse: " + response);

            try {
                if (m_IZrHttpClientListener != null) {
                    // isSuccessful means a status from 200 to 299. Any other status, such as 404
                    // or 500, counts as an error and its body is never read.
                    if (response.isSuccessful()) {
                        // string() reads the whole body into memory and consumes it, so it can be
                        // read only once.
                        String strBody = response.body().string();
                        Log.d(TAG, "onResponse body=" + strBody);
                        m_IZrHttpClientListener.onResponse(strBody);
                    } else {
                        // Passes only the HTTP reason phrase and not the status code or body. The
                        // phrase may be empty, for example over HTTP/2.
                        m_IZrHttpClientListener.onError(response.message());
                    }
                }
                Log.d(TAG, "onResponse code=" + response.code() + " isSuccessful=" + response.isSuccessful());
            } catch (IOException e) {
                if(m_IZrHttpClientListener != null){
                    m_IZrHttpClientListener.onError(e.getMessage());
                }
            } finally {
                // Runs on every path, including when the listener is null or throws. This releases
                // the connection back to the pool.
                response.close();
            }
        }
    }


    /**
     * Receives the outcome of each JSON or GET call. Exactly one of the two methods is called once
     * per request, unless the listener is null.
     */
    public interface IZrHttpClientListener {
        /**
         * Gets an exception message, the HTTP reason phrase or a JSONException message. None of
         * these carry the status code, and the value may be null.
         */
        public void onError(String error);
        /**
         * Gets the full response body as text, unparsed. The caller decides how to read the JSON.
         */
        public void onResponse(String response);

    }




}
