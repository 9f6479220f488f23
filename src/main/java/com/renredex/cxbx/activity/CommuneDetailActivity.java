/*
 * Shows one commune's expenses as a paged list and lets the user like, query, reject or comment on
 * each entry. onCreate sets up the views, then initData reads the commune id from the intent and
 * starts GetCommuneExpList. That task runs again on pull gestures, title-bar taps, onRestart and
 * each successful ReplyTask. Adapter callbacks build an ExpenseReply with a numeric type and run
 * ReplyTask, and the llAddComment bar collects text that btn_send posts as type 2.
 * GetCommuneExpList merges each page into mExpInfos, which the adapter shares, and updates the
 * page count, feedback banner and message badge. On a 401 code every task rebuilds itself with the
 * same arguments and passes the copy, wrapped in OnTokenTimeOutListener, to RefreshTokenTask.
 */
package com.renredex.cxbx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torviro.mobile.core.models.ApiResponse;
import com.torviro.mobile.helper.ToastUtils;
import com.torviro.mobile.ui.view.CircleImageView;
import com.torviro.mobile.ui.view.ILoadingLayout;
import com.torviro.mobile.ui.view.PullToRefreshBase;
import com.torviro.mobile.ui.view.PullToRefreshBase.Mode;
import com.torviro.mobile.ui.view.PullToRefreshBase.OnRefreshListener2;
import com.torviro.mobile.ui.view.PullToRefreshListView;
import com.renredex.cxbx.R;
import com.renredex.cxbx.adapter.CommuneDetailAdapter;
import com.renredex.cxbx.helper.ActivityUtils;
import com.renredex.cxbx.helper.HttpUtils;
import com.renredex.cxbx.helper.ImageUtils;
import com.renredex.cxbx.helper.StringUtils;
import com.renredex.cxbx.impl.OnTokenTimeOutListener;
import com.renredex.cxbx.impl.RefreshTokenTask;
import com.renredex.cxbx.model.CommuneExpense;
import com.renredex.cxbx.model.CreateCommune;
import com.renredex.cxbx.model.Expense;
import com.renredex.cxbx.model.ExpenseReply;
import com.renredex.cxbx.service.CommuneService;
import com.renredex.cxbx.service.ExpenseService;

import java.util.ArrayList;
import java.util.List;

