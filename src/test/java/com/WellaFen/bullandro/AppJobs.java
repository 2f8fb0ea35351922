/*
 * Shared steps and checks for the grid and viewer tests. They build the start screen, tap its
 * rows, open a grid with thumbnail loading run inline, and work toolbar menus and long-press
 * menus, then assert the intents, copied files, toasts, receivers and content-provider cursors
 * that result. Steps that can post work end with idle(), so the main looper has drained before the
 * next assertion. checkSetAsWallpaper runs its cases in a fixed order because each case relies on
 * the shadow state that the one before it left. LegacyMediaStore is registered under the media
 * store authority so the copied photo's path can be inserted and queried.
 */
package com.WellaFen.bullandro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Drives the app as a user would: from the start screen, through long presses and menus.
 */
final class AppJobs {
    /**
     * The permission whose request, rationale and grant the wallpaper flow goes through.
     */
    static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    static Application app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    /**
     * Runs everything queued on the paused main looper; without it, dialogs, broadcasts and
     * results posted by the app would not have happened by the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the start screen's row that opens the given class and returns the intent it starts. */
    static Intent tapStartRow(String className) {
        // setup() takes the activity through create, start and resume, so the gallery list is
        // filled before it is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Assumes the list rows follow the order of main_gallery_classes, so the row is the class
        // name's index in that array.
        int row = Arrays.asList(main.getResources().getStringArray(R.array.main_gallery_classes)).indexOf(className);
        shadowOf((ListView) main.findViewById(R.id.galleries)).performItemClick(row);
        // Pops the intent the click started; it is null when nothing was started.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens the gallery's grid from the start screen, its thumbnails loaded. */
    static ActivityController<? extends Activity> openGrid(String id) throws ClassNotFoundException {
        // Makes AsyncTask work run on the calling thread, so thumbnails load synchronously; it has
        // to be in place before the activity is built.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        String name = "com.WellaFen.bullandro.Gallery" + id;
        // The grid is built from the very intent the start row fired, so whatever that intent
        // carries reaches the grid.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), tapStartRow(name)).setup();
        idle();
        return controller;
    }

    static View cell(Activity grid, int position) {
        // Works only for positions the RecyclerView has laid out; for others
        // findViewHolderForAdapterPosition gives null and reading itemView throws.
        return ((RecyclerView) grid.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** How many receivers wait for the wallpaper-changed broadcast. */
    static int wallpaperReceivers() {
        int count = 0;
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(app()).getRegisteredReceivers()) {
            // Counts only receivers whose filter has the wallpaper-changed action; other
            // registered receivers are ignored.
            if (wrapper.getIntentFilter().hasAction(Intent.ACTION_WALLPAPER_CHANGED)) {
                count++;
            }
        }
        return count;
    }

    /** Picks the entry with the given id from the screen's toolbar menu. */
    static void chooseOption(Activity activity, int itemId) {
        // performIdentifierAction returns false when no menu item has that id, so a missing entry
        // fails here.
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0));
        idle();
    }

    static String[] array(String name) {
        // The array is looked up by name because callers build the name from a gallery id; an
        // unknown name gives identifier 0, and getStringArray then throws
        // Resources.NotFoundException.
        return app().getResources().getStringArray(app().getResources().getIdentifier(name, "array", app().getPackageName()));
    }

    static String assetPath(String id, String file) {
        // For example, id "170941" and file "a.jpg" give
        // "Gallery170941/gallery_703774_656757_170941/a.jpg", the same path as
        // FileAssetProviderTest.ASSET.
        return "Gallery" + id + "/gallery_703774_656757_" + id + "/" + file;
    }

    static byte[] read(java.io.InputStream in) throws IOException {
        // Reads the stream to its end and closes it.
        return FileAssetProviderTest.read(in);
    }

