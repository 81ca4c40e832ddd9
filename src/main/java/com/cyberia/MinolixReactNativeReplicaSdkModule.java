/*
 * Bridges a React Native JavaScript layer to a replica reader SDK. The constructor loads a JSON
 * asset into a Config, builds API, reader, style and background-download configurations from it,
 * stores them on the shared ReplicaReaderConfigurator, and then initializes ReplicaReaderKit. Each
 * setter exposed to JS reads the current configuration from the configurator, rebuilds it with one
 * value replaced and stores it back, and the getters resolve promises from those same stored
 * objects. Publication actions call ReplicaReaderKit directly, and their outcomes reach JS as
 * device events sent by sendEventWithParams. Download callbacks arrive only while at least one
 * download started here is pending, because that is when the module is registered as a download
 * listener.
 */
package com.cyberia;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixtazo.minolix_sdk.exposed.ReplicaReaderConfigurator;
import com.ixtazo.minolix_sdk.exposed.ReplicaReaderKit;
import com.ixtazo.minolix_sdk.exposed.config.ReplicaApiConfiguration;
import com.ixtazo.minolix_sdk.exposed.config.ReplicaBackgroundDownloadConfiguration;
import com.ixtazo.minolix_sdk.exposed.config.ReplicaReaderConfiguration;
import com.ixtazo.minolix_sdk.exposed.config.ReplicaReaderStyle;
import com.ixtazo.minolix_sdk.exposed.constants.PageDisplayMode;
import com.ixtazo.minolix_sdk.exposed.listener.DeleteAllPublicationsCallback;
import com.ixtazo.minolix_sdk.exposed.listener.DeletePublicationCallback;
import com.ixtazo.minolix_sdk.exposed.listener.ReplicaDownloadListener;
import com.ixtazo.minolix_sdk.exposed.model.DownloadType;
import com.ixtazo.minolix_sdk.exposed.model.DownloadedPublication;
import com.ixtazo.minolix_sdk.exposed.model.ReplicaReaderException;
import com.ixtazo.minolix_sdk.exposed.reader.ActivityReplicaReader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@ReactModule(name = MinolixReactNativeReplicaSdkModule.NAME)
public class MinolixReactNativeReplicaSdkModule extends ReactContextBaseJavaModule implements ReplicaDownloadListener {
  public static final String NAME = "MinolixReactNativeReplicaSdk";
  /**
   * Parsed asset configuration. It is static, so each constructed module overwrites it, and the
   * access-token and region setters read brand and brandProduct from it rather than from the
   * configurator.
   */
  private static Config config;

  /**
   * Kept for building reader configurations and for emitting events to JS.
   */
  private ReactApplicationContext reactContext;

  /**
   * Handle to the shared singleton that holds every configuration this module reads and replaces.
   */
  ReplicaReaderConfigurator configurator = ReplicaReaderConfigurator.getInstance();
  /** Downloads started from JS whose success or failure has not arrived yet. */
  private int pendingDownloads;

  public MinolixReactNativeReplicaSdkModule(ReactApplicationContext reactContext) {
    super(reactContext);

    // App configuration
    String replicaConfig = Utils.getJsonFromAssets(getReactApplicationContext(), "replicasdk.android.json");
    Gson gson = new Gson();
    // Gson maps the asset's JSON keys onto Config fields by name, so a key with no matching field
    // is ignored and a field with no key keeps its Java default.
    config = gson.fromJson(replicaConfig, new TypeToken<Config>() {}.getType());

    ReplicaApiConfiguration replicaApiConfiguration = new ReplicaApiConfiguration.Builder()
            .brand(config.brand)
            .brandProduct(config.brandProduct)
            .apiUrl(config.apiUrl)
            .accessToken(config.accessToken)
            .regionToken(config.region)
            .subscriptionType(config.subscriptionType)
            .build();

    configurator.setReplicaApiConfiguration(replicaApiConfiguration);


    ReplicaReaderConfiguration replicaReaderConfiguration = new ReplicaReaderConfiguration.Builder()
            .languageCode(config.languageCode)
            .build(reactContext);

    configurator.setReplicaReaderConfiguration(replicaReaderConfiguration);

    // Styling
    ReplicaReaderStyle replicaReaderStyle = new ReplicaReaderStyle.Builder()
            .newspaperWidth(config.newspaperWidth)
            .newspaperHeight(config.newspaperHeight)
            .articleTemplatePath((isTablet(reactContext.getApplicationContext()) ? "article/article_template_tablet.css" : "article/article_template.css"))
            .build();
    // The style built here sets no main or background colour, so setMainColor and
    // setReaderBackgroundColor later copy whatever the stored style reports for those values.
    configurator.setReplicaReaderStyle(replicaReaderStyle);

    // Background download notifications
    ReplicaBackgroundDownloadConfiguration backgroundDownloadConfig = new ReplicaBackgroundDownloadConfiguration.Builder()
      .notificationTitleResId(0)
      .notificationContentResId(0)
      .notificationChannelNameResId(0)
      .build();

    configurator.setReplicaBackgroundDownloadConfiguration(backgroundDownloadConfig);

    this.reactContext = reactContext;

    // Initialize Replica
    try {
      // Runs after all four configurations are stored on the configurator. An
      // IllegalStateException is logged as a warning and swallowed, so the module is still
      // created.
      ReplicaReaderKit.initialize(reactContext);
    } catch (IllegalStateException exception) {
      Log.w("Replica SDK", exception.getMessage());
    }
  }

