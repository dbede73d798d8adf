/*
 * Stand-in (stubs/): one local HTTP server on 127.0.0.1 for the outside services that the app talks
 * to and that can't be reached here (news, tweets and headlines, weather, the flatbuffer request
 * server, the ad-position server, plain files). Each service is its own handler in this package and
 * answers from the request and from the data files in the folder it is given; the .prop settings
 * shipped in the app's assets point at PORT. Not part of the app.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class LocalServer {
    public static final int PORT = 18080;
    public static final String BASE_URL = "http://127.0.0.1:" + PORT;

    private static LocalServer instance;

    private final HttpServer server;
    private volatile File dataDir;
    private final Map<String, AtomicInteger> counts = new ConcurrentHashMap<>();

    private LocalServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        // Services, one context each.
        route("/flat", new FlatRequestService(this));
        route("/adpos", new AdPositionService(this));
        route("/feed", new NewsFeedService(this));
        route("/news", new NewsService(this));
        route("/weather", new WeatherService(this));
        route("/files", new FileService(this));
        route("/download", new DownloadService(this));
    }

    /** Starts the server once per process; later calls only point it at another data folder. */
    public static synchronized LocalServer start(File dataDir) throws IOException {
        if (instance == null) {
            instance = new LocalServer(dataDir);
            instance.server.start();
        } else {
            instance.dataDir = dataDir;
        }
        return instance;
    }

    /** The data file a service answers from: dataDir/name. */
    public File dataFile(String name) {
        return new File(dataDir, name);
    }

    /** How many requests reached the context (for tests that check a cache was used). */
    public int requestCount(String context) {
        AtomicInteger c = counts.get(context);
        return c == null ? 0 : c.get();
    }

    public void resetCounts() {
        counts.clear();
    }

    private void route(final String context, final HttpHandler handler) {
        server.createContext(context, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                counts.computeIfAbsent(context, k -> new AtomicInteger()).incrementAndGet();
                try {
                    handler.handle(exchange);
                } catch (RuntimeException e) {
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
                } finally {
                    exchange.close();
                }
            }
        });
    }

    public static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(code, head ? -1 : (body.length == 0 ? -1 : body.length));
        if (!head && body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.flush();
        }
    }
}
