/*
 * Keeps one scroll offset, mScrollY, from which drawing, the current item and the final selection
 * are all derived. Dragging changes mScrollY directly, and on release a Scroller takes over.
 * computeScroll then copies the Scroller's position back each frame and, once it stops, snaps to a
 * whole row and reports a change. mSelected is updated only there or in setSelectedItemPosition,
 * which sets it without a callback.
 */
package com.talneren.lycat.ui.WheelPicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.talneren.lycat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of items: the item in the middle row is the selected one and is drawn in the
 * selected colour. Dragging or flinging scrolls the wheel, tapping a row scrolls it to the middle;
 * when the wheel comes to rest on a new item the listener is told.
 */
public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller mScroller;
    /**
     * Platform thresholds: a move under mTouchSlop counts as a tap, fling speed is capped at
     * mMaxFling and must exceed mMinFling.
     */
    private final int mTouchSlop, mMinFling, mMaxFling;
    /**
     * mItemHeight is the pitch of one row, text height plus spacing; mVisibleCount rows make up
     * the measured height.
     */
    private final int mItemHeight, mVisibleCount, mTextColor, mSelectedTextColor, mIndicatorColor;
    private final boolean mIndicator;
    private List<?> mData = new ArrayList<>();
    private OnItemSelectedListener mListener;
    /**
     * Obtained on the first touch and recycled on up or cancel.
     */
    private VelocityTracker mTracker;
    /**
     * The item the wheel last settled on; getCurrentItemPosition can differ from it while moving.
     */
    private int mSelected;
    /** Scroll distance in pixels; item i is in the middle row when it is i * mItemHeight. */
    private int mScrollY;
    /**
     * mDownY tells a tap from a drag; mLastY follows the finger in whole pixels.
     */
    private float mLastY, mDownY;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WheelPicker);
        float textSize = a.getDimension(R.styleable.WheelPicker_wheel_item_text_size,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        float space = a.getDimension(R.styleable.WheelPicker_wheel_item_space,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics()));
        mTextColor = a.getColor(R.styleable.WheelPicker_wheel_item_text_color, Color.parseColor("#999999"));
        mSelectedTextColor = a.getColor(R.styleable.WheelPicker_wheel_selected_item_text_color, Color.parseColor("#333333"));
        // At least one row is shown, even if the attribute is 0 or negative.
        mVisibleCount = Math.max(1, a.getInt(R.styleable.WheelPicker_wheel_visible_item_count, 5));
        mIndicator = a.getBoolean(R.styleable.WheelPicker_wheel_indicator, false);
        mIndicatorColor = a.getColor(R.styleable.WheelPicker_wheel_indicator_color, Color.parseColor("#EEEEEE"));
        a.recycle();
        mPaint.setTextSize(textSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Example: ascent -17 and descent 5 with 14 px spacing give ceil(22 + 14) = 36 px per row.
        mItemHeight = (int) Math.ceil(fm.descent - fm.ascent + space);
        mScroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mMinFling = vc.getScaledMinimumFlingVelocity();
        mMaxFling = vc.getScaledMaximumFlingVelocity();
    }

    /** Shows data; the wheel keeps its position, moved inside the new data if that is shorter. */
    public void setData(List<?> data) {
        // Example: with 40 px rows and mScrollY 95, position is round(2.375) = 2; if the new data
        // has two items, clamp makes it 1.
        int position = Math.round(mScrollY / (float) mItemHeight);
        mData = data == null ? new ArrayList<>() : data;
        setSelectedItemPosition(position);
        // Width depends on the longest item, so a new layout pass is needed.
        requestLayout();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    /**
     * Moves the wheel to position at once, without telling the listener; a position outside the
     * data is moved to its nearest end.
     */
    public void setSelectedItemPosition(int position) {
        // A running fling or snap is stopped, so computeScroll does not later report a different
        // item.
        mScroller.forceFinished(true);
        mSelected = clamp(position);
        mScrollY = mSelected * mItemHeight;
        invalidate();
    }

    public int getSelectedItemPosition() {
        return mSelected;
    }

    /** The item in the middle row now, also while the wheel is moving. */
    public int getCurrentItemPosition() {
        return clamp(Math.round(mScrollY / (float) mItemHeight));
    }

    private int clamp(int position) {
        // With empty data this gives 0: min yields -1 and max lifts it to 0.
        return Math.max(0, Math.min(position, mData.size() - 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        // Width is the widest item's text plus padding; height is mVisibleCount rows whatever the
        // data.
        for (Object item : mData) textWidth = Math.max(textWidth, mPaint.measureText(String.valueOf(item)));
        int w = (int) Math.ceil(textWidth) + getPaddingLeft() + getPaddingRight();
        int h = mItemHeight * mVisibleCount + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
        float centerY = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
        if (mIndicator) {
            mPaint.setColor(mIndicatorColor);
            float left = getPaddingLeft(), right = getWidth() - getPaddingRight(), edge = mItemHeight / 2f;
            canvas.drawRect(left, centerY - edge - 1, right, centerY - edge + 1, mPaint);
            canvas.drawRect(left, centerY + edge - 1, right, centerY + edge + 1, mPaint);
        }
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Offset from a row's centre to its text baseline, so each text sits centred on its row.
        float baseline = -(fm.ascent + fm.descent) / 2f;
        int current = getCurrentItemPosition();
        // One row more than half the visible count is drawn on each side to fill the partly shown
        // edge rows. Example: 5 visible rows give half 3, so items current-3 to current+3 are
        // drawn, clipped to the data.
        int half = mVisibleCount / 2 + 1;
        for (int i = Math.max(0, current - half); i <= Math.min(mData.size() - 1, current + half); i++) {
            mPaint.setColor(i == current ? mSelectedTextColor : mTextColor);
            // Item i's centre sits i * mItemHeight - mScrollY below the view's centre, so at
            // mScrollY = current * mItemHeight the current item is exactly centred.
            canvas.drawText(String.valueOf(mData.get(i)), centerX, centerY + i * mItemHeight - mScrollY + baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled or empty leaves the gesture to the parent.
        if (!isEnabled() || mData.isEmpty()) return false;
        if (mTracker == null) mTracker = VelocityTracker.obtain();
        mTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mLastY = mDownY = event.getY();
                // Keeps a scrolling parent from taking over the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // dy is positive when the finger moves up, which scrolls to later items; mLastY
                // moves by the whole-pixel dy only, so fractions of a pixel carry over to the next
                // move.
                int dy = (int) (mLastY - event.getY());
                mLastY -= dy;
                // Dragging stops at the first and last item, keeping mScrollY within 0 to (size -
                // 1) * mItemHeight.
                mScrollY = Math.max(0, Math.min(mScrollY + dy, (mData.size() - 1) * mItemHeight));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second, capped at the system maximum.
                mTracker.computeCurrentVelocity(1000, mMaxFling);
                int velocity = (int) mTracker.getYVelocity();
                mTracker.recycle();
                mTracker = null;
                boolean up = event.getActionMasked() == MotionEvent.ACTION_UP;
                // Only an up within mTouchSlop of the press point counts as a tap; a cancel never
                // does.
                if (up && Math.abs(event.getY() - mDownY) < mTouchSlop) {
                    // A tap: the tapped row scrolls to the middle.
                    float centerY = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
                    // Example: with 40 px rows and a tap 85 px below the centre, round(2.125) = 2,
                    // so the item two below the current one is scrolled to.
                    scrollToPosition(getCurrentItemPosition() + Math.round((event.getY() - centerY) / mItemHeight));
                    performClick();
                } else if (up && Math.abs(velocity) > mMinFling) {
                    // The y velocity is negated because finger movement and scroll offset run in
                    // opposite directions; the fling is bounded to the data's range, and its end
                    // is then moved to the nearest row so it lands on an item.
                    mScroller.fling(0, mScrollY, 0, -velocity, 0, 0, 0, (mData.size() - 1) * mItemHeight);
                    mScroller.setFinalY(clamp(Math.round(mScroller.getFinalY() / (float) mItemHeight)) * mItemHeight);
                } else {
                    // A slow release or a cancel snaps to the nearest row.
                    scrollToPosition(getCurrentItemPosition());
                }
                // The redraw leads to computeScroll, which advances the Scroller frame by frame.
                invalidate();
                break;
        }
        return true;
    }

    private void scrollToPosition(int position) {
        // The distance is measured from the current offset, so a half-dragged wheel moves only the
        // remainder.
        mScroller.startScroll(0, mScrollY, 0, clamp(position) * mItemHeight - mScrollY);
    }

    @Override
    public void computeScroll() {
        // Once the Scroller has stopped nothing happens, which ends the redraw loop.
        if (!mScroller.computeScrollOffset()) return;
        mScrollY = mScroller.getCurrY();
        if (mScroller.isFinished()) {
            int position = getCurrentItemPosition();
            // On the last frame the offset is set to the exact row, removing any rounding left by
            // the Scroller.
            mScrollY = position * mItemHeight;
            // The listener hears only of a change, not of landing back on the same item.
            if (position != mSelected) {
                mSelected = position;
                if (mListener != null) mListener.onItemSelected(this, mData.get(position), position);
            }
        }
        invalidate();
    }
}
