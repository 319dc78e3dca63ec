/*
 * Shows current conditions, a four-day forecast and a weather map for a fixed latitude and
 * longitude, with an ad banner below. onCreate binds the views, applies fonts and starts three
 * independent background tasks, which can finish in any order. One task fills the condition and
 * forecast rows and wires each row to open Forecast. One stores a day list in MyApplication, and
 * the row taps need that list. The third fetches the map bitmap. The weather and forecast tasks
 * share the progress dialog field. The banner is rebuilt on configuration changes and steps down
 * through smaller sizes when no ad is filled.
 */
package com.obmevia.eltiempo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.eltiempo.beans.openWheatherMap.adapter.DayForecast;
import com.obmevia.eltiempo.beans.yahoo.WheatherYahoo;
import com.obmevia.eltiempo.constants.ConstantsAds;
import com.obmevia.eltiempo.utils.Connectivity;
import com.obmevia.eltiempo.utils.Downloads;
import com.obmevia.eltiempo.utils.Images;
import com.obmevia.eltiempoencordoba.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Weather extends Activity {

    /**
     * Lookup table from a numeric condition code to a Spanish label, read only through
     * conditionCode. It holds 48 entries, so valid codes run from 0 to 47, matching the bounds
     * check there. For example, code 26 gives "Nublado" and code 32 gives "Soleado". Several codes
     * share a label, so a label cannot be turned back into a single code.
     */
    private static final String conditions[] = {"Tornado","Tormenta tropical","Huracán","Tormenta eléctrica","Tormenta eléctrica","Lluvia y nieve","Aguanieve","Aguanieve","Llovizna helada","Llovizna","Lluvia helada","Chubascos","Chubascos","Copos de nieve","Nieve","Nieve","Nieve","Granizo","Aguanieve","Polvo","Niebla","Neblina","Neblina","Borrascoso","Ventoso","Frío","Nublado","Parcialmente nublado","Parcialmente nublado","Parcialmente nublado","Parcialmente nublado","Despejado","Soleado","Despejado","Despejado","Lluvia y granizo","Caluroso","Tormentas aisladas","Tormentas dispersas","Tormentas dispersas","Lluvias aisladas","Fuertes nevadas","Nieve dispersa","Fuertes nevadas","Parcialmente nublado","Tormentoso","Nieve","Chubascos aislados"};

    /**
     * Progress spinner created in downloadWeather.onPreExecute. It is dismissed by whichever of
     * the weather task, its cancel path or the forecast task gets there first. Each dismiss checks
     * isShowing first, so a later dismiss is skipped.
     */
    private ProgressDialog dialog;

    // objects location
    private String lat;
    /**
     * Kept as strings because they are passed straight to the Downloads calls. onCreate sets them
     * before the tasks run, and the tasks read these fields in doInBackground.
     */
    private String lon;

    // objects for table weather
    private AdView adView;
    private TextView dateText;
    private TextView tempText;
    private TextView conditionText;
    private TextView humidityText;
    private TextView windText;

    // objects for table forecast
    private TextView day1date;
    private TextView day2date;
    private TextView day3date;
    private TextView day4date;
    private TextView day1info;
    private TextView day2info;
    private TextView day3info;
    private TextView day4info;
    private TextView day1max;
    private TextView day2max;
    private TextView day3max;
    private TextView day4max;
    private TextView day1min;
    private TextView day2min;
    private TextView day3min;
    private TextView day4min;

    // images
    private ImageView icon0;
    private ImageView icon1;
    private ImageView icon2;
    private ImageView icon3;
    private ImageView icon4;
    private ImageView max1;
    private ImageView max2;
    private ImageView max3;
    private ImageView max4;
    private ImageView min1;
    private ImageView min2;
    private ImageView min3;
    private ImageView min4;
    private ImageView info0;
    private ImageView info1;
    private ImageView info2;
    private ImageView info3;
    private ImageView info4;
    private ImageView mapa;

    /**
     * Current-observation texts, written by downloadWeather.doInBackground and read by its
     * onPostExecute. Each stays null if its own read fails, and string concatenation then prints
     * it as "null" after its label.
     */
    private String temperature;
    private String condition;
    private String humidity;
    private String wind;

    /**
     * Rebuilds the banner so its size is chosen again for the new orientation. startBannerAd reads
     * the current resources configuration itself rather than newConfig.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //at this point you will have the new orientation already set, as such you can use the newConfig.orientation parameter to determine its rotation if you need it
        super.onConfigurationChanged(newConfig);

        startBannerAd();
    }

    /**
     * Ends the whole process instead of only finishing the activity, so running download tasks
     * stop with it. The normal back handling runs only if killing the process throws.
     */
    @Override
    public void onBackPressed() {
        try {
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Throwable t) {
            super.onBackPressed();
        }
    }

    /**
     * Releases the banner before teardown. The null check covers API 15 and below and an early
     * return from onCreate, where no banner may have been built.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.weather);

        // Without connectivity the method stops here: no views are looked up, no downloads start
        // and the ads SDK is not initialised, so only the inflated layout is shown.
        if (!Connectivity.checkInternet(Weather.this)) {
            return;
        }

        TextView weather_title = (TextView) findViewById(R.id.weather_title);
        dateText = (TextView) findViewById(R.id.dateText);
        tempText = (TextView) findViewById(R.id.tempText);
        conditionText = (TextView) findViewById(R.id.conditionText);
        humidityText = (TextView) findViewById(R.id.humidityText);
        windText = (TextView) findViewById(R.id.windText);
        day1date = (TextView) findViewById(R.id.day1date);
        day2date = (TextView) findViewById(R.id.day2date);
        day3date = (TextView) findViewById(R.id.day3date);
        day4date = (TextView) findViewById(R.id.day4date);
        day1info = (TextView) findViewById(R.id.day1info);
        day2info = (TextView) findViewById(R.id.day2info);
        day3info = (TextView) findViewById(R.id.day3info);
        day4info = (TextView) findViewById(R.id.day4info);
        day1max = (TextView) findViewById(R.id.day1max);
        day2max = (TextView) findViewById(R.id.day2max);
        day3max = (TextView) findViewById(R.id.day3max);
        day4max = (TextView) findViewById(R.id.day4max);
        day1min = (TextView) findViewById(R.id.day1min);
        day2min = (TextView) findViewById(R.id.day2min);
        day3min = (TextView) findViewById(R.id.day3min);
        day4min = (TextView) findViewById(R.id.day4min);
        icon0 = (ImageView) findViewById(R.id.icon0);
        icon1 = (ImageView) findViewById(R.id.icon1);
        icon2 = (ImageView) findViewById(R.id.icon2);
        icon3 = (ImageView) findViewById(R.id.icon3);
        icon4 = (ImageView) findViewById(R.id.icon4);
        max1 = (ImageView) findViewById(R.id.max1);
        max2 = (ImageView) findViewById(R.id.max2);
        max3 = (ImageView) findViewById(R.id.max3);
        max4 = (ImageView) findViewById(R.id.max4);
        min1 = (ImageView) findViewById(R.id.min1);
        min2 = (ImageView) findViewById(R.id.min2);
        min3 = (ImageView) findViewById(R.id.min3);
        min4 = (ImageView) findViewById(R.id.min4);
        info0 = (ImageView) findViewById(R.id.info0);
        info1 = (ImageView) findViewById(R.id.info1);
        info2 = (ImageView) findViewById(R.id.info2);
        info3 = (ImageView) findViewById(R.id.info3);
        info4 = (ImageView) findViewById(R.id.info4);
        mapa = (ImageView) findViewById(R.id.mapa);
        TextView forecast_title = (TextView) findViewById(R.id.forecast_title);

        // Both fonts must load before either is applied. If one asset fails, the empty catch
        // leaves it null and every view keeps its default typeface, so custom and default fonts
        // are never mixed.
        Typeface tf_regular = null;
        Typeface tf_bold = null;

        try {
            tf_regular = Typeface.createFromAsset(getAssets(), "Fonts/OpenSans-Regular.ttf");
            tf_bold = Typeface.createFromAsset(getAssets(), "Fonts/OpenSans-Bold.ttf");
        } catch (Throwable t) {
        }

        if ((tf_regular != null) && (tf_bold != null)) {
            weather_title.setTypeface(tf_bold);
            dateText.setTypeface(tf_bold);
            tempText.setTypeface(tf_regular);
            conditionText.setTypeface(tf_regular);
            humidityText.setTypeface(tf_regular);
            windText.setTypeface(tf_regular);
            day1date.setTypeface(tf_bold);
            day2date.setTypeface(tf_bold);
            day3date.setTypeface(tf_bold);
            day4date.setTypeface(tf_bold);
            day1info.setTypeface(tf_regular);
            day2info.setTypeface(tf_regular);
            day3info.setTypeface(tf_regular);
            day4info.setTypeface(tf_regular);
            day1max.setTypeface(tf_regular);
            day2max.setTypeface(tf_regular);
            day3max.setTypeface(tf_regular);
            day4max.setTypeface(tf_regular);
            day1min.setTypeface(tf_regular);
            day2min.setTypeface(tf_regular);
            day3min.setTypeface(tf_regular);
            day4min.setTypeface(tf_regular);
            forecast_title.setTypeface(tf_regular);
        }

        // Fixed coordinates shared by all three downloads. They are assigned before the three
        // execute calls below, because each task reads them from doInBackground.
        lat = "37.889381";
        lon = "-4.77335";

        // download weather
        new downloadWeather().execute();

        // download forecast
        new downloadForecast().execute();

        // download map
        new downloadMap().execute();

        // start banner ad
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // new SDK initialize
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                // Called once the ads SDK has initialised, and this is the only place the banner
                // is first requested. On API 15 and below the SDK is never initialised, and
                // startBannerAd returns early there too.
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    // start ad loading
                    startBannerAd();
                }
            });
        }
    }

    /**
     * Upscales the map to the screen width on API 17 and below while keeping its aspect ratio.
     * Bitmaps already as wide as the screen, newer APIs and any failure while scaling all return
     * the input bitmap unchanged. Example: a 480×360 bitmap on a 720-pixel-wide screen gives a
     * ratio of 1.5 and a 720×540 result.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;

        // si API <= 17, escala al ancho de la pantalla
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                float screenWidth = getResources().getDisplayMetrics().widthPixels;
                float bitmapWidth = bitmap.getWidth();

                // Only enlarges; a bitmap as wide as or wider than the screen is never shrunk.
                if (screenWidth > bitmapWidth) {
                    float ratio = screenWidth / bitmapWidth;

                    // The int casts truncate, so a fractional product loses less than one pixel.
                    int destWidth = (int) (bitmapWidth * ratio);
                    int destHeight = (int) (bitmap.getHeight() * ratio);

                    // With filter set to false, pixels are copied without smoothing when enlarged.
                    bitmap = Bitmap.createScaledBitmap(bitmap, destWidth, destHeight, false);
                }
            }
        } catch (Throwable t) {
        }

        return bitmap;
    }

    // banner ad
    private void startBannerAd() {
        // Replaces any existing banner with a new one sized for the device: tablets and landscape
        // phones get SMART_BANNER, portrait phones get LARGE_BANNER. Exceptions, NoSuchMethodError
        // and OutOfMemoryError are all swallowed, so a failing ad never stops the screen.
        try {
            // si API < 16, cancelamos
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                return;
            }

            // The old view is destroyed and the container emptied before the new one is added, so
            // repeated calls from configuration changes do not stack banners.
            if (adView != null) {
                adView.destroy();
            }

            // detectamos orientación
            boolean orientacionPortrait = false;
            // If the configuration cannot be read, the orientation counts as landscape and a phone
            // gets SMART_BANNER.
            try {
                orientacionPortrait = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
            } catch (Exception e) {
            }

            RelativeLayout relativeLayoutAds = (RelativeLayout) findViewById(R.id.relativeLayoutAds);
            relativeLayoutAds.removeAllViews();

            adView = new AdView(this);

            // tablet
            if (getResources().getBoolean(R.bool.isTablet)) {
                adView.setAdSize(AdSize.SMART_BANNER);
            } else if (orientacionPortrait) { // smartphone portrait
                adView.setAdSize(AdSize.LARGE_BANNER);
            } else { // smartphone landscape
                adView.setAdSize(AdSize.SMART_BANNER);
            }

            adView.setAdUnitId(ConstantsAds.getIdBanner());
            relativeLayoutAds.addView(adView);

            // The listener is attached right after loadAd. It only acts in onAdFailedToLoad; the
            // other callbacks are empty.
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Only a no-fill error triggers a retry with SMART_BANNER; any other error
                    // code leaves the failed banner in place. When the first size was already
                    // SMART_BANNER, the same size is simply requested once more.
                    if (AdRequest.ERROR_CODE_NO_FILL == errorCode) {
                        // alternativa: cargar SmartBanner
                        try {
                            if (adView != null) {
                                adView.destroy();
                            }

                            RelativeLayout relativeLayoutAds = (RelativeLayout) findViewById(R.id.relativeLayoutAds);
                            relativeLayoutAds.removeAllViews();

                            // Weather.this is needed because plain this here is the listener
                            // object.
                            adView = new AdView(Weather.this);
                            adView.setAdSize(AdSize.SMART_BANNER);
                            adView.setAdUnitId(ConstantsAds.getIdBanner());
                            relativeLayoutAds.addView(adView);

                            AdRequest adRequest = new AdRequest.Builder().build();
                            adView.loadAd(adRequest);

                            adView.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                }

                                @Override
                                public void onAdFailedToLoad(int errorCode) {
                                    // A second no-fill steps down to the standard BANNER size.
                                    // That last request gets no listener, so the chain ends there
                                    // after at most three requests.
                                    if (AdRequest.ERROR_CODE_NO_FILL == errorCode) {

                                        // alternativa: cargar Banner
                                        try {
                                            if (adView != null) {
                                                adView.destroy();
                                            }

                                            RelativeLayout relativeLayoutAds = (RelativeLayout) findViewById(R.id.relativeLayoutAds);
                                            relativeLayoutAds.removeAllViews();

                                            adView = new AdView(Weather.this);
                                            adView.setAdSize(AdSize.BANNER);
                                            adView.setAdUnitId(ConstantsAds.getIdBanner());
                                            relativeLayoutAds.addView(adView);

                                            AdRequest adRequest = new AdRequest.Builder().build();
                                            adView.loadAd(adRequest);
                                        } catch (Exception e) {
                                        }
                                    }
                                }

                                @Override
                                public void onAdLeftApplication() {
                                }

                                @Override
                                public void onAdLoaded() {
                                }

                                @Override
                                public void onAdOpened() {
                                }
                            });

                        } catch (Exception e) {
                        }
                    }
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdOpened() {
                }
            });

        } catch (Exception | NoSuchMethodError | OutOfMemoryError e) {
        }
    }

    /**
     * Fetches the day list for the coordinates and stores it in MyApplication. The row click
     * handlers check that stored list before opening Forecast.
     */
    private class downloadForecast extends AsyncTask<Void, Void, List<DayForecast>> {

        @Override
        protected List<DayForecast> doInBackground(Void... params) {
            return Downloads.downloadForecastOpenWeather(lat, lon, null);
        }

        @Override
        protected void onPostExecute(List<DayForecast> listaForecast) {
            super.onPostExecute(listaForecast);

            // Also dismisses the shared spinner, because this task may finish before the weather
            // task does.
            try {
                if ((dialog != null) && (dialog.isShowing())) {
                    dialog.dismiss();
                }
            } catch (Throwable t) {
            }

            // On a null result nothing is stored, the info icons keep their layout visibility and
            // row taps keep returning early, all without any message.
            if (listaForecast != null) {
                // guardamos listaForecast
                ((MyApplication) getApplicationContext()).setListForecast(listaForecast);

                // The info icons become visible only here, after the list the row taps depend on
                // has been stored.
                info0.setVisibility(View.VISIBLE);
                info1.setVisibility(View.VISIBLE);
                info2.setVisibility(View.VISIBLE);
                info3.setVisibility(View.VISIBLE);
                info4.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Downloads the map image for the coordinates and shows it. It runs independently of the other
     * two tasks and never touches the progress dialog.
     */
    private class downloadMap extends AsyncTask<Void, String, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... params) {
            return Downloads.downloadMapWeather(lat, lon);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null result shows an error toast and leaves the map view empty. The activity stays
            // open, unlike after a failed weather download.
            if (result == null) {
                // problema descargando mapa
                Toast.makeText(Weather.this, "Se ha producido un error al descargar el mapa del tiempo.", Toast.LENGTH_LONG).show();
                return;
            }

            // escalando imagen
            result = scaleBitmap(result);

            mapa.setImageBitmap(result);
        }
    }

    /**
     * Shows a cancellable spinner and downloads the weather object on a background thread. There
     * it formats the fields into strings, then writes them into the views and wires the day-row
     * clicks on the UI thread. The fields below carry the results from doInBackground to
     * onPostExecute.
     */
    class downloadWeather extends AsyncTask<Void, String, Boolean> {

        /**
         * Formatted texts per day. Day 0 is used only as the extra for the first row's click, and
         * days 1 to 4 fill the forecast rows.
         */
        String s_pubDate=null, s_day0_date=null, s_day1_date=null, s_day2_date=null, s_day3_date=null, s_day4_date=null;
        String s_day1_info=null, s_day2_info=null, s_day3_info=null, s_day4_info=null;
        String s_day1_max=null, s_day2_max=null, s_day3_max=null, s_day4_max=null;
        String s_day1_min=null, s_day2_min=null, s_day3_min=null, s_day4_min=null;
        /**
         * Condition codes for the five icons. code0 stays 0 if the current-condition read fails,
         * so that icon then shows the drawable Images returns for code 0.
         */
        int code0=0, code1=0, code2=0, code3=0, code4=0;

        @Override
        protected void onPreExecute() {
            try
            {
                // cargando
                dialog = new ProgressDialog(Weather.this);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setMessage("Descargando datos");
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);

                // Backing out of the dialog cancels the task with interruption, so onCancelled
                // runs instead of onPostExecute. setCanceledOnTouchOutside(false) keeps taps
                // outside the dialog from cancelling.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dlgInt) {
                        cancel(true);
                    }
                });

                dialog.show();
            } catch (Throwable t) {
            }
        }

        /**
         * Runs after the user cancels the spinner: it closes the dialog, reports the interruption
         * in a toast and finishes the activity, leaving no half-filled screen.
         */
        @Override
        protected void onCancelled() {
            try {
                if ((dialog != null) && (dialog.isShowing())) {
                    dialog.dismiss();
                }
            } catch (Throwable t) {
            }

            Toast.makeText(Weather.this, "Se ha interrumpido la descarga de datos.", Toast.LENGTH_LONG).show();

            finish();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            WheatherYahoo weatherYahoo = Downloads.downloadWeatherYahoo(lat, lon);

            // A null download returns false, which onPostExecute turns into an error toast and
            // finish.
            if (weatherYahoo == null) {
                return false;
            }

            SimpleDateFormat dateFormat;
            Date d;

            try {
                dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                d = new Date();
                // The timestamp is multiplied by 1000 because Date.setTime takes milliseconds, so
                // the value is read as seconds since the epoch. The time is then shown as HH:mm in
                // the default locale.
                d.setTime(weatherYahoo.getCurrentObservation().getPubDate() * 1000);
                s_pubDate = dateFormat.format(d);
            } catch (Throwable t) {
                // problemas leyendo la información
            }

            // Each current value is read in its own try, so a missing part of the response leaves
            // only that field null while the others are still filled.
            try {
                temperature = weatherYahoo.getCurrentObservation().getCondition().getTemperature() + "ºC";
            } catch (Throwable t) {
                // problemas leyendo la información
            }

            try {
                condition = conditionCode(weatherYahoo.getCurrentObservation().getCondition().getCode());
            } catch (Throwable t) {
                // problemas leyendo la información
            }

            try {
                humidity = weatherYahoo.getCurrentObservation().getAtmosphere().getHumidity() + "%";
            } catch (Throwable t) {
                // problemas leyendo la información
            }

            try {
                wind = weatherYahoo.getCurrentObservation().getWind().getSpeed() + " km/h";
            } catch (Throwable t) {
                // problemas leyendo la información
            }

            try {
                code0 = weatherYahoo.getCurrentObservation().getCondition().getCode();
            } catch (Throwable t) {
            }

            // forecast
            dateFormat = new SimpleDateFormat("EEEEEEEEEEEEEEEEEE dd MMMM yyyy", Locale.getDefault());
            // The pattern starts with more than four E letters, which gives the full weekday name,
            // followed by a two-digit day, the full month name and the year in the default locale.
            // Unlike the reads above, this block has no try, so the forecast list must hold at
            // least five entries (indices 0 to 4). The same Date object is reused for each day.
            d = new Date();
            d.setTime(weatherYahoo.getForecasts().get(0).getDate() * 1000);
            s_day0_date = dateFormat.format(d);
            d.setTime(weatherYahoo.getForecasts().get(1).getDate() * 1000);
            s_day1_date = dateFormat.format(d);
            d.setTime(weatherYahoo.getForecasts().get(2).getDate() * 1000);
            s_day2_date = dateFormat.format(d);
            d.setTime(weatherYahoo.getForecasts().get(3).getDate() * 1000);
            s_day3_date = dateFormat.format(d);
            d.setTime(weatherYahoo.getForecasts().get(4).getDate() * 1000);
            s_day4_date = dateFormat.format(d);
            s_day1_info = conditionCode(weatherYahoo.getForecasts().get(1).getCode());
            s_day2_info = conditionCode(weatherYahoo.getForecasts().get(2).getCode());
            s_day3_info = conditionCode(weatherYahoo.getForecasts().get(3).getCode());
            s_day4_info = conditionCode(weatherYahoo.getForecasts().get(4).getCode());
            // Highs and lows get the same ºC suffix as the current temperature, appended to
            // whatever the getters return.
            s_day1_max = weatherYahoo.getForecasts().get(1).getHigh() + "ºC";
            s_day1_min = weatherYahoo.getForecasts().get(1).getLow() + "ºC";
            s_day2_max = weatherYahoo.getForecasts().get(2).getHigh() + "ºC";
            s_day2_min = weatherYahoo.getForecasts().get(2).getLow() + "ºC";
            s_day3_max = weatherYahoo.getForecasts().get(3).getHigh() + "ºC";
            s_day3_min = weatherYahoo.getForecasts().get(3).getLow() + "ºC";
            s_day4_max = weatherYahoo.getForecasts().get(4).getHigh() + "ºC";
            s_day4_min = weatherYahoo.getForecasts().get(4).getLow() + "ºC";
            code1 = weatherYahoo.getForecasts().get(1).getCode();
            code2 = weatherYahoo.getForecasts().get(2).getCode();
            code3 = weatherYahoo.getForecasts().get(3).getCode();
            code4 = weatherYahoo.getForecasts().get(4).getCode();

            return true;
        }

        /**
         * Maps a code to its table label, and anything outside 0 to 47 gives "No disponible". For
         * example, 31 gives "Despejado", while -1 or 48 gives "No disponible". The initial value
         * and the out-of-range branch assign the same text.
         */
        private String conditionCode(int code) {
            String salida = "No disponible";
            if( code < 0 || code > 47 ) {
                salida = "No disponible";
            } else {
                salida = conditions[code];
            }

            return salida;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The spinner is dismissed before the result is checked, so it closes on both success
            // and failure.
            try {
                if ((dialog != null) && (dialog.isShowing())) {
                    dialog.dismiss();
                }
            } catch (Throwable t) {
            }

            // A false result shows an error toast and finishes the activity, so none of the view
            // updates below run.
            if (!result) {
                // problema con la descarga
                Toast.makeText(Weather.this, "Se ha producido un error al descargar los datos del tiempo. Por favor, inténtelo de nuevo en unos instantes.", Toast.LENGTH_LONG).show();

                finish();
                return;
            }

            // modificando la interfaz (datos del tiempo)
            dateText.setText("Hoy a las " + s_pubDate);
            tempText.setText("Temperatura: " + temperature);
            conditionText.setText(condition);
            humidityText.setText("Humedad: " + humidity);
            windText.setText("Viento: " + wind);

            // modificando la interfaz (iconos del tiempo)
            icon0.setImageResource(Images.drawableIconCode(code0));
            icon1.setImageResource(Images.drawableIconCode(code1));
            icon2.setImageResource(Images.drawableIconCode(code2));
            icon3.setImageResource(Images.drawableIconCode(code3));
            icon4.setImageResource(Images.drawableIconCode(code4));

            // modificando la interfaz (previsión)
            day1date.setText(s_day1_date);
            day2date.setText(s_day2_date);
            day3date.setText(s_day3_date);
            day4date.setText(s_day4_date);
            day1info.setText(s_day1_info);
            day2info.setText(s_day2_info);
            day3info.setText(s_day3_info);
            day4info.setText(s_day4_info);
            day1max.setText(s_day1_max);
            day2max.setText(s_day2_max);
            day3max.setText(s_day3_max);
            day4max.setText(s_day4_max);
            day1min.setText(s_day1_min);
            day2min.setText(s_day2_min);
            day3min.setText(s_day3_min);
            day4min.setText(s_day4_min);
            // The max, min and info images are set only after a successful download.
            max1.setImageResource(R.drawable.max);
            max2.setImageResource(R.drawable.max);
            max3.setImageResource(R.drawable.max);
            max4.setImageResource(R.drawable.max);
            min1.setImageResource(R.drawable.min);
            min2.setImageResource(R.drawable.min);
            min3.setImageResource(R.drawable.min);
            min4.setImageResource(R.drawable.min);
            info0.setImageResource(R.drawable.info);
            info1.setImageResource(R.drawable.info);
            info2.setImageResource(R.drawable.info);
            info3.setImageResource(R.drawable.info);
            info4.setImageResource(R.drawable.info);

            // asignamos listener a las filas de cada día
            RelativeLayout day0 = (RelativeLayout) findViewById(R.id.day0);
            RelativeLayout day1 = (RelativeLayout) findViewById(R.id.day1);
            RelativeLayout day2 = (RelativeLayout) findViewById(R.id.day2);
            RelativeLayout day3 = (RelativeLayout) findViewById(R.id.day3);
            RelativeLayout day4 = (RelativeLayout) findViewById(R.id.day4);

            // evento día actual
            day0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Taps that come before the forecast task has stored its list, or after it
                    // failed, are ignored without feedback.
                    if (((MyApplication) getApplicationContext()).getListForecast() == null) {
                        // aún no hay datos descargados
                        return;
                    }

                    // llamamos a la nueva actividad
                    Intent i = new Intent(Weather.this, Forecast.class);
                    i.putExtra("dia", s_day0_date);

                    startActivity(i);
                }
            });

            // evento previsión día 1
            day1.setOnClickListener(new View.OnClickListener() {
                // The same guard and launch as the first row, with the date of forecast day 1;
                // rows 2 to 4 below repeat the pattern with their own day's date.
                @Override
                public void onClick(View v) {

                    if( ((MyApplication) getApplicationContext()).getListForecast() == null ) {
                        // aún no hay datos descargados
                        return;
                    }

                    // llamamos a la nueva actividad
                    Intent i = new Intent(Weather.this, Forecast.class);
                    i.putExtra("dia", s_day1_date);

                    startActivity(i);
                }
            });

            // evento previsión día 2
            day2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if( ((MyApplication) getApplicationContext()).getListForecast() == null ) {
                        // aún no hay datos descargados
                        return;
                    }

                    // llamamos a la nueva actividad
                    Intent i = new Intent(Weather.this, Forecast.class);
                    i.putExtra("dia", s_day2_date);

                    startActivity(i);
                }
            });

            // evento previsión día 3
            day3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if( ((MyApplication) getApplicationContext()).getListForecast() == null ) {
                        // aún no hay datos descargados
                        return;
                    }

                    // llamamos a la nueva actividad
                    Intent i = new Intent(Weather.this, Forecast.class);
                    i.putExtra("dia", s_day3_date);

                    startActivity(i);
                }
            });

            // evento previsión día 4
            day4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if( ((MyApplication) getApplicationContext()).getListForecast() == null ) {
                        // aún no hay datos descargados
                        return;
                    }

                    // llamamos a la nueva actividad
                    Intent i = new Intent(Weather.this, Forecast.class);
                    // The last row passes s_day4_date, the fifth forecast entry formatted in
                    // doInBackground.
                    i.putExtra("dia", s_day4_date);

                    startActivity(i);
                }
            });
        }
    }
}
