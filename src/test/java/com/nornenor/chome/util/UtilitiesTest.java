/*
 * Robolectric tests that drive the util classes against Android shadows and, for network code, a
 * local MockWebServer: version comparison, store-or-browser launch, encrypted preferences,
 * FileProvider URIs, picture compression and rotation, crash logging, client-certificate TLS and
 * two phone-number lookup clients. Tests share the static Constants.isOnline flag and the "HAn"
 * preferences, and tearDown restores or clears both. tearDown also shuts down any server a test
 * left in the server field. Network clients answer asynchronously, so each network test calls
 * waitFor to run main-looper tasks until the expected number of answers has arrived.
 */
package com.nornenor.chome.util;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.nornenor.chome.LocalServer;
import com.nornenor.chome.common.Const;
import com.nornenor.chome.common.Constants;
import com.quavenia.ui.utils.CommonUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Permission;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilitiesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, so tearDown can put the flag back after the TLS
     * test switches it between true and false.
     */
    private final boolean online = Constants.isOnline;
    /**
     * Tests that shut their own server set this back to null so tearDown does not shut it a second
     * time.
     */
    private MockWebServer server;

    @After
    public void tearDown() throws IOException {
        Constants.isOnline = online;
        if (server != null) {
            server.shutdown();
        }
        // Clears the encrypted token and plain values written here so they cannot leak into
        // another test.
        SPUtils.getInstance("HAn").clear();
    }

    @Test
    public void phoneUtilReadsTheVersionAndComparesVersions() {
        // The version name comes from the package info of the app as the test runner builds it.
        assertEquals("1.0", PhoneUtil.getVersion());
        // compareVersions is true only when the first version is strictly newer: "1.2.1" beats
        // "1.2", but "1.2.0" does not, so a missing part counts as zero.
        assertTrue(PhoneUtil.compareVersions("2.0.1", "2.0.0"));
        assertFalse(PhoneUtil.compareVersions("2.0.0", "2.1.0"));
        assertTrue(PhoneUtil.compareVersions("1.2.1", "1.2"));
        assertFalse(PhoneUtil.compareVersions("1.2.0", "1.2"));
        assertTrue(PhoneUtil.compareVersions("1.3", "1.2.9"));
        assertFalse(PhoneUtil.compareVersions("1.2", "1.2.1"));
        // An empty first version is never newer.
        assertFalse(PhoneUtil.compareVersions("", "1.0"));
        // Parts compare as numbers, not text: 10 > 9, so "1.10" is newer than "1.9".
        assertTrue(PhoneUtil.compareVersions1("1.10", "1.9"));
        assertFalse(PhoneUtil.compareVersions1("1.0", ""));
    }

    @Test
    public void marketUtilOpensTheStoreWhenItIsInstalledElseTheBrowser() {
        // With no store package installed, the call must fall back to a plain ACTION_VIEW of the
        // link with no target package.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String link = "https://a.app.qq.com/o/simple.jsp?pkgname=com.nornenor.chome";
        String store = "com.tencent.android.qqdownloader";
        MarketUtil.launchAppDetail(activity, link, store);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(link, browser.getDataString());
        assertNull(browser.getPackage());

        // Installing a package with the store's name in the shadow package manager is enough for
        // the store branch to be chosen.
        PackageInfo storeApp = new PackageInfo();
        storeApp.packageName = store;
        shadowOf(app.getPackageManager()).installPackage(storeApp);
        MarketUtil.launchAppDetail(activity, link, store);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.nornenor.chome", market.getDataString());
        assertEquals(store, market.getPackage());

        // A link without a pkgname parameter still goes to the browser unchanged, even though the
        // store is now installed.
        MarketUtil.launchAppDetail(activity, "https://download.example/chome.apk", store);
        assertEquals("https://download.example/chome.apk", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void spUtilsKeepsEncryptedValuesThatOnlyDecryptBack() throws Exception {
        SPUtils sp = SPUtils.getInstance("HAn");
        sp.putAndEncrypt(Const.HSAL_TOKEN, "jwt-123");
        String stored = sp.getString(Const.HSAL_TOKEN);
        // The raw stored value must not hold the plaintext anywhere.
        assertFalse(stored.contains("jwt-123"));
        assertEquals("jwt-123", sp.getStringAndDecrypt(Const.HSAL_TOKEN));
        // A key that was never stored decrypts to an empty string rather than throwing.
        assertEquals("", sp.getStringAndDecrypt("never stored"));
        sp.put("plain", "plain text");
        // Decrypting a value that was stored without putAndEncrypt throws, so callers must read
        // plain values with getString.
        try {
            sp.getStringAndDecrypt("plain");
            fail();
        } catch (RuntimeException expected) {
            // not something AesEncrypUtil made
        }
    }

    @Test
    public void providerUtilsNameGivesAFileUnderTheProvidersPathsAContentUri() {
        File file = new File(app.getFilesDir(), "hasl/H5/a.html");
        // The "files" segment is the path name the provider maps to getFilesDir(); the rest of the
        // file's relative path follows it unchanged.
        assertEquals("content://com.nornenor.chome.provider/files/hasl/H5/a.html",
                FileProvider.getUriForFile(app, ProviderUtil.getFileProviderName(app), file).toString());
    }

    @Test
    public void commonUtilMakesTheImageUriAndCompressesAPicture() throws Exception {
        Uri uri = CommonUtil.createImageUri(app);
        assertTrue(uri.toString().startsWith("content://media/external/images/media/"));
        // createImageUri inserts a MediaStore row; the last recorded insert holds the values it
        // used.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        ContentValues values = inserts.get(inserts.size() - 1).getContentValues();
        assertEquals("image/JPEG", values.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals(Environment.DIRECTORY_PICTURES, values.getAsString(MediaStore.Images.Media.RELATIVE_PATH));

        // Random pixels barely compress, so a 1600 by 1000 JPEG starts far above the limit and
        // forces the quality loop to step down.
        Bitmap photo = noise(1600, 1000);
        String dir = app.getCacheDir() + "/upload/";
        File small = CommonUtil.compressByQuality(photo, 90, 100, dir, "id.jpg", true);
        // The limit is given in kilobytes; the extra 1023 bytes accept any size that is still 100
        // KB when counted in whole kilobytes.
        assertTrue(small.length() <= 100 * 1024 + 1023);
        // With the last argument true the 1600-wide picture comes back 800 wide.
        assertEquals(800, decode(small).getWidth());
        // a limit it can't reach ends at the lowest quality, not below 0
        File smallest = CommonUtil.compressByQuality(noise(200, 200), 92, 0, dir, "noise.jpg", false);
        // With the last argument false the 200-wide picture keeps its width.
        assertEquals(200, decode(smallest).getWidth());
    }

    @Test
    public void commonUtilReadsThePictureDegreeAndRotates() throws Exception {
        File jpg = new File(app.getCacheDir(), "photo.jpg");
        // Compress writes a JPEG with no orientation tag, so the first read must give 0.
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            noise(40, 20).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        assertEquals(0, CommonUtil.readPictureDegree(jpg.getPath()));
        ExifInterface exif = new ExifInterface(jpg.getPath());
        // Setting ROTATE_90 through ExifInterface and saving is what readPictureDegree must turn
        // into 90.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        assertEquals(90, CommonUtil.readPictureDegree(jpg.getPath()));
        // A file that does not exist reads as 0 degrees instead of throwing.
        assertEquals(0, CommonUtil.readPictureDegree(new File(app.getCacheDir(), "missing.jpg").getPath()));

        // Rotating by 90 swaps the sides: 40 by 20 becomes 20 by 40.
        Bitmap turned = CommonUtil.rotateImageView(90, decode(jpg));
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());
    }

    @Test
    public void crashHandlerWritesTheCrashToTheLogFile() throws Exception {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The app installs itself as the default uncaught-exception handler, so the Application is
        // the handler.
        assertSame(app, handler);
        RuntimeException crash = new RuntimeException("boom");
        // The handler ends the process: Robolectric's killProcess does nothing, System.exit is refused here.
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check is allowed, so installing this manager changes nothing
            // except exits.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Putting the status in the message lets the test check that the handler exits
                // with 0.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Returns only by the SecurityException thrown from checkExit; if the handler never
            // tries to exit, fail() is reached.
            handler.uncaughtException(Thread.currentThread(), crash);
            fail();
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Removed in finally so the refusal to exit cannot outlive this test.
            System.setSecurityManager(null);
        }
        // After writing, the handler has released the shared writer.
        assertNull(CommonUtil.mWriter);
        File[] logs = new File(Environment.getExternalStorageDirectory(), "保险日志log").listFiles();
        String log = new String(Files.readAllBytes(logs[0].toPath()));
        // The expected trace is each frame followed by a newline, Base64-encoded with NO_WRAP so
        // the whole trace stays on one log line.
        StringBuilder trace = new StringBuilder();
        for (StackTraceElement element : crash.getStackTrace()) {
            trace.append(element).append('\n');
        }
        assertTrue(log.contains("Exception: Thread=" + Thread.currentThread().getName() + ", arg1=java.lang.RuntimeException: boom, "
                + Base64.encodeToString(trace.toString().getBytes(), Base64.NO_WRAP)));
    }

    @Test
    public void sslHelperOpensItsKeyStoresForMutualTls() throws Exception {
        // Runs once for each value of Constants.isOnline, since SSLHelper chooses its client key
        // store by that flag.
        for (boolean production : new boolean[]{true, false}) {
            Constants.isOnline = production;
            server = new MockWebServer();
            server.useHttps(testServerTls(), false);
            // The handshake fails unless SSLHelper presents a client certificate from its key
            // store.
            server.requireClientAuth();
            server.enqueue(new MockResponse().setBody("ok"));
            server.start();
            HttpsURLConnection connection = (HttpsURLConnection) new URL("https://localhost:" + server.getPort() + "/").openConnection();
            connection.setSSLSocketFactory(SSLHelper.getSSLCertification(app));
            try (InputStream in = connection.getInputStream()) {
                assertEquals("ok", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // The first peer certificate the server saw is the client's, and its CN tells which
            // key store was opened: "pro" for true, "dev" for false.
            X509Certificate client = (X509Certificate) server.takeRequest().getHandshake().peerCertificates().get(0);
            assertEquals("CN=chome client " + (production ? "pro" : "dev"), client.getSubjectX500Principal().getName());
            // Each round starts a fresh server; nulling the field stops tearDown from shutting it
            // again.
            server.shutdown();
            server = null;
        }
    }

    @Test
    public void phoneNumberNetSendsTheSignedRequestAndPassesTheAnswerOn() throws Exception {
        // Requests keep their real Host header while arriving at this local HTTPS server, which is
        // what lets the host be asserted below.
        server = LocalServer.https();
        server.enqueue(new MockResponse().setBody("{\"resultCode\":\"103000\",\"msisdn\":\"13800000000\"}"));
        List<String> answers = new ArrayList<>();
        PhoneNumberNet net = new PhoneNumberNet(app);
        net.setOnPhoneNumberListener(answers::add);
        net.getPhoneNumber("app-1", "secret", "token-1");
        waitFor(answers, 1);
        // PhoneNumberNet passes the response body to the listener unchanged.
        assertEquals("{\"resultCode\":\"103000\",\"msisdn\":\"13800000000\"}", answers.get(0));

        RecordedRequest request = server.takeRequest();
        assertEquals("POST oauth.baina.com /richinfo_oauth_interface/sdkInterface/v2/mobile",
                request.getMethod() + " " + request.getHeader("Host") + " " + request.getPath());
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("app-1", body.getString("appId"));
        assertEquals("token-1", body.getString("token"));
        // The sign is lowercase hex MD5 over appId, the timeStamp the client sent, token and then
        // key, so the test rebuilds it from the timeStamp in the body.
        assertEquals(hex("MD5", "appId=app-1&timeStamp=" + body.getString("timeStamp") + "&token=token-1&key=secret"), body.getString("sign"));
    }

    @Test
    public void tencentNetSendsTheSignedRequestAndTellsSuccessFromFailure() throws Exception {
        server = LocalServer.https();
        // Three answers, in order: result "0" with a mobile, a non-zero result with errmsg, and
        // result "0" with no other fields.
        server.enqueue(new MockResponse().setBody("{\"result\":\"0\",\"errmsg\":\"OK\",\"mobile\":\"13800000000\"}"));
        server.enqueue(new MockResponse().setBody("{\"result\":\"1016\",\"errmsg\":\"token expired\",\"mobile\":\"\"}"));
        server.enqueue(new MockResponse().setBody("{\"result\":\"0\"}"));
        List<String> answers = new ArrayList<>();
        PhoneNumberNetForTencent net = tencentNet(answers);
        for (int i = 1; i <= 3; i++) {
            net.getPhoneNumber("token-1", "CM");
            // Waiting after each call keeps the answers in the same order as the enqueued
            // responses.
            waitFor(answers, i);
        }
        // A zero result gives success with the mobile; any other result gives failure with errmsg;
        // a zero result with missing fields gives failure with the client's own message.
        assertEquals("[success 13800000000, failure token expired, failure 服务端返回数据异常]", answers.toString());

        RecordedRequest request = server.takeRequest();
        // random is chosen by the client, so it is read back from the request before the path and
        // signature can be checked.
        String random = request.getRequestUrl().queryParameter("random");
        assertEquals("yun.tim.qq.com /v5/rapidauth/validate?sdkappid=YOUR_SDK_APP_ID&random=" + random,
                request.getHeader("Host") + " " + request.getPath());
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("CM", body.getString("carrier"));
        assertEquals("token-1", body.getString("token"));
        // sig is lowercase hex SHA-256 over appkey, random and time, in that order, with time
        // taken from the request body.
        assertEquals(hex("SHA-256", "appkey=YOUR_APP_KEY&random=" + random + "&time=" + body.getString("time")), body.getString("sig"));
    }

    @Test
    public void phoneNumberNetsReportServerAndNetworkErrors() throws Exception {
        server = LocalServer.https();
        // One 500 response for each client; both clients share this server.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("busy"));
        server.enqueue(new MockResponse().setResponseCode(500).setBody("busy"));
        List<String> answers = new ArrayList<>();
        PhoneNumberNet net = new PhoneNumberNet(app);
        net.setOnPhoneNumberListener(answers::add);
        net.getPhoneNumber("app-1", "secret", "token-1");
        // For a non-2xx answer PhoneNumberNet hands the body on as-is, while the other client
        // reports it as a failure with the body.
        waitFor(answers, 1);
        tencentNet(answers).getPhoneNumber("token-1", "CM");
        waitFor(answers, 2);

        // nobody answers any more
        server.shutdown();
        server = null;
        // With the server gone the connection fails, and each client reports its own fixed
        // network-error text.
        net.getPhoneNumber("app-1", "secret", "token-1");
        waitFor(answers, 3);
        tencentNet(answers).getPhoneNumber("token-1", "CM");
        waitFor(answers, 4);
        assertEquals("[busy, failure busy, 网络错误, failure 网络异常]", answers.toString());
    }

    /**
     * Prefixes each answer with the callback that fired, so one list records both kind and order.
     */
    private PhoneNumberNetForTencent tencentNet(final List<String> answers) {
        PhoneNumberNetForTencent net = new PhoneNumberNetForTencent(app);
        net.setOnPhoneNumberListener(new PhoneNumberNetForTencent.OnPhoneNumberListener() {
            public void onPhoneNumberSuccess(String str) { answers.add("success " + str); }
            public void onPhoneNumberFailure(String str) { answers.add("failure " + str); }
        });
        return net;
    }

    /**
     * Server side of the mutual-TLS test: its key pair comes from the test resource server.p12,
     * loaded with the same password as the key manager.
     */
    private static SSLSocketFactory testServerTls() throws Exception {
        char[] password = "testpass".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = UtilitiesTest.class.getResourceAsStream("/ssl/server.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        // the test server takes any client certificate; the tests look at which one came
        TrustManager anyClient = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) { }
            public void checkServerTrusted(X509Certificate[] chain, String authType) { }
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        };
        SSLContext context = SSLContext.getInstance("TLS");
        // A null SecureRandom makes the context use its default source.
        context.init(keyManagers.getKeyManagers(), new TrustManager[]{anyClient}, null);
        return context.getSocketFactory();
    }

    /**
     * Seeded with 1, so every run gets the same pixels and the same JPEG sizes.
     */
    private static Bitmap noise(int width, int height) {
        int[] pixels = new int[width * height];
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            // Alpha is forced to opaque and the 24 colour bits are random.
            pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static Bitmap decode(File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static String hex(String algorithm, String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Masking with 0xff keeps each byte in 0 to 255, so it prints as exactly two lowercase hex
        // digits.
        for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * Tries up to 500 rounds of 20 ms, about ten seconds, running queued main-looper tasks each
     * round so callbacks posted to the main thread are delivered.
     */
    private static void waitFor(List<String> answers, int count) throws InterruptedException {
        for (int i = 0; i < 500 && answers.size() < count; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // The list itself is the failure message, so a timeout shows what did arrive.
        assertEquals(answers.toString(), count, answers.size());
    }
}
