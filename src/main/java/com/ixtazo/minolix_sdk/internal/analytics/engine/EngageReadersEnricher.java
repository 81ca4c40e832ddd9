package com.ixtazo.minolix_sdk.internal.analytics.engine;

import android.content.Context;
import android.graphics.RectF;

import com.ixtazo.lib.ersdk.elements.EventData;
import com.ixtazo.lib.ersdk.elements.bundle.Article;
import com.ixtazo.lib.ersdk.elements.bundle.Bundle;
import com.ixtazo.lib.ersdk.elements.bundle.Page;
import com.ixtazo.lib.ersdk.elements.bundle.Publication;
import com.ixtazo.lib.ersdk.elements.userdata.UserData;
import com.ixtazo.minolix_sdk.exposed.ReplicaReaderConfigurator;
import com.ixtazo.minolix_sdk.exposed.config.ReplicaERConfiguration;
import com.ixtazo.minolix_sdk.modules.reader_v4.listener.VisibleAreaChangedEvent;
import com.ixtazo.minolix_sdk.old.api.helper.ContentHelper;
import com.ixtazo.minolix_sdk.old.api.helper.PublicationHelper;
import com.ixtazo.minolix_sdk.old.api.helper.PublicationPageHelper;
import com.ixtazo.minolix_sdk.old.api.manager.TWAppManager;
import com.ixtazo.minolix_sdk.old.data.database.helper.ContentPackageHelper;
import com.ixtazo.minolix_sdk.old.data.database.model.Content;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentItem;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackage;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackagePublication;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPage;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPageContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Generates the correct Event structure that Engage Readers expects.
 */
public class EngageReadersEnricher {

    /**
     * The printed content is taken as 80% of the page area, so article surfaces are relative to
     * that. A 1000x1500 page gives 1,200,000, and a 600x1000 article then gives 50.
     */
    private static final float SURFACE_AREA_CONTENT_MODIFIER = 0.80f;
    private static final String DAILY_PRODUCT_NAME = "Daily";
    private static final String HORS_SERIES_PRODUCT_NAME = "HorsSeries";

    private static final String DEFAULT_USER_TYPE = "subscriber";
    private static final String DEFAULT_USER_REFERENCE = "SubscriptionReference";

    private EngageReadersEnricher() {}

    /**
     * Returns an estimated surface area percentage taken by the input content compared to a published page.
     */
    private static double computeArticleSurface(PublicationPageContent content, int maxWidth, int maxHeight) {
        // The long cast keeps width*height from overflowing int, and the division is done in
        // double. A zero newspaper width or height gives infinity or NaN.
        return ((long) content.getWidth() * content.getHeight()) / computePageSurface(maxWidth, maxHeight) * 100;
    }

    /**
     * Returns a rough estimatation of the surface area of the page given its height and width, according to the
     * SURFACE_AREA_CONTENT_MODIFIER.
     *
     * @param width             The width of the page in pixels.
     * @param height            The height of the page in pixels.
     * @return                  The surface area of the page in pixels.
     */
    private static double computePageSurface(long width, long height) {
        return (height * width * SURFACE_AREA_CONTENT_MODIFIER);
    }

    /**
     * Entry point to create all (ER) required data, based on an EventData object by using a contentPackageId and
     * publicationId.
     */
    public static EventData createEventDataForPublication(Context ctx, long contentId, long publicationId) {

        ContentPackage contentPackage = ContentPackageHelper.contentPackageForContentPackageId(contentId, ctx);
        ContentPackagePublication cpp = PublicationHelper.publicationForPublicationId(publicationId, ctx);

        // Returns null when either the content package or the publication cannot be found.
        if (contentPackage == null || cpp == null) {
            return null;
        }

        // The ids are sent as strings.
        Publication publication = new Publication.Builder(
                publicationId + "", cpp.getPublicationName()
        )
                .setFormat(getPublicationFormat(cpp))
                .setType(cpp.getPublicationType())
                .build();

        Bundle bundle = new Bundle.Builder(
                "" + contentPackage.getContentPackageID(),
                contentPackage.getContentPackagePublicationDate(),
                contentPackage.getContentPackageName(),
                contentPackage.getDownloadToken()
        )
                .setProductName(getProductName(contentPackage.getDownloadToken()))
                .setPublication(publication)
                .build();

        return new EventData.Builder(bundle).build();
    }

