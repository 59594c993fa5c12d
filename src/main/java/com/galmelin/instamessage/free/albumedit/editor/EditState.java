/*
 * A Panel that carries two flags the editor sets. They live only in this panel object, start
 * false, and are lost along with it.
 */
package com.galmelin.instamessage.free.albumedit.editor;

import android.content.Context;

import com.eltevia.ui.panel.Panel;

/** The photo editor's panel; the editor records here when a filter is applied or the image edited. */
public class EditState extends Panel {
    private boolean filterApplied;
    private boolean imageEdited;

    public EditState(Context context) {
        super(context);
    }

    public boolean isFilterApplied() {
        return filterApplied;
    }

    public void setFilterApplied(boolean filterApplied) {
        this.filterApplied = filterApplied;
    }

    public boolean isImageEdited() {
        return imageEdited;
    }

    public void setImageEdited(boolean imageEdited) {
        this.imageEdited = imageEdited;
    }
}
