/*
 * Each parameter row is one gallery id. Before each test, the grid for that id is opened from the
 * start screen with its thumbnails loaded. The tests then check the thumbnail count and size,
 * tapping into the viewer, the long-press wallpaper and share jobs, Up with the ad, and cleanup on
 * destroy. The wallpaper, share and Up checks are run by AppJobs on the second cell, using that
 * cell's asset as the expected photo.
 */
package com.WellaFen.bullandro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collection;

/**
 * The jobs of each photo grid, opened from the start screen. A gallery joins as one more row.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GridTest {
    /**
     * Each test name shows its gallery, for example Gallery170941.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "Gallery{0}")
    public static Collection<Object[]> rows() {
        return Arrays.asList(new Object[][] {
            { "170941" },
            { "170942" },
            { "170944" },
            { "170945" },
            { "170947" },
            { "170948" },
            { "170951" },
            { "170952" },
            { "170953" },
            { "170954" },
            { "170955" },
            { "170956" },
            { "170957" },
            { "170958" },
            { "170960" },
            { "170962" },
            { "170964" },
            { "170965" },
            { "180537" },
            { "205679" },
        });
    }

    private final String id;
    private ActivityController<? extends Activity> controller;
    private Activity grid;
    private RecyclerView recycler;

    public GridTest(String id) {
        this.id = id;
    }

    @Before
    public void openFromStart() throws ClassNotFoundException {
        // Runs before every test, so each one starts from a freshly opened grid.
        controller = AppJobs.openGrid(id);
        grid = controller.get();
        recycler = (RecyclerView) grid.findViewById(R.id.recycler);
    }

    private View cell(int position) {
        return AppJobs.cell(grid, position);
    }

    private String photo(int position) {
        // Maps a position to its entry in the gallery's _photo_files array and turns that entry
        // into an asset path.
        return AppJobs.assetPath(id, AppJobs.array("Gallery" + id + "_photo_files")[position]);
    }

    @Test
    public void showsAThumbnailPerIndexFile() {
        String[] index = AppJobs.array("Gallery" + id + "_photo_index_files");
        // There is one grid cell for each entry of the index-file array, not of the photo-file
        // array.
        assertEquals(index.length, recycler.getAdapter().getItemCount());
        // The display is 320 px wide and 470 px high: a third of the shorter side is 106 px, which
        // leaves a remainder, so there are 4 columns of 80 px, 4 dp (4 px) apart.
        assertEquals(4, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        Rect offsets = new Rect();
        // The first item decoration's offsets for cell 0 must add up to the 4 px gap between
        // columns.
        recycler.getItemDecorationAt(0).getItemOffsets(offsets, cell(0), recycler, new RecyclerView.State());
        assertEquals(4, offsets.left + offsets.right);
        for (int i = 0; i < index.length; i++) {
            // Each cell has to be laid out for AppJobs.cell to reach it, so the check assumes
            // every index entry fits on the 320 by 470 px screen.
            ImageView thumbnail = (ImageView) cell(i).findViewById(R.id.thumbnail);
            assertEquals(80, thumbnail.getLayoutParams().width);
            assertEquals(80, thumbnail.getLayoutParams().height);
            assertNotNull(thumbnail.getDrawable());
            assertNull(thumbnail.getTag());
        }
    }

    @Test
    public void tapOpensTheViewerAtThatPhoto() {
        // Position 1, the second cell, has to open the gallery's _Content viewer with
        // index_position 1.
        cell(1).performClick();
        Intent viewer = shadowOf(grid).getNextStartedActivity();
        assertEquals("com.WellaFen.bullandro.Gallery" + id + "_Content", viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("index_position", -1));
    }

    @Test
    public void setsThePhotoAsWallpaperFromTheLongPressMenu() throws Exception {
        AppJobs.checkSetAsWallpaper(grid, () -> AppJobs.longPressChoose(cell(1), R.string.photo_context_menu_wallpaper), photo(1));
    }

    @Test
    public void sharesThePhotoFromTheLongPressMenu() throws Exception {
        AppJobs.checkShare(grid, () -> AppJobs.longPressChoose(cell(1), R.string.photo_context_menu_share), photo(1));
    }

    @Test
    public void upGoesToTheStartScreenAndTheAdShows() {
        AppJobs.checkUpAndAd(controller);
    }

    @Test
    public void dropsTheAdapterAndTheReceiverWhenDestroyed() {
        assertNotNull(recycler.getAdapter());
        // The open grid registers exactly one wallpaper-changed receiver; destroying it must
        // remove that receiver and clear the adapter.
        assertEquals(1, AppJobs.wallpaperReceivers());
        controller.pause().stop().destroy();
        assertNull(recycler.getAdapter());
        assertEquals(0, AppJobs.wallpaperReceivers());
    }
}
