// Stand-in for the services that the app downloads from: Yahoo's weather API (/forecastrss),
// OpenWeatherMap's 5-day forecast (/data/2.5/forecast) and a weather map image (/weathermap).
// It answers from one place's data file, computed for each request. JDK only; start it with
//   java stubs/server/WeatherServer.java PORT DATAFILE
// and point the app at it with the system property eltiempo.server=http://localhost:PORT

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;

public class WeatherServer {

    interface Page {
        byte[] make(Properties data, double lat, double lon) throws IOException;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("Weather services at http://localhost:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port, String dataFile) throws IOException {
        Properties data = new Properties();
        try (Reader reader = Files.newBufferedReader(Path.of(dataFile))) {
            data.load(reader);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/forecastrss", exchange -> serve(exchange, data, true, "application/json", WeatherServer::yahoo));
        server.createContext("/data/2.5/forecast", exchange -> serve(exchange, data, true, "application/json", WeatherServer::openWeather));
        server.createContext("/weathermap", exchange -> serve(exchange, data, false, "image/png", WeatherServer::map));
        server.start();
        return server;
    }

    /** 400 without lat or lon; 404 when placeOnly and they are not the data file's place. */
    private static void serve(HttpExchange exchange, Properties data, boolean placeOnly, String type, Page page) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        byte[] body = new byte[0];
        int status = 200;
        if (!query.containsKey("lat") || !query.containsKey("lon")) {
            status = 400;
        } else {
            double lat = Double.parseDouble(query.get("lat"));
            double lon = Double.parseDouble(query.get("lon"));
            if (placeOnly && (lat != Double.parseDouble(data.getProperty("lat")) || lon != Double.parseDouble(data.getProperty("lon")))) {
                status = 404;
            } else {
                body = page.make(data, lat, lon);
                exchange.getResponseHeaders().set("Content-Type", type);
            }
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Day n of the data file (0 is today): condition code, high, low, description. */
    private static String[] day(Properties data, int n) {
        return data.getProperty("day" + n).split(",", 4);
    }

    /** Seconds since the epoch of that hour, local time, on day n. */
    private static long epoch(int n, int hour) {
        return LocalDate.now().plusDays(n).atTime(hour, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    private static byte[] yahoo(Properties data, double lat, double lon) {
        StringBuilder json = new StringBuilder();
        json.append(String.format(Locale.ROOT,
                "{\"current_observation\":{\"pubDate\":%d,\"condition\":{\"code\":%s,\"temperature\":%s},"
                        + "\"atmosphere\":{\"humidity\":%s},\"wind\":{\"speed\":%s}},\"forecasts\":[",
                System.currentTimeMillis() / 1000, data.getProperty("code"), data.getProperty("temperature"),
                data.getProperty("humidity"), data.getProperty("wind")));
        for (int n = 0; n < 5; n++) {
            String[] day = day(data, n);
            json.append(String.format(Locale.ROOT, "%s{\"date\":%d,\"code\":%s,\"high\":%s,\"low\":%s}",
                    n == 0 ? "" : ",", epoch(n, 0), day[0], day[1], day[2]));
        }
        return json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Every 3 hours of the five days: the low at 06:00, the high at 15:00, straight lines between. */
    private static byte[] openWeather(Properties data, double lat, double lon) {
        StringBuilder json = new StringBuilder("{\"list\":[");
        for (int n = 0; n < 5; n++) {
            String[] day = day(data, n);
            double high = Double.parseDouble(day[1]);
            double low = Double.parseDouble(day[2]);
            String description = day[3].trim().replace("\\", "\\\\").replace("\"", "\\\"");
            for (int hour = 0; hour < 24; hour += 3) {
                double rise = hour < 6 ? (6 - hour) / 15.0 : hour <= 15 ? (hour - 6) / 9.0 : (30 - hour) / 15.0;
                json.append(String.format(Locale.ROOT, "%s{\"dt\":%d,\"main\":{\"temp\":%.1f},\"weather\":[{\"description\":\"%s\"}]}",
                        n + hour == 0 ? "" : ",", epoch(n, hour), low + (high - low) * rise, description));
            }
        }
        return json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A 480x360 map of the world whose only drawing is a mark at lat, lon. */
    private static byte[] map(Properties data, double lat, double lon) throws IOException {
        BufferedImage image = new BufferedImage(480, 360, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xBBDEFB));
        g.fillRect(0, 0, 480, 360);
        g.setColor(Color.RED);
        g.fillOval((int) ((lon + 180) / 360 * 480) - 6, (int) ((90 - lat) / 180 * 360) - 6, 12, 12);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
