package com.talneren.lycat.ui.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.talneren.lycat.R;

/**
 * Text view whose text is painted with a left-to-right colour gradient. The text stays the view's
 * own text, so it is read like any TextView's.
 */
public class GradientTextView extends AppCompatTextView {
    private final int mStartColor;
    private final int mEndColor;
    private float mShaderLeft = -1, mShaderRight = -1;

    public GradientTextView(Context context) {
        this(context, null);
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public GradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GradientTextView);
        mStartColor = a.getColor(R.styleable.GradientTextView_gradient_start_color, getCurrentTextColor());
        mEndColor = a.getColor(R.styleable.GradientTextView_gradient_end_color, mStartColor);
        getPaint().setFakeBoldText(a.getBoolean(R.styleable.GradientTextView_gradient_bold, false));
        String text = a.getString(R.styleable.GradientTextView_gradient_text);
        a.recycle();
        if (text != null) setText(text);
    }

    public void setGradientText(String text) {
        setText(text);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The gradient runs across the drawn text, from the left edge of its leftmost line to the
        // right edge of its rightmost line; it is rebuilt only when that span moves.
        Layout layout = getLayout();
        float left = Float.MAX_VALUE, right = 0;
        for (int i = 0; layout != null && i < layout.getLineCount(); i++) {
            left = Math.min(left, layout.getLineLeft(i));
            right = Math.max(right, layout.getLineRight(i));
        }
        // The layout is drawn in its own coordinates, after TextView moves the canvas past the padding.
        left = Math.min(left, right);
        right = Math.max(right, left + 1);
        if (left != mShaderLeft || right != mShaderRight) {
            mShaderLeft = left;
            mShaderRight = right;
            getPaint().setShader(new LinearGradient(left, 0, right, 0, mStartColor, mEndColor, Shader.TileMode.CLAMP));
        }
        super.onDraw(canvas);
    }
}
