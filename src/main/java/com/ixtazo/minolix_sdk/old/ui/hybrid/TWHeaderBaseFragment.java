/*
 * Base section header whose methods drive views that a subclass binds: a row of category TextViews
 * in linLayout, a download progress layout and a switch button. Selecting a category restyles
 * every child of linLayout, highlighting only the first case-insensitive text match and passing
 * each restyled child to setupBackground so a subclass can draw its own background. Showing
 * download progress hides the switch button, and hiding the progress brings it back. Several hooks
 * do nothing here and exist only to be overridden. The protected views are used without null
 * checks, so a subclass must bind them before these base bodies run.
 */
package com.ixtazo.minolix_sdk.old.ui.hybrid;

import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixtazo.minolix_sdk.R;
import com.ixtazo.minolix_sdk.exposed.ReplicaReaderConfigurator;
import com.ixtazo.minolix_sdk.internal.ui.TypefaceManager;
import com.ixtazo.minolix_sdk.old.api.helper.TWDownloadHelper;

/**
 * Base implementation for the section header. Subclasses provide their specific layout/behavior
 */
public class TWHeaderBaseFragment extends Fragment {

    private static final String TAG = "TWHeaderBaseFragment";
    public static final String ACTION_UPDATE_SUPPLEMENTS_BUTTON_BADGE = "udpate_supplements_button_badge";

    /**
     * Every child of this container is cast to TextView in selectCategory and
     * unSelectedAllCategories, so adding any other view type would throw ClassCastException.
     */
    protected LinearLayout linLayout;
    protected ProgressBar progressDownload;
    protected TextView txtProgressDownload;
    protected LinearLayout progressLayout;
    protected ImageButton btnSwitchNewspaper;

    /**
     * Last category passed to selectCategory, stored even when no child matches it; null until the
     * first selection.
     */
    private String mCurrentCategory;

    public String getCurrentCategory() {
        return mCurrentCategory;
    }

    public void showDownloadProgress(boolean state) {
        if (state) {
            progressLayout.setVisibility(View.VISIBLE);
            // Progress values are treated as percentages, matching the '%' label written by
            // updateProgress.
            progressDownload.setMax(100);
            btnSwitchNewspaper.setVisibility(View.GONE);
        } else {
            progressLayout.setVisibility(View.GONE);
            btnSwitchNewspaper.setVisibility(View.VISIBLE);
        }
    }

    public void updateProgress(int progress) {
        // The switch button is hidden on every update, even if showDownloadProgress(true) was not
        // called first; the progress layout's visibility is left as it is.
        btnSwitchNewspaper.setVisibility(View.GONE);
        progressDownload.setProgress(progress);
        txtProgressDownload.setText(progress + "%");
    }

    protected void setupBackground(TextView txtView, boolean selected) {
        // override to apply custom background
    }

    public void createCategories(TWDownloadHelper.DownloadMode downloadMode) {
        // override for creating categories
    }

    public void updateForOrientation(int orientation) {
        // override for orientation changing
    }

    /**
     * Convenience overload that treats the selection as not caused by scrolling.
     */
    public void selectCategory(String category) {
        selectCategory(category, false);
    }

    public void selectCategory(String category, boolean selectedByScroll) {
        Log.d(TAG, "selectCategory " + category);
        mCurrentCategory = category;
        int mainColor = ReplicaReaderConfigurator.getInstance().getReplicaReaderStyle().getMainColor();

        boolean matchingCategoryFound = false;

        // Example: with children 'News', 'Sport', 'news' and category 'NEWS', only the first child
        // gets the selected style; the third matches too but is skipped and keeps its previous
        // style, because the else branch does not run for it.
        for (int i = 0; i < linLayout.getChildCount(); i++) {
            TextView txtView = (TextView) linLayout.getChildAt(i);

            if (txtView.getText().toString().equalsIgnoreCase(category)) {
                if (!matchingCategoryFound) {
                    txtView.setTextAppearance(getActivity(), R.style.CategorySelectedTextViewStyle);
                    // The main color is applied after setTextAppearance in both branches because
                    // the style may set its own text color, which would otherwise win.
                    txtView.setTextColor(mainColor);
                    txtView.setTypeface(TypefaceManager.fetchMainSdkTypeface(getActivity()));
                    matchingCategoryFound = true;
                    setupBackground(txtView, true);
                }
            } else {
                txtView.setTextAppearance(getActivity(), R.style.SectionTextviewStyle);
                txtView.setTextColor(mainColor);
                txtView.setTypeface(TypefaceManager.fetchMainSdkTypeface(getActivity()));
                txtView.setSelected(false);
                setupBackground(txtView, false);
            }
        }
    }

    public void showSwitchButton(boolean show) {
        if (show) {
            btnSwitchNewspaper.setVisibility(View.VISIBLE);
        } else {
            btnSwitchNewspaper.setVisibility(View.GONE);
        }
        btnSwitchNewspaper.invalidate();
    }

    /*
     * Resets all category views to the unselected style.
     */
    public void unSelectedAllCategories() {
        Log.e(TAG, "UNSELECT ALL CATEGORIES!!");

        for (int i = 0; i < linLayout.getChildCount(); i++) {
            TextView txtView = (TextView) linLayout.getChildAt(i);
            // Unlike selectCategory, this neither reapplies the main color nor calls
            // setupBackground, so colors and backgrounds come from the style or remain as set
            // before.
            txtView.setTextAppearance(getActivity(), R.style.SectionTextviewStyle);
            txtView.setTypeface(TypefaceManager.fetchMainSdkTypeface(getActivity()));
            txtView.setSelected(false);
        }
    }

    public void changeSwitchButtonImage(boolean isMain) {
    }

    public void updatePageModeButton(int buttonState) {
        // override if this is implemented in a different header view
    }
}
