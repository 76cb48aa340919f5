/*
 * A SeekBar drawn upright, with its start at the bottom, by laying out and drawing a horizontal
 * bar with the axes swapped. show() makes it visible and can fade it out after a delay.
 */
package net.prisario.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 竖直的拖动条（底端为0），用于缩放
 */
public class VerticalSeekBar extends SeekBar {
    /**
     * Posted by show(true). It animates to full transparency over one second but leaves the view
     * VISIBLE.
     */
    private Runnable fadeRunnable = new Runnable() {
        @Override
        public void run() {
            animate().alpha(0).setDuration(1000);
        }
    };

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Measured and sized as a horizontal bar with width and height swapped, then drawn turned.
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The parent gets the height as its width, so the track lies along the view's long side.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Turning by -90 degrees moves the drawing above the view; shifting by -height along the
        // turned x axis brings it back, with x = 0 landing at the bottom edge.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    /**
     * 显示拖动条，fade为true时两秒后淡出；再次调用重新计时
     */
    public void show(boolean fade) {
        removeCallbacks(fadeRunnable);
        animate().cancel();
        setAlpha(1);
        setVisibility(VISIBLE);
        if (fade) {
            postDelayed(fadeRunnable, 2000);
        }
    }
}
