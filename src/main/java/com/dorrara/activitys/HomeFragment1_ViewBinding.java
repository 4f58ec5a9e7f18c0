/*
 * Binds HomeFragment1's tab segment and pager fields to views found in the layout, on top of the
 * base HomeFragment binding, and clears them again on unbind.
 */
package com.dorrara.activitys;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.internal.Utils;

import com.tortetec.example.R;
import com.qmuiteam.qmui.widget.QMUITabSegment;

public class HomeFragment1_ViewBinding<T extends HomeFragment1> extends com.dorrara.activitys.HomeFragment_ViewBinding<T> {
    @UiThread
    public HomeFragment1_ViewBinding(T target, View source) {
        super(target, source);

        // findRequiredViewAsType throws if the id is absent or the view has another type; the
        // quoted field name goes into the error message.
        target.tabSegment = Utils.findRequiredViewAsType(source, R.id.tabSegment, "field 'tabSegment'", QMUITabSegment.class);
        target.tabViewPagers = Utils.findRequiredViewAsType(source, R.id.contentViewPager, "field 'tabViewPagers'", ViewPager.class);
    }

    @Override
    public void unbind() {
        T target = this.target;

        // The base bindings are released first, then this class's two fields.
        super.unbind();

        target.tabSegment = null;
        target.tabViewPagers = null;
    }
}
