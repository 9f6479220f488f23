/*
 * Sends one page-view log for an action through ChengXieService.pvLog, off the main thread;
 * onPostExecute gets the response and does nothing with it.
 */
package com.renredex.cxbx.impl;

import android.content.Context;
import android.os.AsyncTask;

import com.torviro.mobile.core.models.ApiResponse;
import com.renredex.cxbx.service.ChengXieService;

public class PvLogTask extends AsyncTask<Void, Void, ApiResponse<?>> {
	private ChengXieService cxService;
	private Context mContext;
	private String action;
	public PvLogTask(Context context, String action) {
		this.mContext = context;
		this.action = action;
	}
	
	@Override
	protected ApiResponse<?> doInBackground(Void... params) {
		// The service is created on first use; since each task runs once, every log builds its own
		// service.
		if(cxService == null) cxService = new ChengXieService();
		return cxService.pvLog(action);
	}

	@Override
	protected void onPostExecute(ApiResponse<?> result) {
		
	}
}
