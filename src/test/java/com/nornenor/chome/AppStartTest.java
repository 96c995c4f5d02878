/*
 * Boots the application under Robolectric and resolves the package's launcher intent to its
 * activity class. It drives that activity through setup, then measures and lays out its window at
 * a fixed 1080x1920 px. The laid-out view tree is walked for visible texts, which are printed and
 * must include the feature list's first entry. The same tree is then drawn into a bitmap and saved
 * as a PNG.
 */
package com.nornenor.chome;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * Starts the app as a tap on its icon does: MyApp, then the launcher activity of the manifest. Prints the texts on
 * the screen and writes a picture of it to target/screen-main.png. The README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void iconTapStartsMyAppAndTheFeatureList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApp);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher component comes from the manifest; asSubclass throws ClassCastException if
        // that class is not a MainActivity.
        MainActivity activity = (MainActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(MainActivity.class), launch)
                .setup().get();
        // Runs the work that setup posted to the main looper, so the texts read below are those
        // the screen shows after it.
        ShadowLooper.idleMainLooper();

        View root = activity.getWindow().getDecorView();
        // Views get sizes and positions only from measure and layout; without them the text walk
        // and the drawing would see an unsized tree.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (String text : texts) {
            System.out.println("screen: " + text);
        }
        assertTrue(texts.contains("功能1:一键登录"));

        // Real pixels come from the NATIVE graphics mode declared on the class.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen-main.png");
        // The relative path resolves against the test's working directory, and FileOutputStream
        // fails if that folder is missing; PNG ignores the quality argument.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is INVISIBLE or GONE is skipped together with all its children, so texts
        // hidden by a parent are not collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
