/*
 * Checks that MinolixLogger writes each log both to Android's log under the logger's name and to
 * every added transporter as ECS JSON, and that the level given to initialize drops lower-severity
 * logs everywhere. JsonTransporter keeps the JSON of each log it receives so the test can parse it
 * and assert fields. Each test calls initialize, then addTransporter, then logs.
 */
package com.minolix.sdk.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.minolix.sdk.logging.model.MinolixLog;
import com.minolix.sdk.logging.transporter.LogTransporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MinolixLoggerTest {

    /** Keeps the ECS JSON of each log it is handed. */
    static final class JsonTransporter extends LogTransporter {
        /**
         * Logs are kept in the order they are transported; initialize does nothing here.
         */
        final List<String> logs = new ArrayList<>();
        @Override public void initialize(Context context) { }
        @Override public void transport(MinolixLog minolixLog) { logs.add(minolixLog.toJSONString()); }
    }

    @Test
    public void logReachesConsoleTransporterAsEcsJson() {
        Context context = RuntimeEnvironment.getApplication();
        // Version "4.5.0" and build 52 come back as agent.version "4.5.0 (52)"; INFO lets info
        // logs through.
        MinolixLogger.initialize(context, "4.5.0", 52, LogLevel.INFO);
        JsonTransporter json = new JsonTransporter();
        MinolixLogger.addTransporter("json", json, context);

        // The params come back in the JSON as contentpackage.id 7, publication.id 42,
        // download_token "tok" and download_type "PDF".
        MinolixLogger.download.info("Page downloaded", new MinolixLogParams(7, 42, "tok", "PDF")
                .withEventAction("DOWNLOAD_PAGE").withExtras(Collections.<String, Object>singletonMap("page", 3)));

        ShadowLog.LogItem item = ShadowLog.getLogsForTag("download").get(0);
        // The console line is laid out as [download type]: [event action] message, followed by the
        // extras map.
        assertEquals("[PDF]: [DOWNLOAD_PAGE] Page downloaded {page=3}", item.msg);

        JsonObject log = JsonParser.parseString(json.logs.get(0)).getAsJsonObject();
        assertEquals("8.4.0", log.getAsJsonObject("ecs").get("version").getAsString());
        assertEquals("info", log.getAsJsonObject("log").get("level").getAsString());
        assertEquals("download", log.getAsJsonObject("log").get("logger").getAsString());
        assertEquals("Page downloaded", log.get("message").getAsString());
        assertEquals("DOWNLOAD_PAGE", log.getAsJsonObject("event").get("action").getAsString());
        // Extras end up under debug_info, keeping their value types.
        assertEquals(3, log.getAsJsonObject("debug_info").get("page").getAsInt());
        // The timestamp has millisecond precision and a numeric offset with no colon, such as
        // +0000.
        assertTrue(log.get("@timestamp").getAsString().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}[+-]\\d{4}"));
        assertEquals("replicaSDK", log.getAsJsonObject("agent").get("type").getAsString());
        assertEquals("4.5.0 (52)", log.getAsJsonObject("agent").get("version").getAsString());
        assertEquals("android", log.getAsJsonObject("host").getAsJsonObject("os").get("family").getAsString());
        JsonObject minolix = log.getAsJsonObject("minolix");
        assertEquals("0.0.2", minolix.get("version").getAsString());
        assertEquals(7, minolix.getAsJsonObject("contentpackage").get("id").getAsInt());
        assertEquals(42, minolix.getAsJsonObject("publication").get("id").getAsInt());
        assertEquals("tok", minolix.getAsJsonObject("app_downloader").get("download_token").getAsString());
        assertEquals("PDF", minolix.getAsJsonObject("app_downloader").get("download_type").getAsString());
    }

    @Test
    public void severityFiltersAndErrorsCarryTheirException() {
        Context context = RuntimeEnvironment.getApplication();
        // With a WARNING threshold the info call below is dropped and the warn call is kept.
        MinolixLogger.initialize(context, "4.5.0", 52, LogLevel.WARNING);
        JsonTransporter json = new JsonTransporter();
        MinolixLogger.addTransporter("json", json, context);

        MinolixLogger.generic.info("dropped");
        // The params are null here, and the exception is passed as the third argument.
        MinolixLogger.generic.warn("kept", null, new IllegalStateException("boom"));

        assertEquals(1, json.logs.size());
        JsonObject log = JsonParser.parseString(json.logs.get(0)).getAsJsonObject();
        assertEquals("warning", log.getAsJsonObject("log").get("level").getAsString());
        JsonObject error = log.getAsJsonObject("error");
        assertEquals("boom", error.get("message").getAsString());
        assertEquals("java.lang.IllegalStateException", error.get("type").getAsString());
        // The stack trace includes this test method, since the exception is created inside it.
        assertTrue(error.get("stack_trace").getAsString().contains("severityFiltersAndErrorsCarryTheirException"));
        // The console transporter is filtered the same way, so only the warning appears under the
        // generic tag.
        assertEquals(1, ShadowLog.getLogsForTag("generic").size());
    }
}
