/*
 * Defines the React Native view manager for ReactClassicUnit views. JavaScript sends commands by
 * numeric id: getCommandsMap maps names to ids, and receiveCommand parses the id string and
 * forwards to the view or its template object. The publisherParams prop looks up a page by id in
 * the map given at construction, then attaches the view to that page as a unit. An RNListener then
 * turns each native callback into a direct event addressed to the view's React tag. The reused
 * context, the last page looked up and the organic-click flag live on the manager and are shared
 * by every view it creates.
 */
package com.velronix;

import android.content.res.Resources;
import android.graphics.Color;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.cyratra.android.RNListener;
import com.cyratra.android.utils.TBLLogger;
import com.cyratra.android.utils.TBLSdkDetailsHelper;

import java.util.HashMap;
import java.util.Map;

public class ReactClassicUnitViewManager extends SimpleViewManager<ReactClassicUnit> {
    public static final String REACT_CLASS = "ReactClassicUnit";
    private static final String TAG = ReactClassicUnitViewManager.class.getSimpleName();
    private static final String ON_AD_RECEIVED_FAIL = "error";
    private static final String HEIGHT_PASSED_TO_RN = "height";
    /**
     * Command ids; each must equal its value in getCommandsMap and its case in receiveCommand.
     * Being final with constant initializers lets them serve as switch labels.
     */
    public final int FETCH = 1;
    public final int RESET = 2;
    public final int REFRESH = 3;
    public final int UPDATE_CONTENT = 4;
    public final int CLEAR = 5;
    public final int requestCampaigns = 6;
    public final int disableTRCCache = 7;
    public final int setTrcRequestCountry = 8;
    public final int setCustomQueryParams = 9;
    public final int setSpecificTRCServer = 10;
    public final int setVideoCampaignFormat = 11;
    /**
     * Context of the most recently created view; publisherParams later uses it for the event
     * emitter and the display height.
     */
    private ThemedReactContext _reactContext;
    ReactApplicationContext mCallerContext;
    /**
     * Overwritten by each publisherParams prop, so it holds the last page looked up, or null if
     * that id was not in the map.
     */
    public ReactClassicPage classicPage;
    public final Map<String,ReactClassicPage> pageMapsHash;
    /**
     * Read at the moment of each click rather than when the listener is made, so the latest prop
     * value applies to every view of this manager; defaults to true.
     */
    private boolean taboolaHandleOrganicClick ;
    public ReactClassicUnitViewManager(ReactApplicationContext reactContext, Map<String, ReactClassicPage> map) {
        mCallerContext = reactContext;
        pageMapsHash = map;
        classicPage = null;
        taboolaHandleOrganicClick = true;
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        // Builds a new anonymous HashMap subclass on every call; the names here are what
        // JavaScript uses to find each numeric id.
        return new HashMap<String, Integer>() {{
            put("fetch", FETCH);
            put("reset", RESET);
            put("refresh", REFRESH);
            put("update_content", UPDATE_CONTENT);
            put("clear", CLEAR);
            put("requestCampaigns", requestCampaigns);
            put("disableTRCCache", disableTRCCache);
            put("setTrcRequestCountry", setTrcRequestCountry);
            put("setCustomQueryParams", setCustomQueryParams);
            put("setSpecificTRCServer", setSpecificTRCServer);
            put("setVideoCampaignFormat", setVideoCampaignFormat);
        }};
    }

    @Override
    public void receiveCommand(ReactClassicUnit root, String commandId, ReadableArray args) {
        super.receiveCommand(root, commandId, args);
        // The id arrives as a string; a non-numeric value such as "fetch" makes parseInt throw
        // NumberFormatException before any case runs.
        int id = Integer.parseInt(commandId);
        switch (id) {
            case FETCH:
                root.fetchContent();
                break;
            case REFRESH:
                root.refresh();
                break;
            case RESET:
                root.reset();
                break;
            case CLEAR:
                root.clear();
                break;
            case UPDATE_CONTENT:
                root.updateContent();
                break;
            case requestCampaigns:
                // The first argument must be an array of numbers; each element is read with getInt
                // and boxed. For example, [3, 7] becomes Integer[]{3, 7}, and an empty array gives
                // a zero-length one.
                ReadableArray campaignArrayReq = args.getArray(0);
                Integer[] campaignIntsArray = new Integer[campaignArrayReq.size()];
                for (int i = 0; i < campaignArrayReq.size(); i++) {
                    campaignIntsArray[i] = campaignArrayReq.getInt(i);
                }
                root.getTemplateJS().requestCampaigns(campaignIntsArray);
                break;
            case disableTRCCache:
                root.getTemplateJS().disableTRCCache();
                break;
            case setTrcRequestCountry:
                String requestedCountry = args.getString(0);
                root.getTemplateJS().requestGeo(requestedCountry);
                break;
            case setCustomQueryParams:
                String key = args.getString(0);
                String value = args.getString(1);
                // Only args 0 and 1 are read, so each call sends exactly one key-value pair. The
                // double-brace block can capture key and value because they are effectively final.
                HashMap<String, String> queryParamsMap = new HashMap<String, String>() {{
                    put(key, value);
                }};
                root.getTemplateJS().setCustomQueryParams(queryParamsMap);
                break;
            case setSpecificTRCServer:
                String trcServerUrl = args.getString(0);
                root.getTemplateJS().setSpecificTRCServer(trcServerUrl);
                break;
            case setVideoCampaignFormat:
                String format = args.getString(0);
                root.getTemplateJS().setVideoCampaignFormat(format);
                break;
            default:
                // Unmatched ids are only logged; no exception and no event reach JavaScript.
                TBLLogger.d(TAG, "receiveCommand() unknown command" + commandId);
        }
    }

