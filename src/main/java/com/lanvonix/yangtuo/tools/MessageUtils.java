/*
 * Builds a Handler Message from the pool with what and obj set.
 */
package com.lanvonix.yangtuo.tools;

import android.os.Message;

public class MessageUtils {
    public static Message NewMessage(int what, Object obj) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        return message;
    }
}
