/*
 * Edits a commune's name. The intent supplies the commune id, its current name and a
 * "projectManager" flag. When that flag is 0, the field is disabled and the done button is hidden.
 * Pressing done while online trims the text, rejects it if empty, and runs UpdateCommuneNameTask,
 * which calls CommuneService off the main thread. On code "200" the new name is returned with
 * result code 5 and the page closes. On "401" a RefreshTokenTask runs with a fresh copy of the
 * update task wrapped in OnTokenTimeOutListener.
 */
package com.renredex.cxbx.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.torviro.mobile.core.models.ApiResponse;
import com.torviro.mobile.helper.ToastUtils;
import com.renredex.cxbx.R;
import com.renredex.cxbx.helper.HttpUtils;
import com.renredex.cxbx.helper.StringUtils;
import com.renredex.cxbx.impl.OnTokenTimeOutListener;
import com.renredex.cxbx.impl.RefreshTokenTask;
import com.renredex.cxbx.service.CommuneService;

public class CommuneNameEditActivity extends BaseActivity {

    private EditText etCommuneName;
    /**
     * Stays -1 when the extra is missing; updateCommuneName then does nothing.
     */
    private long communeId;
    private String communeName;
    /**
     * Read from the "projectManager" extra, default 0. Any nonzero value allows editing.
     */
    private int nameUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_name_edit);
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            communeId = intent.getLongExtra("communeId", -1);
            communeName = intent.getStringExtra("communeName");
            nameUpdate = intent.getIntExtra("projectManager", 0);
        }
        // Runs only after nameUpdate is read, because the done button's visibility depends on it.
        initActionBar();
        etCommuneName = (EditText) findViewById(R.id.et_commune_name);
        if (nameUpdate == 0) {
            etCommuneName.setEnabled(false);
        }
        // The watcher is attached before the initial setText below, so the incoming name also
        // passes through the length check.
        etCommuneName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When StringUtils.isValidLength rejects the text, the text is cut to its first 20
                // characters and the cursor is moved to the end. For example, a 23-character paste
                // keeps characters 0 to 19. Calling setText here fires this callback once more
                // with the shortened text.
                if (!StringUtils.isValidLength(CommuneNameEditActivity.this, s.toString(), R.string.label_commune_name_cant_more_than_20, 3)) {
                    String subStr = etCommuneName.getText().toString().substring(0, 20);
                    etCommuneName.setText(subStr);
                    etCommuneName.setSelection(subStr.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etCommuneName.setText(communeName);
        // Places the cursor after the preset name so typing appends to it.
        etCommuneName.setSelection(etCommuneName.length());
    }

    private void initActionBar() {
        setActionBarTitle(getString(R.string.label_commune_name_text));
        setActionBarBackable(true);
        setActionBarBackIcon(R.drawable.back);
        // Mirrors the disabled field: with nameUpdate 0 there is neither input nor a done button.
        setActionBarRightBtnVisible(nameUpdate != 0);
        setActionBarRightBtnText(getString(R.string.label_done));
        setOnRightBtnClickListener(new OnRightBtnClickListener() {
            @Override
            public void onRightBtnClick() {
                if (HttpUtils.isNetworkConnected(getApplicationContext())) {
                    updateCommuneName();
                } else {
                    ToastUtils.showShort(getApplicationContext(), R.string.toast_no_network_connected);
                }
            }
        });
    }

    private void updateCommuneName() {
        if (communeId != -1) {
            // Shadows the field; the field keeps the old name. What is sent is the trimmed text,
            // so "  Alpha " is sent as "Alpha", and text of only spaces counts as empty.
            String communeName = etCommuneName.getText().toString().trim();
            if (TextUtils.isEmpty(communeName)) {
                ToastUtils.showLong(getApplicationContext(), R.string.toast_commune_name_cant_empty);
            } else {
                new UpdateCommuneNameTask(communeId, communeName).execute();
            }
        }
    }

    /**
     * Keeps its own copy of the id and name, so the retry built on a 401 sends exactly the same
     * values.
     */
    private class UpdateCommuneNameTask extends AsyncTask<Void, Void, ApiResponse> {

        private CommuneService mCommuneService;
        private long communeId;
        private String communeName;

        public UpdateCommuneNameTask(long communeId, String communeName) {
            this.communeId = communeId;
            this.communeName = communeName;
        }

        @Override
        protected ApiResponse doInBackground(Void... params) {
            // The service is created on the background thread, once per task instance.
            if (mCommuneService == null) {
                mCommuneService = new CommuneService();
            }
            return mCommuneService.updateCommuneName(String.valueOf(communeId), communeName);
        }

        @Override
        protected void onPostExecute(ApiResponse response) {
            // A null response means no usable reply, and it gets the server-error toast rather
            // than the update-failed one.
            if (response == null) {
                ToastUtils.showShort(getApplicationContext(), R.string.toast_server_error);
            } else if ("200".equals(response.getCode())) {
                ToastUtils.showShort(getApplicationContext(), R.string.toast_update_success);
                Intent intent = new Intent();
                intent.putExtra("communeName", communeName);
                // The caller gets the new name under "communeName" with result code 5.
                setResult(5, intent);
                finish();
            } else if ("401".equals(response.getCode())) {
                // A new task instance is needed because an AsyncTask can be executed only once.
                // OnTokenTimeOutListener receives it to run after the token is refreshed.
                new RefreshTokenTask(new OnTokenTimeOutListener(CommuneNameEditActivity.this, new UpdateCommuneNameTask(communeId, communeName)), CommuneNameEditActivity.this).execute();
            } else {
                ToastUtils.showShort(getApplicationContext(), R.string.toast_update_failed);
            }
        }
    }

    private class UpdateMemberCommentNameTask extends AsyncTask<String, Boolean, ApiResponse> {

        private CommuneService mCommuneService;
        private String communeName;

        @Override
        protected ApiResponse doInBackground(String... params) {
            communeName = etCommuneName.getText().toString().trim();
            if (mCommuneService == null) {
                mCommuneService = new CommuneService();
            }
            return mCommuneService.updateMemberCommentName("1001", 2001, "起个新名字");
        }

        @Override
        protected void onPostExecute(ApiResponse result) {
            if ("200".equals(result.getCode())) {
                ToastUtils.showShort(getApplicationContext(), R.string.toast_update_success);
            } else {
                ToastUtils.showShort(getApplicationContext(), R.string.toast_update_failed);
            }
        }
    }

    private class UpdateCommuneCommentNameTask extends AsyncTask<String, Boolean, ApiResponse> {

        private CommuneService mCommuneService;
        private String communeName;

        @Override
        protected ApiResponse doInBackground(String... params) {
            communeName = etCommuneName.getText().toString().trim();
            if (mCommuneService == null) {
                mCommuneService = new CommuneService();
            }
            return mCommuneService.updateCommuneCommentName(1001L, "ChangedName");
        }

        @Override
        protected void onPostExecute(ApiResponse result) {
            if ("200".equals(result.getCode())) {
                ToastUtils.showShort(getApplicationContext(), R.string.toast_update_success);
            } else {
                ToastUtils.showShort(getApplicationContext(), R.string.toast_update_failed);
            }
        }
    }
}
