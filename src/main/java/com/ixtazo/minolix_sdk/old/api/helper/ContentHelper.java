package com.ixtazo.minolix_sdk.old.api.helper;

import android.content.Context;

import com.ixtazo.minolix_sdk.internal.MinolixSDKInternal;
import com.ixtazo.minolix_sdk.old.data.database.dao.ContentDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.ContentItemDao;
import com.ixtazo.minolix_sdk.old.data.database.model.Content;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentItem;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPage;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPageContent;
import com.ixtazo.minolix_sdk.old.utils.helper.FileLocationHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Static lookups over the SDK's shared DAO session. The Context parameters are only used for null
 * checks or for resolving file locations; database access always goes through MinolixSDKInternal.
 */
public class ContentHelper {

    /**
     * Get the text ContentItem for a given contentId
     *
     * @param contentId the content object to get the text from
     * @param context   the context
     * @return the text {@link ContentItem}, or null if there is none
     */
    public static ContentItem getTextContentItem(int contentId, Context context) {
        ContentItemDao contentItemDao = MinolixSDKInternal.getInstance().getDaoSession().getContentItemDao();
        // The limit(1) keeps unique() from failing when several text items share this content ID;
        // the first row the query returns is the one kept.
        return contentItemDao.queryBuilder().where(ContentItemDao.Properties.ContentID.eq(contentId), ContentItemDao.Properties.ContentType.eq("ContentItemText")).limit(1).unique();
    }

    /**
     * Get the image ContentItem for a given contentId
     *
     * @param contentId the content object to get the image from
     * @param context   the context
     * @return the image {@link ContentItem}, or null if there is none
     */
    public static ContentItem getImageContentItem(int contentId, Context context) {
        ContentItemDao contentItemDao = MinolixSDKInternal.getInstance().getDaoSession().getContentItemDao();
        // Same lookup as the text item, but for the "ContentItemImage" type. With several images
        // only the first row is returned; getImageContentItems returns all of them.
        return contentItemDao.queryBuilder().where(ContentItemDao.Properties.ContentID.eq(contentId), ContentItemDao.Properties.ContentType.eq("ContentItemImage")).limit(1).unique();
    }

    /**
     * Get the ContentItems for a given contentId
     * @param contentId the content object to get the items from
     * @param contentType return only the ContentItems of the given ContentType, or all of them when null
     * @param context the context
     * @return the List of {@link ContentItem} objects, can be empty
     */
    public static List<ContentItem> getContentItemsForContentType(int contentId, String contentType, Context context) {
        ContentItemDao contentItemDao = MinolixSDKInternal.getInstance().getDaoSession().getContentItemDao();
        List<ContentItem> filteredItems = new ArrayList<>();
        List<ContentItem> allItems = contentItemDao.queryBuilder()
                .where(ContentItemDao.Properties.ContentID.eq(contentId))
                .list();
        // The comparison ignores case, unlike the exact eq() filters in the other lookups, so
        // "contentitemimage" matches here but not in getImageContentItem. A null contentType keeps
        // every item of the content.
        if (allItems != null) {
            for (ContentItem item : allItems)
                if (contentType == null || (contentType != null && contentType.equalsIgnoreCase(item.getContentType())))
                    filteredItems.add(item);
        }
        return filteredItems;
    }

    /**
     * Get the image ContentItems for a given contentId
     *
     * @param contentId the content object to get the images from
     * @param context       the context
     * @return the List of image {@link ContentItem} objects, or null if the context is null
     */
    public static List<ContentItem> getImageContentItems(int contentId, Context context) {
        // Only this lookup and the share URL lookup check the context. A null context here yields
        // null rather than an empty list, so callers must check both.
        if (context != null) {
            ContentItemDao contentItemDao = MinolixSDKInternal.getInstance().getDaoSession().getContentItemDao();
            return contentItemDao.queryBuilder().where(ContentItemDao.Properties.ContentID.eq(contentId), ContentItemDao.Properties.ContentType.eq("ContentItemImage")).list();
        }
        return null;
    }

    /**
     * Get the author text ContentItem for a given contentId
     *
     * @param contentId the content object to get the author from
     * @param context   the context
     * @return the author {@link ContentItem}, or null if there is none
     */
    public static ContentItem getAuthorContentItem(int contentId, Context context) {
        ContentItemDao contentItemDao = MinolixSDKInternal.getInstance().getDaoSession().getContentItemDao();
        return contentItemDao.queryBuilder().where(ContentItemDao.Properties.ContentID.eq(contentId), ContentItemDao.Properties.ContentType.eq("ContentItemAuthorText")).limit(1).unique();
    }

    /**
     * Get the content object for a given contentId
     *
     * @param contentId the id of the content object
     * @param context   the context
     * @return the {@link Content} object, or null if there is none
     */
    public static Content getContentForContentID(int contentId, Context context) {
        ContentDao contentDao = MinolixSDKInternal.getInstance().getDaoSession().getContentDao();
        return contentDao.queryBuilder().where(ContentDao.Properties.ContentID.eq(contentId)).limit(1).unique();
    }

    /**
     * Get all the articles for a page
     *
     * @param page    the page you want to get all the articles for
     * @param context the context
     * @return a list of all content items which are on a specific page
     */
    public static List<Content> getAllArticlesForPage(PublicationPage page, Context context) {
        ArrayList<PublicationPageContent> pageArticles = PublicationPageHelper.getArticlesForPage(page, context);

        ArrayList<Content> allContentObjects = new ArrayList<Content>();
        if (pageArticles != null && pageArticles.size() > 0)
            for (PublicationPageContent ppc : pageArticles) {
                // A page article whose content row is missing adds a null entry, so the returned
                // list can hold nulls and keeps one slot per page article.
                Content contentObject = ContentHelper.getContentForContentID(ppc.getContentID(), context);
                allContentObjects.add(contentObject);
            }

        return allContentObjects;
    }

    /**
     * Builds the same "publication_<id>" directory as
     * PublicationHelper.publicationFilePathForPublicationID; both must change together or content
     * images and pages end up in different folders.
     */
    public static File contentItemsDirectory(Context context, int publicationId) {
        File minolixBaseDirectory = FileLocationHelper.minolixBaseDirectory(context);
        File publicationDir = new File(minolixBaseDirectory, "publication_" + publicationId);
        return publicationDir;
    }

    /**
     * Get the full file path for a content item id from a specific publication
     * @param publicationId the id of the publication
     * @param contentItemId the id of the content item within the publication
     * @param context the context
     * @return the file path for the given contentItemId
     */
    public static File filePathForContentItemId(int publicationId, int contentItemId, Context context) {
        File publicationDir = contentItemsDirectory(context, publicationId);
        // The name is always "contentImage_<id>.jpeg", whatever the item's real format. For
        // example, publication 12 and item 345 give publication_12/contentImage_345.jpeg.
        File pageLocation = new File(publicationDir, "contentImage_" + contentItemId + ".jpeg");
        return pageLocation;
    }

    public static ContentItem getShareUrlContentItem(int contentId, Context context) {
        if (context != null) {
            ContentItemDao contentItemDao = MinolixSDKInternal.getInstance().getDaoSession().getContentItemDao();
            // There is no limit(1) here, so two "share/url" items for one content make unique()
            // throw instead of returning the first.
            return contentItemDao.queryBuilder().where(ContentItemDao.Properties.ContentID.eq(contentId), ContentItemDao.Properties.ContentType.eq("share/url")).unique();
        }
        return null;
    }

}
