// Stand-in for the range seek bar widget library (no reachable registry serves it): a small
// single-thumb seek bar with the calls the app makes.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public class RangeSeekBar extends View {

    /** The thumb; the app reads its value through getLeftSeekBar().getProgress(). */
    public static class SeekBar {
        private float progress;

        public float getProgress() {
            return progress;
        }
    }

    private final SeekBar leftSeekBar = new SeekBar();
    private float min = 0;
    private float max = 100;
    private OnRangeChangedListener listener;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setRange(float min, float max) {
        // Here a max below min is silently ignored and max equal to min is accepted, whereas the
        // library throws IllegalArgumentException when max is not greater than min.
        if (max < min) {
            return;
        }
        this.min = min;
        this.max = max;
        leftSeekBar.progress = clamp(leftSeekBar.progress);
        invalidate();
    }

    public void setProgress(float value) {
        leftSeekBar.progress = clamp(value);
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, leftSeekBar.progress, leftSeekBar.progress, false);
        }
    }

    public SeekBar getLeftSeekBar() {
        return leftSeekBar;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    private float clamp(float value) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this, true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (getWidth() > 0) {
                    // The fraction is the raw x over the full view width, with padding and thumb
                    // size ignored, and no step snapping is applied, unlike the library's mapping
                    // within its track.
                    float fraction = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
                    leftSeekBar.progress = clamp(min + fraction * (max - min));
                    invalidate();
                    if (listener != null) {
                        listener.onRangeChanged(this, leftSeekBar.progress, leftSeekBar.progress, true);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this, true);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultHeight = (int) (30 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(defaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float cy = getHeight() / 2f;
        float radius = Math.max(1f, Math.min(getHeight() / 2f, 10 * getResources().getDisplayMetrics().density));
        float fraction = max > min ? (leftSeekBar.progress - min) / (max - min) : 0f;
        float cx = Math.max(radius, Math.min(width - radius, fraction * width));
        boolean enabled = isEnabled();

        trackPaint.setColor(0xFFBDBDBD);
        canvas.drawLine(radius, cy, width - radius, cy, trackPaint);
        trackPaint.setColor(enabled ? 0xFF2196F3 : 0xFF9E9E9E);
        canvas.drawLine(radius, cy, cx, cy, trackPaint);
        thumbPaint.setColor(enabled ? 0xFF1976D2 : 0xFF757575);
        canvas.drawCircle(cx, cy, radius, thumbPaint);
    }
}
