/*
 * Process-wide singleton that sets up the SDK's libraries, the local database and user preferences
 * when it is first initialized. It then holds shared runtime state for the rest of the SDK: the
 * DAO session, the download flags, the display size and the analytics listener. initialize must
 * run once before getInstance; the constructor runs every setup step synchronously. A timer-based
 * flag lets callers tell whether more than two seconds passed since the last activity transition
 * began.
 */
package com.ixtazo.minolix_sdk.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.util.AQUtility;
import com.minolix.sdk.logging.LogLevel;
import com.minolix.sdk.logging.MinolixLogger;
import com.minolix.sdk.logging.transporter.KinesisLogTransporter;
import com.ixtazo.minolix_sdk.R;
import com.ixtazo.minolix_sdk.exposed.ReplicaReaderConfigurator;
import com.ixtazo.minolix_sdk.exposed.constants.ReplicaKitVersion;
import com.ixtazo.minolix_sdk.exposed.listener.ReplicaAnalyticsListener;
import com.ixtazo.minolix_sdk.modules.minolix_api.MinolixApi;
import com.ixtazo.minolix_sdk.modules.minolix_api.callbacks.MinolixApiCallback;
import com.ixtazo.minolix_sdk.modules.minolix_api.data.LoggingConfiguration;
import com.ixtazo.minolix_sdk.modules.minolix_api.model.ProfileValue;
import com.ixtazo.minolix_sdk.modules.minolix_api.model.ProfileValueKeys;
import com.ixtazo.minolix_sdk.old.api.helper.TWDownloadHelper;
import com.ixtazo.minolix_sdk.old.api.manager.TWAppManager;
import com.ixtazo.minolix_sdk.old.data.database.dao.base.DaoMaster;
import com.ixtazo.minolix_sdk.old.data.database.dao.base.DaoSession;
import com.ixtazo.minolix_sdk.old.data.preferences.helper.TWPreferencesHelper;
import com.ixtazo.minolix_sdk.old.data.reader.ReaderDataManager;
import com.ixtazo.minolix_sdk.old.utils.ReaderAnalytics;
import com.ixtazo.minolix_sdk.old.utils.ReplicaLightController;
import com.ixtazo.minolix_sdk.old.utils.TWUtils;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MinolixSDKInternal {

    /**
     * Delay after which the pending transition task marks the app as having gone to the
     * background.
     */
    private static final long MAX_ACTIVITY_TRANSITION_TIME_MS = 2000;
    private static MinolixSDKInternal sInstance;
    private static final String TAG = "MinolixSDKInternal";
    private Context applicationContext;
    private boolean openInIsolatedReader = false;
    private int width;
    private int height;
    private DaoSession daoSession;
    private SQLiteDatabase database;
    private boolean downloading;
    private int contentPackageIdDownloading;
    /**
     * Volatile because the Timer thread writes it while other threads read it.
     */
    private volatile boolean wasInBackground;
    private Timer activityTransitionTimer;
    private TimerTask activityTransitionTimerTask;
    private ReplicaAnalyticsListener analyticsListener;
    /**
     * Name of a file in the app's files directory that holds a serialized map from app versionName
     * to that version's delete-after-update flag.
     */
    private static final String UPDATE_INFO_FILE = "update_info_file";

    private MinolixSDKInternal(Context context) {
        applicationContext = context;
        init();
    }

    /**
     * Runs under the class lock, so init completes before getInstance can return the instance. A
     * second call throws instead of re-running setup.
     */
    public static synchronized void initialize(Context context) {

        if (sInstance != null) {
            throw new IllegalStateException("MinolixSDK already initialized");
        }

        sInstance = new MinolixSDKInternal(context);
    }

    public static synchronized MinolixSDKInternal getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("MinolixSDK is not initialized. Call MinolixSDK.initialize() first");
        }
        return sInstance;
    }

    /**
     * MinolixApi.init must come before initLogger, because initLogger calls MinolixApi.getInstance
     * to fetch the logging configuration.
     */
    private void init() {
        // Initialize api
        MinolixApi.init(ReplicaReaderConfigurator.getInstance().getReplicaApiConfiguration().getApiUrl());

        initLogger();

        // Initialize AndroidQuery library (Deactivate internal logging)
        AQUtility.setDebug(false);

        // Initialize ReaderDataManager
        ReaderDataManager.initialize(applicationContext);

        // Initialize ReaderAnalytics
        ReaderAnalytics.initialize(applicationContext);

        // Initialize ReplicaLightController
        ReplicaLightController.getInstance().initialize(applicationContext);

        // Initialize HTTP Timeout
        AbstractAjaxCallback.setTimeout(30000);

        // Initialize Language
        updateLanguage();

        // The database name comes from a string resource. The DAO session is built on this
        // writable database and shared through getDaoSession.
        database = new DaoMaster.DevOpenHelper(applicationContext, applicationContext.getString(R.string.database_name), null).getWritableDatabase();
        daoSession = new DaoMaster(database).newSession();

        downloading = false;

        // The return value is discarded here; the first-start flag is read again below, before it
        // is cleared.
        TWPreferencesHelper.isFirstStart(applicationContext);

        // Only the side effect of recording the current app version is used; the boolean result is
        // ignored.
        shouldDeleteContentPackagesAfterUpdate();

        if (!TWUtils.isTablet(applicationContext)) {
            int currentPDFReader = TWPreferencesHelper.getPreferredReaderVersionWithoutDefault(applicationContext);
            // On phones, PDF mode is saved only if the stored value is -99999 or the app is on its
            // first start. This check must run before the first-start flag is set to false.
            if (currentPDFReader == -99999 || TWPreferencesHelper.isFirstStart(applicationContext)) {
                TWPreferencesHelper.saveIntValue(applicationContext, TWDownloadHelper.DownloadMode.DownloadModePDF.ordinal(), TWPreferencesHelper.UserPrefs.UD_PREFERED_READER);
            }
        } else {
            // On tablets, the PDF mode is saved on every start, overwriting any earlier choice.
            TWPreferencesHelper.saveIntValue(applicationContext, TWDownloadHelper.DownloadMode.DownloadModePDF.ordinal(), TWPreferencesHelper.UserPrefs.UD_PREFERED_READER);

            if (!TWUtils.isTablet(applicationContext)) {
                TWPreferencesHelper.saveIntValue(applicationContext, TWDownloadHelper.DownloadMode.DownloadModePDF.ordinal(), TWPreferencesHelper.UserPrefs.UD_PREFERED_READER);
            }
        }

        TWPreferencesHelper.saveFirstStartValue(applicationContext, false);

        // Limit number of saved items to 1000 for Wanifra
        if (TWAppManager.getAppId(applicationContext).equals("wanifra")) {
            TWPreferencesHelper.saveIntValue(applicationContext, 1000, "pref_archive");
        }

    }

    /**
     * The logger starts at INFO level right away. The remote configuration then arrives
     * asynchronously, so early log entries go out without the Kinesis transporter.
     */
    private void initLogger() {
        MinolixLogger.initialize(applicationContext, ReplicaKitVersion.REPLICA_KIT_VERSION_NAME, ReplicaKitVersion.REPLICA_KIT_VERSION_NUMBER, LogLevel.INFO);

        MinolixApi.getInstance().getProfileValues(applicationContext, ProfileValueKeys.LOGGING_CONFIGURATION, new MinolixApiCallback<List<ProfileValue>>() {
            @Override
            public void onSuccess(List<ProfileValue> profileValues) {
                // The transporter is added only when exactly one profile value comes back; an
                // empty or larger list is ignored without logging.
                if (profileValues.size() == 1) {
                    try {
                        LoggingConfiguration configuration = LoggingConfiguration.fromProfileValue(profileValues.get(0));
                        MinolixLogger.addTransporter("KinesisLogTransporter", new KinesisLogTransporter(configuration.getAwsAccessKeyId(), configuration.getAwsSecretKey(), configuration.getStreamName()), applicationContext);
                    } catch (Exception e) {
                        Log.e(TAG, "Error while initializing Kinesis transporter: " + e.getMessage());
                    }
                }

            }

            @Override
            public void onFailure(Throwable error) {
                Log.e(TAG, "Error while initializing Kinesis transporter: " + error.getMessage());
            }
        });
    }

    /**
     * Returns the app manager's delete flag only the first time a versionName is seen, and false
     * on every later start or on any error. For example, on the first run of version "2.1" the
     * file is new and empty, so the ObjectInputStream constructor throws EOFException. An empty
     * map is then used, "2.1" is added and saved, and the flag is returned. On the next start the
     * map already contains "2.1", so the method returns false.
     */
    protected boolean shouldDeleteContentPackagesAfterUpdate() {
        boolean deleteContentPackagesAfterUpdate = TWAppManager.deleteContentPackagesAfterUpdate(applicationContext);

        // The file is created empty if missing; if it cannot be created, the method returns false
        // without recording the version.
        final File updateInfoFile = new File(applicationContext.getFilesDir() + "/" + UPDATE_INFO_FILE);
        if (!updateInfoFile.exists()) {
            try {
                updateInfoFile.createNewFile();
            } catch (IOException e) {
                Log.w(TAG, "update info file creation error: " + e.getMessage());
                return false;
            }
        }

        HashMap<String, Boolean> updateInfo = null;
        try {
            try {
                ObjectInputStream inputStream = new ObjectInputStream(new FileInputStream(updateInfoFile));
                updateInfo = (HashMap<String, Boolean>) inputStream.readObject();
                inputStream.close();
            } catch (EOFException eofException) {
                Log.w(TAG, "EOF reached: " + eofException.getMessage());
            }
            if (updateInfo == null) {
                updateInfo = new HashMap<>();
            }

            String appVersion = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0).versionName;
            if (updateInfo.containsKey(appVersion)) {
                return false;
            }

            // The stored value is the flag at the time of first sight; only the presence of the
            // key is checked on later starts.
            updateInfo.put(appVersion, deleteContentPackagesAfterUpdate);
            // Opened with append false, so the whole map is rewritten each time a new version is
            // recorded.
            final ObjectOutputStream updateInfoOutputStream = new ObjectOutputStream(new FileOutputStream(updateInfoFile, false));
            updateInfoOutputStream.writeObject(updateInfo);
            updateInfoOutputStream.flush();
            updateInfoOutputStream.close();

        } catch (IOException e) {
            Log.w(TAG, "update info file opening error: " + e.getMessage());
            return false;
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "update info file opening error: " + e.getMessage());
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "getting app version error: " + e.getMessage());
            return false;
        }

        return deleteContentPackagesAfterUpdate;
    }

    /**
     * Sets the JVM default locale from the configured language code and returns a context created
     * from a configuration using that locale. init ignores the returned context.
     */
    public Context updateLanguage() {
        String languageCode = ReplicaReaderConfigurator.getInstance().getReplicaReaderConfiguration().getLanguageCode();

        return updateResources(applicationContext, languageCode);
    }

    /**
     * Locale.setDefault changes the default for the whole process, not just this context.
     */
    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Configuration config = context.getResources().getConfiguration();
        config.setLocale(locale);

        return context.createConfigurationContext(config);
    }

    private static Context updateResourcesLegacy(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources resources = context.getResources();

        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;

        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    public void setOpenInIsolatedReader(boolean openInIsolatedReader) {
        this.openInIsolatedReader = openInIsolatedReader;
    }

    /**
     * Reads the size of the default display in pixels into both fields at once.
     */
    private void initResolution() {
        Display display = ((WindowManager) applicationContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;
    }

    /**
     * Zero means the size has not been read yet, so the first call queries the display; a display
     * reporting zero is queried again on each call.
     */
    public int getDeviceWidth() {
        if (width == 0) {
            initResolution();
        }
        return width;
    }

    public int getDeviceHeight() {
        if (height == 0) {
            initResolution();
        }
        return height;
    }

    public boolean isDownloading() {
        return downloading;
    }

    /**
     * Logs every change at error level and through TWUtils.log, so toggles show up in both logs.
     */
    public void setDownloading(boolean downloading) {
        Log.e(TAG, "APP DOWNLOADING " + downloading);
        this.downloading = downloading;
        TWUtils.log(applicationContext, "Set downloading parameter", MinolixSDKInternal.class, "setDownloading", "Downloading: " + downloading);
    }

    public int getContentPackageIdDownloading() {
        return contentPackageIdDownloading;
    }

    public void setContentPackageIdDownloading(int contentPackageIdDownloading) {
        this.contentPackageIdDownloading = contentPackageIdDownloading;
    }

    /**
     * Cancelling the previous Timer stops its pending task, so only the latest call can set the
     * flag. The flag is reset to false at once and becomes true 2000 ms later unless this method
     * is called again first. Each call starts a new Timer thread.
     */
    public void startActivityTransitionTimer() {
        Log.i(TAG, "startActivityTransitionTimer");
        if (this.activityTransitionTimer != null) {
            this.activityTransitionTimer.cancel();
        }
        this.wasInBackground = false;
        this.activityTransitionTimer = new Timer();
        this.activityTransitionTimerTask = new TimerTask() {
            @Override
            public void run() {
                MinolixSDKInternal.this.wasInBackground = true;
            }
        };

        this.activityTransitionTimer.schedule(this.activityTransitionTimerTask, MAX_ACTIVITY_TRANSITION_TIME_MS);
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * True only after a full MAX_ACTIVITY_TRANSITION_TIME_MS has elapsed since the last
     * startActivityTransitionTimer call; false before the first call.
     */
    public boolean wasInBackground() {
        return wasInBackground;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public ReplicaAnalyticsListener getAnalyticsListener() {
        return analyticsListener;
    }

    /**
     * Stored as given; getAnalyticsListener returns the same reference to other parts of the SDK.
     */
    public void setAnalyticsListener(ReplicaAnalyticsListener analyticsListener) {
        this.analyticsListener = analyticsListener;
    }
}
