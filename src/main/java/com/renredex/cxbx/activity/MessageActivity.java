/*
 * Shows one of three feedback lists chosen by the intent's flag extra: 1 for the user's own
 * feedback, 2 for attention feedback keyed by userId, 3 for a commune's feedback keyed by
 * communeId. initData starts the matching AsyncTask, which shows a blocking progress dialog, calls
 * ExpenseService off the main thread and fills lvMessage. On code 401 a task hands a new copy of
 * itself to RefreshTokenTask through OnTokenTimeOutListener; other failures show a toast. Rows
 * from flags 2 and 3 open PayOutDetailActivity.
 */
package com.renredex.cxbx.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torviro.mobile.core.models.ApiListResponse;
import com.torviro.mobile.core.models.ApiResponse;
import com.torviro.mobile.helper.ToastUtils;
import com.renredex.cxbx.R;
import com.renredex.cxbx.adapter.MessageAdapter;
import com.renredex.cxbx.adapter.PersonalMessageAdapter;
import com.renredex.cxbx.helper.ActivityUtils;
import com.renredex.cxbx.helper.HttpUtils;
import com.renredex.cxbx.impl.OnTokenTimeOutListener;
import com.renredex.cxbx.impl.RefreshTokenTask;
import com.renredex.cxbx.model.LatestUserFeedback;
import com.renredex.cxbx.model.UserFeedback;
import com.renredex.cxbx.service.ExpenseService;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity {

	private ListView lvMessage;
	/**
	 * Shared by all three tasks; each onPreExecute replaces it with a new dialog.
	 */
	private ProgressDialog loadDialog;

	/**
	 * Created lazily in doInBackground, on the worker thread, by whichever task runs first.
	 */
	private ExpenseService mExpenseService;
	private List<LatestUserFeedback> mMessages;
	/**
	 * Set only by the commune and attention tasks, and only when they return at least one row.
	 */
	private MessageAdapter mAdapter;

	/**
	 * communeId and userId fall back to -1 when the extra is absent; flag stays 0, which matches
	 * no branch, so nothing loads.
	 */
	private int flag;
	private long communeId = -1;
	private long userId;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_message);
		initView();
		// initView runs first so lvMessage is bound before any task started here can fill it.
		initData();
		initActionBar();
	}

	private void initData() {

		// Without a connection no task starts, so the list stays empty after the toast.
		if (HttpUtils.isNetworkConnected(getApplicationContext())) {

			Intent intent = getIntent();

			if (intent != null) {
				Bundle b = intent.getExtras();
				if (b != null) {
					flag = b.getInt("flag");
					communeId = b.getLong("communeId", -1);
					userId = b.getLong("userId", -1);
				}

				if (flag == 1) {// 消息
					GetLatestUserFeedbackListTask apiTask = new GetLatestUserFeedbackListTask();
					apiTask.execute();
				} else if (flag == 3 && communeId != -1) {// 社区
					String communeName = b.getString("communeName");
					if (!TextUtils.isEmpty(communeName)) {
						setActionBarTitle(communeName
								+ getString(R.string.label_messages));
					} else {
						setActionBarTitle(getString(R.string.label_message));
					}
					GetLatestCommuneFeedbackListTask apiTask = new GetLatestCommuneFeedbackListTask(
							communeId);
					apiTask.execute();
				} else if (flag == 2) {// 关注
					GetLatestAttentionFeedbackTask apiTask = new GetLatestAttentionFeedbackTask(
							userId);
					apiTask.execute();
				}

			}

		} else {
			ToastUtils.showShort(getApplicationContext(),
					R.string.toast_no_network_connected);
		}

	}

	private void initView() {
		lvMessage = (ListView) findViewById(R.id.lv_message);

		lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				// The user's own messages (flag 1) carry no expense id and leave mAdapter unset, so
				// their rows open nothing.
				if (mAdapter == null) {
					return;
				}
				Bundle bundle = new Bundle();
				// The tapped row's expense id is the only extra, passed under the key expenseId.
				bundle.putLong("expenseId", mAdapter.getItem(position).getExpenseId());
				ActivityUtils.openPage(MessageActivity.this, bundle,
						PayOutDetailActivity.class);

			}

		});

    }


	private void initActionBar() {

		// Enables the action bar back control and gives it the back drawable.
		setActionBarBackable(true);

		setActionBarBackIcon(R.drawable.back);

	}

	/**
	 * Loads flag 1 feedback through getLatestUserFeedback, which takes no id. The response wraps
	 * one LatestUserFeedback whose getFeedbacks list backs a PersonalMessageAdapter.
	 */
	public class GetLatestUserFeedbackListTask extends
			AsyncTask<Void, Void, ApiResponse<LatestUserFeedback>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadDialog = new ProgressDialog(MessageActivity.this);
			loadDialog.setMessage(getResources().getString(R.string.toast_loading));
			// Not cancelable, so the screen stays blocked until onPostExecute dismisses it.
			loadDialog.setCancelable(false);
			loadDialog.show();

		}

		@Override
		protected ApiResponse<LatestUserFeedback> doInBackground(Void... params) {
			if (mExpenseService == null) {
				mExpenseService = new ExpenseService();
			}
			return mExpenseService.getLatestUserFeedback();
		}

		@Override
		protected void onPostExecute(ApiResponse<LatestUserFeedback> result) {
			loadDialog.dismiss();
			if (result != null) {
				// Success needs both a non-null result and code 200; a null or empty feedback list
				// only shows a toast and leaves lvMessage without an adapter.
				if (result.getResult() != null
						&& "200".equals(result.getCode())) {

					ArrayList<UserFeedback> feedbacks = result.getResult().getFeedbacks();
					if (feedbacks == null || feedbacks.size() == 0) {
						ToastUtils.showShort(getApplicationContext(),
								R.string.toast_no_message);
					} else {
						lvMessage.setAdapter(new PersonalMessageAdapter(MessageActivity.this,
								feedbacks));
					}

				} else {
					// A new task instance is built for the retry because an AsyncTask instance can
					// be executed only once.
					if ("401".equals(result.getCode())) {
						// token过期,重新执行登录操作
						RefreshTokenTask apiTask = new RefreshTokenTask(
								new OnTokenTimeOutListener(MessageActivity.this, new GetLatestUserFeedbackListTask()),
								MessageActivity.this);
						apiTask.execute();
					} else {
						ToastUtils.showShort(getApplicationContext(),
								result.getMessage());
					}
				}
			} else {
				// A null response from the service ends in the generic server error toast.
				ToastUtils.showShort(getApplicationContext(),
						R.string.toast_server_error);
			}

		}
	}

	/**
	 * Loads a commune's feedback; here the result is the list itself, so it becomes mMessages and
	 * backs a MessageAdapter whose rows can be tapped.
	 */
	public class GetLatestCommuneFeedbackListTask
			extends
			AsyncTask<Void, Void, ApiResponse<ArrayList<LatestUserFeedback>>> {

		/**
		 * Kept so that the retry after a 401 rebuilds the task for the same commune.
		 */
		private long communeId;

		public GetLatestCommuneFeedbackListTask(long communeId) {
			this.communeId = communeId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadDialog = new ProgressDialog(MessageActivity.this);
			loadDialog.setMessage(getResources().getString(R.string.toast_loading));
			loadDialog.setCancelable(false);
			loadDialog.show();

		}

		@Override
		protected ApiResponse<ArrayList<LatestUserFeedback>> doInBackground(
				Void... params) {
			if (mExpenseService == null) {
				mExpenseService = new ExpenseService();
			}
			return mExpenseService.getLatestCommuneFeedback(String.valueOf(communeId));
		}

		@Override
		protected void onPostExecute(
				ApiResponse<ArrayList<LatestUserFeedback>> result) {
			loadDialog.dismiss();
			if (result != null) {
				if (result.getResult() != null
						&& result.getCode().equals("200")) {

					if (result.getResult().size() == 0) {
						ToastUtils.showShort(getApplicationContext(),
								R.string.toast_no_message);
					} else {
						// Replaces any earlier list, so the click handler reads items from this
						// result.
						mMessages = result.getResult();
						mAdapter = new MessageAdapter(MessageActivity.this,
								mMessages);
						lvMessage.setAdapter(mAdapter);
					}


				} else {
					if ("401".equals(result.getCode())) {
						// token过期,重新执行登录操作
						RefreshTokenTask apiTask = new RefreshTokenTask(
								new OnTokenTimeOutListener(MessageActivity.this, new GetLatestCommuneFeedbackListTask(communeId)),
								MessageActivity.this);
						apiTask.execute();
					} else {
						ToastUtils.showShort(getApplicationContext(),
								result.getMessage());
					}
				}
			} else {
				ToastUtils.showShort(getApplicationContext(),
						R.string.toast_server_error);
			}
		}
	}

	/**
	 * Loads attention feedback for userId through an ApiListResponse; success, empty and 401
	 * handling match the commune task.
	 */
	public class GetLatestAttentionFeedbackTask extends
			AsyncTask<Void, Void, ApiListResponse<LatestUserFeedback>> {

		/**
		 * Kept so that the retry after a 401 rebuilds the task for the same user.
		 */
		private long userId;

		public GetLatestAttentionFeedbackTask(long userId) {
			this.userId = userId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadDialog = new ProgressDialog(MessageActivity.this);
			loadDialog.setMessage(getResources().getString(R.string.toast_loading));
			loadDialog.setCancelable(false);
			loadDialog.show();
		}

		@Override
		protected ApiListResponse<LatestUserFeedback> doInBackground(
				Void... params) {
			if (mExpenseService == null) {
				mExpenseService = new ExpenseService();
			}
			return mExpenseService.getLatestAttentionFeedback(String.valueOf(userId));

		}

		@Override
		protected void onPostExecute(
				ApiListResponse<LatestUserFeedback> result) {
			// Dismisses only while the dialog is still showing.
			if (loadDialog != null && loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
			if (result != null) {
				if (result.getResult() != null
						&& "200".equals(result.getCode())) {

					if (result.getResult().size() == 0) {
						ToastUtils.showShort(getApplicationContext(),
								R.string.toast_no_message);
					} else {
						// Replaces any earlier list and adapter, so item clicks resolve against
						// this result.
						mMessages = result.getResult();
						mAdapter = new MessageAdapter(MessageActivity.this,
								mMessages);
						lvMessage.setAdapter(mAdapter);
					}

				} else {
					if ("401".equals(result.getCode())) {
						// token过期,重新执行登录操作
						RefreshTokenTask apiTask = new RefreshTokenTask(
								new OnTokenTimeOutListener(MessageActivity.this, new GetLatestAttentionFeedbackTask(userId)),
								MessageActivity.this);
						apiTask.execute();
					} else {
						ToastUtils.showShort(getApplicationContext(),
								result.getMessage());
					}
				}
			} else {
				ToastUtils.showShort(getApplicationContext(),
						R.string.toast_server_error);
			}

		}

	}
}
