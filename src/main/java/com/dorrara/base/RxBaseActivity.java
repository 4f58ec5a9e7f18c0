/*
 * A template onCreate for the screens. The subclass supplies a layout id, ButterKnife binds the
 * views of that content, and then initViews and initToolBar run in that order. onDestroy releases
 * the binding.
 */
package com.dorrara.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the screens: sets the layout, binds its views, then initViews and initToolBar.
 */
public abstract class RxBaseActivity extends BaseAppCompatActivity {
    private Unbinder unbinder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content must be set before binding, because ButterKnife looks up the annotated views
        // in it.
        setContentView(getLayoutId());
        unbinder = ButterKnife.bind(this);
        // This runs after binding, so the bound view fields are already filled when initViews uses
        // them.
        initViews(savedInstanceState);
        initToolBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    public abstract int getLayoutId();

    public abstract void initViews(Bundle savedInstanceState);

    public abstract void initToolBar();
}
