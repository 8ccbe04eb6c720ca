/*
 * Stand-in for the appcompat-v7 library's ActionBar: the members the app calls, handed on to the
 * platform action bar of the activity.
 */
package android.support.v7.app;

import android.view.LayoutInflater;
import android.view.View;

public class ActionBar {

    private final android.app.ActionBar mActionBar;

    ActionBar(android.app.ActionBar actionBar) {
        mActionBar = actionBar;
    }

    /**
     * Also shows the custom view and hides title and home; the library's setCustomView changes no
     * display options.
     */
    public void setCustomView(int resId) {
        View view = LayoutInflater.from(mActionBar.getThemedContext()).inflate(resId, null);
        mActionBar.setCustomView(view, new android.app.ActionBar.LayoutParams(
                android.app.ActionBar.LayoutParams.MATCH_PARENT, android.app.ActionBar.LayoutParams.MATCH_PARENT));
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
    }

    public View getCustomView() {
        return mActionBar.getCustomView();
    }
}
