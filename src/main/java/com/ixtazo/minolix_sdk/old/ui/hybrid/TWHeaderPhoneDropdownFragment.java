/*
 * Phone header that shows the package title, lists the current publication's sections in a
 * dropdown spinner and offers a close button. createCategories reads the publication and content
 * package from the parent TWHybridReaderFragment, builds one section per distinct page category
 * with its first page number, and rebuilds the spinner adapter. selectCategory later moves the
 * spinner to a category chosen elsewhere. Two flags separate touches from programmatic selections
 * so that only the intended ones reach the parent's categoryClicked. The progress, switch-button,
 * orientation and page-mode hooks are ignored, and closing pops the reader through the
 * ReaderRootFragment above the parent.
 */
package com.ixtazo.minolix_sdk.old.ui.hybrid;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixtazo.minolix_sdk.R;
import com.ixtazo.minolix_sdk.exposed.ReplicaReaderConfigurator;
import com.ixtazo.minolix_sdk.exposed.ui.root.ReaderRootFragment;
import com.ixtazo.minolix_sdk.internal.MinolixSDKInternal;
import com.ixtazo.minolix_sdk.internal.adapter.section.SectionAdapter;
import com.ixtazo.minolix_sdk.internal.adapter.section.SectionItem;
import com.ixtazo.minolix_sdk.internal.utils.Collections;
import com.ixtazo.minolix_sdk.old.api.helper.TWDownloadHelper;
import com.ixtazo.minolix_sdk.old.api.model.TWSection;
import com.ixtazo.minolix_sdk.old.data.database.helper.ContentPackageHelper;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackage;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackagePublication;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPage;
import com.ixtazo.minolix_sdk.old.ui.reader.TWHybridReaderFragment;
import com.ixtazo.minolix_sdk.old.view.TWWrappedDefaultSpinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Phone header with a section dropdown and a close button
 */
public class TWHeaderPhoneDropdownFragment extends TWHeaderBaseFragment {

    private static final String TAG = "PhoneHeaderDrop";
    protected float categoriesWidth;
    private ContentPackage mContentPackage;
    /**
     * Decided in createCategories; a main publication skips the single-section fallback and is
     * exempt from the listener rule that ignores position 0 of a two-item list.
     */
    private boolean isMain;
    private TextView topNavTitle;

    private TWWrappedDefaultSpinner mSpinnerMore;
    /**
     * Set by selectCategory when it schedules a programmatic spinner selection; while set, the
     * next onItemSelected is ignored unless a touch marked it as user-driven, and the listener
     * clears it afterwards.
     */
    private boolean mSpinnerCategorySelected;
    /**
     * Set by the spinner's touch listener before the selection arrives; cleared by
     * reloadSpinnerAdapter, by selectCategory and after every onItemSelected call.
     */
    private boolean mSelectionWasByUser;

    private ImageView mImageClose;

    /* SECTIONS * */
    private List<TWSection> sectionsList;
    /**
     * Parallel to sectionsList: entry i is, as a string, the page number of the first page where
     * section i was found.
     */
    private List<String> sectionsPageNumbers;

    /**
     * Spinner items, built by index from sectionsList and sectionsPageNumbers.
     */
    private List<SectionItem> spinnerSectionList;

    // ------------------------------------------------------------------------------
    // LifeCycle
    // ------------------------------------------------------------------------------

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // Inflated without a parent, so layout params declared on the layout's root are not
        // applied.
        View view = inflater.inflate(R.layout.to_header_phone_dropdown_layout, null);

        // The inherited category row is still bound so the base selectCategory and
        // unSelectedAllCategories have a container to iterate; createCategories empties it.
        linLayout = view.findViewById(R.id.catLayout);

        try {
            topNavTitle = view.findViewById(R.id.topNavTitle);
        } catch (NoSuchFieldError e) {
            Log.e(TAG, "topNavTitle not found!");
        }

        mSpinnerMore = view.findViewById(R.id.spinnerMore);
        mImageClose = view.findViewById(R.id.image_close);

        int mainColor = ReplicaReaderConfigurator.getInstance().getReplicaReaderStyle().getMainColor();

        mImageClose.setColorFilter(mainColor);

        setupListeners();

