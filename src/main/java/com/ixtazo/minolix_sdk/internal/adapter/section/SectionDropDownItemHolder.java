/*
 * Builds one row of the open section list and styles its text once, when the view is inflated.
 * Binding then sets only the section name, so recycled rows keep that styling.
 */
package com.ixtazo.minolix_sdk.internal.adapter.section;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;

import com.ixtazo.minolix_sdk.R;
import com.ixtazo.minolix_sdk.databinding.SpinnerItemWithIconBinding;
import com.ixtazo.minolix_sdk.internal.ui.TypefaceManager;
import com.ixtazo.minolix_sdk.old.utils.TWUtils;

public class SectionDropDownItemHolder {
    private SpinnerItemWithIconBinding viewBinding;

    public View onCreateViewHolder(LayoutInflater inflater) {
        viewBinding = SpinnerItemWithIconBinding.inflate(inflater);
        setupMenuText();
        return viewBinding.getRoot();
    }

    private void setupMenuText() {
        Context context = viewBinding.getRoot().getContext();

        Typeface face = TypefaceManager.fetchMainSdkTypeface(context);
        viewBinding.text1.setTextAppearance(context, R.style.SectionTextviewStyle);
        viewBinding.text1.setTypeface(face, R.style.SectionTextviewStyle);
        // The typeface and colour are set after setTextAppearance so they override what the style
        // supplies.
        viewBinding.text1.setTypeface(face, Typeface.NORMAL);
        // Tablets and phones get different colour resources for the list text.
        if (TWUtils.isTablet(context)) {
            viewBinding.text1.setTextColor(context.getResources().getColor(R.color.disabled_category_color));
        } else {
            viewBinding.text1.setTextColor(context.getResources().getColor(R.color.disabled_category_color_phone));
        }
    }

    public void onBindViewHolder(SectionItem item) {
        viewBinding.text1.setText(item.getMenuName());
    }
}
