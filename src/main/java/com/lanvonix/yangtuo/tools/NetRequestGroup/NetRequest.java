/*
 * Sends one HTTP request per call on a new thread with HttpURLConnection and reports the result to
 * a RequestInterface from that same thread. The JSON data becomes URL-encoded key=value pairs. For
 * GET they go on the query string, and for any other method they are the form body. A 2xx response
 * hands the open input stream to success, other codes go to failed, and an IOException reports -1.
 * The connection is disconnected after the callback returns, so success must read the stream
 * before it returns.
 */
package com.lanvonix.yangtuo.tools.NetRequestGroup;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

public class NetRequest {
    /**
     * 在新线程里发送请求，回调也在该线程执行。
     * GET 的数据拼到地址的参数里，POST/PUT 的数据以表单提交。
     * @param data 可以为 null
     */
    public static void sendRequest(final String url, final String method, final JSONObject data,
                                   final RequestInterface requestInterface) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // Null data gives an empty string, so a GET adds no query and other methods
                    // send an empty body.
                    String params = data == null ? "" : encode(data);
                    String target = url;
                    if (method.equals("GET") && !params.isEmpty()) {
                        target = url + (url.contains("?") ? "&" : "?") + params;
                    }
                    connection = (HttpURLConnection) new URL(target).openConnection();
                    connection.setRequestMethod(method);
                    // Both timeouts are 10 s; a timeout throws an IOException and so reaches the
                    // catch below as -1.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    if (!method.equals("GET")) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = connection.getOutputStream();
                        // The body is encoded in UTF-8 to match the charset declared in
                        // Content-Type.
                        out.write(params.getBytes("UTF-8"));
                        out.close();
                    }
                    // getResponseCode sends the request if it has not been sent yet and blocks
                    // until the status line arrives.
                    int code = connection.getResponseCode();
                    if (code >= 200 && code < 300) {
                        // The stream is live only until disconnect in the finally block, so the
                        // callback must consume it synchronously, as NetworkTools.streamToJson
                        // does.
                        requestInterface.success(code, connection.getInputStream());
                    } else {
                        requestInterface.failed(code);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A bad URL, an unreachable host, a refused connection or a timeout all end
                    // here as -1.
                    requestInterface.failed(-1);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Pairs follow the JSONObject's key order. For example, keys a and b with values "x y" and
     * "1&2" give a=x+y&b=1%262, since URLEncoder turns a space into + and & into %26.
     */
    private static String encode(JSONObject data) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(URLEncoder.encode(data.optString(key), "UTF-8"));
        }
        return builder.toString();
    }
}
