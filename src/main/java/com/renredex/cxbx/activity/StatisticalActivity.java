/*
 * Shows an expense statistics screen for either a community or a person: it fetches the community
 * list, then loads a local chart page in a WebView and feeds it JSON statistics for the chosen
 * month and community. The "type" extra picks the mode, and the value "c" means community
 * statistics. Month and community spinners, the page's script callback and the token-refresh retry
 * all start GetExpStatisitcsTask with the shared selectedMonth and selectedCommuneId. Each result
 * is stored in countData and passed to the page's initData function.
 */
package com.renredex.cxbx.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.torviro.mobile.core.JsonHelper;
import com.torviro.mobile.core.models.ApiListResponse;
import com.torviro.mobile.core.models.ApiResponse;
import com.torviro.mobile.helper.ToastUtils;
import com.renredex.cxbx.R;
import com.renredex.cxbx.helper.HttpUtils;
import com.renredex.cxbx.impl.OnTokenTimeOutListener;
import com.renredex.cxbx.impl.RefreshTokenTask;
import com.renredex.cxbx.model.ExpStatisitcs;
import com.renredex.cxbx.model.ExpenseMetaInfo;
import com.renredex.cxbx.service.ExpenseService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StatisticalActivity extends BaseActivity {
	private TextView tvTotalAmount;
	private TextView tvMonth;
	private Spinner spMonth;
	private Spinner spCommune;
	private WebView webView;

	private String[] monthArray;

	private ArrayAdapter<String> monthAdapter;
	private ArrayAdapter<String> communeAdapter;

	private String showType;// 是社区（c）还是个人
	private String countData;// 社区/个人页面统计数据获取

	private List<String> communeNames = new ArrayList<String>();

	private List<ExpenseMetaInfo> communes;// 社区信息
	private ExpenseService mExpService;

	/**
	 * -1 means no single community, which is what the "all" entry selects.
	 */
	private long selectedCommuneId = -1;// 选择的社区id
	private int selectedYear = -1;// 年份选择
	/**
	 * Packs the year and the month as year*100 + month, so the third month is selectedYear*100 +
	 * 3.
	 */
	private int selectedMonth = -1;// 月份选择(年月整拼接)
	private boolean isLoadedUrl = true;
	/**
	 * Each spinner's first selection event only records its value. The first fetch is left to the
	 * page's initAndroidData callback, so loading the screen does not send duplicate requests.
	 */
	private boolean isMonthFirstChange = true;
	private boolean isCommuneFirstChange = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statistical);
		initViews();
		// initActionBar runs after initData because it reads showType, which initData sets from
		// the intent.
		initData();
		initActionBar();
		bindViews();
	}

	private void initViews() {
		tvMonth = (TextView) findViewById(R.id.tv_month);
		tvTotalAmount = (TextView) findViewById(R.id.tv_month_money);
		spMonth = (Spinner) findViewById(R.id.sp_month);
		spCommune = (Spinner) findViewById(R.id.sp_commune_name);
		initWebView();
	}

	private void initData() {
		// 获取页面跳转数据
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				showType = bundle.getString("type");
			}
		}
		// 初始化页面默认下显示的年份
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(System.currentTimeMillis()));
		// Only the year is fixed here. The month comes from the spinner, so every request uses the
		// current year.
		selectedYear = cal.get(Calendar.YEAR);
		// 初始化月份选择列表
		monthArray = getResources().getStringArray(R.array.month);
		// 异步获取社区信息
		if (HttpUtils.isNetworkConnected(getApplicationContext())) {
			new GetCommuneExpMetaTask().execute();
		} else {
			ToastUtils.showShort(getApplicationContext(), R.string.toast_no_network_connected);
		}
	}

	private void bindViews() {
		monthAdapter = new ArrayAdapter<String>(this, R.layout.layout_spinner_drawdown_statistical, monthArray);
		spMonth.setAdapter(monthAdapter);
		// Calendar.MONTH counts from 0, which lines up with spinner positions. The position 0
		// entry is then reported below as month 1.
		int month = Calendar.getInstance().get(Calendar.MONTH);
		spMonth.setSelection(month);
		spMonth.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// For example, position 2 gives selectedYear*100 + 3, and the label shows 3.
				selectedMonth = selectedYear * 100 + position + 1;
				tvMonth.setText(String.format(getString(R.string.label_statistical_month), position + 1));
				if (!isMonthFirstChange) {
					new GetExpStatisitcsTask(selectedMonth, selectedCommuneId).execute();
				} else {
					isMonthFirstChange = false;
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void initActionBar() {
		if (showType.equals("c")) {
			setActionBarTitle(getString(R.string.label_commune_statistical));
		} else {
			setActionBarTitle(getString(R.string.label_personal_stati));
		}
		setActionBarBackgroundColor(getResources().getColor(R.color.bar_statistical));
		setActionBarBackable(true);
		setActionBarBackIcon(R.drawable.back);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(false);
		// Skipping the cache means the page under assets is always reloaded fresh and never served
		// from an older copy.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.clearCache(true);
		webView.clearHistory();
		webView.setWebChromeClient(new WebViewChromeClient());
		// The page's script can reach initAndroidData through the name "myObject". The Handler is
		// created here on the main thread, so work posted to it runs on that thread.
		webView.addJavascriptInterface(new JSinterface(new Handler()), "myObject");// 增加交互接口
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// When the flag is false, initData is pushed once, 500 ms after the page finishes,
				// and then the flag is set back to true so later page loads do not push it again.
				if (!isLoadedUrl) {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							webView.loadUrl("javascript:initData('" + countData + "')");
							dismissPreProgressDialog();
						}
					}, 500);
					isLoadedUrl = true;
				}
				super.onPageFinished(view, url);
			}
		});
	}

	public class JSinterface {
		private Handler mHandler = null;

		public JSinterface(Handler handler) {
			mHandler = handler;
		}

		@JavascriptInterface
		public void initAndroidData() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					new GetExpStatisitcsTask(selectedMonth, selectedCommuneId).execute();
				}
			});
		}
	}

	private void bindPieData() {
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				// countData is put inside single quotes as the argument of the page's initData
				// function, so the chart is redrawn with the latest statistics.
				webView.loadUrl("javascript:initData('" + countData + "')");
			}
		});
	}

	private void bindSpinner4CommuneList(final List<ExpenseMetaInfo> baseInfos) {
		// 非社区统计时，列表首位加入“全部”选项
		if (!showType.equals("c") && (baseInfos == null || baseInfos.size() == 0)) {
			communeNames.add(getString(R.string.label_all));
		}
		if (baseInfos != null && baseInfos.size() > 0) {
			if (!showType.equals("c")) {
				communeNames.add(getString(R.string.label_all));
			}
			for (ExpenseMetaInfo emi : baseInfos) {
				communeNames.add(emi.getName());
			}
		}
		communeAdapter = new ArrayAdapter<String>(this, R.layout.layout_spinner_drawdown_statistical, communeNames);
		spCommune.setAdapter(communeAdapter);
		spCommune.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Items are matched by their displayed text, so if two communities share a name,
				// the first one in communes wins. A community whose name equals the "all" label
				// would override the -1.
				if (getString(R.string.label_all).equals(parent.getItemAtPosition(position).toString())) {
					selectedCommuneId = -1;
				}
				for (ExpenseMetaInfo emi : communes) {
					if (emi.getName().equals(parent.getItemAtPosition(position).toString())) {
						selectedCommuneId = emi.getId();
						break;
					}
				}
				if (!isCommuneFirstChange) {
					new GetExpStatisitcsTask(selectedMonth, selectedCommuneId).execute();
				} else {
					isCommuneFirstChange = false;
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// In community mode with no communities, this adds a single "all" entry so the spinner is
		// never empty.
		if (communeNames != null && communeNames.size() == 0) {
			communeNames.add(getString(R.string.label_all));
			communeAdapter.notifyDataSetChanged();
		}
	}

	private void updateViews4Selectd(ExpStatisitcs expStatisitcs) {
		tvTotalAmount.setText(getString(R.string.label_statistical_money) + expStatisitcs.getTotalAmount());
	}

	/**
	 * 异步加载社区数据
	 */
	private class GetCommuneExpMetaTask extends AsyncTask<Void, Void, ApiListResponse<ExpenseMetaInfo>> {

		@Override
		protected ApiListResponse<ExpenseMetaInfo> doInBackground(Void... params) {
			if (mExpService == null)
				mExpService = new ExpenseService();
			// The two arguments are passed to getExpenseMetaInfo as given.
			return mExpService.getExpenseMetaInfo(1, 1);
		}

		@Override
		protected void onPostExecute(ApiListResponse<ExpenseMetaInfo> result) {
			if (result != null) {
				// Any reply without a result or without code "200" counts as a failure. Code "401"
				// hands a fresh copy of this task to OnTokenTimeOutListener and runs
				// RefreshTokenTask. Any other failure shows the server's message.
				if (result.getResult() == null || !"200".equals(result.getCode())) {
					if ("401".equals(result.getCode())) {
						OnTokenTimeOutListener listener = new OnTokenTimeOutListener(StatisticalActivity.this,
								new GetCommuneExpMetaTask());
						new RefreshTokenTask(listener, StatisticalActivity.this).execute();
					} else {
						ToastUtils.showShort(getApplicationContext(), result.getMessage());
					}
				} else {
					communes = result.getResult();
					// The spinner is bound before the page loads, and the page is given showType
					// in its query string.
					bindSpinner4CommuneList(communes);
					webView.loadUrl("file:///android_asset/index.html?type=" + showType);
				}
			} else {
				ToastUtils.showShort(getApplicationContext(), R.string.toast_server_error);
			}
		}
	}

	/**
	 * 异步获取当个社区、当个人费用统计（根据月份）
	 */
	private class GetExpStatisitcsTask extends AsyncTask<Void, Void, ApiResponse<ExpStatisitcs>> {
		private int month;
		/**
		 * The month and community are captured when the task is built, so spinner changes made
		 * while the request runs do not change it. The 401 retry rebuilds the task with these same
		 * values.
		 */
		private long communeId;

		public GetExpStatisitcsTask(int month, long communeId) {
			this.month = month;
			this.communeId = communeId;
		}

		@Override
		protected void onPreExecute() {
			showPreProgressDialog(R.string.label_page_loading);
		}

		@Override
		protected ApiResponse<ExpStatisitcs> doInBackground(Void... params) {
			if (mExpService == null)
				mExpService = new ExpenseService();
			// Community mode asks for community statistics, and any other type asks for the user's
			// statistics. Both take the packed year-month value and the community id, where -1
			// means all.
			return showType.equals("c") ? mExpService.getCommuneExpStatisitcs(month, communeId)
					: mExpService.getUserExpStatisitcs(month, communeId);
		}

		@Override
		protected void onPostExecute(ApiResponse<ExpStatisitcs> result) {
			if (result != null) {
				if (result.getResult() == null || !"200".equals(result.getCode())) {
					if ("401".equals(result.getCode())) {
						// The progress dialog is not dismissed on this path.
						OnTokenTimeOutListener listener = new OnTokenTimeOutListener(StatisticalActivity.this,
								new GetExpStatisitcsTask(month, communeId));
						new RefreshTokenTask(listener, StatisticalActivity.this).execute();
					} else {
						dismissPreProgressDialog();
						ToastUtils.showShort(getApplicationContext(), result.getMessage());
					}
				} else {
					updateViews4Selectd(result.getResult());
					// The same result is shown as a total in the text view and sent to the chart
					// as JSON.
					countData = JsonHelper.tojson(result.getResult());
					bindPieData();
					dismissPreProgressDialog();
				}
			} else {
				dismissPreProgressDialog();
				ToastUtils.showShort(getApplicationContext(), R.string.toast_server_error);
			}
		}
	}

	private class WebViewChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}

}
