/*
 * Shows a swipeable gallery of photos bundled as app assets, one fragment per page, with options
 * to toggle captions, share the current photo or set it as the wallpaper. The photo list comes
 * from a string array resource, and getPhotoPath turns a page index into an asset path that the
 * adapter, sharing, export and wallpaper code all use. Setting a wallpaper first passes the
 * storage permission check. It then copies the asset into the public Pictures folder, finds or
 * inserts its media-store row and offers an ACTION_ATTACH_DATA chooser, falling back to writing
 * the asset straight to WallpaperManager. captionsShown is shared by the menu, the page-change
 * callbacks and the adapter, and wallpaperSetPending links a direct set to the receiver that
 * confirms it.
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
import android.content.res.AssetManager;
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Listens to its own pager so that caption visibility is pushed into each page as it scrolls into
 * view.
 */
public class Gallery170954_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so one helper serves every instance; only isParentReachable uses it.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    int lastPosition = -1;
    /**
     * onCreate only jumps to the "index_position" intent extra while this is true.
     */
    private boolean restorePosition = true;
    /**
     * Computed once, when the activity is constructed; it gates the wallpaper menu items and every
     * branch of setAsWallpaper.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    /**
     * Registered in onCreate for ACTION_WALLPAPER_CHANGED and unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set just before a direct WallpaperManager write. It is cleared when that write throws
     * IOException or when the receiver reports the change, so only wallpapers set by this activity
     * produce the success toast.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Besides giving the starting caption state, this decides whether the captions item stays in
     * the options menu.
     */
    private boolean captionsDefault = true;
    private boolean captionsShown = captionsDefault;
    private ImageCache imageCache = null;
    /**
     * Set to 2 in checkStoragePermission, matching the literal 2 that onRequestPermissionsResult
     * switches on.
     */
    private int permissionRequestCode;

    private Uri exportToPictures(int index, boolean asWallpaper) {
        Uri result = null;
        String wallpaperPath = getPhotoPath(index);
        if (wallpaperPath != "") {
            Uri wallpaperUri = Uri.parse(wallpaperPath);
            if (wallpaperUri != null) {
                String filename = wallpaperUri.getLastPathSegment();
                // The extension keeps its leading dot and is taken after the last dot, so
                // "a.b.jpg" gives ".jpg".
                String extension = filename.substring(filename.lastIndexOf("."));
                // For wallpapers, the base name is replaced by "wallpaper" while the original
                // extension is kept, so repeated exports differ only by uniqueFileUrl's counter.
                if (asWallpaper) {
                    if (filename != null && !"".equals(filename)) {
                        extension = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    }
                    else {
                        filename = "wallpaper";
                        extension = ".jpg";
                    }
                }
                else {
                    if (filename == null || "".equals(filename)) {
                        filename = "image";
                        extension = ".jpg";
                    }
                }
                File outputFile = null;
                File pictures;
                // getExternalStoragePublicDirectory only exists from API 8, so older builds
                // assemble the same Pictures path by hand.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                    pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Black Wallpaper");
                }
                else {
                    pictures = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Wallpaper");
                }
                // The folder must exist before FileOutputStream can create a file inside it.
                if (!pictures.exists()) {
                    pictures.mkdirs();
                }
                String picturesPath = pictures.getAbsolutePath();
                if (picturesPath != null) {
                    String outputPath = uniqueFileUrl(picturesPath, filename, extension);
                    if (outputPath != null) {
                        result = Uri.parse(outputPath);
                        if (result != null) {
                            outputFile = new File(result.getPath());
                        }
                    }
                }
                if (outputFile != null) {
                    try {
                        // openFd needs the asset to be stored uncompressed in the package;
                        // otherwise it throws an IOException, which is caught below and the copy
                        // is skipped.
                        AssetFileDescriptor afd = this.getResources().getAssets().openFd(wallpaperPath);
                        copyAssetToFile(afd, outputFile);
                        // Asks the media scanner to index the new file. Scanning runs
                        // asynchronously, so setAsWallpaper may not find the row yet and inserts
                        // one itself.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    private static String uniqueFileUrl(String path, String fileName, String extension) {
        String filename = fileName + extension;

        File file = new File(path, filename);
        int i = 0;
        while (file.exists()) {
            i++;
            filename = fileName + i + extension;
            file = new File(path, filename);
        }
        return "file://" + path + File.separator + filename;
    }

    /**
     * Sets the current page as the wallpaper at once if write-storage permission is held.
     * Otherwise it requests the permission, first showing the rationale dialog when the platform
     * asks for one. The outcome arrives in onRequestPermissionsResult, and Cancel in the dialog
     * simply drops the request.
     */
    private void checkStoragePermission() {
        permissionRequestCode = 2;

        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery170954_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},permissionRequestCode);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).create().show();
            }
            else {
                // Uses the literal 2, the same value stored in permissionRequestCode, so both
                // request paths land in the same case.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        }
        else {
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Only the first grant result is checked because a single permission is requested; an empty
     * array means the request was cancelled. The wallpaper is taken from the page shown when the
     * result arrives, not when the request was made.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pager.getCurrentItem());
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery170954_activity_title);
    }

    /**
     * Out-of-range indexes are ignored, so callers may pass position + 1 on the last page.
     * FragmentStatePagerAdapter.instantiateItem returns the existing fragment for the index, or
     * creates one through getItem.
     */
    private void updateFragment(int index, boolean captionsShown, boolean animate) {
        if (index >= 0 && index < this.pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(pager, index);
            if (fragment != null) {
                fragment.setCaptionVisible(captionsShown, animate);
            }
        }
    }

    /**
     * During a swipe, both the page at position and its right-hand neighbour are on screen, so
     * both are synced without animation.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.updateFragment(position, this.captionsShown, false);
        this.updateFragment(position + 1, this.captionsShown, false);
    }

    @Override
    public void onPageSelected(int position) {
        this.pager.activeView = null;
        this.updateFragment(position, this.captionsShown, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Swaps each unpinned detail style for its pinned counterpart; any other style from the base
     * class passes through unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int detailOverridesResId = super.getDetailOverridesResId();
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedNoImage;
        }

        return detailOverridesResId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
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
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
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
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static helper with the key "material".
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Restores captionsShown and obtains imageCache before the adapter is created, because getItem
     * reads both when it builds each page.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery170954_activity_title);
        if (savedInstanceState != null) {
            this.captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }
        else {
            this.captionsShown = this.captionsDefault;
        }

        this.imageCache = ImageCache.getInstance(this);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(this.wallpaperReceiver, intentFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = (PhotoViewPager)findViewById(R.id.pager);
        // Converts a 16dp page gap to pixels; for example, at density 2.0 this gives 32.
        int pageMarginPx = (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 16, this.getResources().getDisplayMetrics());
        pager.setPageMargin(pageMarginPx);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        // Without an "index_position" extra the default stays -1, and the pager opens at its first
        // page.
        if (this.restorePosition) {
            Bundle extras = getIntent().getExtras();
            int index_position = -1;
            if (extras != null) {
                index_position = extras.getInt("index_position", -1);
            }

            if (index_position != -1) {
                pager.setCurrentItem(index_position, false);
            }
        }

        // onDelayedAdLoad repeats this same call into the same layout.
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    /**
     * Stores captionsShown under "CaptionState"; both onCreate and onRestoreInstanceState read it
     * back, defaulting to true when the key is missing.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstance) {
        super.onSaveInstanceState(savedInstance);

        if (savedInstance != null) {
            savedInstance.putBoolean("CaptionState", this.captionsShown);
        }
    }

    /**
     * Sets captionsShown before delegating to super, so pages built afterwards by getItem receive
     * the restored value.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstance) {
        if (savedInstance != null) {
            this.captionsShown = savedInstance.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstance);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The current page's caption change is animated. Other live pages are reached through
            // the adapter's weak references and updated without animation. Pages whose reference
            // was cleared get the new state from getItem when they are rebuilt, or from
            // onPageScrolled.
            case R.id.captions: {
                this.captionsShown = !this.captionsShown;

                int currentItem = pager.getCurrentItem();

                this.updateFragment(currentItem, this.captionsShown, true);

                for (int page = 0; page < this.pagerAdapter.getCount(); page++) {
                    if (page != currentItem) {
                        Fragment cached = null;
                        WeakReference<Fragment> ref = this.pagerAdapter.fragmentRefs.get(page);
                        if (ref != null) {
                            cached = ref.get();
                        }
                        PhotoViewerFragment fragment = (PhotoViewerFragment)cached;
                        if (fragment != null) {
                            fragment.setCaptionVisible(this.captionsShown, false);
                        }
                    }
                }

                return true;
            }
            // Goes through the permission check rather than calling setAsWallpaper directly,
            // because the export writes to shared storage.
            case R.id.set_as_wallpaper: {
                checkStoragePermission();
                return true;
            }
            case R.id.share: {
                int index = pager.getCurrentItem();
                Intent share = createShareIntent(index);
                this.startActivity(share);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The group id identifies the action: 1 for wallpaper and 3 for share, while every item id is
     * 0. onContextItemSelected therefore switches on getGroupId.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Falls back to the base handling when the pager reports no current page.
        int index = pager.getCurrentItem();
        if (index == -1){
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1: {
                if (wallpaperEnabled) {
                    checkStoragePermission();
                }
                break;
            }
            // No item in group 2 is ever added here, so this case has nothing to do.
            case 2: {
                break;
            }
            case 3: {
                if (shareEnabled) {
                    Intent share = createShareIntent(index);
                    if (share != null) {
                        this.startActivity(share);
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

    /**
     * With captionsDefault false, the captions toggle is removed and never appears. The share item
     * is added in code rather than inflated, and is always shown as an action with its icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.captionsDefault) {
                menu.removeItem(R.id.captions);
            }

            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            MenuItem shareItem =  menu.add(0, R.id.share, 0, R.string.options_menu_share);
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

    /**
     * Wraps an ACTION_SEND intent in a chooser. The stream is a content Uri made of the app's
     * asset provider authority followed by the asset path. The MIME type is fixed to image/jpeg
     * whatever the file's extension. It returns null when sharing is off or the index has no file.
     */
    private Intent createShareIntent(int index) {
        Intent result = null;
        if (shareEnabled) {
            Intent share = null;
            if (this.shareEnabled) {
                share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");

                String photoPath = getPhotoPath(index);
                if (photoPath != "") {
                    Uri sharedPhoto = Uri.parse("content://com.WellaFen.bullandro.provider.FileAssetProvider/" + photoPath);
                    share.putExtra(Intent.EXTRA_STREAM, sharedPhoto);
                }
                else {
                    share = null;
                }
            }

            if (share != null) {
                String title = getString(R.string.share_using);
                result = Intent.createChooser(share, title);
            }
        }
        return result;
    }

    /**
     * Returns "" for an index outside the array or an empty entry, and callers test for that
     * value. Example: if entry 0 is "a.jpg", index 0 yields the gallery folder prefix followed by
     * "/a.jpg".
     */
    private String getPhotoPath(int index) {
        String photoPath = "";
        Resources res = this.getResources();
        String[] filenames = res.getStringArray(R.array.Gallery170954_photo_files);
        if (index >= 0 && index < filenames.length) {
            if (!"".equals(filenames[index])) {
                photoPath = "Gallery170954/gallery_703774_656757_170954/" + filenames[index];
            }
        }
        return photoPath;
    }

    /**
     * Streams the asset in 8 KB chunks, printing and rethrowing any IOException. Both streams are
     * closed in finally, and closing the output stream flushes its buffer. A failure while closing
     * is rethrown too, replacing any exception from the copy itself.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File outputFile) throws IOException {
        byte[] buffer = new byte[8192];
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            int read;
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outputFile));
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw(e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Uses the chooser path on API 9 and later, or when WallpaperHelper supports a chooser. That
     * path exports a copy and finds its media-store row by matching the DATA column to the file's
     * absolute path. If no row is found and the file exists, it inserts one, then offers
     * ACTION_ATTACH_DATA for the content Uri. On older builds it writes the asset straight to
     * WallpaperManager.
     */
    private void setAsWallpaper(int photoIndex) {
        if (!this.wallpaperEnabled) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsChooser()) {
            if (!this.wallpaperEnabled) {
                return;
            }

            Uri exportedPhoto = null;
            String photoPath = this.getPhotoPath(photoIndex);
            if (photoPath != "") {
                exportedPhoto = exportToPictures(photoIndex, this.wallpaperEnabled);

                File file = new File(exportedPhoto.getPath());
                String filePath = file.getAbsolutePath();

                Uri photoUri = null;
                Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media._ID },
                        MediaStore.Images.Media.DATA + "=? ",
                        new String[] {filePath}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // _ID is the only projected column, so getColumnIndex resolves to 0.
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                }
                else {
                    if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filePath);
                        photoUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                }

                if (cursor != null) cursor.close();
                if (photoUri != null) {
                    Intent chooserIntent = null;
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(photoUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The chosen app receives access to the media-store Uri through these grant
                    // flags, and does not need storage permission of its own.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    chooserIntent = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    this.getActivityTitleForAnalytics();
                    try {
                        this.startActivity(chooserIntent);
                        return;
                    } catch (ActivityNotFoundException ex) {
                        // When no activity handles the chooser, WallpaperHelper's fallback is
                        // preferred over a direct write.
                        if (WallpaperHelper.hasFallback()) {
                            WallpaperHelper.showFallback(this);
                            return;
                        }

                        // No activity can take the image: set it directly from the assets
                        try {
                            if (photoPath != "") {
                                AssetManager assets = this.getResources().getAssets();

                                try {
                                    // Set before setStream, so the ACTION_WALLPAPER_CHANGED
                                    // broadcast that follows finds the flag and shows the success
                                    // toast.
                                    this.wallpaperSetPending = true;
                                    InputStream inStream = assets.open(photoPath);
                                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                    wallpaperManager.setStream(inStream);
                                    inStream.close();

                                    this.getActivityTitleForAnalytics();
                                }
                                catch (IOException ioe) {
                                    this.wallpaperSetPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException npe) {
                        }
                    }
                }
            }
        }
        else if (this.wallpaperEnabled) {
            String photoPath = getPhotoPath(photoIndex);
            if (photoPath != "") {
                try {
                    // Same direct write as the chooser fallback. The pending flag is reset on
                    // IOException so that a later, unrelated wallpaper change shows no toast.
                    this.wallpaperSetPending = true;
                    AssetManager assets = this.getResources().getAssets();

                    InputStream inStream = assets.open(photoPath);
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                    wallpaperManager.setStream(inStream);
                    inStream.close();

                    this.getActivityTitleForAnalytics();
                }
                catch (IOException ioe) {
                    this.wallpaperSetPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * FragmentStatePagerAdapter destroys off-screen fragments and keeps only their saved state.
     * fragmentRefs maps each position to a weak reference, so the activity can reach live
     * fragments without keeping them in memory. getCount reads the resource array on every call.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public final int getCount() {
            Resources res = Gallery170954_Content.this.getResources();
            String[] filenames = res.getStringArray(R.array.Gallery170954_photo_files);
            return filenames.length;
        }

        /**
         * Reads titles and captions at the same position as filenames, so those arrays must be at
         * least as long as the filenames array. It returns null when resources or arrays are
         * unavailable.
         */
        public final Fragment getItem(int position) {
            Resources res = Gallery170954_Content.this.getResources();
            if (res != null) {
                String[] filenames = res.getStringArray(R.array.Gallery170954_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery170954_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery170954_photo_captions);
                if (filenames != null && titles != null && captions != null) {
                    // Captions state is captured at creation time. Later toggles reach the
                    // fragment through setCaptionVisible.
                    String photoPath = "Gallery170954/gallery_703774_656757_170954/" + filenames[position];
                    return PhotoViewerFragment.newInstance(photoPath, titles[position], captions[position], Gallery170954_Content.this.captionsShown, Gallery170954_Content.this.imageCache);
                }
            }
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object existingFragment = super.instantiateItem(container, position);
            if (existingFragment != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)existingFragment;
                WeakReference<Fragment> ref = this.fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }
                ref = new WeakReference<Fragment>(fragment);
                this.fragmentRefs.put(position, ref);
            }
            return existingFragment;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> ref = this.fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }
    }

    /**
     * Fires on every system wallpaper change but acts only when wallpaperSetPending is true.
     * Changes made by other apps, or through the chooser path, which never sets the flag, show no
     * toast.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
        }

        public final void onReceive(Context context, Intent intent) {
            if (Gallery170954_Content.this.wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery170954_Content.this.wallpaperSetPending = false;
            }
        }
    }
}
