/*
 * Runs a PDF download for either a whole content package or one publication, from fetching its
 * publication data through the page files to reporting the outcome to a server and to registered
 * listeners. Fields of this object hold the state of the download started most recently: target
 * IDs, mode, page counters, progress and a map of listeners keyed by prefixed IDs. startDownload
 * chains DownloadPublicationListTask, DownloadPDFTask and startPdfDownload, while
 * startDownloadPublication chains DownloadOptionalPublicationTask and
 * startPdfDownloadForOptionalPublication. Both chains end in downloadComplete or downloadFailed,
 * which notify and drop the listeners whose keys match the reported ID. Confirmations are
 * persisted in preferences as "aborted" first and removed only after the server accepts them, so
 * unsent ones are resent when a later download starts.
 */
package com.ixtazo.minolix_sdk.old.api.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixtazo.minolix_sdk.R;
import com.ixtazo.minolix_sdk.exposed.model.DownloadType;
import com.ixtazo.minolix_sdk.internal.MinolixSDKInternal;
import com.ixtazo.minolix_sdk.internal.remote.download.listener.DownloadHelperListener;
import com.ixtazo.minolix_sdk.old.api.model.download.DownloadPublicationStatusHistory;
import com.ixtazo.minolix_sdk.old.api.model.download.TWDownloadData;
import com.ixtazo.minolix_sdk.old.api.model.error.TWApiException;
import com.ixtazo.minolix_sdk.old.api.model.error.TWGenericDownloadFailedException;
import com.ixtazo.minolix_sdk.old.api.parser.DownloadHelperParser;
import com.ixtazo.minolix_sdk.old.data.database.dao.ContentPackageDao;
import com.ixtazo.minolix_sdk.old.data.database.dao.ContentPackagePublicationDao;
import com.ixtazo.minolix_sdk.old.data.database.helper.ContentPackageHelper;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackage;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackagePublication;
import com.ixtazo.minolix_sdk.old.data.preferences.helper.TWPreferencesHelper;
import com.ixtazo.minolix_sdk.old.utils.ObjectSerializer;
import com.ixtazo.minolix_sdk.old.utils.ReplicaLightController;
import com.ixtazo.minolix_sdk.old.utils.TWUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The mutable fields describe only the download started most recently; a new start overwrites
 * them, and the asynchronous callbacks read whatever values they hold when they fire.
 */
public class TWDownloadHelper {

    /**
     * pdfDownloadComplete switches on this mode and finishes the download only for
     * DownloadModePDF.
     */
    public enum DownloadMode {

        DownloadModePDF
        ;

        /**
         * Maps 0 to DownloadModePDF; any other value, for example 1 or -1, yields null.
         */
        public static DownloadMode fromInteger(int x) {
            switch (x) {
                case 0:
                    return DownloadModePDF;
            }
            return null;
        }

    }

    /**
     * Receives only the outcome of the publication list fetch in DownloadPublicationListTask, not
     * the outcome of the page downloads.
     */
    public interface onDownloadContentPackagePublicationListener {
        public abstract void onDownloadCompleted();
        public abstract void onDownloadFailed(TWApiException exception);
    }

    /**
     * One-shot listeners: notifyInstantOnDownloadCompletedListeners calls each of them once after
     * a successful finish and then clears the list, so they have to be added again for the next
     * download.
     */
    public interface InstantOnDownloadCompletedListener {
        public abstract void onDownloadCompleted();
    }

    /**
     * Listener keys are matched with String.contains, so a key that holds both a "cp_" part and a
     * "pub_" part matches either kind of reported ID.
     */
    public static final String LISTENER_ID_PREFIX_CONTENTPACKAGE = "cp_";
    public static final String LISTENER_ID_PREFIX_PUBLICATION = "pub_";

    private static final String TAG = "TWDownloadHelper";

    private static TWDownloadHelper instance = null;
    private final Context mContext;
    /**
     * Last progress percentage that was logged. Each task's onPreExecute sets it back to -1 so
     * logging restarts at 0, and after logging 0 it is set to 1 so that 0 is logged once.
     */
    int prevProgress = -1;
    private int currentProgress;

    private boolean mDownloadingHomeTO;
    private boolean mPdfPublicationsAvailable;
    private boolean mToPublicationsAvailable;
    private boolean downloadNightEdition = true;
    /**
     * When true, DownloadPublicationListTask stops after notifying the publication list listener.
     * downloadOnlyPublicationList sets it and startDownload clears it.
     */
    private boolean mDownloadOnlyPublicationList = false;

    private long mReaderSize = -1L;
    private long mReaderProgress = -1L;
    private long mContentSize = -1L;
    private long mContentProgress = -1L;

    /**
     * Set by pdfDownloadComplete and cleared by both start methods.
     * DownloadOptionalPublicationTask reads it to report completion instead of failure once the
     * PDF part has finished.
     */
    public boolean toOrPdfDownloaded;

    /**
     * Used for database lookups, ReplicaLightController keys and the reported ID whenever no
     * publication is set. It is cast down from the long ID.
     */
    private int mContentPackageIdToDownload;
    private DownloadMode mDownloadMode;

    /**
     * Confirmation record of the current download. It is also an element of mSavedConfirmations,
     * so changing its state and then calling saveDownloadData persists the change.
     */
    private TWDownloadData mActiveDownloadData;

    /**
     * Confirmations not yet accepted by the server, stored serialized under "saved_confirmations"
     * and reloaded at every download start.
     */
    private ArrayList<TWDownloadData> mSavedConfirmations;

    private ContentPackage mContentPackage;

    /**
     * When non-null, its publication ID instead of the content package ID is reported to the
     * server and used to pick listeners.
     */
    private ContentPackagePublication mPublciationToDownload;
    /**
     * Set only by startDownloadPublication and sent with every confirmation; it is null until that
     * method is first called.
     */
    private DownloadType mDownloadType;

