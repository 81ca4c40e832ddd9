/*
 * Builds and drives the reader's bottom page slider. It has a SeekBar with page-count labels, plus
 * a horizontal strip of page thumbnails that is shown only while the user drags. createViews takes
 * the page list from the parent TWHybridReaderFragment, fills the strip with thumbnails between
 * two spacer views, and sets the seek bar range. updateSelectedPosition is the shared path both
 * for the host changing page and for user drags, which arrive through onProgressChanged. The
 * mIsSeekbarUpdatedByUser flag, true between start and stop of tracking, decides whether an update
 * moves the seek bar and restarts the auto-hide Timer or only scrolls the strip. onCreateView must
 * run before any interface call, because it binds every view field.
 */
package com.ixtazo.minolix_sdk.old.ui.reader;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;
import com.ixtazo.minolix_sdk.R;
import com.ixtazo.minolix_sdk.exposed.ReplicaReaderConfigurator;
import com.ixtazo.minolix_sdk.internal.ui.TypefaceManager;
import com.ixtazo.minolix_sdk.old.api.helper.PublicationPageHelper;
import com.ixtazo.minolix_sdk.old.api.manager.TWAppManager;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPage;
import com.ixtazo.minolix_sdk.old.ui.hybrid.TWBottomBarInterface;
import com.ixtazo.minolix_sdk.old.utils.TWUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the host's TWBottomBarInterface: the host pushes pages and positions in, and gets a
 * user's final slider choice back through the BottomBarSliderChangeListener it registers.
 */
public class TWBottomBarSliderFragment extends Fragment implements TWBottomBarInterface {
    private static final String TAG = "BottomBar";

    // Objects
    private View mBorderView;
    /**
     * Scrolls the thumbnail strip; autoScrollMiddle moves it so the selected child sits at screen
     * centre.
     */
    private HorizontalScrollView mThumbHorizontalScrollView;
    /**
     * The parent view is only VISIBLE during a drag; the container holds a leading spacer, one
     * thumbnail per page and a trailing spacer, in that order.
     */
    private LinearLayout mThumbHorizontalScrollViewParentView, mThumbHorizontalScrollViewContainerView;
    private TextView mThumbSeekBarStartValue;
    private TextView mThumbSeekBarEndValue;
    private SeekBar mThumbSeekbar;
    /**
     * Made VISIBLE at start of tracking and GONE at its end.
     */
    private View mThumbShadowView;

    // Thumb relative base vars
    private List<PublicationPage> mPublicationPagesList;
    /**
     * Index last passed to updateSelectedPosition, starting at 0; createViews reapplies it after
     * rebuilding.
     */
    private int mCurrentPosition = 0;
    /**
     * Horizontal space one thumbnail takes, in pixels: image width plus a margin on each side;
     * used to size the spacer views.
     */
    private float mWidth = 0;

    /**
     * mIsSeekbarUpdatedByUser is true from onStartTrackingTouch until onStopTrackingTouch;
     * mIsDownloadFinished is only stored and logged here.
     */
    private boolean mIsSeekbarUpdatedByUser, mIsDownloadFinished = false;
    /**
     * Progress captured at touch start; onStopTrackingTouch compares against it so a tap that
     * doesn't move the thumb notifies nobody.
     */
    private int mSeekBarPositionWhenUserTouched;
    /**
     * Set after a handled start-tracking call, so the next start-tracking call is skipped and
     * clears it.
     */
    private boolean mSeekbarStartTrackingEventWasCalled = false;

    // Listeners
    private BottomBarSliderChangeListener mListener;

    // Sliders related vars
    private RelativeLayout mBottomSliderRootLayout;

