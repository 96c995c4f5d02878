/*
 * Draws a keyboard built from switchable key layouts (KeyView models) and turns touches into key
 * events for a KeyboardListener. setModelList makes the first model current, and selectModel or
 * resetModel switch between models. Drawing needs a current model; touches are ignored until both
 * a model and a listener are set. onDraw paints the background and each key's shadow, stroke, fill
 * and label or icon. It draws straight onto a hardware canvas, or into an offscreen bitmap that is
 * then copied. Press, move, release and cancel update currentKey and previousKey and notify the
 * listener, while RepeatHandler repeats the held delete key.
 */
package com.lorvatix.mobile.sipkeyboard.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.lorvatix.mobile.util.FrameClock;
import com.lorvatix.mobile.util.TextMetrics;
import com.lorvatix.mobile.util.WeakHandler;
import com.lorvatix.mobile.sipkeyboard.DisplayMode;
import com.lorvatix.mobile.sipkeyboard.drawable.KeyDrawables;
import com.lorvatix.mobile.sipkeyboard.key.BaseKey;
import com.lorvatix.mobile.sipkeyboard.key.CharKey;
import com.lorvatix.mobile.sipkeyboard.key.ControlKey;
import com.lorvatix.mobile.sipkeyboard.key.KeyCode;
import com.lorvatix.mobile.sipkeyboard.key.KeyGroup;
import com.lorvatix.mobile.sipkeyboard.key.KeyType;
import com.lorvatix.mobile.sipkeyboard.key.KeyView;

@SuppressWarnings("FieldCanBeLocal")
public class KeyboardView extends View {

    /**
     * System long-press delay in milliseconds; the delete key waits this long before its first
     * repeat.
     */
    private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();

    /**
     * System interval between repeats, used by RepeatHandler after the first one.
     */
    private static final int keyRepeatDelay = ViewConfiguration.getKeyRepeatDelay();

    /**
     * All layouts the view can switch between; index 0 is the one setModelList and resetModel make
     * current.
     */
    private KeyView[] modelList;

    private KeyView currentModel;

    private Paint paint;

    private KeyboardListener listener;

    /**
     * Offscreen bitmap for software drawing; prepareBuffer recreates it when the view size
     * changes, and it is recycled on detach.
     */
    private Bitmap buffer;

    private RepeatHandler handler;

    /*按下的键*/
    private BaseKey currentKey;

    /*上一个按下的键*/
    private BaseKey previousKey;

    private DisplayMode displayMode = DisplayMode.LIGHT;

    /**
     * Draws into buffer on the software path; releaseBuffer detaches it before the bitmap is
     * recycled.
     */
    private Canvas bufferCanvas = new Canvas();

    /**
     * Scratch rectangle shared by the clip, shadow, stroke and fill steps; each step overwrites it
     * before use.
     */
    private RectF rect = new RectF();

    /**
     * Time since the last press; the up handler compares it with 16 ms to decide whether to delay
     * the release.
     */
    private final FrameClock clock = new FrameClock();

    private final AccessibilityManager accessibilityManager;

    /**
     * Tint that the cached colorFilter was built for; null until the first label is drawn.
     */
    private Integer lastTint = null;

    private ColorMatrixColorFilter colorFilter;

