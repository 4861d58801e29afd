/*
 * Fetches city suggestions for typed text from the Google Places Autocomplete web service and
 * returns them as ManualWeather objects holding each prediction's description and place id. An
 * instance stores the language, input and session token, and getSuggestion passes them to the
 * static autocomplete. autocomplete does a blocking HTTP GET, reads the whole JSON body and then
 * parses its predictions array, so it must not run on Android's main thread. URL and network
 * errors give an empty list, and a JSON error gives whatever predictions were parsed before it.
 */
package com.teldalia.zeround.Utility;

import com.teldalia.zeround.weather.ManualWeather;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlaceSuggestion implements IPlaceSuggestion {

    private String 	language; 
    private String	input;
    private String	sessiontoken;

    private static final String PLACES_API_BASE 	= "https://maps.googleapis.com/maps/api/place";
    private static final String TYPE_AUTOCOMPLETE 	= "/autocomplete";
    private static final String OUT_JSON 			= "/json";

    private static final String API_KEY 			= "YOUR_GOOGLE_PLACES_API_KEY";

    public GooglePlaceSuggestion (String language,String input,String sessiontoken)
    {
        this.language 	= language;
        this.input	 	= input;
        this.sessiontoken = sessiontoken;
    }

    @Override
    public List<ManualWeather> getSuggestion() {
        return autocomplete(this.language,this.input,this.sessiontoken);
    }


    /**
     * Never returns null: every path returns resultList, which starts as an empty list.
     */
    public static List<ManualWeather> autocomplete(String language,String input,String sessiontoken) {

        List<ManualWeather> resultList = new ArrayList<ManualWeather>();

        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {

            // Only input is URL-encoded. language and sessiontoken are appended as given, and
            // (cities) limits results to cities.
            String strlang	= "&types=(cities)&language=" + language;
            String strsessiontoken	= String.format("&sessiontoken=%s", sessiontoken);
            String strinput	= String.format("&input=%s", URLEncoder.encode(input, "utf8"));
            // For example, language "en", token "abc" and input "New York" give
            // ...&types=(cities)&language=en&sessiontoken=abc&input=New+York.
            URL url = new URL(PLACES_API_BASE + TYPE_AUTOCOMPLETE + OUT_JSON + "?key=" + API_KEY +strlang+strsessiontoken+strinput);
            conn = (HttpURLConnection) url.openConnection();
            // getInputStream throws IOException for an HTTP error status of 400 or above, which
            // lands in the IOException branch and returns the empty list.
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            // Load the results into a StringBuilder
            int read;
            char[] buff = new char[1024];
            // Reads up to 1024 chars per call until read returns -1 at end of stream.
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {

            return resultList;
        } catch (IOException e) {

            // Error connecting to Places API
            return resultList;
        } finally {
            // finally runs before either early return completes, so the connection is disconnected
            // on every path.
            if (conn != null) {
                conn.disconnect();
            }
        }

        try {
            // Create a JSON object hierarchy from the results
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            // Throws JSONException when the body is not a JSON object or has no predictions array,
            // which leaves the empty initial list.
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

            // Extract the Place descriptions from the results
            resultList = new ArrayList<ManualWeather>(predsJsonArray.length());
            for (int i = 0; i < predsJsonArray.length(); i++) {
                // getString throws if a prediction lacks description or place_id, so earlier
                // predictions stay in the list and later ones are dropped.
                String description = predsJsonArray.getJSONObject(i).getString("description");
                String placeId = predsJsonArray.getJSONObject(i).getString("place_id");

                ManualWeather weathper = new ManualWeather();
                weathper.description = description;
                weathper.placeId	= placeId;
                resultList.add(weathper);
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }

        return resultList;
    }
}