    /**
     * The context is kept for the whole lifetime of the object and used for preferences,
     * resources, database helpers and logging.
     */
    public TWDownloadHelper(Context context) {

        mContext = context;

        TWUtils.log(mContext, "new TWDownloadHelper", TWDownloadHelper.class, "constructor");

    }




    /**
     * Creates the shared helper lazily on the first call; later calls ignore their context
     * argument and return the same object with its first context.
     */
    public static TWDownloadHelper getInstance(Context context) {

        if (null == instance) {
            instance = new TWDownloadHelper(context);
        }

        return instance;

    }

    /**
     * Pages finished so far, reset to 0 before each page download begins. The page total comes
     * from the parser's onDownloadStarted callback.
     */
    private int mDownloadDone;
    private int mNumberOfPagesToDownload;

    /**
     * ConcurrentHashMap lets the notify loops remove entries through their iterators while other
     * code adds listeners.
     */
    private ConcurrentHashMap<String, DownloadHelperListener> onDownloadHelperListeners = new ConcurrentHashMap<>();

    /**
     * The key is the current time plus "_cp_-1", and every notify loop matches "cp_-1". Such a
     * listener therefore receives the events of any download and is dropped after the first
     * completion or failure. Two calls in the same millisecond produce the same key, so the second
     * listener replaces the first.
     */
    public void addOnDownloadHelperListener(DownloadHelperListener listener) {
        if(listener != null) {
            addOnDownloadHelperListener(System.currentTimeMillis() + "_" + LISTENER_ID_PREFIX_CONTENTPACKAGE + "-1", listener);
        }
        TWUtils.log(mContext, "listener set", TWDownloadHelper.class, "addOnDownloadHelperListener");
    }

    /**
     * A null listener is logged and ignored. An existing entry with the same id is replaced.
     */
    private void addOnDownloadHelperListener(String id, DownloadHelperListener listener) {
        TWUtils.log(mContext, "addOnDownloadHelperListener: id:" + id, TWDownloadHelper.class, "" + ((listener != null) ? listener.toString() : "null"));
        if(listener != null) {
            this.onDownloadHelperListeners.put(id, listener);
        }
    }

    public void removeOnDownloadHelperListenerForID(long id) {
        onDownloadHelperListeners.remove(id);
    }

    /**
     * Removes every entry whose value equals the listener, whatever key it was stored under.
     */
    public void removeOnDownloadHelperListenerByValue(DownloadHelperListener listener) {
        TWUtils.log(mContext, "removeOnDownloadHelperListenerByValue:", TWDownloadHelper.class, "" + ((listener != null) ? listener.toString() : "null"));
        onDownloadHelperListeners.values().removeAll(Collections.singleton(listener));
    }

    /**
     * Single listener for the publication list outcome. Each set call replaces it, and null
     * disables it.
     */
    private onDownloadContentPackagePublicationListener mOnDownloadContentPackagePublicationListener;

    public void setOnDownloadContentPackagePublicationListener(onDownloadContentPackagePublicationListener listener) {
        mOnDownloadContentPackagePublicationListener = listener;
    }

    private ArrayList<InstantOnDownloadCompletedListener> mDownloadCompletedListenerList = new ArrayList<>();

    /**
     * Null entries are accepted here and skipped when the list is notified.
     */
    public void addInstantOnDownloadCompletedListener(InstantOnDownloadCompletedListener listener) {
        mDownloadCompletedListenerList.add(listener);
    }

    /**
     * The list is cleared after the calls, so each listener fires for one completed download at
     * most.
     */
    private void notifyInstantOnDownloadCompletedListeners() {
        for(InstantOnDownloadCompletedListener listener: mDownloadCompletedListenerList) {
            if (listener != null) {
                listener.onDownloadCompleted();
            }
        }
        TWUtils.log(mContext, "notyfying complete download", TWDownloadHelper.class, "notifyInstantOnDownloadCompletedListeners");
        mDownloadCompletedListenerList.clear();
    }