    /**
     * Generates a list of all visible Engage Readers' Page meta data, based on information about visible pages
     * and their articles.
     */
    public static List<Page> getPageDataForVisiblePages(Context context, List<PublicationPage> visiblePublicationPages) {
        List<Page> publicationPageMetaDataList = new ArrayList<>();

        // Returning here also avoids dividing by zero below.
        if (visiblePublicationPages.isEmpty()) {
            return publicationPageMetaDataList;
        }

        // Equally divide the visible Pages visibility to all visible pages
        // (Ie. if 2 pages are visible: set 50% visibility on each page, unless explicit information regarding
        // the live pan/pinch state is known, eg. when the page visibility is 70%).
        int equallyDividedPageVisibility = 100 / visiblePublicationPages.size();

        // Record each visible page's meta data
        for (PublicationPage publicationPage : visiblePublicationPages) {
            // Get all pertinent page meta data
            Page.Builder erPage = getErPageMetadataForReplicaPage(publicationPage, equallyDividedPageVisibility);
            List<Article> pageArticles = getErArticlesMetadataForReplicaPage(context, publicationPage, visiblePublicationPages.size(), null);
            erPage.setArticles(pageArticles);
            Page theNewPage = erPage.build();
            publicationPageMetaDataList.add(theNewPage);
        }

        return publicationPageMetaDataList;
    }

    /**
     * Generates a list of all visible Engage Readers' Page meta data, based on information about visible areas
     * on shown Pages.
     */
    public static List<Page> getPageDataForVisibleAreas(Context context, List<PublicationPage> visiblePages, VisibleAreaChangedEvent.VisiblePart[] visiblePageAreas) {

        List<Page> result = new ArrayList<>();
        if (visiblePages.isEmpty() || visiblePageAreas.length == 0) {
            return result;
        }

        // Record each visible page's meta data, based on the pages' visible areas
        for (VisibleAreaChangedEvent.VisiblePart area : visiblePageAreas) {

            // Get the Newspaper Pages that belong to the current Area
            for (PublicationPage visiblePage : visiblePages) {
                // The area's page index is zero-based, while page numbers start at 1.
                if (visiblePage.getPageNumber() != (area.getPageIndex()+1)) {
                    continue;
                }

                // The fraction is clamped to 0..1 before scaling, so 0.7 becomes 70.
                int percentageOfPageInView = (int) Math.min(100, Math.max(0, area.getViewContainsPagePercentage()  * 100));
                Page.Builder erPage = getErPageMetadataForReplicaPage(visiblePage, percentageOfPageInView);
                List<Article> pageArticles = getErArticlesMetadataForReplicaPage(context, visiblePage, visiblePages.size(), area);
                erPage.setArticles(pageArticles);
                Page theNewPage = erPage.build();
                result.add(theNewPage);
            }
        }

        return result;
    }

    /**
     * Generates a list that contains a single Page, based on which ALB article is currently shown
     * to the User in the Replica Reader. Fetches the correct Meta data (including the Page the ALB article
     * belongs to).
     */
    public static List<Page> getPageDataForVisibleAlbArticle(Context context, PublicationPageContent visibleAlbArticle) {

        List<Page> result = new ArrayList<>();

        // Find the page of which the article is part
        PublicationPage page = PublicationPageHelper.getPublicationPageForId(visibleAlbArticle.getPublicationPageID(), context);
        if (page == null) {
            // Page not found, so just return what we have (an empty list)
            return result;
        }

        // An ALB article fills the screen, so both its page and the article are reported as 100%
        // in view.
        Page.Builder erbundle = getErPageMetadataForReplicaPage(page, 100);
        Article erArticle = getErArticleMetadata(context, visibleAlbArticle, 100.0);
        // Articles without an external reference give null and are left out.
        if (erArticle != null) {
            erbundle.addArticle(erArticle);
        }
        result.add(erbundle.build());

        return result;
    }

    /**
     * Generates the metadata of the Engage Readers Page instance.
     */
    private static Page.Builder getErPageMetadataForReplicaPage(PublicationPage page, int percentageInView) {
        return new Page.Builder(
                page.getExternalPageReference(),
                page.getPageNumber(),
                page.getPageCategory())
                .setPercentageInView(percentageInView)
                .setThumbnailURL(getThumbnailUrlForPage(page));
    }

