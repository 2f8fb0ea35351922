/*
 * Shows a swipeable full-screen viewer over a fixed list of bundled asset images, with optional
 * captions, sharing and set-as-wallpaper actions. A PhotoPagerAdapter builds one
 * PhotoViewerFragment per entry of the photo file array and keeps weak references to the live
 * fragments, so caption toggles and page-scroll callbacks can reach them through refreshFragment
 * and setCaptionExpanded. Wallpaper requests go through checkPermissionAndSetWallpaper, which
 * gates on storage permission; setAsWallpaper then copies the asset to public storage with
 * exportPhoto, resolves a MediaStore URI and offers a chooser, falling back to WallpaperManager.
 * The captionsVisible flag survives instance-state saves, and a receiver registered in onCreate
 * and unregistered in onDestroy shows a toast after a direct wallpaper set.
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
 * Detail activity for one gallery; it also acts as the pager's page-change listener so caption
 * state is reapplied while the user swipes.
 */
public class Gallery170962_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    int pendingIndex = -1;

    private Uri exportPhoto(int index, boolean forWallpaper) {
        String sourcePath = getPhotoPath(index);
        File file = null;
        if(!(sourcePath == "")) {
            Uri sourceUri = Uri.parse(sourcePath);
            if(sourceUri != null) {
                String sourceFileName = sourceUri.getLastPathSegment();
                // The extension keeps its leading dot, e.g. "photo.jpeg" gives ".jpeg".
                String destExtension = sourceFileName.substring(sourceFileName.lastIndexOf("."));
                String destFileName = sourceFileName;
                if(forWallpaper) {
                    destFileName = "wallpaper";
                    // Try to preserve the original file extension when setting as wallpaper
                    if(sourceFileName != null && !"".equals(sourceFileName)) {
                        destExtension = sourceFileName.substring(sourceFileName.lastIndexOf("."));
                    } else {
                        destExtension = ".jpg";
                    }
                } else {
                    // Use a default name and extension when the source has no file name
                    if(sourceFileName == null || "".equals(sourceFileName)) {
                        destFileName = "image";
                        destExtension = ".jpg";
                    }
                }

                File dirPictures = null;
                // From FROYO on, the public Pictures directory comes from the platform API; on
                // older builds the same path is assembled by hand from the external storage root.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) dirPictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Black Wallpaper");
                else dirPictures = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Black Wallpaper");
                if(dirPictures.exists() == false) {
                    // mkdirs also creates any missing parent directories, so the copy below has a
                    // folder to write into.
                    dirPictures.mkdirs();
                }

                String destPath = dirPictures.getAbsolutePath();
                if(destPath != null) {
                    destPath = uniqueFilePath(destPath, destFileName, destExtension);
                }
                Uri destUri = null;
                if(destPath != null) {
                    destUri = Uri.parse(destPath);
                    if(destUri != null) {
                        file = new File(destUri.getPath());
                    }
                }
                
                if(file != null) {
                    try {
                        // openFd works only on assets stored uncompressed in the package; for any
                        // other asset it throws IOException and the copy is skipped.
                        copyAssetToFile(getResources().getAssets().openFd(sourcePath), file);

                        // Notify the scanner to add the photo
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri);
                        sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                return destUri;
            }
        }

        return null;
    }

    private static String uniqueFilePath(String path, String name, String extension) {
        // Try the base name first
        String filename = name + extension;
        File file = new File(path, filename);

        // If the file already exists, add a number
        int count = 0;
        while(file.exists()) {
            count = count + 1;
            filename = name + count + extension;
            file = new File(path, filename);
        }
        
        return "file://" + path + File.separator + filename;
    }

    /**
     * This is the wallpaper entry point once the storage
     * permission is held, because exporting needs write access. Without the permission it only
     * asks, and onRequestPermissionsResult resumes the flow.
     */
    private void checkPermissionAndSetWallpaper() {
        // Request code 2 is the value onRequestPermissionsResult matches in order to resume
        // setting the wallpaper after the user answers.
        permissionRequestCode = 2;

        // Check that we have file save permission
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The rationale dialog appears only when the system reports that the user denied the
            // permission before; otherwise the request goes straight out.
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String permissionRationale = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener handleOkButton = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Both dialog buttons share this listener, but only the positive button
                        // issues the request; cancel just closes the dialog.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery170962_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;
                        }
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(permissionRationale)
                        .setPositiveButton(android.R.string.ok, handleOkButton)
                        .setNegativeButton(android.R.string.cancel, handleOkButton).create()
                        .show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
            }
        } else {
            // Permission has already been granted
            int itemPosition = viewPager.getCurrentItem();
            // The current pager position decides which photo is exported.
            setAsWallpaper(itemPosition);
        }
    }

    /**
     * Streams the asset into the file in 8 KB chunks until read returns -1 at end of stream.
     * Failures are printed and rethrown to the caller; both streams are closed in finally, input
     * first.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            byte buffer[] = new byte[8192];
            int n;
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            while((n = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, n);
            }
        } catch(IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if(inputStream != null) inputStream.close();
                if(outputStream != null) outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }
 @Override
    protected String getActivityTitleForAnalytics() {
        // Activity title reported to analytics; setAsWallpaper also calls it after a wallpaper
        // action.
        return getString(R.string.Gallery170962_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    private Intent createShareIntent(int index) {
        Intent intent = null;
        // The stream extra is a content URI made of the provider prefix plus the asset path, so
        // receiving apps read the image through the app's provider and not a file path. The MIME
        // type is fixed to JPEG whatever the file extension.
        if(shareEnabled) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            String photoPath = getPhotoPath(index);
            if(!(photoPath == "")) {
                Uri photoUri = Uri.parse(CP_PREFIX + photoPath);
                intent.putExtra(Intent.EXTRA_STREAM, photoUri);
            } else {
                // An empty photo path gives no intent, so callers must handle null.
                intent = null;
            }
        }

        if(intent != null) {
            // Wrapping in a chooser makes the system show its app picker titled with the
            // share_using string.
            intent = Intent.createChooser(intent, getString(R.string.share_using));
        }

        return intent;
    }

    @Override
    protected int getDetailOverridesResId() {
        // Maps the two unpinned detail styles to their pinned equivalents; any other style id
        // passes through unchanged.
        int overridesResId = super.getDetailOverridesResId();

        if(overridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            overridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if(overridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            overridesResId = R.style.DetailOverrides_PinnedNoImage;
        }

        return overridesResId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Updates the current page with animation. Every other page that is still alive is updated
     * too, without animation, so swiping shows the same caption state. Fragments that have
     * already been collected are skipped.
     */
    private void setCaptionExpanded(boolean expanded) {
        int currentItem = viewPager.getCurrentItem();
        // refreshFragment goes through instantiateItem, so the current page's fragment is created
        // if it does not exist yet.
        refreshFragment(currentItem, expanded, true);
        int tabCount = pagerAdapter.getCount();
        for(int tabIndex = 0; tabIndex < tabCount; tabIndex++) {
            Fragment registeredFragment = null;
            // fragmentRefs is keyed by pager position and filled in instantiateItem; a cleared
            // reference returns null and that page is skipped.
            WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(tabIndex);
            if(ref != null) {
                registeredFragment = ref.get();
            }
            PhotoViewerFragment fragment = (PhotoViewerFragment)registeredFragment;
            if((tabIndex != currentItem) && (fragment != null)) {
                fragment.setCaptionVisible(expanded, false);
            }
        }
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Builds the asset path for a position, or returns "" for an index outside the file array or a
     * blank entry, which every caller tests before using it. The folder prefix must match the one
     * used in PhotoPagerAdapter.getItem.
     */
    private String getPhotoPath(int index) {
        String photoPath = "";
        Resources resources = getResources();
        String[] photoFiles = resources.getStringArray(R.array.Gallery170962_photo_files);
        if(index >= 0 && index < photoFiles.length) {
            if(!"".equals(photoFiles[index])) {
                photoPath = "Gallery170962/gallery_703774_656757_170962/" + photoFiles[index];
            }
        }
        return photoPath;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return parentHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Call the default back behavior
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // Context actions always apply to the page currently shown.
        int itemPosition = viewPager.getCurrentItem();

        if(itemPosition != -1) {
            // Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share;
            // every item has id 0, so only the group tells them apart. Group 2 is consumed with no
            // action.
            switch(menuItem.getGroupId()) {
                case 1:
                    if(wallpaperEnabled) checkPermissionAndSetWallpaper();
                    break;
                case 2:
                    break;
                case 3:
                    if(shareEnabled) {
                        Intent shareIntent = createShareIntent(itemPosition);
                        if(shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(menuItem);
            }

            return true;
        }

        return super.onContextItemSelected(menuItem);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery170962_activity_title);

        // A saved bundle takes precedence and defaults to visible; a fresh start uses the
        // captionsEnabled setting.
        if(savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean(STATE_CAPTION_EXPANDED, true);
        } else {
            captionsVisible = captionsEnabled;
        }

        imageCache = ImageCache.getInstance(this);

        // Register the broadcast listener
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // This registration must stay paired with unregisterReceiver in onDestroy, or the receiver
        // outlives the activity.
        registerReceiver(wallpaperChangedReceiver, intentFilter);

        // Set up the ViewPager with the sections adapter.
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.viewPager = (PhotoViewPager)findViewById(R.id.pager);

        // Set the margin between items, converting from dp to pixels
        int pageMargin_dp = 16;
        // Converts density-independent pixels with the display density, e.g. 16 dp at density 2.0
        // gives 32 px; the cast truncates any fraction.
        int pageMargin_px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pageMargin_dp, getResources().getDisplayMetrics());
        this.viewPager.setPageMargin(pageMargin_px);

        viewPager.setAdapter(pagerAdapter);
        this.viewPager.setOnPageChangeListener(this);

        // Navigate to the requested image
        if(restorePosition) {
            int requestedPosition = -1;
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                requestedPosition = extras.getInt("index_position", -1);
            }
            if(requestedPosition != -1) {
                viewPager.setCurrentItem(requestedPosition, false);
            }
        }

		LinearLayout adContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
        // Loads the content-slot ad into the layout's ad container; onDelayedAdLoad repeats the
        // same load.
        AdLoader.loadAd(this, adContainer, AdConfig.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // Wallpaper link
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // Items are added by group id, which onContextItemSelected switches on, so the two must
        // stay in sync.
        if(wallpaperEnabled) menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        // Share photo
        if(shareEnabled) menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if(menu != null) {
            // Toggle features
            if(!captionsEnabled) {
                // Inflated items are removed for features that are switched off, so their handlers
                // in onOptionsItemSelected are never reached for those features.
                menu.removeItem(R.id.captions);
            }
            if(!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

		if(shareEnabled) {
            // The share item is added in code rather than inflated; it is always shown as a
            // toolbar action with an icon, and its id R.id.share routes it in
            // onOptionsItemSelected.
            MenuItem shareMenuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if(shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

		LinearLayout adContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
        // Repeats the ad load from onCreate for the case where the base activity defers ads.
        AdLoader.loadAd(this, adContainer, AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregister the receiver, preventing resource leaks
        unregisterReceiver(wallpaperChangedReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch(menuItem.getItemId()) {
            case R.id.captions:
                // Flipping the shared flag matters beyond this call, because getItem and the
                // scroll callbacks read it for pages that appear later.
                captionsVisible = !captionsVisible;
                setCaptionExpanded(captionsVisible);
                return true;
            case R.id.set_as_wallpaper:
                // No wallpaperEnabled check is needed here: the item is removed from the menu when
                // the feature is off, and setAsWallpaper returns early anyway.
                checkPermissionAndSetWallpaper();
                return true;
            case R.id.share:
                startActivity(createShareIntent(viewPager.getCurrentItem()));
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case 2:
                // Handle permission request results for file saving

                // Permissions have been granted
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    int itemPosition = viewPager.getCurrentItem();
                    setAsWallpaper(itemPosition);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            // Restores caption visibility before the base restore runs, defaulting to visible when
            // the key is absent.
            captionsVisible = savedInstanceState.getBoolean(STATE_CAPTION_EXPANDED, true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if(savedInstanceState != null) {
            // Stores caption visibility under the same key that onCreate and
            // onRestoreInstanceState read.
            savedInstanceState.putBoolean(STATE_CAPTION_EXPANDED, captionsVisible);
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
     * Uses one of two paths. On builds before GINGERBREAD without chooser support, it streams the
     * asset straight into WallpaperManager. Otherwise it exports the image, finds or creates a
     * MediaStore row and offers an attach-data chooser; if no app can handle it, a helper fallback
     * or the direct WallpaperManager set is used instead.
     */
    private void setAsWallpaper(int index) {
        if(!wallpaperEnabled) return;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsChooser()) {
            String photoPath = getPhotoPath(index);
            if(!(photoPath == "")) {
                try {
                    // The flag is raised before setStream so that the resulting wallpaper-changed
                    // broadcast finds it and shows the success toast.
                    wallpaperPending = true;
                    InputStream input = getResources().getAssets().open(photoPath);
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                    wallpaperManager.setStream(input);
                    input.close();
                    getActivityTitleForAnalytics();
                } catch(IOException e ) {
                    // Lowering the flag on failure keeps a later, unrelated wallpaper change from
                    // showing a false success toast.
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        } else if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsChooser()) && wallpaperEnabled) {
            String photoPath = getPhotoPath(index);
            if(!(photoPath == "")) {
                // Create a copy of the file on external storage so that other apps can access it
                Uri photoUri = exportPhoto(index, wallpaperEnabled);

                // Look up or create a MediaStore record for the exported file
                File file = new File(photoUri.getPath());
                String filename = file.getAbsolutePath();
                ContentResolver contentResolver = getContentResolver();
                // Looks for an existing MediaStore row by its DATA path, so a re-exported file
                // reuses its id instead of inserting a duplicate.
                Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=? ", new String[]{filename}, null);
                // A row that already exists is turned into a content URI from its id, e.g. id 42
                // gives the images media URI ending in "/42".
                if(cursor != null && cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                } else {
                    // A row is inserted only when the copy actually exists; if exportPhoto's copy
                    // failed, photoUri becomes null and the method returns below.
                    if(file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filename);
                        photoUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        photoUri = null;
                    }
                }

                // Sanity check
                if(cursor != null) cursor.close();
                if(photoUri == null) return;

                Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                setAsIntent.setDataAndType(photoUri, "image/*");
                setAsIntent.putExtra("mimeType", "image/*");
                // The grant flags let whichever app the user picks open the MediaStore URI;
                // NEW_TASK is added to the chooser intent itself.
                setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                setAsIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                setAsIntent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
                setAsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                getActivityTitleForAnalytics();

                try {
                    startActivity(setAsIntent);
                    return;
                } catch (ActivityNotFoundException e) { }

                // If we get here then the user does not have an app that can set the wallpaper as requested
                if(WallpaperHelper.hasFallback()) {
                    WallpaperHelper.showFallback(this);
                    return;
                }
                
                // Finally, if all else fails
                try {
                    if(!(photoPath == "")) {
                        try {
                            wallpaperPending = true;
                            InputStream input = getResources().getAssets().open(photoPath);
                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                            wallpaperManager.setStream(input);
                            input.close();
                            getActivityTitleForAnalytics();
                        } catch(IOException e ) {
                            wallpaperPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch(NullPointerException npe) { }
            }
        }
    }
    
    /**
     * Shared between setAsWallpaper and the receiver; only the direct WallpaperManager paths raise
     * it, so chooser-based sets never produce this toast.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperSetReceiver();
    private class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Each raised flag yields a single toast, because it is lowered right after showing
            // it.
            if(wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * The bounds check lets callers pass neighbouring positions such as position + 1 on the last
     * page without error. instantiateItem returns the existing fragment, or creates one through
     * getItem, and records it in fragmentRefs.
     */
    private void refreshFragment(int index, boolean visible, boolean animate) {
        if(index >= 0 && index < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(viewPager, index);
            if(fragment != null) {
                fragment.setCaptionVisible(visible, animate);
            }
        }
    }

    private int permissionRequestCode;

    private boolean restorePosition = true;

    /**
     * The wallpaper feature is switched off on devices that DeviceCapabilities reports as
     * unsupported; this hides the menu items and makes setAsWallpaper return early.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    /**
     * Field initializers run in order, so this copies captionsEnabled only because that field is
     * declared just above.
     */
    private boolean captionsVisible = captionsEnabled;

    private static NavigationHelper parentHelper = new NavigationHelper();

    /**
     * Provider authority prefix that createShareIntent puts in front of the asset path.
     */
    private static final String CP_PREFIX = "content://com.WellaFen.bullandro.provider.FileAssetProvider/";

    /**
     * Bundle key for caption visibility in saved instance state.
     */
    private static final String STATE_CAPTION_EXPANDED = "CaptionState";

    private ImageCache imageCache = null;

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a swipe both the page leaving and the page entering can be on screen, so both get
        // the current caption state without animation.
        refreshFragment(position, captionsVisible, false);
        refreshFragment(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        viewPager.activeView = null;

        // Refresh the currently-selected fragment
        refreshFragment(position, captionsVisible, false);
    }

    /**
     * FragmentStatePagerAdapter destroys off-screen fragments and keeps only their saved state;
     * the weak references let the activity reach live fragments without keeping destroyed ones in
     * memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
    
        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // The reference is cleared but the map entry stays; instantiateItem overwrites it if
            // the position comes back.
            super.destroyItem(container, position, object);

            // Clear weak references to fragments once they become stale
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if(ref != null) {
                ref.clear();
            }
        }

        @Override
        public final int getCount() {
            Resources resources = getResources();
            // The count is read from resources on every call, and it defines the valid range that
            // getPhotoPath and refreshFragment check against.
            return resources.getStringArray(R.array.Gallery170962_photo_files).length;
        }

        @Override
        public final Fragment getItem(int index) {
            Fragment fragment = null;
            Resources resources = getResources();
            if(resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Gallery170962_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery170962_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery170962_photo_captions);
                if(photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // Titles and captions are read at the same index as the file, so both arrays
                    // must have at least as many entries as the file array.
                    String filename = "Gallery170962/gallery_703774_656757_170962/" + photoFiles[index];
                    // The fragment starts with the caption state current at creation time; later
                    // toggles reach it through setCaptionVisible.
                    fragment = PhotoViewerFragment.newInstance(filename, photoTitles[index], photoCaptions[index], captionsVisible, imageCache);
                }
            }
            return fragment;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment already at this position or builds one through
            // getItem, so this runs for both new and reused fragments.
            Object item = super.instantiateItem(container, position);
            if(item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)item;

                // Clear the weak reference for anything currently at this position
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if(ref != null) {
                    ref.clear();
                }

                // Set a weak reference to the new item so we can re-fetch it later
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return item;
        }
    }
}
