/*
 * Static helpers for the SDK, grouped by topic: network state, reading and deleting files, a debug
 * log file, device and screen traits, stored channel products, user-facing error text, density
 * conversion and the newsstand switch. Most of them read Android system services, resources or
 * preferences directly and keep no state of their own. The log helpers share one file in the
 * directory FileLocationHelper returns, and that helper also creates a .nomedia file there. log
 * writes only for technical users and appends without any size check, so checkLogFile has to be
 * called separately to keep the file bounded.
 */
package com.ixtazo.minolix_sdk.old.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixtazo.minolix_sdk.exposed.ReplicaReaderConfigurator;
import com.ixtazo.minolix_sdk.old.api.helper.TWDownloadHelper;
import com.ixtazo.minolix_sdk.old.api.model.TWChannelProduct;
import com.ixtazo.minolix_sdk.old.api.model.TWChannelProducts;
import com.ixtazo.minolix_sdk.old.api.model.error.TWApiException;
import com.ixtazo.minolix_sdk.old.data.preferences.helper.TWPreferencesHelper;
import com.ixtazo.minolix_sdk.old.utils.helper.FileLocationHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TWUtils {

    private static final String TAG = TWUtils.class.getSimpleName();

    public enum PushType {
        C2DM,
        GCM
    }

    /**
     * Gson payload whose SerializedName annotations fix the JSON keys, so the Java fields can be
     * renamed without changing the serialized form.
     */
    public static class RegisterDeviceTokenRequest {
        @SerializedName("AllowNewsStandNotifications")
        public boolean allowNewsStandNotifications;

        @SerializedName("AllowTextNotifications")
        public boolean allowTextNotifications;

        @SerializedName("DeviceToken")
        public String deviceToken;

        @SerializedName("PushType")
        public String pushType;

        @SerializedName("UserId")
        public int userId;

        @SerializedName("DeviceReference")
        public String deviceReference;
    }

    /**
     * Returns true when at least one network whose type name is WIFI or MOBILE, compared
     * case-insensitively, reports connected; other types such as ethernet are ignored, so a device
     * with only those connections gets false.
     */
    public static boolean haveNetworkConnection(Context context) {
        ConnectivityManager cm = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo[] allNetworkInfo = cm.getAllNetworkInfo();
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        for (NetworkInfo networkInfo : allNetworkInfo) {
            if (networkInfo.getTypeName().equalsIgnoreCase("WIFI"))
                if (networkInfo.isConnected())
                    haveConnectedWifi = true;
            if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                if (networkInfo.isConnected())
                    haveConnectedMobile = true;
        }

        return haveConnectedWifi || haveConnectedMobile;
    }

    /**
     * Same scan as haveNetworkConnection but only WIFI entries count, so a connected mobile
     * network alone gives false.
     */
    public static boolean haveWifiNetworkConnection(Context context) {
        ConnectivityManager cm = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo[] allNetworkInfo = cm.getAllNetworkInfo();
        boolean haveConnectedWifi = false;

        for (NetworkInfo networkInfo : allNetworkInfo) {
            if (networkInfo.getTypeName().equalsIgnoreCase("WIFI"))
                if (networkInfo.isConnected())
                    haveConnectedWifi = true;
        }

        return haveConnectedWifi;
    }

    /**
     * Plain string concatenation, so the configured API URL must end with a slash; a base ending
     * in '/' and id 42 give base + "Image/1024/768/42". The context argument is not used.
     */
    public static String urlForFrontImageWithContentItemID(int contentitemID, Context context) {
        String appId = ReplicaReaderConfigurator.getInstance().getReplicaApiConfiguration().getApiUrl();
        return appId + "Image/1024/768/" + contentitemID;
    }

    /**
     * Reads line by line and appends '\n' after every line, so CRLF endings become LF and a
     * non-empty result always ends with a newline; an empty file gives "" and any IOException
     * gives null.
     */
    public static String contentsFromFile(File file) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                stringBuilder.append(line);
                stringBuilder.append('\n');
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return stringBuilder.toString();
    }

    /**
     * Depth-first: children are removed before their parent because File.delete only removes empty
     * directories. The boolean results of delete are ignored.
     */
    public static void deleteRecursive(File fileOrDirectory) throws TWApiException {
        try {
            if (fileOrDirectory.isDirectory())
                for (File child : fileOrDirectory.listFiles())
                    TWUtils.deleteRecursive(child);

            fileOrDirectory.delete();
        } catch (NullPointerException e) {
            e.printStackTrace();
            new TWApiException(e.getMessage());
        }
    }

    /**
     * A null argument returns at once; otherwise it deletes children before the directory itself,
     * as in deleteRecursive.
     */
    public static void safeDeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory == null) {
            return;
        }

        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                TWUtils.safeDeleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * Reads an entry from the app's bundled assets, not from the file system, and decodes it as
     * UTF-8; a missing asset makes open throw IOException. The onCloud argument is not used.
     */
    public static String loadFile(String fileName, boolean onCloud, Context context)
            throws IOException {
        String result;

        // Open the asset.
        int bufSize = 1024 * 64;
        char[] buffer = new char[bufSize];
        InputStream inputStream = context.getResources().getAssets().open(fileName);

        // Read the file into a string.
        StringBuilder sb = new StringBuilder();

        Reader reader = new InputStreamReader(inputStream,"UTF-8");

        try {
            int len;
            // read returns -1 only at end of stream, so the loop runs until then; a zero-length
            // read appends nothing and the loop continues.
            while(((len = reader.read(buffer,0,bufSize)) >= 0)){
                if (len > 0) {
                    sb.append(buffer,0,len);
                }
            }
        } finally{
            // Closing the reader in finally also closes the asset stream, even when a read throws.
            reader.close();
        }

        result = sb.toString();

        // Return the string.
        return result;
    }

    /**
     * Only builds the path; nothing here creates the file, which first appears on the first
     * append.
     */
    public static File logFile(Context context) {
        File minolixBaseDirectory = FileLocationHelper.minolixBaseDirectory(context);
        File logFile = new File(minolixBaseDirectory, "standaard.log");

        return logFile;
    }

    /**
     * The limit is 1,000,000 bytes, not 1 MiB; File.length is 0 for a missing file, so a missing
     * file never counts as too large.
     */
    private static boolean isLogFileTooLarge(Context context) {
        // If the file is larger than 1MB, remove it
        return logFile(context).length() > (1 * 1000 * 1000);
    }

    /**
     * Returns early unless the technical-user preference is set. Each param is followed by a
     * space, so params "a","b" give "[a b ]"; a full line reads "[2024-01-01 10:00:00.000]
     * [Reader] [INFO] [open] [a b ]".
     */
    public static void log(Context context, String methodname, Class classname, String logLevel, String... params) {
        if (!TWPreferencesHelper.isTechnicalUser(context)) {
            return;
        }

        StringBuilder logBuilder = new StringBuilder();
        for (String s: params) {
            logBuilder.append(s + " ");
        }

        // SimpleDateFormat is not thread-safe, so a new instance is created on each call rather
        // than shared.
        SimpleDateFormat simpleformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String log = "[" + simpleformat.format(new Date()) + "] [" + classname.getSimpleName().toString() + "] [" + logLevel + "] [" + methodname + "] [" + logBuilder.toString() + "]";

        writeLogToFile(log, context);
    }

    /**
     * Every line also goes to Logcat at debug level. The writer opens in append mode, and an
     * IOException is only printed, so the caller never learns of a failed write.
     */
    public static void writeLogToFile(String text, Context context){
        Log.d(TAG, text);
        try {
            FileWriter fw = new FileWriter(logFile(context), true);
            fw.write(text + "\n");
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * When over the limit the whole file is deleted rather than trimmed, and the next append
     * starts a new file.
     */
    public static void checkLogFile (Context context) {
        if (isLogFileTooLarge(context)) {
            logFile(context).delete();
        } else {
            Log.d(TAG, "log file ok");
        }
    }

    public static boolean isGoogleTV(Context context) {
        return context.getPackageManager().hasSystemFeature("com.google.android.tv");
    }

    public static boolean isTablet(Context context) {
        // If the device is null, we assume it is actually a phone
        if (context == null)
            return false;

        // Masks out the screen-size bits; LARGE and XLARGE both count as tablet, while SMALL and
        // NORMAL do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean allowLandscapeMode(Context context) {
        // True only on a tablet that is currently in landscape; phones always get false.
        return (isTablet(context) && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    public static String deviceIdentifier(Context context) {
        String deviceIdentifier = "Android";
        if (isTablet(context)) {
            deviceIdentifier = "AndroidTablet";
        }
        // Yields "SDK_AndroidTablet" on tablets and "SDK_Android" otherwise.
        return "SDK_" + deviceIdentifier;
    }

    public static String applicationName() {
        return ReplicaReaderConfigurator.getInstance().getReplicaApiConfiguration().getSubscriptionType() + "_TWReplicaKit_4.5.0";
    }

    public static String actionRefreshFilter(Context context) {
        // Scoping the action to the host package keeps the broadcasts of two apps that embed this
        // SDK apart.
        return "BACKGROUND_REFRESH_" + context.getApplicationContext().getPackageName();
    }

    public static ArrayList<TWChannelProduct> getChannelProducts(Context context) {
        // The preference holds a JSON document; when the key is absent the method returns null
        // rather than an empty list.
        String productsString = TWPreferencesHelper.getStringValue(context, "channelProducts");
        if (productsString != null) {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(productsString.getBytes());
            InputStreamReader inputStreamReader = new InputStreamReader(byteArrayInputStream);
            TWChannelProducts twChannelProducts = new Gson().fromJson(inputStreamReader, TWChannelProducts.class);
            return twChannelProducts.getChannelProducts(context);
        }
        else
            return null;
    }

    /**
     * Returns the custom status message of the exception, or the string resource
     * named by the exception message, or null if neither is available.
     */
    public static String getErrorMessageForException(TWApiException twApiException, Context mContext) {
        if (twApiException != null) {
            String errorMessage = twApiException.getMessage();
            if (twApiException.getCustomStatusMessage() != null && !twApiException.getCustomStatusMessage().isEmpty()) {
                errorMessage = twApiException.getCustomStatusMessage();

            } else if (errorMessage != null) {
                // getIdentifier returns 0 when no string resource with that name exists, and that
                // case makes the method return null. An exception whose message and custom message
                // are both null also returns null.
                int stringResource = mContext.getResources().getIdentifier(errorMessage, "string", mContext.getPackageName());
                if (stringResource != 0) {
                    errorMessage = mContext.getResources().getString(stringResource);
                } else {
                    errorMessage = null;
                }
            }
            return errorMessage;
        }
        return null;
    }

    /**
     * Converts DP to Pixel
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi / 160 is the scale factor, so at 480 dpi 10 dp becomes 10 × 3 = 30 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * Converts Pixel to DP
     */
    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of convertDpToPixel: 30 px at 480 dpi gives 10 dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }


    public static int  getScreenWidth(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // getSize gives the area available to the app, which can leave out system bars, so it may
        // be smaller than the physical panel.
        display.getSize(size);
        return size.x;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    public static Locale getAppLocale(Context context) {
        // Returns the JVM default locale; the context is not used.
        return Locale.getDefault();
    }

    public static boolean isNewsstandEnabled(Context context) {
        boolean haveWifiConnection = TWUtils.haveWifiNetworkConnection(context);
        boolean isDownloadable = TWDownloadHelper.isAbleToDownload(context);
        boolean isNewsstandEnabled = haveWifiConnection;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // An explicit user setting wins even without Wi-Fi or download permission; e.g. a stored
        // true gives true while offline.
        if (prefs.contains("key_newsstand_enabled")) {
            isNewsstandEnabled = prefs.getBoolean("key_newsstand_enabled", true);
        }
        else {
            // With no stored setting, the feature is on only when Wi-Fi is connected and
            // downloading is allowed; Wi-Fi with downloads blocked gives false.
            if (!isDownloadable || !haveWifiConnection) {
                isNewsstandEnabled = false;
            }
        }
        return isNewsstandEnabled;
    }

    public static float megabytesAvailable(File f) {
        StatFs stat = new StatFs(f.getPath());
        // Block size times free blocks gives bytes; 4096-byte blocks × 256 free = 1,048,576 bytes,
        // which returns 1.0.
        long bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        // Conversion bytes to megabytes
        return bytesAvailable / (1024.0f * 1024.0f);
    }

    public static boolean isResourceAvailable(String resourceName, String resourceType, Context context) {
        int resourceId = context.getResources().getIdentifier(resourceName, resourceType, context.getPackageName());
        // Zero means no resource with that name and type exists in the app package.
        return (resourceId != 0);
    }

}
