// Stand-in for the replica API server (session, data and download services), its CDN and the Minolix API (GetProfileValues, Report_OpenNewspaper), on 127.0.0.1 over HTTPS.
package replica.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixtazo.minolix_sdk.modules.minolix_api.util.JWE;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the replica API as the SDK speaks it (gaps C1 §1.2): sessions, the content package list, publication lists, download
 * authorization and confirmation, download credentials with a signed cookie, the CDN documents and files, the shelf list; and
 * the Minolix API's GetProfileValues (loggingToken) and Report_OpenNewspaper. Content comes from the data folder
 * (replica-api.json, see {@link StandInCatalog}); sessions, orders, downloads and reports are kept in memory with ids it assigns.
 * <p>
 * It validates no subscription, token or credential: Validate_Subscription and ValidateSubscriptionToken always fail, and
 * Request_Download authorizes only a Free request for a package the data marks free; any other request is refused.
 * <p>
 * HTTPS with the certificate in the data folder (standin-keystore.p12, for 127.0.0.1 and localhost); clients trust it through
 * -Djavax.net.ssl.trustStore=&lt;data folder&gt;/standin-truststore.p12 -Djavax.net.ssl.trustStorePassword=standin.
 */
public final class ReplicaApiStandIn {

    public static final String STORE_PASSWORD = "standin";
    public static final String CDN_COOKIE = "StandInCdnGrant";
    private static final long CDN_COOKIE_SECONDS = 3600;

    private static ReplicaApiStandIn running;

    /** One Report_OpenNewspaper body as received, plus whether its session was known. */
    public static final class Report {
        public final JsonObject body;
        public final boolean knownSession;

        Report(JsonObject body, boolean knownSession) {
            this.body = body;
            this.knownSession = knownSession;
        }
    }

    /** A download the stand-in authorized; status is "authorized" until Confirm_Download sets the client's status. */
    public static final class Download {
        public final int downloadId;
        public final int orderId;
        public final long contentPackageId;
        public final int userId;
        public final String downloadType;
        public volatile String status = "authorized";
        public final List<JsonObject> confirmations = new CopyOnWriteArrayList<>();

        Download(int downloadId, int orderId, long contentPackageId, int userId, String downloadType) {
            this.downloadId = downloadId;
            this.orderId = orderId;
            this.contentPackageId = contentPackageId;
            this.userId = userId;
            this.downloadType = downloadType;
        }
    }

    private static final class Session {
        final int sessionId;
        final int userId;

        Session(int sessionId, int userId) {
            this.sessionId = sessionId;
            this.userId = userId;
        }
    }

