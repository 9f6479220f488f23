/*
 * Two no-argument callbacks that report a task's outcome; RefreshTokenTask calls exactly one of
 * them for each non-null response.
 */
package com.renredex.cxbx.impl;

public interface OnTaskListener {
	public void onExeSuccess();

	public void onExeFailed();
}
