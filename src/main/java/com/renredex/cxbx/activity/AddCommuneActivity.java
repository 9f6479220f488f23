/*
 * Lets the user search for a commune by keyword and opens the result list. The search icon and the
 * Enter key both check connectivity and then call doSearch, which starts a SearchCommuneTask for
 * non-empty text. The task shows the shared progress dialog and queries CommuneService off the
 * main thread. On return it opens SearchResultActivity, shows a toast, or refreshes the token and
 * retries with a new task. A result code of 20 from a started screen is passed up, and this screen
 * closes as well.
 */
package com.renredex.cxbx.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.torviro.mobile.core.models.ApiResponse;
import com.torviro.mobile.helper.ToastUtils;
import com.renredex.cxbx.R;
import com.renredex.cxbx.helper.HttpUtils;
import com.renredex.cxbx.impl.OnTokenTimeOutListener;
import com.renredex.cxbx.impl.RefreshTokenTask;
import com.renredex.cxbx.model.CommuneDetail;
import com.renredex.cxbx.service.CommuneService;

import java.io.Serializable;
import java.util.List;

public class AddCommuneActivity extends BaseActivity implements View.OnClickListener {

	private ImageView ivSearch;
	private EditText etSearchText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_commune);
		initView();
	}

	private void initActionBar() {
		setActionBarTitle(getString(R.string.label_commune_search));
		setActionBarBackable(true);
		setActionBarBackIcon(R.drawable.back);
	}

	private void initView() {
		initActionBar();
		ivSearch = (ImageView) findViewById(R.id.iv_search);
		ivSearch.setOnClickListener(this);
		etSearchText = (EditText) findViewById(R.id.et_seatch_text);
		// Fires only on the Enter key's ACTION_DOWN, so one press starts one search. Returning
		// false leaves the key event to the EditText's normal handling.
		etSearchText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				//回车键
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					if (HttpUtils.isNetworkConnected(getApplicationContext())) {
						doSearch();
					} else {
						ToastUtils.showShort(getApplicationContext(), R.string.toast_no_network_connected);
					}
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//搜索小区
		case R.id.iv_search:
			if (HttpUtils.isNetworkConnected(getApplicationContext())) {
				doSearch();
			} else {
				ToastUtils.showShort(getApplicationContext(), R.string.toast_no_network_connected);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 20 is handled: this screen returns 20 to its own caller and finishes.
		// Any other code goes only to the base handler.
		switch (resultCode) {
		case 20:
			setResult(20);
			finish();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void doSearch() { 
		// Empty text starts nothing and shows no toast.
		String s = etSearchText.getEditableText().toString();
		if (!TextUtils.isEmpty(s)) {
			new SearchCommuneTask(s).execute();
		}
	}
	
	/**
	 * Runs one keyword search. The dialog is dismissed after every outcome in onPostExecute.
	 */
	class SearchCommuneTask extends AsyncTask<Void, Void, ApiResponse<List<CommuneDetail>>> {

		private String keyword;
		
		public SearchCommuneTask(String keyword) {
			this.keyword = keyword;
		}
		
		@Override
		protected void onPreExecute() {
			showPreProgressDialog(R.string.toast_searching);
		}

		@Override
		protected ApiResponse<List<CommuneDetail>> doInBackground(
				Void... params) {
			return new CommuneService().searchCommune(keyword);
		}

		@Override
		protected void onPostExecute(ApiResponse<List<CommuneDetail>> result) {
			if (result != null) {
				// Success needs both a non-null list and the string code "200". Any other code
				// apart from "401" only dismisses the dialog.
				if (result.getResult() != null && "200".equals(result.getCode())) {
					List<CommuneDetail> communeDetail = result.getResult();
					if (communeDetail.size() > 0) {
						Intent intent = new Intent(AddCommuneActivity.this, SearchResultActivity.class);
						// The cast to Serializable lets the whole list go into one extra under the
						// key "communeDetail".
						intent.putExtra("communeDetail", (Serializable) communeDetail);
						startActivity(intent);
					} else {
						ToastUtils.showShort(getApplicationContext(), R.string.toast_no_search_result);
					}
				} else if ("401".equals(result.getCode())) {
					// On "401" the token is refreshed first. A fresh SearchCommuneTask with the
					// same keyword is handed over because an AsyncTask instance can be executed
					// only once.
					new RefreshTokenTask(new OnTokenTimeOutListener(AddCommuneActivity.this, new SearchCommuneTask(keyword)), AddCommuneActivity.this).execute();
				}
			} else {
				ToastUtils.showShort(getApplicationContext(), R.string.toast_server_error);
			}
			dismissPreProgressDialog();
		}
		
	}
	
}
