/*
 * Shows a swipeable, full-screen gallery of bundled image assets and lets the user toggle
 * captions, share the current photo, or set it as wallpaper. Photo file names, titles and captions
 * come from three parallel string-array resources, and getPhotoAssetPath turns an index into an
 * asset path under one fixed folder. PhotoPagerAdapter creates a PhotoViewerFragment per page and
 * keeps weak references to them, so that caption changes can reach live pages. Setting a wallpaper
 * follows this path: permission check, then setAsWallpaper, then exportPhotoToStorage, then a
 * MediaStore Uri, then a "Set as" chooser, falling back to writing the asset straight to
 * WallpaperManager. For that direct write, the flag wallpaperSetPending and the receiver
 * registered in onCreate work together to confirm success with a toast.
 */
package com.WellaFen.bullandro;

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
import android.widget.ListView;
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
 * Acts as its own page-change listener, registered on the pager in onCreate, so that page scrolls
 * and selections reapply the current caption state.
 */
public class Gallery170944_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so every instance of this screen shares one helper; it is used only by
     * isParentReachable.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    /**
     * The adapter and pager are created in onCreate; every menu, permission and page callback
     * below reads them and assumes onCreate has already run.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int pendingPosition = -1;

    /**
     * Set to 2 just before requesting storage permission; onRequestPermissionsResult matches that
     * same literal 2, so the two values must stay equal.
     */
    private int permissionRequestCode;

    /**
     * When true, onCreate opens the pager at the "index_position" extra of the launching intent.
     */
    private boolean restoreIndexFromIntent = true;
    /**
     * Evaluated once, when the activity object is built; it controls the wallpaper menu entries
     * and guards setAsWallpaper.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    private boolean captionsEnabledByDefault = true;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    /**
     * Set true just before a direct WallpaperManager write and cleared when that write fails or
     * when the change broadcast arrives, so only changes made here produce the success toast.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Starts at the default but is overwritten in onCreate, from the saved "CaptionState" value
     * when one exists.
     */
    private boolean captionsVisible = captionsEnabledByDefault;
    /**
     * Obtained in onCreate and handed to every fragment built by getItem, so all pages share one
     * cache.
     */
    private ImageCache imageCache = null;


    private Uri exportPhotoToStorage(int index, boolean isWallpaper) {
        String filename = "";
        filename = getPhotoAssetPath(index);

        if (filename != "") {
            Uri originalUri = Uri.parse(filename);

            if (originalUri != null) {
                String name = originalUri.getLastPathSegment();
                // The extension includes the dot, taken from the last one in the last path
                // segment: "sunset.png" gives ".png".
                String extension = name.substring(name.lastIndexOf("."));
                // Wallpaper exports are renamed to "wallpaper" and keep the original extension, so
                // "sunset.png" becomes "wallpaper.png", or "wallpaper1.png" if that name is
                // already taken.
                if (isWallpaper) {
                    if (name != null && !"".equals(name)) {
                        extension = name.substring(name.lastIndexOf("."));
                        name = "wallpaper";
                    } else {
                        name = "wallpaper";
                        extension = ".jpg";
                    }
                } else {
                    if (name == null || "".equals(name)) {
                        name = "image";
                        extension = ".jpg";
                    }
                }

                File imageDirectory = null;

                // getExternalStoragePublicDirectory exists only from API 8, so older builds
                // assemble the same Pictures path by hand.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {

                    imageDirectory = new File(
                            android.os.Environment.getExternalStoragePublicDirectory(
                                    android.os.Environment.DIRECTORY_PICTURES
                            ), File.separator + "Black Wallpaper");
                } else {
                    imageDirectory = new File(android.os.Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures" + File.separator + "Black Wallpaper");
                }

                // mkdirs also creates any missing parent folders; the folder must exist before
                // uniqueFilePath probes it for free names.
                if (!imageDirectory.exists()) {
                    imageDirectory.mkdirs();
                }

                String path = imageDirectory.getAbsolutePath();
                if (path != null) {
                    path = uniqueFilePath(path, name, extension);
                }

                Uri newFileUri = null;

                File outputFile = null;

                if (path != null) {
                    newFileUri = Uri.parse(path);
                    if (newFileUri != null) {
                        outputFile = new File(newFileUri.getPath());
                    }
                }

                if (outputFile != null) {
                    try {
                        // AssetManager.openFd works only for assets stored uncompressed in the
                        // APK; for other assets it throws, and the exception is handled by the
                        // catch below.
                        copyAssetToFile(
                                getResources().getAssets().openFd(filename),
                                outputFile
                        );

                        // The scan request lets the media store index the new file; setAsWallpaper
                        // later looks the file up by this same path.
                        sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                newFileUri
                        ));

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                return newFileUri;
            }
        } else {
            return null;
        }

        return null;
    }

    private static String uniqueFilePath(String path, String fileName, String fileExtension) {
        String newFileName = fileName + fileExtension;
        File newFile = new File(path, newFileName);
        int counter = 0;
        while (newFile.exists()) {
            counter++;
            newFileName = fileName + counter + fileExtension;
            newFile = new File(path, newFileName);
        }

        return "file://" + path + File.separator + newFileName;
    }

    /**
     * When write-storage permission is already granted, it sets the current page as wallpaper at
     * once. Otherwise it requests the permission, first explaining why in a dialog if the system
     * says a rationale should be shown. The grant then arrives in onRequestPermissionsResult under
     * code 2, which calls setAsWallpaper.
     */
    private void checkPermissionThenSetWallpaper() {
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this,
                "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // The rationale flag is true when the user has denied the permission before without
            // choosing not to be asked again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    "android.permission.WRITE_EXTERNAL_STORAGE")) {

                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The request is made only when OK is pressed; Cancel leaves no
                                // request pending, so the wallpaper is not set.
                                ActivityCompat.requestPermissions(
                                        Gallery170944_Content.this,
                                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                        permissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                // do nothing
                                break;
                        }
                    }
                };
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

                builder
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .create()
                        .show();
            } else {
                // This literal 2 must match the case in onRequestPermissionsResult and the value
                // of permissionRequestCode.
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                        2);
            }
        } else {
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * instantiateItem returns the fragment already held for that position or creates one through
     * getItem. The range check drops positions outside the adapter, such as position + 1 while on
     * the last page.
     */
    private void refreshPhotoFragment(int index, boolean showCaptions, boolean immediate) {
        if (index >= 0 && index < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
            if (fragment != null) {
                fragment.setCaptionVisible(showCaptions, immediate);
            }
        }
    }

    /**
     * Copies the asset in 8 KB chunks until read returns -1. The finally block closes both
     * streams, and any IOException is printed and then rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor af, File outputFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            byte[] buffer = new byte[8192];
            int bytesRead;

            inputStream = new BufferedInputStream(af.createInputStream());

            outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }

        }
    }

    /**
     * Builds an ACTION_SEND intent for image/jpeg whose stream is a content Uri made from the
     * provider authority followed by the asset path, and wraps it in a chooser. It returns null
     * when sharing is disabled or the index has no asset path.
     */
    private Intent createShareIntent(int index) {
        if (shareEnabled) {
            Intent shareIntent = null;

            if (shareEnabled) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                String photoAssetPath = getPhotoAssetPath(index);
                if (photoAssetPath != "") {
                    final Uri uri = Uri.parse("content://com.WellaFen.bullandro.provider.FileAssetProvider/" + photoAssetPath);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                } else {
                    shareIntent = null;
                }
            }

            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }

        return null;
    }

    /**
     * Reads the file array on every call. An index out of range or a blank entry yields "";
     * otherwise the result is the folder prefix plus the entry. For example, with files {"a.jpg",
     * ""}, index 0 gives the prefix plus "a.jpg", while index 1 and index 2 both give "".
     */
    private String getPhotoAssetPath(int index) {
        String filename = "";
        String[] files = getResources().getStringArray(R.array.Gallery170944_photo_files);

        if (index >= 0 && index < files.length) {
            if (!"".equals(files[index])) {
                filename = "Gallery170944/gallery_703774_656757_170944/" + files[index];
            }
        }

        return filename;
    }

    /**
     * On Gingerbread and later, or when the helper supports a chooser, the photo is exported to
     * storage, resolved to a MediaStore content Uri, and offered through an ACTION_ATTACH_DATA
     * "Set as" chooser. If no activity can handle the chooser, it uses the helper's fallback or
     * writes the asset stream directly through WallpaperManager. Older devices skip straight to
     * the direct write.
     */
    private void setAsWallpaper(int index) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsChooser()) {
                if (wallpaperEnabled) {
                    String filename = getPhotoAssetPath(index);
                    if (filename != "") {
                        Uri newFileUri = exportPhotoToStorage(index, wallpaperEnabled);
                        File file = new File(newFileUri.getPath());
                        String path = file.getAbsolutePath();
                        // The scan started by exportPhotoToStorage runs asynchronously, so the row
                        // may not exist yet; that case is covered by the insert branch below.
                        Cursor cursor = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{path}, null);
                        Uri URIToSaveFile = null;
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            // A MediaStore item Uri is the table Uri with the row id appended, for
                            // example ".../images/media/42".
                            URIToSaveFile = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (file.exists()) {
                            ContentValues value = new ContentValues();
                            value.put(MediaStore.Images.Media.DATA, path);
                            // Inserting a row with only the DATA path gives the chooser a content
                            // Uri even before the scanner has indexed the file.
                            URIToSaveFile = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, value);
                        }

                        if (cursor != null) cursor.close();
                        if (URIToSaveFile != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(URIToSaveFile, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // The grant flags let whichever app the user picks read the image
                            // through the content Uri.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent launchIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();

                            try {
                                startActivity(launchIntent);
                            } catch (ActivityNotFoundException ex) {
                                // In case the above code failed for whatever reason we'll try to fall back
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.showFallback(this);
                                } else {
                                    // If not, we fall back to the regular manual wallpaper setting method.
                                    try {
                                        if (filename != "") {
                                            try {
                                                InputStream is = null;
                                                // The flag is raised before setStream so that the
                                                // WALLPAPER_CHANGED broadcast this write causes is
                                                // recognised by the receiver as our own change.
                                                wallpaperSetPending = true;
                                                is = getResources().getAssets().open(filename);
                                                WallpaperManager.getInstance(this).setStream(is);
                                                is.close();
                                                getActivityTitleForAnalytics();
                                            } catch (IOException e) {
                                                // Clearing the flag on failure keeps a later,
                                                // unrelated wallpaper change from showing a false
                                                // success toast.
                                                wallpaperSetPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException e) {
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                String filename = getPhotoAssetPath(index);
                if (filename != "") {
                    try {
                        InputStream is = null;
                        // Same direct write as the fallback above, with the same pending-flag
                        // handling, for devices where the chooser path is not taken.
                        wallpaperSetPending = true;
                        is = getResources().getAssets().open(filename);
                        WallpaperManager.getInstance(this).setStream(is);
                        is.close();
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Pages position and position + 1 get the current caption state. On the last page, the
        // second call is dropped by the range check.
        refreshPhotoFragment(position, captionsVisible, false);
        refreshPhotoFragment(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // Reapplies the caption state to the newly selected page, because a page built earlier may
        // still carry the setting it was created with.
        this.pager.activeView = null;
        refreshPhotoFragment(position, captionsVisible, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery170944_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Swaps the two unpinned style variants for their pinned counterparts, so this screen always
     * uses a pinned style for them; any other style passes through unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int res = super.getDetailOverridesResId();
        if (res == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (res == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        } else {
            return res;
        }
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

    /**
     * Group ids carry the action: 1 sets the wallpaper and 3 shares, matching the menu.add calls
     * in onCreateContextMenu. Group 2 is consumed without any action, and every other group goes
     * to super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int index = pager.getCurrentItem();
        if (index != ListView.INVALID_POSITION) {
            switch (item.getGroupId()) {
                // 0 offset is probably redundant, but won't hurt
                case (0 + 1):
                    if (wallpaperEnabled) {
                        checkPermissionThenSetWallpaper();
                    }
                    break;

                case (0 + 2):
                    break;

                case (0 + 3):
                    if (shareEnabled) {
                        Intent shareIntent = createShareIntent(index);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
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

    /**
     * super.onCreate runs first, and the receiver is registered before the pager exists; the
     * adapter is then attached, the pager is moved to the requested start index, and finally the
     * ad is loaded.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery170944_activity_title);
        // With no saved state the field default is used; with saved state, a missing key counts as
        // true.
        captionsVisible = (savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabledByDefault;
        imageCache = ImageCache.getInstance(this);

        IntentFilter intentFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        registerReceiver(wallpaperChangeReceiver, intentFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // A 16 dp gap between pages is converted to pixels for this screen, for example 32 px at a
        // density of 2.0.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        if (restoreIndexFromIntent) {
            int index = ListView.INVALID_POSITION;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                index = extras.getInt("index_position", ListView.INVALID_POSITION);
            }
            if (index != ListView.INVALID_POSITION) {
                // Passing false jumps straight to the page without animation; ViewPager clamps
                // indexes that lie beyond the last page.
                pager.setCurrentItem(index, false);
            }
        }

        // The same ad load is repeated in onDelayedAdLoad.
        AdLoader.loadAd(Gallery170944_Content.this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    /**
     * Every item uses item id 0, so onContextItemSelected tells the items apart by group id alone.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // A 0 offset might be redundant, but better safe than sorry
            menu.add(0 + 1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(0 + 3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Removes the captions entry when captions are off by default, and the wallpaper entry when
     * wallpaper is unsupported. Share is added in code with id R.id.share and is always shown as
     * an action with an icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsEnabledByDefault)
                menu.removeItem(R.id.captions);

            if (!wallpaperEnabled)
                menu.removeItem(R.id.set_as_wallpaper);
        }

        if (shareEnabled) {
            final MenuItem menuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (menuItem != null) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdLoader.loadAd(Gallery170944_Content.this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // this call relies on the registration in onCreate.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    /**
     * Toggling captions updates the current page immediately and the other cached pages without
     * the immediate flag. Pages whose fragment was collected or never built pick up the new state
     * later, through getItem or the page-change callbacks.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            case R.id.captions: {
                captionsVisible = !captionsVisible;
                int currentIndex = pager.getCurrentItem();
                refreshPhotoFragment(currentIndex, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); ++i) {
                    Fragment cached = null;
                    // The weak reference may be missing or already cleared, in which case cached
                    // stays null and the page is skipped.
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    if (ref != null) {
                        cached = ref.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                    if (i != currentIndex && fragment != null) {
                        fragment.setCaptionVisible(captionsVisible, false);
                    }
                }
                return true;
            }
            case R.id.set_as_wallpaper:
                checkPermissionThenSetWallpaper();
                return true;
            case R.id.share:
                startActivity(createShareIntent(pager.getCurrentItem()));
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
            // grantResults is empty when the request was interrupted, so the length check comes
            // before reading the first result.
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pager.getCurrentItem());
                }

                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode,
                        permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Uses the same key and default as onCreate, so captions restore identically on both
            // paths.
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
            // Stores the caption toggle under "CaptionState", the key that onCreate and
            // onRestoreInstanceState read back.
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
     * FragmentStatePagerAdapter destroys fragments far from the current page and keeps only their
     * saved state. fragmentRefs maps each position to a weak reference to its latest fragment, so
     * that the caption toggle can reach live pages without keeping destroyed ones alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        public PhotoPagerAdapter(FragmentManager mFragmentManager) {
            super(mFragmentManager);
        }

        /**
         * Entries are cleared rather than removed, so a lookup can return a reference whose get()
         * is null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap();

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> oldRef = fragmentRefs.get(position);
            if (oldRef != null)
                oldRef.clear();
        }

        @Override
        public final int getCount() {
            // The page count is the length of the files array; getItem indexes the titles and
            // captions arrays by the same position, so they must be at least as long.
            return getResources().getStringArray(R.array.Gallery170944_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Resources r = getResources();

            if (r != null) {
                String[] photoFiles = r.getStringArray(R.array.Gallery170944_photo_files);
                String[] photoTitles = r.getStringArray(R.array.Gallery170944_photo_titles);
                String[] photoCaptions = r.getStringArray(R.array.Gallery170944_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // Uses the same folder prefix as getPhotoAssetPath, so the viewer, the share
                    // action and the export all point at one asset.
                    String filename = "Gallery170944/gallery_703774_656757_170944/" + photoFiles[position];
                    return PhotoViewerFragment.newInstance(
                            filename,
                            photoTitles[position],
                            photoCaptions[position],
                            captionsVisible,
                            imageCache
                    );
                }
            }

            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the existing fragment for this position or builds one through
            // getItem; the reference for it is replaced on every call.
            Object object = super.instantiateItem(container, position);
            if (object != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) object;
                WeakReference<Fragment> oldRef = fragmentRefs.get(position);
                if (oldRef != null)
                    oldRef.clear();
                fragmentRefs.put(position, new WeakReference(fragment));
            }

            return object;
        }
    }

    /**
     * Reads and resets the outer wallpaperSetPending, so a direct write started here produces
     * exactly one success toast, and changes made elsewhere produce none.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

}
