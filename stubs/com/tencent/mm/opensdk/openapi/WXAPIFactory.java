/*
 * Stand-in for the WeChat OpenSDK (a sign-in and billing service that cannot be had here): only the
 * members this app calls. The IWXAPI it makes plays the WeChat app on the phone: WeChat counts as
 * installed when the package com.tencent.mm is; a request is answered by starting this app's
 * wxapi entry activity with the answer in the intent. A sign-in gets a fresh code and the request's
 * state, a share succeeds, a payment is always left unpaid (ERR_USER_CANCEL), or refused (ERR_COMM)
 * when its appId is not the one the app registered. handleIntent reads the answer back and hands
 * it to onResp.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.math.BigInteger;
import java.security.SecureRandom;

public class WXAPIFactory {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_CODE = "_wxapi_sendauth_resp_token";
    private static final String EXTRA_STATE = "_wxapi_sendauth_resp_state";
    private static final SecureRandom random = new SecureRandom();

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            private String registeredAppId;

            @Override
            public boolean registerApp(String appId) {
                registeredAppId = appId;
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!isWXAppInstalled()) {
                    return false;
                }
                Intent answer = new Intent().putExtra(EXTRA_TYPE, req.getType()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String entry = ".wxapi.WXEntryActivity";
                if (req instanceof SendAuth.Req) {
                    answer.putExtra(EXTRA_CODE, new BigInteger(80, random).toString(32));
                    answer.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
                } else if (req instanceof SendMessageToWX.Req) {
                    SendMessageToWX.Req share = (SendMessageToWX.Req) req;
                    Log.i("WeChat", "share to scene " + share.scene + ": " + share.message.title + " "
                            + share.message.mediaObject.webpageUrl);
                } else {
                    boolean registered = ((PayReq) req).appId.equals(registeredAppId);
                    Log.i("WeChat", registered ? "payment left unpaid" : "payment refused: appId not registered");
                    answer.putExtra(EXTRA_ERR_CODE, registered ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_COMM);
                    entry = ".wxapi.WXPayEntryActivity";
                }
                answer.setClassName(context.getPackageName(), context.getPackageName() + entry);
                context.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra(EXTRA_TYPE)) {
                    return false;
                }
                int type = intent.getIntExtra(EXTRA_TYPE, 0);
                BaseResp resp = new BaseResp(type);
                if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(EXTRA_CODE);
                    auth.state = intent.getStringExtra(EXTRA_STATE);
                    resp = auth;
                }
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
