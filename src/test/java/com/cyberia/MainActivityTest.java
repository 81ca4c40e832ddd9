/*
 * Launches the main activity under Robolectric and checks that the first view in the content frame
 * is the reader layout's FrameLayout container.
 */
package com.cyberia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchesAndShowsTheReaderContainer() {
        // setup() drives the activity through create, start and resume, so its content view exists
        // by now.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first child of android.R.id.content is the root of whatever setContentView
        // installed.
        View container = content.getChildAt(0);
        // reader_activity at the id the hand-written R gives, its container at the pinned id
        assertEquals(0x7f0d0171, R.layout.reader_activity);
        assertTrue(container instanceof FrameLayout);
        assertEquals(R.id.fragment_container, container.getId());
    }
}
