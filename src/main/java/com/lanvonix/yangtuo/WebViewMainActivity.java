/*
 * Hosts a WebView that loads HOME_URL with JavaScript on and exposes an AppBridge object to the
 * page under the name "app". The page's calls to payOrder, payVip and share are forwarded to
 * static methods of WXPayEntryActivity and WXEntryActivity. Each call is handed the one shared
 * showResult callback. That callback turns a failure into a toast of the error text and a success
 * into a fixed payment-success toast. showToast posts to the UI thread, so it works from whatever
 * thread the callbacks run on.
 */
package com.lanvonix.yangtuo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvonix.yangtuo.tools.Helper.LocalStorageHelper;
import com.lanvonix.yangtuo.tools.ToastUtils;
import com.lanvonix.yangtuo.wxapi.WXEntryActivity;
import com.lanvonix.yangtuo.wxapi.WXPayEntryActivity;
import com.lanvonix.yangtuo.wxapi.WXResponse;

import org.json.JSONObject;

/**
 * 主页面：WebView 展示商城，网页通过 JavaScript 接口 "app" 调用微信支付和分享
 */
public class WebViewMainActivity extends Activity {
    private static final String HOME_URL = "http://www.app-home.example";

    //把结果展示给用户
    private WXResponse showResult = new WXResponse() {
        @Override
        public void failed(String error) {
            showToast(error);
        }

        // The same fixed payment-success text is shown for every success, including one reported
        // by share, because one callback object serves all three bridge methods; resp is never
        // read.
        @Override
        public void success(JSONObject resp) {
            showToast("支付成功");
        }
    };

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_main);
        WebView webView = findViewById(R.id.webView);
        // JavaScript must be on for the page to see and call the "app" object at all.
        webView.getSettings().setJavaScriptEnabled(true);
        //链接在本页面内打开
        webView.setWebViewClient(new WebViewClient());
        // Only AppBridge methods marked @JavascriptInterface can be called from the page, as
        // window.app.payOrder and so on.
        webView.addJavascriptInterface(new AppBridge(), "app");
        webView.loadUrl(HOME_URL);
    }

    private void showToast(final String text) {
        // runOnUiThread runs at once when already on the UI thread and otherwise posts; bridge
        // methods run on a WebView thread, where a Toast cannot be shown directly.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.normalToast(WebViewMainActivity.this, text);
            }
        });
    }

    /**
     * 网页调用的接口：app.payOrder(orderNo)、app.payVip()、app.share(type)
     */
    public class AppBridge {
        @JavascriptInterface
        public void payOrder(String order_no) {
            WXPayEntryActivity.getPayInfoByOrder(WebViewMainActivity.this, order_no, showResult);
        }

        @JavascriptInterface
        public void payVip() {
            // user_id is the value LoginHelper.saveLoginData stored; with no stored login it is
            // the empty string, which is passed on unchanged.
            String userId = LocalStorageHelper.getStorage(WebViewMainActivity.this).getString("user_id", "");
            WXPayEntryActivity.getPayInfoByUserId(WebViewMainActivity.this, userId, showResult);
        }

        //0 分享到微信好友，其他值分享到朋友圈
        @JavascriptInterface
        public void share(int type) {
            WXEntryActivity.weichatShare(WebViewMainActivity.this, type, showResult);
        }
    }
}
