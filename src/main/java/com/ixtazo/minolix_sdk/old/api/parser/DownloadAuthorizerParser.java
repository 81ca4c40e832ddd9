/*
 * Requests download authorization from the session service and applies the result locally.
 * authorize builds a JSON POST body from the caller's parameters and the stored content package,
 * sends it to Request_Download, and on success updates the package's payment method and order id,
 * may send a SupportedNumeo request, and saves download and order preferences. Server error
 * statuses, a refused download and malformed JSON all surface as TWApiException; a missing Context
 * or a null response gives false.
 */
package com.ixtazo.minolix_sdk.old.api.parser;

import android.content.Context;
import android.util.Log;

import com.ixtazo.minolix_sdk.exposed.ReplicaReaderConfigurator;
import com.ixtazo.minolix_sdk.exposed.model.DownloadType;
import com.ixtazo.minolix_sdk.old.api.TWApiClient;
import com.ixtazo.minolix_sdk.old.api.helper.TWDownloadAuthorizerHelper;
import com.ixtazo.minolix_sdk.old.api.helper.TWLoginHelper;
import com.ixtazo.minolix_sdk.old.api.model.SupportedNumeo;
import com.ixtazo.minolix_sdk.old.api.model.error.TWApiException;
import com.ixtazo.minolix_sdk.old.data.database.helper.ContentPackageHelper;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackage;
import com.ixtazo.minolix_sdk.old.data.preferences.helper.TWPreferencesHelper;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadAuthorizerParser {

	private static final String TAG = "DownloadAuthorizer";
	private final Context mContext;

	public DownloadAuthorizerParser(Context context) {
		super();
		mContext = context;
	}

	/**
	 * Returns true only after the preferences are written; paymentMethod must be non-null, since
	 * equals is called on it directly.
	 */
	public boolean authorize(TWDownloadAuthorizerHelper.DownloadAuthorizerParams downloadAuthorizerParams) throws TWApiException {
		// Without a Context no client or database lookup can be made, so the call reports failure
		// instead of throwing.
		if (mContext == null) {
			return false;
		}
		TWApiClient twApiClient = new TWApiClient(mContext);

		try {
			int cpId = downloadAuthorizerParams.contentPackageID;
			String paymentMethod = downloadAuthorizerParams.paymentMethod;
			String paymentReference = downloadAuthorizerParams.paymentReference;
			String paymentConfirmationReference = downloadAuthorizerParams.paymentConfirmationReference;
			DownloadType downloadType = downloadAuthorizerParams.downloadType;

			JSONObject jsonObject = twApiClient.getDefaultJsonPostObject();
			// Returns null when the package is not stored locally; the later uses check for that
			// or run only when a non-null format already implies it.
			ContentPackage contentPackage = ContentPackageHelper.contentPackageForContentPackageId(cpId, mContext);

			// Free and Subscription match case-sensitively while InApp ignores case; any other
			// method adds no branch fields, only PaymentMethod, ContentPackageId and DownloadType
			// below.
			if (paymentMethod.equals("Free")) {
				jsonObject.put("OrderId", "0");
			} else if (paymentMethod.equals("Subscription")) {
				jsonObject.put("SubscriptionId", TWLoginHelper.getSubscriptionID(mContext));
			} else if (paymentMethod.equalsIgnoreCase("InApp")) {
				if(paymentReference != null)
					jsonObject.put("PaymentReference", paymentReference);
				if(paymentConfirmationReference != null)
					jsonObject.put("PaymentConfirmationReference", paymentConfirmationReference);
				// An order id of 0 counts as none, so OrderId is sent only when a stored package
				// carries a nonzero one.
				if (contentPackage != null && contentPackage.getOrderId() != 0) {
					jsonObject.put("OrderId", contentPackage.getOrderId());
				}
				jsonObject.put("SubscriptionType", "GOOGLE");
			}
			// A payment method already stored on the package takes precedence over the one passed
			// in.
			if (contentPackage != null && contentPackage.getPaymentMethod() != null) {
				jsonObject.put("PaymentMethod", contentPackage.getPaymentMethod());
			} else {
				jsonObject.put("PaymentMethod", paymentMethod);
			}
			jsonObject.put("ContentPackageId", String.valueOf(cpId));
			jsonObject.put("DownloadType", TWApiClient.getDownloadType(downloadType));

			JSONObject json = twApiClient.execute(ReplicaReaderConfigurator.getInstance().getReplicaApiConfiguration().getApiUrl(),
					"Session/SessionService.svc/json/Request_Download", jsonObject);
			Log.d(TAG, "jsonResult " + json);
			if (json != null && json instanceof JSONObject) {
				String status = json.getString("Status");
				String customMessage = null;
				// Both spellings success and succes, in any case, count as success; anything else
				// throws with the server's StatusMessage and, when present, its
				// CustomStatusMessage.
				if (!status.equalsIgnoreCase("success") && !status.equalsIgnoreCase("succes")) {
					if(json.has("CustomStatusMessage")){
						customMessage = json.getString("CustomStatusMessage");
					}
					throw new TWApiException(json.getString("StatusMessage"), customMessage);
				} else {
					String downloadStatus = json.getString("DownloadStatus");

					// A refused download logs the user out before throwing, so the caller sees
					// both a logged-out state and the exception.
					if (downloadStatus.equalsIgnoreCase("refused")) {
						TWLoginHelper.logoutUser(mContext);
						throw new TWApiException("download refused");
					} else {
						if (contentPackage != null) {
							if (contentPackage.getPaymentMethod() != paymentMethod)
								contentPackage.setPaymentMethod(paymentMethod);

							if (contentPackage.getOrderId() != json.getInt("OrderID"))
								contentPackage.setOrderId(json.getInt("OrderID"));
						}

						SupportedNumeo.Type type = null;
						// A package missing from the database has no format, so type stays null.
						String contentPackageFormat = contentPackage != null ? contentPackage.getContentPackageFormat() : null;

						if ("Extra".equals(contentPackageFormat) || "ExtraSubscription".equals(contentPackageFormat) || "ExtraFree".equals(contentPackageFormat)) {
							type = null;
						}else if("Daily".equals(contentPackageFormat)){
							type = SupportedNumeo.Type.DAILY;
						}else if("Weekend".equals(contentPackageFormat)){
							type = SupportedNumeo.Type.WEEKEND;
						}else if("Sunday".equals(contentPackageFormat)){
							type = SupportedNumeo.Type.SUNDAY;
						}

						boolean isLoggedIn = TWLoginHelper.isLoggedIn(mContext);

						int freeDownloads = TWPreferencesHelper.getIntvalue(mContext, "UD_NUMBER_FREE_DOWNLOADS");
						int numberCredits = TWPreferencesHelper.getIntvalue(mContext, "UD_NUMBER_CREDITS");
						String cpPrice = contentPackage != null ? contentPackage.getContentPackagePrice() : null;
						if (cpPrice == null || cpPrice.equals(""))
							cpPrice = "0";
						float price = Float.parseFloat(cpPrice);

						// type is only set when contentPackageFormat is non-null, which requires
						// contentPackage to exist, so the package is never null here.
						if (type != null) {
							SupportedNumeo supportedNumeo = SupportedNumeo.getLocalSupportedNumeo(mContext);

							String url = supportedNumeo.getUrl(type, URLEncoder.encode(contentPackage.getContentPackagePublicationDate().toString()));
							supportedNumeo.sendRequest(url);
						}

						// DownloadServer, OrderID and DownloadID must all be present; a missing
						// key raises JSONException, which becomes TWApiException below.
						String downloadServer = json.getString("DownloadServer");
						int orderID = json.getInt("OrderID");
						int downloadID = json.getInt("DownloadID");
						TWPreferencesHelper.setDownloadPrefs(mContext, downloadID, orderID, downloadStatus, downloadServer);
						TWPreferencesHelper.setOrderPrefs(mContext, cpId, orderID, paymentMethod);

						return true;
					}
				}

			} else {
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new TWApiException( e.getMessage());
		}
	}

}
