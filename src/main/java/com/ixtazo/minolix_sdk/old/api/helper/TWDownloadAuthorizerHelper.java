/*
 * Chooses the payment method to send for a content package, then runs the download authorization
 * through DownloadAuthorizerParser on an AsyncTask and reports the outcome to a listener. The
 * parser call runs in doInBackground on a worker thread, while onPostExecute calls the listener on
 * the main thread. onPostExecute uses the listener without a null check, so
 * setOnDownloadAuthorizerHelperListener has to be called before
 * isDownloadAuthorizedWithContentPackageID.
 */
package com.ixtazo.minolix_sdk.old.api.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.ixtazo.minolix_sdk.exposed.model.DownloadType;
import com.ixtazo.minolix_sdk.old.api.model.error.TWApiException;
import com.ixtazo.minolix_sdk.old.api.parser.DownloadAuthorizerParser;
import com.ixtazo.minolix_sdk.old.data.database.helper.ContentPackageHelper;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackage;

public class TWDownloadAuthorizerHelper {

	private static final String TAG = "DownloadAuthorizerHelper";

	public static final String PAYMENT_SUBSCRIPTION = "Subscription";

	public static final String PAYMENT_FREE = "Free";

	public static final String PAYMENT_INAPP = "InApp";

	public static final String PAYMENT_INAPP_SUBSCRIPTION = "InAppSubscription";

	private final Context mContext;

	private onDownloadAuthorizerHelperListener listener;

	private final DownloadType downloadType;

	public TWDownloadAuthorizerHelper(Context context, DownloadType xdownloadType) {
		mContext = context;
		downloadType = xdownloadType;
	}

	public void setOnDownloadAuthorizerHelperListener(onDownloadAuthorizerHelperListener mListener) {
		listener = mListener;
	}

	/**
	 * The package must exist, since it is dereferenced straight away. A price that parses to 0
	 * forces Free whatever the caller passed: "0.00" gives Free. Otherwise, a caller-supplied Free
	 * is replaced by the package's own method, so a price of "2.99" with a package method of InApp
	 * sends InApp. An unparseable price is caught, and the caller's method is kept.
	 */
	public void isDownloadAuthorizedWithContentPackageID(int contentPackageID, String paymentMethod) {
		ContentPackage ContentPackage = ContentPackageHelper.contentPackageForContentPackageId(contentPackageID, mContext);
		try {
			if (ContentPackage.getContentPackagePrice() != null && Float.valueOf(ContentPackage.getContentPackagePrice()) == 0) {
				paymentMethod = PAYMENT_FREE;
			} else if (ContentPackage.getPaymentMethod() != null && PAYMENT_FREE.equals(paymentMethod)) {
				paymentMethod = ContentPackage.getPaymentMethod();
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// From this entry point, the payment reference and confirmation reference are always null.
		new CheckRequestDownloadTask().execute(new DownloadAuthorizerParams[] { new DownloadAuthorizerParams(contentPackageID, paymentMethod, null, null, downloadType) });
	}

	private class CheckRequestDownloadTask extends AsyncTask<DownloadAuthorizerParams, Void, Boolean> {

		TWApiException mException;

		@Override
		protected Boolean doInBackground(DownloadAuthorizerParams... params) {
			try {
				final DownloadAuthorizerParams param = params[0];
				final int contentPackageID = param.contentPackageID;
				final String paymentMethod = param.paymentMethod;
				final DownloadType downloadType = param.downloadType;
				final String paymentReference = param.paymentReference;
				final String paymentConfirmationReference = param.paymentConfirmationReference;
				DownloadAuthorizerParser downloadAuthorizerParser = new DownloadAuthorizerParser(mContext);
				// Only InApp carries the two payment references into the request. Every other
				// method is sent with both set to null.
				if (paymentMethod.equals(PAYMENT_INAPP)) {
					return downloadAuthorizerParser.authorize(new DownloadAuthorizerParams(contentPackageID, paymentMethod, paymentReference, paymentConfirmationReference, downloadType));
				} else {
					return downloadAuthorizerParser.authorize(new DownloadAuthorizerParams(contentPackageID, paymentMethod, null, null, downloadType));
				}
			} catch (TWApiException e) {
				// The exception is kept on the task so that onPostExecute, on the main thread, can
				// hand it to the listener. The null return marks failure.
				mException = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Success requires both no stored exception and a true result. A false result from the
			// parser still reaches onApiException, but with a null exception.
			if ((mException == null) && (result)) {
				listener.onAuthorizeDidSucceed();
			} else {
				listener.onApiException(mException);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Callback contract: exactly one of the two methods is called per authorization request.
	 */
	public abstract static class onDownloadAuthorizerHelperListener {

		public abstract void onAuthorizeDidSucceed();

		public abstract void onApiException(TWApiException ex);
	}

	/**
	 * Immutable value object that carries one authorization request into
	 * DownloadAuthorizerParser.authorize.
	 */
	public static class DownloadAuthorizerParams {

		public final int contentPackageID;

		public final String paymentMethod;

		public final String paymentReference;

		public final String paymentConfirmationReference;

		public final DownloadType downloadType;

		public DownloadAuthorizerParams(int contentPackageID, String paymentMethod, String paymentReference, String paymentConfirmationReference, DownloadType downloadType) {
			this.contentPackageID = contentPackageID;
			this.paymentMethod = paymentMethod;
			this.paymentReference = paymentReference;
			this.paymentConfirmationReference = paymentConfirmationReference;
			this.downloadType = downloadType ;
		}
	}
}
