/*
 * Shows a scrollable grid of photo thumbnails taken from app assets, whose file names come from
 * string-array resources. From there the user can open a photo, share it, or set it as wallpaper.
 * A tap goes through PhotoViewHolder to onPhotoClicked, which starts a detail screen for that
 * position. A long-press builds a context menu where the item id carries the adapter position and
 * the group id picks the action; onContextItemSelected then dispatches on that group. Setting a
 * wallpaper needs storage-write permission first, and selectedPosition carries the chosen photo
 * across the permission round trip. setAsWallpaper copies the asset into the public Pictures
 * folder, registers it with MediaStore and offers a chooser, falling back to WallpaperManager; a
 * receiver registered for the activity's lifetime shows a toast when that write lands.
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

public class Gallery170958 extends AndromoActivity implements PhotoClickListener {
    /**
     * Static switch that, together with allowWallpaper, decides whether holders get a context menu
     * and whether the share entry appears.
     */
    private static boolean allowShare = true;
    /**
     * Evaluated once when the class loads; it gates the wallpaper menu entry and is rechecked at
     * the top of setAsWallpaper.
     */
    private static boolean allowWallpaper = ! DeviceCapabilities.isWallpaperUnsupported();
    private static NavigationHelper parentChecker = new NavigationHelper();
    PhotoAdapter photoAdapter;

    /**
     * Set to 2 just before the storage permission is requested, so the answer comes back to the
     * case 2 branch of onRequestPermissionsResult.
     */
    int permissionRequestCode;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Photo index saved when the wallpaper entry is picked, so it can be reused after an
     * asynchronous permission grant.
     */
    private int selectedPosition;
    /**
     * -1 means no theme resolved yet; onCreate fills it in only in that case.
     */
    int themeId=-1;

    private int unusedIndex = -1;
    /**
     * True only while this activity is writing the wallpaper directly through WallpaperManager;
     * the receiver uses it to decide whether to toast.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Square cell edge in pixels and number of grid columns, both derived from the screen size in
     * onCreate.
     */
    private int itemSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects a grid layout, any other value a single-column list; it starts at 1.
     */
    private int layoutMode = 1;

    @Override protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery170958_activity_title);
    }

    @Override public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override protected boolean getHandleCustomWindowColor() {
        return false;
    }
    @Override protected boolean isToolbarEnabled() {
        return true;
    }

    @Override protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this, "material");
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        {
            // Registered here and unregistered in onDestroy, so wallpaper-change broadcasts are
            // heard for the whole life of the activity.
            IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
            registerReceiver(wallpaperReceiver, filter);
        }

        if (this.themeId == -1) {
            this.themeId = ThemeResolver.resolve(this);
        }



        setToolbarTitle(R.string.Gallery170958_activity_title);

        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (this.recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Starts from a third of the shorter screen side, e.g. 1000x1800 gives min(333, 600) =
            // 333.
            this.itemSize = Math.min(
                    display.getWidth() / 3, display.getHeight() / 3);
            // Integer division can drop a partial column: 1000 / 333 = 3, yet 1000 / 333.0 is
            // about 3.003, so the check below rounds up to 4 columns.
            this.columnCount = display.getWidth() / this.itemSize;
            if (this.columnCount < ((double) display.getWidth()) / this.itemSize) {
                this.columnCount++;
            }
            // Shrinks the cell so the columns fill the width: 1000 / 4 = 250 px, which is smaller
            // than the first estimate of 333. On a 1080-wide screen the estimate is 360, giving
            // exactly 3 columns of 360 px.
            this.itemSize = display.getWidth() / this.columnCount;

            // The item count is read once from resources and never changes, so a fixed size is
            // allowed.
            this.recyclerView.setHasFixedSize(true);

            // Because layoutMode starts at 1, the grid branch is the one normally taken; the list
            // branch exists for other values.
            switch (this.layoutMode) {
                case 1:
                    this.layoutManager = new GridLayoutManager(this, this.columnCount);
                    break;
                case 0:
                default:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
            }
            this.recyclerView.setLayoutManager(this.layoutManager);

            // The adapter passes itemSize to each holder so that every thumbnail is drawn as an
            // itemSize-by-itemSize square.
            this.photoAdapter = new PhotoAdapter(this, this.itemSize, this);

            if (this.layoutMode == 1) {
                // Spacing is added only in grid mode, where cells sit next to each other.
                this.recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }

            this.recyclerView.setAdapter(this.photoAdapter);
        }

        LinearLayout container = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, container);
    }

    @Override protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override protected boolean isDetailActivity() {
        return false;
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        boolean retVal = super.onCreateOptionsMenu(menu);

        return retVal;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = super.onOptionsItemSelected(item);
        return retVal;
    }

    @Override protected void onStart() {
        super.onStart();
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override protected void onPause() {
        super.onPause();
    }

    @Override protected void onStop() {
        super.onStop();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the activity stays referenced by the
        // system after it is destroyed.
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * Adapter that supplies one thumbnail per entry of the index string array, loading the images
     * through the shared ImageCache.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private ImageCache imageLoader = null;

        /**
         * Thumbnails come from this array, but positions are later resolved by getPhotoPath
         * against Gallery170958_photo_files, so both arrays must list photos in the same order.
         */
        int photoIndexArrayId = R.array.Gallery170958_photo_index_files;

        String[] photoFiles;
        Resources resources;

        private final LayoutInflater inflater;
        private PhotoClickListener listener;
        private int thumbnailSize;

        public PhotoAdapter(Context context, int item_size, PhotoClickListener listener) {
            this.inflater = LayoutInflater.from(context);

            this.imageLoader = ImageCache.getInstance(context);

            this.resources = context.getResources();

            // Read once here, so getItemCount stays constant for the adapter's lifetime.
            this.photoFiles = this.resources.getStringArray(this.photoIndexArrayId);

            this.thumbnailSize = item_size;

            this.listener = listener;
        }

        @Override
        public final int getItemCount() {
            return this.photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder genericHolder, int position) {
            PhotoViewHolder photoViewHolder = (PhotoViewHolder) genericHolder;
            if (photoViewHolder != null && photoViewHolder.thumbnail != null) {
                // Thumbnails are asset-relative paths under the gallery folder, the same prefix
                // getPhotoPath uses.
                String toLoad = "Gallery170958/gallery_703774_656757_170958/"
                        + this.photoFiles[position];

                ImageLoadTask loader = new ImageLoadTask(photoViewHolder.thumbnail, toLoad);
                // The tag records which path the view is waiting for; it is cleared below when the
                // cache returns a drawable at once, so only views still loading keep a tag.
                photoViewHolder.thumbnail.setTag(toLoad);

                // A non-null result is applied immediately; otherwise the view keeps its tag and
                // is left for the loader task.
                BitmapDrawable drawable = this.imageLoader.getDrawable(toLoad, loader);
                if (drawable != null) {
                    photoViewHolder.thumbnail.setImageDrawable(drawable);
                    photoViewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View photoView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            return new PhotoViewHolder(photoView, this.thumbnailSize, this.listener);
        }

        /**
         * Holder that forwards taps to the activity and builds the long-press menu for its own
         * position.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            private PhotoClickListener clickListener;

            public PhotoViewHolder(View itemView, int size, PhotoClickListener clickListener) {
                super(itemView);

                this.clickListener = clickListener;

                itemView.setOnClickListener(this);

                // With neither action allowed, no menu listener is set and a long-press does
                // nothing.
                if (allowWallpaper || allowShare) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                this.thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    // Forces a square cell matching the size computed in onCreate.
                    this.thumbnail.setLayoutParams(new android.widget.LinearLayout.LayoutParams(size, size));
                }
            }

            @Override
            public final void onClick(View v) {
                if (this.clickListener != null) {
                    // The adapter position is passed on unchanged, including -1 when the holder is
                    // no longer bound.
                    int position = getAdapterPosition();

                    this.clickListener.onPhotoClicked(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position travels as the menu item id; -1 (no position) is later handed to
                // the superclass by onContextItemSelected.
                int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (allowWallpaper) {
                    // Group id 1 means wallpaper and 3 means share; the order value 0 keeps them
                    // in insertion order.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (allowShare) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the adapter position set in onCreateContextMenu, not a menu resource id.
        int selectedPhotoIndex = item.getItemId();
        // -1 means the holder had no adapter position, so the item is not handled here.
        if (selectedPhotoIndex == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1:
                if (allowWallpaper) {
                    // Request code and position are stored before any request, because the grant
                    // may arrive later in onRequestPermissionsResult.
                    this.permissionRequestCode = 2;
                    this.selectedPosition = selectedPhotoIndex;

                    if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        // When the system says an explanation is due, a dialog is shown first and
                        // the request is made only after OK.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            String message = getString(R.string.file_save_permission_request);

                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int btn) {
                                    // Only the positive button falls through to the request;
                                    // cancel or any other button returns without asking.
                                    switch (btn) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:
                                        default:
                                            return;
                                    }

                                    ActivityCompat.requestPermissions(Gallery170958.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            Gallery170958.this.permissionRequestCode);
                                }
                            };

                            android.support.v7.app.AlertDialog.Builder permissionRequestAlertBuilder =
                                    new android.support.v7.app.AlertDialog.Builder(this);

                            permissionRequestAlertBuilder.setMessage(message)
                                    .setPositiveButton(android.R.string.ok, listener)
                                    .setNegativeButton(android.R.string.cancel, listener);

                            android.support.v7.app.AlertDialog permissionRequestAlert = permissionRequestAlertBuilder.create();

                            permissionRequestAlert.show();
                        } else {
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    this.permissionRequestCode);
                        }

                        // The menu item is consumed here; the wallpaper is set later in
                        // onRequestPermissionsResult, and only if the grant succeeds.
                        return true;
                    }

                    // Permission was already held, so the wallpaper is set right away.
                    setAsWallpaper(this.selectedPosition);
                }
                return true;

            // Group 2 is consumed without doing anything.
            case 2:
                return true;

            case 3:
                if (allowShare) {
                    Intent share = null;

                    if (allowShare) {
                        share = new Intent(Intent.ACTION_SEND);
                        // The MIME type is always JPEG, whatever extension the asset has.
                        share.setType("image/jpeg");

                        String photoUri = getPhotoPath(selectedPhotoIndex);
                        // An empty path (a blank array entry) means there is nothing to share, so
                        // no intent is started.
                        if (photoUri != "") {
                            share.putExtra(
                                    Intent.EXTRA_STREAM,
                                    Uri.parse("content://com.WellaFen.bullandro.provider.FileAssetProvider/"
                                            + photoUri));

                            share = Intent.createChooser(share, getString(R.string.share_using));
                        } else {
                            share = null;
                        }
                    }

                    if (share == null) { return true; }

                    startActivity(share);
                }
                return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Copies one asset into a subfolder of the public Pictures directory under a name that does
     * not collide, then asks the media scanner to index it. It returns null when the photo has no
     * path; otherwise it returns the destination file Uri once a name is chosen, whether or not
     * the copy succeeded, since copy errors are only printed.
     */
    private Uri saveToPictures(int photoId, boolean asWallpaper) {
        Uri saved = null;
        File targetFile = null;

        String photoUri = getPhotoPath(photoId);
        if (photoUri == "") { return saved; }

        Uri assetUri = Uri.parse(photoUri);
        if (assetUri != null) {
            String filename = assetUri.getLastPathSegment();
            // The extension keeps its dot and starts at the last dot, e.g. "a.b.jpg" gives ".jpg".
            String fileExt = filename.substring(filename.lastIndexOf("."));

            // Wallpaper copies keep the extension but take the base name "wallpaper", so repeated
            // saves become wallpaper.jpg, wallpaper1.jpg and so on.
            if (asWallpaper) {
                if (filename != null && !"".equals(filename)) {
                    fileExt = filename.substring(filename.lastIndexOf("."));
                    filename = "wallpaper";
                } else {
                    filename = "wallpaper";
                    fileExt = ".jpg";
                }
            } else if (filename == null || "".equals(filename)) {
                filename = "image";
                fileExt = ".jpg";
            }

            File directory;
            // From API 8 the public Pictures directory is available; older builds construct the
            // same path by hand from the external storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                directory = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), File.separator + "Black Wallpaper");
            } else {
                directory = new File(Environment.getExternalStorageDirectory()
                        + File.separator + "Pictures" + File.separator + "Black Wallpaper");
            }

            if (!directory.exists()) {
                directory.mkdirs();
            }

            String destinationDirPath = directory.getAbsolutePath();
            if(destinationDirPath != null) {
                destinationDirPath = uniqueFileUri(destinationDirPath, filename, fileExt);
            }

            if (destinationDirPath != null) {
                // Parsed back into a Uri so that getPath yields a plain filesystem path for File.
                saved = Uri.parse(destinationDirPath);
                if (saved != null) {
                    targetFile = new File(saved.getPath());
                }
            }

            if(targetFile != null) {
                try {
                    copyAsset(getResources().getAssets().openFd(photoUri), targetFile);

                    // Broadcasting a scan makes the new file visible to gallery apps and to the
                    // MediaStore lookup in setAsWallpaper.
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, saved);
                    sendBroadcast(scanIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return saved;
    }

    private static String uniqueFileUri(String destinationDirectoryPath, String fileNameBase, String fileExt) {
        String filename = fileNameBase + fileExt;

        File file = new File(destinationDirectoryPath, filename);
        int fileCount = 0;
        while(file.exists()) {
            ++fileCount;
            filename = fileNameBase + fileCount + fileExt;
            file = new File(destinationDirectoryPath, filename);
        }

        return "file://" + destinationDirectoryPath + File.separator + filename;
    }

    /**
     * Streams the asset into the target file in 8 KiB chunks and closes both streams in the
     * finally block; any IOException is printed and then rethrown to the caller.
     */
    private static void copyAsset(AssetFileDescriptor fromFd, File to) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(fromFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(to));
            int BUFFER_SIZE = 8192;
            byte[] bytes = new byte[BUFFER_SIZE];
            int count;
            // read returns -1 at end of stream and may fill less than the whole buffer, so only
            // count bytes are written.
            while ((count = in.read(bytes)) != -1) {
                out.write(bytes, 0, count);
            }
        } catch(IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if(in != null) {
                    in.close();
                }
                if(out != null) {
                    out.close();
                }
            } catch(IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Inner receiver that reads and clears the activity's wallpaperPending flag.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Wallpaper changes that this activity did not start are ignored; clearing the flag
            // limits it to one toast per direct write.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Sets the chosen photo as wallpaper. On API 9 and later, or when WallpaperHelper reports
     * chooser support, it hands a MediaStore copy to an attach-data chooser; otherwise it streams
     * the asset straight into WallpaperManager.
     */
    private void setAsWallpaper(int position) {
        if (!allowWallpaper) { return; }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsChooser()) {
            if (allowWallpaper) {
                String filePath = getPhotoPath(position);
                if (filePath != "") {
                    // allowWallpaper is known to be true here, so the copy is always saved under
                    // the "wallpaper" base name.
                    Uri fileUri = saveToPictures(position, allowWallpaper);

                    File file = new File(fileUri.getPath());
                    String filename = file.getAbsolutePath();

                    ContentResolver cr = getContentResolver();
                    // Looks up an existing MediaStore row by absolute path (the DATA column). The
                    // scan broadcast may not have finished yet, so when no row is found and the
                    // file exists, a row is inserted instead.
                    Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[]{filename}, null);

                    Uri uri = null;
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor
                                .getColumnIndex(MediaStore.MediaColumns._ID));
                        // The content URI is the images collection URI with the row id appended.
                        uri = Uri.withAppendedPath(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                String.valueOf(id));
                    } else if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filename);
                        uri = cr.insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                values);
                    }

                    if(cursor != null) cursor.close();
                    if(uri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // The grant flags let the app picked in the chooser read, and write, the
                        // image URI.
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // NEW_TASK lets the chooser start as its own task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();

                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException activityNotFoundException) {
                            // When no app can take the image, WallpaperHelper's fallback is used
                            // if it has one; otherwise the asset is written directly.
                            if(WallpaperHelper.hasFallback()) {
                                WallpaperHelper.showFallback(this);
                            } else {
                                try {
                                    String physicalFile = getPhotoPath(position);
                                    if (physicalFile != "") {
                                        try {
                                            // Set before setStream so the WALLPAPER_CHANGED
                                            // broadcast it causes produces the success toast;
                                            // reset if the write fails.
                                            this.wallpaperPending = true;

                                            InputStream image = getResources().getAssets()
                                                    .open(physicalFile);
                                            WallpaperManager wallpaper = WallpaperManager.getInstance(this);
                                            wallpaper.setStream(image);
                                            image.close();

                                            getActivityTitleForAnalytics();
                                        } catch (IOException e) {
                                            this.wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException npException) {}
                            }
                        }
                    }
                }
            }
        } else {
            // Older-platform path: the raw asset is streamed into the wallpaper with no copy and
            // no chooser.
            String physicalFile = getPhotoPath(position);
            if (physicalFile != "") {
                try {
                    wallpaperPending = true;

                    InputStream image = getResources().getAssets().open(physicalFile);
                    WallpaperManager.getInstance(this).setStream(image);
                    image.close();

                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    wallpaperPending = false;

                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // An empty result array counts as not granted; on a grant, the position remembered
                // in selectedPosition is used.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(this.selectedPosition);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void onPhotoClicked(int position) {
        try {
            Class detailActivityClass = Class.forName("com.WellaFen.bullandro.Gallery170958_Content");
            Intent photoIntent = new Intent(this, detailActivityClass);
            photoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            photoIntent.putExtra("index_position", position);
            ActivityLauncher.launch(this, photoIntent);
        } catch (ClassNotFoundException e) {
        }
    }

    /**
     * Maps a position to its asset-relative path using the full-image array, or returns "" for a
     * blank entry; callers test for "". photoId must lie within the array bounds.
     */
    private String getPhotoPath(int photoId) {
        String photoUri = "";

        String[] photos = getResources().getStringArray(R.array.Gallery170958_photo_files);
        if (!"".equals(photos[photoId])) {
            photoUri = "Gallery170958/gallery_703774_656757_170958/" + photos[photoId];
        }

        return photoUri;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout container = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, container);
    }
}
