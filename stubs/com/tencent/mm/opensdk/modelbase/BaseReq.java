/*
 * Stand-in for the WeChat OpenSDK (a sign-in and billing service that cannot be had here): only the
 * members this app calls. See WXAPIFactory for how it plays the WeChat app.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
