/*
 * Builds structured log records and sends them to registered transporters, through two shared
 * instances, generic and download, that differ only in namespace. initialize sets both loggers'
 * minimum level, stores host and app data in static fields, and registers a console transporter.
 * Records created before initialize carry null host and agent data. Each log call builds a
 * MinolixLog from the message and optional MinolixLogParams. transportLog then drops the record if
 * the logger is disabled or the level ranks below the logger's severity, and otherwise hands it to
 * every transporter.
 */
package com.minolix.sdk.logging;

import static com.minolix.sdk.logging.LogLevel.DEBUG;
import static com.minolix.sdk.logging.LogLevel.ERROR;
import static com.minolix.sdk.logging.LogLevel.INFO;
import static com.minolix.sdk.logging.LogLevel.WARNING;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.minolix.sdk.logging.model.AgentData;
import com.minolix.sdk.logging.model.AppDownloaderData;
import com.minolix.sdk.logging.model.ContentPackageData;
import com.minolix.sdk.logging.model.ECSData;
import com.minolix.sdk.logging.model.ErrorData;
import com.minolix.sdk.logging.model.EventData;
import com.minolix.sdk.logging.model.HostData;
import com.minolix.sdk.logging.model.LogData;
import com.minolix.sdk.logging.model.PublicationData;
import com.minolix.sdk.logging.model.MinolixData;
import com.minolix.sdk.logging.model.MinolixLog;
import com.minolix.sdk.logging.transporter.ConsoleLogTransporter;
import com.minolix.sdk.logging.transporter.LogTransporter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Engine for writing logs according to "ECS" specification.
 */
public final class MinolixLogger {

    /**
     * The minolixVersion below is written into every log's minolix section.
     */
    private static final String TAG = "MinolixLogger";
    private static final String minolixVersion = "0.0.2";
    // Example: "2023-04-07T11:08:20.061+0000"
    private static final DateFormat LOG_TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    /**
     * New loggers start at INFO, so DEBUG records are dropped until setSeverity or initialize
     * lowers the threshold.
     */
    private static final LogLevel DEFAULT_SEVERITY = INFO;
    /**
     * Shared by both loggers and filled by initialize; every record points at these same objects.
     */
    private static HostData hostData;
    private static AgentData agentData;

    public static MinolixLogger generic = new MinolixLogger("generic");
    public static MinolixLogger download = new MinolixLogger("download");

    private static MinolixLogger[] allLoggers = {generic, download};

    /**
     * A synchronized map shared by all loggers; logs go to a copy of its values taken under its
     * lock. Keys are transporter ids, so adding with an existing id replaces that transporter.
     */
    private static final Map<String, LogTransporter> transporters = Collections.synchronizedMap(new HashMap<>());

    private final String namespace;
    private LogLevel severity;

    /**
     * Kept per logger, so one namespace can be switched off without affecting the other.
     */
    public boolean isEnabled;

    public static void initialize(
            Context context,
            String sdkName,
            int sdkVersion,
            LogLevel logLevel) {
        // A null level leaves each logger's current severity unchanged.
        if (logLevel != null) {
            for (MinolixLogger logger: allLoggers) {
                logger.setSeverity(logLevel);
            }
        }
        initializeHostData(context);
        initializeAgentData(context, sdkName, sdkVersion);
        // Calling initialize again registers a new console transporter under the same id,
        // replacing the earlier one.
        addTransporter("ConsoleLogTransporter", new ConsoleLogTransporter(), context);
    }

    private MinolixLogger(String namespace) {
        this.severity = DEFAULT_SEVERITY;
        this.isEnabled = true;
        this.namespace = namespace;
    }

    public void info(String message) {
        info(message, null);
    }

    public void info(String message, MinolixLogParams params) {
        transportLogs(INFO, message, params);
    }

    public void debug(String message) {
        debug(message, null);
    }

    public void debug(String message, MinolixLogParams params) {
        transportLogs(DEBUG, message, params);
    }

    public void warn(String message) {
        warn(message, null);
    }

    public void warn(String message, MinolixLogParams params) {
        transportLogs(WARNING, message, params);
    }

    /**
     * The exception is wrapped in ErrorData and attached after the normal record is built, so the
     * level filter still applies.
     */
    public void warn(String message, MinolixLogParams params, Exception exception) {
        transportLog(createLogWithErrorData(WARNING, new ErrorData(exception), message, params));
    }

    public void error(String message) {
        error(message, null);
    }

    public void error(String message, MinolixLogParams params) {
        transportLogs(ERROR, message, params);
    }

    public void error(String message, ErrorData errorData, MinolixLogParams params) {
        transportLog(createLogWithErrorData(ERROR, errorData, message, params));
    }

    public void setSeverity(LogLevel severity) { this.severity = severity; }

