package com.nornenor.chome;

import java.io.FileInputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.MockWebServer;

/**
 * Test servers on this machine. The hosts that the code names resolve here (src/test/resources/net/hosts, given to
 * the test JVM by the pom), and the test JVM trusts the certificate of src/test/resources/net/local.p12.
 */
public final class LocalServer {
    private LocalServer() {
    }

    /** An HTTPS server on port 443, for a coded https:// address. */
    public static MockWebServer https() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("src/test/resources/net/local.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        MockWebServer server = new MockWebServer();
        server.useHttps(context.getSocketFactory(), false);
        server.start(443);
        return server;
    }

    /** A plain HTTP server for the backend setting (Const.Config.getPath()), which points at it. */
    public static MockWebServer backend() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        System.setProperty("chome.backend", "http://127.0.0.1:" + server.getPort());
        return server;
    }
}
