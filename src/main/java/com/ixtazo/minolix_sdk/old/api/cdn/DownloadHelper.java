/*
 * Builds a new Apache HttpClient on each call, with 5-second connect and read timeouts and its own
 * thread-safe connection manager for http and https.
 */
package com.ixtazo.minolix_sdk.old.api.cdn;

import com.ixtazo.minolix_sdk.old.api.model.error.TWApiException;
import com.ixtazo.minolix_sdk.old.api.ssl.TlsSniSocketFactory;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Helper for creating the http clients used for downloads
 */
public class DownloadHelper {

    /**
     * In milliseconds; applied to both the connection timeout and the socket read timeout.
     */
    private static final int TIMEOUT_INTERVAL = 5000;

    /**
     * Creates an http client
     */
    public static HttpClient createHttpClient() throws TWApiException {
        try {
            HttpParams params = new BasicHttpParams();

            HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_INTERVAL);
            HttpConnectionParams.setSoTimeout(params, TIMEOUT_INTERVAL);

            // A second parameter set carries the per-route limit of 25 connections and the
            // 8192-byte socket buffer. The connection manager is built from it, while setParams
            // later replaces the client's own parameters with the timeout set.
            HttpParams connectionParams = new BasicHttpParams();
            ConnPerRouteBean connPerRoute = new ConnPerRouteBean(25);
            ConnManagerParams.setMaxConnectionsPerRoute(connectionParams, connPerRoute);
            HttpConnectionParams.setSocketBufferSize(connectionParams, 8192);

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            // https on port 443 goes through TlsSniSocketFactory, while plain http on port 80 uses
            // the default plain socket factory.
            schemeRegistry.register(new Scheme("https", TlsSniSocketFactory.getSocketFactory(), 443));

            ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(connectionParams, schemeRegistry);
            DefaultHttpClient httpClient = new DefaultHttpClient(cm, connectionParams);
            httpClient.setParams(params);

            return httpClient;
        } catch (Exception e) {
            // Any setup failure is printed and turned into a TWApiException, so callers handle a
            // single exception type.
            e.printStackTrace();
            throw new TWApiException("failed to create httpclient.");
        }
    }

}
