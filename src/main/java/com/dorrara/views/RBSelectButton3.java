/*
 * Compound view holding three radio buttons from an inflated layout, with caller-supplied labels
 * and one shared click listener. A selection is mapped to numbers either 1-based through setValue
 * and getValue or 0-based through the _0 variants. The listener passes its clicked view to
 * getValue or getValue_0 to turn it into a number. Only the label-taking constructors inflate the
 * layout, so the setters need an instance built by one of those.
 */
package com.dorrara.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.tortetec.example.R;

/**
 * 三选单选组件
 */
public class RBSelectButton3 extends LinearLayout {

    RadioButton radioButton1;

    RadioButton radioButton2;

    RadioButton radioButton3;

    public RBSelectButton3(Context context, String s1, String s2, String s3, View.OnClickListener onClickListener) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // With this as root, the layout's children attach to this LinearLayout, and the returned
        // view is this view itself.
        View view = inflater.inflate(R.layout.rb_select_item_3,this);

        radioButton1 = view.findViewById(R.id.rb_1);
        radioButton2 = view.findViewById(R.id.rb_2);
        radioButton3 = view.findViewById(R.id.rb_3);

        radioButton1.setText(s1);
        radioButton2.setText(s2);
        radioButton3.setText(s3);

        // One listener serves all three buttons; it tells them apart by passing its view to
        // getValue.
        radioButton1.setOnClickListener(onClickListener);
        radioButton2.setOnClickListener(onClickListener);
        radioButton3.setOnClickListener(onClickListener);
    }

    public RBSelectButton3(Context context, String s1, String s2, String s3, float size, View.OnClickListener onClickListener) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.rb_select_item_3,this);

        radioButton1 = view.findViewById(R.id.rb_1);
        radioButton2 = view.findViewById(R.id.rb_2);
        radioButton3 = view.findViewById(R.id.rb_3);

        radioButton1.setText(s1);
        radioButton2.setText(s2);
        radioButton3.setText(s3);

        // setTextSize(float) takes the size in sp units.
        radioButton1.setTextSize(size);
        radioButton2.setTextSize(size);
        radioButton3.setTextSize(size);

        radioButton1.setOnClickListener(onClickListener);
        radioButton2.setOnClickListener(onClickListener);
        radioButton3.setOnClickListener(onClickListener);
    }

    /**
     * Constructors taking an attribute set inflate nothing, so the button fields stay null.
     */
    public RBSelectButton3(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RBSelectButton3(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RBSelectButton3(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Values outside 1 to 3 change nothing.
     */
    public void setValue(int value){
        if(value==1)radioButton1.setChecked(true);
        if(value==2)radioButton2.setChecked(true);
        if(value==3)radioButton3.setChecked(true);
    }

    public void setValue_0(int value){
        if(value==0)radioButton1.setChecked(true);
        if(value==1)radioButton2.setChecked(true);
        if(value==2)radioButton3.setChecked(true);
    }

    /**
     * Any view that is not one of the three buttons gives 0.
     */
    public int getValue(View v){
        if(v.getId()==R.id.rb_1)return 1;
        if(v.getId()==R.id.rb_2)return 2;
        if(v.getId()==R.id.rb_3)return 3;
        return 0;
    }

    /**
     * The first button and an unknown view both give 0, so callers cannot tell them apart here.
     */
    public int getValue_0(View v){
        if(v.getId()==R.id.rb_1)return 0;
        if(v.getId()==R.id.rb_2)return 1;
        if(v.getId()==R.id.rb_3)return 2;
        return 0;
    }
}
