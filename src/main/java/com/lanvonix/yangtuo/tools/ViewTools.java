/*
 * Sets an EditText's hint text size on its own by wrapping the hint in a size span.
 */
package com.lanvonix.yangtuo.tools;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.widget.EditText;

public class ViewTools {
    /**
     * 只改变提示文字的大小，输入文字的大小不变
     * @param size 提示文字大小（sp）
     */
    public static void changeEditTextHintSize(int size, EditText editText) {
        // The field must already have a hint; a null hint makes this constructor throw.
        SpannableString hint = new SpannableString(editText.getHint());
        // The true flag makes size count in sp rather than px, and the span covers the whole hint
        // only, so typed text keeps the field's own size.
        hint.setSpan(new AbsoluteSizeSpan(size, true), 0, hint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(new SpannedString(hint));
    }
}
