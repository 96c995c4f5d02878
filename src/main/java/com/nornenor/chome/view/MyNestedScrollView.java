/*
 * NestedScrollView whose measured height is capped by an optional maxHeight attribute.
 */
package com.nornenor.chome.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

import com.nornenor.chome.R;

/**
 * 可设置最大高度的NestedScrollView
 */
public class MyNestedScrollView extends NestedScrollView {
    private int mMaxHeight;
    /**
     * Skips initialize, so mMaxHeight stays 0 and no cap applies.
     */
    public MyNestedScrollView(Context context) {
        super(context);
    }

    public MyNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public MyNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyScrollView);
        // If maxHeight is missing, the current value 0 is kept.
        mMaxHeight = a.getLayoutDimension(R.styleable.MyScrollView_maxHeight,mMaxHeight);
        a.recycle();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A positive cap replaces the parent's height spec with AT_MOST that cap, e.g. maxHeight
        // 300px with 500px of content measures 300 and scrolls, while 200px of content measures
        // 200; wrap_content and match_parent come back as negative values and leave the spec
        // unchanged.
        super.onMeasure(widthMeasureSpec,
                mMaxHeight > 0
                        ? MeasureSpec.makeMeasureSpec(mMaxHeight,MeasureSpec.AT_MOST)
                        :heightMeasureSpec);
    }
}
