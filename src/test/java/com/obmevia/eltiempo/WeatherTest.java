/*
 * Robolectric tests of the Weather screen and the Forecast screen it opens. Each test starts a
 * local HTTP server from a properties data file, and eltiempo.server points every download at it.
 * Downloads queue on a paused executor, so each test chooses when they run, with runAll or
 * runNext, and then idles the main looper to deliver their results. The failure tests stop the
 * server, point at a closed port, or remove a single context so that only one download fails. The
 * banner tests advance looper time one second at a time to watch the size fall back.
 */
package com.obmevia.eltiempo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.obmevia.eltiempoencordoba.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    /**
     * The expected texts, counts and sizes in these tests come from this data file, so changing
     * the file means changing the assertions.
     */
    private static final String DATA = "stubs/server/cordoba.properties";

    /**
     * JUnit makes a new instance for each test, so each test gets its own queue.
     */
    private final PausedExecutorService downloads = new PausedExecutorService();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = startServer(DATA);
        // The override must come before any activity is built, so that Weather's tasks queue here.
        ShadowPausedAsyncTask.overrideExecutor(downloads);
    }

    @After
    public void stopServer() {
        // A delay of 0 closes the listener at once, without waiting for open exchanges.
        server.stop(0);
    }

    /** The stand-in server of stubs/server, which lies in the default package. */
    private static HttpServer startServer(String dataFile) throws Exception {
        // The server class is reached by reflection because a class in the default package cannot
        // be imported from a named package. Port 0 lets the system choose a free port.
        HttpServer server = (HttpServer) Class.forName("WeatherServer").getMethod("start", int.class, String.class).invoke(null, 0, dataFile);
        // This is set after start so the real port is known.
        System.setProperty("eltiempo.server", "http://localhost:" + server.getAddress().getPort());
        return server;
    }

    private static void idle() {
        // idle runs only the tasks that are due now; posts with a delay, such as the banner
        // answers, need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts Weather and lets every download finish. */
    private Weather startAndDownload() {
        // setup builds and resumes Weather, which queues its downloads. runAll then runs them on
        // the test thread, and idle hands their results to the UI.
        Weather weather = Robolectric.buildActivity(Weather.class).setup().get();
        downloads.runAll();
        idle();
        return weather;
    }

    private static String text(Weather weather, int id) {
        return ((TextView) weather.findViewById(id)).getText().toString();
    }

    private static int drawableId(Weather weather, int id) {
        return shadowOf(((ImageView) weather.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static AdSize banner(Weather weather) {
        return ((AdView) ((RelativeLayout) weather.findViewById(R.id.relativeLayoutAds)).getChildAt(0)).getAdSize();
    }

    private static String day(int n) {
        // day(n) is midnight of the day n days from today in the system zone, formatted with the
        // same pattern that Downloads uses for DayForecast days.
        Date date = Date.from(LocalDate.now().plusDays(n).atStartOfDay(ZoneId.systemDefault()).toInstant());
        return new SimpleDateFormat("EEEEEEEEEEEEEEEEEE dd MMMM yyyy", Locale.getDefault()).format(date);
    }

    @Test
    public void launcherStartsWeatherWithItsLayoutAndFonts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher must name Weather, and the application object must be MyApplication,
        // because Forecast casts it.
        assertEquals(Weather.class.getName(), launch.getComponent().getClassName());
        assertTrue(context instanceof MyApplication);

        Weather weather = Robolectric.buildActivity(Weather.class, launch).setup().get();

        // Robolectric's typeface shadow reports the asset path as the family name.
        assertEquals("Fonts/OpenSans-Bold.ttf", shadowOf(((TextView) weather.findViewById(R.id.weather_title)).getTypeface()).getFontDescription().getFamilyName());
        assertEquals("Fonts/OpenSans-Regular.ttf", shadowOf(((TextView) weather.findViewById(R.id.tempText)).getTypeface()).getFontDescription().getFamilyName());
    }

    @Test
    public void withoutConnectionTheLayoutShowsAndNothingStarts() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, Connectivity.checkInternet returns false.
        shadowOf(cm).setActiveNetworkInfo(null);

        Weather weather = Robolectric.buildActivity(Weather.class).setup().get();
        idle();

        assertTrue(weather.findViewById(R.id.weather_title).isShown());
        // No queued task shows that no download started. The absence of a dialog and an empty ad
        // container show that the spinner and the banner were skipped too.
        assertFalse(downloads.hasQueuedTasks());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, ((RelativeLayout) weather.findViewById(R.id.relativeLayoutAds)).getChildCount());
    }

    @Test
    public void spinnerShowsUntilTheDataArrives() {
        Robolectric.buildActivity(Weather.class).setup();
        // The dialog is already showing here, because the paused executor has run no download yet.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Descargando datos", shadowOf(dialog).getMessage().toString());

        downloads.runAll();
        idle();

        assertFalse(dialog.isShowing());
    }

    @Test
    public void backOnTheSpinnerCancelsTheDownloadAndFinishes() {
        Weather weather = Robolectric.buildActivity(Weather.class).setup().get();

        // Pressing back cancels the dialog; idle then runs the handling that the test expects to
        // show the toast and finish.
        ShadowDialog.getLatestDialog().onBackPressed();
        idle();

        assertEquals("Se ha interrumpido la descarga de datos.", ShadowToast.getTextOfLatestToast());
        assertTrue(weather.isFinishing());
    }

    @Test
    public void showsTheCurrentConditions() {
        Weather weather = startAndDownload();

        // Only the pattern is checked, because the time of day shown is not fixed by this test.
        assertTrue(text(weather, R.id.dateText).matches("Hoy a las \\d\\d:\\d\\d"));
        assertEquals("Temperatura: 24ºC", text(weather, R.id.tempText));
        assertEquals("Parcialmente nublado", text(weather, R.id.conditionText));
        assertEquals("Humedad: 41%", text(weather, R.id.humidityText));
        assertEquals("Viento: 13 km/h", text(weather, R.id.windText));
        // ic_parcial means the served current code falls in Images' group of 27 to 30 and 44.
        assertEquals(R.drawable.ic_parcial, drawableId(weather, R.id.icon0));
    }

    @Test
    public void conditionCodesOutsideTheTableAreNotAvailable() throws Exception {
        Path file = Files.createTempFile("data", ".properties");
        // Writes a copy of the data with current code 3200 and day-one code -1, both outside
        // Images' table, and leaves the original file unchanged.
        Files.writeString(file, Files.readString(Path.of(DATA)).replace("code=30", "code=3200").replace("day1=32", "day1=-1"));
        // The running server must stop before one with the new data starts; startServer also
        // repoints eltiempo.server to the new port.
        server.stop(0);
        server = startServer(file.toString());

        Weather weather = startAndDownload();

        assertEquals("No disponible", text(weather, R.id.conditionText));
        assertEquals("No disponible", text(weather, R.id.day1info));
        assertEquals(R.drawable.ic_no_disponible, drawableId(weather, R.id.icon0));
        assertEquals(R.drawable.ic_no_disponible, drawableId(weather, R.id.icon1));
    }

    @Test
    public void showsTheFourDayForecast() {
        Weather weather = startAndDownload();

        // Row 1 is tomorrow and row 4 is four days from now, since day(n) counts from today.
        assertEquals(day(1), text(weather, R.id.day1date));
        assertEquals(day(4), text(weather, R.id.day4date));
        assertEquals("Soleado", text(weather, R.id.day1info));
        assertEquals("Tormenta eléctrica", text(weather, R.id.day4info));
        assertEquals("29ºC", text(weather, R.id.day1max));
        assertEquals("13ºC", text(weather, R.id.day1min));
        assertEquals(R.drawable.ic_despejado, drawableId(weather, R.id.icon1));
        assertEquals(R.drawable.ic_tormenta, drawableId(weather, R.id.icon4));
        assertEquals(R.drawable.max, drawableId(weather, R.id.max1));
        assertEquals(R.drawable.min, drawableId(weather, R.id.min1));
        assertEquals(R.drawable.info, drawableId(weather, R.id.info1));
    }

    @Test
    public void weatherDownloadFailureShowsAnErrorAndFinishes() throws Exception {
        server.stop(0);
        // Binding port 0 and then closing the socket leaves a port with nothing listening, so
        // every request is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("eltiempo.server", "http://localhost:" + closed.getLocalPort());
        }

        Weather weather = startAndDownload();

        // showedToast searches every toast that was shown, not only the latest.
        assertTrue(ShadowToast.showedToast("Se ha producido un error al descargar los datos del tiempo. Por favor, inténtelo de nuevo en unos instantes."));
        assertTrue(weather.isFinishing());
    }

    @Test
    public void detailedForecastIsKeptAndShowsTheInfoIcons() {
        Weather weather = startAndDownload();

        // 40 entries are five days of 3-hour steps, that is 5 × 8.
        assertEquals(40, ((MyApplication) weather.getApplication()).getListForecast().size());
        for (int id : new int[] {R.id.info0, R.id.info1, R.id.info2, R.id.info3, R.id.info4}) {
            assertEquals(View.VISIBLE, weather.findViewById(id).getVisibility());
        }
    }

    @Test
    public void detailedForecastFailureKeepsNothingAndTheRowsStayInert() {
        // With only this context removed, the forecast request gets a 404, which Downloads turns
        // into null, while the other downloads still succeed.
        server.removeContext("/data/2.5/forecast");

        Weather weather = startAndDownload();

        assertNull(((MyApplication) weather.getApplication()).getListForecast());
        assertEquals(View.INVISIBLE, weather.findViewById(R.id.info1).getVisibility());
        assertEquals("Temperatura: 24ºC", text(weather, R.id.tempText));
        // With no list kept, tapping a row must start nothing, which keeps Forecast from reading
        // an unset list.
        weather.findViewById(R.id.day1).performClick();
        assertNull(shadowOf(weather).getNextStartedActivity());
    }

    @Test
    public void tapOnADayOpensItsDetailedForecast() {
        Weather weather = startAndDownload();

        weather.findViewById(R.id.day2).performClick();
        Intent intent = shadowOf(weather).getNextStartedActivity();
        assertEquals(Forecast.class.getName(), intent.getComponent().getClassName());
        assertEquals(day(2), intent.getStringExtra("dia"));

        Forecast forecast = Robolectric.buildActivity(Forecast.class, intent).setup().get();
        assertEquals(day(2), ((TextView) forecast.findViewById(R.id.title)).getText().toString());
        ListView rows = forecast.findViewById(R.id.list);
        // 8 rows make one day of 3-hour steps counted from 00:00, so item 2 is 06:00 and item 5 is
        // 15:00.
        assertEquals(8, rows.getAdapter().getCount());
        assertEquals("06:00  14ºC  muy nuboso", rows.getAdapter().getItem(2));
        assertEquals("15:00  25ºC  muy nuboso", rows.getAdapter().getItem(5));
    }

    @Test
    public void tapBeforeTheDetailedForecastIsKeptOpensNothing() {
        Weather weather = Robolectric.buildActivity(Weather.class).setup().get();
        // runNext runs only the first queued download, and the test expects that one not to keep
        // the detailed list.
        downloads.runNext();
        idle();

        weather.findViewById(R.id.day1).performClick();

        assertNull(shadowOf(weather).getNextStartedActivity());
    }

    @Test
    public void showsTheWeatherMap() {
        Weather weather = startAndDownload();

        Bitmap map = ((BitmapDrawable) ((ImageView) weather.findViewById(R.id.mapa)).getDrawable()).getBitmap();
        // 480×360 is the size of the image the data serves.
        assertEquals(480, map.getWidth());
        assertEquals(360, map.getHeight());
    }

    @Test
    public void mapFailureShowsAnErrorAndTheRestFills() {
        // Only the map fails here: the test expects the map's own toast and an empty image, while
        // the conditions still fill.
        server.removeContext("/weathermap");

        Weather weather = startAndDownload();

        assertEquals("Se ha producido un error al descargar el mapa del tiempo.", ShadowToast.getTextOfLatestToast());
        assertNull(((ImageView) weather.findViewById(R.id.mapa)).getDrawable());
        assertEquals("Temperatura: 24ºC", text(weather, R.id.tempText));
    }

    @Test
    public void bannerFallsBackFromLargeToSmartToBannerOnAPortraitPhone() {
        Weather weather = Robolectric.buildActivity(Weather.class).setup().get();
        idle();
        // A portrait phone starts with LARGE_BANNER. Each no-fill answer, a second later, moves
        // one step down: SMART_BANNER after one second and BANNER after two.
        assertSame(AdSize.LARGE_BANNER, banner(weather));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(AdSize.SMART_BANNER, banner(weather));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(AdSize.BANNER, banner(weather));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void bannerStartsSmartOnATabletAndInLandscape() {
        Weather tablet = Robolectric.buildActivity(Weather.class).setup().get();
        idle();
        assertSame(AdSize.SMART_BANNER, banner(tablet));

        // setQualifiers applies to activities built after it, so a narrow device in landscape also
        // starts at SMART_BANNER.
        RuntimeEnvironment.setQualifiers("sw320dp-land");
        Weather landscape = Robolectric.buildActivity(Weather.class).setup().get();
        idle();
        assertSame(AdSize.SMART_BANNER, banner(landscape));
    }

    @Test
    public void rotationRebuildsTheBannerAndDestroyEndsIt() {
        ActivityController<Weather> controller = Robolectric.buildActivity(Weather.class).setup();
        Weather weather = controller.get();
        idle();

        Configuration landscape = new Configuration(weather.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange keeps the same instance only when the activity handles orientation
        // itself; the assertSame checks that it does.
        controller.configurationChange(landscape);
        assertSame(weather, controller.get());
        assertSame(AdSize.SMART_BANNER, banner(weather));

        Configuration portrait = new Configuration(landscape);
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(portrait);
        // Back in portrait, the banner is rebuilt at LARGE_BANNER.
        assertSame(AdSize.LARGE_BANNER, banner(weather));

        // a destroyed banner gets no answer, so no fallback replaces it
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(AdSize.LARGE_BANNER, banner(weather));
    }

    @Test
    public void backEndsTheProcess() {
        Weather weather = Robolectric.buildActivity(Weather.class).setup().get();

        // Back on the main screen is expected to kill the app's own process. ShadowProcess records
        // this instead of ending the JVM.
        weather.onBackPressed();

        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
