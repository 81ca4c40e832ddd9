/*
 * Builds reader data for one publication inside a content package: a file URI for each page's PDF,
 * per-page enrichment overlays turned into JSON, lookups of pages by category, and saving the last
 * page read. A single shared instance holds the Android context given to initialize. It also
 * caches one ContentPackage, looked up first in the database and then through two manager
 * fallbacks. PublicationLogic carries the package and publication ids, and the public methods turn
 * it into a ContentPackagePublication through ContentPackageHelper. For each page, enrichments are
 * built in a fixed order: content-level ones first, then item-level ones, then item-level frames
 * are copied onto matching content-level entries.
 */
package com.ixtazo.minolix_sdk.old.data.reader;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.ixtazo.minolix_sdk.exposed.model.DownloadedPublication;
import com.ixtazo.minolix_sdk.internal.MinolixSDKInternal;
import com.ixtazo.minolix_sdk.old.api.helper.PublicationPageHelper;
import com.ixtazo.minolix_sdk.old.api.manager.TWKiosqueManager;
import com.ixtazo.minolix_sdk.old.api.manager.TWNonExpiredShelfPublicationsManager;
import com.ixtazo.minolix_sdk.old.data.database.dao.ContentPackageDao;
import com.ixtazo.minolix_sdk.old.data.database.helper.ContentPackageHelper;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentItem;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackage;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackagePublication;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPage;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPageContent;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPageContentItem;
import com.ixtazo.minolix_sdk.old.ui.hybrid.TWEnrichmentObject;
import com.ixtazo.minolix_sdk.old.ui.hybrid.TWEnrichmentObjects;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ReaderDataManager {

    /**
     * The instance is created lazily and shared by getInstance and initialize; both are static
     * synchronized methods, so only one instance is ever created.
     */
    private static ReaderDataManager sInstance;

    /**
     * Used for page file paths, page helper queries and the manager fallbacks; it stays null until
     * initialize runs, so an instance obtained only through getInstance passes null to those
     * calls.
     */
    private Context mContext;

    // Caches
    private ContentPackage mContentPackage;

    /**
     * Returns the shared instance, creating it without a context if initialize has not run yet.
     */
    public static synchronized ReaderDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new ReaderDataManager();
        }
        return sInstance;
    }

    /**
     * Creates the instance if needed and replaces its context on every call, so the latest context
     * passed here is the one all callers use.
     */
    public static synchronized void initialize(Context context) {
        if (sInstance == null) {
            sInstance = new ReaderDataManager();
        }
        sInstance.mContext = context;
    }

    //region --- File system stuff ---

    /**
     * Get the uris of the pdf files of the given publication logic.
     *
     * @param publicationLogic The publication logic for which the pdf uris should be computed.
     * @return The uris of the pdf files corresponding to the given publication logic.
     */
    public ArrayList<String> getPublicationPagesUris(PublicationLogic publicationLogic) {
        ContentPackagePublication publication = getInstance().getContentPackagePublication(publicationLogic);
        ArrayList<String> uris = new ArrayList<>();

        if (publication != null) {
            for (PublicationPage page : publication.getPages()) {
                // The long publication and page ids are cast to int for the helper, which maps
                // them to the page's PDF file.
                File f = PublicationPageHelper.pdfFilePathForPublicationPageID((int)publication.getPublicationID(), (int)page.getPublicationPageID(), mContext);
                uris.add("file://" + f.getAbsolutePath());
                Log.d("ReaderDataManager", f.exists() + " " + f.getAbsolutePath());
            }
        }

        return uris;
    }

    /**
     * Returns a JSON object per page, keyed by zero-based page index, holding that page's
     * enrichment list and page id. Pages with no enrichment get no key, and an unresolved
     * publication gives an empty map.
     */
    public Map<Integer, Object> getPublicationPagesEnrichment(PublicationLogic publicationLogic) {
        ContentPackagePublication publication = getInstance().getContentPackagePublication(publicationLogic);
        Map<Integer, Object> enrichments = new HashMap<>();

        if (publication != null) {
            for (PublicationPage page : publication.getPages()) {
                if (page != null) {
                    // Page numbers start at 1 while the map keys start at 0, so page number 3 is
                    // stored under key 2.
                    int currentPageIndex = page.getPageNumber() - 1;

                    ArrayList<TWEnrichmentObject> enrichmentContentItemList = new ArrayList<>();
                    // Fills the list in place with content-level enrichments; this must come
                    // first, because the next step matches item ids against this list and may
                    // append items to its entries.
                    getPageContentEnrichment(enrichmentContentItemList, page);
                    ArrayList<TWEnrichmentObject> listEnrichmentRelatedToContentItem = getEnrichmentRelatedToContentItem(enrichmentContentItemList, page);
                    // Runs last, so content-level entries take the frames of the item-level
                    // objects built just above.
                    setPositionOfEnrichmentRelatedToContentItem(enrichmentContentItemList,listEnrichmentRelatedToContentItem);

                    if (enrichmentContentItemList.size() > 0) {
                        TWEnrichmentObjects tweEnrichmentObjects = new TWEnrichmentObjects();
                        tweEnrichmentObjects.setEnrichments(enrichmentContentItemList);
                        tweEnrichmentObjects.setPubPageId((int)page.getPublicationPageID());

                        // Gson writes the object to a string, which is parsed again into an
                        // org.json JSONObject; if that fails, the error is only logged and the
                        // page is left out of the map.
                        Gson gson = new Gson();
                        String json = gson.toJson(tweEnrichmentObjects);
                        try {
                            enrichments.put(currentPageIndex, new JSONObject(json));
                        } catch (Exception err) {
                            Log.e("ContentValues", err.toString());
                        }
                    }
                }
            }
        }

        return enrichments;
    }

    /**
     * For each content block on the page, adds at most one enrichment object, placed at the
     * block's frame, whose items are all of that block's enrichment content items; a block with no
     * such items adds nothing.
     */
    private void getPageContentEnrichment(ArrayList<TWEnrichmentObject> enrichmentContentItemList, PublicationPage page) {
        List<PublicationPageContent> listPageContent = PublicationPageHelper.getPublicationPageContent(page.getPublicationPageID(), mContext);

        for(PublicationPageContent pageContent: listPageContent){
            List<ContentItem> enrichmentContentItems = PublicationPageHelper.getEnrichmentContentItem(pageContent.getContentID(),mContext);

            // Only the first enrichment content item creates an enrichment object
            for (ContentItem contentItem : enrichmentContentItems) {
                TWEnrichmentObject tweEnrichmentObject = new TWEnrichmentObject();
                tweEnrichmentObject.setPublicationPageContentItemId((int)contentItem.getContentItemId());
                tweEnrichmentObject.setPublicationPageContentId(pageContent.getContentID());
                // The list is copied, so items appended to this object later do not change the
                // list the helper returned.
                tweEnrichmentObject.setContentItems(new ArrayList<>(enrichmentContentItems));

                tweEnrichmentObject.setStartX(pageContent.getStartX());
                tweEnrichmentObject.setStartY(pageContent.getStartY());
                tweEnrichmentObject.setWidth(pageContent.getWidth());
                tweEnrichmentObject.setHeight(pageContent.getHeight());
                enrichmentContentItemList.add(tweEnrichmentObject);
                break;
            }
        }
    }

    /**
     * Builds item-level enrichments from each content item on the page and its extra content
     * items. When an entry in the content-level list already carries the same item id, the extra
     * item joins that entry. Otherwise a new object takes the item's own frame and that one extra
     * item; it goes into the returned list, not the input list.
     */
    private ArrayList<TWEnrichmentObject> getEnrichmentRelatedToContentItem(ArrayList<TWEnrichmentObject> enrichmentContentItemList, PublicationPage page) {

        List<PublicationPageContentItem> listContentItem = page.getPageContentItems();
        ArrayList<TWEnrichmentObject> enrichmentObjectsList = new ArrayList<>();

        TWEnrichmentObject tweEnrichmentObject;
        TWEnrichmentObject findItem;
        for (PublicationPageContentItem contentItem : listContentItem) {

            int publicationPageContentItemId = (int) contentItem.getPublicationPageContentItemID();
            List<ContentItem> listExtraContentItem = PublicationPageHelper.getExtraContentItemsForPublicationPageContentItemId(publicationPageContentItemId, mContext);
            if (listExtraContentItem != null && listExtraContentItem.size() > 0) {
                for (ContentItem extraContentItem : listExtraContentItem) {

                    // Only text items are skipped; any other content type counts as an enrichment.
                    if (!extraContentItem.getContentType().equals("ContentItemText")) {
                        int publicationPageContentId = contentItem.getContentID();
                        boolean isExist = false;
                        boolean isIdentical = false;
                        findItem = null;
                        // The id checked here is the one each content-level entry took from the id
                        // of its first enrichment content item.
                        for (TWEnrichmentObject twe : enrichmentContentItemList) {
                            if (twe.getPublicationPageContentItemId() == publicationPageContentItemId) {
                                isExist = true;
                                findItem = twe;
                                break;
                            }
                        }

                        if (!isExist) {
                            tweEnrichmentObject = new TWEnrichmentObject();

                            tweEnrichmentObject.setStartX(contentItem.getStartX());
                            tweEnrichmentObject.setStartY(contentItem.getStartY());
                            tweEnrichmentObject.setWidth(contentItem.getWidth());
                            tweEnrichmentObject.setHeight(contentItem.getHeight());

                            tweEnrichmentObject.setPublicationPageContentItemId(publicationPageContentItemId);
                            tweEnrichmentObject.setPublicationPageContentId(publicationPageContentId);

                            ArrayList<ContentItem> listEnrichmentContentItem = new ArrayList<>();
                            listEnrichmentContentItem.add(extraContentItem);

                            tweEnrichmentObject.setContentItems(listEnrichmentContentItem);


                            // On vérifie que cet enrichissement n'est pas le même qu'un autre. Si c'est le cas, on ajoute seulement l'item.
                            for (TWEnrichmentObject twe : enrichmentContentItemList) {

                                // si les dimensions sont les mêmes
                                if (tweEnrichmentObject.getStartX() == twe.getStartX() && tweEnrichmentObject.getStartY() == twe.getStartY() &&
                                        tweEnrichmentObject.getHeight() == twe.getHeight() && tweEnrichmentObject.getWidth() == twe.getWidth()) {

                                    // on compare si les items sont les mêmes
                                    for (ContentItem item1 : tweEnrichmentObject.getContentItems()) {
                                        // Items are compared here by content item id, not by
                                        // equals.
                                        for (ContentItem item2 : twe.getContentItems()) {
                                            if (item2.getContentItemId() == item1.getContentItemId()) {
                                                isIdentical = true;
                                                break;
                                            }
                                        }

                                        // An item missing from the entry with the same frame is
                                        // appended to that entry's list in place.
                                        if (!isIdentical) {
                                            twe.getContentItems().add(item1);
                                        }
                                    }
                                }
                            }

                            // The new object is returned even when its items were merged into an
                            // entry with the same frame, so the caller can still copy its frame.
                            enrichmentObjectsList.add(tweEnrichmentObject);

                        } else if (findItem != null) {

                            // contains uses ContentItem.equals, so an item already present is not
                            // added twice; the list is changed in place and then set back on the
                            // entry.
                            ArrayList<ContentItem> listEnrichmentContentItem = findItem.getContentItems();
                            if (!listEnrichmentContentItem.contains(extraContentItem)) {
                                listEnrichmentContentItem.add(extraContentItem);
                            }
                            findItem.setContentItems(listEnrichmentContentItem);
                        }
                    }
                }
            }
        }
        return enrichmentObjectsList;
    }

    /**
     * For every pair where a content-level entry and an item-level object share a content item by
     * equals, the entry takes the object's frame; when several pairs match, the last one in
     * iteration order decides. An entry at (0,0,100,100) that shares an item with an object at
     * (20,30,40,50) ends at (20,30,40,50).
     */
    private void setPositionOfEnrichmentRelatedToContentItem(ArrayList<TWEnrichmentObject> enrichmentContentItemList, ArrayList<TWEnrichmentObject> listEnrichmentRelatedToContentItem) {
        for (TWEnrichmentObject enrichmentObjectContentItem : enrichmentContentItemList) {
            for (TWEnrichmentObject enrichmentObject : listEnrichmentRelatedToContentItem) {
                ArrayList<ContentItem> listEnrichmentContentItem = enrichmentObjectContentItem.getContentItems();
                ArrayList<ContentItem> listEnrichment = enrichmentObject.getContentItems();
                for (ContentItem item1 : listEnrichmentContentItem) {
                    for (ContentItem item2 : listEnrichment) {
                        if (item1.equals(item2)) {
                            enrichmentObjectContentItem.setStartX(enrichmentObject.getStartX());
                            enrichmentObjectContentItem.setStartY(enrichmentObject.getStartY());
                            enrichmentObjectContentItem.setWidth(enrichmentObject.getWidth());
                            enrichmentObjectContentItem.setHeight(enrichmentObject.getHeight());
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the zero-based position of the first page whose category matches ignoring case, or
     * -1 when no page matches or the publication cannot be resolved.
     */
    public int getPageIndexForCategory(PublicationLogic publicationLogic, String category){
        ContentPackagePublication publication = getContentPackagePublication(publicationLogic);

        if(publication != null) {
            for (int i = 0; i < publication.getPages().size(); i++) {
                if (publication.getPages().get(i).getPageCategory().equalsIgnoreCase(category)) {
                    return i;
                }
            }
        }

        return -1;
    }

    //endregion

    //region --- Database stuff ---

    public synchronized ContentPackage getContentPackage(long contentPackageId) {
        // The database is queried only when nothing is cached or a different package id is asked
        // for; repeated calls for the same id return the cached object.
        if (mContentPackage == null || mContentPackage.getContentPackageID() != contentPackageId) {
            // unique() gives the single matching row, or null when there is none.
            mContentPackage = MinolixSDKInternal.getInstance().getDaoSession().getContentPackageDao().queryBuilder()
                    .where(ContentPackageDao.Properties.ContentPackageID.eq(contentPackageId))
                    .unique();

            if(mContentPackage == null) {
                // With no database row, the kiosk manager is tried and then the non-expired shelf
                // manager. The first non-null result is cached. If all three are null, null is
                // stored, so the next call for that id runs the lookup again.
                mContentPackage = TWKiosqueManager.getInstance(mContext).getAsContentPackage(contentPackageId);
            }

            if (mContentPackage == null) {
                mContentPackage = TWNonExpiredShelfPublicationsManager.getInstance(mContext).getAsContentPackage(contentPackageId);
            }
        }

        return mContentPackage;
    }

    public synchronized ContentPackagePublication getContentPackagePublication(long contentPackageId, long publicationId) {
        // Math.toIntExact throws ArithmeticException when an id does not fit in an int, rather
        // than wrapping it.
        return ContentPackageHelper.getContentPackagePublication(new DownloadedPublication(Math.toIntExact(contentPackageId),Math.toIntExact(publicationId)));
    }

    public synchronized ContentPackagePublication getContentPackagePublication(PublicationLogic logic) {
        // Uses the getters, so a publication id of 0 falls back to the main publication through
        // PublicationLogic.getPublicationId().
        return getContentPackagePublication(logic.getContentPackageId(), logic.getPublicationId());
    }

    /**
     * Saves the reader's current page on the publication and writes it to storage with update();
     * the publication must be resolvable, since it is used without a null check.
     */
    public synchronized void setLastPage(PublicationLogic publicationLogic, int currentPage) {
        ContentPackagePublication publication = getContentPackagePublication(publicationLogic);
        publication.setLastPage(currentPage);
        publication.update();
    }

    /**
     * Returns an empty list instead of null when the publication cannot be found.
     */
    public List<PublicationPage> getContentPackagePublicationPages(long contentPackageId, long publicationId) {
        ContentPackagePublication publication = getContentPackagePublication(contentPackageId, publicationId);
        if (publication != null) {
            return publication.getPages();
        } else {
            return new ArrayList<>();
        }
    }

    public List<PublicationPage> getContentPackagePublicationPages(PublicationLogic publicationLogic) {
        return getContentPackagePublicationPages(publicationLogic.getContentPackageId(), publicationLogic.getPublicationId());
    }

    /**
     * Takes the first publication whose type equals "Main" exactly, case-sensitive, or returns
     * null if none does; the package must be resolvable, since it is used without a null check.
     */
    public synchronized ContentPackagePublication getMainContentPackagePublication(long contentPackageId) {
        ContentPackagePublication publication = null;
        ContentPackage contentPackage = getContentPackage(contentPackageId);
        for (ContentPackagePublication cpp : contentPackage.getPublications()) {
            if (cpp.getPublicationType().equals("Main")) {
                publication = cpp;
                break;
            }
        }

        return publication;
    }

    /**
     * Only a publication at position 1 counts as the main one; any other position, including 0, is
     * reported as a supplement.
     */
    public synchronized boolean isSupplement(PublicationLogic publicationLogic) {
        boolean isSupplement = true ;
        ContentPackagePublication publication = getContentPackagePublication(publicationLogic);
        if (publication.getPublicationPosition() == 1){
            isSupplement = false;
        }
        return isSupplement;
    }

    /**
     * Scans the package's publications in list order and returns the id of the first one at the
     * given position; 0 means no match, and a 0 set on PublicationLogic makes it fall back to the
     * main publication.
     */
    public long getPublicationId (long contentPackageId, int publicationPosition){
        ContentPackage contentPackage = getContentPackage(contentPackageId);
        List<ContentPackagePublication> listPublications = contentPackage.getPublications();
        for( int i = 0; i < listPublications.size(); i++ ) {
            if(listPublications.get(i).getPublicationPosition() == publicationPosition) {
                return listPublications.get(i).getPublicationID();
            }
        }
        return 0;
    }
    //endregion

    //region --- Other ---

    /**
     * Class to centralize the publication logic of the application. If the publication id has not been
     * set, the main publication is used instead.
     */
    public static class PublicationLogic {
        /**
         * Both ids stay 0 until their setters are called.
         */
        private long mContentPackageId;
        private long mPublicationId;

        public void setPublicationId(long publicationId) {
            mPublicationId = publicationId;
        }

        public void setContentPackageId(long contentPackageId) {
            mContentPackageId = contentPackageId;
        }

        public long getContentPackageId() {
            return mContentPackageId;
        }

        /**
         * The fallback needs the shared instance and a package that can be resolved. It runs on
         * every call with a zero id, though getContentPackage's cache avoids querying the database
         * again for the same package.
         */
        public long getPublicationId() {
            if (mPublicationId != 0) {
                return mPublicationId;
            } else {
                return getInstance().getMainContentPackagePublication(mContentPackageId).getPublicationID();
            }
        }
    }

    //endregion
}
