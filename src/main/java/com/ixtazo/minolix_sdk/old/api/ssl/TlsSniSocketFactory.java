/*
 * Provides TLS sockets for the legacy Apache HTTP client. connectSocket opens a plain socket with
 * the client's timeouts, then the layered createSocket wraps it in an SSLSocket that sends the
 * host name via SNI, requires the certificate to match that name, and completes the handshake
 * before returning. Every socket from one instance shares the trust setup built in the
 * constructor.
 */
package com.ixtazo.minolix_sdk.old.api.ssl;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Collections;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * HTTPS socket factory for the legacy Apache client that sends the host name (SNI) in the TLS
 * handshake and checks the server certificate against that host name.
 */
public class TlsSniSocketFactory implements LayeredSocketFactory {

    /**
     * Built once per instance from the default trust managers. No key managers are given, so no
     * client certificate is offered.
     */
    private final SSLSocketFactory sslSocketFactory;

    /**
     * Trusts the certificates of the platform's trust store as it is when the factory is made.
     */
    public TlsSniSocketFactory() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("No TLS available", e);
        }
    }

    public static TlsSniSocketFactory getSocketFactory() {
        return new TlsSniSocketFactory();
    }

    @Override
    public Socket createSocket() throws IOException {
        return new Socket();
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException {
        // A socket passed in by the client is reused, and a null one is replaced by a fresh
        // unconnected socket.
        Socket plain = sock != null ? sock : createSocket();
        // Binds only when a local address or a positive port is given. A null address binds the
        // wildcard, and a negative port becomes 0, which means any free port.
        if (localAddress != null || localPort > 0) {
            plain.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
        }
        // The handshake later reads through this socket, so this read timeout also bounds the
        // handshake.
        plain.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
        plain.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
        // autoClose true: closing the returned SSL socket also closes this plain socket.
        return createSocket(plain, host, port, true);
    }

    @Override
    public boolean isSecure(Socket sock) {
        return sock instanceof SSLSocket;
    }

    @Override
    public Socket createSocket(Socket plain, String host, int port, boolean autoClose) throws IOException {
        SSLSocket ssl = (SSLSocket) sslSocketFactory.createSocket(plain, host, port, autoClose);
        SSLParameters parameters = ssl.getSSLParameters();
        // the handshake checks the certificate against the host name
        parameters.setEndpointIdentificationAlgorithm("HTTPS");
        // SNI carries host names only, not address literals
        if (!host.matches("[0-9.]+") && !host.contains(":")) {
            parameters.setServerNames(Collections.singletonList(new SNIHostName(host)));
        }
        ssl.setSSLParameters(parameters);
        // A certificate or host-name mismatch surfaces here as an IOException, not on the first
        // read or write.
        ssl.startHandshake();
        return ssl;
    }
}
