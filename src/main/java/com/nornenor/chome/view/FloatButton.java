/*
 * Draggable floating button that sits on an activity's decor view, follows the finger while
 * dragged and, on release, snaps to the left or right edge, showing the side view for that edge.
 * onTouchEvent records the parent's size on press, moves the view by raw-coordinate deltas on
 * move, and clamps and snaps on release; show(Activity, params) applies the same clamp-and-snap
 * rules when the button is added. The last touch point is kept in MyApp.lastX and MyApp.lastY, and
 * the gif image view is static, so the most recently constructed button owns it. Subclasses supply
 * onClick.
 */
package com.nornenor.chome.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.nornenor.chome.MyApp;
import com.nornenor.chome.R;
import com.nornenor.chome.util.LogUtil;

/**
 * 悬浮按钮
 */
public abstract class FloatButton extends RelativeLayout implements View.OnClickListener {
    private FrameLayout flRoot;
    /**
     * Parent size captured on ACTION_DOWN; it stays 0 until the first press, which turns off both
     * dragging and the position reset in show.
     */
    private int parentWidth;
    private int parentHeight;
    /**
     * True while the current gesture counts as a drag; onTouchEvent returns it, so a drag is
     * consumed and a tap goes on to normal click handling.
     */
    private boolean isDrag;
    private Context activity;
    public void setXY() {
    }
    public static ImageView getImage() {
        return image;
    }
    private static FloatButton floatButton;
    private View left;
    private View right;
    private static ImageView image;
    public FloatButton(Context activity) {
        this(activity, null);
    }
    public FloatButton(Context activity, AttributeSet attrs) {
        this(activity, attrs, 0);
    }

    /**
     * Loads the have gif only when kefuHave is true, and false leaves the current image; a button
     * must already be constructed, since the image field is set there.
     */
    public static void  setImage(boolean kefuHave,Context context){
        if (kefuHave){
            Glide
                    .with(context)
                    .asGif()
                    .load(R.drawable.kefu_have)
                    .into(image);

        }
    }
    public static void  UpdateStateImage(boolean onff){
        Glide
                .with(MyApp.context)
                .asGif()
                .load(R.drawable.kefu_nohave)
                .into(image);
    }
    public FloatButton(Context activity, AttributeSet attrs, int defStyleAttr) {

        super(activity, attrs, defStyleAttr);
        // With a non-null root, inflate attaches the layout to this view and returns this view, so
        // view is the button itself and the lookups below search its children.
        View view = LayoutInflater.from(activity).inflate(R.layout.float_button, this);
        left = view.findViewById(R.id.left);
        right = view.findViewById(R.id.right);
        image=view.findViewById(R.id.image);
        Glide
                .with(this)
                .asGif()
                .load(R.drawable.kefu_nohave)
                .into(image);
        // Registers this as the click listener on the whole button; the subclass provides onClick.
        renderView(view);
    }

    public void show(Activity activity, FrameLayout.LayoutParams params) {
        LogUtil.e("haslLogcat" + " show");
        // The decor view is a FrameLayout, so params place the button over the whole window;
        // flRoot is kept so dismiss can remove it.
        flRoot = ((FrameLayout) activity.getWindow().getDecorView());
        setId(R.id.float_button);
        flRoot.addView(this, params);

        //重置位置
        if (parentWidth > 0) {
            // Runs only after a press has recorded the parent size; x and y are first clamped
            // inside the parent.
            float x = getX();
            float y = getY();

            LogUtil.e("haslLogcat" + "1x" + x + "y " + y);

            if (x < 0) {
                x = 0;
            } else if (x > parentWidth - getWidth()) {
                x = parentWidth - getWidth();
            }

            if (y < 0) {
                y = 0;
            } else if (y > parentHeight - getHeight()) {
                y = parentHeight - getHeight();
            }
            LogUtil.e("haslLogcat" + "2x" + x + "y " + y);
            // The side comes from integer half width, e.g. parentWidth 1080 and x 700 is past 540,
            // so x becomes 880 and the right view shows; x 300 goes to 0 with the left view.
            if (x > parentWidth / 2) {
                x = parentWidth - 200;
                left.setVisibility(View.INVISIBLE);
                right.setVisibility(View.VISIBLE);
                image.setVisibility(View.VISIBLE);

            } else {
                x = 0;
                image.setVisibility(View.VISIBLE);
                left.setVisibility(VISIBLE);
                right.setVisibility(View.INVISIBLE);


            }
            // Keeps a 350-pixel band clear at top and bottom, e.g. parentHeight 2000 limits y to
            // 350..1650.
            if (y < 350) {
                y = 350;
            } else if (y > parentHeight - 350) {
                y = parentHeight - 350;
            }
            setX(x);
            setY(y);
        }
        // Runs whether or not the reset ran and picks visibility from the last raw touch x,
        // overriding the choice above; with parentWidth still 0, any lastX above 0 picks the right
        // side.
        if ( MyApp.lastX > parentWidth / 2) {
            left.setVisibility(View.INVISIBLE);
            right.setVisibility(View.VISIBLE);
            image.setVisibility(View.VISIBLE);

        } else {

            image.setVisibility(View.VISIBLE);
            left.setVisibility(VISIBLE);
            right.setVisibility(View.INVISIBLE);


        }
    }