    /**
     * Add a new log transporter under {@code transporterId} key.
     * Calling this method with an existing {@code transporterId} will override that transporter.
     *
     * @param transporterId - Optional ID for the transporter
     * @param transporter - A LogTransporter receiving and handling transport of logs and metrics.
     * @param context  - App context
     */
    public static void addTransporter(String transporterId, LogTransporter transporter, Context context) {
        // The transporter is initialized before it is stored. If initialize throws, it is not
        // registered and any earlier transporter under that id stays in place.
        transporter.initialize(context);
        transporters.put(transporterId, transporter);
        Log.d(TAG, String.format("Added logging transporter %s", transporter.getClass().getSimpleName()));
    }

    private void transportLogs(LogLevel logLevel, String logMessage, MinolixLogParams params) {
        transportLog(createLog(logLevel, logMessage, params));
    }

    private void transportLog(MinolixLog log) {
        LogLevel logLevel = log.getLogLevel();
        // For example, with severity WARNING (rank 2), info (1) is dropped and error (3) is sent.
        // The record is already built at this point, so filtered calls still pay for timestamp
        // formatting.
        if (isEnabled && logLevel != null && logLevel.severity >= severity.severity) {
            List<LogTransporter> current;
            // Iterating a synchronized map's values view requires the map's own lock. The values
            // are therefore copied under the lock, and transport runs outside it, so adding a
            // transporter meanwhile neither blocks nor disturbs the loop.
            synchronized (transporters) {
                current = new ArrayList<>(transporters.values());
            }
            for (LogTransporter transporter : current) {
                // Each transporter gets its own try block, so one that throws is logged and the
                // others still receive the record.
                try {
                    transporter.transport(log);
                } catch (Exception e) {
                    Log.e(TAG, String.format("Transporter %s failed to transport logs", transporter.getClass().getSimpleName()), e);
                }
            }
        }
    }

    private MinolixLog createLog(LogLevel logLevel, String logMessage, MinolixLogParams params) {
        MinolixLog mLog = new MinolixLog();
        // SimpleDateFormat is not thread-safe and this formatter is shared, so formatting is
        // serialized on it.
        synchronized (LOG_TIMESTAMP_FORMAT) {
            mLog.timestamp = LOG_TIMESTAMP_FORMAT.format(new Date());
        }
        mLog.message = logMessage;

        EventData event = null;
        ContentPackageData contentPackage = null;
        PublicationData publication = null;
        AppDownloaderData appDownloader = null;

        // Without params, event and the three minolix sections stay null and debugInfo is left
        // unset. With params, each section is present only if its fields are set, and debugInfo
        // gets a fresh copy of the extras.
        if (params != null) {
            event = params.toEventData();
            contentPackage = params.toContentPackageData();
            publication = params.toPublicationData();
            appDownloader = params.toAppDownloaderData();
            mLog.debugInfo = params.toExtras();
        }

        mLog.event = event;
        // The level is stored by its lowercase name, such as "warning", together with this
        // logger's namespace.
        mLog.log = new LogData(logLevel.value, namespace);
        mLog.host = hostData;
        mLog.agent = agentData;
        mLog.ecs = new ECSData("8.4.0");
        mLog.minolix = new MinolixData(minolixVersion, contentPackage, publication, appDownloader);
        return mLog;
    }

    private MinolixLog createLogWithErrorData(LogLevel logLevel, ErrorData errorData, String logMessage, MinolixLogParams params) {
        MinolixLog mLog = createLog(logLevel, logMessage, params);
        mLog.error = errorData;
        return mLog;
    }

    private static void initializeHostData(Context context) {
        // isTablet reports true for a large or larger screen layout, and false for a null context.
        String hostType = Utils.isTablet(context) ? "AndroidTablet" : "Android";
        HostData.Os hostOS = new HostData.Os(Build.BOARD, "android", Build.VERSION.RELEASE, "Android");
        // Resources.getSystem gives the device's display metrics in pixels, independent of the
        // passed context.
        HostData.Screen hostScreen = new HostData.Screen(Resources.getSystem().getDisplayMetrics().widthPixels, Resources.getSystem().getDisplayMetrics().heightPixels);
        hostData = new HostData(null, hostType, "android_id", hostOS, Build.MANUFACTURER, Build.MODEL, hostScreen);
    }

    private static void initializeAgentData(Context context, String sdkName, int sdkVersion) {
        try {
            // Version info comes from the host app's own package, read with no extra flags.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String agentVersion = pInfo.versionName;
            int agentBuild = pInfo.versionCode;

            agentData = new AgentData("replicaSDK", context.getPackageName(), sdkName, sdkVersion, agentVersion, agentBuild);

        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, agent data is built without the app's version name
            // and build code.
            Log.e(TAG, String.format("Could not get containing app version info %s", e.toString()));
            agentData = new AgentData("replicaSDK", context.getPackageName(), sdkName, sdkVersion);
        }
    }

}
