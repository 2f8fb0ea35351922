/*
 * Fills a list with titles from one string array. A tap looks up the class name at the same
 * position in a parallel array, loads that class by name and starts it through ActivityLauncher.
 * The remaining overrides give fixed answers for analytics, toolbar and navigation.
 */
package com.WellaFen.bullandro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The start screen: lists the galleries by title and opens the one tapped.
 */
public class MainActivity extends AndromoActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ListView galleries = (ListView) findViewById(R.id.galleries);
        // The titles' order must match main_gallery_classes, and that array needs at least as many
        // entries as there are titles.
        galleries.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.main_gallery_titles)));
        galleries.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The position chosen in the list indexes the class-name array directly.
            ActivityLauncher.launch(this, new Intent(this, Class.forName(getResources().getStringArray(R.array.main_gallery_classes)[position])));
        } catch (ClassNotFoundException e) {
        }
    }

    /**
     * Supplies the layout that holds the list with the galleries id.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // For analytics, the screen is reported under the app's name with the type "Main".
        return getString(R.string.app_name);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Main";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        // Returning false leaves the window colours as the theme sets them.
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // The start screen reports no parent to navigate to, so its list of parent class names is
        // empty.
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return new String[0];
    }
}
