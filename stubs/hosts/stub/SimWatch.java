// Stand-in for the watch itself (a BLE peripheral with the vendor link; a device, not rebuilt): a GATT server with the
// settings (bba0), health (bba1) and weather (bba2) services laid out as com.teldalia.apk.wible reads and writes them. It
// keeps what the app writes, answers reads from its own clock and state, and makes hourly step records and nightly sleep
// records as its clock passes. Joined to Robolectric's Bluetooth by SimDeviceShadow (connectGatt), SimGattShadow (link,
// discovery, reads, writes) and SimScannerShadow (advertising); WearableManager's Peer (device info, firmware, alert).
// A firmware file starts with the line "FW/<brand>/<model>/<version>/<release date>".
package stub;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.mediatek.ctrl.fota.common.FotaVersion;
import com.mediatek.wearable.DeviceInfo;
import com.mediatek.wearable.WearableManager;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class SimWatch implements WearableManager.Peer {
    public static final String ADDRESS = "D4:36:39:5A:00:01";
    public static final String NAME = "ZeroundWatch";
    public static final String BRAND = "Teldalia";
    public static final String MODEL = "W1";
    /** A direct connect (autoConnect false) to a watch that does not answer fails after this long, with status 133. */
    public static final long CONNECT_TIMEOUT_MS = 30000;
    private static final int GATT_ERROR = 133;
    private static final int GATT_CONN_TIMEOUT = 8;
    private static final long MIN = 60000L;
    private static final long HOUR = 60 * MIN;
    /** Per service, each characteristic: its code, "r" when readable, and the write sizes it takes ("8", "1-20"). */
    private static final String[][] LAYOUT = {
            {"bba0", "fb00 r 8", "fb01 - 11", "fb02 r", "fb03 r 0-512", "fb04 r", "fb05 r 4", "fb06 r", "fb07 r 1",
                    "fb08 r 1", "fb09 - 1-20", "fb10 r"},
            {"bba1", "fb20 r", "fb21 r", "fb22 r 4", "fb24 r 8", "fb30 r", "fb40 r 16", "fb41 r 9", "fb42 r",
                    "fb43 r 4", "fb44 r", "fb45 r"},
            {"bba2", "fb50 r 0-512", "fb51 r 14"}};
    /** Mean steps walked in each hour of the day. */
    private static final int[] STEP_PROFILE = {0, 0, 0, 0, 0, 0, 150, 900, 600, 350, 300, 450, 800, 500, 300, 300, 400,
            700, 1100, 800, 400, 150, 50, 0};
    /** Bits of the languages its fonts cover: English, French, Spanish, Portuguese, Italian, German, both Chinese. */
    private static final int LANGUAGES = 0x183F;
    private static final int SLEEP_TARGET = 480;
    private static volatile SimWatch sWatch;

    private final String address;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<SimGattShadow> pending = new ArrayList<>();
    private final List<SimGattShadow> links = new ArrayList<>();
    private final Map<String, Integer> readErrors = new HashMap<>();
    private final List<long[]> steps = new ArrayList<>();
    private final List<long[]> sleeps = new ArrayList<>();
    /** Next record to send and where the current pass (the last count read) began. */
    private final int[] stepCursor = new int[2];
    private final int[] sleepCursor = new int[2];
    private final byte[][] reminders = new byte[20][];
    private final ByteArrayOutputStream upload = new ByteArrayOutputStream();
    private final String imei;
    private long stepsUntil, sleepsUntil, clockOffset, batterySince;
    private boolean inRange = true;
    private int battery = 100, standBy = 15, timeFormat, ringMode = 1, alertLevel;
    private String account = "", city = "", faceId = "0000001A", version = "1.0.3", releaseDate = "2017-03-20";
    private byte[] weather = new byte[0], faceImage = new byte[0], autoSleep, sleepMode;
    private float height, weight;

    /** A watch at ADDRESS with three days of records. */
    public static SimWatch start() { return start(ADDRESS, 3); }

    /** Makes the watch (replacing any earlier one), with records from the last {@code days} days, and installs it as
     *  WearableManager's peer. It is in range and answers while the phone's Bluetooth is on. */
    public static SimWatch start(String address, int days) {
        SimWatch w = new SimWatch(address.toUpperCase(Locale.US), days);
        sWatch = w;
        WearableManager.setPeer(w);
        return w;
    }

    static SimWatch at(String address) {
        SimWatch w = sWatch;
        return w != null && w.address.equalsIgnoreCase(address) ? w : null;
    }

    public static SimWatch current() { return sWatch; }

    private SimWatch(String address, int days) {
        this.address = address;
        String body = String.format(Locale.US, "35%012d", (address.hashCode() & 0xffffffffL) * 7919 % 1000000000000L);
        int sum = 0;
        for (int i = 0; i < 14; i++) {
            int d = (body.charAt(13 - i) - '0') * (i % 2 == 0 ? 2 : 1);
            sum += d / 10 + d % 10;
        }
        imei = body + (10 - sum % 10) % 10;
        long now = now();
        batterySince = SystemClock.elapsedRealtime();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dayStart(now));
        autoSleep = concat(d8(c.getTimeInMillis() + 22 * HOUR), d8(c.getTimeInMillis() + 31 * HOUR));
        sleepMode = concat(new byte[]{0}, d8(now));
        c.add(Calendar.DAY_OF_MONTH, -days);
        stepsUntil = c.getTimeInMillis();
        c.add(Calendar.DAY_OF_MONTH, -1);
        sleepsUntil = c.getTimeInMillis();
        catchUp();
    }

    // ---- the watch's clock and records

    private long now() {
        return new Date().getTime() + clockOffset;
    }

    private static long hourStart(long t) {
        return t - Math.floorMod(t - dayStart(t), HOUR);
    }

    private static long dayStart(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static int stepsIn(long hour) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(hour);
        return (int) (STEP_PROFILE[c.get(Calendar.HOUR_OF_DAY)] * (0.5 + new Random(hour).nextDouble()));
    }

    private int todaySteps(long now) {
        int sum = 0;
        for (long h = dayStart(now); h < hourStart(now); h += HOUR) {
            sum += stepsIn(h);
        }
        return sum + (int) (stepsIn(hourStart(now)) * (now - hourStart(now)) / HOUR);
    }

    /** Adds the records of the hours and nights that have ended by the watch's clock. */
    private void catchUp() {
        long now = now();
        for (; stepsUntil + HOUR <= now; stepsUntil += HOUR) {
            int n = stepsIn(stepsUntil);
            if (n > 0) {
                steps.add(new long[]{stepsUntil, n});
            }
        }
        while (true) {
            Random r = new Random(sleepsUntil);
            long t = sleepsUntil + 22 * HOUR + (30 + r.nextInt(90)) * MIN;
            long wake = sleepsUntil + 30 * HOUR + (30 + r.nextInt(75)) * MIN;
            if (wake > now) {
                return;
            }
            sleeps.add(new long[]{t, 3});
            t += (5 + r.nextInt(15)) * MIN;
            for (int type = 1; t < wake - 15 * MIN; type = type != 1 ? 1 : r.nextInt(6) == 0 ? 0 : 2) {
                sleeps.add(new long[]{t, type});
                t += (type == 0 ? 3 + r.nextInt(8) : 20 + r.nextInt(40)) * MIN;
            }
            sleeps.add(new long[]{wake, 4});
            sleepsUntil = dayStart(sleepsUntil + 26 * HOUR);
        }
    }

    private long[] lastNight() {
        for (int i = sleeps.size() - 1; i >= 0; i--) {
            if (sleeps.get(i)[1] == 3) {
                return new long[]{sleeps.get(i)[0], sleeps.get(sleeps.size() - 1)[0]};
            }
        }
        return new long[]{0, 0};
    }

    private static byte[] count(List<long[]> records, int[] cursor) {
        cursor[1] = cursor[0];
        return le(records.size() - cursor[0]);
    }

    /** The record at the cursor; past the end an empty value, and the cursor goes back to where the pass began. */
    private static byte[] next(List<long[]> records, int[] cursor) {
        if (cursor[0] >= records.size()) {
            cursor[0] = cursor[1];
            return new byte[0];
        }
        long[] r = records.get(cursor[0]++);
        return concat(le((int) r[1]), d8(r[0]));
    }

    // ---- GATT server

    private static UUID uuid(String code) {
        return UUID.fromString("0000" + code + "-0000-1000-8000-00805f9b34fb");
    }

    /** Fresh copies of the watch's services, as a client discovers them. */
    List<BluetoothGattService> services() {
        List<BluetoothGattService> list = new ArrayList<>();
        for (String[] s : LAYOUT) {
            BluetoothGattService service = new BluetoothGattService(uuid(s[0]), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (int i = 1; i < s.length; i++) {
                String[] p = s[i].split(" ");
                boolean read = p[1].equals("r"), write = p.length > 2;
                service.addCharacteristic(new BluetoothGattCharacteristic(uuid(p[0]),
                        (read ? BluetoothGattCharacteristic.PROPERTY_READ : 0) | (write ? BluetoothGattCharacteristic.PROPERTY_WRITE : 0),
                        (read ? BluetoothGattCharacteristic.PERMISSION_READ : 0) | (write ? BluetoothGattCharacteristic.PERMISSION_WRITE : 0)));
            }
            list.add(service);
        }
        return list;
    }

    /** Answers a read: sets the characteristic's value and returns the GATT status. */
    synchronized int read(BluetoothGattCharacteristic c) {
        String code = c.getUuid().toString().substring(4, 8);
        Integer error = readErrors.get(code);
        if (error != null) {
            return error;
        }
        catchUp();
        long now = now();
        long[] night = lastNight();
        byte[] v;
        switch (code) {
            case "fb00": v = d8(now); break;
            case "fb02": v = imei.getBytes(StandardCharsets.UTF_8); break;
            case "fb03": v = account.getBytes(StandardCharsets.UTF_8); break;
            case "fb04": v = le(LANGUAGES); break;
            case "fb05": v = le(standBy); break;
            case "fb06": v = le(getBatteryLevel()); break;
            case "fb07": v = le(timeFormat); break;
            case "fb08": v = le(ringMode); break;
            case "fb10": v = faceId.getBytes(StandardCharsets.US_ASCII); break;
            case "fb20": v = concat(le(todaySteps(now)), d8(now)); break;
            case "fb21": v = next(steps, stepCursor); break;
            case "fb22": v = count(steps, stepCursor); break;
            case "fb24": v = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putFloat(height).putFloat(weight).array(); break;
            case "fb30": v = concat(le(62 + stepsIn(hourStart(now)) / 50 + new Random(now / MIN).nextInt(12)), d8(now)); break;
            case "fb40": v = autoSleep; break;
            case "fb41": v = concat(le(sleepMode[0]), Arrays.copyOfRange(sleepMode, 1, 9)); break;
            case "fb42": v = d8(night[0]); break;
            case "fb43": v = count(sleeps, sleepCursor); break;
            case "fb44": v = next(sleeps, sleepCursor); break;
            case "fb45": v = concat(le((int) ((night[1] - night[0]) / MIN)), le(SLEEP_TARGET)); break;
            case "fb50": v = city.getBytes(StandardCharsets.UTF_8); break;
            case "fb51": v = weather; break;
            default: return BluetoothGatt.GATT_READ_NOT_PERMITTED;
        }
        c.setValue(v);
        return BluetoothGatt.GATT_SUCCESS;
    }

    /** Takes a write and returns the GATT status. */
    synchronized int write(UUID uuid, byte[] v) {
        String code = uuid.toString().substring(4, 8);
        if (!fits(code, v.length)) {
            return BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH;
        }
        ByteBuffer b = ByteBuffer.wrap(v).order(ByteOrder.LITTLE_ENDIAN);
        switch (code) {
            case "fb00":
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(v[0] * 100 + v[1], v[2] - 1, v[3], v[4], v[5], v[6]);
                clockOffset = c.getTimeInMillis() - new Date().getTime();
                break;
            case "fb01":
                if ((v[0] & 0xff) >= reminders.length) {
                    return BluetoothGatt.GATT_INVALID_OFFSET;
                }
                reminders[v[0] & 0xff] = v[10] == 0 ? null : v.clone();
                break;
            case "fb03": account = new String(v, StandardCharsets.UTF_8); break;
            case "fb05": standBy = b.getInt(); break;
            case "fb07": timeFormat = v[0]; break;
            case "fb08": ringMode = v[0]; break;
            case "fb09": return receiveFace(v);
            case "fb22": return rewind(b.getInt(), stepCursor);
            case "fb24": height = b.getFloat(); weight = b.getFloat(); break;
            case "fb40": autoSleep = v.clone(); break;
            case "fb41": sleepMode = v.clone(); break;
            case "fb43": return rewind(b.getInt(), sleepCursor);
            case "fb50": city = new String(v, StandardCharsets.UTF_8); break;
            case "fb51": weather = v.clone(); break;
            default: return BluetoothGatt.GATT_WRITE_NOT_PERMITTED;
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    private static boolean fits(String code, int size) {
        for (String[] s : LAYOUT) {
            for (String entry : s) {
                String[] p = entry.split(" ");
                if (p[0].equals(code) && p.length > 2) {
                    String[] range = p[2].split("-");
                    return size >= Integer.parseInt(range[0]) && size <= Integer.parseInt(range[range.length - 1]);
                }
            }
        }
        return false;
    }

    /** A 0 written to a history count sends the stored records again from the first. */
    private static int rewind(int value, int[] cursor) {
        if (value != 0) {
            return BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED;
        }
        cursor[0] = 0;
        cursor[1] = 0;
        return BluetoothGatt.GATT_SUCCESS;
    }

    /** Watch-face chunks: int32 length of the whole, an 8-byte id, then the image. */
    private int receiveFace(byte[] chunk) {
        upload.write(chunk, 0, chunk.length);
        byte[] all = upload.toByteArray();
        if (all.length < 12) {
            return BluetoothGatt.GATT_SUCCESS;
        }
        int total = ByteBuffer.wrap(all).order(ByteOrder.LITTLE_ENDIAN).getInt();
        if (total < 12 || all.length > total) {
            upload.reset();
            return BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH;
        }
        if (all.length == total) {
            faceId = new String(all, 4, 8, StandardCharsets.US_ASCII);
            faceImage = Arrays.copyOfRange(all, 12, total);
            upload.reset();
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    // ---- the radio: advertising and links

    private boolean reachable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return inRange && adapter != null && adapter.isEnabled();
    }

    void advertise(final SimScannerShadow scanner, List<ScanFilter> filters, final ScanCallback callback) {
        if (!reachable()) {
            return;
        }
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ((ShadowBluetoothDevice) Shadow.extract(device)).setName(NAME);
        byte[] record = concat(new byte[]{3, 3, (byte) 0xa0, (byte) 0xbb, 13, 9}, NAME.getBytes(StandardCharsets.US_ASCII),
                new byte[]{4, (byte) 0xff, 0x41, 0x41, 0x41});
        // The RSSI is always -58 here, where a real scan reports the strength measured for each
        // advertisement.
        final ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), -58, SystemClock.elapsedRealtimeNanos());
        boolean match = filters == null || filters.isEmpty();
        for (int i = 0; !match && i < filters.size(); i++) {
            match = filters.get(i).matches(result);
        }
        if (match) {
            // One result is posted per startScan, always typed CALLBACK_TYPE_ALL_MATCHES, and the
            // ScanSettings are ignored, where Android's scanner keeps reporting while the scan
            // runs and honours the callback type it was asked for.
            main.post(() -> {
                if (scanner.getScanCallbacks().contains(callback)) {
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            });
        }
    }

    /** A client asks for a link: made now when the watch answers; otherwise an autoConnect client waits for it and a
     *  direct one fails after CONNECT_TIMEOUT_MS. */
    synchronized void request(final SimGattShadow g) {
        if (links.contains(g) || pending.contains(g)) {
            return;
        }
        pending.add(g);
        if (reachable()) {
            link(g);
        } else if (!g.autoConnect) {
            main.postDelayed(() -> {
                synchronized (SimWatch.this) {
                    if (!pending.remove(g)) {
                        return;
                    }
                }
                g.lost(GATT_ERROR);
            }, CONNECT_TIMEOUT_MS);
        }
    }

    private void link(SimGattShadow g) {
        pending.remove(g);
        links.add(g);
        g.linked();
    }

    synchronized void release(SimGattShadow g) {
        pending.remove(g);
        links.remove(g);
    }

    // ---- what a test sets and reads

    /** Out of range the watch does not answer: its links drop (status 8) and connects wait or fail; back in range,
     *  waiting clients connect. */
    public synchronized void setInRange(boolean in) {
        inRange = in;
        if (in && reachable()) {
            for (SimGattShadow g : new ArrayList<>(pending)) {
                link(g);
            }
        } else if (!in) {
            for (SimGattShadow g : new ArrayList<>(links)) {
                links.remove(g);
                if (g.autoConnect) {
                    pending.add(g);
                }
                g.lost(GATT_CONN_TIMEOUT);
            }
        }
    }

    /** Reads of the characteristic (full UUID) are answered with this GATT status; 0 answers them again. */
    public synchronized void failReads(String charUuid, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            readErrors.remove(charUuid.substring(4, 8));
        } else {
            readErrors.put(charUuid.substring(4, 8), status);
        }
    }

    /** Sets the watch's clock, as its own buttons would. */
    public synchronized void setClock(Date time) { clockOffset = time.getTime() - new Date().getTime(); }

    public synchronized void setBattery(int level) {
        battery = Math.max(0, Math.min(100, level));
        batterySince = SystemClock.elapsedRealtime();
    }

    /** Charge drops by one percent an hour of elapsed time, whatever the watch's clock says. */
    public synchronized int getBatteryLevel() { return Math.max(0, battery - (int) ((SystemClock.elapsedRealtime() - batterySince) / HOUR)); }
    public synchronized boolean isConnected() { return !links.isEmpty(); }
    public synchronized Date getClock() { return new Date(now()); }
    public String getImei() { return imei; }
    public synchronized String getCity() { return city; }
    public synchronized byte[] getWeather() { return weather.clone(); }
    /** The 11 bytes last written to the slot, or null when it is empty or cancelled. */
    public synchronized byte[] getReminder(int slot) { return reminders[slot]; }
    public synchronized int getRingMode() { return ringMode; }
    public synchronized String getFaceId() { return faceId; }
    public synchronized byte[] getFaceImage() { return faceImage.clone(); }
    public synchronized int getTodaySteps() { return todaySteps(now()); }

    /** Each {time in ms, steps}, oldest first. */
    public synchronized List<long[]> getStepRecords() {
        catchUp();
        return new ArrayList<>(steps);
    }

    /** Each {time in ms, sleep type}, oldest first. */
    public synchronized List<long[]> getSleepRecords() {
        catchUp();
        return new ArrayList<>(sleeps);
    }

    // ---- vendor link (WearableManager.Peer)

    @Override
    public String getAddress() { return address; }

    @Override
    public synchronized DeviceInfo getDeviceInfo() {
        return new DeviceInfo(BRAND, MODEL, version, 240, 240, 4 << 20, DeviceInfo.GSM | DeviceInfo.HR_SENSOR | DeviceInfo.G_SENSOR);
    }

    @Override
    public synchronized FotaVersion getFotaVersion() {
        FotaVersion v = new FotaVersion();
        v.mVersionString = version;
        v.mReleaseDateString = releaseDate;
        v.mPlatformString = "SIM1";
        v.mDeviceIdString = imei;
        v.mModuleString = "[" + BRAND + "////" + MODEL + "]";
        v.mBrandString = BRAND;
        return v;
    }

    /** Takes the version and release date from the file's first line when it is for this brand and model. */
    @Override
    public synchronized boolean updateFirmware(byte[] file) {
        String[] f = new String(file, 0, Math.min(file.length, 256), StandardCharsets.UTF_8).split("\n", 2)[0].trim().split("/");
        if (f.length != 5 || !f[0].equals("FW") || !f[1].equals(BRAND) || !f[2].equals(MODEL)) {
            return false;
        }
        version = f[3];
        releaseDate = f[4];
        return true;
    }

    @Override
    public synchronized void setAlertLevel(int level) { alertLevel = level; }

    @Override
    public synchronized int getAlertLevel() { return alertLevel; }

    // ---- byte layouts

    private static byte[] le(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    /** The 8-byte date record, local time: year/100, year%100, month, day, hour, minute, second, 0. */
    private static byte[] d8(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        int y = c.get(Calendar.YEAR);
        return new byte[]{(byte) (y / 100), (byte) (y % 100), (byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DAY_OF_MONTH),
                (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND), 0};
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }
}
