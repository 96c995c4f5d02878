/*
 * Builds an SSLSocketFactory for mutual TLS from two BKS keystores in the app's assets.
 * Constants.isOnline picks the production or the development pair of client and trust store files,
 * along with their password. The client keystore feeds a KeyManagerFactory and the trust store a
 * TrustManagerFactory. Both then initialise one TLS SSLContext, whose socket factory is returned.
 * Any listed checked failure is logged and gives null, so callers must handle a null factory.
 */
package com.nornenor.chome.util;

import android.content.Context;

import com.nornenor.chome.common.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class SSLHelper {

    /**
     * Used as the algorithm name for both TrustManagerFactory and KeyManagerFactory; if the
     * platform lacks it, getInstance throws NoSuchAlgorithmException.
     */
    private static final String CERTIFICATE_STANDARD = "X509";
    private static final String PROTOCOL_TYPE = "TLS";
    /**
     * The asset files must be in this keystore format; if the provider does not support it,
     * KeyStore.getInstance throws KeyStoreException.
     */
    private static final String KEYSTORE_TYPE = "BKS";

    public static SSLSocketFactory getSSLCertification(Context context) {

        SSLSocketFactory sslSocketFactory = null;
        // 服务器端需要验证的客户端证书，其实就是客户端的keystore
        KeyStore keyStore;
        // 客户端信任的服务器端证书
        KeyStore trustStore;
        try {
            keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
            trustStore = KeyStore.getInstance(KEYSTORE_TYPE);

            String keyStoreFile = Constants.isOnline ? "client_pro.bks" : "client_dev.bks";
            String trustStoreFile = Constants.isOnline ? "server_pro.bks" : "server_dev.bks";
            // One password unlocks both stores and also the private key in kmf.init, so all three
            // must share it.
            String password = Constants.isOnline ? "YOUR_KEYSTORE_PASSWORD" : "YOUR_DEV_KEYSTORE_PASSWORD";

            // 读取证书
            InputStream ksIn = context.getAssets().open(keyStoreFile);
            InputStream tsIn = context.getAssets().open(trustStoreFile);

            // 加载证书
            keyStore.load(ksIn, password.toCharArray());
            // A wrong password or a damaged file fails here with IOException or
            // CertificateException, before any factory is built.
            trustStore.load(tsIn, password.toCharArray());
            // 关闭数据流，加载证书结束以后，就可以关闭数据流
            ksIn.close();
            tsIn.close();
            // 获取SSLContext对象
            SSLContext sslContext = SSLContext.getInstance(PROTOCOL_TYPE);
            // 获取TrustManagerFactory对象,这个是用来获取TrustManager对象的
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(CERTIFICATE_STANDARD);
            // 获取KeyManagerFactory对象，这个是用来获取KeyManager对象的
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(CERTIFICATE_STANDARD);
            // 初始化TrustManagerFactory，使用 KeyStore
            tmf.init(trustStore);
            // 初始化KeyManagerFactory，使用 KeyStore
            kmf.init(keyStore, password.toCharArray());
            // SSLContext 使用TrustManager和KeyManager数组进行初始化
            sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            // Reached only when every step above succeeded; otherwise sslSocketFactory stays null.
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (KeyStoreException e) {
            LogUtil.e("haslLogcat KeyStoreException" + e);
            e.printStackTrace();
        } catch (IOException e) {
            LogUtil.e("haslLogcat IOException" + e);
            e.printStackTrace();
        } catch (CertificateException e) {
            LogUtil.e("haslLogcat CertificateException" + e);
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e("haslLogcat NoSuchAlgorithmException" + e);
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            LogUtil.e("haslLogcat UnrecoverableKeyException" + e);
            e.printStackTrace();
        } catch (KeyManagementException e) {
            LogUtil.e("haslLogcat KeyManagementException" + e);
            e.printStackTrace();
        }

        // Null whenever one of the caught exceptions was thrown above.
        return sslSocketFactory;

    }

}