        return view;
    }

    // ------------------------------------------------------------------------------
    // Internal methods
    // ------------------------------------------------------------------------------

    private void setupListeners() {
        mImageClose.setOnClickListener(v -> onCloseClicked());
    }

    // ------------------------------------------------------------------------------
    // Overridden methods
    // ------------------------------------------------------------------------------

    @Override
    public void createCategories(TWDownloadHelper.DownloadMode downloadMode) {

        // Works only inside a TWHybridReaderFragment; any other parent type throws
        // ClassCastException, and with no parent nothing is built.
        TWHybridReaderFragment parentFragment = (TWHybridReaderFragment) getParentFragment();

        if (parentFragment == null) {
            return;
        }

        long publicationId = 0;
        ContentPackagePublication publication = parentFragment.getPublication();
        if (publication != null) {
            publicationId = publication.getPublicationID();
        }

        // With no publication or an id of zero the header keeps whatever title and spinner
        // contents it already had.
        if (publicationId == 0) {
            return;
        }

        mContentPackage = ((TWHybridReaderFragment) getParentFragment()).getContentPackage();
        if (mContentPackage == null) {
            return;
        }

        String packageTitle = mContentPackage.getContentPackageName();

        // A null or empty package name falls back to the formatted publication date.
        if (packageTitle == null || packageTitle.equals("")) {
            packageTitle = ContentPackageHelper.getFormattedPubicationDate(getActivity(), mContentPackage.getContentPackagePublicationDate());
        }

        if (topNavTitle != null) {
            topNavTitle.setText(packageTitle);
        }

        List<PublicationPage> publicationPages;

        // Main publication: type "main" at first position, or tablet optimized title format
        isMain = false;
        String publicationTitleFormat = parentFragment.getPublication().getPublicationTitleFormat();
        // Example: type 'Main' at position 3 with title format 'TabletOptimized' counts as main,
        // while type 'main' at position 2 with any other format does not; all three comparisons
        // ignore case.
        if (parentFragment.getPublication().getPublicationType().equalsIgnoreCase("main") && (parentFragment
                .getPublication().getPublicationPosition() == 1 || publicationTitleFormat.equalsIgnoreCase("tabletoptimized"))) {
            isMain = true;
        }

        if (downloadMode == TWDownloadHelper.DownloadMode.DownloadModePDF) { // On PDF mode pages are grouped by category
            // Ad pages are excluded in SQL, and grouping by category yields one row per category,
            // ordered by each category's lowest page number.
            String query = "PUBLICATION_ID=? AND PAGE_CATEGORY != 'Ad'";
            String groupBy = "PAGE_CATEGORY";
            String orderBy = "MIN(PAGE_NUMBER)";
            String[] args = new String[1];
            // The publication id is bound as a query argument rather than concatenated into the
            // SQL.
            args[0] = String.valueOf(publicationId);

            publicationPages = MinolixSDKInternal.getInstance().getDaoSession().getPublicationPageDao().queryRaw("WHERE " + query
                    + " GROUP BY " + groupBy + " ORDER BY " + orderBy, args);

        } else {

            // Other modes use the parent's full page list, so a category can repeat across pages;
            // repeats are removed below.
            publicationPages = parentFragment.getPublicationPagesList();
        }

        // Everything is rebuilt on each call, so repeated calls do not accumulate sections.
        linLayout.removeAllViews();
        categoriesWidth = 0f;
        sectionsList = new ArrayList<TWSection>();
        sectionsPageNumbers = new ArrayList<>();
        spinnerSectionList = new ArrayList<>();

        for (PublicationPage page : publicationPages) {
            String category = page.getPageCategory();

            if (category.isEmpty()) {
                continue;
            }

            TWSection sectionInfo = new TWSection(category);
            // Only the first page of each category, compared ignoring case, is kept. Example: News
            // on page 1, News on page 2 and Sport on page 3 give sections News and Sport with page
            // numbers 1 and 3.
            if (!listContainsCategory(category)) {
                sectionsList.add(sectionInfo);
                sectionsPageNumbers.add(String.valueOf(page.getPageNumber()));
            }
        }

        parentFragment.getContentPackage().getContentPackageID();

        if (!isMain && sectionsList.size() <= 1) { // not main and at most one section: show the publication name as the only section
            // Only sectionsList is cleared, so the single replacement section still takes the
            // first collected page number, or '0' when none was collected.
            sectionsList.clear();

            String publicationName = parentFragment.getPublication().getPublicationName();
            String packageName = null;

            if (publicationName == null || publicationName.equals("")) {
                packageName = ContentPackageHelper.getFormattedPubicationDate(getActivity(), mContentPackage.getContentPackagePublicationDate());
            } else {
                packageName = publicationName;
            }

            sectionsList.add(new TWSection(packageName));
        }


        for (int i = 0; i < sectionsList.size(); i++) {
            TWSection twSection = sectionsList.get(i);
            // Falls back to page '0' when no page number exists at that index.
            spinnerSectionList.add(new SectionItem(twSection, sectionsPageNumbers.size() > i ? sectionsPageNumbers
                    .get(i) : "0"));
        }

        // The list can be empty only for a main publication with no categorised pages, because the
        // non-main path above always adds one section.
        if (spinnerSectionList.size() > 0) {
            mSpinnerMore.setVisibility(View.VISIBLE);
            reloadSpinnerAdapter();

        } else {
            mSpinnerMore.setVisibility(View.GONE);
        }
    }

    /**
     * Checks if section list contains category
     *
     * @param category String with the category name
     * @return Returns true if the passed category was found on the section list
     */
    private boolean listContainsCategory(String category) {
        // Case-insensitive linear scan over the sections collected so far.
        for (TWSection twSection : sectionsList) {
            if (twSection.getName().equalsIgnoreCase(category)) {
                return true;
            }
        }
        return false;
    }

    private void reloadSpinnerAdapter() {
        // The listener is detached while the adapter is replaced and re-attached at the end; the
        // user flag is reset so an earlier touch does not mark the next selection as user-driven.
        mSpinnerMore.setOnItemSelectedListener(null);
        mSelectionWasByUser = false;

        // Before createCategories has run, the list is null and the spinner keeps its current
        // adapter.
        if (spinnerSectionList != null) {
            SectionAdapter sectionAdapter = new SectionAdapter(getActivity(), R.layout.spinner_item_with_icon, spinnerSectionList);
            sectionAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            mSpinnerMore.setAdapter(sectionAdapter);
        }

        mSpinnerMore.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch to the spinner's normal handling; the flag only
                // records that the next selection came from the user.
                mSelectionWasByUser = true;
                return false;
            }
        });

        mSpinnerMore.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Example: for a non-main publication with two items, position 0 is always ignored,
            // while position 1 is passed on if it was touched or no programmatic selection is
            // pending. For main publications only pending, untouched programmatic selections are
            // ignored.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Skip programmatic selections and the first item of a two-item list on non-main publications
                if ((!mSpinnerCategorySelected || mSelectionWasByUser) && (isMain || mSpinnerMore.getAdapter().getCount
                        () != 2 || position != 0)) {

                    // categoryClicked is told whether a touch preceded this selection.
                    SectionItem sectionItem = (SectionItem) parent.getItemAtPosition(position);
                    ((TWHybridReaderFragment) getParentFragment()).categoryClicked(sectionItem.getSection(), mSelectionWasByUser);
                }
                // Both flags are cleared after every callback, so a suppression or a touch applies
                // to one selection only.
                mSpinnerCategorySelected = false;
                mSelectionWasByUser = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void unSelectedAllCategories() {
        // Also rebuilds the spinner adapter, which resets the user flag and re-attaches the
        // spinner listeners.
        super.unSelectedAllCategories();
        reloadSpinnerAdapter();
    }
    @Override
    public void selectCategory(String category) {
        // Calls here are programmatic, so an earlier touch must not mark the resulting spinner
        // selection as user-driven.
        mSelectionWasByUser = false;
        // Categories named 'ad' in any case are ignored, leaving the spinner and the stored
        // current category unchanged.
        if (category.equalsIgnoreCase("ad")) {
            return;
        }
        boolean matchingCategoryFound = false;


        if (!Collections.isNullOrEmpty(spinnerSectionList)) {
            for (SectionItem sectionItem : spinnerSectionList) {
                if (sectionItem.getMenuName().equalsIgnoreCase(category)) {
                    matchingCategoryFound = true;
                    mSpinnerCategorySelected = true;
                    final int position = spinnerSectionList.indexOf(sectionItem);
                    // The selection is posted 300 ms later and applied only if the spinner is not
                    // already on that position.
                    mSpinnerMore.postDelayed(() -> {
                        if (mSpinnerMore.getSelectedItemPosition() != position) mSpinnerMore.setSelection(position);
                    }, 300);
                }
            }
        }

        // A category missing from the spinner rebuilds the adapter instead of selecting an item.
        if (!matchingCategoryFound) {
            reloadSpinnerAdapter();
        }

        // The base method stores the current category and restyles linLayout, which
        // createCategories has emptied.
        super.selectCategory(category);
    }

    /**
     * This layout never binds the base progress and switch views, so these empty overrides also
     * keep the base bodies from using them.
     */
    @Override
    public void showDownloadProgress(boolean state) {
        // Not needed on this scenario
    }

    @Override
    public void updateProgress(int progress) {
        // Not needed on this scenario
    }

    @Override
    public void showSwitchButton(boolean show) {
        // Not needed on this scenario
    }

    @Override
    public void updateForOrientation(int orientation) {
        // Not needed on this scenario
    }

    @Override
    public void updatePageModeButton(int buttonState) {
        // Not needed on this scenario
    }

    // ------------------------------------------------------------------------------
    // Listeners implementation
    // ------------------------------------------------------------------------------

    private void onCloseClicked() {
        // Closing works only when the parent's own parent is a ReaderRootFragment; otherwise the
        // click does nothing.
        TWHybridReaderFragment parent = (TWHybridReaderFragment) getParentFragment();

        if (parent != null) {
            Fragment superParent = parent.getParentFragment();
            if (superParent instanceof ReaderRootFragment) {
                ((ReaderRootFragment) superParent).popFragment();
            }
        }
    }
}
