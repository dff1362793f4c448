// Stand-in for the app's API and image server (not available here): a small loopback HTTP
// server (JDK com.sun.net.httpserver + Gson) answering the four requests WebInterface builds
// (search, asset list, coin history, realtime) and the coin icon URLs, all computed from the
// made-up coins in coins.json next to this file.
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.MathContext;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class ApiStubServer {

    public static final int DEFAULT_PORT = 18089;

    // Anchor periods for priceAt, shortest first, and their ages in seconds.
    private static final String[] PERIODS = {"1H", "1D", "7D", "30D", "90D", "180D", "365D", "3Y", "5Y"};
    private static final long DAY = 86400L;
    private static final long[] PERIOD_SECONDS = {3600L, DAY, 7 * DAY, 30 * DAY, 90 * DAY, 180 * DAY,
            365 * DAY, 3 * 365 * DAY, 5 * 365 * DAY};

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final List<JsonObject> coins;
    private final byte[] png;

    private ApiStubServer(HttpServer server, ExecutorService executor, List<JsonObject> coins, byte[] png) {
        this.server = server;
        this.executor = executor;
        this.coins = coins;
        this.png = png;
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port, see port()). */
    public static ApiStubServer start(int port) throws IOException {
        List<JsonObject> coins = loadCoins();
        byte[] png = makePng();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "apistub");
            t.setDaemon(true);
            return t;
        });
        ApiStubServer stub = new ApiStubServer(http, executor, coins, png);
        http.createContext("/", stub::handle);
        http.setExecutor(executor);
        http.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ApiStubServer stub = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
        System.out.println("apistub listening on http://127.0.0.1:" + stub.port() + "/");
        Thread.currentThread().join();
    }

    // ---- data ----

    // Reads coins.json from the class path (apistub/coins.json), else from stubs/apistub/ on disk.
    private static List<JsonObject> loadCoins() throws IOException {
        InputStream in = ApiStubServer.class.getResourceAsStream("coins.json");
        if (in == null) {
            in = Files.newInputStream(Paths.get("stubs", "apistub", "coins.json"));
        }
        List<JsonObject> list = new ArrayList<>();
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            for (JsonElement e : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("coins")) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private static byte[] makePng() throws IOException {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int orange = new Color(0xF7, 0x93, 0x1A).getRGB();
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                img.setRGB(x, y, orange);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private JsonObject findCoin(String symbol) {
        for (JsonObject c : coins) {
            if (c.get("symbol").getAsString().equalsIgnoreCase(symbol)) {
                return c;
            }
        }
        return null;
    }

    private static Double number(JsonObject coin, String field) {
        JsonElement e = coin.get(field);
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber() ? e.getAsDouble() : null;
    }

    /**
     * Price at unix second t: the price (now - period) ago is price * 100 / (100 + change) for each
     * period; linear in time between those anchors and now; the oldest anchor's price before it.
     */
    static double priceAt(JsonObject coin, long t, long now) {
        double price = number(coin, "last_price_usd");
        long age = now - t;
        if (age <= 0) {
            return price;
        }
        long prevAge = 0;
        double prevPrice = price;
        for (int i = 0; i < PERIODS.length; i++) {
            Double change = number(coin, "price_change_" + PERIODS[i] + "_percent");
            if (change == null || change <= -100) {
                continue;
            }
            double anchor = price * 100 / (100 + change);
            if (age <= PERIOD_SECONDS[i]) {
                double f = (double) (age - prevAge) / (PERIOD_SECONDS[i] - prevAge);
                return prevPrice + (anchor - prevPrice) * f;
            }
            prevAge = PERIOD_SECONDS[i];
            prevPrice = anchor;
        }
        return prevPrice;
    }

    // n points evenly spaced from start to end (unix seconds), ascending, as [[t, price], ...].
    private static JsonArray series(JsonObject coin, long start, long end, int n, long now) {
        JsonArray points = new JsonArray();
        if (end < start || n < 1) {
            return points;
        }
        n = (int) Math.min(n, end - start + 1);
        for (int i = 0; i < n; i++) {
            long t = n == 1 ? end : start + Math.round((double) (end - start) * i / (n - 1));
            JsonArray p = new JsonArray();
            p.add(t);
            p.add(new BigDecimal(priceAt(coin, t, now)).round(new MathContext(10)).doubleValue());
            points.add(p);
        }
        return points;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            List<String> seg = new ArrayList<>();
            for (String s : ex.getRequestURI().getRawPath().split("/")) {
                if (!s.isEmpty()) {
                    seg.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
                }
            }
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String path = String.join("/", seg);
            long now = System.currentTimeMillis() / 1000L;

            if (path.equals("api/v1/search")) {
                search(ex, q);
            } else if (path.equals("api/v1/assets/get_asset_list")) {
                assetList(ex, q, now);
            } else if (seg.size() == 7 && path.startsWith("api/coincodex/get_coin_history/")) {
                history(ex, seg.get(3), seg.get(4), seg.get(5), seg.get(6), now);
            } else if (seg.size() == 4 && path.startsWith("api/coincodexcoins/get_coin_realtime/")) {
                realtime(ex, seg.get(3), now);
            } else if (seg.size() >= 2 && seg.get(0).equals("images")) {
                send(ex, 200, "image/png", png);
            } else {
                sendError(ex, 404, "unknown path: " + ex.getRequestURI().getPath());
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendError(ex, 500, "server error: " + e);
        } finally {
            ex.close();
        }
    }

    // GET /api/v1/search?search=TEXT&limit=N -> {"crypto": [...]}
    private void search(HttpExchange ex, Map<String, String> q) throws IOException {
        String text = q.getOrDefault("search", "").toLowerCase(Locale.ROOT);
        int limit = intParam(q, "limit", Integer.MAX_VALUE);
        JsonArray found = new JsonArray();
        for (JsonObject c : coins) {
            if (found.size() >= limit) {
                break;
            }
            String name = c.get("name").getAsString().toLowerCase(Locale.ROOT);
            String symbol = c.get("symbol").getAsString().toLowerCase(Locale.ROOT);
            if (name.contains(text) || symbol.contains(text)) {
                JsonObject o = new JsonObject();
                for (String f : new String[] {"symbol", "display_symbol", "name", "slug", "image_id",
                        "price_change_1D_percent", "last_price_usd"}) {
                    o.add(f, c.get(f));
                }
                o.addProperty("display", "true");
                found.add(o);
            }
        }
        JsonObject body = new JsonObject();
        body.add("crypto", found);
        sendJson(ex, 200, body);
    }

    // GET /api/v1/assets/get_asset_list?order_by=F&order_direction=desc|asc&limit=N&offset=K
    //     &select_bysymbol=A,B&include=chart_1D -> {"data": [...]}
    private void assetList(HttpExchange ex, Map<String, String> q, long now) throws IOException {
        Set<String> wanted = new HashSet<>();
        for (String s : q.getOrDefault("select_bysymbol", "").split(",")) {
            if (!s.trim().isEmpty()) {
                wanted.add(s.trim().toUpperCase(Locale.ROOT));
            }
        }
        String direction = q.getOrDefault("order_direction", "desc");
        int limit = intParam(q, "limit", Integer.MAX_VALUE);
        int offset = Math.max(1, intParam(q, "offset", 1));
        boolean chart = q.getOrDefault("include", "").contains("chart_1D");

        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : coins) {
            if (wanted.isEmpty() || wanted.contains(c.get("symbol").getAsString().toUpperCase(Locale.ROOT))) {
                list.add(c);
            }
        }
        String field = q.get("order_by");
        if (field != null && !field.isEmpty()) {
            list.sort(byField(field, direction.equals("desc")));
        }

        JsonArray data = new JsonArray();
        for (int i = offset - 1; i < list.size() && data.size() < limit; i++) {
            JsonObject c = list.get(i).deepCopy();
            if (chart) {
                JsonObject includes = new JsonObject();
                includes.add("chart_1D", series(list.get(i), now - DAY, now, 97, now)); // every 15 min
                c.add("includes", includes);
            }
            data.add(c);
        }
        JsonObject body = new JsonObject();
        body.add("data", data);
        sendJson(ex, 200, body);
    }

    // Numbers compare as numbers, anything else as text; coins without the field go last.
    private static Comparator<JsonObject> byField(String field, boolean desc) {
        return (a, b) -> {
            JsonElement x = a.get(field);
            JsonElement y = b.get(field);
            boolean xMissing = x == null || x.isJsonNull();
            boolean yMissing = y == null || y.isJsonNull();
            if (xMissing || yMissing) {
                return Boolean.compare(xMissing, yMissing);
            }
            Double xn = number(a, field);
            Double yn = number(b, field);
            int cmp = xn != null && yn != null ? Double.compare(xn, yn)
                    : x.toString().compareToIgnoreCase(y.toString());
            return desc ? -cmp : cmp;
        };
    }

    // GET /api/coincodex/get_coin_history/SYMBOL/START/END/SAMPLES -> {"SYMBOL": [[t, price], ...]}
    private void history(HttpExchange ex, String symbol, String startDate, String endDate, String samples,
                         long now) throws IOException {
        JsonObject coin = findCoin(symbol);
        if (coin == null) {
            sendError(ex, 404, "unknown symbol: " + symbol);
            return;
        }
        long start = LocalDate.parse(startDate).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
        long end = LocalDate.parse(endDate).plusDays(1).atStartOfDay(ZoneOffset.UTC).toEpochSecond() - 1;
        JsonObject body = new JsonObject();
        body.add(coin.get("symbol").getAsString(), series(coin, start, Math.min(end, now), Integer.parseInt(samples), now));
        sendJson(ex, 200, body);
    }

    // GET /api/coincodexcoins/get_coin_realtime/SYMBOL -> [[t, price], ...] over the last hour
    private void realtime(HttpExchange ex, String symbol, long now) throws IOException {
        JsonObject coin = findCoin(symbol);
        if (coin == null) {
            sendError(ex, 404, "unknown symbol: " + symbol);
            return;
        }
        sendJson(ex, 200, series(coin, now - 3600, now, 61, now)); // one a minute
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            map.putIfAbsent(key, value);
        }
        return map;
    }

    private static int intParam(Map<String, String> q, String name, int def) {
        String v = q.get(name);
        return v == null || v.isEmpty() ? def : Integer.parseInt(v);
    }

    private static void sendError(HttpExchange ex, int status, String message) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        sendJson(ex, status, body);
    }

    private static void sendJson(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }
}
