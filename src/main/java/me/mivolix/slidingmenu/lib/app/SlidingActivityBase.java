/*
 * Declares, without implementing them, the calls an activity offers for a sliding menu: setting
 * the view behind the content, getting the SlidingMenu, and switching between content and menus.
 */
package me.mivolix.slidingmenu.lib.app;

import android.view.View;
import android.view.ViewGroup;

import me.mivolix.slidingmenu.lib.SlidingMenu;

public interface SlidingActivityBase {

	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

	public void setBehindContentView(int layoutResID);

	public void setBehindContentView(View view);

	public SlidingMenu getSlidingMenu();

	public void toggle();

	public void showContent();

	public void showMenu();

	public void showSecondaryMenu();

	public void setSlidingActionBarEnabled(boolean enabled);

}
