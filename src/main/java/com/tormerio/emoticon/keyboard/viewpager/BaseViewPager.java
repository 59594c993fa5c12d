/*
 * Shows a row of page-indicator dots above a ViewPager that pages an EmoticonData.DataSet, with
 * rows times columns cells per page taken from PageConfig. setup must run first, because it stores
 * the data and builds the dots, the adapter and the pager, and the other public methods use those.
 * Page cells are made lazily through createCell, which subclasses may override. They are cached by
 * page index and rebound when the data set changes. The selected dot follows the pager through
 * updateSelection. A data change rebuilds the dots and then notifies the adapter.
 */
package com.tormerio.emoticon.keyboard.viewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tormerio.emoticon.EmoticonUtils;
import com.tormerio.emoticon.keyboard.EmoticonData;
import com.tormerio.emoticon.model.page.PageConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseViewPager extends LinearLayout {

    private PageAdapter adapter;

    public interface PageControlClickListener {
        void onPageControlClick(int position);
    }

    /**
     * Only the previous and the new dot are repainted. selectedIndex is updated first because
     * setPageControlImage compares each index against it to choose the selected or normal image.
     */
    private void updateSelection(int newSelectedItem) {
        if (this.selectedIndex != newSelectedItem) {
            int previousSelectedIndex = selectedIndex;
            this.selectedIndex = newSelectedItem;

            setPageControlImage(previousSelectedIndex);
            setPageControlImage(newSelectedItem);
        }
    }


    /**
     * Builds cellClass through its no-argument constructor. If there is no class, or construction,
     * the cast or init throws, the exception is swallowed and null is returned.
     */
    protected ViewPagerCell createCell(int position) {
        ViewPagerCell cell = null;
        if (cellClass != null) {
            try {
                cell = (ViewPagerCell) cellClass.newInstance();
                cell.init(context, pageConfig, cellDataSet);
            } catch (Exception e) {
            }
        }
        return cell;
    }

    private class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the cell's view itself as the page key, so identity
            // comparison is enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            // A page that already has a cached cell reuses it. Only a missing page creates,
            // initialises, binds and caches a new cell.
            ViewPagerCell cell = cells.get(position);
            if (cell == null) {
                cell = createCell(position);
                if (cell != null) {
                    cell.pageIndex = position;
                    cell.init(BaseViewPager.this.context, pageConfig, cellDataSet);
                    cell.bindPage(position);
                    cells.put(position, cell);
                    final ViewPagerCell observedCell = cell;
                    // Rebinds this page's cell whenever the data set changes or is invalidated.
                    // Registered once, when the cell is created; the cached cell keeps it.
                    cellDataSet.registerDataSetObserver(new DataSetObserver() {
                        @Override
                        public void onChanged() {
                            super.onChanged();
                            observedCell.bindPage(position);
                        }

                        @Override
                        public void onInvalidated() {
                            super.onInvalidated();
                            observedCell.bindPage(position);
                        }
                    });
                }
            } else {
                // A reused cell is rebound to its position so it shows current data.
                cell.bindPage(position);
            }

            // The same view is both added to the container and returned as the page key checked by
            // isViewFromObject.
            container.addView(cell.getView(), 0);

            return cell.getView();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is detached. The cell stays in the cache and is reattached when the
            // page is instantiated again.
            container.removeView((View) object);
        }

    }

    private ViewPager viewPager;
    private int pageCount;

    private Class<?> cellClass;
    private EmoticonData.DataSet cellDataSet;
    private PageConfig pageConfig;

    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Keyed by page index. Holds every cell created so far for reuse.
     */
    private final SparseArray<ViewPagerCell> cells = new SparseArray<>();

    /**
     * Rebuilds all dots from scratch for the current page count and drops the old dot views.
     */
    private void refreshPageControl() {

        pageCount = getPagesCount();
        // A selection past the last page (the data shrank) moves to the last page, so it always
        // names an existing dot.
        selectedIndex = Math.max(0, Math.min(selectedIndex, pageCount - 1));
        pageControl.removeAllViews();
        pageDots.clear();
        for (int i = 0; i < pageCount; i += 1) {
            ImageView imageView = new ImageView(getContext());
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            Drawable drawable = (i == selectedIndex) ? selectedDot : normalDot;
            imageView.setImageDrawable(drawable);
            pageControl.addView(imageView, layoutParams);

            pageDots.add(imageView);
            // Records the default image pair for index i in the per-dot maps, replacing any
            // earlier entry for that index, and paints the dot.
            setPageControlImageResource(i, normalDot, selectedDot);
        }
    }


    private int selectedIndex;
    private Drawable normalDot;
    private Drawable selectedDot;
    private LinearLayout pageControl;

    private final HashMap<Integer, Drawable> normalImages = new HashMap<>();
    private final HashMap<Integer, Drawable> selectedImages = new HashMap<>();
    private PageControlClickListener pageControlClickListener;
    private ArrayList<ImageView> pageDots = new ArrayList<>();
    protected Context context;


    public BaseViewPager(Context context) {
        super(context);
        this.context = context;
    }


    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public int getCurrentItemIndex() {
        return viewPager.getCurrentItem();
    }

    /**
     * Null when the current page's cell has not been created yet.
     */
    public ViewPagerCell getCurrentCell() {
        return cells.get(viewPager.getCurrentItem());
    }

    /**
     * An index outside 0..pageCount-1 is ignored.
     */
    public void setCurrentItem(int index) {
        if (index >= 0 && index < pageCount) {
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * Rounds up so a partly filled last page still counts. For example, 3 rows by 7 columns is 21
     * cells; with the last cell reserved that leaves 20 items per page, so 45 items give
     * ceil(2.25) = 3 pages and 0 items give 0 pages.
     */
    private int getPagesCount() {
        int count = cellDataSet.getCount();
        int cellsPerPage = pageConfig.getRowCount() * pageConfig.getColumnCount();
        if (pageConfig.reservesLastCell()) {
            cellsPerPage -= 1;
        }
        return (int) Math.ceil(((float) count) / cellsPerPage);
    }

    public void setup(EmoticonData.DataSet dataSet, int startIndex, Class<?> cellClass, PageConfig pageConfig) {
        // Stored before refreshPageControl so the dot for the start page is drawn as selected.
        selectedIndex = startIndex;

        this.cellClass = cellClass;
        this.cellDataSet = dataSet;
        this.pageConfig = pageConfig;

        // The default dot images are loaded once and kept if setup runs again.
        if (normalDot == null) normalDot = EmoticonUtils.getNormalDotDrawable(context);
        if (selectedDot == null) selectedDot = EmoticonUtils.getSelectedDotDrawable(context);

        // Clears any views from an earlier setup before the dots and the pager are added again.
        removeAllViews();
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        pageControl = new LinearLayout(getContext());
        LinearLayout.LayoutParams pageControlLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, EmoticonUtils.dpToPx(context, 12));
        pageControlLayoutParams.setMargins(0, EmoticonUtils.dpToPx(context, 10), 0, 0);
        pageControlLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        pageControl.setLayoutParams(pageControlLayoutParams);
        refreshPageControl();

        adapter = new PageAdapter();

        // The page count is refreshed before the adapter is notified, because getCount returns the
        // pageCount field that refreshPageControl recomputes.
        cellDataSet.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                refreshPageControl();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
            }
        });

        viewPager = new ViewPager(getContext());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(startIndex);
        // Keeps the dots in step with the pager first, then forwards each event to the listener
        // from setOnPageChangeListener. That listener is read at call time, so it can be set after
        // setup.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                updateSelection(position);
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });


        // The dots are added before the pager, so the vertical layout shows them above it.
        addView(pageControl);
        addView(viewPager);
    }


    /**
     * The dot margin is split evenly between left and right with integer division. For example, 10
     * gives 5 on each side and 9 gives 4. Only dots that exist now are changed, and dots rebuilt
     * after a data change get fresh layout params.
     */
    public void setPageControlMargin(int margin, int pageControlTopMargin, int pageControlBottomMargin) {

        LinearLayout.LayoutParams pageControlparams = (LinearLayout.LayoutParams) pageControl.getLayoutParams();
        pageControlparams.topMargin = pageControlTopMargin;
        pageControlparams.bottomMargin = pageControlBottomMargin;
        pageControl.setLayoutParams(pageControlparams);

        for (ImageView dot : pageDots) {
            LinearLayout.LayoutParams dotparams = (LinearLayout.LayoutParams) dot.getLayoutParams();
            dotparams.leftMargin = margin / 2;
            dotparams.rightMargin = margin / 2;
            dot.setLayoutParams(dotparams);
        }

    }

    public void setPageControlVisable(boolean visable) {
        if (visable) {
            pageControl.setVisibility(View.VISIBLE);
        } else {
            pageControl.setVisibility(View.GONE);
        }

    }

    public void setOnPageControlClickListenner(PageControlClickListener listener) {
        pageControlClickListener = listener;

    }

    /**
     * Applies to the dots that exist now. A click moves the pager, which updates the dots through
     * onPageSelected, and then notifies the click listener with the dot's index.
     */
    public void setPageControlClickable(boolean clickable) {
        for (int i = 0; i < pageDots.size(); i++) {
            ImageView dot = pageDots.get(i);
            dot.setClickable(clickable);

            if (clickable) {

                final int index = i;
                dot.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                        if (pageControlClickListener != null) {
                            pageControlClickListener.onPageControlClick(index);
                        }

                    }

                });

            } else {
                dot.setOnClickListener(null);
            }

        }

    }

    /**
     * Stores custom images for one dot and repaints it. The index must be an existing dot, because
     * setPageControlImage looks it up in pageDots.
     */
    public void setPageControlImageResource(int index, Drawable normalImage, Drawable selectImage) {
        normalImages.put(index, normalImage);
        selectedImages.put(index, selectImage);

        setPageControlImage(index);
    }

    /**
     * Uses the selected image when index is selectedIndex and the normal image otherwise. If no
     * per-index image is stored, it falls back to the default dot drawables.
     */
    private void setPageControlImage(int index) {
        Drawable drawable = null;
        if (index == selectedIndex) {
            drawable = selectedImages.get(index);
            if (drawable == null) {
                drawable = selectedDot;
            }

        } else {

            drawable = normalImages.get(index);
            if (drawable == null) {
                drawable = normalDot;
            }
        }

        ImageView pageDot = pageDots.get(index);
        pageDot.setImageDrawable(drawable);

    }
}
