/*
 * Runs a WeChat Pay payment from start to result. A caller starts with getPayInfoByOrder or
 * getPayInfoByUserId, which store the caller's WXResponse and a fresh IWXAPI in static fields and
 * POST an id to the shop server. sendWXPay turns the returned fields into a PayReq and hands it to
 * the WeChat SDK. When WeChat reports back, it opens this activity, whose handleIntent call routes
 * the reply to onResp. onResp passes the outcome to the stored callback, so one of the two
 * starting methods must run before the result arrives.
 */
package com.lanvonix.yangtuo.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.lanvonix.yangtuo.tools.NetRequestGroup.NetRequest;
import com.lanvonix.yangtuo.tools.NetRequestGroup.NetworkTools;
import com.lanvonix.yangtuo.tools.NetRequestGroup.RequestInterface;
import com.lanvonix.yangtuo.tools.PermissionGroup.PermissionHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.utils.Log;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no layout of its own; it exists only to receive the SDK's callbacks.
 */
public class WXPayEntryActivity  extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";
    /**
     * Shared between the static starters and the activity instance, and replaced on each starter
     * call and each initView run.
     */
    private static IWXAPI mWXApi;
    /**
     * Holds only the most recent caller's callback: starting a second payment before the first
     * finishes overwrites it, so the first caller is never told its result.
     */
    private static WXResponse wxResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        mWXApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // handleIntent calls onReq or onResp on this activity synchronously when the intent
        // carries a WeChat message.
        mWXApi.handleIntent(getIntent(), this);
        mWXApi.registerApp("YOUR_WX_APP_ID");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent in initView must return this new intent rather than the one that first created
        // the activity, or a reply delivered to a reused instance would be lost.
        setIntent(intent);
        initView();
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onFinish, errCode = " + resp.errCode + "， 结果：" + resp);
        System.out.println("有回调了，类型为：" + resp.getType());
        // Non-pay responses, or a pay response with no stored callback, skip reporting and only
        // close the activity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && wxResponse != null) {
            System.out.println("微信支付结果错误码：" + resp.errCode);       //支付结果的错误码
            JSONObject object = new JSONObject();
            try {
                object.put("errCode",resp.errCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A successful payment gives the callback {"errCode":0}; any other code, such as a
            // user cancel, reaches failed as its decimal text, for example "-2".
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                wxResponse.success(object);
            } else {
                wxResponse.failed(resp.errCode+"");
            }
        }
        // Runs on every path, so the activity closes right after it handles the response.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Relies on mWXApi already set by the calling starter; the package value is the fixed
     * "Sign=WXPay" and the app and partner ids are constants.
     */
    private static void sendWXPay(String prepayId, String nonceStr, String timestamp, String sign) {
        final PayReq request = new PayReq();
        request.appId = "YOUR_WX_APP_ID";
        request.partnerId = "YOUR_WX_PARTNER_ID";
        request.prepayId = prepayId;
        request.nonceStr = nonceStr;
        request.timeStamp = timestamp;
        request.packageValue = "Sign=WXPay";
        request.sign = sign;
        Log.i(TAG,"发送请求");
        mWXApi.sendReq(request);
    }
    /**
     * Sends {"order_no": ...} and either launches payment or reports a readable reason for
     * refusal.
     */
    public static void getPayInfoByOrder(Context context, String order_no, final WXResponse _wxResponse) {
        wxResponse = _wxResponse;
        mWXApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
        mWXApi.registerApp("YOUR_WX_APP_ID");

        JSONObject json = new JSONObject();
        try {
            json.put("order_no", order_no);
        } catch (JSONException e) {
        }

        String url = "https://www.shop.example/?s=/mobile/we_chat_pay/pay";
        System.out.println("获取微信支付信息参数：" + json.toString());
        NetRequest.sendRequest(url, "POST", json, new RequestInterface() {
            @Override
            public void success(int responseCode, InputStream responseStream) {
                JSONObject wxPayInfo = NetworkTools.streamToJson(responseStream);
                System.out.println("微信支付信息：" + wxPayInfo.toString());
                try {
                    // A missing or JSON-null "code" means the body holds the four payment fields.
                    if (wxPayInfo.isNull("code")) {
                        sendWXPay(wxPayInfo.getString("prepayid"), wxPayInfo.getString("noncestr"), wxPayInfo.getString("timestamp"), wxPayInfo.getString("sign"));
                    } else {
                        // Codes "-4" to "-6" also read goods_name from the nested "message"
                        // object; a code outside "-1" to "-6" matches no case, so the caller gets
                        // no callback.
                        switch (wxPayInfo.getString("code")) {
                            case "-1": {
                                wxResponse.failed("非常抱歉，该订单号不存在");
                                break;
                            }
                            case "-2": {
                                wxResponse.failed("非常抱歉，该订单不存在");
                                break;
                            }
                            case "-3": {
                                wxResponse.failed("订单已经支付完成了哦");
                                break;
                            }
                            case "-4": {
                                String goods_name = wxPayInfo.getJSONObject("message").getString("goods_name");
                                wxResponse.failed("非常抱歉，\" " + goods_name + " \" 已经下架了");
                                break;
                            }
                            case "-5": {
                                String goods_name = wxPayInfo.getJSONObject("message").getString("goods_name");
                                wxResponse.failed("非常抱歉，\" " + goods_name + " \" 暂时缺货");
                                break;
                            }
                            case "-6": {
                                String goods_name = wxPayInfo.getJSONObject("message").getString("goods_name");
                                wxResponse.failed("非常抱歉，\" " + goods_name + " \" 库存数量不足");
                                break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A missing key lands here and is only printed, leaving the caller without any
                    // callback.
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int responseCode) {
                // Reports a transport-level failure as the numeric response code in text form, for
                // example "500".
                wxResponse.failed(responseCode + "");
            }
        });
    }
    /**
     * Differs from getPayInfoByOrder in posting {"user_id": ...} to another endpoint and not
     * checking any "code" field.
     */
    public static void getPayInfoByUserId(Context context, String user_id, WXResponse _wxResponse) {
        wxResponse = _wxResponse;
        mWXApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
        mWXApi.registerApp("YOUR_WX_APP_ID");

        JSONObject json = new JSONObject();
        try {
            json.put("user_id", user_id);
        } catch (JSONException e) {
        }

        String url = "https://www.shop.example/?s=/mobile/vip_pay/wxpay";
        System.out.println("获取微信支付信息参数：" + json.toString());
        NetRequest.sendRequest(url, "POST", json, new RequestInterface() {
            @Override
            public void success(int responseCode, InputStream responseStream) {
                JSONObject wxPayInfo = NetworkTools.streamToJson(responseStream);
                System.out.println("微信支付信息：" + wxPayInfo.toString());
                try {
                    // Any error body without these four keys throws here and is only printed, so
                    // the caller hears nothing.
                    sendWXPay(wxPayInfo.getString("prepayid"), wxPayInfo.getString("noncestr"), wxPayInfo.getString("timestamp"), wxPayInfo.getString("sign"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int responseCode) {
                wxResponse.failed(responseCode + "");
            }
        });
    }
}
