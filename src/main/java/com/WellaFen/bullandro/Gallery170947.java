/*
 * Shows the photos bundled as app assets in a grid, or a list, and lets the user open one, set it
 * as wallpaper or share it from a long-press context menu. onCreate sizes square thumbnails from
 * the display and builds the nested PhotoAdapter, whose view holders report taps to onPhotoClicked
 * and store the adapter position as the context menu item id. onContextItemSelected routes by menu
 * group. A wallpaper request first checks external-storage write permission, saving
 * pendingPosition so onRequestPermissionsResult can resume with setWallpaper. setWallpaper either
 * streams the asset to WallpaperManager or copies it to the Pictures folder, registers it in
 * MediaStore and opens an ACTION_ATTACH_DATA chooser, sharing the wallpaperPending flag with the
 * receiver that confirms success.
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
 * Photo Index activity
 **/
public class Gallery170947 extends AndromoActivity implements PhotoClickListener {

    /**
     * Binds one cell per entry of the photo-index string array and loads each cell's thumbnail
     * through the shared ImageCache, keyed by the asset path built from that entry.
     */
    public final static class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        /**
         * Edge length in pixels of every square thumbnail, computed by the activity so that the
         * grid columns fill the display width.
         */
        private int thumbnailSize;
        private ImageCache bitmapCache = null;
        Resources resources;
        /**
         * Positions from this adapter are later passed to photoPath, which indexes a different
         * array resource, so both arrays must list the photos in the same order and photoPath's
         * array must be at least as long as this one.
         */
        int photoFilesArrayId = R.array.Gallery170947_photo_index_files;
        String[] photoFiles;
        private PhotoClickListener clickListener;

        /**
         * The file list is read once here, so getItemCount stays fixed for the adapter's lifetime.
         */
        public PhotoAdapter(Context context, int thumbnailSize, PhotoClickListener listener) {
            inflater = LayoutInflater.from(context);
            bitmapCache = ImageCache.getInstance(context);
            resources = context.getResources();
            this.photoFiles = resources.getStringArray(photoFilesArrayId);
            this.thumbnailSize = thumbnailSize;
            clickListener = listener;
        }

        /**
         * Holds one cell's thumbnail and forwards its tap and long-press events; the adapter
         * position is read when the event fires, not when the holder is bound, so a recycled
         * holder always reports its current item.
         */
        public final static class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            public PhotoViewHolder(View v, int thumbnailSize, PhotoClickListener listener) {
                super(v);
                this.clickListener=listener;
                v.setOnClickListener(this);

