/*
 * Fetches the current weather and a city name, and hands both to registered listeners.
 * refreshWeather picks a path. In auto mode it waits for one location fix, then getCityByLocation
 * looks up the city (by IP in China, by reverse geocoding elsewhere) while it fetches weather at
 * those coordinates. Manual mode fetches by saved coordinates in China, or by a city name resolved
 * from a place id elsewhere. The parallel answers meet in the shared currentCity and
 * currentWeather fields. notifyWeatherResult sends only once both are set, and then clears them.
 * Any failure clears both and calls onRefreshWeatherFail.
 */
package com.teldalia.zeround.weather;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.teldalia.apk.wible.WiDATATYPE;
import com.teldalia.zeround.Utility.GsonUtil;
import com.teldalia.zeround.Utility.MySharedPreferences;
import com.teldalia.zeround.Utility.WeatherInfo;
import com.teldalia.zeround.ZeApplication;
import com.teldalia.zeround.client.ZrHttpClient;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherService {
    /**
     * Bound to the main thread, so refreshInAuto can call requestLocationUpdates, which needs a
     * Looper on the calling thread, from whatever thread refreshWeather runs on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The same listener is registered with both providers, so the first fix from either one drives
     * the refresh, and removeUpdates then stops both registrations.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            WeatherService.this.getCityByLocation(location);
            locationManager.removeUpdates(locationListener);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };
    /**
     * Created lazily by the first getInstance call and kept for the life of the process.
     */
    private static WeatherService instance;
    /**
     * A set, so registering the same listener twice still gives it one callback per result.
     */
    private Set<WeatherUpdateListener> listeners = new HashSet<>();

    /**
     * Half of a pending result, set by the weather answer; notifyWeatherResult needs it and
     * currentCity both before it sends anything.
     */
    private WeatherInfo currentWeather;
    /**
     * Other half of a pending result: the user's saved city in manual mode, or the looked-up name
     * in auto mode. Null and "" both count as not yet known.
     */
    private String currentCity;

    private LocationManager locationManager;
    /**
     * City name chosen by the user, loaded from preferences at construction and updated by
     * setCity; manual refreshes report it as the result's city.
     */
    private String city;
    private boolean isAuto;
    /**
     * Re-read from preferences at the start of each refreshWeather call.
     */
    private boolean isChina;

    public static WeatherService getInstance() {
        if (null == instance) {
            instance = new WeatherService();
        }
        return instance;
    }

    /**
     * Reads the saved city and auto flag once, so ZeApplication must already be created before the
     * first getInstance call.
     */
    private WeatherService() {
        city = MySharedPreferences.GetWeatherCity(ZeApplication.getInstance());
        isAuto = MySharedPreferences.GetAutomatically(ZeApplication.getInstance());
        locationManager = (LocationManager)ZeApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerListener(final WeatherUpdateListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(final WeatherUpdateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Called by each of the parallel callbacks, so whichever answers second does the sending. For
     * example, if weather arrives first, currentCity is still null and nothing happens; when the
     * city arrives, both are set and every listener is told. Clearing afterwards keeps a later
     * lone answer from resending stale data.
     */
    private void notifyWeatherResult() {
        if (!TextUtils.isEmpty(currentCity) && null != currentWeather) {
            for (final WeatherUpdateListener listener : listeners) {
                listener.onWeatherUpdate(currentCity, currentWeather);
            }
            currentCity = "";
            currentWeather = null;
        }
    }

    /**
     * Clearing both halves first means a still-pending answer from the same refresh can only fill
     * one half, so it never completes a send.
     */
    private void notifyWeatherResultFail() {
        currentCity = null;
        currentWeather = null;
        for (final WeatherUpdateListener listener : listeners) {
            listener.onRefreshWeatherFail();
        }
    }

    /**
     * isAuto comes from memory, as kept by the constructor and setAuto, while the China flag is
     * refreshed from preferences on every call.
     */
    public void refreshWeather() {
        isChina = MySharedPreferences.GetIsChina(ZeApplication.getInstance());
        if (isAuto) {
            refreshInAuto();
        } else {
            if(isChina){
                refreshManualInCn(MySharedPreferences.getLastLat(), MySharedPreferences.getLastLnt());
            }else{
                // A fresh session token is made per refresh. With no saved placeId, nothing is
                // requested and the refresh fails.
                refreshManualOutCn(MySharedPreferences.getPlaceId(), UUID.randomUUID().toString());
            }
        }
    }

    /**
     * Entry point for a newly picked place. The caller's token is used only when placeId differs
     * from the saved one.
     */
    public void refreshManual(final String placeId, final String sessonToken) {
        refreshManualOutCn(placeId,sessonToken);
    }

    /**
     * currentCity is set up front to the saved city, so the weather answer alone completes the
     * result. The coordinates are saved so later refreshWeather calls and getCityByLocation can
     * reuse them.
     */
    public void refreshManualInCn(final String lat, final String lnt) {
        // An empty latitude or longitude requests nothing and the refresh fails.
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lnt)) {
            currentCity = city;
            MySharedPreferences.setLastLat(lat);
            MySharedPreferences.setLastLnt(lnt);

            try {
                // The query is the two strings joined by a comma, e.g. "31.2" and "121.5" give
                // "31.2,121.5".
                ZrHttpClient.getInstance().getWeather(lat + "," + lnt, new ZrHttpClient.IZrHttpClientListener() {
                    @Override
                    public void onResponse(String response) {
                        WorldWeather weathers = GsonUtil.fromJson(response, new TypeToken<WorldWeather>() {
                        });
                        try {
                            currentWeather = parseWeather(weathers);
                        } catch (Exception e) {
                            notifyWeatherResultFail();
                        }
                        // After a failed parse currentWeather is still null, so this call sends
                        // nothing, and the failure callback already ran.
                        notifyWeatherResult();
                    }

                    @Override
                    public void onError(String err) {
                        notifyWeatherResultFail();
                    }

                });
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
        } else {
            notifyWeatherResultFail();
        }
    }

    /**
     * Fails at once only when both fine and coarse location are denied. Otherwise it asks GPS and
     * network for updates with zero minimum time and distance, so the first fix arrives as soon as
     * either provider has one.
     */
    private void refreshInAuto() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ActivityCompat.checkSelfPermission(ZeApplication.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(ZeApplication.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    notifyWeatherResultFail();
                } else {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,0,0,locationListener);
                }
            }
        });
    }

    /**
     * Resolves a city from the device's public IP: getIp gets the address, then a lookup service
     * is queried. Its reply is decoded as GBK and its first four characters are dropped. Runs off
     * the main thread, and its result is delivered on it.
     */
    class GetCityByIPTask extends AsyncTask<Object, Object, String> {

        @Override
        protected String doInBackground(Object... args) {
            String add = null;
            try {
                String ip = getIp();
                URL url = new URL("http://whois.pconline.com.cn/ip.jsp?ip=" + ip);
                HttpURLConnection connect = (HttpURLConnection) url.openConnection();
                InputStream is = connect.getInputStream();
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                byte buff[] = new byte[256];
                int rc = 0;
                // Copies the reply in 256-byte chunks until read returns -1 at end of stream.
                while ((rc = is.read(buff, 0, 256)) > 0) {
                    outStream.write(buff, 0, rc);
                }
                System.out.println(outStream);
                byte[] b = outStream.toByteArray();
                outStream.close();
                is.close();

                connect.disconnect();
                // A reply shorter than four characters makes substring throw; the catch below then
                // returns null.
                add = new String(b,"GBK").substring(4);
            } catch (Exception e) {
                // a failed lookup leaves add null, which onPostExecute reports as a failure
            }
            return add;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(String add) {
            // Only the city half is set here; the weather half comes from the fetch started in
            // parallel by getCityByLocation.
            if (TextUtils.isEmpty(add)) {
                notifyWeatherResultFail();
            } else {
                String city = fixCityData(add);
                currentCity = city;

                notifyWeatherResult();
            }
        }
    }

    /**
     * A null location returns without any listener callback.
     */
    private void getCityByLocation(final Location location) {
        if (null == location) {
            return;
        }
        // Both saved values must parse as doubles, since parseDouble below reads them.
        String lastLat = MySharedPreferences.getLastLat();
        String lastLnt = MySharedPreferences.getLastLnt();
        if (!TextUtils.isEmpty(lastLat) && !TextUtils.isEmpty(lastLnt)) {
            float distance[] = new float[1];
            // A new fix within 10000 m (10 km) of the coordinates saved by a manual refresh in
            // China is refreshed as that place: its saved city and the weather at its coordinates.
            Location.distanceBetween(Double.parseDouble(lastLat), Double.parseDouble(lastLnt), location.getLatitude(), location.getLongitude(), distance);
            if (distance[0] < 10000) {
                refreshManualInCn(lastLat, lastLnt);
                return;
            }
        }

        // The city lookup and the weather fetch below run in parallel. notifyWeatherResult waits
        // for both, so both start empty: a late answer to an earlier refresh that failed is not
        // taken for this one's. isChina holds the value read by the last refreshWeather call.
        currentCity = null;
        currentWeather = null;
        if (true == isChina) {
            new GetCityByIPTask().execute();
        } else {
            try {
                // The device language code, e.g. "en", is sent along.
                ZrHttpClient.getInstance().getCityNameByLatLocal(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), Locale.getDefault().getLanguage(), new ZrHttpClient.IZrHttpClientListener() {
                    @Override
                    public void onResponse(String val) {
                        currentCity = parseGetCityResult(val);
                        notifyWeatherResult();
                    }

                    @Override
                    public void onError(String err) {
                        notifyWeatherResultFail();
                    }
                });
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
        }


        // Weather is always fetched by the fix's own coordinates here, whichever branch resolved
        // the city.
        try {
            ZrHttpClient.getInstance().getWeather(String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude()), new ZrHttpClient.IZrHttpClientListener() {
                @Override
                public void onResponse(String response) {
                    WorldWeather weathers = GsonUtil.fromJson(response, new TypeToken<WorldWeather>() {
                    });

                    try {
                        currentWeather = parseWeather(weathers);
                    } catch (Exception e) {
                        notifyWeatherResultFail();
                    }
                    notifyWeatherResult();
                }

                @Override
                public void onError(String err) {
                    notifyWeatherResultFail();
                }

            });
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps weather code strings to five states. Any code not listed, and "113", gives
     * WEATHER_SUNNY. A null code makes the string switch throw NullPointerException, which
     * parseWeather's callers treat as a failure.
     */
    private WiDATATYPE.WIWEATHERSTATE getWeatherCode(final String worldweatherCode) {
        WiDATATYPE.WIWEATHERSTATE code = WiDATATYPE.WIWEATHERSTATE.WEATHER_SUNNY;
        switch (worldweatherCode) {
            case "113":
                code = WiDATATYPE.WIWEATHERSTATE.WEATHER_SUNNY;
                break;

            case "119":
            case "122":
            case "116":
                code = WiDATATYPE.WIWEATHERSTATE.WEATHER_CLOUDY;
                break;
            case "143":
            case "248":
                code = WiDATATYPE.WIWEATHERSTATE.WEATHER_OVERCAST;
                break;
            case "356":
            case "359":
            case "185":
            case "260":
            case "281":
            case "284":
            case "311":
            case "374":
            case "314":
            case "176":
            case "263":
            case "266":
            case "293":
            case "296":
            case "386":
            case "353":
            case "302":
            case "299":
            case "200":
            case "389":
            case "308":
                code = WiDATATYPE.WIWEATHERSTATE.WEATHER_RAINING;
                break;
            case "182":
            case "377":
            case "365":
            case "320":
            case "179":
            case "392":
            case "368":
            case "326":
            case "323":
            case "227":
            case "230":
            case "332":
            case "329":
            case "362":
            case "350":
            case "317":
            case "335":
            case "371":
            case "338":
            case "395":
                code = WiDATATYPE.WIWEATHERSTATE.WEATHER_SNOWLY;
                break;
            default:
                break;
        }
        return code;
    }

    /**
     * Only the first entries are read. Empty lists throw IndexOutOfBoundsException, and
     * non-numeric temperatures throw NumberFormatException. Every caller catches these and
     * reports the refresh as failed.
     */
    private WeatherInfo parseWeather(WorldWeather worldWeather) {
        WeatherInfo weatherInfo = new WeatherInfo();

        WorldWeather.CurrentCondition currentCondition = worldWeather.data.current_condition.get(0);
        WorldWeather.Weather weather = worldWeather.data.weather.get(0);

        // Whole numbers only, e.g. "-3" gives -3.
        weatherInfo.curTemp = Integer.valueOf(currentCondition.temp_C);
        weatherInfo.maxTemp = Integer.valueOf(weather.maxtempC);
        weatherInfo.minTemp = Integer.valueOf(weather.mintempC);
        weatherInfo.unit = WiDATATYPE.TEMPTUREUNIT.TEMPTURE_DEGREE_C;
        weatherInfo.weatherState = getWeatherCode(currentCondition.weatherCode);

        return weatherInfo;
    }

    /**
     * Reads result.address_components. The types value is read as its JSON text, e.g.
     * ["locality","political"], so the check matches the quoted word. It returns the long_name of
     * the first locality, else that of the first component, and "" when the list is empty or the
     * JSON doesn't match.
     */
    private String parseCityByPlaceid(final String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("address_components");
            for (int i = 0; i < jsonArray.length(); i++) {
                String type = jsonArray.getJSONObject(i).getString("types");
                if (type.contains("\"locality\"")) {
                    return jsonArray.getJSONObject(i).getString("long_name");
                }
            }
            if (jsonArray.length() > 0) {
                return jsonArray.getJSONObject(0).getString("long_name");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * An empty placeId or a null token fails at once. Otherwise currentCity is set to the saved
     * city before any request, so only the weather answer is awaited.
     */
    private void refreshManualOutCn(final String placeId, final String sessonToken) {
        if (!TextUtils.isEmpty(placeId) && null != sessonToken) {
            currentCity = city;
            // refreshWeather always passes the saved placeId, so its refreshes reuse the saved
            // city name and skip the lookup. Only a newly picked place is resolved and saved.
            if (placeId.equals(MySharedPreferences.getPlaceId())) {
                requestWeather(MySharedPreferences.getLastCity());
            } else {
                try {
                    ZrHttpClient.getInstance().getCityNameByPlaceId(placeId, sessonToken, new ZrHttpClient.IZrHttpClientListener() {
                        @Override
                        public void onResponse(String response) {
                            String lastCityName = parseCityByPlaceid(response);
                            MySharedPreferences.setLastCity(lastCityName);
                            MySharedPreferences.setPlaceId(placeId);
                            requestWeather(lastCityName);
                        }

                        @Override
                        public void onError(String err) {
                            notifyWeatherResultFail();
                        }
                    });
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
            }
        } else {
            notifyWeatherResultFail();
        }
    }

    /**
     * Fetches weather by city name and completes the result the same way as the coordinate
     * fetches; currentCity must already be set by the caller.
     */
    private void requestWeather(String lastCityName) {
        try {
            ZrHttpClient.getInstance().getWeather(lastCityName, new ZrHttpClient.IZrHttpClientListener() {
                @Override
                public void onResponse(String response) {
                    WorldWeather weathers = GsonUtil.fromJson(response, new TypeToken<WorldWeather>() {
                    });
                    try {
                        currentWeather = parseWeather(weathers);
                    } catch (Exception e) {
                        notifyWeatherResultFail();
                    }
                    notifyWeatherResult();
                }

                @Override
                public void onError(String err) {
                    notifyWeatherResultFail();
                }

            });
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same selection as parseCityByPlaceid, but over the top-level results array and its
     * formatted_address: the first locality, else the first entry, else "".
     */
    private String parseGetCityResult(final String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = (JSONArray) jsonObject.get("results");

            for (int i = 0; i < jsonArray.length(); i++) {
                String type = jsonArray.getJSONObject(i).getString("types");
                if (type.contains("\"locality\"")) {
                    return jsonArray.getJSONObject(i).getString("formatted_address");
                }
            }

            if (jsonArray.length() > 0) {
                return jsonArray.getJSONObject(0).getString("formatted_address");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Persisted, and used as the reported city by manual refreshes started after this call.
     */
    public void setCity(final String city) {
        this.city = city;
        MySharedPreferences.SetWeatherCity(ZeApplication.getInstance(), city);
    }

    /**
     * With 市, keeps the text after 省 up to and including 市, e.g. "广东省深圳市 电信" gives "深圳市". With no
     * 省, indexOf gives -1, so it starts at 0. Otherwise it keeps the text before the first comma,
     * e.g. "Tokyo, Japan" gives "Tokyo".
     */
    private static String fixCityData(String city) {
        if (city.contains("市")) {
            city = city.substring(city.indexOf("省") + 1, city.indexOf("市") + 1);
        } else if (city.contains(",")) {
            city = city.substring(0, city.indexOf(","));
        }
        return city;
    }

    public String getCity() {
        return city;
    }

    /**
     * Persisted; the next refreshWeather call takes the new mode.
     */
    public void setAuto(final boolean value) {
        isAuto = value;
        MySharedPreferences.SetAutomatically(ZeApplication.getInstance(), value);
    }

    public boolean isAuto() {
        return isAuto;
    }

    /**
     * Blocking network read of the first reply line. In this class it is called only from
     * GetCityByIPTask.doInBackground, off the main thread. An empty reply returns null.
     */
    public static String getIp() throws Exception {
        URL whatismyip = new URL("http://checkip.amazonaws.com");
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(whatismyip.openStream()));
            String ip = in.readLine(); //you get the IP as a String
            return ip;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Callbacks receive results from whichever thread delivered the last answer, or from the main
     * thread for IP lookups and permission failures.
     */
    public interface WeatherUpdateListener {
        void onWeatherUpdate(final String city, final WeatherInfo weatherInfo);

        void onRefreshWeatherFail();
    }
}
