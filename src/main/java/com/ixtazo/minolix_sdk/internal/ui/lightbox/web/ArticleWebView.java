/*
 * Renders one article in a WebView by filling an HTML template asset with the article's text,
 * images, style and font size, then loading it with the asset article folder as base URL. init
 * looks up the data for the given page content, turns on JavaScript and file access, installs the
 * clients and starts the first render. refreshContent builds the HTML on a worker thread and posts
 * the load back to the view. The page's script reports touches as console messages, and a short
 * tap sends an image-viewer request to the listener. Link clicks made while online are sent to the
 * listener as well.
 */
package com.ixtazo.minolix_sdk.internal.ui.lightbox.web;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixtazo.minolix_sdk.exposed.ReplicaReaderConfigurator;
import com.ixtazo.minolix_sdk.internal.constants.ArticleConstants;
import com.ixtazo.minolix_sdk.internal.ui.image.root.ImageViewerFragmentArguments;
import com.ixtazo.minolix_sdk.internal.ui.web.ArticleWebViewArguments;
import com.ixtazo.minolix_sdk.old.api.helper.ContentHelper;
import com.ixtazo.minolix_sdk.old.api.helper.PublicationHelper;
import com.ixtazo.minolix_sdk.old.api.helper.PublicationPageHelper;
import com.ixtazo.minolix_sdk.old.api.manager.TWAppManager;
import com.ixtazo.minolix_sdk.old.api.model.TWContentItem;
import com.ixtazo.minolix_sdk.old.data.database.model.Content;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentItem;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackagePublication;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPage;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPageContent;
import com.ixtazo.minolix_sdk.old.utils.FontSizeManager;
import com.ixtazo.minolix_sdk.old.utils.TWUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ArticleWebView extends WebView {
    private static final String TAG = "ArticleWebView";

    // 100 ms
    private static final int ENABLE_INTERCEPT_TOUCH_DELAY = 100;
    /**
     * A touchStart/touchEnd pair shorter than this many milliseconds counts as a tap on an image;
     * e.g. 50 ms opens the viewer, 120 ms does not.
     */
    private static final int CLICK_MAX_DURATION_MS = 80;

    /**
     * Text content item of the article; its title fields, body and author fill the template, and
     * whether its HTML body is empty chooses the layout.
     */
    private ContentItem mContentItem;
    /**
     * Image items of the article, in the order that gives each one its carousel index.
     */
    private List<ContentItem> mContentItemImages;
    private PublicationPage mPublicationPage;
    private Content mContent;
    private ContentPackagePublication mPublication;
    private PublicationPageContent mPublicationPageContent;
    private String htmlAdTop;
    private String htmlAdBottom;
    /**
     * Assigned only after init returns; openFullscreenImageViewer uses it to coalesce rapid taps.
     */
    private Handler mHandler;
    /**
     * Receives link and image requests; both paths check it for null, so events that arrive before
     * setListener are dropped.
     */
    private ArticleWebViewListener listener;

    public ArticleWebView(Context context, PublicationPageContent publicationPageContent) {
        super(context);
        init(publicationPageContent);
        mHandler = new Handler();
    }

    /**
     * The text item is looked up by the found content's own id, so the content lookup on the line
     * before must succeed first.
     */
    public void init(final PublicationPageContent publicationPageContent) {
        mContent = ContentHelper.getContentForContentID(publicationPageContent.getContentID(), getContext());
        mContentItem = ContentHelper.getTextContentItem((int) mContent.getContentID(), getContext());
        mPublicationPage = PublicationPageHelper.getPublicationPageForId(publicationPageContent.getPublicationPageID(), getContext());
        mContentItemImages = ContentHelper.getImageContentItems(publicationPageContent.getContentID(), getContext());
        mPublication = PublicationHelper.publicationForPublicationId(publicationPageContent.getPublicationID(), getContext());
        mPublicationPageContent = publicationPageContent;

        // The page reports touches through console messages, which needs JavaScript; file access
        // lets it reference the local image file paths that the template methods insert.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setAllowFileAccess(true);

        setWebViewClient(new WebViewClient() {

            // While online, every navigation the page attempts is handed to the listener as a new
            // web view and cancelled here. Offline, returning false lets this view load the URL
            // itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String description) {
                Log.d(TAG, "ARTICLE DETAIL " + description);
                if (TWUtils.haveNetworkConnection(getContext())) {
                    if (listener != null) {
                        listener.onArticleWebViewOpenNewWebView(new ArticleWebViewArguments(description, null));
                    }
                    return true;
                }
                return false;
            }

        });
        setWebChromeClient(new WebChromeClient() {
            // Time of the last touchStart message, shared by both branches to measure how long a
            // touch lasted.
            long touchStartTimestamp;

            @Override
            public boolean onConsoleMessage(ConsoleMessage message) {
                String text = message.message();
                if (text == null) return super.onConsoleMessage(message);

                // Matching uses contains, so any console text holding these words triggers a
                // branch. touchStart stops the parent layout from intercepting the gesture while
                // the page handles it.
                if (text.contains("touchStart")) {
                    touchStartTimestamp = System.currentTimeMillis();
                    getParent().requestDisallowInterceptTouchEvent(true);

                } else if (text.contains("touchEnd")) {
                    // Interception is given back to the parent only after
                    // ENABLE_INTERCEPT_TOUCH_DELAY ms rather than at once.
                    new Handler().postDelayed(() -> {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }, ENABLE_INTERCEPT_TOUCH_DELAY);

                    if (System.currentTimeMillis() - touchStartTimestamp < CLICK_MAX_DURATION_MS) {
                        // The image index is taken as the last space-separated word of the
                        // message, e.g. "touchEnd 2" gives 2. A last word that is not a number is
                        // logged and no viewer opens.
                        String[] splitText = text.split(" ");
                        String idPart = splitText[splitText.length - 1];

                        try {
                            int localIdIndex = Integer.parseInt(idPart);

                            openFullscreenImageViewer(localIdIndex, publicationPageContent);
                        } catch (NumberFormatException e) {
                            Log.e(TAG, "Invalid photo index. FullScreenImageViewer not opened.", e);
                        }
                    }
                }

                // Every message, touch-related or not, still goes to the default handler.
                return super.onConsoleMessage(message);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.d(TAG, "message " + message);
                result.confirm();
                return true;
            }
        });

        // Runs last, so both clients are installed before any content loads.
        refreshContent();
    }

    public void setListener(ArticleWebViewListener listener) {
        this.listener = listener;
    }

    /**
     * Template choice, file reads and database lookups run on a new thread for each call; only
     * loadDataWithBaseURL is posted back to the view's thread. An IOException while reading the
     * base template skips the load entirely.
     */
    public void refreshContent() {

        (new Thread(new Runnable() {
            @Override
            public void run() {


                String path = "";
                try {
                    // Tablets get the separate template only when the app manager enables it;
                    // every other device uses the common one.
                    if (TWUtils.isTablet(getContext()) && TWAppManager.useSeparateAlbOnTablet(getContext())) {
                        path = ArticleConstants.BASE_ARTICLE_TEMPLATE_TABLET; // call for tablet alb
                    } else {
                        path = ArticleConstants.BASE_ARTICLE_TEMPLATE;
                    }
                    String article_body = TWUtils.loadFile(path, false, getContext());
                    // Exactly one image and no HTML body marks an image-only article, which gets
                    // the full image. Every other combination clears @FULLIMAGE@.
                    if (mContentItemImages.size() == 1 && mContentItem.hasEmptyHtmlBody()) {
                        article_body = showFullscreenImage(article_body);
                    } else {
                        article_body = hideFullscreenImage(article_body);
                    }

                    // The carousel needs both body text and at least one image. One image with no
                    // body shows only the full image, while one image with a body shows a
                    // one-slide carousel.
                    if (!mContentItem.hasEmptyHtmlBody() && !mContentItemImages.isEmpty()) {
                        article_body = displayImageCarousel(article_body);
                    } else {
                        article_body = hideImageCarousel(article_body);
                    }

                    // The reader style's template file is optional. If it cannot be read, @STYLE@
                    // is blanked and only the base template's styling applies.
                    String articleStylePath = ReplicaReaderConfigurator.getInstance()
                            .getReplicaReaderStyle()
                            .getArticleTemplatePath();

                    try {
                        String readerArticleStyleContent = TWUtils.loadFile(articleStylePath, false, getContext());
                        article_body = article_body.replace("@STYLE@", readerArticleStyleContent);
                    } catch (IOException e) {
                        Log.d("Styling", String.format("Could not find styling file in assets: %s", articleStylePath));
                        Log.d("Styling", String.format("Only the SDK base styling template will be used: %s", path));
                        article_body = article_body.replace("@STYLE@", "");
                    }

                    // The size from FontSizeManager is inserted with a px suffix, e.g. 18 becomes
                    // "18px".
                    article_body = article_body.replace("@FONTSIZE@", FontSizeManager.getSelectedFontSize(getContext()) + "px");

                    article_body = replaceTagsInTemplateWithArticleContent(article_body);

                    // No custom bundle content is inserted; this placeholder is always cleared.
                    article_body = article_body.replace("@CUSTOM_BUNDLE@", "");

                    final String finalContent = article_body;
                    // WebView calls must run on the view's own thread, so the finished HTML is
                    // posted from the worker.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // With the asset article folder as base URL, relative references in
                            // the template resolve against the bundled assets.
                            loadDataWithBaseURL("file:///android_asset/article/", finalContent, "text/html", "UTF-8", null);
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        })).start();

    }

    private String displayImageCarousel(String article_body) {
        // Show the <div> containing the photo carousel.
        article_body = article_body.replace("@PHOTOHIDDEN@", "");

        // Replace the @IMAGES@ tag with a JSON list array of all photos.
        JSONArray images = new JSONArray(); // This will become an array of objects (JSONObject).
        StringBuilder indicatorsBuilder = new StringBuilder(100); // This will be the list of carousel indicators. (They're used to inform users which image is being displayed.)

        for (ContentItem photo : mContentItemImages) {
            JSONObject imageJsonObject = new JSONObject();
            try {
                // The url is the image's local file path within this publication.
                imageJsonObject.put("url", ContentHelper.filePathForContentItemId(mPublicationPageContent.getPublicationID(), (int) photo.getContentItemId(), getContext()));
                /*
                    Mapping the URL to an index feels hacky.
                    Use the index as primary key in photoJsonObject?
                 */
                imageJsonObject.put("index", mContentItemImages.indexOf(photo));
                imageJsonObject.put("caption", photo.getHtmlText());
                // An item whose fields fail to serialise is left out of the array, but its
                // indicator span is still appended below.
                images.put(imageJsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            indicatorsBuilder.append("<span></span>"); // Add a new carousel indicator. (It's an empty <span> and will be populated and styled using CSS and JS.)
        }

        article_body = article_body.replace("@IMAGES@", images.toString());

        /*
            Show carousel indicators? (They're used to tell users [by showing the index of the image] which image they're viewing.)
            No, don't show them if only one image is present.
         */
        if (mContentItemImages.size() > 1) {
            // e.g. three images give "<span></span>" three times.
            article_body = article_body.replace("@INDICATORS@", indicatorsBuilder.toString());
        } else {
            article_body = article_body.replace("@INDICATORS@", "");
        }

        return article_body;
    }

    private String hideImageCarousel(String article_body) {
        return article_body.replace("@PHOTOHIDDEN@", "style=\"display: none;\"").replace("@IMAGES@", "{}");
    }

    /**
     * Only called when exactly one image exists, so get(0) is that image. Builds an img tag with
     * the image's local path as src and its caption as alt, turning double quotes into &quot; so
     * the caption cannot end the attribute. A null caption becomes the text "null" through
     * String.valueOf.
     */
    private String showFullscreenImage(String article_body) {
        ContentItem image = mContentItemImages.get(0);

        StringBuilder fullImageHtmlBuilder = new StringBuilder(100);
        fullImageHtmlBuilder.append("<img ");
        fullImageHtmlBuilder.append("src=\"").append(ContentHelper.filePathForContentItemId(mPublicationPageContent.getPublicationID(), (int) image.getContentItemId(), getContext())).append("\" ");
        fullImageHtmlBuilder.append("alt=\"").append(String.valueOf(image.getHtmlText()).replace("\"", "&quot;")).append("\"");
        fullImageHtmlBuilder.append(">");
        article_body = article_body.replace("@FULLIMAGE@", fullImageHtmlBuilder.toString());
        return article_body;
    }

    private String hideFullscreenImage(String article_body) {
        return article_body.replace("@FULLIMAGE@", "");
    }

    /**
     * Fills the heading, intro, body and author placeholders; a null or empty value clears its
     * placeholder instead of inserting text.
     */
    private String replaceTagsInTemplateWithArticleContent(String article_body) {

        article_body = replaceTargetInText("@SUPERTITLE@", mContentItem.getSuperTitle(), article_body);
        article_body = replaceTargetInText("@TITLE@", mContentItem.getTitle(), article_body);
        article_body = replaceTargetInText("@SUBTITLE@", mContentItem.getSubTitle(), article_body);
        article_body = replaceTargetInText("@INTRODUCTION@", mContentItem.getIntroText(), article_body);

        String html_text = mContentItem.getHtmlText();

        if (html_text != null && html_text.length() > 0) {
            // Bold tags that arrive escaped as &lt;B&gt; are stripped from the body before it is
            // inserted; unescaped HTML is kept.
            html_text = html_text.replace("&lt;B&gt;", "").replace("&lt;/B&gt;", "");
            article_body = article_body.replace("@TEXT@", html_text);
        } else {
            article_body = article_body.replace("@TEXT@", "");
        }

        /*
            Prefer to show the author of the author content item.
            Fall back to the author of the text content item.
         */
        ContentItem textContentItem = ContentHelper.getAuthorContentItem(mContentItem.getContentID().intValue(), getContext());
        // The author item's value is used only if that item exists and its author is non-null. An
        // empty author string still takes priority, and it then clears the placeholder.
        String authorToDisplay;
        if (textContentItem != null && textContentItem.getAuthor() != null) {
            authorToDisplay = textContentItem.getAuthor();
        } else {
            authorToDisplay = mContentItem.getAuthor();
        }
        article_body = replaceTargetInText("@AUTHOR@", authorToDisplay, article_body);

        return article_body;
    }

    /**
     * Replaces every occurrence of the placeholder; null and empty content both remove it, so the
     * template never shows "null".
     */
    private static String replaceTargetInText(String placeholder, String realContent, String targetText) {
        if (realContent == null || realContent.isEmpty()) {
            return targetText.replace(placeholder, "");
        }

        return targetText.replace(placeholder, realContent);
    }

    /**
     * Pending callbacks are cleared first, so several taps within 100 ms open the viewer only
     * once, with the last index. The images are read again from the same helper the carousel uses
     * and converted to TWContentItem with absolute file paths.
     */
    private void openFullscreenImageViewer(int index, PublicationPageContent publicationPageContent) {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<ContentItem> imageContentItemList = ContentHelper.getImageContentItems(publicationPageContent.getContentID(), getContext());
                // A null list means nothing opens and the listener is not called.
                if (imageContentItemList != null) {
                    ArrayList<TWContentItem> twContentItemArrayList = new ArrayList<>();
                    for (ContentItem contentItem : imageContentItemList) {
                        Log.d(TAG, "html text " + contentItem.getHtmlText());
                        TWContentItem twContentItem = new TWContentItem(contentItem.getContentItemId());
                        twContentItem.setContentType("ContentItemImage");

                        twContentItem.setContentItemPath(ContentHelper.filePathForContentItemId(publicationPageContent.getPublicationID(), (int) contentItem.getContentItemId(), getContext()).getAbsolutePath());
                        twContentItem.setHtmlText(contentItem.getHtmlText());
                        twContentItemArrayList.add(twContentItem);
                    }
                    // Only the tapped index, passed last, changes between taps; the other
                    // arguments are the same every time.
                    ImageViewerFragmentArguments args = new ImageViewerFragmentArguments(
                            twContentItemArrayList,
                            0,
                            true,
                            false,
                            false,
                            index
                    );

                    if (listener != null) {
                        listener.onArticleWebViewImageClicked(args);
                    }
                }
            }
        }, 100);
    }

    /**
     * Receives prepared argument objects for link and image taps; this view never opens other
     * screens itself.
     */
    public interface ArticleWebViewListener {

        void onArticleWebViewOpenNewWebView(ArticleWebViewArguments args);

        void onArticleWebViewImageClicked(ImageViewerFragmentArguments args);

    }

}
