/*
 * Lists the communes passed in the "communeDetail" intent extra and lets the user apply to join
 * one from its row. initData must run before initView, because the adapter is built from the list
 * that initData reads. The adapter reports a click on a row's status button through
 * OnStatusBtnCallback, passing the commune id, its name and that row's status view. That click
 * starts ApplyJoinCommuneTask. On success the task greys out and disables the status view, and on
 * a "401" code it refreshes the token and retries with the same arguments.
 */
package com.renredex.cxbx.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.torviro.mobile.core.models.ApiResponse;
import com.torviro.mobile.helper.ToastUtils;
import com.renredex.cxbx.R;
import com.renredex.cxbx.adapter.SearchResultAdapter;
import com.renredex.cxbx.helper.HttpUtils;
import com.renredex.cxbx.impl.OnStatusBtnCallback;
import com.renredex.cxbx.impl.OnTokenTimeOutListener;
import com.renredex.cxbx.impl.RefreshTokenTask;
import com.renredex.cxbx.model.CommuneDetail;
import com.renredex.cxbx.service.CommuneService;

import java.util.ArrayList;

/**
 * 搜索结果页面
 *
 */
public class SearchResultActivity extends BaseActivity {
	/**
	 * The list starts empty and is replaced by the intent extra. It stays empty only when there is
	 * no intent.
	 */
	private ArrayList<CommuneDetail> communeDetails = new ArrayList<CommuneDetail>();// 搜索结果列表
	private ListView lvSearchResult; // 搜索结果列表
	private SearchResultAdapter mAdapter; // 搜索结果适配器
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		initActionBar();
		initData();
		initView();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			communeDetails = (ArrayList<CommuneDetail>) intent.getSerializableExtra("communeDetail");
		}
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		lvSearchResult = (ListView) findViewById(R.id.lv_search_result);
		mAdapter = new SearchResultAdapter(this, communeDetails);
		mAdapter.setmCallBack(new OnStatusBtnCallback() {

			@Override
			public void onStatusBtnClick(int communeId, String name, TextView tvStatus) {
				if (HttpUtils.isNetworkConnected(getApplicationContext())) {
					// The id, name and status view are carried into the task so its result can
					// update the row that was clicked.
					new ApplyJoinCommuneTask(communeId, name, tvStatus).execute();
					// finish() is called right after the request starts, so the page closes while
					// the result is still pending.
					finish();
				} else {
					ToastUtils.showShort(getApplicationContext(),
							R.string.toast_no_network_connected);
				}
			}

		});
		lvSearchResult.setAdapter(mAdapter);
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
	 * 申请加入公社
	 * 
	 */
	private class ApplyJoinCommuneTask extends
			AsyncTask<Void, Void, ApiResponse> {
		private int communeId;// 公社ID
		private String communeName;
		private CommuneService mService;
		private TextView tvStatus;

		public ApplyJoinCommuneTask(int communeId, String name, TextView status) {
			this.communeId = communeId;
			this.tvStatus = status;
			this.communeName = name;
		}

		@Override
		protected ApiResponse doInBackground(Void... params) {
			if (mService == null) {
				mService = new CommuneService();
			}
			// The int id is sent as its decimal string, so 7 becomes "7".
			return mService.applyJoinCommune(String.valueOf(communeId));
		}

		@Override
		protected void onPostExecute(ApiResponse result) {
			if (result != null) {
				if (result.getCode().equals("200")) {
					// The toast is the success text, then the commune name, then the please-wait
					// text, joined with no separators.
					StringBuilder builder = new StringBuilder(getString(R.string.toast_apply_join_success));
					builder.append(communeName);
					builder.append(getString(R.string.pleases_and_wait));
					ToastUtils.showShort(getApplicationContext(),builder.toString());
					// Greying out and disabling the row's status view stops a repeat application
					// from that row.
					tvStatus.setBackgroundColor(getResources().getColor(R.color.gray_text_2));
					tvStatus.setEnabled(false);
				} else if ("401".equals(result.getCode())) {
					// A new task with the same id, name and status view is needed, because an
					// AsyncTask instance runs only once.
					new RefreshTokenTask(new OnTokenTimeOutListener(
							SearchResultActivity.this,
							new ApplyJoinCommuneTask(communeId, communeName,
									tvStatus)), SearchResultActivity.this)
							.execute();
				} else {
					// Any other code shows the server's message.
					ToastUtils.showShort(SearchResultActivity.this, result.getMessage());
				}
			} else {
				ToastUtils.showShort(getApplicationContext(),
						R.string.toast_server_error);
			}
		}
	}
}