                // context menu only when setting wallpaper or sharing is available
                if (canSetWallpaper || canShareImages) {
                    // Without this listener a long-press opens no menu, so when neither action is
                    // available a cell reacts only to taps.
                    v.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView)v.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // The size is forced on the view here instead of in the layout, using
                    // LinearLayout params, so the thumbnail's parent in the entry layout has to be
                    // a LinearLayout.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) while the item is
                    // being removed or layout is pending, and that value reaches the listener
                    // unchanged.
                    int position = getAdapterPosition();
                    clickListener.onPhotoClicked(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes the menu item id; onContextItemSelected reads it back with
                // getItemId and treats -1 as an unknown position.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (canSetWallpaper) {
                    // Both menu items carry the same item id, so only the group id tells
                    // onContextItemSelected which action was picked.
                    menu.add(MENU_GROUP_SET_WALLPAPER, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if (canShareImages) {
                    menu.add(MENU_GROUP_SHARE, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            PhotoViewHolder holder = new PhotoViewHolder(view, thumbnailSize, clickListener);
            return holder;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder vh = (PhotoViewHolder)holder;
            if (vh != null) {
                if (vh.thumbnail != null) {
                    // This folder prefix must match the one in photoPath, so thumbnails, shared
                    // files and wallpapers all refer to the same asset.
                    String filePath = "Gallery170947/gallery_703774_656757_170947/" + photoFiles[position];
                    // lookup bitmap in cache and set on view
                    ImageLoadTask t = new ImageLoadTask(vh.thumbnail, filePath);
                    // The tag records which path this view is waiting for; a cache hit clears it
                    // below, so a non-null tag marks a view that still waits on the task.
                    vh.thumbnail.setTag(filePath);
                    BitmapDrawable cacheDrawable = bitmapCache.getDrawable(filePath, t);
                    if (cacheDrawable != null) {
                        // loaded from cache synchronously
                        vh.thumbnail.setImageDrawable(cacheDrawable);
                        vh.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final int getItemCount() {
            // An empty array gives an empty grid.
            return photoFiles.length;
        }

    }

    /**
     * Group ids of the context menu, read back in onContextItemSelected; the item id in that menu
     * carries the adapter position instead.
     */
    private static final int MENU_GROUP_SET_WALLPAPER = 1;
    private static final int MENU_GROUP_SHARE = 3;
    /**
     * onCreate chooses the layout manager from these; any other value falls back to the linear
     * layout.
     */
    private static final int LAYOUT_MODE_LINEAR = 0;
    private static final int LAYOUT_MODE_GRID = 1;

    /**
     * Registered for ACTION_WALLPAPER_CHANGED in onCreate. It toasts only when this activity
     * started the change, so wallpaper changes made by other apps pass silently, and it resets the
     * flag so that one change gives one toast.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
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
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The findViewById calls below need the content view to be in place once the base onCreate
        // returns.
        super.onCreate(savedInstanceState);
        // listen for wallpaper changed events
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so the receiver also catches the change
        // when it is made while another app's chooser is in front and this activity is stopped.
        registerReceiver(wallpaperReceiver, filter);

        // lookup source id
        if (themeId == -1) {
            // -1 is the unset marker; the theme is resolved only once per instance.
            themeId = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Gallery170947_activity_title);
        recyclerView = (RecyclerView)findViewById(R.id.recycler);

        // When the layout has no recycler view, no adapter is created, but the ad below still
        // loads.
        if (recyclerView != null) {

            // query display bounds
            WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // calculate number of columns based on display width and preferred thumbnail size
            thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);
            // Integer division floors the column count, and the double comparison below detects a
            // remainder and adds a column. Example: a 1920x1080 display gives min(640, 360) = 360,
            // 1920/360 = 5, 5 < 5.33 so 6 columns, then 1920/6 = 320 px thumbnails. A 1080x1920
            // display gives 360, exactly 3 columns, and stays at 360 px.
            columnCount = display.getWidth()/thumbnailSize;
            // Rounding the column count up makes the thumbnails shrink slightly to fill the width
            // instead of leaving a gap at the right edge.
            if (columnCount < ((double)display.getWidth()/(double)thumbnailSize)) {
                columnCount++;
            }

            // use actual thumbnail dimensions
            thumbnailSize = display.getWidth()/columnCount;

            // fixed size - since we provide the layout dimensions explicitly
            recyclerView.setHasFixedSize(true);

            switch (layoutMode) {
                case LAYOUT_MODE_GRID:
                    // The column count here must match the one used for thumbnailSize, or the
                    // cells would no longer fill the width exactly.
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                case LAYOUT_MODE_LINEAR:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // create photo adapter
            photoAdapter = new PhotoAdapter(this, thumbnailSize, this);

            // if in grid mode, add item decorator to provide spacing between items
            if (layoutMode == LAYOUT_MODE_GRID) {
                // Spacing is added only in grid mode; the linear list shows its cells without it.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(photoAdapter);
        }

        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; an activity that is destroyed without
        // unregistering leaks its receiver.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery170947_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean superCreated = super.onCreateOptionsMenu(menu);
        return superCreated;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 2 is the code that onContextItemSelected stores in storagePermissionRequestCode; results
        // for any other code go to the base class.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // set the pending wallpaper once storage permission was granted
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // pendingPosition was saved before the request because the result arrives
            // asynchronously; a denial, or an empty result from a cancelled request, leaves the
            // wallpaper unchanged without a message.
            setWallpaper(pendingPosition);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // item id holds the adapter position
        int position = item.getItemId();
        // -1 is the NO_POSITION value that a holder without a current position puts into the item
        // id.
        if (position == -1) {
            // unknown position
            return super.onContextItemSelected(item);
        }
        // Each branch returns true so that the selection counts as handled; only unknown groups
        // reach the base class.
        switch (item.getGroupId()) {
        case MENU_GROUP_SET_WALLPAPER:
            if (canSetWallpaper) {
                // check if we have permission to write to external storage
                storagePermissionRequestCode = 2;
                // Saved before any permission request, since every path below may finish later in
                // onRequestPermissionsResult.
                pendingPosition = position;

                // set wallpaper by copying asset file to external storage and
                // showing chooser
                if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED)) {
                    // permission is not granted
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // show an explanation message asynchronously
                        // we repeat the request in the alert dialog callback
                        String message = getString(R.string.file_save_permission_request);
                        // Only the positive button repeats the permission request; cancel drops
                        // the action, and pendingPosition keeps its old value.
                        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Gallery170947.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        break;
                                }
                            }
                        };
                        new android.support.v7.app.AlertDialog.Builder(this)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, onClick)
                            .setNegativeButton(android.R.string.cancel, onClick)
                            .create()
                            .show();
                    } else {
                        // no explanation needed - request the permission
                        ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            storagePermissionRequestCode);
                    }
                } else {
                    // we have permission to request write to external storage
                    setWallpaper(position);
                }
            }
            // The item counts as handled even when wallpaper setting is unavailable, so the base
            // class never sees it.
            return true;
        // Group 2 is accepted and consumed without any action.
        case 2:
            return true;
        case MENU_GROUP_SHARE:
            // check if sharing is available
            if (canShareImages) {

                // share image using FileProvider asset path
                Intent shareIntent = null;
                if (canShareImages) {
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    // The MIME type is fixed regardless of the asset's real extension.
                    shareIntent.setType("image/jpeg"); // assume all images are jpeg
                    String file = photoPath(position);
                    // An empty result from photoPath marks a blank entry, and the share is then
                    // skipped.
                    if (file != "") {
                        // The asset path is appended to this content authority, so the receiving
                        // app reads the image through the provider and nothing is copied to
                        // storage; unlike the wallpaper branch, this path asks for no storage
                        // permission.
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.WellaFen.bullandro.provider.FileAssetProvider/" + file));
                        shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                    } else {
                        shareIntent = null;
                    }
                }
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onPhotoClicked(int index) {
        // item click override
        try {
            // The detail activity is resolved by name at run time; if the class can't be found,
            // the tap does nothing because the exception below is swallowed.
            Class<?> target = Class.forName("com.WellaFen.bullandro.Gallery170947_Content");
            Intent intent = new Intent(this, target);
            // If the detail activity is already in the task, the activities above it are finished
            // and that instance receives the intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // pass index position by extra
            intent.putExtra("index_position", index);
            // The detail screen reads the index_position extra, which is the adapter position
            // passed in.
            ActivityLauncher.launch(this, intent);
        }
        catch (ClassNotFoundException cnfe) {}
    }

    private Uri copyAssetToPictures(int index, boolean forWallpaper) {
        // copies image asset out of assets to /Pictures/Black Wallpaper folder under a unique file name
        // if forWallpaper is true, the file is named "wallpaper" with the asset's extension
        String assetPath = photoPath(index);
        String fileName;
        String fileType;
        if (assetPath == "") {
            return null;
        }

        // create source uri
        Uri sourceUri = Uri.parse(assetPath);
        if (sourceUri == null) {
            return null;
        }

        // extract and massage file name/extension
        fileName = sourceUri.getLastPathSegment();
        // The extension is taken together with its dot, so "sea.png" gives ".png"; asset names
        // therefore need a dot for this call to work.
        fileType = fileName.substring((fileName.lastIndexOf(".")));

        // construct fileName/path and type
        if (forWallpaper) {
            // "wallpaper" with the asset's extension, "wallpaper.jpg" if the name is empty
            if ((fileName != null) && !"".equals(fileName)) {
                fileType = fileName.substring((fileName.lastIndexOf(".")));
                fileName = "wallpaper";
            } else {
                fileName = "wallpaper";
                fileType = ".jpg";
            }
        } else {
            // keep the asset's name, "image.jpg" if the name is empty
            if ((fileName == null) || "".equals(fileName)) {
                fileName = "image";
                fileType = ".jpg";
            }
        }

        // create directory if not existing
        File assetRoot;
        // Before Froyo (API 8), getExternalStoragePublicDirectory does not exist, so the older
        // branch builds the same Pictures path by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            assetRoot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    File.separator + "Black Wallpaper");
        } else {
            assetRoot = new File(Environment.getExternalStorageDirectory() + File.separator
                    + "Pictures" + File.separator + "Black Wallpaper");
        }
        if (!assetRoot.exists()) {
            // The result of mkdirs is not checked; if the folder can't be created, opening the
            // output stream fails later with an IOException.
            assetRoot.mkdirs();
        }

        // create unique file in the pictures folder
        String destUriString = assetRoot.getAbsolutePath();
        if (destUriString != null) {
            // Picks the first free name so that an earlier copy is never overwritten.
            destUriString = uniqueFileUri(destUriString, fileName, fileType);
        }

        Uri destUri = null;
        File destFile = null;
        if (destUriString != null) {
            destUri = Uri.parse(destUriString);
            if (destUri != null) {
                destFile = new File(destUri.getPath());
            }
        }

        // copy asset out of assets
        if (destFile != null) {
            try {
                // openFd works only on assets stored uncompressed in the APK; a compressed asset
                // makes it throw an IOException, which is caught below.
                copyAssetTo(getResources().getAssets().openFd(assetPath), destFile);
                // The media scanner broadcast makes the new file show up in gallery apps.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri));
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        return destUri;
    }

    private static String uniqueFileUri(String path, String name, String type) {
        // searches for the next available filename with suffix 1-n (starts with no index suffix)
        // returns a Uri referring to that filename in string format (file://...)
        String uniquePath = name + type;
        File f = new File(path, uniquePath);
        int i = 0;
        while (f.exists()) {
            uniquePath = name + (++i) + type;
            f = new File(path, uniquePath);
        }
        return "file://" + path + File.separator + uniquePath;
    }

    /**
     * Copies in 8 KB chunks and closes both streams in finally, input first; an IOException thrown
     * while closing replaces any exception from the copy loop.
     */
    private static void copyAssetTo(AssetFileDescriptor source, File destination) throws IOException {
        // copy stream from AFD to File
        InputStream input = null;
        OutputStream output = null;

        try {
            byte[] buffer = new byte[8192];
            input = new BufferedInputStream(source.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(destination));

            int read;
            // read returns -1 at the end of the stream, and only the bytes actually read are
            // written, since the last chunk is usually shorter than the buffer.
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    // Closing the buffered stream flushes its remaining bytes; without this the
                    // copy could end up truncated.
                    output.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            }
        }
    }

    /**
     * An index outside the array throws ArrayIndexOutOfBoundsException; a blank entry returns "",
     * which every caller checks before using the path.
     */
    private String photoPath(int index) {
        Resources res = getResources();
        String[] files = res.getStringArray(R.array.Gallery170947_photo_files);

        if (!"".equals(files[index])) {
            return "Gallery170947/gallery_703774_656757_170947/" + files[index];
        } else {
            return "";
        }
    }

    /**
     * Uses one of two routes: on pre-Gingerbread devices without chooser support it streams the
     * asset straight to WallpaperManager, otherwise it copies the asset and opens a chooser,
     * falling back to the settings screen or to the direct route when no app handles the chooser.
     */
    private void setWallpaper(int position) {
        if (canSetWallpaper) {
            // lookup asset path for photo
            // if platform does not support wallpaper chooser, use direct method
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsChooser()) {
                String file = photoPath(position);
                if (file != "") {
                    try {
                        // The flag is set before setStream so that the ACTION_WALLPAPER_CHANGED
                        // broadcast caused by this change finds it set and shows the success
                        // toast.
                        wallpaperPending = true;
                        InputStream inputStream = getResources().getAssets().open(file);

                        WallpaperManager manager = WallpaperManager.getInstance(this);
                        manager.setStream(inputStream);
                        inputStream.close();
                        getActivityTitleForAnalytics();
                    } catch (IOException ioe) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (canSetWallpaper) {
                // use chooser if available
                String file = photoPath(position);
                if (file != "") {
                    // copy asset to external storage
                    Uri wallpaperUri = copyAssetToPictures(position, true);

                    // add asset to mediastore for gallery access
                    File wallpaperFile = new File(wallpaperUri.getPath());
                    String filePath = wallpaperFile.getAbsolutePath();
                    ContentValues values;
                    ContentResolver contentResolver = getContentResolver();
                    // Looks up an existing MediaStore row by file path so that its content Uri is
                    // reused instead of inserting a duplicate row.
                    Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                            new String[]{filePath}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (wallpaperFile.exists()) {
                        values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filePath);
                        // When no row exists but the file was written, a new row is inserted and
                        // its content Uri replaces the file Uri.
                        wallpaperUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        // With neither a row nor a file there is nothing to attach, so no chooser
                        // is shown.
                        wallpaperUri = null;
                    }

                    // create intent to show chooser
                    if (cursor != null) cursor.close();
                    if (wallpaperUri != null) {
                        // create and start ACTION_ATTACH_DATA chooser to set wallpaper
                        Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        attachIntent.setDataAndType(wallpaperUri, "image/*");
                        attachIntent.putExtra("mimeType", "image/*");
                        // The grant flags let whichever app is picked open the MediaStore Uri.
                        attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(attachIntent, getString(
                            R.string.set_as_chooser_title));
                        // NEW_TASK starts the chooser in its own task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();

                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException anfe) {
                            // no application available to handle ACTION_ATTACH_DATA

                            // start settings if available
                            if (WallpaperHelper.hasFallback()) {
                                // The settings fallback takes priority over the direct route, and
                                // returning here skips it.
                                WallpaperHelper.showFallback(Gallery170947.this);
                                return;
                            }

                            // fall back to direct method
                            try {
                                if (file != "") {
                                    try {
                                        // Same direct route as the pre-Gingerbread branch, with
                                        // the flag set before the change so the receiver confirms
                                        // it.
                                        wallpaperPending = true;
                                        InputStream inputStream = getResources().getAssets().open(file);

                                        WallpaperManager manager = WallpaperManager.getInstance(Gallery170947.this);
                                        manager.setStream(inputStream);
                                        inputStream.close();
                                        getActivityTitleForAnalytics();
                                    } catch (IOException ioe) {
                                        wallpaperPending = false;
                                        Toast.makeText(Gallery170947.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                                // silently ignore
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Static flags shared with the nested view holder, which reads them when building each cell's
     * context menu.
     */
    private static boolean canShareImages = true;
    /**
     * Evaluated once when the class loads, not on each use.
     */
    private static boolean canSetWallpaper = !DeviceCapabilities.isWallpaperUnsupported();
    private static NavigationHelper navigationHelper = new NavigationHelper();
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter photoAdapter;
    /**
     * -1 until onCreate resolves the theme.
     */
    int themeId = -1;
    private int lastIndex = -1;
    /**
     * Set to 2 on each wallpaper request; onRequestPermissionsResult checks for that same value.
     */
    int storagePermissionRequestCode;
    /**
     * Adapter position waiting on the permission result.
     */
    private int pendingPosition;
    /**
     * Set just before a direct wallpaper change and cleared by the receiver or on failure, so only
     * changes made here show the toast.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Both are derived in onCreate from the display size; thumbnailSize is passed to the adapter,
     * and columnCount sets the grid's span.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * Grid by default, which selects the grid layout manager and the spacing decoration in
     * onCreate.
     */
    private int layoutMode = LAYOUT_MODE_GRID;
}
