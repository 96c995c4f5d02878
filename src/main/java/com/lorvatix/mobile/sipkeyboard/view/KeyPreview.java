/*
 * Shows a bubble preview of a pressed key. showPreview picks a left, right or center bubble from
 * the key's bubble alignment and scales it by the key's size against a 63 by 84 reference. It
 * stores the bubble, label and key, then requests a redraw. onDraw paints the bubble and draws the
 * label at the key's preview point, scaled by the same factors. The bubble's bounds are exposed as
 * the preview width and height.
 */
package com.lorvatix.mobile.sipkeyboard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.lorvatix.mobile.util.TextMetrics;
import com.lorvatix.mobile.sipkeyboard.DisplayMode;
import com.lorvatix.mobile.sipkeyboard.drawable.KeyDrawables;
import com.lorvatix.mobile.sipkeyboard.key.BaseKey;

/**
 * 按键预览的View
 */
@SuppressWarnings("unused")
public class KeyPreview extends View {

    /**
     * Bubble from the latest successful showPreview; its bounds set previewWidth and
     * previewHeight.
     */
    private Drawable bubbleDrawable;

    private String previewText;

    /**
     * Key width over 63, reused in onDraw to scale the preview X; e.g. a 126-pixel-wide key gives
     * 2.0.
     */
    private double keyScaleX;

    private double keyScaleY;

    private BaseKey key;

    private int previewWidth;

    private int previewHeight;

    public KeyPreview(Context context) {
        this(context, null);
    }

    public KeyPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setForceDarkAllowed(false);
        }
    }

    /**
     * invalidate must run on the UI thread, so calls from other threads go through postInvalidate,
     * which schedules the redraw on the main looper.
     */
    private void refresh() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /**
     * Scales each channel of the paint's current color toward the target; onDraw sets the paint to
     * that same color first, so each nonzero channel scales by 1 and each zero channel by 0.
     */
    private void applyTint(Paint paint, int color) {
        int[] colors = splitArgb(color);
        int[] paintColor = splitArgb(paint.getColor());

        // 变换矩阵
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setScale(
                paintColor[1] == 0 ? 0 : colors[1] / paintColor[1],
                paintColor[2] == 0 ? 0 : colors[2] / paintColor[2],
                paintColor[3] == 0 ? 0 : colors[3] / paintColor[3],
                paintColor[0] == 0 ? 0 : colors[0] / paintColor[0]);

        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

    /**
     * Returns alpha, red, green, blue in that order; e.g. 0x80FF0000 gives {128, 255, 0, 0}, the
     * mask dropping the sign bits the shift copies.
     */
    private int[] splitArgb(int color) {
        int a = color >> 24 & 0xff;
        int r = color >> 16 & 0xff;
        int g = color >> 8 & 0xff;
        int b = color & 0xff;
        return new int[]{a, r, g, b};
    }

    /**
     * 显示键位预览
     *
     * @param key   键
     * @param label label
     * @param mode  displayMode
     */
    public void showPreview(BaseKey key, String label, DisplayMode mode) {
        String name = null;
        switch (key.getBubbleAlignment()) {
            case LEFT:
                name = "bubble_left";
                break;
            case RIGHT:
                name = "bubble_right";
                break;
            case CENTER:
                name = "bubble_center";
                break;
        }

        // Size relative to a 63 by 84 reference, so a 63 by 84 key loads the bubble at scale 1.0
        // on both axes.
        keyScaleX = key.getWidth() / 63.0;
        keyScaleY = key.getHeight() / 84.0;
        Drawable drawable = KeyDrawables.loadDrawable(getContext(), name, keyScaleX, keyScaleY, mode);
        // With no drawable, the earlier preview state is kept and no redraw is requested.
        if (drawable == null) {
            return;
        }

        this.previewWidth = drawable.getBounds().width();
        this.previewHeight = drawable.getBounds().height();
        this.bubbleDrawable = drawable;
        this.previewText = label;
        this.key = key;

        refresh();
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bubbleDrawable != null) {
            bubbleDrawable.draw(canvas);
        }

        // key is stored together with previewText in showPreview, so it is set whenever text is
        // present.
        if (previewText != null) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(key.getNormalTextColor());
            applyTint(paint, key.getNormalTextColor());
            paint.setTypeface(key.getPreviewTypeface());
            paint.setTextSize((int) key.getPreviewTextSize());
            float h = TextMetrics.measureHeight(paint, previewText);
            float x = (float) (key.getPreviewX() * keyScaleX);
            // Half the measured text height is added so the baseline places the glyphs roughly
            // centred on the scaled preview point.
            float y = (float) (key.getPreviewY() * keyScaleY) + h / 2;
            canvas.drawText(previewText, x, y, paint);
        }
    }
}
