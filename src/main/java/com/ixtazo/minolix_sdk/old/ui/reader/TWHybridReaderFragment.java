/*
 * Hosts a page reader for one publication of a content package, with a header fragment and a
 * bottom bar fragment around it. onCreateView reads the package and publication ids into
 * mPublicationLogic, marks the publication as read and adds a ReaderFragment under
 * HTML_FRAGMENT_TAG. That reader reports back through the OnPdfReaderListener callbacks. Those
 * callbacks update the header category and the bottom bar position, store the last page, send
 * analytics, and open lightboxes, web views or image viewers through a parent ReaderRootFragment.
 * A page change can also come from a PAGE_CHANGE_ACTION broadcast, and download progress listeners
 * are attached in onResume and removed in onPause.
 */
package com.ixtazo.minolix_sdk.old.ui.reader;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ixtazo.minolix_sdk.R;
import com.ixtazo.minolix_sdk.exposed.ReplicaReaderConfigurator;
import com.ixtazo.minolix_sdk.exposed.constants.PageDisplayMode;
import com.ixtazo.minolix_sdk.exposed.model.analytics.PageViewEvent;
import com.ixtazo.minolix_sdk.exposed.ui.root.ReaderRootFragment;
import com.ixtazo.minolix_sdk.internal.MinolixSDKInternal;
import com.ixtazo.minolix_sdk.internal.adapter.enrichment.EnrichmentsAdapter;
import com.ixtazo.minolix_sdk.internal.analytics.ReaderAnalyticsManager;
import com.ixtazo.minolix_sdk.internal.remote.download.listener.DownloadHelperListener;
import com.ixtazo.minolix_sdk.internal.ui.image.root.ImageViewerFragmentArguments;
import com.ixtazo.minolix_sdk.internal.ui.lightbox.root.ArticleLightBoxFragmentArguments;
import com.ixtazo.minolix_sdk.internal.ui.orientation.OrientedFragment;
import com.ixtazo.minolix_sdk.internal.ui.web.ArticleWebViewArguments;
import com.ixtazo.minolix_sdk.modules.reader_v4.listener.VisibleAreaChangedEvent;
import com.ixtazo.minolix_sdk.old.api.helper.ContentHelper;
import com.ixtazo.minolix_sdk.old.api.helper.PublicationHelper;
import com.ixtazo.minolix_sdk.old.api.helper.PublicationPageHelper;
import com.ixtazo.minolix_sdk.old.api.helper.TWDownloadHelper;
import com.ixtazo.minolix_sdk.old.api.helper.TWLoginHelper;
import com.ixtazo.minolix_sdk.old.api.model.TWContentItem;
import com.ixtazo.minolix_sdk.old.api.model.TWSection;
import com.ixtazo.minolix_sdk.old.api.model.error.TWApiException;
import com.ixtazo.minolix_sdk.old.data.database.daoless.PublicationPageDaoLess;
import com.ixtazo.minolix_sdk.old.data.database.helper.ContentPackageHelper;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentItem;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackage;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackagePublication;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPage;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPageContent;
import com.ixtazo.minolix_sdk.old.data.preferences.helper.TWPreferencesHelper;
import com.ixtazo.minolix_sdk.old.data.reader.ReaderDataManager;
import com.ixtazo.minolix_sdk.old.ui.hybrid.TWBottomBarInterface;
import com.ixtazo.minolix_sdk.old.ui.hybrid.TWHeaderBaseFragment;
import com.ixtazo.minolix_sdk.old.utils.ReaderAnalytics;
import com.ixtazo.minolix_sdk.old.utils.ReplicaLightController;
import com.ixtazo.minolix_sdk.old.utils.TWUtils;
import com.ixtazo.minolix_sdk.old.utils.helper.ReaderHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Every data lookup goes through the ReaderDataManager singleton, keyed by mPublicationLogic, so
 * the publication and its pages are fetched again on each call rather than cached here.
 */
public class TWHybridReaderFragment extends OrientedFragment implements OnPdfReaderListener {

    private static final String TAG = "TWHybridReaderFragment";

    public static final String FINISH_READER_NEW_EDITION = "finish_reader_new_edition";
    /**
     * Action of the broadcast that updatePublicationAsRead sends after a publication is marked
     * read; the field is public and not final, so it can be reassigned at runtime.
     */
    public static String UPDATE_SUPPLEMENTS_BADGE = "update_supplenments_badge";
    /**
     * Tag of the child ReaderFragment. Every reader lookup in this class, such as moving a page or
     * checking the page mode, finds the reader through this tag.
     */
    private static final String HTML_FRAGMENT_TAG = "HTML_FRAGMENT_TAG";

    private ProgressBar mProgressBar;
    private static final String EXTRA_PUBLICATION_ID = "EXTRA_PUBLICATION_ID";
    private static final String EXTRA_CONTENTPACKAGE_ID = "EXTRA_CONTENTPACKAGE_ID";
    private static final String EXTRA_DOWNLOAD_INITIALIZING = "EXTRA_DOWNLOAD_INITIALIZING";

    private static final String PAGE_CHANGE_ACTION = "PAGE_CHANGE_ACTION";
    private static final String EXTRA_PAGE_ID = "EXTRA_PAGE_ID";

