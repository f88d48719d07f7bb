/*
 * Stand-in for the score feed servers (ws.scorefeed.example, ws.scoreservice.example and the host
 * that the translations and bios URLs name) and the tracking hosts, which can't be had here.
 *
 * The app reaches it as an HTTP proxy: start() sets the JVM's http.proxyHost/http.proxyPort, so
 * every URL in the code stays as it is. Feeds are answered from the XML files under stubs/feeds:
 * the record of /.../<Feed>.aspx?a=1&b=2 is stubs/feeds/<Feed>/1_2.xml (the values of its query
 * parameters in request order, less those in IGNORED), or stubs/feeds/<Feed>.xml when it has none.
 * The feeds in ENCRYPTED are sent through the app's own CryptRoutines.Encrypt, the feed protocol's
 * cipher. Any other path is a file under stubs/feeds/files (images, draw PDFs). Anything else: 404.
 * The tracking hosts are answered by Tracking, below.
 */
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import zendalix.live.utils.CryptRoutines;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedServer {
    /** Query parameters that do not pick a record. */
    static final Set<String> IGNORED = Set.of("auth", "wkno");
    /** Feeds whose body the real server encrypts. */
    static final Set<String> ENCRYPTED = Set.of("GetLiveMatchesPerTournament", "GetCompResPerDateSeq", "GetMatchStats");

    private static HttpServer server;

    final Path root;

    FeedServer(Path root) {
        this.root = root;
    }

    /** Starts the server once per JVM and points the JVM's HTTP proxy at it; returns its port. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            Path root = Paths.get(System.getProperty("project.basedir", "."), "stubs", "feeds");
            FeedServer feeds = new FeedServer(root);
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", feeds::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "feed-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            Tracking.start();
        }
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            Response response = answer(uri.getPath(), query(uri.getRawQuery()));
            if (response == null) {
                send(exchange, 404, "text/plain", ("Not found: " + uri).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, response.type, response.body);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    static final class Response {
        final String type;
        final byte[] body;

        Response(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    /** The answer for a path and its query parameters, or null when the server holds none. */
    Response answer(String path, Map<String, String> params) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.endsWith(".aspx") || path.startsWith("/api/")) {
            String feed = name.replace(".aspx", "");
            String xml = params.containsKey("fR") || params.containsKey("fromRank") ? rankingRange(feed, params) : record(feed, params);
            if (xml == null) return null;
            if (ENCRYPTED.contains(feed)) xml = new CryptRoutines().Encrypt(xml);
            return new Response("text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
        }
        Path file = root.resolve("files").resolve(path.substring(1));
        if (!Files.isRegularFile(file)) return null;
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
        return new Response(type, Files.readAllBytes(file));
    }

    /** The XML record that the parameters pick, or null. */
    String record(String feed, Map<String, String> params) throws IOException {
        List<String> key = new ArrayList<>();
        for (Map.Entry<String, String> p : params.entrySet()) {
            if (!IGNORED.contains(p.getKey())) key.add(p.getValue());
        }
        Path file = key.isEmpty() ? root.resolve(feed + ".xml") : root.resolve(feed).resolve(String.join("_", key) + ".xml");
        if (!Files.isRegularFile(file)) return null;
        return Files.readString(file);
    }

    /**
     * A ranking feed (fR/tR, or fromRank/toRank for the api/Mobile ones): the rows of stubs/feeds/<Feed>.xml
     * whose rank is in that range, under the file's root tag (ranking date and totals); or null.
     */
    String rankingRange(String feed, Map<String, String> params) throws IOException {
        Path file = root.resolve(feed + ".xml");
        if (!Files.isRegularFile(file)) return null;
        int from = Integer.parseInt(params.getOrDefault("fR", params.get("fromRank")));
        int to = Integer.parseInt(params.getOrDefault("tR", params.get("toRank")));
        Pattern row = Pattern.compile("<R(?:D|ankDetail) (?:pos|Rank)=\"\\D*(\\d+)");
        StringBuilder xml = new StringBuilder();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            Matcher m = row.matcher(line);
            if (!m.find() || (Integer.parseInt(m.group(1)) >= from && Integer.parseInt(m.group(1)) <= to)) xml.append(line).append('\n');
        }
        return xml.toString();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return params;
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /**
     * The tracking hosts (Nielsen, analytics): each ping gets 200; the Nielsen host also sets the
     * V5 and IMRID ids, made here, that the request's Cookie header does not carry yet. These
     * services name the header "Set-Cookie" and the app looks for that exact name, but HttpServer
     * writes "Set-cookie"; so the tracking hosts get a plain socket listener of their own, which
     * this JVM-wide ProxySelector points them at (every other URL keeps http.proxyHost).
     */
    public static final class Tracking extends java.net.ProxySelector implements java.util.function.Supplier<List<String>> {
        static final String NIELSEN = "secure-us.imrworldwide.com", ANALYTICS = "www.google-analytics.com";
        final List<String> pings = new java.util.concurrent.CopyOnWriteArrayList<>();
        final java.net.ProxySelector others = java.net.ProxySelector.getDefault();
        final java.net.Proxy proxy;

        Tracking(java.net.ServerSocket listener) {
            proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, listener.getLocalSocketAddress());
        }

        /**
         * The pings answered, "host request-target" then "Cookie: ..." when one came; tests read it.
         * Each Robolectric sandbox loads this class anew, so they are asked of the JVM's selector.
         */
        @SuppressWarnings("unchecked")
        public static List<String> pings() {
            return ((java.util.function.Supplier<List<String>>) java.net.ProxySelector.getDefault()).get();
        }

        public List<String> get() {
            return pings;
        }

        public List<java.net.Proxy> select(URI uri) {
            return Set.of(NIELSEN, ANALYTICS).contains(uri.getHost()) ? List.of(proxy) : others.select(uri);
        }

        public void connectFailed(URI uri, java.net.SocketAddress address, IOException e) {
            others.connectFailed(uri, address, e);
        }

        static void start() throws IOException {
            java.net.ServerSocket listener = new java.net.ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
            Tracking tracking = new Tracking(listener);
            java.net.ProxySelector.setDefault(tracking);
            Thread thread = new Thread(() -> {
                while (true) {
                    try (java.net.Socket socket = listener.accept()) {
                        tracking.answer(socket);
                    } catch (IOException | RuntimeException e) {
                        // a broken ping: the next one is answered
                    }
                }
            }, "tracking-hosts");
            thread.setDaemon(true);
            thread.start();
        }

        void answer(java.net.Socket socket) throws IOException {
            java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            String target = in.readLine().split(" ")[1], host = "", cookie = null;
            for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) {
                String name = line.substring(0, line.indexOf(':')).trim(), value = line.substring(line.indexOf(':') + 1).trim();
                if (name.equalsIgnoreCase("Host")) host = value.replaceAll(":\\d+$", "");
                if (name.equalsIgnoreCase("Cookie")) cookie = value;
            }
            pings.add(host + " " + target + (cookie == null ? "" : "\nCookie: " + cookie));
            StringBuilder head = new StringBuilder("HTTP/1.1 200 OK\r\nContent-Type: image/gif\r\nContent-Length: 0\r\nConnection: close\r\n");
            if (host.equals(NIELSEN)) {
                Map<String, String> sent = new LinkedHashMap<>();
                for (String part : (cookie == null ? "" : cookie).split(";")) {
                    String[] pair = part.trim().split("=", 2);
                    if (pair.length == 2) sent.put(pair[0], pair[1]);
                }
                java.text.SimpleDateFormat date = new java.text.SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss zzz", java.util.Locale.US);
                date.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
                String expires = date.format(new java.util.Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000));
                for (String id : List.of("V5", "IMRID")) {
                    if (!sent.containsKey(id)) head.append("Set-Cookie: ").append(id).append('=').append(java.util.UUID.randomUUID().toString().replace("-", ""))
                            .append("; expires=").append(expires).append("; domain=.imrworldwide.com; path=/\r\n");
                }
            }
            socket.getOutputStream().write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        }
    }
}
