/*
 * Stand-in for the WeChat OpenSDK (a sign-in and billing service that cannot be had here): only the
 * members this app calls. See WXAPIFactory for how it plays the WeChat app.
 */
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {
    public static final int COMMAND_SENDAUTH = 1;
    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;
    public static final int COMMAND_PAY_BY_WX = 5;
}
