/*
 * Hosts a replica PDF reader as a child fragment and relays its events to a parent
 * TWHybridReaderFragment through OnPdfReaderListener. Arguments packed by newInstance are read in
 * onCreate. onCreateView then adds or reuses the child, binds the controller to it and calls
 * displayPublication with the page URIs, preview thumbnails, display mode and start page. The
 * controller callbacks keep mIndex and openedPages current. moveToPage and getPageMode query the
 * same controller and do nothing, or fall back to a default, until it reports itself initialized.
 */
package com.ixtazo.minolix_sdk.old.ui.reader;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ixtazo.minolix_sdk.R;
import com.ixtazo.minolix_sdk.exposed.ReplicaReaderConfigurator;
import com.ixtazo.minolix_sdk.exposed.constants.PageDisplayMode;
import com.ixtazo.minolix_sdk.modules.pdfreader.ReplicaReaderComponentFragment;
import com.ixtazo.minolix_sdk.modules.reader_v4.listener.VisibleAreaChangedEvent;
import com.ixtazo.minolix_sdk.old.api.helper.PublicationPageHelper;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPage;
import com.ixtazo.minolix_sdk.old.utils.TWUtils;

import java.util.ArrayList;
import java.util.List;

public class ReaderFragment extends Fragment {
    private static final String EXTRA_CONTENT_PACKAGE_ID = "EXTRA_CONTENT_PACKAGE_ID";
    private static final String EXTRA_PUBLICATION_ID = "EXTRA_PUBLICATION_ID";
    private static final String EXTRA_URIS = "EXTRA_URIS";
    private static final String EXTRA_INITIAL_PAGE_INDEX = "EXTRA_INITIAL_PAGE_INDEX";

    /**
     * Current page index: seeded from the initial-page argument, overwritten by the first opened
     * page and by each clicked page, and used as the start page by preparePublication and
     * onDocumentLoaded.
     */
    private int mIndex;

    private OnPdfReaderListener mListener;
    private int contentPackageId;
    private int publicationId;
    private ArrayList<String> mPublicationUris;
    /**
     * Pages the reader last reported as open; null until the first onPagesOpened, which keeps
     * moveToPage inert until then.
     */
    private Integer[] openedPages;

    /**
     * Receives the child reader's callbacks and forwards them to mListener; a callback is dropped
     * when no listener is set.
     */
    ReplicaReaderComponentFragment.Controller mController = new ReplicaReaderComponentFragment.Controller() {
        @Override
        public void onDocumentLoaded() {
            super.onDocumentLoaded();
            if (mListener != null) {

                // Reports the current page once the document is loaded; in two-page mode a
                // non-zero index is reported one lower, so mIndex 5 gives 4 while 0 stays 0.
                int pageIndex;
                if (mController != null && mController.isInitialized()) {
                    if (mController.getPageMode() == PageDisplayMode.TWO_PAGES) {
                        if (mIndex > 0) {
                            pageIndex = mIndex - 1;
                        } else {
                            pageIndex = mIndex;
                        }
                    } else {
                        pageIndex = mIndex;
                    }
                } else {
                    pageIndex = mIndex;
                }

                mListener.onPagesOpened(new Integer[]{pageIndex});
            }
        }

        @Override
        public void onPagesOpened(Integer[] pages) {
            // Both openedPages and mIndex are updated only when a listener is attached.
            if (mListener != null && pages != null) {
                openedPages = pages;
                mListener.onPagesOpened(pages);
                // Requires at least one page; the first entry becomes the current index, so [6, 7]
                // sets mIndex to 6.
                mIndex = pages[0];
            }
        }

        @Override
        public void onVisibleAreaChanged(VisibleAreaChangedEvent visibleAreaChangedEvent) {
            if (mListener != null) {
                mListener.onVisibleAreaChanged(visibleAreaChangedEvent);
            }
        }

        @Override
        public boolean onPageClicked(int pageIndex, PointF pointF) {
            super.onPageClicked(pageIndex, pointF);
            if (mListener != null) {
                mListener.onPageClicked(pageIndex, pointF);
                mIndex = pageIndex;
            }
            // Returns true to the controller whether or not a listener handled the click.
            return true;
        }

        @Override
        public boolean onEnrichmentClicked(int enrichmentIndex) {
            super.onEnrichmentClicked(enrichmentIndex);
            if (mListener != null) {
                mListener.openEnrichment(enrichmentIndex);
            }
            // Returns false to the controller after forwarding.
            return false;
        }
    };

