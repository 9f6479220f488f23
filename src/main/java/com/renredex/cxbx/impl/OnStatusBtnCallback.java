/*
 * Callback for a status button tap; it passes the row position, the item id and the tapped
 * TextView.
 */
package com.renredex.cxbx.impl;

import android.widget.TextView;

public interface OnStatusBtnCallback {
	void onStatusBtnClick(int position, String id, TextView btn);
}
