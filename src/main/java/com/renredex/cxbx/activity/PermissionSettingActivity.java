/*
 * Shows the commune's boss avatar and a grid of its role-2 members (admins), lets the user add
 * admins through a picker screen when adminUpdate is nonzero, remove them one at a time, and, for
 * roleId 1, open the boss-change screen. onCreate reads the extras, builds the adapter in bindView
 * and then sets up the action bar; freshActionBar uses mAdapter, so it must run after bindView.
 * The members list is the shared state: add and remove results change role ids on it in place, and
 * each such change is followed by bindView and freshActionBar, which rebuild the grid and the edit
 * button from those roles.
 */
package com.renredex.cxbx.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torviro.mobile.core.models.ApiResponse;
import com.torviro.mobile.helper.ToastUtils;
import com.torviro.mobile.ui.view.CircleImageView;
import com.renredex.cxbx.R;
import com.renredex.cxbx.adapter.CommuneAdminAdapter;
import com.renredex.cxbx.helper.ImageUtils;
import com.renredex.cxbx.impl.OnTokenTimeOutListener;
import com.renredex.cxbx.impl.RefreshTokenTask;
import com.renredex.cxbx.model.Member;
import com.renredex.cxbx.service.CommuneService;

import java.util.ArrayList;

public class PermissionSettingActivity extends BaseActivity implements View.OnClickListener{
	/**
	 *  1是盟主界面，2是管理员详情
	 */
	private int adminUpdate;//1是盟主界面，2是管理详情
	//云村ID
	private long communeId;
	/**
	 * Holds the admin grid; its visibility follows whether showMembers has any item.
	 */
	private LinearLayout llManager;
	//盟主头像
	private CircleImageView ivHeadimgBoss;

	/**
	 * Entry to the boss-change screen, made visible only when the passed roleId is 1.
	 */
	private RelativeLayout rlChangeBoss;
	//网格列表
	private GridView gvMember;
	//适配器
	private CommuneAdminAdapter mAdapter;
	//成员列表
	private ArrayList<Member> members;
	//显示的成员列表
	private ArrayList<Member> showMembers = new ArrayList<Member>();
	
	//管理员ID
	private ArrayList<Long> adminIds = new ArrayList<Long>();
	
	/**
	 * Current grid mode, toggled by the right action-bar button and pushed into every new adapter
	 * that bindView builds.
	 */
	private boolean isEdit = false;
	
