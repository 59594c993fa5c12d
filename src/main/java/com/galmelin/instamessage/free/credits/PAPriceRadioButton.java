/*
 * Builds a selectable price option with a count, month label, price and optional save badge, all
 * read from styled attributes. Each text size is a fraction of the screen width. setChecked
 * switches between a green, bold selected look with the icon and badge shown, and a grey look that
 * hides them.
 */
package com.galmelin.instamessage.free.credits;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmelin.instamessage.free.R;
import com.galmelin.instamessage.free.util.ScreenUtils;
import com.eltevia.common.utils.DeviceUtils;

public class PAPriceRadioButton extends RelativeLayout {
    //圆圈内数字
    private TextView numberText;
    private TextView monthText;
    private TextView priceText;
    private TextView saveText;
    private ImageView selectedIcon;
    /**
     * Set only when the save attribute is empty. It keeps the badge hidden even when the button is
     * checked.
     */
    private boolean noSave = false;


    public PAPriceRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);

    }

    private void initViews(Context context, AttributeSet attrs) {
        int screenWidth = ScreenUtils.getScreenWidth(getContext());
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PAPriceRadioButton);
        View rootView = LayoutInflater.from(context).inflate(R.layout.pa_price_cell, this);
        numberText = (TextView) rootView.findViewById(R.id.tv_num);
        // setTextSize without a unit reads the value as sp. So the pxToDp result of 0.055 × screen
        // width is applied as sp, not dp.
        numberText.setTextSize(DeviceUtils.pxToDp(0.055f * screenWidth));
        numberText.setText(String.valueOf(a.getInteger(0, 1)));

        monthText = (TextView) rootView.findViewById(R.id.tv_month);
        monthText.setText(a.getString(4));
        monthText.setTextSize(DeviceUtils.pxToDp(0.025f * screenWidth));

        priceText = (TextView) rootView.findViewById(R.id.tv_price);
        priceText.setTextSize(DeviceUtils.pxToDp(0.027f * screenWidth));
        priceText.setText(a.getString(1));

        saveText = (TextView) rootView.findViewById(R.id.tv_save);
        saveText.setTextSize(DeviceUtils.pxToDp(0.025f * screenWidth));
        // Here index 2 is the save badge text, while PAPriceNewRadioButton reads index 2 as its
        // price-save line.
        String saveString = a.getString(2);
        if (TextUtils.isEmpty(saveString)) {
            noSave = true;
            saveText.setVisibility(View.INVISIBLE);
        } else {
            saveText.setText(saveString);
        }

        selectedIcon = (ImageView) rootView.findViewById(R.id.iv_selected);

        // Recycled only after the last attribute read; the array must not be used after this.
        a.recycle();
    }

    public void setChecked(boolean checked) {
        if (checked) {
            numberText.setTextColor(0XFF0CC44D);
            monthText.setTextColor(0XFF0CC44D);
            priceText.setTextColor(0XFF0CC44D);
            // The price turns bold only while checked, and the unchecked branch restores the
            // default typeface.
            priceText.setTypeface(Typeface.DEFAULT_BOLD);
            if (!noSave) {
                saveText.setVisibility(View.VISIBLE);
            }
            selectedIcon.setVisibility(View.VISIBLE);

        } else {
            numberText.setTextColor(0XFFA1A1A8);
            monthText.setTextColor(0XFFA1A1A8);
            priceText.setTextColor(0XFFA1A1A8);
            priceText.setTypeface(Typeface.DEFAULT);
            // INVISIBLE rather than GONE, so the badge keeps its space in the layout.
            saveText.setVisibility(View.INVISIBLE);
            selectedIcon.setVisibility(View.GONE);
        }
    }

    public void setPriceText(String text) {
        priceText.setText(text);
    }

}
