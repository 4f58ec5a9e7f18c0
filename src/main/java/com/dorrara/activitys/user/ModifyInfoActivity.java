/*
 * Shows the g4_modifyactivity layout and has no view setup, toolbar setup or behaviour of its own.
 */
package com.dorrara.activitys.user;

import android.os.Bundle;

import com.tortetec.example.R;
import com.dorrara.base.RxBaseActivity;

public class ModifyInfoActivity extends RxBaseActivity {


    @Override
    public void initViews(Bundle savedInstanceState) {


    }

    @Override
    public void initToolBar() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.g4_modifyactivity;
    }
}
