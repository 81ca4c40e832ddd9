package com.ixtazo.minolix_sdk.old.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.ixtazo.minolix_sdk.old.api.model.error.TWApiException;
import com.ixtazo.minolix_sdk.old.api.ssl.TlsSniSocketFactory;
import com.ixtazo.minolix_sdk.old.utils.ReplicaLightController;
import com.ixtazo.minolix_sdk.old.utils.TWUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * {@link RecurrentAndroidQuery} wraps {@link com.androidquery.AQuery} adding recurrent retries.
 * 
 */
public class RecurrentAndroidQuery<T> {
	
	/**
	 * The maximum number of retries until stop retrying.
	 */
	private static final int MAX_RETRIES = 2;
	
	/**
	 * HTTP status code for "Too Many Requests".
	 */
	public static final int HTTP_STATUS_TOO_MANY_REQUESTS = 429;
	
	private static final int TIMEOUT_INTERVAL = 5000;
	
	private String mCallback;
	
	private Object mHandler;
	
	private Class<T> mType;
	
	private String mUrl;
	
	private static AQuery mAQuery;
	
	private Context mContext;
	
	/**
	 * Listener for this object.
	 */
	private RecurrentQueryListener<T> mListener;
	
	private Map<String, Object> mParams;
	
	private int mExpiration = -1;
	
	private boolean mCache;
	
	private int mProgress = -1;
	
	private int mTimeoutInterval = TIMEOUT_INTERVAL;
	
	private String mContentType;
	
	/**
	 * Shared by all instances; submitted downloads queue here when all three threads are busy.
	 */
	private static ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	
	private static final String TAG = "RecurrenAndroidQuery";
	
	public static AQuery getAQuery(Context context) {
		// The first context passed is kept for every later call, since the instance is static and
		// never replaced.
		if (mAQuery == null) {
			mAQuery = new AQuery(context);
		}
		return mAQuery;
	}
	
	/**
	 * Basic constructor for a query.
	 * 
	 * @param context
	 *            The current Content
	 * @param type
	 *            Class of the object where we want to translate to
	 * @param contentType
	 *            Content-Type header to send, or null for none
	 * @param url
	 *            The url associated to the query.
	 * @param params
	 *            Parameters to be associated to the query.
	 * @param expiration
	 *            Cache expiration; currently not used
	 */
	public RecurrentAndroidQuery(Context context, Class<T> type,
			String contentType, String url, Map<String, Object> params,
			int expiration) {
		this.mContext = context;
		this.mType = type;
		this.mUrl = url;
		this.mParams = params;
		this.mContentType = contentType;
	}
	
	/**
	 * Simple convenient constructor for a query.
	 * 
	 * @param context
	 *            The current Content
	 * @param type
	 *            Class of the object where we want to translate to
	 * @param url
	 *            The url associated to the query.
	 */
	public RecurrentAndroidQuery(Context context, Class<T> type, String url) {
		this(context, type, null, url, null, -1);
	}
	
	/**
	 * Sets the listener to be notified when the query finishes.
	 * 
	 * @param listener
	 *            The listener to be notified.
	 */
	public void setListener(RecurrentQueryListener<T> listener) {
		this.mListener = listener;
	}
	
	/**
	 * Executes the request synchronously on the calling thread.
	 * @return the result translated to the Class type, or null on failure
	 */
	public T sync() throws TWApiException {
		return sync(0);
	}
	
	/**
	 * Starts the download in the background; the listener is notified on the main thread.
	 */
	public void downloadAsync(FileDescription fd, File dest, String requiredContentType) throws TWApiException {
		download(fd, 0, dest, requiredContentType);
	}
	
