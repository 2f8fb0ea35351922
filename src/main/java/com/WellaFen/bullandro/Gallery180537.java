/*
 * Shows a scrollable grid, or list, of photos bundled as app assets, and lets the user open one on
 * a detail screen, share it, or set it as wallpaper. onCreate sizes square thumbnails from the
 * display, picks a layout manager and hands a PhotoIndexAdapter to the RecyclerView. Each
 * ThumbnailHolder forwards taps to onPhotoClicked and builds a context menu whose item id is the
 * adapter position. onContextItemSelected dispatches on the menu group: share sends a content URI
 * for the asset, while wallpaper first secures storage-write permission, then copies the asset
 * into the public Pictures folder and offers it through a chooser or sets it directly.
 * pendingItemId carries the chosen photo across the permission request, and wallpaperPending links
 * direct wallpaper writes to the receiver that shows the success toast.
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
import android.content.res.AssetManager;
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
 * Acts as its own PhotoClickListener, so the adapter's holders report taps back to onPhotoClicked.
 */
public class Gallery180537 extends AndromoActivity implements PhotoClickListener {

    /**
     * Binds one thumbnail per entry of the photo_index_files string array. Its positions are later
     * used as indexes into the photo_files array by getPhotoPath, so every position must also be a
     * valid index there.
     */
    public static final class PhotoIndexAdapter extends RecyclerView.Adapter {

