/*
 * Gives a MockWebServer a self-signed certificate for the given host names, writes that
 * certificate into a temporary PKCS12 file and points the JVM trust store properties at it. The
 * constructor saves the old property values and close() restores them and deletes the file, so
 * nested instances must close in reverse order of creation.
 */
package com.ixtazo.minolix_sdk;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Puts a MockWebServer on https with a certificate for the given names, which the platform trust
 * store (javax.net.ssl.trustStore) holds until close(): clients that trust the platform trust it.
 * close() puts back the trust store settings there were before.
 */
public final class TrustedTls implements AutoCloseable {

    private static final String[] PROPERTIES = {"javax.net.ssl.trustStore", "javax.net.ssl.trustStoreType", "javax.net.ssl.trustStorePassword"};

    private final File trustStore;
    private final String[] previous = new String[PROPERTIES.length];

    public TrustedTls(MockWebServer server, String... names) throws Exception {
        HeldCertificate.Builder builder = new HeldCertificate.Builder();
        for (String name : names) {
            builder.addSubjectAlternativeName(name);
        }
        HeldCertificate certificate = builder.build();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // load(null, null) initialises an empty keystore; no entry can be set before it.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("local", certificate.certificate());
        trustStore = File.createTempFile("truststore", ".p12");
        try (FileOutputStream out = new FileOutputStream(trustStore)) {
            // The password written here must equal the trustStorePassword value set below.
            keyStore.store(out, "changeit".toCharArray());
        }
        String[] values = {trustStore.getPath(), "PKCS12", "changeit"};
        for (int i = 0; i < PROPERTIES.length; i++) {
            // Each old value is read before it is overwritten, so close() can put back exactly
            // what was there, including unset.
            previous[i] = System.getProperty(PROPERTIES[i]);
            System.setProperty(PROPERTIES[i], values[i]);
        }
    }

    @Override
    public void close() {
        for (int i = 0; i < PROPERTIES.length; i++) {
            if (previous[i] == null) {
                System.clearProperty(PROPERTIES[i]);
            } else {
                System.setProperty(PROPERTIES[i], previous[i]);
            }
        }
        trustStore.delete();
    }
}
