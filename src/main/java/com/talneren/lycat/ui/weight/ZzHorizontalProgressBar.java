/*
 * Draws a horizontal progress bar using colours, a maximum, a starting progress and an optional
 * corner radius read from XML attributes. setMax and setProgress store a value and invalidate the
 * view. onDraw then paints the whole rounded background, and over its left side a filled part
 * sized by progress over max.
 */
package com.talneren.lycat.ui.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talneren.lycat.R;

/**
 * Horizontal progress bar: a rounded background bar with a rounded progress bar over its left part.
 * The corner radius defaults to half the height.
 */
public class ZzHorizontalProgressBar extends View {
    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * Stored as given with no range check; onDraw treats a max of zero or below as nothing to
     * fill.
     */
    private int mMax;
    private int mProgress;
    /**
     * Holds -1 when no radius attribute is set; onDraw then uses half the inner height instead.
     */
    private float mRadius;

    public ZzHorizontalProgressBar(Context context) {
        this(context, null);
    }

    public ZzHorizontalProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZzHorizontalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ZzHorizontalProgressBar);
        mBgPaint.setColor(a.getColor(R.styleable.ZzHorizontalProgressBar_zpb_bg_color, Color.parseColor("#EEEEEE")));
        mPbPaint.setColor(a.getColor(R.styleable.ZzHorizontalProgressBar_zpb_pb_color, Color.parseColor("#FF8A65")));
        mMax = a.getInt(R.styleable.ZzHorizontalProgressBar_zpb_max, 100);
        mProgress = a.getInt(R.styleable.ZzHorizontalProgressBar_zpb_progress, 0);
        mRadius = a.getDimension(R.styleable.ZzHorizontalProgressBar_zpb_round_rect_radius, -1);
        a.recycle();
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft(), top = getPaddingTop();
        float right = getWidth() - getPaddingRight(), bottom = getHeight() - getPaddingBottom();
        // With a height of 24 px and no padding, the default radius is 12, so both ends are half
        // circles.
        float radius = mRadius >= 0 ? mRadius : (bottom - top) / 2;
        mRect.set(left, top, right, bottom);
        canvas.drawRoundRect(mRect, radius, radius, mBgPaint);
        // Returning here also keeps a zero max out of the division below.
        if (mMax <= 0 || mProgress <= 0) return;
        // Progress over max is capped at 1. With max 100, progress 30 fills 0.3 of the width, and
        // progress 150 fills all of it.
        float fraction = Math.min(1f, (float) mProgress / mMax);
        // Only the right edge moves; the rect keeps the background's left, top and bottom. For
        // example, a 200 px wide bar at 0.3 ends 60 px from its left.
        mRect.right = left + (right - left) * fraction;
        canvas.drawRoundRect(mRect, radius, radius, mPbPaint);
    }
}