    public void dismiss() {
        if (flRoot != null) {
            flRoot.removeView(FloatButton.this);
        }
    }

    public void show() {
        if (flRoot != null) {
            flRoot.removeView(FloatButton.this);

        }
    }

    public void renderView(View view) {
        view.setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured first so onLayout can use the first child's measured size.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only the first child, the inflated layout's root, is placed, at the top-left corner and
        // at its measured size.
        View child = getChildAt(0);
        child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                LogUtil.e("haslLogcat" + " ACTION_DOWN");
                setPressed(true);
                isDrag = false;
                // Stops ancestors from taking over the gesture, e.g. as a scroll, while the button
                // is dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                MyApp.lastX = rawX;
                MyApp.lastY = rawY;
                if (getParent() != null) {
                    ViewGroup parent = (ViewGroup) getParent();
                    parentHeight = parent.getHeight();
                    parentWidth = parent.getWidth();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                LogUtil.e("haslLogcat" + " ACTION_MOVE");
                // A move that goes nowhere keeps a drag that earlier moves started.
                boolean dragged = isDrag;
                // Both side views hide while moving and come back only on release or in show.
                left.setVisibility(INVISIBLE);
                right.setVisibility(View.INVISIBLE);

                // Dragging needs the parent size from ACTION_DOWN, because the clamping below uses
                // it.
                if (parentHeight > 0 && parentWidth > 0) {
                    isDrag = true;
                } else {
                    isDrag = false;
                }
                //拖动操作
                if (isDrag) {
                    // Deltas are taken from the previous move point, and lastX and lastY advance
                    // only after a nonzero move, so small steps add up; with integer deltas the
                    // distance test passes for any move of at least one pixel.
                    int dx = rawX - MyApp.lastX;
                    int dy = rawY - MyApp.lastY;

                    //拖动距离>0像素，才处理为拖动操作
                    if ((int) Math.sqrt(dx * dx + dy * dy) > 0) {
                        isDrag = true;

                        float x = getX() + dx;
                        float y = getY() + dy;
                        if (x < 0) {
                            x = 0;
                        } else if (x > parentWidth - getWidth()) {
                            x = parentWidth - getWidth();
                        }
                        if (y < 0) {
                            y = 0;
                        } else if (y > parentHeight - getHeight()) {
                            y = parentHeight - getHeight();
                        }

                        setX(x);
                        setY(y);
                        MyApp.lastX = rawX;
                        MyApp.lastY = rawY;
                    } else {
                        isDrag = dragged;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                LogUtil.e("haslLogcat" + " ACTION_UP");
                // Release applies the delta left since the last move, then clamps and snaps with
                // the same edge and 350-pixel rules as show.
                int dx = rawX - MyApp.lastX;
                int dy = rawY - MyApp.lastY;

                float x = getX() + dx;
                float y = getY() + dy;
                if (x < 0) {
                    x = 0;
                } else if (x > parentWidth - getWidth()) {
                    x = parentWidth - getWidth();
                }
                if (y < 0) {
                    y = 0;
                } else if (y > parentHeight - getHeight()) {
                    y = parentHeight - getHeight();
                }
                if (x > parentWidth / 2) {
                    x = parentWidth - 200;
                    left.setVisibility(View.INVISIBLE);
                    right.setVisibility(View.VISIBLE);
                    image.setVisibility(View.VISIBLE);


                } else {
                    x = 0;
                    image.setVisibility(View.VISIBLE);
                    left.setVisibility(VISIBLE);
                    right.setVisibility(View.INVISIBLE);


                }
                if (y < 350) {
                    y = 350;
                } else if (y > parentHeight - 350) {
                    y = parentHeight - 350;
                }
                setX(x);
                setY(y);
                MyApp.lastX = rawX;
                MyApp.lastY = rawY;
                // A tap keeps the pressed state and a drag clears it.
                setPressed(isDrag ? false : true);//如果是拖动则恢复未选中效果
                break;
        }

        // Consumes the event after a drag; otherwise the default View handling runs, which is
        // where a tap can become a click.
        return isDrag || super.onTouchEvent(event);
    }

}
