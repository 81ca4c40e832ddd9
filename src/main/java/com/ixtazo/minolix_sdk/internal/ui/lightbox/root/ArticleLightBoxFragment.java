/*
 * Shows an article lightbox: a pager of article web views for one publication, opened on a
 * requested article and laid over the reader with a fading dim background. onCreateView reads the
 * parcelled ids and, if voice-over is on, creates a text-to-speech engine. It then builds the
 * article list and adapter, wires the buttons and the page listener, and styles and lays out the
 * header for the current item. Each page change stops speech, refreshes the header, arrows and
 * enrichment button, passes the article's page id to TWHybridReaderFragment.broadcastUpdatePage
 * and sends analytics. Image, web-view and close actions go to the parent ReaderRootFragment,
 * while enrichments go to a sibling fragment tagged "reader". Closing or destroying the view shuts
 * the speech engine down and reports the close.
 */
package com.ixtazo.minolix_sdk.internal.ui.lightbox.root;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ixtazo.minolix_sdk.R;
import com.ixtazo.minolix_sdk.databinding.ArticleDialogLayoutBinding;
import com.ixtazo.minolix_sdk.exposed.ReplicaReaderConfigurator;
import com.ixtazo.minolix_sdk.exposed.model.analytics.ArticleViewEvent;
import com.ixtazo.minolix_sdk.exposed.ui.root.ReaderRootFragment;
import com.ixtazo.minolix_sdk.internal.analytics.ReaderAnalyticsManager;
import com.ixtazo.minolix_sdk.internal.ui.image.root.ImageViewerFragmentArguments;
import com.ixtazo.minolix_sdk.internal.ui.lightbox.ArticleViewPagerAdapter;
import com.ixtazo.minolix_sdk.internal.ui.lightbox.web.ArticleWebView;
import com.ixtazo.minolix_sdk.internal.ui.orientation.OrientedFragment;
import com.ixtazo.minolix_sdk.internal.ui.web.ArticleWebViewArguments;
import com.ixtazo.minolix_sdk.internal.view.listener.OnPageSelectedListener;
import com.ixtazo.minolix_sdk.old.api.helper.ContentHelper;
import com.ixtazo.minolix_sdk.old.api.helper.PublicationHelper;
import com.ixtazo.minolix_sdk.old.api.helper.PublicationPageHelper;
import com.ixtazo.minolix_sdk.old.api.helper.TWLoginHelper;
import com.ixtazo.minolix_sdk.old.api.manager.TWAppManager;
import com.ixtazo.minolix_sdk.old.data.database.helper.ContentPackageHelper;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentItem;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackagePublication;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPage;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPageContent;
import com.ixtazo.minolix_sdk.old.data.preferences.helper.TWPreferencesHelper;
import com.ixtazo.minolix_sdk.old.ui.reader.TWHybridReaderFragment;
import com.ixtazo.minolix_sdk.old.utils.FontSizeManager;
import com.ixtazo.minolix_sdk.old.utils.HtmlUtils;
import com.ixtazo.minolix_sdk.old.utils.TWUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public final class ArticleLightBoxFragment extends OrientedFragment {

    // Defines
    private static final String TAG = "ArticleLightBox";

    // Constants
    private static final String KEY_ARGUMENTS = ".ArticleLightBoxFragment.KEY_ARGUMENTS";

    // Members
    private ArticleLightBoxFragmentArguments arguments;
    /**
     * Created in setupAdapter and then read by updateLayout, the arrow and read buttons, page
     * changes and the analytics methods, so setupAdapter has to run before any of them.
     */
    private ArticleViewPagerAdapter pagerAdapter;

    /**
     * External reference of the article currently shown, stored without HTML markup and updated by
     * updateLayout on each layout pass.
     */
    private String articleOpenedRef = "";

    // Text to speech
    private TextToSpeech textToSpeech;

    // View binding
    private ArticleDialogLayoutBinding viewBinding;

    // Animation
    private ValueAnimator dimAnimator;

    /**
     * The arguments go into the fragment's arguments bundle under KEY_ARGUMENTS, and onCreateView
     * reads them back from there, so they are still available when the framework recreates the
     * fragment.
     */
    public static ArticleLightBoxFragment newInstance(final ArticleLightBoxFragmentArguments articleLightBoxFragmentArguments) {
        ArticleLightBoxFragment fragment = new ArticleLightBoxFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ARGUMENTS, articleLightBoxFragmentArguments);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToParent is false because the root view is returned to the framework, which
        // attaches it itself.
        viewBinding = ArticleDialogLayoutBinding.inflate(inflater, container, false);

        // Read once per view creation. It decides both whether the engine is created and whether
        // the read button is shown, and stopVoice checks the same setting to know that
        // textToSpeech exists.
        final boolean ttsEnabled = ReplicaReaderConfigurator.getInstance().getReplicaReaderConfiguration().isAlbVoiceOverEnabled();

        final Bundle argumentsBundle = getArguments();
        // Without an arguments bundle, arguments stays null and setupAdapter creates no adapter.
        if (argumentsBundle != null) {
            arguments = argumentsBundle.getParcelable(KEY_ARGUMENTS);
        }

        setOrientation();

        if (ttsEnabled) {
            setupTextToSpeech();
        }

        // The order matters: setupAdapter sets pagerAdapter and the pager position, and
        // updateLayout reads both of these. The listeners are added only after the initial
        // position is set, and the dim animation starts last, once the layout is filled in.
        setupViews(ttsEnabled);
        setupAdapter();
        setupListeners();
        setupStyle();

        updateLayout();
        animateDim();

        return viewBinding.getRoot();
    }

    private void setupTextToSpeech() {
        // Instantiate Text to Speech
        textToSpeech = new TextToSpeech(getContext(), status -> {
            // The engine can be used only once this callback reports SUCCESS, so the language is
            // set here rather than right after construction.
            if (status == TextToSpeech.SUCCESS) {
                final int result = textToSpeech.setLanguage(TWAppManager.getReadLocale(getContext()));

                // A missing or unsupported language is only logged. The engine is kept and the
                // read button still sends text to it.
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.e(TAG, "TTS error: Language not supported");
                }
            } else {
                Log.e(TAG, "TTS error: Init failed");
            }
        });

        // Register utterance progress listener
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                Log.d(TAG, "TTS: Utterance start");
            }

            @Override
            public void onDone(String utteranceId) {
                // Only the trailing silent utterance queued in onTextToSpeechButtonClicked carries
                // an utterance id. This therefore fires once the whole queued reading has
                // finished, and it switches the button back to the play icon.
                Log.d(TAG, "TTS: Utterance done");

                // Use post since onDone is not called from the UI Thread
                viewBinding.buttonRead.post(() -> viewBinding.buttonRead.setImageResource(R.drawable.ic_action_playing));
            }

            @Override
            public void onError(String utteranceId) {
                // Errors also reset the icon, so the button does not stay on the stop icon after a
                // failed reading.
                Log.e(TAG, "TTS: Utterance error");

                // Use post since onError is not called from the UI Thread
                viewBinding.buttonRead.post(() -> viewBinding.buttonRead.setImageResource(R.drawable.ic_action_playing));
            }
        });
    }

    private void setupViews(final boolean ttsEnabled) {
        // The category header needs both a tablet and the category setting. The font size button
        // follows its own setting, and the read button appears only when voice-over is enabled,
        // which is the only case where textToSpeech was created.
        final boolean isTablet = TWUtils.isTablet(getContext());
        final boolean showFontSizeButton = TWAppManager.fontsizeInArticleEnabled(getContext());
        final boolean showCategory = TWAppManager.displayArticleLightboxCategory(getContext());

        viewBinding.txtCategory.setVisibility(isTablet && showCategory ? View.VISIBLE : View.GONE);
        viewBinding.buttonFontChange.setVisibility(showFontSizeButton ? View.VISIBLE : View.GONE);
        viewBinding.buttonRead.setVisibility(ttsEnabled ? View.VISIBLE : View.GONE);
    }

    private void setupStyle() {
        final int color = ReplicaReaderConfigurator.getInstance().getReplicaReaderStyle().getMainColor();

        // Overwrite the default icon colors with the configured main color
        viewBinding.buttonBack.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        viewBinding.buttonForward.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        viewBinding.buttonFontChange.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        viewBinding.buttonClose.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        viewBinding.buttonRead.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    private void setupAdapter() {
        // With no arguments the method returns before creating pagerAdapter, so it stays null.
        if(arguments == null){
            return;
        }
        // When this setting is on, only articles on the page given in the arguments are listed.
        // Otherwise the articles of every page of the publication are listed, in the order the
        // pages are returned.
        final boolean setupMultipart = TWAppManager.showArticlesForCurrentPageOnly(getContext());
        List<PublicationPageContent> contentItems = new ArrayList<>();

        final List<PublicationPage> publicationPages = ContentPackageHelper.publicationPagesForPublicationId(arguments.getPublicationId(), getContext());
        for (PublicationPage publicationPage : publicationPages) {
            // Only show content for the current page if required by setting
            if (setupMultipart && publicationPage.getPublicationPageID() != arguments.getPublicationPageId()) {
                continue;
            }

            for (PublicationPageContent content : publicationPage.getPagecontent()) {
                // contains relies on PublicationPageContent.equals. An article found on several
                // pages is therefore listed once, at the position of its first page.
                if (!contentItems.contains(content)) {
                    contentItems.add(content);
                }
            }
        }

        // Finds the pager position of the requested content id. For example, ids 11, 12, 13 with
        // contentId 13 give index 2. If no id matches, index ends equal to the list size.
        int index = 0;
        for (PublicationPageContent contentItem : contentItems) {
            if (contentItem.getContentID() == arguments.getContentId()) {
                break;
            }
            index ++;
        }

        // Image clicks and requests for a new web view from an article page go to the parent
        // ReaderRootFragment. Under any other parent they are dropped.
        pagerAdapter = new ArticleViewPagerAdapter(contentItems, new ArticleWebView.ArticleWebViewListener() {

            @Override
            public void onArticleWebViewImageClicked(ImageViewerFragmentArguments imageViewerFragmentArguments) {
                Fragment parent = getParentFragment();
                if (parent instanceof ReaderRootFragment) {
                    ((ReaderRootFragment) parent).openImage(imageViewerFragmentArguments, "imageviewer");
                }
            }

            @Override
            public void onArticleWebViewOpenNewWebView(ArticleWebViewArguments articleWebViewArguments) {
                Fragment parent = getParentFragment();
                if (parent instanceof ReaderRootFragment) {
                    ((ReaderRootFragment) parent).openWebView(articleWebViewArguments, "imageviewer");
                }
            }


        });

        // Setup view pager
        viewBinding.viewPager.setAdapter(pagerAdapter);
        // The pager opens on the requested article, and the opened-article analytics are sent for
        // that same index.
        viewBinding.viewPager.setCurrentItem(index);

        // Analytics
        sendOpenedAlbAnalytics(index);
    }

    private void setupListeners() {
        // On enrichment button clicked
        viewBinding.btnEnrichment.setOnClickListener((v) -> onEnrichmentButtonClicked());

        // On FontSize button clicked
        viewBinding.buttonFontChange.setOnClickListener((v) -> onFontSizeButtonClicked());

        // On back button clicked
        viewBinding.buttonBack.setOnClickListener((v) -> onBackButtonClicked());

        // On forward button clicked
        viewBinding.buttonForward.setOnClickListener((v) -> onForwardButtonClicked());

        // On close button clicked
        viewBinding.buttonClose.setOnClickListener((v) -> onCloseButtonClicked());

        // Left clickable area
        viewBinding.cliclableLeft.setOnClickListener((v) -> onCloseButtonClicked());

        // Right clickable area
        viewBinding.clickableRight.setOnClickListener((v) -> onCloseButtonClicked());

        // On read button clicked
        viewBinding.buttonRead.setOnClickListener((v) -> onTextToSpeechButtonClicked());

        // View pager change listener
        viewBinding.viewPager.addOnPageChangeListener(new OnPageSelectedListener() {
            @Override
            public void onPageSelected(int position) {
                // Speech stops without a shutdown, so the same engine can read the newly selected
                // article.
                stopVoice(false);

                // Update the UI
                updateLayout();

                // Notify the reader about the current page
                updatePage(position);

                // Send analytics
                sendSwipedAlbAnalytics(position);
            }
        });
    }

    private void onFontSizeButtonClicked() {
        final Context context = getContext();

        // Cycles through the available sizes and wraps around. With four sizes, index 3 becomes 4
        // % 4 = 0, the first size again.
        int selectedFontIndex = FontSizeManager.getSelectedFontIndex(context);
        selectedFontIndex += 1;
        selectedFontIndex %= FontSizeManager.getSizeValues(context).length;
        FontSizeManager.setAndBroadcastFont(context, selectedFontIndex);

        // Once the new size is stored and broadcast, the adapter is refreshed with the current
        // pager position.
        refreshAdapter();
    }

    private void onBackButtonClicked() {
        int position = viewBinding.viewPager.getCurrentItem();

        // The guards keep setCurrentItem within 0 to count - 1, so the buttons do nothing at the
        // ends of the list.
        if (position > 0) {
            viewBinding.viewPager.setCurrentItem(position - 1);
        }
    }

    private void onForwardButtonClicked() {
        int position = viewBinding.viewPager.getCurrentItem();

        if (position + 1 < pagerAdapter.getCount()) {
            viewBinding.viewPager.setCurrentItem(position +1);
        }
    }

    private void onTextToSpeechButtonClicked() {
        // Works as a toggle: while speaking it stops and restores the play icon, otherwise it
        // starts reading the current article from the top.
        if (textToSpeech.isSpeaking()) {
            textToSpeech.stop();
            viewBinding.buttonRead.setImageResource(R.drawable.ic_action_playing);
        } else {
            final PublicationPageContent pageContent = pagerAdapter.getArticleAt(viewBinding.viewPager.getCurrentItem());
            final ContentItem contentItem = ContentHelper.getTextContentItem(pageContent.getContentID(), getContext());

            List<String> toSpeak = new ArrayList<>();
            String title = HtmlUtils.fromHtml(contentItem.getTitle());
            String subTitle = HtmlUtils.fromHtml(contentItem.getSubTitle());

            // The configuration decides whether the subtitle or the title is read first. The intro
            // always follows both.
            if (ReplicaReaderConfigurator.getInstance().getReplicaReaderConfiguration().albVoiceOverShouldSpeakSubtitleFirst()) {
                toSpeak.add(subTitle);
                toSpeak.add(title);
            } else {
                toSpeak.add(title);
                toSpeak.add(subTitle);
            }
            String intro = HtmlUtils.fromHtml(contentItem.getIntroText());
            toSpeak.add(intro);

            String inaudibleClasses = getResources().getString(R.string.voiceover_inaudible_classes);
            // The helper turns the body HTML into text pieces. It is given 2000 as the character
            // limit and the classes listed in voiceover_inaudible_classes.
            toSpeak.addAll(HtmlUtils.fromHtmlNullSafeSplitWithCharLimitAndAvoid(contentItem.getHtmlText(), 2000, inaudibleClasses));
            // removeAll drops every empty string and every null, so a blank title, subtitle or
            // intro produces no speech and no pause of its own.
            toSpeak.removeAll(Arrays.asList("", null));

            // The first piece flushes anything still queued from earlier readings, and every later
            // piece is added after a 750 ms pause. For example, title, subtitle, intro and two
            // body pieces give five speak calls and four pauses.
            for(int i = 0; i < toSpeak.size(); i ++){
                if(i == 0){
                    textToSpeech.speak(toSpeak.get(i), TextToSpeech.QUEUE_FLUSH, null);
                } else {
                    textToSpeech.playSilentUtterance(750, TextToSpeech.QUEUE_ADD, null);
                    textToSpeech.speak(toSpeak.get(i), TextToSpeech.QUEUE_ADD, null);
                }
            }
            // A random UUID without dashes, in upper case, which gives 32 hexadecimal characters.
            String utteranceId = UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
            // This 50 ms silence is queued last and is the only entry with an id, so its
            // completion triggers onDone. It is queued even when toSpeak is empty.
            textToSpeech.playSilentUtterance(50, TextToSpeech.QUEUE_ADD, utteranceId);
            // The stop icon stays until the stop branch above, stopVoice, onDone or onError puts
            // the play icon back.
            viewBinding.buttonRead.setImageResource(R.drawable.ic_action_stop);
        }
    }

    private void onCloseButtonClicked() {
        // Clears the flag that updatePage sets to true before each page broadcast.
        TWHybridReaderFragment.mPageChangedInBackground = false;

        // Shuts the engine down because the lightbox is leaving. onDestroyView will call stopVoice
        // again.
        stopVoice(true);

        final Fragment parent = getParentFragment();
        if (parent instanceof ReaderRootFragment) {
            ((ReaderRootFragment) parent).popFragment();
        }
    }

    private void updateLayout() {
        // If the adapter has no article at the current item, the header, arrows and enrichment
        // button keep their previous state.
        final PublicationPageContent pagecontent = pagerAdapter.getArticleAt(viewBinding.viewPager.getCurrentItem());
        if (pagecontent == null) {
            return;
        }
        final int id = pagecontent.getContentID();
        // The page and its publication must exist for this article, because both results are used
        // without null checks.
        final PublicationPage page = PublicationPageHelper.getPublicationPageForId(pagecontent.getPublicationPageID(), getContext());
        final ContentPackagePublication publication = PublicationHelper.publicationForPublicationId(page.getPublicationID(), getContext());
        ContentPackageHelper.contentPackageForContentPackageId(publication.getContentPackageID(), getContext());
        final ContentItem contentItem = ContentHelper.getTextContentItem(pagecontent.getContentID(), getContext());

        // Remember the opened article reference
        if (!articleOpenedRef.equalsIgnoreCase(HtmlUtils.fromHtml(contentItem.getExternalContentItemReference()))) {
            // Compared ignoring case, and stored as the markup-free form of the reference.
            articleOpenedRef = HtmlUtils.fromHtml(contentItem.getExternalContentItemReference());
        }

        // Full title with the category
        String fullTitle = createFullTitle(page);
        // The span covers the first occurrence of the category in the full title. For example,
        // prefix "Section", divider ": " and category "Sport" give "Section: Sport", so start is 9
        // and end is 14.
        int start = fullTitle.indexOf(page.getPageCategory());
        int end = start + page.getPageCategory().length();

        // Show the title in uppercase
        String upperString = fullTitle.toUpperCase();
        SpannableString text = new SpannableString(upperString);
        int color = getResources().getColor(R.color.alb_category_color);

        // Set coloring for category
        text.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewBinding.txtCategory.setText(text);

        // Back is enabled and fully opaque from item 1 onwards. At item 0 it is disabled and shown
        // at half opacity.
        viewBinding.buttonBack.setEnabled(viewBinding.viewPager.getCurrentItem() > 0);
        viewBinding.buttonBack.setAlpha(viewBinding.viewPager.getCurrentItem() > 0 ? 1.0f : .5f);
        // Forward mirrors this at the last item. For example, with 3 articles, item 2 disables
        // forward and sets its alpha to 0.5.
        viewBinding.buttonForward.setEnabled(viewBinding.viewPager.getCurrentItem() < pagerAdapter.getCount() - 1);
        viewBinding.buttonForward.setAlpha(viewBinding.viewPager.getCurrentItem() >= pagerAdapter.getCount() - 1 ? .5f : 1.0f);

        // Enrichment button
        boolean enrichmentAvailable = TWAppManager.isReplicaEnrichmentAvailable(getContext());
        // When enrichments are switched off, the button and its count are hidden whatever the
        // article has.
        if (!enrichmentAvailable) {
            viewBinding.btnEnrichment.setVisibility(View.GONE);
            viewBinding.txtNumberEnrichments.setVisibility(View.GONE);
        } else {
            final List<ContentItem> contentItemList = PublicationPageHelper.getExtraContentItemsForContentID(id,
                    null,
                    getContext(),
                    pagecontent.getPublicationPageID());

            // A null or empty result hides the button and its count, just as when the feature is
            // switched off.
            if (contentItemList != null && contentItemList.size() > 0) {
                viewBinding.btnEnrichment.setVisibility(View.VISIBLE);
                viewBinding.txtNumberEnrichments.setVisibility(View.VISIBLE);

                // The number of enrichments is shown as plain text next to the button.
                viewBinding.txtNumberEnrichments.setText(contentItemList.size() + "");

                // The first enrichment's type is the reference, and each type, the first included,
                // is compared to it ignoring case.
                String testCondition = contentItemList.get(0).getContentType();

                for (int i = 0; i < contentItemList.size(); i++) {
                    String type = contentItemList.get(i).getContentType();

                    if (testCondition.equalsIgnoreCase(type)) {
                        continue;
                    } else {
                        // image/url and ContentItemImageEnrichment count as one kind, so a list
                        // holding only these two still gets the image background.
                        if (("image/url".equalsIgnoreCase(type) || "ContentItemImageEnrichment".equalsIgnoreCase(type))
                                && ("image/url".equalsIgnoreCase(testCondition) || "ContentItemImageEnrichment".equalsIgnoreCase(testCondition))) {
                            continue;
                        }

                        //different types of enrichments
                        viewBinding.btnEnrichment.setBackgroundDrawable(getResources().getDrawable(R.drawable.enrichment_plus));
                        // The early return skips the share hiding at the end of the method, so it
                        // is done here. For example, [image/url, video/url] ends here with the
                        // plus background.
                        viewBinding.buttonShare.setVisibility(View.GONE);
                        return;
                    }
                }

                // All enrichments are of one kind, choose the matching background
                if (testCondition.equalsIgnoreCase("image/url")
                        || testCondition.equalsIgnoreCase("ContentItemImageEnrichment")) {
                    // Only image, video and ad types get a specific background. Any other single
                    // kind keeps the button's current background.
                    viewBinding.btnEnrichment.setBackgroundDrawable(getResources().getDrawable(R.drawable.enrichment_image));
                } else if (testCondition.equalsIgnoreCase("video/url")) {
                    viewBinding.btnEnrichment.setBackgroundDrawable(getResources().getDrawable(R.drawable.enrichment_video));
                } else if (testCondition.equalsIgnoreCase("ad/url")) {
                    viewBinding.btnEnrichment.setBackgroundDrawable(getResources().getDrawable(R.drawable.enrichment_link));
                }
            } else {
                viewBinding.btnEnrichment.setVisibility(View.GONE);
                viewBinding.txtNumberEnrichments.setVisibility(View.GONE);
            }
        }

        // Share button stays hidden
        viewBinding.buttonShare.setVisibility(View.GONE);
    }

    private void animateDim() {
        final int dimColorFrom = getResources().getColor(android.R.color.transparent);
        final int dimColorTo = getResources().getColor(R.color.lightbox_dim_color);
        // ArgbEvaluator interpolates each colour channel, fading the root background from
        // transparent to the dim colour over 300 ms.
        dimAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), dimColorFrom, dimColorTo);
        dimAnimator.setDuration(300);
        // The listener writes to the view binding, which is why onDestroyView cancels a running
        // animator.
        dimAnimator.addUpdateListener(animator -> viewBinding.layoutRoot.setBackgroundColor((int) animator.getAnimatedValue()));
        dimAnimator.start();
    }

    private void updatePage(final int pageIndex) {
        final long pageId = pagerAdapter.getArticleAt(pageIndex).getPublicationPageID();
        // The static flag is set before the broadcast, and onCloseButtonClicked clears it again.
        TWHybridReaderFragment.mPageChangedInBackground = true;
        TWHybridReaderFragment.broadcastUpdatePage(getContext(), pageId);
    }

    private void sendSwipedAlbAnalytics(final int pageIndex) {
        final PublicationPageContent pageContent = pagerAdapter.getArticleAt(pageIndex);
        // No swipe or article_view event is sent when the adapter has no article at this position.
        if (pageContent == null) {
            return;
        }

        // Each swipe sends two events: the swipe itself and an article_view for the new article.
        ReaderAnalyticsManager.getInstance().trackSwipedToAlbArticle(pageContent);

        // Also trigger article_view event
        trackArticleView(pageContent);
    }

    private void refreshAdapter(){
        // Passes the current position so the adapter's refresh works around the page the user is
        // on.
        pagerAdapter.refresh(viewBinding.viewPager.getCurrentItem());
    }

    private void sendOpenedAlbAnalytics(final int pageIndex) {
        final PublicationPageContent pageContent = pagerAdapter.getArticleAt(pageIndex);
        // If the requested id was not found, index equals the list size, and no opened event is
        // sent when the adapter returns null there.
        if (pageContent == null) {
            return;
        }

        ReaderAnalyticsManager.getInstance().trackOpenedAlbArticle(pageContent);

        // Also trigger article_view event
        trackArticleView(pageContent);
    }

    private void trackArticleView(final PublicationPageContent pageContent) {
        final Context context = getContext();
        // Tracking is skipped once the fragment is no longer attached to a context.
        if (context == null) {
            return;
        }

        final PublicationPage page = PublicationPageHelper.getPublicationPageForId(pageContent.getPublicationPageID(),
                context);
        final ContentItem contentItem = ContentHelper.getTextContentItem(pageContent.getContentID(), context);
        // Any missing record means no article_view event. The lightbox itself carries on
        // unaffected.
        if (page == null || contentItem == null) {
            return;
        }

        final ContentPackagePublication publication = PublicationHelper.publicationForPublicationId(page.getPublicationID(),
                context);
        if (publication == null) {
            return;
        }

        // The event combines the publication's date, name, title format and type with the download
        // token, the subscription reference, the page's reference and category, and the article's
        // markup-free title and reference.
        final ArticleViewEvent event = new ArticleViewEvent.Builder()
                .date(PublicationHelper.getPublicationDateForPublication(publication, context))
                .editionName(publication.getPublicationName())
                .regionToken(TWPreferencesHelper.getDownloadToken())
                .publicationTitleFormat(publication.getPublicationTitleFormat())
                .publicationType(publication.getPublicationType())
                .subscriptionReference(TWLoginHelper.getSubscriptionReference(context))
                .pageReference(page.getExternalPageReference())
                .articleTitle(HtmlUtils.fromHtml(contentItem.getTitle()))
                .articleReference(contentItem.getExternalContentItemReference())
                .publicationSection(page.getPageCategory())
                .build();

        ReaderAnalyticsManager.getInstance().trackReplicaArticleViewEvents(event);
    }

    private void stopVoice(final boolean shutdown){
        // textToSpeech exists only if this setting was on when the view was created, so the check
        // keeps the engine calls from running without it.
        if(ReplicaReaderConfigurator.getInstance().getReplicaReaderConfiguration().isAlbVoiceOverEnabled()) {
            textToSpeech.stop();
            viewBinding.buttonRead.setImageResource(R.drawable.ic_action_playing);
            // Only close and view destruction pass true. Page changes keep the engine alive for
            // further readings.
            if(shutdown){
                textToSpeech.shutdown();
            }
        }
    }

    private String createFullTitle(final PublicationPage page) {
        final String prefix = getString(R.string.alb_category_prefix_text);
        // With an empty prefix string the header is the category alone, with no divider.
        if (prefix.equals("")) {
            return page.getPageCategory();
        } else {
            final String divider = getString(R.string.alb_category_prefix_divider);
            return prefix + divider + page.getPageCategory();
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops further update callbacks from writing to the view being torn down.
        if (dimAnimator != null && dimAnimator.isRunning()) {
            dimAnimator.cancel();
        }

        // Track the closing of the lightbox
        onAlbClosed();

        stopVoice(true);
        // super.onDestroyView runs last, after speech is stopped and the close is tracked.
        super.onDestroyView();
    }

    private void onEnrichmentButtonClicked() {
        // The reader sits beside the lightbox in the ReaderRootFragment's child fragment manager.
        final Fragment reader = getParentFragmentManager().findFragmentByTag("reader");
        // Passes the current article's content id. If no fragment tagged "reader" exists or it has
        // another type, the click is ignored.
        if (reader instanceof TWHybridReaderFragment) {
            ((TWHybridReaderFragment) reader).openEnrichment(pagerAdapter.getArticleAt(viewBinding.viewPager.getCurrentItem()).getContentID());
        }
    }

    private void onAlbClosed() {
        stopVoice(true);
        // Reported each time the view is destroyed, including after the close button has popped
        // the fragment.
        ReaderAnalyticsManager.getInstance().trackClosedAlbArticle();
    }
}
