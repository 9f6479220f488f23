/*
 * Checks that the user still controls their current phone before it can be changed. The user
 * enters a number that must end with the stored mobile, asks for a code, and then submits the
 * number and code to the server. Requesting a code starts a 60-second countdown: a Timer thread
 * sends messages to a main-thread Handler, which updates the button text and re-enables the button
 * when the count runs out. If the server accepts the code, the screen opens the bind-phone screen
 * with request code 4, and when that screen reports success this one passes the result back and
 * closes.
 */
package com.renredex.cxbx.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torviro.mobile.core.models.ApiResponse;
import com.torviro.mobile.helper.ToastUtils;
import com.torviro.mobile.helper.ValidatorHelper;
import com.renredex.cxbx.ChengXieApp;
import com.renredex.cxbx.R;
import com.renredex.cxbx.helper.HttpUtils;
import com.renredex.cxbx.impl.OnTokenTimeOutListener;
import com.renredex.cxbx.impl.RefreshTokenTask;
import com.renredex.cxbx.model.UserInfo;
import com.renredex.cxbx.service.UserService;

import java.util.Timer;
import java.util.TimerTask;

public class VerifyPhoneActivity extends BaseActivity implements View.OnClickListener {

    private EditText etPhoneNumber;
    private EditText etVerifyCode;
    private Button btnVerifyCode;

    private String mPhoneNumber;
    private String mVerifyCode;

    /**
     * This is the countdown value, written by the Timer thread and read by the Handler on the main
     * thread.
     */
    private int reSendSeconds;

    /**
     * The Timer exists only while a countdown runs. It is null when idle, so each cancel path also
     * clears it.
     */
    private Timer timer;
    private UserService mUserService;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Only message 1 is handled. It comes from SecondTask once per tick.
            switch (message.what) {
                case 1:
                    String content = String.format(getString(R.string.label_resend_captcha), reSendSeconds);
                    btnVerifyCode.setText(content);

                    // When the count reaches zero or below, the timer stops and the button goes
                    // back to its normal label and enabled state.
                    if (reSendSeconds <= 0) {
                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = null;

                        btnVerifyCode.setText(R.string.label_verify);
                        btnVerifyCode.setEnabled(true);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone);

        initActionBar();
        initView();
    }

    private void initView() {
        etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
        etVerifyCode = (EditText) findViewById(R.id.et_verify_code);
        btnVerifyCode = (Button) findViewById(R.id.btn_verify_code);

        btnVerifyCode.setOnClickListener(this);

    }

    private boolean checkPhoneNumber(){
        String phoneNumber = etPhoneNumber.getText().toString().trim();
        // This passes when the trimmed input ends with the mobile stored in ChengXieApp.userInfo,
        // so a longer input that ends with it is also accepted.
        return phoneNumber.endsWith(ChengXieApp.userInfo.getMobile());
    }

