// Stand-in for the QMUI library's grouped list: sections of QMUICommonListItemView rows stacked vertically.
package com.qmuiteam.qmui.widget.grouplist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QMUIGroupListView extends LinearLayout {

    public QMUIGroupListView(Context context) {
        this(context, null);
    }

    public QMUIGroupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public QMUICommonListItemView createItemView(CharSequence title) {
        return createItemView(null, title, null, QMUICommonListItemView.HORIZONTAL,
                QMUICommonListItemView.ACCESSORY_TYPE_NONE);
    }

    public QMUICommonListItemView createItemView(Drawable image, CharSequence title, String detailText,
                                                 int orientation, int accessoryType) {
        QMUICommonListItemView item = new QMUICommonListItemView(getContext());
        item.setOrientation(orientation);
        item.setImageDrawable(image);
        item.setText(title);
        item.setDetailText(detailText);
        item.setAccessoryType(accessoryType);
        return item;
    }

    public static Section newSection(Context context) {
        return new Section(context);
    }

    public static class Section {

        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mDescription;
        private int mLeftIconWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int mLeftIconHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        private final List<QMUICommonListItemView> mItems = new ArrayList<>();

        Section(Context context) {
            mContext = context;
        }

        public Section setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Section setDescription(CharSequence description) {
            mDescription = description;
            return this;
        }

        public Section setLeftIconSize(int width, int height) {
            mLeftIconWidth = width;
            mLeftIconHeight = height;
            return this;
        }

        public Section addItemView(QMUICommonListItemView itemView, View.OnClickListener onClickListener) {
            if (onClickListener != null) {
                itemView.setOnClickListener(onClickListener);
            }
            mItems.add(itemView);
            return this;
        }

        public void addTo(QMUIGroupListView groupListView) {
            float density = mContext.getResources().getDisplayMetrics().density;
            int pad = (int) (16 * density);
            if (!TextUtils.isEmpty(mTitle)) {
                groupListView.addView(label(mTitle, pad, (int) (16 * density), (int) (8 * density)));
            } else {
                View gap = new View(mContext);
                groupListView.addView(gap, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (12 * density)));
            }
            for (int i = 0; i < mItems.size(); i++) {
                QMUICommonListItemView item = mItems.get(i);
                item.setImageSize(mLeftIconWidth, mLeftIconHeight);
                if (i > 0) {
                    View divider = new View(mContext);
                    divider.setBackgroundColor(0xFFE5E5E5);
                    groupListView.addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
                }
                groupListView.addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            if (!TextUtils.isEmpty(mDescription)) {
                groupListView.addView(label(mDescription, pad, (int) (8 * density), (int) (8 * density)));
            }
        }

        private TextView label(CharSequence text, int pad, int top, int bottom) {
            TextView view = new TextView(mContext);
            view.setText(text);
            view.setTextColor(0xFF999999);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            view.setPadding(pad, top, pad, bottom);
            return view;
        }
    }
}
