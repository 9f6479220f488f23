/*
 * Collects a written suggestion and a contact phone number and sends them to SettingService as a
 * SettingFeedback. The phone starts as the logged-in user's mobile, shown masked, and the phone,
 * weixin and email values passed in the intent extras are shown as plain text. Submitting checks
 * the network, then the text, then the phone, and runs SettingFeedbackTask. On a 200 reply the
 * task closes the screen, and on a 401 it passes a copy of itself to RefreshTokenTask.
 */
package com.renredex.cxbx.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torviro.mobile.core.models.ApiResponse;
import com.torviro.mobile.helper.ToastUtils;
import com.renredex.cxbx.ChengXieApp;
import com.renredex.cxbx.R;
import com.renredex.cxbx.helper.HttpUtils;
import com.renredex.cxbx.helper.StringUtils;
import com.renredex.cxbx.impl.OnTokenTimeOutListener;
import com.renredex.cxbx.impl.RefreshTokenTask;
import com.renredex.cxbx.model.SettingFeedback;
import com.renredex.cxbx.service.SettingService;

/**
 * @desc 建议与意见
 */

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_advice;

	private TextView tv_phone;
	private TextView tv_weixin;
	private TextView tv_email;

	private String strPhone = "";
	private String strWeixin = "";
	private String strEmail = "";

	private EditText et_contact;

	/**
	 * The number actually sent: it holds the unmasked mobile until the contact field is edited,
	 * then the field's trimmed text.
	 */
	private String strFeedBackPhone = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		initActionBar();
		initView();
		// initData must run before bindView, which shows the strings that initData reads.
		initData();
		bindView();
	}

	private void initView() {
		et_advice = (EditText) findViewById(R.id.et_advice);
		strFeedBackPhone = ChengXieApp.userInfo.getMobile();
		et_contact = (EditText) findViewById(R.id.et_contact);
		et_contact.setText(StringUtils
				.switchSecretPhoneNumber(strFeedBackPhone));
		// The watcher is added after the masked text is set, so that setText does not copy the
		// masked form into strFeedBackPhone; the real number is kept unless the user edits the
		// field.
		et_contact.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				strFeedBackPhone = et_contact.getText().toString().trim();
			}
		});
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_weixin = (TextView) findViewById(R.id.tv_weixin);
		tv_email = (TextView) findViewById(R.id.tv_email);

		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	/**
	 * With no extras the three strings stay empty; a bundle that lacks one of the keys yields null
	 * for that string.
	 */
	private void initData() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			strPhone = extras.getString("phone");
			strWeixin = extras.getString("weixin");
			strEmail = extras.getString("email");
		}
	}

	private void bindView() {
		tv_phone.setText(strPhone);
		tv_weixin.setText(strWeixin);
		tv_email.setText(strEmail);
	}

	private void initActionBar() {
		setActionBarTitle(getString(R.string.label_feedback));
		setActionBarBackable(true);
		setActionBarBackIcon(R.drawable.back);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			if (HttpUtils.isNetworkConnected(getApplicationContext())) {
				sendFeedback();
			} else {
				ToastUtils.showShort(getApplicationContext(),
						R.string.toast_no_network_connected);
			}
			break;

		default:
			break;
		}
	}

	private void sendFeedback() {
		String advice = et_advice.getText().toString().trim();
		Log.i("gbb", "----------------strFeedBackPhone=" + strFeedBackPhone);

		// Checks run in order: empty advice, then empty contact, then a number that fails
		// StringUtils.IsMobileNumber; only the first failure is shown and nothing is sent.
		if (TextUtils.isEmpty(advice)) {
			ToastUtils.showShort(getApplicationContext(),
					R.string.toast_advice_is_empty);
		} else if (TextUtils.isEmpty(strFeedBackPhone)) {
			ToastUtils.showShort(getApplicationContext(),
					R.string.toast_please_input_contact);
		} else if (!StringUtils.IsMobileNumber(strFeedBackPhone)) {
			ToastUtils.showShort(getApplicationContext(),
					R.string.toast_phone_number_is_incorrect);
		} else {
			SettingFeedback feedback = new SettingFeedback();
			feedback.setAdvice(advice);
			feedback.setContactInfo(strFeedBackPhone);
			new SettingFeedbackTask(feedback).execute();
		}
	}

	// region =================================================================
	// 反馈建议
	// endregion ==============================================================
	public class SettingFeedbackTask extends AsyncTask<Void, Void, ApiResponse> {

		private SettingService mSettingService;
		private SettingFeedback feedback;

		public SettingFeedbackTask(
				SettingFeedback feedback) {

			this.feedback = feedback;
		}

		@Override
		protected ApiResponse doInBackground(Void... params) {
			if (mSettingService == null) {
				mSettingService = new SettingService();
			}

			return mSettingService.settingFeedback(feedback);
		}

		@Override
		protected void onPostExecute(ApiResponse response) {
			if (response != null) {
				// The screen closes only on a 200 reply; other outcomes keep the typed text so the
				// user can try again.
				if ("200".equals(response.getCode())) {
					ToastUtils.showShort(getApplicationContext(),
							R.string.toast_send_success);
					finish();
				} else if ("401".equals(response.getCode())) {
					// The copy carries the same feedback object, so the same advice and contact
					// are sent again.
					new RefreshTokenTask(new OnTokenTimeOutListener(
							FeedBackActivity.this,
							new SettingFeedbackTask(feedback)),
							FeedBackActivity.this).execute();
				} else {
					ToastUtils.showShort(getApplicationContext(),
							R.string.toast_send_failed);
				}
			} else {
				ToastUtils.showShort(getApplicationContext(),
						R.string.toast_server_error);
			}
		}
	}
}
