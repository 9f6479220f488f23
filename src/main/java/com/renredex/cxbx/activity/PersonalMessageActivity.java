/*
 * Shows the user's message list. When the launching extras carry flag 1 and a network is up, it
 * loads the latest feedback with a blocking progress dialog. It then folds commune join records
 * and member-change messages into the same UserFeedback list, ahead of the plain feedback, and
 * binds that list to a PersonalMessageAdapter. A 401 response hands a fresh load task to the token
 * refresh, and other failures show toasts.
 */
package com.renredex.cxbx.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import com.torviro.mobile.core.models.ApiResponse;
import com.torviro.mobile.helper.ToastUtils;
import com.renredex.cxbx.R;
import com.renredex.cxbx.adapter.PersonalMessageAdapter;
import com.renredex.cxbx.helper.HttpUtils;
import com.renredex.cxbx.impl.OnTokenTimeOutListener;
import com.renredex.cxbx.impl.RefreshTokenTask;
import com.renredex.cxbx.model.CommuneJoins;
import com.renredex.cxbx.model.LatestUserFeedback;
import com.renredex.cxbx.model.MemberChangeMessage;
import com.renredex.cxbx.model.UserFeedback;
import com.renredex.cxbx.service.ExpenseService;

import java.util.ArrayList;
import java.util.Collections;

public class PersonalMessageActivity extends BaseActivity {


    private ListView lvMessage;
    private PersonalMessageAdapter mAdapter;
    /**
     * Backing list handed to the adapter; it is cleared and refilled on each successful load.
     */
    private ArrayList<UserFeedback> mMessages = new ArrayList<>();
    private ProgressDialog loadDialog;
    private ExpenseService mExpenseService;

    /**
     * Read with getInt, so it is 0 when the extra is absent.
     */
    private int flag;
    private long communeId = -1;

    private long userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        initActionBar();
        initView();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle b = intent.getExtras();
            if (b != null) {
                flag = b.getInt("flag");
                // Both ids default to -1 when absent from the extras.
                communeId = b.getLong("communeId", -1);
                userId = b.getLong("userId", -1);
            }

            // Only flag 1 starts a load; any other value leaves the list empty.
            if (flag == 1) {
                if (HttpUtils.isNetworkConnected(getApplicationContext())) {
                    new GetLatestUserFeedbackListTask().execute();
                } else {
                    ToastUtils.showShort(getApplicationContext(), R.string.toast_no_network_connected);
                }
            }
        }
    }

    // 获取最新消息列表并显示
    public class GetLatestUserFeedbackListTask extends
            AsyncTask<Void, Void, ApiResponse<LatestUserFeedback>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled and is dismissed first in onPostExecute.
            loadDialog = new ProgressDialog(PersonalMessageActivity.this);
            loadDialog.setMessage(getResources().getString(R.string.toast_loading));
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
            // Result code 22 is set on every completed load, whether or not the response
            // succeeded.
            setResult(22);

            if (result != null) {
                if (result.getResult() != null && "200".equals(result.getCode())) {
                    ArrayList<UserFeedback> userFeedbacks = result.getResult().getFeedbacks();
                    ArrayList<CommuneJoins> communeJoins = result.getResult().getCommuneJoins();
                    ArrayList<MemberChangeMessage> memberChangeMessages = result.getResult().getMemberChangeMessage();
                    if (communeJoins != null && communeJoins.size() > 0) {
                        if (userFeedbacks == null) {
                            userFeedbacks = new ArrayList<>();
                        }

                        // Reversing and then inserting each item at index 0 keeps the original
                        // order at the front. Example: joins [A,B,C] reverse to [C,B,A]; inserting
                        // C, then B, then A gives [A,B,C,…feedback].
                        Collections.reverse(communeJoins);
                        for (CommuneJoins communJoins : communeJoins) {
                            UserFeedback userFeedback = new UserFeedback();
                            userFeedback.setProcessTime((communJoins.getProcessTime()));
                            // The commune id is narrowed from long to int for UserFeedback.
                            userFeedback.setCommuneId((int) communJoins.getCommuneId());
                            userFeedback.setCommuneName(communJoins.getCommuneName());
                            // The commune admin's name goes into the comment-name field.
                            userFeedback.setCommentName(communJoins.getCommuneAdminName());
                            userFeedback.setIcon(communJoins.getIcon());
                            userFeedbacks.add(0, userFeedback);
                        }
                    }

                    if (memberChangeMessages != null && memberChangeMessages.size() > 0) {
                        if (userFeedbacks == null) {
                            userFeedbacks = new ArrayList<>();
                        }

                        // Same reverse-then-prepend step, so member changes end up before the
                        // joins. Example: [M1,M2] then [A,B,C] gives [M1,M2,A,B,C,…].
                        Collections.reverse(memberChangeMessages);
                        for (MemberChangeMessage memberChangeMessage : memberChangeMessages) {
                            UserFeedback userFeedback = new UserFeedback();
                            // These messages carry no time of their own, so each is stamped
                            // 1,200,000 ms, which is 20 minutes, before now.
                            userFeedback.setProcessTime(System.currentTimeMillis() - 1200000);
                            userFeedback.setCommuneId((int) memberChangeMessage.getCommuneId());
                            // The secretary label stands in as the sender name.
                            userFeedback.setCommuneName(getString(R.string.label_chengxie_secretary));
                            userFeedback.setIcon(memberChangeMessage.getIcon());
                            userFeedback.setContent(memberChangeMessage.getMessage());
                            userFeedback.setAction(6);
                            userFeedbacks.add(0, userFeedback);
                        }
                    }

                    // An empty merged list shows the no-message toast and leaves the old list and
                    // adapter as they were.
                    if (userFeedbacks != null && userFeedbacks.size() != 0) {
                        mMessages.clear();
                        mMessages.addAll(userFeedbacks);
                        mAdapter = new PersonalMessageAdapter(PersonalMessageActivity.this, mMessages);
                        lvMessage.setAdapter(mAdapter);
                    } else {
                        ToastUtils.showShort(getApplicationContext(), R.string.toast_no_message);
                    }
                } else if ("401".equals(result.getCode())) {
                    // A 401 hands a new GetLatestUserFeedbackListTask to RefreshTokenTask, since
                    // an AsyncTask runs only once.
                    new RefreshTokenTask(new OnTokenTimeOutListener(PersonalMessageActivity.this, new
                            GetLatestUserFeedbackListTask()), PersonalMessageActivity.this).execute();
                } else {
                    // Other codes show the server's own message text.
                    ToastUtils.showShort(getApplicationContext(), result.getMessage());
                }
            } else {
                ToastUtils.showShort(getApplicationContext(), R.string.toast_server_error);
            }
        }
    }

    private void initView() {
        lvMessage = (ListView) findViewById(R.id.lv_message);
    }

    private void initActionBar() {
        setActionBarTitle(getString(R.string.label_message));
        setActionBarBackable(true);
        setActionBarBackIcon(R.drawable.back);
    }
}