    private final StandInCatalog catalog;
    private final HttpsServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "replica-api-stand-in");
        t.setDaemon(true);
        return t;
    });
    private final String baseUrl;
    private final byte[] cookieKey = new byte[32];
    private final Gson gson = new GsonBuilder().serializeNulls().create();

    private final AtomicInteger nextUserId = new AtomicInteger(1001);
    private final AtomicInteger nextSessionId = new AtomicInteger(5001);
    private final AtomicInteger nextOrderId = new AtomicInteger(7001);
    private final AtomicInteger nextDownloadId = new AtomicInteger(9001);
    private final Map<Integer, Session> sessions = new ConcurrentHashMap<>();
    private final Map<Integer, Download> downloads = new ConcurrentHashMap<>();
    private final List<Report> reports = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<Map<String, List<String>>> minolixApiHeaders = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();

    private ReplicaApiStandIn(int port, Path dataDir) throws Exception {
        catalog = new StandInCatalog(dataDir);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = java.nio.file.Files.newInputStream(dataDir.resolve("standin-keystore.p12"))) {
            keyStore.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, STORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, new SecureRandom());
        new SecureRandom().nextBytes(cookieKey);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
        baseUrl = "https://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Starts the stand-in (stopping one already running) on 127.0.0.1:port (0 = any free port) with the data folder and returns
     * its base URL, "https://127.0.0.1:PORT/", to be used as ReplicaApiConfiguration apiUrl.
     */
    public static synchronized String start(int port, Path dataDir) throws Exception {
        stop();
        System.setProperty("java.awt.headless", "true");
        running = new ReplicaApiStandIn(port, dataDir);
        return running.baseUrl;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running.executor.shutdownNow();
            running = null;
        }
    }

    /** The running stand-in, for reading what clients sent. */
    public static synchronized ReplicaApiStandIn get() {
        if (running == null) throw new IllegalStateException("replica API stand-in is not running");
        return running;
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** Report_OpenNewspaper calls in the order received. */
    public List<Report> reports() {
        return Collections.unmodifiableList(reports);
    }

    /** Downloads authorized by Request_Download, by download id. */
    public Map<Integer, Download> downloads() {
        return Collections.unmodifiableMap(downloads);
    }

    /** "METHOD /path HTTPSTATUS" of every request in the order answered. */
    public List<String> requests() {
        return Collections.unmodifiableList(requests);
    }

    /** Request headers of each Minolix API call (GetProfileValues, Report_OpenNewspaper), as sent. */
    public List<Map<String, List<String>>> minolixApiHeaders() {
        return Collections.unmodifiableList(minolixApiHeaders);
    }

    /**
     * Makes every later request whose path (without the leading "/", compared case-insensitively) starts with pathPrefix
     * answer with this HTTP status, e.g. ("cdn/pdf/", 500) or ("Session/SessionService.svc/json/OpenSession", 503); for a
     * test's broken-server case. clearFailures() ends it.
     */
    public void answerWithStatus(String pathPrefix, int status) {
        failures.put(pathPrefix.toLowerCase(), status);
    }

    public void clearFailures() {
        failures.clear();
    }

    /** Usage: ReplicaApiStandIn [port (default 8443)] [data folder (default stubs/replica-api-data)] */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        Path dataDir = Paths.get(args.length > 1 ? args[1] : "stubs/replica-api-data");
        System.out.println("replica API stand-in at " + start(port, dataDir) + " (data " + dataDir.toAbsolutePath() + ")");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- routing

    private static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new HashMap<>();

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = route(exchange);
        } catch (RuntimeException e) {
            reply = text(400, "bad request: " + e);
        }
        try {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + reply.status);
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            for (Map.Entry<String, String> h : reply.headers.entrySet()) {
                exchange.getResponseHeaders().add(h.getKey(), h.getValue());
            }
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        } finally {
            exchange.close();
        }
    }

    private Reply route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] seg = exchange.getRequestURI().getPath().substring(1).split("/");
        String path = String.join("/", seg).toLowerCase();
        boolean post = "POST".equals(method);
        boolean get = "GET".equals(method);
        for (Map.Entry<String, Integer> failure : failures.entrySet()) {
            if (path.startsWith(failure.getKey())) return text(failure.getValue(), "failure set by the test");
        }

        if (post && path.startsWith("session/sessionservice.svc/json/") && seg.length == 4) {
            JsonObject body = JsonParser.parseString(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
            switch (seg[3].toLowerCase()) {
                case "opensession": return json(openSession(body));
                case "validate_subscription":
                case "validatesubscriptiontoken": return json(subscriptionNotValidated());
                case "request_download": return json(requestDownload(body));
                case "confirm_download": return json(confirmDownload(body));
                case "report_opennewspaper":
                    minolixApiHeaders.add(new HashMap<>(exchange.getRequestHeaders()));
                    return json(reportOpenNewspaper(body));
                default: return text(404, "no such session method");
            }
        }
        if (get && path.startsWith("data/dataservice.svc/getcontentpackagelist/") && seg.length == 6) {
            return json(contentPackageList(seg[3], Integer.parseInt(seg[5])));
        }
        if (get && path.startsWith("data/dataservice.svc/getnonexpiredshelfpublications/") && seg.length == 4) {
            return json(nonExpiredShelfPublications(seg[3]));
        }
        if (get && path.startsWith("data/dataservice.svc/getprofilevalues/") && seg.length == 4) {
            minolixApiHeaders.add(new HashMap<>(exchange.getRequestHeaders()));
            return json(profileValues(seg[3]));
        }
        if (get && path.startsWith("getcontentpackagepublications/") && seg.length >= 5) {
            StandInCatalog.Pkg pkg = catalog.packages.get(Long.parseLong(seg[1]));
            return pkg == null ? text(404, "unknown content package") : xml(catalog.publicationListXml(pkg));
        }
        if (get && path.startsWith("getdownloadcredentials/") && seg.length == 4) {
            return downloadCredentials(Integer.parseInt(seg[1]), Integer.parseInt(seg[2]), Integer.parseInt(seg[3]));
        }
        if (get && path.startsWith("cdn/") && seg.length >= 3) {
            return cdn(exchange, seg);
        }
        if (get && path.startsWith("bucket/data/") && seg.length == 5 && "covers".equals(seg[3])) {
            return cover(Long.parseLong(seg[2]), seg[4]);
        }
        return text(404, "not found");
    }

    // ---------------------------------------------------------------- session service

    private JsonObject openSession(JsonObject body) {
        int userId = body.has("UserId") ? body.get("UserId").getAsInt() : 0;
        boolean knownUser = false;
        for (Session s : sessions.values()) {
            knownUser |= s.userId == userId;
        }
        if (!knownUser) userId = nextUserId.getAndIncrement();
        Session session = new Session(nextSessionId.getAndIncrement(), userId);
        sessions.put(session.sessionId, session);

        JsonObject r = new JsonObject();
        r.add("ReturnCode", JsonNull.INSTANCE);
        JsonObject appData = new JsonObject();
        appData.addProperty("ForceUpdate", false);
        appData.addProperty("AskForUpdate", false);
        appData.add("Communication", new JsonArray());
        r.add("AppData", appData);
        JsonObject sessionInfo = new JsonObject();
        sessionInfo.addProperty("SessionId", session.sessionId);
        sessionInfo.addProperty("UserId", session.userId);
        r.add("SessionInfo", sessionInfo);

        JsonObject appConfig = new JsonObject();
        appConfig.add("ErTag", JsonNull.INSTANCE);
        JsonObject urls = new JsonObject();
        urls.addProperty("ApiUrl", baseUrl);
        urls.addProperty("FreeContentBucketUrl", baseUrl + "bucket/");
        appConfig.add("DefaultUrls", urls);
        JsonArray titles = new JsonArray();
        for (StandInCatalog.Title title : catalog.titles) {
            List<StandInCatalog.Pkg> pkgs = catalog.packagesForToken(title.downloadToken);
            JsonObject t = new JsonObject();
            t.addProperty("DownloadToken", title.downloadToken);
            JsonObject last = new JsonObject();
            if (pkgs.isEmpty()) {
                last.addProperty("ContentPackageId", 0);
                last.addProperty("ThumbnailId", 0);
                last.add("FrontList", JsonNull.INSTANCE);
                last.add("PublishTime", JsonNull.INSTANCE);
            } else {
                StandInCatalog.Pkg pkg = pkgs.get(0);
                last.addProperty("ContentPackageId", pkg.id);
                last.addProperty("ThumbnailId", catalog.thumbnailPageId(pkg));
                JsonObject frontList = new JsonObject();
                frontList.add("ContentItems", new JsonArray());
                JsonArray pubs = new JsonArray();
                for (StandInCatalog.Pub pub : pkg.publications) {
                    JsonObject p = new JsonObject();
                    p.addProperty("PublicationId", pub.id);
                    pubs.add(p);
                }
                frontList.add("Publications", pubs);
                last.add("FrontList", frontList);
                last.addProperty("PublishTime", "/Date(" + pkg.publicationDate.getTime() + "+0000)/");
            }
            t.add("LastContentPackage", last);
            titles.add(t);
        }
        appConfig.add("PublicationTitles", titles);
        r.add("AppConfigData", appConfig);

        JsonObject userData = new JsonObject();
        userData.add("UserProfiles", new JsonArray());
        userData.addProperty("Technical", false);
        userData.addProperty("Preview", false);
        userData.add("UserCredits", new JsonArray());
        r.add("UserData", userData);
        JsonObject productData = new JsonObject();
        productData.add("ChannelSubscriptionProducts", new JsonArray());
        r.add("ProductData", productData);
        return r;
    }

    /** Validate_Subscription and ValidateSubscriptionToken: the stand-in validates no subscription. */
    private static JsonObject subscriptionNotValidated() {
        JsonObject r = new JsonObject();
        r.addProperty("Status", "failed");
        r.addProperty("StatusMessage", "subscription not validated");
        return r;
    }

    private JsonObject requestDownload(JsonObject body) {
        Session session = session(body);
        if (session == null) return failed("unknown session");
        long cpId = Long.parseLong(body.get("ContentPackageId").getAsString());
        StandInCatalog.Pkg pkg = catalog.packages.get(cpId);
        if (pkg == null) return failed("unknown content package " + cpId);

        String paymentMethod = body.has("PaymentMethod") ? body.get("PaymentMethod").getAsString() : "";
        JsonObject r = new JsonObject();
        r.addProperty("Status", "success");
        r.addProperty("StatusMessage", "");
        if (!pkg.free || !"Free".equals(paymentMethod)) {
            r.addProperty("DownloadStatus", "refused");
            r.addProperty("OrderID", 0);
            r.addProperty("DownloadID", 0);
            r.addProperty("DownloadServer", "");
            return r;
        }
        Download download = new Download(nextDownloadId.getAndIncrement(), nextOrderId.getAndIncrement(), cpId, session.userId,
                body.has("DownloadType") ? body.get("DownloadType").getAsString() : "");
        downloads.put(download.downloadId, download);
        r.addProperty("DownloadStatus", download.status);
        r.addProperty("OrderID", download.orderId);
        r.addProperty("DownloadID", download.downloadId);
        r.addProperty("DownloadServer", baseUrl);
        return r;
    }

    private JsonObject confirmDownload(JsonObject body) {
        Download download = downloads.get(body.get("DownloadId").getAsInt());
        if (download == null || download.userId != body.get("UserId").getAsInt()) return failed("unknown download");
        download.confirmations.add(body);
        download.status = body.get("DownloadStatus").getAsString();
        JsonObject r = new JsonObject();
        r.addProperty("Status", "success");
        r.addProperty("StatusMessage", "");
        r.addProperty("ContentPackageID", download.contentPackageId);
        return r;
    }

    private JsonObject reportOpenNewspaper(JsonObject body) {
        boolean known = body.has("sessionId") && body.has("userId") && sessions.containsKey(body.get("sessionId").getAsInt())
                && sessions.get(body.get("sessionId").getAsInt()).userId == body.get("userId").getAsInt();
        reports.add(new Report(body, known));
        JsonObject r = new JsonObject();
        r.addProperty("StatusMessage", known ? "" : "unknown session");
        r.addProperty("Status", known ? "success" : "failed");
        return r;
    }

    private Session session(JsonObject body) {
        if (!body.has("SessionId") || !body.has("UserId")) return null;
        Session s = sessions.get(body.get("SessionId").getAsInt());
        return s != null && s.userId == body.get("UserId").getAsInt() ? s : null;
    }

    private static JsonObject failed(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("Status", "failed");
        r.addProperty("StatusMessage", message);
        return r;
    }

    // ---------------------------------------------------------------- data service

    private JsonArray contentPackageList(String downloadToken, int count) {
        JsonArray list = new JsonArray();
        for (StandInCatalog.Pkg pkg : catalog.packagesForToken(downloadToken)) {
            if (count > 0 && list.size() >= count) break;
            list.add(catalog.contentPackageJson(pkg));
        }
        return list;
    }

    private JsonArray nonExpiredShelfPublications(String downloadToken) {
        JsonArray list = new JsonArray();
        Date now = new Date();
        for (StandInCatalog.Pkg pkg : catalog.packagesForToken(downloadToken)) {
            if (pkg.expirationDate.after(now)) {
                for (StandInCatalog.Pub pub : pkg.publications) {
                    list.add(catalog.shelfPublicationJson(pub));
                }
            }
        }
        return list;
    }

    /** GetProfileValues/{keys}: keys separated by commas; the only value kept is loggingToken. Unknown keys give no entry. */
    private JsonArray profileValues(String keys) {
        JsonArray list = new JsonArray();
        for (String key : keys.split(",")) {
            if ("loggingToken".equals(key)) {
                JsonObject v = new JsonObject();
                v.addProperty("Description", key);
                v.addProperty("Value", loggingToken());
                list.add(v);
            }
        }
        return list;
    }

    /**
     * The logging settings (the Kinesis stand-in's access key id, secret and stream name) as a direct JWE, with the key the SDK
     * derives from brand and brandProduct: brand + "-minolix-logging-configuration-" + brandProduct, zero-padded by JWE.
     */
    private String loggingToken() {
        JsonObject logging = catalog.logging;
        String secret = StandInCatalog.str(logging, "brand") + "-minolix-logging-configuration-" + StandInCatalog.str(logging, "brandProduct");
        String key = JWE.secretKeyToBase64(JWE.generateKeyFromSecretStringWithPreferredEncryptionMethod(secret));
        Map<String, Object> payload = new HashMap<>();
        payload.put("awsAccessKeyId", StandInCatalog.str(logging, "awsAccessKeyId"));
        payload.put("awsSecretKey", StandInCatalog.str(logging, "awsSecretKey"));
        payload.put("streamName", StandInCatalog.str(logging, "streamName"));
        try {
            return JWE.generateDirectEncryptedJweWithJsonPayloadWithPreferredEncryptionMethod(payload, key);
        } catch (JWE.JWEGenerationException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- downloads and CDN

    private Reply downloadCredentials(int userId, int sessionId, int downloadId) {
        Session session = sessions.get(sessionId);
        Download download = downloads.get(downloadId);
        if (session == null || session.userId != userId || download == null || download.userId != userId) {
            return text(403, "no such download for this session");
        }
        JsonObject r = new JsonObject();
        r.addProperty("ImagePattern", baseUrl + "cdn/image/%SIZENAME%/%IMAGE_ID%.jpeg");
        r.addProperty("PdfPattern", baseUrl + "cdn/pdf/%PUBPAGE_ID%.pdf");
        r.addProperty("XmlPattern", baseUrl + "cdn/xml/%XML_NAME%.xml");
        r.addProperty("JsonPattern", baseUrl + "cdn/json/%JSON_NAME%.json");
        r.addProperty("PreviewPattern", baseUrl + "cdn/preview/%SIZENAME%/%PUBPAGE_ID%.png");
        Reply reply = json(r);
        long expires = System.currentTimeMillis() / 1000 + CDN_COOKIE_SECONDS;
        String grant = downloadId + "." + expires;
        reply.headers.put("Set-Cookie", CDN_COOKIE + "=" + grant + "." + sign(grant) + "; Path=/; Max-Age=" + CDN_COOKIE_SECONDS + "; Secure; HttpOnly");
        return reply;
    }

    /** CDN files: only for a request carrying a valid grant cookie, and only files of the granted download's content package. */
    private Reply cdn(HttpExchange exchange, String[] seg) {
        Download download = grantedDownload(exchange);
        if (download == null) return text(403, "missing or invalid signed cookie");
        String kind = seg[1].toLowerCase();
        String file = seg[seg.length - 1];
        String name = file.contains(".") ? file.substring(0, file.lastIndexOf('.')) : file;
        switch (kind) {
            case "xml": {
                int dash = name.lastIndexOf('-');
                StandInCatalog.Pub pub = dash < 0 ? null : catalog.publications.get(Long.parseLong(name.substring(dash + 1)));
                if (pub == null) return text(404, "unknown publication");
                if (pub.pkg.id != download.contentPackageId) return text(403, "not part of this download");
                switch (name.substring(0, dash)) {
                    case "GetPublicationPages": return xml(catalog.pagesXml(pub));
                    case "GetPublicationPageContent": return xml(catalog.pageContentXml(pub));
                    case "GetPublicationContentItems": return xml(catalog.contentItemsXml(pub));
                    case "GetPublicationPageContentItems": return xml(catalog.pageContentItemsXml(pub));
                    default: return text(404, "unknown document");
                }
            }
            case "pdf":
            case "preview": {
                StandInCatalog.Page page = catalog.pages.get(Long.parseLong(name));
                if (page == null) return text(404, "unknown page");
                if (page.pub.pkg.id != download.contentPackageId) return text(403, "not part of this download");
                return "pdf".equals(kind) ? new Reply(200, "application/pdf", catalog.pdf(page))
                        : new Reply(200, "image/png", catalog.preview(page, seg[2]));
            }
            case "image": {
                StandInCatalog.Item item = catalog.items.get(Long.parseLong(name));
                if (item == null || !item.isImage()) return text(404, "unknown image");
                if (item.article.page.pub.pkg.id != download.contentPackageId) return text(403, "not part of this download");
                return new Reply(200, "image/jpeg", catalog.image(item, seg[2]));
            }
            default:
                return text(404, "not found");
        }
    }

    /** Free-content bucket: Preview-{MEDIUM|XSMALL}-{pageId}.jpg covers of any package, no cookie needed. */
    private Reply cover(long cpId, String file) {
        String[] parts = file.replace(".jpg", "").split("-");
        StandInCatalog.Page page = parts.length == 3 ? catalog.pages.get(Long.parseLong(parts[2])) : null;
        if (page == null || page.pub.pkg.id != cpId) return text(404, "unknown cover");
        return new Reply(200, "image/jpeg", catalog.cover(page, parts[1]));
    }

    private Download grantedDownload(HttpExchange exchange) {
        List<String> cookieHeaders = exchange.getRequestHeaders().get("Cookie");
        if (cookieHeaders == null) return null;
        for (String header : cookieHeaders) {
            for (String part : header.split(";")) {
                String[] nv = part.trim().split("=", 2);
                if (nv.length == 2 && CDN_COOKIE.equals(nv[0])) {
                    String[] grant = nv[1].replace("\"", "").split("\\.");
                    if (grant.length == 3 && MessageDigest.isEqual(sign(grant[0] + "." + grant[1]).getBytes(StandardCharsets.US_ASCII),
                            grant[2].getBytes(StandardCharsets.US_ASCII))
                            && Long.parseLong(grant[1]) > System.currentTimeMillis() / 1000) {
                        return downloads.get(Integer.parseInt(grant[0]));
                    }
                }
            }
        }
        return null;
    }

    private String sign(String grant) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(cookieKey, "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(grant.getBytes(StandardCharsets.US_ASCII)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- replies

    private Reply json(JsonElement body) {
        return new Reply(200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply xml(String body) {
        return new Reply(200, "application/xml; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int status, String body) {
        return new Reply(status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
