package com.talneren.lycat.ui.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.talneren.lycat.R;

/**
 * Text view for Chinese paragraphs. With punctuationConvert, an ASCII punctuation mark that follows a
 * Chinese character is shown as its full-width form (",", "." become "，", "。"), so mixed input reads
 * evenly; marks between Latin letters or digits (3.5, 12:30) stay as they are.
 */
public class CBAlignTextView extends AppCompatTextView {
    private static final String HALF = ",.?!:;";
    private static final String FULL = "，。？！：；";
    private boolean mPunctuationConvert;

    public CBAlignTextView(Context context) {
        this(context, null);
    }

    public CBAlignTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CBAlignTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CBAlignTextView);
        mPunctuationConvert = a.getBoolean(R.styleable.CBAlignTextView_punctuationConvert, false);
        a.recycle();
        // The text from the layout was set by the super constructor, before the flag was read.
        if (mPunctuationConvert) setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(mPunctuationConvert && text != null ? convert(text.toString()) : text, type);
    }

    private static String convert(String text) {
        StringBuilder sb = new StringBuilder(text);
        for (int i = 1; i < sb.length(); i++) {
            int k = HALF.indexOf(sb.charAt(i));
            if (k >= 0 && Character.UnicodeScript.of(sb.charAt(i - 1)) == Character.UnicodeScript.HAN) {
                sb.setCharAt(i, FULL.charAt(k));
            }
        }
        return sb.toString();
    }
}
