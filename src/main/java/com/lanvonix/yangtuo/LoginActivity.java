/*
 * Shows the first login screen, sends a user who already has a saved token straight on to the main
 * web view, and offers login, register and WeChat sign-in. onCreate asks for four permissions,
 * checks the stored token, then inflates the layout and wires the buttons in initView. The WeChat
 * flow gets user info from WXEntryActivity, posts it to the server, and then acts on the "message"
 * field: it saves the credentials, opens phone binding, or shows a toast. Toasts from the
 * callbacks are sent as messages to mHandler. onRequestPermissionsResult passes the system's
 * answers back to PermissionHelper.
 */
package com.lanvonix.yangtuo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvonix.yangtuo.tools.AppUtils;
import com.lanvonix.yangtuo.tools.Helper.LocalStorageHelper;
import com.lanvonix.yangtuo.tools.Helper.LoginHelper;
import com.lanvonix.yangtuo.tools.NetRequestGroup.NetRequest;
import com.lanvonix.yangtuo.tools.NetRequestGroup.NetworkTools;
import com.lanvonix.yangtuo.tools.NetRequestGroup.RequestInterface;
import com.lanvonix.yangtuo.tools.PermissionGroup.PermissionCheckEvent;
import com.lanvonix.yangtuo.tools.PermissionGroup.PermissionHelper;
import com.lanvonix.yangtuo.tools.ToastUtils;
import com.lanvonix.yangtuo.wxapi.WXEntryActivity;
import com.lanvonix.yangtuo.wxapi.WXResponse;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆页面
 */
public class LoginActivity extends Activity {

    private TextView registerBtn;
    private Button loginBtn;
    private ImageView wxBtn;        //微信登录
    private ImageView appIconView;

    private int screenHeight;
    private int screenWidth;

    /**
     * Values for msg.what that mHandler switches on: 0 shows the text through
     * loginHelper.showLoginToast, and 1 shows it through ToastUtils.normalToast.
     */
    private final int handler_toast_mark = 0;
    private final int handler_normal_toast_mark = 1;

    /**
     * Built when the activity object is constructed, with this activity as its context; used later
     * to show login toasts and to save the user id and token.
     */
    LoginHelper loginHelper = new LoginHelper(this);

