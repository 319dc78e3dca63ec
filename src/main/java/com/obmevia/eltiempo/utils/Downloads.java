/*
 * Fetches weather data over HTTP and turns it into app objects. Yahoo conditions are read by Gson,
 * the OpenWeatherMap 3-hour forecast by walking the JSON tree by hand, and the map is decoded as
 * an image. Every fetch opens its stream through get. Each public method then closes that stream
 * with try-with-resources.
 */
package com.obmevia.eltiempo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obmevia.eltiempo.beans.openWheatherMap.adapter.DayForecast;
import com.obmevia.eltiempo.beans.yahoo.WheatherYahoo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's downloads. Each returns null on any failure. The system property eltiempo.server,
 * when set, replaces the scheme and host of every service.
 */
public class Downloads {

    private static final String YAHOO = "https://weather-ydn-yql.media.yahoo.com";
    private static final String OPEN_WEATHER = "https://api.openweathermap.org";
    private static final String MAP = "https://openweathermap.org";

    public static WheatherYahoo downloadWeatherYahoo(String lat, String lon) {
        try (Reader reader = new InputStreamReader(get(YAHOO, "/forecastrss?lat=" + lat + "&lon=" + lon + "&format=json&u=c"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, WheatherYahoo.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The 3-hour forecast of the next five days; lang null means Spanish.
     */
    public static List<DayForecast> downloadForecastOpenWeather(String lat, String lon, String lang) {
        // units=metric makes the temperatures come back in Celsius.
        String path = "/data/2.5/forecast?lat=" + lat + "&lon=" + lon + "&units=metric&lang=" + (lang == null ? "es" : lang);
        try (Reader reader = new InputStreamReader(get(OPEN_WEATHER, path), StandardCharsets.UTF_8)) {
            // The long run of E letters gives the full weekday name, and the default locale
            // chooses its language. WeatherTest.day uses the same pattern for its expected dates.
            SimpleDateFormat day = new SimpleDateFormat("EEEEEEEEEEEEEEEEEE dd MMMM yyyy", Locale.getDefault());
            SimpleDateFormat hour = new SimpleDateFormat("HH:mm", Locale.getDefault());
            List<DayForecast> list = new ArrayList<>();
            // If list, main or weather is missing, or weather is an empty array, an exception is
            // thrown, so the whole list is lost and no partial list comes back.
            for (JsonElement element : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("list")) {
                JsonObject item = element.getAsJsonObject();
                // dt is in seconds since the epoch; multiplying by 1000 gives the milliseconds
                // that Date needs, so 1700000000 becomes 1700000000000.
                Date d = new Date(item.get("dt").getAsLong() * 1000);
                list.add(new DayForecast(day.format(d), hour.format(d),
                        item.getAsJsonObject("main").get("temp").getAsDouble(),
                        item.getAsJsonArray("weather").get(0).getAsJsonObject().get("description").getAsString()));
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }

    public static Bitmap downloadMapWeather(String lat, String lon) {
        try (InputStream in = get(MAP, "/weathermap?lat=" + lat + "&lon=" + lon)) {
            // decodeStream gives null when the bytes are not an image, so such an answer also ends
            // as null.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    private static InputStream get(String host, String path) throws IOException {
        // The property is read on every call, so tests can repoint the server between runs. Only
        // the scheme and host are replaced; the path stays the same.
        String server = System.getProperty("eltiempo.server");
        HttpURLConnection connection = (HttpURLConnection) new URL((server != null ? server : host) + path).openConnection();
        // Both the connect and the read time out after 15 seconds. An HTTP error status also makes
        // getInputStream throw, so a 404 ends as null as well.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        return connection.getInputStream();
    }
}
