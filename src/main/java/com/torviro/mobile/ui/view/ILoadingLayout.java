package com.torviro.mobile.ui.view;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Interface that defines that a View can be used as a header/footer for an
 * AdapterView.
 *
 */
public interface ILoadingLayout {

    /**
     * Allows you to set the loading drawable to use.
     *
     * @param drawable - Drawable to display.
     */
    public void setLoadingDrawable(Drawable drawable);

    /**
     * Set the text that is displayed when the header/footer is in it's normal
     * state, which tells the user that this View can be pulled. For Headers in
     * Pull to Refresh, the default is "Pull Down To Refresh".
     *
     * @param pullLabel - Label to display
     */
    public void setPullLabel(CharSequence pullLabel);

    /**
     * Set the text that is displayed when the header/footer is showing that the
     * Store is Refreshing data. For Headers in Pull to Refresh, this is
     * 'Loading...'
     *
     * @param refreshingLabel - Label to display
     */
    public void setRefreshingLabel(CharSequence refreshingLabel);

    /**
     * Set the text that is displayed when header/footer can be pulled to
     * refresh.For Headers in Pull to Refresh, this will be 'Release To
     * Refresh'. If overscroll is disabled then the label will be
     * 'release to refresh' because the release is detected in the view.
     *
     * @param releaseLabel - Label to display
     */
    public void setReleaseLabel(CharSequence releaseLabel);

    /**
     * Set the last updated refresh content.
     *
     * @param label
     */
    public void setLastUpdatedLabel(CharSequence label);

    /**
     * Set Text appearance
     *
     * @param tf
     */
    public void setTextTypeface(Typeface tf);

}
