/*
 * Launches MainActivity through Robolectric's full lifecycle, prints its class and title, walks
 * the content view tree depth first printing one line per view, then drives the activity to
 * destroyed. It asserts nothing; its only result is what it prints.
 */
package com.cyberia;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * "Start the app": launches the launcher Activity under Robolectric and prints what is on screen.
 * Not part of the normal suite (the name matches no Surefire default include); run it with
 *   mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void launch() {
        ShadowLog.stream = System.out;   // android.util.Log -> stdout
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // layout exists before it is dumped.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        System.out.println("== started " + a.getClass().getName() + " (" + a.getTitle() + ")");
        dump(a.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
        // Runs the rest of the lifecycle so teardown code executes as well.
        c.pause().stop().destroy();
        System.out.println("== finished");
    }

    /**
     * Prints v, then for a ViewGroup each child in index order two spaces deeper; an id appears
     * only when one is set, and a TextView also shows its text.
     */
    private static void dump(View v, String indent) {
        String id = v.getId() == View.NO_ID ? "" : " id=" + v.getId();
        String text = v instanceof TextView ? " text=\"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
