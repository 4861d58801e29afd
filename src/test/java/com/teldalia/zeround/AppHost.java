/*
 * Stands in for the Android system in Robolectric tests: launch() starts the replacement servers
 * and the simulated watch, clears the last run through reset(), then starts the launcher activity.
 * Robolectric only queues the activities and services the app asks for. run() drains that queue
 * after each idle of the main looper, building activities into the single current controller and
 * services into a map keyed by class name. idle() and await() advance app time in 100 ms steps
 * with a short real sleep, so the event bus thread keeps pace. link() and linkAndSync() connect
 * the simulated watch through WearableManager, and texts() and screenshot() read what a screen
 * shows.
 */
package com.teldalia.zeround;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mediatek.wearable.WearableManager;
import com.teldalia.zeround.evenbus.EventBusManager;
import com.teldalia.zeround.evenbus.MessageEvent;
import com.teldalia.zeround.weather.WeatherService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stub.HostServer;
import stub.SimWatch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Plays the Android system's part under Robolectric: creates the services and activities the app starts. */
public final class AppHost {
    /**
     * Running services keyed by class name. startService reuses an entry, so each class has one
     * instance per run until reset destroys them and clears the map.
     */
    private static final Map<String, Service> services = new HashMap<>();
    /**
     * The screen in front. start replaces it and reset ends it; it is null before launch and after
     * reset.
     */
    private static ActivityController<? extends Activity> current;

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The running service of this class, as the app started it. */
    public static Service service(Class<? extends Service> cls) {
        return services.get(cls.getName());
    }

