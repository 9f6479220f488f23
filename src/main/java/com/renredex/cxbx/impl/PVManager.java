/*
 * Logs one page view per call by starting a new PvLogTask for the action.
 */
package com.renredex.cxbx.impl;

import android.content.Context;

public class PVManager {
	public static void send(Context mContext, String action) {
		new PvLogTask(mContext, action).execute();
	}
}
