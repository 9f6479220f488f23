/*
 * Shows a commune's members for one of two jobs, chosen by the showType extra: picking a new
 * chairman or choosing which members to follow. initData sorts the passed members by role ID,
 * builds showMembers from them and creates the adapter. For that reason it runs after initViews
 * and before initActionBar, whose done-button listeners read showType and the adapter's selection.
 * Typing in the search box filters showMembers into the adapter without changing showMembers
 * itself. The done button runs ChangeChairmanTask or SetAttentionsTask; on success these return
 * data with result code 13 or 10, and on a 401 code they retry through RefreshTokenTask.
 */
package com.renredex.cxbx.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import com.torviro.mobile.core.models.ApiResponse;
import com.torviro.mobile.helper.PinYinUtils;
import com.torviro.mobile.helper.ToastUtils;
import com.renredex.cxbx.ChengXieApp;
import com.renredex.cxbx.R;
import com.renredex.cxbx.adapter.ChangeBossMemberAdapter;
import com.renredex.cxbx.helper.HttpUtils;
import com.renredex.cxbx.impl.OnTokenTimeOutListener;
import com.renredex.cxbx.impl.RefreshTokenTask;
import com.renredex.cxbx.model.Member;
import com.renredex.cxbx.service.CommuneService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChangeBossActivity extends BaseActivity {

	private EditText etSearch;
	private ChangeBossMemberAdapter adapter;
	private ListView lv_member;
	/**
	 * Created on the first search and reused; filterData clears and refills it on every text
	 * change.
	 */
	private List<Member> filterMembers;
	private ArrayList<Member> members;
	/**
	 * IDs already followed when the screen opens; in attention mode they decide each member's
	 * initial selection.
	 */
	private ArrayList<Long> attentionIds;
	/**
	 * The adapter's starting list and the base every search filters from; searching never changes
	 * it.
	 */
	private ArrayList<Member> showMembers = new ArrayList<Member>();
	private int showType;// 显示的类型 0：换届；1：添加关注
	public static final int SHOW_2_CHANGE_BOSS = 0;
	public static final int SHOW_2_ADD_ATTENTION = 1;
	/**
	 * Set to -1 when the intent lacks a communeId extra, in which case the chairman change is not
	 * sent.
	 */
	private long communeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_boss);
		initViews();
		initData();
		initActionBar();
		bindViews();
	}

	private void initActionBar() {
		setActionBarBackable(true);
		setActionBarBackIcon(R.drawable.back);
		setActionBarRightBtnText(getString(R.string.label_done));
		setActionBarRightBtnVisible(true);
		if (showType == SHOW_2_CHANGE_BOSS) {
			setActionBarTitle(getString(R.string.label_change_boss));
			setOnRightBtnClickListener(new OnRightBtnClickListener() {
				@Override
				public void onRightBtnClick() {
					if (adapter.getSelectedId() != null && adapter.getSelectedId().size() > 0) {// 用户有选择
						// A first selected ID of 0 closes the screen without a dialog or request.
						if (adapter.getSelectedId().get(0) == 0L) {
							ChangeBossActivity.this.finish();
						} else {
							AlertDialog.Builder dialog = new AlertDialog.Builder(ChangeBossActivity.this);
							dialog.setTitle(R.string.label_message_title);
							dialog.setMessage(R.string.label_are_you_sure_change_chair);
							dialog.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (communeId != -1) {// 公社ID有效
										if (HttpUtils.isNetworkConnected(getApplicationContext())) {// 有网络连接
											// Only the first selected ID is sent as the new
											// chairman.
											new ChangeChairmanTask(communeId, adapter.getSelectedId().get(0)).execute();
										} else {
											ToastUtils.showShort(getApplicationContext(), R.string.toast_no_network_connected);
										}
									}
								}
							});
							dialog.setNegativeButton(R.string.label_cancel, null);

							dialog.show();
						}
					} else {// 没有选择
						ChangeBossActivity.this.finish();
					}
				}
			});
		} else if (showType == SHOW_2_ADD_ATTENTION) {
			setActionBarTitle(getString(R.string.label_add_attenion));
			setOnRightBtnClickListener(new OnRightBtnClickListener() {

				@Override
				public void onRightBtnClick() {
					if (HttpUtils.isNetworkConnected(getApplicationContext())) {
						// The adapter's whole selection is sent as the commune's attention list;
						// unlike the chairman change, this path has no communeId check and no
						// progress dialog.
						new SetAttentionsTask(communeId, adapter.getSelectedId()).execute();
					} else {
						ToastUtils.showShort(getApplicationContext(), R.string.toast_no_network_connected);
					}
				}
			});
		}

	}

	private void initViews() {
		lv_member = (ListView) findViewById(R.id.lv_member);
		etSearch = (EditText) findViewById(R.id.et_commune_notice);
	}

	private void initData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			showType = bundle.getInt("showType", SHOW_2_CHANGE_BOSS);
			// Read from the intent rather than the bundle, with -1 as the default.
			communeId = getIntent().getLongExtra("communeId", -1);
			members = (ArrayList<Member>) bundle.getSerializable("members");
			attentionIds = (ArrayList<Long>) bundle.getSerializable("attentionIds");
			if (members != null) {
				// Sorting works in place on the list from the extras, so the members later
				// returned by ChangeChairmanTask keep this order.
				sortMembers(members);
				showMembers.clear();
				if (showType == SHOW_2_CHANGE_BOSS) {
					for (Member member : members) {
						// Members with role ID 1 are left out; ChangeChairmanTask treats role 1 as
						// the role being handed over.
						if (member.getRoleId() != 1) {
							showMembers.add(member);
						}
					}
				} else if (showType == SHOW_2_ADD_ATTENTION && attentionIds != null) {
					int userId = ChengXieApp.mSharedPreferences.getInt("userId", -1);
					for (Member member : members) {
						boolean followed = false;
						int attentionSize = attentionIds.size();
						// A linear scan per member; the selected flag is set in both outcomes, so
						// any flag carried in the serialized data is overwritten.
						for (int i = 0; i < attentionSize; i++) {
							long id = attentionIds.get(i);
							if (id == member.getId()) {
								followed = true;
								member.setSelected(true);
								break;
							}
						}
						if (!followed) {
							member.setSelected(false);
						}
						if (userId != -1) {// 筛选掉自己的
							if (member.getId() != userId) {
								showMembers.add(member);
							}
						}
					}
				}
			}
			// Built with an empty list when members is null; with no extras at all, no adapter is
			// created.
			adapter = new ChangeBossMemberAdapter(this, showMembers, showType);
			lv_member.setAdapter(adapter);
		}
	}

	private void bindViews() {
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				filterData(s.toString().trim());
			}
		});
	}

	@SuppressLint("DefaultLocale")
	protected void filterData(String s) {
		if (filterMembers == null) {
			filterMembers = new ArrayList<Member>();
		}
		filterMembers.clear();
		if (TextUtils.isEmpty(s)) {// 搜索框为空，显示所有分组人员
			filterMembers.addAll(showMembers);
		} else {// 搜搜更新指定分组人员
			for (Member m : showMembers) {
				String s2 = m.getCommentName();
				if (-1 != PinYinUtils.getPinYin(s2).toUpperCase().indexOf(PinYinUtils.getPinYin(s).toUpperCase())
						|| PinYinUtils.getPinYin(s2).toUpperCase().contains(PinYinUtils.getPinYin(s).toUpperCase())) {
					filterMembers.add(m);
				}

			}
		}
		adapter.updateListView(filterMembers);
	}

	/**
	 * 根据角色ID把成员排序
	 */
	private void sortMembers(ArrayList<Member> members) {
		// Sorts by role ID in ascending order; Collections.sort is stable, so equal roles keep
		// their incoming order, e.g. roles 5, 1, 3, 1 become 1, 1, 3, 5.
		Collections.sort(members, new Comparator<Member>() {
			@Override
			public int compare(Member c1, Member c2) {
				int result = 0;
				if (c1.getRoleId() > c2.getRoleId()) {
					result = 1;
				} else if (c1.getRoleId() == c2.getRoleId()) {
					result = 0;
				} else if (c1.getRoleId() < c2.getRoleId()) {
					result = -1;
				}
				return result;
			}
		});
	}

	/** 换届 */
	public class ChangeChairmanTask extends AsyncTask<Void, Void, ApiResponse> {
		private CommuneService mCommuneService;
		private Long communeId;
		private Long chairmanId;

		public ChangeChairmanTask(Long communeId, Long chairmanId) {
			super();
			this.communeId = communeId;
			this.chairmanId = chairmanId;
		}

		@Override
		protected void onPreExecute() {
			showPreProgressDialog(R.string.toast_sending_request);
		};

		@Override
		protected ApiResponse doInBackground(Void... params) {
			if (mCommuneService == null) {
				mCommuneService = new CommuneService();
			}
			return mCommuneService.changeBoss(communeId, chairmanId);
		}

		@SuppressWarnings("rawtypes")
		@Override
		protected void onPostExecute(ApiResponse result) {
			dismissPreProgressDialog();
			if (result != null) {
				if ("200".equals(result.getCode())) {
					ToastUtils.showShort(getApplicationContext(), R.string.toast_change_boss_success);
					// The local list is brought in line with the server by demoting the first
					// role-1 member to 5 before promoting the selection. If the promotion ran
					// first, this loop could demote the new chairman when it comes earlier in the
					// list. Both loops walk members, not showMembers, so the excluded current
					// chairman is found.
					for (Member m : members) {
						if (m.getRoleId() == 1) {
							m.setRoleId(5);
							break;
						}
					}

					for (Member m : members) {
						if (m.getId() == adapter.getSelectedId().get(0)) {
							m.setRoleId(1);
							break;
						}
					}
					Intent i = new Intent();
					// The whole updated member list goes back under "members" with result code 13.
					i.putExtra("members", members);
					setResult(13, i);
					ChangeBossActivity.this.finish();
				} else if ("401".equals(result.getCode())) {
					// A new task with the same commune and chairman IDs waits on the token
					// refresh, since an AsyncTask runs only once.
					new RefreshTokenTask(new OnTokenTimeOutListener(ChangeBossActivity.this, new ChangeChairmanTask(communeId, chairmanId)),
							ChangeBossActivity.this).execute();
				} else {
					ToastUtils.showShort(getApplicationContext(), R.string.toast_change_boss_failed);
				}
			} else {
				ToastUtils.showShort(getApplicationContext(), R.string.toast_server_error);
			}
		}
	}

	/** 设置关注 */
	public class SetAttentionsTask extends AsyncTask<Void, Void, ApiResponse> {
		private CommuneService mCommuneService;
		private Long communeId;
		private ArrayList<Long> attentionIds;

		public SetAttentionsTask(Long communeId, ArrayList<Long> attentionIds) {
			super();
			this.communeId = communeId;
			this.attentionIds = attentionIds;
		}

		@Override
		protected ApiResponse doInBackground(Void... params) {
			if (mCommuneService == null) {
				mCommuneService = new CommuneService();
			}
			return mCommuneService.addAttentions(communeId, attentionIds);
		}

		@SuppressWarnings("rawtypes")
		@Override
		protected void onPostExecute(ApiResponse result) {
			if (result != null) {
				if ("200".equals(result.getCode())) {
					// The toast appears only when at least one ID was sent, but an empty list
					// still counts as success and is returned.
					if (attentionIds.size() > 0) {
						ToastUtils.showShort(getApplicationContext(), R.string.toast_dis_attent_success);
					}
					Intent i = new Intent();
					// The sent IDs go back under "attentionIds" with result code 10.
					i.putExtra("attentionIds", attentionIds);
					setResult(10, i);
					ChangeBossActivity.this.finish();
				} else if ("401".equals(result.getCode())) {
					// Retries with a new task carrying the same commune and ID list after the
					// token refresh.
					new RefreshTokenTask(new OnTokenTimeOutListener(ChangeBossActivity.this, new SetAttentionsTask(communeId, attentionIds)),
							ChangeBossActivity.this).execute();
				} else {
					ToastUtils.showShort(getApplicationContext(), R.string.toast_dis_attent_failed);
				}
			} else {
				ToastUtils.showShort(getApplicationContext(), R.string.toast_server_error);
			}
		}
	}

}
