/*
 * Exercises how the bridge opens H5 modules. Opening a module fetches the module list, keeps it,
 * downloads and unpacks the module zip when the version changed or the files are missing, and then
 * makes the container load the module's page from the files dir. backend() serves the list and the
 * zip for ENV 2 from a MockWebServer whose dispatcher runs on its own thread. That thread records
 * each zip request in zipsAsked and reads the current version. openLoginAfterAnHour clears the
 * stored list time so each open fetches the list again.
 */
package com.nornenor.chome.common;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.nornenor.chome.LocalServer;
import com.nornenor.chome.MyApp;
import com.nornenor.chome.R;
import com.nornenor.chome.activity.WebviewNoTitleActivity;
import com.nornenor.chome.util.DownLoadZipUtil;
import com.nornenor.chome.util.ListMoudleInfoSaveUtil;
import com.nornenor.chome.util.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static com.nornenor.chome.SignInTest.resetEventBus;
import static com.nornenor.chome.SignInTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The H5 modules: the page opens a module (openModelPage / openpolicyModelPage), the module list is stored, the zip is
 * downloaded and unzipped when needed, and the container loads the module's page.
 */
@RunWith(RobolectricTestRunner.class)
public class H5JsModuleTest {
    /**
     * The file: URL of the hasl/H5 folder inside the app's files dir, where modules are unpacked
     * and loaded from.
     */
    private static final String H5 = "file:///data/data/com.nornenor.chome/files/hasl/H5/";
    private static final String LOGIN = "{\"type\":\"HAlogin\",\"url\":\"#/pages/login/index\"}";
    /**
     * The page expected for LOGIN: its module folder, then h5/index.html, then the url fragment
     * from the request.
     */
    private static final String LOGIN_PAGE = H5 + "HAlogin/h5/index.html#/pages/login/index";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Written by the server's dispatcher thread and read by the test thread, hence a copy-on-write
     * list.
     */
    private final List<String> zipsAsked = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the test changes it while the dispatcher thread reads it.
     */
    private volatile String version = "1";
    private ActivityController<WebviewNoTitleActivity> page;
    private WebView webView;
    private H5Js h5Js;
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        resetEventBus();
        SPUtils.getInstance("HAn").clear();
        // Null list times make the first open of each module fetch its list.
        MyApp.timeHAlogin = null;
        MyApp.timeHAsale = null;
        // The container starts on about:blank, so the first module page loaded can be told apart.
        page = Robolectric.buildActivity(WebviewNoTitleActivity.class, new Intent().putExtra("url", "about:blank")).setup();
        webView = page.get().findViewById(R.id.webview);
        h5Js = (H5Js) shadowOf(webView).getJavascriptInterface(WebviewNoTitleActivity.JS_NAME);
    }

    @After
    public void tearDown() throws Exception {
        page.pause().stop().destroy();
        if (server != null) {
            server.shutdown();
        }
        System.clearProperty("chome.backend");
        SPUtils.getInstance("HAn").clear();
        Const.ENV = 3;
    }

    /** A module zip: h5/index.html (with the text given) and a file in a folder. */
    public static byte[] moduleZip(String index) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("h5/"));
            zip.putNextEntry(new ZipEntry("h5/index.html"));
            zip.write(index.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("h5/static/app.js"));
            zip.write("app()".getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private void waitForPage(String url) throws InterruptedException {
        // Waits until the WebView has been told to load exactly this URL.
        waitUntil(() -> url.equals(shadowOf(webView).getLastLoadedUrl()));
    }

    private String text(String path) throws Exception {
        return new String(Files.readAllBytes(new File(app.getFilesDir(), path).toPath()), StandardCharsets.UTF_8);
    }

    /** The backend of ENV 2: the module list (HAlogin at `version`) and the zip, both on this machine. */
    private void backend() throws Exception {
        Const.ENV = 2;
        server = LocalServer.backend();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the list path gets the list; any other path is answered as the zip
                // download.
                if (request.getPath().equals("/test/api/v1/chome/app/system/query-all-module")) {
                    // code 1 with HAlogin at the current version, and a zip path on this same
                    // server.
                    return new MockResponse().setBody("{\"code\":1,\"data\":[{\"moduleCode\":\"HAlogin\",\"version\":"
                            + version + ",\"path\":\"" + server.url("/zip/HAlogin.zip") + "\"}]}");
                }
                // The index text is "v" plus the version, so the files on disk show which download
                // they came from.
                return zip(request, "v" + version);
            }
        });
    }

    private MockResponse zip(RecordedRequest request, String index) {
        zipsAsked.add(request.getPath());
        try {
            return new MockResponse().setBody(new Buffer().write(moduleZip(index)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Opens the login module with its list fetched again (as after an hour). */
    private void openLoginAfterAnHour() throws Exception {
        // Clearing the time makes the next open fetch the list, as happens once the stored time is
        // more than an hour old.
        MyApp.timeHAlogin = null;
        webView.loadUrl("about:blank");
        h5Js.openModelPage(LOGIN);
        waitForPage(LOGIN_PAGE);
    }

    @Test
    public void openModelPageStoresTheListDownloadsUnzipsAndLoadsThenLoadsWithoutDownload() throws Exception {
        backend();
        h5Js.openModelPage(LOGIN);
        waitForPage(LOGIN_PAGE);
        assertEquals("HAlogin", ListMoudleInfoSaveUtil.getDataList(Const.MOUDLE_INFO).get(0).getModuleCode());
        assertEquals("v1", text("hasl/H5/HAlogin/h5/index.html"));
        assertEquals("app()", text("hasl/H5/HAlogin/h5/static/app.js"));
        // The first open downloaded the zip exactly once.
        assertEquals(1, zipsAsked.size());

        // the list again, the same version, the files there
        openLoginAfterAnHour();
        // Same version and files already unpacked, so no second download.
        assertEquals(1, zipsAsked.size());
    }

    @Test
    public void aNewVersionOrMissingFilesDownloadAgain() throws Exception {
        backend();
        openLoginAfterAnHour();
        version = "2";
        openLoginAfterAnHour();
        assertEquals(2, zipsAsked.size());
        // The module's stored version is kept in "HAn" under its module code.
        assertEquals("2", SPUtils.getInstance("HAn").getString("HAlogin"));
        assertEquals("v2", text("hasl/H5/HAlogin/h5/index.html"));

        // The version is unchanged but the folder is gone, so the next open downloads the zip
        // again.
        DownLoadZipUtil.deletefile(new File(app.getFilesDir(), "hasl/H5/HAlogin"));
        openLoginAfterAnHour();
        assertEquals(3, zipsAsked.size());
        assertEquals("v2", text("hasl/H5/HAlogin/h5/index.html"));
    }

    @Test
    public void theAppsOwnListsOfEnv6And1OpenTheSaleModule() throws Exception {
        // For ENV 6 and 1 no list is requested from this server; every request is answered as the
        // zip.
        server = LocalServer.https();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return zip(request, "sale");
            }
        });
        for (int env : new int[]{6, 1}) {
            Const.ENV = env;
            // Reset for each environment so each open downloads afresh.
            MyApp.timeHAsale = null;
            SPUtils.getInstance("HAn").clear();
            webView.loadUrl("about:blank");
            h5Js.openpolicyModelPage("{\"type\":\"HAsale\",\"url\":\"#/pages/sale/index\"}");
            waitForPage(H5 + "HAsale/h5/index.html#/pages/sale/index");
        }
        // ENV 6 asks for the zip_wechat path and ENV 1 for the zip path, in that order.
        assertEquals("[/pages/chome/zip_wechat/HAsale.zip, /pages/chome/zip/HAsale.zip]", zipsAsked.toString());
        assertEquals("sale", text("hasl/H5/HAsale/h5/index.html"));
    }

    @Test
    public void isInAnHourHoldsOnlyForATimeOfTheLastHourToday() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        // Two hours ago and ten minutes ahead are both outside; thirty minutes ago is inside.
        assertFalse(H5Js.isInAnHour(format.format(new Date(now - 2 * 3600_000L))));
        assertFalse(H5Js.isInAnHour(format.format(new Date(now + 600_000L))));
        assertTrue(H5Js.isInAnHour(format.format(new Date(now - 1800_000L))));
    }

    @Test
    public void downloadReplacesTheOldModuleFolderAndAFailedDownloadLeavesNothing() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only /m.zip gets a zip; any other path answers 404.
                return request.getPath().equals("/m.zip") ? zip(request, "new") : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        File old = new File(app.getFilesDir(), "hasl/H5/HAclaims/h5/old.html");
        old.getParentFile().mkdirs();
        // A stale file in the old module folder, which the download must remove.
        new FileOutputStream(old).close();

        String zipUrl = server.url("/m.zip").toString();
        // The JSON gives the zip URL, the module folder name under hasl/H5, and the URL to load
        // once unpacked.
        DownLoadZipUtil.doDownLoadWork(app, download(zipUrl, "HAclaims", "file:///claims#/a"));
        waitForPage("file:///claims#/a");
        assertEquals("new", text("hasl/H5/HAclaims/h5/index.html"));
        assertEquals("app()", text("hasl/H5/HAclaims/h5/static/app.js"));
        assertFalse(old.exists());
        // The downloaded zip URL is now reported as unpacked.
        assertTrue(DownLoadZipUtil.isExistZipDeFile(zipUrl));

        String goneUrl = server.url("/gone.zip").toString();
        DownLoadZipUtil.doDownLoadWork(app, download(goneUrl, "HAvisit", "file:///visit#/a"));
        // Waits for the 404 request, then sleeps and idles the main looper so any load it posted
        // would already have run.
        waitUntil(() -> server.getRequestCount() == 2);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        // The failed download loaded nothing, left no folder and is not reported as unpacked.
        assertEquals("file:///claims#/a", shadowOf(webView).getLastLoadedUrl());
        assertFalse(new File(app.getFilesDir(), "hasl/H5/HAvisit").exists());
        assertFalse(DownLoadZipUtil.isExistZipDeFile(goneUrl));
    }

    private static JSONObject download(String moduleURL, String filePath, String url) {
        JSONObject json = new JSONObject();
        json.put("moduleURL", moduleURL);
        json.put("filePath", filePath);
        json.put("url", url);
        return json;
    }
}
