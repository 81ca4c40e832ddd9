/*
 * Removes downloaded content packages from the device. Each public entry point picks the packages
 * to remove and stores them in the shared contentPackagesToDelete list, then starts an AsyncTask.
 * The task's doInBackground deletes the packages' unpacked directories and database rows, and its
 * onPostExecute empties the list and may notify the registered listener. Packages are chosen by a
 * kept count per download token or, when the app archives in days, by a publication-date cutoff,
 * and packages with a downloaded publication still within its shelf date are spared. The tasks
 * read the shared list only when they run, so reassigning it before a task has run changes what
 * that task deletes.
 */
package com.ixtazo.minolix_sdk.old.utils.helper;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.util.Log;

import com.ixtazo.minolix_sdk.internal.MinolixSDKInternal;
import com.ixtazo.minolix_sdk.old.api.helper.ContentHelper;
import com.ixtazo.minolix_sdk.old.api.helper.PublicationHelper;
import com.ixtazo.minolix_sdk.old.api.manager.TWAppManager;
import com.ixtazo.minolix_sdk.old.api.manager.TWDownloadFileManager;
import com.ixtazo.minolix_sdk.old.api.model.error.TWApiException;
import com.ixtazo.minolix_sdk.old.data.database.dao.ContentDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.ContentItemDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.ContentItemMappingDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.ContentPackageDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.ContentPackagePublicationDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.PublicationPageContentDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.PublicationPageContentItemDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.PublicationPageDao;
import com.ixtazo.minolix_sdk.old.data.database.helper.ContentPackageHelper;
import com.ixtazo.minolix_sdk.old.data.database.model.Content;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackage;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackagePublication;
import com.ixtazo.minolix_sdk.old.data.preferences.helper.TWPreferencesHelper;
import com.ixtazo.minolix_sdk.old.utils.TWUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ArchiveHelper {

	public static final String PAYMENT_FREE = "Free";
	public static final String PAYMENT_SUBSCRIPTION = "Subscription";
    private static final String TAG = "ArchiveHelper";
	/**
	 * Tasks use this context on their background thread after the starting method has returned:
	 * for preferences, the app id and every directory they delete.
	 */
	private final Context mContext;
	/**
	 * Shared between the selecting methods and the delete tasks; each task iterates it in
	 * doInBackground and replaces it with an empty list in onPostExecute.
	 */
	private List<ContentPackage> contentPackagesToDelete;
    /**
     * When null, no notification is sent, and the count or date archiving paths skip the early
     * not-downloaded marking.
     */
    private onArchiveHelperListener listener;
    /**
     * True only during archiveContentPackages; DeleteNewspapersTask and DeleteNewspapersOnlyTask
     * then skip onArchived, because that path already notified the listener before starting the
     * task.
     */
    private boolean mIsAutoArchiving;


    public ArchiveHelper(Context context) {
		mContext = context;
	}

    public void setOnArchiveHelperListener(onArchiveHelperListener listener) {
        this.listener = listener;
    }

    /**
     * Deletes a single package through DeleteNewspapersTask; a null package starts nothing and
     * sends no notification. With mIsAutoArchiving false, the listener hears onArchived once the
     * deletion finishes.
     */
    public void archiveContentPackage(ContentPackage cp) {

        mIsAutoArchiving = false;
        if(cp != null){

            contentPackagesToDelete = new ArrayList<ContentPackage>();

            contentPackagesToDelete.add(cp);

            if(contentPackagesToDelete != null && contentPackagesToDelete.size() > 0){
                DeleteNewspapersTask deleteNewspapersTask = new DeleteNewspapersTask();
                deleteNewspapersTask.execute((Object) null);
            }
        }

    }

    /**
     * Archives every downloaded package whose download token equals the stored live-news token,
     * regardless of count, date or shelf date.
     */
    public void archiveLiveNewsContentPackages() {

        mIsAutoArchiving = false;
        final ContentPackageDao contentPackageDao = MinolixSDKInternal.getInstance().getDaoSession().getContentPackageDao();
        // Downloaded packages only; a package already marked not downloaded is never picked again.
        contentPackagesToDelete = contentPackageDao.queryBuilder().where(
                ContentPackageDao.Properties.ContentPackageDownloaded.eq(true),
                ContentPackageDao.Properties.DownloadToken.eq(TWPreferencesHelper.getLiveNewsDownloadToken(mContext))
        ).list();

        // With a listener, each package is flagged not downloaded and saved before notifying, so
        // the listener already sees the packages as gone while the files are still being deleted
        // in the background.
        if (listener != null) {
            for (ContentPackage cp: contentPackagesToDelete){
                cp.setContentPackageDownloaded(false);
                contentPackageDao.update(cp);
            }

            // Because mIsAutoArchiving is false here, DeleteNewspapersTask calls onArchived again
            // when it finishes.
            listener.onArchived();
        }

        if(contentPackagesToDelete != null && contentPackagesToDelete.size() > 0){
            DeleteNewspapersTask deleteNewspapersTask = new DeleteNewspapersTask();
            deleteNewspapersTask.execute((Object) null);
        }else {
            //no cps to delete -> mark the 102 upgrade as done so it is not looked at again
            if(!TWPreferencesHelper.getBooleanValue(mContext, "upgrade_to_102")) {
                TWPreferencesHelper.saveBooleanValue(mContext, true, "upgrade_to_102");
            }
        }
    }

    /**
     * Automatic archiving driven by the pref_archive setting: keeps the newest packages by count,
     * or by age in days, and deletes the rest that are not protected by a valid shelf date.
     */
    public void archiveContentPackages() {

    	//marks this run as automatic archiving, not manual
    	mIsAutoArchiving = true;
    	
        // Read as a number of days when hasArchiveInDays is true, otherwise as the number of
        // packages to keep.
        int archiveNumberOfItems = TWPreferencesHelper.getArchiveIntValue(mContext, "pref_archive");
        
        // For app id "ds" before the upgrade_to_102 flag is set, nothing is kept: a count of 0
        // keeps no package, and 0 days puts the cutoff at the current moment.
        if(!TWPreferencesHelper.getBooleanValue(mContext, "upgrade_to_102") && TWAppManager.getAppId(mContext).equals("ds")) {
            archiveNumberOfItems = 0;
        }
		
        Log.e("ArchiveHelper", "archiveContentpackages " + archiveNumberOfItems);

		final ContentPackageDao contentPackageDao = MinolixSDKInternal.getInstance().getDaoSession().getContentPackageDao();
		
		// Days mode, for example with a setting of 7: the calendar moves back seven days from now.
		// Every downloaded package published at or before that moment becomes a candidate, except
		// those under additional download tokens.
		if(TWAppManager.hasArchiveInDays(mContext)){

			Calendar calendar = Calendar.getInstance();
			Date possibleDeleteDate = new Date();
			calendar.setTime(possibleDeleteDate);
			calendar.add(Calendar.DATE, -archiveNumberOfItems);
			contentPackagesToDelete = getAllContentPackagesToDeleteFromDateInclusive(calendar.getTime());
			
			// Removes from the list, in place, every package that still has a downloaded
			// publication within its shelf date.
			removeValidShelfDatePublicationContentPackagesFromList(contentPackagesToDelete);
			
		}else {

			// Count mode: candidates are all packages other than the additional-token ones, minus
			// the newest ones kept for the main download token.
			contentPackagesToDelete = new ArrayList<ContentPackage>();
			contentPackagesToDelete.addAll(getAllContentPackagesToDelete(archiveNumberOfItems));
			
			//remove all cps which are still in shelf date from deletable list
			removeValidShelfDatePublicationContentPackagesFromList(contentPackagesToDelete);
		}
		
		// The listener is notified here, before any file is deleted. The delete task stays silent
		// afterwards because mIsAutoArchiving is true.
		if (listener != null){
            for (ContentPackage cp: contentPackagesToDelete){	
            	Log.e("ArchiveHelper", "cp to delete " + cp.getContentPackagePublicationDate());
            	
                cp.setContentPackageDownloaded(false);
                contentPackageDao.update(cp);
            } 
            
            listener.onArchived();
        }
		
		// When nothing is left to delete, the upgrade flag is set here instead of in the task's
		// onPostExecute, so the "ds" override above does not apply again.
		if(contentPackagesToDelete != null && contentPackagesToDelete.size() > 0){
            new DeleteNewspapersTask().execute((Object) null);
        }else {
            //no cps to delete because all in shelf date, but it is 102 upgrade -> save to not look again for cps to delete
            if(!TWPreferencesHelper.getBooleanValue(mContext, "upgrade_to_102")) {
                TWPreferencesHelper.saveBooleanValue(mContext, true, "upgrade_to_102");
            }
        }
    }

	/**
	 * For every additional download token, collects the downloaded packages beyond the newest
	 * archiveNumberOfItems. It then drops the packages that have not expired, so only expired
	 * extra-token packages are returned.
	 */
	protected List<ContentPackage> getDeletableHorsSerieList(int archiveNumberOfItems) {
		
		List<ContentPackage> contentPackagesToDelete = new ArrayList<ContentPackage>();
		
        // Each token is handled on its own, so the kept count applies per token and not across all
        // of them together.
        for (String token: TWPreferencesHelper.getAdditionalDownloadTokens(mContext)){
        	//for each additional token get all but the last x (archiveNumberOfItems) downloaded cps
        	List<ContentPackage> contentPackagesToDeleteForDownloadToken = getContentPackagesToDeleteForDownloadToken(token, archiveNumberOfItems);
        	
        	contentPackagesToDelete.addAll(contentPackagesToDeleteForDownloadToken);
        }
        
        //remove all cps which are not expired yet from deletable list
        removeNotExpiredContentPackagesFromList(contentPackagesToDelete);
        
        return contentPackagesToDelete;
	}
	
	/**
	 * Same as getDeletableHorsSerieList but selects by publication date: for each additional
	 * token, downloaded packages published on or before date, then drops packages that have not
	 * expired.
	 */
	protected List<ContentPackage> getDeletableHorsSeriesFromDateInclusive(Date date) {
		
		List<ContentPackage> contentPackagesToDelete = new ArrayList<ContentPackage>();
		
        for (String token: TWPreferencesHelper.getAdditionalDownloadTokens(mContext)){
        	//for each additional token get all downloaded cps published on or before the date
        	List<ContentPackage> contentPackagesToDeleteForDownloadToken = getContentPackagesToDeleteForDownloadTokenFromDateInclusive(token, date);
        	
        	contentPackagesToDelete.addAll(contentPackagesToDeleteForDownloadToken);
        }
        
        //remove all cps which are not expired yet from deletable list
        removeNotExpiredContentPackagesFromList(contentPackagesToDelete);
        
        return contentPackagesToDelete;
	}
	
	/**
	 * Modifies the given list in place. A package is removed when any of its publications is both
	 * downloaded and hasValidShelfDate. A package may be collected once per qualifying
	 * publication, but removeAll drops every matching entry anyway.
	 */
	protected void removeValidShelfDatePublicationContentPackagesFromList(List<ContentPackage> contentPackages){
		
		List<ContentPackage> contentPackagesWithValidDatePublication = new ArrayList<ContentPackage>();
		
		if(contentPackages != null){			
			for(ContentPackage cp: contentPackages){
				// Publications are looked up through the DAO by package ID rather than through
				// cp.getPublications.
				ContentPackagePublicationDao contentPackagePublicationDao = MinolixSDKInternal.getInstance().getDaoSession().getContentPackagePublicationDao();
				List<ContentPackagePublication> publications = contentPackagePublicationDao._queryContentPackage_Publications(cp.getContentPackageID());
				if(publications != null){
					for(ContentPackagePublication pcp: publications){
						if(pcp.getDownloaded() && pcp.hasValidShelfDate()){
							contentPackagesWithValidDatePublication.add(cp);	
						}
					}
				}
				
			}
		}
		
		contentPackages.removeAll(contentPackagesWithValidDatePublication);
	}
	
	/**
	 * Modifies the given list in place, keeping only packages whose isExpired returns true.
	 */
	protected void removeNotExpiredContentPackagesFromList(List<ContentPackage> contentPackages){
		
		List<ContentPackage> notExpiredContentPackages = new ArrayList<ContentPackage>();
		
		if(contentPackages != null){			
			for(ContentPackage cp: contentPackages){
				if(!cp.isExpired()){
					notExpiredContentPackages.add(cp);	
				}
			}
		}
		
		// Matching happens on the same instances that were collected from the list, so each
		// non-expired package is removed wherever it appears.
		contentPackages.removeAll(notExpiredContentPackages);
	}
	
	/**
	 * Inclusive date filter: le keeps packages whose publication date equals date as well as older
	 * ones, limited to downloaded packages of one token.
	 */
	protected List<ContentPackage> getContentPackagesToDeleteForDownloadTokenFromDateInclusive(String downloadToken, Date date) {
		
		ContentPackageDao contentPackageDao = MinolixSDKInternal.getInstance().getDaoSession().getContentPackageDao();
		List<ContentPackage> contentPackagesToDelete = new ArrayList<ContentPackage>();
		
        try {
        	contentPackagesToDelete = contentPackageDao.queryBuilder()
                    .where(
                            ContentPackageDao.Properties.ContentPackageDownloaded.eq(true),
                            ContentPackageDao.Properties.DownloadToken.eq(downloadToken),
                            ContentPackageDao.Properties.ContentPackagePublicationDate.le(date)
                    	 ).list();

        } catch (Exception e) {
            // On a query failure the exception is only logged and the empty list created above is
            // returned, so the caller deletes nothing for this token.
            Log.w(TAG,e);
        }
        
        return contentPackagesToDelete;
	}
	
	/**
	 * Downloaded packages published on or before date, excluding every additional download token,
	 * so extra-token packages are never chosen in days mode.
	 */
	protected List<ContentPackage> getAllContentPackagesToDeleteFromDateInclusive(Date date) {
		
		ContentPackageDao contentPackageDao = MinolixSDKInternal.getInstance().getDaoSession().getContentPackageDao();
		
        return contentPackageDao.queryBuilder().where(
                ContentPackageDao.Properties.ContentPackageDownloaded.eq(true),
                ContentPackageDao.Properties.DownloadToken.notIn(TWPreferencesHelper.getAdditionalDownloadTokens(mContext)),
                ContentPackageDao.Properties.ContentPackagePublicationDate.le(date)
        ).list();
	}

    /**
     * Removes the tablet-optimized form of every downloaded package under the main download token.
     * The packages themselves stay marked as downloaded.
     */
    public void archiveTabletOptimizedPublications(){
        final ContentPackageDao contentPackageDao = MinolixSDKInternal.getInstance().getDaoSession().getContentPackageDao();
        contentPackagesToDelete = contentPackageDao.queryBuilder().where(
                ContentPackageDao.Properties.ContentPackageDownloaded.eq(true),
                ContentPackageDao.Properties.DownloadToken.eq(TWPreferencesHelper.getDownloadToken())
        ).list();
        Log.d("ArchiveHelper", "contentPackagesToDelete  " + contentPackagesToDelete);

        // With nothing to delete the listener is notified right away. Otherwise
        // DeleteTabletOptimizedPublicationsTask notifies it after deleting.
        if(contentPackagesToDelete != null && contentPackagesToDelete.size() > 0) {
            DeleteTabletOptimizedPublicationsTask deleteTabletOptimizedPublicationsTask = new DeleteTabletOptimizedPublicationsTask();
            deleteTabletOptimizedPublicationsTask.execute((Object) null);
        }else{
            if(listener != null){
                listener.onArchived();
            }
        }
    }
    /**
     * Same selection as archiveTabletOptimizedPublications. The enhanced task deletes the
     * "TabletOptimized" publication rows package by package instead of across the whole table.
     */
    public void archiveTabletOptimizedPublicationsEnhanced(){
        final ContentPackageDao contentPackageDao = MinolixSDKInternal.getInstance().getDaoSession().getContentPackageDao();
        
        // If this check fails the list is set to null, which falls into the branch that only
        // notifies the listener.
        if(ContentPackageDao.Properties.DownloadToken.eq(TWPreferencesHelper.getDownloadToken()) != null && ContentPackageDao.Properties.ContentPackageDownloaded.eq(true) != null){
        	contentPackagesToDelete = contentPackageDao.queryBuilder().where(
                    ContentPackageDao.Properties.ContentPackageDownloaded.eq(true),
                    ContentPackageDao.Properties.DownloadToken.eq(TWPreferencesHelper.getDownloadToken())
            ).list();
        }else {
        	contentPackagesToDelete = null;
        }
        
        Log.d("ArchiveHelper", "contentPackagesToDelete  " + contentPackagesToDelete);

        if(contentPackagesToDelete != null && contentPackagesToDelete.size() > 0) {
            DeleteTabletOptimizedPublicationsEnhancedTask deleteTabletOptimizedPublicationsTask = new DeleteTabletOptimizedPublicationsEnhancedTask();
            deleteTabletOptimizedPublicationsTask.execute((Object) null);
        }else{
            if(listener != null){
                listener.onArchived();
            }
        }
    }

    /**
     * Selects the same downloaded main-token packages. DeleteNewspapersOnlyTask then removes their
     * publications in full but deletes only the package publication rows matching the current
     * download mode.
     */
    public void archiveReplicaPublications(){

    	final ContentPackageDao contentPackageDao = MinolixSDKInternal.getInstance().getDaoSession().getContentPackageDao();
        
        if(ContentPackageDao.Properties.DownloadToken.eq(TWPreferencesHelper.getDownloadToken()) != null && ContentPackageDao.Properties.ContentPackageDownloaded.eq(true) != null){
        	contentPackagesToDelete = contentPackageDao.queryBuilder().where(
                    ContentPackageDao.Properties.ContentPackageDownloaded.eq(true),
                    ContentPackageDao.Properties.DownloadToken.eq(TWPreferencesHelper.getDownloadToken())
            ).list();
        }else {
        	contentPackagesToDelete = null;
        }
        
        Log.d("ArchiveHelper", "contentPackagesToDelete  " + contentPackagesToDelete);

        if(contentPackagesToDelete != null && contentPackagesToDelete.size() > 0) {
        	DeleteNewspapersOnlyTask deleteNewspapersOnlyTask = new DeleteNewspapersOnlyTask();
            deleteNewspapersOnlyTask.execute((Object) null);
        }else{
            if(listener != null){
                listener.onArchived();
            }
        }
    }
    
    /**
     * Deletes every downloaded package through DeleteNewspapersTask, then, separately, every
     * ContentPackagePublication row and its pages through DeleteSupplementsTask.
     */
    public void archiveAllContentPackages() {
        final ContentPackageDao contentPackageDao = MinolixSDKInternal.getInstance().getDaoSession().getContentPackageDao();
        contentPackagesToDelete = contentPackageDao.queryBuilder().where(
                ContentPackageDao.Properties.ContentPackageDownloaded.eq(true)
        ).list();

        Log.d("ArchiveHelper", "archiveAllContentPackages --> contentPackagesToDelete  " + contentPackagesToDelete);

        if(contentPackagesToDelete != null && contentPackagesToDelete.size() > 0) {
            DeleteNewspapersTask deleteNewspapersTask = new DeleteNewspapersTask();
            deleteNewspapersTask.execute((Object) null);
        }else{
            if(listener != null){
                listener.onArchived();
            }
        }
        
        // Queried on the calling thread before either task runs, so the list also holds rows that
        // DeleteNewspapersTask is about to delete itself.
        List<ContentPackagePublication> supplementsToDeleteList = MinolixSDKInternal.getInstance().getDaoSession().getContentPackagePublicationDao().queryBuilder().list();
        
        DeleteSupplementsTask deleteSupplementsTask = new DeleteSupplementsTask();
        // Started after DeleteNewspapersTask. Under AsyncTask's default serial execution it runs
        // once that task's background work is done.
        deleteSupplementsTask.execute(supplementsToDeleteList);

    }


    /**
     * Starts from every package of the token and removes both the kept packages and the ones not
     * downloaded. For example, with packages A, B and C (IDs 1, 2, 3), C kept and B not
     * downloaded, only A is returned.
     */
    private ArrayList<ContentPackage> getContentPackagesToDeleteForDownloadToken(String downloadToken,  int archiveNumberOfItems){


        List<ContentPackage> allContentPackagesForCurrentDownloadToken = ContentPackageHelper.getAllContentPackagesForDownloadToken(mContext, downloadToken);

        List<ContentPackage> contentPackagesToKeepForCurrentDownloadToken = ContentPackageHelper.getAllContentPackagesToKeepForDownloadToken(
                mContext,
                downloadToken,
                archiveNumberOfItems
        );

        int allContentPackagesLenght = allContentPackagesForCurrentDownloadToken.size();
        
        final ArrayList<ContentPackage> contentPackagesToDelete = new ArrayList<ContentPackage>();
        // A separate copy is edited while the original list is iterated, so removing items never
        // disturbs the index loop.
        contentPackagesToDelete.addAll(allContentPackagesForCurrentDownloadToken);
        
        for (int i = 0; i < allContentPackagesLenght; i++) {
            ContentPackage cp1 = allContentPackagesForCurrentDownloadToken.get(i);
            for(int j = 0; j < contentPackagesToKeepForCurrentDownloadToken.size(); j++){
                ContentPackage cp2 = contentPackagesToKeepForCurrentDownloadToken.get(j);
                // Matched by package ID, because the kept list comes from its own query and may
                // hold different instances of the same package.
                if (cp2.getContentPackageID() == cp1.getContentPackageID()) {
                	contentPackagesToDelete.remove(cp1);
                }
            }
            // Packages that are not downloaded have no files to delete, so they are dropped
            // whether or not they are kept.
            if (!cp1.getContentPackageDownloaded()) {
            	contentPackagesToDelete.remove(cp1);
            }
        }

        Log.e("ArchiveHelper", "contentPackagesToDelete " + contentPackagesToDelete);

        return contentPackagesToDelete;
    }
    
    /**
     * Count-mode candidates: all packages that are not in an extra series, minus the newest
     * archiveNumberOfItems of the main download token and minus those not downloaded. Uses the
     * same ID matching as the per-token method above.
     */
    private ArrayList<ContentPackage> getAllContentPackagesToDelete(int archiveNumberOfItems) {

        List<ContentPackage> allContentPackagesForCurrentDownloadToken = ContentPackageHelper.getAllContentPackagesWithoutHorsSeries(mContext);
        
        List<ContentPackage> contentPackagesToKeepForCurrentDownloadToken = ContentPackageHelper.getAllContentPackagesToKeepForDownloadToken(
                mContext,
                TWPreferencesHelper.getDownloadToken(),
                archiveNumberOfItems
        );

        int allContentPackagesLenght = allContentPackagesForCurrentDownloadToken.size();
        
        final ArrayList<ContentPackage> contentPackagesToDelete = new ArrayList<ContentPackage>();
        contentPackagesToDelete.addAll(allContentPackagesForCurrentDownloadToken);

        for (int i = 0; i < allContentPackagesLenght; i++) {
            ContentPackage cp1 = allContentPackagesForCurrentDownloadToken.get(i);
            for(int j = 0; j < contentPackagesToKeepForCurrentDownloadToken.size(); j++){
                ContentPackage cp2 = contentPackagesToKeepForCurrentDownloadToken.get(j);
                if (cp2.getContentPackageID() == cp1.getContentPackageID()) {
                	contentPackagesToDelete.remove(cp1);
                }
            }
            if (!cp1.getContentPackageDownloaded()) {
            	contentPackagesToDelete.remove(cp1);
            }
        }
        
        Log.e("ArchiveHelper", "contentPackagesToDelete " + contentPackagesToDelete);
        return contentPackagesToDelete;
    }

    /**
     * For each given publication row, deletes its content-items directory, its publication pages
     * and the row itself, all keyed by publication ID.
     */
    private class DeleteSupplementsTask extends AsyncTask<List<ContentPackagePublication>, Void, Void>{

		@Override
		protected Void doInBackground(List<ContentPackagePublication>... params) {
			
			List<ContentPackagePublication> supplementsToDelete = (List<ContentPackagePublication>) params[0];
			
			// Any exception ends the loop and is ignored, so rows after the failing one are left
			// in place and nothing is reported.
			try{
				for (ContentPackagePublication supplement : supplementsToDelete) {
					supplement.getContentPackageID();
			        TWUtils.deleteRecursive(ContentHelper.contentItemsDirectory(mContext, (int)supplement.getPublicationID()));
			        
			        MinolixSDKInternal.getInstance().getDaoSession().getPublicationPageDao().queryBuilder().where(
			        		PublicationPageDao.Properties.PublicationID.eq(supplement.getPublicationID())
			        ).buildDelete().executeDeleteWithoutDetachingEntities();
			        
			        MinolixSDKInternal.getInstance().getDaoSession().getContentPackagePublicationDao().queryBuilder().where(
			        		ContentPackagePublicationDao.Properties.PublicationID.eq(supplement.getPublicationID())
			        ).buildDelete().executeDeleteWithoutDetachingEntities();
			        
				}
		    } catch(Exception e){
		                
		    }	
			
			return null;
		}
    	
    }
    
    /**
     * Full deletion of each listed package: each publication's directory and database rows, the
     * package directories, the package's publication rows, and finally the not-downloaded flag on
     * the package.
     */
    private class DeleteNewspapersTask extends AsyncTask<Object, Void, Boolean>{

        /**
         * Set when doInBackground returns false; a SQLiteException is wrapped into a
         * TWApiException carrying its message.
         */
        TWApiException mException;

        @Override
        protected void onPreExecute() {
        	Log.e("ArchiveHelper", "ArchiveHelper - onPreExceute");
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Object... params) {

        	// Reads the shared field on the background thread, so the list must not be reassigned
        	// to null while this task is pending.
        	Log.e("ArchiveHelper", "ArchiveHelper - doInBackground " + contentPackagesToDelete.size());
            try {
                for (final ContentPackage cp: contentPackagesToDelete){

                	int contentPackageID = (int) cp.getContentPackageID();

                    //path to delete
                    File unzipFilePathForContentPackageID = ContentPackageHelper.unzipFilePathForContentPackageID((int)cp.getContentPackageID(), mContext);
                    //html5 path to delete
                    File unzipHTMLFilePath = ContentPackageHelper.unzipHTMLFilePathForContentPackageID((int)cp.getContentPackageID(), mContext);

                    File advertiseFilePath = ContentPackageHelper.advertiseFilePathForContentPackageID((int)cp.getContentPackageID(), mContext);


                    //delete pages
                    List<ContentPackagePublication> hasPublications = cp.getPublications();

                    // Publications are loaded through the package entity, so a package without any
                    // publication skips straight to its own directories.
                    if (hasPublications != null) {
                        for (final ContentPackagePublication publication : hasPublications) {
                            // The publication's files are deleted before its rows. If the
                            // transaction below fails, the files are already gone.
                            File publicationDirectoryForPublicationID = PublicationHelper.publicationFilePathForPublicationID((int)publication.getPublicationID(), mContext);
                            TWUtils.deleteRecursive(publicationDirectoryForPublicationID);

                            // Runs inside one transaction per publication, so the rows of one
                            // publication are removed together or not at all.
                            Runnable dbTask = new Runnable() {
                                @Override
                                public void run() {
                                    //also delete publication pages
                                    MinolixSDKInternal.getInstance().getDaoSession().getPublicationPageDao().queryBuilder().where(PublicationPageDao.Properties.PublicationID.eq(publication.getPublicationID())).buildDelete().executeDeleteWithoutDetachingEntities();

                                    //also delete pubpagecontent
                                    MinolixSDKInternal.getInstance().getDaoSession().getPublicationPageContentDao().queryBuilder().where(PublicationPageContentDao.Properties.PublicationID.eq(publication.getPublicationID())).buildDelete().executeDeleteWithoutDetachingEntities();

                                    //also delete publicationcontentitem
                                    MinolixSDKInternal.getInstance().getDaoSession().getPublicationPageContentItemDao().queryBuilder().where(PublicationPageContentItemDao.Properties.PublicationID.eq(publication.getPublicationID())).buildDelete().executeDeleteWithoutDetachingEntities();

                                    //also delete contentitemmappings
                                    MinolixSDKInternal.getInstance().getDaoSession().getContentItemMappingDao().queryBuilder().where(ContentItemMappingDao.Properties.PublicationID.eq(publication.getPublicationID())).buildDelete().executeDeleteWithoutDetachingEntities();

                                    // Content items are found through their content IDs, so they
                                    // must be deleted before the content rows. Reversing these two
                                    // steps would leave the content items behind.
                                    List<Content> contentsToDelete = MinolixSDKInternal.getInstance().getDaoSession().getContentDao().queryBuilder().where(ContentDao.Properties.PublicationID.eq(publication.getPublicationID())).list();
                                    for(Content content: contentsToDelete){
                                        //also delete contentitems
                                        MinolixSDKInternal.getInstance().getDaoSession().getContentItemDao().queryBuilder().where(ContentItemDao.Properties.ContentID.eq(content.getContentID())).buildDelete().executeDeleteWithoutDetachingEntities();
                                    }
                                    //also delete content
                                    MinolixSDKInternal.getInstance().getDaoSession().getContentDao().queryBuilder().where(ContentDao.Properties.PublicationID.eq(publication.getPublicationID())).buildDelete().executeDeleteWithoutDetachingEntities();


                                    ContentPackagePublicationDao contentPackagePublicationDao = MinolixSDKInternal.getInstance().getDaoSession().getContentPackagePublicationDao();
                                    // The publication is reset to not downloaded with its reading
                                    // position back at page 0 before the session cache is cleared.
                                    publication.setDownloaded(false);
                                    publication.setLastPage(0);
                                    contentPackagePublicationDao.update(publication);
                                    // The bulk deletes above keep cached entities attached, so
                                    // clearing the session forces later reads to load from the
                                    // database instead of returning stale objects.
                                    MinolixSDKInternal.getInstance().getDaoSession().clear();
                                }
                            };

                            MinolixSDKInternal.getInstance().getDaoSession().runInTx(dbTask);

                        }
                    }

                    // Package-level directories are deleted only after every publication has been
                    // processed, including the HTML5 tablet-optimized folder.
                    TWUtils.deleteRecursive(unzipFilePathForContentPackageID);
                    TWUtils.deleteRecursive(unzipHTMLFilePath);
                    TWUtils.deleteRecursive(advertiseFilePath);
                    TWUtils.deleteRecursive(TWDownloadFileManager.getHtml5TODirectoryForContentPackageId(mContext, contentPackageID));

                    //also delete contentpackagepublications
                    MinolixSDKInternal.getInstance().getDaoSession().getContentPackagePublicationDao().queryBuilder().where(
                            ContentPackagePublicationDao.Properties.ContentPackageID.eq(cp.getContentPackageID())
                    ).buildDelete().executeDeleteWithoutDetachingEntities();

                    // The package is only marked not downloaded after its files and rows are gone,
                    // so a failure part way leaves it flagged as downloaded.
                    cp.setContentPackageDownloaded(false);
                    MinolixSDKInternal.getInstance().getDaoSession().getContentPackageDao().update(cp);

                }

            } catch (TWApiException e) {
                // Returning false ends the loop, so the packages after the failing one are not
                // touched.
                mException = e;
                return false;
            }  catch (SQLiteException e) {
                mException = new TWApiException(e.getMessage());
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Log.e("ArchiveHelper", "ArchiveHelper - onPostExecute");
            // Runs on the main thread; the list is emptied so later calls start from a fresh
            // selection.
            contentPackagesToDelete = new ArrayList<ContentPackage>();
            // Set whether or not the deletion succeeded.
            if (!TWPreferencesHelper.getBooleanValue(mContext,"upgrade_to_102")){
                TWPreferencesHelper.saveBooleanValue(mContext,true,"upgrade_to_102");
            }

            // Manual and live-news runs are notified here; automatic runs were already notified
            // before the task started.
            if(listener != null && !mIsAutoArchiving){
            	listener.onArchived();
            }
        }
    }
    
    /**
     * Same steps as DeleteNewspapersTask, with two differences: the HTML5 tablet-optimized
     * directory is left in place, and only the package publication rows whose title format matches
     * the current download mode are deleted.
     */
    private class DeleteNewspapersOnlyTask extends AsyncTask<Object, Void, Boolean>{

        TWApiException mException;

        @Override
        protected void onPreExecute() {
        	Log.e("ArchiveHelper", "ArchiveHelper - onPreExceute");
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Object... params) {

        	Log.e("ArchiveHelper", "ArchiveHelper - doInBackground " + contentPackagesToDelete.size());
            try {
                for (final ContentPackage cp: contentPackagesToDelete){

                	cp.getContentPackageID();

                    //path to delete
                    File unzipFilePathForContentPackageID = ContentPackageHelper.unzipFilePathForContentPackageID((int)cp.getContentPackageID(), mContext);
                    //html5 path to delete
                    File unzipHTMLFilePath = ContentPackageHelper.unzipHTMLFilePathForContentPackageID((int)cp.getContentPackageID(), mContext);
                    File advertiseFilePath = ContentPackageHelper.advertiseFilePathForContentPackageID((int)cp.getContentPackageID(), mContext);


                    //delete pages
                    List<ContentPackagePublication> hasPublications = cp.getPublications();

                    if (hasPublications != null) {
                        for (final ContentPackagePublication publication : hasPublications) {
                            File publicationDirectoryForPublicationID = PublicationHelper.publicationFilePathForPublicationID((int)publication.getPublicationID(), mContext);
                            TWUtils.deleteRecursive(publicationDirectoryForPublicationID);

                            Runnable dbTask = new Runnable() {
                                @Override
                                public void run() {
                                    //also delete publication pages
                                    MinolixSDKInternal.getInstance().getDaoSession().getPublicationPageDao().queryBuilder().where(PublicationPageDao.Properties.PublicationID.eq(publication.getPublicationID())).buildDelete().executeDeleteWithoutDetachingEntities();

                                    //also delete pubpagecontent
                                    MinolixSDKInternal.getInstance().getDaoSession().getPublicationPageContentDao().queryBuilder().where(PublicationPageContentDao.Properties.PublicationID.eq(publication.getPublicationID())).buildDelete().executeDeleteWithoutDetachingEntities();

                                    //also delete publicationcontentitem
                                    MinolixSDKInternal.getInstance().getDaoSession().getPublicationPageContentItemDao().queryBuilder().where(PublicationPageContentItemDao.Properties.PublicationID.eq(publication.getPublicationID())).buildDelete().executeDeleteWithoutDetachingEntities();

                                    //also delete contentitemmappings
                                    MinolixSDKInternal.getInstance().getDaoSession().getContentItemMappingDao().queryBuilder().where(ContentItemMappingDao.Properties.PublicationID.eq(publication.getPublicationID())).buildDelete().executeDeleteWithoutDetachingEntities();

                                    List<Content> contentsToDelete = MinolixSDKInternal.getInstance().getDaoSession().getContentDao().queryBuilder().where(ContentDao.Properties.PublicationID.eq(publication.getPublicationID())).list();
                                    for(Content content: contentsToDelete){
                                        //also delete contentitems
                                        MinolixSDKInternal.getInstance().getDaoSession().getContentItemDao().queryBuilder().where(ContentItemDao.Properties.ContentID.eq(content.getContentID())).buildDelete().executeDeleteWithoutDetachingEntities();
                                    }
                                    //also delete content
                                    MinolixSDKInternal.getInstance().getDaoSession().getContentDao().queryBuilder().where(ContentDao.Properties.PublicationID.eq(publication.getPublicationID())).buildDelete().executeDeleteWithoutDetachingEntities();


                                    ContentPackagePublicationDao contentPackagePublicationDao = MinolixSDKInternal.getInstance().getDaoSession().getContentPackagePublicationDao();
                                    publication.setDownloaded(false);
                                    publication.setLastPage(0);
                                    contentPackagePublicationDao.update(publication);
                                    MinolixSDKInternal.getInstance().getDaoSession().clear();
                                }
                            };

                            MinolixSDKInternal.getInstance().getDaoSession().runInTx(dbTask);

                        }
                    }

                    // The following delete uses a like match on stringForDownloadMode, so package
                    // publication rows in other formats survive for this package.
                    TWUtils.deleteRecursive(unzipFilePathForContentPackageID);
                    TWUtils.deleteRecursive(unzipHTMLFilePath);
                    TWUtils.deleteRecursive(advertiseFilePath);

                    //also delete contentpackagepublications of the current download mode
                    MinolixSDKInternal.getInstance().getDaoSession().getContentPackagePublicationDao().queryBuilder().where(
                            ContentPackagePublicationDao.Properties.PublicationTitleFormat.like(ContentPackageHelper.stringForDownloadMode()),
                            ContentPackagePublicationDao.Properties.ContentPackageID.eq(cp.getContentPackageID())
                    ).buildDelete().executeDeleteWithoutDetachingEntities();

                    // The package is marked not downloaded even when rows for another format
                    // remain.
                    cp.setContentPackageDownloaded(false);
                    MinolixSDKInternal.getInstance().getDaoSession().getContentPackageDao().update(cp);

                }

            } catch (TWApiException e) {
                mException = e;
                return false;
            }  catch (SQLiteException e) {
                mException = new TWApiException(e.getMessage());
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Log.e("ArchiveHelper", "ArchiveHelper - onPostExecute");
            contentPackagesToDelete = new ArrayList<ContentPackage>();
            if (!TWPreferencesHelper.getBooleanValue(mContext,"upgrade_to_102")){
                TWPreferencesHelper.saveBooleanValue(mContext,true,"upgrade_to_102");
            }

            if(listener != null && !mIsAutoArchiving){
            	listener.onArchived();
            }
        }
    }
    
    /**
     * Deletes the unpacked and HTML5 directories of every listed package. It then removes, in one
     * transaction, all "TabletOptimized" package publication rows in the table, not just those of
     * the listed packages.
     */
    private class DeleteTabletOptimizedPublicationsTask extends AsyncTask<Object, Void, Boolean>{

        @Override
        protected Boolean doInBackground(Object... params) {

            try {
                for (ContentPackage cp: contentPackagesToDelete){

                    int contentPackageID = (int) cp.getContentPackageID();

                    //path to delete
                    File unzipFilePathForContentPackageID = ContentPackageHelper.unzipFilePathForContentPackageID(contentPackageID, mContext);
                    //html5 path to delete
                    File unzipHTMLFilePath = ContentPackageHelper.unzipHTMLFilePathForContentPackageID(contentPackageID, mContext);

                    TWUtils.deleteRecursive(unzipFilePathForContentPackageID);
                    TWUtils.deleteRecursive(unzipHTMLFilePath);
                    TWUtils.deleteRecursive(TWDownloadFileManager.getHtml5TODirectoryForContentPackageId(mContext, contentPackageID));

                }

                // The database step runs once, after the files of all packages are gone. A file
                // error therefore leaves every row in place.
                Runnable dbTask = new Runnable() {
                    @Override
                    public void run() {
                        MinolixSDKInternal.getInstance().getDaoSession().getContentPackagePublicationDao().queryBuilder().where(
                                ContentPackagePublicationDao.Properties.PublicationTitleFormat.eq("TabletOptimized")
                        ).buildDelete().executeDeleteWithoutDetachingEntities();
                        MinolixSDKInternal.getInstance().getDaoSession().clear();
                    }
                };

                MinolixSDKInternal.getInstance().getDaoSession().runInTx(dbTask);

            } catch (TWApiException e) {
                // The failure is only logged and onPostExecute still notifies the listener.
                Log.d("ArchiveHelper" , "exception " + e.getClass().getSimpleName() + " orccured in DeleteTabletOptimizedPublicationsTask");
                return false;
            } catch (SQLiteException e){
                Log.d("ArchiveHelper" , "exception " + e.getClass().getSimpleName() + " orccured in DeleteTabletOptimizedPublicationsTask");

                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The listener is always notified here, since mIsAutoArchiving is not consulted by
            // this task.
            contentPackagesToDelete = new ArrayList<ContentPackage>();

            if(listener != null){
                listener.onArchived();
            }
        }
    }
    /**
     * Like DeleteTabletOptimizedPublicationsTask, but removes each package's "TabletOptimized"
     * rows in its own transaction right after that package's files, and does not clear the session
     * cache.
     */
    private class DeleteTabletOptimizedPublicationsEnhancedTask extends AsyncTask<Object, Void, Boolean>{

        @Override
        protected Boolean doInBackground(Object... params) {

            try {
                for (final ContentPackage contentPackage: contentPackagesToDelete){

                    int contentPackageID = (int) contentPackage.getContentPackageID();

                    //path to delete
                    File unzipFilePathForContentPackageID = ContentPackageHelper.unzipFilePathForContentPackageID(contentPackageID, mContext);
                    
                    //html5 path to delete
                    File unzipHTMLFilePath = ContentPackageHelper.unzipHTMLFilePathForContentPackageID(contentPackageID, mContext);

                    TWUtils.deleteRecursive(unzipFilePathForContentPackageID);
                    TWUtils.deleteRecursive(unzipHTMLFilePath);
                    TWUtils.deleteRecursive(TWDownloadFileManager.getHtml5TODirectoryForContentPackageId(mContext, contentPackageID));

                    // Limited to this package's ID, so tablet-optimized rows of packages outside
                    // the list are kept.
                    Runnable dbTask = new Runnable() {
                        @Override
                        public void run() {
                            MinolixSDKInternal.getInstance().getDaoSession().getContentPackagePublicationDao().queryBuilder().where(
                                    ContentPackagePublicationDao.Properties.PublicationTitleFormat.eq("TabletOptimized"),
                                    ContentPackagePublicationDao.Properties.ContentPackageID.eq(contentPackage.getContentPackageID())
                            ).buildDelete().executeDeleteWithoutDetachingEntities();
                        }
                    };

                    MinolixSDKInternal.getInstance().getDaoSession().runInTx(dbTask);

                }

                

            } catch (TWApiException e) {
                Log.d("ArchiveHelper" , "exception " + e.getClass().getSimpleName() + " orccured in DeleteTabletOptimizedPublicationsTask");
                return false;
            } catch (SQLiteException e){
                Log.d("ArchiveHelper" , "exception " + e.getClass().getSimpleName() + " orccured in DeleteTabletOptimizedPublicationsTask");

                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The list is emptied and the listener is notified whatever the result.
            contentPackagesToDelete = new ArrayList<ContentPackage>();

            if(listener != null){
                listener.onArchived();
            }
        }
    }

    /**
     * Callback for the end of an archive run. Depending on the path, it can fire before the
     * deletion finishes, after it, or, for live news, both times.
     */
    public static abstract class onArchiveHelperListener {
        public abstract void onArchived();
    }
}
