/*
 * Drives one screen with two modes: recovering a password by phone number and SMS code and then
 * setting a new one, or binding a phone number to the wxUserInfo passed in the launching intent.
 * currentRequestState chooses which request the single submit button sends and which second field
 * must be non-empty before that button is enabled. Text watchers recompute requestAble and
 * getSmsAble on every edit. The SMS button starts a TimerManager countdown, and timer ticks and
 * network results are posted to mHandler, which updates the views. A successful code check posts
 * LOSE_PASSWORD_REQUEST_FLAG, and the handler answers it by switching the layout into the
 * new-password state.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

public class LoginMainFindPwdActivity extends Activity {

    //通信参数
    public static final int LOSE_PASSWORD_REQUEST_FLAG = 2;//遗忘密码，用于展示相关布局
    /**
     * The three state values are 1, 2 and 3. LOSE_PASSWORD_REQUEST_FLAG (2) is also used as a
     * mHandler message code, so it must stay distinct from the handler codes 0, 1 and 3 below.
     */
    public static final int BIND_WX_PHONE_REQUEST_FLAG = 1;//绑定手机，用于展示相关布局
    /**
     * Starts as lost-password, moves to BIND only from the intent at startup, or to REBUILD after
     * a code is verified. No path moves it back.
     */
    private int currentRequestState = LOSE_PASSWORD_REQUEST_FLAG;//默认当前状态是忘记密码。
    /**
     * mHandler's switch relies on these codes (0, 1, 3) differing from each other and from
     * LOSE_PASSWORD_REQUEST_FLAG.
     */
    public final int handler_toast_mark = 0;
    public final int handler_change_verification = 1;
    public final int handler_change_verification_text = 3;
    /**
     * Set only by changeResetPwdType, after the server has accepted the phone and SMS code.
     */
    private final int REBUILD_PASSWORD_REQUEST_FLAG = 3;
    /**
     * Written only by checkRequestBtn. While it is false, taps on the submit button are ignored.
     */
    private boolean requestAble = false;
    /**
     * Gates the SMS button. It is cleared on each tap so a second tap is ignored until the
     * response, a failure or checkGetVerification sets it again.
     */
    private boolean getSmsAble = false;
    private boolean verificationBtnClickAble = false;
    private boolean showPwdContent = false;//当前密码是否明文显示
    /**
     * Countdown length passed to TimerManager after the 1000 argument. It is also the first label
     * shown, "重发(60)".
     */
    private int maxTime = 60;
    /**
     * Stays empty unless the intent type is BIND_WX_PHONE_REQUEST_FLAG. It is sent unchanged as
     * "data" in bindWxPhoneRequest.
     */
    private String wxUserInfo = "";

    //控件
    private EditText phoneEdit;
    private EditText verificationEdit;
    private EditText pwdEdit;
    private ImageButton phoneClearBtn;
    private ImageButton verificationClearBtn;
    private ImageButton pwdClearBtn;
    private ImageButton toBackBtn;
    private ImageButton pwdEyeBtn;
    private Button sendRequestBtn;
    private LoginHelper loginHelper;
    private TimerManager timerManager;
    private int statusBarHeight;

    private LinearLayout findPwdTextGroup;
    private LinearLayout resetPwdTextGroup;
    private LinearLayout phoneGroup;
    private LinearLayout verificationGroup;
    private LinearLayout pwdGroup;
    private ConstraintLayout verificationHelperGroup;
    private ConstraintLayout rootLayout;

    private TextView getVerificationBtn;
    private TextView changePwdBtn;
    private TextView notVerificationBtn;
    private TextView targetPhoneLabel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_find_pwd);
        initView();//初始化视图控件
    }

    private void initView() {

        statusBarHeight = AppUtils.getStatusBarHeight(this);

        rootLayout = findViewById(R.id.rootLayout);
        // Top padding equal to the status bar height, so the layout's content starts below the
        // status bar.
        rootLayout.setPadding(0,statusBarHeight,0,0);

        loginHelper = new LoginHelper(this);
        phoneEdit = findViewById(R.id.phoneEdit);
        verificationEdit = findViewById(R.id.verificationEdit);
        pwdEdit = findViewById(R.id.pwdEdit);
        phoneClearBtn = findViewById(R.id.phoneClearBtn);
        verificationClearBtn = findViewById(R.id.verificationClearBtn);
        pwdClearBtn = findViewById(R.id.pwdClearBtn);
        findPwdTextGroup = findViewById(R.id.layout8);
        resetPwdTextGroup = findViewById(R.id.layout7);
        pwdEyeBtn = findViewById(R.id.pwdEyeBtn);
        phoneGroup = findViewById(R.id.phoneGroup);
        verificationGroup = findViewById(R.id.verificationGroup);
        verificationHelperGroup = findViewById(R.id.verificationHelperGroup);
        pwdGroup = findViewById(R.id.pwdGroup);
        getVerificationBtn = findViewById(R.id.getVerificationBtn);
        changePwdBtn = findViewById(R.id.changePwdBtn);
        notVerificationBtn = findViewById(R.id.notVerificationBtn);
        targetPhoneLabel = findViewById(R.id.targetPhoneLable);
        toBackBtn = findViewById(R.id.toBackBtn);
        sendRequestBtn = findViewById(R.id.sendRequestBtn);

        //绑定控件事件
        phoneEdit.addTextChangedListener(phoneTextWatcher);
        // Each watcher re-runs checkRequestBtn, so requestAble always reflects the current field
        // contents.
        verificationEdit.addTextChangedListener(verificationTextWatcher);
        pwdEdit.addTextChangedListener(pwdTextWatcher);

        phoneEdit.setFilters(new InputFilter[]{new EditFilter(EditFilter.phoneFilter)});
        verificationEdit.setFilters(new InputFilter[]{new EditFilter(EditFilter.verificationFilter)});
        pwdEdit.setFilters(new InputFilter[]{new EditFilter(EditFilter.pwdFilter)});

        ViewTools.changeEditTextHintSize(14, phoneEdit);
        ViewTools.changeEditTextHintSize(14, verificationEdit);
        ViewTools.changeEditTextHintSize(14, pwdEdit);

        sendRequestBtn.setOnClickListener(sendReqBtnOnClick);
        toBackBtn.setOnClickListener(toBackBtnOnClick);
        phoneClearBtn.setOnClickListener(phoneClearBtnOnClick);
        verificationClearBtn.setOnClickListener(verificationClearBtnOnClick);
        pwdClearBtn.setOnClickListener(pwdClearBtnOnClick);
        pwdEyeBtn.setOnClickListener(pwdEyeBtnOnClick);
        getVerificationBtn.setOnClickListener(getVerificationBtnOnClick);
        // Timer callbacks change views only by posting to mHandler, not by touching widgets
        // directly.
        timerManager = new TimerManager(1000, maxTime, new TimerEvent() {
            @Override
            public void doAction(int time) {
                // Shows the seconds left. With maxTime 60 and time 5, the label becomes "重发(55)".
                mHandler.sendMessage(MessageUtils.NewMessage(handler_change_verification_text, "重发(" + (maxTime - time) + ")"));
            }

            @Override
            public void atFinish() {
                mHandler.sendMessage(MessageUtils.NewMessage(handler_change_verification_text, "获取验证码"));
                // Recomputes getSmsAble after the countdown. The button becomes usable again if
                // the phone field still has 11 characters and isRunning reports false.
                checkGetVerification();
            }
        });

        //接收上一页传过来的状态数据，进行初始化UI设置
        Intent intent = getIntent();
        // Callers must start this screen with extras. Any type other than
        // BIND_WX_PHONE_REQUEST_FLAG leaves the default lost-password mode.
        if (intent.getExtras().getInt("type") == BIND_WX_PHONE_REQUEST_FLAG){
            //展示用户绑定手机号的界面
            wxUserInfo = intent.getExtras().getString("wxUserInfo");
            changeBindPhoneType();
        }

    }

    /**
     * The one submit button serves all three states. currentRequestState picks the request and
     * requestAble blocks incomplete input.
     */
    private View.OnClickListener sendReqBtnOnClick = new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            if(!requestAble){
                return;
            }
            if(currentRequestState == LOSE_PASSWORD_REQUEST_FLAG){
                //点击按钮发送找回密码请求
                findPwdRequest();
            }
            else if(currentRequestState == REBUILD_PASSWORD_REQUEST_FLAG){
                //修改密码
                resetPwdRequest();
            }
            else if(currentRequestState == BIND_WX_PHONE_REQUEST_FLAG){
                bindWxPhoneRequest();
            }
        }
    };

    private View.OnClickListener phoneClearBtnOnClick = new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            // Clearing the field fires phoneTextWatcher, which hides this button and re-evaluates
            // both the submit and SMS buttons. The same applies to the other two clear buttons.
            phoneEdit.setText("");
        }
    };

    private View.OnClickListener verificationClearBtnOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            verificationEdit.setText("");
        }
    };

    private View.OnClickListener pwdClearBtnOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            pwdEdit.setText("");
        }
    };

    private View.OnClickListener toBackBtnOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            finish();
        }
    };

    private View.OnClickListener pwdEyeBtnOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if(!showPwdContent){
                // Shows the password as plain text. Each tap toggles between this and masked input
                // and swaps the eye icon to match.
                pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                pwdEyeBtn.setImageResource(R.drawable.eye_icon_light);
                showPwdContent = true;
            }
            else{
                pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                showPwdContent = false;
                pwdEyeBtn.setImageResource(R.drawable.eye_icon_nor);
            }
        }
    };

    private View.OnClickListener getVerificationBtnOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if(!getSmsAble){
                return;
            }
            // Cleared before the request goes out, so repeated taps do not send several SMS
            // requests. The posted message greys the button.
            getSmsAble = false;
            mHandler.sendEmptyMessage(handler_change_verification);
            JSONObject json = new JSONObject();
            try {
                // The number is not re-checked here. getSmsAble can only be true when the phone
                // field has exactly 11 characters.
                json.put("phone",phoneEdit.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            NetRequest.sendRequest("https://www.app-server.example/?s=/mobile/login/sendSms", "GET", json, new RequestInterface() {
                @Override
                public void success(int code, InputStream in) {
                    try {
                        JSONObject jsonObj = NetworkTools.streamToJson(in);
                        System.out.println(jsonObj.toString());
                        // The "Code" value is always shown as a toast. Only "OK" starts the
                        // countdown; any other value lets the user retry.
                        String msg = jsonObj.getString("Code");
                        mHandler.sendMessage(MessageUtils.NewMessage(handler_toast_mark, msg));
                        if(msg.equals("OK")){
                            // Sets the full count at once, because the first timer tick will
                            // already show maxTime - 1, for example "重发(59)".
                            mHandler.sendMessage(MessageUtils.NewMessage(handler_change_verification_text, "重发(" + maxTime + ")"));
                            timerManager.start();
                        }
                        else{
                            // checkGetVerification recomputes getSmsAble from the phone length
                            // and the timer state, so it decides the final value.
                            getSmsAble = true;
                            checkGetVerification();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failed(int code) {
                    // After a transport error the button state is recomputed, so the user can
                    // request another code.
                    NetworkTools.showRequestErrorText(LoginMainFindPwdActivity.this, code);
                    checkGetVerification();
                }
            });
        }
    };

    /**
     * 找回密码时的通信方法
     */
    private void findPwdRequest() {

        // Sends phone and SMS code. The exact reply "successful verification" posts
        // LOSE_PASSWORD_REQUEST_FLAG, which mHandler turns into changeResetPwdType. Any other
        // message is shown as a toast and the mode stays the same.
        JSONObject json = new JSONObject();
        try {
            json.put("phone",phoneEdit.getText().toString());
            json.put("smsCode",verificationEdit.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetRequest.sendRequest("https://www.app-server.example/?s=/mobile/login/retrieve", "POST", json, new RequestInterface() {
            @Override
            public void success(int code, InputStream in) {
                JSONObject jsonObject = NetworkTools.streamToJson(in);
                try {
                    String message = jsonObject.getString("message");
                    if(message.equals("successful verification")){
                        // Here the state constant is used as a handler message code, which keeps
                        // the layout switch on mHandler's thread.
                        mHandler.sendEmptyMessage(LOSE_PASSWORD_REQUEST_FLAG);
                    }
                    else{
                        mHandler.sendMessage(MessageUtils.NewMessage(handler_toast_mark, message));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int code) {
                NetworkTools.showRequestErrorText(LoginMainFindPwdActivity.this, code);
            }
        });

    }

    /**
     * 修改密码的通信方法
     */
    private void resetPwdRequest() {
        // Sends the same phone and code again together with the new password, as a PUT to the
        // retrieve endpoint.
        JSONObject json = new JSONObject();
        try {
            json.put("phone",phoneEdit.getText().toString());
            json.put("smsCode",verificationEdit.getText().toString());
            json.put("password",pwdEdit.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetRequest.sendRequest("https://www.app-server.example/?s=/mobile/login/retrieve", "PUT", json, new RequestInterface() {
            @Override
            public void success(int code, InputStream in) {
                JSONObject jsonObject = NetworkTools.streamToJson(in);
                try {
                    String message = jsonObject.getString("message");
                    // The server message is shown whatever it says. The screen closes only on the
                    // exact text "password reset complete".
                    mHandler.sendMessage(MessageUtils.NewMessage(handler_toast_mark, message));
                    if (message.equals("password reset complete")) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int code) {
                NetworkTools.showRequestErrorText(LoginMainFindPwdActivity.this, code);
            }
        });
    }

    /**
     * 绑定微信并保存信息
     */
    private void bindWxPhoneRequest(){
        // Binds the entered phone number to wxUserInfo. On success it stores the returned
        // credentials and opens WebViewMainActivity.
        JSONObject json = new JSONObject();
        try {
            json.put("phone",phoneEdit.getText().toString());
            json.put("smsCode",verificationEdit.getText().toString());
            json.put("data", wxUserInfo);
            System.out.println("绑定手机号的参数为：" + json.optString("phone"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetRequest.sendRequest("https://www.app-server.example/?s=/mobile/wx_login/bind", "POST", json, new RequestInterface() {
            @Override
            public void success(int code, InputStream in) {
                JSONObject jsonObject = NetworkTools.streamToJson(in);
                try {
                    String message = jsonObject.getString("message");
                    System.out.println("绑定手机号的回调：" + message);
                    mHandler.sendMessage(MessageUtils.NewMessage(handler_toast_mark, message));
                    if(message.equals("bind success")){

                        // If user_id or password_token is missing, getString throws JSONException.
                        // That is caught below, so nothing is saved and no navigation happens.
                        String userId = jsonObject.getString("user_id");
                        String password_token = jsonObject.getString("password_token");
                        loginHelper.saveLoginData(userId, password_token);
                        //跳转到下一页面
                        Intent intent = new Intent(LoginMainFindPwdActivity.this,WebViewMainActivity.class);
                        startActivity(intent);
                        // Removes this screen, so pressing back from the web view does not return
                        // here.
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int code) {
                System.out.println("微信绑定手机号出错：" + code);
                NetworkTools.showRequestErrorText(LoginMainFindPwdActivity.this, code);
            }
        });

    }

    /**
     * 切换密码重置类型（用于接收验证码成功后，改变页面布局）
     */
    private void changeResetPwdType(){
        // GONE removes the code row from the layout, while the rows marked INVISIBLE keep their
        // space. This keeps the remaining widgets in place.
        verificationGroup.setVisibility(View.GONE);
        verificationHelperGroup.setVisibility(View.INVISIBLE);
        phoneGroup.setVisibility(View.INVISIBLE);
        findPwdTextGroup.setVisibility(View.INVISIBLE);
        resetPwdTextGroup.setVisibility(View.VISIBLE);
        pwdGroup.setVisibility(View.VISIBLE);
        // Shows the number that was just verified, because the phone row itself becomes invisible.
        targetPhoneLabel.setText(phoneEdit.getText());
        sendRequestBtn.setText("保存新密码");
        currentRequestState = REBUILD_PASSWORD_REQUEST_FLAG;
        // Must run after the state change, because the second required field becomes pwdEdit. That
        // field is usually empty at this point, so the submit button turns grey until a password
        // is typed.
        checkRequestBtn();
    }

    /**
     * 切换到绑定手机号类型（用于切换页面布局）
     */
    private void changeBindPhoneType(){

        // Changes only the title and button text. BIND and lost-password share the same required
        // fields, so checkRequestBtn does not need to run again.
        TextView titleText = findViewById(R.id.titleText1);
        titleText.setText("绑定手机号");
        currentRequestState = BIND_WX_PHONE_REQUEST_FLAG;
        sendRequestBtn.setText("绑 定");

    }

    private TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            checkRequestBtn();
            // SMS availability depends on phone length, so only this watcher also re-runs
            // checkGetVerification.
            checkGetVerification();
            if(phoneEdit.getText().length() > 0){
                phoneClearBtn.setVisibility(View.VISIBLE);
            }
            else{
                phoneClearBtn.setVisibility(View.INVISIBLE);
            }
        }
    };

    private TextWatcher verificationTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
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
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            checkRequestBtn();
            if(pwdEdit.getText().length() > 0){
                pwdClearBtn.setVisibility(View.VISIBLE);
            }
            else{
                pwdClearBtn.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * 用于检测请求按钮的可操作性
     */
    private void checkRequestBtn(){

        // The second field that must be non-empty depends on the state: the code field for
        // lost-password or bind, the password field for REBUILD.
        EditText secondEdit = null;
        if(currentRequestState == LOSE_PASSWORD_REQUEST_FLAG || currentRequestState == BIND_WX_PHONE_REQUEST_FLAG){
            secondEdit = verificationEdit;
        }
        else if (currentRequestState == REBUILD_PASSWORD_REQUEST_FLAG){
            secondEdit = pwdEdit;
        }
        // Only non-emptiness is checked here. A phone with 3 characters and any code still enables
        // the submit button.
        if(phoneEdit.length() > 0 && secondEdit.length() > 0){
            //判断按钮能否继续重置
            sendRequestBtn.setBackground(getDrawable(R.drawable.shape_corner_black));
            requestAble = true;
        }
        else{
            sendRequestBtn.setBackground(getDrawable(R.drawable.shape_corner_drak_gray));
            requestAble = false;
        }
    }

    /**
     * 用于获取验证码的检测
     */
    private void checkGetVerification(){
        // Needs exactly 11 characters and no countdown in progress. For example, 10 characters, or
        // 11 while the timer runs, gives false.
        if(phoneEdit.length() == 11 && !timerManager.isRunning()){
            getSmsAble = true;
        }
        else{
            getSmsAble = false;
        }
        // Always posted, so the button colour follows getSmsAble even when the flag did not
        // change.
        mHandler.sendEmptyMessage(handler_change_verification);
    }


    /**
     * Created as a field initializer with the default constructor, so it runs messages on the
     * thread that constructed the activity. Network callbacks reach the views only through it.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler(){//用于解决线程阻断数据，向用户展示数据
        @Override
        public void handleMessage(Message msg) {

            // The message codes are 0 (toast text), 1 (refresh the SMS button colour), 2 (switch
            // to new-password layout) and 3 (set the SMS button label). Any other code is ignored.
            switch (msg.what){
                case handler_toast_mark://展示Toast数据
                    loginHelper.showLoginToast((String) msg.obj);
                    break;
                case handler_change_verification://刷新验证码按钮状态
                    changeVerificationBtnType();
                    break;
                case LOSE_PASSWORD_REQUEST_FLAG://跳转界面
                    changeResetPwdType();
                    break;
                case handler_change_verification_text://修改验证码文字
                    // msg.obj must be a String for codes 0 and 3. Both are built through
                    // MessageUtils.NewMessage with text.
                    getVerificationBtn.setText((String) msg.obj);
                    break;
            }
        }
    };

    /**
     * 用于改变验证码按钮状态
     */
    private void changeVerificationBtnType(){

        // verificationBtnClickAble records the colour currently shown, so the colour is set only
        // on transitions. Taps are gated by getSmsAble, not by this flag.
        if(getSmsAble && !verificationBtnClickAble){//如果按钮能点击
            // The colour is changed only on a transition, so repeated refresh messages with an
            // unchanged getSmsAble do nothing.
            verificationBtnClickAble = true;
            getVerificationBtn.setTextColor(ContextCompat.getColor(this, R.color.btnBlack));
        }
        else if(!getSmsAble && verificationBtnClickAble){//如果按钮不能点击
            verificationBtnClickAble = false;
            getVerificationBtn.setTextColor(ContextCompat.getColor(this, R.color.gray));
        }
    }
}
