/*
 * Declares the Java side of a React Native module named TBLRNTTurboModule. Its concrete helpers
 * push events to JavaScript, and a subclass supplies the page and unit behavior for every abstract
 * @ReactMethod. Events go through the inherited mEventEmitterCallback, each with a fixed event
 * name and a ReadableMap payload. Most methods return void. build answers through a Promise, while
 * getClassicPage and getPageViewId are blocking synchronous calls that return a String directly.
 */
package com.milaro;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class NativeTBLRNTTurboModuleSpec extends ReactContextBaseJavaModule implements TurboModule {
  /**
   * React Native finds the module by the value getName returns, so renaming this constant changes
   * the name JavaScript must use.
   */
  public static final String NAME = "TBLRNTTurboModule";

  public NativeTBLRNTTurboModuleSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Each emit helper is final and differs from the others only in its event name string.
   * JavaScript listeners subscribe by that exact name, so these strings have to match the
   * JavaScript side.
   */
  protected final void emitOnResize(ReadableMap value) {
    mEventEmitterCallback.invoke("onResize", value);
  }

  protected final void emitOnItemClick(ReadableMap value) {
    mEventEmitterCallback.invoke("onItemClick", value);
  }

  protected final void emitOnTaboolaWidgetOnTop(ReadableMap value) {
    mEventEmitterCallback.invoke("onTaboolaWidgetOnTop", value);
  }

  protected final void emitOnAdReceiveSuccess(ReadableMap value) {
    mEventEmitterCallback.invoke("onAdReceiveSuccess", value);
  }

  protected final void emitOnAdReceiveFail(ReadableMap value) {
    mEventEmitterCallback.invoke("onAdReceiveFail", value);
  }

  protected final void emitOnUpdateContentCompleted(ReadableMap value) {
    mEventEmitterCallback.invoke("onUpdateContentCompleted", value);
  }

  protected final void emitOnEvent(ReadableMap value) {
    mEventEmitterCallback.invoke("onEvent", value);
  }

  /**
   * JavaScript numbers reach Java as double, which is why the level, position, timeout and policy
   * parameters are typed double.
   */
  @ReactMethod
  public abstract void setLogLevel(double level);

  @ReactMethod
  public abstract void init(String key);

  /**
   * The result goes back through the Promise argument rather than a return value, so the
   * implementation can finish after the call returns.
   */
  @ReactMethod
  public abstract void build(String unitName, String pageId, String trc, double position, Promise promise);

  /**
   * A blocking synchronous method runs while the JavaScript thread waits and hands the String
   * straight back, so a slow implementation stalls that thread.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract String getClassicPage(String unitName, String sdkVersion);

  @ReactMethod
  public abstract void setPageId(String unitName, String pageId);

  @ReactMethod
  public abstract void setPageUrl(String unitName, String pageUrl);

  @ReactMethod
  public abstract void setPageType(String unitName, String pageType);

  @ReactMethod
  public abstract void setPageTargetType(String unitName, String pageTargetType);

  @ReactMethod
  public abstract void setPagePublisher(String unitName, String publisher );

  /**
   * Nullable marks that an implementation may return null, which JavaScript receives as null.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  @Nullable
  public abstract String getPageViewId(String unitName);

  @ReactMethod
  public abstract void setPageUserId(String unitName, String userId);

  @ReactMethod
  public abstract void setPageIdFromUnit(String unitName, String key, String publisherName);

  @ReactMethod
  public abstract void setSpecificTRCServer(String unitId, String trcServerUrl, String trc);

  @ReactMethod
  public abstract void requestCampaigns(String unitName, String publisherName, ReadableArray campaigns);

  @ReactMethod
  public abstract void requestGeo(String unitName, String publisherName, String geo);

  @ReactMethod
  public abstract void disableTRCCache(String unitName, String publisherName);

  @ReactMethod
  public abstract void setTag(String unitName, String key, String tag);

  @ReactMethod
  public abstract void setUnitTargetType(String unitName, String key, String targetType);

  @ReactMethod
  public abstract void setUnitPageType(String unitName, String key, String pageType);

  @ReactMethod
  public abstract void setUnitUserId(String unitName, String key, String userId);

  @ReactMethod
  public abstract void setUnitPageUrl(String unitName, String key, String pageUrl);

  @ReactMethod
  public abstract void setPageTag(String unitName, String bi);

  @ReactMethod
  public abstract void setTrcDebugMode(String unitName, String trcDirectUrl, boolean trcDebugMode);

  @ReactMethod
  public abstract void setVideoCampaignFormat(String unitName, String trc, String format);

  @ReactMethod
  public abstract void addCustomQueryParams(String unitName, String trc, String key, String value);

  @ReactMethod
  public abstract void setPublisherName(String unitName, String key, String tgtSource);

  /**
   * ReadableMap and ReadableArray parameters carry JavaScript objects and arrays as the bridge
   * converted them.
   */
  @ReactMethod
  public abstract void setUnitExtraProperties(String unitName, String key, ReadableMap data);

  @ReactMethod
  public abstract void setShouldHandleOrganicClicks(String unitName, String key, boolean shouldHandleClicks);

  @ReactMethod
  public abstract void setGlobalExtraProperties(ReadableMap data);

  @ReactMethod
  public abstract void setPageExtraProperties(String unitName, ReadableMap data);

  @ReactMethod
  public abstract void fetchContent(String unitName, String key);

  @ReactMethod
  public abstract void fetchAllUnitsContent(String unitName);

  @ReactMethod
  public abstract void setSerialFetchTimeout(String unitName, double time);

  @ReactMethod
  public abstract void setFetchingPolicy(String unitName, double policy);

  @ReactMethod
  public abstract void clearAllFetchRequests(String unitName);

  @ReactMethod
  public abstract void refreshUnit(String unitName, String key);

  @ReactMethod
  public abstract void refreshPage(String unitName);

  @ReactMethod
  public abstract void resetUnit(String unitName, String key);

  @ReactMethod
  public abstract void resetPage(String unitName);

  @ReactMethod
  public abstract void setAutoResizeHeight(String unitName, boolean autoResize);

  @ReactMethod
  public abstract void updateContent(String unitName, String key);

  @ReactMethod
  public abstract void clearUnit(String unitName, String key);

  @ReactMethod
  public abstract void removePage(String unitName);
}
