// Stand-in for the paywall SDK's backend (io.fenteno: a subscription and billing service, not rebuilt), on 127.0.0.1 over plain HTTP.
package paywall.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves what the SDK asks for from a data folder (stubs/paywall-data):
 * <ul>
 * <li>GET configuration: configuration.json (settings, products and their plans, campaigns, triggers);</li>
 * <li>GET presentations/?name=value&amp;...: presentations/&lt;name&gt;/&lt;value&gt;.json for the first query parameter that
 * has such a file, e.g. presentations/placement_id/onboarding.json, presentations/presentation_id/&lt;vendor id&gt;.json, or
 * a flow's next step as presentations/from_step_id/&lt;the step it comes from&gt;.json; 404 when none has;</li>
 * <li>GET users/subscriptions: subscriptions.json (the user's subscriptions, expired ones and non-consumables).</li>
 * </ul>
 * It records every request and the body of every event (POST events), and logs them.
 * <p>
 * It validates no receipt and no web checkout, so purchases stay unpaid: POST receipts answers 402; a web checkout receipt is
 * created as PENDING and checking it answers FAILED.
 */
public final class PaywallBackendStandIn {

    private final Path dataDir;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "paywall-backend-stand-in");
        t.setDaemon(true);
        return t;
    });
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextReceipt = new AtomicInteger(1);

    private PaywallBackendStandIn(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts a stand-in on 127.0.0.1:port (0 = any free port) serving the data folder. */
    public static PaywallBackendStandIn start(int port, Path dataDir) throws IOException {
        return new PaywallBackendStandIn(port, dataDir);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** "http://127.0.0.1:PORT/", the value for fenteno.paywallUrl. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** "METHOD /path?query STATUS" of every request in the order answered. */
    public List<String> requests() {
        return Collections.unmodifiableList(requests);
    }

    /** The JSON bodies of the events received, in order. */
    public List<String> events() {
        return Collections.unmodifiableList(events);
    }

    /** Usage: PaywallBackendStandIn [port (default 8080, the SDK's default)] [data folder (default stubs/paywall-data)] */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path dataDir = Paths.get(args.length > 1 ? args[1] : "stubs/paywall-data");
        System.out.println("paywall backend stand-in at " + start(port, dataDir).baseUrl() + " (data " + dataDir.toAbsolutePath() + ")");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            String query = exchange.getRequestURI().getRawQuery();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String[] reply = route(method, path, query, body);
            String line = method + " /" + path + (query == null ? "" : "?" + query) + " " + reply[0];
            requests.add(line);
            System.out.println("paywall stand-in: " + line + (body.isEmpty() ? "" : " " + body));
            byte[] bytes = reply[1].getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(Integer.parseInt(reply[0]), bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            exchange.close();
        }
    }

    /** Returns {status, JSON body}. */
    private String[] route(String method, String path, String query, String body) throws IOException {
        boolean get = "GET".equals(method);
        if (get && path.equals("configuration")) return file("configuration.json");
        if (get && path.equals("users/subscriptions")) return file("subscriptions.json");
        if (get && path.equals("presentations")) {
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] nv = pair.split("=", 2);
                String name = "presentations/" + URLDecoder.decode(nv[0], StandardCharsets.UTF_8) + "/"
                        + URLDecoder.decode(nv.length == 2 ? nv[1] : "", StandardCharsets.UTF_8) + ".json";
                if (!name.contains("..") && Files.isRegularFile(dataDir.resolve(name))) return file(name);
            }
            return error(404, "no presentation for these parameters");
        }
        if ("POST".equals(method) && path.equals("events")) {
            events.add(body);
            return new String[] {"200", "{\"unacknowledged_events_count\":0,\"unacknowledged_events\":[]}"};
        }
        if ("POST".equals(method) && path.equals("receipts")) return error(402, "the stand-in validates no receipt");
        if (path.startsWith("web-checkout/") && path.endsWith("/receipts") && "POST".equals(method)) {
            return receipt("standin-receipt-" + nextReceipt.getAndIncrement(), "PENDING");
        }
        if (get && path.matches("web-checkout/[^/]+/receipts/[^/]+")) {
            return receipt(path.substring(path.lastIndexOf('/') + 1), "FAILED");
        }
        return error(404, "not found");
    }

    private String[] file(String name) throws IOException {
        Path file = dataDir.resolve(name);
        if (!Files.isRegularFile(file)) return error(404, name + " is not in the data folder");
        return new String[] {"200", Files.readString(file)};
    }

    private static String[] receipt(String id, String status) {
        String error = "FAILED".equals(status) ? ",\"error_message\":\"the stand-in validates no web checkout\"" : "";
        return new String[] {"200", "{\"receipt\":{\"id\":\"" + id + "\",\"validation_status\":\"" + status + "\"" + error + "}}"};
    }

    private static String[] error(int status, String message) {
        return new String[] {String.valueOf(status), "{\"code\":\"stand-in\",\"message\":\"" + message + "\"}"};
    }
}
