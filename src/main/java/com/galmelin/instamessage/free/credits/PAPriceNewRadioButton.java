/*
 * Builds a selectable price option from a layout. Its texts come from styled attributes: the
 * count, the price, a price-save line, a save badge and a month label. Each text size is a fixed
 * fraction of the screen width. setChecked switches between a blue selected look, which shows the
 * icon and the price-save line and pops in the save badge, and a faded unselected look.
 */
package com.galmelin.instamessage.free.credits;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmelin.instamessage.free.R;
import com.galmelin.instamessage.free.util.ScreenUtils;
import com.eltevia.common.utils.DeviceUtils;

public class PAPriceNewRadioButton extends RelativeLayout {
    //圆圈内数字
    private TextView numberText;
    private TextView monthText;
    private TextView priceText;
    private TextView saveText;
    private TextView priceSaveText;
    private ImageView selectedIcon;

    /**
     * Both flags are set only when the matching attribute string is empty.
     */
    private boolean noPriceSave = false;
    private boolean noSave = false;


    public PAPriceNewRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // The screen width is in pixels, and each text size is a fraction of it. On a
        // 1080-pixel-wide screen, the number text gets 0.0933 × 1080 ≈ 100.8 px. That value is
        // converted by pxToDp and applied as dp.
        int screenWidth = ScreenUtils.getScreenWidth(getContext());
        // The TypedArray must be recycled once all reads are done, which happens at the end of
        // this method.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PAPriceRadioButton);
        View rootView = LayoutInflater.from(context).inflate(R.layout.pa_price_cell_new, this);
        numberText = (TextView) rootView.findViewById(R.id.tv_num);
        numberText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.pxToDp(0.0933f * screenWidth));
        // Attribute index 0 is the count, which defaults to 1. Indices 1 to 4 are the price,
        // price-save text, save text and month label. In PAPriceRadioButton, index 2 is read as
        // the save text instead.
        numberText.setText(String.valueOf(a.getInteger(0, 1)));

        monthText = (TextView) rootView.findViewById(R.id.tv_month);
        monthText.setText(a.getString(4));
        monthText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.pxToDp(0.0372f * screenWidth));

        priceText = (TextView) rootView.findViewById(R.id.tv_price);
        priceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.pxToDp(0.04444f * screenWidth));
        priceText.setText(a.getString(1));

        saveText = (TextView) rootView.findViewById(R.id.tv_save);
        saveText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.pxToDp(0.02778f * screenWidth));

        priceSaveText = (TextView) rootView.findViewById(R.id.tv_price_save);
        priceSaveText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.pxToDp(0.03055f * screenWidth));

        String priceSaveString = a.getString(2);
        String saveString = a.getString(3);

        // An empty or missing save string leaves the badge invisible and sets noSave. setChecked
        // then never shows it.
        if (TextUtils.isEmpty(saveString)) {
            noSave = true;
            saveText.setVisibility(View.INVISIBLE);
        } else {
            saveText.setText(saveString);
        }

        // noSave and noPriceSave mark an empty save and price-save string; noSave keeps saveText
        // hidden in setChecked.
        if (TextUtils.isEmpty(priceSaveString)) {
            noPriceSave = true;
            priceSaveText.setVisibility(View.INVISIBLE);
        } else {
            priceSaveText.setText(priceSaveString);
        }

        selectedIcon = (ImageView) rootView.findViewById(R.id.iv_selected);

        a.recycle();
    }

    public void setChecked(boolean checked) {
        if (checked) {
            // The three main texts turn opaque blue when selected.
            numberText.setTextColor(0XFF007AFF);
            monthText.setTextColor(0XFF007AFF);
            priceText.setTextColor(0XFF007AFF);
            if (!noSave) {
                // The animation starts just before the badge becomes visible. Each time the button
                // is checked, the badge scales up from nothing.
                playScaleAnimation(saveText);
                saveText.setVisibility(View.VISIBLE);
            }
            selectedIcon.setVisibility(View.VISIBLE);
            priceSaveText.setVisibility(VISIBLE);
        } else {
            // In the unselected look the texts are black with partial alpha. The number and price
            // use 0xC0 out of 0xFF, and the month label uses the fainter 0x66.
            numberText.setTextColor(0XC0000000);
            monthText.setTextColor(0X66000000);
            priceText.setTextColor(0XC0000000);
            // The save badge stays INVISIBLE, so it keeps its layout space. The icon and the
            // price-save line are set to GONE and give up theirs.
            saveText.setVisibility(View.INVISIBLE);
            selectedIcon.setVisibility(View.GONE);
            priceSaveText.setVisibility(GONE);
        }
    }

    private void playScaleAnimation(View v) {
        // The scale runs from 0 to 1 on both axes, pivoting on the view's own centre (0.5, 0.5),
        // so the badge grows outward from its middle.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, ScaleAnimation
                .RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

        scaleAnimation.setDuration(200);

        v.startAnimation(scaleAnimation);
    }

    /**
     * Replaces the price taken from the XML attribute, for example with a price known only at
     * runtime.
     */
    public void setPriceText(String text) {
        priceText.setText(text);
    }
}
