/*
 * Exposes page-level operations to JavaScript as a React Native module. getClassicPageInner
 * creates a ReactClassicPage, stores it in the shared map under its UUID and resolves that id.
 * Most other methods take that id, look the page up and forward the call, often posted to the UI
 * thread. A null or unknown id is silently ignored, and promise-based methods then leave their
 * promise unsettled. removePage only drops the map entry. A few methods act on the global SDK
 * instead of a page.
 */
package com.velronix;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.cyratra.android.TBLPublisherInfo;
import com.cyratra.android.Taboola;
import com.cyratra.android.global_components.eventsmanager.events.TBLMobileEvent;

import java.util.Map;

import javax.annotation.Nullable;

public class TaboolaModule extends ReactContextBaseJavaModule {
    /**
     * Keyed by ReactClassicPage.getPageId UUIDs; entries are added by getClassicPageInner and
     * removed by removePage.
     */
    private final Map<String,ReactClassicPage> pageMapsHash;
    ReactApplicationContext mCallerContext;
    public TaboolaModule(ReactApplicationContext reactContext, Map<String,ReactClassicPage> pageMapsHash) {
        super(reactContext);
        this.pageMapsHash = pageMapsHash;
        mCallerContext = reactContext;
    }


    @ReactMethod()
    public void getClassicPageInner(String publisherId, String pageUrl, ReadableMap targetingParameters, @Nullable ReadableMap extraProperties, Promise promise) {
        try {
            // targetingParameters becomes the map the page re-sends on every unit add, while
            // extraProperties is applied once by the constructor. This runs on the calling thread,
            // not the UI thread.
            ReactClassicPage reactPage = new ReactClassicPage(publisherId, pageUrl,Utils.readableMapToHashMap(targetingParameters), Utils.readableMapToHashMap(extraProperties));
            String pageId = reactPage.getPageId();
            pageMapsHash.put(pageId, reactPage);
            // Resolves with the local UUID, which every other method here expects as
            // classicPageId.
            promise.resolve(pageId);
        } catch (Exception e) {
            promise.reject("getClassicPage error", e);
        }
    }

    @ReactMethod
    public void setPublisher(String classicPageId, String publisherId) {
        // If either id is null, nothing happens.
        if (publisherId == null || classicPageId == null) {
            return;
        }
        ReactClassicPage classicPage = pageMapsHash.get(classicPageId);
        if (classicPage != null) {
            // Posted to the UI thread, so the method returns before the publisher is applied.
            UiThreadUtil.runOnUiThread(() -> classicPage.setPublisher(publisherId));
        }
    }
    @ReactMethod
    public void setPageId( String classicPageId,String pageId,Promise promise) {
        // A null or unknown id returns without resolving or rejecting, so the JavaScript promise
        // stays pending.
        if (classicPageId == null){
            return;
        }
        try {
            ReactClassicPage classicPage = pageMapsHash.get(classicPageId);
            if (classicPage != null){
                // Unlike most setters here, this runs on the calling thread rather than being
                // posted to the UI thread.
                classicPage.setPageId(pageId);
                promise.resolve(pageId);
            }
        } catch (Exception e) {
            promise.reject("getClassicPage error", e);
        }
    }

    @ReactMethod()
    public void setTargetType(String targetType ,String classicPageId) {
        if (classicPageId == null) {return;}
        ReactClassicPage classicPage = pageMapsHash.get(classicPageId);
        if (classicPage != null) {classicPage.setTargetType(targetType);}
    }

    @ReactMethod()
    public void setPageUrl(String pageUrl, String classicPageId) {
        if (classicPageId == null) {return;}
        ReactClassicPage classicPage = pageMapsHash.get(classicPageId);
        if (classicPage != null) {
            UiThreadUtil.runOnUiThread(() -> classicPage.setPageUrl(pageUrl));
        }
    }

    @ReactMethod()
    public void setPageType(String classicPageId,String pageType) {
        if (classicPageId == null) {return;}
        ReactClassicPage classicPage = pageMapsHash.get(classicPageId);
        if (classicPage != null) {
            UiThreadUtil.runOnUiThread(() -> classicPage.setPageType(pageType));
        }

    }

    @ReactMethod()
    public void setProgressBarEnabled(String classicPageId,boolean isEnabled) {
        if (classicPageId == null) {return;}
        ReactClassicPage classicPage = pageMapsHash.get(classicPageId);
        if (classicPage != null) {
            UiThreadUtil.runOnUiThread(()-> classicPage.setProgressBarEnabled(isEnabled));
        }
    }

    @ReactMethod()
    public void setAutoResizeHeight(String classicPageId,boolean isEnabled) {
        if (classicPageId == null) {return;}
        ReactClassicPage classicPage = pageMapsHash.get(classicPageId);
        if (classicPage != null) {
            UiThreadUtil.runOnUiThread(()->classicPage.setAutoResizeHeight(isEnabled));
        }
    }

