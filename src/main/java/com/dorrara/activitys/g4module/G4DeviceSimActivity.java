/*
 * Shows a device's SIM data page in a WebView. The IMSI from the launching Intent is appended as a
 * query parameter to a fixed portal URL, which loads with a Referer header. A WebViewClient hands
 * pay links to an external app, and the Back key walks the WebView's history before leaving the
 * screen.
 */
package com.dorrara.activitys.g4module;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.tortetec.example.R;
import com.dorrara.base.RxBaseActivity;
import com.dorrara.utils.CommonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 卡流量 界面 , 使用 WebView 加载网页
 */


public class G4DeviceSimActivity extends RxBaseActivity {
    @BindView(R.id.webview)
    WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.g4_devicesimragment;
    }


    @Override
    public void initViews(Bundle savedInstanceState) {

    }

    @Override
    public void initToolBar() {
      initWebview();

    }


    String imsi="";
    private void initWebview() {
        // getStringExtra returns null when the Intent has no "imsi" extra, and string
        // concatenation then puts the text null into the URL.
        imsi=getIntent().getStringExtra("imsi");

        // JavaScript, file access and script-opened windows are enabled, and the cache is
        // bypassed, so each visit fetches the page fresh.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);

       webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        Map<String,String> headers = new HashMap<String,String>();
        headers.put("Referer", "https://portal.example");


        webView.loadUrl("https://portal.example/mobile/dorrara/index?imsi="+imsi, headers);
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                CommonUtil.log("onPageStarted");
                try {
                    // 微信支付链接交给外部应用处理
                    if (url.startsWith("weixin://wap/pay?")||url.startsWith("http://weixin/wap/pay")) {
                        // The pay URL goes to whatever app handles it through ACTION_VIEW. goBack
                        // then moves the WebView off that link. Any failure, such as no app taking
                        // the link, is only printed.
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        webView.goBack();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history first, and only when there is none left does the
        // activity handle the key and close.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
