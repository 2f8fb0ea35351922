/*
 * Shows a grid of bundled photos and lets the user open one, share it or set it as wallpaper.
 * onCreate sizes the thumbnails from the screen and attaches PhotoAdapter to the RecyclerView.
 * Each ThumbnailHolder sends taps back through onPhotoClicked and builds a context menu whose item
 * id is the adapter position. onContextItemSelected routes that position either to a share chooser
 * or, after the storage permission check, to setAsWallpaper. setAsWallpaper copies the asset to
 * public storage and hands it to a chooser or to WallpaperManager. The settingWallpaper flag links
 * that call to the broadcast receiver that confirms the change.
 */
package com.WellaFen.bullandro;

import android.Manifest;
import android.annotation.SuppressLint;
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

public class Gallery170942 extends AndromoActivity implements PhotoClickListener {

    /**
     * Whether to show the WALLPAPER context menu item
     */
    private static boolean showWallpaperOption = !DeviceCapabilities.isWallpaperUnsupported();

    /**
     * Whether to show the SHARE context menu item
     */
    private static boolean showShareOption = true;

    /* Context menu group ids */
    private static final int MENU_PHOTO_MODE_WALLPAPER = 1;

    /**
     * Group id for the Share item; onContextItemSelected switches on the group id, and the item id
     * carries the photo position.
     */
    private static final int MENU_PHOTO_MODE_SHARE = 3;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult to
     * resume the wallpaper action.
     */
    private static final int PERMISSION_REQUEST_WALLPAPER = 0x02;

    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    /**
     * Created in onCreate only when the layout has a recycler view, so it stays null otherwise.
     */
    PhotoAdapter adapter;

    protected RecyclerView recyclerView;

    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Side length in pixels of each square thumbnail, worked out in onCreate from the display
     * width and the column count.
     */
    private int thumbnailSize = 0;

    /**
     * Number of grid columns, derived in onCreate so that whole thumbnails fill the display width.
     */
    private int columnCount = 0;

    /**
     * Stored before the rationale dialog is shown, because the dialog's click listener runs later
     * and reads the code from this field.
     */
    int pendingRequestCode;

    /**
     * Photo position kept across the asynchronous permission request, so
     * onRequestPermissionsResult can apply the same photo the user picked.
     */
    private int selectedItemId;

    /**
     * Fixed to grid here; onCreate picks the layout manager and the spacing decoration from this
     * value.
     */
    private int layoutMode = PhotoAdapter.MODE_GRID;

    /**
     * Resolved once in onCreate, and only while it still holds -1.
     */
    int themeId = -1;

    private int lastIndex = -1;

