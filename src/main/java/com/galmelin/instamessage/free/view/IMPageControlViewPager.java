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
    ArrayList cellItems;
    protected Panel panel;
    private Class cellClass;
    private int selectedIndex;
    private int defaultDotRes;
    private int selectedDotRes;
    ViewPager.OnPageChangeListener pageChangeListener;
    ViewPager viewPager;
    private CellPagerAdapter pagerAdapter;
    private ScheduledTask scheduledTask;
    PageControlClickListener clickListener;
    LinearLayout pageControlLayout;
    final SparseArray cellCache = new SparseArray();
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
     * Only the old and new dots are redrawn, and selecting the current index does nothing.
     */
    final void setSelectedIndex(int i) {
        if (this.selectedIndex != i) {
            int i2 = this.selectedIndex;
            this.selectedIndex = i;
            setPageControlImage(i2);
            setPageControlImage(i);
        }
    }

    // Per-page dot images take precedence over the default ones. A page without a dot (a single
    // page has none) only keeps its images.
    private void setPageControlImage(int i) {
        int i2;
        if (i == this.selectedIndex) {
            // -1 marks "no per-page image", so any stored value of 0 or more overrides the
            // default.
            int i3 = this.selectedDotImages.get(i, -1);
            if (i3 >= 0) {
                i2 = i3;
            } else {
                i2 = this.selectedDotRes;
            }
        } else {
            int i4 = this.unselectedDotImages.get(i, -1);
            if (i4 >= 0) {
                i2 = i4;
            } else {
                i2 = this.defaultDotRes;
            }
        }
        if (i < this.dotViews.size()) {
            ((ImageView) this.dotViews.get(i)).setImageResource(i2);
        }
    }

    /**
     * Returns null when no cell class is set. Falls back to a plain PanelCell if the class has no
     * usable (Panel) constructor.
     */
    protected PanelCell createCell(int i) {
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

    public void setPageControlMargins(int i, int i2) {
        // Assumes the dot row sits in a RelativeLayout and that init() has already run.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.pageControlLayout.getLayoutParams();
        layoutParams.topMargin = i;
        layoutParams.bottomMargin = i2;
        this.pageControlLayout.setLayoutParams(layoutParams);
        // Hidden (INVISIBLE) until the scheduled task has measured the dots and spaced them.
        this.pageControlLayout.setVisibility(4);
        // Once the dots are measured, spread them evenly across the screen width.
        this.scheduledTask = ScheduledTask.schedule(new Runnable() {
            public void run() {
                if (IMPageControlViewPager.this.dotViews.size() > 0) {
                    // Each dot gets an equal slot of the screen width, centered by equal side
                    // margins. For example, 1080 px across 4 dots gives 270 px slots, and a 30 px
                    // dot gets margins of 120 each.
                    int i = ScreenUtils.getDisplayMetrics().widthPixels / IMPageControlViewPager.this.dotViews.size();
                    Iterator it = IMPageControlViewPager.this.dotViews.iterator();
                    while (it.hasNext()) {
                        ImageView imageView = (ImageView) it.next();
                        LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
                        int width = (i - imageView.getWidth()) / 2;
                        layoutParams.rightMargin = width;
                        layoutParams.leftMargin = width;
                        imageView.setLayoutParams(layoutParams);
                    }
                }
                // Made VISIBLE even when there are no dots.
                IMPageControlViewPager.this.pageControlLayout.setVisibility(0);
            }
        });
    }

    public void setDotMargins(int i, int i2, int i3) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.pageControlLayout.getLayoutParams();
        layoutParams.topMargin = i2;
        layoutParams.bottomMargin = i3;
        this.pageControlLayout.setLayoutParams(layoutParams);
        Iterator it = this.dotViews.iterator();
        while (it.hasNext()) {
            ImageView imageView = (ImageView) it.next();
            LayoutParams layoutParams2 = (LayoutParams) imageView.getLayoutParams();
            // i is the gap between neighboring dots, split between the two sides. For example, 20
            // gives 10 per side, and an odd 21 rounds down to 10.
            int i4 = i / 2;
            layoutParams2.rightMargin = i4;
            layoutParams2.leftMargin = i4;
            imageView.setLayoutParams(layoutParams2);
        }
    }

    /**
     * Must be called before any other method. i is the starting page, and i2 and i3 are the
     * default and selected dot drawables.
     */
    public void init(Panel panel, ArrayList arrayList, int i, Class cls, int i2, int i3) {
        this.panel = panel;
        this.cellItems = arrayList;
        this.selectedIndex = i;
        this.cellClass = cls;
        this.defaultDotRes = i2;
        this.selectedDotRes = i3;
        LayoutInflater.from(getContext()).inflate(R.layout.pagecontrolviewpager, this);
        this.viewPager = (ViewPager) findViewById(R.id.viewpager);
        this.pageControlLayout = (LinearLayout) findViewById(R.id.pagecontrol);
        // A single page gets no dots.
        if (arrayList.size() > 1) {
            int i4 = 0;
            while (i4 < arrayList.size()) {
                ImageView imageView = new ImageView(getContext());
                this.pageControlLayout.addView(imageView, new LinearLayout.LayoutParams(-2, -2));
                imageView.setImageResource(i4 == i ? this.selectedDotRes : this.defaultDotRes);
                this.dotViews.add(imageView);
                i4++;
            }
        }
        this.pagerAdapter = new CellPagerAdapter(this);
        this.viewPager.setAdapter(this.pagerAdapter);
        // The start page is set before the listener is attached, so the outside listener never
        // hears about the initial selection.
        this.viewPager.setCurrentItem(i);
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                DebugLog.log("position=" + i);
                IMPageControlViewPager.this.setSelectedIndex(i);
                if (IMPageControlViewPager.this.pageChangeListener != null) {
                    IMPageControlViewPager.this.pageChangeListener.onPageSelected(i);
                }
            }

            @Override
            public void onPageScrolled(int i, float f, int i2) {
                DebugLog.log("position=" + i + " positionOffset= positionOffsetPixels=" + i2);
                if (IMPageControlViewPager.this.pageChangeListener != null) {
                    IMPageControlViewPager.this.pageChangeListener.onPageScrolled(i, f, i2);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                DebugLog.log("state=" + i);
                if (IMPageControlViewPager.this.pageChangeListener != null) {
                    IMPageControlViewPager.this.pageChangeListener.onPageScrollStateChanged(i);
                }
            }
        });
    }

    /**
     * Sets per-page dot drawables for page i and applies them right away.
     */
    public void setDotImages(int i, int i2, int i3) {
        this.unselectedDotImages.put(i, i2);
        this.selectedDotImages.put(i, i3);
        setPageControlImage(i);
    }

    public void destroy() {
        // Cancels a pending dot layout so it cannot run after teardown.
        if (this.scheduledTask != null) {
            this.scheduledTask.cancel();
            this.scheduledTask = null;
        }
        this.viewPager.removeAllViews();
        for (int i = 0; i < this.cellCache.size(); i++) {
            PanelCell cell = (PanelCell) this.cellCache.get(this.cellCache.keyAt(i));
            if (cell != null) {
                cell.release();
            }
        }
        this.cellCache.clear();
    }

    public PanelCell getCurrentCell() {
        // Returns null when the current page has no cached cell.
        return (PanelCell) this.cellCache.get(this.viewPager.getCurrentItem());
    }

    public int getCurrentItemIndex() {
        return this.viewPager.getCurrentItem();
    }

    public int getItemSize() {
        return this.cellItems.size();
    }

    public void setCurrentItem(int i) {
        // Out-of-range indices are ignored.
        if (i >= 0 && i < getItemSize()) {
            this.viewPager.setCurrentItem(i);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setOnPageControlClickListenner(PageControlClickListener pageControlClickListener) {
        this.clickListener = pageControlClickListener;
    }

    public void setPageControlClickable(boolean z) {
        for (int i = 0; i < this.dotViews.size(); i++) {
            ImageView imageView = (ImageView) this.dotViews.get(i);
            imageView.setClickable(z);
            if (z) {
                // Each listener captures its own copy of the index, and disabling removes the
                // listeners.
                final int i2 = i;
                imageView.setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        // A tap moves the pager first and then notifies the click listener.
                        IMPageControlViewPager.this.viewPager.setCurrentItem(i2);
                        if (IMPageControlViewPager.this.clickListener != null) {
                            IMPageControlViewPager.this.clickListener.onPageControlClick(i2);
                        }
                    }
                });
            } else {
                imageView.setOnClickListener(null);
            }
        }
    }
}
