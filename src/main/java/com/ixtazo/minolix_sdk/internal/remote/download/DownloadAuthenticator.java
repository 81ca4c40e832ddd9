/*
 * Obtains download authorization for one content package, choosing a path from the stored login
 * state. Anonymous users go straight to a free authorization, and users whose subscription type is
 * "GOOGLE" validate their in-app subscription. Other users validate a stored access token or,
 * without one, stored email and password. Every validation path catches its TWApiException and
 * retries as a free download, so authenticate() fails only when the free attempt also fails or the
 * first error was a 429.
 */
package com.ixtazo.minolix_sdk.internal.remote.download;

import android.content.Context;

import com.ixtazo.minolix_sdk.exposed.model.DownloadType;
import com.ixtazo.minolix_sdk.old.api.helper.TWDownloadAuthorizerHelper;
import com.ixtazo.minolix_sdk.old.api.helper.TWLoginHelper;
import com.ixtazo.minolix_sdk.old.api.model.error.TWApiException;
import com.ixtazo.minolix_sdk.old.api.parser.DownloadAuthorizerParser;
import com.ixtazo.minolix_sdk.old.api.parser.TWLoginHelperParser;
import com.ixtazo.minolix_sdk.old.data.database.helper.ContentPackageHelper;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackage;

import java.util.Objects;

public class DownloadAuthenticator {

    private static final String TAG = "DownloadAuthenticator";

    private final Context context;
    private final int contentPackageId;
    private final DownloadType downloadType;

    public DownloadAuthenticator(Context context, int contentPackageId, DownloadType downloadType) {
        this.context = context;
        this.contentPackageId = contentPackageId;
        this.downloadType = downloadType;
    }

    public void authenticate() throws TWApiException {
        if (!TWLoginHelper.isLoggedIn(context)) {
            checkFreeDownload(null);
        } else if (!"GOOGLE".equalsIgnoreCase(TWLoginHelper.getSubscriptionType(context))) {
            if (TWLoginHelper.getAccessToken() != null) {
                validateToken();
            } else {
                validateSubscription();
            }
        } else {
            validateInAppSubscription();
        }
    }

    private void checkFreeDownload(final TWApiException extraException) throws TWApiException {
        // A 429 from the first attempt is rethrown unchanged, with no free attempt.
        if (extraException != null && extraException.getStatusCode() == 429){
            throw extraException;
        } else {
            try {
                new DownloadAuthorizerParser(context).authorize(new TWDownloadAuthorizerHelper.DownloadAuthorizerParams(contentPackageId, "Free", null, null, downloadType));
            } catch (final Exception freeException) {
                // When both attempts fail, the messages are joined with a space; for example,
                // "expired" and "not free" give "expired not free".
                if (extraException != null) {
                    throw new TWApiException(extraException.getMessage() + " " + freeException.getMessage());
                } else {
                    throw new TWApiException(freeException.getMessage());
                }
            }
        }
    }

    private void validateToken() throws TWApiException {
        try {
            final String provider = TWLoginHelper.getAuthenticationProvider(context);
            new TWLoginHelperParser(context).validateToken(TWLoginHelper.getAccessToken(), provider, false, false);
            // requestDownloadForValidSubscription sits inside the try, so a refused authorization
            // also falls back to the free check.
            requestDownloadForValidSubscription();
        } catch (final TWApiException exc) {
            checkFreeDownload(exc);
        }
    }

    private void validateSubscription() throws TWApiException {
        try {
            final String email = TWLoginHelper.getEmail(context);
            final String password = TWLoginHelper.getPassword(context);
            final String provider = TWLoginHelper.getAuthenticationProvider(context);
            if (email != null && password != null) {
                new TWLoginHelperParser(context).validateUser(email, password, provider, false, false);
                requestDownloadForValidSubscription();
            } else {
                // Missing credentials raise an empty-message exception, which the catch below
                // turns into a free attempt; if that attempt fails, the combined message begins
                // with a space.
                throw new TWApiException("");
            }
        } catch (final TWApiException exc) {
            checkFreeDownload(exc);
        }
    }

    private void validateInAppSubscription() throws TWApiException {
        try {
            new TWLoginHelperParser(context).validateInAppSubscription();
            requestDownloadForValidSubscription();
        } catch (final TWApiException exc) {
            checkFreeDownload(exc);
        }
    }

    /**
     * Looks up the package through ContentPackageHelper to choose the payment method sent to
     * DownloadAuthorizerParser.
     */
    private void requestDownloadForValidSubscription() throws TWApiException {
        final ContentPackage contentPackage = ContentPackageHelper.contentPackageForContentPackageId(contentPackageId, context);
        String paymentMethod = "Subscription";
        try {
            String price = contentPackage.getContentPackagePrice();
            String contentPackagePaymentMethod = contentPackage.getPaymentMethod();
            // A price that parses to zero, such as "0" or "0.00", authorizes as Free, while "1.99"
            // keeps Subscription. A non-numeric price throws NumberFormatException, which is
            // printed and leaves Subscription.
            if (price != null && Float.valueOf(price) == 0.0f) {
                paymentMethod = "Free";
            } else if (contentPackagePaymentMethod != null && Objects.equals(paymentMethod, "Free")) {
                paymentMethod = contentPackage.getPaymentMethod();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        new DownloadAuthorizerParser(context).authorize(new TWDownloadAuthorizerHelper.DownloadAuthorizerParams(contentPackageId, paymentMethod, null, null, downloadType));
    }
}
