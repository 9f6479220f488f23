/*
 * Shows the join requests for one commune and lets the user approve them or delete them from the
 * local cache. initData first loads rows cached in SQLite for the current user and commune, and
 * starts GetJoinRequest to fetch the list from the server. Server records replace cached entries
 * that have the same joinRequestId and are appended to the list. The list is then shown through
 * setAdapter, newest id first, and written back to the database. Every task shares one lazily
 * created CommuneService and the single joinRequests list, so the list is changed in place. A 401
 * reply starts RefreshTokenTask with a fresh copy of the failed task.
 */
package com.renredex.cxbx.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.torviro.mobile.core.models.ApiListResponse;
import com.torviro.mobile.core.models.ApiResponse;
import com.torviro.mobile.helper.ToastUtils;
import com.renredex.cxbx.ChengXieApp;
import com.renredex.cxbx.R;
import com.renredex.cxbx.adapter.ApplyMessageAdapter;
import com.renredex.cxbx.helper.HttpUtils;
import com.renredex.cxbx.impl.OnTokenTimeOutListener;
import com.renredex.cxbx.impl.RefreshTokenTask;
import com.renredex.cxbx.model.JoinRequest;
import com.renredex.cxbx.service.CommuneService;
import com.renredex.cxbx.view.deletelistview.DeleteListViewCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 社群申请消息页面。此处的joinRequest需要区分是哪个社群的
 */
public class CommuneApplyMessageActivity extends BaseActivity {

