/*
 * Each parameter row is a viewer id and a flag that says whether the gallery has a grid. Before
 * each test, open() reaches the viewer the way a user would: through the grid's second cell, which
 * makes start 1, or straight from its start-screen row, which leaves start at 0. The tests check
 * paging through every photo, the caption toggle across pages and recreation, wallpaper and share
 * from the menu and from a long press, the menu without wallpaper, Up with the ad, and receiver
 * cleanup.
 */
package com.WellaFen.bullandro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.Collection;

import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of each photo viewer, opened from the start screen: through its grid's second
 * thumbnail, or straight from the start screen where the gallery has no grid. A viewer joins as one
 * more row.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ViewerTest {
    /**
     * Each test name shows the viewer, for example Gallery170941_Content.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "Gallery{0}_Content")
    public static Collection<Object[]> rows() {
        return Arrays.asList(new Object[][] {
            { "170941", true },
            { "170942", true },
            { "170944", true },
            { "170945", true },
            { "170946", false },
            { "170947", true },
            { "170948", true },
            { "170950", false },
            { "170951", true },
            { "170952", true },
            { "170953", true },
            { "170954", true },
            { "170955", true },
            { "170956", true },
            { "170957", true },
            { "170958", true },
            { "170960", true },
            { "170962", true },
            { "170964", true },
            { "170965", true },
            { "180537", true },
            { "205679", true },
        });
    }

    private final String id;
    private final boolean hasGrid;
    private ActivityController<? extends Activity> controller;
    /**
     * The page the viewer should open at: 1 when reached through the grid's second cell, else 0.
     */
    private int start;

    public ViewerTest(String id, boolean hasGrid) {
        this.id = id;
        this.hasGrid = hasGrid;
    }

    @Before
    public void openFromStart() throws ClassNotFoundException {
        open();
    }

    private void open() throws ClassNotFoundException {
        // Set again here because open() can also be called on its own, as the test that forbids
        // wallpaper does.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        String name = "com.WellaFen.bullandro.Gallery" + id + "_Content";
        Intent intent;
        if (hasGrid) {
            // Opening the grid first also leaves the grid's wallpaper receiver registered, which
            // dropsItsReceiverWhenDestroyed accounts for.
            Activity grid = AppJobs.openGrid(id).get();
            AppJobs.cell(grid, 1).performClick();
            intent = shadowOf(grid).getNextStartedActivity();
            start = 1;
        } else {
            intent = AppJobs.tapStartRow(name);
        }
        // The viewer is built from the started intent, so the index_position the grid sent decides
        // the first page.
        controller = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
        AppJobs.idle();
    }

    private ViewPager pager() {
        return (ViewPager) controller.get().findViewById(R.id.pager);
    }

    private View page(int position) {
        // instantiateItem hands back the pager's existing fragment for a page it has already made,
        // so getView is that page's view; for a page the pager has not made it can be null.
        return ((Fragment) pager().getAdapter().instantiateItem(pager(), position)).getView();
    }

    private String photo(int position) {
        return AppJobs.assetPath(id, AppJobs.array("Gallery" + id + "_photo_files")[position]);
    }

    /** Checks the pages the pager has made: the shown one and its neighbours. */
    private void assertCaptionsShown(boolean shown) {
        int current = pager().getCurrentItem();
        // Covers the current page and one neighbour on each side, clamped to the adapter's range;
        // for example, page 0 of 5 checks pages 0 and 1.
        for (int i = Math.max(0, current - 1); i <= Math.min(pager().getAdapter().getCount() - 1, current + 1); i++) {
            assertEquals(shown, page(i).findViewById(R.id.captions).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void opensAtTheTappedPhotoAndPagesThroughEveryPhoto() {
        assertEquals(start, pager().getCurrentItem());
        String[] titles = AppJobs.array("Gallery" + id + "_photo_titles");
        String[] captions = AppJobs.array("Gallery" + id + "_photo_captions");
        // The pager has one page for each entry of the photo-file array.
        assertEquals(AppJobs.array("Gallery" + id + "_photo_files").length, pager().getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            // Jumps without animation, and idle lets the pager make the page and its neighbours
            // before they are read.
            pager().setCurrentItem(i, false);
            AppJobs.idle();
            View page = page(i);
            assertEquals(titles[i], ((TextView) page.findViewById(R.id.title)).getText().toString());
            assertEquals(captions[i], ((TextView) page.findViewById(R.id.caption)).getText().toString());
            assertEquals(View.VISIBLE, page.findViewById(R.id.captions).getVisibility());
            assertNotNull(((ImageView) page.findViewById(R.id.photo)).getDrawable());
        }
    }

    @Test
    public void captionsToggleOnEveryPageAndSurviveRecreation() {
        // The first toggle hides the captions on every page the pager has made.
        AppJobs.chooseOption(controller.get(), R.id.captions);
        assertCaptionsShown(false);
        // After recreation the captions must still be hidden, so the choice is kept across
        // recreation.
        controller.recreate();
        AppJobs.idle();
        assertCaptionsShown(false);
        // Page 0 may be made only after recreation, so its hidden captions show that new pages
        // follow the same choice.
        pager().setCurrentItem(0, false);
        AppJobs.idle();
        assertEquals(View.GONE, page(0).findViewById(R.id.captions).getVisibility());
        AppJobs.chooseOption(controller.get(), R.id.captions);
        assertCaptionsShown(true);
    }

    @Test
    public void setsThePhotoAsWallpaperFromTheOptionsMenu() throws Exception {
        // The photo shown at the start page is the one expected to be copied.
        AppJobs.checkSetAsWallpaper(controller.get(), () -> AppJobs.chooseOption(controller.get(), R.id.set_as_wallpaper), photo(start));
    }

    @Test
    public void setsThePhotoAsWallpaperFromALongPress() throws Exception {
        AppJobs.checkSetAsWallpaper(controller.get(), () -> AppJobs.longPressChoose(page(start).findViewById(R.id.photo), R.string.photo_context_menu_wallpaper), photo(start));
    }

    @Test
    public void sharesThePhotoFromTheShareIconAndALongPress() throws Exception {
        Toolbar toolbar = (Toolbar) controller.get().findViewById(R.id.toolbar);
        // The share entry must carry an icon in the toolbar.
        assertNotNull(toolbar.getMenu().findItem(R.id.share).getIcon());
        AppJobs.checkShare(controller.get(), () -> AppJobs.chooseOption(controller.get(), R.id.share), photo(start));
        // Two shares run in a row; each checkShare pops the chooser it started, so the second one
        // only sees its own intent.
        AppJobs.checkShare(controller.get(), () -> AppJobs.longPressChoose(page(start).findViewById(R.id.photo), R.string.photo_context_menu_share), photo(start));
    }

    @Test
    public void offersNoWallpaperWhereTheDeviceForbidsIt() throws ClassNotFoundException {
        // The viewer from the setup step was built while wallpaper was still allowed, so the
        // viewer is opened again after the flag is set.
        shadowOf(WallpaperManager.getInstance(AppJobs.app())).setIsSetWallpaperAllowed(false);
        open();
        assertNull(((Toolbar) controller.get().findViewById(R.id.toolbar)).getMenu().findItem(R.id.set_as_wallpaper));
        AppJobs.longPressChoose(page(start).findViewById(R.id.photo), R.string.photo_context_menu_share);
        // The long-press menu must hold only one entry, so the wallpaper entry is left out as
        // well.
        assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
    }

    @Test
    public void upGoesToTheStartScreenAndTheAdShows() {
        AppJobs.checkUpAndAd(controller);
    }

    @Test
    public void dropsItsReceiverWhenDestroyed() {
        // The grid the viewer was opened from keeps its own receiver.
        int others = hasGrid ? 1 : 0;
        // Whether the viewer is reached through a grid or not, destroying it removes exactly its
        // own wallpaper-changed receiver.
        assertEquals(others + 1, AppJobs.wallpaperReceivers());
        controller.pause().stop().destroy();
        assertEquals(others, AppJobs.wallpaperReceivers());
    }
}
