/*
 * Looks up publication pages, the content areas on them and the content items attached to those
 * areas, all through the DAO session held by the MinolixSDKInternal singleton. It also builds the
 * file locations of a publication's downloaded files under FileLocationHelper's base directory.
 * Page-content rows carry a rectangle (START_X, START_Y, WIDTH, HEIGHT), and
 * getArticleAtCoordinates hit-tests a point against those rectangles. A content item reaches a
 * content either directly, through a PublicationPageContentItem's ContentItemID, or indirectly,
 * through ContentItemMapping rows keyed by that PublicationPageContentItem's ID. The
 * getExtraContentItemsForContentID methods merge both routes, append image-enrichment items, and
 * skip duplicates while keeping first-seen order. The class keeps no state of its own, so every
 * call queries the database afresh.
 */
package com.ixtazo.minolix_sdk.old.api.helper;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.ixtazo.minolix_sdk.exposed.ReplicaReaderConfigurator;
import com.ixtazo.minolix_sdk.internal.MinolixSDKInternal;
import com.ixtazo.minolix_sdk.old.api.model.error.TWApiException;
import com.ixtazo.minolix_sdk.old.data.database.dao.ContentItemDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.ContentItemMappingDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.PublicationPageContentDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.PublicationPageContentItemDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.PublicationPageDao;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentItem;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentItemMapping;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPage;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPageContent;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPageContentItem;
import com.ixtazo.minolix_sdk.old.utils.helper.FileLocationHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PublicationPageHelper {

	private static final String TAG = "PublicationPageHelper";

	/**
	 * Returns null both when no row matches and when the query throws. Any exception from the
	 * query, including the one unique() raises for more than one match, is swallowed.
	 */
	public static PublicationPage getPublicationPageForId(long publicationPageId, Context c) {

		try {
			return MinolixSDKInternal.getInstance().getDaoSession().getPublicationPageDao().queryBuilder().where(PublicationPageDao.Properties.PublicationPageID.eq(publicationPageId)).unique();
		} catch (Exception ignored) {
		}
		return null;
	}



	/**
	 * Only builds a path; nothing is created or checked on disk. For example, publication 12 and
	 * page 34 give <base>/publication_12/preview_34.png.
	 */
	public static File previewFilePathForPublicationPageID(int publicationId, int publicationPageID, Context c) {

		File minolixDir = FileLocationHelper.minolixBaseDirectory(c);
		return new File(minolixDir, "publication_" + publicationId + "/preview_" + publicationPageID + ".png");
	}

	/**
	 * With the same inputs (12, 34) this gives <base>/publication_12/Pdf-34.pdf.
	 */
	public static File pdfFilePathForPublicationPageID(int publicationId, int publicationPageID, Context c) {

		File minolixDir = FileLocationHelper.minolixBaseDirectory(c);
		return new File(minolixDir, "publication_" + publicationId + "/Pdf-" + publicationPageID + ".pdf");
	}

	/**
	 * With the same inputs (12, 34) this gives <base>/publication_12/preview_34_thumb.png, next to
	 * the full preview.
	 */
	public static File previewThumbnailFilePathForPublicationPageID(int publicationId, int publicationPageID, Context c) {

		File minolixDir = FileLocationHelper.minolixBaseDirectory(c);
		return new File(minolixDir, "publication_" + publicationId + "/preview_" + publicationPageID + "_thumb.png");
	}

	/**
	 * This is the directory that holds the preview, thumbnail and PDF files built by the three
	 * methods above.
	 */
	public static File publicationPath(int publicationId, Context c) {

		File minolixDir = FileLocationHelper.minolixBaseDirectory(c);
		File publicationDir = new File(minolixDir, "publication_" + publicationId);
		return publicationDir;
	}

	/**
	 * publicationPage must not be null. Rows come back sorted by ContentID ascending and are
	 * copied so that the caller receives an ArrayList.
	 */
	public static ArrayList<PublicationPageContent> getArticlesForPage(PublicationPage publicationPage, Context c) {
		List<PublicationPageContent> contentList = MinolixSDKInternal.getInstance().getDaoSession().getPublicationPageContentDao().queryBuilder().where(PublicationPageContentDao.Properties.PublicationPageID.eq(publicationPage.getPublicationPageID())).orderAsc(PublicationPageContentDao.Properties.ContentID).list();
		ArrayList<PublicationPageContent> contentArrayList = new ArrayList<PublicationPageContent>(contentList);
		return contentArrayList;
	}

	/**
	 * Uses the same swallow-and-return-null rule as getPublicationPageForId, but on the page ID
	 * plus content ID pair.
	 */
	public static PublicationPageContent getPublicationPageContent(int publicationPageId, int contentId, Context c) {

		try {
			return MinolixSDKInternal.getInstance().getDaoSession().getPublicationPageContentDao().queryBuilder().where(PublicationPageContentDao.Properties.PublicationPageID.eq(publicationPageId), PublicationPageContentDao.Properties.ContentID.eq(contentId)).unique();
		} catch (Exception ignore) {
		}
		return null;
	}

	/**
	 * x and y are compared directly with the stored START_X/START_Y/WIDTH/HEIGHT values, so they
	 * must already be in that coordinate space. The newspaper width and height read from the style
	 * are only logged.
	 */
	public static PublicationPageContent getArticleAtCoordinates(double x, double y, PublicationPage page, Context c) {
		if (c == null) {
			return null;
		}
		int screenWidth = ReplicaReaderConfigurator.getInstance().getReplicaReaderStyle().getNewspaperWidth();
		int screenHeight = ReplicaReaderConfigurator.getInstance().getReplicaReaderStyle().getNewspaperHeight();

		Log.e(TAG, "newspaperWidth " + screenWidth + " rescaledX " + x);
		Log.e(TAG, "newspaperHeight " + screenHeight + " rescaledY " + y);

		// All comparisons are strict, so edges do not count. An area with START_X 100 and WIDTH
		// 200 matches x=150, but not x=100 or x=300.
		String rawQuery = "WHERE PUBLICATION_ID = " + page.getPublicationID() + " AND PUBLICATION_PAGE_ID = " + page.getPublicationPageID() + " AND START_X < " + x + " AND START_Y < " + y + " AND " + x + " < (START_X + WIDTH) AND " + y + " < (START_Y + HEIGHT)";

		try {
			List<PublicationPageContent> publicationPageContentList = MinolixSDKInternal.getInstance().getDaoSession().getPublicationPageContentDao().queryRaw(rawQuery, (String[]) null);
			Log.e(TAG, "articles found for coordinates --> " + publicationPageContentList.size());
			for (PublicationPageContent ppc : publicationPageContentList) {
				Log.d(TAG, "x " + ppc.getStartX() + " y " + ppc.getStartY() + " width " + ppc.getWidth() + " " + "height " + ppc.getHeight());
			}

			// There is no ORDER BY, so "first" means the order the raw query returns. With exactly
			// two hits, the smaller width wins: widths 300 and 120 return the 120 one, and equal
			// widths return the first. With one hit or three or more, the first row is returned.
			if (publicationPageContentList != null && publicationPageContentList.size() > 0) {
				// When two areas overlap, prefer the narrower one
				if (publicationPageContentList.size() == 2) {
					PublicationPageContent ppc0 = publicationPageContentList.get(0);
					PublicationPageContent ppc1 = publicationPageContentList.get(1);
					if (ppc0.getWidth() > ppc1.getWidth()) {
						return ppc1;
					} else {
						return ppc0;
					}
				} else {
					return publicationPageContentList.get(0);
				}
			}
		} catch (SQLiteException eSQlite) {
			new TWApiException(eSQlite.getMessage());
		}
		// Reached when no area contains the point or the query raised an SQLiteException.
		return null;
	}

	/**
	 * Returns null when c is null. Otherwise it returns every PublicationPageContentItem for the
	 * content, with no page filter.
	 */
	public static  List<PublicationPageContentItem> getAllDrawableExtraContentForContentId(long contentId, Context c) {
		if(c == null) {
			return null;
		}

		return MinolixSDKInternal.getInstance().getDaoSession().getPublicationPageContentItemDao().queryBuilder().where(PublicationPageContentItemDao.Properties.ContentID.eq(contentId)).list();
	}
	
	/**
	 * Returns null when c is null. Each mapping row is resolved by primary key, and mappings whose
	 * ContentItem no longer loads are dropped. The result follows mapping order, is not
	 * deduplicated here, and is an empty list when there are no mappings.
	 */
	public static List<ContentItem> getExtraContentItemsForPublicationPageContentItemId(long publicationPageContentItemID,Context c) {

		if (c == null) {
			return null;
		}

		ContentItemMappingDao cDao = MinolixSDKInternal.getInstance().getDaoSession().getContentItemMappingDao();
		
		List<ContentItem> contentItemList = new ArrayList<ContentItem>();
		
		
		List<ContentItemMapping> contentItemMappingList = cDao.queryBuilder().where(ContentItemMappingDao.Properties.PublicationPageContentItemID.eq(publicationPageContentItemID)).list();

		if (contentItemMappingList != null) {
			ContentItemDao ciDao = MinolixSDKInternal.getInstance().getDaoSession().getContentItemDao();
			
			for (ContentItemMapping contentItemMapping : contentItemMappingList) {
				
				ContentItem ci = ciDao.load(contentItemMapping.getContentItemID());
				if (ci != null) {
					contentItemList.add(ci);
				}
			}
		}
		
		return contentItemList;
		
	}
	
	/**
	 * The merged list is built in this order: for each PublicationPageContentItem of the content
	 * on any page, first its mapped items and then its direct item. Image-enrichment items of the
	 * content come last. ContentItemText items never enter through either page-item route.
	 * Duplicates are detected with List.contains, which relies on ContentItem.equals.
	 */
	public static List<ContentItem> getExtraContentItemsForContentID(int contentID,String route,Context c) {
		PublicationPageContentItemDao pDao = MinolixSDKInternal.getInstance().getDaoSession().getPublicationPageContentItemDao();
		ContentItemMappingDao cDao = MinolixSDKInternal.getInstance().getDaoSession().getContentItemMappingDao();
		ContentItemDao ciDao = MinolixSDKInternal.getInstance().getDaoSession().getContentItemDao();
		
		List<PublicationPageContentItem> publicationPageContentItemList = pDao.queryBuilder().where(PublicationPageContentItemDao.Properties.ContentID.eq(contentID)).list();
		
		List<ContentItem> contentItemList = new ArrayList<ContentItem>();
		
		if(publicationPageContentItemList != null){
			List<ContentItem> contentDrawableItemList = new ArrayList<ContentItem>();
			
			for(PublicationPageContentItem publicationPageContentItem:publicationPageContentItemList){
				long publicationPageContentItemId = publicationPageContentItem.getPublicationPageContentItemID();
				
				 // The notEq filter drops a direct item whose type is ContentItemImage, which
				 // makes unique() return null. That item is then skipped at the null check below.
				 ContentItem contentDrawableItem = ciDao	.queryBuilder().where(ContentItemDao.Properties.ContentItemId.eq(publicationPageContentItem.getContentItemID()),ContentItemDao.Properties.ContentType.notEq("ContentItemImage")).unique();
				
				List<ContentItemMapping> contentItemMappingList = cDao.queryBuilder().where(ContentItemMappingDao.Properties.PublicationPageContentItemID.eq(publicationPageContentItemId)).list();
				
				if(contentItemMappingList != null){
					for(ContentItemMapping contentItemMapping:contentItemMappingList){
						ContentItem contentItemToShow = ciDao.load(contentItemMapping.getContentItemID());
						if(contentItemToShow != null){
							// getContentType() must be non-null here, because equals is called on
							// it.
							if(!contentItemToShow.getContentType().equals("ContentItemText")){
								if (!contentItemList.contains(contentItemToShow)) {
									contentItemList.add(contentItemToShow);
								}
							}
						}
					}
				}
				if(contentDrawableItem != null)
				{
					if(!contentDrawableItem.getContentType().equals("ContentItemText")){
						if (!contentItemList.contains(contentDrawableItem)) {
							contentItemList.add(contentDrawableItem);
						}
					}
					
				}
			}
		}
		
		List<ContentItem> enrichmentContentItems = new ArrayList<ContentItem>();
		// Only ContentItemImageEnrichment items whose ContentID equals contentID are added here.
		// They are appended after all page-derived items, so they never displace earlier entries.
		enrichmentContentItems.addAll(ciDao.queryBuilder().where(ContentItemDao.Properties.ContentID.eq(contentID), ContentItemDao.Properties.ContentType.eq("ContentItemImageEnrichment")).list());
		
		for(ContentItem enrichmentContentItem:enrichmentContentItems){
			
			if (!contentItemList.contains(enrichmentContentItem)) {
				contentItemList.add(enrichmentContentItem);
			}
		}
		
		return contentItemList;
	}
	
	/**
	 * Uses the same merging rules as the overload above. The only difference is that page items
	 * are limited to the given publicationPageID.
	 */
	public static List<ContentItem> getExtraContentItemsForContentID(int contentID, String route, Context c, long publicationPageID) {
		PublicationPageContentItemDao pDao = MinolixSDKInternal.getInstance().getDaoSession().getPublicationPageContentItemDao();
		ContentItemMappingDao cDao = MinolixSDKInternal.getInstance().getDaoSession().getContentItemMappingDao();
		ContentItemDao ciDao = MinolixSDKInternal.getInstance().getDaoSession().getContentItemDao();
		
		// Both ContentID and PublicationPageID must match, so items the content has on other pages
		// are left out.
		List<PublicationPageContentItem> publicationPageContentItemList = pDao.queryBuilder().where(PublicationPageContentItemDao.Properties.ContentID.eq(contentID),PublicationPageContentItemDao.Properties.PublicationPageID.eq(publicationPageID)).list();
		
		List<ContentItem> contentItemList = new ArrayList<ContentItem>();
		
		if(publicationPageContentItemList != null){
			List<ContentItem> contentDrawableItemList = new ArrayList<ContentItem>();
			
			for(PublicationPageContentItem publicationPageContentItem:publicationPageContentItemList){
				long publicationPageContentItemId = publicationPageContentItem.getPublicationPageContentItemID();
				
				ContentItem contentDrawableItem = ciDao	.queryBuilder().where(ContentItemDao.Properties.ContentItemId.eq(publicationPageContentItem.getContentItemID()),ContentItemDao.Properties.ContentType.notEq("ContentItemImage")).unique();
				
				List<ContentItemMapping> contentItemMappingList = cDao.queryBuilder().where(ContentItemMappingDao.Properties.PublicationPageContentItemID.eq(publicationPageContentItemId)).list();
				
				if(contentItemMappingList != null){
					for(ContentItemMapping contentItemMapping:contentItemMappingList){
						ContentItem contentItemToShow = ciDao.load(contentItemMapping.getContentItemID());
						if(contentItemToShow != null){
							if(!contentItemToShow.getContentType().equals("ContentItemText")){
								if (!contentItemList.contains(contentItemToShow)) {
									contentItemList.add(contentItemToShow);
								}
							}
						}
					}
				}
				if(contentDrawableItem != null)
				{
					// A text-typed direct item is excluded, just as text-typed mapped items are
					// above.
					if(!contentDrawableItem.getContentType().equals("ContentItemText")){
						if (!contentItemList.contains(contentDrawableItem)) {
							contentItemList.add(contentDrawableItem);
						}
					}
					
				}
			}
		}
		
		List<ContentItem> enrichmentContentItems = new ArrayList<ContentItem>();
		// The enrichment query is not limited by page, so enrichments of the content are added
		// whatever publicationPageID is passed.
		enrichmentContentItems.addAll(ciDao.queryBuilder().where(ContentItemDao.Properties.ContentID.eq(contentID), ContentItemDao.Properties.ContentType.eq("ContentItemImageEnrichment")).list());
		
		for(ContentItem enrichmentContentItem:enrichmentContentItems){
			
			if (!contentItemList.contains(enrichmentContentItem)) {
				contentItemList.add(enrichmentContentItem);
			}
		}
		
		return contentItemList;
	}

	/**
	 * Unlike the merge methods, this also returns ad/url and video/url items. It matches only on
	 * ContentID and applies no deduplication.
	 */
	public static List<ContentItem> getEnrichmentContentItem(int contentID, Context c) {
		ContentItemDao ciDao = MinolixSDKInternal.getInstance().getDaoSession().getContentItemDao();
		
		List<ContentItem> enrichmentContentItems = ciDao.queryBuilder().where(ContentItemDao.Properties.ContentID.eq(contentID), ContentItemDao.Properties.ContentType.in("ContentItemImageEnrichment", "ad/url", "video/url")).list();
		
		return enrichmentContentItems;
	}

	/**
	 * Unlike getArticlesForPage, no sort order is applied here, and the plain List from the query
	 * is returned.
	 */
	public static List<PublicationPageContent> getPublicationPageContent(long publicationPageId, Context c) {
		return MinolixSDKInternal.getInstance().getDaoSession().getPublicationPageContentDao().queryBuilder().where(PublicationPageContentDao.Properties.PublicationPageID.eq(publicationPageId)).list();
	}
}
