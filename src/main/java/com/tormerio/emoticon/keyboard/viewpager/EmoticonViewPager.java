package com.tormerio.emoticon.keyboard.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.tormerio.emoticon.EmoticonManager;
import com.tormerio.emoticon.keyboard.EmoticonData;
import com.tormerio.emoticon.model.page.PageConfig;

public class EmoticonViewPager extends BaseViewPager {
    public EmoticonViewPager(Context context) {
        super(context);
    }

    public EmoticonViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup2(EmoticonData.DataSet dataSet, int startIndex, Class<?> cellClass, final PageConfig pageConfig) {

        super.setup(dataSet, startIndex, cellClass, pageConfig);

        // This replaces any listener set earlier. The base pager updates its dots before it
        // forwards events here.
        setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                // Stores the selected page under this page config's id, so the position can be
                // restored later.
                EmoticonManager.getInstance().savePageIndex(context, pageConfig.getId(), position);

            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected ViewPagerCell createCell(int index) {
        // A cell of the class given to setup; a plain ViewPagerCell when none was given or it could
        // not be made. The base adapter then initialises it, binds it and caches it.
        ViewPagerCell cell = super.createCell(index);
        return cell != null ? cell : new ViewPagerCell();
    }

}