    /**
     * Replaces mSavedConfirmations with the list stored in preferences. It falls back to an empty
     * list when nothing is stored or deserialization throws IOException, then resends every entry.
     * Both start methods call it before adding the new record.
     */
    @SuppressWarnings("unchecked")
    private void initSavedConfirmations() {
        try {
            mSavedConfirmations = (ArrayList<TWDownloadData>) ObjectSerializer.deserialize(TWPreferencesHelper.getStringValue(mContext, "saved_confirmations"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mSavedConfirmations == null) {
            mSavedConfirmations = new ArrayList<>();
        }
        Log.d(TAG, "CONFIRM - savedConfirmations " + mSavedConfirmations);

        launchAllConfirmations();
        TWUtils.log(mContext, "CONFIRM - savedConfirmations " + mSavedConfirmations, TWDownloadHelper.class, "initSavedConfirmations");
    }

    /**
     * Creates one confirmer per saved entry. A success removes that entry and saves the list
     * again, while a failure leaves it queued. The record of the current download is added only
     * after this runs, so it is not resent here.
     */
    private void launchAllConfirmations() {
        if (mSavedConfirmations != null && mSavedConfirmations.size() > 0) {
            Log.d(TAG, "CONFIRM - need to send " + mSavedConfirmations.size());
            TWUtils.log(mContext, "CONFIRM - need to send " + mSavedConfirmations.size(), TWDownloadHelper.class, "launchAllConfirmations");
            for(final TWDownloadData data: mSavedConfirmations) {
                Log.d(TAG, "CONFIRM - send confirm for " + data.getDownloadId() + " with status " + data.getDownloadState());
                TWDownloadConfirmerHelper downloadConfirmerHelper = new TWDownloadConfirmerHelper(mContext);
                downloadConfirmerHelper.setOnDownloadConfirmerHelperListener(new TWDownloadConfirmerHelper.onDownloadConfirmerHelperListener() {

                    @Override
                    public void onApiException(TWApiException e) {
                        // A failed resend of an old confirmation leaves the entry queued and does
                        // not affect the current download.
                        Log.w(TAG, "CONFIRM - resend failed for " + data.getDownloadId());
                        TWUtils.log(mContext, "downloadFailed" + mSavedConfirmations, TWDownloadHelper.class, "onApiException");
                    }

                    @Override
                    public void onConfirmDidSucceed() {
                        Log.d(TAG, "CONFIRM - remove confirm for " + data.getDownloadId() + " with status " + data.getDownloadState());
                        // ArrayList.remove(Object) drops the first element equal to data, and
                        // saveDownloadData then persists the shorter list.
                        mSavedConfirmations.remove(data);
                        saveDownloadData();
                        TWUtils.log(mContext, "saveDownloadData" + mSavedConfirmations, TWDownloadHelper.class, "onConfirmDidSucceed");
                    }

                });
                downloadConfirmerHelper.confirmDownload(new TWDownloadConfirmerHelper.DownloadConfirmerParams(data.getDownloadId(), data.getDownloadState(), data.getDownloadPublicationStatusHistory(), data.getDownloadType()));
            }
        } else {
            Log.d(TAG, "CONFIRM - all confirms are send!");
        }
    }

    /**
     * Resets the per-download state, marks the SDK as downloading, registers the listener under
     * "cp_" plus the package ID and resends old confirmations. It then records the new download as
     * "aborted" and fetches the publication list asynchronously; the PDF phase continues from that
     * task's onPostExecute.
     */
    public void startDownload(ContentPackage contentPackage, DownloadHelperListener listener, boolean checkPublication) {

        if (checkPublication)
        {
            ContentPackagePublication cp = ContentPackageHelper.mainPublicationForContentPackage(contentPackage.getContentPackageID(), mContext);
            SimpleDateFormat simpleDateFormatRequested = new SimpleDateFormat("dd MMMM yyyy");
            if (!contentPackage.isDailyContentPackage() || cp != null && !cp.isMain()) {
                String nameInSpinner = cp == null ? contentPackage.getContentPackageName() : cp.getPublicationName();
            }

            SimpleDateFormat convertedDateFormat = new SimpleDateFormat("yyyyMMdd");
            String type = contentPackage.isDailyContentPackage() && (cp == null || cp.isMain()) ? "Main" : "Supplement";
            DownloadMode downloadMode = TWDownloadHelper.DownloadMode.DownloadModePDF;
            boolean isMain = "Main".equals(type);
        }

        Log.d(TAG, "download is initialized!");
        mContentPackageIdToDownload = (int)contentPackage.getContentPackageID();
        mContentPackage = contentPackage;
        // Until startDownloadPdfPublication sets the main publication, progress and failures go to
        // listeners whose keys contain "cp_" plus the package ID.
        mPublciationToDownload = null;
        mDownloadOnlyPublicationList = false;
        currentProgress = 0;

        toOrPdfDownloaded = false;
        mPdfPublicationsAvailable = false;
        mToPublicationsAvailable = false;

        // Global downloading state; onConfirmFinished and downloadFailed clear it again.
        MinolixSDKInternal.getInstance().setDownloading(true);
        MinolixSDKInternal.getInstance().setContentPackageIdDownloading(mContentPackageIdToDownload);
        addOnDownloadHelperListener(LISTENER_ID_PREFIX_CONTENTPACKAGE+mContentPackageIdToDownload, listener);
        // Has to run before addNewDownloadDataAndSave. It replaces mSavedConfirmations, which that
        // method appends to, and on the first download the list is still null until this call.
        initSavedConfirmations();
        // The record is stored as "aborted", so a process that dies mid-download leaves that state
        // to be resent on a later start.
        addNewDownloadDataAndSave();

        TWUtils.log(mContext, "listener " + listener, TWDownloadHelper.class, "startDownload");


        DownloadPublicationListTask downloadPublicationListTask = new DownloadPublicationListTask();
        downloadPublicationListTask.execute(mContentPackageIdToDownload);

    }

    /**
     * Fetches only the publication list. It registers no download listener, changes no global
     * downloading state and creates no confirmation record; the outcome goes only to
     * mOnDownloadContentPackagePublicationListener.
     */
    public void downloadOnlyPublicationList(final int contentPackageId) {
        mContentPackageIdToDownload = contentPackageId;
        mDownloadOnlyPublicationList = true;
        DownloadPublicationListTask downloadPublicationListTask = new DownloadPublicationListTask();
        downloadPublicationListTask.execute(contentPackageId);
        TWUtils.log(mContext, "contentPackageId " + contentPackageId, TWDownloadHelper.class, "downloadOnlyPublicationList");
    }

    /**
     * Registers the listener under "pub_" plus the publication ID and fetches that publication's
     * information asynchronously. When called on the main thread, onPostExecute cannot run before
     * this method returns, so the confirmation record added after execute already exists when the
     * outcome is handled.
     */
    public void startDownloadPublication(ContentPackagePublication publication, DownloadType downloadType, DownloadHelperListener listener) {
        mPublciationToDownload = publication;
        mDownloadType = downloadType;
        mContentPackageIdToDownload = (int) mPublciationToDownload.getContentPackageID();
        currentProgress = 0;

        toOrPdfDownloaded = false;

        MinolixSDKInternal.getInstance().setDownloading(true);
        MinolixSDKInternal.getInstance().setContentPackageIdDownloading(mContentPackageIdToDownload);
        addOnDownloadHelperListener(LISTENER_ID_PREFIX_PUBLICATION + mPublciationToDownload.getPublicationID(), listener);
        initSavedConfirmations();

        // pdfDownloadComplete finishes the download only in this mode.
        mDownloadMode = DownloadMode.DownloadModePDF;
        DownloadOptionalPublicationTask downloadOptionalPublicationTask = new DownloadOptionalPublicationTask();
        downloadOptionalPublicationTask.execute((int)publication.getPublicationID());
        addNewDownloadDataAndSave();

        TWUtils.log(mContext, "startDownloadPublication", TWDownloadHelper.class, "startDownloadPublication");

    }

    public boolean isDownloadNightEdition() {
        return downloadNightEdition;
    }

    public void setDownloadNightEdition(boolean downloadNightEdition) {
        this.downloadNightEdition = downloadNightEdition;

        TWUtils.log(mContext, "downloadNightEdition " + downloadNightEdition, TWDownloadHelper.class, "setDownloadNightEdition");
    }

    /**
     * isNewsstandDownload is cleared when a download finishes or fails. downloadComplete consumes
     * isLiveNewsPackage to pick a path that only updates the database.
     */
    private boolean isNewsstandDownload;
    private boolean isLiveNewsPackage;

    public void setNewsstandDownload(boolean isNewsstandDownload){
        this.isNewsstandDownload = isNewsstandDownload;
        TWUtils.log(mContext, "setNewsstandDownload", TWDownloadHelper.class, "setNewsstandDownload", "NewsstandDownload" + isNewsstandDownload);
    }

    public boolean isNewsstandDownload(){
        return this.isNewsstandDownload;
    }

    public void setIsLiveNewsPackage(boolean isLiveNewsPackage){
        this.isLiveNewsPackage = isLiveNewsPackage;
    }

    public boolean isLiveNewsPackage(){
        return this.isLiveNewsPackage;
    }

    /**
     * Starts the PDF phase for the content package held in mContentPackageIdToDownload and logs
     * the ID that was passed in.
     */
    private void downloadPackageWithID(int contentPackageId, DownloadMode downloadMode) {
        startDownloadPdfPublication(mContentPackageIdToDownload);
        TWUtils.log(mContext, "contentPackageId " + contentPackageId, TWDownloadHelper.class, "downloadPackageWithID");
    }

    /**
     * Both flags are computed by DownloadPublicationListTask after the list arrives and are reset
     * by startDownload.
     */
    public boolean toPublicationsAvailable() {
        return mToPublicationsAvailable;
    }

    public boolean replicaPublicationsAvailable() {
        return mPdfPublicationsAvailable;
    }

    /**
     * Fetches the information for a single publication in the background. On success it starts the
     * page downloads; otherwise it reports failure, unless the PDF part has already finished, in
     * which case it confirms completion.
     */
    private class DownloadOptionalPublicationTask extends AsyncTask<Object, Void, Boolean> {

        TWApiException mException;

        private int mPublicationId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Resets progress logging and reports 0% with the preparing message and zero page
            // counts before any work starts.
            prevProgress = -1;
            updateDownloadProgress(0, mContext.getResources().getString(R.string.preparing_download), 0, 0);
        }

        @Override
        protected Boolean doInBackground(Object... params) {

            try {

                // The first parameter must be an Integer. Any other type throws
                // ClassCastException, which is not caught here because only TWApiException is
                // handled.
                mPublicationId = (Integer) params[0];
                DownloadHelperParser downloadHelper = new DownloadHelperParser(mContext);
                downloadHelper.downloadInformationForOptionalPublication(mPublicationId);

            } catch (TWApiException e) {
                mException = e;
                return false;
            }

            return true;

        }

        @Override
        protected void onPostExecute(Boolean succeeded) {
            if (succeeded && mException == null) {
                startPdfDownloadForOptionalPublication();
            } else {
                if (toOrPdfDownloaded==false) {
                    downloadFailed(mException);
                } else {
                    downloadComplete("confirmed");
                }
            }
        }

    }

    /**
     * Looks up the main publication of the package. If there is none, the download fails at once;
     * otherwise the publication becomes the reported target and the required PDF publications are
     * fetched.
     */
    private void startDownloadPdfPublication(int contentPackageId) {

        TWUtils.log(mContext, "contentPackageId: " + contentPackageId, TWDownloadHelper.class, "startDownloadPdfPublication()");
        ContentPackagePublication publication = ContentPackageHelper.mainPublicationForContentPackage(contentPackageId, mContext);

        if (publication != null) {

            // From this point the reported ID switches from "cp_" plus the package ID to "pub_"
            // plus the publication ID.
            mPublciationToDownload = publication;

            // Must follow the assignment above, because the new listener key is built from
            // mPublciationToDownload's ID.
            addExtraPublicationDownloadListenerToContentPackage(contentPackageId);

            DownloadPDFTask downloadPDFTask = new DownloadPDFTask();
            downloadPDFTask.execute(contentPackageId);

        } else {

            Log.d(TAG, "no PDF publication to download");

            downloadFailed(new TWApiException("no PDF publication to download"));

        }

    }

    /**
     * Re-keys the content package listener so it also matches the publication ID that is now
     * reported. With package 12 and publication 55, the key "cp_12" from startDownload becomes
     * "cp_12_pub_55", which contains "pub_55".
     */
    private void addExtraPublicationDownloadListenerToContentPackage(int contentPackageId) {

        String key = LISTENER_ID_PREFIX_CONTENTPACKAGE + contentPackageId;

        TWUtils.log(mContext, "contentPackageId " + contentPackageId, TWDownloadHelper.class, "addExtraPublicationDownloadListenerToContentPackage");

        // if there's already a listener for the content package, we change the
        // key of the listener so it also matches the publication being downloaded
        String realkey = null;
        for (String k : onDownloadHelperListeners.keySet()) {
            if (k.contains(key)) {
                realkey = k;
                break;
            }
        }
        if (realkey != null) {
            DownloadHelperListener dhl = onDownloadHelperListeners.remove(key);
            this.addOnDownloadHelperListener(realkey + "_" + LISTENER_ID_PREFIX_PUBLICATION + mPublciationToDownload.getPublicationID(), dhl);
        }

    }

    /**
     * Sets toOrPdfDownloaded and, in PDF mode, starts the "confirmed" completion through
     * downloadComplete.
     */
    private void pdfDownloadComplete() {

        toOrPdfDownloaded = true;

        TWUtils.log(mContext, "mDownloadMode " + mDownloadMode, TWDownloadHelper.class, "pdfDownloadComplete");

        switch (mDownloadMode) {
            case DownloadModePDF:
                downloadComplete("confirmed");
                break;

            default:
                break;
        }

    }

    /**
     * Downloads the page files of the content package through the parser. Each finished page
     * advances the progress, and onDownloadFinished stops the light controller for the package,
     * marks the main publication as downloaded, confirms completion and then signals
     * onPdfDownloadComplete. A TWApiException thrown while starting goes to downloadFailed.
     */
    private void startPdfDownload() {

        try {

            TWUtils.log(mContext, "mContentPackageIdToDownload " + mContentPackageIdToDownload, TWDownloadHelper.class, "startPdfDownload");

            final DownloadHelperParser downloadHelper = new DownloadHelperParser(mContext);
            downloadHelper.setOnDownloadHelperParserListener(new DownloadHelperParser.onDownloadHelperParserListener() {

                @Override
                public void onPDFFileDownloadComplete() {
                    mDownloadDone += 1;

                    // Integer truncation of a float ratio: 7 of 9 pages gives 0.777 times 100,
                    // which is 77.7, reported as 77.
                    int currentDownloadProgressInPercentage = (int) (((float) mDownloadDone / mNumberOfPagesToDownload) * 100);
                    String downloadProgressMessage = String.format(mContext.getResources().getString(R.string.replica_progress), mDownloadDone, mNumberOfPagesToDownload);
                    updateDownloadProgress(currentDownloadProgressInPercentage, downloadProgressMessage, mDownloadDone, mNumberOfPagesToDownload);

                }

                @Override
                public void onDownloadFailed(TWApiException exception) {
                    downloadFailed(exception);
                }

                @Override
                public void onDownloadStarted(int pdfFilesToDownload) {
                    mNumberOfPagesToDownload = pdfFilesToDownload;
                }

                @Override
                public void onDownloadFinished() {
                    ReplicaLightController.getInstance().stop(String.valueOf(mContentPackageIdToDownload));
                    pdfDownloadFinished();
                }

                // Looks the main publication up again from the database, so the downloaded flag is
                // set on the stored row for mContentPackageIdToDownload.
                private void pdfDownloadFinished() {
                    ContentPackagePublication mainPublication = ContentPackageHelper.mainPublicationForContentPackage(mContentPackageIdToDownload, mContext);
                    markDownloadedPublication(mainPublication);
                    pdfDownloadComplete();
                    notifyListenersOnPdfDownloadComplete();
                }
            });

            // Resets the counter after the callbacks are wired and before the parser starts, so
            // the count starts at 0 for this download.
            mDownloadDone = 0;

            ReplicaLightController.getInstance().start(String.valueOf(mContentPackageIdToDownload));
            downloadHelper.downloadPdFFilesForContentPackage(mContentPackageIdToDownload);

        }

        catch (TWApiException e) {

            // If the parser throws here, the failure is reported to the listeners.
            e.printStackTrace();
            downloadFailed(e);

        }

    }


    /**
     * Same flow as startPdfDownload, but the light controller is keyed by the publication ID, and
     * the publication is not marked as downloaded. Here onPdfDownloadComplete is signalled before
     * the completion confirmation starts.
     */
    private void startPdfDownloadForOptionalPublication() {

        try {

            final DownloadHelperParser downloadHelper = new DownloadHelperParser(mContext);
            downloadHelper.setOnDownloadHelperParserListener(new DownloadHelperParser.onDownloadHelperParserListener() {

                @Override
                public void onPDFFileDownloadComplete() {
                    mDownloadDone += 1;

                    int currentDownloadProgressInPercentage = (int) (((float) mDownloadDone / mNumberOfPagesToDownload) * 100);
                    String downloadProgressMessage = String.format(mContext.getResources().getString(R.string.replica_progress), mDownloadDone, mNumberOfPagesToDownload);
                    updateDownloadProgress(currentDownloadProgressInPercentage, downloadProgressMessage, mDownloadDone, mNumberOfPagesToDownload);

                }

                @Override
                public void onDownloadFailed(TWApiException exception) {
                    downloadFailed(exception);
                }

                @Override
                public void onDownloadStarted(int pdfFilesToDownload) {
                    mNumberOfPagesToDownload = pdfFilesToDownload;
                }

                @Override
                public void onDownloadFinished() {
                    pdfDownloadFinished();
                }

                private void pdfDownloadFinished() {
                    ReplicaLightController.getInstance().stop(String.valueOf(mPublciationToDownload.getPublicationID()));
                    notifyListenersOnPdfDownloadComplete();
                    pdfDownloadComplete();
                }
            });

            mDownloadDone = 0;

            ReplicaLightController.getInstance().start(String.valueOf(mPublciationToDownload.getPublicationID()));
            downloadHelper.downloadOptionalPublication(mPublciationToDownload);

        }

        catch (TWApiException e) {

            e.printStackTrace();
            downloadFailed(e);

        }

    }



    /**
     * Signals every listener whose key contains the reported ID or "cp_-1". Unlike the completion
     * and failure paths, it keeps the entries.
     */
    private void notifyListenersOnPdfDownloadComplete() {
        for (Map.Entry<String, DownloadHelperListener> listener: onDownloadHelperListeners.entrySet()) {
            String key = listener.getKey();
            if (key.contains(getReportedDownloadedPublicationIDForListener()) || key.contains(LISTENER_ID_PREFIX_CONTENTPACKAGE + "-1")) {
                DownloadHelperListener dhl = listener.getValue();
                if (dhl != null) {
                    dhl.onPdfDownloadComplete();
                }
            }
        }
    }

    /**
     * A null publication is ignored; otherwise the downloaded flag is written to the database
     * through the DAO.
     */
    private void markDownloadedPublication(ContentPackagePublication publication) {

        if (publication != null) {

            ContentPackagePublicationDao contentPackagePublicationDao = MinolixSDKInternal.getInstance().getDaoSession().getContentPackagePublicationDao();
            publication.setDownloaded(true);
            contentPackagePublicationDao.update(publication);

        }

    }

    /**
     * In live news mode it clears that flag, marks the content package as downloaded in the
     * database and finishes without contacting the server, leaving the saved confirmations
     * untouched. Otherwise it persists the status on the active record and sends it. On success
     * listeners are notified and the record is removed; on error downloadFailed overwrites the
     * state with "failed".
     */
    private void downloadComplete(String status) {

        if (isLiveNewsPackage){
            isLiveNewsPackage = false;
            TWUtils.log(mContext, "status " + status, TWDownloadHelper.class, "downloadComplete");
            ContentPackageDao contentPackageDao = MinolixSDKInternal.getInstance().getDaoSession().getContentPackageDao();
            final ContentPackage contentPackage = contentPackageDao.load((long)mContentPackageIdToDownload);
            contentPackage.setContentPackageDownloaded(true);
            contentPackageDao.update(contentPackage);
            onConfirmFinished();

        } else {
            mActiveDownloadData.setDownloadState(status);
            saveDownloadData();
            TWDownloadConfirmerHelper downloadConfirmerHelper = new TWDownloadConfirmerHelper(mContext);
            downloadConfirmerHelper.setOnDownloadConfirmerHelperListener(new TWDownloadConfirmerHelper.onDownloadConfirmerHelperListener() {

                @Override
                public void onApiException(TWApiException e) {
                    downloadFailed(e);
                }

                @Override
                public void onConfirmDidSucceed() {
                    onConfirmFinished();
                    removeActiveDownloadDataAndSave();
                }

            });

            // The download ID is read from preferences as a string and parsed with
            // Integer.valueOf; a non-numeric value throws NumberFormatException.
            int downloadId = Integer.valueOf(TWPreferencesHelper.getDownloadID(mContext));

            downloadConfirmerHelper.confirmDownload(new TWDownloadConfirmerHelper.DownloadConfirmerParams(downloadId, status, getDownloadPublicationStatusHistory(), mDownloadType));
        }

    }

    /**
     * Builds the status entry sent with a confirmation from the reported ID, "Light" or "Full"
     * depending on whether ReplicaLightController is in light mode for that ID, and a timestamp
     * taken now in the pattern yyyy-MM-dd'T'HH:mm:ssZ with a numeric zone offset such as +0100.
     */
    private DownloadPublicationStatusHistory getDownloadPublicationStatusHistory() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The publication ID is preferred over the content package ID, and the same ID drives
        // listener matching in getReportedDownloadedPublicationIDForListener.
        // startDownload clears mPublciationToDownload, so an earlier publication download does
        // not decide which ID is reported for a content package download.
        String reportedID = mPublciationToDownload != null ? String.valueOf(mPublciationToDownload.getPublicationID()) : String.valueOf(mContentPackageIdToDownload);
        return new DownloadPublicationStatusHistory(reportedID, ReplicaLightController.getInstance().isInLightMode(reportedID) ? "Light" : "Full", "Newspaper", "", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(calendar.getTime()));
    }

