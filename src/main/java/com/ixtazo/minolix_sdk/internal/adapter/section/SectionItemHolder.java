/*
 * Builds the closed section row. The text and the arrow icon are coloured with the reader style's
 * main colour when the view is inflated. Binding sets the section name and shows or hides the
 * icon.
 */
package com.ixtazo.minolix_sdk.internal.adapter.section;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.graphics.drawable.DrawableCompat;

import com.ixtazo.minolix_sdk.R;
import com.ixtazo.minolix_sdk.databinding.SpinnerItemWithIconBinding;
import com.ixtazo.minolix_sdk.exposed.ReplicaReaderConfigurator;
import com.ixtazo.minolix_sdk.internal.ui.TypefaceManager;

public class SectionItemHolder {
    private SpinnerItemWithIconBinding viewBinding;

    public View onCreateViewHolder(LayoutInflater inflater) {
        viewBinding = SpinnerItemWithIconBinding.inflate(inflater);
        setupMenuText();
        setupIcon();
        return viewBinding.getRoot();
    }

    private void setupMenuText() {
        Context context = viewBinding.getRoot().getContext();

        // The colour is read once per inflated view, so rows already created keep the colour that
        // was in effect when they were made.
        int mainColor = ReplicaReaderConfigurator.getInstance().getReplicaReaderStyle().getMainColor();
        Typeface face = TypefaceManager.fetchMainSdkTypeface(context);
        viewBinding.text1.setTextAppearance(context, R.style.SectionPhoneTextviewStyle);
        viewBinding.text1.setTypeface(face, R.style.SectionPhoneTextviewStyle);
        viewBinding.text1.setTypeface(face, Typeface.NORMAL);
        viewBinding.text1.setTextColor(mainColor);
    }

    private void setupIcon() {
        int mainColor = ReplicaReaderConfigurator.getInstance().getReplicaReaderStyle().getMainColor();
        // Tints the drawable that the layout already set on the image view.
        Drawable icon = viewBinding.imageView3.getDrawable();
        DrawableCompat.setTint(icon, mainColor);
    }

    public void onBindViewHolder(SectionItem item, boolean showSpinnerIcon) {
        viewBinding.text1.setText(item.getMenuName());
        // Uses GONE rather than INVISIBLE, so a hidden icon takes no space in the row.
        viewBinding.imageView3.setVisibility(showSpinnerIcon ? View.VISIBLE : View.GONE);

    }
}
