/*
 * Holds the length-limited patterns used by EditFilter and checks input against one.
 * expressionCheck compiles the pattern on each call and requires the entire input to match, not
 * just a prefix.
 */
package com.lanvonix.yangtuo.tools.StringFilter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegularExpressionHelper {
    public final static String EXPRESSION_PHONE_NUM = "^[0-9]{0,11}$";
    public final static String EXPRESSION_VERIFICATION = "^[0-9]{0,6}$";
    public final static String EXPRESSION_PWD = "^[0-9a-zA-Z]{0,16}$";
    static public boolean expressionCheck(String expression,CharSequence inputString){
        Pattern p = Pattern.compile(expression);
        Matcher m = p.matcher(inputString);
        return m.matches();
    }
}