    @Override
    public ReactClassicUnit createViewInstance(final ThemedReactContext reactContext) {
        _reactContext=reactContext;
        // The context is remembered before the view is built so that later prop callbacks can
        // reach the JavaScript event emitter.
        return new ReactClassicUnit(reactContext, null);
    }

    @ReactProp(name = "publisherParams")
    public void setPageId(final ReactClassicUnit view, final ReadableMap publisherParams) {
        // Fetched once per prop update and captured by every callback of the listener below.
        final RCTEventEmitter eventEmitter = _reactContext.getJSModule(RCTEventEmitter.class);
        String classicPageId = publisherParams.getString("classicPageId");
        classicPage = pageMapsHash.get(classicPageId);
        // With an unknown or missing page id, the view is never added to a page and no listener is
        // registered, so it emits no events.
        if (classicPage != null) {
            String placementName = publisherParams.getString("placement");
            String mode = publisherParams.getString("mode");
            // The integer placementType goes into the idx parameter of addUnitToPage.
            int placementType = publisherParams.getInt("placementType");
            classicPage.addUnitToPage(view, placementName, mode, placementType, new RNListener() {
                @Override
                public void onEvent(int actionType, String pageViewId) {
                    // The page view id is sent under the key "data", next to the numeric action
                    // type.
                    WritableMap event = Arguments.createMap();
                    event.putInt("actionType", actionType);
                    event.putString("data", pageViewId);
                    eventEmitter.receiveEvent(view.getId(), RNTaboolaEvent.ON_EVENT.toString(), event);
                }

                @Override
                public void onResizeWithCorrectSize(int serialHeightNumber, int heightPx) {
                    try {
                        // Example at 320 dpi: a getDisplayHeight of 1000 doubles to 2000, which
                        // convertToCssPixel turns into 1000. A heightPx of 1500 is then sent as
                        // "1000", and 800 is sent as "800".
                        int displayHeight = TBLSdkDetailsHelper.getDisplayHeight(_reactContext) * 2;
                        // Only a request with a serial number above the largest one recorded
                        // produces an event; equal or smaller ones are dropped. The raw
                        // serialHeightNumber is what gets recorded.
                        if (serialHeightNumber > view.getLastSerialHeightNumber()) {
                            WritableMap event = Arguments.createMap();
                            view.setLastSerialHeightNumber(serialHeightNumber);
                            // The emitted height is the smaller of the converted display bound and
                            // heightPx, sent as a string.
                            int newHeight = Math.min(convertToCssPixel(displayHeight), heightPx);
                            event.putString(HEIGHT_PASSED_TO_RN, String.valueOf(newHeight));
                            eventEmitter.receiveEvent(view.getId(), RNTaboolaEvent.EVENT_ON_RESIZE.toString(), event);
                        }
                    } catch (Exception e) {
                        // Any exception raised while checking or emitting is logged and swallowed,
                        // so this callback never throws back into its native caller.
                        TBLLogger.e(TAG, e.getMessage(), e);
                    }
                }

                @Override
                public boolean onItemClick(String placementName, String itemId, String clickUrl,boolean isOrganic, String customData) {
                    WritableMap event = Arguments.createMap();
                    event.putString("clickUrl", clickUrl);
                    event.putBoolean("isOrganic", isOrganic);
                    event.putString("placementName", placementName);
                    event.putString("customData",customData);
                    eventEmitter.receiveEvent(view.getId(), RNTaboolaEvent.EVENT_ON_ITEM_CLICK.toString(), event);
                    // Whatever this returns goes back to the native click callback; it is the
                    // manager's current flag value.
                    return taboolaHandleOrganicClick;
                }

                @Override
                public void onAdReceiveFail(String error) {
                    WritableMap event = Arguments.createMap();
                    // The failure text travels under the key "error".
                    event.putString(ON_AD_RECEIVED_FAIL, error);
                    eventEmitter.receiveEvent(view.getId(), RNTaboolaEvent.EVENT_ON_DID_LOAD_FAIL.toString(), event);
                }

                @Override
                public void onTaboolaWidgetOnTop() {
                    WritableMap event = Arguments.createMap();
                    // These callbacks send an empty map; only the event name carries meaning.
                    eventEmitter.receiveEvent(view.getId(), RNTaboolaEvent.EVENT_ON_TABOOLA_WIDGET_ON_TOP.toString(), event);
                }
                @Override
                public void onAdReceiveSuccess() {
                    WritableMap event = Arguments.createMap();
                    eventEmitter.receiveEvent(view.getId(), RNTaboolaEvent.EVENT_ON_AD_RECEIVE_SUCCESS.toString(), event);
                }
                @Override
                public void onUpdateContentCompleted() {
                    WritableMap event = Arguments.createMap();
                    eventEmitter.receiveEvent(view.getId(), RNTaboolaEvent.EVENT_ON_UPDATE_CONTENT_COMPLETED.toString(), event);
                }
            });
        }
    }

