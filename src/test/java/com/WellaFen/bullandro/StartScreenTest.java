/*
 * For every row of the start screen, checks that the list shows the row's title, that tapping it
 * starts the class named at the same index of main_gallery_classes, and that the started screen
 * takes that title. It also checks that the start screen offers no Up button.
 */
package com.WellaFen.bullandro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    @Test
    public void listsTheGalleriesAndOpensTheOneTapped() throws ClassNotFoundException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] classes = main.getResources().getStringArray(R.array.main_gallery_classes);
        String[] titles = main.getResources().getStringArray(R.array.main_gallery_titles);
        ListView list = (ListView) main.findViewById(R.id.galleries);
        assertEquals(classes.length, list.getAdapter().getCount());
        // Masking with DISPLAY_HOME_AS_UP gives 0 only when the start screen shows no Up arrow.
        assertEquals(0, main.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        for (int i = 0; i < classes.length; i++) {
            assertEquals(titles[i], list.getAdapter().getItem(i));
            shadowOf(list).performItemClick(i);
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(classes[i], opened.getComponent().getClassName());
            // Each gallery is built from the intent the tap started, so its title comes from what
            // the start screen sent.
            Activity gallery = Robolectric.buildActivity(Class.forName(classes[i]).asSubclass(Activity.class), opened).setup().get();
            assertEquals(titles[i], gallery.getTitle().toString());
        }
    }
}
