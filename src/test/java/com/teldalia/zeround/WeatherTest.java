/*
 * Robolectric tests of how the app gets weather to a linked SimWatch: switching to automatic and
 * granting location, a GPS fix near a saved place, picking a city from the settings' autocomplete,
 * the path taken while maps.google.com is down, and a failing weather host. Two private
 * WeatherService parsers are also tested, called by reflection. Tests reach the weather screen
 * through the settings tab, row 4 of the settings list and row 1 of the advanced list, taking the
 * current activity from AppHost.run at each step. Results are read back from the watch's city and
 * weather bytes in assertWeather, and hostsUp brings both hosts back after each test.
 */
package com.teldalia.zeround;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.teldalia.apk.wible.WiDATATYPE;
import com.teldalia.zeround.Utility.MySharedPreferences;
import com.teldalia.zeround.Utility.WeatherInfo;
import com.teldalia.zeround.weather.WeatherService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;

import stub.HostServer;
import stub.SimWatch;

import static com.teldalia.apk.wible.WiDATATYPE.WIWEATHERSTATE.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    /**
     * The application context, used for preferences and the location service.
     */
    private final Context app = AppHost.app();

    /**
     * Every test runs signed in as the same account.
     */
    @Before
    public void freshService() throws Exception {
        MySharedPreferences.SetAccount(app, "ann@example.com");
    }

    /**
     * Idles the looper 1 s to let pending work run, then brings both hosts back up so a host taken
     * down in one test does not carry into the next.
     */
    @After
    public void hostsUp() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        HostServer.setDown("maps.google.com", false);
        HostServer.setDown("api.worldweatheronline.com", false);
    }

    /**
     * Clicking the auto switch must request fine and coarse location. Robolectric records that
     * request as an activity started for result, and the answer is fed back with both results 0,
     * PERMISSION_GRANTED. A GPS fix near Zurich must then bring Zurich, Switzerland, 11, 5 and
     * rain to the watch.
     */
    @Test
    public void switchingToAutoAsksForLocationAndRefreshesOnceGranted() throws Exception {
        SimWatch watch = connected();
        Activity main = openWeather();
        main.findViewById(R.id.auto_switch).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        String[] asked = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, asked);
        // Also granted in the shadow, so later permission checks agree with the result sent back.
        shadowOf(AppHost.app()).grantPermissions(asked);
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{0, 0}));
        fixNearZurich(watch);
        assertWeather(watch, "Zurich, Switzerland", 11, 5, WEATHER_RAINING);
    }

    /**
     * Automatic mode is on, Zurich is the saved city with its coordinates as the last ones, and
     * fine location is granted before launch. A fix at 47.36, 8.55, close to the saved 47.3769,
     * 8.5417, must bring weather under the saved name Zurich.
     */
    @Test
    public void autoFixNearTheSavedChinaPlaceBringsThatPlacesWeather() throws Exception {
        MySharedPreferences.SetAutomatically(app, true);
        MySharedPreferences.SetWeatherCity(app, "Zurich");
        MySharedPreferences.setLastLat("47.3769");
        MySharedPreferences.setLastLnt("8.5417");
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppHost.launch();
        SimWatch watch = AppHost.link();
        fixNearZurich(watch);
        assertWeather(watch, "Zurich", 11, 5, WEATHER_RAINING);
    }

    /**
     * The city field starts as Geneva. Picking the first suggestion for par must send Paris's
     * weather and keep its place id as both the selected city and the place id, with Paris as last
     * city. Reopened, the field keeps the full name. A typed name that was never picked gets the
     * saved place's weather and the field's old text. Switching to automatic then hides the city
     * setting.
     */
    @Test
    public void manualCityPickedInSettingsReachesWatchAndIsKept() throws Exception {
        SimWatch watch = connected();
        Activity main = openWeather();
        AutoCompleteTextView city = main.findViewById(R.id.edit_city);
        assertEquals("Geneva", city.getText().toString());
        pick(city, "par", 0);
        assertEquals("Paris, Ile-de-France, France", city.getText().toString());
        main.findViewById(R.id.tv_ok).performClick();
        assertWeather(watch, "Paris, Ile-de-France, France", 18, 8, WEATHER_SUNNY);
        assertEquals("ChIJ-Paris-0001", MySharedPreferences.getSelectCity().placeId);
        assertEquals("ChIJ-Paris-0001", MySharedPreferences.getPlaceId());
        assertEquals("Paris", MySharedPreferences.getLastCity());

        main.findViewById(R.id.btn_back).performClick();
        main = openRow(R.id.list_advanced, 1);
        city = main.findViewById(R.id.edit_city);
        assertEquals("Paris, Ile-de-France, France", city.getText().toString());
        // A typed name that was never picked gets no weather of its own: the saved place's name stays.
        String[] updated = new String[1];
        WeatherService.getInstance().registerListener(new WeatherService.WeatherUpdateListener() {
            public void onWeatherUpdate(String name, WeatherInfo info) { updated[0] = name; }
            public void onRefreshWeatherFail() { }
        });
        city.setText("Lyon");
        main.findViewById(R.id.tv_ok).performClick();
        // Waits until the listener registered above hears of any update.
        AppHost.await(() -> updated[0] != null, 60);
        assertEquals(Arrays.asList("Paris, Ile-de-France, France", "Paris, Ile-de-France, France"), Arrays.asList(updated[0], city.getText().toString()));
        main.findViewById(R.id.auto_switch).performClick();
        assertTrue(MySharedPreferences.GetAutomatically(app));
        assertEquals(View.GONE, main.findViewById(R.id.city_set_view).getVisibility());
    }

    /**
     * With maps.google.com down, the app must come to mark itself as in China. The second
     * suggestion for the typed name is then picked, and its full text must reach the watch as the
     * city, with 10, 4 and rain.
     */
    @Test
    public void inChinaBaiduSuggestsAndWeatherGoesByCoordinates() throws Exception {
        HostServer.setDown("maps.google.com", true);
        SimWatch watch = connected();
        AppHost.await(() -> MySharedPreferences.GetIsChina(app), 60);
        Activity main = openWeather();
        AutoCompleteTextView city = main.findViewById(R.id.edit_city);
        pick(city, "苏州", 1);
        assertEquals("中国苏州市昆山市", city.getText().toString());
        main.findViewById(R.id.tv_ok).performClick();
        assertWeather(watch, "中国苏州市昆山市", 10, 4, WEATHER_RAINING);
    }

    /**
     * With the weather host down, OK must show the getWeatherFail toast, and the watch must get
     * neither a city nor weather bytes.
     */
    @Test
    public void failingWeatherServiceToastsAndSendsNothing() throws Exception {
        HostServer.setDown("api.worldweatheronline.com", true);
        SimWatch watch = connected();
        Activity main = openWeather();
        main.findViewById(R.id.tv_ok).performClick();
        AppHost.await(() -> main.getString(R.string.getWeatherFail).equals(ShadowToast.getTextOfLatestToast()), 60);
        assertEquals("", watch.getCity());
        assertEquals(0, watch.getWeather().length);
    }

    /**
     * getWeatherCode maps each code to a watch state; 999, which matches none of the other codes
     * here, must fall back to sunny.
     */
    @Test
    public void weatherCodesMapToWatchStates() throws Exception {
        Method m = WeatherService.class.getDeclaredMethod("getWeatherCode", String.class);
        m.setAccessible(true);
        String[] codes = {"113", "116", "143", "296", "338", "999"};
        WiDATATYPE.WIWEATHERSTATE[] states = {WEATHER_SUNNY, WEATHER_CLOUDY, WEATHER_OVERCAST, WEATHER_RAINING, WEATHER_SNOWLY, WEATHER_SUNNY};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(codes[i], states[i], m.invoke(WeatherService.getInstance(), codes[i]));
        }
    }

    /**
     * parseCityByPlaceid gets place-details JSON built from a two-component template. It must
     * return the component typed locality even when it comes second, else the first component's
     * long_name, and an empty string when the result has no components.
     */
    @Test
    public void cityIsTheLocalityComponentElseTheFirst() throws Exception {
        Method m = WeatherService.class.getDeclaredMethod("parseCityByPlaceid", String.class);
        m.setAccessible(true);
        String c = "{\"result\":{\"address_components\":[{\"long_name\":\"%s\",\"types\":[\"%s\"]},{\"long_name\":\"%s\",\"types\":[\"%s\",\"political\"]}]}}";
        assertEquals("Lyon", m.invoke(WeatherService.getInstance(), String.format(c, "7e", "sublocality", "Lyon", "locality")));
        assertEquals("Rhone", m.invoke(WeatherService.getInstance(), String.format(c, "Rhone", "administrative_area_level_2", "France", "country")));
        assertEquals("", m.invoke(WeatherService.getInstance(), "{\"result\":{}}"));
    }

    /** The phone's GPS finds it at Zurich until the watch has weather. */
    private void fixNearZurich(SimWatch watch) throws InterruptedException {
        Location at = new Location(LocationManager.GPS_PROVIDER);
        at.setLatitude(47.36);
        at.setLongitude(8.55);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        AppHost.await(() -> {
            // The fix is simulated again on every poll, so a location listener registered after
            // the first poll still gets one.
            shadowOf(lm).simulateLocation(at);
            return watch.getWeather().length > 0;
        }, 60);
    }

    private SimWatch connected() throws Exception {
        AppHost.launch();
        SimWatch watch = AppHost.link();
        // The link's own sync has refreshed the weather and read the IMEI.
        AppHost.await(() -> watch.getImei().equals(MySharedPreferences.GetIMEI(app)), 60);
        return watch;
    }

    private Activity openWeather() {
        // Each step takes the activity that is current by then from AppHost.run.
        AppHost.run().findViewById(R.id.tab_settings).performClick();
        openRow(R.id.list_setting, 4);
        return openRow(R.id.list_advanced, 1);
    }

    private static Activity openRow(int listId, int row) {
        ListView list = AppHost.run().findViewById(listId);
        // Clicks with a real row view from the adapter rather than null, so a click listener that
        // reads the view gets one.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return AppHost.run();
    }

    private static void pick(AutoCompleteTextView city, String typed, int row) throws Exception {
        // AutoCompleteTextView shows its dropdown only in a visible window that has focus, so the
        // window is made visible and focused before any text is typed.
        city.getViewRootImpl().dispatchAppVisibility(true);
        ((ShadowViewRootImpl) Shadow.extract(city.getViewRootImpl())).callWindowFocusChanged(true);
        city.requestFocus();
        city.setText(typed);
        // Suggestions are filtered off the main thread, so this waits until the dropdown shows and
        // holds at least row + 1 of them.
        AppHost.await(() -> city.isPopupShowing() && city.getAdapter().getCount() > row, 60);
        // The dropdown is the private ListPopupWindow mPopup, read by reflection so a row of its
        // list can be clicked.
        Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ListView list = ((ListPopupWindow) popup.get(city)).getListView();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /** Waits for the watch's weather, then checks its city, highest and lowest temperatures and state. */
    private static void assertWeather(SimWatch watch, String city, int max, int min, WiDATATYPE.WIWEATHERSTATE state) throws InterruptedException {
        AppHost.await(() -> watch.getWeather().length > 0, 60);
        assertEquals(city, watch.getCity());
        byte[] w = watch.getWeather();
        // Compares bytes 8 to 13 of the watch's weather: the highest temperature at 8, the lowest
        // at 10, the state's first encoded byte at 13, and zeros between. Each temperature is cast
        // to one byte, so 11 becomes 0x0B and -3 would become 0xFD.
        assertArrayEquals(new byte[]{(byte) max, 0, (byte) min, 0, 0, WiDATATYPE.WeatherSateToBytes(state)[0]}, java.util.Arrays.copyOfRange(w, 8, 14));
    }
}
