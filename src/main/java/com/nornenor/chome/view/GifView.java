/*
 * Plays a GIF resource decoded by android.graphics.Movie, scaled to fit inside the padding with
 * its aspect ratio kept and centred. setMovieResource decodes the movie and resets the start time.
 * onMeasure asks for the movie size plus padding. onDraw chooses the frame from elapsed time and
 * invalidates itself, so it redraws continuously while a movie is set.
 */
package com.nornenor.chome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/**
 * 播放 GIF 资源的 View (android.graphics.Movie), 按比例缩放到 View 里居中显示.
 */
public class GifView extends View {

    private Movie movie;
    // 开始播放的时间
    private long movieStart;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Movie 只能画在软件绘制的 Canvas 上
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * 设置要播放的 GIF 资源
     */
    public void setMovieResource(int resId) {
        InputStream is = getResources().openRawResource(resId);
        // decodeStream gives null for data it can't decode, and the view then measures and draws
        // as if empty.
        movie = Movie.decodeStream(is);
        // Zero marks "not started", so the next onDraw takes its own time as the start.
        movieStart = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // resolveSize lets an exact or smaller parent spec override the movie's natural size plus
        // padding.
        int width = resolveSize(movie.width() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(movie.height() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        int duration = movie.duration();
        if (duration <= 0) {
            duration = 1000;
        }
        // Elapsed time wraps by the duration so the GIF loops; for example, 2500 ms into a 1000 ms
        // GIF shows the frame at 500 ms. A non-positive duration is replaced by 1000 above so the
        // modulo never divides by zero.
        movie.setTime((int) ((now - movieStart) % duration));

        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The smaller of the two ratios makes the whole frame fit. For example, a 100x50 GIF in a
        // 300x300 area scales by 3 to 300x150 and is shifted 75 px down to centre it.
        float scale = Math.min((float) availableWidth / movie.width(), (float) availableHeight / movie.height());
        float left = getPaddingLeft() + (availableWidth - movie.width() * scale) / 2f;
        float top = getPaddingTop() + (availableHeight - movie.height() * scale) / 2f;

        // save and restore keep the translate and scale from affecting later drawing on the same
        // canvas.
        canvas.save();
        canvas.translate(left, top);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // 下一帧
        invalidate();
    }
}