    /**
     * Generates the metadata of the Engage Readers Article instance for a Page in the Replica Reader.
     */
    private static List<Article> getErArticlesMetadataForReplicaPage(Context context, PublicationPage page, int visiblePageCount, VisibleAreaChangedEvent.VisiblePart area) {

        List<Article> result = new ArrayList<>();

        // Equally divide the visible Pages visibility to all visible pages
        // (Ie. if 2 pages are visible: set 50% visibility on each page, unless explicit information regarding
        // the live pan/pinch state is known, eg. when the page visibility is 70%).
        double equallyDividedPageVisibility = 100.0f / visiblePageCount;

        int maxWidth = ReplicaReaderConfigurator.getInstance().getReplicaReaderStyle().getNewspaperWidth();
        int maxHeight = ReplicaReaderConfigurator.getInstance().getReplicaReaderStyle().getNewspaperHeight();

        // Now check if there are articles visible on this page, and keep track if any is visible
        List<PublicationPageContent> visibleArticles = PublicationPageHelper.getArticlesForPage(page, context);
        if (visibleArticles.isEmpty()) {
            // We can't do any more, return the empty list
            return result;
        }

        List<Double> articleSurfaces = new ArrayList<>();
        double cummSumArticleSurfaces = 0;

        // A full-screen area falls back to the whole-page estimate.
        boolean usePredefinedAreaValues = (area != null) && (!area.isFullScreen());

        // Compute the surface occupied by articles on their parent page.
        for (PublicationPageContent articleData : visibleArticles) {
            double surface = usePredefinedAreaValues
                    ? calculateArticlePercentageInViewForPagePartlyInView(articleData, area)
                    : calculateArticlePercentageInViewForFullPageInView(articleData, visiblePageCount, maxWidth, maxHeight);
            cummSumArticleSurfaces += surface;
            articleSurfaces.add(surface);
        }

        // Scales the article values so they sum to at most the page's share and never scales them
        // up. For example, surfaces 30 and 50 with a 50 share become 18.75 and 31.25. If every
        // surface is 0 the result is NaN, which Math.round turns into 0.
        double divisor = Math.min(cummSumArticleSurfaces, equallyDividedPageVisibility);

        for (int i = 0; i < visibleArticles.size(); i++) {
            PublicationPageContent articleData = visibleArticles.get(i);
            Article erArticle = getErArticleMetadata(context, articleData,  (articleSurfaces.get(i) * divisor / cummSumArticleSurfaces));
            if (erArticle != null) {
                result.add(erArticle);
            }
        }

        return result;
    }

    /**
     * Generates the metadata of a single Engage Readers Article instance.
     */
    private static Article getErArticleMetadata(Context context, PublicationPageContent articleData, double percentageInView) {

        // Create the upper ER value for the start article here
        String externalArticleRef;
        String articleTitle;
        String author;

        Content content = ContentHelper.getContentForContentID(articleData.getContentID(), context);
        // The content for the article's id is dereferenced here, so it must exist.
        ContentItem contentItem = ContentHelper.getTextContentItem((int) content.getContentID(), context);

        int maxWidth = ReplicaReaderConfigurator.getInstance().getReplicaReaderStyle().getNewspaperWidth();
        int maxHeight = ReplicaReaderConfigurator.getInstance().getReplicaReaderStyle().getNewspaperHeight();

        // A null return means the article is skipped by callers.
        if (contentItem == null || contentItem.getExternalContentItemReference() == null) {
            return null;
        }

        // Fall back to the text item's author; an empty author is sent as null.
        ContentItem authorContentItem = ContentHelper.getAuthorContentItem((int) content.getContentID(), context);
        // A dedicated author item takes precedence over the text item's author.
        if (authorContentItem != null && authorContentItem.getAuthor() != null) {
            author = authorContentItem.getAuthor();
        } else {
            author = contentItem.getAuthor();
        }
        if ("".equals(author)) {
            author = null;
        }

        // An empty external reference falls back to the content item id.
        externalArticleRef = "".equals(contentItem.getExternalContentItemReference()) ? ""+contentItem.getContentID() : contentItem.getExternalContentItemReference();
        articleTitle = contentItem.getTitle();

        Article erArticle = new Article.Builder(
                externalArticleRef,
                articleTitle
        ).setAuthor(author)
                .setPercentageInView((int) Math.round(percentageInView))
                .setWordCount(getWordCountFromContentItem(contentItem))
                .build();

        // Retrieve the Article meta data and add them as custom properties
        erArticle.addCustomProperty(
                "surfaceAreaPercentage",
                String.valueOf(computeArticleSurface(articleData, maxWidth, maxHeight)));

        int numberOfImages = ContentHelper.getImageContentItems(articleData.getContentID(), context).size();
        erArticle.addCustomProperty("numberOfImages", String.valueOf(numberOfImages));

        return erArticle;
    }

    /**
     * Determines the approximate (relative) surface of an article on a screen, with the full page being in view.
     */
    private static double calculateArticlePercentageInViewForFullPageInView(PublicationPageContent article, int visiblePageCount, int maxWidth, int maxHeight) {
        return computeArticleSurface(article, maxWidth, maxHeight) / visiblePageCount;
    }