	/**
	 * Executes the request synchronously on the calling thread.
	 * @param retry the current retry count
	 * @return the result of the query, or null if it failed.
	 */
	private T sync(int retry) throws TWApiException {
		boolean isFinalResponse;
		// there is an increasing timeout for every request.
		int timeout = mTimeoutInterval * (retry + 1);
		
		// prepare the callback and make the synchronous query.
		SSLSocketFactory.getSocketFactory().setHostnameVerifier(
				SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		AjaxCallback<T> callback = new AjaxCallback<T>();
		fillAjaxCallback(callback, timeout);
		// This sets a static default for all callbacks; the per-request timeout was already set on
		// this callback by fillAjaxCallback.
		AjaxCallback.setTimeout(100000);
		getAQuery(mContext).sync(callback);
		int responseStatusCode = callback.getStatus().getCode();
		// A 429 is thrown rather than retried, so the caller sees rate limiting instead of a null
		// result.
		if (responseStatusCode == HTTP_STATUS_TOO_MANY_REQUESTS) {
			throw new TWApiException(HTTP_STATUS_TOO_MANY_REQUESTS,
					"Too many requests");
		}
		
		// Only 2xx counts as success; other codes are retried in sync.
		boolean responseIsSuccess = responseStatusCode >= 200
				&& responseStatusCode < 300;

		// if the response was successful return immediately.
		// if this is the final response, return the result obtained.
		isFinalResponse = responseIsSuccess || //if responseIsSuccess -> no retries
				retry >= MAX_RETRIES;

		// for debugging purposes only.
		Log.d(TAG, "sync execute:" + " timeout: " + timeout + " retry: "
				+ retry + " isFinalResponse: " + isFinalResponse);

		if (responseIsSuccess) {
			// successful response, return it.
			return (T) callback.getResult();
		} else if (isFinalResponse) {
			// final and failed response, return null
			return null;
		} else {
			retry++;
			// if this is not the final response, let's retry requesting.
			return sync(retry);
		}
	}

	/**
	 * Runs the download on the executor and notifies the listener on the main thread.
	 */
	private void download(final FileDescription fileDescription, final int retry,
			final File file, final String requiredContentType) throws TWApiException {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				boolean result = true;
				// make the synchronous query.
				try {
					Log.v("RecurrentAndroidQuery", "download(" + mUrl + ")");
					// Without a network connection no request is made and the listener gets
					// onQueryFailure.
					if (TWUtils.haveNetworkConnection(mContext)) {
						downloadFileSync(fileDescription, retry, file, requiredContentType);
					} else
						result = false;
				} catch (Exception e) {
					// Any exception, including the TWApiException thrown after the last retry,
					// becomes a plain failure for the listener.
					result = false;
				}
				final boolean fResult = result;
				// Listener callbacks are posted to the main looper so they run on the UI thread;
				// mListener must be set before the download finishes.
				Handler uiThread = new Handler(mContext.getMainLooper());
				uiThread.post(new Runnable() {
					@Override
					public void run() {
						if (fResult)
							mListener.onQuerySuccess((T) file);
						else
						    mListener.onQueryFailure();
					}
				});
			}
		};
		// Downloads share a static pool of three threads, so at most three run at once across all
		// instances.
		EXECUTOR.submit(runnable);
	}

	/**
	 * Downloads the file described by "fileDescription" (or mUrl) into "file", retrying on failure.
	 * @param fileDescription description used to build the url, may be null
	 * @param retry the current retry count
	 * @param file destination file
	 * @param requiredContentType prefix the response Content-Type must start with
	 */
	private void downloadFileSync(final FileDescription fileDescription, int retry,
			final File file, final String requiredContentType) throws TWApiException {
		boolean isFinalResponse;

		// there is an increasing timeout for every request.
		int timeout = mTimeoutInterval * (retry + 1);

		Exception ex;
		int responseStatusCode = 0;
		String url = mUrl;
		// Without a description the plain mUrl is downloaded; otherwise the url is extended with
		// the description's path segments.
		if (fileDescription != null) {
			url = fileDescription.getFileUrl(url, ReplicaLightController
					.getInstance().getLight());
		}
		
		ClientConnectionManager ccm = null;
		try {
			HttpParams httpRequestParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpRequestParameters,
					timeout);
			HttpConnectionParams.setSoTimeout(httpRequestParameters, timeout);
			HttpGet getRequest = new HttpGet(url);

			HttpParams params = new BasicHttpParams();
			ConnManagerParams.setMaxConnectionsPerRoute(params,
			new ConnPerRouteBean(25));
			HttpConnectionParams.setSocketBufferSize(params, 8192);
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", TlsSniSocketFactory.getSocketFactory(), 443));
	        ccm =new ThreadSafeClientConnManager(params, schemeRegistry);
	        
			DefaultHttpClient client = new DefaultHttpClient(ccm, params);
			client.setParams(httpRequestParameters);
			HttpResponse response = client.execute(getRequest);
			responseStatusCode = response.getStatusLine().getStatusCode();
			
			boolean responseIsSuccess;
			if (!(responseIsSuccess = responseStatusCode >= 200 && responseStatusCode < 300)) {
				throw new TWApiException("Failed status: " + responseStatusCode);
			}
			
			// The first Content-Type header is taken; a response without one ends up in the catch
			// below and counts as a failed attempt.
			String contentType = response.getHeaders("Content-Type")[0].getValue();
			Log.d(TAG, "WANT contentType " + requiredContentType + " GOT contentType " + contentType);
			// Prefix matching lets a value such as "image/jpeg; charset=..." pass when
			// "image/jpeg" is required.
			if (!(contentType.startsWith(requiredContentType))) {
				throw new TWApiException("error downloading " + url + " -- wrong header "
						+ contentType);
			}

			Header[] headers = response.getHeaders("Content-Length");
			if (headers != null && headers.length > 0) {
				// Content-Length is parsed as an int, so a non-numeric value fails the attempt.
				int fileSize = Integer.parseInt(headers[0].getValue());

				if (mProgressListener != null)
					mProgressListener.onObtainedSize(fileSize);
			}
			
			InputStream in = response.getEntity().getContent();
			// Parent directories must exist before the FileOutputStream is opened, otherwise
			// opening it throws.
			file.getParentFile().mkdirs();
	        if (!file.exists()) {
	        	try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
	        }
			// The stream truncates the file, so a retry overwrites partial data from an earlier
			// attempt.
			OutputStream dos = new FileOutputStream(file);
			
			byte[] buffer = new byte[1024];
			int read = 0;
			long total = 0;
			while ((read = in.read(buffer)) > 0) {
				total += read;
				
				// Every chunk read is reported to the controller, including chunks from attempts
				// that later fail.
				ReplicaLightController.getInstance().registerDownloadedDataSize(read);
				
				if (mProgressListener != null)
					mProgressListener.onProgressChanged((int) total);

				dos.write(buffer, 0, read);
			}

			dos.flush();
			dos.close();
			in.close();
			// Reaching here means the whole body was written; ex stays null only on this path.
			ex = null;
		} catch (Exception e) {
			ex = e;
		} finally {
			if (ccm != null)
				ccm.shutdown();
		}

		if (ex != null) {
			ex.printStackTrace();
		}

		// A 429 stops retrying at once; any other exception is retried until retry reaches
		// MAX_RETRIES, so there are at most three attempts (retry 0, 1, 2).
		isFinalResponse = ex == null || // success
				retry >= MAX_RETRIES || // too many retries
				responseStatusCode == HTTP_STATUS_TOO_MANY_REQUESTS;

		// for debugging purposes only.
		Log.d(
				TAG,
				"download file sync " + url + " timeout: " + timeout
						+ " retry: " + retry + " isFinalResponse: "
						+ isFinalResponse);

		if (!isFinalResponse) {
			// if this is not the final response, let's retry requesting.
			retry++;
			// The retry reuses the same url, file and required content type, with only the timeout
			// growing.
			downloadFileSync(fileDescription, retry, file, requiredContentType);
		} else if (ex != null) {
			// Only the message is kept; the original exception type and stack are not passed on.
			throw new TWApiException(ex.getMessage());
		}
	}
	
	/**
	 * Fills the final callback parameter with the correct fields.
	 * 
	 * @param callback
	 * @param timeout
	 *            timeout interval for the request
	 */
	private void fillAjaxCallback(AjaxCallback<T> callback, int timeout) {
		callback.url(mUrl);
		callback.timeout(timeout);
		// A retry value of -1 is passed to the callback's own retry setting; retries for this
		// class are done by the recursion in sync.
		callback.retry(-1);
		// The socket factory is set statically, so it applies to every AjaxCallback, not only this
		// one.
		AjaxCallback.setSSF(new TlsSniSocketFactory());

		if (mProgress != -1) {
			callback.progress(mProgress);
		}
		if (mCache) {
			callback.fileCache(mCache);
		}
		if (mExpiration != -1) {
			callback.expire(mExpiration);
		}
		if (mType != null) {
			callback.type(mType);
		}
		// A weak handler is only set when both the handler and the method name are present.
		if (mHandler != null && mCallback != null) {
			callback.weakHandler(mHandler, mCallback);
		}
		if (mParams != null) {
			callback.params(mParams);
		}
		
		if (mContentType != null) {
			callback.header("Content-Type", mContentType);
		}
	}
	
	/**
	 * Simple class to abstract imageId and size for replica images
	 * 
	 */
	public static class FileDescription {

		private String mDownloadId, mImageWidth, mImageHeight,
				mImageLightWidth, mImageLightHeight, mContentItemId, mVersion,
				mSessionId, mUserId;

		public FileDescription(String imageWidth, String imageHeight,
				String imageLightWidth, String imageLightHeight,
				String contentItemId, String version, String sessionId,
				String userId, String downloadId) {
			this.mImageWidth = imageWidth;
			this.mImageHeight = imageHeight;
			this.mImageLightWidth = imageLightWidth;
			this.mImageLightHeight = imageLightHeight;
			this.mContentItemId = contentItemId;
			this.mVersion = version;
			this.mSessionId = sessionId;
			this.mUserId = userId;
			this.mDownloadId = downloadId;
		}

		/**
		 * Segments are appended as url + width/height/contentItemId and then each non-null
		 * optional field with a leading slash, so url must already end with a separator. For
		 * example, "u/" with width 100, height 200 and item "7" gives "u/100/200/7".
		 */
		public String getFileUrl(String url, boolean light) {
			StringBuilder sb = new StringBuilder().append(url);
			// The light flag selects the light dimensions for both width and height together.
			sb.append(light ? this.mImageLightWidth : this.mImageWidth);
			sb.append("/");
			sb.append(light ? this.mImageLightHeight : this.mImageHeight);
			sb.append("/");
			sb.append(this.mContentItemId);
			sb.append(this.mVersion != null ? '/' + this.mVersion : "");
			sb.append(this.mSessionId != null ? '/' + this.mSessionId : "");
			sb.append(this.mUserId != null ? '/' + this.mUserId : "");
			sb.append(this.mDownloadId != null ? '/' + this.mDownloadId : "");
			return sb.toString();
		}
	}
	
	/**
	 * Listener for the object, to be notified when this class finishes it's task.
	 */
	public interface RecurrentQueryListener<T>{
		public void onQuerySuccess(T result);
		public void onQueryFailure();
	}

	private RecurrentProgressListener mProgressListener;

	public interface RecurrentProgressListener {
		void onProgressChanged(long progress);
		void onObtainedSize(long size);
	}
}
