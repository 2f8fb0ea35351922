/*
 * Shows a grid of photo thumbnails read from app assets and lets the user open one, share it, or
 * set it as wallpaper. onCreate sizes the grid from the display and gives PhotoAdapter the cell
 * width. Each ThumbnailHolder reports taps through onPhotoClicked and builds a context menu; the
 * menu's group id and item id (the adapter position) come back in onContextItemSelected. The
 * wallpaper action needs write-storage permission first, so the chosen position waits in
 * pendingItemId until onRequestPermissionsResult resumes it. setWallpaper copies the asset into
 * the public Pictures folder, looks up or adds its media-store row and offers a chooser, sometimes
 * setting the stream directly instead; the wallpaperSetInProgress flag links that direct path to
 * the broadcast receiver registered in onCreate and unregistered in onDestroy.
 */
package com.WellaFen.bullandro;

import android.Manifest;
import android.app.Dialog;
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

public class Gallery170952 extends AndromoActivity implements PhotoClickListener { protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;
    /**
     * Both stay 0 until onCreate derives them from the display size; itemWidth then becomes the
     * thumbnail side length passed to PhotoAdapter.
     */
    private int itemWidth = 0;
    private int spanCount = 0;
    /**
     * Read once in onCreate: 0 gives a linear list, 1 gives a grid with spacing decoration, and
     * any other value falls back to a linear list.
     */
    private int layoutType = 1;


    /**
     * Static so the static nested ThumbnailHolder can read them; they decide whether a context
     * menu is attached at all and which entries it holds.
     */
    private static boolean canShare = true;
    private static boolean canSetWallpaper = !DeviceCapabilities.isWallpaperUnsupported();
    /**
     * Set to 2 before each storage permission request, including the one made later from the
     * rationale dialog; onRequestPermissionsResult reacts only to case 2.
     */
    int permissionRequestCode;
    /**
     * Adapter position picked in the context menu, kept so setWallpaper can run later from the
     * permission callback.
     */
    private int pendingItemId;

    private static AndromoActivity.NavigationHelper navHelper = new AndromoActivity.NavigationHelper();

    /**
     * -1 marks the theme as not yet resolved, so onCreate resolves it only once per instance.
     */
    int themeId = -1;

    private int pendingIndex = -1;

    /**
     * Set to true only on the paths that call WallpaperManager.setStream directly, so the receiver
     * shows its toast only for a change this activity started; an IOException resets it.
     */
    private boolean wallpaperSetInProgress = false;
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();

    /**
     * Registered for ACTION_WALLPAPER_CHANGED; it shows the success toast at most once per flagged
     * attempt, because it clears the flag after showing it.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperSetInProgress) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetInProgress = false;
            }
        }
    }

    private Uri copyToPictures(int itemId, boolean isWallpaper) {
        final String photoAssetPath = getAssetPath(itemId);
        Uri assetUri = null;
        Uri targetUri = null;

        if (photoAssetPath != "") {
            assetUri = Uri.parse(photoAssetPath);
        }

        File destFile = null;
        if (assetUri != null) {
            String fileName = assetUri.getLastPathSegment();
            // The extension runs from the last dot, so "beach.png" gives ".png".
            String lastName = fileName.substring(fileName.lastIndexOf("."));
            // For wallpaper the base name becomes "wallpaper" and the original extension is kept,
            // for example "beach.png" becomes "wallpaper.png". Shares keep the asset's own name.
            if (isWallpaper) {
                if (fileName != null && !"".equals(fileName)) {
                    lastName = fileName.substring(fileName.lastIndexOf("."));
                    fileName = "wallpaper";
                } else {
                    fileName = "wallpaper";
                    lastName = ".jpg";
                }
            } else {
                if (fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    lastName = ".jpg";
                }
            }

            File imageDir;
            // Froyo and later ask the platform for the public Pictures directory; older versions
            // build the same layout by hand under external storage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                imageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Black Wallpaper");
            } else {
                imageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Wallpaper");
            }

            // The folder tree must exist before FileOutputStream can create the target file inside
            // it.
            if (!imageDir.exists()) {
                imageDir.mkdirs();
            }

            String fullPath = imageDir.getAbsolutePath();
            if (fullPath != null) {
                fullPath = uniqueFileUri(fullPath, fileName, lastName);
            }

            if (fullPath != null) {
                targetUri = Uri.parse(fullPath);
                if (targetUri != null) {
                    destFile = new File(targetUri.getPath());
                }
            }

            if (destFile != null) {
                // Copy
                AssetManager assetManager = getResources().getAssets();
                try {
                    AssetFileDescriptor afd = assetManager.openFd(photoAssetPath);
                    copyAssetToFile(afd, destFile);

                    // Request a media scanner scan of this new file.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri);
                    sendBroadcast(mediaScanIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }

        return targetUri;
    }

    /**
     * Picks the first free name by counting upward: if "wallpaper.jpg" exists it tries
     * "wallpaper1.jpg", then "wallpaper2.jpg", and so on. The loop has no upper bound and stops
     * only at a name with no existing file.
     */
    private static String uniqueFileUri(String saveDir, String fileName, String extension) {
        File file = new File(saveDir, fileName + extension);
        if (file.exists()) {
            for (int i = 1;; i++) {
                file = new File(saveDir, fileName + i + extension);
                if (!file.exists()) {
                    return "file://" + saveDir + File.separator + fileName + i + extension;
                }
            }
        } else {
            return "file://" + saveDir + File.separator + fileName + extension;
        }
    }

