/*
 * Wraps one native classic page, obtained from Taboola.getClassicPage, and gives it a random UUID
 * that JavaScript uses to find it again. The constructor applies the page-level extra properties
 * and pulls a user id out of them. It also keeps the second map for later. addUnitToPage pushes
 * that stored map to the native page again before each unit is attached. Almost every other method
 * forwards straight to the native page.
 */
package com.velronix;

import com.facebook.react.bridge.ReactApplicationContext;
import com.cyratra.android.TBLClassicPage;
import com.cyratra.android.TBLClassicUnit;
import com.cyratra.android.Taboola;
import com.cyratra.android.listeners.TBLClassicListener;

import java.util.HashMap;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

public class ReactClassicPage {
    /**
     * Random UUID made once per instance and never changed; it is the key callers store the page
     * under, and it is separate from the native page id.
     */
    private final String pageId;
    /**
     * Kept exactly as passed, possibly null, and re-sent as page extra properties each time a unit
     * is added.
     */
    HashMap<String, String> mRnvAndMdtd;
    TBLClassicPage nativeClassicPage;
    static String USER_ID = "userId";
    public ReactClassicPage(String publisher, String pageName, @Nullable HashMap<String, String> mRnvAndMdtd, @Nullable HashMap<String, String> pageExtraProperties) {
        nativeClassicPage = Taboola.getClassicPage(publisher,pageName);
        pageId = UUID.randomUUID().toString();
        this.mRnvAndMdtd = mRnvAndMdtd;
        // A null or empty map skips both the user-id extraction and setPageExtraProperties, so the
        // native page gets neither.
        if (!(pageExtraProperties == null || pageExtraProperties.isEmpty())) {
            for (String key : pageExtraProperties.keySet()) {
                String val = pageExtraProperties.get(key);
                // Objects.equals tolerates a null key. Example: {userId: "u1", a: "b"} calls
                // setUserId("u1") and then passes both entries, userId included, as extra
                // properties.
                if (Objects.equals(key, USER_ID)) {
                    nativeClassicPage.setUserId(val);
                }
            }
            nativeClassicPage.setPageExtraProperties(pageExtraProperties);
        }
    }

    public void addUnitToPage(TBLClassicUnit classicUnit, String placement, String mode, int idx, TBLClassicListener classicListener) {
        // Runs on every unit add, after whatever the constructor applied, so this map is the most
        // recent one the native page receives before each unit is attached.
        if (mRnvAndMdtd != null) {
            nativeClassicPage.setPageExtraProperties(mRnvAndMdtd);
        }
        nativeClassicPage.addUnitToPage(classicUnit, placement, mode, idx , classicListener);
    }

    /**
     * The React application context is handed to the native build call as its context.
     */
    public void build(ReactApplicationContext mCallerContext, String placement, String mode, int idx, TBLClassicListener classicListener){
        nativeClassicPage.build(mCallerContext, placement, mode, idx ,classicListener);
    }

    public void setPageExtraProperties(HashMap<String,String> classicMap){
        nativeClassicPage.setPageExtraProperties(classicMap);
    }

    public void fetchAllUnitsContent(){
        nativeClassicPage.fetchAllUnitsContent();
    }

    public void setTargetType(String targetType){
        nativeClassicPage.setTargetType(targetType);
    }

    /**
     * Changes only the native page's id; getPageId still returns the local UUID.
     */
    public void setPageId(String value){
        nativeClassicPage.setPageId(value);
    }

    public void setSerialFetchTimeout(long value) {
        nativeClassicPage.setSerialFetchTimeout(value);
    }

    public void resetPage() {
        nativeClassicPage.resetPage();
    }

    public void setPageUrl(String url) {
        nativeClassicPage.setPageUrl(url);
    }

    public void setPageType(String value) {
        nativeClassicPage.setPageType(value);
    }

    public void setProgressBarEnabled(boolean isProgressBarEnabled) {
        nativeClassicPage.setProgressBarEnabled(isProgressBarEnabled);
    }

    public void setAutoResizeHeight(boolean isAutoResizeHeight) {
        nativeClassicPage.setAutoResizeHeight(isAutoResizeHeight);
    }

    public void setUserId(String userId) {
        nativeClassicPage.setUserId(userId);
    }

    public void setTag(String tag) {
        nativeClassicPage.setTag(tag);
    }

    public String getPageViewId(){
        return nativeClassicPage.getPageViewId();
    }

    public void setPublisher(String publisher) {nativeClassicPage.setPublisher(publisher);}

    public void refreshPage(){
        nativeClassicPage.refreshPage();
    }

    /**
     * Returns the local UUID used as the lookup key, not anything read from the native page.
     */
    public String getPageId() {
        return pageId;
    }
}
