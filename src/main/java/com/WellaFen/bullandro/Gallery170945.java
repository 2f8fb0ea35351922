/*
 * Shows a grid of photo thumbnails stored as app assets, opens a detail screen when one is tapped,
 * and offers a long-press menu to set a photo as wallpaper or share it. The adapter reads one
 * string array to name the thumbnails and loads each through an image cache, while the activity
 * reads a second array, by the same position, to find the full-size asset. Setting a wallpaper
 * first checks the storage permission, then copies the asset into the public pictures folder,
 * finds or inserts a media store row for it, and hands its content URI to a "set as" chooser, with
 * WallpaperManager as a fallback. A receiver registered in onCreate and unregistered in onDestroy
 * shows a success toast while the wallpaperPending flag, raised before a direct WallpaperManager
 * call, is still set.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Acts as the photo index screen and as its own PhotoClickListener, so taps on thumbnails come
 * back to onPhotoClicked here.
 */
public class Gallery170945 extends AndromoActivity implements PhotoClickListener {

    /**
     * A value of -1 means no theme has been resolved yet; onCreate resolves it once and keeps it
     * for the life of the instance.
     */
    int themeId = -1;


    private int lastIndex = -1;

    /**
     * Adapter position picked from the context menu, kept here because a permission request is
     * answered later in onRequestPermissionsResult, which needs to know which photo to apply.
     */
    private int pendingItemId;
    /**
     * Raised just before a direct WallpaperManager.setStream call and lowered on IOException or by
     * the receiver, so the WALLPAPER_CHANGED toast only appears for wallpapers set from this
     * screen.
     */
    private boolean wallpaperPending = false;
    /**
     * Static and computed once when the class loads; it gates the wallpaper context-menu entry,
     * the menu handler and applyWallpaper itself.
     */
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    /**
     * Held in a final field so the very instance registered in onCreate is the one passed to
     * unregisterReceiver in onDestroy.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperSetReceiver();

    /**
     * Static so the nested view holder, which has no activity reference, can read it when deciding
     * whether to show the share entry.
     */
    private static boolean shareEnabled = true;
    /**
     * One helper shared by every instance of this screen, used only by isParentReachable.
     */
    private static AndromoActivity.NavigationHelper parentChecker = new NavigationHelper();

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    private Uri exportPhotoToStorage(int position, boolean asWallpaper) {
        String assetPath = getPhotoAssetPath(position);
        if (assetPath != "") {
            Uri uri = Uri.parse(assetPath);

            if (uri != null) {
                String name = uri.getLastPathSegment();
                String ext = name.substring(name.lastIndexOf("."));

                if (asWallpaper) {
                    if ((name == null) || "".equals(name)) {
                        name = "wallpaper";
                        ext = ".jpg";
                    } else {
                        ext = name.substring(name.lastIndexOf("."));
                        name = "wallpaper";
                    }
                } else {
                    if ((name == null) || "".equals(name)) {
                        name = "image";
                        ext = ".jpg";
                    }
                }

                File path;

                // From Froyo on, the public pictures directory comes from the platform API; older
                // builds assemble the same kind of path by hand from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                    path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Black Wallpaper");
                else
                    path = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Wallpaper");

                // Creates the folder and any missing parents before uniqueFilePath checks for
                // existing names inside it.
                if (!path.exists())
                    path.mkdirs();

                String directoryPath = path.getAbsolutePath();
                if (directoryPath != null) {
                    directoryPath = uniqueFilePath(directoryPath, name, ext);
                }

                Uri fileUri = null;
                if (directoryPath != null) {
                    fileUri = Uri.parse(directoryPath);

                    if (fileUri != null) {
                        path = new File(fileUri.getPath());
                    } else {
                        path = null;
                    }
                } else {
                    path = null;
                }

                if (path != null) {
                    try {
                        Resources res = getResources();
                        // AssetFileDescriptor.openFd throws FileNotFoundException, an IOException
                        // caught below, when the asset is stored compressed in the package.
                        AssetFileDescriptor fd = res.getAssets().openFd(assetPath);

                        copyAssetToFile(fd, path);

                        // The scanner broadcast lets the media store index the new file;
                        // applyWallpaper then looks the file up by path in that store.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                return fileUri;
            }
        }

        return null;
    }

    private static String uniqueFilePath(String path, String baseName, String extension) {

        String name = baseName + extension;
        File target = new File(path, name);

        int counter = 0;
        while (target.exists()) {
            counter++;
            name = baseName + counter + extension;
            target = new File(path, name);
        }

        return "file://" + path + File.separator + name;

    }

    /**
     * Streams the asset into dst in 8 KB chunks; closing the buffered output flushes the last
     * partial chunk to disk. Any IOException is printed and rethrown, so the caller's catch block
     * still sees it.
     */
    private static void copyAssetToFile(AssetFileDescriptor src, File dst) throws IOException {
        InputStream is = null;
        OutputStream os = null;

        try {
            byte[] buffer = new byte[8192];

            is = new BufferedInputStream(src.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(dst));

            int readCount;
            while ((readCount = is.read(buffer)) != -1) {
                os.write(buffer, 0, readCount);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (is != null)
                    is.close();

                if (os != null)
                    os.close();

            } catch (IOException e2) {
                e2.printStackTrace();
                throw e2;
            }
        }
    }

    /**
     * Maps a position in Gallery170945_photo_files to its path inside the assets folder; a blank
     * entry yields "". A position outside the array throws ArrayIndexOutOfBoundsException.
     */
    private String getPhotoAssetPath(int position) {
        Resources res = getResources();
        String assetPath = "";

        String[] fileNames = res.getStringArray(R.array.Gallery170945_photo_files);

        if (!"".equals(fileNames[position])) {
            assetPath = "Gallery170945/gallery_703774_656757_170945/" + fileNames[position];
        }

        return assetPath;
    }

    /**
     * Two routes, chosen by platform: from Gingerbread on, or when WallpaperHelper reports chooser
     * support, the photo is exported and offered to other apps through a "set as" chooser;
     * otherwise the asset stream goes straight to WallpaperManager. Returns at once when
     * wallpapers are disabled.
     */
    private void applyWallpaper(int position){
        if (!wallpaperEnabled)
            return;

        String assetPath;

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperHelper.supportsChooser()) {
            if (wallpaperEnabled) {
                assetPath = getPhotoAssetPath(position);
                if (assetPath != "") {
                    // wallpaperEnabled is true here because of the early return above, so the
                    // export is always named "wallpaper" plus the source extension.
                    Uri importUri = exportPhotoToStorage(position, wallpaperEnabled);
                    File importFile = new File(importUri.getPath());
                    Uri contentUri = null;
                    String path = importFile.getAbsolutePath();
                    String[] filterArgs = new String[]{path};
                    // Looks for a media store row whose DATA column equals the exported file's
                    // absolute path; if the scanner has already indexed it, that row's id is used.
                    Cursor photoCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", filterArgs, null);

                    if((photoCursor != null) && photoCursor.moveToFirst()) {
                        int id = photoCursor.getInt(photoCursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        // For an id of 42 this yields EXTERNAL_CONTENT_URI with "/42" appended, a
                        // content URI other apps can open with the read grant below.
                        contentUri = Uri.withAppendedPath(baseUri, "" + id);
                    } else if (importFile.exists()) {
                        // When the scanner has not yet indexed the file but it exists on disk, a
                        // row holding only its path is inserted, and the returned URI is used
                        // instead.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, path);
                        contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }

                    // The cursor is closed on every path before any activity is started, including
                    // when no row was found.
                    if (photoCursor != null) photoCursor.close();
                    if (contentUri != null)
                    {
                        // ATTACH_DATA is the "set as" action; the read and write grant flags let
                        // whichever app the user picks open the content URI.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(contentUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // NEW_TASK lets the chosen app run in its own task instead of on top of
                        // this screen's task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();

                        try {
                            startActivity(chooser);
                            return;
                        } catch (ActivityNotFoundException e) {
                            // No app handled the chooser; WallpaperHelper's own fallback is
                            // preferred, and only without one is the asset sent straight to
                            // WallpaperManager.
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.showFallback(this);
                                return;
                            } else {
                                // try system wallpaper instead
                                try {
                                    if (assetPath != "") {
                                        try {
                                            // Raised before setStream so the WALLPAPER_CHANGED
                                            // broadcast that setStream causes finds the flag set
                                            // and shows the success toast.
                                            wallpaperPending = true;
                                            InputStream wallpaperStream = getResources().getAssets().open(assetPath);

                                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(Gallery170945.this);
                                            wallpaperManager.setStream(wallpaperStream);
                                            wallpaperStream.close();

                                            getActivityTitleForAnalytics();
                                            return;
                                        } catch (IOException e2) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                    }
                                } catch (NullPointerException e2) {
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Older platforms without chooser support: the asset stream is handed straight to
            // WallpaperManager, using the same pending-flag and failure-toast handling as the
            // fallback above.
            assetPath = getPhotoAssetPath(position);

            if (assetPath != "") {
                try {
                    wallpaperPending = true;
                    InputStream wallpaperStream = getResources().getAssets().open(assetPath);

                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(Gallery170945.this);
                    wallpaperManager.setStream(wallpaperStream);
                    wallpaperStream.close();

                    getActivityTitleForAnalytics();
                    return;
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
            }
        }

    }


    /**
     * Opens the detail screen for the tapped photo, loading its class by name at runtime; a
     * ClassNotFoundException leaves the tap with no effect.
     */
    @Override
    public void onPhotoClicked(final int position)
    {
        try
        {
            Class<?>photoActivityClass = Class.forName("com.WellaFen.bullandro.Gallery170945_Content");
            Intent intent = new Intent(Gallery170945.this, photoActivityClass);
            // CLEAR_TOP brings an existing detail screen forward and closes anything above it,
            // instead of stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen reads index_position to know which photo to show.
            intent.putExtra("index_position", position);
            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException ignored) {

        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {

        return getString(R.string.Gallery170945_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Names of the activities treated as parents of this screen, read from a string array
        // resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected boolean isParentReachable()
    {
        return parentChecker.isParentReachable(this,
                "material");
    }

    /**
     * The item id carries the adapter position and the group id the action, both set in
     * onCreateContextMenu: group 1 sets a wallpaper and group 3 shares. Group 2 is consumed with
     * no action, and other groups or an id of -1 go to the base class. For example, choosing Share
     * on the third thumbnail arrives as group 3, id 2.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int selectedIndex = item.getItemId();
        if (selectedIndex != -1) {
            switch (item.getGroupId()) {
                case 1: {
                    if (wallpaperEnabled) {
                        // Request code 2 is the case matched in onRequestPermissionsResult, which
                        // then applies the wallpaper for pendingItemId.
                        permissionRequestCode = 2;
                        pendingItemId = selectedIndex;
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(
                                Gallery170945.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {

                            // When the user has already refused once, an explanation dialog is
                            // shown first. Both buttons share one listener, and only the positive
                            // button requests the permission; Cancel just closes the dialog.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(
                                    Gallery170945.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                String message = getString(R.string.file_save_permission_request);

                                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE: {
                                                ActivityCompat.requestPermissions(
                                                        Gallery170945.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode);
                                                break;
                                            }
                                        }
                                    }
                                };

                                new android.support.v7.app.AlertDialog.Builder(Gallery170945.this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, okListener)
                                        .setNegativeButton(android.R.string.cancel, okListener)
                                        .create()
                                        .show();

                                return true;
                            }

                            // The permission result arrives later in onRequestPermissionsResult,
                            // so the wallpaper is not applied here.
                            ActivityCompat.requestPermissions(Gallery170945.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    2);

                            return true;
                        }

                        // Reached only when the storage permission is already granted, so the
                        // export can proceed at once.
                        applyWallpaper(pendingItemId);
                    }
                    return true;
                }
                case 2: {

                    return true;
                }

                case 3:
                    if (shareEnabled) {
                        Intent intent = null;
                        if (shareEnabled) {
                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("image/jpeg");

                            // The photo path is built from selectedIndex, which holds the adapter
                            // position placed in the item id by onCreateContextMenu.
                            String assetPath = getPhotoAssetPath(selectedIndex);

                            if (assetPath != "") {
                                // The share URI is the provider's authority followed by the asset
                                // path, so the receiving app reads the photo through that provider
                                // instead of a copied file.
                                String contentUriString = "content://com.WellaFen.bullandro.provider.FileAssetProvider/";
                                Uri contentUri = Uri.parse(contentUriString + assetPath);
                                intent.putExtra(Intent.EXTRA_STREAM, contentUri);

                                intent = Intent.createChooser(intent, getString(R.string.share_using));
                            } else {
                                intent = null;
                            }
                        }

                        if (intent != null) {
                            startActivity(intent);
                            return true;
                        }
                    }
                    // The share item is reported as handled even when the asset path was blank and
                    // nothing was started.
                    return true;
            }

        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangedReceiver, intentFilter);

        if (themeId == -1)
            themeId = ThemeResolver.resolve(this);

        setToolbarTitle(R.string.Gallery170945_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // The cell size starts as a third of the shorter screen side, the column count is
            // rounded up to fill the width, and the cell is then shrunk so the columns fit
            // exactly. On a 1920×1080 landscape display: min(640, 360) = 360, 1920/360 = 5 but
            // 5.33 > 5 so 6 columns, and the cell becomes 1920/6 = 320.
            itemWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / itemWidth;
            if (columnCount < ((double) display.getWidth() / itemWidth))
                columnCount++;

            itemWidth = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);
            // layoutType starts as LAYOUT_GRID, so a grid with columnCount columns is built; the
            // list layout applies only for LAYOUT_LIST or any other value.
            switch (layoutType) {
                case LAYOUT_GRID:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                case LAYOUT_LIST:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                default:

                    layoutManager = new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);
            adapter = new Gallery170945.PhotoAdapter(this, itemWidth, this);

            if (layoutType == LAYOUT_GRID) {
                // Spacing is added only in grid mode, where cells sit next to each other.
                recyclerView.addItemDecoration(new GridSpacingDecoration(Gallery170945.this, 4.0F));
            }

            recyclerView.setAdapter(adapter);
        }

        // The ad is loaded into the content ad slot on creation; onDelayedAdLoad loads it again
        // into the same slot.
        final LinearLayout ad = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, ad);
    }

    /**
     * Values that layoutType is compared against in onCreate.
     */
    private static final int LAYOUT_GRID = 1;
    private static final int LAYOUT_LIST = 0;
    /**
     * Both values are worked out in onCreate from the display size before the adapter is created
     * with itemWidth.
     */
    private int itemWidth = 0;
    private int columnCount = 0;
    private int layoutType = LAYOUT_GRID;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    Gallery170945.PhotoAdapter adapter;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the ad again into the same layout that onCreate used.
        final LinearLayout ad = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, ad);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the registration in onCreate; without it the activity would keep a registered
        // receiver after it is destroyed.
        unregisterReceiver(wallpaperChangedReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Set to 2 before a wallpaper permission request and passed to the request from the rationale
     * dialog.
     */
    int permissionRequestCode;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Code 2 is the storage permission asked for by the wallpaper menu entry; a grant applies
        // the wallpaper for the photo kept in pendingItemId, and any other code goes to the base
        // class.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(pendingItemId);
                }

            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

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
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }


    /**
     * Binds each position to a square thumbnail cell whose image comes from the shared ImageCache.
     * Positions here must match those in the activity's photo_files array, since menu actions use
     * the same position to find the full-size asset.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        String[] photoFiles;
        private int thumbSize;

        private ImageCache imageCache = null;

        /**
         * Thumbnails come from the photo_index_files array, which differs from the photo_files
         * array the activity uses for export and share.
         */
        int photoFilesResId = R.array.Gallery170945_photo_index_files;

        Resources resources;

        private PhotoClickListener listener;

        public PhotoAdapter(Context context, int thumbSize, PhotoClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);

            resources = context.getResources();

            photoFiles = resources.getStringArray(photoFilesResId);
            this.thumbSize = thumbSize;
            this.listener = listener;
        }

        @Override
        public final int getItemCount() {
            // One cell for each entry in the thumbnail array, including blank entries.
            return photoFiles.length;
        }

        @Override
        public final RecyclerView.ViewHolder
        onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            // Inflating with attachToRoot false leaves attaching the cell to RecyclerView;
            // thumbSize and the listener go to each holder.
            return new ThumbnailViewHolder(itemView, thumbSize, listener);
        }

        /**
         * Builds the asset path for the position and asks the cache for it, passing a load task.
         * The view's tag records the asset it is waiting for; on a cache hit the drawable is set
         * at once and the tag is cleared.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailViewHolder thumbnailHolder = (ThumbnailViewHolder) holder;
            if (thumbnailHolder != null) {
                if(thumbnailHolder.thumbnail != null) {
                    String assetPath = "Gallery170945/gallery_703774_656757_170945/" + photoFiles[position];

                    ImageLoadTask task = new ImageLoadTask(thumbnailHolder.thumbnail, assetPath);
                    thumbnailHolder.thumbnail.setTag(assetPath);
                    BitmapDrawable cachedResult = imageCache.getDrawable(assetPath, task);

                    if (cachedResult != null) {
                        thumbnailHolder.thumbnail.setImageDrawable(cachedResult);
                        thumbnailHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        /**
         * Holds one thumbnail cell, forwarding taps to the click listener and building the
         * long-press menu for the wallpaper and share actions.
         */
        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener listener = null;

            public ThumbnailViewHolder(View v, int thumbSize, PhotoClickListener listener) {
                super(v);
                this.listener = listener;
                v.setOnClickListener(this);

                // The long-press menu is attached only when it would have at least one entry.
                if (wallpaperEnabled || shareEnabled) {
                    v.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) v.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    // Square cell sized to the width worked out in onCreate, so every column has
                    // the same size.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbSize, thumbSize);
                    thumbnail.setLayoutParams(params);
                }

            }

            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    // The position is read at tap time, so it still matches the cell after the
                    // list has changed.
                    int position = this.getAdapterPosition();
                    listener.onPhotoClicked(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int position = this.getAdapterPosition();

                // Group ids 1 and 3 select the action, and the item id carries the position; both
                // are decoded in onContextItemSelected.
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled)
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);

                if (shareEnabled)
                    menu.add(3, position, 0, R.string.photo_context_menu_share);


            }

        }


    }


    /**
     * Non-static, so it reads and clears the enclosing activity's wallpaperPending flag. Any
     * wallpaper change while the flag is set shows the success toast once, and wallpaper changes
     * from elsewhere show nothing.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {



        @Override
        public void onReceive(Context context, Intent intent) {

            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }


}