    /** Long-presses the view and picks the context menu entry with the given text. */
    static void longPressChoose(View view, int labelRes) {
        // performLongClick is true only when a long-click listener consumed the press.
        assertTrue(view.performLongClick());
        idle();
        // The context menu is taken to be the latest dialog shown, as a framework AlertDialog.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        String label = app().getString(labelRes);
        for (int i = 0; i < items.getCount(); i++) {
            // Entries are matched by their text, and the first match is clicked.
            if (label.equals(items.getItem(i).toString())) {
                shadowOf(menu).clickOnItem(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + label);
    }

    /**
     * Set as wallpaper: the permission request (with its rationale), the copy to Pictures, the "Set as"
     * chooser, the system picker when no app takes the chooser, and else the direct set with its toast.
     */
    static void checkSetAsWallpaper(Activity activity, Runnable setAsWallpaper, String asset) throws IOException {
        // Registered before the first action so every insert and query the app makes for the copy
        // reaches this provider, which keeps each cursor it hands out.
        LegacyMediaStore store = Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
        ShadowActivity shadow = shadowOf(activity);
        setAsWallpaper.run();
        // First run: the permission is not held, so the app asks for WRITE with request code 2,
        // which Robolectric records and answers by starting the permission activity.
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertArrayEquals(new String[] { WRITE }, request.requestedPermissions);
        assertEquals(2, request.requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
        // A denial must start nothing.
        assertNull(shadow.getNextStartedActivity());

        // With a rationale due, the second run shows the rationale dialog instead of a new
        // request, so the last request is still the same object.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        setAsWallpaper.run();
        assertSame(request, shadow.getLastRequestedPermission());
        android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button asks for the permission again, again with code 2.
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        request = shadow.getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
        assertNull(shadow.getNextStartedActivity());

        // The shadow grants the permission before the granted result arrives, so any permission
        // check the result handler makes passes and the photo is copied.
        shadowOf(app()).grantPermissions(WRITE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
        // The copy lands in Pictures/Black Wallpaper as wallpaper.jpg; a second copy of the same
        // photo is named wallpaper1.jpg because the first name is taken.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Black Wallpaper");
        byte[] photo = read(app().getAssets().open(asset));
        assertArrayEquals(photo, read(new FileInputStream(new File(folder, "wallpaper.jpg"))));
        assertSetAsChooser(shadow.getNextStartedActivity());
        setAsWallpaper.run();
        assertArrayEquals(photo, read(new FileInputStream(new File(folder, "wallpaper1.jpg"))));
        assertSetAsChooser(shadow.getNextStartedActivity());

        // checkActivities(true) makes a start fail when no activity resolves the intent, so the
        // chooser has no taker and the app sets the bitmap through WallpaperManager and starts
        // nothing.
        shadowOf(app()).checkActivities(true);
        setAsWallpaper.run();
        assertNull(shadow.getNextStartedActivity());
        assertNotNull(shadowOf(WallpaperManager.getInstance(app())).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // Two wallpaper-changed broadcasts still give exactly one toast, so a second broadcast
        // after the same set must not toast again.
        app().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        app().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app().getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());

        // Making ACTION_SET_WALLPAPER resolvable gives WallpaperHelper.hasFallback a picker to
        // find, so the next run starts the system picker instead of setting the bitmap directly.
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "system.picker";
        picker.activityInfo.name = "Picker";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
        setAsWallpaper.run();
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadow.getNextStartedActivity().getAction());
        // Four queries are expected, one for each copy: the granted result and the three runs
        // after it. Every cursor the app received must be closed.
        assertEquals(4, store.cursors.size());
        for (Cursor cursor : store.cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    /**
     * The media store as an app that targets SDK 28 sees it, which lets it register a file by its
     * path (Robolectric's own refuses that, as for apps on scoped storage).
     */
    public static final class LegacyMediaStore extends ContentProvider {
        /**
         * The index of a path plus one is its row id, so the first inserted path has id 1.
         */
        private final List<String> paths = new ArrayList<>();
        /**
         * Holds every cursor that query handed out, so checkSetAsWallpaper can check that the app
         * closed them.
         */
        private final List<Cursor> cursors = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media._ID });
            // Expects the file path as the first selection argument and gives one row with that
            // path's id when the path has been inserted, or an empty cursor when it has not.
            if (paths.contains(args[0])) {
                cursor.addRow(new Object[] { paths.indexOf(args[0]) + 1 });
            }
            cursors.add(cursor);
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            // The id is the new list size, so the first insert returns the URI with 1 appended,
            // matching what query reports for that path.
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Asserts a chooser that wraps ACTION_ATTACH_DATA and carries a data URI.
     */
    private static void assertSetAsChooser(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertNotNull(attach.getData());
    }

    /** Share: a chooser of ACTION_SEND image/jpeg whose stream is the provider URI of the photo. */
    static void checkShare(Activity activity, Runnable share, String asset) throws IOException {
        share.run();
        // The share is expected to start a chooser at once, with no permission step.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must be the FileAssetProvider URI of the asset, and reading it through the
        // content resolver must give the asset's exact bytes.
        assertEquals(FileAssetProviderTest.uriOf(asset), stream);
        assertArrayEquals(read(app().getAssets().open(asset)), read(app().getContentResolver().openInputStream(stream)));
    }

    /** Up goes to the start screen, and the ad banner shows once, also after the screen comes back. */
    static void checkUpAndAd(ActivityController<? extends Activity> controller) {
        Activity activity = controller.get();
        LinearLayout ads = (LinearLayout) activity.findViewById(R.id.contentAdLayout);
        // Setup leaves exactly one child, the banner, in the ad layout.
        assertEquals(1, ads.getChildCount());
        // Going through stop and restart must not add a second banner, and must not hide the one
        // already there.
        controller.pause().stop().restart().start().resume();
        assertEquals(1, ads.getChildCount());
        assertNotSame(View.GONE, ads.getChildAt(0).getVisibility());
        // Up must start MainActivity and finish this screen.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        Intent up = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
