/*
 * Checks that KinesisLogTransporter keeps log records that the server refuses and sends them again
 * together with later ones. A MockWebServer answers first with 500 and then with a PutRecords
 * success, and the kinesis.endpoint system property sends the transporter's requests to it. The
 * first log produces the refused request, whose signing headers are checked. The second log
 * produces a batch that must carry both messages, each one a base64 JSON log event. Once that
 * batch is accepted, the file kept in the cache directory must become empty.
 */
package com.minolix.sdk.logging.transporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.minolix.sdk.logging.LogLevel;
import com.minolix.sdk.logging.MinolixLogger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class KinesisLogTransporterTest {

    /** The Kinesis stand-in: answers PutRecords as Kinesis does. */
    private final MockWebServer kinesis = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        kinesis.shutdown();
        // Clearing the property after shutdown keeps later tests in the same JVM from sending to a
        // port that is now closed.
        System.clearProperty("kinesis.endpoint");
    }

    @Test
    public void recordsAreKeptUntilTheStandInAcceptsThem() throws Exception {
        // Responses go out in queue order: the first request gets 500, and the second gets the
        // success body, which lists two records, one for each expected log.
        kinesis.enqueue(new MockResponse().setResponseCode(500));
        kinesis.enqueue(new MockResponse().setBody("{\"FailedRecordCount\":0,\"Records\":["
                + "{\"SequenceNumber\":\"1\",\"ShardId\":\"shardId-0\"},{\"SequenceNumber\":\"2\",\"ShardId\":\"shardId-0\"}]}"));
        kinesis.start();
        System.setProperty("kinesis.endpoint", kinesis.url("/").toString());
        Context context = RuntimeEnvironment.getApplication();
        MinolixLogger.initialize(context, "4.5.0", 52, LogLevel.INFO);
        MinolixLogger.addTransporter("KinesisLogTransporter", new KinesisLogTransporter("AKIDTEST", "secret", "replica-logs"), context);

        MinolixLogger.generic.info("first");
        RecordedRequest refused = kinesis.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("Kinesis_20131202.PutRecords", refused.getHeader("X-Amz-Target"));
        // In the AWS Signature Version 4 credential scope the key id comes first, and the region
        // and service come just before the aws4_request terminator.
        assertTrue(refused.getHeader("Authorization").contains("Credential=AKIDTEST/"));
        assertTrue(refused.getHeader("Authorization").contains("/eu-west-1/kinesis/aws4_request"));

        MinolixLogger.generic.info("second");
        JsonObject body = JsonParser.parseString(kinesis.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8()).getAsJsonObject();
        assertEquals("replica-logs", body.get("StreamName").getAsString());
        List<String> messages = new ArrayList<>();
        JsonArray records = body.getAsJsonArray("Records");
        for (int i = 0; i < records.size(); i++) {
            // Data holds each record's bytes as base64; decoded, they are one JSON log event with
            // an ecs.version and a message.
            byte[] data = Base64.decode(records.get(i).getAsJsonObject().get("Data").getAsString(), Base64.DEFAULT);
            JsonObject log = JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
            assertEquals("8.4.0", log.getAsJsonObject("ecs").get("version").getAsString());
            messages.add(log.get("message").getAsString());
        }
        // The check uses contains rather than position, since the batch only has to hold both
        // messages; the list is printed if the check fails.
        assertTrue(messages.toString(), messages.contains("first") && messages.contains("second"));

        File kept = new File(context.getCacheDir(), "kinesis_recorder_records");
        // Polls at most 100 × 50 ms = 5 s and stops as soon as the file is empty; a file that does
        // not exist also has length 0.
        for (int i = 0; i < 100 && kept.length() > 0; i++) Thread.sleep(50);
        assertEquals(0, kept.length());
    }
}