    //按钮监听
    private View.OnClickListener toLoginMainOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(LoginActivity.this,
                    LoginMainActivity.class);
            startActivity(intent);
        }
    };
    //微信登录的方法
    private View.OnClickListener wxLoginOnClick;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These checks run before setContentView. checkLogin starts WebViewMainActivity but does
        // not finish this activity, so the layout is still inflated and the buttons are still
        // wired even for a logged-in user.
        checkTargetPermission();
        checkLogin();
        setContentView(R.layout.activity_login_first);
        initView();
    }

    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case handler_toast_mark: {
                    loginHelper.showLoginToast((String) msg.obj);
                    break;
                }
                case handler_normal_toast_mark: {
                    ToastUtils.normalToast(LoginActivity.this, (String) msg.obj);
                }
            }
        }
    };

    private void initView() {
        loginBtn = findViewById(R.id.login_Btn);
        loginBtn.setOnClickListener(toLoginMainOnClick);
        registerBtn = findViewById(R.id.registerBtn);
        registerBtn.setOnClickListener(toLoginMainOnClick);
        // Built here rather than at the field so that it is set up together with the views; wxBtn
        // gets it right after.
        wxLoginOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WXEntryActivity.weichatLogin(LoginActivity.this,
                        new WXResponse() {

                            @Override
                            public void success(final JSONObject infoJson) {
                                // The whole WeChat info object is sent as one string under "data".
                                // If put throws, the trace is printed and the request goes out
                                // without that field.
                                JSONObject request = new JSONObject();
                                try {
                                    request.put("data", infoJson.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                NetRequest.sendRequest("https://www.shop.example/?s=/mobile/wx_login/login", "POST", request, new RequestInterface() {
                                    @Override
                                    public void success(int respondCode, InputStream returnData) {
                                        // The body is parsed into JSON before the "message" field
                                        // is checked.
                                        JSONObject json = NetworkTools.streamToJson(returnData);
                                        try {
                                            // 只输出结果信息，不输出登录凭证
                                            System.out.println("微信登录结果：" + json.optString("message"));
                                            // getString throws if "message" is missing; the catch
                                            // below only prints the trace, so no screen opens and
                                            // no toast is shown.
                                            String message = json.getString("message");
                                            // For "login success" the user_id and password_token
                                            // from the reply are saved before the main web view is
                                            // started.
                                            if (message.equals("login success")) {
                                                loginHelper.saveLoginData(json.getString("user_id"),
                                                        json.getString("password_token"));
                                                Intent intent = new Intent(LoginActivity.this,
                                                        WebViewMainActivity.class);
                                                startActivity(intent);
                                            } else if (message.equals("redirect url")) {
                                                Message msg = new Message();
                                                msg.what = handler_toast_mark;
                                                msg.obj = message;
                                                mHandler.sendMessage(msg);
                                                Intent intent = new Intent(
                                                        LoginActivity.this,
                                                        LoginMainFindPwdActivity.class);
                                                intent.putExtra("type", LoginMainFindPwdActivity.BIND_WX_PHONE_REQUEST_FLAG);
                                                intent.putExtra("wxUserInfo", infoJson.toString());
                                                startActivity(intent);
                                            } else {
                                                Message msg = new Message();
                                                msg.what = handler_toast_mark;
                                                msg.obj = message;
                                                mHandler.sendMessage(msg);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void failed(int respondCode) {
                                        // An HTTP or network failure is logged with its code, and
                                        // NetworkTools turns that code into user-facing text.
                                        System.out.println("微信登录失败：" + respondCode);
                                        NetworkTools.showRequestErrorText(LoginActivity.this, respondCode);
                                    }
                                });
                            }

                            @Override
                            public void failed(String code) {
                                Message msg = new Message();
                                msg.what = handler_normal_toast_mark;
                                msg.obj = "错误码：" + code;
                                mHandler.sendMessage(msg);
                            }
                        });
            }
        };
        wxBtn = findViewById(R.id.wxLoginBtn);
        wxBtn.setOnClickListener(wxLoginOnClick);

        //设置app logo尺寸
        appIconView = findViewById(R.id.tempImg);
        // The logo is made square, with each side one third of the screen width; for example a
        // width of 1080 gives 1080 * 0.33 = 356.4, which the cast truncates to 356 px.
        Point point = AppUtils.getDeviceScreen(this);
        screenHeight = point.y;
        screenWidth = point.x;
        ViewGroup.LayoutParams params = appIconView.getLayoutParams();
        params.height = (int) (screenWidth * 0.33);
        params.width = (int) (screenWidth * 0.33);
        appIconView.setLayoutParams(params);
    }

    /**
     * 检查是否登录
     * 已登录则直接跳转到主页面
     */
    private void checkLogin() {
        // The default "" means a missing token counts as logged out; any non-empty stored value
        // counts as logged in.
        LocalStorageHelper storage = LocalStorageHelper.getStorage(this);
        String token = storage.getString("password_token", "");
        if (!token.equals("")) {
            Intent login = new Intent(this, WebViewMainActivity.class);
            startActivity(login);
        }
    }

    /**
     * 通用权限申请的入口
     */
    private void checkTargetPermission() {
        // Four separate checks. A refusal is only logged and a grant does nothing, so the screen
        // carries on either way.
        PermissionHelper.checkPermission(this, Manifest.permission.READ_PHONE_STATE, new PermissionCheckEvent() {
            @Override
            public void permissionFailed() {
                System.out.println("读取手机状态信息权限不通过");
            }

            @Override
            public void permissionSuccess() {
            }
        });
        PermissionHelper.checkPermission(this, Manifest.permission.ACCESS_NETWORK_STATE, new PermissionCheckEvent() {
            @Override
            public void permissionFailed() {
                System.out.println("使用手机网络权限不通过");
            }

            @Override
            public void permissionSuccess() {
            }
        });
        PermissionHelper.checkPermission(this, Manifest.permission.ACCESS_WIFI_STATE, new PermissionCheckEvent() {
            @Override
            public void permissionFailed() {
                System.out.println("使用手机网络权限不通过");
            }

            @Override
            public void permissionSuccess() {
            }
        });
        PermissionHelper.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCheckEvent() {
            @Override
            public void permissionFailed() {
                System.out.println("使用wifi权限不通过");
            }

            @Override
            public void permissionSuccess() {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system's answer on to PermissionHelper, which started these requests through
        // checkPermission.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
