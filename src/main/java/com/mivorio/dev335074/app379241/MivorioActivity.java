/*
 * Base of every screen of the app. onCreate applies the theme sent in the "ThemeResourceId" extra,
 * lets the subclass set its content view, and shows the action bar with an Up arrow when the
 * parent screen is reachable. Home, when not handled by the subclass, goes back to the launcher.
 */
package com.mivorio.dev335074.app379241;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.MenuItem;

public abstract class MivorioActivity extends FragmentActivity {

    protected abstract void setContentView();
    protected abstract boolean isToolbarEnabled();
    protected abstract boolean isDetailActivity();
    protected abstract boolean isParentReachable();
    public abstract String[] getParentClassNamesArray();
    protected abstract String getActivityTitleForAnalytics();
    protected abstract String getActivityTypeForAnalytics();

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int themeResId = getIntent().getIntExtra("ThemeResourceId", 0);
        if (themeResId != 0) {
            setTheme(themeResId);
        }
        super.onCreate(savedInstanceState);
        setContentView();

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            if (isToolbarEnabled()) {
                actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
            } else {
                actionBar.hide();
            }
        }
    }

    /** Called when ads may be loaded after the screen has settled; subclasses load theirs. */
    public void onDelayedAdLoad() {
    }

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    protected void setToolbarTitle(String title) {
        setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            Intent launcher = getPackageManager().getLaunchIntentForPackage(getPackageName());
            launcher.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(launcher);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tells whether a screen runs under a theme family: "material" is the family that gives the
     * action bar its primary colour and Up arrow.
     */
    static class ThemeChecker {
        boolean check(Activity activity, String theme) {
            return theme.equals("material")
                    && activity.getTheme().resolveAttribute(android.R.attr.colorPrimary, new TypedValue(), true);
        }
    }
}
