/*
 * Runs the login screen, which signs a user in either with a phone number and SMS verification
 * code or through WeChat authorization by ShareSDK. On create, a stored login that has both an
 * icon and a nickname skips straight to MainActivity; otherwise the views are wired up. The phone
 * path validates input, starts a 60-second resend countdown driven by a Timer posting to the
 * handler, requests a code in GetVerifyCodeTask, and then runs LoginTask. The WeChat path gets an
 * open id from the SDK, either from a stored authorization or through the listener callbacks, and
 * posts MSG_LOGIN so the handler can start WechatLoginTask. Both login tasks save the user and
 * route to PersonalInfoActivity or MainActivity depending on whether the icon and nickname are
 * present.
 */
package com.renredex.cxbx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;

import com.lidroid.xutils.exception.DbException;
import com.torviro.mobile.core.ScreenManager;
import com.torviro.mobile.core.models.ApiResponse;
import com.torviro.mobile.helper.ToastUtils;
import com.torviro.mobile.helper.ValidatorHelper;
import com.umeng.analytics.MobclickAgent;
import com.renredex.cxbx.ChengXieApp;
import com.renredex.cxbx.R;
import com.renredex.cxbx.helper.ActivityUtils;
import com.renredex.cxbx.helper.DateHelper;
import com.renredex.cxbx.helper.HttpUtils;
import com.renredex.cxbx.impl.OnTokenTimeOutListener;
import com.renredex.cxbx.impl.RefreshTokenTask;
import com.renredex.cxbx.model.UsageProtocol;
import com.renredex.cxbx.model.UserInfo;
import com.renredex.cxbx.service.UserService;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends Activity implements View.OnClickListener,
		TextWatcher, PlatformActionListener {

	/**
	 * Message codes understood by the handler below; MSG_USERID_FOUND is sent but handled as a
	 * no-op.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	private static final int MSG_SEND_VERIFY_CODE = 6;

	/**
	 * Set by authorize or onComplete, and read only when the handler processes MSG_LOGIN.
	 */
	private String opendId, nickName;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_USERID_FOUND:
				break;
			case MSG_LOGIN:
				// The message's obj is not read here; the login uses the opendId and nickName
				// fields, and nothing happens if no open id was captured.
				if (!TextUtils.isEmpty(opendId)) {
					new WechatLoginTask(opendId, nickName).execute();
				}
				break;
			case MSG_AUTH_CANCEL:
				Toast.makeText(getApplicationContext(), R.string.auth_cancel,
						Toast.LENGTH_SHORT).show();
				System.out.println("-------MSG_AUTH_CANCEL--------");

				break;
			case MSG_AUTH_ERROR:
				Toast.makeText(getApplicationContext(), R.string.auth_error,
						Toast.LENGTH_SHORT).show();
				System.out.println("-------MSG_AUTH_ERROR--------");

				break;
			case MSG_AUTH_COMPLETE:
				Toast.makeText(getApplicationContext(),
						R.string.auth_complete, Toast.LENGTH_SHORT).show();
				System.out.println("--------MSG_AUTH_COMPLETE-------");

				break;
			case MSG_SEND_VERIFY_CODE:
				// reSendSeconds is read when the message is handled, not when it is posted, so the
				// number shown can already be one lower than at posting time.
				String txt = String.format(getString(R.string.label_resend_captcha), reSendSeconds);
				btnVerifyCode.setText(txt);
				// Once the count reaches zero or below, the timer is cancelled and the button is
				// restored; starting from 60 with one tick per second, this takes roughly a
				// minute.
				if (reSendSeconds <= 0) {
					resetVerifyCodeBtn();
				}
				break;
			}

			super.handleMessage(msg);
		}
	};
	/**
	 * Non-null only while a countdown runs; it is created in getVerifyCode and cancelled and
	 * cleared in resetVerifyCodeBtn and onDestroy.
	 */
	private Timer timer;
	/**
	 * Set to 60 on the main thread and decremented on the Timer thread by SecondTask.
	 */
	private int reSendSeconds;
	private EditText etVerifyCode;
	private EditText etPhoneNumber;
	private Button btnVerifyCode, btnLogin;
	private UserService mUserService;
	private String mPhoneNumber;
	private String mVerifyCode;
	private String wechatIcon;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);

		// Either finishes the activity or binds the views; the view fields stay null on the
		// early-exit path.
		checkIsFirstLogin();

		Log.i("<gbb>", "--------------------" + Build.MODEL);
		Log.i("<gbb>", "--------------------" + Build.VERSION.SDK);
		Log.i("<gbb>", "--------------------" + Build.VERSION.RELEASE);
	}

	/**
	 * 判断是否是第一次登录
	 */
	private void checkIsFirstLogin() {
		if (mUserService == null) {
			mUserService = new UserService();
		}

		UserInfo userInfo = mUserService.getLoginInfo();

		if (userInfo != null) {
			String userIcon = userInfo.getIcon();
			String userName =userInfo.getNickName();

			// The rule is the same one the login tasks use: without both an icon and a nickname,
			// the stored user is not treated as logged in and the form is shown.
			if (!TextUtils.isEmpty(userIcon) &&  !TextUtils.isEmpty(userName)) {
				ActivityUtils.openPage(getApplicationContext(), MainActivity.class);
				finish();
			} else {
				initView();
			}
		} else {
			initView();
		}
	}

	/**
	 * This activity is registered as the text watcher for both inputs and as the click listener
	 * for four views, and onClick dispatches on their ids.
	 */
	private void initView() {
		etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
		etPhoneNumber.addTextChangedListener(this);

		etVerifyCode = (EditText) findViewById(R.id.et_verify_code);
		etVerifyCode.addTextChangedListener(this);

		btnVerifyCode = (Button) findViewById(R.id.btn_verify_code);
		btnVerifyCode.setOnClickListener(this);

		btnLogin = (Button) findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(this);

		findViewById(R.id.rl_wechat_login).setOnClickListener(this);

		findViewById(R.id.tv_cx_protocol).setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		// 退出应用
		ScreenManager.getScreenManager().removeAllActivity();
		// Back closes every tracked activity and ends the process instead of returning to a
		// previous screen.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While any view has focus, a touch that reaches the activity hides the soft keyboard, and
		// the result of that call is returned instead of passing the event on.
		if (getCurrentFocus() != null) {
			InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			return mInputMethodManager.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.btn_verify_code:
			if (HttpUtils.isNetworkConnected(this)) {
				getVerifyCode();
			} else {
				ToastUtils.showShort(getApplicationContext(),
						R.string.toast_no_network_connected);
			}

			break;
		case R.id.btn_login:

			if (DateHelper.isFastDoubleClick()) {
				Log.e("AA", "too fast btn_login****************");
				return;
			}

			if (HttpUtils.isNetworkConnected(this)) {
				login();
			} else {
				ToastUtils.showShort(getApplicationContext(),
						R.string.toast_no_network_connected);
			}
			break;

		case R.id.tv_cx_protocol:
			if (DateHelper.isFastDoubleClick()) {
				Log.e("AA", "click too fast****************");
				return;
			}

			// Without a network connection this click does nothing and shows no toast, unlike the
			// other buttons.
			if (HttpUtils.isNetworkConnected(getApplicationContext())) {
				new GetUsageProtocolTask().execute();
			}
			break;
		case R.id.rl_wechat_login:

			if (HttpUtils.isNetworkConnected(this)) {
				Platform wechat = new Wechat(this);
				authorize(wechat);
			} else {
				ToastUtils.showShort(getApplicationContext(), R.string.toast_no_network_connected);
			}
			break;
		}
	}

	private void authorize(Platform plat) {

		// With a valid stored authorization and user id, the SDK request is skipped and the login
		// is posted at once; in that case wechatIcon is not refreshed.
		if (plat.isValid()) {// 已经授权了。
			String userId = plat.getDb().getUserId();
			if (!TextUtils.isEmpty(userId)) {
				opendId = plat.getDb().getUserId();
				nickName = plat.getDb().getUserName();
				handler.sendEmptyMessage(MSG_USERID_FOUND);
				login(plat.getName(), userId, null);
				return;
			}
		}
		// Otherwise this activity receives the result of showUser through onComplete, onError or
		// onCancel.
		plat.setPlatformActionListener(this);

		plat.SSOSetting(true);
		plat.showUser(null);

	}

	private void login(String plat, String userId,
			HashMap<String, Object> userInfo) {
		// Only queues MSG_LOGIN with the platform name as obj; the actual request starts when the
		// handler runs.
		Message msg = new Message();
		msg.what = MSG_LOGIN;
		msg.obj = plat;
		handler.sendMessage(msg);
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {

		// These fields are updated for every completed action, before the action is checked.
		opendId = platform.getDb().getUserId();
		nickName = platform.getDb().getUserName();
		wechatIcon = platform.getDb().getUserIcon();

		// 8: user info request
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_COMPLETE);
			login(platform.getName(), platform.getDb().getUserId(), res);
		}

		System.out.println(res);// 里面有我们想要的登录信息。。

		platform.getDb().getUserIcon();
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// Errors and cancels for other actions are only logged or dropped.
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_ERROR);
		}
		t.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_CANCEL);
		}
	}
	
	private void login() {
		mPhoneNumber = etPhoneNumber.getText().toString().trim();
		mVerifyCode = etVerifyCode.getText().toString().trim();

		// Checks run in order and the first failure shows its toast and stops: empty number,
		// length not 11 (for example a 10-digit entry), ValidatorHelper rejection, then an empty
		// code.
		if (TextUtils.isEmpty(mPhoneNumber)) {
			ToastUtils.showShort(getApplicationContext(), R.string.toast_phone_number_is_empty);
		} else if (mPhoneNumber.length() != 11) {
			ToastUtils.showShort(getApplicationContext(), R.string.toast_invalid_size_phone_number);
		} else if (!ValidatorHelper.isMobileNum(mPhoneNumber)) {
			ToastUtils.showShort(getApplicationContext(), R.string.toast_invalid_phone_number);
		} else if (TextUtils.isEmpty(mVerifyCode)) {
			ToastUtils.showShort(getApplicationContext(), R.string.toast_verify_is_empty);
		} else {
			new LoginTask(mPhoneNumber, mVerifyCode).execute();
		}
	}

	private void getVerifyCode() {
		mPhoneNumber = etPhoneNumber.getText().toString().trim();

		if (TextUtils.isEmpty(mPhoneNumber)) {
			ToastUtils.showShort(getApplicationContext(), R.string.toast_phone_number_is_empty);
		} else if (mPhoneNumber.length() != 11) {
			ToastUtils.showShort(getApplicationContext(), R.string.toast_invalid_size_phone_number);
		} else if (!ValidatorHelper.isMobileNum(mPhoneNumber)) {
			ToastUtils.showShort(getApplicationContext(), R.string.toast_invalid_phone_number);
		} else {
			// The button is disabled and greyed out, and SecondTask fires immediately and then
			// every 1000 ms; the disabled button prevents a second schedule while one is running.
			reSendSeconds = 60;
			btnVerifyCode.setEnabled(false);
			btnVerifyCode.setTextColor(getResources().getColor(R.color.gray_text_3));

			if (timer == null) {
				timer = new Timer();
			}
			timer.schedule(new SecondTask(), 0, 1000);
			// The task reads the mPhoneNumber field when it runs rather than taking a copy.
			new GetVerifyCodeTask().execute();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Either input changing refreshes both cached strings, so mPhoneNumber and mVerifyCode
		// follow the current field text.
		mPhoneNumber = etPhoneNumber.getText().toString().trim();
		mVerifyCode = etVerifyCode.getText().toString().trim();
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	private class SecondTask extends TimerTask {

		@Override
		public void run() {
			// Runs on the Timer's own thread; it posts first and decrements second.
			Message message = Message.obtain();
			message.what = MSG_SEND_VERIFY_CODE;
			handler.sendMessage(message);
			reSendSeconds--;
		}
	}

	private class GetVerifyCodeTask extends AsyncTask<String, Boolean, ApiResponse<String>> {

		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(LoginActivity.this,
					"",
					getString(R.string.toast_sending_request),
					false,
					true);
		}

		@Override
		protected ApiResponse<String> doInBackground(String... params) {
			if (mUserService == null) {
				mUserService = new UserService();
			}
			return mUserService.getVerifyCode(mPhoneNumber);
		}

		@Override
		protected void onPostExecute(ApiResponse<String> response) {
			if (response != null) {
				// On "200" the returned result is put into the code field; any other code resets
				// the button so the user can retry at once. A null response leaves the countdown
				// running.
				if ("200".equals(response.getCode())) {
					ToastUtils.showShort(getApplicationContext(), R.string.toast_verify_code_have_send);

					etVerifyCode.setText(response.getResult());
				} else {
					ToastUtils.showShort(getApplicationContext(), R.string.toast_get_failed);
					resetVerifyCodeBtn();
				}
			} else {
				ToastUtils.showShort(getApplicationContext(), R.string.toast_server_error);
			}

			// The dialog is dismissed on every branch.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Keeps its own copies of the phone number and code taken when login() passed validation.
	 */
	public class LoginTask extends AsyncTask<String, Boolean, ApiResponse<UserInfo>> {

		private String phoneNumber;
		private String verifyCode;
		private ProgressDialog progressDialog;

		public LoginTask(String phoneNumber, String verifyCode) {
			this.phoneNumber = phoneNumber;
			this.verifyCode = verifyCode;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(LoginActivity.this,
					"",
					getString(R.string.toast_logining),
					false,
					true);
		}

		@Override
		protected ApiResponse<UserInfo> doInBackground(String... params) {
			if (mUserService == null) {
				mUserService = new UserService();
			}
			return mUserService.login(phoneNumber, verifyCode);
		}

		@Override
		protected void onPostExecute(ApiResponse<UserInfo> response) {
			if (response != null) {
				// Success needs both a result and code "200"; a failed database save is only
				// printed, and navigation still goes ahead.
				if (response.getResult() != null && "200".equals(response.getCode())) {
					UserInfo userInfo = response.getResult();

					try {
						saveUserInfo(userInfo);
					} catch (DbException e) {
						e.printStackTrace();
					}

					String userIcon = userInfo.getIcon();
					String userName =userInfo.getNickName();

					// A missing icon or nickname sends the user to PersonalInfoActivity to
					// complete the profile; otherwise MainActivity opens. The login page finishes
					// in both cases.
					if (TextUtils.isEmpty(userIcon) || TextUtils.isEmpty(userName)) {
						ActivityUtils.openPage(getApplicationContext(), PersonalInfoActivity.class);
					} else {
						ActivityUtils.openPage(getApplicationContext(), MainActivity.class);
					}

					finish();
				} else if("461".equals(response.getCode())){
					ToastUtils.showShort(getApplicationContext(), response.getMessage());
				} else {
					ToastUtils.showShort(getApplicationContext(),
							R.string.toast_login_failed);

				}
			} else {
				ToastUtils.showShort(getApplicationContext(),
						R.string.toast_server_error);
			}

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}
	
	private void saveUserInfo(UserInfo userInfo) throws DbException {
		// Persists the id and token in shared preferences and sets the app-wide current user.
		ChengXieApp.mSharedPreferences.edit().putInt("userId", userInfo.getId()).apply();
		ChengXieApp.mSharedPreferences.edit().putString("token", String.valueOf(userInfo.getToken())).apply();
		
		// 存储登陆信息
		ChengXieApp.userInfo = userInfo;
		// All UserInfo rows are deleted before saving, so the table holds only the latest login.
		ChengXieApp.dbUtils.deleteAll(UserInfo.class);
		ChengXieApp.dbUtils.save(userInfo);
	}

	/**
	 * Keeps its own copies of the open id and nickname read from the activity fields when
	 * MSG_LOGIN was handled.
	 */
	public class WechatLoginTask extends AsyncTask<String, Boolean, ApiResponse<UserInfo>> {

		private String openId;
		private String nickName;
		private ProgressDialog progressDialog;

		public WechatLoginTask(String openId, String nickName) {
			this.openId = openId;
			this.nickName = nickName;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(LoginActivity.this,
					"",
					getString(R.string.toast_logining),
					false,
					true);
		}

		@Override
		protected ApiResponse<UserInfo> doInBackground(String... params) {
			if (mUserService == null) {
				mUserService = new UserService();
			}
			return mUserService.loginByWechat(openId, nickName);
		}

		@Override
		protected void onPostExecute(ApiResponse<UserInfo> response) {
			if (response != null) {
				if (response.getResult() != null && "200".equals(response.getCode())) {
					UserInfo userInfo = response.getResult();

					// A WeChat icon from onComplete replaces the server's icon before saving, so
					// both the stored record and the routing check below see it.
					if (!TextUtils.isEmpty(wechatIcon)) {
						userInfo.setIcon(wechatIcon);
					}
					try {
						saveUserInfo(userInfo);
					} catch (DbException e) {
						e.printStackTrace();
					}

					String userIcon = userInfo.getIcon();
					String userName =userInfo.getNickName();

					Log.i("TAG", "-----------userIcon=" + userIcon);
					Log.i("TAG", "-----------userName=" + userName);

					if (TextUtils.isEmpty(userIcon) || TextUtils.isEmpty(userName)) {
						ActivityUtils.openPage(getApplicationContext(), PersonalInfoActivity.class);
					} else {
						ActivityUtils.openPage(getApplicationContext(), MainActivity.class);
					}

					finish();
				} else {
					ToastUtils.showShort(getApplicationContext(),
							R.string.toast_login_failed);

				}
			} else {
				ToastUtils.showShort(getApplicationContext(),
						R.string.toast_server_error);
			}

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stops further ticks, so no more countdown messages are posted after destruction.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	/**
	 * Called when the countdown ends and when a code request fails; it restores the label and the
	 * enabled state.
	 */
	private void resetVerifyCodeBtn() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		btnVerifyCode.setText(R.string.label_verify);
		btnVerifyCode.setEnabled(true);
	}

	/**
	 * Declares its own mUserService, which hides the activity's field inside this task.
	 */
	private class GetUsageProtocolTask extends AsyncTask<Void, Void, ApiResponse<UsageProtocol>> {
		private UserService mUserService;

		@Override
		protected ApiResponse<UsageProtocol> doInBackground(Void... arg0) {
			if (mUserService == null) {
				mUserService = new UserService();
			}
			return mUserService.getUsageProtocol();
		}

		@Override
		protected void onPostExecute(ApiResponse<UsageProtocol> respones) {
			if (respones != null) {
				if ("200".equals(respones.getCode()) && respones.getResult() != null) {
					UsageProtocol protocol = respones.getResult();

					String url = protocol.getAgreement();
					if (!TextUtils.isEmpty(url)) {
						Bundle bundle = new Bundle();
						bundle.putString("title", getString(R.string.label_chengxie_protocol));
						// The agreement path is given a leading slash and passed with a title to
						// WebViewActivity.
						bundle.putString("url", "/" + url);
						ActivityUtils.openPage(LoginActivity.this, bundle, WebViewActivity.class);
					}
				} else if ("401".equals(respones.getCode())) {
					new RefreshTokenTask(new OnTokenTimeOutListener(LoginActivity.this, new GetUsageProtocolTask()), LoginActivity.this).execute();
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The Umeng calls are paired in onResume and onPause so the analytics session follows this
		// page's visibility.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
