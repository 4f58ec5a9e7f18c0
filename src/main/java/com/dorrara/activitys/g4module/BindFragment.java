/*
 * Fragment that only supplies its layout to the lazy-loading base class; finishCreateView adds no
 * setup of its own.
 */
package com.dorrara.activitys.g4module;

import android.os.Bundle;

import com.tortetec.example.R;
import com.dorrara.base.RxLazyFragment;

public class BindFragment extends RxLazyFragment{
    @Override
    public int getLayoutResId() {
        return R.layout.g4_bindfragment;
    }

    @Override
    public void finishCreateView(Bundle savedInstanceState) {

    }


}
