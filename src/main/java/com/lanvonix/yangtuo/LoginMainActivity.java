/*
 * Runs a login screen where the user enters a phone number plus either an SMS verification code or
 * a password, then sends them to the server as JSON. Text watchers on the three inputs re-run
 * checkRequestBtn and checkGetVerification, which keep the flags requestAble and getSmsAble in
 * step with what has been typed. The click listeners act only when those flags allow it. Network
 * callbacks and the countdown timer update the UI by posting messages to mHandler, which shows
 * toasts, recolors the get-code button or changes its label. onCreate must run initView before any
 * listener or watcher can fire, because they all read fields assigned there.
 */
package com.lanvonix.yangtuo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvonix.yangtuo.tools.AppUtils;
import com.lanvonix.yangtuo.tools.Helper.LoginHelper;
import com.lanvonix.yangtuo.tools.MessageUtils;
import com.lanvonix.yangtuo.tools.NetRequestGroup.NetRequest;
import com.lanvonix.yangtuo.tools.NetRequestGroup.NetworkTools;
import com.lanvonix.yangtuo.tools.NetRequestGroup.RequestInterface;
import com.lanvonix.yangtuo.tools.StringFilter.EditFilter;
import com.lanvonix.yangtuo.tools.TimerGroup.TimerEvent;
import com.lanvonix.yangtuo.tools.TimerGroup.TimerManager;
import com.lanvonix.yangtuo.tools.ViewTools;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginMainActivity extends Activity {
    /**
     * Global Value.
     */
    // Constants
    private final String logTag = "LoginMainActivity";  // Debug Tag.
    /**
     * Message codes read by mHandler's switch. The three values must stay distinct, and being
     * final ints with constant values lets them serve as case labels.
     */
    public final int handler_toast_mark = 0;    // Main Handler Mark.
    public final int handler_change_verification = 1;    // Main Handler Mark.
    public final int handler_change_verification_text = 2;    // Main Handler Mark.
    /**
     * The two input modes. currentRequestState holds one of them and selects which field is
     * checked and which JSON key is sent.
     */
    private static final int VERIFICATION_REQUEST_FLAG = 0;   // Request Verification Flag.
    private static final int PASSWORD_REQUEST_FLAG = 1;  // Request Password Flag.
    // Required
    private LoginHelper loginHelper;     // Do some work of this activity.
    private int screenWidth; // Device Screen Width.
    private int statusBarHeight; // Device Status Bar Height.
    /**
     * Only changeVerificationType and changePwdType change this, and each sets it to one of the
     * two flags.
     */
    private int currentRequestState = VERIFICATION_REQUEST_FLAG;   // Current input mode.
    private boolean showPwdContent = false;  // Password Eye State.
    /**
     * Set by checkGetVerification to true only when the phone field has exactly 11 characters and
     * the countdown is idle. Cleared as soon as a code is requested.
     */
    private boolean getSmsAble = false;    //  True if can clickable to get verification
    /**
     * Records which color the get-code button last received, so changeVerificationBtnType repaints
     * only on a real change. It starts false, so the first time getSmsAble becomes true the button
     * turns black.
     */
    private boolean verificationBtnClickAble = false; // True if verification btn can be clicked.
    /**
     * Gate for sendReqBtnOnClick. checkRequestBtn sets it on every edit to the phone field or the
     * active second field.
     */
    private boolean requestAble = false; // True if request btn can  be clicked.
    private TimerManager timerManager; // Timer Manager.
    /**
     * Countdown length in timer ticks. It is also the number shown on the resend label when a code
     * is sent.
     */
    private int maxTime;  // Get verification timer.
    /**
     * Layout & Widget.
     */
    // Layout
    private ConstraintLayout rootLayout; // Root Layout.
    private LinearLayout phoneGroup;
    private LinearLayout verificationGroup;
    private LinearLayout pwdGroup;
    private ConstraintLayout verificationHelperGroup; // Verification helpers
    private ConstraintLayout pwdHelperGroup;          // Password helpers
    // Edit Text
    private EditText phoneEdit;
    private EditText verificationEdit;
    private EditText pwdEdit;
    // Clear Button
    private ImageButton phoneClearBtn;
    private ImageButton verificationClearBtn;
    private ImageButton pwdClearBtn;
    // Switch View
    private TextView getVerificationBtn;
    private TextView changePwdBtn;
    private TextView notVerificationBtn;
    private TextView changeVerificationBtn;
    //Other
    private TextView forgetPwdBtn;
    private ImageView appIconView;
    private ImageButton toBackBtn;
    private ImageButton pwdEyeBtn;
    private Button sendRequestBtn;
    /**
     * Handlers
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {  // Main Handler .
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be a String for the toast and label cases. Unknown codes fall through
            // and are ignored.
            switch (msg.what) {
                case handler_toast_mark:
                    loginHelper.showLoginToast((String) msg.obj);
                    break;
                case handler_change_verification:
                    changeVerificationBtnType();
                    break;
                case handler_change_verification_text:
                    getVerificationBtn.setText((String) msg.obj);
                    break;
            }
        }
    };

    /**
     * Main functions
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_main);
        initView();
    }

    /**
     * Do some widget init here.
     */
    private void initView() {
        // Created first because mHandler's toast case calls it.
        loginHelper = new LoginHelper(this);
        // Must be assigned before the TimerManager is built near the end of this method, since
        // that constructor receives it.
        maxTime = 60;
        phoneEdit = findViewById(R.id.phoneEdit);
        verificationEdit = findViewById(R.id.verificationEdit);
        pwdEdit = findViewById(R.id.pwdEdit);
        phoneClearBtn = findViewById(R.id.phoneClearBtn);
        verificationClearBtn = findViewById(R.id.verificationClearBtn);
        pwdClearBtn = findViewById(R.id.pwdClearBtn);
        pwdEyeBtn = findViewById(R.id.pwdEyeBtn);
        phoneGroup = findViewById(R.id.phoneGroup);
        verificationGroup = findViewById(R.id.verificationGroup);
        verificationHelperGroup = findViewById(R.id.verificationHelperGroup);
        pwdGroup = findViewById(R.id.pwdGroup);
        pwdHelperGroup = findViewById(R.id.pwdHelperGroup);
        getVerificationBtn = findViewById(R.id.getVerificationBtn);
        changePwdBtn = findViewById(R.id.changePwdBtn);
        notVerificationBtn = findViewById(R.id.notVerificationBtn);
        changeVerificationBtn = findViewById(R.id.changeVerificationBtn);
        forgetPwdBtn = findViewById(R.id.forgetPwdBtn);
        appIconView = findViewById(R.id.appIconView);
        toBackBtn = findViewById(R.id.toBackBtn);
        sendRequestBtn = findViewById(R.id.sendRequestBtn);
        // Add Padding for status bar. Use after status bar has already computed.
        statusBarHeight = AppUtils.getStatusBarHeight(LoginMainActivity.this);
        rootLayout = findViewById(R.id.rootLayout);
        rootLayout.setPadding(0, statusBarHeight, 0, 0);
        // Change image icon size.
        screenWidth = AppUtils.getDeviceScreen(this).x;
        ViewGroup.LayoutParams params = appIconView.getLayoutParams();
        // The icon is made square at a quarter of the screen width, for example 1080 px wide gives
        // 270 × 270.
        params.width = params.height = (int) (screenWidth * 0.25);
        appIconView.setLayoutParams(params);
        // Change input edit text hint text size
        ViewTools.changeEditTextHintSize(14, phoneEdit);
        ViewTools.changeEditTextHintSize(14, verificationEdit);
        ViewTools.changeEditTextHintSize(14, pwdEdit);
        // Bind text watcher.
        phoneEdit.addTextChangedListener(phoneTextWatcher);
        verificationEdit.addTextChangedListener(verificationTextWatcher);
        pwdEdit.addTextChangedListener(pwdTextWatcher);
        // Set edit filters.
        phoneEdit.setFilters(new InputFilter[]{new EditFilter(EditFilter.phoneFilter)});
        verificationEdit.setFilters(new InputFilter[]{new EditFilter(EditFilter.verificationFilter)});
        pwdEdit.setFilters(new InputFilter[]{new EditFilter(EditFilter.pwdFilter)});
        // Set Click Listener.
        sendRequestBtn.setOnClickListener(sendReqBtnOnClick);
        toBackBtn.setOnClickListener(toBackBtnOnClick);
        phoneClearBtn.setOnClickListener(phoneClearBtnOnClick);
        verificationClearBtn.setOnClickListener(verificationClearBtnOnClick);
        pwdClearBtn.setOnClickListener(pwdClearBtnOnClick);
        pwdEyeBtn.setOnClickListener(pwdEyeBtnOnClick);
        getVerificationBtn.setOnClickListener(getVerificationBtnOnClick);
        forgetPwdBtn.setOnClickListener(forgetBtnOnClick);
        changePwdBtn.setOnClickListener(changeToPwdOnClick);
        changeVerificationBtn.setOnClickListener(changeToVerificationOnClick);

        // Ticks every 1000 ms for maxTime ticks. doAction shows maxTime - time, so if time counts
        // ticks done, the label reads 59 after the first tick with maxTime at 60.
        timerManager = new TimerManager(1000, maxTime, new TimerEvent() {
            @Override
            public void doAction(int time) {
                mHandler.sendMessage(MessageUtils.NewMessage(handler_change_verification_text,
                        "重发(" + (maxTime - time) + ")"));
            }
            @Override
            public void atFinish() {
                // Restores the original label, then recomputes getSmsAble. That re-enables the
                // button if the phone field still holds 11 characters and the timer now reports it
                // is not running.
                mHandler.sendMessage(MessageUtils.NewMessage(handler_change_verification_text, "获取验证码"));
                checkGetVerification();
            }
        });
    }

    /**
     * Load verification layout.
     */
    private void changeVerificationType() {
        // GONE removes the password row from the layout. The helper row below is made INVISIBLE
        // instead, so it keeps its space.
        pwdGroup.setVisibility(View.GONE);
        // Clearing the hidden field fires pwdTextWatcher, so checkRequestBtn runs here while
        // currentRequestState still holds the password flag.
        pwdEdit.setText("");
        pwdHelperGroup.setVisibility(View.INVISIBLE);
        verificationGroup.setVisibility(View.VISIBLE);
        verificationHelperGroup.setVisibility(View.VISIBLE);
        currentRequestState = VERIFICATION_REQUEST_FLAG;
    }

    /**
     * Load password layout.
     */
    private void changePwdType() {
        verificationGroup.setVisibility(View.GONE);
        // As in changeVerificationType, this setText fires verificationTextWatcher, which runs
        // checkRequestBtn before the state flag below is switched.
        verificationEdit.setText("");
        verificationHelperGroup.setVisibility(View.INVISIBLE);
        pwdGroup.setVisibility(View.VISIBLE);
        pwdHelperGroup.setVisibility(View.VISIBLE);
        currentRequestState = PASSWORD_REQUEST_FLAG;
    }

    /**
     * Check whether request buttons is clickable .
     */
    private void checkRequestBtn() {
        // Points at the second field of the active mode. It is non-null as long as
        // currentRequestState holds one of the two flags, which are the only values ever assigned
        // to it.
        EditText lastAction = null;
        int state = currentRequestState;
        if (state == VERIFICATION_REQUEST_FLAG) {
            lastAction = verificationEdit;
        } else if (state == PASSWORD_REQUEST_FLAG) {
            lastAction = pwdEdit;
        }
        // If has any phone number and other info then set request btn clickable.
        if (phoneEdit.length() > 0 && lastAction.length() > 0) {
            // Both the phone field and the active second field are non-empty. The dark background
            // marks the button as usable, and requestAble lets clicks through.
            sendRequestBtn.setBackground(getDrawable(R.drawable.shape_corner_black));
            requestAble = true;
        } else {
            sendRequestBtn.setBackground(getDrawable(R.drawable.shape_corner_drak_gray));
            requestAble = false;
        }
    }

    /**
     * Let the verification button get clickable.
     */
    private void checkGetVerification() {
        // Length is counted after EditFilter has filtered the input, and only exactly 11 passes,
        // so 10 or 12 characters disable it. A running countdown also blocks it, so the timer
        // cannot be restarted mid-count.
        if (phoneEdit.length() == 11 && !timerManager.isRunning()) { // If phone number length is 11 digits.
            getSmsAble = true;
        } else {
            getSmsAble = false;
        }
        // The color change is not applied directly. It goes through mHandler, whose case runs
        // changeVerificationBtnType on the handler's looper thread, the thread that created the
        // activity.
        mHandler.sendEmptyMessage(handler_change_verification);
    }

    /**
     * Change verification button color according request state.
     */
    private void changeVerificationBtnType() {
        // verificationBtnClickAble records the color last applied. The color is only set when
        // getSmsAble differs from it, so repeated messages with the same state do nothing.
        if (getSmsAble && !verificationBtnClickAble) {
            // Once true, further messages with getSmsAble still true skip both branches and leave
            // the color alone.
            verificationBtnClickAble = true;
            getVerificationBtn.setTextColor(ContextCompat.getColor(this, R.color.btnBlack));
        } else if (!getSmsAble && verificationBtnClickAble) {
            verificationBtnClickAble = false;
            getVerificationBtn.setTextColor(ContextCompat.getColor(this, R.color.gray));
        }
    }

    /**
     * Listeners
     */
    private View.OnClickListener sendReqBtnOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignored until checkRequestBtn has seen both required fields non-empty.
            if (!requestAble) {
                return;
            }
            String actionType = "";
            String passVal = "";
            String userPhone = phoneEdit.getText().toString();
            if (currentRequestState == VERIFICATION_REQUEST_FLAG) {
                actionType = "sms";
                passVal = verificationEdit.getText().toString();
            } else {
                actionType = "password";
                passVal = pwdEdit.getText().toString();
            }
            JSONObject userData = new JSONObject();
            try {
                userData.put("phone", userPhone);
                // The key depends on mode. SMS mode sends {"phone": …, "smsCode": …, "type":
                // "sms"}, and password mode sends "password" as both the key and the type value.
                userData.put(actionType.equals("sms") ? "smsCode" : "password", passVal);
                userData.put("type", actionType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            System.out.println("phone：" + userPhone);
            // The JSON body goes out by POST. success receives the response code and raw stream,
            // and failed receives only the code.
            NetRequest.sendRequest("https://www.app-server.example/?s=/mobile/login/login", "POST", userData, new RequestInterface() {
                @Override
                public void success(int responseCode, InputStream inputStream) {
                    JSONObject response = NetworkTools.streamToJson(inputStream);
                    try {
                        String returnValue = response.getString("message");
                        System.out.println("成功了，返回的内容是：" + returnValue);
                        // Only these two exact message strings count as success. Any other message
                        // is shown to the user as a toast through mHandler.
                        if (returnValue.equals("login success") || returnValue.equals("registration success")) {
                            // Success. Save return values .
                            loginHelper.saveLoginData(response.getString("user_id"), response.getString("password_token"));
                            // Jump to other activity.
                            Intent to = new Intent(LoginMainActivity.this, WebViewMainActivity.class);
                            startActivity(to);
                        } else {  // Failed. Show error message.
                            mHandler.sendMessage(MessageUtils.NewMessage(handler_toast_mark, returnValue));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failed(int responseCode) {
                    // Logs the response code, then shows an error text chosen by NetworkTools for
                    // that code.
                    Log.e(logTag, "失败码：" + responseCode);
                    NetworkTools.showRequestErrorText(LoginMainActivity.this, responseCode);
                }
            });
        }
    };

    private View.OnClickListener phoneClearBtnOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            phoneEdit.setText("");
        }
    };

    private View.OnClickListener verificationClearBtnOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            verificationEdit.setText("");
        }
    };

    private View.OnClickListener pwdClearBtnOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pwdEdit.setText("");
        }
    };

    private TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each phone edit re-checks both the send button and the get-code button, because the
            // phone number gates both.
            checkRequestBtn();
            checkGetVerification();
            // The clear button shows only while there is text. INVISIBLE keeps its space, so the
            // row layout does not shift.
            if (phoneEdit.getText().length() > 0) {
                phoneClearBtn.setVisibility(View.VISIBLE);
            } else {
                phoneClearBtn.setVisibility(View.INVISIBLE);
            }

        }
    };

    private TextWatcher verificationTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only the send button depends on this field. getSmsAble looks only at the phone
            // number and the timer.
            checkRequestBtn();
            if (verificationEdit.getText().length() > 0) {
                verificationClearBtn.setVisibility(View.VISIBLE);
            } else {
                verificationClearBtn.setVisibility(View.INVISIBLE);
            }

        }
    };

    private TextWatcher pwdTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Same as the verification watcher: it re-checks the send button and toggles this
            // field's clear button.
            checkRequestBtn();
            if (pwdEdit.getText().length() > 0) {
                pwdClearBtn.setVisibility(View.VISIBLE);
            } else {
                pwdClearBtn.setVisibility(View.INVISIBLE);
            }

        }
    };

    private View.OnClickListener toBackBtnOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    private View.OnClickListener pwdEyeBtnOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // showPwdContent tracks the current mode. HideReturnsTransformationMethod shows plain
            // text, and PasswordTransformationMethod masks it again.
            if (!showPwdContent) {
                pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                pwdEyeBtn.setImageResource(R.drawable.eye_icon_light);
                showPwdContent = true;
            } else {
                pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                showPwdContent = false;
                pwdEyeBtn.setImageResource(R.drawable.eye_icon_nor);
            }
        }
    };

    private View.OnClickListener getVerificationBtnOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!getSmsAble) {
                return;
            }
            // Cleared before the request is sent, so further taps return early while the response
            // is pending.
            getSmsAble = false;
            // Grays the button right away through the handler case.
            mHandler.sendEmptyMessage(handler_change_verification);
            JSONObject phoneNumber = new JSONObject();
            try {
                phoneNumber.put("phone", phoneEdit.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Sends only the phone number, by GET.
            NetRequest.sendRequest("https://www.app-server.example/?s=/mobile/login/sendSms", "GET", phoneNumber, new RequestInterface() {
                @Override
                public void success(int responseCode, InputStream inputStream) {
                    try {
                        JSONObject jsonObject = NetworkTools.streamToJson(inputStream);
                        System.out.println(jsonObject.toString());
                        String statusCode = jsonObject.getString("Code");
                        System.out.println("验证码发送结果：" + statusCode);
                        // The server's Code value is shown as a toast whatever it is.
                        mHandler.sendMessage(MessageUtils.NewMessage(handler_toast_mark, statusCode));
                        // On "OK" the label jumps to the full count and the countdown starts. Any
                        // other code sets getSmsAble back to true, but checkGetVerification then
                        // recomputes it from the phone length and the timer state.
                        if (statusCode.equals("OK")) {
                            mHandler.sendMessage(MessageUtils.NewMessage(handler_change_verification_text, "重发(" + maxTime + ")"));
                            timerManager.start();
                        } else {
                            getSmsAble = true;
                            checkGetVerification();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failed(int responseCode) {
                    NetworkTools.showRequestErrorText(LoginMainActivity.this, responseCode);
                    // Recomputes getSmsAble after a failed request, so the button becomes usable
                    // again if the phone field still holds 11 characters.
                    checkGetVerification();
                }
            });
        }

    };

    private View.OnClickListener forgetBtnOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent to = new Intent(LoginMainActivity.this, LoginMainFindPwdActivity.class);
            // The type extra tells LoginMainFindPwdActivity which flow to open, using that
            // activity's own flag constant.
            to.putExtra("type", LoginMainFindPwdActivity.LOSE_PASSWORD_REQUEST_FLAG);
            startActivity(to);
        }
    };

    /**
     * Switches to password mode. changePwdType hides and clears the verification field.
     */
    private View.OnClickListener changeToPwdOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            changePwdType();
        }
    };
    /**
     * Switches back to SMS mode. changeVerificationType hides and clears the password field.
     */
    private View.OnClickListener changeToVerificationOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            changeVerificationType();
        }
    };

}
