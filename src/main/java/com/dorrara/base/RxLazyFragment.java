/*
 * A base fragment that inflates the subclass's layout, binds the views to it and then calls
 * finishCreateView. The binding is released in onDestroyView. setUserVisibleHint records
 * visibility and calls the onVisible hook each time the fragment is shown.
 */
package com.dorrara.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the fragments: inflates the layout, binds its views, then finishCreateView. onVisible
 * runs when the fragment becomes visible to the user.
 */
public abstract class RxLazyFragment extends Fragment {
    private Unbinder unbinder;
    protected boolean isVisible;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutResId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        // This is called after binding, so the subclass sees its bound fields.
        finishCreateView(savedInstanceState);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding is released with the view rather than in onDestroy, because the fragment can
        // outlive its view hierarchy.
        unbinder.unbind();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The flag always holds the latest hint. onVisible fires only for true, and no hook runs
        // when the fragment is hidden.
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            onVisible();
        }
    }

    public boolean getisVisible() {
        return isVisible;
    }

    public Context getApplicationContext() {
        // This needs the fragment to be attached; getActivity() returns null otherwise.
        return getActivity().getApplicationContext();
    }

    protected void onVisible() {
    }

    protected void lazyLoad() {
    }

    protected void loadData() {
    }

    public abstract int getLayoutResId();

    public abstract void finishCreateView(Bundle state);
}
