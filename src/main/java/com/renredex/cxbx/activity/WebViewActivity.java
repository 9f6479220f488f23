/*
 * Displays a server page inside the app. The title comes from the extras. When online, a
 * background task fetches the HTML for the given path through SettingService and loads it into the
 * WebView; offline, only a toast is shown and the page stays blank.
 */
package com.renredex.cxbx.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;

import com.torviro.mobile.core.models.ApiResponse;
import com.torviro.mobile.helper.ToastUtils;
import com.renredex.cxbx.ApiUrl;
import com.renredex.cxbx.R;
import com.renredex.cxbx.helper.HttpUtils;
import com.renredex.cxbx.service.SettingService;

/**
 * Shows a page of the server (agreements, version notes): extras "title" and "url", a server
 * path. It works before login.
 */
public class WebViewActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        webView = (WebView) findViewById(R.id.web_view);
        Bundle bundle = getIntent().getExtras();
        setActionBarTitle(bundle.getString("title"));
        setActionBarBackable(true);
        setActionBarBackIcon(R.drawable.back);
        if (HttpUtils.isNetworkConnected(getApplicationContext())) {
            new LoadPageTask(bundle.getString("url")).execute();
        } else {
            ToastUtils.showShort(getApplicationContext(), R.string.toast_no_network_connected);
        }
    }

    /**
     * Fetches the page through SettingService and shows its HTML.
     */
    private class LoadPageTask extends AsyncTask<Void, Void, ApiResponse<String>> {

        private String url;

        public LoadPageTask(String url) {
            this.url = url;
        }

        @Override
        protected ApiResponse<String> doInBackground(Void... params) {
            return new SettingService().usageAgreement(url);
        }

        @Override
        protected void onPostExecute(ApiResponse<String> response) {
            if ("200".equals(response.getCode())) {
                // With the API domain as base URL, relative links and images in the HTML resolve
                // against the server. The HTML is read as UTF-8, and any code but 200 is shown as
                // a server error.
                webView.loadDataWithBaseURL(ApiUrl.API_DOMAIN, response.getResult(), "text/html", "UTF-8", null);
            } else {
                ToastUtils.showShort(getApplicationContext(), R.string.toast_server_error);
            }
        }
    }
}
