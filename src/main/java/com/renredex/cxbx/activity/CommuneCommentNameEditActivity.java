/*
 * Lets the user edit a commune's comment name and send it to the server. The current name and
 * communeId come from the launching intent, and a text watcher caps the input length. When the
 * device is online, the Done button passes the trimmed, non-empty text to
 * UpdateCommuneCommentNameTask. On success the task returns the new name to the caller with result
 * code 16 and closes the screen; on a 401 it refreshes the token and retries.
 */
package com.renredex.cxbx.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.torviro.mobile.core.models.ApiResponse;
import com.torviro.mobile.helper.ToastUtils;
import com.renredex.cxbx.R;
import com.renredex.cxbx.helper.HttpUtils;
import com.renredex.cxbx.helper.StringUtils;
import com.renredex.cxbx.impl.OnTokenTimeOutListener;
import com.renredex.cxbx.impl.RefreshTokenTask;
import com.renredex.cxbx.service.CommuneService;

public class CommuneCommentNameEditActivity extends BaseActivity {
	private EditText etCommuneCommentName;
	/**
	 * Set to -1 when the extra is missing, and updateCommuneCommentName then does nothing.
	 */
	private long communeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_name_edit);
		initView();
	}

	private void initView() {
		initActionBar();
		etCommuneCommentName = (EditText) findViewById(R.id.et_commune_name);
		etCommuneCommentName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// When StringUtils.isValidLength rejects the text, it is cut to its first 20
				// characters and the cursor moves to the end; setText fires this watcher again
				// with the shortened text.
				if (!StringUtils
						.isValidLength(
								CommuneCommentNameEditActivity.this,
								s.toString(),
								R.string.label_commune_comment_name_cant_more_than_20,
								3)) {
					String subStr = etCommuneCommentName.getText().toString()
							.substring(0, 20);
					etCommuneCommentName.setText(subStr);
					etCommuneCommentName.setSelection(subStr.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		Intent intent = getIntent();
		if (intent != null) {
			communeId = intent.getLongExtra("communeId", -1);
			String communeCommentName = intent.getStringExtra("communeCommentName");
			etCommuneCommentName.setText(communeCommentName);
			// Places the cursor after the prefilled name.
			etCommuneCommentName.setSelection(etCommuneCommentName.length());
		}
	}

	private void initActionBar() {
		setActionBarTitle(getString(R.string.label_commune_comment_name));
		setActionBarBackable(true);
		setActionBarBackIcon(R.drawable.back);
		setActionBarRightBtnVisible(true);
		setActionBarRightBtnText(getString(R.string.label_done));
		setOnRightBtnClickListener(new OnRightBtnClickListener() {
			@Override
			public void onRightBtnClick() {
				// Without a network only a toast is shown and nothing is sent.
				if (HttpUtils
						.isNetworkConnected(getApplicationContext())) {
					updateCommuneCommentName();// 修改社群备注名
				} else {
					ToastUtils.showShort(getApplicationContext(),
							R.string.toast_no_network_connected);
				}
			}
		});
	}

	/**
	 * 修改社群备注名
	 */
	private void updateCommuneCommentName() {
		// A name that is empty after trimming is refused with a toast; otherwise the trimmed text
		// is sent and later returned to the caller.
		if (communeId != -1) {
			if (TextUtils.isEmpty(etCommuneCommentName.getText().toString().trim())) {
				ToastUtils.showLong(getApplicationContext(),
						R.string.label_commune_comment_name_notempty);
			} else {
				String communeName = etCommuneCommentName.getText().toString()
						.trim();
				new UpdateCommuneCommentNameTask(communeId, communeName)
						.execute();
			}
		}
	}

	private class UpdateCommuneCommentNameTask extends
			AsyncTask<Void, Void, ApiResponse> {
		private long communeId;
		private String communeName;
		/**
		 * Each task instance creates its own CommuneService on first use.
		 */
		private CommuneService mCommuneService;

		public UpdateCommuneCommentNameTask(long communeId, String communeName) {
			super();
			this.communeId = communeId;
			this.communeName = communeName;
		}

		@Override
		protected ApiResponse doInBackground(Void... params) {
			if (mCommuneService == null) {
				mCommuneService = new CommuneService();
			}
			return mCommuneService.updateCommuneCommentName(communeId, communeName);
		}

		@Override
		protected void onPostExecute(ApiResponse response) {
			if (response == null) {
				ToastUtils.showShort(CommuneCommentNameEditActivity.this.getApplicationContext(),
						R.string.toast_server_error);
			} else if ("200".equals(response.getCode())) {
				ToastUtils.showShort(
						CommuneCommentNameEditActivity.this.getApplicationContext(),
						R.string.toast_update_success);
				// The caller receives the new name under the extra communeCommentName with result
				// code 16.
				Intent intent = new Intent();
				intent.putExtra("communeCommentName", communeName);
				CommuneCommentNameEditActivity.this.setResult(
						16, intent);
				CommuneCommentNameEditActivity.this.finish();
			} else if ("401".equals(response.getCode())) {// token is overtime
				// A new task with the same id and name runs after the token refresh, since an
				// AsyncTask instance runs only once.
				new RefreshTokenTask(new OnTokenTimeOutListener(
						CommuneCommentNameEditActivity.this,
						new UpdateCommuneCommentNameTask(communeId, communeName)),
						CommuneCommentNameEditActivity.this).execute();
			} else {
				ToastUtils.showShort(CommuneCommentNameEditActivity.this.getApplicationContext(),
						R.string.toast_update_failed);
			}
		}
	}
	/**
	 * Sends a member comment-name update and reports the reply as a success toast for code 200 or
	 * a failure toast for any other code.
	 */
	private class UpdateMemberCommentNameTask extends
			AsyncTask<String, Boolean, ApiResponse> {
		private CommuneService mCommuneService;
		private String communeName;
		@Override
		protected ApiResponse doInBackground(String... params) {
			communeName = etCommuneCommentName.getText().toString()
					.trim();
			if (mCommuneService == null) {
				mCommuneService = new CommuneService();
			}
			return mCommuneService.updateMemberCommentName("1001",2001,"起个新名字");
		}

		@Override
		protected void onPostExecute(ApiResponse response) {
			if ("200".equals(response.getCode())) {
				ToastUtils
						.showShort(
								CommuneCommentNameEditActivity.this
										.getApplicationContext(),
								R.string.toast_update_success);
			} else {
				ToastUtils
						.showShort(
								CommuneCommentNameEditActivity.this
										.getApplicationContext(),
								R.string.toast_update_failed);
			}
		}
	}
}
