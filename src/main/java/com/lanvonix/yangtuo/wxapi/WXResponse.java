package com.lanvonix.yangtuo.wxapi;

import org.json.JSONObject;

/**
 *
 * 微信支付的结果响应接口
 */

public interface WXResponse {
    /**
     * 失败回调函数
     * @param error 失败原因
     */
    void failed(String error);

    /**
     * 成功回调函数
     * @param resp 成功后的回传数据，有什么后续动作，在Activity写在这个回调里。
     */
    void success(JSONObject resp);
}
