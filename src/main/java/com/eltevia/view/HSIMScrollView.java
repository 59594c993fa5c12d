package com.eltevia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView with scroll callback listener.
 */
public class HSIMScrollView extends ScrollView {
    private ScrollListener scrollListener;

    public HSIMScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HSIMScrollView(Context context) {
        super(context);
    }

    public HSIMScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        }
    }

    /**
     * Set the scroll callback listener.
     */
    public void setOnScrollChangedListener(ScrollListener l) {
        this.scrollListener = l;
    }
}
