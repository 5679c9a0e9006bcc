// Stand-in for the app's backends at fixed hosts: the server list (ServerFetcher), the
// geo-IP lookup (IpA) and the speed-test file (FileDownloader), as one small HTTP server that
// listens on 127.0.0.1 only. Point the app at it with the AppPrefs string settings
// "server_list_url", "geo_ip_url" and "speed_test_url" (see serverListUrl(), geoIpUrl(),
// downloadUrl()).
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubBackend {

    public static final String SERVER_LIST_PATH = "/getServerApi";
    public static final String GEO_IP_PATH = "/geoip";
    public static final String DOWNLOAD_PATH = "/download";
    public static final int DEFAULT_DOWNLOAD_SIZE = 512 * 1024;

    private HttpServer server;
    private ExecutorService executor;
    private String baseUrl;
    private int serverListRequests;
    private Map<String, String> lastServerListForm;

    /**
     * Run on its own: {@code java -cp target/classes stub.backend.StubBackend [port]} (default
     * port 8080, 0 picks a free one). Prints the base URL and serves until killed.
     */
    public static void main(String[] args) throws IOException {
        StubBackend backend = new StubBackend();
        String base = backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(base);
        System.out.println("server_list_url = " + backend.serverListUrl());
        System.out.println("geo_ip_url      = " + backend.geoIpUrl());
        System.out.println("speed_test_url  = " + backend.downloadUrl());
    }

    /**
     * Starts listening on 127.0.0.1:port (0 picks a free port) and returns the base URL, e.g.
     * "http://127.0.0.1:41234".
     */
    public synchronized String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext(SERVER_LIST_PATH, this::serverList);
        server.createContext(GEO_IP_PATH, this::geoIp);
        server.createContext(DOWNLOAD_PATH, this::download);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        return baseUrl;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public String serverListUrl() {
        return baseUrl + SERVER_LIST_PATH;
    }

    public String geoIpUrl() {
        return baseUrl + GEO_IP_PATH;
    }

    public String downloadUrl() {
        return baseUrl + DOWNLOAD_PATH;
    }

    /** How many server list requests arrived, refused ones included. */
    public synchronized int getServerListRequests() {
        return serverListRequests;
    }

    /** The form fields of the last server list request (null before the first). */
    public synchronized Map<String, String> getLastServerListForm() {
        return lastServerListForm;
    }

    /**
     * POST form pkn, hl: the server list of servers.json; HTTP 400 without a pkn.
     */
    private void serverList(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        synchronized (this) {
            serverListRequests++;
            lastServerListForm = form;
        }
        String pkn = form.get("pkn");
        if (pkn == null || pkn.isEmpty()) {
            send(exchange, 400, "text/plain", "missing pkn".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/json", readResource("servers.json"));
    }

    /**
     * GET: the caller's address looked up in geoip.tsv, as JSON with ip, latitude, longitude,
     * city, region, country, country_code; HTTP 404 for an address the table lacks.
     */
    private void geoIp(HttpExchange exchange) throws IOException {
        String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
        String table = new String(readResource("geoip.tsv"), StandardCharsets.UTF_8);
        for (String line : table.split("\n")) {
            String[] fields = line.split("\t");
            if (fields.length == 7 && fields[0].equals(ip)) {
                String json = "{\"ip\":\"" + ip + "\",\"latitude\":" + fields[1] + ",\"longitude\":" + fields[2]
                        + ",\"city\":\"" + fields[3] + "\",\"region\":\"" + fields[4] + "\",\"country\":\"" + fields[5]
                        + "\",\"country_code\":\"" + fields[6] + "\"}";
                send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        send(exchange, 404, "text/plain", ("no geo data for " + ip).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * GET ?size=N: N bytes (default DEFAULT_DOWNLOAD_SIZE).
     */
    private void download(HttpExchange exchange) throws IOException {
        String size = parseForm(exchange.getRequestURI().getRawQuery()).get("size");
        send(exchange, 200, "application/octet-stream",
                new byte[size != null ? Integer.parseInt(size) : DEFAULT_DOWNLOAD_SIZE]);
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> form = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    private static byte[] readResource(String name) throws IOException {
        try (InputStream in = StubBackend.class.getResourceAsStream("/stub/backend/" + name)) {
            return readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
