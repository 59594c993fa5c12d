/*
 * Declares the one callback that gets the new and the previous scroll offsets.
 */
package com.eltevia.view;

/** Told of every scroll of an HSIMScrollView. */
public interface ScrollListener {
    void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY);
}
