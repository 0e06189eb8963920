/*
 * Holds an Activity and offers two login-screen steps: showing the server's message as a toast,
 * and saving user_id and password_token to LocalStorageHelper storage.
 */
package com.lanvonix.yangtuo.tools.Helper;

import android.app.Activity;

import com.lanvonix.yangtuo.tools.ToastUtils;

/**
 * 登录页面的公共操作。可在Activity的字段里创建，构造时只保存Activity。
 */
public class LoginHelper {
    private final Activity activity;

    public LoginHelper(Activity _activity) {
        activity = _activity;
    }

    /**
     * 原样展示服务器返回的信息，需在主线程调用
     */
    public void showLoginToast(String message) {
        ToastUtils.normalToast(activity, message);
    }

    /**
     * 保存登录凭证，LoginActivity.checkLogin 据 password_token 判断是否已登录
     */
    public void saveLoginData(String userId, String passwordToken) {
        // Both keys go through one editor; commit writes synchronously, so a screen started right
        // afterwards finds the token.
        LocalStorageHelper.getStorage(activity).edit()
                .putString("user_id", userId)
                .putString("password_token", passwordToken)
                .commit();
    }
}
