/*
 * Scales layout sizes from a design canvas to the current screen. The constructor measures the
 * screen once in dp and derives width and height ratios against the given design size. dipToPx and
 * spToPx multiply a design value by one of these ratios before converting it to pixels.
 */
package com.brilavo.smartphonepos.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;

/**
 * 多密度自适应
 */
public class DensityConverter {

    private DisplayMetrics metrics;
    private Display display;

    private float screenWidthDp;
    private float screenHeightDp;
    private float heightScale;
    private float widthScale;
    private Activity activity;

    private float designHeight;
    private float designWidth;

    public DensityConverter(Activity parentActivity, float designHeight, float designWidth) {
        this.activity = parentActivity;
        this.designHeight = designHeight;
        this.designWidth = designWidth;
        initialize();
    }

    /**
     * Measured once at construction, so later display size or rotation changes are not reflected
     * in the ratios.
     */
    private void initialize(){
        metrics = new DisplayMetrics();
        display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        float density = activity.getResources().getDisplayMetrics().density;
        // The 0.5 stays in the float rather than rounding. A 1080 px wide screen at density 3
        // gives 360.5 dp, and with designWidth 360 widthScale is about 1.0014.
        screenWidthDp = metrics.widthPixels / density + 0.5f; // dp
        screenHeightDp = metrics.heightPixels / density + 0.5f; // dp
        heightScale = screenHeightDp/designHeight;
        widthScale = screenWidthDp/designWidth;
    }

    /**
     * 工具类：得到缩放值
     * @param value 相对于designWidth的维度
     * @param dimension 维：0为水平、1为垂直
     * @return 按照实际维度缩放的维度值
     */
    private float getScale(int value, int dimension) {
        float result = 0f;
        // Any dimension other than 0 or 1 falls through, and the method returns 0.
        switch (dimension) {
            case 0:
                result = value * widthScale;
                break;
            case 1:
                result = value * heightScale;
                break;
        }
        return result;
    }



    /**
     * @param value 相对于designWidth的维度
     * @param dimension 维：0为水平、1为垂直
     * @return 按照实际维度缩放的维度值
     */
    public int dipToPx(int value, int dimension) {
        int result = 0;
        // DIP conversion multiplies by metrics.density and the cast truncates. Value 100 on
        // dimension 0, with the numbers above, gives 100.14 dp, which is 300.4 px and is returned
        // as 300.
        result = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getScale(value, dimension), metrics);
        return result;
    }

    /**
     * 缩放字体 px
     * @param value 相对于designWidth的维度
     * @param dimension 维：0为水平、1为垂直
     * @return 按照实际宽高尺寸根据标准尺寸缩放的字体大小
     */
    public int spToPx(int value, int dimension) {
        int result = 0;
        // SP conversion uses scaledDensity, so the user's font size setting also enlarges the
        // result.
        result = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, getScale(value, dimension), metrics);
        return result;
    }
}
