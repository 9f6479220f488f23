/*
 * Acts on the outcome of a token refresh. On success it runs the AsyncTask it was given. On
 * failure it shows a timeout toast, clears saved login state and opens LoginActivity.
 */
package com.renredex.cxbx.impl;

import android.content.Context;
import android.os.AsyncTask;

import com.lidroid.xutils.exception.DbException;
import com.torviro.mobile.helper.ToastUtils;
import com.renredex.cxbx.ChengXieApp;
import com.renredex.cxbx.R;
import com.renredex.cxbx.activity.LoginActivity;
import com.renredex.cxbx.helper.ActivityUtils;
import com.renredex.cxbx.model.UserInfo;

public class OnTokenTimeOutListener implements OnTaskListener {

	private Context mContext;
	private AsyncTask<Void, Void, ?> mTask;
	public OnTokenTimeOutListener(Context context, AsyncTask<Void, Void, ?> task) {
		this.mContext = context;
		this.mTask = task;
	}
	@Override
	public void onExeSuccess() {
		// An AsyncTask can run only once, so a second success call on the same listener throws
		// IllegalStateException.
		mTask.execute();
	}

	@Override
	public void onExeFailed() {
		ToastUtils.showShort(mContext, R.string.toast_login_time_out);
		try {
			// commit writes the cleared preferences before the UserInfo rows are deleted; a
			// DbException is only printed, and the login page opens either way.
			ChengXieApp.mSharedPreferences.edit().clear().commit();
			ChengXieApp.dbUtils.deleteAll(UserInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		ActivityUtils.openPage(mContext, LoginActivity.class);
	}

}