    /**
     * Publication 55 gives "pub_55"; with no publication and package 12 it gives "cp_12". The
     * callers match it against listener keys by substring.
     */
    private String getReportedDownloadedPublicationIDForListener() {
        return mPublciationToDownload != null ? LISTENER_ID_PREFIX_PUBLICATION+mPublciationToDownload.getPublicationID() : LISTENER_ID_PREFIX_CONTENTPACKAGE+mContentPackageIdToDownload;
    }

    /**
     * Clears the global downloading state. It then calls onDownloadCompleted on, and removes, each
     * listener matching the reported ID or "cp_-1" through the iterator, leaving listeners of
     * other downloads in the map. The one-shot listeners fire last.
     */
    private void onConfirmFinished() {

        MinolixSDKInternal.getInstance().setDownloading(false);
        MinolixSDKInternal.getInstance().setContentPackageIdDownloading(0);
        if (isNewsstandDownload){
            isNewsstandDownload = false;
        }

        for(Iterator<Map.Entry<String, DownloadHelperListener>> it = onDownloadHelperListeners.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, DownloadHelperListener> listener = it.next();
            String key = listener.getKey();
            if (key.contains(getReportedDownloadedPublicationIDForListener()) || key.contains(LISTENER_ID_PREFIX_CONTENTPACKAGE + "-1")) {
                DownloadHelperListener dhl = listener.getValue();
                if (dhl != null) {
                    dhl.onDownloadCompleted();
                }
                TWUtils.log(mContext, "remove listener " + key + ", " + ((dhl != null) ? dhl.toString() : "null"), TWDownloadHelper.class, "onConfirmFinished()");
                it.remove();
            }
        }

        notifyInstantOnDownloadCompletedListeners();


    }