  @Override
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public void getAccessToken(Promise promise) {
    ReplicaApiConfiguration replicaApiConfiguration = configurator.getReplicaApiConfiguration();
    // Resolves with the token in the current API configuration, which reflects any earlier
    // setAccessToken call rather than the asset value.
    promise.resolve(replicaApiConfiguration.getAccessToken());
  }

  @ReactMethod
  public void setAccessToken(String accessToken) {
    // Rebuild the API configuration with the new access token.
    ReplicaApiConfiguration oldConfig = configurator.getReplicaApiConfiguration();

    // apiUrl, region token and subscription type come from the current configuration, but brand
    // and brandProduct come from the asset Config. Only these six fields are passed to the
    // builder, so nothing else from the old configuration is carried over.
    ReplicaApiConfiguration replicaApiConfiguration = new ReplicaApiConfiguration.Builder()
            .brand(config.brand)
            .brandProduct(config.brandProduct)
            .apiUrl(oldConfig.getApiUrl())
            .accessToken(accessToken)
            .regionToken(oldConfig.getRegionToken())
            .subscriptionType(oldConfig.getSubscriptionType())
            .build();

    configurator.setReplicaApiConfiguration(replicaApiConfiguration);
  }

  @ReactMethod
  public void getRegionToken(Promise promise) {
    ReplicaApiConfiguration replicaApiConfiguration = configurator.getReplicaApiConfiguration();
    promise.resolve(replicaApiConfiguration.getRegionToken());
  }

  @ReactMethod
  public void setRegionToken(String regionToken) {
    // Here, we set the replica with this Region token.
    ReplicaApiConfiguration oldConfig = configurator.getReplicaApiConfiguration();

    // Mirrors setAccessToken, but only the region token is replaced, and the brand fields are
    // again taken from the asset Config.
    ReplicaApiConfiguration replicaApiConfiguration = new ReplicaApiConfiguration.Builder()
            .brand(config.brand)
            .brandProduct(config.brandProduct)
            .apiUrl(oldConfig.getApiUrl())
            .accessToken(oldConfig.getAccessToken())
            .regionToken(regionToken)
            .subscriptionType(oldConfig.getSubscriptionType())
            .build();

    configurator.setReplicaApiConfiguration(replicaApiConfiguration);
  }

  @ReactMethod
  public void setLanguageCode(String languageCode) {
    ReplicaReaderConfiguration oldConfig = configurator.getReplicaReaderConfiguration();

    // All four reader setters copy the same four fields from the current configuration and swap
    // one of them. A field added to the builder must be copied in all four, or these rebuilds will
    // not pass it on.
    ReplicaReaderConfiguration replicaReaderConfiguration = new ReplicaReaderConfiguration.Builder()
            .languageCode(languageCode)
            .validArchiveDays(oldConfig.getValidArchiveDays())
            .pageDisplayMode(oldConfig.getPageDisplayMode())
            .albVoiceOverEnabled(oldConfig.isAlbVoiceOverEnabled())
            .build(reactContext);
    configurator.setReplicaReaderConfiguration(replicaReaderConfiguration);
  }

