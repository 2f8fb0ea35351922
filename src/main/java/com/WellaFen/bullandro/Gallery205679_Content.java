/*
 * Shows the bundled photos in a swipeable full-screen pager, with one fragment for each entry of
 * the photo-files array, and lets the user toggle captions, share the current photo or set it as
 * wallpaper. The pager adapter builds fragments from the files, titles and captions arrays and
 * keeps weak references to them. Page callbacks and the captions menu item push the shared
 * captionsVisible flag into those fragments, and the flag survives recreation through the saved
 * state. Setting a wallpaper first checks storage permission, then copies the asset to Pictures,
 * registers it with the media store and opens a chooser; a receiver shows a success toast while
 * wallpaperPending is set.
 */
package com.WellaFen.bullandro;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.WellaFen.bullandro.ads.AdConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Full-screen pager over the photos listed in R.array.Gallery205679_photo_files, with caption
 * toggling, sharing and set-as-wallpaper. It listens to its own pager's page changes through the
 * OnPageChangeListener callbacks below.
 */
public class Gallery205679_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Shared by every instance of this activity; only isParentReachable consults it.
     */
    private static AndromoActivity.NavigationHelper navHelper = new AndromoActivity.NavigationHelper();

    /**
     * The request code given to requestPermissions and matched again in
     * onRequestPermissionsResult; both request paths use this value.
     */
    private static final int REQUEST_WRITE_STORAGE = 2;

    /**
     * Created in onCreate; the page callbacks and menu handlers dereference it, so they must not
     * run before onCreate.
     */
    PhotoPagerAdapter adapter;

    /**
     * Looked up from R.layout.photo_main in onCreate; its current item is the position used by
     * wallpaper, share and caption actions.
     */
    PhotoViewPager pager;

    /**
     * Set just before the rationale dialog is built, because the dialog's click listener reads
     * this field when the user presses OK.
     */
    private int permissionRequestCode;

    int pendingIndex = -1;
    /**
     * When true, onCreate opens the pager at the "index_position" extra of the launching intent.
     */
    private boolean restoreIndexEnabled = true;

    /**
     * Evaluated once when the activity object is constructed; it hides the wallpaper menu entries
     * and makes setAsWallpaper return at once.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();

    /**
     * Controls both the share context entry and the share action item, and makes createShareIntent
     * return null when false.
     */
    private boolean shareEnabled = true;

    /**
     * Caption state used when no saved state exists; when false, the captions toggle is also
     * removed from the options menu.
     */
    private boolean captionsDefault = true;

    /**
     * The same receiver instance must be passed to registerReceiver in onCreate and to
     * unregisterReceiver in onDestroy.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperSetReceiver();

        /*
         * Used to know when a POST wallpaper save intent is pending
         * so that the success toast can be shown only if necessary.
         */
    private boolean wallpaperPending = false;

    /**
     * The one caption flag for all pages; getItem passes it to newly built fragments and the
     * refresh calls push it to existing ones.
     */
    private boolean captionsVisible;

       /*
        * Instance variable used to store state to determine if
        * captions are visible or not.
        */

    private ImageCache imageCache = null;




    /**
     * Gives the flag its default before onCreate, which may overwrite it from saved state.
     */
    public Gallery205679_Content() {
        captionsVisible = captionsDefault;
    }

    private Uri saveToPictures(int position, boolean isWallpaper) {
        String filename = getPhotoPath(position);
        Uri fileUri = null;

        if(filename != "") {

            Uri originalUri = Uri.parse(filename);
            if (null != originalUri)
            {
                String strFileName = originalUri.getLastPathSegment();
                // The extension keeps its dot, so "sunset.png" gives ".png".
                String ext = strFileName.substring(strFileName.lastIndexOf("."));
                String fileName = strFileName;

                // Wallpaper copies share the base name "wallpaper" and keep the asset's extension;
                // other copies keep the asset's own file name.
                if (isWallpaper)
                {
                    if (null != strFileName && !"".equals(strFileName)) {
                        fileName = "wallpaper";
                        ext = strFileName.substring(strFileName.lastIndexOf("."));
                    } else {
                        fileName = "wallpaper";
                        ext = ".jpg";
                    }
                }
                else
                {
                    if (null == strFileName || "".equals(strFileName))
                    {
                        fileName = "image";
                        ext = ".jpg";
                    }
                }

                File pictures;

                // From API 8 the platform's public Pictures directory is used; on older builds the
                // same location is assembled by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Black Wallpaper");
                } else {
                    pictures = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator +"Black Wallpaper");
                }

                // The mkdirs result is not checked; if the folder cannot be made, the failure
                // shows up as an IOException when the copy opens its output.
                if (!pictures.exists()) {
                    pictures.mkdirs();
                }

                String dir = pictures.getAbsolutePath();

                if (null != dir)
                {
                    dir = uniqueFilePath(dir, fileName, ext);
                }

                if (null != dir)
                {
                    fileUri = Uri.parse(dir);
                }

                File newFile = null;

                if (null != fileUri) {
                    newFile = new File(fileUri.getPath());
                }
                if (newFile != null) {
                    try {
                        // openFd looks the asset up by its path relative to the assets root, the
                        // same path getPhotoPath builds.
                        AssetFileDescriptor fd = this.getResources().getAssets().openFd(filename);

                        copyStream(fd, newFile);

                        // The scan request lets gallery apps, and the MediaStore query in
                        // setAsWallpaper, find the new file.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));

                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }

        }
        return fileUri;
    }

    private static String uniqueFilePath(String aTargetDir, String aFileName,
                                         String aExtension) {
        File file = new File(aTargetDir, aFileName + aExtension);

        for (int i = 1; file.exists(); ++i) {
            file = new File(aTargetDir, aFileName + i + aExtension);
        }

        return "file://" + aTargetDir + File.separator + file.getName();
    }

    /**
     * If write access is already granted, the wallpaper is set at once for the current page.
     * Otherwise the permission is requested, after a rationale dialog when the system asks for
     * one, and the wallpaper is set later in onRequestPermissionsResult if access is granted.
     * Cancelling the dialog or denying access ends the action with nothing else done.
     */
    private void ensureStoragePermission() {
        permissionRequestCode = REQUEST_WRITE_STORAGE;

        // Get the storage permission state
        int permissionState = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(permissionState != PackageManager.PERMISSION_GRANTED) {

            // Should the app show UI addressing the need for the permission?
            if(ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                String message = getString(R.string.file_save_permission_request);

                DialogInterface.OnClickListener onClickListener =
                        new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog,
                                                      int button) {
                                // Both buttons share this listener; only the positive one goes on
                                // to request the permission.
                                if(button == DialogInterface.BUTTON_POSITIVE) {
                                    // Request permission, only if user acknowledges...
                                    ActivityCompat.requestPermissions(
                                            Gallery205679_Content.this,
                                            new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            permissionRequestCode);
                                }
                            }
                        };
                android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this).
                        setMessage(message).
                        setPositiveButton(android.R.string.ok, onClickListener).
                        setNegativeButton(android.R.string.cancel, onClickListener). // don't differentiate between cancel and ok
                        create()
                        ;
                dialog.show();

            } else {

                // Passes the constant directly; it equals permissionRequestCode, so
                // onRequestPermissionsResult matches either path.
                ActivityCompat.requestPermissions(this,
                                                  new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                  REQUEST_WRITE_STORAGE);
            }

        } else {

            setAsWallpaper(pager.getCurrentItem());

        }
    }

    /**
     * Updates caption visibility on one page if the index is in range. Out-of-range indexes, such
     * as position + 1 on the last page, are ignored. instantiateItem returns the existing fragment, or
     * creates it when none exists.
     */
    private void refreshFragment(int position, boolean showCaptions, boolean smooth) {
        // Calling instantiateItem here also replaces the adapter's weak reference for this
        // position with the fragment it returns.
        if (position >= 0 && position < adapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) adapter.instantiateItem(pager, position);
            if (null != fragment) {
                fragment.setCaptionVisible(showCaptions, smooth);
            }
        }
    }

    /**
     * Copies the descriptor's stream to the file through an 8 KB buffer until read returns -1.
     * Both streams are closed in finally, input first. Any IOException is printed and then
     * rethrown to the caller.
     */
    static private void copyStream(AssetFileDescriptor src, File dst)
            throws IOException {

        InputStream in = null;
        OutputStream out = null;

        try {

            byte[] buf = new byte[8192];
            int len;
            in = new BufferedInputStream(src.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));

            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (null != in)
                {
                    in.close();
                }
                if (null != out)
                {
                    out.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Returns null when sharing is off or the position has no asset. Otherwise it returns a
     * chooser around an ACTION_SEND image/jpeg intent whose stream is a content Uri made of the
     * provider authority plus the asset path. For example, files[0] = "a.jpg" gives
     * ".../FileAssetProvider/Gallery205679/gallery_703774_656757_205679/a.jpg".
     */
    private Intent createShareIntent(int position) {

        Intent shareIntent = null;

        if (shareEnabled) {
            shareIntent = null;

            if (shareEnabled) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");

                String filename = getPhotoPath(position);
                if(filename != "") {
                    Uri fileUri = Uri.parse("content://com.WellaFen.bullandro.provider.FileAssetProvider/" + filename);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                } else {
                    shareIntent = null;
                }

            }

            if (shareIntent != null) {
                shareIntent = Intent.createChooser(
                        shareIntent, getString(R.string.share_using));
            }
        }

        return shareIntent;
    }

    /**
     * Maps a pager position to an asset path under the fixed gallery folder, or to "" when the
     * position is out of range or its entry is empty. With files {"a.jpg","b.jpg","c.jpg"},
     * position 2 gives ".../c.jpg" and position 3 gives "".
     */
    private String getPhotoPath(int position) {
        String[] files = getResources().getStringArray(R.array.Gallery205679_photo_files);

        String filename = "";
        String folder = "Gallery205679/gallery_703774_656757_205679/";

        if(position >= 0 && position < files.length && !"".equals(files[position])) {
            filename = folder + files[position];
        }

        return filename;
    }

    /**
     * Sets the photo as wallpaper in one of two ways. Below API 9, when no chooser is supported,
     * the asset is streamed straight into WallpaperManager. Otherwise the asset is copied to
     * Pictures, a MediaStore content Uri is found or inserted, and an ATTACH_DATA chooser is
     * started. If no activity can take that chooser, WallpaperHelper's fallback is used, or
     * failing that the direct WallpaperManager route.
     */
    private void setAsWallpaper(int position) {
        if (!wallpaperEnabled) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsChooser()) {

            // On older Android versions the photo is set directly through the WallpaperManager.

            if (wallpaperEnabled) {

                String filename = getPhotoPath(position);
                if(filename != "") {
                    // The labeled block lets the success path leave right after setStream; on
                    // IOException the catch resets the flag and shows a failure toast.
                    manager:
                    {
                        try {
                            // Set before setStream so that the WALLPAPER_CHANGED broadcast which
                            // follows produces the success toast. It is reset on failure so that a
                            // later unrelated wallpaper change does not show it.
                            wallpaperPending = true;
                            InputStream data = this.getResources().getAssets().open(filename);

                            WallpaperManager manager = WallpaperManager.getInstance(this);
                            manager.setStream(data);
                            data.close();

                            // FIXME: Call analytics
                            getActivityTitleForAnalytics();

                            break manager;

                        } catch (IOException ex) {
                            wallpaperPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            return;
        }

        if (wallpaperEnabled) {
            String filename = getPhotoPath(position);
            if(filename != "") {
                // wallpaperEnabled is true on this path, so the copy is saved under the
                // "wallpaper" base name.
                Uri image = saveToPictures(position, wallpaperEnabled);
                File imageFile = new File(image.getPath());
                String imagePath = imageFile.getAbsolutePath();

                String[] cols = { MediaStore.Images.Media._ID };
                ContentResolver cr = this.getContentResolver();
                // Looks for an existing MediaStore row whose DATA column equals the copied file's
                // absolute path, so a row already indexed is reused.
                Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cols, MediaStore.Images.Media.DATA + "=? ", new String[] { imagePath }, null);

                Uri resultUri = null;

                if (cursor != null && cursor.moveToFirst()) {
                    int imageID = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));

                    resultUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageID));
                } else {
                    // If the scan has not indexed the file yet, a row pointing at it is inserted
                    // so there is a content Uri to hand to other apps.
                    if (imageFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, imagePath);
                        resultUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                }

                if (cursor != null) cursor.close();
                if (resultUri != null) {

                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(resultUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // Adds NEW_TASK so the chooser starts as a new task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // FIXME: Call analytics
                    getActivityTitleForAnalytics();

                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException e) {
                        // Reached only when starting the chooser throws ActivityNotFoundException.
                        if (WallpaperHelper.hasFallback()) {
                            WallpaperHelper.showFallback(this);
                        } else {

                            try {
                                if (filename != "") {
                                    try {
                                        wallpaperPending = true;
                                        InputStream data = this.getResources().getAssets().open(filename);

                                        WallpaperManager manager = WallpaperManager.getInstance(this);
                                        manager.setStream(data);
                                        data.close();

                                        // FIXME: Call analytics
                                        getActivityTitleForAnalytics();

                                    } catch (IOException ex) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException eEx) {

                            }
                        }
                    }
                }
            }
        }

    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * While dragging, both the page at position and the next one can be on screen, so both get the
     * current flag without animation; on the last page refreshFragment ignores position + 1.
     */
    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
        refreshFragment(position, captionsVisible, false);
        refreshFragment(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        pager.activeView = null;
        // The newly selected page is synced without animation, in case the flag changed while it
        // was off screen.
        refreshFragment(position, captionsVisible, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery205679_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Swaps the two unpinned detail styles for their pinned versions; any other style from the
     * superclass is returned unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {

        int superResId = super.getDetailOverridesResId();

        if (superResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }

        if (superResId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }

        return superResId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // The parent check goes through the shared helper with the "material" argument.
        return navHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Dispatches on the group ids that onCreateContextMenu assigns: 1 for wallpaper and 3 for
     * share. Group 0 and unknown groups go to the superclass. Groups 1 to 3 are consumed,
     * including group 2, which does nothing.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = pager.getCurrentItem();

        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 0:

                return super.onContextItemSelected(item);

            case 1: {

                if (wallpaperEnabled) {
                    ensureStoragePermission();
                }
                break;
            }
            case 2: {
                break;
            }
            case 3: {
                if (shareEnabled) {
                    Intent shareIntent = createShareIntent(position);
                    if (shareIntent != null) {

                        startActivity(shareIntent);

                    }
                }
                break;
            }
            default: {
                return super.onContextItemSelected(item);
            }
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery205679_activity_title);

            /*
             * Restore the captions visible flag saved before the activity
             * was recreated.
             */
        captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault;

            /*
             * Capture an image cache reference which the pager adapter
             * needs to create its fragments.
             */
        imageCache = ImageCache.getInstance(this);

            /*
             * Register the broadcast receiver to handle the system action of wallpaper
             * change which will make our implementation notify the user with a Toast
             * message.
             */
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with the unregisterReceiver call in onDestroy.
        this.registerReceiver(wallpaperChangedReceiver, intentFilter);

            /*
             * Add the PageAdapter that will be responsible for providing the fragment
             * to the pager as required.
             */
        adapter = new PhotoPagerAdapter(this.getSupportFragmentManager());

            /*
             * The adapter is set before the current item, so the sequence of events
             * is 1) instantiate and set the adapter, then 2) set the desired photo
             * index position with pager.setCurrentItem(WHATEVER, FALSE).
             */

        pager = (PhotoViewPager) this.findViewById(R.id.pager);
            /*
             * Page margin of 16 density independent pixels, converted to pixels
             * with the applyDimension method.
             */
        pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));

        // The adapter must be set before setCurrentItem below, or there are no pages to move to.
        pager.setAdapter(adapter);

        // The activity is its own listener, so onPageScrolled and onPageSelected keep the captions
        // of visible pages in step with the flag.
        pager.setOnPageChangeListener(this);

        if (restoreIndexEnabled) {

            int photoNumber = -1;
            Bundle extras = getIntent().getExtras();

            if (extras != null) {
                // A missing extra gives -1, which leaves the pager on its first page.
                photoNumber = extras.getInt("index_position", -1);
            }

            if (photoNumber != -1) {
                // Passing false jumps to the photo without the scroll animation.
                pager.setCurrentItem(photoNumber, false);
            }
        }

        // Loads the content ad into the layout's ad container.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);

    }

    /**
     * The group ids 1 and 3 are what onContextItemSelected switches on; item ids are all 0, so the
     * group alone picks the action.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        if (shareEnabled)
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    /**
     * Inflates the viewer menu, removes the captions and wallpaper items when their flags are off,
     * and adds a share action shown in the toolbar when sharing is on.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if(null != menu) {
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if(shareEnabled)
        {
            // Added in group 0 with id R.id.share, so onOptionsItemSelected's share case handles
            // it.
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);

            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Reloads the content ad into the same container that onCreate uses.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    /**
     * Unregisters the wallpaper receiver registered in onCreate, so it stops receiving broadcasts
     * after this activity is destroyed.
     */
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.wallpaperChangedReceiver);
    }

    /**
     * Handles the toolbar items: wallpaper goes through the permission check, captions flips the
     * shared flag and updates live pages, and share starts the chooser for the current page. Any
     * other item is left to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean consumed;

        switch(item.getItemId()) {
            case R.id.set_as_wallpaper: {

                ensureStoragePermission();

                consumed = true;
                break;

            }
            case R.id.captions: {

                int current;

                // This flips the flag. The current page animates, while other cached
                // pages change instantly; pages created later read the field in getItem.
                captionsVisible = !captionsVisible;
                current = pager.getCurrentItem();
                refreshFragment(current, captionsVisible, true);

                // Only positions whose weak reference still holds a fragment are updated;
                // destroyed or collected pages are skipped, and the current page is skipped
                // because it was animated above.
                for(int i = 0; i < adapter.getCount(); ++i) {
                    Fragment fragment = null;
                    WeakReference<Fragment> weakRef = adapter.fragmentRefs.get(i);
                    if (weakRef != null) {
                        fragment = weakRef.get();
                    }
                    PhotoViewerFragment pageFragment = (PhotoViewerFragment)fragment;

                    if(i != current && pageFragment != null) {
                        pageFragment.setCaptionVisible(captionsVisible, false);
                    }
                }

                consumed = true;
                break;
            }
            case R.id.share: {

                // Builds the share chooser for the page on screen.
                Intent share = createShareIntent(pager.getCurrentItem());
                startActivity(share);

                consumed = true;
                break;
            }
            default: {
                consumed = super.onOptionsItemSelected(item);
            }
        }

        return consumed;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The wallpaper is set only when the first result is a grant; a denial ends the action
     * silently. Other request codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        if(requestCode == REQUEST_WRITE_STORAGE) {
            if((grantResults.length > 0) &&
                    (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                // Storage permission was granted
                setAsWallpaper(pager.getCurrentItem());

            }
        } else {

            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }

    }

    /**
     * Runs after onCreate and reads the flag again; here the fallback is captionsDefault, while
     * onCreate's read falls back to true.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {

                /*
                 * Restore the captions visible flag.
                 */
            captionsVisible = savedInstanceState.getBoolean("CaptionState", captionsDefault);

        }

        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Stores the flag under "CaptionState", the key that both onCreate and onRestoreInstanceState
     * read.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {

                /*
                 * Save the captions visible flag.
                 */
            outState.putBoolean("CaptionState", captionsVisible);


        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onStop() {
        super.onStop();


    }

    /**
     * The photo_main layout supplies the R.id.pager and R.id.contentAdLayout views that onCreate
     * looks up.
     */
    @Override
    protected void setContentView() {
        this.setContentView(R.layout.photo_main);
    }

    /**
     * A state-saving pager adapter that builds one PhotoViewerFragment per photo and keeps weak
     * references to the live ones, so the activity can update their captions without keeping them
     * in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Keyed by page position. Entries are cleared, not removed, when a page is destroyed, so a
         * lookup can return a reference whose get() is null.
         */
        Map<Integer, WeakReference<Fragment> > fragmentRefs = new HashMap<Integer, WeakReference<Fragment> >();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // Call super, then clear the cached reference
        // to the destroyed fragment.
        @Override
        public final void destroyItem(ViewGroup container,
                                      int position,
                                      Object object) {
            // Once the superclass has destroyed the page, its cached reference is cleared so the
            // caption loop skips it.
            super.destroyItem(container, position, object);

            WeakReference<Fragment> weakRef = fragmentRefs.get(position);
            if (weakRef != null) {
                weakRef.clear();
            }
        }

        @Override
        public final int getCount() {
            // The page count is the length of the files array, reread on each call; the titles and
            // captions arrays are indexed by the same position, so they need at least as many
            // entries.
            return getResources().
                    getStringArray(R.array.Gallery205679_photo_files).
                    length;
        }

        @Override
        public final Fragment getItem(int position) {

            // Builds a fragment from the asset path, the title and caption at this position, the
            // current caption flag and the shared image cache; it returns null if resources or any
            // array is missing.
            Resources r = getResources();
            if(null == r) {
                return null;
            } else {
                String path;
                String[] files = r.getStringArray(R.array.Gallery205679_photo_files);
                String[] titles = r.getStringArray(R.array.Gallery205679_photo_titles);
                String[] captions = r.getStringArray(R.array.Gallery205679_photo_captions);

                if(null == files || null == titles || null == captions) {
                    return null;
                }
                path = "Gallery205679/gallery_703774_656757_205679/" + files[position];
                return PhotoViewerFragment.newInstance(
                        path,
                        titles[position],
                        captions[position],
                        captionsVisible,
                        imageCache);
            }
        }

        // Return the fragment created by super to the pager, and keep
        // a weak reference to it so that it can be updated later.
        @Override
        public final Object instantiateItem(ViewGroup container,
                                            int position) {

            // The superclass returns the fragment already added for this position, or calls
            // getItem to make one.
            Object refreshed = super.instantiateItem(container, position);

            if (null != refreshed) {
                PhotoViewerFragment refreshedInContainer =
                        (PhotoViewerFragment)refreshed;

                WeakReference<Fragment> weakRef = fragmentRefs.get(position);
                if (weakRef != null) {
                    weakRef.clear();
                }
                // Replaces any older reference, so the map holds the fragment the pager is showing
                // now.
                fragmentRefs.put(position, new WeakReference<Fragment>(refreshedInContainer));
            }

            return refreshed;
        }

    }

    /**
     * Listens for ACTION_WALLPAPER_CHANGED. It shows the success toast only while this activity
     * has a wallpaper change pending, then resets the flag so each request gives at most one
     * toast.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {

        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
