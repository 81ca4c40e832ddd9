/*
 * Keeps the SDK script up to date: downloadSDK sends a HEAD request for the zip URL and compares
 * the md5 from its metadata header with the one saved in SdkPreferences. Only on a mismatch or a
 * missing md5 does startDownload GET the zip. The zip is written to sdk.zip in the SDK directory
 * and unpacked beside it by SdkUnzipper. The script path and new md5 are then saved, and
 * getSdkPath later reads that path. All requests share one static OkHttpClient and are enqueued,
 * so SdkUpdateCallback is invoked from OkHttp's callback thread, never from the caller's.
 */
package com.ixtazo.lib.ersdk;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

/**
 * Download the SDK http client
 */
public class SdkDownloader {

    /**
     * Fallback returned by getSdkPath until a download has stored a path in preferences.
     */
    private static String assetSdkUrl = "file:///android_asset/minolix-er-sdk.min.js";

    /**
     * Created by the first getInstance call with that call's context; later calls return the same
     * object and ignore their argument.
     */
    protected static SdkDownloader instance;

    // OkHttpClient for all your HTTP requests
    protected static OkHttpClient client = new OkHttpClient();

    protected final Context context;
    protected SdkPreferences preferences;

    protected SdkDownloader(Context ctx) {
        this.context = ctx;
        this.preferences = new SdkPreferences(ctx);
    }

    public static SdkDownloader getInstance(Context ctx) {
        if (instance == null) {
            instance = new SdkDownloader(ctx);
        }
        return instance;
    }

    /**
     * The url of sdk.zip; the system property "ersdk.sdkZipUrl" points it at another server.
     */
    protected static String sdkZipUrl() {
        return System.getProperty("ersdk.sdkZipUrl", "https://sdk.service.example/production/sdk.zip");
    }

    /**
     * Scans every header for the attrs name, ignoring case, and splits its value on '/'. Any piece
     * containing md5 that splits on ':' into exactly two parts yields the text after the colon.
     * For a value like a:1/md5:abc/b:2 the result is abc. With several matching pieces or headers
     * the last one wins, and null means no usable md5 was found.
     */
    private String parseMd5FromHeaders(Headers headers) {
        String md5Value = null;
        for (int i = 0, size = headers.size(); i < size; i++) {
            // get the value of x-amz-meta-s3cmd-attr from headers
            if (headers.name(i).equalsIgnoreCase("x-amz-meta-s3cmd-attrs")) {
                final String[] str = headers.value(i).split("/");
                // extract md5 value from the whole x-amz-meta-s3cmd-attrs header
                if (str != null && str.length > 0) {
                    for (String substring : str) {
                        if (substring.contains("md5")) {
                            final String[] values = substring.split(":");
                            if (values.length == 2) {
                                // now we have the real md5
                                md5Value = values[1];
                            }
                        }
                    }
                }
            }
        }

        return md5Value;
    }

    private void storeSdkFile(File jsFile) {
        storeSdkPath(jsFile.getAbsolutePath());
    }

    private void storeSdkPath(String jsFilePath) {
        preferences.setSdkPath(jsFilePath);
    }

    /**
     * Sends a GET request for a url
     *
     * @param url    to fetch
     * @param headers http headers
     * @param cb     callback to call on response
     */
    protected static void get(String url, Headers headers, Callback cb) {
        // Callers pass null for no extra headers; it is replaced by an empty set before the
        // request is built.
        if (headers == null) {
            headers = new Headers.Builder().build();
        }
        Request request = new Request.Builder()
                .url(url)
                .headers(headers)
                .get()
                .build();

        // enqueue returns at once; the callback runs later on OkHttp's dispatcher thread.
        client.newCall(request).enqueue(cb);
    }

    /**
     * Sends a HEAD request for a url
     *
     * @param url    to fetch
     * @param headers http headers
     * @param cb     callback to call on response
     */
    protected static void head(String url, Headers headers, Callback cb) {
        if (headers == null) {
            headers = new Headers.Builder().build();
        }
        Request request = new Request.Builder()
                .url(url)
                .headers(headers)
                .head()
                .build();

        client.newCall(request).enqueue(cb);
    }


