/*
 * Image view whose height is set to half its width through integer division, so a width of 601 px
 * gives a height of 300 px.
 */
package com.dorrara.views;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

public class MyImageView2 extends AppCompatImageView {

    public MyImageView2(Context context, AttributeSet attr) {
        super(context,attr);
    }

    public MyImageView2(Context context) {
        super(context);
    }

    /**
     * 宽度按给定的测量值显示,高度固定为宽度的一半
     * @param widthMeasureSpec 行宽的测量值
     * @param heightMeasureSpec 行高的测量值
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //setMeasuredDimension把默认计算的宽高保存到mMeasuredWidth mMeasuredHeight
        setMeasuredDimension(getDefaultSize(0,widthMeasureSpec),getDefaultSize(0,heightMeasureSpec));
        // getDefaultSize returns the spec size for EXACTLY and AT_MOST, and 0 for UNSPECIFIED, in
        // which case both sides come out as 0.
        int width = getMeasuredWidth();
        int widthM = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);//按测得的宽度生成精确的测量值
        // Passing both sides to the image view as EXACTLY specs makes it accept the fixed sizes.
        super.onMeasure(widthM, View.MeasureSpec.makeMeasureSpec(width / 2, View.MeasureSpec.EXACTLY));
    }

}
