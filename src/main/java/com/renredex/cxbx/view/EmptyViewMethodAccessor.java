package com.renredex.cxbx.view;

import android.view.View;

/**
 * Allows setting the empty view on wrapped views.
 * 
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Sets the empty view.
	 * 
	 * @param emptyView - Empty View to be used
	 */
	public void setEmptyView(View emptyView);

	/**
	 * Sets the empty view internally.
	 * 
	 * @param emptyView - Empty View to be used
	 */
	public void setEmptyViewInternal(View emptyView);

}
