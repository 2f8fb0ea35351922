/*
 * Shows a swipeable gallery of photos bundled as app assets, one PhotoViewerFragment per page, and
 * lets the user toggle captions, share the current photo or set it as wallpaper. onCreate connects
 * the PhotoPagerAdapter to the PhotoViewPager and registers a wallpaper-change receiver, which
 * onDestroy unregisters. Photo files, titles and captions come from parallel string arrays indexed
 * by page position, and getPhotoPath turns a position into an asset path. Caption visibility lives
 * in captionsVisible, survives recreation through the saved state, and reaches live pages through
 * the adapter's weak-reference map. Setting a wallpaper first checks the storage permission, then
 * copies the asset to the public Pictures folder and offers it to a set-as chooser, falling back
 * to WallpaperManager.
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
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.WellaFen.bullandro.AndromoActivity.NavigationHelper;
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

public class Gallery170958_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    int currentPosition = -1;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    /**
     * When true, onCreate opens the pager at the page given by the index_position intent extra
     * instead of the first page.
     */
    private boolean restoreIndex = true;
    /**
     * Evaluated once, when the activity object is built. It gates the wallpaper menu item, the
     * wallpaper context item and all of setAsWallpaper.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    private boolean captionsDefault = true;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only listens while the activity
     * exists.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Set to true just before a direct WallpaperManager.setStream call, so the next
     * WALLPAPER_CHANGED broadcast shows one success toast. It is reset when setStream fails.
     */
    private boolean wallpaperPending = false;
    /**
     * Starts at captionsDefault; onCreate then overwrites it from the saved state when there is
     * one.
     */
    private boolean captionsVisible = captionsDefault;
    private ImageCache imageCache = null;
    private static NavigationHelper navigationHelper = new NavigationHelper();
    /**
     * Set to 2 by checkPermissionAndSetWallpaper, the same value that onRequestPermissionsResult
     * handles in its case 2.
     */
    private int permissionRequestCode;

    /**
     * Shows the success toast only while a wallpaper set from this screen is pending. Clearing the
     * flag means later wallpaper changes made elsewhere produce no toast.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Loads the content ad into the same layout that onCreate fills.
     */
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean isDetailActivity() {
        return true;
    }

    protected boolean isParentReachable() {
        return navigationHelper.isParentReachable(this, "material");
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Turns the two unpinned detail styles into their pinned counterparts. Any other style id from
     * the base class is returned unchanged.
     */
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery170958_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery170958_activity_title);
        // After recreation the flag comes from the bundle, defaulting to true if the key is
        // absent. On a fresh start it is captionsDefault.
        captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault;
        imageCache = ImageCache.getInstance(this);
        IntentFilter wallpaperChangedFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        registerReceiver(wallpaperReceiver, wallpaperChangedFilter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16dp to pixels for the current screen; for example, at density 2.0 this gives a
        // 32px gap between pages.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        if (restoreIndex) {
            Bundle extras = getIntent().getExtras();
            // Missing extras or a missing key both yield -1, which leaves the pager on page 0.
            int resumeIndex = extras != null ? extras.getInt("index_position", -1) : -1;
            if (resumeIndex != -1) {
                // Passing false jumps straight to the page without a scroll animation.
                pager.setCurrentItem(resumeIndex, false);
            }
        }
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // The captions toggle is removed from the inflated menu when captions are off by
            // default, and the wallpaper item is removed when wallpaper is unsupported.
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            // Share is added from code rather than from the menu resource, so it only appears when
            // shareEnabled is true.
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.captions:
                // The current page is updated with animation. Other live pages get the
                // new state without animation.
                captionsVisible = !captionsVisible;
                // This local shadows the field of the same name and holds the page that gets the
                // animated update.
                int currentPosition = pager.getCurrentItem();
                updateFragmentCaptions(currentPosition, captionsVisible, true);
                // Only pages whose fragments are still alive get updated.
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment pageFragment = null;
                    // The map is keyed by position. A missing entry means the page was never
                    // instantiated, and a cleared reference means it was destroyed or collected.
                    WeakReference<Fragment> reference = pagerAdapter.fragments.get(i);
                    if (reference != null) {
                        pageFragment = reference.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) pageFragment;
                    // The current page is skipped here because it was already updated with
                    // animation above.
                    if (!(i == currentPosition || fragment == null)) {
                        fragment.setCaptionVisible(captionsVisible, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                // Both the menu and the context menu go through the same permission check before
                // any file is written.
                checkPermissionAndSetWallpaper();
                return true;
            case R.id.share:
                // The chooser is built for the page currently shown.
                startActivity(createShareIntent(pager.getCurrentItem()));
                return true;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Ignores positions outside 0..getCount()-1, such as position+1 while on the last page.
     * instantiateItem returns the existing fragment for the position, or creates one through
     * getItem, and records it in the adapter's map either way.
     */
    private void updateFragmentCaptions(int position, boolean captionsVisible, boolean animate) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if (fragment != null) {
                fragment.setCaptionVisible(captionsVisible, animate);
            }
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Saved under the same key that onCreate and onRestoreInstanceState read.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    protected void onRestoreInstanceState(Bundle state) {
        if (state != null) {
            // Read before calling super; the default is true when the key is missing.
            captionsVisible = state.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(state);
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Both entries use item id 0 and differ only by group id, 1 for wallpaper and 3 for share,
        // so onContextItemSelected dispatches on the group.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    public boolean onContextItemSelected(MenuItem item) {
        int currentPosition = pager.getCurrentItem();
        // With no current page, selection is left to the base class.
        if (currentPosition == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    checkPermissionAndSetWallpaper();
                    break;
                }
                break;
            // Group 2 is never added by onCreateContextMenu; it is accepted and consumed without
            // any action.
            case 2:
                break;
            case 3:
                if (shareEnabled) {
                    Intent intent = createShareIntent(currentPosition);
                    if (intent != null) {
                        startActivity(intent);
                        break;
                    }
                }
                break;
            // Groups this activity did not add go to the base class, which decides whether the
            // event is consumed.
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onStop() {
        super.onStop();
    }

    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns a chooser that wraps an ACTION_SEND for image/jpeg whose stream extra is a content
     * Uri built from the asset path. It returns null when sharing is disabled or the position has
     * no photo. The menu path passes the result straight to startActivity, while the context path
     * checks for null first.
     */
    private Intent createShareIntent(int position) {
        Intent sharePhotoIntent = null;
        if (shareEnabled) {
            if (shareEnabled) {
                sharePhotoIntent = new Intent("android.intent.action.SEND");
                sharePhotoIntent.setType("image/jpeg");
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    // For example, a file entry of sunset.jpg at this position gives the provider
                    // authority followed by Gallery170958/gallery_703774_656757_170958/sunset.jpg.
                    sharePhotoIntent.putExtra("android.intent.extra.STREAM", Uri.parse("content://com.WellaFen.bullandro.provider.FileAssetProvider/" + photoPath));
                } else {
                    sharePhotoIntent = null;
                }
            }
            if (sharePhotoIntent != null) {
                return Intent.createChooser(sharePhotoIntent, getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Returns "" for a negative position, a position at or past the array length, or a blank
     * entry; callers test for that value. For example, with five files, position 5 gives "", and
     * position 2 holding p3.jpg gives the gallery folder followed by /p3.jpg.
     */
    private String getPhotoPath(int position) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery170958_photo_files);
        if (position < 0 || position >= photoFiles.length || "".equals(photoFiles[position])) {
            return "";
        }
        return "Gallery170958/gallery_703774_656757_170958/" + photoFiles[position];
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Refreshes captions on the page at position and on the one after it, both without
        // animation.
        updateFragmentCaptions(position, captionsVisible, false);
        updateFragmentCaptions(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position) {
        pager.activeView = null;
        // Refreshes captions on the settled page without animation.
        updateFragmentCaptions(position, captionsVisible, false);
    }

    private void checkPermissionAndSetWallpaper() {
        // The dialog listener reads this field, so it must be set before the dialog can be
        // answered.
        permissionRequestCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // The rationale dialog is only shown when Android reports that the user denied the
            // permission before. Otherwise the system request is made directly, and with the
            // permission already granted the wallpaper is set at once.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        // Only DialogInterface.BUTTON_POSITIVE triggers the
                        // permission request; any other answer drops the wallpaper action.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery170958_Content.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, permissionRequestCode);
                        }
                    }
                };
                // OK and Cancel share one listener, which tells them apart by the button value.
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
            } else {
                // Uses the literal 2, the same code that onRequestPermissionsResult expects.
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
            }
        } else {
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // An empty result, which happens when the request is
                // interrupted, counts as denied and does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The wallpaper uses whichever page is current when the result arrives.
                    setAsWallpaper(pager.getCurrentItem());
                    return;
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    private Uri saveImageToPictures(int position, boolean forWallpaper) {
        File externalPicturesFolder;
        Uri destUri = null;
        File destFile = null;
        String photoPath = getPhotoPath(position);
        if (photoPath != "") {
            Uri uri = Uri.parse(photoPath);
            if (uri != null) {
                String filename = uri.getLastPathSegment();
                // Takes everything from the last dot onward, so sunset.png gives .png.
                String extension = filename.substring(filename.lastIndexOf("."));
                if (!forWallpaper) {
                    if (filename == null || "".equals(filename)) {
                        filename = "image";
                        extension = ".jpg";
                    }
                } else if (filename == null || "".equals(filename)) {
                    filename = "wallpaper";
                    extension = ".jpg";
                } else {
                    extension = filename.substring(filename.lastIndexOf("."));
                    // Wallpaper copies keep the original extension but use the base name
                    // wallpaper. For example, sunset.png becomes wallpaper.png, or wallpaper1.png
                    // if that name already exists.
                    filename = "wallpaper";
                }
                // API 8 and later ask the platform for the public Pictures directory. Older
                // releases build the same location from the external storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    externalPicturesFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Black Wallpaper");
                } else {
                    externalPicturesFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Wallpaper");
                }
                if (!externalPicturesFolder.exists()) {
                    externalPicturesFolder.mkdirs();
                }
                String absolutePath = externalPicturesFolder.getAbsolutePath();
                if (absolutePath != null) {
                    absolutePath = buildUniqueFileUrl(absolutePath, filename, extension);
                }
                if (absolutePath != null) {
                    destUri = Uri.parse(absolutePath);
                    if (destUri != null) {
                        destFile = new File(destUri.getPath());
                    }
                }
                if (destFile != null) {
                    try {
                        // openFd gives a descriptor over the packaged asset, which copyAssetToFile
                        // streams into the destination file.
                        copyAssetToFile(getResources().getAssets().openFd(photoPath), destFile);
                        // Asks the media scanner to index the new file, so the gallery apps and
                        // MediaStore can see it.
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", destUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return destUri;
    }

    /**
     * Copies the asset in 8 KB chunks until read returns -1, then closes both streams in the
     * finally block. Any IOException is printed and rethrown, so saveImageToPictures sees the
     * failure.
     */
    private static void copyAssetToFile(AssetFileDescriptor asset, File destFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(asset.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(destFile));
            while (true) {
                int bytes = inputStream.read(buffer);
                if (-1 == bytes) {
                    break;
                }
                // Only the bytes actually read are written, because the last chunk is usually
                // shorter than the buffer.
                outputStream.write(buffer, 0, bytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Works in two ways. Before Gingerbread, when WallpaperHelper reports no chooser support, the
     * asset stream is handed straight to WallpaperManager. Otherwise the image is saved to
     * Pictures, given a MediaStore content Uri and offered to apps through an ATTACH_DATA chooser.
     */
    private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsChooser()) {
                try {
                    String photoPath = getPhotoPath(position);
                    if (photoPath != "") {
                        // Set before setStream so the WALLPAPER_CHANGED broadcast that follows
                        // shows the success toast.
                        wallpaperPending = true;
                        InputStream inputStream = getResources().getAssets().open(photoPath);
                        WallpaperManager manager = WallpaperManager.getInstance(this);
                        manager.setStream(inputStream);
                        inputStream.close();
                        getActivityTitleForAnalytics();
                        return;
                    }
                    return;
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
            }
            if (wallpaperEnabled) {
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    // wallpaperEnabled is always true here, so the copy is saved under the
                    // wallpaper base name.
                    Uri savedImageUri = saveImageToPictures(position, wallpaperEnabled);
                    File savedFile = new File(savedImageUri.getPath());
                    String realPath = savedFile.getAbsolutePath();
                    String[] projection = new String[]{"_id"};
                    String select = "_data=? ";
                    String[] selectArg = new String[]{realPath};
                    // Looks up an existing MediaStore row whose _data column equals the saved
                    // file's absolute path.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, select, selectArg, null);
                    Uri imageContentUri = null;
                    if (cursor != null && cursor.moveToFirst()) {
                        // Builds the content Uri from the row id; for example, _id 42 gives the
                        // external images Uri followed by /42.
                        imageContentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
                    } else if (savedFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put("_data", realPath);
                        // When no row exists yet and the file is on disk, a new MediaStore row is
                        // inserted for that path and its Uri is used.
                        imageContentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) cursor.close();
                    if (imageContentUri != null) {
                        // ATTACH_DATA asks other apps to use the image, for example as wallpaper,
                        // with the MIME type given both on the data and as an extra.
                        Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                        intent.setDataAndType(imageContentUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // These flags grant the receiving app both read and write access to the content
                        // Uri.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // Starts the chooser in a new task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException ex) {
                            // If no app can handle the chooser, the helper's own fallback screen
                            // is preferred; only without one is the asset set directly through
                            // WallpaperManager.
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.showFallback(this);
                                return;
                            }
                            try {
                                if (photoPath != "") {
                                    wallpaperPending = true;
                                    InputStream inputStream = getResources().getAssets().open(photoPath);
                                    WallpaperManager.getInstance(this).setStream(inputStream);
                                    inputStream.close();
                                    getActivityTitleForAnalytics();
                                    return;
                                }
                            } catch (IOException e) {
                                wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            } catch (NullPointerException npe) {
                                // The direct fallback failed as well; give up quietly.
                            }
                        }
                    }
                }
            }
        }
    }

    private static String buildUniqueFileUrl(String path, String filename, String ext) {
        String fullname = filename + ext;
        int n = 0;
        for (File f = new File(path, fullname); f.exists(); f = new File(path, fullname)) {
            n++;
            fullname = filename + n + ext;
        }
        return "file://" + path + File.separator + fullname;
    }

    /**
     * Supplies one PhotoViewerFragment per photo and records each instantiated page so the
     * activity can reach live fragments by position.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        // Live page fragments by position, used to update captions without creating pages.
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The reference is cleared but the key stays, so later lookups for this position find
            // a reference that returns null.
            WeakReference<Fragment> reference = fragments.get(position);
            if (reference != null) {
                reference.clear();
            }
        }

        @Override
        public final int getCount() {
            // The count is the length of the photo file array, read from resources on each call.
            return Gallery170958_Content.this.getResources().getStringArray(R.array.Gallery170958_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Resources resources = Gallery170958_Content.this.getResources();
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Gallery170958_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery170958_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery170958_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // The current captionsVisible value is passed, so pages created after a toggle
                    // open in the current caption state.
                    return PhotoViewerFragment.newInstance("Gallery170958/gallery_703774_656757_170958/" + photoFiles[position],
                            photoTitles[position], photoCaptions[position], captionsVisible, imageCache);
                }
            }
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment already held for this position or one created through
            // getItem. Any older reference for the position is cleared and replaced, so the map
            // always points at the latest instance.
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) item;
                WeakReference<Fragment> reference = fragments.get(position);
                if (reference != null) {
                    reference.clear();
                }
                fragments.put(position, new WeakReference<Fragment>(fragment));
            }
            return item;
        }
    }
}