    // Automatic hiding vars
    private Timer mAnimationTimer;
    /**
     * Kept with the Timer so cancelBottomBarHidingAnimation can stop both the pending task and its
     * thread.
     */
    private TimerTask mHidingTimerTask;
    /**
     * The running fade-out, kept so updateSelectedPosition can cancel it when the bar must
     * reappear.
     */
    private ObjectAnimator mFadeOutAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // No parent is passed, so the layout's root params are not resolved against the container;
        // the fragment machinery attaches the returned view.
        View bottomSliderBarView = inflater.inflate(R.layout.to_bottom_slider_layout, null);

        // Example: image width 80px and margin 4px give 80 + 4 * 2 = 88px per thumbnail.
        mWidth = getResources().getDimension(R.dimen.bottom_slider_image_width) + (getResources().getDimension(R.dimen.bottom_slider_image_margin) * 2);

        mBottomSliderRootLayout = (RelativeLayout) bottomSliderBarView.findViewById(R.id.bottomSliderRootLayout);

        mThumbHorizontalScrollViewContainerView = (LinearLayout) bottomSliderBarView.findViewById(R.id.thumbHorizontalScrollViewContentView);
        mThumbHorizontalScrollViewParentView = (LinearLayout) bottomSliderBarView.findViewById(R.id.thumbHorizontalScrollViewParentView);
        mThumbHorizontalScrollView = (HorizontalScrollView) bottomSliderBarView.findViewById(R.id.thumbHorizontalScrollView);
        mThumbSeekbar = (SeekBar) bottomSliderBarView.findViewById(R.id.pagerSeekBar);
        mThumbSeekBarStartValue = (TextView) bottomSliderBarView.findViewById(R.id.textViewSliderPageStartNumber);
        mThumbSeekBarEndValue = (TextView) bottomSliderBarView.findViewById(R.id.textViewSliderPageEndNumber);
        mThumbShadowView = bottomSliderBarView.findViewById(R.id.bottomSliderShadowView);
        mBorderView = bottomSliderBarView.findViewById(R.id.borderView);