    /**
     * Marks the active record "failed" and persists it. With a network connection it sends a
     * "failed" confirmation and drops the record once the server accepts it; without a connection,
     * or on an error, the record stays queued for the next start. It then clears the global state
     * and notifies and removes matching listeners.
     */
    private void downloadFailed(TWApiException exception) {

        TWUtils.log(mContext, "", TWDownloadHelper.class, "onDownloadFailed()");

        if (mActiveDownloadData != null) {
            mActiveDownloadData.setDownloadState("failed");
            saveDownloadData();
        }

        // send failed confirm to server
        if (TWUtils.haveNetworkConnection(mContext)) {
            TWDownloadConfirmerHelper downloadConfirmerHelper = new TWDownloadConfirmerHelper(mContext);
            downloadConfirmerHelper.setOnDownloadConfirmerHelperListener(new TWDownloadConfirmerHelper.onDownloadConfirmerHelperListener() {

                @Override
                public void onApiException(TWApiException e) {
                }

                @Override
                public void onConfirmDidSucceed() {
                    removeActiveDownloadDataAndSave();
                }

            });

            int downloadId = Integer.valueOf(TWPreferencesHelper.getDownloadID(mContext));
            downloadConfirmerHelper.confirmDownload(new TWDownloadConfirmerHelper.DownloadConfirmerParams(downloadId, "failed", getDownloadPublicationStatusHistory(), mDownloadType));
        }

        MinolixSDKInternal.getInstance().setDownloading(false);
        MinolixSDKInternal.getInstance().setContentPackageIdDownloading(0);
        if (isNewsstandDownload){
            isNewsstandDownload = false;
        }

        // The exception can be null, for example when the parser in DownloadPDFTask returns false
        // without throwing; it is only logged.
        if (exception != null) {
            Log.e(TAG, "exception: " + exception.getMessage());
            TWUtils.log(mContext, "Error: " + exception.getMessage(), TWDownloadHelper.class, "onDownloadFailed()");

        }

        // Listeners receive this generic exception rather than the one that caused the failure.
        TWGenericDownloadFailedException genericException = new TWGenericDownloadFailedException(mContext);

        for (Iterator<Map.Entry<String, DownloadHelperListener>> it = onDownloadHelperListeners.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, DownloadHelperListener> listener = it.next();
            String key = listener.getKey();
            if (key.contains(getReportedDownloadedPublicationIDForListener()) || key.contains(LISTENER_ID_PREFIX_CONTENTPACKAGE + "-1")) {
                DownloadHelperListener dhl = listener.getValue();
                if (dhl != null) {
                    dhl.onDownloadFailed(genericException);
                }
                TWUtils.log(mContext, "remove listener " + key + ", " + ((dhl != null) ? dhl.toString() : "null"), TWDownloadHelper.class, "onDownloadFailed()");
                it.remove();
            }
        }
    }