public class CommuneDetailActivity extends BaseActivity implements OnClickListener {
	private TextView tvNullExpense, tvFeedbackCount, tv_title, tv_msg_num;
	private PullToRefreshListView lvCommuneExp;
	/**
	 * communeId stays -1 when the intent has no commune, which blocks every load.
	 * selectedExpenseId stays 0 until a comment or reply-to callback sets it, and btn_send posts
	 * nothing while it is 0.
	 */
	private long communeId = -1, selectedExpenseId;
	private long[] memberIds;
	private String[] memberMobiles;
	/**
	 * This is the same list instance given to the adapter, so it is only changed in place (clear,
	 * remove, addAll) and then followed by notifyDataSetChanged, never reassigned.
	 */
	private List<Expense> mExpInfos = new ArrayList<Expense>();
	private LinearLayout ll_commune_message, llAddComment;
	private RelativeLayout rl_commune_message;
	private CircleImageView iv_message_head;
	private EditText etComment;
	private CommuneDetailAdapter mAdapter;
	/**
	 * -1 means a plain comment with no target member; a reply-to tap sets it and a send resets it.
	 */
	private long replyToId = -1;
	/**
	 * expPageCount is the total page count from the latest list response and bounds pull-up
	 * loading.
	 */
	private int page = 1, expPageCount;
	private CreateCommune addMember = new CreateCommune();
	private ArrayList<Expense> moreExpenses = new ArrayList<Expense>();
	private String communeName;
	/**
	 * pageIndex is the last page requested; pull-down, onRestart and reply reloads all fetch this
	 * page again with isPullDown true.
	 */
	private int pageIndex = 1;
	/**
	 * Kept as a field so pull-up can switch the refreshing label to the last-page text and a later
	 * successful load can switch it back.
	 */
	private ILoadingLayout endLabels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commune_detail);
		initViews();
		// initData must run before initActionBar, because it sets communeName, which the title bar
		// reads; views must already exist because the task it starts updates them.
		this.initData();
		initActionBar();
	}

	private void initViews() {
		initListView();
		rl_commune_message = (RelativeLayout) this.findViewById(R.id.rl_commune_message);
		rl_commune_message.setOnClickListener(this);
		ll_commune_message = (LinearLayout) this.findViewById(R.id.ll_commune_message);
		iv_message_head = (CircleImageView) this.findViewById(R.id.iv_user_head);
		tvFeedbackCount = (TextView) this.findViewById(R.id.tv_feedback_count);
		llAddComment = (LinearLayout) findViewById(R.id.ll_add_comment);
		etComment = (EditText) this.findViewById(R.id.et_comment);
		etComment.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// When the text fails the length check, it is cut to its first 100 characters and
				// the cursor is moved to the end; setText fires this listener again with the
				// shorter text.
				if (!StringUtils.isValidLength(CommuneDetailActivity.this, s.toString(), R.string.label_comment_lenght_cant_more_than_100,
						4)) {
					String subStr = etComment.getText().toString().substring(0, 100);
					etComment.setText(subStr); // 超过允许最大长度
					etComment.setSelection(subStr.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
		// The comment bar stays hidden until the comment or reply-to callback shows it.
		llAddComment.setVisibility(View.GONE);
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			communeId = intent.getLongExtra("communeId", -1);
			// Without a "communeId" extra nothing is loaded and the list stays empty.
			if (communeId != -1) {
				communeName = getIntent().getStringExtra("communeName");
				if (HttpUtils.isNetworkConnected(getApplicationContext())) {
					new GetCommuneExpList(pageIndex, communeId, true).execute();
				} else {
					ToastUtils.showShort(getApplicationContext(), R.string.toast_no_network_connected);
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The comment bar and the adapter's reply layout are closed on pause so that half-typed
		// input is not shown again after returning.
		if (llAddComment.getVisibility() == View.VISIBLE) {
			llAddComment.startAnimation(AnimationUtils.loadAnimation(this, R.anim.out_to_down));
			llAddComment.setVisibility(View.GONE);
		}
		if (mAdapter != null) {
			mAdapter.hideReplyLayout(null);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the current pageIndex as a pull-down; with pageIndex 3, rows after the first 20
		// are dropped and page 3 is fetched again.
		if (communeId != -1) {
			if (HttpUtils.isNetworkConnected(getApplicationContext())) {
				new GetCommuneExpList(pageIndex, communeId, true).execute();
			}

		}
	}

	private void initListView() {
		tvNullExpense = (TextView) findViewById(R.id.tv_null_expense);
		lvCommuneExp = (PullToRefreshListView) findViewById(R.id.lv_commune_exp);
		lvCommuneExp.setFocusable(false);
		// BOTH enables pull-down refresh at the top and pull-up "load more" at the bottom.
		lvCommuneExp.setMode(Mode.BOTH);

		ILoadingLayout startLabels = lvCommuneExp.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getString(R.string.label_pull_down_to_refresh));// 下拉刷新
		startLabels.setRefreshingLabel(getString(R.string.label_loading));// 正在载入
		startLabels.setReleaseLabel(getString(R.string.label_release_to_refresh));// 释放开始刷新

		endLabels = lvCommuneExp.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.label_pull_up_to_refresh));// 上拉刷新
		endLabels.setRefreshingLabel(getString(R.string.label_loading));// 正在载入
		endLabels.setReleaseLabel(getString(R.string.label_release_to_refresh));// 释放开始刷新

		mAdapter = new CommuneDetailAdapter(this, mExpInfos);
		mAdapter.setCommuneDetailCallback(new CommuneDetailAdapter.CommuneDetailCallback() {

			@Override
			public void onReJectClick(long expenseId) {
				// A reject closes the comment bar first, then posts a type 4 reply carrying only
				// the expense id.
				llAddComment.startAnimation(AnimationUtils.loadAnimation(CommuneDetailActivity.this, R.anim.out_to_down));
				llAddComment.setVisibility(View.GONE);
				ExpenseReply reply = new ExpenseReply();
				reply.setId(expenseId);
				reply.setType(4);
				new ReplyTask(reply).execute();
			}

			@Override
			public void onQueryClick(long expenseId, int status) {
				ExpenseReply reply = new ExpenseReply();
				reply.setId(expenseId);
				reply.setType(3);
				// A query posts type 3 with the adapter's status as isQuestion; a like posts type
				// 1 with it as isApprove. Unlike btn_send, these do not check the network first.
				reply.setIsQuestion(status);
				new ReplyTask(reply).execute();
			}

			@Override
			public void onLikeClick(long expenseId, int status) {
				ExpenseReply reply = new ExpenseReply();
				reply.setId(expenseId);
				reply.setType(1);
				reply.setIsApprove(status);
				new ReplyTask(reply).execute();
			}

			@Override
			public void onCommentClick(long expenseId) {
				llAddComment.setVisibility(View.VISIBLE);
				selectedExpenseId = expenseId;
				etComment.setHint(R.string.label_comment);
				etComment.setFocusable(true);
				etComment.setFocusableInTouchMode(true);
				etComment.requestFocus();
				// The bar appears without animation here, and the input gains focus before the
				// soft keyboard is toggled so that typing goes into etComment.
				InputMethodManager inputManager = (InputMethodManager) getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}

			@Override
			public void onItemClick(Expense expense) {
				Bundle bundle = new Bundle();
				bundle.putLong("communeId", communeId);
				// The id is stored as a Serializable boxed long, and "rejectable" is true only
				// when allowReject equals 1.
				bundle.putSerializable("expenseId", expense.getId());
				bundle.putBoolean("rejectable", expense.getAllowReject() == 1);
				ActivityUtils.openPage(getApplicationContext(), bundle, PayOutDetailActivity.class);
			}

			@Override
			public void onReplyClick(long expenseId) {
				if (llAddComment.getVisibility() == View.VISIBLE) {
					llAddComment.startAnimation(AnimationUtils.loadAnimation(CommuneDetailActivity.this, R.anim.out_to_down));
					llAddComment.setVisibility(View.GONE);
				}
			}

			@Override
			public void onReplyToClick(long expenseId, long memberId, String replyUser) {
				// The bar slides in only if it was hidden. The stored expense and member ids make
				// the next send a reply addressed to that member.
				if (llAddComment.getVisibility() == View.GONE) {
					llAddComment.setVisibility(View.VISIBLE);
					llAddComment.startAnimation(AnimationUtils.loadAnimation(CommuneDetailActivity.this, R.anim.in_from_down));
				}
				selectedExpenseId = expenseId;
				replyToId = memberId;
				etComment.setHint(getString(R.string.label_comment_reply) + replyUser + "：");
			}
		});
		lvCommuneExp.setAdapter(mAdapter);
		lvCommuneExp.getRefreshableView().setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// 当不滚动时
				case OnScrollListener.SCROLL_STATE_IDLE:
					break;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		lvCommuneExp.setOnRefreshListener(new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Pull-down always returns to page 1, and page 1 replaces the whole list.
				page = 1;
				pageIndex = 1;
				tvNullExpense.setVisibility(View.GONE);
				new GetCommuneExpList(pageIndex, communeId, true).execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// While pages remain, the next page is appended after a 1 s delay. The refresh
				// indicator is cleared in GetCommuneExpList.onPostExecute once that load finishes.
				if (pageIndex < expPageCount) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							pageIndex = pageIndex + 1;
							new GetCommuneExpList(pageIndex, communeId, false).execute();
						}
					}, 1000);
				} else {
					// pageIndex counts the pages loaded, so this marks the last page once it is
					// reached.
					if (pageIndex >= expPageCount) {
						endLabels.setPullLabel(getString(R.string.label_pull_up_to_refresh));// 上拉刷新
						endLabels.setRefreshingLabel(getString(R.string.label_last_page));
						endLabels.setReleaseLabel(getString(R.string.label_release_to_refresh));// 释放开始刷新
					}
					// With no page left to load, nothing calls onRefreshComplete from a task, so
					// it is called here after the same 1 s delay.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							lvCommuneExp.onRefreshComplete();
						}
					}, 1000);
				}
			}
		});
	}

	private void initActionBar() {
		hideActionBar();
		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back_g);
		ImageButton ib_more = (ImageButton) findViewById(R.id.ib_more_g);
		RelativeLayout rlRootTitlebar = (RelativeLayout) findViewById(R.id.rl_root_titlebar);
		tv_title = (TextView) findViewById(R.id.tv_titlebar_g);
		tv_msg_num = (TextView) findViewById(R.id.tv_msg_num);
		tv_title.setText(TextUtils.isEmpty(communeName) ? getString(R.string.label_commune_expense) : communeName);

		ib_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Result code 5 is set before going back so the calling screen receives it.
				setResult(5);
				onBackPressed();
			}
		});

		ib_more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), CommuneInfoActivity.class);
				intent.putExtra("communeId", communeId);
				// Request code 5; onActivityResult switches on the result code that
				// CommuneInfoActivity returns, not on this request code.
				startActivityForResult(intent, 5);
			}
		});

		rlRootTitlebar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				page = 1;
				pageIndex = 1;
				tvNullExpense.setVisibility(View.GONE);
				// A title-bar tap shows the refreshing header, scrolls to the top and reloads page
				// 1, the same as a pull-down.
				lvCommuneExp.setRefreshing();
				lvCommuneExp.getRefreshableView().setSelection(0);
				new GetCommuneExpList(pageIndex, communeId, true).execute();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cases are chosen by resultCode. RESULT_OK with request 12 carries members to invite, and
		// result 5 carries the possibly renamed commune and a disband flag.
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == 12 && data != null) {
				System.out.println("data: " + data.getDataString());
				memberIds = data.getExtras().getLongArray("memberIds");
				memberMobiles = data.getExtras().getStringArray("phones");
				addMember.setMemberIds(memberIds);
				addMember.setMemberMobiles(memberMobiles);
				if (HttpUtils.isNetworkConnected(getApplicationContext())) {
					// memberIds and memberMobiles are passed to the task as arrays taken from the
					// returned extras.
					new AddMemberTask(communeId, memberIds, memberMobiles).execute();
				} else {
					ToastUtils.showShort(getApplicationContext(), R.string.toast_no_network_connected);
				}
			}
			break;
		case 5:
			if (data != null) {
				String communeName = data.getStringExtra("communeName");
				tv_title.setText(communeName);
				boolean isDisBand = data.getBooleanExtra("isDisband", false);
				// A disbanded commune ends this screen with result 21.
				if (isDisBand) {
					setResult(21, new Intent());
					finish();
				}
			}
			setResult(5);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_commune_message:
			Bundle bundle = new Bundle();
			bundle.putLong("communeId", communeId);
			bundle.putString("communeName", communeName);
			bundle.putInt("flag", 3);
			ActivityUtils.openPage(this, bundle, MessageActivity.class);
			break;
		case R.id.btn_send:
			// Empty text only shows a toast and leaves the bar open for more input.
			if (com.torviro.mobile.helper.StringUtils.IsNullOrEmpty(etComment.getText().toString())) {
				ToastUtils.showShort(getApplicationContext(), getString(R.string.label_comment_cant_empty));
				break;
			}
			// A send needs a selected expense; when none is selected nothing is posted, but the
			// bar is still closed below.
			if (selectedExpenseId != 0 && !com.torviro.mobile.helper.StringUtils.IsNullOrEmpty(etComment.getText().toString())) {
				ExpenseReply reply = new ExpenseReply();
				reply.setId(selectedExpenseId);
				reply.setType(2);
				reply.setComment(etComment.getText().toString());
				if (replyToId != -1) {
					// replyTo is set only for replies; -1 leaves the reply as a plain comment.
					reply.setReplyTo(replyToId);
				}
				if (HttpUtils.isNetworkConnected(getApplicationContext())) {
					new ReplyTask(reply).execute();
				} else {
					ToastUtils.showShort(getApplicationContext(), R.string.toast_no_network_connected);
				}
				// Text and reply target are cleared whether or not the request was started.
				etComment.setText("");
				replyToId = -1;
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
			}
			llAddComment.startAnimation(AnimationUtils.loadAnimation(this, R.anim.out_to_down));
			llAddComment.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Sends a commune invitation for the given member ids and phone numbers behind a progress
	 * dialog, then reports the outcome with a toast.
	 */
	private class AddMemberTask extends AsyncTask<Void, Void, ApiResponse> {
		private CommuneService mCommuneService;
		private long communeId;
		private long[] memberIds;
		private String[] memberMobiles;

		@Override
		protected void onPreExecute() {
			showPreProgressDialog(R.string.toast_sending_request);
		}

		public AddMemberTask(long communeId, long[] memberIds, String[] memberMobiles) {
			this.communeId = communeId;
			this.memberIds = memberIds;
			this.memberMobiles = memberMobiles;
		}

		@Override
		protected ApiResponse doInBackground(Void... params) {
			// The service is created lazily on the worker thread on the first call.
			if (mCommuneService == null) {
				mCommuneService = new CommuneService();
			}
			return mCommuneService.inviteJoinCommune(String.valueOf(communeId), memberIds, memberMobiles);
		}

		@Override
		protected void onPostExecute(ApiResponse response) {
			dismissPreProgressDialog();
			if (response != null) {
				if (response.getCode().equals("200")) {
					ToastUtils.showShort(getApplicationContext(), R.string.toast_add_success);
				} else if ("401".equals(response.getCode())) {
					// A new task is built for the retry because an AsyncTask instance can be
					// executed only once.
					new RefreshTokenTask(new OnTokenTimeOutListener(CommuneDetailActivity.this, new AddMemberTask(communeId, memberIds, memberMobiles)),
							CommuneDetailActivity.this).execute(new Void[0]);
				} else {
					ToastUtils.showShort(getApplicationContext(), R.string.toast_add_failed);
				}
			} else {
				ToastUtils.showShort(getApplicationContext(), R.string.toast_server_error);
			}
		}

	}

	/**
	 * Fetches one page of commune expenses and merges it into mExpInfos: a pull-down replaces data
	 * from that page onward, and a pull-up appends.
	 */
	private class GetCommuneExpList extends AsyncTask<Void, Void, ApiResponse<CommuneExpense>> {

		private ExpenseService mExpenseService;
		private int page;
		private boolean isPullDown;
		private long communeId;
		private boolean isGet4Msg = false;

		public GetCommuneExpList(int page, long communeId, boolean isPullDown) {
			this.page = page;
			this.isPullDown = isPullDown;
			this.communeId = communeId;
		}

		@Override
		protected ApiResponse<CommuneExpense> doInBackground(Void... arg0) {
			if (mExpenseService == null) {
				mExpenseService = new ExpenseService();
			}
			return mExpenseService.getCommuneExpList(String.valueOf(communeId), String.valueOf(page));
		}

		@Override
		protected void onPostExecute(ApiResponse<CommuneExpense> response) {
			if (response != null) {
				// The list and badges change only when the code is "200" and a result is present.
				if (response.getResult() != null && "200".equals(response.getCode())) {
					CommuneExpense expInfo = response.getResult();
					if (expInfo != null) {
						if (!isGet4Msg) {
							// The page count is refreshed on every successful response, so pull-up
							// follows the server's latest total.
							expPageCount = expInfo.getPageCount();
							moreExpenses.clear();
							moreExpenses = expInfo.getExpenses();
							if (moreExpenses != null && moreExpenses.size() > 0) {
								tvNullExpense.setVisibility(View.GONE);
								if (isPullDown) {
									if (page > 1) {
										// A pull-down refresh of page N > 1 drops the rows after
										// the first N-1 pages of ten and appends the fresh copy of
										// that page. With 25 rows loaded and page 3 refreshed,
										// rows 20 to 24 are removed and page 3 is appended again.
										while (mExpInfos.size() > (page - 1) * 10) {
											mExpInfos.remove(mExpInfos.size() - 1);
										}
										mExpInfos.addAll(moreExpenses);
									} else {
										// Page 1 on a pull-down replaces the whole list.
										mExpInfos.clear();
										mExpInfos.addAll(moreExpenses);
									}
								} else {
									// A pull-up load adds the page after the rows already shown.
									mExpInfos.addAll(moreExpenses);
								}
								// Restores the normal loading label in case pull-up had switched
								// it to the last-page text.
								endLabels.setRefreshingLabel(getString(R.string.label_loading));// 正在载入
								mAdapter.notifyDataSetChanged();
							} else {
								// An empty page shows the server's empty message, and rows already
								// in mExpInfos are kept.
								tvNullExpense.setText(expInfo.getEmptyMsg());
								tvNullExpense.setVisibility(View.VISIBLE);
							}
						}
						// The feedback banner and message badge are updated on every successful
						// response, even when the page is empty.
						if (expInfo.getFeedbackCount() > 0) {
							ll_commune_message.setVisibility(View.VISIBLE);
							tvFeedbackCount.setText(String.format(getString(R.string.label_message_count), String.valueOf(expInfo.getFeedbackCount())));
							ImageUtils.loadImage(iv_message_head, expInfo.getFeedbackIcon());
						} else {
							ll_commune_message.setVisibility(View.GONE);
						}
						if (expInfo.getCommuneMsgCount() > 0) {
							tv_msg_num.setVisibility(View.VISIBLE);
							tv_msg_num.setText(expInfo.getCommuneMsgCount() + "");
						} else {
							tv_msg_num.setVisibility(View.GONE);
						}
					}
				} else if ("401".equals(response.getCode())) {
					new RefreshTokenTask(new OnTokenTimeOutListener(CommuneDetailActivity.this, new GetCommuneExpList(page, communeId, isPullDown)),
							CommuneDetailActivity.this).execute(new Void[0]);
				} else {
					ToastUtils.showShort(getApplicationContext(), R.string.toast_get_failed);
				}
			} else {
				ToastUtils.showShort(getApplicationContext(), R.string.toast_server_error);
			}
			// Runs for every outcome, including errors, so the pull indicator never stays
			// spinning.
			lvCommuneExp.onRefreshComplete();
		}
	}

	/**
	 * Posts one ExpenseReply whose type selects the action: 1 like, 2 comment, 3 query and 4
	 * reject.
	 */
	public class ReplyTask extends AsyncTask<Void, Void, ApiResponse> {
		private ExpenseService mExpenseService;
		private ExpenseReply reply;

		public ReplyTask(ExpenseReply reply) {
			this.reply = reply;
		}

		@Override
		protected ApiResponse doInBackground(Void... arg0) {
			if (mExpenseService == null) {
				mExpenseService = new ExpenseService();
			}
			return mExpenseService.expenseReply(reply);
		}

		@Override
		protected void onPostExecute(ApiResponse response) {
			if (response != null) {
				if ("200".equals(response.getCode())) {
					// Any of the four known types reloads the current pageIndex as a pull-down so
					// that counts and comments are current; only a reject also shows a toast.
					// Other types do nothing on success.
					if (1 == reply.getType()) {
						new GetCommuneExpList(pageIndex, communeId, true).execute();
					} else if (3 == reply.getType()) {
						new GetCommuneExpList(pageIndex, communeId, true).execute();
					} else if (2 == reply.getType()) {
						new GetCommuneExpList(pageIndex, communeId, true).execute();
					} else if (4 == reply.getType()) {
						new GetCommuneExpList(pageIndex, communeId, true).execute();
						ToastUtils.showShort(getApplicationContext(), R.string.label_reject_success);
					}
				} else if ("401".equals(response.getCode())) {
					// The same reply object is retried in a fresh task once the token refresh
					// runs.
					new RefreshTokenTask(new OnTokenTimeOutListener(CommuneDetailActivity.this, new ReplyTask(reply)), CommuneDetailActivity.this)
							.execute(new Void[0]);
				} else {
					ToastUtils.showShort(getApplicationContext(), R.string.label_comment_failed);
				}
			} else {
				ToastUtils.showShort(getApplicationContext(), R.string.toast_server_error);
			}
		}
	}
}