	private DeleteListViewCompat mListView;
	private TextView tvNoData;
	/**
	 * Handed to the adapter on the first setAdapter call; later loads change it in place and only
	 * notify, so assigning a new list here would leave the adapter showing the old one.
	 */
	private List<JoinRequest> joinRequests = new ArrayList<JoinRequest>();
	private CommuneService mCommuneService;// 后台服务类
	private ApplyMessageAdapter adapter; 
	/**
	 * Commune whose requests are shown, read from the launching intent; it is also the communeId
	 * key of cached rows.
	 */
	private Long communeId;
	/**
	 * Role of the current user, passed to the adapter unchanged.
	 */
	private int currRoleId;
	/**
	 * Id of the logged-in user, stamped on every cached row as belongTo so that rows of different
	 * accounts on one device stay apart; it stays -1 until initData reads it.
	 */
	private long belongTo = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commune_apply_message);
		initActionBar();
		initView();
		initData();
	}

	// 初始化ActionBar
	private void initActionBar() {
		setActionBarTitle(getString(R.string.label_apply_message));
		setActionBarBackable(true);
		setActionBarBackIcon(R.drawable.back);
		setActionBarRightBtnText(getString(R.string.label_clear));
		setActionBarRightBtnVisible(false);
		setOnRightBtnClickListener(new OnRightBtnClickListener() {

			@Override
			public void onRightBtnClick() {
			}
		});
	}

	private void initView() {
		mListView = (DeleteListViewCompat) findViewById(R.id.list);
		tvNoData = (TextView) findViewById(R.id.tv_no_data);
	}

	private void initData() {
		// With no network nothing is loaded, not even the cached rows, and only a toast is shown.
		if (HttpUtils.isNetworkConnected(getApplicationContext())) {
			belongTo = ChengXieApp.userInfo.getId();
			Intent intent = getIntent();
			if (intent != null) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					// getLong gives 0 when the extra is absent.
					communeId = bundle.getLong("communeId");
					currRoleId = bundle.getInt("roleId");
					// This task's onPostExecute runs on the main thread, which is still busy in
					// onCreate, so the cached rows below are in the list before the server merge
					// runs.
					new GetJoinRequest(communeId).execute();
				}
				// Runs even without a bundle, in which case communeId has not been set.
				List<JoinRequest> js = getJoinRequestFromSqlite();
				if(js != null && js.size() > 0){
					joinRequests.addAll(js);
					setAdapter(joinRequests);
				}
			}
		} else {
			ToastUtils.showShort(getApplicationContext(),
					R.string.toast_no_network_connected);
		}
	}

	// 设置Adapter
	private void setAdapter(final List<JoinRequest> mData) {

		// The empty-state text follows the list size on every call, refreshes included.
		if (mData != null && mData.size() > 0) {
			tvNoData.setVisibility(View.GONE);
		} else {
			tvNoData.setVisibility(View.VISIBLE);
		}

		// The natural-order sort runs first and the id sort decides the final order;
		// Collections.sort is stable, so entries with equal ids keep their natural order. If
		// sorting throws, the error is logged and the list is shown in its current order.
		try {
			Collections.sort(mData);
			sortJoinRequestById(mData);//排序
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The adapter is built once and keeps a reference to mData; later calls only notify it,
		// which works because every caller passes the same joinRequests list.
		if (adapter == null) {
			adapter = new ApplyMessageAdapter(this, mData, currRoleId);
			mListView.setAdapter(adapter);

			adapter.setOnListJoinCallback(new ApplyMessageAdapter.OnListJoinCallback() {

				@Override
				public void onDeleteClick(long id) {
					// Only the id is filled in on the new JoinRequest; it is used to delete the
					// cached row with that id.
					if (HttpUtils
							.isNetworkConnected(getApplicationContext())) {
						 JoinRequest jr = new JoinRequest();
						 jr.setId((int)id);
						 Log.i("gbb", "---------------id="+id);
						 deleteJoinRequestFromSqlite(jr);
					} else {
						ToastUtils.showShort(getApplicationContext(),
								R.string.toast_no_network_connected);
					}
				}

				@Override
				public void onApproveClick(long id) {
					if (HttpUtils
							.isNetworkConnected(getApplicationContext())) {
						new ApproveJoinTask(id).execute();
					} else {
						ToastUtils.showShort(getApplicationContext(),
								R.string.toast_no_network_connected);
					}
				}
			});
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	//排序  id 大在上面
	private void sortJoinRequestById(List<JoinRequest> joinRequests){
		// Orders by id descending, so ids 3, 8, 5 become 8, 5, 3; comparing with > and < instead
		// of subtracting keeps far-apart ids from overflowing the result.
		Collections.sort(joinRequests,new Comparator<JoinRequest>(){

			@Override
			public int compare(JoinRequest j1, JoinRequest j2) {
				return	
						j1.getId() >j2.getId()? -1:(j1.getId() < j2.getId()?1:0);
			}
			
		});
		
	}
	
	/**
	 * Maps the reply to a toast: code 200 gives success, 403 gives no permission, any other code
	 * gives failure, and a null reply gives a server error.
	 */
	class RejectJoinTask extends AsyncTask<Long, Boolean, ApiResponse> {

		@Override
		protected ApiResponse doInBackground(Long... params) {
			if (mCommuneService == null) {
				mCommuneService = new CommuneService();
			}

			return mCommuneService.rejectJoin(1, "");
		}

		@Override
		protected void onPostExecute(ApiResponse response) {
			if (response != null) {
				if ("200".equals(response.getCode())) {
					ToastUtils.showShort(getApplicationContext(),
							R.string.toast_reject_success);
				} else if ("403".equals(response.getCode())) {
					ToastUtils.showShort(getApplicationContext(),
							R.string.toast_have_no_permission);
				} else {
					ToastUtils.showShort(getApplicationContext(),
							R.string.toast_reject_failed);
				}
			} else {
				ToastUtils.showShort(getApplicationContext(),
						R.string.toast_server_error);
			}

		}

	}

	/**
	 * Same reply-to-toast mapping as RejectJoinTask, for declining an invitation.
	 */
	class RejectInviteJoinTask extends AsyncTask<Long, Boolean, ApiResponse> {

		@Override
		protected ApiResponse doInBackground(Long... params) {
			if (mCommuneService == null) {
				mCommuneService = new CommuneService();
			}

			return mCommuneService.rejectInviteJoin(9, "");
		}

		@Override
		protected void onPostExecute(ApiResponse response) {
			if (response != null) {
				if ("200".equals(response.getCode())) {
					ToastUtils.showShort(getApplicationContext(),
							R.string.toast_reject_success);
				} else if ("403".equals(response.getCode())) {
					ToastUtils.showShort(getApplicationContext(),
							R.string.toast_have_no_permission);
				} else {
					ToastUtils.showShort(getApplicationContext(),
							R.string.toast_reject_failed);
				}
			} else {
				ToastUtils.showShort(getApplicationContext(),
						R.string.toast_server_error);
			}
		}
	}

	// 同意加入
	class ApproveJoinTask extends AsyncTask<Void, Void, ApiResponse> {
		private long joinId;

		public ApproveJoinTask(long joinId) {
			this.joinId = joinId;
		}

		@Override
		protected ApiResponse doInBackground(Void... params) {
			if (mCommuneService == null) {
				mCommuneService = new CommuneService();
			}
			return mCommuneService
					.approveJoin(joinId);
		}

		@Override
		protected void onPostExecute(ApiResponse response) {
			if (response != null) {
				if ("200".equals(response.getCode())) {
					// On success the matching local entry gets status 1 and the current user as
					// commune admin, so the list is current before the refetch below merges in the
					// server copy.
					for(int i = 0;i<joinRequests.size();i++){
						if(joinRequests.get(i).getId() == joinId){
							joinRequests.get(i).setStatus(1);
							joinRequests.get(i).setCommuneAdmin(ChengXieApp.userInfo.getId());
						}
					}
					new GetJoinRequest(communeId).execute();
				} else if ("401".equals(response.getCode())) {
					// A 401 refreshes the token and retries with a new ApproveJoinTask, since an
					// AsyncTask instance can be executed only once.
					new RefreshTokenTask(new OnTokenTimeOutListener(
							CommuneApplyMessageActivity.this,
							new ApproveJoinTask(joinId)),
							CommuneApplyMessageActivity.this).execute();
				} else {
					ToastUtils.showShort(getApplicationContext(),
							R.string.toast_add_failed);
				}
			} else {
				ToastUtils.showShort(getApplicationContext(),
						R.string.toast_server_error);
			}

		}

	}

	class AcceptInviteJoinTask extends AsyncTask<Long, Boolean, ApiResponse> {

		@Override
		protected ApiResponse doInBackground(Long... params) {
			if (mCommuneService == null) {
				mCommuneService = new CommuneService();
			}
			// Expects the invitation id as the first argument to execute; with no argument,
			// params[0] throws.
			return mCommuneService.acceptInviteJoin(params[0]);
		}

		@Override
		protected void onPostExecute(ApiResponse response) {
			if (response != null) {
				if ("200".equals(response.getCode())) {

					// refresh current page from server
					new GetJoinRequest(communeId).execute();
				} else {
					ToastUtils.showShort(getApplicationContext(),
							R.string.toast_add_failed);
				}
			} else {
				ToastUtils.showShort(getApplicationContext(),
						R.string.toast_server_error);
			}
		}
	}

	// 查询某公社的所有加申请消息
	class GetJoinRequest extends AsyncTask<Void, Void, ApiListResponse<JoinRequest>> {
		/**
		 * Shadows the activity field and is fixed at construction, so a retry after a token
		 * refresh reloads the same commune.
		 */
		private Long communeId;

		public GetJoinRequest(Long communeId) {
			this.communeId = communeId;
		}

		@Override
		protected void onPreExecute() {
			// The dialog shown here is dismissed at the start of onPostExecute, whatever the
			// outcome.
			showPreProgressDialog(R.string.label_page_loading);
		}

		@Override
		protected ApiListResponse<JoinRequest> doInBackground(Void... params) {

			if (mCommuneService == null) {
				mCommuneService = new CommuneService();
			}
			return mCommuneService.getJoinRequest(communeId);
		}

		@Override
		protected void onPostExecute(ApiListResponse<JoinRequest> response) {
			dismissPreProgressDialog();
			if (response != null) {

				if (response.getResult() != null && "200".equals(response.getCode())) {
					List<JoinRequest> joinRequestsNew = response
							.getResult();
					if (joinRequestsNew != null) {
						int jSize = joinRequests.size();
						for(JoinRequest jrNew : joinRequestsNew){
							// Each server record is stamped with the commune, the owning user and
							// its server id as joinRequestId; these are the keys the cache query
							// and the merges match on.
							jrNew.setCommuneId(communeId);
							jrNew.setBelongTo(belongTo);
							jrNew.setJoinRequestId(jrNew.getId());
							// Only the first jSize entries, those held before this merge, are
							// scanned, and jSize drops with each removal to stay inside the
							// shrinking list. Example: old ids 5 and 7, new ids 7 and 9: old 7 is
							// removed, then 7 and 9 are appended, giving 5, 7, 9 before sorting.
							for(int index = 0; index < jSize; index++){
								JoinRequest jrOld = joinRequests.get(index);
								if(jrOld.getJoinRequestId() == jrNew.getJoinRequestId()){
									joinRequests.remove(index);
									jSize--;
									break;
								}
							}
						}
						joinRequests.addAll(joinRequestsNew);
						setAdapter(joinRequests);
						for(int i=0;i<joinRequests.size();i++){
							Log.i("tag","-------------------js.id="+joinRequests.get(i).getId());
							Log.i("tag","-------------------js.JoinRequestId="+joinRequests.get(i).getJoinRequestId());
							Log.i("tag","-------------------js.name="+joinRequests.get(i).getNickName());
						}
						// The whole merged list, cached rows included, is written back: rows
						// already stored are updated and the rest are inserted.
						updateJoinRequest2Sqlite(joinRequests);
					}
				} else if ("401".equals(response.getCode())) {// token
																// time
																// out
					new RefreshTokenTask(new OnTokenTimeOutListener(
							CommuneApplyMessageActivity.this,
							new GetJoinRequest(communeId)),
							CommuneApplyMessageActivity.this).execute();
				} else {// invalid data
					ToastUtils.showShort(getApplicationContext(),
							R.string.toast_get_failed);
				}
			} else {
				ToastUtils.showShort(getApplicationContext(),
						R.string.toast_server_error);
			}

		}

	}
	private List<JoinRequest> getJoinRequestFromSqlite() {
		List<JoinRequest> cachedJoinRequests = null;
		try {
			// Creating the table first lets the query run on a fresh install; on a DbException the
			// method returns null, which callers check for.
			ChengXieApp.dbUtils.createTableIfNotExist(JoinRequest.class);
			cachedJoinRequests = ChengXieApp.dbUtils
					.findAll(Selector
							.from(JoinRequest.class)
							.where("belongTo", "=", belongTo)
							.and("communeId", "=", communeId));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return cachedJoinRequests;
	}
	private void deleteJoinRequestFromSqlite(JoinRequest joinRequest) {
		if (joinRequest != null) {
			try {
				ChengXieApp.dbUtils.delete(joinRequest);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
	private void updateJoinRequest2Sqlite(List<JoinRequest> joinRequestNew) {
		try {
			if (joinRequestNew != null) {
				List<JoinRequest> joinRequestOld = getJoinRequestFromSqlite();
				// With no cached rows, everything is inserted in one saveAll.
				if (joinRequestOld == null || joinRequestOld.size() < 1) {
					ChengXieApp.dbUtils.saveAll(joinRequestNew);
				} else {
					int jrOldSize = joinRequestOld.size();
					// Otherwise each record updates the cached row with the same joinRequestId,
					// scoped to this user and commune, or is inserted when the scan runs off the
					// end (index == jrOldSize). Example: cached ids 5 and 7, new ids 7 and 9: row
					// 7 is updated, 9 is saved and 5 is left as it is.
					for (JoinRequest jrNew : joinRequestNew) {
						int index = 0;
						for (; index < jrOldSize; index++) {
							JoinRequest jrOld = joinRequestOld.get(index);
							if (jrOld.getJoinRequestId() == jrNew
									.getJoinRequestId()) {
								ChengXieApp.dbUtils
										.update(jrNew, WhereBuilder
												.b("belongTo", "=", belongTo)
												.and("communeId", "=",
														communeId)
												.and("joinRequestId",
														"=",
														jrOld.getJoinRequestId()));
								break;
							}
						}
						if (index == jrOldSize) {
							ChengXieApp.dbUtils.save(jrNew);
						}
					}
				}
			}

		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
