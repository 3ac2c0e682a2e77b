// Stands in for the station's backend (no server can be had here): a small working HTTP server on a
// free loopback port that answers every call the app makes (RadioApi's .php endpoints, the config,
// live-info, week-info, rewind list, short-link call, and the live and rewind audio). The app keeps its
// host names in string resources; useAsProxy() points the JVM's http proxy at this server, so requests
// arrive in proxy form and are routed on their path alone. It keeps what it is sent while it runs.
//
// Run it alone: java -cp <classes>:<classpath> server.StationServer [port]
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StationServer {

    /** One uploaded file of a multipart request. */
    public static final class Upload {
        public final String name, fileName, contentType;
        public final byte[] data;

        Upload(String name, String fileName, String contentType, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    /** One feedback as submitFeedBack.php received it. */
    public static final class Feedback {
        public final long userId;
        public final Map<String, String> fields;
        public final List<Upload> files;

        Feedback(long userId, Map<String, String> fields, List<Upload> files) {
            this.userId = userId;
            this.fields = Collections.unmodifiableMap(fields);
            this.files = Collections.unmodifiableList(files);
        }

        public String field(String name) {
            return fields.get(name);
        }

        public List<Upload> files(String namePrefix) {
            List<Upload> list = new ArrayList<>();
            for (Upload u : files) if (u.name.startsWith(namePrefix)) list.add(u);
            return list;
        }
    }

    private static final Pattern LIVE_STREAM = Pattern.compile(".*?(aacsblow|low|med|high)$");
    private static final Pattern REWIND_FILE = Pattern.compile("/rewind/(\\w+)/(\\d+)\\.mp3");
    private static final Pattern REWIND_LIST = Pattern.compile("/format/(\\w+)/(\\w+)/(\\w+)/?");
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    private final HttpServer http;
    private final ExecutorService executor;
    private volatile boolean running = true;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Long> userIds = new ConcurrentHashMap<>();
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final Map<Long, Boolean> notificationSwitches = new ConcurrentHashMap<>();
    private final List<Feedback> feedbacks = new CopyOnWriteArrayList<>();
    private final Map<String, String> shortLinks = new ConcurrentHashMap<>();
    private final Map<Integer, List<JsonObject>> notifications = new ConcurrentHashMap<>();
    private final AtomicLong nextUserId = new AtomicLong(1000);
    private final AtomicInteger activeStreams = new AtomicInteger();

    private StationServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "station-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        long now = System.currentTimeMillis();
        for (int station : new int[]{Seed.MAIN, Seed.QURAN}) {
            notifications.put(station, new CopyOnWriteArrayList<>(Seed.notifications(station, now)));
        }
    }

    /** Starts a server on a free loopback port. */
    public static StationServer start() {
        return start(0);
    }

    public static StationServer start(int port) {
        try {
            StationServer server = new StationServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("station server could not start", e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Sends every plain-http request of this JVM through this server, localhost included. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostName());
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("http.nonProxyHosts", "");
    }

    /** Ends open streams, closes the port, and takes the proxy setting back if it was this server's. */
    public void stop() {
        running = false;
        http.stop(0);
        executor.shutdownNow();
        if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
        }
    }

    // ---- state a test can read ----

    /** Every request received, as "METHOD path?query", in arrival order. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Whether a request whose path contains pathPart has reached the server. */
    public boolean received(String pathPart) {
        for (String r : requests) if (r.contains(pathPart)) return true;
        return false;
    }

    /** The userIds handed out, by the instance_id (device) they were given to. */
    public Map<String, Long> userIds() {
        return new LinkedHashMap<>(userIds);
    }

    /** The push tokens stored, with the userId each belongs to. */
    public Map<String, Long> tokens() {
        return new LinkedHashMap<>(tokens);
    }

    /** Notification switch per userId, as toggleNotificationForUser.php last set it. */
    public Map<Long, Boolean> notificationSwitches() {
        return new LinkedHashMap<>(notificationSwitches);
    }

    public List<Feedback> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** Short link to the long link it stands for. */
    public Map<String, String> shortLinks() {
        return new LinkedHashMap<>(shortLinks);
    }

    /** Live streams being served right now. */
    public int activeStreams() {
        return activeStreams.get();
    }

    // ---- routing ----

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getPath() == null ? "" : uri.getPath();
        String line = ex.getRequestMethod() + " " + path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        requests.add(line);
        int status;
        try {
            status = route(ex, path);
        } catch (IOException e) {
            status = -1; // the client went away
        } catch (RuntimeException e) {
            status = error(ex, 400, "bad request: " + e);
        }
        System.out.println("[station-server] " + line + " -> " + (status < 0 ? "closed by the client" : status));
        ex.close();
    }

    private int route(HttpExchange ex, String path) throws IOException {
        String p = path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
        if (p.endsWith("/pullNotification.php")) return pullNotification(ex);
        if (p.endsWith("/toggleNotificationForUser.php")) return toggleNotification(ex);
        if (p.endsWith("/getTokenFromUser.php")) return getTokenFromUser(ex);
        if (p.endsWith("/loadProgramNames.php")) return json(ex, 200, Seed.programNames());
        if (p.endsWith("/submitFeedBack.php")) return submitFeedback(ex);
        if (p.equals("/config.json")) return json(ex, 200, Seed.config());
        if (p.endsWith("/live-info")) return json(ex, 200, Seed.liveInfo(station(ex, p), Seed.now()));
        if (p.endsWith("/week-info") || p.endsWith("/week-info-trim")) return json(ex, 200, Seed.weekInfo(station(ex, p), Seed.now()));
        if (p.equals("/v1/shortLinks")) return shortLink(ex);
        if (p.startsWith("/s/")) return followShortLink(ex, p);
        if (REWIND_LIST.matcher(p).matches() || p.endsWith("/rewind-refresh")) {
            return json(ex, 200, Seed.rewindShows(station(ex, p), Seed.now(), baseUrl(ex)));
        }
        Matcher m = REWIND_FILE.matcher(p);
        if (m.matches()) return rewindFile(ex, m.group(1), Long.parseLong(m.group(2)));
        if (p.startsWith("/files/") && p.endsWith(".mp3")) return bytes(ex, 200, "audio/mpeg", Audio.file(64, 20));
        if (p.startsWith("/images/") && p.endsWith(".png")) return bytes(ex, 200, "image/png", PNG);
        if (p.endsWith("/desktop.php")) return livePage(ex, p);
        m = LIVE_STREAM.matcher(p);
        if (!ex.getRequestMethod().equals("POST") && m.matches()) return liveStream(ex, m.group(1));
        return error(ex, 404, "no such endpoint: " + path);
    }

    /** Main unless the host, path or query names the Quran station (its id is 2). */
    private int station(HttpExchange ex, String path) {
        String host = ex.getRequestURI().getHost() != null ? ex.getRequestURI().getHost() : ex.getRequestHeaders().getFirst("Host");
        String query = ex.getRequestURI().getRawQuery();
        boolean quran = path.contains("quran") || (host != null && host.contains("quran"))
                || (query != null && (query.contains("station=quran") || query.contains("stationId=2")));
        return quran ? Seed.QURAN : Seed.MAIN;
    }

    /** The scheme and host the client asked for, so the links it is given come back here as well. */
    private String baseUrl(HttpExchange ex) {
        URI uri = ex.getRequestURI();
        if (uri.getHost() != null) return "http://" + uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "");
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : InetAddress.getLoopbackAddress().getHostName() + ":" + port());
    }

    // ---- RadioApi endpoints ----

    private int pullNotification(HttpExchange ex) throws IOException {
        Map<String, String> f = form(ex);
        if (f == null) return error(ex, 400, "pullNotification.php expects a POST form");
        int station = parseInt(f.get("stationId"));
        List<JsonObject> list = notifications.get(station);
        if (list == null) return error(ex, 404, "unknown stationId: " + f.get("stationId"));
        String base = baseUrl(ex);
        JsonArray out = new JsonArray();
        for (JsonObject n : list) {
            JsonObject o = n.deepCopy();
            for (String key : new String[]{"image_url", "file_url"}) {
                if (o.has(key) && !o.get(key).isJsonNull()) o.addProperty(key, base + o.get(key).getAsString());
            }
            out.add(o);
        }
        return json(ex, 200, out);
    }

    private int toggleNotification(HttpExchange ex) throws IOException {
        Map<String, String> f = form(ex);
        if (f == null) return error(ex, 400, "toggleNotificationForUser.php expects a POST form");
        String enable = f.get("enable");
        if (!"Y".equals(enable) && !"N".equals(enable)) return error(ex, 400, "enable must be Y or N");
        long userId = userFor(f.get("userId"), f.get("instance_id"));
        notificationSwitches.put(userId, "Y".equals(enable));
        String token = f.get("token");
        if (token != null && !token.isEmpty() && !"NA".equals(token)) tokens.put(token, userId);
        JsonObject o = new JsonObject();
        o.addProperty("successFlag", true);
        o.addProperty("userId", userId);
        return json(ex, 200, o);
    }

    private int getTokenFromUser(HttpExchange ex) throws IOException {
        Map<String, String> f = form(ex);
        if (f == null) return error(ex, 400, "getTokenFromUser.php expects a POST form");
        String token = f.get("token");
        if (token == null || token.isEmpty()) return error(ex, 400, "token is missing");
        long userId = tokens.containsKey(token) && parseLong(f.get("userId")) <= 0
                ? tokens.get(token) : userFor(f.get("userId"), f.get("instance_id"));
        if (!"NA".equals(token)) tokens.put(token, userId);
        notificationSwitches.putIfAbsent(userId, true);
        JsonObject o = new JsonObject();
        o.addProperty("successFlag", true);
        o.addProperty("userId", userId);
        return json(ex, 200, o);
    }

    private int submitFeedback(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (!"POST".equals(ex.getRequestMethod()) || type == null || !type.startsWith("multipart/")) {
            return error(ex, 400, "submitFeedBack.php expects a multipart POST");
        }
        Map<String, String> fields = new LinkedHashMap<>();
        List<Upload> files = new ArrayList<>();
        Multipart.parse(type, ex.getRequestBody().readAllBytes(), fields, files);
        long userId = userFor(fields.get("userId"), fields.get("instance_id"));
        feedbacks.add(new Feedback(userId, fields, files));
        JsonObject o = new JsonObject();
        o.addProperty("successFlag", true);
        o.addProperty("userId", userId);
        return json(ex, 200, o);
    }

    /** The userId the request names when it is a positive number, else the device's, else a new one. */
    private long userFor(String userId, String instanceId) {
        long id = parseLong(userId);
        String device = instanceId == null || instanceId.isEmpty() ? "NA" : instanceId;
        if (id > 0) {
            userIds.putIfAbsent(device, id);
            return id;
        }
        return userIds.computeIfAbsent(device, k -> nextUserId.incrementAndGet());
    }

    // ---- GET-by-URL calls ----

    private int shortLink(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) return error(ex, 400, "shortLinks expects a POST");
        JsonElement body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JsonObject info = body.isJsonObject() ? body.getAsJsonObject().getAsJsonObject("dynamicLinkInfo") : null;
        if (info == null || !info.has("link")) return error(ex, 400, "dynamicLinkInfo.link is missing");
        // The short link is built under this server's own address, any API key and the request's
        // domainUriPrefix are ignored, and only shortLink is answered; Firebase Dynamic Links,
        // unlike this stub, requires a key query parameter, builds the link under domainUriPrefix
        // and also returns previewLink.
        String shortLink = baseUrl(ex) + "/s/" + (shortLinks.size() + 1);
        shortLinks.put(shortLink, info.get("link").getAsString());
        JsonObject o = new JsonObject();
        o.addProperty("shortLink", shortLink);
        return json(ex, 200, o);
    }

    private int followShortLink(HttpExchange ex, String path) throws IOException {
        for (Map.Entry<String, String> e : shortLinks.entrySet()) {
            if (e.getKey().endsWith(path)) {
                ex.getResponseHeaders().set("Location", e.getValue());
                ex.sendResponseHeaders(302, -1);
                return 302;
            }
        }
        return error(ex, 404, "no such short link: " + path);
    }

    private int livePage(HttpExchange ex, String path) throws IOException {
        int station = station(ex, path);
        Seed.Show show = Seed.showAt(station, Seed.now());
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Live</title></head><body>"
                + "<h1>" + (station == Seed.QURAN ? "Quran Station" : "Main Station") + "</h1>"
                + "<p>Now: " + show.program.name + " (" + Seed.TIME.format(show.start) + " - " + Seed.TIME.format(show.end) + ")</p>"
                + "</body></html>";
        return bytes(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- audio ----

    private int liveStream(HttpExchange ex, String quality) throws IOException {
        boolean aac = quality.equals("aacsblow");
        int kbps = quality.equals("high") ? 128 : quality.equals("med") ? 64 : 32;
        ex.getResponseHeaders().set("Content-Type", aac ? "audio/aac" : "audio/mpeg");
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(200, -1);
            return 200;
        }
        ex.sendResponseHeaders(200, 0); // chunked: no length
        activeStreams.incrementAndGet();
        try (OutputStream out = ex.getResponseBody()) {
            Audio.stream(out, aac, kbps, () -> running);
        } finally {
            activeStreams.decrementAndGet();
        }
        return 200;
    }

    private int rewindFile(HttpExchange ex, String stationKey, long instanceId) throws IOException {
        int station = stationKey.equals("quran") ? Seed.QURAN : stationKey.equals("main") ? Seed.MAIN : 0;
        Seed.Show show = Seed.showById(station, instanceId);
        if (station != 0 && instanceId == Seed.COURSE_DATE) return bytes(ex, 200, "audio/mpeg", Audio.file(64, 60));
        if (show == null || show.end.isAfter(Seed.now())) return error(ex, 404, "no recording for show " + instanceId);
        return bytes(ex, 200, "audio/mpeg", Audio.file(64, 60));
    }

    // ---- answers ----

    /** Answers the bytes, or the part a "Range: bytes=N-" header asks for. */
    private int bytes(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        int from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (status == 200 && range != null && range.matches("bytes=\\d+-\\d*")) {
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            if (from >= data.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                ex.sendResponseHeaders(416, -1);
                return 416;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length - from));
            ex.sendResponseHeaders(status, -1);
            return status;
        }
        ex.sendResponseHeaders(status, data.length - from);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data, from, data.length - from);
        }
        return status;
    }

    private int json(HttpExchange ex, int status, JsonElement body) throws IOException {
        return bytes(ex, status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private int error(HttpExchange ex, int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        o.addProperty("status", status);
        try {
            return json(ex, status, o);
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    /** The url-encoded fields of a POST form, or null for any other request. */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (!"POST".equals(ex.getRequestMethod()) || type == null || !type.startsWith("application/x-www-form-urlencoded")) {
            return null;
        }
        Map<String, String> fields = new LinkedHashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            fields.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static long parseLong(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int parseInt(String s) {
        return (int) parseLong(s);
    }

    /** Runs the server alone until the process is ended; prints the port to use as the http proxy. */
    public static void main(String[] args) throws InterruptedException {
        StationServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Station server listening on " + InetAddress.getLoopbackAddress().getHostName() + ":" + server.port());
        System.out.println("Try: curl -x http://" + InetAddress.getLoopbackAddress().getHostName() + ":" + server.port()
                + " http://api.tunewave.example/config.json");
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }
}