    /**
     * 口令键盘构造函数
     *
     * @param context      上下文
     * @param displayMode  显示模式
     */
    public KeyboardView(Context context, DisplayMode displayMode) {
        super(context);
        // initPaint also turns off forced dark mode on Android 10 and later, so key colors are
        // drawn as given.
        this.initPaint();
        this.initHandler();
        this.displayMode = displayMode;
        // Used by the touch-exploration check in onHoverEvent.
        this.accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    /**
     * 绘制按键
     *
     * @param canvas Canvas
     */
    private void drawKeys(Canvas canvas) {
        // The background is repainted only when the model reports it needs a redraw; keys are
        // drawn every time.
        if (currentModel.needsRedraw()) {
            drawBackground(canvas);
            drawForeground(canvas);
        }
        drawAllKeys(canvas);
    }

    /**
     * 绘制普通键Key
     *
     * @param canvas Canvas
     * @param key    key
     */
    private void drawIconKey(Canvas canvas, ControlKey key) {
        // A label takes precedence; the icon is drawn only for keys without one.
        String labelText = key.getLabel();
        if (labelText != null) {
            drawKeyLabel(canvas, key, labelText);
        } else {
            // Any type other than Normal selects the pressed icon.
            String icon = key.getType() == KeyType.Normal ? key.getNormalIconName() : key.getPressedIconName();
            double scaleX = key.getHeight() / 84.0;
            double scaleY = key.getHeight() / 84.0;
            Drawable drawable = KeyDrawables.loadDrawable(getContext(), icon, scaleX, scaleY, displayMode);
            int w = drawable.getBounds().width();
            int h = drawable.getBounds().height();
            // Centres the icon in the key; e.g. a key at x 10 that is 100 wide, with a 40-wide
            // icon, gives dx = 10 + 30 = 40.
            float dx = (float) (key.getX() + (key.getWidth() - w) / 2);
            float dy = (float) (key.getY() + (key.getHeight() - h) / 2);
            // The translation is undone right after drawing so later keys are not shifted.
            canvas.translate(dx, dy);
            drawable.draw(canvas);
            canvas.translate(-dx, -dy);
        }
    }

    /**
     * 绘制字符（特殊键）Key
     *
     * @param canvas Canvas
     * @param key    key
     */
    private void drawSpecialKey(Canvas canvas, CharKey key) {
        // The model supplies the text shown on a character key.
        final String charLabel = currentModel.getCharLabel(key);
        drawKeyLabel(canvas, key, charLabel);
    }

    /**
     * 裁剪key
     *
     * @param canvas Canvas
     * @param key    key
     */
    private void clipToKey(Canvas canvas, BaseKey key) {
        // Widens the clip by stroke width plus shadow offset so the shadow and stroke drawn next
        // are not cut off; e.g. stroke 2 with offsets (3, -4) gives margins 5 and 6.
        if (currentModel != null && key != null) {
            final int offsetX = (int) key.getStrokeWidth() + Math.abs((int) key.getShadowOffsets()[0]);
            final int offsetY = (int) key.getStrokeWidth() + Math.abs((int) key.getShadowOffsets()[1]);
            rect.left = (float) key.getX() - offsetX;
            rect.top = (float) key.getY() - offsetY;
            rect.right = (float) (key.getX() + key.getWidth() + offsetX * 2);
            rect.bottom = (float) (key.getY() + key.getHeight() + offsetY * 2);
            canvas.clipRect(rect);
        }
    }

    /**
     * 绘制key的Label
     *
     * @param canvas  Canvas
     * @param key     key
     * @param content 绘制的内容
     */
    private void drawKeyLabel(Canvas canvas, BaseKey key, String content) {
        if (content == null) {
            return;
        }
        // Any type other than Normal uses the pressed text color, matching the fill chosen in
        // drawKeyFill.
        int textColor;
        if (key.getType() == KeyType.Normal) {
            textColor = key.getNormalTextColor();
        } else {
            textColor = key.getPressedTextColor();
        }
        paint.setColor(textColor);
        applyTint(paint, textColor);
        paint.setTypeface(key.getTypeface());
        paint.setTextSize((float) key.getTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        float h = TextMetrics.measureHeight(paint, content);
        // x is the key's horizontal centre, used with CENTER alignment; y adds half the text
        // height to the vertical centre, e.g. a key at y 0 that is 80 high with 20-pixel text gets
        // a baseline at 50.
        float x = (float) (key.getX() + key.getWidth() / 2.0);
        float y = (float) (key.getY() + key.getHeight() / 2.0 + h / 2.0f);
        canvas.drawText(content, x, y, paint);
        // Cleared so the tint does not carry over to the shadow, stroke and fill drawn with the
        // same paint for the next key.
        paint.setColorFilter(null);
    }

    /**
     * 对Paint应用颜色
     *
     * @param paint Paint
     * @param color 颜色
     */
    private void applyTint(Paint paint, int color) {
        // The filter is rebuilt only when the tint changes; otherwise the cached one is reused.
        // The paint was just set to the same color, so nonzero channels scale by 1 and zero
        // channels by 0.
        if (lastTint == null || lastTint != color) {
            //create color matrix
            lastTint = color;
            int[] colors = splitArgb(color);
            int[] paintColor = splitArgb(paint.getColor());

            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setScale(
                    paintColor[1] == 0 ? 0 : (float) colors[1] / (float) paintColor[1],
                    paintColor[2] == 0 ? 0 : (float) colors[2] / (float) paintColor[2],
                    paintColor[3] == 0 ? 0 : (float) colors[3] / (float) paintColor[3],
                    paintColor[0] == 0 ? 0 : (float) colors[0] / (float) paintColor[0]);
            colorFilter = new ColorMatrixColorFilter(colorMatrix);
        }
        paint.setColorFilter(colorFilter);
    }

    /**
     * 将颜色拆分为ARGB分量
     *
     * @param color 颜色
     */
    private int[] splitArgb(int color) {
        // Order is alpha, red, green, blue; the mask removes bits the signed shift copies, so
        // 0xFF000000 gives alpha 255 rather than -1.
        int a = color >> 24 & 0xff;
        int r = color >> 16 & 0xff;
        int g = color >> 8 & 0xff;
        int b = color & 0xff;
        return new int[]{a, r, g, b};
    }

    /**
     * onPress监听
     *
     * @param me MotionEvent
     */
    private void onPress(MotionEvent me) {
        // The clock resets before any early return, so the release delay is measured from every
        // down event.
        clock.reset();

        if (listener == null) {
            return;
        }

        // 点击到的键
        BaseKey key = currentModel.getKeyAt(me.getX(), me.getY());
        // A second finger landing while a key is held is ignored, as is a touch outside every key.
        if (currentKey != null || key == null) {
            return;
        }

        // Both fields start equal; onMove later shifts the old key into previousKey.
        previousKey = key;
        currentKey = key;

        listener.onKeyDown(currentKey);

        // 如果是删除键，长按发送repeat
        if (currentKey.getCode() == KeyCode.DELETE && !isExplorationActive()) {
            // The first repeat fires after the long-press timeout; RepeatHandler then requeues
            // itself until a move to another key, a release or a cancel removes the message.
            handler.sendEmptyMessageDelayed(RepeatHandler.REPEAT_WHAT, longPressTimeout);
        }
    }

    /**
     * 是否是可探索模式
     *
     * @return 是否是可探索模式
     */
    private boolean isExplorationActive() {
        // Fixed to false, so the delete repeat is always scheduled, onHoverEvent never turns hover
        // into touch, and accessibility events are marked disabled.
        return false;
    }

    /**
     * 绘制背景
     *
     * @param canvas Canvas
     */
    private void drawBackground(Canvas canvas) {
        if (currentModel != null) {
            // Fills the whole canvas with the model's color, covering earlier pixels before the
            // keys are drawn on top.
            canvas.drawColor(currentModel.getBackgroundColor());
        }
    }

    /**
     * 绘制键盘前景
     *
     * @param canvas Canvas
     */
    private void drawForeground(Canvas canvas) {
    }

    /**
     * 绘制key阴影
     *
     * @param canvas Canvas
     * @param key    Key
     */
    private void drawKeyShadow(Canvas canvas, BaseKey key) {
        if (key == null) {
            return;
        }
        // 错误判断
        if (key.getShadowOffsets() == null || key.getShadowOffsets().length != 2) {
            return;
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(key.getShadowColor());

        // The key rectangle, moved by the offsets and grown by the stroke width on each side, so
        // the shadow shows past the stroke on the offset side.
        rect.left = (float) (key.getX() + key.getShadowOffsets()[0] - key.getStrokeWidth());
        rect.right = (float) (key.getX() + key.getWidth() + key.getShadowOffsets()[0] + key.getStrokeWidth());
        rect.top = (float) (key.getY() + key.getShadowOffsets()[1] - key.getStrokeWidth());
        rect.bottom = (float) (key.getY() + key.getHeight() + key.getShadowOffsets()[1] + key.getStrokeWidth());
        canvas.drawRoundRect(rect, (float) key.getCornerRadius(), (float) key.getCornerRadius(), paint);
    }

    /**
     * onMove监听
     *
     * @param me an instance MotionEvent
     */
    private void onMove(MotionEvent me) {
        // Moves count only while a key is held.
        if (listener == null || currentKey == null) {
            return;
        }
        BaseKey key = currentModel.getKeyAt(me.getX(), me.getY());
        // Sliding onto another key cancels a pending delete repeat and reports the old and new
        // key; moving within the same key or off all keys changes nothing.
        if (key != null && key != currentKey) {
            handler.removeMessages(RepeatHandler.REPEAT_WHAT);
            previousKey = currentKey;
            currentKey = key;
            listener.onKeyMove(previousKey, currentKey);
        }
    }

    private void drawKeyStroke(Canvas canvas, BaseKey key) {
        if (key == null) {
            return;
        }
        // 描述边框
        rect.left = (float) (key.getX() - key.getStrokeWidth() * 0.5);
        rect.right = (float) (key.getX() + key.getWidth() + key.getStrokeWidth() * 0.5);
        rect.top = (float) (key.getY() - key.getStrokeWidth() * 0.5);
        rect.bottom = (float) (key.getY() + key.getHeight() + key.getStrokeWidth() * 0.5);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(key.getStrokeColor());
        paint.setStrokeWidth((float) key.getStrokeWidth());
        canvas.drawRoundRect(rect, (float) key.getCornerRadius(), (float) key.getCornerRadius(), paint);
    }

    /**
     * onRelease监听
     *
     * @param me an instance of MotionEvent
     */
    private void onRelease(MotionEvent me) {
        if (listener != null && currentKey != null) {
            listener.onKeyUp(currentKey);
        }
        // Both fields are cleared even without a listener, so the next press is accepted.
        previousKey = null;
        currentKey = null;
    }

    /**
     * 绘制所有键
     *
     * @param canvas Canvas
     */
    private void drawAllKeys(Canvas canvas) {
        if (currentModel == null) {
            return;
        }
        // 绘制键盘
        for (BaseKey key : currentModel.getKeys()) {
            // Save and restore keep each key's clip from limiting the next key; the order shadow,
            // stroke, fill, content puts the fill over the inner shadow and the label or icon on
            // top.
            canvas.save();
            /*裁剪键*/
            clipToKey(canvas, key);
            //绘制阴影
            drawKeyShadow(canvas, key);
            //绘制边框
            drawKeyStroke(canvas, key);
            //绘制背景色
            drawKeyFill(canvas, key);
            //绘制前景色
            drawKey(canvas, key);
            canvas.restore();
        }
    }

    /**
     * 绘制key颜色（背景和前景）
     *
     * @param canvas Canvas
     * @param key    key
     */
    private void drawKeyFill(Canvas canvas, BaseKey key) {
        if (key == null) {
            return;
        }
        rect.left = (float) key.getX();
        rect.right = (float) (key.getX() + key.getWidth());
        rect.top = (float) key.getY();
        rect.bottom = (float) (key.getY() + key.getHeight());

        paint.setStyle(Paint.Style.FILL);
        // Any type other than Normal is filled with the pressed color.
        if (key.getType() == KeyType.Normal) {
            paint.setColor(key.getNormalFill());
        } else {
            paint.setColor(key.getPressedFill());
        }
        canvas.drawRoundRect(rect, (float) key.getCornerRadius(), (float) key.getCornerRadius(), paint);
    }

    /**
     * onCancel监听
     *
     * @param me an instance of MotionEvent
     */
    private void onCancel(MotionEvent me) {
        // The repeat stops first; the key fields are cleared only when a listener received the
        // cancel.
        handler.removeMessages(RepeatHandler.REPEAT_WHAT);
        if (listener != null && currentKey != null) {
            listener.onKeyCancel(currentKey);
            previousKey = null;
            currentKey = null;
        }
    }

    /**
     * 初始化handler
     */
    private void initHandler() {
        this.handler = new RepeatHandler(this);
    }

    /**
     * 绘制Key
     *
     * @param canvas Canvas
     * @param key    key
     */
    private void drawKey(Canvas canvas, BaseKey key) {
        // Keys that are not CharKey are cast to ControlKey, so every key must be one of the two.
        if (key instanceof CharKey) {
            drawSpecialKey(canvas, (CharKey) key);
        } else {
            drawIconKey(canvas, (ControlKey) key);
        }
    }

    /**
     * 是否buffer
     *
     * @return true:有效
     */
    private boolean prepareBuffer() {
        // Returns false while a dimension is zero, since no bitmap can be created; a buffer of the
        // current size is kept and any other is replaced.
        int height = getHeight();
        int width = getWidth();
        if (height == 0 || width == 0) {
            return false;
        }

        if (buffer != null && buffer.getWidth() == width && buffer.getHeight() == height) {
            return true;
        }

        releaseBuffer();
        buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        return true;
    }

    /**
     * 释放Buffer
     */
    private void releaseBuffer() {
        // The bitmap is detached from the canvas before it is recycled; on Android 4.0 and later
        // only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            bufferCanvas.setBitmap(null);
        }
        bufferCanvas.setMatrix(null);
        if (buffer != null) {
            buffer.recycle();
            buffer = null;
        }
    }

    /**
     * 初始化Paint
     */
    void initPaint() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setForceDarkAllowed(false);
        }
        paint = new Paint();
        // Anti-aliasing smooths rounded key corners and text edges.
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * 选择Model
     *
     * @param modelId 模型的id
     */
    public void selectModel(int modelId) {
        // Does nothing before setModelList, when the id is already current, or when no model has
        // that id.
        if (modelList == null || currentModel == null || currentModel.getId() == modelId) {
            return;
        }
        for (int i = 0; i < modelList.length; i++) {
            if (modelList[i].getId() == modelId) {
                // The chosen model is activated before it becomes current and the view redraws.
                modelList[i].activate();
                currentModel = modelList[i];
                invalidateView();
                return;
            }
        }
    }

    /**
     * 刷新View
     */
    public void invalidateView() {
        // invalidate must run on the UI thread; other threads post the redraw to the main looper
        // instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /**
     * 重置为首选Model
     */
    public void resetModel() {
        if (modelList == null || modelList.length == 0) {
            return;
        }
        // Already on the first model: no reactivation and no redraw.
        if (currentModel.getId() == modelList[0].getId()) {
            return;
        }
        // Needs a current model, which setModelList sets for any non-empty list.
        currentModel = modelList[0];
        currentModel.activate();
        invalidateView();
    }

    /**
     * 获取当前Model
     *
     * @return KeyView 当前选择的Model
     */
    public KeyView getCurrentModel() {
        return currentModel;
    }

    /**
     * 获取model类型
     *
     * @return 类型
     */
    public KeyGroup getModelType() {
        if (currentModel != null) {
            return currentModel.getGroup();
        }
        return null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseBuffer();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Hardware canvases are drawn directly each frame; software canvases go through the
        // offscreen buffer.
        boolean hardwareAccelerated = canvas.isHardwareAccelerated();

        if (hardwareAccelerated) {
            drawKeys(canvas);
        } else {
            // The model is activated and the buffer rebound when a redraw is needed or no buffer
            // exists yet; prepareBuffer returns false while the view has no size.
            if (currentModel.needsRedraw() || buffer == null) {
                //激活View
                currentModel.activate();
                if (prepareBuffer()) {
                    bufferCanvas.setBitmap(buffer);
                }
            }
            drawKeys(bufferCanvas);
            // The finished buffer is copied to the screen at the origin with no paint.
            canvas.drawBitmap(buffer, 0, 0, null);
            currentModel.getKeys().clear();
        }
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        // Only single-pointer hover under touch exploration is rewritten: enter becomes down, move
        // stays move, exit becomes up, then onTouchEvent handles it. Returning true consumes every
        // other hover event.
        if (isExplorationActive() && accessibilityManager.isTouchExplorationEnabled() &&
                event.getPointerCount() == 1) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_HOVER_ENTER:
                    event.setAction(MotionEvent.ACTION_DOWN);
                    break;
                case MotionEvent.ACTION_HOVER_MOVE:
                    event.setAction(MotionEvent.ACTION_MOVE);
                    break;
                case MotionEvent.ACTION_HOVER_EXIT:
                    event.setAction(MotionEvent.ACTION_UP);
                    break;
            }
            return onTouchEvent(event);
        }
        return true;
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Follows isExplorationActive, so the event is marked disabled.
        event.setEnabled(isExplorationActive());
        event.setClassName(getClass().getName());
        event.setPackageName(getContext().getPackageName());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Once a model is set, the view's size comes from it, not from the parent's measure
        // specs; before that the default measurement from those specs stands.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (currentModel != null) {
            // The model's floating-point size is truncated, e.g. 360.7 becomes 360.
            setMeasuredDimension((int) currentModel.getWidth(), (int) currentModel.getHeight());
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent me) {
        // Returning false for a down event means the rest of that gesture is not delivered to this
        // view.
        if (currentModel == null || listener == null) {
            return false;
        }

        switch (me.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onPress(me);
                return true;
            // A second finger also goes through onPress, which ignores it while a key is held.
            case MotionEvent.ACTION_POINTER_DOWN:
                onPress(me);
                return true;
            case MotionEvent.ACTION_MOVE:
                onMove(me);
                return true;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // Any pending delete repeat stops when a finger lifts.
                handler.removeMessages(RepeatHandler.REPEAT_WHAT);
                if (listener != null && currentKey != null) {
                    // A release within 16 ms of the press is postponed by 16 ms, e.g. a 5 ms tap
                    // reaches onKeyUp about 21 ms after the down.
                    long interval = clock.elapsed();
                    if (interval < 16) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // onRelease does not read the captured event, so reusing it later
                                // has no effect on the result.
                                onRelease(me);
                            }
                        }, 16);
                    } else {
                        onRelease(me);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                onCancel(me);
                return true;
            default:
                // Other actions fall back to the default View handling.
                return super.onTouchEvent(me);
        }
    }

    /**
     * 设置键盘监听器
     *
     * @param listener an instance of @KeyboardListener
     */
    public void setListener(KeyboardListener listener) {
        // onTouchEvent ignores every event while no listener is set.
        this.listener = listener;
    }

    public void setModelList(KeyView[] modelList) {
        this.modelList = modelList;
        // A null or empty list leaves the current model as it was; otherwise the first model
        // becomes current, and the software path of onDraw activates it.
        if (modelList != null && modelList.length > 0) {
            currentModel = modelList[0];
            invalidateView();
        }
    }

    /**
     * Delivers the delete-key repeat: each message reports the held key and queues the next one
     * after keyRepeatDelay, so repeats go on until the message is removed.
     */
    private static class RepeatHandler extends WeakHandler<KeyboardView> {


        /**
         * Create a handler instance.
         *
         * @param target An instance of {@link KeyboardView}
         */
        RepeatHandler(KeyboardView target) {
            super(target);
        }

        /**
         * Message id shared by the scheduling and removal calls in the view.
         */
        static final int REPEAT_WHAT = 111;

        @Override
        protected void handleMessage(Message msg, KeyboardView view) {
            // With no listener the message is dropped and none is requeued, which ends the repeat
            // chain.
            if (msg.what == REPEAT_WHAT && view.listener != null) {
                view.listener.onKeyRepeat(view.currentKey);
                sendEmptyMessageDelayed(REPEAT_WHAT, keyRepeatDelay);
            }
        }
    }
}
