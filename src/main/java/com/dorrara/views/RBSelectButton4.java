/*
 * Compound view holding four radio buttons from an inflated layout, with caller-supplied labels
 * and one shared click listener. A selection is mapped to numbers either 1-based through setValue
 * and getValue or 0-based through the _0 variants. The listener passes its clicked view to
 * getValue or getValue_0 to turn it into a number. Only the label-taking constructors inflate the
 * layout and look up the buttons, so the setters need an instance built by one of those.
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
 * 四选单选组件
 */
public class RBSelectButton4 extends LinearLayout {

    RadioButton radioButton1;

    RadioButton radioButton2;

    RadioButton radioButton3;

    RadioButton radioButton4;

    public RBSelectButton4(Context context, String s1, String s2, String s3, String s4, View.OnClickListener onClickListener) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // With this as root, the layout's children attach to this LinearLayout, and findViewById
        // below searches them.
        View view = inflater.inflate(R.layout.rb_select_item_4, this);

        radioButton1 = view.findViewById(R.id.rb_1);
        radioButton2 = view.findViewById(R.id.rb_2);
        radioButton3 = view.findViewById(R.id.rb_3);
        radioButton4 = view.findViewById(R.id.rb_4);

        radioButton1.setText(s1);
        radioButton2.setText(s2);
        radioButton3.setText(s3);
        radioButton4.setText(s4);

        // All four buttons share one listener, which identifies the clicked button by passing its
        // view to getValue or getValue_0.
        radioButton1.setOnClickListener(onClickListener);
        radioButton2.setOnClickListener(onClickListener);
        radioButton3.setOnClickListener(onClickListener);
        radioButton4.setOnClickListener(onClickListener);
    }

    public RBSelectButton4(Context context, String s1, String s2, String s3, String s4, float size, View.OnClickListener onClickListener) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.rb_select_item_4, this);

        radioButton1 = view.findViewById(R.id.rb_1);
        radioButton2 = view.findViewById(R.id.rb_2);
        radioButton3 = view.findViewById(R.id.rb_3);
        radioButton4 = view.findViewById(R.id.rb_4);

        radioButton1.setText(s1);
        radioButton2.setText(s2);
        radioButton3.setText(s3);
        radioButton4.setText(s4);

        // setTextSize(float) takes the size in sp units, applied the same to all four labels.
        radioButton1.setTextSize(size);
        radioButton2.setTextSize(size);
        radioButton3.setTextSize(size);
        radioButton4.setTextSize(size);

        radioButton1.setOnClickListener(onClickListener);
        radioButton2.setOnClickListener(onClickListener);
        radioButton3.setOnClickListener(onClickListener);
        radioButton4.setOnClickListener(onClickListener);
    }

    /**
     * Constructors taking an attribute set inflate nothing, so the button fields stay null and the
     * setters below cannot be used on such instances.
     */
    public RBSelectButton4(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RBSelectButton4(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RBSelectButton4(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Values outside 1 to 4 change nothing; for example 5 leaves the current check in place.
     */
    public void setValue(int value) {
        if (value == 1) radioButton1.setChecked(true);
        if (value == 2) radioButton2.setChecked(true);
        if (value == 3) radioButton3.setChecked(true);
        if (value == 4) radioButton4.setChecked(true);
    }

    /**
     * Same mapping shifted down by one: 0 checks the first button and 3 the fourth.
     */
    public void setValue_0(int value) {
        if (value == 0) radioButton1.setChecked(true);
        if (value == 1) radioButton2.setChecked(true);
        if (value == 2) radioButton3.setChecked(true);
        if (value == 3) radioButton4.setChecked(true);
    }

    /**
     * Any view that is not one of the four buttons gives 0.
     */
    public int getValue(View v) {
        if (v.getId() == R.id.rb_1) return 1;
        if (v.getId() == R.id.rb_2) return 2;
        if (v.getId() == R.id.rb_3) return 3;
        if (v.getId() == R.id.rb_4) return 4;
        return 0;
    }

    /**
     * The first button and an unknown view both give 0, so callers cannot tell them apart here.
     */
    public int getValue_0(View v) {
        if (v.getId() == R.id.rb_1) return 0;
        if (v.getId() == R.id.rb_2) return 1;
        if (v.getId() == R.id.rb_3) return 2;
        if (v.getId() == R.id.rb_4) return 3;
        return 0;
    }
}