    @ReactMethod()
    public void setUserId(String userId, String classicPageId, Promise promise) {
        if (classicPageId == null) {
            return;
        }
        try {
            ReactClassicPage classicPage = pageMapsHash.get(classicPageId);
            if (classicPage != null){
                // The promise is resolved inside the UI-thread runnable with the page's UUID. An
                // exception thrown there happens after this method returns, so the surrounding
                // catch cannot reject it.
                UiThreadUtil.runOnUiThread(() -> {
                    classicPage.setUserId(userId);
                    promise.resolve(classicPage.getPageId());
                });
            }
        } catch (Exception e) {
            promise.reject("getClassicPage error", e);
        }

    }

    @ReactMethod()
    public void setTag(String classicPageId, String tag) {
        if (classicPageId == null) {
            return;
        }
        ReactClassicPage classicPage = pageMapsHash.get(classicPageId);
        if (classicPage != null) {
            UiThreadUtil.runOnUiThread(()-> classicPage.setTag(tag));
        }

    }

    @ReactMethod()
    public void TaboolaInit(String publisher) {
        if (publisher == null) {return;}
        // Initializes the SDK globally with publisher info built from the name alone; a null name
        // is ignored.
        Taboola.init(new TBLPublisherInfo(publisher));
    }

    @ReactMethod()
    public void reportTaboolaEvent(String name, ReadableMap extraProperties ) {
        // Reported with a null first argument and the converted extra properties attached to the
        // event.
        Taboola.reportTaboolaEvent(null,new TBLMobileEvent(name, Utils.readableMapToHashMap(extraProperties)));
    }

    @ReactMethod()
    public void setLogLevel(int logLevel) {
        // The level is passed through unchecked.
        Taboola.setLogLevel(logLevel);
    }

    @ReactMethod()
    public void setGlobalExtraProperties(ReadableMap extraPropertiesMap) {
        if (extraPropertiesMap == null) {return;}
        UiThreadUtil.runOnUiThread(() -> {
            // Conversion and the global call both happen later, on the UI thread.
            Taboola.setGlobalExtraProperties(Utils.readableMapToHashMap(extraPropertiesMap));
        });
    }

    @ReactMethod()
    public void getPageViewId(String classicPageId,Promise promise) {
        if (classicPageId == null) {
            return;
        }
        try {
            ReactClassicPage classicPage = pageMapsHash.get(classicPageId);
            // The native page view id is read synchronously on the calling thread.
            if (classicPage != null) { promise.resolve(classicPage.getPageViewId()); }
        }
        catch(Exception e){
            promise.reject( "refreshPage error", e);
        }
    }


    @ReactMethod()
    public void resetPage(String classicPageId) {
        if (classicPageId == null) {
            return;
        }
        ReactClassicPage classicPage = pageMapsHash.get(classicPageId);
        if (classicPage != null) {
            UiThreadUtil.runOnUiThread(() -> classicPage.resetPage());
        }
    }

    @ReactMethod()
    public void fetchAllUnitsContent(String classicPageId) {
        if (classicPageId == null) {
            return;
        }
        ReactClassicPage classicPage = pageMapsHash.get(classicPageId);
        if (classicPage != null) {
            UiThreadUtil.runOnUiThread(() -> classicPage.fetchAllUnitsContent());
        }
    }

    @ReactMethod()
    public void setSerialFetchTimeout(String classicPageId,double value){
        if (classicPageId == null) {
            return;
        }
        ReactClassicPage classicPage = pageMapsHash.get(classicPageId);
        if (classicPage != null) {
            // JavaScript numbers arrive as double, and the cast truncates toward zero: 1500.9
            // becomes 1500.
            UiThreadUtil.runOnUiThread(() -> classicPage.setSerialFetchTimeout((long)value));
        }
    }

    @ReactMethod()
    public void refreshPage(String classicPageId) {
        if (classicPageId == null) {
            return;
        }
        ReactClassicPage classicPage = pageMapsHash.get(classicPageId);
        if (classicPage != null) {
            UiThreadUtil.runOnUiThread(classicPage::refreshPage );
        }
    }

    @ReactMethod()
    public void removePage(String classicPageId) {
        if (classicPageId == null) {
            return;
        }
        // Only the map entry is removed; the native page is not reset here, and later calls with
        // this id are ignored.
        pageMapsHash.remove(classicPageId);
    }

    @ReactMethod()
    public void setPageExtraProperties(String classicPageId,ReadableMap pageExtraPropertiesMap) {
        if (pageExtraPropertiesMap == null || classicPageId == null) {
            return;
        }
        ReactClassicPage classicPage = pageMapsHash.get(classicPageId);
        if (classicPage != null) {
            // Applied directly on the calling thread; a null map or id does nothing.
            classicPage.setPageExtraProperties(Utils.readableMapToHashMap(pageExtraPropertiesMap));
        }
    }

    @Override
    public String getName() {
        // JavaScript finds this module by this name.
        return "TaboolaModule";
    }

}
