/*
 * Shows the photos of one bundled asset gallery as a grid of square thumbnails and lets the user
 * open, share or set each photo as wallpaper. PhotoAdapter builds thumbnails from one string
 * array, and PhotoViewHolder sends taps to onPhotoClicked and long-press menus to
 * onContextItemSelected, with the adapter position as the photo index. Setting a wallpaper first
 * checks the storage permission and keeps the index in selectedPosition until
 * onRequestPermissionsResult answers. setAsWallpaper copies the asset into the public Pictures
 * folder, finds or adds its MediaStore row and hands it to a "Set as" chooser, or else writes the
 * asset straight to WallpaperManager. isSettingWallpaper links that direct write to
 * WallpaperChangeReceiver, which shows the success toast.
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
import android.support.v4.content.ContextCompat;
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
 * Registers itself as the PhotoClickListener of its own adapter, so each thumbnail tap comes back
 * to onPhotoClicked.
 */
public class Gallery170965 extends AndromoActivity implements PhotoClickListener {

    /**
     * Static and always true here; it decides both whether the Share menu entry is added and
     * whether the share branch builds an intent.
     */
    private static boolean canShare = true;
    /**
     * Evaluated once when the class loads; when false, no wallpaper menu entry is added and
     * setAsWallpaper does nothing.
     */
    private static boolean canSetWallpaper = !DeviceCapabilities.isWallpaperUnsupported();

