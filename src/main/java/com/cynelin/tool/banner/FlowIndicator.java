package com.cynelin.tool.banner;

/**
 * All classes,we need known pagenumbers and position to change UI,are called
 * following for "indicator.",is implmentations of this.
 *
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {
    /**
     * Bind the viewflow to the indicator. This needs to be called before using
     * the indicator
     * @param view
     */
    void setViewFlow(ViewFlow view);

    /**
     * @param h horizontal position
     * @param v vertical position
     * @param oldh last horizontal position
     * @param oldv last vertical position
     */
    void onScrolled(int h, int v, int oldh, int oldv);
}