    /**
     * Streams the asset into the file in 8 KB chunks. An IOException from reading or writing is
     * printed and rethrown; both streams are closed in finally, input first, and a failure while
     * closing is rethrown too.
     */
    private static void copyAssetToFile(AssetFileDescriptor asset, File out) throws IOException {
        InputStream in = null;
        OutputStream dest = null;
        try {
            final int READ_BUF_LEN = 8192;
            byte[] buffer = new byte[READ_BUF_LEN];

            in = new BufferedInputStream(asset.createInputStream());
            dest = new BufferedOutputStream(new FileOutputStream(out));

            // read returns the byte count or -1 at end of stream, and only that count is written
            // because the last chunk is usually shorter than the buffer.
            for (int i; (i = in.read(buffer)) != -1; ) {
                dest.write(buffer, 0, i);
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (dest != null) {
                    dest.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps a position to the full-size asset path under the gallery folder. An empty array entry
     * gives "", which every caller checks for, and an index outside the array throws. Thumbnails
     * come from a different array, photo_index_files, at the same position, so the two arrays must
     * line up entry by entry.
     */
    private String getAssetPath(int id) {
        String fullPath;
        final String[] photoAssets = getResources().getStringArray(R.array.Gallery170952_photo_files);
        if (!"".equals(photoAssets[id])) {
            fullPath = "Gallery170952/gallery_703774_656757_170952/" + photoAssets[id];
        } else {
            fullPath = "";
        }
        return fullPath;
    }

    /**
     * Does nothing when wallpaper is unsupported. Otherwise it prefers an "attach data" chooser
     * built on a media-store content Uri and falls back to setting the raw asset stream.
     */
    private void setWallpaper(int id) {
        if (!canSetWallpaper) {
            return;
        }

        // Gingerbread and later, or devices where WallpaperHelper reports chooser support, go
        // through the chooser; the else branch sets the wallpaper directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsChooser()) {
            if (canSetWallpaper) {
                final String photoAssetPath = getAssetPath(id);
                if (photoAssetPath != "") {
                    // canSetWallpaper is true at this point, so the copy is always named
                    // "wallpaper" plus the original extension.
                    Uri uri = copyToPictures(id, canSetWallpaper);
                    Uri contentUri = null;
                    File imageFile = new File(uri.getPath());
                    String fullPath = imageFile.getAbsolutePath();
                    ContentResolver cr = getContentResolver();
                    String[] filePathColumn = {MediaStore.Images.Media._ID};
                    // Looks for an existing media-store row whose DATA column equals the copied
                    // file's absolute path. A match gives a content Uri built from its _ID; with
                    // no match, a row holding only DATA is inserted, but only if the file really
                    // exists.
                    Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, filePathColumn, MediaStore.Images.Media.DATA + "=? ", new String[]{fullPath}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int idCol = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                        int photoId = cursor.getInt(idCol);
                        contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(photoId));
                    } else {
                        if (imageFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, fullPath);
                            contentUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                    }

                    if (cursor != null) cursor.close();
                    if (contentUri != null) {
                        // ACTION_ATTACH_DATA with an image MIME type lets the user pick the app
                        // that uses the image; the grant flags give that app access to the content
                        // Uri.
                        Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        wallpaperIntent.setDataAndType(contentUri, "image/*");
                        wallpaperIntent.putExtra("mimeType", "image/*");
                        wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooser = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();

                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException e) {
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.showFallback(this);
                            } else {
                                try {
                                    if (photoAssetPath != "") {
                                        // Set as wallpaper
                                        try {
                                            // The flag is raised before setStream, so the receiver
                                            // sees it when the change broadcast arrives.
                                            wallpaperSetInProgress = true;
                                            InputStream ims = getResources().getAssets().open(photoAssetPath);
                                            WallpaperManager.getInstance(this).setStream(ims);
                                            ims.close();
                                            getActivityTitleForAnalytics();
                                        } catch (IOException e1) {
                                            wallpaperSetInProgress = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException npe) {
                                }
                            }

                        }
                    }
                }
            }
        } else {
            final String photoAssetPath = getAssetPath(id);
            if (photoAssetPath != "") {
                // Set as wallpaper
                try {
                    wallpaperSetInProgress = true;
                    InputStream ims = getResources().getAssets().open(photoAssetPath);
                    WallpaperManager.getInstance(this).setStream(ims);
                    ims.close();
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    wallpaperSetInProgress = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
            }
        }
    }

    @Override
    public final void onPhotoClicked(int position) {
        Intent detailIntent = null;
        Class<?> nextActivity = null;

        try {
            nextActivity = Class.forName("com.WellaFen.bullandro.Gallery170952_Content");

            detailIntent = new Intent(this, nextActivity);
            detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            detailIntent.putExtra("index_position", position);

            ActivityLauncher.launch(this, detailIntent);
        } catch (ClassNotFoundException e) {
        }

    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery170952_activity_title);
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
        // navHelper is static, so all instances share one helper; the "material" argument is
        // passed through to it unchanged.
        return navHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The group id selects the action (1 is wallpaper, 3 is share, 2 is consumed without doing
     * anything), and the item id is the adapter position stored by onCreateContextMenu. An id of
     * -1 and any unknown group go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The selected item
        final int id = item.getItemId();

        if (id != -1) {
            switch (item.getGroupId()) {
                case 1:
                    // Set As Wallpaper
                    if (canSetWallpaper) {
                        permissionRequestCode = 2;
                        pendingItemId = id;

                        // Without write permission the request is made first and the wallpaper is
                        // set later in onRequestPermissionsResult; with permission already granted
                        // it is set at once.
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {

                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                final String permissionRequestExplanation = getString(R.string.file_save_permission_request);

                                // OK and Cancel share this listener, but only BUTTON_POSITIVE
                                // makes the request, so Cancel simply closes the dialog.
                                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        switch (i) {
                                            case Dialog.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery170952.this,
                                                        new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
                                                break;
                                        }
                                    }
                                };

                                new android.support.v7.app.AlertDialog.Builder(this)
                                        .setMessage(permissionRequestExplanation)
                                        .setPositiveButton(android.R.string.ok, okListener)
                                        .setNegativeButton(android.R.string.cancel, okListener)
                                        .create()
                                        .show();
                            } else {
                                // We don't need to prompt the user as to whether permission must be granted
                                ActivityCompat.requestPermissions(Gallery170952.this,
                                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
                            }

                            // Returning here means the item is handled even though the wallpaper
                            // is not set yet.
                            return true;
                        } else {
                            setWallpaper(pendingItemId);
                        }
                    }
                    break;
                case 2:
                    break;
                case 3:
                    // Share
                    if (canShare) {
                        shareAssetPhoto(id);
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as
        // long as this instance.
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangeReceiver, wallpaperFilter);

        // The theme is resolved only once; -1 means not yet set.
        if (themeId == -1) {
            themeId = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Gallery170952_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // The cell starts at a third of the shorter side, the span is rounded up, and the
            // width is shared evenly. For 1000x1920: min(333, 640) = 333, 1000/333 = 3 but
            // 1000/333.0 ≈ 3.003 > 3, so the span becomes 4 and cells are 1000/4 = 250. For
            // 1080x1920: 360, span 3, cells stay 360.
            itemWidth = Math.min(display.getWidth()/3, display.getHeight()/3);

            spanCount = display.getWidth() / itemWidth;
            if (spanCount < ((double) display.getWidth())/itemWidth) {
                spanCount += 1;
            }

            // Recomputing from the final span makes the cells fill the width, losing at most a few
            // pixels to integer division.
            itemWidth = display.getWidth() / spanCount;

            recyclerView.setHasFixedSize(true);
            switch (layoutType) {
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
            // itemWidth becomes each thumbnail's square size in ThumbnailHolder.
            adapter = new PhotoAdapter(this, itemWidth, this);

            if (layoutType == 1) {
                // Spacing is added only in grid mode, matching the GridLayoutManager chosen above.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }

            recyclerView.setAdapter(adapter);
        }

        // onDelayedAdLoad repeats this same load into the same layout.
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperChangeReceiver);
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
     * Only request code 2 is handled here. If the permission is granted, the wallpaper is set for
     * the stored pendingItemId; a denial or an empty result array does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(pendingItemId);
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

    /**
     * Shares the full-size asset by putting a content Uri in EXTRA_STREAM; the Uri is built by
     * appending the asset path to a fixed provider authority. The type is always "image/jpeg", and
     * nothing is started when the asset path is empty.
     */
    private void shareAssetPhoto(int id) {
        if (!canShare) {
            return;
        }

        Intent sendIntent = null;
        if (canShare) {
            sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("image/jpeg");
            String photoAssetPath = getAssetPath(id);
            if (photoAssetPath != "") {
                sendIntent.putExtra(Intent.EXTRA_STREAM,  Uri.parse("content://com.WellaFen.bullandro.provider.FileAssetProvider/" + photoAssetPath));
                sendIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
            } else {
                sendIntent = null;
            }
        }

        if (sendIntent != null) {
            startActivity(sendIntent);
        }
    }

    /**
     * Supplies one square thumbnail cell per entry in the photo_index_files array. Images are
     * served through ImageCache, and taps and context menus are passed on through the shared
     * PhotoClickListener.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            private PhotoClickListener clickListener;

            public ThumbnailHolder(View v, int thumbnailSize, PhotoClickListener listener) {
                super(v);
                clickListener = listener;

                v.setOnClickListener(this);
                // A context menu is attached only when at least one of its two actions can be
                // shown.
                if (canSetWallpaper || canShare) {
                    v.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Each thumbnail is forced to a thumbnailSize by thumbnailSize square,
                    // whatever the inflated layout says.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onPhotoClicked(getAdapterPosition());
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
                // This position becomes the menu item id that onContextItemSelected passes to
                // setWallpaper or shareAssetPhoto. While layout is pending it can be
                // RecyclerView.NO_POSITION, which is -1 and goes to the superclass there.
                int adapterPos = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (canSetWallpaper) {
                    // The group ids 1 and 3 must match the cases in onContextItemSelected.
                    menu.add(1, adapterPos, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    menu.add(3, adapterPos, 0, R.string.photo_context_menu_share);
                }
            }
        }

        private ImageCache imageLoader = null;

        private final LayoutInflater inflater;
        private PhotoClickListener clickListener;

        private int thumbSize;

        int photoFilesResId = R.array.Gallery170952_photo_index_files;

        Resources resources;
        String[] photoFiles;

        public PhotoAdapter(Context context, int thumbnailSize, PhotoClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesResId);
            thumbSize = thumbnailSize;
            clickListener = listener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder thumbHolder = (ThumbnailHolder) holder;
            if (thumbHolder != null && thumbHolder.thumbnail != null) {
                // The tag is set to the asset path before the cache lookup and cleared again when
                // a cached drawable is applied at once; on a cache miss the load task is handed to
                // ImageCache instead.
                String photoIndexFile = "Gallery170952/gallery_703774_656757_170952/" + photoFiles[position];
                ImageLoadTask loadTask = new ImageLoadTask(thumbHolder.thumbnail, photoIndexFile);
                thumbHolder.thumbnail.setTag(photoIndexFile);
                BitmapDrawable drawable = imageLoader.getDrawable(photoIndexFile, loadTask);
                if (drawable != null) {
                    thumbHolder.thumbnail.setImageDrawable(drawable);
                    thumbHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with attachToRoot false lets RecyclerView add the view itself while still
            // using the parent's layout params.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(view, thumbSize, clickListener);
        }
    }
}
