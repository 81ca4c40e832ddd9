// Stand-in for the ad SDK's classic unit view (com.cyratra.android.TBLClassicUnit); the ad service is not rebuilt.
package com.cyratra.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cyratra.android.listeners.TBLClassicListener;

import java.util.HashMap;
import java.util.Map;

/**
 * An empty view that keeps what it is given (in {@link #given}) and the listener its page hands
 * it. It serves no ad: a fetch or refresh answers the listener that no content came.
 */
public class TBLClassicUnit extends FrameLayout {
    public static final String NO_CONTENT = "no content: the ad service is not part of this build";
    public final Map<String, Object> given = new HashMap<>();
    public TBLClassicPage page;
    public TBLClassicListener listener;
    private final TBLTemplateJS templateJS = new TBLTemplateJS(given);

    public TBLClassicUnit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void attach(TBLClassicPage page, String placement, String mode, int placementType, TBLClassicListener listener) {
        this.page = page;
        this.listener = listener;
        given.put("placement", placement);
        given.put("mode", mode);
        given.put("placementType", placementType);
    }

    public void fetchContent() {
        if (listener != null) listener.onAdReceiveFail(NO_CONTENT);
    }

    public void refresh() {
        fetchContent();
    }

    /** There is never content to show, so these leave the view as empty as it was. */
    public void reset() { given.put("reset", true); }
    public void clear() { given.put("clear", true); }
    public void updateContent() { given.put("updateContent", true); }

    public TBLTemplateJS getTemplateJS() {
        return templateJS;
    }

    public void setUserId(String userId) { given.put("userId", userId); }
    public void setTag(String tag) { given.put("tag", tag); }
    public void setProgressBarEnabled(boolean enabled) { given.put("progressBarEnabled", enabled); }
    public void setPageId(String pageId) { given.put("pageId", pageId); }
    public void setPageUrl(String pageUrl) { given.put("pageUrl", pageUrl); }
    public void setTargetType(String targetType) { given.put("targetType", targetType); }
    public void setPageType(String pageType) { given.put("pageType", pageType); }
    public void setPublisherName(String publisherName) { given.put("publisherName", publisherName); }
    public void setInterceptScroll(boolean interceptScroll) { given.put("interceptScroll", interceptScroll); }
    public void setScrollEnabled(boolean scrollEnabled) { given.put("scrollEnabled", scrollEnabled); }
    public void showProgressBar() { given.put("progressBarShown", true); }
    public void setUnitExtraProperties(HashMap<String, String> extraProperties) { given.put("unitExtraProperties", extraProperties); }
}
