/*
 * A plain FrameLayout subclass that adds no behaviour and gives panels a common type.
 */
package com.eltevia.ui.panel;

import android.content.Context;
import android.widget.FrameLayout;

/** A part of a screen with its own views; a screen shows one panel or a stack of them. */
public class Panel extends FrameLayout {
    public Panel(Context context) {
        super(context);
    }
}
