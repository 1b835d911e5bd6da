package com.elretro.shouyouxia.customview.PullToRefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Interface which defines the Loading Layout. This allows modification of a
 * Layout before it is used in the View.
 */
public interface ILoadingLayout {

    /**
     * Hook allowing you to change the Label that is used when the user is
     * pulling but has not pulled far enough so that when they release it will
     * initiate a refresh.
     * 
     * @param pullLabel - CharSequence to display
     */
    public void setPullLabel(CharSequence pullLabel);

    /**
     * Hook allowing you to change the Label that is used when the user has
     * pulled far enough so that when they release it will initiate a refresh.
     * 
     * @param releaseLabel - CharSequence to display
     */
    public void setReleaseLabel(CharSequence releaseLabel);

    /**
     * Hook allowing you to change the Label that is used when the Layout is is
     * currently refreshing. This is usually displayed below the Progress
     * Spinner.
     * 
     * @param refreshingLabel - CharSequence to display
     */
    public void setRefreshingLabel(CharSequence refreshingLabel);

    /**
     * Hook allowing you to change the label that is used as the "Last Updated"
     * text. E.g. "Updated 2 hours ago".
     * 
     * @param label - CharSequence to display
     */
    public void setLastUpdatedLabel(CharSequence label);

    /**
     * Hook allowing you to set a custom Drawable art to the ImageView in the
     * Loading Layout. When calling, you should make sure to call
     * {@link ImageView#setImageDrawable(Drawable) setImageDrawable(...)} on the
     * ImageView and make sure the Drawable is ready to be animated.
     * 
     * @param imageDrawable - Custom Drawable to use.
     */
    public void setLoadingDrawable(Drawable imageDrawable);

    /**
     * Sets the Typeface for the label text set through the hooks above: the pull, release,
     * refreshing and last-updated labels.
     */
    public void setTextTypeface(Typeface tf);
}
