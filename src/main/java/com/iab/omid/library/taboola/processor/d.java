/*
 * Measures views as on-screen rectangles and walks a view's direct children, passing each child to
 * a visitor. a(View) turns a view's position and size into JSON through c.a, and a null view gives
 * an all-zero rectangle. The five-argument a does nothing for views that are not groups. Otherwise
 * it visits children in index order, or grouped by elevation when sortByZ is set.
 */
package com.iab.omid.library.taboola.processor;

import android.view.View;
import android.view.ViewGroup;

import com.iab.omid.library.taboola.utils.c;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class d implements a_2 {

    /**
     * Shared buffer that every a(View) call overwrites before reading.
     */
    private final int[] a = new int[2];

    private void a(ViewGroup viewGroup, JSONObject item, a_2.a_3 visitor,
            boolean exhaustive) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            visitor.a(view, this, item, exhaustive);
        }
    }

    private void b(ViewGroup viewGroup, JSONObject item,
                   a_2.a_3 visitor,
                   boolean exhaustive) {
        // Children with equal getZ share a bucket and keep their index order within it.
        Map<Float, ArrayList<View>> zview = new HashMap<>();

        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);

            Float zIndex = view.getZ();

            ArrayList<View> viewsAtIndex = zview.get(zIndex);
            if (viewsAtIndex == null) {
                viewsAtIndex = new ArrayList<>();
                zview.put(zIndex, viewsAtIndex);
            }

            viewsAtIndex.add(view);
        }

        // For example, children A, B, C with Z 2, 0, 2 are visited in the order B, A, C.
        ArrayList<Float> zviews = new ArrayList<>(zview.keySet());
        Collections.sort(zviews);

        for (Float key : zviews) {
            ArrayList<View> views = zview.get(key);
            for (View view : views) {
                visitor.a(view, this, item, exhaustive);
            }
        }
    }

    @Override
    public JSONObject a(View view) {
        if (view == null) {
            return c.a(0, 0, 0, 0);
        }
        int width = view.getWidth();
        int height = view.getHeight();
        view.getLocationOnScreen(a);
        return c.a(a[0], a[1], width, height);
    }

    @Override
    public void a(View view, JSONObject node, a_2.a_3 visitor,
                  boolean sortByZ, boolean exhaustive) {
        // A plain View has no children to visit.
        if (view instanceof ViewGroup == false) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup) view;
        if (sortByZ) {
            b(viewGroup, node, visitor, exhaustive);
        } else {
            a(viewGroup, node, visitor, exhaustive);
        }
    }

}
