// Stand-in for the ad SDK's classic page (com.cyratra.android.TBLClassicPage); the ad service is not rebuilt.
package com.cyratra.android;

import android.content.Context;

import com.cyratra.android.listeners.TBLClassicListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps what it is given (in {@link #given}) and the units added to it, handing each unit its
 * listener. It fetches nothing: a fetch tells each unit's listener that no content came.
 */
public class TBLClassicPage {
    public final Map<String, Object> given = new HashMap<>();
    public final List<TBLClassicUnit> units = new ArrayList<>();

    public TBLClassicPage(String publisher, String pageName) {
        given.put("publisher", publisher);
        given.put("pageName", pageName);
    }

    public TBLClassicUnit addUnitToPage(TBLClassicUnit unit, String placement, String mode, int placementType, TBLClassicListener listener) {
        unit.attach(this, placement, mode, placementType, listener);
        units.add(unit);
        return unit;
    }

    public TBLClassicUnit build(Context context, String placement, String mode, int placementType, TBLClassicListener listener) {
        return addUnitToPage(new TBLClassicUnit(context, null), placement, mode, placementType, listener);
    }

    public void fetchAllUnitsContent() {
        for (TBLClassicUnit unit : units) unit.fetchContent();
    }

    public void refreshPage() {
        for (TBLClassicUnit unit : units) unit.refresh();
    }

    public void resetPage() {
        for (TBLClassicUnit unit : units) unit.reset();
    }

    /** No content ever came, so there is no page view to name. */
    public String getPageViewId() {
        return null;
    }

    public void setUserId(String userId) { given.put("userId", userId); }
    public void setPageExtraProperties(HashMap<String, String> extraProperties) { given.put("pageExtraProperties", extraProperties); }
    public void setTargetType(String targetType) { given.put("targetType", targetType); }
    public void setPageId(String pageId) { given.put("pageId", pageId); }
    public void setSerialFetchTimeout(long timeout) { given.put("serialFetchTimeout", timeout); }
    public void setPageUrl(String pageUrl) { given.put("pageUrl", pageUrl); }
    public void setPageType(String pageType) { given.put("pageType", pageType); }
    public void setProgressBarEnabled(boolean enabled) { given.put("progressBarEnabled", enabled); }
    public void setAutoResizeHeight(boolean enabled) { given.put("autoResizeHeight", enabled); }
    public void setTag(String tag) { given.put("tag", tag); }
    public void setPublisher(String publisher) { given.put("publisher", publisher); }
}
