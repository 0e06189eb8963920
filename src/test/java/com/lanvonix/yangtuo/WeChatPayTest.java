/*
 * Checks the WeChat Pay flow against the in-process AppServer and WXAPIFactory's imitation of the
 * WeChat app. The page's bridge asks the server to pay an order or VIP; refused requests end in a
 * toast, and payable ones reach WXPayEntryActivity, which must finish itself and toast the
 * outcome.
 */
package com.lanvonix.yangtuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lanvonix.yangtuo.tools.Helper.LocalStorageHelper;
import com.lanvonix.yangtuo.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class WeChatPayTest {
    private WebViewMainActivity.AppBridge bridge;

    @Before
    public void open() throws Exception {
        AppServer.start();
        bridge = WebViewMainActivityTest.openBridge();
    }

    /**
     * Yields the toast that the pay screen shows once it has handled the answer and finished.
     */
    private static String answer(Intent payAnswer) throws Exception {
        assertEquals(WXPayEntryActivity.class.getName(), payAnswer.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, payAnswer).setup().get().isFinishing());
        return Screens.waitForToast();
    }

    @Test
    public void refusedOrdersShowTheirMessages() throws Exception {
        // A blank number gets the server's code -1 and an unknown one -2; for a listed order its
        // row in stubs/orders.tsv decides -3 to -6, and from -4 on the server adds the goods name
        // that these messages quote.
        String[][] orders = {{"", "非常抱歉，该订单号不存在"}, {"YT00000000000", "非常抱歉，该订单不存在"},
                {"YT20261201002", "订单已经支付完成了哦"}, {"YT20261201003", "非常抱歉，\" 潮流卫衣 \" 已经下架了"},
                {"YT20261201004", "非常抱歉，\" 限量球鞋 \" 暂时缺货"}, {"YT20261201005", "非常抱歉，\" 羊驼袜子 \" 库存数量不足"}};
        for (String[] order : orders) {
            bridge.payOrder(order[0]);
            assertEquals(order[1], Screens.waitForToast());
        }
    }

    @Test
    public void payableOrderReachesWeChatPayAndComesBackUnpaidOrPaid() throws Exception {
        Screens.installWeChat();
        bridge.payOrder("YT20261201001");
        // WXAPIFactory leaves every payment with the registered appId unpaid with ERR_USER_CANCEL,
        // whose value -2 is what the screen shows.
        assertEquals("-2", answer(Screens.waitForStartedActivity()));

        // These are the extras handleIntent reads, and errcode 0 (ERR_OK) marks a completed
        // payment.
        Intent paid = new Intent(Screens.app(), WXPayEntryActivity.class)
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_PAY_BY_WX).putExtra("_wxapi_baseresp_errcode", 0);
        assertEquals("支付成功", answer(paid));
    }

    @Test
    public void payAnsweredAfterARestartClosesItsScreen() throws Exception {
        Screens.restartProcess();
        Intent paid = new Intent(Screens.app(), WXPayEntryActivity.class)
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_PAY_BY_WX).putExtra("_wxapi_baseresp_errcode", 0);
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, paid).setup().get().isFinishing());
    }

    @Test
    public void vipPayIsForTheSignedInUser() throws Exception {
        Screens.installWeChat();
        // AppServer.start makes an account for each demo phone with ids counting from 10001, so
        // 10001 exists. Id 0 matches none, so the route returns null and the server answers 404,
        // which is what the app toasts.
        LocalStorageHelper.getStorage(Screens.app()).edit().putString("user_id", "10001").commit();
        bridge.payVip();
        assertEquals("-2", answer(Screens.waitForStartedActivity()));

        LocalStorageHelper.getStorage(Screens.app()).edit().putString("user_id", "0").commit();
        bridge.payVip();
        assertEquals("404", Screens.waitForToast());
    }
}