    /**
     * Stores the percentage and forwards it to every matching listener with 100 as the maximum.
     * Logging happens only at 0 and at multiples of 10 above the last logged value: 0 logs and
     * sets prevProgress to 1, 5 is skipped, 10 logs, a second 10 is skipped, and 20 logs. Because
     * prevProgress changes inside the loop, only the first matching listener is logged for a given
     * value.
     */
    private void updateDownloadProgress(int currentProgress, String status, int page, int numberPages) {

        this.currentProgress = currentProgress;

        for (Map.Entry<String, DownloadHelperListener> listener : onDownloadHelperListeners.entrySet()) {
            String key = listener.getKey();
            if (key.contains(getReportedDownloadedPublicationIDForListener()) || key.contains(LISTENER_ID_PREFIX_CONTENTPACKAGE + "-1")) {
                DownloadHelperListener dhl = listener.getValue();
                if (dhl != null) {
                    if (this.currentProgress > prevProgress && (this.currentProgress==0 || this.currentProgress % 10==0)) { // Log every 10%
                        prevProgress = (this.currentProgress==0)?1:this.currentProgress;
                        TWUtils.log(mContext, "Download progress changed on listener: " + dhl, TWDownloadHelper.class, "updateDownloadProgress", "Progress: " + this.currentProgress, "Progress text:" + status);
                    }
                    dhl.onDownloadProgress(this.currentProgress, 100, status, page, numberPages);
                }
            }
        }
    }

