/*
 * Bridges the app to the WeChat open SDK for login and sharing. As an Activity it receives the
 * SDK's callback intents and routes them to onResp, which handles share replies and authorization
 * replies, while static methods start the work. Login runs weichatLogin, then checkAccessToken,
 * which either refreshes a stored token or calls loginEmpower. An authorization reply comes back
 * through onResp to getAccessToken; inputToken then stores the tokens, and getUserInfo passes the
 * profile to wxRequest.success. State lives in static fields set along the way, so weichatLogin
 * must run before any later step, and each failure reaches wxRequest.failed as a string code.
 */
package com.lanvonix.yangtuo.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.lanvonix.yangtuo.R;
import com.lanvonix.yangtuo.tools.Helper.LocalStorageHelper;
import com.lanvonix.yangtuo.tools.NetRequestGroup.NetRequest;
import com.lanvonix.yangtuo.tools.NetRequestGroup.NetworkTools;
import com.lanvonix.yangtuo.tools.NetRequestGroup.RequestInterface;
import com.lanvonix.yangtuo.tools.PermissionGroup.PermissionHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.utils.Log;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";
    public static final int    login_not_wx_flag = 0;
    /**
     * Replaced by each createWXAPI call in this class, so requests go through whichever instance
     * was created last.
     */
    private static IWXAPI mWXApi;
    private static Context currentContext = null;
    /**
     * Set by each weichatLogin call; every later login step reports to whichever object was set
     * last.
     */
    private static WXResponse wxRequest = null;
    private static final SecureRandom stateRandom = new SecureRandom();
    /**
     * State value of the authorization request awaiting a reply, or null when none is pending;
     * onResp accepts an authorization code only when the reply carries the same value.
     */
    private static String authState = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        // Passing the intent to handleIntent with this activity as handler is what delivers the
        // SDK's reply to onReq or onResp.
        mWXApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

        //需要回调才能请求到
        mWXApi.handleIntent(getIntent(), this);
        //访问微信的资源
        mWXApi.registerApp("YOUR_WX_APP_ID");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent in initView would still return the intent that first
        // created this reused activity.
        setIntent(intent);
        initView();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onFinish, errCode = " + resp.errCode + "， 结果：" + resp);
        System.out.println("有回调了，类型为：" + resp.getType());
        // A share reply is only logged before the activity closes; no caller callback is made.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    System.out.println("取消了哦");
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    System.out.println("成功了哦");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    System.out.println("拒绝了哦");
                    break;
            }
            finish();
        }else if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH){
            // The expected value is read and cleared before any check, so each authorization reply
            // is compared at most once and a repeated reply finds no match.
            String expectedState = authState;
            authState = null;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // A reply whose state differs from the one sent, or that arrives when none is
                // pending, is reported as ERR_AUTH_DENIED, and its code is never exchanged.
                if (expectedState != null && expectedState.equals(((SendAuth.Resp) resp).state)) {
                    //获取成功
                    String code = ((SendAuth.Resp) resp).code;
                    getAccessToken(code);
                } else if (wxRequest != null) {
                    wxRequest.failed(BaseResp.ErrCode.ERR_AUTH_DENIED+"");
                }
            } else  if (needReEmpower(resp.errCode)==true){
                loginEmpower();
            } else if (wxRequest != null) {
                wxRequest.failed(resp.errCode+"");
            }
            // The activity closes right after dispatching; the network calls that follow report
            // through the static fields, not through this instance.
            finish();
        }
    }
    /**
     * Returns true only for error codes listed in reEmpowerCodes, which at present holds a single value.
     */
    private Boolean needReEmpower(int reqCode){
        int[] reEmpowerCodes = new int[]{
                42007
        };
        Boolean needFlag = false;
        for (int code:reEmpowerCodes) {
            if (code == reqCode){
                needFlag = true;
                break;
            }
        }
        return needFlag;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //将回调分发给PermissionHelper
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    public static boolean checkWeichatExist(Context context){
        // Also replaces the shared mWXApi, so loginEmpower later sends through the API created for
        // this context.
        mWXApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
        if (!mWXApi.isWXAppInstalled()){
            return false;
        }else{
            return true;
        }
    }
    public static void weichatLogin(Context _currentContext, WXResponse _wxRequest){
        currentContext = _currentContext;
        wxRequest = _wxRequest;
        if (!checkWeichatExist(_currentContext)){
            // The code login_not_wx_flag, sent as "0", reports that the app is not installed;
            // nothing is read or requested.
            _wxRequest.failed(WXEntryActivity.login_not_wx_flag+"");
        }else{
            checkAccessToken();
        }
    }
    //授权登陆
    private static void loginEmpower(){
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // 130 bits from SecureRandom written in base 32 give at most 26 characters after the fixed
        // prefix; the value is kept for the check in onResp.
        authState = "diandi_wx_login_" + new BigInteger(130, stateRandom).toString(32);
        req.state = authState;
        // The reply comes back later as a SendAuth response through onResp, not as a return value.
        mWXApi.sendReq(req);
    }
    //向微信请求获取ACCESS_TOKEN
    private static void getAccessToken(String code){
        // Exchanges the one-time code from the authorization reply for tokens; the response is
        // handled like the refresh response in checkAccessToken.
        String url ="https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID"+
                "&secret=YOUR_WX_APP_SECRET"+
                "&code="+code+"&grant_type=authorization_code";
        NetRequest.sendRequest(url, "GET", null, new RequestInterface() {
            @Override
            public void success(int requestCode, InputStream input) {
                JSONObject result = NetworkTools.streamToJson(input);
                System.out.println("requestCode："+requestCode);
                try {
                    // A body with an errcode field counts as a failure and its value is passed on;
                    // otherwise it is treated as a token response.
                    if (result.has("errcode") == false){
                        inputToken(result);
                    }else{
                        wxRequest.failed(result.getString("errcode"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int responseCode) {
                System.out.println("errorCode: "+responseCode);
                wxRequest.failed(responseCode+"");
            }
        });
    }
    //检查本地是否有ACCESS_TOKEN
    public static void checkAccessToken(){
        // Reads back the tokens saved by an earlier inputToken; currentContext must already be set
        // by weichatLogin.
        SharedPreferences storage = LocalStorageHelper.getStorage(currentContext);
        String access_token = storage.getString("access_token","");
        String refresh_token = storage.getString("refresh_token","");
        if (access_token == "" || refresh_token == ""){
            loginEmpower();
        }else{
            // With both tokens stored, the refresh token gets a new access token without asking
            // the user again.
            String request_url = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=YOUR_WX_APP_ID"+
                    "&grant_type=refresh_token&refresh_token="+refresh_token;
            NetRequest.sendRequest(request_url, "GET", null, new RequestInterface() {
                @Override
                public void success(int requestCode, InputStream input) {
                    JSONObject result = NetworkTools.streamToJson(input);
                    try {
                        if (result.has("errcode") == false){
                            inputToken(result);
                        } else {
                            // Only this errcode restarts authorization; any other is reported to
                            // the caller.
                            if ("40030".equals(result.getString("errcode"))) { //refresh_token已经过期
                                loginEmpower();
                            } else {
                                wxRequest.failed(result.getString("errcode"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failed(int responseCode) {
                    System.out.println("更新令牌请求失败："+responseCode);
                    // A request-level failure passes its response code on as a string.
                    wxRequest.failed(responseCode+"");
                }
            });
        }
    }
    //存取ACCESS_TOKEN并去获取用户信息
    private static void inputToken(JSONObject result){
        //存入本地信息
        SharedPreferences storage = LocalStorageHelper.getStorage(currentContext);
        SharedPreferences.Editor editor = storage.edit();
        String access_token = null;
        String openid = "";
        try {
            // getString throws when a field is missing, which skips both the commit and
            // getUserInfo, so a partial response stores nothing.
            access_token = result.getString("access_token");
            openid = result.getString("openid");
            editor.putString("access_token",access_token);
            editor.putString("refresh_token", result.getString("refresh_token"));
            editor.putString("openid",openid);
            // commit writes synchronously, so the stored tokens are in place before the user-info
            // request goes out.
            editor.commit();
            getUserInfo(access_token,openid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //调用access_token获取用户信息
    private static void getUserInfo(String accessToken, String openId){
        // Uses the access token and openid from the token response directly rather than reading
        // them back from storage.
        String request_url = "https://api.weixin.qq.com/sns/userinfo?access_token="+ accessToken + "&openid="+ openId;
        NetRequest.sendRequest(request_url, "GET", null, new RequestInterface() {
            @Override
            public void success(int requestCode, InputStream input) {
                JSONObject result = NetworkTools.streamToJson(input);
                try {
                    System.out.println("获取到的微信用户数据："+result.toString());
                    if (result.has("errcode")==false) {
                        // The whole profile JSON object goes to the caller unchanged.
                        wxRequest.success(result);
                    }else{
                        wxRequest.failed(result.getString("errcode"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int responseCode) {
                System.out.println("获取微信用户数据出错："+responseCode);
                wxRequest.failed(responseCode+"");
            }
        });
    }
    /**
     * The currentContext parameter hides the static field of the same name, so sharing leaves the
     * login context untouched.
     */
    public static void weichatShare(Context currentContext,int _shareToType, WXResponse _wxRequest){
        mWXApi = WXAPIFactory.createWXAPI(currentContext, "YOUR_WX_APP_ID");
        // If the app is missing, the method returns without sending anything or calling back.
        if (checkWeichatExist(currentContext)==false){
            return;
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://www.app-home.example";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "潮品羊驼，了解一下";
        msg.description = "潮流在此";
        Bitmap thumb = BitmapFactory.decodeResource(currentContext.getResources(), R.drawable.degnlu_logo);
        msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id that labels this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // A value of 0 shares to a chat session; any other value, such as 1, shares to the
        // timeline.
        req.scene = _shareToType == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

        // The SDK's reply arrives in onResp as COMMAND_SENDMESSAGE_TO_WX and is only logged there.
        mWXApi.sendReq(req);
    }
}
