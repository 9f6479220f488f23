/*
 * Collects a phone number, requests a verification code for it, then submits the number and code
 * to bind them to the user. The code button starts a 60-second countdown: a Timer thread posts
 * ticks to a main-thread Handler, which relabels the button and re-enables it at zero.
 * GetVerifyCodeTask runs the request in parallel, and a failed request ends the countdown at once.
 * The action bar's done button runs BindPhoneTask. Both tasks share one lazily created
 * UserService, and on a 401 code each hands a fresh copy of itself to RefreshTokenTask.
 */
package com.renredex.cxbx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.lidroid.xutils.exception.DbException;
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

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {
	private EditText etPhoneNumber;
	private EditText etVerifyCode;
	private Button btnVerifyCode;
	private UserService mUserService;
	private String mPhoneNumber;
	private String mVerifyCode;
	/**
	 * Written by SecondTask on the Timer thread and read by the handler on the main thread;
	 * getVerifyCode resets it before each countdown.
	 */
	private int reSendSeconds;
	/**
	 * Non-null only while a countdown runs; each path that stops one cancels it and then sets it
	 * to null.
	 */
	private Timer timer;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Every tick relabels the button, including the last one, whose label is replaced
				// just below.
				String label = String.format(getString(R.string.label_resend_captcha), reSendSeconds);
				btnVerifyCode.setText(label);
				if (reSendSeconds <= 0) {
					// Nulling the timer lets getVerifyCode create a fresh one; a cancelled Timer
					// cannot schedule again. A tick handled after the timer was cancelled finds none.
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
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_phone);
		initActionBar();
		initView();
	}

	private void initView() {
		etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
		etVerifyCode = (EditText) findViewById(R.id.et_verify_code);
		btnVerifyCode = (Button) findViewById(R.id.btn_verify_code);
		btnVerifyCode.setOnClickListener(this);
	}

	private void initActionBar() {
		setActionBarTitle(getString(R.string.label_bind_phone));
		setActionBarBackable(true);
		setActionBarBackIcon(R.drawable.back);
		setActionBarRightBtnVisible(true);
		setActionBarRightBtnText(getString(R.string.label_done));
		setOnRightBtnClickListener(new OnRightBtnClickListener() {
			@Override
			public void onRightBtnClick() {
				// Connectivity is checked first, and offline clicks only show a toast, so no task
				// starts without a network.
				if (HttpUtils.isNetworkConnected(getApplicationContext())) {
					bindPhone();
				} else {
					ToastUtils.showShort(getApplicationContext(), R.string.toast_no_network_connected);
				}
			}

			private void bindPhone() {
				// The number is read as typed while the code is trimmed; only the number is
				// validated before the task starts.
				mPhoneNumber = etPhoneNumber.getText().toString();
				mVerifyCode = etVerifyCode.getText().toString().trim();
				if (TextUtils.isEmpty(mPhoneNumber)) {
					Toast.makeText(BindPhoneActivity.this, R.string.toast_phone_number_is_empty, Toast.LENGTH_SHORT).show();
				} else if (!ValidatorHelper.isMobileNum(mPhoneNumber)) {
					ToastUtils.showShort(getApplicationContext(), R.string.toast_invalid_phone_number);
				} else {
					new BindPhoneTask(mPhoneNumber, mVerifyCode).execute();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_verify_code:
			if (HttpUtils.isNetworkConnected(getApplicationContext())) {
				getVerifyCode();
			} else {
				ToastUtils.showShort(getApplicationContext(), R.string.toast_no_network_connected);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops ticks from being posted to the handler after the activity is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	/**
	 * Stops a running countdown early and restores the button, so after a failed code request the
	 * user can retry without waiting out the 60 seconds.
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
			Toast.makeText(this, R.string.toast_phone_number_is_empty, Toast.LENGTH_SHORT).show();
		} else if (!ValidatorHelper.isMobileNum(mPhoneNumber)) {
			ToastUtils.showShort(getApplicationContext(), R.string.toast_invalid_phone_number);
		} else {
			// Countdown starts at 60 and SecondTask ticks every 1000 ms with no initial delay, so
			// the first label shows 60 and the button re-enables on the first tick that sees 0 or less.
			reSendSeconds = 60;
			// The button stays disabled for the whole countdown, so a second click cannot start
			// another request or schedule a second task.
			btnVerifyCode.setEnabled(false);
			if (timer == null) {
				timer = new Timer();
			}
			timer.schedule(new SecondTask(), 0, 1000);
			// Only this request's failure branch ends the countdown early; success and 401 leave
			// it running.
			new GetVerifyCodeTask(mPhoneNumber).execute();
		}
	}

	/**
	 * Runs on the Timer thread; it posts a tick and then decrements. The handler reads the count
	 * when it runs, so a tick handled late can find it already past 0.
	 */
	private class SecondTask extends TimerTask {
		@Override
		public void run() {
			Message message = Message.obtain();
			message.what = 1;
			BindPhoneActivity.this.handler.sendMessage(message);
			reSendSeconds--;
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
			// Shared with BindPhoneTask: whichever task runs first creates the service, and later
			// tasks reuse it.
			if (mUserService == null) {
				mUserService = new UserService();
			}
			return mUserService.getVerifyCode(mPhoneNumber);
		}

		@Override
		protected void onPostExecute(ApiResponse<String> result) {
			dismissPreProgressDialog();
			// Success needs a non-null response, a non-null payload and code "200"; the payload is
			// written into the code field.
			if (result != null && result.getResult() != null && "200".equals(result.getCode())) {
				ToastUtils.showShort(getApplicationContext(), R.string.toast_verify_code_have_send);
				etVerifyCode.setText(result.getResult());
			} else if (result != null && "401".equals(result.getCode())) {
				// An AsyncTask instance can execute only once, so a new task for the same number
				// is handed to the listener to retry after the token refresh.
				new RefreshTokenTask(new OnTokenTimeOutListener(BindPhoneActivity.this, new GetVerifyCodeTask(mPhoneNumber)), BindPhoneActivity.this)
						.execute();
			} else {
				// Any other code, or a null response, ends up here and re-enables the button.
				ToastUtils.showShort(getApplicationContext(), R.string.toast_get_failed);
				resetVerifyCodeBtn();
			}
		}

	}

	public class BindPhoneTask extends AsyncTask<Void, Void, ApiResponse<String>> {
		private String phoneNumber;
		private String verifyCode;

		public BindPhoneTask(String phoneNumber, String verifyCode) {
			this.phoneNumber = phoneNumber;
			this.verifyCode = verifyCode;
		}

		@Override
		protected void onPreExecute() {
			showPreProgressDialog(R.string.toast_sending_request);
		}

		@Override
		protected ApiResponse<String> doInBackground(Void... params) {
			if (mUserService == null) {
				mUserService = new UserService();
			}
			return mUserService.bindPhone(phoneNumber, verifyCode);
		}

		@Override
		protected void onPostExecute(ApiResponse<String> result) {
			dismissPreProgressDialog();
			if (result != null) {
				if ("200".equals(result.getCode())) {
					// The in-memory user gets the new number here and again after the database
					// update, so it changes even if the database calls throw.
					ChengXieApp.userInfo.setMobile(phoneNumber);
					UserInfo userInfo = new UserInfo();
					try {
						userInfo = ChengXieApp.dbUtils.findFirst(UserInfo.class);
					} catch (DbException e) {
						e.printStackTrace();
					}
					try {
						// Loads the first stored UserInfo row, sets its mobile and writes it back;
						// a DbException is only printed, and the flow still reports success.
						UserInfo usInfo = ChengXieApp.dbUtils.findFirst(UserInfo.class);
						usInfo.setMobile(phoneNumber);
						ChengXieApp.dbUtils.saveOrUpdate(usInfo);
					} catch (DbException e) {
						e.printStackTrace();
					}
					ChengXieApp.userInfo.setMobile(phoneNumber);
					ToastUtils.showShort(getApplicationContext(), R.string.toast_bing_success);
					Intent intent = new Intent();
					// The caller receives the bound number under the "phone" extra with RESULT_OK.
					intent.putExtra("phone", phoneNumber);
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else if ("461".equals(result.getCode()) || "400".equals(result.getCode())) {
					ToastUtils.showShort(getApplicationContext(), result.getMessage());
				} else if ("401".equals(result.getCode())) {
					// Same retry pattern as GetVerifyCodeTask: a new task with the same number and
					// code waits on the token refresh.
					new RefreshTokenTask(new OnTokenTimeOutListener(BindPhoneActivity.this, new BindPhoneTask(phoneNumber, verifyCode)),
							BindPhoneActivity.this).execute();
				} else {
					ToastUtils.showShort(getApplicationContext(), R.string.toast_bind_failed);
				}
			} else {
				ToastUtils.showShort(getApplicationContext(), R.string.toast_server_error);
			}
		}
	}
}
