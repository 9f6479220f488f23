/*
 * Lists the commune's role-5 members, ordered by role, lets the user pick some, and on Done sends
 * the existing admin ids plus the picks to the server through SetAdminTask. On success it returns
 * the full id list under "attentionIds" with result code 11 and closes; with no picks it closes
 * without setting a result. A 401 reply starts a token refresh with a fresh task for the same ids.
 */
package com.renredex.cxbx.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import com.torviro.mobile.core.models.ApiResponse;
import com.torviro.mobile.helper.ToastUtils;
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

public class PermissionSettingSelectActivity extends BaseActivity{
    private ListView lv_member;
    private ChangeBossMemberAdapter adapter;
    private ArrayList<Member> members;// 传来的成员列表
    private ArrayList<Member> showMembers = new ArrayList<>();// 可选的普通成员列表
    private long communeId;

    private EditText etSearch;
   /**
    * Ids of the current admins from the caller's "attentionIds"; the Done handler copies it, so
    * this list itself never grows.
    */
   private ArrayList<Long> adminIds;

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
        setActionBarTitle(getString(R.string.label_add_admin));

        setOnRightBtnClickListener(new OnRightBtnClickListener() {

            @Override
            public void onRightBtnClick() {
                // Zero picks closes the screen without setResult, so the caller gets
                // RESULT_CANCELED and changes no roles.
                if (adapter.getSelectedId().size() == 0) {
                    finish();
                } else {
                    // Offline, the screen stays open with the picks kept in the adapter.
                    if (HttpUtils.isNetworkConnected(getApplicationContext())) {
                    	// Appends the new picks to a copy of the existing admin ids, so the request and
                    	// the returned result carry the full admin set and not only the additions.
                    	ArrayList<Long> ids = new ArrayList<Long>(adminIds);
                    	ids.addAll(adapter.getSelectedId());
                        new SetAdminTask(communeId, ids).execute();
                    } else {
                        ToastUtils.showShort(getApplicationContext(), R.string.toast_no_network_connected);
                    }
                }
            }
        });
    }

    private void initViews() {
        lv_member = (ListView) findViewById(R.id.lv_member);
        etSearch = (EditText) findViewById(R.id.et_commune_notice);
    }

    @SuppressWarnings("unchecked")
    private void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            communeId = getIntent().getLongExtra("communeId",-1L);
            members = (ArrayList<Member>) bundle.getSerializable("members");
            adminIds = (ArrayList<Long>) bundle.getSerializable("attentionIds");
            if (members != null) {
                // Sorting changes the received list in place; only role-5 members are then copied,
                // e.g. roles [5, 1, 2, 5] leave two choices.
                sortMembers(members);
                showMembers.clear();
                for (Member member : members) {
                    if (member.getRoleId() == 5) {
                        showMembers.add(member);
                    }
                }
            }

            adapter = new ChangeBossMemberAdapter(this, showMembers, 1);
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

            }
        });

    }

    /**
     * Orders by ascending role id, e.g. roles 5, 1, 2 become 1, 2, 5; equal roles compare as 0 and
     * Collections.sort is stable, so members sharing a role keep their incoming order.
     */
    private void sortMembers(ArrayList<Member> members){
        Collections.sort(members, new Comparator<Member>(){
            @Override
            public int compare(Member c1, Member c2) {
                int flag = 0;
                if(c1.getRoleId() > c2.getRoleId()){
                    flag = 1;
                }else if(c1.getRoleId() == c2.getRoleId()){
                    flag = 0;
                }else if(c1.getRoleId() < c2.getRoleId()){
                    flag = -1;
                }

                return flag;
            }
        });
    }

    /**
     * Sends the full admin id list to CommuneService.addAdmin off the main thread and handles the
     * reply on the main thread.
     */
    public class SetAdminTask extends
            AsyncTask<Void, Void, ApiResponse> {
        private CommuneService mCommuneService;
        private Long communeId;
        private ArrayList<Long> adminIds;
        public SetAdminTask(Long communeId,
                                 ArrayList<Long> adminIds) {
            this.communeId = communeId;
            this.adminIds = adminIds;
        }

        @Override
        protected ApiResponse doInBackground(Void... params) {
            if (mCommuneService == null) {
                mCommuneService = new CommuneService();
            }
            return mCommuneService.addAdmin(communeId, adminIds);
        }

        @Override
        protected void onPostExecute(ApiResponse response) {
            if (response != null) {
                if ("200".equals(response.getCode())) {
                    ToastUtils.showShort(getApplicationContext(),
                            R.string.toast_set_admin_success);
                    // The returned list is the full set built by the Done handler, e.g. existing
                    // [7] plus picks [9] gives [7, 9]; the caller sets role 2 on every member with
                    // a matching id.
                    Intent i =new Intent();
                    i.putExtra("attentionIds", adminIds);
                    setResult(11, i);
                    finish();
                }else if("401".equals(response.getCode())){
                	 // A fresh SetAdminTask is built for the refresh because an AsyncTask instance
                	 // can execute only once.
                	 new RefreshTokenTask(new OnTokenTimeOutListener(PermissionSettingSelectActivity.this, new SetAdminTask(communeId, adminIds)),PermissionSettingSelectActivity.this).execute();
                }else {
                    ToastUtils.showShort(getApplicationContext(),
                            R.string.toast_set_admin_failed);
                }
            } else {
                ToastUtils.showShort(getApplicationContext(),
                        R.string.toast_server_error);
            }
        }
    }
}