    /**
     * Copies the whole asset into the file in 8192-byte chunks until read returns -1, overwriting
     * any existing file; both streams are closed in the finally block whether or not the copy
     * failed.
     */
    private static void copyAsset(AssetFileDescriptor afd, File out) throws IOException {
        InputStream in = null;
        OutputStream outstr = null;
        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(afd.createInputStream());
            outstr = new BufferedOutputStream(new FileOutputStream(out));
            int read;
            while ((read = in.read(buffer)) != -1) {
                outstr.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown after logging so copyPhotoToGallery's catch sees the failure and skips the
            // media-scanner broadcast.
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (outstr != null) {
                    outstr.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Adds a counter before the extension until no file with that name exists, so earlier saves
     * are never overwritten; for example, if wallpaper.jpg and wallpaper1.jpg already exist in the
     * folder, it returns the URI of wallpaper2.jpg.
     */
    private static String uniqueFilePath(String path, String filename, String ext) {
        int counter = 0;
        String name = filename + ext;
        File file = new File(path, name);
        while (file.exists()) {
            name = filename + (++counter) + ext;
            file = new File(path, name);
        }
        return "file://" + path + File.separator + name;
    }


    /**
     * Copies one gallery asset into a subfolder of the public Pictures directory and returns the
     * file URI it chose, or null when the photo entry is empty or the path cannot be parsed.
     */
    private Uri copyPhotoToGallery(int index, boolean isWallpaper) {

        String path = getPhotoAssetPath(index);
        File outFile = null;

        if (path != "") {
            Uri assetUri = Uri.parse(path);
            if (assetUri != null) {
                String filename = assetUri.getLastPathSegment();
                // The extension keeps its leading dot, so an asset named "sunset.png" gives
                // ".png", which uniqueFilePath appends after the base name.
                String ext = filename.substring(filename.lastIndexOf("."));
                // Wallpaper copies all use the base name "wallpaper" with the asset's own
                // extension, so repeated saves become wallpaper.png, wallpaper1.png and so on.
                if (isWallpaper) {
                    // Substitute the filename to "wallpaper"
                    if (filename != null && !"".equals(filename)) {
                        ext = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    } else {
                        filename = "wallpaper";
                        ext = ".jpg";
                    }
                } else if (filename == null || "".equals(filename)) {
                    // Fall back to "image" when the asset has no name
                    filename = "image";
                    ext = ".jpg";
                }

                File outputDir = null;
                // The public-directory call is used from API 8 on; older devices build the same
                // Pictures subfolder path by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    // We get the "public" directory and then we add a sub-directory with the app's name
                    outputDir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Black Wallpaper");
                } else {
                    outputDir = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures"
                            + File.separator + "Black Wallpaper");
                }

                // The folder must exist before the unique name is picked, because uniqueFilePath
                // only checks for files that already exist.
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }

                String fullDirName = outputDir.getAbsolutePath();
                String uriString = null;
                if (fullDirName != null) {
                    uriString = uniqueFilePath(fullDirName, filename, ext);
                }

                Uri fileUri = null;
                // The chosen name goes through a URI and back to a File so that the returned URI
                // and the file written are the same path.
                if (uriString != null) {
                    fileUri = Uri.parse(uriString);
                    if (fileUri != null) {
                        outFile = new File(fileUri.getPath());
                    }
                }

                if (outFile != null) {
                    try {
                        // AssetManager.openFd only works for assets stored uncompressed in the
                        // package; for others it throws an IOException, which lands in the catch
                        // below.
                        copyAsset(getResources().getAssets().openFd(path), outFile);
                        // Now that the destination resource was created, inform the media scanner about it
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The URI is returned even when the copy failed, so callers cannot assume the file
                // exists.
                return fileUri;
            }
        }
        return null;
    }

    /**
     * -1 means not yet resolved; onCreate fills it once from ThemeResolver.
     */
    int themeId = -1;
    /**
     * Set to 2 before asking for the storage permission; the rationale dialog's listener reads
     * this field when it requests the permission.
     */
    int requestCode;
    /**
     * Keeps the photo index across the asynchronous permission request so
     * onRequestPermissionsResult knows which photo to use.
     */
    private int selectedPosition;
    private static AndromoActivity.NavigationHelper navigationHelper = new NavigationHelper();
    private int unusedIndex = -1;
    /**
     * Set just before a direct WallpaperManager write and cleared on failure or when the
     * wallpaper-changed broadcast arrives, so the success toast only follows this activity's own
     * writes.
     */
    private boolean isSettingWallpaper = false;
    PhotoAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Side length in pixels of each square thumbnail, worked out in onCreate from the display
     * size.
     */
    private int itemWidth = 0;
    private int spanCount = 0;
    //0 for a list, 1 for a grid
    private int layoutStyle = 1;

    /**
     * Maps a photo index to its asset path using the full-size file array; the adapter's positions
     * come from the thumbnail array, so both arrays must list the photos in the same order. An
     * empty entry gives "".
     */
    private String getPhotoAssetPath(int index) {
        String path = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery170965_photo_files);
        String filename = photoFiles[index];
        if (!"".equals(filename)) {
            path = "Gallery170965/gallery_703774_656757_170965/" + filename;
        }
        return path;
    }

    /**
     * Does nothing unless wallpaper setting is allowed; on API 9 and newer, or when
     * WallpaperHelper reports chooser support, it goes through the gallery "Set as" chooser, and
     * otherwise it writes the asset straight to the wallpaper.
     */
    private void setAsWallpaper(int index) {
        if (canSetWallpaper) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsChooser()) {
                // Save the image to disk and let the user choose how to set the wallpaper from the Gallery
                // Use the Gallery app "Set as" feature
                if (canSetWallpaper) {
                    String path = getPhotoAssetPath(index);
                    if (path != "") {
                        Uri destUri = null;
                        // canSetWallpaper is true inside this branch, so the copy is always saved
                        // under the "wallpaper" base name.
                        Uri uri = copyPhotoToGallery(index, canSetWallpaper);
                        File file = new File(uri.getPath());
                        String imagePath = file.getAbsolutePath();

                        // Find the ID of the saved file
                        String[] projection = new String[]{MediaStore.Images.Media._ID};
                        // Matches the MediaStore DATA column against the exact absolute path of
                        // the file just written.
                        String selection = MediaStore.Images.Media.DATA + "=? ";
                        String[] selectionArgs = new String[]{imagePath};

                        Uri uriQuery = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

                        Cursor cursor = getContentResolver().query(uriQuery, projection, selection, selectionArgs, null);

                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            destUri = Uri.withAppendedPath(baseUri, "" + id);
                        } else if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, imagePath);
                            destUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }

                        if (cursor != null) cursor.close();
                        if (destUri != null) {
                            // Send the Action_Attach_Data to the Gallery app to make use of the "Set as Wallpaper" menu entry
                            // Also transfer the image's mime type to the Gallery app
                            Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            attachIntent.setDataAndType(destUri, "image/*");
                            attachIntent.putExtra("mimeType", "image/*");
                            // Read and write grants let the app that receives the chooser intent
                            // open the content URI.
                            attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            String attachTitle = getString(R.string.set_as_chooser_title);
                            // Create an intent chooser for the "Set As" action
                            Intent chooser = Intent.createChooser(attachIntent, attachTitle);
                            // Allow the system to pick a new task for the chooser activity
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                // Start an activity to set the image as the wallpaper
                                startActivity(chooser);
                            } catch (ActivityNotFoundException ex) {
                                // Reached only when no app handles the "Set as" chooser;
                                // WallpaperHelper's fallback is preferred, and only without one is
                                // the wallpaper set straight from the asset.
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.showFallback(this);
                                } else {
                                    // Try setting the wallpaper directly
                                    try {
                                        if (path != "") {
                                            try {
                                                // Raised before the write so the wallpaper-changed
                                                // broadcast this write causes is recognized by
                                                // WallpaperChangeReceiver.
                                                isSettingWallpaper = true;
                                                InputStream assetStream = getResources().getAssets().open(path);
                                                WallpaperManager.getInstance(this).setStream(assetStream);
                                                assetStream.close();
                                                getActivityTitleForAnalytics();
                                            } catch (IOException e1) {
                                                // We failed to set the wallpaper
                                                isSettingWallpaper = false;

                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException npe) {
                                        // Nothing more to try
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Path for devices that cannot use the chooser: the asset stream goes straight to
                // WallpaperManager without being copied to storage.
                if (canSetWallpaper) {
                    // Use the WallpaperManager to set the chosen image as the wallpaper
                    String path = getPhotoAssetPath(index);
                    if (path != "") {
                        try {
                            // Raised before setStream for the same reason as in the fallback
                            // above; an IOException lowers it again and shows the failure toast.
                            isSettingWallpaper = true;
                            InputStream assetStream = getResources().getAssets().open(path);
                            WallpaperManager.getInstance(this).setStream(assetStream);
                            assetStream.close();
                            getActivityTitleForAnalytics();
                        } catch (IOException e) {
                            // We failed to set the wallpaper
                            isSettingWallpaper = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onPhotoClicked(final int position) {
        // The detail activity is looked up by class name at run time; if that class is missing,
        // the tap is silently ignored.
        String contentClassName = "com.WellaFen.bullandro.Gallery170965_Content";
        try {
            Class<?> contentClass = Class.forName(contentClassName);
            Intent contentIntent = new Intent(this, contentClass);
            // CLEAR_TOP reuses an existing detail activity in the task instead of stacking another
            // one.
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail activity reads the photo index from the "index_position" extra.
            contentIntent.putExtra("index_position", position);
            ActivityLauncher.launch(this, contentIntent);
        } catch (ClassNotFoundException e) {

        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery170965_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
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
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Uses the shared static NavigationHelper with the "material" style to decide whether the
        // Up action is shown.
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

        // The context menu stores the adapter position as the item id and the action as the group
        // id: 1 for wallpaper, 3 for share.
        final int selectedItemPosition = item.getItemId();
        // -1 is the item id given when the holder had no adapter position as the menu was built,
        // so there is no photo to act on.
        if (selectedItemPosition == -1) {
            return super.onContextItemSelected(item);
        }
        String path;
        switch (item.getGroupId()) {
            case 1:
                // Set as wallpaper
                if (canSetWallpaper) {
                    // Check permissions
                    requestCode = 2;

                    // Kept in a field because, if permission must be requested, the result arrives
                    // later in onRequestPermissionsResult.
                    selectedPosition = selectedItemPosition;
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Should we show an explanation to the user?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // Show an explanation to the user *asynchronously*
                            // -- don't block this thread waiting for the user's response! After the user
                            // sees the explanation, try again to request the permission.
                            String description = getString(R.string.file_save_permission_request);
                            // One listener serves both dialog buttons; only the positive button
                            // requests the permission, and Cancel just closes the dialog.
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery170965.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    requestCode);
                                            break;
                                        default:
                                    }
                                }
                            };
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                            builder.setMessage(description)
                                    .setPositiveButton(android.R.string.ok, listener)
                                    .setNegativeButton(android.R.string.cancel, listener)
                                    .create().show();
                        } else {
                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    2);
                        }
                    } else {
                        // Permission has already been granted
                        setAsWallpaper(selectedItemPosition);
                    }
                }
                return true;
            // This class never adds menu items in group 2, so this case only consumes the event.
            case 2:
                return true;
            case 3:
                // Share
                if (canShare) {
                    // Share the photo to the chosen application
                    Intent shareIntent = null;
                    if (canShare) {
                        shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        path = getPhotoAssetPath(selectedItemPosition);
                        if (path != "") {
                            // The authority for the provider is declared in the manifest
                            Uri uri = Uri.parse("content://com.WellaFen.bullandro.provider.FileAssetProvider/" + path);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            String shareTitle = getString(R.string.share_using);
                            shareIntent = Intent.createChooser(shareIntent, shareTitle);
                        } else {
                            shareIntent = null;
                        }
                    }
                    // The event is reported as handled even when the photo entry was empty and
                    // nothing was started.
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                        return true;
                    }
                }
                return true;
        }
        return super.onContextItemSelected(item);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listens for wallpaper changes so a direct WallpaperManager write can be confirmed with a
        // toast.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);
        // themeId is resolved only once. A value other than -1 is kept.
        if (themeId == -1) {
            themeId = ThemeResolver.resolve(this);
        }

        // Show the toolbar and the custom toolbar title
        setToolbarTitle(R.string.Gallery170965_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        if (recyclerView != null) {

            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // Picks a third of the shorter screen side as a starting cell size; spanCount is then
            // rounded up, and itemWidth is recomputed so the cells fill the width exactly. For a
            // 1000x2400 screen: min(333, 800) = 333, 1000/333 = 3 but 3 < 3.003 so spanCount = 4,
            // and itemWidth becomes 1000/4 = 250.
            itemWidth = Math.min((display.getWidth() / 3),
                    display.getHeight() / 3);

            // Integer division truncates, so the double comparison below bumps spanCount by one
            // when there is a remainder, like a ceiling division.
            spanCount = (display.getWidth() / itemWidth);
            if (spanCount < (double) display.getWidth() / itemWidth) {
                spanCount += 1;
            }
            //we want our photos to fill screen width
            itemWidth = (display.getWidth() / spanCount);

            // Item sizes are fixed by itemWidth, so the RecyclerView need not re-measure itself
            // when its content changes.
            recyclerView.setHasFixedSize(true);
            switch (layoutStyle) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            // The activity is passed as the click listener, tying adapter taps back to
            // onPhotoClicked.
            adapter = new PhotoAdapter(this, itemWidth, this);
            if (layoutStyle == 1) {
                // Spacing between the grid cells
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);
        }
        // Loads an ad into the contentAdLayout container of the inflated layout; onDelayedAdLoad
        // repeats this for a delayed load.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // 2 matches the request code used in onContextItemSelected; other codes go to the parent
        // class.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission was granted, set the selected photo as wallpaper
                    setAsWallpaper(selectedPosition);

                }
                return;
            }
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

    /**
     * Inner class so it can read and clear the activity's isSettingWallpaper flag; changes made by
     * other apps set no flag and show no toast.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isSettingWallpaper) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                isSettingWallpaper = false;
            }
        }
    }

    /**
     * Static adapter that lists thumbnail assets from the photo-index string array and loads them
     * through the shared ImageCache.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        String[] photoFiles;
        /**
         * Holds a string-array resource id, not a layout; it names the thumbnail file list.
         */
        int layoutResId = R.array.Gallery170965_photo_index_files;
        Resources resources;
        private ImageCache imageLoader = null;
        private PhotoClickListener clickListener;
        private int itemSize;

        public PhotoAdapter(Context context, int size, PhotoClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageCache.getInstance(context);
            resources = context.getResources();
            // Read once when the adapter is built, so the item count stays fixed for the adapter's
            // lifetime.
            photoFiles = resources.getStringArray(layoutResId);
            itemSize = size;
            clickListener = listener;
        }

        @Override
        public int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
            if (photoHolder != null) {
                if (photoHolder.thumbnail != null) {
                    // Thumbnails sit in the same asset folder as the full-size photos that
                    // getPhotoAssetPath builds paths for.
                    String path = "Gallery170965/gallery_703774_656757_170965/" + photoFiles[position];
                    ImageLoadTask loadTask = new ImageLoadTask(photoHolder.thumbnail, path);
                    // The path is set as the view's tag before the cache lookup so the load task
                    // is tied to the image this view currently wants; it is cleared below only
                    // when a drawable comes back at once.
                    photoHolder.thumbnail.setTag(path);
                    BitmapDrawable bitmapDrawable = imageLoader.getDrawable(path, loadTask);

                    if (bitmapDrawable != null) {
                        photoHolder.thumbnail.setImageDrawable(bitmapDrawable);
                        // Set the tag to null to allow the recycled view to receive a new image
                        photoHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each cell is inflated without attaching it to the parent; the holder then sizes its
            // thumbnail to the computed square.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(v, this.itemSize, clickListener);
        }

        /**
         * Holder for one grid cell; it forwards taps to the listener and builds the long-press
         * menu with the item's adapter position.
         */
        public final static class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            public PhotoViewHolder(View view, int itemSize, PhotoClickListener listener) {
                super(view);
                clickListener = listener;
                view.setOnClickListener(this);
                // The context-menu listener is only set when at least one of wallpaper or share is
                // allowed, so an empty menu is never built.
                if (canSetWallpaper || canShare) view.setOnCreateContextMenuListener(this);
                thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Square itemSize by itemSize params make every cell the same size, which
                    // suits the fixed-size RecyclerView set up in onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
                }
            }

            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    // getAdapterPosition returns -1 while the item has no adapter position, and
                    // that value is passed on to onPhotoClicked unchanged.
                    int position = getAdapterPosition();
                    clickListener.onPhotoClicked(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Group 1 marks the wallpaper entry and group 3 the share entry;
                // onContextItemSelected switches on these group ids and reads the position back
                // from the item id.
                final int groupId = 1;
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) menu.add(groupId, position, 0, R.string.photo_context_menu_wallpaper);
                if (canShare) menu.add(3, position, 0, R.string.photo_context_menu_share);
            }
        }
    }

}
