/*
 * Sets up every screen the same way: onCreate applies the detail style, builds the content through
 * a subclass hook, tints the status bar and installs the toolbar with an Up arrow. Up reopens the
 * first listed parent class and finishes this screen, while the abstract hooks decide each step.
 */
package com.WellaFen.bullandro;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;

/**
 * Base of every screen: sets the content view, the toolbar with its title and Up arrow, the detail
 * style, and logs each screen shown.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Tells whether an activity shows the Up arrow to its parent.
     */
    public static class NavigationHelper {
        public boolean isParentReachable(AndromoActivity activity, String style) {
            final String[] parents = activity.getParentClassNamesArray();
            // A null or empty parents array returns false, so a subclass that delegates here shows
            // no Up arrow without a parent to open.
            return "material".equals(style) && parents != null && parents.length > 0;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The overlay must go on before super.onCreate and setContentView so that inflated views
        // pick up the detail style.
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();
        // setStatusBarColor exists only from Lollipop, and subclasses that handle window color
        // themselves skip this step.
        if (!getHandleCustomWindowColor() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final TypedValue color = new TypedValue();
            // If the theme lacks colorPrimaryDark, the status bar keeps its color.
            if (getTheme().resolveAttribute(R.attr.colorPrimaryDark, color, true)) {
                getWindow().setStatusBarColor(color.data);
            }
        }
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (isToolbarEnabled() && toolbar != null) {
            setSupportActionBar(toolbar);
            final ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs only when a stopped screen comes back, so the ad hook fires on return and
        // not on first start.
        onDelayedAdLoad();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("Analytics", getActivityTypeForAnalytics() + ": " + getActivityTitleForAnalytics());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            try {
                // Only the first parent class is used, and CLEAR_TOP drops screens stacked above
                // it. A class that can't be loaded returns false without reaching super.
                final Intent intent = new Intent(this, Class.forName(getParentClassNamesArray()[0]));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return true;
            } catch (ClassNotFoundException e) {
                return false;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void setToolbarTitle(int resId) {
        setTitle(resId);
    }

    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    public void onDelayedAdLoad() {
    }

    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected abstract boolean isParentReachable();

    protected abstract boolean isDetailActivity();

    public abstract String[] getParentClassNamesArray();
}
