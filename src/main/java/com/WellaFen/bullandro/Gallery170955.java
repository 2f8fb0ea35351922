/*
 * Shows a grid of photo thumbnails read from the app's assets and lets the user open one, share it
 * or set it as wallpaper. onCreate sizes the thumbnails from the display, builds a grid
 * RecyclerView and gives PhotoAdapter this activity as click listener. A tap goes to
 * onPhotoClicked; a long press builds a context menu whose group id picks the action and whose
 * item id carries the position, and onContextItemSelected acts on it. Wallpaper requests pass a
 * storage-permission check, with selectedPosition carrying the photo across the request so
 * onRequestPermissionsResult can resume. The wallpaperPending flag links a direct wallpaper set to
 * the toast shown by the broadcast receiver registered in onCreate and unregistered in onDestroy.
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
 * Implements PhotoClickListener so the adapter's view holders can report taps back to this
 * activity.
 */
public class Gallery170955 extends AndromoActivity implements PhotoClickListener {

    /**
     * Returned by getActivityTypeForAnalytics.
     */
    private static final String ANALYTICS_ACTIVITY_TYPE = "Photo Index";

    /**
     * Static and computed once when the class loads; when false, no wallpaper menu entry is added,
     * onContextItemSelected skips the wallpaper group and applyWallpaper returns at once.
     */
    private static boolean wallpaperEnabled = !DeviceCapabilities
            .isWallpaperUnsupported();
    /**
     * Never reassigned in this class, so the share entry is added to every context menu.
     */
    private static boolean shareEnabled = true;

    /**
     * Shared by every instance and used only by isParentReachable.
     */
    private static AndromoActivity.NavigationHelper parentChecker = new AndromoActivity.NavigationHelper(
            );

    private int pendingIndex = -1;
    /**
     * Set just before a direct WallpaperManager set and cleared on failure or by the receiver, so
     * the success toast shows only while a set started here is pending.
     */
    private boolean wallpaperPending = false;

    /**
     * Created in onCreate, and only when the recycler view is found in the layout.
     */
    PhotoAdapter adapter;

