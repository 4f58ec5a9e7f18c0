/*
 * Shows the g4_userinfoactivity layout with empty view and toolbar setup, and holds no state or
 * behaviour of its own.
 */
package com.dorrara.activitys.user;

import android.os.Bundle;

import com.tortetec.example.R;
import com.dorrara.base.RxBaseActivity;

public class UserInfoActivity extends RxBaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.g4_userinfoactivity;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {

    }

    @Override
    public void initToolBar() {

    }
}
