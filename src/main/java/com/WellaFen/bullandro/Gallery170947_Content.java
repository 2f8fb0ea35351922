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

public class Gallery170947_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    private static NavigationHelper navigationHelper = new NavigationHelper();

    /**
     * The serialization (saved instance state) Bundle key representing the
     * last set caption display state.
     */
    private static final String STATE_CAPTIONS_SHOWN = "CaptionState";

    /**
     * The pager widget, which handles animation and allows swiping horizontally to access previous
     * and next photos.
     */
    PhotoViewPager pager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    PhotoPagerAdapter adapter;

    int lastPosition = -1;


    /**
     * Controls whether the image pager starts on a specific page determined by the
     * calling activity, or leaves it as the default zero.
     */
    private static final boolean USE_INDEX_POSITION_EXTRA = true;

    /**
     * Controls whether the caption display toggle is added to the activity's
     * options menu.
     */
    private static final boolean USE_OPTIONS_MENU_CAPTION_TOGGLE = true;

    /**
     * Controls whether the activity shows captions by default if {@link
     * #USE_OPTIONS_MENU_CAPTION_TOGGLE} is enabled.
     */
    private static final boolean USE_OPTIONS_MENU_CAPTION_TOGGLE_DEFAULT = true;

    /**
     * Controls whether the "Set as wallpaper" option is available in the
     * long-press context menu of each photo.
     */
    private static final boolean USE_CONTEXT_MENU_SET_AS_WALLPAPER = true;

    /**
     * Controls whether the "Share" option is available in the long-press
     * context menu of each photo.
     */
    private static final boolean USE_CONTEXT_MENU_SHARE = true;

    /**
     * Export the photo.
     */
    private Uri exportPhoto(int position, boolean forWallpaper) {

        String assetPath = getPhotoPath(position);
        if (assetPath == "") return null;

        Uri assetUri = Uri.parse(assetPath);
        if (assetUri == null) return null;

        String extension = null;
        String fileName = null;
        String filePath = null;
        File destinationFile = null;
        Uri fileUri = null;

        fileName = assetUri.getLastPathSegment();
        extension = fileName.substring(fileName.lastIndexOf("."));

        // For a wallpaper, the asset's extension is kept but the base name is replaced, so
        // repeated exports become wallpaper.jpg, wallpaper1.jpg and so on instead of overwriting
        // each other.
        if (forWallpaper == true) {
            if (fileName == null || "".equals(fileName)) {
                fileName = "wallpaper";
                extension = ".jpg";
            }
            else {
                extension = fileName.substring(fileName.lastIndexOf("."));
                fileName = "wallpaper";
            }
        }
        else {
            if (fileName == null || "".equals(fileName)) {
                fileName = "image";
                extension = ".jpg";
            }
        }

        File exportFolder;
        // API 8 added getExternalStoragePublicDirectory. Older releases build the same Pictures
        // path by hand from the storage root.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ) {
            exportFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Black Wallpaper");
        }
        else {
            exportFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Wallpaper");
        }

        // mkdirs creates any missing parent folders as well. Its result is not checked, so a
        // failure only shows up later, when the copy fails.
        if (!exportFolder.exists()){
            exportFolder.mkdirs();
        }

        filePath = exportFolder.getAbsolutePath();
        if (filePath != null){
            filePath = uniqueFileUrl(exportFolder.getAbsolutePath(), fileName, extension);
        }

        if (filePath != null) {
            fileUri = Uri.parse(filePath);
            if (fileUri != null) {
                destinationFile = new File(fileUri.getPath());
            }
        }

        if (destinationFile != null) {
            // An IOException during the copy is only logged, and the Uri is still returned.
            // Callers check that the file exists before they use it.
            try {
                copyAssetToFile(getResources().getAssets().openFd(assetPath), destinationFile);

                //tell the media scanner about the new file so that it is immediately available to the user
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                sendBroadcast(intent);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return fileUri;
    }

    /**
     * Returns a file URL for a name in the folder that no existing file has taken, by appending a
     * counter before the extension. With "wallpaper" and ".jpg", if wallpaper.jpg and
     * wallpaper1.jpg exist, the result ends in wallpaper2.jpg. The loop keeps running for as long
     * as each candidate exists.
     */
    private static String uniqueFileUrl(String path, String fileName, String extension){

        int loop = 0;
        String fullFileName = fileName + extension;
        File file = new File(path, fullFileName);

        while (file.exists()){
            loop++;
            fullFileName = fileName + loop + extension;
            file = new File(path, fullFileName);
        }

        return "file://" + path + File.separator + fullFileName;
    }
    /**
     * The request code used to create the set as wallpaper permission request.
     */
    private int permissionRequestCode;

    /**
     * Runs the wallpaper flow once write access to external storage is available. With the
     * permission it applies the current photo at once. Without it, it asks the system, first
     * showing the rationale dialog when the platform says one is due.
     */
    private void ensureStoragePermission() {
        // Must stay 2. The direct request below and onRequestPermissionsResult both use the
        // literal 2, so changing only this field would send dialog-driven grants to the default
        // branch.
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // Only the positive button requests the permission. Any other button
                        // closes the dialog with no request, so no wallpaper is set.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery170947_Content.this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;

                            default:
                                return;
                        }
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .create()
                        .show();
            }
            else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        }
        else {
            applyAsWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * This receiver is called when a wallpaper has been successfully set.
     */
    private final BroadcastReceiver wallpaperReceiver =
            new WallpaperSetReceiver();

    /**
     * Used to delay displaying a wallpaper set toast notification until the
     * wallpaper actually has been set. Only used if
     * {@link #USE_CONTEXT_MENU_SET_AS_WALLPAPER} is true.
     */
    private boolean wallpaperPending = false;

    /**
     * The receiver used to alert the user that a wallpaper has been set.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Cache flag for if wallpaper setting is enabled.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();

    /**
     * Cache flag for if sharing is enabled.
     */
    private boolean shareEnabled = true;

    /**
     * Default caption display state.
     */
    private boolean captionsDefault = USE_OPTIONS_MENU_CAPTION_TOGGLE_DEFAULT;

    /**
     * Current caption display state.
     */
    private boolean captionsShown = captionsDefault;

    /**
     * Caches the drawables of the photos handed to the fragments.
     */
    private ImageCache imageCache = null;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery170947_activity_title);

        // If possible, remember if captions were showing via current saved state
        boolean showCaptions = captionsDefault;
        if (savedInstanceState != null) {
            showCaptions = savedInstanceState.getBoolean(STATE_CAPTIONS_SHOWN,
                USE_OPTIONS_MENU_CAPTION_TOGGLE_DEFAULT);
        }
        captionsShown = showCaptions;

        // Get the image cache, if the caption toggle is used
        if (USE_OPTIONS_MENU_CAPTION_TOGGLE) {
            this.imageCache = ImageCache.getInstance(this);
        }

        // Register wallpaper change notifications
        if (USE_CONTEXT_MENU_SET_AS_WALLPAPER) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
            registerReceiver(wallpaperReceiver, filter);
        }

        adapter = new PhotoPagerAdapter(getSupportFragmentManager());

        // Set up the pager
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // The 16dp gap between pages is converted to pixels for the current screen density.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            16, getResources().getDisplayMetrics()));
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);

        // Reopen the pager at a given position, if requested
        if (USE_INDEX_POSITION_EXTRA) {
            // The "index_position" extra selects the starting page. When it is absent, the value
            // -1 leaves the pager at page zero.
            if (restorePosition) {
                int position = -1;
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    position = bundle.getInt("index_position", -1);
                }
                if (position != -1) {
                    pager.setCurrentItem(position, false);
                }
            }
        }

        // Get the Ad Layout
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);

        // Load Content Ads
        AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);
    }

    /**
     * Flags if reopening the previous position of the image pager is allowed.
     */
    private boolean restorePosition = USE_INDEX_POSITION_EXTRA;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Pager adapter that supplies a photo viewer fragment for each photo.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        /**
         * Constructs a new instance of the adapter for the viewer.
         *
         * @param fm the parent fragment manager
         */
        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final int getCount() {
            String[] paths = getResources().getStringArray(
                R.array.Gallery170947_photo_files);
            return paths.length;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final Fragment getItem(int position) {
            PhotoViewerFragment fragment = null;
            Resources res = getResources();
            if (res != null) {
                String[] paths = res.getStringArray(R.array.Gallery170947_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery170947_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery170947_photo_captions);
                if (paths != null && titles != null && captions != null) {
                    fragment = PhotoViewerFragment.newInstance(
                        "Gallery170947/gallery_703774_656757_170947/" + paths[position], titles[position], captions[position], captionsShown, imageCache);
                }
            }
            return fragment;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // Keep a weak reference to each live fragment so it can be updated later
            Object result = super.instantiateItem(container, position);
            if (result != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) result;
                // Any older reference for this position is cleared before the new one is stored,
                // so each position holds at most one reference.
                WeakReference<Fragment> weakRef = fragmentRefs.get(position);
                if (weakRef != null) {
                    weakRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return result;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The entry stays in the map after it is cleared. Readers must therefore treat a null
            // from get() the same as a missing entry.
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }
    }

    /**
     * Sets the caption display state for a given photo's fragment.
     *
     * @param position the photo position whose fragment we want to update
     * @param show true to show captions, false to hide them ({@code shown})
     * @param animate true to animate the change, false to not
     */
    private void setFragmentCaptions(int position, boolean show, boolean animate) {
        if (position >= 0 && position < adapter.getCount()) {
            // Calling instantiateItem with an existing position returns the fragment the pager
            // already holds rather than a new one.
            PhotoViewerFragment fragment = (PhotoViewerFragment) adapter
                    .instantiateItem(pager, position);
            if (fragment != null) {
                fragment.setCaptionVisible(show, animate);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (USE_CONTEXT_MENU_SET_AS_WALLPAPER) {
            // Unregister wallpaper change callback
            unregisterReceiver(wallpaperReceiver);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            if (USE_OPTIONS_MENU_CAPTION_TOGGLE) {
                // Save captions display state
                outState.putBoolean(STATE_CAPTIONS_SHOWN, captionsShown);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (USE_OPTIONS_MENU_CAPTION_TOGGLE) {
                // Restore the last caption display state
                captionsShown = savedInstanceState.getBoolean(STATE_CAPTIONS_SHOWN,
                    USE_OPTIONS_MENU_CAPTION_TOGGLE_DEFAULT);
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            //
            // If configuring the options menu, then remove any optional items handled programmatically
            //

            if (USE_OPTIONS_MENU_CAPTION_TOGGLE) {
                // The caption item stays in the menu whenever captions are shown by default, and
                // is removed otherwise.
                if (!USE_OPTIONS_MENU_CAPTION_TOGGLE_DEFAULT) {
                    // Remove captions option if it's not wanted
                    menu.removeItem(R.id.captions);
                }
            }
            if (USE_CONTEXT_MENU_SET_AS_WALLPAPER) {
                if (!wallpaperEnabled) {
                    // Remove 'set as wallpaper' if it's not available
                    menu.removeItem(R.id.set_as_wallpaper);
                }
            }
        }

        // Share is added in code rather than in the menu resource, so it can be left out when
        // sharing is disabled.
        if (USE_CONTEXT_MENU_SHARE) {
            // Add the share menu item to the options menu
            if (shareEnabled) {
                MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    if (item != null) {
                        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                        item.setIcon(R.drawable.ic_share_black_24dp);
                    }
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // Group 1: image options
        if (USE_CONTEXT_MENU_SET_AS_WALLPAPER) {
            // Add 'set as wallpaper' option if available
            if (wallpaperEnabled) {
                menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
            }
        }

        // Group 3: share option, placed last
        if (USE_CONTEXT_MENU_SHARE) {
            // Add share option
            if (shareEnabled) {
                menu.add(3, 0, 0, R.string.photo_context_menu_share);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = false;
        final int index = pager.getCurrentItem();
        if (index != -1) {
            switch (item.getGroupId()) {
            case 1:
                if (USE_CONTEXT_MENU_SET_AS_WALLPAPER) {
                    // Exercise the common 'set as wallpaper' function
                    if (wallpaperEnabled) {
                        ensureStoragePermission();
                    }
                    result = true;
                }
                break;
            case 2:
                result = true;
                break;
            case 3:
                if (USE_CONTEXT_MENU_SHARE) {
                    // Exercise the common 'share image' function
                    if (shareEnabled) {
                        Intent intent = createShareIntent(index);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    result = true;
                }
                break;
            default:
                result = super.onContextItemSelected(item);
                break;
            }
        }
        else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.captions:
                if (USE_OPTIONS_MENU_CAPTION_TOGGLE) {
                    // Toggle caption display of all photos
                    captionsShown = !captionsShown;
                    // The visible page is updated with animation. Other live pages are changed
                    // without it, and pages that are not alive pick the state up from
                    // captionsShown when getItem creates them.
                    int index = pager.getCurrentItem();
                    setFragmentCaptions(index, captionsShown, true);
                    for (int i = 0; i < adapter.getCount(); i++) {
                        Fragment cached = null;
                        WeakReference<Fragment> ref = adapter.fragmentRefs.get(i);
                        if (ref != null) {
                            cached = ref.get();
                        }
                        PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                        if (i != index && fragment != null) {
                            fragment.setCaptionVisible(captionsShown, false);
                        }
                    }
                    result = true;
                }
                break;
            case R.id.set_as_wallpaper:
                if (USE_CONTEXT_MENU_SET_AS_WALLPAPER) {
                    // Exercise the common 'set as wallpaper' function
                    ensureStoragePermission();
                    result = true;
                }
                break;
            case R.id.share:
                if (USE_CONTEXT_MENU_SHARE) {
                    // Exercise the common 'share image' function
                    startActivity(createShareIntent(this.pager.getCurrentItem()));
                    result = true;
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery170947_activity_title);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getDetailOverridesResId() {
        // Unpinned detail styles are mapped to their pinned versions, so the toolbar stays fixed
        // over the photo pager. Any other style passes through unchanged.
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        else {
            return resId;
        }
    }

    public String[] getParentClassNamesArray() {
        Resources res = getResources();
        return res.getStringArray(R.array.activity_000_classes);
    }

    protected boolean isParentReachable() {
        return navigationHelper.isParentReachable(this, "material");
    }

    /**
     * {@inheritDoc}
     */
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * {@inheritDoc}
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Show or hide captions on the current view as determined by the last action
        setFragmentCaptions(position, captionsShown, false);
        // Force the setting on the next view to reduce perceived lag
        setFragmentCaptions(position + 1, captionsShown, false);
    }

    /**
     * {@inheritDoc}
     */
    public void onPageSelected(int position) {
        // Show or hide captions on the current view as determined by the last action
        this.pager.activeView = null;
        setFragmentCaptions(position, captionsShown, false);
    }

    /**
     * Gets the absolute path for a given photo item.
     *
     * @param position the position number of the item
     * @return the full relative path resource ID of the photo
     */
    private String getPhotoPath(int position) {
        String path = "";
        if (position >= 0) {
            Resources res = getResources();
            String[] paths = res.getStringArray(R.array.Gallery170947_photo_files);
            if (position < paths.length) {
                if (!"".equals(paths[position])) {
                    path = "Gallery170947/gallery_703774_656757_170947/" +
                            paths[position];
                }
            }
        }
        return path;
    }

    // Ad Support
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);

        // Load Content Ads
        AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);
    }

    /**
     * Creates a new intent for sharing photos, if supported.
     *
     * @param position the index of the photo to share, if possible
     * @return the share intent for the photo, or null if not supported or
     *         there was a general error
     */
    private Intent createShareIntent(int position) {
        Intent intent = null;
        if (USE_CONTEXT_MENU_SHARE) {
            if (shareEnabled) {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                String path = getPhotoPath(position);
                if (path != "") {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.WellaFen.bullandro.provider.FileAssetProvider/" + path));
                }
                else {
                    intent = null;
                }
            }
        }
        if (intent != null) {
            intent = Intent.createChooser(intent, getString(R.string.share_using));
        }
        return intent;
    }
    /**
     * Exercises the common 'set as wallpaper' function, if supported.
     *
     * @param position the position of the photo to set as wallpaper, if possible
     */
    private void applyAsWallpaper (int position) {
        if (USE_CONTEXT_MENU_SET_AS_WALLPAPER) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD ||
                    WallpaperHelper.supportsChooser()) {
                if (wallpaperEnabled) {
                    String path = getPhotoPath(position);
                    if (path != "") {
                        // wallpaperEnabled is always true here, so the export always uses the
                        // wallpaper file naming.
                        Uri uri = exportPhoto(position, wallpaperEnabled);
                        File destinationFile = new File(uri.getPath());
                        String filePath = destinationFile.getAbsolutePath();
                        ContentResolver cr = getContentResolver();
                        String[] projection = { MediaStore.Images.Media._ID };

                        // Looks for an existing MediaStore row for the exported file by its data
                        // path. The scan broadcast is asynchronous and may not have added the row
                        // yet.
                        Cursor cursor = cr.query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{filePath}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        }
                        else if (destinationFile.exists()) {

                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);

                            uri = cr.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        } else {
                            uri = null;
                        }

                        if (cursor != null) cursor.close();
                        if (uri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(uri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // Receivers of the chooser need permission to read the MediaStore Uri.
                            // NEW_TASK on the chooser lets it start as its own task.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException e) {
                                // No activity can handle the chooser, fall back
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.showFallback(this);
                                } else {
                                    try {
                                        if (path != "") {
                                            try {
                                                // The flag is set before setStream, so the
                                                // WALLPAPER_CHANGED broadcast that follows can show
                                                // the success toast. It is cleared again on failure,
                                                // so a later unrelated change shows no toast.
                                                wallpaperPending = true;
                                                InputStream is = getResources().getAssets()
                                                        .open(path);
                                                WallpaperManager wm = WallpaperManager.getInstance(this);
                                                wm.setStream(is);
                                                is.close();
                                                getActivityTitleForAnalytics();
                                            } catch (IOException e1) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException e1) {
                                        // Ignored
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else {
                // Legacy wallpaper setting, used on older devices < 2.3
                if (wallpaperEnabled) {
                    String path = getPhotoPath(position);
                    if (path != "") {
                        try {
                            wallpaperPending = true;
                            InputStream is = getResources().getAssets().open(path);
                            WallpaperManager wm = WallpaperManager.getInstance(this);
                            wm.setStream(is);
                            is.close();
                            getActivityTitleForAnalytics();
                        } catch (IOException e1) {
                            wallpaperPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 2 is the storage request made in ensureStoragePermission. On a grant, the
            // wallpaper flow resumes for whatever page is current now, which may differ from the
            // page where it started.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyAsWallpaper(pager.getCurrentItem());
                }
                break;
            }

            default: {
                // Super class handles other types of requests
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    /**
     * Copies the contents of an asset to a file.
     *
     * @param descriptor the descriptor of the source asset
     * @param destinationFile the destination file
     */
    private static void copyAssetToFile(AssetFileDescriptor descriptor, File destinationFile) throws IOException {
        int read = 0;
        byte[] bytes = new byte[8192];

        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            inputStream = new BufferedInputStream(descriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));
            while ((read = inputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, read);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }
}