    @Override
    public final void onPhotoClicked(final int index) {
        try {
            final Class<?> photoViewClass = Class.forName("com.WellaFen.bullandro.Gallery170942_Content");
            final Intent intent = new Intent(this, photoViewClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", index);
            ActivityLauncher.launch(this, intent);
        } catch (final ClassNotFoundException e) {
        }
    }
    /**
     * Set while a wallpaper started from here is being applied, so the
     * receiver can confirm the change to the user
     */
    private boolean settingWallpaper = false;

    /**
     * Broadcast receiver to detect when the wallpaper has been changed
     */
    private final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // Only changes started by this activity set the flag, so wallpaper changes made
            // elsewhere produce no toast.
            if (settingWallpaper) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                // Cleared after the first broadcast, so a later change does not repeat the
                // confirmation.
                settingWallpaper = false;
            }
        }

    }

    /**
     * Registered in onCreate and unregistered in onDestroy. The two calls must stay paired, or the
     * receiver outlives the activity.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    @SuppressLint("NewApi")
    private Uri copyToPictures(final int index, final boolean wallpaper) {
        Uri targetUri = null;
        File target = null;
        final String assetPath = getAssetPath(index);

        if (assetPath != "") {
            final Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                String finalFilename = assetUri.getLastPathSegment();
                // The extension keeps its dot, for example "sunset.png" gives ".png".
                String finalExtension = finalFilename.substring(finalFilename
                        .lastIndexOf("."));
                File picturesDir = null;
                /**
                 * When the copy is meant for the wallpaper, it is saved under
                 * the name 'wallpaper' instead of the asset's own name.
                 */
                if (wallpaper) {
                    // Ensure we don't have a null filename
                    if (finalFilename == null || "".equals(finalFilename)) {
                        // Example of the wallpaper naming: "sunset.png" becomes base "wallpaper"
                        // with extension ".png", and then "wallpaper1.png" and so on if earlier
                        // copies exist.
                        finalFilename = "wallpaper";
                        finalExtension = ".jpg";
                    } else {
                        finalExtension = finalFilename.substring(finalFilename
                                .lastIndexOf("."));
                        finalFilename = "wallpaper";
                    }
                } else {
                    // Ensure we don't have a null filename
                    if (finalFilename == null || "".equals(finalFilename)) {
                        finalFilename = "image";
                        finalExtension = ".jpg";
                    }
                }
                // getExternalStoragePublicDirectory exists from API 8. Older releases get the same
                // Pictures subfolder built by hand under the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    picturesDir = new File(Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Black Wallpaper");
                } else {
                    picturesDir = new File(Environment
                            .getExternalStorageDirectory()
                            + File.separator
                            + "Pictures"
                            + File.separator + "Black Wallpaper");
                }
                // The folder is created on first use so that the uniqueness check and the
                // FileOutputStream have a directory to work in.
                if (!picturesDir.exists()) {
                    picturesDir.mkdirs();
                }

                String basePath = picturesDir.getAbsolutePath();
                String filename = null;
                if (basePath != null) {
                    filename = uniqueFileUri(basePath, finalFilename,
                            finalExtension);
                }
                if (filename != null) {
                    targetUri = Uri.parse(filename);
                    if (targetUri != null) {
                        target = new File(targetUri.getPath());
                    }
                }
                if (target != null) {
                    try {
                        copyStream(getResources().getAssets()
                                .openFd(assetPath), target);
                        // Make new image show up in the Gallery app
                        Intent mediaScanIntent = new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                targetUri);
                        // Without this broadcast the copy would not appear in the media store, and
                        // setAsWallpaper would then have to insert the row itself.
                        sendBroadcast(mediaScanIntent);
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return targetUri;
    }

    private static String uniqueFileUri(String basePath, String filenameBase,
            String extension) {
        int duplicateIndex = 0;
        String finalFilename = filenameBase + extension;
        File file = new File(basePath, finalFilename);
        while (file.exists()) {
            duplicateIndex++;
            finalFilename = filenameBase + duplicateIndex + extension;
            file = new File(basePath, finalFilename);
        }
        return "file://" + basePath + File.separator + finalFilename;
    }

    /**
     * Copies the whole asset into target through an 8 KB buffer. Any read or write error is
     * printed and rethrown to the caller. Both streams are closed in finally whether the copy
     * succeeded or not.
     */
    private static void copyStream(AssetFileDescriptor afd, File target)
            throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(target));

            byte[] buf = new byte[8192];
            int len;
            // read returns -1 at end of stream. Only the len bytes actually read are written, so
            // the last partial buffer is not padded.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (final IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (final IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * The index must be within the photo_files array or an ArrayIndexOutOfBoundsException is
     * thrown. Returns "" when the entry is empty.
     */
    private String getAssetPath(final int index) {
        final Resources res = getResources();

        final String photoFiles[] = res
                .getStringArray(R.array.Gallery170942_photo_files);
        if (!"".equals(photoFiles[index])) {
            return "Gallery170942/gallery_703774_656757_170942/"
                    + photoFiles[index];
        }
        return "";
    }

    @SuppressLint("NewApi")
    private void setAsWallpaper(final int index) {
        if (!showWallpaperOption)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                || WallpaperHelper.supportsChooser()) {
            if (!showWallpaperOption)
                return;
            String path = getAssetPath(index);
            if (path != "") {
                // showWallpaperOption is true at this point, so the copy is always named
                // "wallpaper".
                Uri pathUri = copyToPictures(index, showWallpaperOption);
                File tmpFile = new File(pathUri.getPath());
                String filePath = tmpFile.getAbsolutePath();
                ContentResolver cr = getContentResolver();
                // Looks up the media-store row whose DATA column equals the copied file's absolute
                // path, to get a content Uri that other apps can read.
                Cursor cursor = cr.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] { MediaStore.Images.ImageColumns._ID },
                        MediaStore.Images.ImageColumns.DATA + "=? ",
                        new String[] { filePath }, null);
                Uri pictureUri = null;
                if (cursor != null && cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor
                            .getColumnIndex(MediaStore.MediaColumns._ID));
                    pictureUri = Uri.withAppendedPath(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            String.valueOf(id));
                } else {
                    // The scanner broadcast is handled asynchronously, so the row may not exist
                    // yet. In that case a row is inserted for the file directly.
                    if (tmpFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filePath);
                        pictureUri = cr.insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                values);
                    }
                }
                // The cursor is closed whichever branch ran, including the insert path.
                if (cursor != null) cursor.close();
                if (pictureUri != null) {

                    Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    wallpaperIntent.setDataAndType(pictureUri, "image/*");
                    wallpaperIntent.putExtra("mimeType", "image/*");
                    // The grant flags let the receiving app read the content Uri without holding
                    // storage permission itself.
                    wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent finalIntent = Intent.createChooser(
                            wallpaperIntent,
                            getString(R.string.set_as_chooser_title));
                    // NEW_TASK starts the chooser outside this activity's task.
                    finalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(finalIntent);
                    } catch (ActivityNotFoundException e) {
                        // With no app able to handle ATTACH_DATA, WallpaperHelper's fallback is
                        // shown if it has one. Otherwise the wallpaper is set directly from the
                        // asset.
                        if (WallpaperHelper
                                .hasFallback()) {
                            WallpaperHelper
                                    .showFallback(this);
                        } else {
                            try {
                                if (path != "") {
                                    try {
                                        // Set before setStream, because the WALLPAPER_CHANGED
                                        // broadcast can arrive as soon as the wallpaper is
                                        // written.
                                        settingWallpaper = true;
                                        InputStream is = getResources()
                                                .getAssets().open(path);
                                        WallpaperManager.getInstance(this)
                                                .setStream(is);
                                        is.close();
                                        getActivityTitleForAnalytics();

                                    } catch (IOException e1) {
                                        // Reset on failure, so an unrelated wallpaper change later
                                        // is not reported as this one.
                                        settingWallpaper = false;
                                        Toast.makeText(this,
                                                R.string.failed_to_set_wallpaper,
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                            }
                        }
                    }
                }
            }
        } else {
            if (!showWallpaperOption)
                return;
            String path = getAssetPath(index);
            if (path != "") {
                try {
                    // Same direct path as the fallback above, used where neither the API level nor
                    // WallpaperHelper allows a chooser.
                    settingWallpaper = true;
                    InputStream is = getResources().getAssets().open(path);
                    WallpaperManager.getInstance(this).setStream(is);
                    is.close();
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    settingWallpaper = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        boolean result = true;
        final int id = item.getItemId();
        if (id != -1) {
            switch (item.getGroupId()) {
                case MENU_PHOTO_MODE_SHARE:
                    if (showShareOption) {
                        Intent shareUsingIntent = null;
                        if (showShareOption) {
                            shareUsingIntent = new Intent(Intent.ACTION_SEND);
                            shareUsingIntent.setType("image/jpeg");
                            // The item id indexes photo_files through getAssetPath. An empty entry
                            // leaves shareUsingIntent null, so no chooser starts.
                            String path = getAssetPath(id);
                            if (path != "") {
                                // The stream is served by the app's FileAssetProvider, with the
                                // asset path appended to its authority, so receivers read the
                                // asset without a copy on disk.
                                shareUsingIntent.putExtra(Intent.EXTRA_STREAM,
                                        Uri.parse("content://com.WellaFen.bullandro.provider.FileAssetProvider/"
                                                + path));
                                shareUsingIntent = Intent.createChooser(
                                        shareUsingIntent,
                                        getString(R.string.share_using));
                            } else {
                                shareUsingIntent = null;
                            }
                        }
                        if (shareUsingIntent != null) {
                            startActivity(shareUsingIntent);
                        }
                    }
                    break;
                case MENU_PHOTO_MODE_WALLPAPER:
                    if (showWallpaperOption) {
                        // Both values are saved first, because the permission answer arrives later
                        // in onRequestPermissionsResult or through the dialog listener.
                        pendingRequestCode = PERMISSION_REQUEST_WALLPAPER;
                        selectedItemId = id;
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // The rationale dialog requests the permission only when OK is
                            // pressed. Cancel closes the dialog and leaves the wallpaper action
                            // pending with no further effect.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String msg = getString(R.string.file_save_permission_request);
                                final android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(
                                        this);
                                final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery170942.this,
                                                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                        pendingRequestCode);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                };
                                alertBuilder.setMessage(msg)
                                        .setPositiveButton(android.R.string.ok, onClickListener)
                                        .setNegativeButton(android.R.string.cancel, onClickListener).create().show();
                            } else {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(this,
                                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                        PERMISSION_REQUEST_WALLPAPER);
                            }
                        } else {
                            // Permission is already granted, so the wallpaper is applied right
                            // away with no round trip.
                            setAsWallpaper(selectedItemId);
                        }
                    }
                    break;
                // Group 2 returns true without doing anything, so the superclass never sees it.
                case 2:
                    // Group 2 has no action but is still consumed
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final IntentFilter filter = new IntentFilter(
                Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);
        // themeId is only resolved when still at its initial -1.
        if (themeId == -1) {
            themeId = ThemeResolver.resolve(this);
        }
        setToolbarTitle(R.string.Gallery170942_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            thumbnailSize = Math.min(display.getWidth() / 3,
                    display.getHeight() / 3);
            columnCount = (display.getWidth()) / thumbnailSize;
            // Integer division truncates, so this comparison detects a remainder and adds a column
            // instead of leaving a gap.
            if (columnCount < (double)display.getWidth() / thumbnailSize)
                columnCount++;

            thumbnailSize = display.getWidth() / columnCount;
            recyclerView.setHasFixedSize(true);
            switch (layoutMode) {
                case PhotoAdapter.MODE_LIST:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case PhotoAdapter.MODE_GRID:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }

            recyclerView.setLayoutManager(layoutManager);
            // Passes this activity as the click listener, which routes thumbnail taps to
            // onPhotoClicked.
            adapter = new PhotoAdapter(this, thumbnailSize, this);
            if (layoutMode == PhotoAdapter.MODE_GRID) {
                // Spacing applies only in grid mode. A list layout has no columns to separate.
                recyclerView.addItemDecoration(new GridSpacingDecoration(
                        this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }
        // Ad layout
        final LinearLayout adContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
        // The container may be absent from the layout. AdLoader receives whatever findViewById
        // returned.
        AdLoader.loadAd(this, adContainer);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Delayed load of ads
        final LinearLayout adContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adContainer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver in onCreate. Unregistering a receiver that was never
        // registered throws.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_WALLPAPER: {
                // Only one permission is requested, so the first result decides it. An empty
                // array, which can occur when the request is interrupted, leaves the wallpaper
                // unset.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(selectedItemId);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            } 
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
        // The layout must provide R.id.recycler and R.id.contentAdLayout, the views onCreate looks
        // up.
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery170942_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static NavigationHelper with the "material" style key.
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Lists the activity class names that count as parents for up navigation.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Reads photo_index_files once at construction, so getItemCount stays fixed for the adapter's
     * lifetime. Holders are given the thumbnail size and click listener at creation.
     */
    public final static class PhotoAdapter extends
            RecyclerView.Adapter<PhotoAdapter.ThumbnailHolder> {

        public static final int MODE_LIST = 0;

        public static final int MODE_GRID = 1;

        String photoFiles[];

        private final LayoutInflater inflater;

        private int thumbnailSize;

        Resources resources;

        int photoArrayResId = R.array.Gallery170942_photo_index_files;

        private PhotoClickListener listener;

        private ImageCache imageLoader = null;

        public PhotoAdapter(final Context context, final int thumbnailSize, PhotoClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayResId);
            this.thumbnailSize = thumbnailSize;
            this.listener = listener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(ThumbnailHolder holder, int position) {
            ThumbnailHolder thumbnailHolder = holder;
            if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
                String assetPath = "Gallery170942/gallery_703774_656757_170942/"
                        + photoFiles[position];
                     ImageLoadTask task = new ImageLoadTask(
                                    thumbnailHolder.thumbnail, assetPath);
                    thumbnailHolder.thumbnail.setTag(assetPath);
                    BitmapDrawable drawable = imageLoader.getDrawable(assetPath, task);
                    if (drawable != null) {
                        thumbnailHolder.thumbnail.setImageDrawable(drawable);
                        thumbnailHolder.thumbnail.setTag(null);
                    }
                }
            }

        @Override
        public final ThumbnailHolder onCreateViewHolder(ViewGroup parent,
                int viewType) {
            // Inflates with the parent's context and attachToRoot false, as RecyclerView requires,
            // because it attaches the view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(view, thumbnailSize, listener);
        }

        public static final class ThumbnailHolder extends
                RecyclerView.ViewHolder implements View.OnClickListener,
                View.OnCreateContextMenuListener {

            private PhotoClickListener listener;

            ImageView thumbnail = null;

            /**
             * The context menu listener is attached only when at least one menu option is enabled,
             * so a long press shows no empty menu. The thumbnail is forced square at the size
             * computed in onCreate.
             */
            public ThumbnailHolder(View itemView,
                    int thumbnailSize, PhotoClickListener listener) {
                super(itemView);
                this.listener = listener;
                itemView.setOnClickListener(this);
                if (showWallpaperOption || showShareOption) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) itemView
                        .findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    thumbnail
                            .setLayoutParams(new LinearLayout.LayoutParams(
                                    thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition returns -1 while the holder is being laid out or removed,
                    // and that value is passed on unchanged.
                    int index = getAdapterPosition();
                    listener.onPhotoClicked(index);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v,
                    ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes the menu item id, which onContextItemSelected reads back
                // with getItemId to find the photo.
                int index = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (showWallpaperOption) {
                    menu.add(MENU_PHOTO_MODE_WALLPAPER, index, 0,
                            R.string.photo_context_menu_wallpaper);
                }
                if (showShareOption) {
                    menu.add(MENU_PHOTO_MODE_SHARE, index, 0,
                            R.string.photo_context_menu_share);
                }
            }
        }
    }
}
