/*
 * A JUnit rule that runs ReplicaApiStandIn around a test or a class, and exposes its base URL
 * along with the fixed ids and names that clients use against its data.
 */
package replica.standin;

import org.junit.rules.ExternalResource;

import java.nio.file.Paths;

/**
 * Starts the replica API stand-in on a free port of 127.0.0.1 with stubs/replica-api-data for one test (or class, as a
 * ClassRule) and stops it after. Its certificate is trusted through surefire's argLine (javax.net.ssl.trustStore); use
 * {@link #apiUrl()} as ReplicaApiConfiguration apiUrl, with regionToken "standin-region", brand "standin" and brandProduct
 * "replica" (the data folder's logging key is derived from these two).
 */
public class ReplicaApiStandInRule extends ExternalResource {

    public static final String DATA_DIR = "stubs/replica-api-data";
    public static final String REGION_TOKEN = "standin-region";
    public static final String BRAND = "standin";
    public static final String BRAND_PRODUCT = "replica";
    public static final long FREE_CONTENT_PACKAGE_ID = 41001;
    public static final long FREE_PUBLICATION_ID = 52001;
    public static final long PAID_CONTENT_PACKAGE_ID = 41002;
    public static final long PAID_PUBLICATION_ID = 52002;

    private String apiUrl;

    @Override
    protected void before() throws Throwable {
        // Fails before anything starts when the truststore property is missing, and the message
        // names the flag to add.
        if (System.getProperty("javax.net.ssl.trustStore") == null) {
            throw new IllegalStateException("run with -Djavax.net.ssl.trustStore=" + DATA_DIR + "/standin-truststore.p12 (surefire argLine sets it)");
        }
        // Port 0 asks for a free port, and the returned URL carries the port that was actually
        // bound.
        apiUrl = ReplicaApiStandIn.start(0, Paths.get(DATA_DIR));
    }

    @Override
    protected void after() {
        // start, stop and get are all static, so standIn() returns whatever instance start left
        // running.
        ReplicaApiStandIn.stop();
    }

    /** https://127.0.0.1:PORT/ */
    public String apiUrl() {
        return apiUrl;
    }

    /** What clients sent: reports(), downloads(), requests(), minolixApiHeaders(); answerWithStatus(prefix, status) for a broken server. */
    public ReplicaApiStandIn standIn() {
        return ReplicaApiStandIn.get();
    }
}
