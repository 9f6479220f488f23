package com.torviro.mobile.ui.view;

import android.view.View;

/**
 * Implemented by methods that can be overriden
 * 
 */
public interface EmptyViewMethodAccessor {
	
	public void setEmptyView(View emptyView);
	
	/**
	 * This is a second setter taking the same view, kept separate from setEmptyView above.
	 */
	public void setEmptyViewInternal(View emptyView);
	
}