    /**
     * Static, so it is shared by all instances. It is read in trackPageOpen and passed to each
     * page-change analytics call; nothing in this class assigns it.
     */
    public static boolean mPageChangedInBackground;

    // state
    private boolean downloadStillInitializing;
    /**
     * Set only while updateForRotation runs. When set, onPagesOpened and updateCategoryInHeaderBar
     * reselect the bar's current position and category instead of the ones derived from the new
     * pages.
     */
    private boolean mDisableUpdateHeaderBottom;

    /**
     * Holds the content package id and publication id that key every ReaderDataManager lookup.
     * They are filled from the arguments in onCreateView, so lookups made before that use whatever
     * defaults the object starts with.
     */
    private ReaderDataManager.PublicationLogic mPublicationLogic = new ReaderDataManager.PublicationLogic();

    /**
     * Registered on the activity in onCreateView and unregistered in onDestroyView; it is set to
     * null there so a second onDestroyView does not unregister it twice.
     */
    private BroadcastReceiver mReceiver;

    /**
     * Installed on the ReplicaLightController singleton in onResume and cleared in onPause, so a
     * download speed limit event is handled only while this fragment is resumed.
     */
    private ReplicaLightController.OnDownloadSpeedExceededListener onDownloadSpeedExceededListener = () -> ReplicaLightController.getInstance().handleDownloadSpeedLimitEvent(getActivity());

    /**
     * Stores the ids and the initializing flag as arguments, so they are read again in
     * onCreateView after the fragment is recreated.
     */
    public static TWHybridReaderFragment newInstance(long contentPackageId, long publicationId, boolean downloadStillInitializing) {
        TWHybridReaderFragment myFragment = new TWHybridReaderFragment();
        Bundle args = new Bundle();
        args.putLong(EXTRA_CONTENTPACKAGE_ID, contentPackageId);
        args.putLong(EXTRA_PUBLICATION_ID, publicationId);
        args.putBoolean(EXTRA_DOWNLOAD_INITIALIZING, downloadStillInitializing);
        myFragment.setArguments(args);
        return myFragment;
    }

    /**
     * Send broadcast to change the page position of the reader
     * @param context The context
     * @param publicationPageId  Page id
     */
    public static void broadcastUpdatePage(Context context, long publicationPageId) {
        // The intent carries only the action and the page id, with no component, so it reaches any
        // receiver that is registered for PAGE_CHANGE_ACTION.
        Intent intent = new Intent();
        intent.setAction(PAGE_CHANGE_ACTION);
        intent.putExtra(EXTRA_PAGE_ID, publicationPageId);
        context.sendBroadcast(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_hybrid_reader, null);

        // download progress bar
        mProgressBar = rootView.findViewById(R.id.progress_bar_slim);
        // The bar starts visible; checkDownloading in onResume hides it again when no download is
        // running.
        mProgressBar.setVisibility(View.VISIBLE);

        // The initializing flag makes checkDownloading treat a download as active before the
        // download helper reports any progress.
        downloadStillInitializing = getArguments().getBoolean(EXTRA_DOWNLOAD_INITIALIZING, false);
        mPublicationLogic.setPublicationId(getArguments().getLong(EXTRA_PUBLICATION_ID));
        mPublicationLogic.setContentPackageId(getArguments().getLong(EXTRA_CONTENTPACKAGE_ID));

        // On a first creation the reader child is built and added. After recreation the child
        // fragment manager restores the existing ReaderFragment, so only the header and bottom bar
        // are rebuilt.
        if (savedInstanceState == null) {
            initPages();
            ContentPackagePublication publication = ReaderDataManager.getInstance().getContentPackagePublication(mPublicationLogic);
            ArrayList<String> uris = ReaderDataManager.getInstance().getPublicationPagesUris(mPublicationLogic);
            // The long ids are narrowed to int, so values above Integer.MAX_VALUE wrap around. The
            // reader opens at the publication's stored last page, which trackPageOpen keeps up to
            // date.
            ReaderFragment readerFragment = ReaderFragment.newInstance((int) publication.getContentPackageID(), (int) publication.getPublicationID(), uris, publication.getLastPage());
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.layout_content, readerFragment, HTML_FRAGMENT_TAG)
                    .commit();
        } else {
            Log.e(TAG, "on create UPDATE!");
            // initPages is not repeated on this path, so the publication is not marked read again
            // and the ad reordering is not redone.
            updateForReaderMode();
        }

        // The header fragment is looked up by id and is used without a null check, so it must
        // exist in the inflated layout.
        int orientation = getResources().getConfiguration().orientation;
        TWHeaderBaseFragment fragment = getHeaderFragment();
        fragment.updateForOrientation(orientation);

        ReplicaLightController.getInstance().checkForDownloadSpeedLimit(getActivity());

