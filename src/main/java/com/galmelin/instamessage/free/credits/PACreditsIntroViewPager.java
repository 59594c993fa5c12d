/*
 * Sets up an auto-sliding intro pager. After the parent installs the cells, it gives each page a
 * title and subtitle from its IntroItem data. It then installs a page listener that separates
 * automatic slides from user swipes. A user swipe is logged and restarts the auto-slide timer.
 * Every page event is also passed on to pageChangeListener when one is set.
 */
package com.galmelin.instamessage.free.credits;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.tormerio.app.analytics.Analytics;
import com.galmelin.instamessage.free.view.IMAutoSlidingViewPager;
import com.eltevia.ui.Cell;
import com.eltevia.ui.cell.CellAdapter;

import java.util.ArrayList;

public class PACreditsIntroViewPager extends IMAutoSlidingViewPager {

    public PACreditsIntroViewPager(Context context) {
        super(context);
    }

    public PACreditsIntroViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCells(CellAdapter adapter, ArrayList<?> datas, int defaultIndex, Class<? extends Cell> cellClass) {
        super.setCells(adapter, datas, defaultIndex, cellClass);
        // Only the first element's type is checked. Every later element is cast too, so each must
        // also be an IntroItem.
        if (datas != null && !datas.isEmpty() && (datas.get(0) instanceof IntroItem)) {
            for (int i = 0; i < datas.size(); i++) {
                setPageTitle(i, ((IntroItem) datas.get(i)).title, ((IntroItem) datas.get(i)).subtitle);
            }
        }

        //监听page变化
        setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // When autoSlideFlag is set, the selection counts as automatic and the flag is
                // cleared, so the next selection is judged afresh. Any other selection is counted
                // as a manual swipe.
                if (autoSlideFlag) {
                    autoSlideFlag = false;
                } else {
                    Analytics.logEvent("PA_Introduction_Swipe_Manual");
                    resetAutoSlide();
                }

                if (null != pageChangeListener) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (null != pageChangeListener) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //设置界面style变化，状态固定
                Cell currentCell = getCurrentCell();

                // When the user starts dragging, the current cell's style is applied again. This
                // keeps its look fixed while the page moves.
                if (currentCell != null && state == ViewPager.SCROLL_STATE_DRAGGING) {
                    currentCell.applyStyle(currentCell.getStyle());
                }

                if (null != pageChangeListener) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

}
