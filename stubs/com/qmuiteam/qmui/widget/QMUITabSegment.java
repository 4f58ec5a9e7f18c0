// Stand-in for the QMUI library's tab bar: a row of icon-and-text tabs that follows and drives a ViewPager.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QMUITabSegment extends LinearLayout {

    public static final int MODE_FIXED = 1;

    private static final int NORMAL_COLOR = 0xFF999999;

    private final List<Tab> mTabs = new ArrayList<>();
    private final List<OnTabSelectedListener> mListeners = new ArrayList<>();
    private final Paint mIndicatorPaint = new Paint();
    private int mSelectedColor;
    private int mSelectedIndex = -1;
    private boolean mHasIndicator = true;
    private long mLastTapTime;
    private ViewPager mViewPager;

    public static class Tab {
        private final Drawable normalIcon;
        private final Drawable selectedIcon;
        private final CharSequence text;

        public Tab(CharSequence text) {
            this(null, null, text, false, false);
        }

        /**
         * The last two flags are ignored here, whereas QMUI uses them when drawing the icons.
         */
        public Tab(Drawable normalIcon, Drawable selectedIcon, CharSequence text, boolean dynamicChangeIconColor,
                   boolean allowIconDrawOriginWhenSelected) {
            this.normalIcon = normalIcon;
            this.selectedIcon = selectedIcon;
            this.text = text;
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int index);

        void onTabUnselected(int index);

        void onTabReselected(int index);

        void onDoubleTap(int index);
    }

    public QMUITabSegment(Context context) {
        this(context, null);
    }

    public QMUITabSegment(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        mSelectedColor = a.getColor(0, 0xFF2196F3);
        a.recycle();
        mIndicatorPaint.setColor(mSelectedColor);
    }

    public QMUITabSegment addTab(Tab tab) {
        mTabs.add(tab);
        final int index = mTabs.size() - 1;
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        // Text size, padding, colours and the 2dp indicator are fixed in this stub rather than
        // taken from QMUI's style attributes.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClick(index);
            }
        });
        addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        bindTab(index);
        return this;
    }

    public void setMode(int mode) {
        // Tabs always share the width equally, which is MODE_FIXED, the only mode the app uses.
    }

    public void setHasIndicator(boolean hasIndicator) {
        mHasIndicator = hasIndicator;
        invalidate();
    }

    /**
     * useAdapterTitle is ignored: tab text always comes from the added Tab objects, whereas QMUI
     * can build the tabs from the adapter's page titles.
     */
    public void setupWithViewPager(ViewPager viewPager, boolean useAdapterTitle) {
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mViewPager == viewPager && position != mSelectedIndex && position < mTabs.size()) {
                    selectTab(position, true, false);
                }
            }
        });
        int current = viewPager.getCurrentItem();
        if (current < mTabs.size()) {
            selectTab(current, true, false);
        }
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        mListeners.add(listener);
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public void selectTab(int index) {
        selectTab(index, false, false);
    }

    public void selectTab(int index, boolean noAnimation, boolean force) {
        if (index < 0 || index >= mTabs.size()) {
            return;
        }
        if (index == mSelectedIndex && !force) {
            for (OnTabSelectedListener l : new ArrayList<>(mListeners)) {
                l.onTabReselected(index);
            }
            return;
        }
        int old = mSelectedIndex;
        mSelectedIndex = index;
        if (old >= 0 && old != index) {
            bindTab(old);
            for (OnTabSelectedListener l : new ArrayList<>(mListeners)) {
                l.onTabUnselected(old);
            }
        }
        bindTab(index);
        invalidate();
        if (mViewPager != null && mViewPager.getAdapter() != null && mViewPager.getCurrentItem() != index
                && index < mViewPager.getAdapter().getCount()) {
            mViewPager.setCurrentItem(index, !noAnimation);
        }
        for (OnTabSelectedListener l : new ArrayList<>(mListeners)) {
            l.onTabSelected(index);
        }
    }

    public void notifyDataChanged() {
        for (int i = 0; i < mTabs.size(); i++) {
            bindTab(i);
        }
        invalidate();
    }

    public void hideSignCountView(int index) {
        // No tab shows a count badge, so there is nothing to hide.
    }

    private void onTabClick(int index) {
        long now = SystemClock.uptimeMillis();
        if (index == mSelectedIndex && now - mLastTapTime < ViewConfiguration.getDoubleTapTimeout()) {
            mLastTapTime = 0;
            for (OnTabSelectedListener l : new ArrayList<>(mListeners)) {
                l.onDoubleTap(index);
            }
            return;
        }
        mLastTapTime = now;
        selectTab(index, false, false);
    }

    private void bindTab(int index) {
        Tab tab = mTabs.get(index);
        TextView view = (TextView) getChildAt(index);
        boolean selected = index == mSelectedIndex;
        view.setText(tab.text);
        view.setTextColor(selected ? mSelectedColor : NORMAL_COLOR);
        view.setSelected(selected);
        Drawable icon = selected && tab.selectedIcon != null ? tab.selectedIcon : tab.normalIcon;
        if (icon == null) {
            view.setCompoundDrawables(null, null, null, null);
        } else if (icon.getBounds().isEmpty()) {
            view.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        } else {
            view.setCompoundDrawables(null, icon, null, null);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHasIndicator && mSelectedIndex >= 0 && mSelectedIndex < getChildCount()) {
            View child = getChildAt(mSelectedIndex);
            int height = (int) (2 * getResources().getDisplayMetrics().density);
            canvas.drawRect(child.getLeft(), getHeight() - height, child.getRight(), getHeight(), mIndicatorPaint);
        }
    }
}
