/*
 * A LinearLayout that inflates a ViewPager with a row of page-indicator dots beneath it. init must
 * be called first: it creates one dot per item when there is more than one item, attaches a
 * CellPagerAdapter and wires page changes to the dot images and the outside listener.
 * selectedIndex, dotViews and the per-page image maps together decide which image each dot shows.
 * cellCache holds the page cells by position until destroy releases them and cancels any pending
 * layout task.
 */
package com.galmelin.instamessage.free.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galmelin.instamessage.free.R;
import com.tormerio.commons.util.DebugLog;
import com.eltevia.ui.Panel;
import com.eltevia.ui.ScreenUtils;
import com.eltevia.util.LogUtil;
import com.eltevia.util.ScheduledTask;
import com.eltevia.view.PanelCell;

import java.util.ArrayList;
import java.util.Iterator;

public class IMPageControlViewPager extends LinearLayout {
    /**
     * The page items. Their count is the page count used by getItemSize and the bounds check in
     * setCurrentItem.
     */
    ArrayList cellItems;
    protected Panel panel;
    private Class cellClass;
    /**
     * The page whose dot shows the selected image. It starts at init's startIndex and then follows
     * onPageSelected.
     */
    private int selectedIndex;
    private int defaultDotRes;
    private int selectedDotRes;
    ViewPager.OnPageChangeListener pageChangeListener;
    ViewPager viewPager;
    private CellPagerAdapter pagerAdapter;
    private ScheduledTask scheduledTask;
    PageControlClickListener clickListener;
    LinearLayout pageControlLayout;
    /**
     * Page cells keyed by position. getCurrentCell reads it and destroy releases and clears it. It
     * is package-private, so other classes in this package can fill it.
     */
    final SparseArray cellCache = new SparseArray();
    /**
     * Per-page overrides set by setDotImages. A missing entry reads as -1 and falls back to the
     * default resources.
     */
    private final SparseIntArray unselectedDotImages = new SparseIntArray();
    private final SparseIntArray selectedDotImages = new SparseIntArray();
    ArrayList dotViews = new ArrayList();

    public IMPageControlViewPager(Context context) {
        super(context);
    }

    public IMPageControlViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Redraws only the old and the new dot. For example, moving from 0 to 2 gives dot 0 its
     * unselected image and dot 2 its selected one. The same index is a no-op.
     */
    final void setSelectedIndex(int index) {
        if (this.selectedIndex != index) {
            int oldIndex = this.selectedIndex;
            this.selectedIndex = index;
            setPageControlImage(oldIndex);
            setPageControlImage(index);
        }
    }

    // Per-page dot images take precedence over the default ones. A page without a dot (a single
    // page has none) only keeps its images.
    private void setPageControlImage(int index) {
        int dotRes;
        if (index == this.selectedIndex) {
            int selectedRes = this.selectedDotImages.get(index, -1);
            if (selectedRes >= 0) {
                dotRes = selectedRes;
            } else {
                dotRes = this.selectedDotRes;
            }
        } else {
            int unselectedRes = this.unselectedDotImages.get(index, -1);
            if (unselectedRes >= 0) {
                dotRes = unselectedRes;
            } else {
                dotRes = this.defaultDotRes;
            }
        }
        if (index < this.dotViews.size()) {
            ((ImageView) this.dotViews.get(index)).setImageResource(dotRes);
        }
    }

    /**
     * Builds a cell of cellClass through its (Panel) constructor. If that constructor fails, a
     * plain PanelCell is returned, and with no cellClass the result is null.
     */
    protected PanelCell createCell(int position) {
        PanelCell cell = null;
        if (this.cellClass != null) {
            try {
                return (PanelCell) this.cellClass.getConstructor(new Class[]{Panel.class}).newInstance(new Object[]{this.panel});
            } catch (Exception e) {
                LogUtil.log("Can't create constructor " + this.cellClass.toString() + "(Panel panel)");
                return new PanelCell(this.panel);
            }
        }
        return cell;
    }