  @ReactMethod
  public void setTwoPagesEnabled(Boolean isEnabled) {
    ReplicaReaderConfiguration oldConfig = configurator.getReplicaReaderConfiguration();

    // true maps to TWO_PAGES and false to SINGLE_PAGE. isEnabled is a boxed Boolean, so a null
    // from JS throws a NullPointerException when the ternary unboxes it.
    ReplicaReaderConfiguration replicaReaderConfiguration = new ReplicaReaderConfiguration.Builder()
            .languageCode(oldConfig.getLanguageCode())
            .validArchiveDays(oldConfig.getValidArchiveDays())
            .pageDisplayMode((isEnabled ? PageDisplayMode.TWO_PAGES : PageDisplayMode.SINGLE_PAGE))
            .albVoiceOverEnabled(oldConfig.isAlbVoiceOverEnabled())
            .build(reactContext);
    configurator.setReplicaReaderConfiguration(replicaReaderConfiguration);
  }

  @ReactMethod
  public void getTwoPagesEnabled(Promise promise) {
    // Any display mode other than TWO_PAGES resolves false.
    boolean pageDisplayMode = configurator.getReplicaReaderConfiguration().getPageDisplayMode() == PageDisplayMode.TWO_PAGES;
    promise.resolve(pageDisplayMode);
  }

  @ReactMethod
  public void setDaysToArchive(int days) {
    ReplicaReaderConfiguration oldConfig = configurator.getReplicaReaderConfiguration();

    // days is handed to the builder as received, with no range check here.
    ReplicaReaderConfiguration replicaReaderConfiguration = new ReplicaReaderConfiguration.Builder()
            .languageCode(oldConfig.getLanguageCode())
            .validArchiveDays(days)
            .pageDisplayMode(oldConfig.getPageDisplayMode())
            .albVoiceOverEnabled(oldConfig.isAlbVoiceOverEnabled())
            .build(reactContext);
    configurator.setReplicaReaderConfiguration(replicaReaderConfiguration);
  }

  @ReactMethod
  public void getDaysToArchive(Promise promise) {
    promise.resolve(configurator.getReplicaReaderConfiguration().getValidArchiveDays());
  }


  @ReactMethod
  public void setAlbVoiceOverEnabled(Boolean isEnabled) {
    ReplicaReaderConfiguration oldConfig = configurator.getReplicaReaderConfiguration();
    ReplicaReaderConfiguration replicaReaderConfiguration = new ReplicaReaderConfiguration.Builder()
            .languageCode(oldConfig.getLanguageCode())
            .validArchiveDays(oldConfig.getValidArchiveDays())
            .pageDisplayMode(oldConfig.getPageDisplayMode())
            .albVoiceOverEnabled(isEnabled)
            .build(reactContext);
    configurator.setReplicaReaderConfiguration(replicaReaderConfiguration);
  }

  @ReactMethod
  public void setArticleFontSizesIOS(ReadableArray fontSizes) {
    // Always throws, so every JS call to this method fails on Android, and the message points to
    // resource overrides instead.
    throw new Error("`setArticleFontSizesIOS` is not implemented for Android. Please override `font_size_array_phone` and `font_size_array_tablet` accordingly.");
  }

  @ReactMethod
  public void getAlbVoiceOverEnabled(Promise promise) {
    boolean enabled = configurator.getReplicaReaderConfiguration().isAlbVoiceOverEnabled();
    promise.resolve(enabled);
  }

  @ReactMethod
  public void setMainColor(String newMainColor) {
    // Color.parseColor accepts forms such as #RRGGBB, #AARRGGBB and some colour names, and throws
    // IllegalArgumentException for anything else before the style is touched. For example,
    // "#FF0000" gives 0xFFFF0000.
    int newColor = Color.parseColor(newMainColor);
    ReplicaReaderStyle oldConfig = configurator.getReplicaReaderStyle();

    // Only the main colour changes; width, height, template path and background colour are copied
    // from the current style.
    ReplicaReaderStyle replicaReaderStyle = new ReplicaReaderStyle.Builder()
            .newspaperWidth(oldConfig.getNewspaperWidth())
            .newspaperHeight(oldConfig.getNewspaperHeight())
            .articleTemplatePath(oldConfig.getArticleTemplatePath())
            .mainColor(newColor)
            .backgroundColor(oldConfig.getBackgroundColor())
            .build();

    configurator.setReplicaReaderStyle(replicaReaderStyle);
  }