    /**
     * Scales a physical pixel count to a 160-dpi baseline using the system display density, not
     * the view's context. Multiplying before dividing keeps precision, and integer division
     * truncates. Example: 1080 at 420 dpi gives 172800 / 420 = 411.
     */
    public static int convertToCssPixel(int pixelSize) {
        int cssPixelSize = pixelSize;
        int defaultDensity = 160;
        int deviceDensity = Resources.getSystem().getDisplayMetrics().densityDpi;
        cssPixelSize = cssPixelSize * defaultDensity / deviceDensity;
        return cssPixelSize;
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        MapBuilder.Builder<String, Object> builder = MapBuilder.builder();
        // Each enum value is registered under its own toString, which serves as both the native
        // event name and the JavaScript registration name.
        for (RNTaboolaEvent event : RNTaboolaEvent.values()) {
            builder.put(event.toString(), MapBuilder.of("registrationName", event.toString()));
        }
        return builder.build();
    }

    @ReactProp(name = "color")
    public void setColor(ReactClassicUnit view, String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        view.setBackgroundColor(Color.parseColor(color));
    }

    @ReactProp(name = "userId")
    public void setUserId(ReactClassicUnit view, String userId) {
        view.setUserId(userId);
    }

    @ReactProp(name = "tag")
    public void setTag(ReactClassicUnit view, String tag) {
        view.setTag(tag);
    }

    @ReactProp(name = "isProgressBarEnabled")
    public void setProgressBarEnabled(ReactClassicUnit view, boolean isProgressBarEnabled) {
        view.setProgressBarEnabled(isProgressBarEnabled);
    }

    @ReactProp(name = "pageId")
    public void setPageId(ReactClassicUnit view, String newPageId) {
        // An overload of the publisherParams handler above; the two are told apart by their prop
        // names and parameter types.
        view.setPageId(newPageId);
    }

    @ReactProp(name = "pageUrl")
    public void setPageUrl(ReactClassicUnit view, String newPageId) {
        view.setPageUrl(newPageId);
    }

    @ReactProp(name = "targetType")
    public void setTargetType(ReactClassicUnit view, String targetType) {
        view.setTargetType(targetType);
    }

    @ReactProp(name = "pageType")
    public void setPageType(ReactClassicUnit view, String pageType) {
        view.setPageType(pageType);
    }

    @ReactProp(name = "publisherName")
    public void setPublisherName(ReactClassicUnit view, String publisherName) {
        view.setPublisherName(publisherName);
    }

    @ReactProp(name = "interceptScroll")
    public void setInterceptScroll(ReactClassicUnit view, boolean interceptScroll) {
        view.setInterceptScroll(interceptScroll);
    }

    @ReactProp(name = "isScrollEnabled")
    public void setScrollEnabled(ReactClassicUnit view, boolean isScrollEnabled) {
        view.setScrollEnabled(isScrollEnabled);
    }
    @ReactProp(name = "showProgressBar")
    public void showProgressBar(ReactClassicUnit view,boolean showProgressBar) {
        // Only true triggers showProgressBar; false leaves the view as it is and hides nothing.
        if (showProgressBar) {
            view.showProgressBar();
        }
    }
    @ReactProp(name = "extraProperties")
    public void setExtraProperties(ReactClassicUnit view, ReadableMap extraProperties) {
        // The converted map goes to this view alone as unit extra properties. Despite the shared
        // name, it is unrelated to ReactClassicPage's field.
        HashMap<String, String> mRnvAndMdtd = Utils.readableMapToHashMap(extraProperties);
        view.setUnitExtraProperties(mRnvAndMdtd);
    }

    @Override
    public String getName() {
        // JavaScript must use this name to find the native component.
        return REACT_CLASS;
    }

    @ReactProp(name = "taboolaHandleOrganicClick")
    public void setTaboolaHandleOrganicClick(ReactClassicUnit view, boolean taboolaHandleOrganicClick) {
        // Stored on the manager, not the view, so it applies to every view's click listener from
        // now on.
        this.taboolaHandleOrganicClick = taboolaHandleOrganicClick;
    }
}
