/*
 * Chooses the size list by device type, reads the stored size, and finds that size's position in
 * the list for a picker. A new choice is parsed from the list, saved, and announced with a
 * broadcast that only this app's package receives.
 */
package com.ixtazo.minolix_sdk.old.utils;

import android.content.Context;
import android.content.Intent;

import com.ixtazo.minolix_sdk.R;
import com.ixtazo.minolix_sdk.old.data.preferences.helper.TWPreferencesHelper;

/**
 * Article font size, chosen from the phone or tablet size list and stored by TWPreferencesHelper
 * under "pref_fontsize".
 */
public class FontSizeManager {

    public static final String ACTION_FONT_SIZE_CHANGED = "com.ixtazo.minolix_sdk.FONT_SIZE_CHANGED";
    public static final String EXTRA_FONT_SIZE = "EXTRA_FONT_SIZE";

    public static String[] getSizeValues(Context context) {
        // Both lists are string array resources, so their entries must parse as integers for
        // setAndBroadcastFont to work.
        return context.getResources().getStringArray(TWUtils.isTablet(context) ? R.array.font_size_array_tablet : R.array.font_size_array_phone);
    }

    public static int getSelectedFontSize(Context context) {
        // Tablet and phone read the size through different preference getters.
        return TWUtils.isTablet(context) ? TWPreferencesHelper.getFontSizeTablet(context) : TWPreferencesHelper.getFontSize(context);
    }

    /**
     * Position of the stored size in the size list; 0 when it is not in the list.
     */
    public static int getSelectedFontIndex(Context context) {
        String[] sizes = getSizeValues(context);
        // The match is made on text, so a stored 16 matches the entry "16" but not "16.0" or "
        // 16".
        String selected = String.valueOf(getSelectedFontSize(context));
        for (int i = 0; i < sizes.length; i++) {
            if (sizes[i].equals(selected)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Stores the size at the given position of the size list and tells the app's open article
     * views with a broadcast.
     */
    public static void setAndBroadcastFont(Context context, int index) {
        // An index outside the list throws ArrayIndexOutOfBoundsException, and a non-numeric entry
        // throws NumberFormatException, both before anything is saved.
        int size = Integer.parseInt(getSizeValues(context)[index]);
        TWPreferencesHelper.saveIntValue(context, size, "pref_fontsize");
        // setPackage limits delivery to receivers in this app; the extra carries the new size as
        // an int.
        context.sendBroadcast(new Intent(ACTION_FONT_SIZE_CHANGED)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_FONT_SIZE, size));
    }
}