  @ReactMethod
  public void setReaderBackgroundColor(String newBackgroundColor) {
    int newColor = Color.parseColor(newBackgroundColor);
    ReplicaReaderStyle oldConfig = configurator.getReplicaReaderStyle();
    // Only the background colour changes; the other four style values are copied from the current
    // style.
    ReplicaReaderStyle replicaReaderStyle = new ReplicaReaderStyle.Builder()
            .newspaperWidth(oldConfig.getNewspaperWidth())
            .newspaperHeight(oldConfig.getNewspaperHeight())
            .articleTemplatePath(oldConfig.getArticleTemplatePath())
            .mainColor(oldConfig.getMainColor())
            .backgroundColor(newColor)
            .build();
    configurator.setReplicaReaderStyle(replicaReaderStyle);
  }

  @ReactMethod
  public void openPublication(int contentPackageId, int publicationId) {
    // A new ActivityReplicaReader is built from the application context on every call.
    ActivityReplicaReader activityReplicaReader = new ActivityReplicaReader(getReactApplicationContext(), true);
    activityReplicaReader.openPublication(contentPackageId, publicationId);
  }

  @ReactMethod
  public void isPublicationDownloaded(int contentPackageId, int publicationId, Promise promise) {
    promise.resolve(ReplicaReaderKit.getInstance().isPublicationDownloaded(contentPackageId, publicationId));
  }

  @ReactMethod
  public void listDownloadedPublications(Promise promise) throws JSONException {
    List<DownloadedPublication> publications = ReplicaReaderKit.getInstance().getDownloadedPublications();
    WritableArray jsObjects = new WritableNativeArray();

    // Gson serializes each publication to JSON text, which is reparsed as a JSONObject so Utils
    // can turn it into a WritableMap. The JS keys are therefore the names Gson writes for
    // DownloadedPublication's fields. An empty list resolves an empty array, and a JSONException
    // propagates out of the method.
    for (DownloadedPublication publication : publications) {
      Gson gson = new GsonBuilder().create();
      String json = gson.toJson(publication);
      JSONObject jsonObject = new JSONObject(json);

      jsObjects.pushMap(Utils.convertJsonToMap(jsonObject));
    }

    promise.resolve(jsObjects);
  }

  @ReactMethod
  public void deleteAllPublications() {
    // No promise is returned. The outcome arrives as a CLEAR_ARCHIVE event whose status is
    // success, or failed plus the throwable's message.
    ReplicaReaderKit.getInstance().deleteAllPublications(new DeleteAllPublicationsCallback() {
      @Override
      public void allPublicationsDeleted() {
        WritableMap data = Arguments.createMap();
        data.putString("status", "success");

        sendEventWithParams(Event.CLEAR_ARCHIVE, data);
      }

      @Override
      public void allPublicationsDeleteFailed(Throwable throwable) {
        WritableMap data = Arguments.createMap();
        data.putString("status", "failed");
        data.putString("error", throwable.getMessage());

        sendEventWithParams(Event.CLEAR_ARCHIVE, data);
      }
    });
  }

  @ReactMethod
  public void deletePublication(
    int contentPackageId,
    int publicationId
  ) {
    // The DELETE_PUBLICATION event carries the ids handed back by the callback, so JS can match
    // each result to its request.
    ReplicaReaderKit.getInstance().deletePublication(contentPackageId, publicationId, new DeletePublicationCallback() {
      @Override
      public void publicationDeleted(int contentPackageId, int publicationId) {
        WritableMap data = Arguments.createMap();
        data.putString("status", "success");
        data.putInt("contentPackageId", contentPackageId);
        data.putInt("publicationId", publicationId);

        sendEventWithParams(Event.DELETE_PUBLICATION, data);
      }

      @Override
      public void publicationDeleteFailed(int contentPackageId, int publicationId, Throwable throwable) {
        WritableMap data = Arguments.createMap();
        data.putString("status", "failed");
        data.putInt("contentPackageId", contentPackageId);
        data.putInt("publicationId", publicationId);
        data.putString("error", throwable.getMessage());

        sendEventWithParams(Event.DELETE_PUBLICATION, data);
      }
    });
  }

