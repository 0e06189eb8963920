/*
 * Two helpers for NetRequest callbacks: one turns a response stream into a JSONObject, and one
 * shows a failure toast on the main thread.
 */
package com.lanvonix.yangtuo.tools.NetRequestGroup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanvonix.yangtuo.tools.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class NetworkTools {
    /**
     * 读取响应并解析成JSON；读取或解析失败时返回空的JSONObject
     */
    public static JSONObject streamToJson(InputStream inputStream) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            // Reads in 4 KB chunks until the end of the stream, so the whole body is held in
            // memory before parsing.
            while ((length = inputStream.read(buffer)) != -1) {
                bytes.write(buffer, 0, length);
            }
            inputStream.close();
            // The body must be a JSON object; an array or plain text throws JSONException and
            // yields an empty object, which callers cannot tell apart from a real {}.
            return new JSONObject(bytes.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    /**
     * 请求失败的提示，可在请求线程调用，提示会发到主线程
     */
    public static void showRequestErrorText(final Context context, int responseCode) {
        // Negative codes, such as the -1 that NetRequest reports for a connection failure, give
        // the network text; for example, 500 gives the server-error text with 500 in brackets.
        final String text = responseCode < 0 ? "网络连接失败，请检查网络" : "服务器出错了（" + responseCode + "）";
        // A Handler on the main looper lets this be called from the request thread, which has no
        // looper for a Toast.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.normalToast(context, text);
            }
        });
    }
}
