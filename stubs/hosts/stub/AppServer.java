// Stands in for the app's own server (https://api.service.example/MyKronozAPI/rest/): keeps accounts and profiles keyed
// by email and devicetype, avatars, IMEI bindings, hourly steps and sleep records, and answers from them. A password
// reset stores a new password and keeps the mail it would send, printed and readable at GET mails/<email>.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class AppServer implements HttpHandler {

    private static final String BASE = "/MyKronozAPI/rest/";
    private static final Pattern PART_NAME = Pattern.compile("\\bname=\"([^\"]*)\"");

    private final Map<String, JsonObject> profiles = new HashMap<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    private final Map<String, String> imeis = new HashMap<>();
    private final Map<String, String> mails = new HashMap<>();
    // account|devicetype|imei -> UTC hour (epoch s) -> {steps, distance, calorie}
    private final Map<String, TreeMap<Long, int[]>> steps = new HashMap<>();
    // account|devicetype|imei -> start (epoch ms) -> mode
    private final Map<String, TreeMap<Long, Integer>> sleeps = new HashMap<>();
    private int lastUid;

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String[] p = path.startsWith(BASE) ? path.substring(BASE.length()).split("/") : new String[0];
        boolean post = "POST".equals(ex.getRequestMethod());
        if (p.length == 2 && post && p[0].equals("files") && p[1].equals("upload")) {
            upload(ex);
        } else if (p.length == 4 && !post && p[0].equals("files") && p[1].equals("get")) {
            byte[] jpeg = avatars.get(key(p[3], p[2]));
            if (jpeg == null) {
                HostServer.json(ex, 500, result("3", "No file for " + p[3]));
            } else {
                HostServer.send(ex, 200, "image/jpeg", jpeg);
            }
        } else if (p.length == 2 && !post && p[0].equals("mails")) {
            String mail = mails.get(p[1]);
            if (mail == null) {
                HostServer.json(ex, 404, result("3", "No mail for " + p[1]));
            } else {
                HostServer.send(ex, 200, "text/plain; charset=utf-8", mail.getBytes(StandardCharsets.UTF_8));
            }
        } else if (p.length == 4 && !post && p[0].equals("jsonServices") && p[1].equals("printex")) {
            JsonObject profile = profiles.get(key(p[2], p[3]));
            HostServer.json(ex, profile == null ? 404 : 200, profile == null ? result("3", "No account for " + p[2]) : profile);
        } else if (p.length == 2 && post && p[0].equals("jsonServices")) {
            JsonObject body;
            try {
                body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                HostServer.json(ex, 400, result("3", "Bad request body"));
                return;
            }
            try {
                JsonObject reply = service(p[1], body);
                HostServer.json(ex, reply == null ? 404 : 200, reply == null ? result("3", "No service " + p[1]) : reply);
            } catch (RuntimeException e) {
                HostServer.json(ex, 400, result("3", "Bad request: " + e.getMessage()));
            }
        } else {
            HostServer.json(ex, 404, result("3", "No service " + path));
        }
    }

    private JsonObject service(String name, JsonObject b) {
        String email = str(b, "email");
        JsonObject profile = profiles.get(key(email, str(b, "devicetype")));
        String records = str(b, "account") + "|" + str(b, "devicetype") + "|" + str(b, "imei");
        switch (name) {
            case "userloginex":
                if (profile == null) {
                    return result("3", "No account for " + email);
                }
                return str(profile, "password").equals(str(b, "password")) ? result("1", "Login successful") : result("2", "Wrong password");
            case "upsertex":
                if (email.isEmpty()) {
                    throw new IllegalArgumentException("email is required");
                }
                boolean created = profile == null;
                if (created) {
                    profile = new JsonObject();
                    profile.addProperty("uid", String.valueOf(++lastUid));
                    profiles.put(key(email, str(b, "devicetype")), profile);
                }
                for (Map.Entry<String, JsonElement> field : b.entrySet()) {
                    if (!field.getKey().equals("devicetype")) {
                        profile.add(field.getKey(), field.getValue());
                    }
                }
                return result("1", created ? "Profile created" : "Profile updated");
            case "ResetPasswordEx":
                if (profile == null) {
                    return result("3", "No account for " + email);
                }
                String password = UUID.randomUUID().toString().substring(0, 8);
                profile.addProperty("password", password);
                mails.put(email, "To: " + email + "\nSubject: Your new password\n\nYour new password is " + password + "\n");
                System.out.println(mails.get(email));
                return result("1", "Password reset mail sent to " + email);
            case "setActiveIMEI":
                if (profiles.get(key(email, str(b, "dtype"))) == null) {
                    return result("3", "No account for " + email);
                }
                String owner = imeis.put(str(b, "imei"), email);
                return result("0", "IMEI " + str(b, "imei") + (owner == null || owner.equals(email) ? " is active" : " moved from " + owner));
            case "upsertStepInfoOfTime":
                long hour = LocalDate.parse(str(b, "day")).atTime(Integer.parseInt(str(b, "hour")), 0).toEpochSecond(ZoneOffset.UTC);
                int[] old = steps.computeIfAbsent(records, k -> new TreeMap<>())
                        .put(hour, new int[] {b.get("step").getAsInt(), b.get("distance").getAsInt(), b.get("calorie").getAsInt()});
                return result("0", old == null ? "Steps added" : "Steps updated");
            case "sleepinfo":
                TreeMap<Long, Integer> stored = sleeps.computeIfAbsent(records, k -> new TreeMap<>());
                for (JsonElement e : b.getAsJsonArray("data")) {
                    JsonObject record = e.getAsJsonObject();
                    stored.put(LocalDateTime.parse(str(record, "start_time")).toInstant(ZoneOffset.UTC).toEpochMilli(),
                            Integer.parseInt(str(record, "mode")));
                }
                return result("0", b.getAsJsonArray("data").size() + " sleep records stored");
            case "queryAllInfoOfDaysEx":
                JsonObject stepReply = result("0", "Steps found");
                JsonArray stepData = new JsonArray();
                long from = LocalDate.parse(str(b, "beginday")).atStartOfDay().toEpochSecond(ZoneOffset.UTC);
                long to = LocalDate.parse(str(b, "endday")).plusDays(1).atStartOfDay().toEpochSecond(ZoneOffset.UTC);
                for (Map.Entry<Long, int[]> e : steps.getOrDefault(records, new TreeMap<>()).subMap(from, to).entrySet()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("steps", e.getValue()[0]);
                    item.addProperty("distance", e.getValue()[1]);
                    item.addProperty("calorie", e.getValue()[2]);
                    item.addProperty("timestamp", String.valueOf(e.getKey()));
                    stepData.add(item);
                }
                stepReply.add("data", stepData);
                return stepReply;
            case "querySleepInfoInRange":
                JsonObject sleepReply = result("0", "Sleep records found");
                JsonArray sleepData = new JsonArray();
                long begin = LocalDate.parse(str(b, "begin_date")).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
                long end = LocalDate.parse(str(b, "end_date")).plusDays(1).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
                for (Map.Entry<Long, Integer> e : sleeps.getOrDefault(records, new TreeMap<>()).subMap(begin, end).entrySet()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("mode", e.getValue());
                    item.addProperty("start_time", e.getKey());
                    sleepData.add(item);
                }
                sleepReply.add("data", sleepData);
                return sleepReply;
            default:
                return null;
        }
    }

    // Multipart parts: email, devicetype and the JPEG as a plain field named "file".
    private void upload(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = ex.getRequestBody().readAllBytes();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        Map<String, byte[]> parts = new HashMap<>();
        for (int i = text.indexOf(delimiter); i >= 0 && !text.startsWith("--", i + delimiter.length()); ) {
            int start = text.indexOf("\r\n\r\n", i);
            int next = start < 0 ? -1 : text.indexOf("\r\n" + delimiter, start);
            if (next < 0) {
                break;
            }
            Matcher name = PART_NAME.matcher(text.substring(i, start));
            if (name.find()) {
                parts.put(name.group(1), Arrays.copyOfRange(body, start + 4, next));
            }
            i = next + 2;
        }
        String email = parts.containsKey("email") ? new String(parts.get("email"), StandardCharsets.UTF_8) : "";
        String key = key(email, parts.containsKey("devicetype") ? new String(parts.get("devicetype"), StandardCharsets.UTF_8) : "");
        if (!parts.containsKey("file")) {
            HostServer.json(ex, 400, result("3", "No file part"));
        } else if (!profiles.containsKey(key)) {
            HostServer.json(ex, 404, result("3", "No account for " + email));
        } else {
            avatars.put(key, parts.get("file"));
            HostServer.json(ex, 200, result("1", "File uploaded"));
        }
    }

    private static String key(String email, String devicetype) {
        return email + "|" + devicetype;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject result(String code, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("description", description);
        return o;
    }
}