    /** Starts the replacement servers and the simulated watch (Bluetooth on), then the app as a launcher does. */
    public static Activity launch() throws Exception {
        HostServer.start();
        SimWatch.start();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Reset comes after the servers and watch start but before the launch intent, so the new
        // run begins with no services, screen, bus or watch link left over.
        reset();
        return start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    /** Ends the previous run as a process's end would: its services, screen, event bus and watch link go. */
    public static void reset() throws Exception {
        // The watch makes a record each hour by the wall clock: a run does not start in an hour's last minute.
        Calendar now = Calendar.getInstance();
        // For example, at :59:20 this sleeps 61000 - 20000 = 41000 ms, waking one second past the
        // hour.
        if (now.get(Calendar.MINUTE) == 59) Thread.sleep(61000 - now.get(Calendar.SECOND) * 1000);
        // Each service gets onDestroy, as a process end would bring. The map is then emptied so
        // the next start builds new instances.
        for (Service service : services.values()) service.onDestroy();
        services.clear();
        try {
            if (current != null && !current.get().isDestroyed()) current.pause().stop().destroy();
        } catch (RuntimeException e) {
            // A screen an earlier test left half-way through its lifecycle: the process ends it anyway.
        }
        current = null;
        // The event bus and the weather service live in static fields that outlive a test. Nulling
        // them keeps the next run from reusing the previous run's objects.
        for (Field field : new Field[]{EventBusManager.class.getDeclaredField("m_MessageEventBus"), WeatherService.class.getDeclaredField("instance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        // Stops any scan and drops the watch link, so the next run's link starts from
        // disconnected.
        WearableManager.getInstance().scanDevice(false);
        WearableManager.getInstance().disconnect();
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            // The class comes from the intent's explicit component; an intent without one throws a
            // NullPointerException here.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // A finishing screen is destroyed. Any other is only paused and stopped, staying alive
            // behind the new one, though nothing here resumes it.
            if (current != null && current.get().isFinishing()) current.pause().stop().destroy();
            else if (current != null) current.pause().stop();
            // setup() carries the new activity through create, start and resume until it is
            // visible; run then picks up whatever it started.
            current = Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return run();
    }

    /** Lets the main looper run and creates what the app started meanwhile; returns the screen in front. */
    public static Activity run() {
        // At most 20 rounds, so an app that keeps starting things cannot loop forever.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent s = shadowOf(app()).getNextStartedService();
            if (s != null) {
                startService(s);
                // Services are drained first: continue re-idles and checks for more services, so
                // all pending services are created before the next activity starts.
                continue;
            }
            Intent a = shadowOf(app()).getNextStartedActivity();
            // When nothing of either kind is pending, the loop ends early.
            if (a == null) break;
            // getNextStartedActivity has already removed the intent, so an intent for another
            // package or without a component, such as a chooser, is dropped here. A test that
            // checks one must read it before run or idle.
            if (a.getComponent() != null && a.getComponent().getPackageName().equals(app().getPackageName())) start(a);
        }
        return current == null ? null : current.get();
    }

    /** Links the simulated watch as the scan screen does with the watch a person picks: any link dropped, then a connect. */
    public static SimWatch link() {
        WearableManager w = WearableManager.getInstance();
        // Dropping any earlier link first makes connect start from disconnected, whatever an
        // earlier call left.
        w.disconnect();
        w.setRemoteDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SimWatch.ADDRESS));
        w.connect();
        return SimWatch.current();
    }

    /** Links as link() does and waits for the link's first sync (clock, IMEI, server restore, history) to end. */
    public static SimWatch linkAndSync() throws InterruptedException {
        Sync sync = new Sync();
        // Registered before link, so the sync's last event cannot arrive unheard.
        EventBusManager.register(sync);
        SimWatch watch = link();
        // Fails the test if the sync hasn't ended within 60 s of app time.
        await(() -> sync.done, 60);
        EventBusManager.unregister(sync);
        return watch;
    }

    /** Hears the last sleep history record (1058 with none left), which ends a sync. */
    public static final class Sync {
        /**
         * Volatile because await polls this flag on the test thread while the bus may deliver
         * events on its own thread.
         */
        private volatile boolean done;

        public void onEvent(MessageEvent e) {
            // The |= keeps done true once set. A 1058 event with any other KEY_DATA, or without it
            // (read as -1), doesn't end the sync.
            done |= e.getMessageId() == 1058 && e.getInt("KEY_DATA", -1) == 0;
        }
    }

    public static void idle(double seconds) throws InterruptedException {
        idle(seconds, true);
    }

    /** Lets the app's time pass in 100 ms steps, with real time for its bus thread to keep up; with {@code start},
     *  creates what it starts meanwhile, else leaves that pending for the test to see. */
    public static void idle(double seconds, boolean start) throws InterruptedException {
        // Rounded to tenths of a second: 12 s gives 120 steps, while 0.04 s rounds to 0 and does
        // nothing.
        for (long i = Math.round(seconds * 10); i > 0; i--) step(start);
    }

    public static Activity await(BooleanSupplier done, double seconds) throws InterruptedException {
        return await(done, seconds, true);
    }

    /** Idles as above until the condition holds, failing after {@code seconds} of app time; returns the screen in front. */
    public static Activity await(BooleanSupplier done, double seconds, boolean start) throws InterruptedException {
        // The condition is tested before each step, so one that already holds costs no time; 2 s
        // allows up to 20 steps.
        for (long i = Math.round(seconds * 10); i > 0 && !done.getAsBoolean(); i--) step(start);
        assertTrue("waited " + seconds + " s", done.getAsBoolean());
        // With start false, nothing pending is created, and current must be non-null.
        return start ? run() : current.get();
    }

    private static void step(boolean start) throws InterruptedException {
        // Advances the looper's clock by 100 ms and runs what falls due. The 20 ms real sleep lets
        // other threads post before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(20);
        if (start) run();
    }

    @SuppressWarnings("unchecked")
    private static void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        try {
            Service service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create().get();
                services.put(name, service);
            }
            // Every start intent, first or repeated, reaches onStartCommand with flags 0 and start
            // id 1.
            service.onStartCommand(intent, 0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts a person sees on the activity's screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that isn't VISIBLE hides its whole subtree, so its children are never visited.
        if (v.getVisibility() != View.VISIBLE) return;
        // Empty texts are skipped. The depth-first walk puts a parent's text before its
        // children's, and children in index order.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Draws the activity's screen into target/screens/NAME.png (needs native graphics mode). */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = 480, h = 800;
        // A fixed 480x800 size, measured EXACTLY and laid out at the origin, so the drawing
        // doesn't depend on an earlier layout pass.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens if it is missing. PNG is lossless, so the quality of 100 doesn't
        // change the output.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
