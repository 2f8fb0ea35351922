/*
 * Shows a swipeable, full-screen viewer over a fixed list of bundled asset photos, with options to
 * toggle captions, share the current photo or set it as wallpaper. A FragmentStatePagerAdapter
 * builds one PhotoViewerFragment per position from three parallel string arrays and keeps weak
 * references to the fragments it hands out, so the caption flag can be pushed to pages that are
 * still alive. Caption visibility is held in captionsVisible and survives recreation under the
 * "CaptionState" key. Sharing wraps a content URI for the asset in a chooser. Setting a wallpaper
 * checks WRITE_EXTERNAL_STORAGE, copies the asset into the public Pictures folder, resolves a
 * MediaStore row and offers an ATTACH_DATA chooser, falling back to WallpaperManager; a receiver
 * registered in onCreate and unregistered in onDestroy reports success.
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
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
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

public class Gallery170965_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so every instance of this activity shares one helper; it is used only by
     * isParentReachable.
     */
    private static AndromoActivity.NavigationHelper parentResolver = new AndromoActivity.NavigationHelper();
    /**
     * captionsVisible starts from captionsAvailable, and wallpaperEnabled is false on devices that
     * DeviceCapabilities reports as unsupported. wallpaperPending is set only just before a direct
     * WallpaperManager.setStream call and is cleared by the receiver or on failure.
     */
    private boolean captionsAvailable = true, captionsVisible = captionsAvailable, shareEnabled = true, useIntentIndex = true,
            wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported(), wallpaperPending = false;
    private ImageCache imageCache = null;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int selectedIndex = -1;
    /**
     * Kept as a field so the same receiver object can be unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangedReceiver();
    /**
     * Holds the request code (2) that the rationale dialog's OK button passes to
     * requestPermissions; onRequestPermissionsResult matches on that same value.
     */
    private int permissionRequestCode;
    @Override
    public void onPageScrollStateChanged(final int state) {}
    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        // During a drag, both the page at position and the page entering from the right are
        // visible, so both get the current caption state. updateFragmentState ignores position + 1
        // when it runs past the last page.
        updateFragmentState(position, captionsVisible, false);
        updateFragmentState(position + 1, captionsVisible, false);
    }
    @Override
    public void onPageSelected(final int position) {
        // Drops the pager's reference to the previous page's view before the newly selected page
        // is given the caption state.
        pager.activeView = null;
        updateFragmentState(position, captionsVisible, false);
    }
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery170965_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        // Swaps the unpinned detail styles for their pinned counterparts, so UnpinnedNoImage
        // becomes PinnedNoImage; any other style is returned unchanged.
        final int originalResId = super.getDetailOverridesResId();
        if (originalResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (originalResId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        } else {
            return originalResId;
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
        // Delegates to the shared helper, passing the "material" key.
        return Gallery170965_Content.parentResolver.isParentReachable(this, "material");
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
    public boolean onContextItemSelected(final MenuItem item) {
        // The context menu encodes its actions in group ids, matching onCreateContextMenu: 1 is
        // wallpaper and 3 is share. Group 2 is consumed without doing anything.
        final int position = pager.getCurrentItem();
        if (position != -1) {
            switch (item.getGroupId()) {
                case 1:
                if (wallpaperEnabled) {
                checkPermissionThenSetWallpaper();
            }
                return true;
                case 2:
                return true;
                case 3:
                if (shareEnabled) {
                // This can be null when sharing is disabled or the current position has no file
                // name, so it is checked before starting.
                final Intent shareIntent = createShareIntent(position);
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
            }
                return true;
                default:
                return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery170965_activity_title);
        // A saved state wins and defaults to true when the key is absent; a fresh launch starts
        // from captionsAvailable.
        captionsVisible = (savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true) : captionsAvailable;
        imageCache = ImageCache.getInstance(Gallery170965_Content.this);
        final IntentFilter wallpaperChangedFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        // The system broadcasts this action when the wallpaper changes; registration must stay
        // paired with the unregister in onDestroy.
        registerReceiver(wallpaperChangedReceiver, wallpaperChangedFilter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts a 16dp gap between pages to pixels, so a density of 2.0 gives 32px; the cast
        // truncates any fraction.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        // A launching intent may pick the first page through the "index_position" extra. A missing
        // extra or -1 leaves the pager on page 0, and the jump is made without animation.
        if (useIntentIndex) {
            final Bundle extras = getIntent().getExtras();
            int index = -1;
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }
            if (index != -1) {
                pager.setCurrentItem(index, false);
            }
        }
        // Fills contentAdLayout; onDelayedAdLoad repeats the same call when the base class
        // triggers a later load.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // The group id, not the item id, identifies the action in onContextItemSelected.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        // Items for disabled features are removed from the inflated menu so they never appear.
        if (menu != null) {
            if (!captionsAvailable) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            // The share item is added in code with the R.id.share id, which onOptionsItemSelected
            // handles, and is always shown as a toolbar action.
            final MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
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
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperChangedReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.share:
            startActivity(createShareIntent(pager.getCurrentItem()));
            return true;
            case R.id.set_as_wallpaper:
            checkPermissionThenSetWallpaper();
            return true;
            case R.id.captions:
            // The current page is updated with updateTitle true and every other live fragment with
            // false. Pages whose fragments are already gone get the new flag later, because
            // getItem passes captionsVisible when it rebuilds them.
            captionsVisible = !captionsVisible;
            final int currentItem = pager.getCurrentItem();
            updateFragmentState(currentItem, captionsVisible, true);
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment fragment = null;
                // An entry can be missing, or its referent can already be cleared by destroyItem,
                // in which case the page is skipped.
                final WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
                if (fragmentRef != null) {
                    fragment = fragmentRef.get();
                }
                final PhotoViewerFragment loopFragment = (PhotoViewerFragment) fragment;
                if (i != currentItem && loopFragment != null) {
                    loopFragment.setCaptionVisible(captionsVisible, false);
                }
            }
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
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case 2:
            // The grant array can be empty when the request is interrupted, so its length is
            // checked before index 0 is read; only a grant continues to the wallpaper.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsWallpaper(pager.getCurrentItem());
            }
            break;
            default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Replaces the value onCreate derived, using the same key and default.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Written under the key that onCreate and onRestoreInstanceState read.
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
        // The layout must provide the pager and contentAdLayout ids that onCreate looks up.
        setContentView(R.layout.photo_main);
    }

    /**
     * Out-of-range positions are ignored. instantiateItem returns the fragment for the position,
     * creating it if needed, and the adapter override also refreshes its weak reference.
     */
    private void updateFragmentState(final int position, final boolean captionsVisible, final boolean updateTitle) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            final PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if (fragment != null) {
                fragment.setCaptionVisible(captionsVisible, updateTitle);
            }
        }
    }

    /**
     * Builds pages on demand from the resource arrays and tracks the fragment handed out for each
     * position.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position. The references are weak, so this map does not keep destroyed
         * fragments alive.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            super.destroyItem(container, position, object);
            // The entry stays in the map but its referent is cleared, so later lookups yield a
            // reference whose get returns null.
            final WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
            if (fragmentRef != null) {
                fragmentRef.clear();
            }
        }

        @Override
        public int getCount() {
            // The page count is the length of the file-name array; the title and caption arrays
            // are indexed by the same position, so they must be at least that long.
            return getResources().getStringArray(R.array.Gallery170965_photo_files).length;
        }

        @Override
        public Fragment getItem(final int position) {
            final Resources resources = getResources();
            if (resources != null) {
                final String[] fileNames = resources.getStringArray(R.array.Gallery170965_photo_files);
                final String[] photoTitles = resources.getStringArray(R.array.Gallery170965_photo_titles);
                final String[] photoCaptions = resources.getStringArray(R.array.Gallery170965_photo_captions);
                if (fileNames != null && photoTitles != null && photoCaptions != null) {
                    // Uses the same asset folder prefix as getPhotoPath, and passes the caption
                    // state current at creation time.
                    return PhotoViewerFragment.newInstance("Gallery170965/gallery_703774_656757_170965/" + fileNames[position], photoTitles[position], photoCaptions[position], captionsVisible, imageCache);
                }
            }
            return null;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            final Object result = super.instantiateItem(container, position);
            if (result != null) {
                final PhotoViewerFragment fragment = (PhotoViewerFragment) result;
                // Any older reference for this position is cleared and replaced, so the map holds
                // at most one entry per position.
                WeakReference<Fragment> wr = fragmentRefs.get(position);
                if (wr != null) {
                    wr.clear();
                }
                wr = new WeakReference<Fragment>(fragment);
                fragmentRefs.put(position, wr);
            }
            return result;
        }
    }

    private final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // A toast appears only when this activity set the pending flag; the flag is then reset
            // so the next broadcast stays silent.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    private Intent createShareIntent(final int position) {
        if (!shareEnabled) {
            return null;
        }
        Intent shareIntent = null;
        if (shareEnabled) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            final String assetPath = getPhotoPath(position);
            // When getPhotoPath finds no file for the position, no intent is built.
            if (assetPath != "") {
                // Points EXTRA_STREAM at the app's asset provider authority with the asset path
                // appended, so the receiving app reads the bundled file through that provider.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.WellaFen.bullandro.provider.FileAssetProvider/" + assetPath));
            } else {
                shareIntent = null;
            }
        }
        if (shareIntent != null) {
            // Wraps the send intent in a chooser titled with the share_using string.
            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
        }
        return shareIntent;
    }

    /**
     * Copies the descriptor's bytes to targetFile in 8 KB chunks, logging and rethrowing any
     * IOException. The finally block closes the input and then the output.
     */
    private static void copyStream(final AssetFileDescriptor sourceFileDescriptor, final File targetFile) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            final byte[] buffer = new byte[8192];
            is = new BufferedInputStream(sourceFileDescriptor.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(targetFile));
            // read returns -1 at end of stream, and only bytesRead bytes are written, so a short
            // final chunk is copied exactly.
            for (int bytesRead = is.read(buffer); bytesRead != -1; bytesRead = is.read(buffer)) {
                os.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private Uri copyImageToGallery(final int position, final boolean imageIsWallpaper) {
        Uri sourceUri = null;
        final String assetPath = getPhotoPath(position);
        if (assetPath == "") {
            return null;
        }
        if (assetPath != "") {
            sourceUri = Uri.parse(assetPath);
        }
        if (sourceUri == null) {
            return null;
        }
        final String fileName = sourceUri.getLastPathSegment();
        // The extension includes the dot and is taken from the last dot, so "sunset.jpg" gives
        // ".jpg".
        String extension = fileName.substring(fileName.lastIndexOf("."));
        final String baseName;
        // Wallpaper copies are named "wallpaper" plus the extension. Other copies use the whole
        // file name as the base, with the extension appended again.
        if (imageIsWallpaper) {
            if (fileName != null && !"".equals(fileName)) {
                extension = fileName.substring(fileName.lastIndexOf("."));
                baseName = "wallpaper";
            } else {
                baseName = "wallpaper";
                extension = ".jpg";
            }
        } else if (fileName != null && !"".equals(fileName)) {
            baseName = fileName;
        } else {
            baseName = "image";
            extension = ".jpg";
        }
        File targetDir;
        // From Froyo on, the folder is placed under the public Pictures directory; older builds
        // assemble the same path under the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            targetDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Black Wallpaper");
        } else {
            targetDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Wallpaper");
        }
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }
        String targetFilePath = targetDir.getAbsolutePath();
        if (targetFilePath != null) {
            targetFilePath = uniqueFilePath(targetFilePath, baseName, extension);
        }
        Uri destinationUri = null;
        if (targetFilePath != null) {
            destinationUri = Uri.parse(targetFilePath);
        }
        File destinationFile = null;
        if (destinationUri != null) {
            destinationFile = new File(destinationUri.getPath());
        }
        if (destinationFile != null) {
            try {
                copyStream(getResources().getAssets().openFd(assetPath), destinationFile);
                // Asks the media scanner to index the new file so gallery apps and MediaStore can
                // see it.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationUri));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return destinationUri;
    }

    /**
     * When the permission is already granted, the wallpaper is set at once. Otherwise the
     * rationale dialog is shown if the system asks for one, or the request is made directly; both
     * use request code 2.
     */
    private void checkPermissionThenSetWallpaper() {
        permissionRequestCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(Gallery170965_Content.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery170965_Content.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final String permissionRequestText = getString(R.string.file_save_permission_request);
                final DialogInterface.OnClickListener permissionListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        switch (button) {
                            case DialogInterface.BUTTON_POSITIVE:
                            // Only the positive button requests the permission; Cancel dismisses
                            // the dialog without a request.
                            ActivityCompat.requestPermissions(Gallery170965_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                            break;
                        }
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(Gallery170965_Content.this).setMessage(permissionRequestText).setPositiveButton(android.R.string.ok, permissionListener).setNegativeButton(android.R.string.cancel, permissionListener).create().show();
            } else {
                ActivityCompat.requestPermissions(Gallery170965_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    private static String uniqueFilePath(final String baseFolder, final String baseName, final String extension) {
        String fullName = baseName + extension;
        File f = new File(baseFolder, fullName);
        int index = 0;
        while (f.exists()) {
            index++;
            fullName = baseName + index + extension;
            f = new File(baseFolder, fullName);
        }
        return "file://" + baseFolder + File.separator + fullName;
    }

    /**
     * Returns "" when the position is out of range or its array entry is empty; callers treat ""
     * as "no photo".
     */
    private String getPhotoPath(final int position) {
        final String[] fileNames = getResources().getStringArray(R.array.Gallery170965_photo_files);
        if (position >= 0 && position < fileNames.length && !"".equals(fileNames[position])) {
            return "Gallery170965/gallery_703774_656757_170965/" + fileNames[position];
        }
        return "";
    }

    /**
     * Offers the photo to a system "set as" chooser where one can be used, and otherwise writes
     * the asset straight to WallpaperManager.
     */
    private void setAsWallpaper(final int position) {
        if (!wallpaperEnabled) {
            return;
        }
        // Devices at Gingerbread or later, or those WallpaperHelper says support a chooser, take
        // the chooser path; older devices fall to the direct setStream branch at the end.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsChooser()) {

            if (!wallpaperEnabled) {
                return;
            }
            final String assetPath = getPhotoPath(position);
            if (assetPath != "") {
                // wallpaperEnabled is true at this point, so the copy is always given the
                // "wallpaper" base name.
                final Uri destinationUri = copyImageToGallery(position, wallpaperEnabled);
                final File destinationFile = new File(destinationUri.getPath());
                final String absolutePath = destinationFile.getAbsolutePath();
                final String[] idProjection = new String[]{MediaStore.Images.Media._ID};
                final String idSelect = MediaStore.Images.Media.DATA + "=? ";
                final String[] selectArgs = new String[]{absolutePath};
                // Looks up the MediaStore row whose DATA column equals the copy's absolute path
                // and builds a content Uri from its _ID. If the scanner has not indexed the file
                // yet but it exists, a row is inserted instead.
                final Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, idProjection, idSelect, selectArgs, null);
                Uri uri = null;
                if (cursor != null && cursor.moveToFirst()) {
                    final int imageColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                    final int imageId = cursor.getInt(imageColumnIndex);
                    uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                } else if (destinationFile.exists()) {
                    final ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, absolutePath);
                    uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                if (cursor != null) cursor.close();
                if (uri != null) {
                    // ATTACH_DATA with read and write grants lets the chosen app open the
                    // MediaStore item. The chooser is started in a new task.
                    final Intent wallpaperIntent = new Intent("android.intent.action.ATTACH_DATA");
                    wallpaperIntent.setDataAndType(uri, "image/*");
                    wallpaperIntent.putExtra("mimeType", "image/*");
                    wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    final Intent chooserIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException e) {
                        // When no activity handles the chooser, WallpaperHelper's fallback is
                        // tried first; only without one is the asset streamed directly to
                        // WallpaperManager.
                        if (WallpaperHelper.hasFallback()) {
                            WallpaperHelper.showFallback(this);
                            return;
                        }
                        try {
                            if (assetPath != "") {
                                try {
                                    // The flag is set before setStream so the change broadcast
                                    // produces the success toast; an IOException resets it and
                                    // shows a failure toast instead.
                                    wallpaperPending = true;
                                    final InputStream is = getResources().getAssets().open(assetPath);
                                    WallpaperManager.getInstance(this).setStream(is);
                                    is.close();
                                    getActivityTitleForAnalytics();
                                } catch (IOException ioException) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException npe) {
                            // leave the wallpaper unchanged
                        }
                    }
                }
            }
        } else {
            // On devices without chooser support, the asset is streamed straight into
            // WallpaperManager with the same pending-flag handling as above.
            final String assetPath = getPhotoPath(position);
            if (assetPath != "") {
                try {
                    wallpaperPending = true;
                    final InputStream is = getResources().getAssets().open(assetPath);
                    WallpaperManager.getInstance(this).setStream(is);
                    is.close();
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }

        }
    }
}
