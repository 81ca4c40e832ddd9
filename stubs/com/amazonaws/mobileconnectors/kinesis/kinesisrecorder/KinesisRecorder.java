// Stands in for the AWS Mobile SDK's Kinesis recorder (aws-android-sdk-kinesis, not served by Maven Central).
// Records are kept in a file in the recorder's folder; submitAllRecords() sends them, signed with AWS Signature V4
// (aws-android-sdk-core), as Kinesis PutRecords calls to the endpoint named by the system property "kinesis.endpoint"
// (e.g. http://127.0.0.1:4567, a Kinesis stand-in on this machine). Records the endpoint did not accept stay kept.
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import com.amazonaws.AmazonClientException;
import com.amazonaws.DefaultRequest;
import com.amazonaws.auth.AWS4Signer;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.regions.Regions;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class KinesisRecorder {

    public static final String ENDPOINT_PROPERTY = "kinesis.endpoint";
    private static final String RECORDS_FILE = "kinesis_recorder_records";

    private final File recordsFile;
    private final Regions region;
    private final AWSCredentialsProvider credentialsProvider;

    public KinesisRecorder(File directory, Regions region, AWSCredentialsProvider credentialsProvider) {
        this.recordsFile = new File(directory, RECORDS_FILE);
        this.region = region;
        this.credentialsProvider = credentialsProvider;
    }

    /** Keeps one record (one line: stream name, tab, Base64 data) until it is submitted. */
    public synchronized void saveRecord(String data, String streamName) {
        String line = streamName + "\t" + Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) + "\n";
        try (OutputStream out = new FileOutputStream(recordsFile, true)) {
            out.write(line.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new AmazonClientException("Could not keep the record", e);
        }
    }

    /** Sends every kept record, one PutRecords call per stream; the records not accepted are kept. */
    public synchronized void submitAllRecords() {
        // Unlike the AWS SDK recorder, which sends to the Kinesis endpoint of the region given to
        // the constructor, this stub routes only by this property and throws when it is unset or
        // empty. Here the region serves only as the signing region.
        String endpoint = System.getProperty(ENDPOINT_PROPERTY);
        if (endpoint == null || endpoint.isEmpty()) {
            throw new AmazonClientException("No Kinesis endpoint set (system property " + ENDPOINT_PROPERTY + ")");
        }
        Map<String, List<String>> byStream = new LinkedHashMap<>();
        for (String line : readLines()) {
            String[] parts = line.split("\t", 2);
            if (!byStream.containsKey(parts[0])) byStream.put(parts[0], new ArrayList<String>());
            byStream.get(parts[0]).add(parts[1]);
        }
        List<String> kept = new ArrayList<>();
        AmazonClientException failure = null;
        for (Map.Entry<String, List<String>> stream : byStream.entrySet()) {
            try {
                for (String data : putRecords(endpoint, stream.getKey(), stream.getValue())) kept.add(stream.getKey() + "\t" + data);
            } catch (AmazonClientException e) {
                failure = e;
                for (String data : stream.getValue()) kept.add(stream.getKey() + "\t" + data);
            }
        }
        writeLines(kept);
        if (failure != null) throw failure;
    }

    /** Returns the records the endpoint did not accept. */
    private List<String> putRecords(String endpoint, String streamName, List<String> records) {
        JsonArray entries = new JsonArray();
        for (String data : records) {
            JsonObject entry = new JsonObject();
            entry.addProperty("Data", data);
            entry.addProperty("PartitionKey", UUID.randomUUID().toString());
            entries.add(entry);
        }
        JsonObject body = new JsonObject();
        body.add("Records", entries);
        body.addProperty("StreamName", streamName);
        byte[] content = body.toString().getBytes(StandardCharsets.UTF_8);

        DefaultRequest<Void> request = new DefaultRequest<>("Kinesis");
        request.setEndpoint(URI.create(endpoint));
        request.setHttpMethod(HttpMethodName.POST);
        request.addHeader("X-Amz-Target", "Kinesis_20131202.PutRecords");
        request.addHeader("Content-Type", "application/x-amz-json-1.1");
        request.setContent(new ByteArrayInputStream(content));
        AWS4Signer signer = new AWS4Signer();
        signer.setServiceName("kinesis");
        signer.setRegionName(region.getName());
        signer.sign(request, credentialsProvider.getCredentials());

        try {
            HttpURLConnection connection = (HttpURLConnection) URI.create(endpoint).toURL().openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(content);
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new AmazonClientException("Kinesis PutRecords failed: HTTP " + status);
            }
            JsonObject response;
            try (InputStream in = connection.getInputStream()) {
                response = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
            }
            List<String> failed = new ArrayList<>();
            JsonArray results = response.getAsJsonArray("Records");
            for (int i = 0; i < records.size(); i++) {
                JsonElement result = results != null && i < results.size() ? results.get(i) : null;
                if (result == null || result.getAsJsonObject().has("ErrorCode")) failed.add(records.get(i));
            }
            return failed;
        } catch (IOException e) {
            throw new AmazonClientException("Kinesis PutRecords failed", e);
        }
    }

    private List<String> readLines() {
        if (!recordsFile.exists()) return new ArrayList<>();
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(recordsFile), StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (!line.isEmpty()) lines.add(line);
            }
            return lines;
        } catch (IOException e) {
            throw new AmazonClientException("Could not read the kept records", e);
        }
    }

    private void writeLines(List<String> lines) {
        StringBuilder text = new StringBuilder();
        for (String line : lines) text.append(line).append('\n');
        try (OutputStream out = new FileOutputStream(recordsFile, false)) {
            out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new AmazonClientException("Could not keep the records", e);
        }
    }
}