        /**
         * Holds one grid cell. It always registers for clicks, but registers for a context menu
         * only when the static wallpaper or share flag is on, so with both off a long press shows
         * no menu.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            /**
             * thumbnailSize is applied as both width and height, making each cell a square of the
             * size computed in onCreate. If the layout has no R.id.thumbnail, no size is applied
             * and onBindViewHolder skips the holder.
             */
            public ThumbnailHolder(View itemView, int thumbnailSize, PhotoClickListener clickListener) {

                super(itemView);
                this.clickListener = clickListener;

                itemView.setOnClickListener(this);
                if (canSetWallpaper || canShare) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View view) {

                if (this.clickListener != null) {
                    // The current adapter position is read at click time rather than at bind time,
                    // so the reported index follows the item if it has moved.
                    int position = getAdapterPosition();
                    this.clickListener.onPhotoClicked(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

                // The position becomes the menu item id, which onContextItemSelected reads back as
                // the photo index; a -1 id (RecyclerView.NO_POSITION) is passed to the superclass
                // there.
                int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    // Group ids encode the action: Menu.FIRST means set as wallpaper and
                    // Menu.FIRST + 2 means share. onContextItemSelected switches on these groups.
                    menu.add(Menu.FIRST, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    menu.add(Menu.FIRST + 2, position, Menu.NONE, R.string.photo_context_menu_share);
                }
            }
        }

        private ImageCache imageCache = null;
        /**
         * Names the array listed in the grid. getPhotoPath in the activity reads a different
         * array, photo_files, using the same indexes.
         */
        int photoFilesResId = R.array.Gallery180537_photo_index_files;
        private final LayoutInflater inflater;
        private PhotoClickListener clickListener;

        Resources resources;
        /**
         * Loaded once in the constructor; its length is the item count, so the grid keeps the same
         * entries for the adapter's lifetime and an empty array gives an empty grid.
         */
        String[] photoFiles;

        private int thumbnailSize;

        public PhotoIndexAdapter(Context context, int thumbnailSize, PhotoClickListener clickListener) {

            super();

            this.inflater = LayoutInflater.from(context);
            this.imageCache = ImageCache.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = this.resources.getStringArray(photoFilesResId);

            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {

            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
            if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {

                // The folder literal here ends with a slash, while getPhotoPath adds the slash
                // separately; both produce the same folder-plus-entry path.
                String assetFilename = ("Gallery180537/gallery_703774_656757_180537/" + photoFiles[position]);
                ImageLoadTask task = new ImageLoadTask(thumbnailHolder.thumbnail, assetFilename);
                // The tag marks the view with the asset it is waiting for before the cache is
                // asked. When the cache returns a drawable at once, it is shown and the tag is
                // cleared; otherwise the tag stays and the ImageLoadTask passed with the lookup is
                // left to supply the image.
                thumbnailHolder.thumbnail.setTag(assetFilename);
                BitmapDrawable drawable = this.imageCache.getDrawable(assetFilename, task);
                if (drawable != null) {
                    thumbnailHolder.thumbnail.setImageDrawable(drawable);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // attachToRoot is false because RecyclerView attaches item views itself; every holder
            // gets the same square size and listener.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);

            ThumbnailHolder holder = new ThumbnailHolder(view, thumbnailSize, this.clickListener);
            return holder;
        }
    }

    /**
     * Listens for ACTION_WALLPAPER_CHANGED. As a non-static inner class it reads the activity's
     * wallpaperPending, toasts success only when this activity wrote the wallpaper itself, then
     * clears the flag so later changes stay silent.
     */
    private final class WallpaperReceiver extends BroadcastReceiver
    {

        private WallpaperReceiver() {
        }

        /** {@inheritDoc} */
        @Override
        public final void onReceive(Context context, Intent intent) {

            if (wallpaperPending) {
                Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);

                toast.show();

                wallpaperPending = false;
            }
        }
    }
    /**
     * Static flags are read by the static holder class. canSetWallpaper is fixed once, when the
     * class is initialised, from the device capability check; canShare starts true.
     */
    private static boolean canShare = true;      private static boolean canSetWallpaper = !DeviceCapabilities.isWallpaperUnsupported();
    private static AndromoActivity.NavigationHelper navigationHelper = new NavigationHelper();
    /**
     * -1 means not yet resolved; onCreate fills it from ThemeResolver only while it is still -1.
     */
    int themeId = -1;

    PhotoIndexAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    private int selectedIndex = -1;
    /**
     * Photo index chosen from the context menu, kept so the wallpaper action can resume after the
     * asynchronous permission result.
     */
    private int pendingItemId;
    /**
     * Request code for the storage permission; set to 2, the value onRequestPermissionsResult
     * checks.
     */
    int pendingRequestCode;
    /**
     * Set just before a direct WallpaperManager write, and cleared on failure or when the change
     * broadcast arrives.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * Both values are 0 until onCreate derives them from the display size.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;

    // 0 = list, 1 = grid
    private int layoutMode = 1;

    private Uri copyPhotoToPictures(int itemId, boolean isWallpaper) {

        String assetFilename = getPhotoPath(itemId);

        if (assetFilename != "") {
            Uri assetUri = Uri.parse(assetFilename);

            if (assetUri != null) {

                int period;
                // fileExt first holds the whole last path segment and is then cut from the last
                // period, e.g. "sunset.png" gives ".png".
                String fileExt = assetUri.getLastPathSegment();
                String fileBase = fileExt;

                period = fileExt.lastIndexOf(".");
                fileExt = fileExt.substring(period);

                if (isWallpaper) {

                    if (fileBase != null && !"".equals(fileBase)) {

                        period = fileBase.lastIndexOf(".");
                        fileExt = fileBase.substring(period);
                        fileBase = "wallpaper";
                    } else {

                        fileBase = "wallpaper";
                        fileExt = ".jpg";
                    }
                } else {

                    if (fileBase == null || "".equals(fileBase)) {

                        fileBase = "image";
                        fileExt = ".jpg";
                    }
                }

                File dir = null;
                // Below API 8 the public-directory helper is unavailable, so the same Pictures
                // path is built by hand from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {

                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Black Wallpaper");
                }
                else
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Wallpaper");

                // Creates the folder and any missing parents on first use.
                if (dir.exists() == false)
                    dir.mkdirs();

                String directoryName = dir.getAbsolutePath();
                if (directoryName != null)
                    directoryName = uniqueFileUri(directoryName, fileBase, fileExt);

                File outputFile = null;
                Uri outputUri = null;

                if (directoryName != null) {

                    outputUri = Uri.parse(directoryName);
                    if (outputUri != null) {

                        outputFile = new File(outputUri.getPath());
                    }
                }

                if (outputFile != null) {

                    try {
                        AssetManager assets = getResources().getAssets();
                        // openFd works only for assets stored uncompressed; a compressed asset
                        // throws FileNotFoundException, an IOException caught below.
                        AssetFileDescriptor afd = assets.openFd(assetFilename);

                        copyStream(afd, outputFile);

                        // Asks the media scanner to index the new file, so it can appear in the
                        // MediaStore that setAsWallpaper queries and in gallery apps.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri);
                        sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                return outputUri;
            }
        }

        return null;
    }

    private static String uniqueFileUri(final String dirName, String fileBase, String fileExt) {

        String baseName = fileBase + fileExt;
        File baseCandidate = new File(dirName, baseName);
        int uniquifier = 0;

        while (baseCandidate.exists()) {
            uniquifier++;

            baseName = fileBase + "" + uniquifier + fileExt;
            baseCandidate = new File(dirName, baseName);
        }

        return "file://" + dirName + File.separator + baseName;
    }

    /**
     * Copies in 8 KiB chunks until read returns -1 and closes both streams in finally. Any
     * IOException is printed and rethrown to the caller.
     */
    private static void copyStream(AssetFileDescriptor afd, File output) throws IOException {

        InputStream input = null;
        OutputStream os = null;

        try {
            byte[] buffer = new byte[8 * 1024];
            input = new BufferedInputStream(afd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(output));

            while (true) {

                int nBytes = input.read(buffer);
                if (nBytes == -1)
                    break;

                os.write(buffer, 0, nBytes);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (input != null)
                    input.close();
                if (os != null)
                    os.close();
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }


    /**
     * Maps a position to its asset path through the photo_files array and returns the empty string
     * for an empty entry. id must be within the array, or an ArrayIndexOutOfBoundsException is
     * thrown. The array is re-read from resources on every call.
     */
    private String getPhotoPath(int id) {

        String assetFilename = "";

        String photoFiles[] = this.getResources().getStringArray(R.array.Gallery180537_photo_files);
        if (!"".equals(photoFiles[id])) {

            assetFilename = ("Gallery180537/gallery_703774_656757_180537" + "/" + photoFiles[id]);
        }

        return assetFilename;
    }

    /**
     * Sets photo itemId as wallpaper, and does nothing when the device cannot set wallpapers.
     * Callers reach it only after storage-write permission is granted or already held.
     */
    private void setAsWallpaper(int itemId) {

        if (canSetWallpaper) {

            // From API 9, or when the helper reports chooser support, the photo is offered to
            // other apps through a "set as" chooser; otherwise the asset is written straight to
            // WallpaperManager.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsChooser()) {

                if (canSetWallpaper) {

                    String assetFilename = getPhotoPath(itemId);
                    if (assetFilename != "") {

                        // The chooser is given a MediaStore URI, so the asset is first copied to a
                        // real file in the Pictures folder.
                        Uri outputUri = copyPhotoToPictures(itemId, this.canSetWallpaper);
                        File file = new File(outputUri.getPath());
                        String path = file.getAbsolutePath();
                        ContentResolver resolver = this.getContentResolver();

                        Uri uri = null;
                        // Looks for a MediaStore row whose DATA column equals the copy's path. If
                        // there is none but the file exists, a row is inserted, so a content URI
                        // is available even before scanning finishes; e.g. row id 42 gives
                        // EXTERNAL_CONTENT_URI followed by "/42".
                        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                                new String[]{path}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            uri = Uri.withAppendedPath(baseUri, "" + id);
                        } else if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, path);
                            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }

                        if (cursor != null) cursor.close();
                        if (uri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(uri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // The read and write grants let the receiving app open the content
                            // URI; NEW_TASK is added to the chooser intent itself.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            intent = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            this.getActivityTitleForAnalytics();
                            try {
                                this.startActivity(intent);
                            } catch (ActivityNotFoundException ex) {

                                // When no app handles ATTACH_DATA, the helper's fallback is shown
                                // if it has one; otherwise the original asset, not the copy, is
                                // streamed into WallpaperManager.
                                if (WallpaperHelper.hasFallback()) {

                                    WallpaperHelper.showFallback(this);
                                } else {

                                    try {
                                        if (assetFilename != "") {
                                            // The flag is raised before setStream, so the
                                            // ACTION_WALLPAPER_CHANGED broadcast that follows
                                            // finds it set and shows the success toast.
                                            this.wallpaperPending = true;

                                            InputStream is = this.getResources().getAssets().open(assetFilename);
                                            WallpaperManager wpm = WallpaperManager.getInstance(this);

                                            wpm.setStream(is);
                                            is.close();
                                            this.getActivityTitleForAnalytics();
                                        }
                                    } catch (IOException e) {
                                        // Clearing the flag on failure keeps an unrelated later
                                        // wallpaper change from toasting success.
                                        this.wallpaperPending = false;
                                        Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                                        toast.show();
                                    } catch (NullPointerException e) {
                                    }
                                }
                            }
                        }
                    }
                }
            } else {

                if (canSetWallpaper) {

                    String assetFilename = getPhotoPath(itemId);
                    if (assetFilename != "") {
                        // Same direct path as the fallback above: raise the flag first, then write
                        // the asset stream.
                        this.wallpaperPending = true;

                        try {

                            InputStream is = this.getResources().getAssets().open(assetFilename);
                            WallpaperManager wpm = WallpaperManager.getInstance(this);

                            wpm.setStream(is);
                            is.close();
                            this.getActivityTitleForAnalytics();
                        } catch (IOException e) {
                            this.wallpaperPending = false;

                            Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onPhotoClicked(int position) {
        Intent intent;
        Class<?> clazz;

        try {
            // The detail activity is looked up by name at run time; if it is not found, the tap
            // does nothing. CLEAR_TOP removes any activities above an existing instance, and
            // index_position tells it which photo to show.
            clazz = Class.forName("com.WellaFen.bullandro.Gallery180537_Content");
            intent = new Intent(this, clazz);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException cnfe) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery180537_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {

        // Fixed type label reported alongside the title for analytics.
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {

        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent screens are listed by class name in the activity_000_classes string array.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {

        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        boolean toolbarEnabled = true;

        return toolbarEnabled;
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the adapter position set by the holder's context menu; the group id
        // selects the action.
        int itemId = item.getItemId();
        if (itemId != -1) {
            switch (item.getGroupId()) {
                case Menu.FIRST:
                    if (canSetWallpaper) {

                        // The request code and photo are stored before any permission check,
                        // because a granted result arrives later in onRequestPermissionsResult,
                        // which reads pendingItemId.
                        this.pendingRequestCode = 2;

                        pendingItemId = itemId;
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // When the user has denied before, an explanation dialog is shown
                            // first, and the request is made only from its OK button; Cancel drops
                            // the action.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Show message with explanation to the user
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener =
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public final void onClick(DialogInterface dialog, int which) {
                                                switch (which) {
                                                    case DialogInterface.BUTTON_POSITIVE:
                                                        ActivityCompat.requestPermissions(Gallery180537.this,
                                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery180537.this.pendingRequestCode);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        };
                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                                builder.setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                                return true;
                            } else {
                                // The selection is consumed now; the wallpaper is set only if the
                                // later result grants permission.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                                return true;
                            }
                        }

                        // Permission is already held, so the wallpaper is set at once.
                        setAsWallpaper(pendingItemId);
                    }
                    return true;

                // The holder's menu never adds group Menu.FIRST + 1; it is consumed without
                // action.
                case Menu.FIRST + 1:
                    return true;

                case Menu.FIRST + 2:
                    if (canShare) {
                        Intent intent = null;

                        if (this.canShare) {

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("image/jpeg");
                            String assetFilename = getPhotoPath(itemId);
                            if (assetFilename != "") {
                                // The stream is a content URI on the app's file asset provider
                                // authority with the asset path appended, so sharing needs no copy
                                // to external storage.
                                intent.putExtra(Intent.EXTRA_STREAM,
                                        Uri.parse("content://" +
                                                "com.WellaFen.bullandro.provider.FileAssetProvider" + "/"
                                                + assetFilename));
                                intent = Intent.createChooser(intent, this.getString(R.string.share_using));
                            } else {
                                intent = null;
                            }
                        }

                        if (intent != null) {
                            startActivity(intent);
                            return true;
                        }
                    }
                    // With sharing off or an empty asset path, control falls through to the final
                    // return true, which still consumes the selection.
                    break;

                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(wallpaperReceiver, filter);

        if (this.themeId == -1) {

            this.themeId = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Gallery180537_activity_title);

        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (this.recyclerView != null) {

            WindowManager wManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wManager.getDefaultDisplay();

            // Each thumbnail aims for a third of the shorter side. E.g. at 1080x1920, size is
            // min(360, 640) = 360, giving 3 columns of 360 px; at 1920x1080, size is 360 and
            // 1920/360 = 5.33 rounds up to 6 columns of 320 px.
            int size = java.lang.Math.min(display.getWidth() / 3, display.getHeight() / 3);

            this.columnCount = display.getWidth() / size;
            // Rounds the column count up, so thumbnails never exceed the target size and the
            // columns fill the width.
            if (this.columnCount < (double)display.getWidth() / size) {
                this.columnCount++;
            }

            this.thumbnailSize = display.getWidth() / this.columnCount;

            this.recyclerView.setHasFixedSize(true);

            // layoutMode 1 gives the grid and 0 gives a list; any other value also falls back to a
            // list.
            switch (this.layoutMode) {
                case 0:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;

                case 1:
                    this.layoutManager = new GridLayoutManager(this, this.columnCount);
                    break;

                default:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
            }

            this.recyclerView.setLayoutManager(this.layoutManager);
            this.adapter = new PhotoIndexAdapter(this, this.thumbnailSize, this);

            if (this.layoutMode == 1) {
                // The spacing decoration applies only to the grid layout.
                this.recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            this.recyclerView.setAdapter(this.adapter);
        }

        LinearLayout adLayout = (LinearLayout) this.findViewById(R.id.contentAdLayout);
        // An ad is loaded into contentAdLayout here and again from onDelayedAdLoad.
        AdLoader.loadAd(this, adLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout adLayout = (LinearLayout) this.findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate; without it the receiver would leak after the
        // activity is gone.
        this.unregisterReceiver(this.wallpaperReceiver);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = super.onOptionsItemSelected(item);

        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only code 2, the storage request made from the wallpaper menu, is handled here; all
        // other codes go to the superclass.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Resumes the wallpaper action for the photo saved before the request; a denial or
            // cancel simply drops it.
            setAsWallpaper(this.pendingItemId);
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
        // Supplies the photo_index_main layout; onCreate then looks up R.id.recycler and
        // R.id.contentAdLayout among the activity's views.
        setContentView(R.layout.photo_index_main);
    }
}
