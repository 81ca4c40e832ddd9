/*
 * Spinner that also notifies its item-selected listener when code selects the position that is
 * already selected. Both setSelection overloads note whether the requested position equals the
 * current one, then delegate to the base spinner. If the positions were equal and a listener is
 * set, the spinner calls it itself: listeners implementing the nested interface get
 * onSameItemSelected, and all others get onItemSelected.
 */
package com.ixtazo.minolix_sdk.old.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

public class TWWrappedDefaultSpinner extends AppCompatSpinner {

    private static final String TAG = "TWWrappedDefaultSpinner";

    public TWWrappedDefaultSpinner(Context context) {
        super(context);
    }

    public TWWrappedDefaultSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TWWrappedDefaultSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        // The comparison must run before super.setSelection, because afterwards the current
        // position always equals the requested one.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        // Re-selecting the current item does not trigger the listener by default
        if (sameSelected && getOnItemSelectedListener() != null) {
            // The extended listener receives onSameItemSelected instead of onItemSelected, so it
            // can tell a repeat from a change.
            if (getOnItemSelectedListener() instanceof ExtendedOnItemSelectedListener)
                ((ExtendedOnItemSelectedListener) getOnItemSelectedListener()).onSameItemSelected(position);
            else
                getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }

    @Override
    public void setSelection(int position) {
        // Same check as the two-argument overload, for calls made without an animate flag.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);
        if (sameSelected && getOnItemSelectedListener() != null) {
            if (getOnItemSelectedListener() instanceof ExtendedOnItemSelectedListener)
                ((ExtendedOnItemSelectedListener) getOnItemSelectedListener()).onSameItemSelected(position);
            else
                getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }

    /**
     * For example, setSelection(2) while position 2 is selected calls onSameItemSelected(2) on
     * such a listener.
     */
    public interface ExtendedOnItemSelectedListener extends AdapterView.OnItemSelectedListener {
        void onSameItemSelected(int position);
    }

}
