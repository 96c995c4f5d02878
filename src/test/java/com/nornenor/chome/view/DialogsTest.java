/*
 * Robolectric tests that build each dialog on a plain Activity, click its buttons through
 * findViewById and check visibility, cancelability and whether it stays open. Every listener
 * writes to the shared calls list, so one assertion at the end checks which callbacks ran and in
 * what order. Two further tests check the scroll area's height cap and that MyDialog and
 * DialogUtil show their loading GIF.
 */
package com.nornenor.chome.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.nornenor.chome.R;
import com.nornenor.chome.common.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own activity and an empty
     * calls list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<>();

    private final TipDialog.TipSureListener tipListener = new TipDialog.TipSureListener() {
        public void onSure() { calls.add("sure"); }
        public void onCancel() { calls.add("cancel"); }
        public void onFinish() { calls.add("finish"); }
    };

    @Test
    public void tipDialogCancelableClosesOnSureNotCancelableOnlyByUngrade() {
        // With a cancel title of "" and true, the dialog can be cancelled, shows its cancel button
        // and has no ungrade view at all.
        TipDialog cancelable = new TipDialog(activity, "提示", "内容", "", true).setSureListener(tipListener);
        cancelable.show();
        assertTrue(shadowOf(cancelable).isCancelable());
        assertEquals(View.VISIBLE, cancelable.findViewById(R.id.tip_cancel).getVisibility());
        assertNull(cancelable.findViewById(R.id.ungrade));
        cancelable.findViewById(R.id.tip_sure).performClick();
        assertFalse(cancelable.isShowing());
        // The dialog is shown again because the sure click above dismissed it.
        cancelable.show();
        cancelable.findViewById(R.id.tip_cancel).performClick();
        assertFalse(cancelable.isShowing());

        // The update form cannot be cancelled and hides its cancel button.
        TipDialog update = new TipDialog(activity, "新版本", "内容", false, "升级").setSureListener(tipListener);
        update.show();
        assertFalse(shadowOf(update).isCancelable());
        assertEquals(View.GONE, update.findViewById(R.id.tip_cancel).getVisibility());
        // Sure still reaches the listener here but leaves the dialog open; only the ungrade view
        // closes it, reporting finish.
        update.findViewById(R.id.tip_sure).performClick();
        assertTrue(update.isShowing());
        update.findViewById(R.id.ungrade).performClick();
        assertFalse(update.isShowing());
        // sure and cancel come from the first dialog, then sure and finish from the update dialog.
        assertEquals("[sure, cancel, sure, finish]", calls.toString());
    }

    @Test
    public void tipDialogEditKeepsOpenUntilSomethingIsTyped() {
        TipDialogEdit dialog = new TipDialogEdit(activity, "提示", "", false).setSureListener(new TipDialogEdit.TipSureListener() {
            public void onSure(String text, EditText editText) { calls.add(text); }
            public void onCancel() { calls.add("cancel"); }
        });
        dialog.show();
        // With an empty field the click neither closes the dialog nor calls onSure, which is why
        // calls ends up holding only the number.
        dialog.findViewById(R.id.tip_sure).performClick();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_message)).setText("13800000000");
        dialog.findViewById(R.id.tip_sure).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[13800000000]", calls.toString());
    }

    @Test
    public void privacyDialogLinksTellTheTwoAgreementsApart() {
        TipPrivacyDialog dialog = new TipPrivacyDialog(activity).setSureListener(new TipPrivacyDialog.TipSureListener() {
            public void onSure() { calls.add("sure"); }
            public void onCancel() { calls.add("cancel"); }
            public void onUrl(String title, String url, String which) { calls.add(which + " " + title + " " + url); }
        });
        dialog.show();
        TextView content = dialog.findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        // Spans are visited in text order; the linked text is recorded before each click so every
        // onUrl entry follows the words it belongs to.
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            calls.add(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
            link.onClick(content);
        }
        dialog.findViewById(R.id.tip_sure).performClick();
        // Both links pass the same title and URL constants, so only the "1" or "2" argument tells
        // the two agreements apart.
        assertEquals("[《星禾服务协议》, 1 " + Const.HAEJ_AGREEMENT1 + " " + Const.HAEJ_AGREEMENT
                + ", 《隐私政策》, 2 " + Const.HAEJ_AGREEMENT1 + " " + Const.HAEJ_AGREEMENT + ", sure]", calls.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void nestedScrollViewKeepsWithinItsMaxHeight() {
        // The dialog is never shown; its content view is already in place, so its views can be
        // found and measured directly.
        TipPrivacyDialog dialog = new TipPrivacyDialog(activity);
        TextView content = dialog.findViewById(R.id.tv_content);
        // The text view's parent is the scroll view whose height is capped.
        View scroll = (View) content.getParent();
        int max = activity.getResources().getDimensionPixelSize(R.dimen.dialog_content_max_height);
        int width = View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY);
        // AT_MOST 5000 leaves far more room than the cap, so any clamp comes from the view itself.
        int height = View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST);
        content.setText("短");
        scroll.measure(width, height);
        assertTrue(scroll.getMeasuredHeight() < max);
        // 300 copies of a two-character line with a newline, far taller than the cap, so the
        // measured height must equal the cap exactly.
        content.setText(new String(new char[300]).replace("\0", "一行\n"));
        scroll.measure(width, height);
        assertEquals(max, scroll.getMeasuredHeight());
    }

    @Test
    public void haejDialogWithoutCancelTitleShowsOnlySure() {
        // An empty cancel title hides the cancel button, and the sure button shows the given text.
        HaejDialog dialog = new HaejDialog(activity, "提示", "消息", "", "", "好", true).setSureListener(new HaejDialog.TipSureListener() {
            public void onSure() { calls.add("sure"); }
            public void onCancel() { calls.add("cancel"); }
        });
        dialog.show();
        assertEquals(View.GONE, dialog.findViewById(R.id.tip_cancel).getVisibility());
        assertEquals("好", ((TextView) dialog.findViewById(R.id.tip_sure)).getText().toString());
        dialog.findViewById(R.id.tip_sure).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[sure]", calls.toString());
    }

    @Test
    public void myDialogShowsTheLoadingGifUntilProgressReachesMax() throws Exception {
        MyDialog myDialog = new MyDialog(activity, true, 0);
        myDialog.setMax(100);
        myDialog.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView gif = dialog.findViewById(R.id.imagin);
        // Glide loads the GIF asynchronously, so the loop runs main-looper tasks for up to about
        // five seconds until the drawable is a GifDrawable.
        for (int i = 0; i < 250 && !(gif.getDrawable() instanceof GifDrawable); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(gif.getDrawable() instanceof GifDrawable);
        // Progress below the max set above keeps the dialog open; reaching it, 100 of 100,
        // dismisses it.
        myDialog.setProgress(50);
        assertTrue(dialog.isShowing());
        myDialog.setProgress(100);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dialogUtilShowsTheLoadingGifView() {
        // The constructed instance is discarded; the static show call that follows relies on what
        // the constructor set up.
        new DialogUtil(activity);
        DialogUtil.showAlertDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GifView gif = dialog.findViewById(R.id.gif1);
        // Robolectric decodes no android.graphics.Movie: the view is drawn without one
        gif.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        gif.layout(0, 0, 64, 64);
        gif.draw(new Canvas(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)));
        assertTrue(dialog.isShowing());
        DialogUtil.dismissAlertDialog();
        assertFalse(dialog.isShowing());
    }
}
