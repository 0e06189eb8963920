/*
 * Input filter that lets an edit through only if the whole resulting text still matches the
 * pattern chosen by filterType. filter rebuilds the text the field would hold, checks it with
 * RegularExpressionHelper, and returns the source unchanged to accept the edit or an empty string
 * to drop the inserted text. For phoneFilter, a field holding ten digits accepts an eleventh digit
 * but rejects a twelfth, because the pattern allows at most 11 digits.
 */
package com.lanvonix.yangtuo.tools.StringFilter;

import android.text.InputFilter;
import android.text.Spanned;

public class EditFilter implements InputFilter {
    private int filterType;
    public static final int phoneFilter = 0;
    public static final int verificationFilter = 1;
    public static final int pwdFilter = 2;
    public EditFilter(int _filterType) {
        filterType = _filterType;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The text as it would be after the edit: the inserted part replaces dest's dstart..dend.
        String destString = dest.subSequence(0, dstart) + "" + source.subSequence(start, end) + dest.subSequence(dend, dest.length());

        String expression = "";
        switch (filterType){
            case phoneFilter:{
                expression = RegularExpressionHelper.EXPRESSION_PHONE_NUM;
                break;
            }
            case verificationFilter:{
                expression = RegularExpressionHelper.EXPRESSION_VERIFICATION;
                break;
            }
            case pwdFilter:{
                expression = RegularExpressionHelper.EXPRESSION_PWD;
                break;
            }
        }

        if(RegularExpressionHelper.expressionCheck(expression,destString)==true){
            return source;
        }

        return "";
    }
}
