package com.eltevia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView with custom ellipsis.
 */
public class HSIMTextView extends TextView {

    private boolean spannable = false;
    // The text as set; what is drawn may be a cut copy of it.
    private CharSequence fullText;
    private boolean ellipsizing;

    public HSIMTextView(Context context) {
        super(context);
    }

    public HSIMTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HSIMTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	private void fixEllipsis() {
        CharSequence text = getText();
        CharSequence shown = text;
        if (getEllipsize() == TextUtils.TruncateAt.END) {
            String ellipsized = TextUtils.ellipsize(text, getPaint(), getWidth(), TextUtils.TruncateAt.END).toString();
            if (ellipsized.length() != 0 && !TextUtils.equals(text, ellipsized)) {
                for (int i = ellipsized.length() -1; i >= 0; --i) {
                    if (i>= text.length() || ellipsized.charAt(i) != text.charAt(i)) {
                        continue;
                    } else {
                        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text.subSequence(0, i + 1));
                        stringBuilder.append(ellipsized.subSequence(i + 1, ellipsized.length()));
                        shown = stringBuilder;
                        break;
                    }
                }
            }
        }
        // Draws the cut copy, or the full text again once it fits, and keeps the full text.
        if (!TextUtils.equals(shown, super.getText())) {
            ellipsizing = true;
            setText(shown);
            ellipsizing = false;
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!ellipsizing) {
            fullText = text;
        }
        super.setText(text, type);
    }

    @Override
    public CharSequence getText() {
        return fullText != null ? fullText : super.getText();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        fixEllipsis();
        super.onDraw(canvas);
    }

    /**
     * Set the span text.
     */
    public void setSpannableText(CharSequence text) {
        if (text instanceof Spannable) {
            spannable = true;
        }
        setText(text);
    }
}
