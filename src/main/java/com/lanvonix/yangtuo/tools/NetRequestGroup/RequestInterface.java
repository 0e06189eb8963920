package com.lanvonix.yangtuo.tools.NetRequestGroup;

import java.io.InputStream;

/**
 * NetRequest 的回调，在请求线程上执行；需要改界面时请发消息给主线程的Handler
 */
public interface RequestInterface {
    /**
     * 2xx 响应
     */
    void success(int responseCode, InputStream returnData);

    /**
     * 其他响应码；连接失败时为 -1
     */
    void failed(int responseCode);
}
