// Stands in for the firmware update server of the gota library (https://api.update.example/api/gota/ and
// https://api.iot-update.example/api/iot/): keeps firmware packages per brand and model (a version, release notes and a
// placeholder file it makes, starting with the line "FW/<brand>/<model>/<version>/<date>" the watch reads), offers on
// "connect" the newest package above the version a device reports, serves the files (Range gives 206) and keeps the
// state reports posted to "data". Bodies are JSON, gzip-compressed when sent as application/cj.
package stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class UpdateServer implements HttpHandler {
    private static final Pattern API = Pattern.compile("/api/(gota|iot)/(connect|data)");
    private static final Pattern FILE = Pattern.compile("/api/(gota|iot)/files/([^/]+)");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");
    private static final int FILE_SIZE = 64 * 1024;

    // file name -> {brand, model, version, release notes, release date}; file name -> bytes
    private final Map<String, String[]> packages = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    // brand/model/serial -> did; cid -> file name offered
    private final Map<String, String> dids = new HashMap<>();
    private final Map<String, String> offers = new HashMap<>();
    // {did, cid, state} in the order received
    private final List<String[]> reports = new ArrayList<>();

    /** Makes an empty server (replacing any earlier one) for both update hosts. */
    public static UpdateServer start() {
        UpdateServer server = new UpdateServer();
        HostServer.put(server, "api.update.example", "api.iot-update.example");
        return server;
    }

    /** Adds (or replaces) the package of this version for the brand and model, dated today. */
    public synchronized void publish(String brand, String model, String version, String notes) {
        String name = brand + "_" + model + "_" + version + ".bin";
        String date = LocalDate.now().toString();
        byte[] head = ("FW/" + brand + "/" + model + "/" + version + "/" + date + "\n" + notes + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] file = Arrays.copyOf(head, Math.max(FILE_SIZE, head.length));
        for (int i = head.length; i < file.length; i++) {
            file[i] = (byte) (i * 31 + version.hashCode());
        }
        packages.put(name, new String[] {brand, model, version, notes, date});
        files.put(name, file);
    }

    public synchronized void withdraw(String brand, String model, String version) {
        packages.remove(brand + "_" + model + "_" + version + ".bin");
        files.remove(brand + "_" + model + "_" + version + ".bin");
    }

    /** The states reported for offers of this version, in the order they came. */
    public synchronized List<Integer> getStates(String version) {
        List<Integer> states = new ArrayList<>();
        for (String[] r : reports) {
            String[] p = packages.get(offers.get(r[1]));
            if (p != null && p[2].equals(version)) {
                states.add(Integer.valueOf(r[2]));
            }
        }
        return states;
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Matcher api = API.matcher(path);
        Matcher file = FILE.matcher(path);
        if (api.matches() && "POST".equals(ex.getRequestMethod())) {
            JsonObject body;
            try {
                body = JsonParser.parseString(read(ex)).getAsJsonObject();
            } catch (IOException | RuntimeException e) {
                HostServer.json(ex, 400, error("Bad request body"));
                return;
            }
            if (api.group(2).equals("connect")) {
                connect(ex, api.group(1), body);
            } else {
                data(ex, body);
            }
        } else if (file.matches() && "GET".equals(ex.getRequestMethod()) && files.containsKey(file.group(2))) {
            byte[] bytes = files.get(file.group(2));
            Matcher range = RANGE.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
            // Only the open-ended form bytes=N- is honoured; any other Range value, or none, gets
            // the whole file with 200, which HTTP allows a server to do.
            int from = range.matches() ? Integer.parseInt(range.group(1)) : 0;
            if (from >= bytes.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                HostServer.send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            if (range.matches()) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
            }
            HostServer.send(ex, range.matches() ? 206 : 200, "application/octet-stream", Arrays.copyOfRange(bytes, from, bytes.length));
        } else {
            HostServer.json(ex, 404, error("No such resource " + path));
        }
    }

    private void connect(HttpExchange ex, String api, JsonObject b) throws IOException {
        String brand = str(b, "br"), model = str(b, "m"), version = str(b, "sv");
        if (brand.isEmpty() || model.isEmpty() || version.isEmpty()) {
            HostServer.json(ex, 400, error("br, m and sv are required"));
            return;
        }
        String best = null;
        for (Map.Entry<String, String[]> e : packages.entrySet()) {
            String[] p = e.getValue();
            if (p[0].equals(brand) && p[1].equals(model) && compare(p[2], version) > 0
                    && (best == null || compare(p[2], packages.get(best)[2]) > 0)) {
                best = e.getKey();
            }
        }
        JsonObject reply = new JsonObject();
        if (best != null) {
            String serial = b.has("device") ? str(b.getAsJsonObject("device"), "sn") : "";
            String did = dids.computeIfAbsent(brand + "/" + model + "/" + serial, k -> "d" + (dids.size() + 1));
            String cid = "c" + (offers.size() + 1);
            offers.put(cid, best);
            byte[] bytes = files.get(best);
            reply.addProperty("did", did);
            reply.addProperty("cid", cid);
            reply.addProperty("url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/api/" + api + "/files/" + best);
            reply.addProperty("tv", packages.get(best)[2]);
            reply.addProperty("md5", md5(bytes));
            reply.addProperty("rn", packages.get(best)[3]);
            reply.addProperty("size", String.valueOf(bytes.length));
            // write option: the package is a whole image, not a patch
            reply.addProperty("wo", "full");
        }
        HostServer.json(ex, 200, reply);
    }

    private void data(HttpExchange ex, JsonObject b) throws IOException {
        String did = b.has("$") ? str(b.getAsJsonObject("$"), "did") : "";
        if (did.isEmpty()) {
            HostServer.json(ex, 400, error("$.did is required"));
            return;
        }
        if (b.has("update")) {
            for (JsonElement e : b.getAsJsonArray("update")) {
                JsonObject u = e.getAsJsonObject();
                reports.add(new String[] {did, str(u, "cid"), str(u, "state")});
            }
        }
        JsonObject ok = new JsonObject();
        ok.addProperty("status", "ok");
        HostServer.json(ex, 200, ok);
    }

    private static String read(HttpExchange ex) throws IOException {
        byte[] raw = ex.getRequestBody().readAllBytes();
        // Gzip is recognised by its two leading magic bytes alone, whatever the Content-Type or
        // Content-Encoding headers say.
        if (raw.length > 1 && (raw[0] & 0xFF) == 0x1F && (raw[1] & 0xFF) == 0x8B) {
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(raw))) {
                raw = in.readAllBytes();
            }
        }
        return new String(raw, StandardCharsets.UTF_8);
    }

    /** Compares dotted versions part by part, numerically where both parts are numbers. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
            int c = p.matches("\\d+") && q.matches("\\d+") ? new BigInteger(p).compareTo(new BigInteger(q)) : p.compareTo(q);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }
}