    /**
     * Determines the approximate (relative) surface of an article on a screen, with the page only partly in view.
     */
    private static double calculateArticlePercentageInViewForPagePartlyInView(PublicationPageContent article, VisibleAreaChangedEvent.VisiblePart visiblePagePart) {
        // Config values
        float maxWidth = (float) ReplicaReaderConfigurator.getInstance().getReplicaReaderStyle().getNewspaperWidth();
        float maxHeight = (float) ReplicaReaderConfigurator.getInstance().getReplicaReaderStyle().getNewspaperHeight();

        // Article bounds are normalized to 0..1 of the newspaper size, matching the normalized
        // visible area.
        RectF articleRect = new RectF(
                article.getStartX() / (float) maxWidth,
                article.getStartY() / (float) maxHeight,
                (article.getStartX().intValue() + article.getWidth()) / (float) maxWidth,
                (article.getStartY().intValue() + article.getHeight()) / (float) maxHeight
        );

        // Find the intersection of the article surface with the newspaper page area visible in the device
        RectF areaIntersection = new RectF();
        // When there is no overlap, setIntersect leaves the rectangle empty, so the result is 0.
        areaIntersection.setIntersect(visiblePagePart.getVisibleAreaNormalized(), articleRect);

        // This is the share of the visible part covered by the article, capped at 100.
        return (100 * (Math.min(1.0, ((double) (areaIntersection.width() * areaIntersection.height()) / visiblePagePart.getSurfaceArea()))));
    }

    /**
     * Retrieves the required Engage Readers' 'format' property based on the publication type.
     */
    private static String getPublicationFormat(ContentPackagePublication publication) {
        if (isReplica(publication)) {
            return "Replica";
        } else {
            return "NextGen";
        }
    }

    /**
     * Determines if a published publication is a Replica or not, by checking
     * the publication's configured type.
     */
    private static boolean isReplica(ContentPackagePublication publication) {
        // A null title format throws here.
        return publication
                .getPublicationTitleFormat()
                .toLowerCase()
                .equalsIgnoreCase(TWAppManager.getReplicaPublicationTitleFormat());
    }

    /**
     * Generates the Thumbnail URL for a Page instance.
     */
    private static String getThumbnailUrlForPage(PublicationPage page) {
        return ReplicaReaderConfigurator.getInstance().getReplicaApiConfiguration().getApiUrl() +
                "preview/640/900/" + page.getPublicationPageID();
    }

    /**
     * Computes the word count of an article.
     */
    private static int getWordCountFromContentItem(ContentItem contentItem) {
        String introText = contentItem.getIntroText();
        String bodyText =  contentItem.getHtmlText();

        int wordCount = 0;
        // Counts space-separated tokens after tag removal and sums the intro and body text. Null
        // or empty texts add nothing.
        if (introText != null && introText.length() > 0) {
            introText = removeHtmlTags(introText);
            wordCount = introText.split(" ").length;
        }
        if (bodyText != null && bodyText.length() > 0) {
            bodyText = removeHtmlTags(bodyText);
            wordCount += bodyText.split(" ").length;
        }

        return wordCount;
    }

    /**
     * Removes the HTML tags in a String.
     */
    private static String removeHtmlTags(String in) {
        // The lazy match removes each tag separately instead of everything between the first '<'
        // and the last '>'.
        return in.replaceAll("\\<.*?>", "");
    }

    /**
     * Returns the Engage Readers product name.
     */
    private static String getProductName(String contentPackageToken) {
        ReplicaERConfiguration config = ReplicaReaderConfigurator.getInstance().getReplicaERConfiguration();
        if (config == null) {
            // No Engage Readers config defined, so the product name defaults to daily
            return DAILY_PRODUCT_NAME;
        }

        // Only tokens listed as daily map to Daily. Every other token, including null, maps to
        // HorsSeries.
        if (config.getDailyDownloadTokens().contains(contentPackageToken)) {
            return DAILY_PRODUCT_NAME;
        } else {
            return HORS_SERIES_PRODUCT_NAME;
        }
    }

    /**
     * Retrieves a UserData instance containing all pertinent information regarding the User as required by Engage Readers.
     */
    public static UserData getUserData() {

        String userReference = null;
        String userType = null;

        ReplicaERConfiguration config = ReplicaReaderConfigurator.getInstance().getReplicaERConfiguration();
        if (config != null) {
            userReference = config.getUserReference();
            userType = config.getUserType();
        }

        // Use defaults for the userReference and userType when none are configured
        if (userReference == null) {
            userReference = DEFAULT_USER_REFERENCE;
        }
        if (userType == null) {
            userType = DEFAULT_USER_TYPE;
        }

        return new UserData.Builder()
                .setUserReference(userReference)
                .setType(userType)
                .build();
    }
}
