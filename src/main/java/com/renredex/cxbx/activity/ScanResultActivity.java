/*
 * Shows the commune found by a scan and lets the user apply to join it. onCreate sets up the
 * action bar, looks up the views, reads communeId from the intent extras and starts
 * GetCommuneDetailTask, and only then wires the join button. That order matters because bindView
 * needs both the looked-up button and the id that initData sets. The detail task fills in the
 * icon, name and member count, and the join button starts ApplyJoinCommuneTask. When either task
 * gets a "401" code, it runs RefreshTokenTask with a fresh copy of itself, so the request is
 * retried after the token is renewed.
 */
package com.renredex.cxbx.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torviro.mobile.core.models.ApiResponse;
import com.torviro.mobile.helper.StringUtils;
import com.torviro.mobile.helper.ToastUtils;
import com.renredex.cxbx.R;
import com.renredex.cxbx.helper.HttpUtils;
import com.renredex.cxbx.helper.ImageUtils;
import com.renredex.cxbx.impl.OnTokenTimeOutListener;
import com.renredex.cxbx.impl.RefreshTokenTask;
import com.renredex.cxbx.model.CommuneInfo;
import com.renredex.cxbx.service.CommuneService;

/**
 * 扫描结果页面
 * 
 */
public class ScanResultActivity extends BaseActivity {
	// 控件
	private ImageView ivHeadimg; // 头像
	private TextView tvCommuneName; // 名称
	private TextView tvMemberNum; // 成员数
	private Button btnJoin; // 加入按钮
	/**
	 * The id stays 0 when the device is offline at start or the intent has no extras, and it is -1
	 * when the extras lack "communeId". bindView treats any value of 0 or below as no commune.
	 */
	private long communeId; // 公社id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_result);
		initActionBar();
		initViews();
		initData();
		bindView();
	}

	/**
	 * 初始化页面
	 */
	private void initViews() {
		ivHeadimg = (ImageView) findViewById(R.id.iv_headimg);
		tvCommuneName = (TextView) findViewById(R.id.tv_name);
		tvMemberNum = (TextView) findViewById(R.id.tv_num);
		btnJoin = (Button) findViewById(R.id.btn_join);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		if (HttpUtils.isNetworkConnected(getApplicationContext())) {
			Intent intent = getIntent();
			if (intent != null) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					// The detail request starts even with the default -1. Only the join button is
					// guarded by the id.
					communeId = bundle.getLong("communeId", -1);
					new GetCommuneDetailTask(communeId).execute();
				}
			}
		} else {
			ToastUtils.showShort(getApplicationContext(),
					R.string.toast_no_network_connected);
		}
	}

	/**
	 * 绑定控件事件
	 */
	private void bindView() {
		// Example: if the device is offline at start, initData never sets the id, so it is 0 and
		// the button is disabled instead of getting a listener.
		if (communeId > 0) {
			btnJoin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (HttpUtils.isNetworkConnected(getApplicationContext())) {
						new ApplyJoinCommuneTask(communeId).execute();
					} else {
						ToastUtils.showShort(getApplicationContext(),
								R.string.toast_no_network_connected);
					}
					// finish() runs after either branch, so the page closes without waiting for
					// the join result.
					finish();
				}
			});
		} else {
			btnJoin.setEnabled(false);
		}
	}
	
	/**
	 * 绑定控件数据
	 */
	private void bindViewsWithData(CommuneInfo communeDetail) {
		// The image is loaded only when the icon string is non-empty. Otherwise the view keeps
		// what the layout shows.
		if (!StringUtils.IsNullOrEmpty(communeDetail.getIcon())) {
			ImageUtils.loadImage(ivHeadimg, communeDetail.getIcon());
		}
		tvCommuneName.setText(communeDetail.getName());
		// A member count of 12 is shown as "(共12人)".
		tvMemberNum.setText("(共" + communeDetail.getMemberCount() + "人)");
	}

	/**
	 * 初始化标题栏
	 */
	private void initActionBar() {
		setActionBarTitle(getString(R.string.label_add_commune));
		setActionBarBackable(true);
		setActionBarBackIcon(R.drawable.back);
	}

	/**
	 * 获取公社详情
	 * 
	 */
	public class GetCommuneDetailTask extends
			AsyncTask<Void, Void, ApiResponse<CommuneInfo>> {
		/**
		 * The task keeps its own copy of the id, so a retry built from this task asks for the same
		 * commune.
		 */
		private long communeId;// 公社ID
		private CommuneService mCommuneService;

		public GetCommuneDetailTask(long communeId) {
			this.communeId = communeId;
		}

		@Override
		protected ApiResponse<CommuneInfo> doInBackground(Void... params) {
			// The service is created lazily on the background thread, once per task instance.
			if (mCommuneService == null) {
				mCommuneService = new CommuneService();
			}
			return mCommuneService.getCommuneInfo(communeId);
		}

		@Override
		protected void onPostExecute(ApiResponse<CommuneInfo> result) {
			// Only a missing response is a server error; a 401 carries no result and refreshes the
			// token.
			if (result != null) {
				CommuneInfo communeDetail = result.getResult();
				if ("200".equals(result.getCode()) && communeDetail != null) {
					ScanResultActivity.this.bindViewsWithData(communeDetail);
				} else if ("401".equals(result.getCode())) {
					// An AsyncTask instance can run only once, so a new GetCommuneDetailTask with
					// the same id is handed to the listener for the retry after the token refresh.
					new RefreshTokenTask(new OnTokenTimeOutListener(
							ScanResultActivity.this,
							new GetCommuneDetailTask(communeId)),
							ScanResultActivity.this).execute();
				} else {
					// Any other code, or a "200" with no result, shows the generic fetch-failed
					// toast.
					ToastUtils.showShort(ScanResultActivity.this
							.getApplicationContext(),
							R.string.toast_get_failed);
				}
			} else {
				ToastUtils.showShort(ScanResultActivity.this
						.getApplicationContext(), R.string.toast_server_error);
			}
		}
	}

	/**
	 * 申请加入公社
	 * 
	 */
	private class ApplyJoinCommuneTask extends
			AsyncTask<Void, Void, ApiResponse> {
		private long communeId;// 公社ID
		private CommuneService mService;

		public ApplyJoinCommuneTask(long communeId) {
			this.communeId = communeId;
		}

		@Override
		protected ApiResponse doInBackground(Void... params) {
			if (mService == null) {
				mService = new CommuneService();
			}
			// The id is sent as its decimal string, so 42 becomes "42".
			return mService.applyJoinCommune(String.valueOf(communeId));
		}

		@Override
		protected void onPostExecute(ApiResponse result) {
			if (result != null) {
				if (result.getCode().equals("200")) {
					ToastUtils.showShort(getApplicationContext(),
							R.string.toast_apply_join_success);
					// Disabling the button stops a second application from this page.
					btnJoin.setEnabled(false);
				} else if ("401".equals(result.getCode())) {
					// A new task with the same id is passed on, because the current instance has
					// already run.
					new RefreshTokenTask(new OnTokenTimeOutListener(
							ScanResultActivity.this,
							new ApplyJoinCommuneTask(communeId)),
							ScanResultActivity.this).execute();
				} else {
					// Any other code shows the server's own message text.
					ToastUtils.showShort(ScanResultActivity.this, result.getMessage());
				}
			} else {
				ToastUtils.showShort(getApplicationContext(),
						R.string.toast_server_error);
			}
		}
	}
}
