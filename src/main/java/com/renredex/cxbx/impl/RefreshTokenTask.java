/*
 * Refreshes the login token in the background through ChengXieService.refreshToken and routes the
 * result. A response with code "200" and a non-null result calls onExeSuccess, and any other
 * response calls onExeFailed. A null response skips the listener and logs the user out here, the
 * same way OnTokenTimeOutListener.onExeFailed does.
 */
package com.renredex.cxbx.impl;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lidroid.xutils.exception.DbException;
import com.torviro.mobile.core.models.ApiResponse;
import com.renredex.cxbx.ChengXieApp;
import com.renredex.cxbx.R;
import com.renredex.cxbx.activity.LoginActivity;
import com.renredex.cxbx.helper.ActivityUtils;
import com.renredex.cxbx.model.UserInfo;
import com.renredex.cxbx.service.ChengXieService;

public class RefreshTokenTask extends AsyncTask<Void, Void, ApiResponse<String>> {
	private OnTaskListener onTaskListener;
	private Context mContext;
	private ChengXieService cxService;
	public RefreshTokenTask(OnTaskListener listener, Context context) {
		onTaskListener = listener;
		this.mContext = context;
	}
	
	@Override
	protected ApiResponse<String> doInBackground(Void... params) {
		if(cxService == null) cxService = new ChengXieService();
		return cxService.refreshToken();
	}

	@Override
	protected void onPostExecute(ApiResponse<String> result) {
		if(result != null) {
			// Example: code "200" with a null result goes to onExeFailed; putting the literal
			// first in equals also handles a null code without throwing.
			if(result.getResult() != null && "200".equals(result.getCode())) {
				onTaskListener.onExeSuccess();
			} else {
				onTaskListener.onExeFailed();
			}
		} else {
			// The listener is not called on this path, so only this block does the logout cleanup.
			Toast.makeText(mContext, R.string.toast_login_time_out, Toast.LENGTH_SHORT).show();
			try {
				ChengXieApp.mSharedPreferences.edit().clear().commit();
				ChengXieApp.dbUtils.deleteAll(UserInfo.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
			
			ActivityUtils.openPage(mContext, LoginActivity.class);
		}
	}
}
