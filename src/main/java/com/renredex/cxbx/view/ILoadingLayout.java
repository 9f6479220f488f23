/*
 * Setters that a pull-to-refresh loading header or footer exposes for its labels, icon and
 * typeface, so callers can restyle it without knowing the concrete layout.
 */
package com.renredex.cxbx.view;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public void setLastUpdatedLabel(CharSequence label);

	public void setLoadingDrawable(Drawable drawable);

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);

	/**
     * Sets the Typeface for the Pulltorefresh widget text.
     */
    public void setTextTypeface(Typeface tf);

}