        // In order to autoscroll bottom bar when user selects a new page, we simulate
        // onStartTrackingTouch() on ACTION_DOWN; every other event is left to the seekbar.
        mThumbSeekbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN is consumed, and it starts tracking right away; returning false
                // for other actions lets the SeekBar handle moves and the release.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    seekBarChangeListener.onStartTrackingTouch(mThumbSeekbar);
                    return true;
                }
                return false;
            }
        });

        // Must run after the findViewById calls, because it styles the bound views.
        setupStyle();

        return bottomSliderBarView;
    }

    private void setupStyle() {
        // Setup text fonts
        Typeface tf = TypefaceManager.fetchMainSdkTypeface(getContext());
        this.mThumbSeekBarStartValue.setTypeface(tf);
        this.mThumbSeekBarEndValue.setTypeface(tf);

        // Setup colors
        int color = ReplicaReaderConfigurator.getInstance().getReplicaReaderStyle().getMainColor();

        // Modify seekbar colors
        Drawable thumbDrawable = this.mThumbSeekbar.getThumb();
        // Tints the thumb and the progress track with the configured main colour.
        DrawableCompat.setTint(thumbDrawable, color);
        Drawable seekbarDrawable = this.mThumbSeekbar.getProgressDrawable();
        DrawableCompat.setTint(seekbarDrawable, color);

        // Modify border
        GradientDrawable drawable = (GradientDrawable) mBorderView.getBackground();
        // mutate() gives this view its own drawable state, so the stroke change does not reach
        // other views loaded from the same resource.
        drawable.mutate();
        // The stroke width is 2 pixels, not dp.
        drawable.setStroke(2, color);
    }

    /// ---------------------------------------
    /// TWBottomBarInterface interface
    /// ---------------------------------------

    @Override
    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    @Override
    public void setDownloadFinished(boolean finished) {
        Log.d(TAG, "setDownloadFinished: " + finished);
        mIsDownloadFinished = finished;
    }

    @Override
    public void createViews() {

        // Get the publication pages list straight from the parent
        TWHybridReaderFragment parent = (TWHybridReaderFragment) getParentFragment();
        // The parent fragment must be a TWHybridReaderFragment or the cast throws; a null list
        // leaves the strip with no thumbnails and the seek bar unconfigured.
        mPublicationPagesList = parent.getPublicationPagesList();

        if (mPublicationPagesList != null) {
            this.createThumbs();

            // Example: 30 pages of which 4 have category "Ad" show "30 - 4 = 26" as the end label,
            // while the seek bar max is 29 so every entry, ads included, is reachable.
            int advertisement_count = advertisementCount();
            int publicationPagesSize = mPublicationPagesList.size();
            int countNoAds = publicationPagesSize - advertisement_count;
            mThumbSeekBarEndValue.setText("" + countNoAds);
            mThumbSeekbar.setMax(publicationPagesSize - 1);

            mThumbSeekbar.setOnSeekBarChangeListener(this.seekBarChangeListener);
            Log.e(TAG, "number of bottom views " + mThumbHorizontalScrollViewContainerView.getChildCount());

            // Reapplies the stored position so the fresh seek bar and strip match the page already
            // shown.
            updateSelectedPosition(mCurrentPosition);
        }
        mThumbHorizontalScrollViewContainerView.postInvalidate();
    }

    private void createThumbs() {
        // Profiling
        long start = System.currentTimeMillis();

        // Skipped when detached or before a list is set; the profiling log is then skipped too.
        if (getActivity() != null && mPublicationPagesList != null) {

            Context context = getActivity().getApplicationContext();

            int pages = mPublicationPagesList.size();//actual pages +number of ads in the domain

            // Clearing first lets createViews rebuild the strip without duplicating thumbnails.
            mThumbHorizontalScrollViewContainerView.removeAllViews();

            // Add a first empty view that will fill up until half screen
            int width = context.getResources().getDisplayMetrics().widthPixels;
            // The spacer lets the first thumbnail sit at screen centre. Example: a 1080px screen
            // with mWidth 88 gives 540 - 44 = 496px.
            int placeHolderWidth = (width / 2) - ((int) (mWidth / 2));
            mThumbHorizontalScrollViewContainerView.addView(generatePlaceHolderView(placeHolderWidth));
            Typeface tf = TypefaceManager.fetchMainSdkTypeface(context);

            String categoryName = null;
            String newCat;
            // pageNumber counts every entry, ads included, so it always equals i + 1.
            for (int i = 0, pageNumber = 0; i < pages; i++) {

                LinearLayout newView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.bottom_slider_thumbnail_view, null);

                // View group stores position
                newView.setTag(i);

                ImageView imageView = (ImageView) newView.findViewById(R.id.thumbnailImageView);
                TextView thumbnailPageNumberTV = (TextView) newView.findViewById(R.id.thumbnailPageNumberTextView);
                TextView thumbnailPageCategoryTV = (TextView) newView.findViewById(R.id.thumbnailPageCategoryTextView);
                thumbnailPageNumberTV.setTypeface(tf);
                thumbnailPageCategoryTV.setTypeface(tf);

                // Categories can be hidden globally, but their text is still set below.
                if (!TWAppManager.showBottomNavCategories())
                    thumbnailPageCategoryTV.setVisibility(View.GONE);

                AQuery aq = new AQuery(imageView);

                PublicationPage page = mPublicationPagesList.get(i);

                AQuery thumbnailNumber = new AQuery(thumbnailPageNumberTV);
                AQuery thumbnailCategory = new AQuery(thumbnailPageCategoryTV);
                ++pageNumber;
                thumbnailNumber.text("" + pageNumber);
                newCat = page.getPageCategory();

                // Example: categories "News", "news", "", "Sport" show "News", nothing, an empty
                // text and "Sport". The comparison ignores case, and an empty category shows but
                // does not replace the remembered name.
                if (!newCat.equalsIgnoreCase(categoryName)) {
                    // don't show repeat categories
                    thumbnailCategory.text(newCat);

                    // In case we have an empty string, we'll keep checking for the first non-empty string at each iteration
                    if (!newCat.equals("")) {
                        categoryName = newCat;
                    }
                }

                // The thumbnail file path is derived from the publication and page IDs; AQuery
                // loads it at the target width in pixels.
                File thumbFilePath = PublicationPageHelper.previewThumbnailFilePathForPublicationPageID((int) page.getPublicationID(), (int) page.getPublicationPageID(), context);
                int imageWidth = (int) TWUtils.convertDpToPixel(getResources().getDimension(R.dimen.bottom_slider_image_width), context);
                aq.image(thumbFilePath, imageWidth);

                mThumbHorizontalScrollViewContainerView.addView(newView);
            }

            // Add a last empty view that will fill up until a full screen
            int widthScreen = getActivity().getResources().getDisplayMetrics().widthPixels;
            // Trailing spacer, same width as the leading one, so the last thumbnail can also
            // scroll to the centre.
            placeHolderWidth = (widthScreen / 2) - ((int) (mWidth / 2));
            mThumbHorizontalScrollViewContainerView.addView(generatePlaceHolderView(placeHolderWidth));

            Log.d(TAG, "reloadThumbView(): " + (System.currentTimeMillis() - start));
        }
    }

    private View generatePlaceHolderView(int width) {
        // The spacer is an invisible 1px-high view; only its width matters.
        View placeHolder = new View(getActivity());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.height = 1;
        params.width = width;
        placeHolder.setLayoutParams(params);
        return placeHolder;
    }

    @Override
    public void pageLoaded(int pageNumber) {
        // pageNumber is 1-based, while thumbnail tags are 0-based list indices, so page 1 maps to
        // tag 0.
        int index = pageNumber - 1;
        ViewGroup linearLayout = (ViewGroup) mThumbHorizontalScrollViewContainerView.findViewWithTag(index);

        if (linearLayout != null) {
            ImageView imageView = (ImageView) linearLayout.findViewById(R.id.thumbnailImageView);

            if (imageView != null) {
                // Assumes the fragment is attached; the reload repeats the thumbnail loading from
                // createThumbs for just this page.
                Context context = getActivity().getApplicationContext();

                PublicationPage page = mPublicationPagesList.get(index);
                AQuery aq = new AQuery(imageView);

                File thumbFilePath = PublicationPageHelper.previewThumbnailFilePathForPublicationPageID((int) page.getPublicationID(), (int) page.getPublicationPageID(), context);
                int imageWidthPixels = (int) TWUtils.convertDpToPixel(getResources().getDimension(R.dimen.bottom_slider_image_width), context);
                aq.image(thumbFilePath, imageWidthPixels);
            }
        }
    }

    /**
     * Method used to autoscroll the thumb container bar when user slides
     */
    private void autoScrollMiddle(int index) {

        Log.v(TAG, "autoScrollMiddle: " + index);
        //Get width of all screen including navigation bars
        int widthScreen = getActivity().getResources().getDisplayMetrics().widthPixels;
        Log.v(TAG, "Width screen total = " + widthScreen);
        Log.v(TAG, "Width container total = " + mThumbHorizontalScrollViewContainerView.getWidth());
        // Does nothing if the child doesn't exist or isn't laid out yet (width 0), since the
        // centring maths needs real widths.
        if ((mThumbHorizontalScrollViewContainerView.getChildAt(index) != null) && (mThumbHorizontalScrollViewContainerView.getChildAt(index).getWidth() != 0)) {
            int widthChild = mThumbHorizontalScrollViewContainerView.getChildAt(index).getWidth();
            Log.v(TAG, "Width child = " + widthChild);
            Log.v(TAG, "Width screen total / Width child = " + (widthScreen / widthChild));


            View selectedView = mThumbHorizontalScrollViewContainerView.getChildAt(index);
            double finalX = 0;
            if (selectedView != null) {
                double childLeftPosition = selectedView.getRight();
                Log.v(TAG, "child left position = " + childLeftPosition);

                if (index != 0)
                    //we do not scroll if its first child so list starts at 0
                    finalX = childLeftPosition - (widthScreen / 2) + (selectedView.getWidth() / 2);
            }
            // With index 0 the scroll goes back to 0.
            mThumbHorizontalScrollView.scrollTo((int) finalX, 0);
        }
    }

    /**
     * Counts pages whose category equals "Ad" exactly (case-sensitive); the index list is built
     * only to take its size.
     */
    private int advertisesInSpread() {
        List<Integer> advertisements = new ArrayList<>();
        int count = 0;
        if (mPublicationPagesList != null) {
            for (int i = 0; i < mPublicationPagesList.size(); i++) {
                if (mPublicationPagesList.get(i).getPageCategory().equals("Ad")) {
                    advertisements.add(i);
                }
            }
            count = advertisements.size();
        }

        return count;
    }

    /**
     * Same exact, case-sensitive "Ad" test; createViews subtracts this count to label the real
     * page total.
     */
    private int advertisementCount() {
        int count = 0;
        if (mPublicationPagesList != null) {
            for (int i = 0; i < mPublicationPagesList.size(); i++) {
                if (mPublicationPagesList.get(i).getPageCategory().equals("Ad")) {
                    count++;
                }
            }
        }

        return count;
    }

    @Override
    public void updateSelectedPosition(int index) {
        Log.d(TAG, "updateSelectedPosition " + index);
        // The position is stored even during a user drag, so later calls to getCurrentPosition and
        // createViews see it.
        mCurrentPosition = index;

        Log.d(TAG, "mIsSeekbarUpdatedByUser: " + mIsSeekbarUpdatedByUser);

        // During a drag the seek bar already holds this value, so only the strip is scrolled.
        // Otherwise the setProgress call below fires onProgressChanged, but the flag is false, so
        // it does not recurse.
        if (!mIsSeekbarUpdatedByUser) {
            mThumbSeekbar.setProgress(index);

            if (getActivity() != null) {
                if (TWAppManager.isBottomBarHidingEnabled()) {
                    // Re-schedule bottom bar timer for hiding animation
                    cancelBottomBarHidingAnimation();
                    if (mFadeOutAnimation != null) {
                        mFadeOutAnimation.removeAllListeners();
                        mFadeOutAnimation.cancel();
                    }

                    // Now display bottom bar layout if it's hidden
                    if (mBottomSliderRootLayout.getAlpha() < 0.8) {
                        ObjectAnimator fadeInAnimation = ObjectAnimator.ofFloat(mBottomSliderRootLayout, View.ALPHA, 0, 1);
                        fadeInAnimation.setDuration(200);
                        fadeInAnimation.start();
                        fadeInAnimation.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                if (mBottomSliderRootLayout != null) {
                                    mBottomSliderRootLayout.setVisibility(View.VISIBLE);
                                    // The hide countdown starts only once the fade-in has
                                    // finished.
                                    scheduleBottomBarHidingAnimation();
                                }
                            }
                        });
                    } else {
                        scheduleBottomBarHidingAnimation();
                    }

                }
            }
        }
        // Runs for both host-driven and user-driven updates.
        autoScrollMiddle(index);

    }

    /**
     * Each call cancels any earlier Timer, then makes a new Timer thread and replaces the field.
     * After 3 seconds the bar fades over 1 second and becomes INVISIBLE.
     */
    protected void scheduleBottomBarHidingAnimation() {
        cancelBottomBarHidingAnimation();
        // Start timer to hide bottom bar layout
        this.mAnimationTimer = new Timer("AnimationTimer");
        this.mHidingTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ObjectAnimator fadeOutAnimation = ObjectAnimator.ofFloat(mBottomSliderRootLayout, View.ALPHA, 1, 0);
                            mFadeOutAnimation = fadeOutAnimation;
                            fadeOutAnimation.setDuration(1000);
                            fadeOutAnimation.start();
                            fadeOutAnimation.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    if (mBottomSliderRootLayout != null) {
                                        mBottomSliderRootLayout.setVisibility(View.INVISIBLE);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        };
        // Single-shot task: one delay, no repeat.
        mAnimationTimer.schedule(mHidingTimerTask, 3000);
    }

    /**
     * Each cancel is wrapped in its own try, so a failure in one still lets the other run.
     * Timer.cancel ends the timer thread; TimerTask.cancel prevents a pending run.
     */
    protected void cancelBottomBarHidingAnimation() {
        try {
            if (this.mAnimationTimer != null) {
                this.mAnimationTimer.cancel();
            }
        } catch (Exception e) {
            Log.w(TAG, e);
        }

        try {
            if (mHidingTimerTask != null) {
                mHidingTimerTask.cancel();
            }
        } catch (Exception e) {
            Log.w(TAG, e);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a pending hide task so it cannot touch views after they are destroyed.
        cancelBottomBarHidingAnimation();
    }

    @Override
    public void setBottomBarChangeListener(BottomBarSliderChangeListener listener) {
        // Only one listener is kept; a new call replaces the previous one, and null disables
        // notifications.
        mListener = listener;
    }

    /// ---------------------------------------
    /// OnSeekbarChangeListener interface
    /// ---------------------------------------

    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        // Also invoked directly by the touch listener on ACTION_DOWN, so this must tolerate being
        // called outside the SeekBar's own tracking.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Log.d(TAG, "onStartTrackingTouch()");

            // onStartTrackingTouch() is called both from the touch listener and the seekbar itself;
            // skip the second call
            if (mSeekbarStartTrackingEventWasCalled) {
                Log.d(TAG, "onStartTrackingTouch() mSeekbarStartTrackingEventWasSimulated, return...");
                mSeekbarStartTrackingEventWasCalled = false;
                return;
            }

            // The bar must not fade out while the user is dragging.
            if (TWAppManager.isBottomBarHidingEnabled()) {
                cancelBottomBarHidingAnimation();
            }

            mThumbShadowView.setVisibility(View.VISIBLE);
            mIsSeekbarUpdatedByUser = true;

            // Remember position to detect a change when the user releases the slider
            mSeekBarPositionWhenUserTouched = seekBar.getProgress();

            // The strip becomes VISIBLE now but is not laid out yet, so its child widths are 0;
            // the scroll is posted to run after layout, when autoScrollMiddle's width check
            // passes.
            mThumbHorizontalScrollViewParentView.setVisibility(View.VISIBLE);
            mSeekbarStartTrackingEventWasCalled = true;

            // Scroll content view to match page position
            mThumbHorizontalScrollViewParentView.post(new Runnable() {
                @Override
                public void run() {
                    autoScrollMiddle(mCurrentPosition);
                }
            });
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Log.d(TAG, "onStopTrackingTouch()");

            // Restarts the full hide countdown from the moment of release.
            if (TWAppManager.isBottomBarHidingEnabled()) {
                scheduleBottomBarHidingAnimation();
            }

            mThumbShadowView.setVisibility(View.GONE);
            mThumbHorizontalScrollViewParentView.setVisibility(View.GONE);

            // If new position was changed, notify listener
            if (mListener != null && mSeekBarPositionWhenUserTouched != seekBar.getProgress()) {
                // Reports the raw seek bar progress, which is a list index including ad pages.
                mListener.onSliderChanged(seekBar.getProgress());
            }
            // Cleared last, so any progress callback up to this point is still treated as user
            // input.
            mIsSeekbarUpdatedByUser = false;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only progress during a user drag is routed back; programmatic setProgress calls from
            // updateSelectedPosition are ignored here.
            if (mIsSeekbarUpdatedByUser) {
                updateSelectedPosition(progress);
            }
        }
    };
}
