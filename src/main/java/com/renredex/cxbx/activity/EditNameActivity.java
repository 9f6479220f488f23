/*
 * Edits the user's nickname. The Done button checks the trimmed text and, if online, sends it in a
 * background task. On success the new name goes back with RESULT_OK and the page closes. A 401
 * answer refreshes the token and repeats the update with the same name; other failures show a
 * toast and leave the page open for another try.
 */
package com.renredex.cxbx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.torviro.mobile.core.models.ApiResponse;
import com.torviro.mobile.helper.ToastUtils;
import com.renredex.cxbx.R;
import com.renredex.cxbx.helper.HttpUtils;
import com.renredex.cxbx.impl.OnTokenTimeOutListener;
import com.renredex.cxbx.impl.RefreshTokenTask;
import com.renredex.cxbx.service.UserService;

/**
 * 修改昵称: takes "name", saves the new one through UserService.updateName and returns it as
 * "name" with RESULT_OK.
 */
public class EditNameActivity extends BaseActivity {

    private EditText etName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_name);
        etName = (EditText) findViewById(R.id.et_name);
        // Starts from the caller's name, with the cursor at its end; a missing extra leaves the
        // field empty.
        etName.setText(getIntent().getStringExtra("name"));
        etName.setSelection(etName.length());
        setActionBarTitle(getString(R.string.label_my_name));
        setActionBarBackable(true);
        setActionBarBackIcon(R.drawable.back);
        setActionBarRightBtnVisible(true);
        setActionBarRightBtnText(getString(R.string.label_done));
        setOnRightBtnClickListener(new OnRightBtnClickListener() {
            @Override
            public void onRightBtnClick() {
                String name = etName.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showShort(getApplicationContext(), R.string.toast_please_input_name);
                } else if (name.length() < 2 || name.length() > 20) {
                    ToastUtils.showShort(getApplicationContext(), R.string.label_name_length);
                } else if (HttpUtils.isNetworkConnected(getApplicationContext())) {
                    new UpdateNameTask(name).execute();
                } else {
                    ToastUtils.showShort(getApplicationContext(), R.string.toast_no_network_connected);
                }
            }
        });
    }

    private class UpdateNameTask extends AsyncTask<Void, Void, ApiResponse<?>> {

        private String name;

        public UpdateNameTask(String name) {
            this.name = name;
        }

        @Override
        protected ApiResponse<?> doInBackground(Void... params) {
            return new UserService().updateName(name);
        }

        @Override
        protected void onPostExecute(ApiResponse<?> response) {
            if (response == null) {
                ToastUtils.showShort(getApplicationContext(), R.string.toast_server_error);
            } else if ("200".equals(response.getCode())) {
                ToastUtils.showShort(getApplicationContext(), R.string.toast_update_success);
                // Returns the trimmed name that was sent, not a value read back from the server.
                setResult(Activity.RESULT_OK, new Intent().putExtra("name", name));
                finish();
            } else if ("401".equals(response.getCode())) {
                // A new task with the same name, because an AsyncTask cannot be executed twice.
                new RefreshTokenTask(new OnTokenTimeOutListener(EditNameActivity.this, new UpdateNameTask(name)), EditNameActivity.this).execute();
            } else {
                ToastUtils.showShort(getApplicationContext(), R.string.toast_update_failed);
            }
        }
    }
}
