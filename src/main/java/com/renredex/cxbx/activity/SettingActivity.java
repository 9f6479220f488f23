/*
 * Settings page. It shows the installed version name, then fetches SettingContents from the
 * server. Once the fetch succeeds, it wires the remaining rows and decides whether to show the
 * update dot. Only the FAQ row is wired from the start, and onClick rejects every row with a
 * no-network toast while offline or until settingContents is set. The fetched contents supply the
 * agreement, feedback and version-check pages that the rows open. On logout, a "200" or "401" code
 * or a missing response clears the stored preferences and user rows and returns to the login page.
 */
package com.renredex.cxbx.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.DbException;
import com.torviro.mobile.core.models.ApiResponse;
import com.torviro.mobile.helper.ToastUtils;
import com.torviro.mobile.helper.UIUtils;
import com.renredex.cxbx.ChengXieApp;
import com.renredex.cxbx.R;
import com.renredex.cxbx.helper.ActivityUtils;
import com.renredex.cxbx.helper.HttpUtils;
import com.renredex.cxbx.impl.OnTokenTimeOutListener;
import com.renredex.cxbx.impl.PVManager;
import com.renredex.cxbx.impl.RefreshTokenTask;
import com.renredex.cxbx.model.SettingContents;
import com.renredex.cxbx.model.UserInfo;
import com.renredex.cxbx.service.SettingService;
import com.renredex.cxbx.service.UserService;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * This stays null until SettingContentsTask succeeds. onClick uses it as the sign that the
	 * rows may act.
	 */
	private SettingContents settingContents;
	private TextView tvVersion;
	private ImageView iv_red_dot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initActionBar();
		initView();
		initData();
	}

	/**
	 * 初始化头标栏
	 */
	private void initActionBar() {
		setActionBarTitle(getString(R.string.label_setting));
		setActionBarBackIcon(R.drawable.back);
		setActionBarBackable(true);
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		iv_red_dot = (ImageView) findViewById(R.id.iv_red_dot);
		findViewById(R.id.rl_faq).setOnClickListener(this);
		tvVersion = (TextView) findViewById(R.id.tv_version);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			// If the package lookup fails, the exception is swallowed and the version text keeps
			// its layout value.
			tvVersion.setText(info.versionName);
		} catch (PackageManager.NameNotFoundException e) {

		}
		// join net to get data
		if (HttpUtils.isNetworkConnected(this)) {
			new SettingContentsTask().execute();
		} else {
			Toast.makeText(this, R.string.toast_no_network_connected,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 绑定数据
	 */
	private void bindView() {
		// These listeners are attached only after the contents arrive, because the branches they
		// lead to read settingContents.
		findViewById(R.id.rl_protocol).setOnClickListener(this);// 服务协议
		findViewById(R.id.rl_data_protocol).setOnClickListener(this);// 数据获取协议
		findViewById(R.id.rl_feedback).setOnClickListener(this);// 意见反馈
		findViewById(R.id.rl_version_check).setOnClickListener(this);// 版本检测
		findViewById(R.id.rl_logout).setOnClickListener(this);// 注销
		try {
			// Example: a server version of "15" with installed version code 14 shows the red dot.
			// A non-numeric or null value throws NumberFormatException, which is printed and
			// leaves the dot unchanged.
			if (Integer.parseInt(settingContents.getVersionNum()) > UIUtils
					.getVersionCode(this)) {
				iv_red_dot.setVisibility(View.VISIBLE);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// This gate also covers the FAQ row, even though that row was wired before the contents
		// loaded.
		if (settingContents == null || !HttpUtils.isNetworkConnected(this)) {
			Toast.makeText(this, R.string.toast_no_network_connected,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (settingContents != null) {
			switch (v.getId()) {
			case R.id.rl_faq:// 常见问题
				ActivityUtils.openPage(this, FAQActivity.class);
				PVManager.send(getApplicationContext(), "setting/qa");
				break;
			case R.id.rl_protocol:// 服务条款
				Bundle pBundle = new Bundle();
				pBundle.putString("title", getString(R.string.label_use_protocol));
				Log.i("gbb", "-------------agree="+settingContents.getUsageAgreement());
				// The server's agreement value is prefixed with "/" before being passed as the
				// page url, so "terms.html" becomes "/terms.html".
				pBundle.putString("url", "/" + settingContents.getUsageAgreement());
				ActivityUtils.openPage(this, pBundle, WebViewActivity.class);
				PVManager.send(getApplicationContext(), "setting/usageAgreement");
				break;
			case R.id.rl_data_protocol:// 数据协议
				Bundle dBundle = new Bundle();
				dBundle.putString("title", getString(R.string.label_data_protocol));
				dBundle.putString("url", "/" + settingContents.getDataAccessAgreement());
				ActivityUtils.openPage(this, dBundle,WebViewActivity.class);
				PVManager.send(getApplicationContext(), "setting/dataAccessAgreement");
				break;
			case R.id.rl_feedback:// 意见反馈
				Bundle fBundle = new Bundle();
				// The contact details are passed on unchanged for the feedback page to show.
				fBundle.putString("phone", settingContents.getPhone());
				fBundle.putString("weixin", settingContents.getWeixin());
				fBundle.putString("email", settingContents.getEmail());
				ActivityUtils.openPage(this,fBundle,FeedBackActivity.class);
				PVManager.send(getApplicationContext(), "setting/contact");
				break;
			case R.id.rl_version_check:// 检查新版本
				Bundle vBundle = new Bundle();
				vBundle.putString("title", getString(R.string.label_version_check));
				vBundle.putString("url", "/" + settingContents.getVersionUrl());
				ActivityUtils.openPage(this,vBundle,WebViewActivity.class);
				break;
			case R.id.rl_logout:// 注销
				if (HttpUtils.isNetworkConnected(this)) { // 有网络
					// In LogoutTask, the code of the server's logout response decides whether the
					// local data is cleared.
					new LogoutTask().execute();
				} else {
					clearUserAndLogout();
				}
				break;
			}
		}
	}

	/**
	 * 清空用户信息
	 */
	private void clearUserAndLogout() {
		// This removes every entry in the shared preferences, not just login data. commit writes
		// the change synchronously.
		ChengXieApp.mSharedPreferences.edit().clear().commit();
		try {
			// A database failure is only printed, so logout still goes on to the login page.
			ChengXieApp.dbUtils.deleteAll(UserInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Settings is finished after the login page opens, so it is removed from the back stack.
		ActivityUtils.openPage(SettingActivity.this, LoginActivity.class);
		finish();
	}

	/**
	 * 获取设置相关信息
	 */
	private class SettingContentsTask extends AsyncTask<Void, Void, ApiResponse<SettingContents>>{
		private SettingService mSettingService;

		@Override
		protected ApiResponse<SettingContents> doInBackground(Void... params) {
			if (null == mSettingService) {
				// The service is created lazily on the background thread, once per task instance.
				mSettingService = new SettingService();
			}
			return mSettingService.settingContents();
		}

		@Override
		protected void onPostExecute(ApiResponse<SettingContents> result) {
			if (result != null) {
				if ("200".equals(result.getCode()) && result.getResult() != null) {
					settingContents = result.getResult();
					bindView();
				} else if ("401".equals(result.getCode())) {
					// A fresh task retries the fetch after the token is renewed. Any other code
					// leaves the rows unwired and shows no message.
					new RefreshTokenTask(new OnTokenTimeOutListener(
							SettingActivity.this, new SettingContentsTask()),
							SettingActivity.this).execute();
				}
			} else {
				ToastUtils.showShort(SettingActivity.this,
						R.string.toast_server_error);
			}
		}
	}

	/**
	 * 注销
	 * 
	 */
	private class LogoutTask extends AsyncTask<Void, Void, ApiResponse<String>> {
		private UserService mUserService;

		@Override
		protected ApiResponse<String> doInBackground(Void... params) {
			if (mUserService == null) {
				mUserService = new UserService();
			}
			return mUserService.logOut();
		}

		@Override
		protected void onPostExecute(ApiResponse<String> result) {
			// Local data is cleared on a "200" or "401" code or a missing response. Any other code
			// leaves the user signed in on this page with no message.
			if (null != result) {
				if ("200".equals(result.getCode())) {
					clearUserAndLogout();
				} else if ("401".equals(result.getCode())) {
					clearUserAndLogout();
				}
			} else {
				clearUserAndLogout();
			}
		}
	}
}