        // The page id is read with a default of -1. If no page has the requested id,
        // moveToPublicationPage leaves the reader where it is.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final long pageId = intent.getLongExtra(EXTRA_PAGE_ID, -1);
                // A zero delay still defers the page move to a later pass of the current thread's
                // looper instead of running it inside onReceive.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        moveToPublicationPage(pageId);
                    }
                }, 0);
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PAGE_CHANGE_ACTION);
        // From API 33 a runtime receiver needs an export flag, so it is registered as not
        // exported; older versions use the overload that takes no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mReceiver, intentFilter);
        }

        setupStyle();
        setOrientation();
        return rootView;
    }

    /**
     * Tints the slim progress bar with the configured main color. The same color filter is also
     * applied to two progress drawables loaded from resources.
     */
    private void setupStyle() {
        int mainColor = ReplicaReaderConfigurator.getInstance().getReplicaReaderStyle().getMainColor();

        DrawableCompat.setTint(mProgressBar.getProgressDrawable(), mainColor);
        Drawable tintSlim = ResourcesCompat.getDrawable(getResources(), R.drawable.slim_horiztonal_progress_drawable, null);
        tintSlim.setColorFilter(mainColor, PorterDuff.Mode.SRC_ATOP);
        Drawable tintPhone = ResourcesCompat.getDrawable(getResources(), R.drawable.slim_horiztonal_progress_phone_drawable, null);
        tintPhone.setColorFilter(mainColor, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
        // Pairs with the registration in onCreateView; the activity outlives this view, so the
        // receiver has to be removed here.
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        // Rebuilds the bottom bar's views and drops its change listener, which is a lambda that
        // refers back to this fragment.
        TWBottomBarInterface fragment = ((TWBottomBarInterface) getChildFragmentManager().findFragmentById(R.id.layout_bottom));
        if (fragment != null) {
            fragment.createViews();
            fragment.setBottomBarChangeListener(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
    }

    @Override
    public void onResume() {
        super.onResume();
        // checkDownloading decides here whether the progress bar is shown and whether
        // downloadHelperListener is attached; onPause detaches it again.
        checkDownloading();
        ReplicaLightController.getInstance().setOnDownloadSpeedExceededListener(onDownloadSpeedExceededListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both listeners are removed here, so download and speed-limit callbacks never reach a
        // paused fragment.
        ReplicaLightController.getInstance().setOnDownloadSpeedExceededListener(null);
        TWDownloadHelper.getInstance(getActivity().getApplicationContext()).removeOnDownloadHelperListenerByValue(downloadHelperListener);
        MinolixSDKInternal.getInstance().startActivityTransitionTimer();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "requestCode " + requestCode + " resultCode " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does a linear search of the publication's pages for the id and moves the reader to the
     * matching zero-based index. Nothing happens if the reader child is missing, the publication
     * is null, the page list is null or no page matches.
     */
    private void moveToPublicationPage(long pageId) {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(HTML_FRAGMENT_TAG);
        if (fragment instanceof ReaderFragment) {
            ContentPackagePublication publication = ReaderDataManager.getInstance().getContentPackagePublication(mPublicationLogic);
            if (publication == null) return;
            List<PublicationPage> pages = publication.getPages();
            if (pages != null) {
                for (int i = 0; i < publication.getPages().size(); i++) {
                    if (pages.get(i).getPublicationPageID() == pageId) {
                        ((ReaderFragment) fragment).moveToPage(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Track a change of page(s).
     * @param positions Positions (0-index)
     */
    private void trackPageOpen(Integer[] positions) {
        // Two-page mode is checked on the live reader child. If the child is missing, only the
        // first position is tracked individually.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(HTML_FRAGMENT_TAG);
        boolean isTwoPage = false;
        if (fragment instanceof ReaderFragment) {
            if (((ReaderFragment) fragment).getPageMode() == PageDisplayMode.TWO_PAGES) {
                isTwoPage = true;
            }
        }
        ContentPackagePublication mContentPackagePublication = ReaderDataManager.getInstance().getContentPackagePublication(mPublicationLogic);

        // Stores the first visible position as the last page; onCreateView and openPdfFragment
        // pass it to ReaderFragment.newInstance to reopen there.
        ReaderDataManager.getInstance().setLastPage(mPublicationLogic, positions[0]);

        ReaderAnalytics.getInstance().trackReaderPageChanged(mContentPackagePublication,positions[0],mPageChangedInBackground);

        // in two page mode, the second page of the spread is tracked as well
        if (isTwoPage && positions.length > 1) {
            int secondPosition = positions[1];
            ReaderAnalytics.getInstance().trackReaderPageChanged(mContentPackagePublication, secondPosition, mPageChangedInBackground);
        }

        List<PublicationPage> pages = mContentPackagePublication.getPages();
        if (pages == null) {
            return;
        }

        List<PublicationPage> visiblePages = new ArrayList<>();
        // Drops positions outside the page list, so with 10 pages a position of 10 or -1 is
        // skipped while 9 is kept.
        for (Integer position : positions) {
            if (position >= 0 && position < pages.size())
                visiblePages.add(pages.get(position));
        }

        ReaderAnalyticsManager.getInstance().trackVisibleReplicaPages(mContentPackagePublication.getContentPackageID(), mContentPackagePublication.getPublicationID(), visiblePages);

        // getContext returns null once the fragment is detached. The earlier analytics calls have
        // already run, and only the page view events are skipped.
        Context context = getContext();
        if (context == null) {
            return;
        }

        // Fields shared by all visible pages are set once; the loop then sets the page reference,
        // number and section before each build.
        PageViewEvent.Builder analyticsBuilder = new PageViewEvent.Builder()
                .date(PublicationHelper.getPublicationDateForPublication(mContentPackagePublication, context))
                .editionName(mContentPackagePublication.getPublicationName())
                .regionToken(TWPreferencesHelper.getDownloadToken())
                .publicationTitleFormat(mContentPackagePublication.getPublicationTitleFormat())
                .publicationType(mContentPackagePublication.getPublicationType())
                .subscriptionReference(TWLoginHelper.getSubscriptionReference(context));
        List<PageViewEvent> events = new ArrayList<>();
        for (PublicationPage page : visiblePages) {
            PageViewEvent event = analyticsBuilder
                    .pageReference(page.getExternalPageReference())
                    .pageNumber(String.valueOf(page.getPageNumber()))
                    .publicationSection(page.getPageCategory())
                    .build();
            events.add(event);
        }
        ReaderAnalyticsManager.getInstance().trackReplicaPageViewEvents(events);
    }

    /**
     * Track a change of visible area.
     * @param visibleAreaChangedEvent Info on the visible parts of the spread
     */
    private void trackVisibleAreaChanged(VisibleAreaChangedEvent visibleAreaChangedEvent) {
        // Maps each visible part's page index to a page, skipping indices outside the list. The
        // parts array is passed on whole, not trimmed to the pages that were kept.
        VisibleAreaChangedEvent.VisiblePart[] visibleParts = visibleAreaChangedEvent.getVisibleParts();
        if (visibleParts == null || visibleParts.length == 0) {
            return;
        }

        // The publication is used without a null check, so it must be resolvable from
        // mPublicationLogic.
        ContentPackagePublication publication = ReaderDataManager.getInstance().getContentPackagePublication(mPublicationLogic);
        List<PublicationPage> pages = publication.getPages();
        if (pages == null) {
            return;
        }

        List<PublicationPage> visiblePages = new ArrayList<>();
        for (VisibleAreaChangedEvent.VisiblePart visiblePart : visibleParts) {
            int pageIndex = visiblePart.getPageIndex();
            if (pageIndex >= 0 && pageIndex < pages.size()) {
                visiblePages.add(pages.get(pageIndex));
            }
        }

        ReaderAnalyticsManager.getInstance().trackPercentageInViewChanged(
                publication.getContentPackageID(),
                publication.getPublicationID(),
                visiblePages,
                visibleParts);
    }

    private void showDownloadProgress(boolean show) {
        if (mProgressBar != null)
            mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The flag is raised around the re-initialisation so that page callbacks fired during it keep
     * the current bottom bar position and header category.
     */
    private void updateForRotation() {
        mDisableUpdateHeaderBottom = true;
        int orientation = getResources().getConfiguration().orientation;
        initPages();
        // initPages already calls updateForReaderMode, so this second call is made only for
        // publications that are not supplements.
        if (!ReaderDataManager.getInstance().isSupplement(mPublicationLogic)) updateForReaderMode();
        getHeaderFragment().updateForOrientation(orientation);
        mDisableUpdateHeaderBottom = false;
    }

    /**
     * Returns null when no fragment has that id; the cast fails if that fragment is not a
     * TWHeaderBaseFragment.
     */
    private TWHeaderBaseFragment getHeaderFragment() {
        return (TWHeaderBaseFragment) getChildFragmentManager().findFragmentById(R.id.headerFragment);
    }

    /**
     * With no download running and the initializing flag cleared, the bar is hidden and the bottom
     * bar is marked finished. Otherwise progress is shown and followed only for downloads that are
     * not newsstand downloads. For a newsstand download nothing changes here.
     */
    protected void checkDownloading() {
        TWDownloadHelper downloadHelper = TWDownloadHelper.getInstance(getActivity().getApplicationContext());

        if (!MinolixSDKInternal.getInstance().isDownloading() && !downloadStillInitializing) {
            showDownloadProgress(false);
            setBottomBarDownloadFinished(true);
            return;
        }

        if (!downloadHelper.isNewsstandDownload()) {
            showDownloadProgress(true);
            downloadHelper.addOnDownloadHelperListener(downloadHelperListener);
        }
    }

    /**
     * Tells the bottom bar which page index has finished downloading; this does nothing when there
     * is no bottom bar fragment.
     */
    private void setBottomBarPageLoaded(int pageIndex) {
        TWBottomBarInterface fragment = ((TWBottomBarInterface) getChildFragmentManager().findFragmentById(R.id.layout_bottom));
        if (fragment != null) {
            fragment.pageLoaded(pageIndex);
        }
    }

    /**
     * Null-safe like setBottomBarPageLoaded. It is called with true from checkDownloading and the
     * final download callbacks, and with false on each progress update.
     */
    private void setBottomBarDownloadFinished(boolean isFinished) {
        TWBottomBarInterface fragment = ((TWBottomBarInterface) getChildFragmentManager().findFragmentById(R.id.layout_bottom));
        if (fragment != null) {
            fragment.setDownloadFinished(isFinished);
        }
    }

    /**
     * Any callback clears downloadStillInitializing, so the next checkDownloading relies only on
     * the SDK's own downloading state.
     */
    DownloadHelperListener downloadHelperListener = new DownloadHelperListener() {
        public void onDownloadProgress(float progress, int publicationId, String currentDirectory, int pageIndex, int downloadMode) {
            downloadStillInitializing = false;
            // The float progress is truncated when set on the bar, so 42.9 shows as 42.
            mProgressBar.setProgress((int) progress);
            setBottomBarPageLoaded(pageIndex);
            setBottomBarDownloadFinished(false);
        }

        // A failure produces the same UI result as a completion: the bar is hidden, the switch
        // button is evaluated again and the bottom bar is marked finished. The exception is only
        // logged.
        public void onDownloadFailed(TWApiException twApiException) {
            if (twApiException!=null)
                Log.d(TAG,"download failed: "+twApiException.getMessage());
            downloadStillInitializing = false;
            showDownloadProgress(false);
            evaluateSwitchButton();
            setBottomBarDownloadFinished(true);
        }

        public void onDownloadCompleted() {
            downloadStillInitializing = false;
            showDownloadProgress(false);
            evaluateSwitchButton();
            setBottomBarDownloadFinished(true);
        }

        public void onToDownloadComplete() {

        }

        public void onPdfDownloadComplete() {

        }
    };

    /**
     * Persists the read flag on the publication and then broadcasts UPDATE_SUPPLEMENTS_BADGE from
     * the activity, so getActivity must not be null here.
     */
    private void updatePublicationAsRead(ContentPackagePublication contentPackagePublication) {
        contentPackagePublication.setRead(true);
        contentPackagePublication.update();
        Intent intent = new Intent();
        intent.setAction(TWHybridReaderFragment.UPDATE_SUPPLEMENTS_BADGE);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Move to and select the corresponding page of a category.
     * @param category The category
     * @param moveToPage Whether the reader should move to the page
     */
    public void categoryClickedWithText(final String category, boolean moveToPage) {
        // A result of -1 means no page carries the category, which is logged as a warning. When
        // moveToPage is false, or when there is no reader child, the lookup has no visible effect.
        int currentPage = ReaderDataManager.getInstance().getPageIndexForCategory(mPublicationLogic, category);
        if (currentPage != -1) {
            ReaderFragment fragment = null;
            if (getChildFragmentManager().findFragmentByTag(HTML_FRAGMENT_TAG) instanceof ReaderFragment) {
                fragment = (ReaderFragment) getChildFragmentManager().findFragmentByTag(HTML_FRAGMENT_TAG);
            }
            if (fragment != null && moveToPage) {
                fragment.moveToPage(currentPage);
            }
        } else {
            Log.w(TAG, getString(R.string.no_page_for_category));
        }
    }

    /* methods using HTML fragment */

    private void openPdfFragment(ReaderDataManager.PublicationLogic publicationLogic) {
        // Replaces whatever is in the content container with a new reader at the stored last page,
        // under the same tag. It is reached from the bottom bar listener when no reader is found.
        try {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            ContentPackagePublication publication = ReaderDataManager.getInstance().getContentPackagePublication(publicationLogic);
            ArrayList<String> uris = ReaderDataManager.getInstance().getPublicationPagesUris(publicationLogic);
            ReaderFragment newFrag = ReaderFragment.newInstance((int) publication.getContentPackageID(), (int) publication.getPublicationID(), uris, publication.getLastPage());
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.replace(R.id.layout_content, newFrag, HTML_FRAGMENT_TAG);
            // Allowing state loss lets the commit go through even after the fragment's state has
            // been saved, at the cost of the change being lost if the state is restored.
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            new TWApiException(e.getMessage());
        }
    }


    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // This runs only when the activity handles configuration changes itself; updateForRotation
        // then reinitialises the pages without recreating the reader.
        updateForRotation();
    }


    // mark the publication as read and initialise pages
    private void initPages() {
        // Any exception while marking the publication read or reordering the ads is printed and
        // swallowed, so the header and bottom bar are still set up afterwards.
        try {
            ContentPackagePublication publication = ReaderDataManager.getInstance().getContentPackagePublication(mPublicationLogic);
            updatePublicationAsRead(publication);

            // The ad reordering runs only when landscape mode is allowed for this context.
            boolean allowLandscapeMode = TWUtils.allowLandscapeMode(getContext());
            if (allowLandscapeMode) {
                changeAdvertisementOrderingInLandscapeMode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateForReaderMode();
        evaluateSwitchButton();
    }

    /**
     * Each page in the "Ad" category swaps page numbers with the page just before it. Example: an
     * ad numbered 5 at index i becomes 4, and the page at i-1 becomes 5. Copies replace both list
     * entries, so stored pages are not changed; an ad already replaced by such a copy is skipped, so
     * a later call (a rotation) changes nothing. The "Ad" check is case-sensitive. A page category
     * of null throws here, and so does an ad at index 0 because of the i-1 lookup; initPages
     * catches both.
     */
    private void changeAdvertisementOrderingInLandscapeMode() {
        for (int i = 0; i < ReaderDataManager.getInstance().getContentPackagePublicationPages(mPublicationLogic).size(); i++) {
            // find ads
            PublicationPage firstAd = ReaderDataManager.getInstance().getContentPackagePublicationPages(mPublicationLogic).get(i);
            if (firstAd.getPageCategory().equals("Ad") && !(firstAd instanceof PublicationPageDaoLess)) {
                // get ad
                PublicationPageDaoLess pageDaoLess1 = PublicationPageDaoLess.create(firstAd);
                // place the page before
                int tmp = firstAd.getPageNumber();
                pageDaoLess1.setPageNumber(tmp - 1);
                ReaderDataManager.getInstance().getContentPackagePublicationPages(mPublicationLogic).set(i, pageDaoLess1);

                PublicationPageDaoLess pageDaoLess2 = PublicationPageDaoLess.create(ReaderDataManager.getInstance().getContentPackagePublicationPages(mPublicationLogic).get(i - 1));
                pageDaoLess2.setPageNumber(tmp);
                ReaderDataManager.getInstance().getContentPackagePublicationPages(mPublicationLogic).set(i - 1, pageDaoLess2);
            }
        }
    }

    /**
     * Update all of the header and bottombar buttons not-pdf specific
     */
    public void updateForReaderMode() {
        // Rebuilds the header categories for PDF mode and the bottom bar views. Either step is
        // skipped if its fragment is absent.
        TWHeaderBaseFragment fragment = getHeaderFragment();

        if (fragment != null) {
            fragment.createCategories(TWDownloadHelper.DownloadMode.DownloadModePDF);
        }

        TWBottomBarInterface twBottomBarFragment = (TWBottomBarInterface) getChildFragmentManager().findFragmentById(R.id.layout_bottom);

        if (twBottomBarFragment != null) {
            twBottomBarFragment.createViews();
            // A bottom bar selection moves the existing reader to that index. Without a reader, a
            // new one is created instead, and it opens at the stored last page rather than at the
            // selected index.
            twBottomBarFragment.setBottomBarChangeListener(index -> {
                if (getChildFragmentManager().findFragmentByTag(HTML_FRAGMENT_TAG) instanceof ReaderFragment) {
                    ReaderFragment readerFragment = (ReaderFragment) getChildFragmentManager().findFragmentByTag(HTML_FRAGMENT_TAG);
                    if (readerFragment != null) {
                        readerFragment.moveToPage(index);
                        return;
                    }
                }
                openPdfFragment(mPublicationLogic);
            });
        }
    }




    // called from ReaderFragment when page has changed
    @Override
    public void onPagesOpened(Integer[] positions) {
        try {
            // The bottom bar is used without a null check. An empty positions array throws
            // ArrayIndexOutOfBoundsException, which is caught below because it is an
            // IndexOutOfBoundsException.
            TWBottomBarInterface bottomBar = ((TWBottomBarInterface) getChildFragmentManager().findFragmentById(R.id.layout_bottom));
            // During a rotation the bar reselects its own current position, so it does not jump to
            // the position reported by the reloaded reader.
            if (mDisableUpdateHeaderBottom) {
                bottomBar.updateSelectedPosition(bottomBar.getCurrentPosition());
            } else {
                bottomBar.updateSelectedPosition(positions[0]);
            }
            // Runs the header update before the analytics, so an index error raised in the header
            // lookup also skips the tracking for that change.
            updateCategoryInHeaderBar(positions);
            trackPageOpen(positions);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when areas are visible.
     * @param visibleAreaChangedEvent Info on the visible parts of the spread
     */
    @Override
    public void onVisibleAreaChanged(VisibleAreaChangedEvent visibleAreaChangedEvent) {
        trackVisibleAreaChanged(visibleAreaChangedEvent);
    }

    @Override
    public void onPageClicked(int pageNumber, PointF coordinate) {
        // pageNumber is a zero-based index into the page list; out-of-range values and a null
        // publication make the click do nothing.
        ContentPackagePublication publication = ReaderDataManager.getInstance().getContentPackagePublication(mPublicationLogic);
        if (publication != null && publication.getPages().size() > pageNumber && pageNumber >= 0) {
            PublicationPage page = publication.getPages().get(pageNumber);
            PublicationPageContent pageArticle = ReaderHelper.getInstance(getContext()).getArticleAtCoordinates(coordinate, page);

            List<ContentItem> urlItems = null;
            if (pageArticle != null) {
                // Links of type "ad/url" are looked up before the lightbox check but are used only
                // when no lightbox applies. The first link wins if there are several.
                urlItems = ContentHelper.getContentItemsForContentType(pageArticle.getContentID(), "ad/url", getContext());
            }

            // Priority order: an article lightbox, then the first "ad/url" link in a web view,
            // then the no-article image. The web view opens only when the parent is a
            // ReaderRootFragment.
            if (shouldShowArticleLightBox(pageArticle)) {
                openArticleLightBox(pageArticle.getContentID(), page.getPublicationPageID(), page.getPublicationID(), page.getPageCategory());
            } else if (urlItems != null && urlItems.size() > 0) {
                String url = urlItems.get(0).getContentItemUrl();
                ArticleWebViewArguments args = new ArticleWebViewArguments(url, null);
                Fragment parentFragment = getParentFragment();
                if (parentFragment instanceof ReaderRootFragment) {
                    ((ReaderRootFragment) parentFragment).openWebView(args, "imageviewer");
                }

            } else {
                // no article data found
                ReaderHelper.getInstance(getContext()).showNoArticleFoundImage();
            }
        }
    }

    /* returns true if you wish to show an article lightbox */
    private boolean shouldShowArticleLightBox(PublicationPageContent pageArticle) {
        // Returns true when the content exists and has either a text item with a non-empty HTML
        // body or exactly one image. Example: no text and two images gives false, so onPageClicked
        // falls back to links.
        if (pageArticle == null) return false;
        if (ContentHelper.getContentForContentID(pageArticle.getContentID(), getContext()) == null) return false;
        ContentItem textItem = ContentHelper.getTextContentItem(pageArticle.getContentID(), getContext());
        if (textItem != null && textItem.hasEmptyHtmlBody() == false) return true;
        List<ContentItem> images = ContentHelper.getImageContentItems(pageArticle.getContentID(), getContext());
        if (images == null || images.size() != 1) return false;
        return true;
    }


    /**
     * The first call discards its result; the page list is fetched separately below.
     */
    private void updateCategoryInHeaderBar(Integer[] positions) {
        ReaderDataManager.getInstance().getContentPackagePublication(mPublicationLogic);

        List<PublicationPage> pages = ReaderDataManager.getInstance().getContentPackagePublicationPages(mPublicationLogic);

        if (pages != null) {
            TWHeaderBaseFragment headerBar = getHeaderFragment();
            // With two positions the search starts at the second; with one it starts at the first.
            int leftPosition = (positions.length > 1) ? positions[1] : positions[0];

            // make sure left position is not outside the range of possible page numbers (0 based pages)
            if (leftPosition < pages.size()) {

                // Walks backward to the nearest page with a non-null, non-empty category. Example:
                // for positions {4, 5} where pages 5 and 4 have no category and page 3 is "News",
                // "News" is selected. A negative start runs no iterations.
                for (int i = leftPosition; i >= 0; i--) {
                    PublicationPage page = pages.get(i);
                    String category = page.getPageCategory();
                    if (category != null && !"".equals(category)) {
                        if (mDisableUpdateHeaderBottom) {
                            headerBar.selectCategory(headerBar.getCurrentCategory());
                        } else {
                            headerBar.selectCategory(category);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * These accessors query ReaderDataManager on every call, so callers always get the current
     * objects for mPublicationLogic.
     */
    public ContentPackagePublication getPublication() {
        return ReaderDataManager.getInstance().getContentPackagePublication(mPublicationLogic);
    }

    public ContentPackage getContentPackage() {
        return ReaderDataManager.getInstance().getContentPackage(mPublicationLogic.getContentPackageId());
    }

    public List<PublicationPage> getPublicationPagesList() {
        return ReaderDataManager.getInstance().getContentPackagePublicationPages(mPublicationLogic);
    }

    /**
     * Requires the content package to exist; a null from getContentPackage leads to a
     * NullPointerException here.
     */
    public String getContentpackageFormat() {
        ContentPackage contentPackage = ReaderDataManager.getInstance().getContentPackage(mPublicationLogic.getContentPackageId());
        return contentPackage.getContentPackageFormat();
    }

    /**
     * The button is hidden first and shown only if the content package exists and its main
     * publication exists and is viewable. In every other case it stays hidden.
     */
    private void evaluateSwitchButton() {
        TWHeaderBaseFragment fragment = getHeaderFragment();
        if (fragment != null) {
            fragment.showSwitchButton(false);
        }
        ContentPackage contentPackage = ReaderDataManager.getInstance().getContentPackage(mPublicationLogic.getContentPackageId());
        if (contentPackage != null) {
            ContentPackagePublication publication = ContentPackageHelper.mainPublicationForContentPackage(mPublicationLogic.getContentPackageId(), getActivity());
            if (publication == null || !ContentPackageHelper.isPublicationViewable(publication, getActivity())) {
                if (fragment != null)
                    fragment.showSwitchButton(false);
            } else {
                if (fragment != null)
                    fragment.showSwitchButton(true);
            }
        }
    }

    /**
     * Uses the section's name as the category text for the page lookup.
     */
    public void categoryClicked(final TWSection category, boolean moveToPage) {
        categoryClickedWithText(category.getName(), moveToPage);
    }

    // Enrichments
    @Override
    public void openEnrichment(final int contentId) {
        // A null item type is passed, so the lookup is not narrowed to one content type. Several
        // items open a chooser dialog, a single item opens directly, and a null or empty list does
        // nothing.
        List<ContentItem> enrichContentItems;

        enrichContentItems = PublicationPageHelper.getExtraContentItemsForContentID(contentId, null, getActivity());
        if (enrichContentItems != null) {
            if (enrichContentItems.size() > 1) {
                // show popup with enrichment items to select from
                final AlertDialog myDialog = new AlertDialog.Builder(getActivity()).create();
                myDialog.setTitle(getString(R.string.enrichmet_dialog_title));
                ListView listView = new ListView(getActivity());
                myDialog.setView(listView);
                EnrichmentsAdapter adapter = new EnrichmentsAdapter(getActivity(), enrichContentItems);
                listView.setAdapter(adapter);
                // The dialog is dismissed before the chosen item is shown, so the viewer opens
                // without the dialog on top.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Log.d(TAG, "object " + parent.getAdapter().getItem(position));
                        myDialog.dismiss();
                        // show selected enrichment
                        ContentItem contentItem = (ContentItem) parent.getAdapter().getItem(position);
                        showEnrichmentForContentItem(contentItem, contentId, position);
                    }
                });
                myDialog.show();
            } else if (enrichContentItems.size() == 1) {
                // show enrichment
                showEnrichmentForContentItem(enrichContentItems.get(0), contentId, 0);
            }
        }
    }

    /**
     * Content types are compared case-insensitively. "ad/url" and "video/url" both open the item's
     * URL in a web view; the two image types open an image viewer; any other type does nothing.
     */
    private void showEnrichmentForContentItem(ContentItem enrichContentItem, int contentId, int contentItemPos) {
        if (enrichContentItem.getContentType().equalsIgnoreCase("ad/url")) {
            ArticleWebViewArguments webArgs = new ArticleWebViewArguments(enrichContentItem.getContentItemUrl(), null);
            Fragment parentFragment = getParentFragment();
            if (parentFragment instanceof ReaderRootFragment) {
                ((ReaderRootFragment) parentFragment).openWebView(webArgs, "imageviewer");
            }
        } else if (enrichContentItem.getContentType().equalsIgnoreCase("video/url")) {
            ArticleWebViewArguments webArgs = new ArticleWebViewArguments(enrichContentItem.getContentItemUrl(), null);
            Fragment parentFragment = getParentFragment();
            if (parentFragment instanceof ReaderRootFragment) {
                ((ReaderRootFragment) parentFragment).openWebView(webArgs, "imageviewer");
            }
        } else if (enrichContentItem.getContentType().equalsIgnoreCase("image/url")) {
            List<ContentItem> imageItems;
            // check for content_item_image
            imageItems = PublicationPageHelper.getExtraContentItemsForContentID(contentId, "image/url", getActivity());
            if (imageItems != null) {
                ArrayList<TWContentItem> items = new ArrayList<>();
                int selected = 0;
                for (int i = 0; i < imageItems.size(); i++) {
                    ContentItem expl = imageItems.get(i);

                    TWContentItem contentItem = new TWContentItem(expl.getContentItemId());
                    contentItem.setContentType("ContentItemImage");
                    contentItem.setContentItemUrl(expl.getContentItemUrl());
                    contentItem.setOnlineImage(true);
                    contentItem.setHtmlText(expl.getByline());
                    items.add(contentItem);
                    // selected ends as the index of the last item whose content id equals that of
                    // the tapped item, or 0 if none matches.
                    if (expl.getContentID().equals(enrichContentItem.getContentID()))
                        selected = i;
                }
                ImageViewerFragmentArguments args = new ImageViewerFragmentArguments(items, 0, true, false, false, selected);
                Fragment parentFragment = getParentFragment();
                if (parentFragment instanceof ReaderRootFragment) {
                    ((ReaderRootFragment) parentFragment).openImage(args, "imageviewer");
                }
            }
        } else if (enrichContentItem.getContentType().equalsIgnoreCase("ContentItemImageEnrichment")) {

            List<ContentItem> imageItems;
            // check for image enrichments
            imageItems = PublicationPageHelper.getExtraContentItemsForContentID(contentId, "ContentItemImageEnrichment", getActivity());
            // The content must exist for contentId; its publication id is used to resolve the
            // local file path of each image.
            int publicationId = ContentHelper.getContentForContentID(contentId, getActivity()).getPublicationID();
            if (imageItems != null && imageItems.size() > 0) {
                ArrayList<TWContentItem> items = new ArrayList<>();
                int selected = 0;
                // add enrichment
                for (int i = 0; i < imageItems.size(); i++) {
                    ContentItem expl = imageItems.get(i);
                    // Items of other types are skipped, while selected is still an index into
                    // imageItems, counted before this filter.
                    if (expl.getContentType().equals("ContentItemImageEnrichment") || expl.getContentType().equals("image/url")) {
                        TWContentItem contentItem = new TWContentItem(expl.getContentItemId());
                        contentItem.setContentType("ContentItemImage");

                        // These images are read from local files resolved by publication and item
                        // id, so each one is marked as not online.
                        String contentPath = ContentHelper.filePathForContentItemId(publicationId, (int) expl.getContentItemId(), getActivity()).getAbsolutePath();
                        contentItem.setContentItemPath(contentPath);
                        contentItem.setOnlineImage(false);
                        contentItem.setHtmlText(expl.getByline());
                        items.add(contentItem);
                        if (expl.getContentID().equals(enrichContentItem.getContentID()))
                            selected = i;
                    }
                }
                // Both image branches open the viewer only when the parent is a
                // ReaderRootFragment.
                ImageViewerFragmentArguments args = new ImageViewerFragmentArguments(items, 0, true, false, false, selected);
                Fragment parentFragment = getParentFragment();
                if (parentFragment instanceof ReaderRootFragment) {
                    ((ReaderRootFragment) parentFragment).openImage(args, "imageviewer");
                }
            }
        }
    }

    /**
     * Does nothing unless the parent is a ReaderRootFragment. The Long ids are unboxed and
     * narrowed to int, so null ids throw and values above Integer.MAX_VALUE wrap around.
     */
    public void openArticleLightBox(int contentId, Long publicationPageId, Long publicationId, String pageCategory) {
        Fragment parentFragment = getParentFragment();
        if (!(parentFragment instanceof ReaderRootFragment)) return;
        ((ReaderRootFragment) parentFragment).openLightBox(new ArticleLightBoxFragmentArguments(contentId, publicationId.intValue(), publicationPageId.intValue()), "lightbox");
    }


}
