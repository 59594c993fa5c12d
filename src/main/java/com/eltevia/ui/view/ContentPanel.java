/*
 * A Panel subtype with no behaviour of its own, which BaseActivity sets as a screen's content.
 */
package com.eltevia.ui.view;

import android.content.Context;

import com.eltevia.ui.panel.Panel;

/** The panel that fills a screen's content; empty until views are added to it. */
public class ContentPanel extends Panel {
    public ContentPanel(Context context) {
        super(context);
    }
}