    private void initActionBar() {
        // 设置标题
        setActionBarTitle(getString(R.string.label_verify_phone));
        setActionBarBackable(true);
        setActionBarBackIcon(R.drawable.back);

        // 设置右功能按钮
        setActionBarRightBtnVisible(true);
        setActionBarRightBtnText(getString(R.string.label_next_step));
        setOnRightBtnClickListener(new OnRightBtnClickListener() {
            @Override
            public void onRightBtnClick() {

                if (HttpUtils.isNetworkConnected(getApplicationContext())) {
                    verifyPhone();
                } else {
                    ToastUtils.showShort(getApplicationContext(), R.string.toast_no_network_connected);
                }

            }

            private void verifyPhone() {
                // Unlike getVerifyCode, the number is not trimmed here before it is validated and
                // sent.
                mPhoneNumber = etPhoneNumber.getText().toString();
                mVerifyCode = etVerifyCode.getText().toString().trim();

                if (TextUtils.isEmpty(mPhoneNumber)) {
                    Toast.makeText(VerifyPhoneActivity.this, R.string.toast_phone_number_is_empty, Toast.LENGTH_SHORT).show();
                } else if (!ValidatorHelper.isMobileNum(mPhoneNumber)) {
                    ToastUtils.showShort(getApplicationContext(), R.string.toast_invalid_phone_number);
                } else {
                    new VerifyPhoneTask(mPhoneNumber, mVerifyCode).execute();
                }

            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_verify_code:
                if (HttpUtils.isNetworkConnected(getApplicationContext())) {
                    // The network is checked before the number, so when offline the user only sees
                    // the no-network toast.
                    if(checkPhoneNumber()){
                        getVerifyCode();
                    }else {
                        ToastUtils.showShort(getApplicationContext(),getString(R.string.label_please_input_old_phone_number));
                    }
                } else {
                    ToastUtils.showShort(getApplicationContext(), R.string.toast_no_network_connected);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                // Request code 4 is the bind-phone screen started by VerifyPhoneTask. Its data is
                // passed on to this screen's caller unchanged.
                case 4:
                    setResult(RESULT_OK, data);
                    finish();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops SecondTask from sending messages after the screen is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    /**
     * This is used when the code request fails, so the user can ask again without waiting for the
     * countdown.
     */
    private void resetVerifyCodeBtn() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        btnVerifyCode.setText(R.string.label_verify);
        btnVerifyCode.setEnabled(true);
    }

    private void getVerifyCode() {
        mPhoneNumber = etPhoneNumber.getText().toString().trim();

        if (TextUtils.isEmpty(mPhoneNumber)) {
            Toast.makeText(VerifyPhoneActivity.this, R.string.toast_phone_number_is_empty, Toast.LENGTH_SHORT).show();
        } else if (!ValidatorHelper.isMobileNum(mPhoneNumber)) {
            ToastUtils.showShort(getApplicationContext(), R.string.toast_invalid_phone_number);
        } else {
            // 重新获取验证码
            reSendSeconds = 60;
            // The button stays disabled until the countdown ends or the request fails, so a second
            // countdown cannot start while this one runs.
            btnVerifyCode.setEnabled(false);

            if (timer == null) {
                timer = new Timer();
            }

            // The first tick fires at once with 60, and each later tick about a second apart shows
            // one less. The button comes back after the tick that reaches 0, about 60 seconds
            // later.
            timer.schedule(new SecondTask(), 0, 1000);
            new GetVerifyCodeTask(mPhoneNumber).execute();
        }

    }

    private class GetVerifyCodeTask extends AsyncTask<Void, Void, ApiResponse<String>> {

        private String mPhoneNumber;

        public GetVerifyCodeTask(String phoneNumber) {
            mPhoneNumber = phoneNumber;
        }

        @Override
        protected void onPreExecute() {
            showPreProgressDialog(R.string.toast_sending_request);
        }

        @Override
        protected ApiResponse<String> doInBackground(Void... params) {
            if (mUserService == null)
                mUserService = new UserService();
            return mUserService.getVerifyCode(mPhoneNumber);
        }

        @Override
        protected void onPostExecute(ApiResponse<String> result) {
            dismissPreProgressDialog();

            // A success needs both code "200" and a result. The returned result is put straight
            // into the code field.
            if (result != null&& result.getResult() != null && "200".equals(result.getCode())) {
                ToastUtils.showShort(getApplicationContext(), R.string.toast_verify_code_have_send);
                etVerifyCode.setText(result.getResult());
            } else {
                // On "401", a new task for the same number is handed to OnTokenTimeOutListener and
                // the countdown keeps running. Any other failure resets the button at once.
                if (result != null && "401".equals(result.getCode())) {
                    OnTokenTimeOutListener listener = new OnTokenTimeOutListener(VerifyPhoneActivity.this,
                            new GetVerifyCodeTask(mPhoneNumber));
                    new RefreshTokenTask(listener, VerifyPhoneActivity.this).execute();
                } else {
                    ToastUtils.showShort(getApplicationContext(), R.string.toast_get_failed);
                    resetVerifyCodeBtn();
                }
            }
        }
    }

    private class SecondTask extends TimerTask {

        @Override
        public void run() {
            Message message = Message.obtain();
            message.what = 1;
            // The message is sent before the decrement, so each tick shows the value it had before
            // counting down.
            handler.sendMessage(message);

            reSendSeconds--;
        }
    }

    public class VerifyPhoneTask extends AsyncTask<Void, Void, ApiResponse<UserInfo>> {

        private String phoneNumber;
        private String verifyCode;

        public VerifyPhoneTask(String phoneNumber, String verifyCode) {
            this.phoneNumber = phoneNumber;
            this.verifyCode = verifyCode;
        }

        @Override
        protected void onPreExecute() {
            showPreProgressDialog(R.string.toast_sending_request);
        }

        @Override
        protected ApiResponse<UserInfo> doInBackground(Void... params) {
            if (mUserService == null)
                mUserService = new UserService();
            return mUserService.checkVerifyCode(phoneNumber, verifyCode);
        }

        @Override
        protected void onPostExecute(ApiResponse<UserInfo> result) {
            dismissPreProgressDialog();

            if (result != null) {
                // Only "200" moves on to the bind-phone screen. Codes "461" and "400" show the
                // server's own message. "401" retries this task with the same number and code
                // after a token refresh, and any other code shows a generic failure toast.
                if ("200".equals(result.getCode())) {
                    Intent nextIntent = new Intent(VerifyPhoneActivity.this, BindPhoneActivity.class);
                    startActivityForResult(nextIntent, 4);
                } else if("461".equals(result.getCode()) || "400".equals(result.getCode())){
                    ToastUtils.showShort(getApplicationContext(), result.getMessage());
                } else {
                    if ("401".equals(result.getCode())) {
                        OnTokenTimeOutListener listener = new OnTokenTimeOutListener(VerifyPhoneActivity.this, new VerifyPhoneTask(phoneNumber, verifyCode));
                        new RefreshTokenTask(listener, VerifyPhoneActivity.this).execute();
                    } else {
                        ToastUtils.showShort(getApplicationContext(), R.string.toast_unbind_failed);
                    }
                }
            } else {
                ToastUtils.showShort(getApplicationContext(), R.string.toast_server_error);
            }
        }
    }
}
