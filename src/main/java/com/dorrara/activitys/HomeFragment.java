/*
 * Abstract fragment base that declares a bound top bar field and requires subclasses to supply a
 * title.
 */
package com.dorrara.activitys;

import android.support.v4.app.Fragment;

import butterknife.BindView;

import com.tortetec.example.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public abstract class HomeFragment extends Fragment {


    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;

    protected abstract String getTitle();
}
