/*
 * Drives ReactClassicUnitViewManager through TaboolaHost the way React Native would: a page is
 * made through the module, a unit is rendered on it with props, and then commands and listener
 * callbacks are sent. The first test follows the props and commands into the unit's given map and
 * checks, in order, which calls become JS events. The second test shows that a command id the
 * manager does not recognize is ignored.
 */
package com.velronix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cyratra.android.RNListener;
import com.cyratra.android.TBLClassicPage;
import com.cyratra.android.TBLClassicUnit;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import reactnative.host.ReactNativeHostParts;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReactNativeHostParts.ShadowArguments.class)
public class ReactClassicUnitViewManagerTest {

    /**
     * Every unit here uses react tag 7 and the page made just before it, linked by the id that
     * newPage resolves; numbers are passed as doubles, as they come from JS.
     */
    private ReactClassicUnit unitOnPage(TaboolaHost host) {
        String id = host.newPage("publisher-a", "article", JavaOnlyMap.of("rnv", "1"), null);
        return host.createUnit(7, JavaOnlyMap.of(
                "publisherParams", JavaOnlyMap.of("classicPageId", id, "placement", "Below Article",
                        "mode", "thumbs-feed", "placementType", 0.0),
                "tag", "t1",
                "extraProperties", JavaOnlyMap.of("a", 1.0),
                "taboolaHandleOrganicClick", false));
    }

    @Test
    public void unitPropsCommandsAndFetchReachTheUnitAndItsEventsReachJs() throws Exception {
        TaboolaHost host = new TaboolaHost();
        ReactClassicUnit unit = unitOnPage(host);
        TBLClassicPage page = unit.page;
        assertSame(unit, page.units.get(0));
        // With no extra map given, the page's extra properties are the {rnv: 1} map that was
        // passed as targeting.
        assertEquals(Map.of("rnv", "1"), page.given.get("pageExtraProperties"));
        assertEquals("Below Article", unit.given.get("placement"));
        assertEquals("t1", unit.given.get("tag"));
        // Values are turned into strings: the double 1.0 given for a arrives as "1".
        assertEquals(Map.of("a", "1"), unit.given.get("unitExtraProperties"));

        // The whole JavaOnlyArray is a single argument, so the unit receives [4.0, 5.0] and keeps
        // them as the ints [4, 5].
        host.command(unit, "requestCampaigns", JavaOnlyArray.of(4.0, 5.0));
        host.command(unit, "setCustomQueryParams", "k", "v");
        host.command(unit, "fetch");
        assertEquals(Arrays.asList(4, 5), unit.given.get("requestCampaigns"));
        assertEquals(new HashMap<>(Map.of("k", "v")), unit.given.get("customQueryParams"));
        // fetch is the first call that reaches JS: with no content it produces onAdReceiveFail for
        // react tag 7.
        TaboolaHost.Event fail = host.events.get(0);
        assertEquals(7, fail.viewId);
        assertEquals("onAdReceiveFail", fail.name);
        assertEquals(TBLClassicUnit.NO_CONTENT, fail.data.getString("error"));

        RNListener listener = (RNListener) unit.listener;
        assertFalse(listener.onItemClick("Below Article", "i1", "https://news.example/i1", true, "c"));
        listener.onResizeWithCorrectSize(2, 300);
        // There are only three events in all: the fail, the click and one resize. The resize
        // carries height "300" from the first resize call, and the call with 1 and 500 sends
        // nothing.
        listener.onResizeWithCorrectSize(1, 500);
        assertEquals(3, host.events.size());
        assertEquals("https://news.example/i1", host.events.get(1).data.getString("clickUrl"));
        assertEquals("onResize", host.events.get(2).name);
        assertEquals("300", host.events.get(2).data.getString("height"));
        assertTrue(host.manager.getExportedCustomDirectEventTypeConstants().containsKey("onResize"));
    }

    @Test
    public void aCommandIdTheManagerDoesNotKnowChangesNothing() throws Exception {
        TaboolaHost host = new TaboolaHost();
        ReactClassicUnit unit = unitOnPage(host);
        // A copy is taken, since unit.given itself is what a command would change.
        Map<String, Object> before = new HashMap<>(unit.given);

        host.manager.receiveCommand(unit, "99", JavaOnlyArray.of());

        assertEquals(before, unit.given);
        assertTrue(host.events.isEmpty());
    }
}