    /**
     * True when the price parses to 0, the user is logged in, or free downloads or credits are
     * above 0. A null or empty price counts as "0", and a non-numeric price throws
     * NumberFormatException. With price "2.99", logged out, 0 free downloads and 0 credits, the
     * result is false.
     */
    public static boolean isAbleToDownloadContentPackage(final ContentPackage contentPackage, Context context) {
        final boolean isLoggedIn = TWLoginHelper.isLoggedIn(context);
        int freeDownloads = TWPreferencesHelper.getIntvalue(context, "UD_NUMBER_FREE_DOWNLOADS");
        int credits = TWPreferencesHelper.getIntvalue(context, "UD_NUMBER_CREDITS");
        String contentPackagePrice = contentPackage.getContentPackagePrice();
        String price = contentPackagePrice == null || contentPackagePrice.equals("") ? "0" : contentPackagePrice;
        return Float.parseFloat(price) == 0 || isLoggedIn || freeDownloads > 0 || credits > 0;
    }

    /**
     * Same test as isAbleToDownloadContentPackage but without the price check.
     */
    public static boolean isAbleToDownload(final Context context) {
        final boolean isLoggedIn = TWLoginHelper.isLoggedIn(context);
        int freeDownloads = TWPreferencesHelper.getIntvalue(context,"UD_NUMBER_FREE_DOWNLOADS");
        int credits = TWPreferencesHelper.getIntvalue(context,"UD_NUMBER_CREDITS");
        return isLoggedIn || freeDownloads > 0 || credits > 0;
    }

    /**
     * Fetches the PDF publications the package needs in the background. The parser's boolean
     * becomes the result, and onPostExecute on the main thread either starts the page downloads or
     * reports failure.
     */
    private class DownloadPDFTask extends AsyncTask<Object, Void, Boolean> {

