/*
 * An activity that shows the photos stored in one asset folder as swipeable full-screen pages and
 * lets the user toggle captions, share a photo, or set it as wallpaper. A pager adapter builds one
 * photo fragment per entry of three parallel string arrays (file names, titles, captions) and
 * keeps weak references to the live fragments. The shared captionsVisible flag is pushed into
 * those fragments on page changes and caption toggles, and it is saved across recreation. Setting
 * a wallpaper runs ensureStoragePermission, then the permission result with code 2, then
 * setAsWallpaper. That step copies the asset into public storage and hands a media-store URI to a
 * chooser, or streams the asset straight to the WallpaperManager. The wallpaperPending flag links
 * that step to the broadcast receiver, which shows the success toast.
 */
package com.WellaFen.bullandro;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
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
import android.support.v7.app.AlertDialog;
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
 * Acts as its own page-change listener so that the caption setting follows the user as pages are
 * swiped in.
 */
public class Gallery170955_Content extends AndromoActivity
        implements ViewPager.OnPageChangeListener {
    // OnPageChangeListener callback methods

    @Override
    public void onPageScrollStateChanged(int state) {
   }

    /**
     * Clears the pager's activeView, then applies the current caption setting to the newly
     * selected page without animation.
     */
    @Override
    public void onPageSelected(int position) {
        // Reset the pager's page state and refresh the selected page.
        viewPager.activeView = null;
        updateFragmentAt(position, captionsVisible, false);
    }

    /**
     * During a drag, position is the left page and position + 1 is the right page, so both get the
     * caption state. updateFragmentAt ignores an index past the end: with 5 photos and position 4,
     * the call for 5 does nothing.
     */
    @Override
    public void onPageScrolled(int position, float offset, int positionOffsetPixels) {
        updateFragmentAt(position, captionsVisible, false);
        updateFragmentAt(position + 1, captionsVisible, false);
    }

    // BroadcastReceiver
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_WALLPAPER_CHANGED fires for any wallpaper change, so the toast appears only
            // while this activity has a set in progress. Clearing the flag keeps later changes
            // from elsewhere from showing it again.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    // Navigation helper
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    // Asset folder holding the gallery photos.
    protected static final String DATA_FOLDER = "Gallery170955/gallery_703774_656757_170955";

    int currentPosition = -1;
    // Supplies the photo fragments to the view pager.
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps a page index to the fragment last instantiated there. The references are weak so
         * that fragments the state adapter releases can be collected. The caption toggle walks
         * this map to update pages that are alive but not current.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Reads the files array on each call, so the page count is the length of that array.
         */
        @Override
        public int getCount() {
            String[] photoFiles = getResources().getStringArray(R.array.Gallery170955_photo_files);
            return photoFiles.length;
        }

        /**
         * Titles and captions are indexed with the same position as the files, so each of those
         * arrays needs at least as many entries as the files array. Each fragment gets an asset
         * path such as DATA_FOLDER + "/" + "a.jpg", the shared imageCache and the current caption
         * state.
         */
        @Override
        public Fragment getItem(int position) {
            Resources resources = getResources();
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Gallery170955_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery170955_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery170955_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    return PhotoViewerFragment.newInstance(DATA_FOLDER + "/" + photoFiles[position], photoTitles[position], photoCaptions[position], captionsVisible, imageCache);
                }
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The map entry stays but its reference is cleared, so the caption loop reads null for
            // this index and skips it.
            super.destroyItem(container, position, object);
            final WeakReference<Fragment> weakRef = fragmentRefs.get(position);
            if (weakRef != null) {
                weakRef.clear();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the fragment the adapter already holds for this position, or creates one
            // through getItem. Either way the weak-reference map is refreshed, and
            // updateFragmentAt relies on this to reach the live fragment.
            final Object item = super.instantiateItem(container, position);
            if (null != item) {
                final PhotoViewerFragment fragment = (PhotoViewerFragment) item;

                final WeakReference<Fragment> weakRef = fragmentRefs.get(position);
                if (weakRef != null) {
                    weakRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return item;
        }
    }

    // Shows a confirmation once the wallpaper has changed
    private final BroadcastReceiver wallpaperReceiver = new Gallery170955_Content.WallpaperChangeReceiver();

    // Permissions
    private int permissionRequestCode;

    // Local state variable
    private boolean useIntentIndex = true;
    /**
     * Computed once when the activity is constructed. It gates the context menu entry, the options
     * menu entry and setAsWallpaper.
     */
    private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean canShare = true;
    private boolean captionsEnabledDefault = true;
    /**
     * Set just before a direct wallpaper set and reset when that set fails. The broadcast receiver
     * reads it to decide whether to show its toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Only an initial value; onCreate and onRestoreInstanceState overwrite it from the saved
     * bundle.
     */
    private boolean captionsVisible = captionsEnabledDefault;
    /**
     * Assigned in onCreate before the adapter is attached, so every fragment built by getItem
     * receives the cache.
     */
    private ImageCache imageCache = null;

    PhotoViewPager viewPager;
    PhotoPagerAdapter pagerAdapter;

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery170955_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        // Swaps each unpinned detail style for its pinned counterpart and passes any other style
        // through unchanged. For example, UnpinnedNoImage becomes PinnedNoImage.
        int resId = super.getDetailOverridesResId();
        if(resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if(resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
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
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The group ids here match those added in onCreateContextMenu: 1 is wallpaper and 3 is
        // share. Group 2 is consumed without any action.
        int whichImage = viewPager.getCurrentItem();
        if (whichImage != -1) {
            switch (item.getGroupId()) {
                case 1:
                    // Set wallpaper
                    if (canSetWallpaper) {
                        // The permission path reads the current page again itself, so whichImage
                        // is not passed on.
                        ensureStoragePermission();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    // Share
                    if (canShare) {
                        Intent i = createShareIntent(whichImage);
                        if (i != null) {
                            startActivity(i);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery170955_activity_title);

        // With a saved bundle, a missing key defaults to true. Without a bundle, the field default
        // is used.
        captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabledDefault;
        // Obtained before the adapter is created, because getItem passes this cache into each
        // fragment.
        imageCache = ImageCache.getInstance(this);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        registerReceiver(wallpaperReceiver, intentFilter);

        // Set the adapter
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16dp to pixels for the gap between pages. At a display density of 2.0 this
        // gives 32 pixels.
        viewPager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        viewPager.setAdapter(pagerAdapter);
        // The listener is attached before the optional jump to the starting index below.
        viewPager.setOnPageChangeListener(this);

        // Use the index passed in the intent (first index to start at)?
        if (useIntentIndex) {
            // Get the index from the intent.
            int index = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // A value of -1 means no index was passed, and the pager then stays on the first
                // page.
                index = extras.getInt("index_position", -1);
            }

            // Now scroll to the expected image.
            if (index != -1) {
                viewPager.setCurrentItem(index, false);
            }
        }

        // Fills the content ad slot in the layout with the content ad configuration.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Every entry uses item id 0, so onContextItemSelected tells the entries apart by group id
        // only.
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (canSetWallpaper) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (canShare) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // The inflated menu holds caption and wallpaper items. Each is removed when its feature is
        // off.
        menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsEnabledDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!canSetWallpaper) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (canShare) {
            // Share is added in code under R.id.share, so onOptionsItemSelected handles it like
            // the inflated items.
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads into the same ad slot as onCreate, with the same configuration.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.set_as_wallpaper:
            ensureStoragePermission();
            return true; 
        case R.id.captions:
            // The flag is flipped before any fragment is updated. The current page animates its
            // change, and every other live page switches at once.
            captionsVisible = !captionsVisible;
            int whichImage = viewPager.getCurrentItem();
            updateFragmentAt(whichImage, captionsVisible, true);
            // Only indices with a live weak reference are touched. Pages not yet created pick up
            // the new value from getItem. For example, with 10 photos and page 3 current, pages 2
            // and 4, if alive, switch without animation.
            for (int i = 0; i < pagerAdapter.getCount(); ++i) {
                Fragment cached = null;
                WeakReference<Fragment> weakRef = pagerAdapter.fragmentRefs.get(i);
                if (weakRef != null) {
                    cached = weakRef.get();
                }
                PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                if (i != whichImage && fragment != null) {
                    fragment.setCaptionVisible(captionsVisible, false);
                }
            }
            return true;
        case R.id.share:
            // Shares whichever page is showing when the item is tapped.
            startActivity(createShareIntent(this.viewPager.getCurrentItem()));
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
        // Code 2 matches the request made in ensureStoragePermission. Only the first result is
        // checked, because only one permission is requested.
        case 2:
            // Check whether the permission was granted.
            boolean granted = false;
            if (grantResults.length > 0) {
                granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            }

            // Re-execute the action if it was granted.
            if (granted) {
                // Uses the page showing when the result arrives, which is where the user asked for
                // the wallpaper.
                setAsWallpaper(this.viewPager.getCurrentItem());
            }

            // Finished
            break;
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Uses the same key and default as onCreate, and reads it before the superclass
            // restores the rest of the state.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Stored under the key that onCreate and onRestoreInstanceState read back.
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

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Takes one of three paths. If the permission is already granted, the wallpaper is set at
     * once. If a rationale should be shown, a dialog appears, and only its positive button
     * requests the permission; cancel does nothing. Otherwise the permission is requested
     * directly. Each request leads to onRequestPermissionsResult with code 2.
     */
    private void ensureStoragePermission() {
        // Check if permission exists.
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(Gallery170955_Content.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery170955_Content.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user. After the user
                // sees the explanation, the application should request the
                // permission again.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // This is the submit button
                                ActivityCompat.requestPermissions(Gallery170955_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                        }
                    }
                };
                String fileRequest = getString(R.string.file_save_permission_request);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(fileRequest).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(Gallery170955_Content.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            setAsWallpaper(this.viewPager.getCurrentItem());
        }
    }

    /**
     * Checks the index against the page count first. It then uses instantiateItem as a lookup,
     * which returns the existing fragment or creates one. The captionsVisible parameter hides the
     * field of the same name.
     */
    private void updateFragmentAt(int index, boolean captionsVisible, boolean animateIfVisible) {
        if (index >= 0 && index < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, index);
            if (fragment != null) {
                fragment.setCaptionVisible(captionsVisible, animateIfVisible);
            }
        }
    }

    private Uri exportPhotoToGallery(int i, boolean wallpaper) {
        // Where photos will be located.
        Uri photoPathResult = null;
        Uri resultingFileUri = null;

        // Get the photo file path.
        String photoPath = getPhotoPath(i);
        if (photoPath != "") {
            // Create the URI to find the photo from the assets.
            Uri photoUri = Uri.parse(photoPath);
            if (photoUri != null) {
                // Figure out the file name.
                String fileName = photoUri.getLastPathSegment();
                // The extension keeps its dot and starts at the last dot, so "a.b.png" gives
                // ".png".
                String extension = fileName.substring(fileName.lastIndexOf("."));
                if (wallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                    } else {
                        extension = ".jpg";
                    }
                    fileName = "wallpaper";
                } else if (fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    extension = ".jpg";
                }

                File path;
                // Uses the public Pictures directory API on FROYO and later. Older versions build
                // the same path by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    // Save to the public external storage (should make the image appear in any Gallery-type app).
                    path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Black Wallpaper");
                } else {
                    // Build the pictures path by hand on older versions.
                    path = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Wallpaper");
                }

                // Create the directory.
                if (!path.exists()) {
                    // mkdirs also creates any missing parent folders.
                    path.mkdirs();
                }

                // Name the file.
                String appPath = path.getAbsolutePath();
                if (appPath != null) {
                    appPath = uniqueFilePath(appPath, fileName, extension);
                }

                // Map to file.
                File resultingFile = null;
                if (appPath != null) {
                    resultingFileUri = Uri.parse(appPath);
                    if (resultingFileUri != null) {
                        resultingFile = new File(resultingFileUri.getPath());
                    }
                }

                if (resultingFile != null) {
                    try {
                        // openFd works only for assets stored uncompressed in the package.
                        // Otherwise it throws an IOException, which is caught below.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(photoPath);
                        copyAssetToFile(afd, resultingFile);

                        // Return the file so it can be passed to intents.
                        photoPathResult = resultingFileUri;

                        // Notify the media scanner to update.
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoPathResult);
                        // The scan puts the file into the media store, where setAsWallpaper looks
                        // for it by path.
                        sendBroadcast(scanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        photoPathResult = resultingFileUri;
                    }
                }
            }
        }
        return photoPathResult;
    }

    /**
     * Returns a chooser that wraps an ACTION_SEND intent, or null when sharing is off or the index
     * has no photo. The stream URI is a content URI whose path is the asset path, so the receiving
     * app reads it through that provider without any copy to storage. The MIME type is always
     * image/jpeg.
     */
    private Intent createShareIntent(int whichImage) {
        Intent shareIntent = null;
        if (canShare) {
            if(canShare) {
                Intent photoIntent = new Intent(Intent.ACTION_SEND);
                photoIntent.setType("image/jpeg");
                String photoPath = getPhotoPath(whichImage);
                if (photoPath != "") {
                    photoIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.WellaFen.bullandro.provider.FileAssetProvider/" + photoPath));
                    shareIntent = photoIntent;
                }
            }

            if (shareIntent != null) {
                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return shareIntent;
    }

    /**
     * Returns "" when the index is out of range or the array entry is empty, and callers test for
     * that value. With files ["a.jpg", "", "c.jpg"], index 2 gives DATA_FOLDER + "/c.jpg", while
     * index 1 or 5 gives "".
     */
    private String getPhotoPath(int i) {
        String photoPath = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery170955_photo_files);
        if (i >= 0 && i < photoFiles.length) {
            if (!"".equals(photoFiles[i])) {
                photoPath = DATA_FOLDER + "/" + photoFiles[i];
            }
        }
        return photoPath;
    }

    /**
     * Below GINGERBREAD, and without chooser support, the asset is streamed straight into the
     * WallpaperManager. Otherwise the photo is exported, turned into a media-store content URI,
     * and offered through an ACTION_ATTACH_DATA chooser. If no activity takes that intent, the
     * code uses the helper's fallback, or else the direct stream.
     */
    private void setAsWallpaper(int whichImage) {
        if (canSetWallpaper) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD &&
                    !WallpaperHelper.supportsChooser()) {
                // Set the wallpaper directly from the asset.
                String photoPath = getPhotoPath(whichImage);
                if (photoPath != "") {
                    try {
                        // The flag is raised before setStream, because setting the wallpaper
                        // triggers the broadcast that the receiver checks.
                        wallpaperPending = true;
                        InputStream is = getResources().getAssets().open(photoPath);
                        WallpaperManager.getInstance(this).setStream(is);
                        is.close();
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (canSetWallpaper)
                {
                    String photoPath = getPhotoPath(whichImage);
                    if (photoPath != "") {
                        // Get the current photo and make a copy outside of the asset storage.
                        Uri fileUri = exportPhotoToGallery(whichImage, canSetWallpaper);
                        File wallpaperImageFile = new File(fileUri.getPath());

                        // Does the content URI exist?
                        String absPath = wallpaperImageFile.getAbsolutePath();
                        // Looks up a media-store row whose DATA column equals the exported file's
                        // absolute path.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                                new String[]{absPath}, null);
                        Uri wallpaperContentUri = null;
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            // Builds the content URI from the existing row id. For example, id 42
                            // gives the external images URI with "/42" appended.
                            wallpaperContentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else {
                            if (wallpaperImageFile.exists()) {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, absPath);
                                // If the scan has not indexed the file yet, the row is inserted
                                // here, but only when the file really exists.
                                wallpaperContentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            }
                        }

                        if(cursor != null) cursor.close();
                        if(wallpaperContentUri != null) {
                            // Send the intent to set wallpaper.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(wallpaperContentUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // The grant flags let the chosen app open the content URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK starts the chooser in its own task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException e2) {
                                // No app takes the image. Try the fallback handler, then the direct method.
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.showFallback(this);
                                } else {
                                    try {
                                        if (photoPath != "") {
                                            try {
                                                wallpaperPending = true;
                                                InputStream is = getResources().getAssets().open(photoPath);
                                                WallpaperManager.getInstance(this).setStream(is);
                                                is.close();
                                                getActivityTitleForAnalytics();
                                            } catch (IOException e3) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException e4) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the whole asset to the file through an 8 KB buffer, reading until read returns -1.
     * Both streams are closed in the finally block, input first. Any IOException from the copy or
     * from closing is printed and then rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File resultingFile) throws IOException {
        OutputStream output = null;
        InputStream input = null;
        try {
            byte[] buffer = new byte[8192];
            input = new BufferedInputStream(afd.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(resultingFile));
            int len;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private static String uniqueFilePath(String appPath, String fileName, String extension) {
        int numAppend = 0;
        String fileWithExt = fileName + extension;
        File outputFile = new File(appPath, fileWithExt);

        while (outputFile.exists()) {
            fileWithExt = fileName + (++numAppend) + extension;
            outputFile = new File(appPath, fileWithExt);
        }
        return "file://" + appPath + File.separator + fileWithExt;
    }
}
