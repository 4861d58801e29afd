/*
 * Looks up place-name suggestions from the Baidu place suggestion service and turns city entries
 * into ManualWeather objects. getSuggestion builds a request URL from the stored input. getSN
 * signs the same query parameters, using toQueryString and MD5. getSuggestion then parses the JSON
 * reply and keeps only results whose name ends in 市. Network or URL errors yield an empty list,
 * and JSON errors yield whatever was collected so far.
 */
package com.teldalia.zeround.Utility;

import com.teldalia.zeround.weather.ManualWeather;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiduPlaceSuggestion implements IPlaceSuggestion{
	private static final String PLACES_API_BASE =
			"http://api.map.baidu.com/place/v2/suggestion";

	/**
	 * API_KEY is sent in the query as ak; SK is never sent and goes only into the signature built
	 * by getSN.
	 */
	private static final String API_KEY = "YOUR_BAIDU_AK";
	private static final String SK = "YOUR_BAIDU_SK";
	private String input;

	public BaiduPlaceSuggestion(String input) {
		this.input=input;
	}
	@Override
	public List<ManualWeather> getSuggestion() {
		List<ManualWeather> resultList = new ArrayList<>();
		HttpURLConnection conn = null;
		StringBuilder jsonResults = new StringBuilder();
		try {
			StringBuilder sb = new StringBuilder(PLACES_API_BASE);
			// The signature is computed before the URL is built and covers the same four
			// parameters in the same order, but not sn itself.
			String SN=getSN();
			sb.append("?query="+URLEncoder.encode(input, "UTF-8"));
			sb.append("&region="+URLEncoder.encode("全国", "UTF-8"));
			sb.append("&output="+"json");
			sb.append("&ak=" + API_KEY);
			sb.append("&sn="+SN);
			URL url = new URL(sb.toString());

			conn = (HttpURLConnection) url.openConnection();
			InputStreamReader in = new InputStreamReader(conn.getInputStream());

			// Load the results into a StringBuilder
			int read;
			char[] buff = new char[1024];
			while ((read = in.read(buff)) != -1) {
				jsonResults.append(buff, 0, read);
			}
		} catch (MalformedURLException e) {
			// The finally block still runs and closes the connection; the caller gets an empty
			// list, never null.
			return resultList;
		} catch (IOException e) {
			return resultList;
		}finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		try {
			// Create a JSON object hierarchy from the results
			JSONObject jsonObj = new JSONObject(jsonResults.toString());
			JSONArray predsJsonArray = jsonObj.getJSONArray("result");
			// The list is replaced here, so a JSON error midway still returns the entries already
			// added, and a missing result array returns the first empty list.
			resultList = new ArrayList<>(predsJsonArray.length());
			for (int i = 0; i < predsJsonArray.length(); i++) {
				System.out.println(predsJsonArray.getJSONObject(i).getString("name"));
				System.out.println("============================================================");
				// Only names ending in 市 are kept; every other suggestion is skipped.
				if(predsJsonArray.getJSONObject(i).getString("name").endsWith("市")){
					JSONObject location=predsJsonArray.getJSONObject(i).getJSONObject("location");
					String city=predsJsonArray.getJSONObject(i).getString("name");
					// The reply's city field is stored as province; when it equals the name, it is
					// left out so the name is not doubled in the description.
					String province=predsJsonArray.getJSONObject(i).getString("city");
					ManualWeather manualWeather = new ManualWeather();
					manualWeather.latitude=location.getString("lat");
					manualWeather.longtiude=location.getString("lng");
					if(!city.equals(province))
						manualWeather.description = "中国" + province + city;
					else
						manualWeather.description = "中国" + city;
					resultList.add(manualWeather);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return resultList;
	}
	private String getSN() throws UnsupportedEncodingException {
		// Insertion order is kept, and it matches the order in which getSuggestion appends the
		// same parameters to the URL.
		Map paramsMap = new LinkedHashMap<String, String>();
		paramsMap.put("query",       input);
		paramsMap.put("region",       "全国");
		paramsMap.put("output",      "json");
		paramsMap.put("ak",          API_KEY);
		// 调用下面的toQueryString方法，对LinkedHashMap内所有value作utf8编码，拼接返回结果
		String paramsStr = toQueryString(paramsMap);

		// 对paramsStr前面拼接上/place/v2/suggestion?，后面直接拼接sk
		String wholeStr = new String("/place/v2/suggestion?" + paramsStr + SK);
		// 对上面wholeStr再作utf8编码
		String tempStr = URLEncoder.encode(wholeStr, "UTF-8");

		// 调用下面的MD5方法得到最后的sn签名
		return MD5(tempStr);
	}

	// 对Map内所有value作utf8编码，拼接返回结果
	public String toQueryString(Map<?, ?> data)
			throws UnsupportedEncodingException {
		// Keys are appended as they are and only values are URL-encoded. For example, query=a b
		// and output=json give query=a+b&output=json, and an empty map gives an empty string.
		StringBuffer queryString = new StringBuffer();
		for (Map.Entry<?, ?> pair : data.entrySet()) {
			queryString.append(pair.getKey() + "=");
			queryString.append(URLEncoder.encode((String) pair.getValue(),
					"UTF-8") + "&");
		}
		if (queryString.length() > 0) {
			// Drops the trailing & left by the last pair.
			queryString.deleteCharAt(queryString.length() - 1);
		}
		return queryString.toString();
	}

	// MD5计算方法，调用了MessageDigest库函数，并把byte数组结果转换成16进制
	public String MD5(String md5) {
		String s = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] array = md.digest(md5.getBytes());
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < array.length; ++i) {
				// OR-ing 0x100 forces three hex digits, so substring(1, 3) keeps a zero-padded
				// pair: byte 0x0A gives 10a, then 0a. The 16 digest bytes give 32 characters.
				sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100)
						.substring(1, 3));
			}
			s = sb.toString();
		} catch (NoSuchAlgorithmException e) {
		}
		// If no MD5 implementation is available, the method returns null.
		return s;
	}
}