	/**
	 * Role of the viewing user from the "roleId" extra; only 1 reveals the boss-change entry.
	 */
	private int currRoleId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_permission_setting);

		initView();
		initData();
		bindView();
		initActionBar();
		freshActionBar();
	}
	/**
	 * Hides the edit button and leaves edit mode when no member has role 2, so delete controls
	 * don't stay on for an empty admin list; it is shown only to those who may change the admins.
	 */
	private void freshActionBar() {
		boolean hasManager = false;
		for(Member member :members){
			if(member.getRoleId()==2){
				hasManager = true;
			}
		}
		// Example: one role-2 member and adminUpdate 1 keep the button; after that admin is
		// removed, hasManager is false, so the label and edit mode are reset too and a later
		// re-show starts from Edit.
		if(hasManager && adminUpdate == 1){
			setActionBarRightBtnVisible(true);
		}else{
			setActionBarRightBtnText(getResources().getString(R.string.label_edit));
			isEdit = false;
			mAdapter.setEdit(isEdit);
			setActionBarRightBtnVisible(false);
		}
	}
	
	private void initView() {
		ivHeadimgBoss = (CircleImageView) findViewById(R.id.iv_headimg_boss);
		rlChangeBoss = (RelativeLayout) findViewById(R.id.rl_change_boss);
		llManager = (LinearLayout) findViewById(R.id.ll_manager);
		rlChangeBoss.setOnClickListener(this);
		gvMember = (GridView) findViewById(R.id.gv_commune_members);
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			communeId = bundle.getLong("communeId", -1L);
			// The admin permission flag (1 allowed) comes as "adminUpdate"; 0 disables the add
			// button, and a missing "roleId" (-1) matches no role.
			adminUpdate = bundle.getInt("adminUpdate", 0);
			currRoleId = bundle.getInt("roleId",-1);
			// This list is shared with the picker and boss-change screens and is changed in place
			// when roles change.
			members = (ArrayList<Member>) bundle.getSerializable("members");
		}
	}

	private void bindView() {
		if(currRoleId == 1){
			rlChangeBoss.setVisibility(View.VISIBLE);
		}
		// 绑定盟主头像
		for (Member member : members) {
			Log.i("gbb", "------------------memebr:"+member.getCommentName()+"---id="+member.getRoleId());
			// Only the role-1 member sets the avatar; with an empty icon the view keeps what it
			// already shows.
			if (member.getRoleId() == 1) {
				if(!TextUtils.isEmpty(member.getIcon())){
					ImageUtils.loadImage(ivHeadimgBoss, member.getIcon());
				}
			}
		}

		// 绑定管理员列表
		if (members != null) {
			// Cleared first because bindView runs again after every add or remove.
			showMembers.clear();
			for (Member member : members) {
				if (member.getRoleId() == 2) {
					showMembers.add(member);
				}
			}
			// 末尾的空项用作添加按钮
			showMembers.add(null);
		}
		// With the trailing placeholder added above, the list has at least one item whenever
		// members was given.
		if (showMembers.size() >= 1) {
			llManager.setVisibility(View.VISIBLE);
		} else {
			llManager.setVisibility(View.GONE);
		}

		// A new adapter is built on each call, so isEdit carries the current mode into it and both
		// listeners are attached again.
		mAdapter = new CommuneAdminAdapter(PermissionSettingActivity.this,
				showMembers, isEdit);
		mAdapter.setOnAddClickListener(new CommuneAdminAdapter.OnAddCallback() {

			@Override
			public void onAddClick() {
				if(adminUpdate == 0){
					return;
				}else{
					Intent intent = new Intent(PermissionSettingActivity.this,
							PermissionSettingSelectActivity.class);
					Bundle cBundle = new Bundle();
					cBundle.putSerializable("communeId", communeId);
					cBundle.putSerializable("members", members);
					// Current admin ids are rebuilt from the grid, skipping the null placeholder,
					// so the picker can append new picks to them.
					adminIds.clear();
					for (Member member : showMembers) {
						if (member != null) {
							adminIds.add(member.getId());
						}
					}
					cBundle.putSerializable("attentionIds", adminIds);
					intent.putExtras(cBundle);
					// The picker answers with result code 11 on success, which onActivityResult
					// handles.
					startActivityForResult(intent, 11);
				}

			}
		});
		mAdapter.setOnDeleteClickListener(new CommuneAdminAdapter.OnDeleteCallback() {

			@Override
			public void onDeleteClick(Long data) {
				// The service takes a list, so the single id is wrapped; RremoveAdmin later reads
				// it back as adminIds.get(0).
				ArrayList<Long> aid = new ArrayList<Long>();
				aid.add(data);
				new RremoveAdmin(communeId, aid).execute();
			}
		});
		mAdapter.setAdminUpdate(adminUpdate);
		gvMember.setAdapter(mAdapter);
	}

	private void initActionBar() {
		setActionBarTitle(getString(R.string.label_commune_permissions));
		setActionBarBackable(true);
		setActionBarBackIcon(R.drawable.back);
		// freshActionBar, run right after, hides this again when no role-2 member exists.
		if(adminUpdate == 1){
			setActionBarRightBtnVisible(true);
			setActionBarRightBtnText(getString(R.string.label_edit));
		}
		
		setOnRightBtnClickListener(new OnRightBtnClickListener() {

			@Override
			public void onRightBtnClick() {
				if (isEdit == false) {
					if (mAdapter != null) {
						setActionBarRightBtnText(getResources().getString(R.string.label_done));
						isEdit = true;
						mAdapter.setEdit(isEdit);
					}
				} else {
					if (mAdapter != null) {
						setActionBarRightBtnText(getResources().getString(R.string.label_edit));
						isEdit = false;
						mAdapter.setEdit(isEdit);
					}
				}
			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_change_boss:
			Intent intent = new Intent(this, ChangeBossActivity.class);
			Bundle cBundle = new Bundle();
			cBundle.putSerializable("showType", 0);
			cBundle.putSerializable("communeId", communeId);
			cBundle.putSerializable("members", members);
			intent.putExtras(cBundle);
			// The boss-change screen's reply is read in onActivityResult under result code 13.
			startActivityForResult(intent, 13);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on the result code, not the request code: the picker sets 11 on success, and a
		// screen closed without setResult gives RESULT_CANCELED, which falls to default.
		switch (resultCode) {
		case 11:
			ArrayList<Long> adminIds = (ArrayList<Long>) data
					.getSerializableExtra("attentionIds");
			if (adminIds != null) {
				// Every member whose id is in the returned list gets role 2; the list holds old
				// and new admins, so existing admins are just set to 2 again.
				for (Member member : members) {
					for (Long aid : adminIds) {
						if (aid == member.getId()) {
							member.setRoleId(2);
							break;
						}
					}
				}
				bindView();
				freshActionBar();
			}
			break;
		case 13:
			// The boss-change result replaces members as a whole rather than editing roles.
			members = (ArrayList<Member>) data.getSerializableExtra("members");
			if (members != null) {
				bindView();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Removes admins on a background thread through CommuneService and, on success, demotes the
	 * first id to role 5 in members and redraws.
	 */
	public class RremoveAdmin extends
			AsyncTask<Void, Void, ApiResponse> {
		private CommuneService mCommuneService;
		private Long communeId;
		private ArrayList<Long> adminIds;
		public RremoveAdmin(Long communeId,
				ArrayList<Long> adminIds) {
			this.communeId = communeId;
			this.adminIds = adminIds;
		}

		@Override
		protected ApiResponse doInBackground(Void... params) {
			if (mCommuneService == null) {
				mCommuneService = new CommuneService();
			}
			return mCommuneService.removeAdmin(communeId, adminIds);
		}

		@Override
		protected void onPostExecute(ApiResponse response) {
			if (response != null) {
				if ("200".equals(response.getCode())) {
					ToastUtils.showShort(getApplicationContext(),
							R.string.toast_remove_admin_success);
					// Only adminIds.get(0) is demoted, matching the one-id list built by the
					// delete callback; the loop stops at the first match.
					for(Member m:members){
						if(m.getId()==adminIds.get(0)){
							m.setRoleId(5);
							bindView();
							freshActionBar();
							break;
						}
					}
					
				}else if("401".equals(response.getCode())){
                	 // On 401 a token refresh runs and is handed a fresh RremoveAdmin with the
                	 // same arguments, as an AsyncTask instance can execute only once.
                	 new RefreshTokenTask(new OnTokenTimeOutListener(PermissionSettingActivity.this, new RremoveAdmin(communeId, adminIds)),PermissionSettingActivity.this).execute();
                }else {
					ToastUtils.showShort(getApplicationContext(),
							R.string.toast_remove_admin_failed);
				}
			} else {
				ToastUtils.showShort(getApplicationContext(),
						R.string.toast_server_error);
			}
		}
	}
	
}