    /**
     * Provides SDK File path for the webview.
     * Note: If the SDK is not downloaded yet then it will load the sdk shipped in the assets.
     * @return the stored sdk path, or the asset sdk url
     */
    public String getSdkPath() {
        final String sdkPath = preferences.getSdkPath();
        if (sdkPath == null) {
            // sdk is not downloaded, we will use the sdk shipped in the assets directory
            return assetSdkUrl;
        }

        return sdkPath;
    }

    /**
     * Only a HEAD request, so no body is fetched here; the download is left to startDownload once
     * the md5 differs.
     */
    protected void checkUpdateAvailable(final SdkUpdateCallback callback) {
        SdkLog.debug("ErSDK.SdkDownloader", "checkUpdateAvailable()");
        head(sdkZipUrl(), null, new Callback() {
            @Override
            public void onFailure(Call call, IOException throwable) {
                // -1 marks a transport failure that has no HTTP status.
                callback.onError(-1, throwable, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    callback.onError(response.code(), new IOException("Unexpected code " + response), null);
                    return;
                }

                final String md5Value = parseMd5FromHeaders(response.headers());
                SdkLog.debug("ErSDK.SdkDownloader", "md5Value: " + md5Value);
                // A null md5 never matches, so a server without the header always triggers a full
                // download. On a match the error carries the successful status code, for example
                // 200, so callers must look at the exception type to tell this case from a failed
                // request.
                if (md5Value != null && md5Value.equals(preferences.getMd5())) {
                    SdkLog.error("ErSDK.SdkDownloader", "Available version is already downloaded!, " + md5Value);
                    callback.onError(response.code(), new SdkException("Available version is already downloaded!, " + md5Value), null);
                    return;
                }

                // everything is OK, we can start downloading the sdk.zip
                startDownload(callback);

            }
        });
    }

    public void downloadSDK(final SdkUpdateCallback callback) {
        SdkLog.debug("ErSDK.SdkDownloader", "downloadSDK()");
        // before start downloading we will check the header

        checkUpdateAvailable(callback);
    }

    /**
     * Runs only after checkUpdateAvailable saw a new or missing md5, and overwrites any earlier
     * sdk.zip in the SDK directory.
     */
    protected void startDownload(final SdkUpdateCallback callback) {
        SdkLog.debug("ErSDK.SdkDownloader", "startDownload()");
        final File zipFile = new File(SdkPaths.getSdkDir(context), "sdk.zip");

        get(sdkZipUrl(), null, new Callback() {

            @Override
            public void onFailure(Call call, IOException throwable) {
                SdkLog.error("ErSDK.SdkDownloader", "onFailure: " + zipFile.getAbsolutePath() + ", error: " + throwable.getMessage());
                // Unlike the HEAD failure, this error passes the target zip file; the non-2xx
                // branch below passes null.
                callback.onError(-1, throwable, zipFile);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                SdkLog.debug("ErSDK.SdkDownloader", "Download successful");
                if (!response.isSuccessful()) {
                    callback.onError(response.code(), new IOException("Unexpected code " + response), null);
                    return;
                }

                try {
                    // we have the sdk, lets store it in the local storage
                    BufferedSink sink = Okio.buffer(Okio.sink(zipFile));
                    // The whole body is copied to disk before extraction; the unzipper reads the
                    // zip back from the file, not from the stream.
                    sink.writeAll(response.body().source());
                    sink.close();

                    // extract it to folder
                    SdkUnzipper unZipper = new SdkUnzipper(zipFile.getAbsolutePath(), zipFile.getParent());
                    // Extracts into the zip's parent, which is the same SDK directory, so the
                    // script is looked for at the path built next.
                    unZipper.extract();

                    // now we can store the js file
                    File jsFile = new File(SdkPaths.getSdkDir(context), "minolix-er-sdk.min.js");
                    // Only the path is stored; whether the file exists is not checked here.
                    storeSdkFile(jsFile);

                    // this is the md5Value needs to be stored in the local storage
                    final String md5Value = parseMd5FromHeaders(response.headers());
                    // The md5 comes from the GET response and is saved last, after the write and
                    // extract succeeded. If either throws, the stored md5 stays as it was, so the
                    // next check still sees a mismatch and downloads again.
                    preferences.setMd5(md5Value);

                    callback.onSuccess();
                } catch (SdkException | IOException e) {
                    e.printStackTrace();
                    // SdkException comes from the unzipper and IOException from the disk write;
                    // both report the HTTP code of the successful response.
                    callback.onError(response.code(), e, zipFile);
                }

            }
        });

    }
}
