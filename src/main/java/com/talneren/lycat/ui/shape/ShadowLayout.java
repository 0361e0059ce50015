package com.talneren.lycat.ui.shape;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.talneren.lycat.R;

/**
 * FrameLayout drawn as a rounded card (hl_layoutBackground, hl_cornerRadius) with a soft shadow of
 * hl_shadowLimit around it in hl_shadowColor. The shadow width is added to the padding so children
 * stay on the card, and children are clipped to its rounded corners.
 */
public class ShadowLayout extends FrameLayout {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final Path mClip = new Path();
    private final float mRadius;
    private final int mLimit;

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShadowLayout);
        mRadius = a.getDimension(R.styleable.ShadowLayout_hl_cornerRadius, 0);
        mLimit = a.getDimensionPixelSize(R.styleable.ShadowLayout_hl_shadowLimit, 0);
        mPaint.setColor(a.getColor(R.styleable.ShadowLayout_hl_layoutBackground, Color.WHITE));
        int shadowColor = a.getColor(R.styleable.ShadowLayout_hl_shadowColor, Color.parseColor("#2A000000"));
        a.recycle();
        if (mLimit > 0) {
            mPaint.setShadowLayer(mLimit, 0, 0, shadowColor);
            // Before API 28 a shadow layer on a shape is drawn only in software.
            if (Build.VERSION.SDK_INT < 28) setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        setWillNotDraw(false);
        setPadding(getPaddingLeft() + mLimit, getPaddingTop() + mLimit, getPaddingRight() + mLimit, getPaddingBottom() + mLimit);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mRect.set(mLimit, mLimit, w - mLimit, h - mLimit);
        mClip.reset();
        mClip.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.clipPath(mClip);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
