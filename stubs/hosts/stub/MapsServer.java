// Stands in for the map, place and weather services the weather code calls: Google geocoding, place autocomplete and
// details (maps.google.com, maps.googleapis.com), WorldWeatherOnline (api.worldweatheronline.com), and the China path:
// Baidu place suggestion (api.map.baidu.com), checkip.amazonaws.com and whois.pconline.com.cn. Answers are computed
// from the places in places.txt (read from stubs/hosts/stub/ under the working directory).
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * No request is checked for an API key or signature, although Google's geocoding and places
 * services, WorldWeatherOnline and Baidu's place service all require one, so a missing or wrong
 * key still gets a normal answer here.
 */
class MapsServer implements HttpHandler {

    private static final double WEATHER_RANGE_KM = 100;

    private final List<String[]> places = new ArrayList<>();

    // Fields of a line of places.txt
    private static final int NAME = 0, ID = 1, COUNTRY = 2, CC = 3, REGION = 4, LAT = 5, LNG = 6, TEMP = 7, CODE = 8,
            MAX = 9, MIN = 10, ZH_NAME = 11, ZH_PROVINCE = 12, ZH_CITY = 13, NETS = 14;

    MapsServer() throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/hosts/stub/places.txt"), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                places.add(line.split("\\|", -1));
            }
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = HostServer.query(ex);
        switch (path) {
            case "/maps/api/geocode/json":
                geocode(ex, q);
                break;
            case "/maps/api/place/autocomplete/json":
                autocomplete(ex, q.getOrDefault("input", "").trim().toLowerCase(Locale.ROOT));
                break;
            case "/maps/api/place/details/json":
                details(ex, q.getOrDefault("placeid", ""));
                break;
            case "/premium/v1/weather.ashx":
                weather(ex, q.getOrDefault("q", "").trim());
                break;
            case "/place/v2/suggestion":
                suggestion(ex, q.getOrDefault("query", "").trim());
                break;
            case "/ip.jsp":
                ipLocation(ex, q.getOrDefault("ip", ""));
                break;
            case "/":
                if (String.valueOf(ex.getRequestHeaders().getFirst("Host")).startsWith("checkip.")) {
                    HostServer.send(ex, 200, "text/plain", (ex.getRemoteAddress().getAddress().getHostAddress() + "\n").getBytes(StandardCharsets.UTF_8));
                    break;
                }
                // other hosts have no page at "/"
            default:
                HostServer.send(ex, 404, "text/plain", ("No service " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    // address= finds the places of that name; latlng= gives the nearest place from the most to the least specific.
    private void geocode(HttpExchange ex, Map<String, String> q) throws IOException {
        JsonArray results = new JsonArray();
        double[] at = latLng(q.getOrDefault("latlng", ""));
        if (at != null) {
            // A reverse lookup answers with the nearest listed place however far away it is.
            // Google's reverse geocoding instead describes the point itself.
            String[] p = nearest(at);
            results.add(geoResult(p, p[NAME] + ", " + p[COUNTRY], "locality"));
            if (!p[REGION].isEmpty()) {
                results.add(geoResult(p, p[REGION] + ", " + p[COUNTRY], "administrative_area_level_1"));
            }
            results.add(geoResult(p, p[COUNTRY], "country"));
        } else {
            String address = q.getOrDefault("address", "").trim();
            for (String[] p : places) {
                // Only a whole place name matches: the English name with case ignored, or the
                // Chinese name exactly. Google also geocodes partial addresses, streets and
                // misspelt names.
                if (!address.isEmpty() && (address.equalsIgnoreCase(p[NAME]) || address.equals(p[ZH_NAME]))) {
                    results.add(geoResult(p, p[NAME] + ", " + p[COUNTRY], "locality"));
                }
            }
        }
        JsonObject reply = status(at == null && !q.containsKey("address") ? "INVALID_REQUEST" : results.size() == 0 ? "ZERO_RESULTS" : "OK");
        reply.add("results", results);
        HostServer.json(ex, 200, reply);
    }

    private JsonObject geoResult(String[] p, String address, String type) {
        JsonObject r = new JsonObject();
        r.addProperty("formatted_address", address);
        r.addProperty("place_id", p[ID]);
        r.add("types", types(type));
        JsonObject location = new JsonObject();
        location.addProperty("lat", Double.parseDouble(p[LAT]));
        location.addProperty("lng", Double.parseDouble(p[LNG]));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        r.add("geometry", geometry);
        return r;
    }

    // A place matches when its description, or one of its words, starts with the input, or its Chinese name holds it.
    private void autocomplete(HttpExchange ex, String input) throws IOException {
        JsonArray predictions = new JsonArray();
        for (String[] p : places) {
            String description = p[NAME] + (p[REGION].isEmpty() || p[REGION].equals(p[NAME]) ? "" : ", " + p[REGION]) + ", " + p[COUNTRY];
            String lower = description.toLowerCase(Locale.ROOT);
            // Matching runs only over the listed places and ignores request parameters such as
            // types, language and location bias, which Google's autocomplete applies to its
            // results.
            if (!input.isEmpty() && (lower.startsWith(input) || lower.contains(" " + input) || (!p[ZH_NAME].isEmpty() && p[ZH_NAME].contains(input)))) {
                JsonObject prediction = new JsonObject();
                prediction.addProperty("description", description);
                prediction.addProperty("place_id", p[ID]);
                prediction.add("types", types("locality"));
                predictions.add(prediction);
            }
        }
        JsonObject reply = status(input.isEmpty() ? "INVALID_REQUEST" : predictions.size() == 0 ? "ZERO_RESULTS" : "OK");
        reply.add("predictions", predictions);
        HostServer.json(ex, 200, reply);
    }

    private void details(HttpExchange ex, String placeId) throws IOException {
        for (String[] p : places) {
            if (p[ID].equals(placeId)) {
                JsonArray components = new JsonArray();
                components.add(component(p[NAME], p[NAME], "locality"));
                if (!p[REGION].isEmpty()) {
                    components.add(component(p[REGION], p[REGION], "administrative_area_level_1"));
                }
                components.add(component(p[COUNTRY], p[CC], "country"));
                // The result holds only address_components, whatever fields the request names.
                // Google's Place Details can also return geometry, name and a formatted address.
                JsonObject result = new JsonObject();
                result.add("address_components", components);
                JsonObject reply = status("OK");
                reply.add("result", result);
                HostServer.json(ex, 200, reply);
                return;
            }
        }
        HostServer.json(ex, 200, status(placeId.isEmpty() ? "INVALID_REQUEST" : "NOT_FOUND"));
    }

    private JsonObject component(String longName, String shortName, String type) {
        JsonObject c = new JsonObject();
        c.addProperty("long_name", longName);
        c.addProperty("short_name", shortName);
        c.add("types", types(type));
        return c;
    }

    // q is "lat,lng" (the nearest place within WEATHER_RANGE_KM) or a place name, optionally followed by ", country".
    private void weather(HttpExchange ex, String query) throws IOException {
        String[] place = null;
        double[] at = latLng(query);
        if (at != null) {
            String[] p = nearest(at);
            place = distanceKm(at, p) <= WEATHER_RANGE_KM ? p : null;
        } else {
            String name = query.split(",")[0].trim();
            for (String[] p : places) {
                if (!name.isEmpty() && (name.equalsIgnoreCase(p[NAME]) || name.equals(p[ZH_NAME]))) {
                    place = p;
                }
            }
        }
        JsonObject data = new JsonObject();
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        if (place == null) {
            JsonObject error = new JsonObject();
            error.addProperty("msg", "Unable to find any matching weather location to the query submitted!");
            data.add("error", one(error));
            HostServer.json(ex, 400, reply);
            return;
        }
        JsonObject request = new JsonObject();
        request.addProperty("type", at != null ? "LatLon" : "City");
        request.addProperty("query", place[NAME] + ", " + place[COUNTRY]);
        data.add("request", one(request));
        JsonObject current = new JsonObject();
        current.addProperty("temp_C", place[TEMP]);
        current.addProperty("weatherCode", place[CODE]);
        data.add("current_condition", one(current));
        // There is only one forecast day, today by this server's clock, with no hourly or
        // astronomy entries. The request's num_of_days is ignored, whereas WorldWeatherOnline
        // returns one entry for each requested day.
        JsonObject day = new JsonObject();
        day.addProperty("date", LocalDate.now().toString());
        day.addProperty("maxtempC", place[MAX]);
        day.addProperty("mintempC", place[MIN]);
        data.add("weather", one(day));
        HostServer.json(ex, 200, reply);
    }

    // Places with a Chinese name whose name or city holds the query, or whose English name starts with it.
    private void suggestion(HttpExchange ex, String query) throws IOException {
        JsonObject reply = new JsonObject();
        if (query.isEmpty()) {
            reply.addProperty("status", 2);
            reply.addProperty("message", "Parameter Invalid");
            HostServer.json(ex, 200, reply);
            return;
        }
        JsonArray result = new JsonArray();
        for (String[] p : places) {
            if (!p[ZH_NAME].isEmpty() && (p[ZH_NAME].contains(query) || p[ZH_CITY].contains(query)
                    || p[NAME].toLowerCase(Locale.ROOT).startsWith(query.toLowerCase(Locale.ROOT)))) {
                JsonObject item = new JsonObject();
                item.addProperty("name", p[ZH_NAME]);
                JsonObject location = new JsonObject();
                location.addProperty("lat", Double.parseDouble(p[LAT]));
                location.addProperty("lng", Double.parseDouble(p[LNG]));
                item.add("location", location);
                item.addProperty("uid", p[ID]);
                item.addProperty("province", p[ZH_PROVINCE].isEmpty() ? p[ZH_NAME] : p[ZH_PROVINCE]);
                item.addProperty("city", p[ZH_CITY]);
                item.addProperty("district", "");
                result.add(item);
            }
        }
        reply.addProperty("status", 0);
        reply.addProperty("message", "ok");
        reply.add("result", result);
        HostServer.json(ex, 200, reply);
    }

    // GBK text: four characters of line breaks, then province and city of the place whose networks hold the address
    // (nothing after the line breaks for an address no place holds).
    private void ipLocation(HttpExchange ex, String ip) throws IOException {
        String where = "";
        long address = ipv4(ip);
        for (String[] p : places) {
            for (String net : p[NETS].split(",")) {
                int slash = net.indexOf('/');
                if (address >= 0 && slash > 0) {
                    int bits = Integer.parseInt(net.substring(slash + 1));
                    long mask = bits == 0 ? 0 : (0xFFFFFFFFL << (32 - bits)) & 0xFFFFFFFFL;
                    if ((address & mask) == (ipv4(net.substring(0, slash)) & mask)) {
                        where = p[ZH_PROVINCE] + p[ZH_NAME];
                    }
                }
            }
        }
        HostServer.send(ex, 200, "text/html; charset=GBK", ("\r\n\r\n" + where).getBytes(Charset.forName("GBK")));
    }

    private static long ipv4(String ip) {
        String[] parts = ip.trim().split("\\.");
        if (parts.length != 4) {
            return -1;
        }
        long address = 0;
        try {
            for (String part : parts) {
                int b = Integer.parseInt(part);
                if (b < 0 || b > 255) {
                    return -1;
                }
                address = address << 8 | b;
            }
        } catch (NumberFormatException e) {
            return -1;
        }
        return address;
    }

    private static double[] latLng(String s) {
        String[] parts = s.split(",");
        try {
            return parts.length == 2 ? new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private String[] nearest(double[] at) {
        String[] best = null;
        for (String[] p : places) {
            if (best == null || distanceKm(at, p) < distanceKm(at, best)) {
                best = p;
            }
        }
        return best;
    }

    private static double distanceKm(double[] at, String[] p) {
        double lat1 = Math.toRadians(at[0]), lat2 = Math.toRadians(Double.parseDouble(p[LAT]));
        double dLng = Math.toRadians(Double.parseDouble(p[LNG]) - at[1]);
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private static JsonArray types(String type) {
        JsonArray types = new JsonArray();
        types.add(type);
        types.add("political");
        return types;
    }

    private static JsonArray one(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    private static JsonObject status(String status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }
}
