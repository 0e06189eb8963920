/*
 * Checks that the main screen loads the home page with JavaScript on and that its "app" interface
 * shares to WeChat. Shares are seen through the "WeChat" log lines that WXAPIFactory writes, and
 * WeChat's answer through the next started activity.
 */
package com.lanvonix.yangtuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.lanvonix.yangtuo.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WebViewMainActivityTest {
    static WebViewMainActivity.AppBridge openBridge() {
        WebViewMainActivity activity = Robolectric.buildActivity(WebViewMainActivity.class).setup().get();
        // Robolectric's shadow keeps each interface registered on the WebView, so the bridge can
        // be called here as the page's script would call it.
        return (WebViewMainActivity.AppBridge) shadowOf((WebView) activity.findViewById(R.id.webView)).getJavascriptInterface("app");
    }

    /** Shares through the bridge; returns what WeChat was sent, or null when nothing reached it. */
    static String share(int type) {
        ShadowLog.clear();
        openBridge().share(type);
        // WXAPIFactory logs one "WeChat" line per share it accepts; clearing first keeps a line
        // from an earlier share from being read.
        return ShadowLog.getLogsForTag("WeChat").isEmpty() ? null : ShadowLog.getLogsForTag("WeChat").get(0).msg;
    }

    @Test
    public void mainScreenLoadsTheHomePageAndItsBridgeSharesToWeChat() {
        WebViewMainActivity activity = Robolectric.buildActivity(WebViewMainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("http://www.app-home.example", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        Screens.installWeChat();
        assertEquals("share to scene 0: 潮品羊驼，了解一下 http://www.app-home.example", share(0));
        Intent answer = shadowOf(Screens.app()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
    }

    @Test
    public void shareToMomentsReachesWeChatOnlyWhenInstalledAndItsAnswerIsTaken() {
        // Before installation, sendReq returns false before logging, so nothing is recorded.
        assertNull(share(1));
        Screens.installWeChat();
        assertEquals("share to scene 1: 潮品羊驼，了解一下 http://www.app-home.example", share(1));
        Intent answer = shadowOf(Screens.app()).getNextStartedActivity();
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
    }
}
