/*
 * Lets the user name a new commune and pick its members. On start, if online, it reads every phone
 * number in the contacts and sends them in a background task. The answer replaces the two empty
 * list adapters with people who have the app and people who don't. The Done button reads the name
 * and the ticks from whatever adapters the fields hold at that moment, and sends them in a second
 * task. Both tasks answer code 401 by refreshing the token and then running a fresh copy of
 * themselves.
 */
package com.renredex.cxbx.activity;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ListView;

import com.torviro.mobile.core.models.ApiResponse;
import com.torviro.mobile.helper.ToastUtils;
import com.renredex.cxbx.R;
import com.renredex.cxbx.adapter.MemberInstalledAdapter;
import com.renredex.cxbx.adapter.MemberUnInstalledAdapter;
import com.renredex.cxbx.helper.HttpUtils;
import com.renredex.cxbx.impl.OnTokenTimeOutListener;
import com.renredex.cxbx.impl.RefreshTokenTask;
import com.renredex.cxbx.model.CandidateMember;
import com.renredex.cxbx.model.CreateCommune;
import com.renredex.cxbx.model.Member;
import com.renredex.cxbx.model.UserInformation;
import com.renredex.cxbx.service.CommuneService;

import java.util.ArrayList;

/**
 * 创建公社: offers the people of the phone's contacts, those who use the app and those who don't
 * (/commune/listCandidateMembers), takes a name and creates the commune with the ticked ones
 * (/commune/create). Finishes with result 20, so the commune list reloads.
 */
public class CreateCommuneActivity extends BaseActivity {

    private EditText etCommuneName;
    /**
     * Replaced, not updated, when the candidates arrive, so the Done handler always reads the
     * adapters currently on screen.
     */
    private MemberInstalledAdapter installedAdapter;
    private MemberUnInstalledAdapter unInstalledAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_commune);
        etCommuneName = (EditText) findViewById(R.id.et_commune_name);
        // Both lists start empty, so nothing can be ticked until the candidates arrive.
        installedAdapter = new MemberInstalledAdapter(this, new ArrayList<Member>());
        unInstalledAdapter = new MemberUnInstalledAdapter(this, new ArrayList<UserInformation>());
        ((ListView) findViewById(R.id.lv_member_installed)).setAdapter(installedAdapter);
        ((ListView) findViewById(R.id.lv_member_uninstalled)).setAdapter(unInstalledAdapter);
        setActionBarTitle(getString(R.string.label_create_commune));
        setActionBarBackable(true);
        setActionBarBackIcon(R.drawable.back);
        setActionBarRightBtnVisible(true);
        setActionBarRightBtnText(getString(R.string.label_done));
        setOnRightBtnClickListener(new OnRightBtnClickListener() {
            @Override
            public void onRightBtnClick() {
                // Trimmed, so a name made only of spaces counts as empty.
                String name = etCommuneName.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showShort(getApplicationContext(), R.string.toast_commune_name_cant_empty);
                } else if (HttpUtils.isNetworkConnected(getApplicationContext())) {
                    CreateCommune commune = new CreateCommune();
                    commune.setName(name);
                    commune.setMemberIds(installedAdapter.getSelectIds());
                    commune.setMemberMobiles(unInstalledAdapter.getSelectPhones());
                    new CreateCommuneTask(commune).execute();
                } else {
                    ToastUtils.showShort(getApplicationContext(), R.string.toast_no_network_connected);
                }
            }
        });
        // Offline, the candidate lists stay empty and this page does not try again later.
        if (HttpUtils.isNetworkConnected(getApplicationContext())) {
            new GetCandidateMembersTask(readContactPhones()).execute();
        }
    }

    /**
     * 通讯录中的手机号码
     */
    private ArrayList<String> readContactPhones() {
        ArrayList<String> phones = new ArrayList<String>();
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        // The query can return null, in which case an empty list is sent.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Strips spaces and hyphens, so "138 0000-0000" becomes "13800000000"; other
                // characters, such as a leading +, stay.
                phones.add(cursor.getString(0).replace(" ", "").replace("-", ""));
            }
            cursor.close();
        }
        return phones;
    }

    private class GetCandidateMembersTask extends AsyncTask<Void, Void, ApiResponse<CandidateMember>> {

        private ArrayList<String> phones;

        public GetCandidateMembersTask(ArrayList<String> phones) {
            this.phones = phones;
        }

        @Override
        protected ApiResponse<CandidateMember> doInBackground(Void... params) {
            return new CommuneService().getCandidateMembers(phones);
        }

        @Override
        protected void onPostExecute(ApiResponse<CandidateMember> response) {
            // A null response shows a server error. Codes other than 200 and 401 are ignored and
            // the lists stay as they were.
            if (response == null) {
                ToastUtils.showShort(getApplicationContext(), R.string.toast_server_error);
            } else if ("200".equals(response.getCode()) && response.getResult() != null) {
                installedAdapter = new MemberInstalledAdapter(CreateCommuneActivity.this, response.getResult().getMembers());
                unInstalledAdapter = new MemberUnInstalledAdapter(CreateCommuneActivity.this, response.getResult().getUsers());
                ((ListView) findViewById(R.id.lv_member_installed)).setAdapter(installedAdapter);
                ((ListView) findViewById(R.id.lv_member_uninstalled)).setAdapter(unInstalledAdapter);
            } else if ("401".equals(response.getCode())) {
                // An AsyncTask can execute only once, so the retry is a new task with the same
                // phone list, handed to OnTokenTimeOutListener, which the refresh task is given.
                new RefreshTokenTask(new OnTokenTimeOutListener(CreateCommuneActivity.this, new GetCandidateMembersTask(phones)), CreateCommuneActivity.this).execute();
            }
        }
    }

    private class CreateCommuneTask extends AsyncTask<Void, Void, ApiResponse<Long>> {

        private CreateCommune commune;

        public CreateCommuneTask(CreateCommune commune) {
            this.commune = commune;
        }

        @Override
        protected ApiResponse<Long> doInBackground(Void... params) {
            return new CommuneService().createCommune(commune);
        }

        @Override
        protected void onPostExecute(ApiResponse<Long> response) {
            if (response == null) {
                ToastUtils.showShort(getApplicationContext(), R.string.toast_server_error);
            } else if ("200".equals(response.getCode())) {
                ToastUtils.showShort(getApplicationContext(), R.string.toast_create_success);
                setResult(20);
                finish();
            } else if ("401".equals(response.getCode())) {
                // Same retry pattern: a new task carrying the same CreateCommune, run after the
                // token refresh.
                new RefreshTokenTask(new OnTokenTimeOutListener(CreateCommuneActivity.this, new CreateCommuneTask(commune)), CreateCommuneActivity.this).execute();
            } else {
                ToastUtils.showShort(getApplicationContext(), R.string.toast_create_failed);
            }
        }
    }
}
