/*
 * A MainActivity is set up before each test and torn down after it, and screenshots are written as
 * real bitmaps under external storage. The InotifyFileObserver shadow records every FileObserver,
 * and its closeWrite hands a CLOSE_WRITE for a written file to those watching the file's folder.
 * After that the main looper is idled so the screen's popup can appear, and the popup is read back
 * as the application shadow's latest PopupWindow. Share requests are captured in the SentToWeChat
 * shadow's SENT list, which is cleared before each test.
 */
package com.nornenor.chome;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.FileObserver;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.nornenor.chome.wxapi.WXEntryActivityTest.SentToWeChat;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowFileObserver;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.List;

import static com.nornenor.chome.SignInTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * BaseActivity's screenshot sharing on the screen in front (the feature list): a screenshot written into a watched
 * folder opens the share popup with the picture, and its buttons share it through WeChat.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mm.opensdk.openapi",
        shadows = {ScreenshotShareTest.InotifyFileObserver.class, SentToWeChat.class})
public class ScreenshotShareTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> screen;

    /**
     * Robolectric's FileObserver shadow watches with a WatchService, which reports creation but not inotify's
     * CLOSE_WRITE (the screenshot is complete), and keeps one inotify instance open per observer for good (a user
     * may hold 128). This one also delivers the CLOSE_WRITE of a written file to the observers watching its folder,
     * on their own thread as the system does, and closes its WatchService when the test ends.
     */
    @Implements(FileObserver.class)
    public static class InotifyFileObserver extends ShadowFileObserver {
        /**
         * Every observer built while the test runs, watching or not; guarded by its own monitor
         * because closeWrite and the resetter read it while constructors may add to it.
         */
        private static final List<InotifyFileObserver> ALL = new ArrayList<>();
        /**
         * Robolectric injects the FileObserver this shadow belongs to, so closeWrite can call
         * onEvent on the real object.
         */
        @RealObject
        FileObserver real;
        private String path;
        /**
         * Volatile because start/stopWatching write the flag and closeWrite, possibly on another
         * thread, reads it.
         */
        private volatile boolean watching;

        @Implementation
        @Override
        protected void __constructor__(String path, int mask) {
            super.__constructor__(path, mask);
            // Stored as an absolute path so the comparison with a file's absolute parent folder in
            // closeWrite matches however the path was given.
            this.path = new File(path).getAbsolutePath();
            synchronized (ALL) {
                ALL.add(this);
            }
        }

        @Implementation
        @Override
        protected synchronized void startWatching() throws IOException {
            super.startWatching();
            // Set only once the superclass has started; stopWatching clears it before stopping, so
            // closeWrite picks only observers in between.
            watching = true;
        }

        @Implementation
        @Override
        protected void stopWatching() {
            watching = false;
            super.stopWatching();
        }

        /** The file is written and closed: tell the observers of its folder. */
        static void closeWrite(File file) throws InterruptedException {
            List<Thread> threads = new ArrayList<>();
            // Matching observers are gathered under the lock but run after it is released, so an
            // onEvent that builds another FileObserver does not wait on ALL while this thread
            // joins.
            synchronized (ALL) {
                for (InotifyFileObserver observer : ALL) {
                    // Only the direct parent folder counts: an observer on DCIM/Screenshots gets
                    // DCIM/Screenshots/a.png but not a file in a subfolder of it.
                    if (observer.watching && observer.path.equals(file.getParentFile().getAbsolutePath())) {
                        threads.add(new Thread(() -> observer.real.onEvent(FileObserver.CLOSE_WRITE, file.getName())));
                    }
                }
            }
            for (Thread thread : threads) {
                thread.start();
                // Each thread is joined before the next starts, so events arrive one at a time and
                // every onEvent has returned by the time closeWrite does.
                thread.join();
            }
        }

        @Resetter
        public static void reset() throws Exception {
            // The superclass keeps its WatchService in a private field, reached here by
            // reflection; clearing the list then leaves the next test with no observers from this
            // one.
            Field field = ShadowFileObserver.class.getDeclaredField("watchService");
            field.setAccessible(true);
            synchronized (ALL) {
                for (InotifyFileObserver observer : ALL) {
                    ((WatchService) field.get(observer)).close();
                }
                ALL.clear();
            }
        }
    }

    @Before
    public void setUp() {
        SentToWeChat.SENT.clear();
        // setup() runs create, start and resume, so the feature list is the screen in front when
        // the screenshots are written.
        screen = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        // The screen leaves through pause and stop before destroy, the order a real screen goes
        // through.
        screen.pause().stop().destroy();
    }

    @Test
    public void aNewScreenshotOpensTheSharePopupWithThePictureOncePerPath() throws Exception {
        File shot = screenshot("DCIM/Screenshots/Screenshot_1.png", Color.RED);
        PopupWindow popup = popupFor(shot);
        ImageView picture = popup.getContentView().findViewById(R.id.share_image);
        // waitUntil polls for up to 5 s, idling the main looper each round, until a bitmap
        // drawable is set.
        waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        // The centre pixel is compared exactly because this screenshot is PNG, which keeps its
        // colours.
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

        // the same path again (a second close of the file) opens nothing new
        InotifyFileObserver.closeWrite(shot);
        ShadowLooper.idleMainLooper();
        assertSame(popup, shadowOf(app).getLatestPopupWindow());

        // each image kind in either folder opens its own
        for (String name : new String[]{"Pictures/Screenshots/b.jpg", "DCIM/Screenshots/c.gif", "Pictures/Screenshots/d.jpeg"}) {
            // The .jpg and .jpeg files hold JPEG and the .gif PNG bytes (see screenshot); each new
            // path must open a popup other than the one before it.
            PopupWindow previous = shadowOf(app).getLatestPopupWindow();
            assertNotSame(previous, popupFor(screenshot(name, Color.BLUE)));
        }
    }

    @Test
    public void friendAndMomentsShareThePictureThroughWeChat() throws Exception {
        PopupWindow popup = popupFor(screenshot("DCIM/Screenshots/Screenshot_2.png", Color.GREEN));
        // The button with id weixin goes first and friend second; the scene checks below expect
        // WXSceneSession from the first and WXSceneTimeline from the second.
        popup.getContentView().findViewById(R.id.weixin).performClick();
        // The popup closes on the click itself, while the send is awaited with waitUntil.
        assertFalse(popup.isShowing());
        waitUntil(() -> SentToWeChat.SENT.size() == 1);

        popup = popupFor(screenshot("Pictures/Screenshots/Screenshot_3.png", Color.BLUE));
        popup.getContentView().findViewById(R.id.friend).performClick();
        waitUntil(() -> SentToWeChat.SENT.size() == 2);

        SendMessageToWX.Req friend = (SendMessageToWX.Req) SentToWeChat.SENT.get(0);
        SendMessageToWX.Req moments = (SendMessageToWX.Req) SentToWeChat.SENT.get(1);
        assertEquals(SendMessageToWX.Req.WXSceneSession, friend.scene);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
        // A different colour per screenshot ties each request to its own picture.
        assertColour(Color.GREEN, friend);
        assertColour(Color.BLUE, moments);
    }

    @Test
    public void otherFilesAndStoppedScreensOpenNothing() throws Exception {
        // A .txt file in a watched folder also gets CLOSE_WRITE, but no popup may follow.
        InotifyFileObserver.closeWrite(screenshot("DCIM/Screenshots/notes.txt", Color.RED));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getLatestPopupWindow());

        screen.pause().stop();
        InotifyFileObserver.closeWrite(screenshot("DCIM/Screenshots/Screenshot_4.png", Color.RED));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getLatestPopupWindow());
        // Resuming brings the screen back to the state that tearDown's pause().stop().destroy()
        // expects.
        screen.start().resume();
    }

    @Test
    public void theMaskAndCancelCloseThePopup() throws Exception {
        PopupWindow popup = popupFor(screenshot("DCIM/Screenshots/Screenshot_5.png", Color.RED));
        popup.getContentView().findViewById(R.id.rl_profile_share_mask).performClick();
        assertFalse(popup.isShowing());

        popup = popupFor(screenshot("DCIM/Screenshots/Screenshot_6.png", Color.RED));
        popup.getContentView().findViewById(R.id.cancel).performClick();
        assertFalse(popup.isShowing());
        assertTrue(SentToWeChat.SENT.isEmpty());
    }

    private PopupWindow popupFor(File shot) throws InterruptedException {
        InotifyFileObserver.closeWrite(shot);
        ShadowLooper.idleMainLooper();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // getLatestPopupWindow is null until some popup has been created, so a missing popup fails
        // here with a NullPointerException.
        assertTrue(popup.isShowing());
        return popup;
    }

    /** A screenshot as the system writes it: a picture of one colour under external storage. */
    private static File screenshot(String name, int color) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // 90x160 px, filled with one colour, so any pixel checked, such as the centre, has that
        // colour.
        Bitmap bitmap = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // CompressFormat has no GIF encoder, so .gif names get PNG bytes, and every name not
            // ending in .png or .gif, such as .jpg, .jpeg or .txt, gets JPEG.
            bitmap.compress(name.endsWith(".png") || name.endsWith(".gif") ? Bitmap.CompressFormat.PNG
                    : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** The picture that the request carries (the SDK stores it compressed) is the screenshot's colour. */
    private static void assertColour(int expected, SendMessageToWX.Req req) {
        byte[] data = ((WXImageObject) req.message.mediaObject).imageData;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        int actual = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Each channel may differ by up to 7 because compression shifts colours slightly: for
        // GREEN (0, 255, 0), a decoded (3, 250, 2) passes.
        assertTrue(Math.abs(Color.red(expected) - Color.red(actual)) < 8
                && Math.abs(Color.green(expected) - Color.green(actual)) < 8
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8);
    }
}
