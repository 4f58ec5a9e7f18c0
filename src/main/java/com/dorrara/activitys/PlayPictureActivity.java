package com.dorrara.activitys;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tortetec.example.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.dorrara.base.BaseAppCompatActivity;
import com.dorrara.base.GlideApp;
import com.dorrara.entity.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the photos of the extra "picList" (ArrayList of FileInfo) one a page, starting at the
 * extra "position" (-1, an item not found in the list, starts at the first). Camera photos are
 * loaded from their url, local ones (empty url) from their fpath.
 */
public class PlayPictureActivity extends BaseAppCompatActivity {
    private QMUITopBarLayout mTopBar;
    private List<FileInfo> mPicList;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_picture);

        mPicList = (ArrayList<FileInfo>) getIntent().getSerializableExtra("picList");
        if (mPicList == null) {
            mPicList = new ArrayList<>();
        }
        int position = Math.max(0, getIntent().getIntExtra("position", 0));

        mTopBar = findViewById(R.id.topbar);
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new PicturePagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
        viewPager.setCurrentItem(position, false);
        showTitle(position);
    }

    private void showTitle(int position) {
        if (position < mPicList.size()) {
            mTopBar.setTitle(mPicList.get(position).getName());
        }
    }

    private class PicturePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mPicList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(PlayPictureActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            FileInfo info = mPicList.get(position);
            if (TextUtils.isEmpty(info.getUrl())) {
                GlideApp.with(PlayPictureActivity.this)
                        .load(new File(info.getFpath()))
                        .placeholder(R.drawable.placeholder)
                        .into(imageView);
            } else {
                GlideApp.with(PlayPictureActivity.this)
                        .load(info.getUrl())
                        .placeholder(R.drawable.placeholder)
                        .into(imageView);
            }
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
