/*
 * Applies the app's chosen language to every activity extending this class, when its base context
 * is attached.
 */
package com.dorrara.base;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.dorrara.utils.CommonUtil;

public class BaseAppCompatActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // 设置切换语言
        CommonUtil.changeAppLanguage(this);
    }
}
