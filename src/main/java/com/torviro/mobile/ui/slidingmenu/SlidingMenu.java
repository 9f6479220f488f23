package com.torviro.mobile.ui.slidingmenu;

/**
 * 侧滑菜单, 由 {@link SlidingActivityBase#getSlidingMenu()} 返回。
 */
public class SlidingMenu {

}