    /**
     * This is a receiver that listens for the broadcast that the wallpaper has
     * changed.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    /**
     * Runs for each wallpaper-changed broadcast; it shows the success toast and resets the flag,
     * so a later change by another app shows nothing.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Copies the asset for the given position into a subfolder of the public Pictures directory
     * under a unique name and returns a file URI for the copy, or null when the array entry is
     * empty. The name is chosen by makeUniqueFilePath, the bytes are written by copyStreamToFile,
     * and the media scanner is then told about the new file.
     */
    private Uri copyPhotoToPictures(int position, boolean wallpaper) {
        String assetPath = getPhotoAssetPath(position);

        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            File toFile = null;
            Uri toUri = null;
            if (assetUri != null) {
                StringBuilder filenameBuilder = new StringBuilder();
                StringBuilder extensionBuilder = new StringBuilder();
                // The extension taken just below runs from the last dot to the end and includes
                // the dot, e.g. ".png" for beach.png.
                String fileName = assetUri.getLastPathSegment();

                // Grab the extension
                extensionBuilder.append(fileName.substring(fileName
                        .lastIndexOf(".")));
                // With wallpaper true and a named asset, the copy is called "wallpaper" plus the
                // asset's extension, so beach.png becomes wallpaper.png; an empty name falls back
                // to "wallpaper" or "image" with .jpg.
                if (wallpaper
                        && (fileName == null || "".equals(fileName))) {
                    filenameBuilder.append("wallpaper");
                    extensionBuilder.setLength(0);
                    extensionBuilder.append(".jpg");
                } else if (wallpaper) {
                    filenameBuilder.append("wallpaper");
                    extensionBuilder.setLength(0);
                    extensionBuilder.append(fileName.substring(fileName
                            .lastIndexOf(".")));
                } else if (fileName == null || "".equals(fileName)) {
                    filenameBuilder.append("image");
                    extensionBuilder.setLength(0);
                    extensionBuilder.append(".jpg");
                } else {
                    filenameBuilder.append(fileName);
                }
                File picturesDir;
                // From API 8 the standard public Pictures directory is used; older releases build
                // the same Pictures path under the external storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    picturesDir = new File(
                            Environment
                                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Black Wallpaper");
                } else {
                    picturesDir = Environment.getExternalStorageDirectory();
                    picturesDir = new File(picturesDir
                            + File.separator + "Pictures" + File.separator
                            + "Black Wallpaper");
                }
                // Creates the folder and any missing parents before a name is chosen and the file
                // is written into it.
                if (!picturesDir.exists()) {
                    picturesDir.mkdirs();
                }
                String path = picturesDir.getAbsolutePath();
                if (path != null) {
                    path = makeUniqueFilePath(path, filenameBuilder.toString(),
                            extensionBuilder.toString());
                }

                if (path != null) {
                    toUri = Uri.parse(path);
                    if (toUri != null) {
                        toFile = new File(toUri.getPath());
                    }

                }

                if (toFile != null) {
                    try {
                        AssetFileDescriptor fd = null;
                        // openFd works only on assets stored uncompressed in the package; a
                        // compressed asset makes it throw IOException, which is caught here.
                        fd = getResources().getAssets().openFd(assetPath);

                        copyStreamToFile(fd, toFile);

                        // Asks the media scanner to index the new file; the scan runs on its own,
                        // which is why applyWallpaper also inserts the MediaStore row itself when
                        // its lookup finds nothing.
                        sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, toUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
            return toUri;
        }
        return null;
    }

    private static String makeUniqueFilePath(String directory, String filename,
            String extension) {
        int index = 0;
        String name = filename + extension;
        File newFile = new File(directory, name);
        while (newFile.exists()) {
            index++;
            name = filename + index + extension;
            newFile = new File(directory, name);
        }
        return "file://" + directory + File.separator + name;
    }

    /**
     * Copies the asset through buffered streams in 8 KB chunks until read returns -1; each write
     * uses the actual count read, so a short final chunk is written at its true length. Errors are
     * printed and rethrown, and both streams are closed in finally, input first.
     */
    private static void copyStreamToFile(AssetFileDescriptor sourceFile,
            File targetFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] b = new byte[8192];
            inputStream = new BufferedInputStream(
                    sourceFile.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(
                    targetFile));
            int read;
            while ((read = inputStream.read(b)) != -1) {
                outputStream.write(b, 0, read);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Maps a list position to a path inside the assets by prefixing the two-level gallery folder
     * to the file name from the full-size photo array. An empty entry yields an empty string,
     * which callers treat as no photo; a position outside the array makes the lookup throw.
     */
    private String getPhotoAssetPath(int position) {
        String[] photos_array = getResources().getStringArray(
                R.array.Gallery170955_photo_files);
        String photo_file = photos_array[position];
        if (!"".equals(photo_file)) {
            StringBuilder pathBuilder = new StringBuilder();
            pathBuilder.append("Gallery170955/");
            pathBuilder.append("gallery_703774_656757_170955");
            pathBuilder.append("/");
            pathBuilder.append(photo_file);
            return pathBuilder.toString();

        } else {
            return "";
        }
    }

    /**
     * On API 9 and up, or when the helper reports chooser support, copies the photo to shared
     * storage, finds or creates its MediaStore row and offers its content URI to any app that
     * accepts ACTION_ATTACH_DATA. Otherwise it streams the asset straight into WallpaperManager.
     */
    private void applyWallpaper(int position) {
        if (!wallpaperEnabled)
            return;
        String assetPath;
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperHelper.supportsChooser()) {
            if (wallpaperEnabled) {
                assetPath = getPhotoAssetPath(position);
                if (assetPath != "") {
                    // The second argument is wallpaperEnabled, already known to be true here, so
                    // the copy is given the wallpaper name.
                    Uri fileUri = copyPhotoToPictures(position,
                            wallpaperEnabled);
                    File wallpaperFile = new File(fileUri.getPath());
                    String wallpaperFilePath = wallpaperFile.getAbsolutePath();
                    Uri wallpaperUri = null;
                    // Looks the copied file up by absolute path in the DATA column to get its
                    // MediaStore id, since the attach intent is given a content URI rather than a
                    // file path.
                    final Cursor cursor = getContentResolver()
                            .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    new String[] { MediaStore.Images.ImageColumns._ID },
                                    MediaStore.Images.ImageColumns.DATA + "=? ",
                                    new String[] { wallpaperFilePath }, null);
                    if (cursor != null && cursor.moveToFirst()) {
    
                        final int imageId = cursor.getInt(cursor
                                .getColumnIndex(MediaStore.MediaColumns._ID));
                        // Builds the content URI from the id; id 42, for example, gives the
                        // external images URI with /42 appended.
                        wallpaperUri = Uri.withAppendedPath(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                String.valueOf(imageId));
                    } else if (wallpaperFile.exists()) {
                        // File isn't in the media database yet, so add it
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA,
                                wallpaperFilePath);
    
                        // Inserting a row that holds only the path yields a content URI even when
                        // the media scan has not yet finished.
                        wallpaperUri = getContentResolver()
                                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        values);
                    }
    
                    // The cursor is closed after either branch, whether the lookup matched or not.
                    if (cursor != null) cursor.close();
                    if (wallpaperUri != null) {
                        final Intent wallpaperIntent = new Intent(
                                Intent.ACTION_ATTACH_DATA);
                        wallpaperIntent.setDataAndType(wallpaperUri, "image/*");
                        wallpaperIntent.putExtra("mimeType", "image/*");
                        // These grant flags let the app picked in the chooser read and write the
                        // image through its content URI.
                        wallpaperIntent
                                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        final Intent chooser = Intent
                                .createChooser(
                                        wallpaperIntent,
                                        getString(R.string.set_as_chooser_title));
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException e) {
                            // When no app accepts the chooser, the helper's fallback is shown if
                            // it has one; only without a fallback is the wallpaper set directly
                            // from the asset.
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.showFallback(this);
                            } else {
                                // No app can take the image, so set the
                                // wallpaper directly
                                try {
                                    if (assetPath != "") {
                                        // Set before setStream so the wallpaper-changed broadcast
                                        // that follows finds the flag and shows the success toast.
                                        wallpaperPending = true;
                                        InputStream is = getResources()
                                                .getAssets().open(assetPath);
                                        WallpaperManager.getInstance(this)
                                                .setStream(is);
                                        is.close();
                                        getActivityTitleForAnalytics();
                                    }
                                } catch (IOException ex) {
                                    // Cleared on failure so a later unrelated wallpaper change
                                    // shows no success toast.
                                    wallpaperPending = false;
                                    Toast.makeText(this,
                                            R.string.failed_to_set_wallpaper,
                                            Toast.LENGTH_LONG).show();
                                } catch (NullPointerException npex) {
                                }
                            }
    
                        }
    
                    }
                }
            }
    
        } else {
            // Older releases without chooser support skip the copy and MediaStore steps and set
            // the asset as wallpaper directly.
            assetPath = getPhotoAssetPath(position);
            if (assetPath != "") {
                try {
                    wallpaperPending = true;
                    InputStream is = getResources().getAssets().open(assetPath);
                    WallpaperManager.getInstance(this).setStream(is);
                    is.close();
                    getActivityTitleForAnalytics();
                } catch (IOException ex) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper,
                            Toast.LENGTH_LONG).show();
                }
            }
        }

    }
    
    /**
     * Adapter used to show the list of gallery images for a photo index
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {   

        /** Resource ID for the resource array used to load the thumbnail images */
        int photoArrayResId = R.array.Gallery170955_photo_index_files;
        /** Array of thumbnail file names */
        String[] photoFiles;
        private final LayoutInflater inflater;
        private PhotoClickListener clickListener;
        /**
         * Shared cache from ImageCache.getInstance; onBindViewHolder asks it for a drawable by
         * asset path, passing the load task along with the key.
         */
        private ImageCache imageCache = null;
        /**
         * Side length in pixels computed by the activity and passed to each view holder to size
         * its thumbnail.
         */
        private int thumbnailSize;
        Resources resources;
        
        /**
         * Initialize the adapter
         * 
         * @param context The current context
         */
        public PhotoAdapter(Context context, int thumbnailSize, PhotoClickListener clickListener) {
            this.inflater = LayoutInflater.from(context);
            imageCache = ImageCache
                    .getInstance(context);
            this.resources = context.getResources();
            // Thumbnails come from the index array, while clicks and menu actions look the same
            // position up in the full-size array, so the two arrays are read by the same index.
            photoFiles = resources
                    .getStringArray(photoArrayResId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            // The count comes from the thumbnail array read once in the constructor.
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder,
                int position) {
            // Every holder comes from onCreateViewHolder, so the cast to ThumbnailViewHolder
            // matches what this adapter creates.
            ThumbnailViewHolder v = (ThumbnailViewHolder)holder;

            if (v != null && v.thumbnail != null) {
                // Simplest possible image load for the photo thumbnail
                StringBuilder pathBuilder = new StringBuilder();
                pathBuilder.append("Gallery170955/");
                pathBuilder.append("gallery_703774_656757_170955");
                pathBuilder.append("/");
                // Same folder prefix as getPhotoAssetPath, but with the thumbnail file name for
                // this position.
                pathBuilder.append(photoFiles[position]);
                String assetPath = pathBuilder.toString();

                final ImageLoadTask thumbTask = new ImageLoadTask(
                        v.thumbnail, assetPath);
                // Tag the thumbnail with the asset being loaded into it
                v.thumbnail.setTag(assetPath);
                // Try to retrieve the image from the cache
                BitmapDrawable b = imageCache.getDrawable(assetPath,
                        thumbTask);
                // If the image was found in the cache, show it and clear the tag
                if (b != null) {
                    v.thumbnail.setImageDrawable(b);
                    v.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches item views itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailViewHolder(itemView, thumbnailSize, clickListener);
        }
        
        /**
         * Listens for taps on its whole item view and, when either action is enabled, for long
         * presses that open the context menu.
         */
        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener,
        View.OnCreateContextMenuListener {

            private PhotoClickListener listener;
            ImageView thumbnail = null;
            
            public ThumbnailViewHolder(View itemView, int thumbnailSize,PhotoClickListener clickListener) {
                super(itemView);
                listener = clickListener;
                itemView.setOnClickListener(this);
                // Without this listener a long press opens no menu, so it is wired only when the
                // menu would get at least one entry.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                // Grab a reference to the thumbnail ImageView for easier use later
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                // Size the thumbnail ImageView to the computed thumbnail size
                if (thumbnail != null) {
                    // Width and height are both set to thumbnailSize, making each grid cell a
                    // square.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize,
                            thumbnailSize));
                }
            }

            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition gives the holder's current position, which is
                    // RecyclerView.NO_POSITION (-1) while the adapter is being updated.
                    int position = getAdapterPosition();
                listener.onPhotoClicked(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v,
                    ContextMenu.ContextMenuInfo menuInfo) {
                int position = getAdapterPosition();
                
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                // The group id tells onContextItemSelected which action was
                // chosen, the item id carries the position
                if (wallpaperEnabled) {
                    // Because the position travels as the item id, onContextItemSelected hands an
                    // item id of -1 back to the superclass.
                    menu.add(1, position, 0,
                            R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    menu.add(3, position, 0,
                            R.string.photo_context_menu_share);
                }
            }
        }

    }
    
    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery170955_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return ANALYTICS_ACTIVITY_TYPE;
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
        // Passes the "material" key to the shared helper, which decides whether the parent screen
        // can be reached.
        return parentChecker.isParentReachable(this, "material");
    }

    /**
     * thumbnailSize and columnCount stay 0 until onCreate computes them from the display.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * Set to 1 here, which picks the grid layout and spacing decoration in onCreate; 0 or any
     * other value gives a vertical list.
     */
    private int layoutType = 1;

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Request code for the rationale dialog's permission request, set to 2 so
     * onRequestPermissionsResult handles it in the same case as the direct request.
     */
    int permissionRequestCode;

    /**
     * Dispatches a context menu choice by group id (1 wallpaper, 3 share) and reads the photo
     * position from the item id set in onCreateContextMenu.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        // An item id of -1 carries no photo position, so the item is left to the superclass.
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
        case 1:
            // Grab the thumbnails image data and kick off an intent to set it
            if (wallpaperEnabled) {
                permissionRequestCode = 2;

                // Stored in a field so the permission result callback can resume with the same
                // photo.
                selectedPosition = position;
                // Writing to the public Pictures folder needs write permission; when it is granted
                // applyWallpaper runs at once, otherwise a request is made and
                // onRequestPermissionsResult continues the work.
                if (android.support.v4.content.ContextCompat
                        .checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Should we show an explanation?
                    if (ActivityCompat
                            .shouldShowRequestPermissionRationale(
                                    this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        String permission_rationale_message = getString(R.string.file_save_permission_request);
                        // Explain why the permission is needed, then request
                        // it again if the user agrees

                        DialogInterface.OnClickListener positiveButtonOnClickListener = new DialogInterface.OnClickListener() {
                            // The same listener serves both buttons, but only the positive button
                            // requests the permission; cancel just closes the dialog.
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    android.support.v4.app.ActivityCompat
                                            .requestPermissions(
                                                    Gallery170955.this,
                                                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                    permissionRequestCode);
                                    break;
                                }
                            }
                        };
                        new android.support.v7.app.AlertDialog.Builder(this)
                                .setMessage(permission_rationale_message)
                                .setPositiveButton(android.R.string.ok, positiveButtonOnClickListener)
                                .setNegativeButton(android.R.string.cancel, positiveButtonOnClickListener)
                                .create()
                                .show();
                    } else {
                        int requestCode = 2;
                        android.support.v4.app.ActivityCompat
                                .requestPermissions(this,
                                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                        requestCode);
                        return true;
                    }
                } else {
                    applyWallpaper(selectedPosition);
                }
            }
            break;
        // Group 2 is never added by the menu built here and is consumed without action.
        case 2:
            break;
        case 3:
            if (shareEnabled) {
                Intent shareImageIntent = null;
                if (shareEnabled) {
                    shareImageIntent = new Intent(Intent.ACTION_SEND);

                    shareImageIntent.setType("image/jpeg");

                    String assetPath = getPhotoAssetPath(position);
                    // Grab the thumbnails image data and kick off an intent to share
                    // it
                    if (assetPath != "") {
                        // Share the asset through the app's asset provider
                        shareImageIntent
                                .putExtra(
                                        Intent.EXTRA_STREAM,
                                        Uri.parse("content://com.WellaFen.bullandro.provider.FileAssetProvider/"
                                                + assetPath));
                        // The share goes through a chooser, and its stream is a content URI built
                        // from the provider authority followed by the asset path.
                        shareImageIntent = Intent.createChooser(shareImageIntent,
                                getString(R.string.share_using));
                    } else {
                        // An empty array entry leaves nothing to share, so no activity is started.
                        shareImageIntent = null;
                    }
                }
            
                if (shareImageIntent != null) {
                    startActivity(shareImageIntent);
                }
            }
            break;
        default:
            return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangeReceiver, filter);

        // If the theme id is not initialized, grab it from the theme
        if (themeId == -1) {
            // -1 marks a theme id that has not been resolved yet.
            themeId = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Gallery170955_activity_title);

        // Set up the RecyclerView and its layout strategy
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            // A WindowManager is needed to get the width of the display for
            // calculating the appropriate thumbnail size
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Example: a 1080x1920 portrait display gives min(360, 640) = 360, so 1080 / 360 = 3
            // columns and cells of 360. A 1920x1080 landscape display gives 360 too, but 1920 /
            // 360 is 5.33, so the count rounds up to 6 and cells shrink to 1920 / 6 = 320.
            thumbnailSize = Math.min(display.getWidth() / 3,
                    display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            // Rounds the column count up when the width is not a whole multiple of the first size,
            // comparing the integer result with the exact quotient.
            if (columnCount < (double) display.getWidth() / thumbnailSize) {
                ++columnCount;
            }
            // Stretch the thumbnails so the columns fill the screen width
            thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);
            switch (layoutType) {
            case 0:
                layoutManager = new LinearLayoutManager(this);
                break;
            case 1:
                layoutManager = new GridLayoutManager(this,columnCount);
                break;
            default:
                layoutManager = new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager); 

            // This activity is passed as the click listener so taps on any thumbnail reach
            // onPhotoClicked.
            adapter = new PhotoAdapter(this, thumbnailSize, this);
            if (layoutType == 1) {
                recyclerView
                        .addItemDecoration(new com.WellaFen.bullandro.GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }
        // Load the contentAdLayout Ad
        AdLoader.loadAd(
                this,
                (android.widget.LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        // Repeats the ad load from onCreate when the superclass signals a delayed load.
        super.onDelayedAdLoad();
        // Load the contentAdLayout Ad
        AdLoader.loadAd(
                this,
                (android.widget.LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; leaving the receiver registered after the
        // activity is destroyed would leak it.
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

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        switch (requestCode) {
        // Code 2 is the wallpaper request from onContextItemSelected; only a grant resumes
        // applyWallpaper with the stored position, and a denial or cancelled request does nothing.
        case 2: {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                applyWallpaper(selectedPosition);
            }
            return;
        }
        default:
            super.onRequestPermissionsResult(requestCode, permissions,
                    grantResults);
        }
    }

    /**
     * Photo position waiting for the wallpaper action while the permission request is in flight.
     */
    private int selectedPosition;

    protected RecyclerView recyclerView;

    protected RecyclerView.LayoutManager layoutManager;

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

    /** Sets content view to the photo index main layout. */
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }
    
    /**
     * Stays -1 until onCreate resolves it from the current theme.
     */
    int themeId = -1;

    /**
     * Looks the detail activity class up by name at run time, so a tap does nothing when that
     * class is absent; otherwise the detail screen gets the tapped position under the
     * index_position extra.
     */
    @Override
    public final void onPhotoClicked(int position) {
        Class<?> c = null;
        try {
            c = Class.forName("com.WellaFen.bullandro.Gallery170955_Content");
        } catch (ClassNotFoundException cnfex) {
            // No content activity to open
            return;
        }
    
        // Create the intent and add necessary extras
            Intent openPhotoDetailIntent = new Intent(this, c);
            // CLEAR_TOP makes an instance of the detail screen already in the task come forward,
            // finishing the activities above it, instead of stacking another copy.
            openPhotoDetailIntent
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            openPhotoDetailIntent.putExtra(
                    "index_position", position);
            // Launch the detail activity via the ActivityLauncher class
            ActivityLauncher.launch(
                    this, openPhotoDetailIntent);
    
    }

}
