/*
 * Shows the start_activity layout through RxBaseActivity, with no view setup or toolbar of its
 * own.
 */
package com.dorrara.activitys;

import android.os.Bundle;

import com.tortetec.example.R;
import com.dorrara.base.RxBaseActivity;

public class StartActivity extends RxBaseActivity {


    @Override
    public void initViews(Bundle savedInstanceState) {

    }

    @Override
    public void initToolBar() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.start_activity;
    }

}