    public void setPageControlMargins(int topMargin, int bottomMargin) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.pageControlLayout.getLayoutParams();
        layoutParams.topMargin = topMargin;
        layoutParams.bottomMargin = bottomMargin;
        this.pageControlLayout.setLayoutParams(layoutParams);
        // Hidden until the scheduled task has measured the dots and spaced them.
        this.pageControlLayout.setVisibility(View.INVISIBLE);
        // Once the dots are measured, spread them evenly across the screen width.
        this.scheduledTask = ScheduledTask.schedule(new Runnable() {
            public void run() {
                if (IMPageControlViewPager.this.dotViews.size() > 0) {
                    // Worked example: a 1080 px screen with 4 dots gives 270 px slots. A 30 px dot
                    // gets (270 - 30) / 2 = 120 px on each side, so the dots fill the width. The
                    // widths are only valid after layout, which is why this runs as a scheduled
                    // task.
                    int slotWidth = ScreenUtils.getDisplayMetrics().widthPixels / IMPageControlViewPager.this.dotViews.size();
                    Iterator it = IMPageControlViewPager.this.dotViews.iterator();
                    while (it.hasNext()) {
                        ImageView imageView = (ImageView) it.next();
                        LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
                        int sideMargin = (slotWidth - imageView.getWidth()) / 2;
                        layoutParams.rightMargin = sideMargin;
                        layoutParams.leftMargin = sideMargin;
                        imageView.setLayoutParams(layoutParams);
                    }
                }
                IMPageControlViewPager.this.pageControlLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    public void setDotMargins(int spacing, int topMargin, int bottomMargin) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.pageControlLayout.getLayoutParams();
        layoutParams.topMargin = topMargin;
        layoutParams.bottomMargin = bottomMargin;
        this.pageControlLayout.setLayoutParams(layoutParams);
        Iterator it = this.dotViews.iterator();
        while (it.hasNext()) {
            ImageView imageView = (ImageView) it.next();
            LayoutParams dotParams = (LayoutParams) imageView.getLayoutParams();
            // spacing is the gap between neighboring dots, split between the two sides. For
            // example, 20 gives 10 per side, and an odd 21 rounds down to 10.
            int sideMargin = spacing / 2;
            dotParams.rightMargin = sideMargin;
            dotParams.leftMargin = sideMargin;
            imageView.setLayoutParams(dotParams);
        }
    }

    /**
     * Must be called before any other method.
     */
    public void init(Panel panel, ArrayList items, int startIndex, Class cellClass, int defaultDotRes, int selectedDotRes) {
        this.panel = panel;
        this.cellItems = items;
        this.selectedIndex = startIndex;
        this.cellClass = cellClass;
        this.defaultDotRes = defaultDotRes;
        this.selectedDotRes = selectedDotRes;
        // Inflating adds the pager and the dot row as children of this layout. This must happen
        // before findViewById can return them.
        LayoutInflater.from(getContext()).inflate(R.layout.pagecontrolviewpager, this);
        this.viewPager = (ViewPager) findViewById(R.id.viewpager);
        this.pageControlLayout = (LinearLayout) findViewById(R.id.pagecontrol);
        // A single item gets no dots. Later dot updates skip it through the size check in
        // setPageControlImage.
        if (items.size() > 1) {
            int index = 0;
            while (index < items.size()) {
                ImageView imageView = new ImageView(getContext());
                this.pageControlLayout.addView(imageView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                // No per-page images exist yet at this point, so the default and selected
                // resources are used.
                imageView.setImageResource(index == startIndex ? this.selectedDotRes : this.defaultDotRes);
                this.dotViews.add(imageView);
                index++;
            }
        }
        this.pagerAdapter = new CellPagerAdapter(this);
        this.viewPager.setAdapter(this.pagerAdapter);
        // Runs before the page-change listener is attached, so moving to startIndex is not
        // reported to pageChangeListener.
        this.viewPager.setCurrentItem(startIndex);
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                DebugLog.log("position=" + position);
                // The dot is updated before the outside listener hears of the change, so the
                // listener sees the dots already in sync.
                IMPageControlViewPager.this.setSelectedIndex(position);
                if (IMPageControlViewPager.this.pageChangeListener != null) {
                    IMPageControlViewPager.this.pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                DebugLog.log("position=" + position + " positionOffset= positionOffsetPixels=" + positionOffsetPixels);
                if (IMPageControlViewPager.this.pageChangeListener != null) {
                    IMPageControlViewPager.this.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                DebugLog.log("state=" + state);
                if (IMPageControlViewPager.this.pageChangeListener != null) {
                    IMPageControlViewPager.this.pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * Sets per-page dot drawables for the page at index and applies them right away.
     */
    public void setDotImages(int index, int unselectedRes, int selectedRes) {
        // Called before init, this only stores the images, because no dot views exist yet.
        this.unselectedDotImages.put(index, unselectedRes);
        this.selectedDotImages.put(index, selectedRes);
        setPageControlImage(index);
    }

    public void destroy() {
        // The pending spacing task is cancelled first so that it cannot touch the dot row after
        // teardown.
        if (this.scheduledTask != null) {
            this.scheduledTask.cancel();
            this.scheduledTask = null;
        }
        this.viewPager.removeAllViews();
        for (int i = 0; i < this.cellCache.size(); i++) {
            // Looking up keyAt(i) visits every stored cell once, whatever the positions are.
            PanelCell cell = (PanelCell) this.cellCache.get(this.cellCache.keyAt(i));
            if (cell != null) {
                cell.release();
            }
        }
        this.cellCache.clear();
    }

    public PanelCell getCurrentCell() {
        // Null when the current page has no cell in cellCache.
        return (PanelCell) this.cellCache.get(this.viewPager.getCurrentItem());
    }

    public int getCurrentItemIndex() {
        return this.viewPager.getCurrentItem();
    }

    public int getItemSize() {
        return this.cellItems.size();
    }

    public void setCurrentItem(int index) {
        // Indices outside the item range are ignored. With 3 items, 3 or -1 does nothing.
        if (index >= 0 && index < getItemSize()) {
            this.viewPager.setCurrentItem(index);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setOnPageControlClickListenner(PageControlClickListener pageControlClickListener) {
        this.clickListener = pageControlClickListener;
    }

    public void setPageControlClickable(boolean clickable) {
        for (int i = 0; i < this.dotViews.size(); i++) {
            ImageView imageView = (ImageView) this.dotViews.get(i);
            imageView.setClickable(clickable);
            if (clickable) {
                // Each click handler captures its own index. Moving the pager fires
                // onPageSelected, which updates the dots, and then the click listener is told
                // which dot was tapped.
                final int index = i;
                imageView.setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        IMPageControlViewPager.this.viewPager.setCurrentItem(index);
                        if (IMPageControlViewPager.this.clickListener != null) {
                            IMPageControlViewPager.this.clickListener.onPageControlClick(index);
                        }
                    }
                });
            } else {
                imageView.setOnClickListener(null);
            }
        }
    }
}
