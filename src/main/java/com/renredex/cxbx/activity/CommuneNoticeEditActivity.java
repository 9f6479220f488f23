/*
 * Edits a commune's notice. The same done-button flow as the name editor applies, but the button
 * is always shown and the limit is 100 characters. The intent gives the commune id and the current
 * notice. On a "200" reply, UpdateCommuneNoticeTask returns the notice with result code 6, closes
 * the page and sets the static Constants.IS_ME_EDIT flag. A "401" reply runs RefreshTokenTask with
 * a fresh copy of the task.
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
import com.renredex.cxbx.Constants;
import com.renredex.cxbx.R;
import com.renredex.cxbx.helper.HttpUtils;
import com.renredex.cxbx.helper.StringUtils;
import com.renredex.cxbx.impl.OnTokenTimeOutListener;
import com.renredex.cxbx.impl.RefreshTokenTask;
import com.renredex.cxbx.service.CommuneService;

public class CommuneNoticeEditActivity extends BaseActivity {

    private EditText etCommuneNotice;
    /**
     * Stays -1 when the extra is missing, and updateCommuneNotice then sends nothing.
     */
    private long communeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commune_notice_edit);
        initView();
    }

    private void initView() {
        initActionBar();
        etCommuneNotice = (EditText) findViewById(R.id.et_commune_notice);
        // Attached before the intent's notice is set below, so an incoming notice that is too long
        // is also cut.
        etCommuneNotice.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // On a failed StringUtils.isValidLength check the text is cut to its first 100
                // characters. For example, 130 characters become characters 0 to 99, with the
                // cursor at the end.
                if (!StringUtils.isValidLength(CommuneNoticeEditActivity.this, s.toString(), R.string.toast_notice_length_cant_more_than_100, 4)) {
                    String subStr = etCommuneNotice.getText().toString().substring(0, 100);
                    etCommuneNotice.setText(subStr);
                    etCommuneNotice.setSelection(subStr.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Without an intent, both the id and the field keep their defaults.
        Intent intent = getIntent();
        if (intent != null) {
            communeId = intent.getLongExtra("communeId", -1);
            String communeNotice = intent.getStringExtra("communeNotice");
            etCommuneNotice.setText(communeNotice);
            etCommuneNotice.setSelection(etCommuneNotice.length());
        }
    }

    private void initActionBar() {
        setActionBarTitle(getString(R.string.label_commune_notice_edit));
        setActionBarBackable(true);
        setActionBarBackIcon(R.drawable.back);
        setActionBarRightBtnVisible(true);
        setActionBarRightBtnText(getString(R.string.label_done));
        setOnRightBtnClickListener(new OnRightBtnClickListener() {
            @Override
            public void onRightBtnClick() {
                if (HttpUtils.isNetworkConnected(getApplicationContext())) {
                    updateCommuneNotice();
                } else {
                    ToastUtils.showShort(getApplicationContext(), R.string.toast_no_network_connected);
                }
            }
        });
    }

    private void updateCommuneNotice() {
        if (communeId != -1) {
            // The trimmed text is what gets sent; whitespace-only text triggers the empty-notice
            // toast.
            String notice = etCommuneNotice.getText().toString().trim();
            if (TextUtils.isEmpty(notice)) {
                ToastUtils.showLong(getApplicationContext(), R.string.toast_commune_notice_cant_empty);
            } else {
                new UpdateCommuneNoticeTask(communeId, notice).execute();
            }
        }
    }

    /**
     * Holds its own id and notice, so the retry after a token refresh repeats the same request.
     */
    private class UpdateCommuneNoticeTask extends AsyncTask<Void, Void, ApiResponse> {

        private CommuneService mCommuneService;
        private long communeId;
        private String notice;

        public UpdateCommuneNoticeTask(long communeId, String notice) {
            this.communeId = communeId;
            this.notice = notice;
        }

        @Override
        protected ApiResponse doInBackground(Void... params) {
            if (mCommuneService == null) {
                mCommuneService = new CommuneService();
            }
            return mCommuneService.updateCommuneNotice(String.valueOf(communeId), notice);
        }

        @Override
        protected void onPostExecute(ApiResponse response) {
            // Null response means no reply could be used, and it gets the server-error toast.
            if (response != null) {
                if ("200".equals(response.getCode())) {
                    Intent intent = new Intent();
                    intent.putExtra("communeNotice", notice);
                    // The caller receives the saved notice under "communeNotice" with result code
                    // 6.
                    setResult(6, intent);
                    finish();
                    // finish() does not end this method, so the flag is still set, and it is set
                    // only on a successful update.
                    Constants.IS_ME_EDIT = true;
                } else if ("401".equals(response.getCode())) {
                    // A new instance is required because an AsyncTask cannot be executed twice.
                    new RefreshTokenTask(new OnTokenTimeOutListener(CommuneNoticeEditActivity.this, new UpdateCommuneNoticeTask(communeId, notice)), CommuneNoticeEditActivity.this).execute();
                } else {
                    ToastUtils.showShort(getApplicationContext(), R.string.toast_update_failed);
                }
            } else {
                ToastUtils.showShort(getApplicationContext(), R.string.toast_server_error);
            }
        }
    }
}