        TWApiException mException;
        private int mContentPackageId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            prevProgress = -1;
            updateDownloadProgress(0, mContext.getResources().getString(R.string.preparing_download), 0, 0);
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            try {
                TWUtils.log(mContext, "background processing", TWDownloadHelper.class, "DownloadPDFTask.doInBackground()");
                mContentPackageId = (Integer) params[0];
                DownloadHelperParser downloadHelper = new DownloadHelperParser(mContext);
                return downloadHelper.downloadAllRequiredPdfPublicationsForContentPackage(mContentPackageId);
            } catch (TWApiException e) {
                mException = e;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean succeeded) {
            super.onPostExecute(succeeded);
            Log.v(TAG, "download publication:"+mContentPackageId);
            if (succeeded && mException == null) {
                startPdfDownload();
                TWUtils.log(mContext, "mContentPackageId " + mContentPackageId, DownloadPDFTask.class, "onPostExecute");
            } else {
                downloadFailed(mException);
            }
        }

    }


    /**
     * Fetches the content package's publication list in the background. onPostExecute first
     * informs mOnDownloadContentPackagePublicationListener and then, unless only the list was
     * requested, decides whether the PDF phase can start.
     */
    private class DownloadPublicationListTask extends AsyncTask<Object, Void, Boolean> {

        TWApiException mException;

        @Override
        protected Boolean doInBackground(Object... params) {
            try {
                TWUtils.log(mContext, "Start download in background", TWDownloadHelper.class, "DownloadPublicationListTask.doInBackground");
                final int contentPackageId = (Integer) params[0];
                final DownloadHelperParser downloadHelper = new DownloadHelperParser(mContext);
                return downloadHelper.downloadPublicationListForContentPackage(contentPackageId);
            } catch (TWApiException e) {
                mException = e;
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean succeeded) {
            if (succeeded && mException == null) {
                // Notified before the only-list check, so this listener fires in both modes.
                if (mOnDownloadContentPackagePublicationListener != null) {
                    mOnDownloadContentPackagePublicationListener.onDownloadCompleted();
                }
                if (mDownloadOnlyPublicationList) {
                    super.onPostExecute(succeeded);
                    return;
                }

                TWUtils.log(mContext, "Post execute", TWDownloadHelper.class, "DownloadPublicationListTask.onPostExecute");
                // Reads mContentPackage set by startDownload; the only-list mode has already
                // returned above, so it never reaches this point.
                mPdfPublicationsAvailable = ContentPackageHelper.pdfPublicationsAvailable(mContentPackage, mContext);
                mToPublicationsAvailable = ContentPackageHelper.toPublicationAvailable(mContentPackage, mContext);

                Log.d(TAG, "publications available --> PDF " + mPdfPublicationsAvailable + " TO " + mToPublicationsAvailable);

                if (mPdfPublicationsAvailable) {
                    TWUtils.log(mContext, "PdfPublicationsAvailable", TWDownloadHelper.class, "DownloadPublicationListTask.onPostExecute");
                    mDownloadMode = TWDownloadHelper.DownloadMode.DownloadModePDF;
                    downloadPackageWithID(mContentPackageIdToDownload, mDownloadMode);
                } else {
                    TWUtils.log(mContext, "Download failed, no publications available", TWDownloadHelper.class, "DownloadPublicationListTask.onPostExecute");
                    Log.w(TAG, "no publications available");
                    downloadFailed(new TWApiException("no publications available"));
                }
            } else {
                // pass the error to all the listeners listening to the content package publications download
                if (mOnDownloadContentPackagePublicationListener != null) {
                    mOnDownloadContentPackagePublicationListener.onDownloadFailed(mException);
                }
                // In only-list mode a failure sends no confirmation and leaves the download
                // listeners registered.
                if (mDownloadOnlyPublicationList) {
                    return;
                }

                // pass the error to all the listeners listening to the content package download
                downloadFailed(mException);
            }
            super.onPostExecute(succeeded);
        }

    }

    /**
     * Creates the record for this download from the download ID in preferences, state "aborted", a
     * status entry timestamped now and the download type, then appends and persists it.
     * mSavedConfirmations must already be non-null, so initSavedConfirmations has to run first.
     */
    private void addNewDownloadDataAndSave() {
        Log.d(TAG, "CONFIRM - addNewDownloadDataAndSave");
        mActiveDownloadData = new TWDownloadData(Integer.valueOf(TWPreferencesHelper.getDownloadID(mContext)), "aborted", getDownloadPublicationStatusHistory(), mDownloadType);
        mSavedConfirmations.add(mActiveDownloadData);
        saveDownloadData();
        TWUtils.log(mContext, "Add New Download Data And Save", TWDownloadHelper.class, "addNewDownloadDataAndSave");
    }

    /**
     * Removes the active record from the pending list by equality and persists the shorter list,
     * so it is not resent on the next start.
     */
    private void removeActiveDownloadDataAndSave() {
        Log.d(TAG, "CONFIRM - removeActiveDownloadDataAndSave");
        mSavedConfirmations.remove(mActiveDownloadData);
        saveDownloadData();
        TWUtils.log(mContext, "Active Download Data And Save", TWDownloadHelper.class, "removeActiveDownloadDataAndSave");
    }

    /**
     * Serializes the entire pending list into the "saved_confirmations" preference. If
     * serialization throws IOException, the stack trace is printed and the previously stored value
     * stays in place.
     */
    private void saveDownloadData() {
        TWUtils.log(mContext, "Save Download Data", TWDownloadHelper.class, "saveDownloadData");
        Log.d(TAG, "CONFIRM - saveDownloadData");
        Log.d(TAG, "CONFIRM - savedConfirmations - " + mSavedConfirmations.size());
        try {
            TWPreferencesHelper.saveStringValue(mContext, ObjectSerializer.serialize(mSavedConfirmations), "saved_confirmations");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