    public ReaderFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ReaderFragment.
     */
    public static ReaderFragment newInstance(int contentPackageId, int publicationId, ArrayList<String> uris, int initialPageIndex) {
        // The values travel in the arguments bundle so onCreate can read them back each time the
        // fragment is created.
        ReaderFragment fragment = new ReaderFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(EXTRA_URIS, uris);
        args.putInt(EXTRA_CONTENT_PACKAGE_ID, contentPackageId);
        args.putInt(EXTRA_PUBLICATION_ID, publicationId);
        args.putInt(EXTRA_INITIAL_PAGE_INDEX, initialPageIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by newInstance.
        mIndex = getArguments().getInt(EXTRA_INITIAL_PAGE_INDEX);
        contentPackageId = getArguments().getInt(EXTRA_CONTENT_PACKAGE_ID);
        publicationId = getArguments().getInt(EXTRA_PUBLICATION_ID);
        mPublicationUris = getArguments().getStringArrayList(EXTRA_URIS);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The listener is the parent fragment only when that parent is a
            // TWHybridReaderFragment; under any other parent, every reader event is dropped.
            mListener = this.getParentFragment() instanceof TWHybridReaderFragment ? (TWHybridReaderFragment) this.getParentFragment() : null;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnPdfReaderListener");
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        Log.d("ReaderFragment", "onCreateView" + getId());
        View fragmentView = inflater.inflate(R.layout.fragment_reader, container, false);
        // The tag "reader" finds a child that was already added, so a new reader is created and
        // added only when none exists yet.
        if (getChildFragmentManager().findFragmentByTag("reader") == null) {
            ReplicaReaderComponentFragment fragment = new ReplicaReaderComponentFragment();
            mController.control(fragment);
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.reader, fragment, "reader");
            fragmentTransaction.commit();
        } else {
            // A child restored after recreation is new and empty: it is controlled and opened again.
            mController.control((ReplicaReaderComponentFragment) getChildFragmentManager().findFragmentByTag("reader"));
        }
        // Runs on every view creation, so the publication is displayed again whenever the view is
        // rebuilt.
        preparePublication();

        return fragmentView;
    }

    public void reset() {

    }

    /**
     * Builds one preview-thumbnail file URI per page of the parent's page list, in list order; the
     * list is empty when the parent is not a TWHybridReaderFragment or has no pages.
     */
    private List<Uri> previewUris() {
        List<Uri> result = new ArrayList<>();

        Fragment parentFragment = getParentFragment();

        if (parentFragment instanceof TWHybridReaderFragment) {
            List<PublicationPage> publicationPages = ((TWHybridReaderFragment) parentFragment).getPublicationPagesList();
            if (publicationPages != null) {

                Context context = requireContext();

                for (int i = 0; i < publicationPages.size(); i++) {
                    PublicationPage publicationPage = publicationPages.get(i);
                    result.add(Uri.fromFile(PublicationPageHelper.previewThumbnailFilePathForPublicationPageID((int) publicationPage.getPublicationID(),
                            (int) publicationPage.getPublicationPageID(), context)));
                }
            }
        }
        return result;
    }

    private void preparePublication() {
        // Skips display when not attached to an activity, since the tablet check needs it.
        if (getActivity() == null) {
            return;
        }


        // Only tablets use the configured page mode; other devices always get single-page.
        PageDisplayMode pageMode = TWUtils.isTablet(getActivity()) ? ReplicaReaderConfigurator.getInstance().getReplicaReaderConfiguration().getPageDisplayMode() : PageDisplayMode.SINGLE_PAGE;

        ArrayList<Uri> mUriDocument = new ArrayList<>();
        List<Uri> previewUris = previewUris();

        // mPublicationUris comes from the arguments and must be non-null here; each string is
        // parsed into a Uri in order.
        for (String path : mPublicationUris) {
            mUriDocument.add(Uri.parse(path));
        }

        mController.displayPublication(contentPackageId, publicationId, mUriDocument, previewUris, pageMode, mIndex);
    }

    public void moveToPage(int index) {

        // Does nothing before the controller is initialized or before any page has been reported
        // open.
        if (mController != null && mController.isInitialized()) {

            if (openedPages != null) {
                // Skips the request when the target is already open; with [4, 5] open,
                // moveToPage(5) returns without opening anything.
                for (Integer i : openedPages) {
                    if (i == index) {
                        return;
                    }
                }
                this.mController.openPage(index);
            }
        }
    }

    public PageDisplayMode getPageMode() {

        // Before initialization this reports single-page mode as a default.
        if (mController != null && mController.isInitialized()) {
            return mController.getPageMode();
        }
        return PageDisplayMode.SINGLE_PAGE;
    }
}
