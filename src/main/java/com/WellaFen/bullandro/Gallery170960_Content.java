/*
 * Shows a swipeable pager of photos that ship as app assets and offers caption toggling, sharing
 * and setting the current photo as wallpaper. Three parallel string-array resources (files,
 * titles, captions) drive PhotoPagerAdapter, which builds one PhotoViewerFragment per index and
 * keeps weak references so the activity can push caption visibility to live pages. Wallpaper
 * requests go from the menus through a storage-permission check (request code 2) to
 * setAsWallpaper. That method either streams the asset into WallpaperManager, or exports a copy,
 * registers it in MediaStore and offers an ATTACH_DATA chooser. A receiver registered in onCreate
 * and unregistered in onDestroy confirms direct sets, and caption visibility survives recreation
 * under the "CaptionState" key.
 */
package com.WellaFen.bullandro;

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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements the page-change listener so that caption visibility is pushed to pages as they scroll
 * into view and as one is selected.
 */
public class Gallery170960_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * permissionRequestCode is set to 2 just before the rationale dialog can appear, so the
     * dialog's listener requests the permission with the same code that onRequestPermissionsResult
     * accepts; navigationHelper is static and shared by every instance of this activity.
     */
    int currentIndex = -1; PhotoPagerAdapter photoAdapter; PhotoViewPager viewPager; private int permissionRequestCode; private static NavigationHelper navigationHelper = new NavigationHelper();
    /**
     * wallpaperEnabled is fixed when the object is constructed, from the device check.
     * captionsVisible starts from captionsEnabled and is overwritten from saved state.
     * wallpaperSetPending is raised only by the direct WallpaperManager paths. imageCache stays
     * null until onCreate assigns it, which happens before the adapter can build any page.
     */
    private boolean  restoreIndex = true;  private boolean wallpaperEnabled = !com.WellaFen.bullandro.DeviceCapabilities.isWallpaperUnsupported(); private boolean shareEnabled = true; private boolean captionsEnabled = true;    private final BroadcastReceiver wallpaperReceiver = new Gallery170960_Content.WallpaperSetReceiver(); private boolean wallpaperSetPending = false; private boolean captionsVisible = captionsEnabled;  private ImageCache imageCache = null;
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() { }

        /**
         * Each WALLPAPER_CHANGED broadcast shows the success toast only while a direct set from
         * this activity is pending, then clears the flag so later wallpaper changes from elsewhere
         * stay silent.
         */
        public final void onReceive(Context context, Intent intent) {
            if (Gallery170960_Content.this.wallpaperSetPending) {
                Toast.makeText(context, com.WellaFen.bullandro.R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery170960_Content.this.wallpaperSetPending = false;
            }

        }}

    /**
     * Builds pages on demand; fragmentRefs maps a position to a weak reference, so the activity
     * can reach fragments that are still alive without keeping them in memory or creating new
     * ones.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Clears the weak reference but keeps the map entry, so a later lookup yields null and the
         * caption loop in onOptionsItemSelected skips that position.
         */
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> ref = this.fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }

        }

        /**
         * The page count is read from the files array on every call, and getItem indexes the
         * titles and captions arrays by the same position, so those two arrays need at least as
         * many entries as the files array.
         */
        public final int getCount() {
            return Gallery170960_Content.this.getResources().getStringArray(com.WellaFen.bullandro.R.array.Gallery170960_photo_files).length;
        }

        public final Fragment getItem(int position) {
            Resources res = Gallery170960_Content.this.getResources();
            Fragment fragment = null;
            if (res != null) {
                String[] photo_files = res.getStringArray(com.WellaFen.bullandro.R.array.Gallery170960_photo_files);
                String[] photo_titles = res.getStringArray(com.WellaFen.bullandro.R.array.Gallery170960_photo_titles);
                String[] photo_captions = res.getStringArray(com.WellaFen.bullandro.R.array.Gallery170960_photo_captions);
                if (photo_files != null && photo_titles != null && photo_captions != null) {
                    // The asset path is the fixed folder prefix plus the file entry, so a file
                    // entry "a.jpg" becomes "Gallery170960/gallery_703774_656757_170960/a.jpg",
                    // the same form getPhotoPath produces; the page starts with the activity's
                    // current caption visibility.
                    fragment = com.WellaFen.bullandro.PhotoViewerFragment.newInstance("Gallery170960/gallery_703774_656757_170960/" + photo_files[position], photo_titles[position], photo_captions[position], Gallery170960_Content.this.captionsVisible, Gallery170960_Content.this.imageCache);
                }
            }

            return fragment;
        }

        /**
         * The superclass returns the fragment already added for this position or creates one
         * through getItem; the result is cast to PhotoViewerFragment and replaces any older weak
         * reference stored for the position.
         */
        public final Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            if (fragment != null) {
                PhotoViewerFragment pageFragment = (PhotoViewerFragment) fragment;
                WeakReference<Fragment> ref = this.fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }

                this.fragmentRefs.put(position, new WeakReference(pageFragment));
            }

            return fragment;
        }
    }

    protected String getActivityTitleForAnalytics() {
        return this.getString(com.WellaFen.bullandro.R.string.Gallery170960_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Maps each unpinned detail style to its pinned counterpart, with or without a background
     * image, and returns any other style from the superclass unchanged.
     */
    protected int getDetailOverridesResId() {
        int overrideResourceId = super.getDetailOverridesResId();
        if (overrideResourceId == com.WellaFen.bullandro.R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            overrideResourceId = com.WellaFen.bullandro.R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (overrideResourceId == com.WellaFen.bullandro.R.style.DetailOverrides_UnpinnedNoImage) {
            overrideResourceId = com.WellaFen.bullandro.R.style.DetailOverrides_PinnedNoImage;
        }

        return overrideResourceId;
    }
    public final void onPageScrollStateChanged(int state) {
    }

    protected boolean getHandleCustomWindowColor() { return false; }

    /**
     * Only request code 2 is handled here. After a grant, the wallpaper is set from the page
     * showing when the result arrives, which can differ from the page shown when the request was
     * made.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // An empty array means the request was cancelled,
        // and then nothing happens.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.setAsWallpaper(this.viewPager.getCurrentItem());
        }
    }

    protected boolean isDetailActivity() { return true; }

    protected boolean isParentReachable() {
        return navigationHelper.isParentReachable(this, "material");
    }

    protected boolean isToolbarEnabled() { return true; }

    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(com.WellaFen.bullandro.R.array.activity_000_classes);
    }

    /**
     * During a drag, both the page at position and the one after it can be on screen, so both get
     * the current caption state without animation; setFragmentCaptions ignores position + 1 past
     * the last page.
     */
    public final void onPageScrolled(int position, float offset, int positionOffsetPixels) {
        this.setFragmentCaptions(position, this.captionsVisible, false);
        this.setFragmentCaptions(position + 1, this.captionsVisible, false);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public final void onPageSelected(int position) {
        // Clears the pager's field named activeView once a page is selected.
        this.viewPager.activeView = null;
        // Selecting a page reapplies the caption state to it without animation, so a page built
        // while off screen matches the current toggle.
        this.setFragmentCaptions(position, this.captionsVisible, false);
    }

    public boolean onContextItemSelected(MenuItem item) {
        int savedIndex = this.viewPager.getCurrentItem();
        if (savedIndex != -1) {
            // Group ids match those added in onCreateContextMenu: 1 sets the wallpaper and 3
            // shares. Group 2 is consumed with no action, and any other group goes to the
            // superclass.
            switch(item.getGroupId()) {
                case 1:
                    if (this.wallpaperEnabled) {
                        this.checkPermissionAndSetWallpaper();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (this.shareEnabled) {
                        Intent shareIntent = this.createShareIntent(savedIndex);
                        if (shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }

            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Order matters here: captionsVisible and imageCache are set before the adapter is attached,
     * because getItem reads both when it builds the first pages. The receiver registered here is
     * released in onDestroy.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(com.WellaFen.bullandro.R.string.Gallery170960_activity_title);
        if (savedInstanceState != null) {
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        this.imageCache = ImageCache.getInstance(this);
        IntentFilter wallpaperIntentFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        this.registerReceiver(this.wallpaperReceiver, wallpaperIntentFilter);
        this.photoAdapter = new Gallery170960_Content.PhotoPagerAdapter(this.getSupportFragmentManager());
        this.viewPager = (PhotoViewPager) this.findViewById(R.id.pager);
        // The page margin is 16dp converted to pixels.
        // At density 2.0 that is 32px.
        this.viewPager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, this.getResources().getDisplayMetrics()));
        this.viewPager.setAdapter(this.photoAdapter);
        this.viewPager.setOnPageChangeListener(this);
        // The launching intent may carry "index_position". The default of -1 leaves the pager on
        // page 0; any other value jumps there without a smooth scroll.
        if (this.restoreIndex) {
            Bundle extras = this.getIntent().getExtras();
            int index = -1;
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }

            if (index != -1) {
                this.viewPager.setCurrentItem(index, false);
            }
        }
        // Loads the content ad into the layout with id contentAdLayout; onDelayedAdLoad repeats
        // the same call.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);

    }

    /**
     * Each entry is added only when its feature is enabled, and its group id is what
     * onContextItemSelected switches on.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        MenuItem shareMenuItem;
        if (menu != null) {
            // The inflated menu contains the captions and wallpaper items, which are removed here
            // when their feature is off.
            if (!this.captionsEnabled) {
                menu.removeItem(R.id.captions);
            }

            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // Share is added in code instead of from the inflated menu.
        if (this.shareEnabled) {
            // The share item reuses the id R.id.share, so onOptionsItemSelected handles it like an
            // inflated item, and it is always shown in the action bar with the share icon.
            shareMenuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    /**
     * Unregisters the receiver registered in onCreate, so each onCreate is matched by exactly one
     * unregister.
     */
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.captions:
                // Only the current page animates its caption change; the loop below updates the
                // other live pages without animation.
                boolean toggledVisible = !this.captionsVisible;
                this.captionsVisible = toggledVisible;
                int savedIndex = this.viewPager.getCurrentItem();
                this.setFragmentCaptions(savedIndex, toggledVisible, true);

                // Update the other pages that are still alive without instantiating new ones
                for(int i = 0; i < this.photoAdapter.getCount(); ++i) {
                    Fragment existingFragment = null;
                    WeakReference<Fragment> ref = this.photoAdapter.fragmentRefs.get(i);
                    if (ref != null) {
                        existingFragment = ref.get();
                    }
                    PhotoViewerFragment adjacentFragment = (PhotoViewerFragment) existingFragment;
                    if (i != savedIndex && adjacentFragment != null) {
                        adjacentFragment.setCaptionVisible(this.captionsVisible, false);
                    }
                }

                return true;
            case R.id.set_as_wallpaper:
                this.checkPermissionAndSetWallpaper();
                return true;
            case R.id.share:
                // Shares the page currently showing; createShareIntent wraps the send intent in a
                // chooser.
                this.startActivity(this.createShareIntent(this.viewPager.getCurrentItem()));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * The caption flag is restored before the superclass call, using the same key and default of
     * true as onCreate.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    protected void onResume() {
        super.onResume();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Written under "CaptionState", the key that onCreate and onRestoreInstanceState read
            // back.
            outState.putBoolean("CaptionState", this.captionsVisible);
        }

    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    protected void setContentView() {
        this.setContentView(R.layout.photo_main);
    }

    /**
     * Returns the full asset path for a valid position whose file entry is non-empty; otherwise
     * the empty string, which callers treat as no photo.
     */
    private String getPhotoPath(int position) {
        String[] photoFiles = this.getResources().getStringArray(R.array.Gallery170960_photo_files);
        if (position >= 0 && position < photoFiles.length && !"".equals(photoFiles[position])) {
            return "Gallery170960/gallery_703774_656757_170960/" + photoFiles[position];
        }

        return "";
    }

    /**
     * Builds a SEND intent whose stream is a content URI under the app's FileAssetProvider, ending
     * in the asset path, and wraps it in a chooser titled share_using. The MIME type is always
     * image/jpeg. It returns null when sharing is off or the position has no photo.
     */
    private Intent createShareIntent(int position) {
        Intent shareIntent;
        if (this.shareEnabled) {
            if (this.shareEnabled) {
                Intent sendIntent = new Intent("android.intent.action.SEND");
                sendIntent.setType("image/jpeg");
                String photoPathAtIndex = this.getPhotoPath(position);
                if (photoPathAtIndex != "") {
                    sendIntent.putExtra("android.intent.extra.STREAM", Uri.parse("content://com.WellaFen.bullandro.provider.FileAssetProvider/" + photoPathAtIndex));
                    shareIntent = sendIntent;
                } else {
                    shareIntent = null;
                }
            } else {
                shareIntent = null;
            }
        } else {
            shareIntent = null;
        }
        if (shareIntent != null) {
            return Intent.createChooser(shareIntent, this.getString(R.string.share_using));
        } else {
            shareIntent = null;
            return shareIntent;
        }
    }

    private Uri exportPhotoToUri(int position, boolean isWallpaper) {
        String photoPathAtIndex = this.getPhotoPath(position);

        if (!photoPathAtIndex.equals("")) {
            Uri photoUri = Uri.parse(photoPathAtIndex);

            if (photoUri != null) {
                String assetFileName = photoUri.getLastPathSegment();
                // The extension includes the dot, so "a.jpg" gives ".jpg".
                String fileExt = assetFileName.substring(assetFileName.lastIndexOf("."));
                String fileDir;
                String baseFileName;
                String destFileUriStr;
                Uri destFileUri = null;
                File destFile = null;

                // In wallpaper mode the copy is always named "wallpaper" plus the asset's
                // extension: an asset "sunset.png" becomes wallpaper.png, or wallpaper1.png if
                // that name is taken.
                if (isWallpaper) {
                    if (assetFileName == null || "".equals(assetFileName)) {
                        baseFileName = "wallpaper";
                        fileExt = ".jpg";
                    } else {
                        fileExt = assetFileName.substring(assetFileName.lastIndexOf("."));
                        baseFileName = "wallpaper";
                    }
                } else if (assetFileName != null && !"".equals(assetFileName)) {
                    baseFileName = assetFileName;
                } else {
                    baseFileName = "image";
                    fileExt = ".jpg";
                }

                // From FROYO on, the platform's public Pictures directory is used. Older builds
                // assemble the equivalent path from the storage root, and the folder is created
                // when it is missing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    fileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Black Wallpaper").getAbsolutePath();
                } else {
                    fileDir = Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Wallpaper";
                }

                File blackDirectory = new File(fileDir);
                if( !blackDirectory.exists() ){
                    blackDirectory.mkdirs();
                }

                if ((destFileUriStr = uniqueFileUri(fileDir, baseFileName, fileExt)) != null) {
                    destFileUri = Uri.parse(destFileUriStr);
                    if (destFileUri != null) {
                        destFile = new File(destFileUri.getPath());
                    }
                }
                if (destFile != null) {
                    try {
                        // After the copy, the scan broadcast lets MediaStore index the new file.
                        // On IOException the stack trace is printed and the URI is still returned;
                        // setAsWallpaper then relies on its MediaStore lookup and its
                        // wallpaperFile.exists() check.
                        copyAssetToFile(this.getResources().getAssets().openFd(photoPathAtIndex), destFile);
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", destFileUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                return destFileUri;
            }
        }

        return null;
    }

    // Appends 1, 2, ... to the file name until no file with that name exists in destDir
    private static String uniqueFileUri(String destDir, String fileName, String fileExt) {
        int n = 0;
        String uniqueFileName = fileName + fileExt;

        File destFile;
        for (boolean fileExist = (destFile = new File(destDir, uniqueFileName)).exists(); fileExist; ) {
            int number = n + 1;
            uniqueFileName = fileName + "" + number + fileExt;
            n = number;
            destFile = new File(destDir, uniqueFileName);
            fileExist = destFile.exists();
        }

        return "file://" + destDir + File.separator + uniqueFileName;
    }

    /**
     * Before GINGERBREAD, and without chooser support from WallpaperHelper, the asset is streamed
     * straight into WallpaperManager. Otherwise a copy is exported and registered in MediaStore,
     * and an ATTACH_DATA chooser lets the user pick the app that sets it.
     */
    private void setAsWallpaper(int position) {
        if (this.wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsChooser()) {
                String photoPathAtIndex = this.getPhotoPath(position);
                if (photoPathAtIndex != "") {
                    try {
                        // The flag is raised before the stream is set so the receiver's toast can
                        // confirm it, and it is lowered again if opening or setting the stream
                        // fails.
                        this.wallpaperSetPending = true;
                        InputStream is = this.getResources().getAssets().open(photoPathAtIndex);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        wallpaperManager.setStream(is);
                        is.close();
                        this.getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        this.wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (this.wallpaperEnabled) {
                String photoPathAtIndex = this.getPhotoPath(position);
                if (photoPathAtIndex != "") {
                    Uri wallpaperUri = null;
                    // The copy is always made in wallpaper mode here, because this branch runs
                    // only when wallpaperEnabled is true.
                    Uri dataUri = this.exportPhotoToUri(position, this.wallpaperEnabled);
                    File wallpaperFile = new File(dataUri.getPath());
                    String wallpaperPath = wallpaperFile.getAbsolutePath();
                    ContentResolver cr = this.getContentResolver();
                    // Looks for an existing MediaStore image row whose _data equals the exported
                    // path; a row with _id 42 gives EXTERNAL_CONTENT_URI with "/42" appended. If
                    // no row is found and the file exists, a new row is inserted to obtain a
                    // content URI.
                    Cursor wallpaperCur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{wallpaperPath}, null);
                    if (wallpaperCur != null && wallpaperCur.moveToFirst()) {
                        int id = wallpaperCur.getInt(wallpaperCur.getColumnIndex("_id"));
                        wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (wallpaperFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put("_data", wallpaperPath);
                        wallpaperUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (wallpaperCur != null) wallpaperCur.close();
                    if (wallpaperUri != null) {
                        Intent wallpaperIntent = new Intent("android.intent.action.ATTACH_DATA");
                        wallpaperIntent.setDataAndType(wallpaperUri, "image/*");
                        wallpaperIntent.putExtra("mimeType", "image/*");
                        // These flags let the receiving app read and write the content Uri.
                        wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooserIntent = Intent.createChooser(wallpaperIntent, this.getString(R.string.set_as_chooser_title));
                        // Passing the URI as data with the grant flags lets the chosen app read
                        // it, and NEW_TASK starts the chooser in its own task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.getActivityTitleForAnalytics();

                        try {
                            this.startActivity(chooserIntent);
                        } catch (ActivityNotFoundException activityNotFoundException) {
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.showFallback(this);
                            } else {
                                // No "set as" handler: set the wallpaper directly
                                try {
                                    if (photoPathAtIndex != "") {
                                        this.wallpaperSetPending = true;
                                        InputStream wallpaperInputStream = this.getResources().getAssets().open(photoPathAtIndex);
                                        WallpaperManager wallmanager = WallpaperManager.getInstance(this);
                                        wallmanager.setStream(wallpaperInputStream);
                                        wallpaperInputStream.close();
                                        this.getActivityTitleForAnalytics();
                                    }
                                } catch (IOException ioException) {
                                    this.wallpaperSetPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                } catch (NullPointerException nullPointerException) {
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    private void checkPermissionAndSetWallpaper() {
        // The code is stored in the field before the dialog may appear, because the dialog's
        // listener reads it when the user confirms.
        this.permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // Shows the rationale dialog only when the platform asks for one. The same listener is
            // wired to both buttons, and only the positive button goes on to request the
            // permission.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                String message = this.getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        switch(which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery170960_Content.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Gallery170960_Content.this.permissionRequestCode);
                            default:
                        }
                    }
                };
                android.support.v7.app.AlertDialog dialog = (new android.support.v7.app.AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.ok, okListener).setNegativeButton(android.R.string.cancel, okListener).create();
                dialog.show();
            } else {
                // Without a rationale, the permission is requested at once; the answer comes back
                // through onRequestPermissionsResult under code 2.
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
            }
        } else {
            // With the permission already granted, the wallpaper is set from the current page at
            // once, with no request.
            this.setAsWallpaper(this.viewPager.getCurrentItem());
        }

    }

    /**
     * instantiateItem returns the fragment already added for the position, or builds it through
     * getItem, so calling this can create a page. Positions outside the count are ignored: with 5
     * photos, position 5 does nothing.
     */
    private void setFragmentCaptions(int position, boolean visible, boolean animate) {
        if (position >= 0 && position < this.photoAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) this.photoAdapter.instantiateItem(this.viewPager, position);
            if (fragment != null) {
                fragment.setCaptionVisible(visible, animate);
            }
        }

    }

    /**
     * Copies the asset in 8192-byte chunks through buffered streams, closing both streams in the
     * finally block. Any IOException is printed and then rethrown, so exportPhotoToUri's catch
     * still sees it.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetDesc, File destFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            int read;
            try {
                byte[] buffer = new byte[8192];
                inputStream = new BufferedInputStream(assetDesc.createInputStream());
                outputStream = new BufferedOutputStream(new FileOutputStream(destFile));

                while((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }

            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

}
