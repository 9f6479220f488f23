/*
 * Shows the FAQ list, filled by one background request made as the page opens, with no network
 * check first. The adapter starts empty and is updated in place from a 200 answer. A 401 answer
 * refreshes the token and reruns the request with a new task.
 */
package com.renredex.cxbx.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import com.torviro.mobile.core.models.ApiResponse;
import com.torviro.mobile.helper.ToastUtils;
import com.renredex.cxbx.R;
import com.renredex.cxbx.adapter.FQAAdapter;
import com.renredex.cxbx.impl.OnTokenTimeOutListener;
import com.renredex.cxbx.impl.RefreshTokenTask;
import com.renredex.cxbx.model.QA;
import com.renredex.cxbx.service.SettingService;

import java.util.ArrayList;

/**
 * 常见问题: lists the questions and answers of /setting/qa.
 */
public class FAQActivity extends BaseActivity {

    private FQAAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        setActionBarTitle(getString(R.string.label_faq));
        setActionBarBackable(true);
        setActionBarBackIcon(R.drawable.back);
        adapter = new FQAAdapter(this, new ArrayList<QA>());
        ((ListView) findViewById(R.id.lv_faq)).setAdapter(adapter);
        new GetQATask().execute();
    }

    private class GetQATask extends AsyncTask<Void, Void, ApiResponse<ArrayList<QA>>> {

        @Override
        protected ApiResponse<ArrayList<QA>> doInBackground(Void... params) {
            return new SettingService().settingQA();
        }

        @Override
        protected void onPostExecute(ApiResponse<ArrayList<QA>> response) {
            // A null response shows a server error. Codes other than 200 and 401 leave the list
            // empty without any message.
            if (response == null) {
                ToastUtils.showShort(getApplicationContext(), R.string.toast_server_error);
            } else if ("200".equals(response.getCode()) && response.getResult() != null) {
                adapter.updateList(response.getResult());
            } else if ("401".equals(response.getCode())) {
                new RefreshTokenTask(new OnTokenTimeOutListener(FAQActivity.this, new GetQATask()), FAQActivity.this).execute();
            }
        }
    }
}
