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
        if (getEllipsize() == TextUtils.TruncateAt.END) {
            String ellipsized = TextUtils.ellipsize(text, getPaint(), getWidth(), TextUtils.TruncateAt.END).toString();
            if (ellipsized.length() != 0 && !TextUtils.equals(text, ellipsized)) {
                for (int i = ellipsized.length() -1; i >= 0; --i) {
                    if (i>= text.length() || ellipsized.charAt(i) != text.charAt(i)) {
                        continue;
                    } else {
                        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text.subSequence(0, i + 1));
                        stringBuilder.append(ellipsized.subSequence(i + 1, ellipsized.length()));
                        setText(stringBuilder);
                        break;
                    }
                }
            }
        }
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