  @ReactMethod
  public void currentlyDownloading(Promise promise) {
    DownloadedPublication publication = ReplicaReaderKit.getInstance().currentlyDownloadingPublication();
    if (publication == null) {
      // 0 means no download is in progress; otherwise the result is the content package id, not
      // the publication id.
      promise.resolve(0);
    } else {
      promise.resolve(publication.getContentPackageId());
    }
  }

  @ReactMethod
  public void downloadMainPublication(int contentPackageId) {
    // The listener is added once for the first pending download and removed when the last one
    // succeeds or fails.
    addPendingDownload();
    // The download is requested only after addPendingDownload has put the listener in place, so a
    // result that arrives early still reaches this module.
    ReplicaReaderKit.getInstance().downloadMainPublication(contentPackageId, DownloadType.FOREGROUND);
  }

  @ReactMethod
  public void downloadPublication(int contentPackageId, int publicationId) {
      addPendingDownload();
      // Uses the same pending-download bookkeeping as downloadMainPublication.
      ReplicaReaderKit.getInstance().downloadPublication(contentPackageId, publicationId, DownloadType.FOREGROUND);
  }

  @Override
  public void onPublicationDownloaded(int contentPackageId, int publicationId) {
    // Send the event.
    WritableMap data = Arguments.createMap();
    data.putString("status", "success");
    data.putInt("contentPackageId", contentPackageId);
    data.putInt("publicationId", publicationId);
    sendEventWithParams(Event.DOWNLOAD_STATUS, data);

    // The count drops only after the event is emitted. With two downloads pending, this leaves 1
    // and the listener stays registered.
    removePendingDownload();
  }

  @Override
  public void onPublicationPageDownloaded(int contentPackageId, int publicationId, int downloadedPages, int totalPages) {
    // Per-page progress is not forwarded to JS.
  }

  @Override
  public void onPublicationDownloadProgressChanged(int contentPackageId, int publicationId, float progress) {
    // send the event.
    WritableMap data = Arguments.createMap();
    data.putInt("contentPackageId", contentPackageId);
    data.putInt("publicationId", publicationId);
    // The float progress is widened to double for the bridge. Progress events leave the pending
    // count unchanged.
    data.putDouble("progress", progress);
    sendEventWithParams(Event.DOWNLOAD_PROGRESSION, data);
  }

  @Override
  public void onPublicationDownloadFailed(int contentPackageId, int publicationId, ReplicaReaderException e) {
    // send the event.
    String msg = e == null ? "" : e.getMessage();

    WritableMap data = Arguments.createMap();
    data.putString("status", "failed");
    data.putInt("contentPackageId", contentPackageId);
    data.putInt("publicationId", publicationId);
    // A null exception yields an empty error string rather than a missing key.
    data.putString("error", msg);
    sendEventWithParams(Event.DOWNLOAD_STATUS, data);

    removePendingDownload();
  }

  private synchronized void addPendingDownload() {
    // The post-increment compares the old value, so only the step from 0 to 1 registers the
    // listener. For example, two calls take the count 0→1 (listener added) and then 1→2 (nothing).
    if (pendingDownloads++ == 0) {
      ReplicaReaderKit.getInstance().addDownloadListener(this);
    }
  }

  private synchronized void removePendingDownload() {
    // The >0 check keeps a completion that arrives with no pending download from pushing the count
    // below zero, and only the step from 1 to 0 unregisters. Both methods are synchronized on the
    // module, so increments from JS calls and decrements from callbacks never interleave.
    if (pendingDownloads > 0 && --pendingDownloads == 0) {
      ReplicaReaderKit.getInstance().removeDownloadListener(this);
    }
  }

  private void sendEventWithParams(Event event, WritableMap params) {
    // Emits through RCTDeviceEventEmitter under the Event's name, and JS listeners subscribe by
    // that string.
    reactContext
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
      .emit(event.getName(), params);
  }

  private static boolean isTablet(Context context) {
    // SCREENLAYOUT_SIZE_MASK isolates the size class, so LARGE and XLARGE screens count as
    // tablets. A null context yields false, which selects the phone article template.
    return context != null && (context.getResources().getConfiguration().screenLayout
            & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }
}
