/*
 * Shows a swipeable gallery of photos bundled as assets, one PhotoViewerFragment per page, with
 * caption toggling, sharing and setting a photo as wallpaper. PhotoPagerAdapter builds each page
 * from three parallel string arrays (files, titles, captions) by position, and keeps weak
 * references to live fragments so a caption change can reach every page that exists. Page-change
 * callbacks and the options menu call updateFragmentState so the shared captionsVisible flag stays
 * in step across pages; the flag survives recreation under CAPTION_STATE_KEY. Wallpaper requests
 * pass through ensureStoragePermission, then setAsWallpaper either streams the asset to
 * WallpaperManager or copies it to the public pictures folder, registers it in MediaStore and
 * opens an ACTION_ATTACH_DATA chooser. wallpaperPending links the direct path to
 * WallpaperSetReceiver, which shows a success toast on the next wallpaper-changed broadcast.
 */
package com.WellaFen.bullandro;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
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

public class Gallery170953_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so one helper is shared by every instance of this activity; isParentReachable
     * consults it with the "material" style name.
     */
    private static AndromoActivity.NavigationHelper navigationHelper =
            new AndromoActivity.NavigationHelper();

    /**
     * When true, onCreate opens the pager at the index passed in the launching intent instead of
     * the first photo.
     */
    private boolean applyIndexExtra = true;

    /**
     * Computed once per instance; when false the wallpaper context item and options item are left
     * out and setAsWallpaper does nothing.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();

    private boolean shareEnabled = true;

    /**
     * Caption state used when there is no saved state; when false the captions toggle is also
     * removed from the options menu.
     */
    private boolean defaultCaptions = true;

    PhotoViewPager viewPager;

    PhotoPagerAdapter pagerAdapter;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired across
     * the activity lifetime.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperSetReceiver();
    /**
     * Set true just before a direct WallpaperManager set and cleared by the receiver or on
     * IOException, so the success toast appears only for wallpaper changes this activity started
     * through that path.
     */
    private boolean wallpaperPending = false;
    /**
     * Request code handed to requestPermissions from the rationale dialog's click listener; reset
     * on every ensureStoragePermission call.
     */
    private int permissionRequestCode;

    /**
     * Caption state applied to every page; getItem passes it to each new fragment, and it is
     * toggled from the options menu.
     */
    private boolean captionsVisible = defaultCaptions;

    /**
     * Single cache obtained in onCreate and handed to every fragment the adapter creates.
     */
    private ImageCache imageCache = null;

    int lastPosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery170953_activity_title);

        // A saved bundle wins over the default; if the bundle lacks the key, captions start
        // visible.
        captionsVisible = (savedInstanceState != null ?
                savedInstanceState.getBoolean(CAPTION_STATE_KEY, true) : defaultCaptions);

        imageCache = ImageCache.getInstance(this);

        // The receiver is registered before the pages are built, so any wallpaper change while
        // this activity exists reaches it.
        IntentFilter f = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangeReceiver, f);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16dp to pixels for the gap between pages; at a density of 2.0 this gives 32 px.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        viewPager.setPageMargin(px);
        viewPager.setAdapter(pagerAdapter);
        // The activity itself receives page callbacks so it can push caption state to pages as
        // they scroll into view.
        viewPager.setOnPageChangeListener(this);

        if (applyIndexExtra) {
            Bundle args = getIntent().getExtras();
            // -1 marks a missing extra; an index of 3, for example, opens the fourth photo without
            // a scroll animation.
            int index = (args != null ? args.getInt(INDEX_POSITION_EXTRA, -1) : -1);
            if (index != -1) {
                viewPager.setCurrentItem(index, false);
            }
        }
        // Ads are loaded here and again from onDelayedAdLoad into the same layout.
        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // relies on the registration in onCreate.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch(requestCode) {
            case WALLPAPER_WRITE_PERMISSION_REQUEST: {
                // Only one permission is requested, so only the first result is checked; on grant
                // the wallpaper flow resumes for the page now shown, and a denial does nothing.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setAsWallpaper(viewPager.getCurrentItem());
                }
                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Both items use item id 0, so onContextItemSelected tells them apart only by group id.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            menu.add(MENU_CONTEXT_GROUP_WALLPAPER, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(MENU_CONTEXT_GROUP_SHARE, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean retVal = true;
        int pos = viewPager.getCurrentItem();
        if (pos != -1) {
            switch (item.getGroupId()) {
                case MENU_CONTEXT_GROUP_WALLPAPER:
                    if (wallpaperEnabled) {
                        // The permission check ends in setAsWallpaper on the current page, either
                        // at once or after the grant callback.
                        ensureStoragePermission();
                    }
                    break;

                // group 2 is consumed without any action
                case 2:
                    break;

                case MENU_CONTEXT_GROUP_SHARE:
                    if (shareEnabled) {
                        // createShareIntent returns null when the page has no photo path, so
                        // nothing is started in that case.
                        Intent shareIntent = createShareIntent(pos);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                default:
                    retVal = super.onContextItemSelected(item);
                    break;
            }
        }
        else {
            retVal = super.onContextItemSelected(item);
        }

        return retVal;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The inflated menu carries the captions and wallpaper items, which are removed below when
        // their features are off.
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!defaultCaptions) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // The share item is added in code with R.id.share so that onOptionsItemSelected
            // matches it, and is always shown in the action bar with a share icon.
            MenuItem shareMenuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the same key that onSaveInstanceState writes and onCreate also reads, with
            // visible as the fallback.
            captionsVisible = savedInstanceState.getBoolean(CAPTION_STATE_KEY, true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            outState.putBoolean(CAPTION_STATE_KEY, captionsVisible);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            case R.id.captions:
                // The current page is updated with animation, then the loop updates the other live
                // pages without animation.
                captionsVisible = !captionsVisible;
                int pos = viewPager.getCurrentItem();
                updateFragmentState(pos, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); ++i) {
                    Fragment fragment = null;
                    // Entries are weak and are cleared in destroyItem, so pages that were
                    // destroyed or collected yield null and are skipped.
                    WeakReference<Fragment> weakRef = pagerAdapter.fragmentRefs.get(i);
                    if (weakRef != null) {
                        fragment = weakRef.get();
                    }
                    // The map only holds fragments stored by instantiateItem, which are
                    // PhotoViewerFragment instances.
                    PhotoViewerFragment viewer = (PhotoViewerFragment) fragment;
                    if ((i == pos) || (viewer == null)) {
                        continue;
                    }

                    viewer.setCaptionVisible(captionsVisible, false);
                }
                break;

            case R.id.share:
                Intent shareIntent = createShareIntent(viewPager.getCurrentItem());
                startActivity(shareIntent);
                break;

            case R.id.set_as_wallpaper:
                // Options-menu wallpaper requests take the same permission path as the context
                // menu.
                ensureStoragePermission();
                break;

            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);

    }

    // Copies the photo asset into the pictures folder and returns the Uri of the saved file
    private Uri saveImageToPictures(int pos, boolean wallpaper) {
        // An empty path means no photo at this position, and null is returned.
        String src = getPhotoPath(pos);

        Uri saveUri = null;
        File saveFile = null;

        if (src != "") {
            Uri srcUri = Uri.parse(src);
            if (srcUri != null) {
                // The asset file name is the last path segment, and ext keeps the dot, e.g.
                // "sunset.png" gives ".png".
                String fileName = srcUri.getLastPathSegment();
                String ext = fileName.substring(fileName.lastIndexOf("."));
                String baseName = "";

                // In wallpaper mode the base name becomes "wallpaper" with the source extension
                // kept, so "sunset.png" is saved as wallpaper.png, or wallpaper1.png if that
                // exists.
                if (wallpaper == true) {
                    if (fileName == null || "".equals(fileName) == true) {
                        fileName = "wallpaper";
                        ext = ".jpg";
                    }
                    else {
                        baseName = "wallpaper";
                        ext = fileName.substring(fileName.lastIndexOf("."));
                        fileName = baseName;
                    }
                }
                else {
                    if (fileName == null || "".equals(fileName) == true) {
                        fileName = "image";
                        ext = ".jpg";
                    }
                }

                File picturesDir = null;

                // From API 8 the public pictures directory comes from Environment; earlier
                // versions build the same folder by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    picturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Black Wallpaper");
                }
                else {
                    picturesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Wallpaper");
                }

                if (!picturesDir.exists()) {
                    picturesDir.mkdirs();
                }

                String destPath = picturesDir.getAbsolutePath();
                if (destPath != null) {
                    destPath = uniqueFilePath(destPath, fileName, ext);
                }
                if (destPath != null) {
                    saveUri = Uri.parse(destPath);
                    if (saveUri != null) {
                        saveFile = new File(saveUri.getPath());
                    }
                }

                if (saveFile != null) {
                    try {
                        // The asset is opened as a file descriptor and copied byte for byte; the
                        // media scan broadcast is sent only after the copy returns without an
                        // exception.
                        copyAssetToFile(getResources().getAssets().openFd(src), saveFile);

                        // tell the media scanner about the new file so that it is immediately available to the user
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, saveUri);
                        sendBroadcast(mediaScanIntent);
                    }
                    catch (IOException e) {
                        // Errors are printed and the method still returns saveUri.
                        e.printStackTrace();
                    }
                }
            }
        }

        return saveUri;
    }

    // Returns a file Uri in dir that does not exist yet, appending a counter to the base name if needed.
    private static String uniqueFilePath(String dir, String base, String ext) {
        File f;
        String fileName = base + ext;
        int counter = 0;

        // Tries base+ext first, then appends 1, 2 and so on: with "wallpaper" and ".jpg" it tries
        // wallpaper.jpg, wallpaper1.jpg, wallpaper2.jpg until a name is free.
        for (f = new File(dir, fileName); f.exists(); f = new File(dir, fileName)) {
            counter++;
            fileName = base + counter + ext;
        }

        return new String("file://" + dir + File.separator + fileName);
    }

    private void ensureStoragePermission() {

        // Stored so the dialog listener, which runs later, passes the same code that
        // onRequestPermissionsResult handles.
        permissionRequestCode = WALLPAPER_WRITE_PERMISSION_REQUEST;

        // With the permission already granted the wallpaper is set at once; otherwise the grant
        // arrives later in onRequestPermissionsResult, which calls setAsWallpaper itself.
        if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.

                String rationaleMsg = getString(R.string.file_save_permission_request);

                // Only the positive button requests the permission; cancel closes the dialog and
                // ends the wallpaper flow.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery170953_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                            default:
                                break;
                        }
                    }
                };

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

                builder.setMessage(rationaleMsg)
                        .setPositiveButton(android.R.string.ok, dialogClickListener)
                        .setNegativeButton(android.R.string.cancel, dialogClickListener)
                        .create()
                        .show();

            }
            else {
                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WALLPAPER_WRITE_PERMISSION_REQUEST);
            }
        }
        else {
            setAsWallpaper(viewPager.getCurrentItem());
        }
    }

    private void updateFragmentState(final int position, final boolean captionState,
                                     final boolean animate) {
        // Positions outside the adapter are ignored, e.g. onPageScrolled passes position + 1 while
        // on the last page.
        if ((position >= 0) && (position < pagerAdapter.getCount())) {
            // FragmentStatePagerAdapter returns the existing fragment for this position or builds
            // one through getItem; the override below also records it in fragmentRefs.
            PhotoViewerFragment viewer = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
            if (viewer != null) {
                viewer.setCaptionVisible(captionState, animate);
            }
        }
    }

    /**
     * Receives every wallpaper-changed broadcast, including ones from other apps, but only toasts
     * while a direct set from this activity is pending.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Keyed by page position; weak references let the fragment manager release pages without
         * this map holding them alive.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs =
                new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // The page count is the length of the files array, re-read from resources on each
            // call.
            return getResources().getStringArray(R.array.Gallery170953_photo_files).length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            Resources res = getResources();
            if (res != null) {
                // All three arrays are indexed by the same position, so titles and captions must
                // have at least as many entries as files.
                String[] photoFiles = res.getStringArray(R.array.Gallery170953_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery170953_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery170953_photo_captions);
                if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null)) {
                    // Uses the same asset folder prefix as getPhotoPath, so the page shows the
                    // file that share and wallpaper act on.
                    fragment = PhotoViewerFragment.newInstance("Gallery170953/gallery_703774_656757_170953/" + photoFiles[position],
                            photoTitles[position],  photoCaptions[position], captionsVisible, imageCache);
                }
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clearing the reference makes the caption loop in onOptionsItemSelected skip this
            // destroyed page.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> weakRef = fragmentRefs.get(position);
            if (weakRef != null) {
                weakRef.clear();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The earlier reference for this position is cleared and replaced, so the map holds at
            // most one fragment per position.
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) item;
                WeakReference<Fragment> weakRef = fragmentRefs.get(position);
                if (weakRef != null) {
                    weakRef.clear();
                }

                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return item;
        }

    }

    private static void copyAssetToFile(AssetFileDescriptor srcAfd, File outputFile) throws IOException {

        InputStream in = null;
        OutputStream out = null;
        try {
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(srcAfd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outputFile));

            int read = 0;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            // The exception is printed and rethrown so the caller's catch sees it.
            throw e;
        }
        finally {
            // Both streams are closed whether or not the copy succeeded.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // Update state of fragments as needed
        updateFragmentState(position, captionsVisible, false);
        // While dragging, the page at position and the one to its right are both visible, so both
        // get the current caption state without animation.
        updateFragmentState(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        viewPager.activeView = null;

        // The newly selected page is synced without animation in case it was created before the
        // last caption toggle.
        updateFragmentState(position, captionsVisible, false);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    public String [] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected int getDetailOverridesResId() {

        int baseThemeResId = super.getDetailOverridesResId();

        // Unpinned detail styles are mapped to their pinned counterparts; any other style from the
        // base class is returned unchanged.
        if (baseThemeResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            baseThemeResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (baseThemeResId == R.style.DetailOverrides_UnpinnedNoImage) {
            baseThemeResId = R.style.DetailOverrides_PinnedNoImage;
        }

        return baseThemeResId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery170953_activity_title);
    }

    private Intent createShareIntent(int position) {
        Intent shareIntent = null;

        if (shareEnabled) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            // The MIME type is always image/jpeg, whatever the asset's extension.
            shareIntent.setType("image/jpeg");

            String src = getPhotoPath(position);
            // The stream is a content Uri made by appending the asset path to SHARE_BASE; with no
            // path the intent is dropped and null is returned.
            if (src != "") {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(SHARE_BASE + src));
            }
            else {
                shareIntent = null;
            }
        }
        if (shareIntent != null) {
            // Wrapped in a chooser titled from resources, so the user picks the receiving app each
            // time.
            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));

        }

        return shareIntent;
    }

    private String getPhotoPath(int position) {
        String src = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery170953_photo_files);
        // Returns "" for a position outside the array or an empty entry; every caller tests for ""
        // before using the path.
        if ((position >= 0) && (position < photoFiles.length)) {
            if (!"".equals(photoFiles[position])) {
                src = "Gallery170953/gallery_703774_656757_170953/" + photoFiles[position];
            }
        }

        return src;
    }

    private void setAsWallpaper(int position) {

        if (wallpaperEnabled == true) {
            // Below API 9 with no chooser support the asset is streamed directly into
            // WallpaperManager; every other case goes through the saved-file chooser path.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsChooser()) {
                String src = getPhotoPath(position);
                if (src != "") {
                    try {
                        // Set before setStream so the wallpaper-changed broadcast that follows
                        // finds it true and shows the toast.
                        wallpaperPending = true;
                        InputStream in = getResources().getAssets().open(src);
                        WallpaperManager wpManager = WallpaperManager.getInstance(this);
                        wpManager.setStream(in);
                        in.close();
                        getActivityTitleForAnalytics();
                    }
                    catch (IOException ioe) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (wallpaperEnabled == true) {

                Uri data = null;
                String src = getPhotoPath(position);
                if (src != "") {
                    // Save off an image file to the pictures folder
                    data = saveImageToPictures(position, wallpaperEnabled);
                    Cursor cursor = null;
                    Uri imagesUri = null;
                    File imageFile = new File (data.getPath());
                    String path = imageFile.getAbsolutePath();

                    // Look for file in MediaStore
                    cursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[]{path}, null);

                    if ((cursor != null) && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        imagesUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                String.valueOf(id));
                    }
                    else if (imageFile.exists()) {
                        // File not found so insert it
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, path);
                        imagesUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }

                    if (cursor != null) cursor.close();
                    if (imagesUri != null) {
                        // Now open the "Choose Wallpaper" app chooser
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(imagesUri, "image/*");
                        intent.putExtra("mimeType", "image/*");

                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(intent,
                                getString(R.string.set_as_chooser_title));
                        // NEW_TASK starts the chooser in its own task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();

                        try {
                            startActivity(chooser);
                        }
                        catch (android.content.ActivityNotFoundException ex) {
                            // If no activity handles the chooser, WallpaperHelper's fallback is
                            // shown when available, otherwise the asset is streamed directly as in
                            // the older-API branch.
                            if (WallpaperHelper.hasFallback() == true) {
                                WallpaperHelper.showFallback(this);
                            }
                            else {
                                try {
                                    if (src != "") {
                                        try {
                                            // Marks the direct set as pending so
                                            // WallpaperSetReceiver confirms it with a toast.
                                            wallpaperPending = true;
                                            InputStream in = getResources().getAssets().open(src);
                                            WallpaperManager wpManager = WallpaperManager.getInstance(this);
                                            wpManager.setStream(in);
                                            in.close();
                                            getActivityTitleForAnalytics();
                                        }
                                        catch (IOException ioe) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                catch (NullPointerException npe) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Key under which callers pass the starting page index; read in onCreate.
     */
    private static final String INDEX_POSITION_EXTRA = "index_position";
    /**
     * Bundle key shared by onCreate, onSaveInstanceState and onRestoreInstanceState.
     */
    private static final String CAPTION_STATE_KEY = "CaptionState";

    /**
     * Base content Uri to which asset paths are appended to build share streams.
     */
    private static final String SHARE_BASE = "content://com.WellaFen.bullandro.provider.FileAssetProvider/";

    /**
     * Context-menu group ids; group 2 is consumed in onContextItemSelected without any action.
     */
    private static final int MENU_CONTEXT_GROUP_WALLPAPER = 1;
    private static final int MENU_CONTEXT_GROUP_SHARE = 3;
    /**
     * Permission request code, a separate number space from the menu group ids even though its
     * value is also 2.
     */
    private static final int WALLPAPER_WRITE_PERMISSION_REQUEST = 2;
}
