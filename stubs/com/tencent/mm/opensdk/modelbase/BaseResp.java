/*
 * Stand-in for the WeChat OpenSDK (a sign-in and billing service that cannot be had here): only the
 * members this app calls. See WXAPIFactory for how it plays the WeChat app.
 */
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {
    public static final class ErrCode {
        public static final int ERR_OK = 0;
        public static final int ERR_COMM = -1;
        public static final int ERR_USER_CANCEL = -2;
        public static final int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    private final int type;

    public BaseResp(int _type) {
        type = _type;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "type=" + type + ", errCode=" + errCode;
    }
}
