/*
 * Tests TaboolaModule's page calls, made as JS would make them through TaboolaHost, against the
 * TBLClassicPage that each page id maps to in the manager's pageMapsHash. The first test sets each
 * page property and checks what reached the page and which promises resolved, in order. The second
 * test shows that after removePage, or with an id that was never made, the calls change nothing
 * and resolve nothing.
 */
package com.velronix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyratra.android.TBLClassicPage;
import com.cyratra.android.Taboola;
import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Map;

import reactnative.host.ReactNativeHostParts;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReactNativeHostParts.ShadowArguments.class)
public class TaboolaModuleTest {

    @Test
    public void createsAClassicPageAndSetsItsProperties() throws Exception {
        TaboolaHost host = new TaboolaHost();
        host.module.TaboolaInit("publisher-a");
        host.module.reportTaboolaEvent("screen", JavaOnlyMap.of("k", "v"));
        String id = host.newPage("publisher-a", "article", JavaOnlyMap.of("rnv", "1"),
                JavaOnlyMap.of("userId", "u1", "section", 3.0));
        TBLClassicPage page = host.manager.pageMapsHash.get(id).nativeClassicPage;
        assertEquals("publisher-a", Taboola.publisherInfo.publisherName);
        assertEquals("article", page.given.get("pageName"));
        assertEquals("u1", page.given.get("userId"));
        // Extra values are stored on the page as strings: the double 3.0 arrives as "3".
        assertEquals(Map.of("userId", "u1", "section", "3"), page.given.get("pageExtraProperties"));

        host.module.setPageId(id, "p1", host.promise());
        host.module.setTargetType("mix", id);
        host.module.setPageUrl("https://news.example/a", id);
        host.module.setUserId("u2", id, host.promise());
        host.module.setSerialFetchTimeout(id, 1500.9);
        host.module.setPageExtraProperties(id, JavaOnlyMap.of("k", "v"));
        host.module.getPageViewId(id, host.promise());
        // Runs anything the calls posted to the main looper before the checks below.
        ShadowLooper.idleMainLooper();

        // There is one value per resolving call, in call order: setPageId gives its new id,
        // setUserId gives null, and getPageViewId gives the page id itself.
        assertEquals(Arrays.asList("p1", null, id), host.resolved);
        assertEquals("p1", page.given.get("pageId"));
        assertEquals("mix", page.given.get("targetType"));
        assertEquals("https://news.example/a", page.given.get("pageUrl"));
        assertEquals("u2", page.given.get("userId"));
        // The fraction is dropped: 1500.9 arrives as the long 1500.
        assertEquals(1500L, page.given.get("serialFetchTimeout"));
        // The later map replaces the earlier {userId, section} map rather than being merged into
        // it.
        assertEquals(Map.of("k", "v"), page.given.get("pageExtraProperties"));
    }

    @Test
    public void pageCallsOnAnUnknownPageIdDoNothing() throws Exception {
        TaboolaHost host = new TaboolaHost();
        String id = host.newPage("publisher-a", "article", null, null);
        TBLClassicPage page = host.manager.pageMapsHash.get(id).nativeClassicPage;
        host.module.removePage(id);

        host.module.setPageType(id, "home");
        host.module.setPageId("unknown", "p1", host.promise());
        host.module.getPageViewId("unknown", host.promise());
        host.module.fetchAllUnitsContent("unknown");
        ShadowLooper.idleMainLooper();

        assertFalse(page.given.containsKey("pageType"));
        // Empty because newPage took its own value off; the unknown-id calls resolved nothing, and
        // since the rejecting promise throws, they rejected nothing either.
        assertTrue(host.resolved.isEmpty());
        assertNull(host.manager.pageMapsHash.get(id));
    }
}
