/*
 * Shows the photos bundled in the app's assets as a grid or a list, and lets the user open one,
 * share it, or set it as wallpaper from a long-press context menu. onCreate sizes the cells from
 * the screen and hands that size to PhotoIndexAdapter, whose view holders report taps through
 * onPhotoClicked and build the menu that onContextItemSelected reads. In that menu the group id is
 * the action (1 wallpaper, 3 share) and the item id is the adapter position. The wallpaper path
 * asks for write-storage permission first, keeping the position in selectedItemId until
 * onRequestPermissionsResult. It then copies the asset into the public Pictures folder, finds or
 * adds its MediaStore row, and offers a "Set as" chooser, falling back to WallpaperManager.
 * wallpaperSetPending is raised before a direct wallpaper write and cleared by the
 * WALLPAPER_CHANGED receiver, which is registered in onCreate and unregistered in onDestroy.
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
import android.support.v7.app.AlertDialog;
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
 * Implements PhotoClickListener so the adapter's view holders can hand the tapped position
 * straight back to this activity.
 */
public class Gallery170956 extends AndromoActivity implements PhotoClickListener {

    /**
     * Evaluated once when the class loads; when false, no wallpaper menu entry is added and
     * setWallpaper does nothing.
     */
    private static final boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private static final boolean shareEnabled = true;
    /**
     * Static, so one helper is shared by every instance; only isParentReachable uses it.
     */
    private static final NavigationHelper parentChecker = new NavigationHelper();
    /**
     * -1 means not resolved yet; onCreate resolves it at most once per instance.
     */
    int themeId = -1;
    protected RecyclerView recyclerView;
    PhotoIndexAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    private int itemSize = 0;    // The size of each item (width or height)
    private int lastIndex = -1;
    private int spanCount = 0;    // The number of columns for the grid-layout-manager
    /**
     * Raised just before a direct WallpaperManager write, so the receiver shows the success toast
     * only while such a write is outstanding.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Created with the activity; registered in onCreate and unregistered in onDestroy, and the two
     * calls must stay paired.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperSetReceiver();
    /**
     * Only style 1 also gets the grid spacing decoration in onCreate.
     */
    private int layoutStyle = 1;  // 0=List view, 1= Grid view
    /**
     * Adapter position chosen from the context menu, kept so the asynchronous permission callback
     * can set the same photo as wallpaper.
     */
    private int selectedItemId;
    /**
     * Request code that the rationale dialog passes on; it is set to 2, the only code
     * onRequestPermissionsResult handles itself.
     */
    int storagePermissionRequest;

    private Uri copyAssetToGallery(int position, boolean isWallpaper) {
        String imagePath = getPhotoPath(position);
        Uri galleryImageUri = null;
        File outputFile = null;
        // getPhotoPath returns the "" literal for a blank entry, and that is the case this test
        // skips.
        if (imagePath != "") {
            Uri imageUri = Uri.parse(imagePath);
            if (imageUri != null) {
                String filename = imageUri.getLastPathSegment();
                // The extension keeps its dot, e.g. "sunset.jpg" gives ".jpg".
                String fileExtension = filename.substring(filename.lastIndexOf("."));
                String fileNamePlaceholder;
                // Wallpaper copies use the base name "wallpaper", so repeated sets give
                // wallpaper.jpg, wallpaper1.jpg and so on through uniqueFilePath; other copies use
                // the full asset file name as the base.
                if (isWallpaper) {
                    if (filename != null && !"".equals(filename)) {
                        fileNamePlaceholder = "wallpaper";
                        fileExtension = filename.substring(filename.lastIndexOf("."));
                    } else {
                        fileNamePlaceholder = "wallpaper";
                        fileExtension = ".jpg";
                    }
                } else {
                    if (filename != null && !"".equals(filename)) {
                        fileNamePlaceholder = filename;
                    } else {
                        fileNamePlaceholder = "image";
                        fileExtension = ".jpg";
                    }
                }
                File saveFileLocation;
                // From API 8 the public Pictures directory is asked for; older versions build the
                // same kind of path by hand under the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    saveFileLocation = new File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Black Wallpaper");
                } else {
                    saveFileLocation = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Wallpaper");
                }
                // mkdirs also creates any missing parent folders.
                if (!saveFileLocation.exists())
                    saveFileLocation.mkdirs();
                String dest = saveFileLocation.getAbsolutePath();
                if (dest != null) {
                    dest = uniqueFilePath(dest, fileNamePlaceholder, fileExtension);
                    if (dest != null) {
                        galleryImageUri = Uri.parse(dest);
                        if (galleryImageUri != null) {
                            outputFile = new File(galleryImageUri.getPath());
                        }
                    }
                }
                if (outputFile != null) {
                    try {
                        // Any IOException from opening the asset or copying it is printed and
                        // swallowed here, so the method still returns the Uri.
                        AssetFileDescriptor in = getResources()
                                .getAssets().openFd(imagePath);
                        copyStream(in, outputFile);
                        // The scan request is what makes the new file appear in gallery apps and
                        // in MediaStore, which setWallpaper queries right after this returns.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, galleryImageUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                return null;
            }
        }
        return galleryImageUri;
    }

    private static String uniqueFilePath(String dest, String fileName,
                                         String fileExtension) {
        String finalFileName = fileName + fileExtension;
        File destFile = new File(dest, finalFileName);
        int counter = 0;
        while (destFile.exists()) {
            counter++;
            finalFileName = fileName + counter + fileExtension;
            destFile = new File(dest, finalFileName);
        }
        return "file://" + dest + File.separator + finalFileName;
    }

    /**
     * Copies every byte of the asset descriptor's stream into myFile in 8 KB chunks, replacing any
     * earlier content. Errors are printed and rethrown to the caller, and the finally block closes
     * whichever streams were opened.
     */
    private static void copyStream(AssetFileDescriptor in, File myFile)
            throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            byte[] buffer = new byte[8192];
            is = new BufferedInputStream(in.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(myFile));
            int count;
            // read returns -1 only at end of stream and may fill less than the buffer, so only
            // count bytes are written each pass.
            while ((count = is.read(buffer)) != -1) {
                os.write(buffer, 0, count);
            }
        } catch (IOException e) {
            // Log error and "pass up" to calling method.
            e.printStackTrace();
            throw e;
        } finally {
            try {
                // Be sure to close now-unnecessary streams.
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                // Log error and "pass up" to calling method.
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps a grid position to the asset path of the full photo. This reads a different array from
     * the adapter's thumbnail list, so the two arrays must list photos in the same order for a
     * tapped thumbnail to pick the matching photo. A position outside the array throws; a blank
     * entry gives "".
     */
    private String getPhotoPath(int position) {
        String[] photoList = getResources().getStringArray(R.array.Gallery170956_photo_files);
        String fileName;
        fileName = photoList[position];
        if (!"".equals(fileName)) {
            return "Gallery170956/gallery_703774_656757_170956/" + fileName;
        } else {
            return "";
        }
    }

    /**
     * On Gingerbread and later, or when WallpaperHelper reports chooser support, the photo is
     * copied to the gallery and a "Set as" chooser is opened so another app sets the wallpaper. If
     * no app can take it, the helper's fallback or a direct WallpaperManager write is used. Older
     * versions write the asset straight to WallpaperManager.
     */
    private void setWallpaper(int position) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsChooser()) {
                if (wallpaperEnabled) {
                    String imagePath = getPhotoPath(position);
                    if (imagePath != "") {
                        Uri galleryImageUri = copyAssetToGallery(position,
                                wallpaperEnabled);
                        final File outputFile = new File(
                                galleryImageUri.getPath());
                        String outputPath = outputFile.getAbsolutePath();
                        // Looks for an existing MediaStore image whose DATA column equals the
                        // copy's absolute path.
                        Cursor cursor = getContentResolver()
                                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        new String[]{MediaStore.Images.Media._ID},
                                        MediaStore.Images.Media.DATA + "=? ",
                                        new String[]{outputPath}, null);

                        Uri uri = null;
                        // Found: the content Uri is EXTERNAL_CONTENT_URI plus the row id. Not
                        // indexed yet but the file exists: a row holding only the path is
                        // inserted, and insert returns its Uri. Otherwise uri stays null and
                        // nothing is opened.
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor
                                    .getColumnIndex(MediaStore.MediaColumns._ID));
                            uri = Uri.withAppendedPath(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    String.valueOf(id));
                        } else if (outputFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, outputPath);
                            uri = getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    values);
                        }
                        if (cursor != null) cursor.close();
                        if (uri != null) {
                            // ACTION_ATTACH_DATA with an image type is the "Set as" action; the
                            // grant flags let the chosen app open the MediaStore Uri.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(uri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent intentChooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            intentChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                getActivityTitleForAnalytics();
                                startActivity(intentChooser);
                            } catch (ActivityNotFoundException e) {
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.showFallback(this);
                                } else {
                                    try {
                                        if (imagePath != "") {
                                            InputStream in = null;
                                            try {
                                                // Raised before setStream so the WALLPAPER_CHANGED
                                                // broadcast caused by the write finds it true and
                                                // shows the success toast.
                                                wallpaperSetPending = true;
                                                in = getResources().getAssets().open(imagePath);
                                                WallpaperManager.getInstance(this)
                                                        .setStream(in);
                                                in.close();
                                                getActivityTitleForAnalytics();
                                            } catch (IOException e1) {
                                                // Cleared on failure so a later wallpaper change
                                                // from elsewhere does not show the success toast.
                                                wallpaperSetPending = false;
                                                Toast.makeText(
                                                        this,
                                                        R.string.failed_to_set_wallpaper,
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException e1) {
                                        // A NullPointerException anywhere in this fallback ends
                                        // the method without any message.
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // No chooser route here: the asset is streamed straight into WallpaperManager with
                // no gallery copy.
                if (wallpaperEnabled) {
                    String imagePath = getPhotoPath(position);
                    InputStream in = null;
                    try {
                        if (imagePath != "") {
                            wallpaperSetPending = true;
                            in = getResources().getAssets().open(imagePath);
                            WallpaperManager.getInstance(this).setStream(in);
                            in.close();
                            getActivityTitleForAnalytics();
                        }
                    } catch (IOException e) {
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    public final void onPhotoClicked(int position) {
        Intent intent;
        try {
            Class<?> c = Class.forName("com.WellaFen.bullandro.Gallery170956_Content");
            intent = new Intent(this, c);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException exception) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery170956_activity_title);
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
        String[] parentClasses = getResources().getStringArray(R.array.activity_000_classes);
        return parentClasses;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static helper, passing this activity and the "material" key.
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Fall back on the default functionality of the back button.
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    // Request code 2 and selectedItemId must be set before asking, because the
                    // answer arrives later in onRequestPermissionsResult.
                    storagePermissionRequest = 2;
                    selectedItemId = id;
                    // The copy into Pictures needs WRITE_EXTERNAL_STORAGE, so permission is
                    // checked first. When it is missing, setWallpaper runs later and only if
                    // permission is granted.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        // Should we show an explanation to the user why this permission may be needed?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // Show an explanation to the user *asynchronously* -- don't block
                            // this thread waiting for the user's response! After the user
                            // sees the explanation, try again to request the permission.
                            String permissionRequestMessage = getString(R.string.file_save_permission_request);
                            // Shared by both buttons; only the positive button requests the permission.
                            final DialogInterface.OnClickListener okClicked = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the positive button requests permission; cancel just
                                    // closes the dialog and nothing more happens.
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery170956.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    storagePermissionRequest);
                                            break;
                                    }
                                }
                            };

                            AlertDialog dialog = new AlertDialog.Builder(this)
                                    .setMessage(permissionRequestMessage)
                                    .setPositiveButton(android.R.string.ok, okClicked)
                                    .setNegativeButton(android.R.string.cancel, okClicked)
                                    .create();

                            dialog.show();
                        } else {
                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        }
                        // The menu event counts as handled even though the wallpaper is not set
                        // yet.
                        return true;
                    }
                    // Permission already granted.
                    setWallpaper(selectedItemId);
                }
                return true;
            // Group 2 is not added by PhotoViewHolder.onCreateContextMenu; it is consumed with no
            // action.
            case 2:
                return true;
            case 3:
                // Share: a chooser is opened only when buildShareIntent returns non-null, i.e. the
                // entry is not blank.
                Intent intentShareFile = null;
                if (shareEnabled) {
                    intentShareFile = buildShareIntent(id);
                }
                if (intentShareFile != null) {
                    startActivity(intentShareFile);
                    return true;
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    private Intent buildShareIntent(int id) {
        Intent i = null;
        if (shareEnabled) {
            i = new Intent(Intent.ACTION_SEND);
            i.setType("image/jpeg");
            String imagePath = getPhotoPath(id);
            if (imagePath == "") {
                return null;
            }

            i.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.WellaFen.bullandro.provider.FileAssetProvider/" + imagePath));
            i = Intent.createChooser(i, getString(R.string.share_using));
        }
        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(
                "android.intent.action.WALLPAPER_CHANGED");
        registerReceiver(wallpaperChangedReceiver, filter);
        if (themeId == -1)
            themeId = ThemeResolver.resolve(this);
        setToolbarTitle(R.string.Gallery170956_activity_title);
        // Without a recycler in the layout, no adapter is created and only the ad is loaded.
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // Calculate number of columns and set the item size
            int desiredSize = 3;
            // Cells must fit at least three across the shorter side, and the column count is
            // rounded up so the cells fill the width. On 1080x1920: min(360, 640) = 360, 1080/360
            // = 3 columns, item 360. On 1920x1080: 360, 1920/360 = 5, but 5 < 5.33, so 6 columns
            // and item 1920/6 = 320.
            itemSize = Math.min(display.getWidth() / desiredSize,
                    display.getHeight() / desiredSize);
            spanCount = display.getWidth() / itemSize;
            if (spanCount < display.getWidth() / (double) itemSize) {
                spanCount++;
            }
            itemSize = display.getWidth() / spanCount;

            // Changes to the items do not resize the RecyclerView itself, which lets it skip some
            // relayouts.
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
            // itemSize becomes the square edge of every thumbnail view.
            adapter = new PhotoIndexAdapter(this, itemSize, this);
            if (layoutStyle == 1) {
                float spacing = 4.0F;
                recyclerView.addItemDecoration(
                        new GridSpacingDecoration(this, spacing));
            }
            recyclerView.setAdapter(adapter);
        }
        // Load the content ad (if ads are enabled).
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Load the content ad (if ads are enabled).
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        // Unregistering the receiver registered in onCreate; Android reports a leaked receiver if
        // it stays registered after the activity is destroyed.
        super.onDestroy();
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If the request is cancelled, the result arrays are empty or the result is denied.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission was granted, do the respective action.
                    setWallpaper(selectedItemId);

                }
                return;
            }
            default: {
                // case for any remaining permissions
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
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
        setContentView(R.layout.photo_index_main);
    }

    /** Adapter class that fills the RecyclerView (grid layout) with the image filenames for this photo set */
    public static final class PhotoIndexAdapter
            extends RecyclerView.Adapter {
        private PhotoClickListener clickListener;
        /**
         * Shared cache from ImageCache.getInstance, used for every bound thumbnail.
         */
        private ImageCache imageLoader = null;
        private final LayoutInflater inflater;
        /**
         * Thumbnails come from this array, separate from the full-size photo list that
         * getPhotoPath reads.
         */
        int photoFilesArrayId = R.array.Gallery170956_photo_index_files;
        String[] photoFiles;
        Resources resources;
        private int thumbnailSize;

        /**
         * The file list is read once here, so getItemCount stays fixed for the adapter's lifetime.
         */
        public PhotoIndexAdapter(Context context, int itemSize,
                                 PhotoClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources
                    .getStringArray(photoFilesArrayId);
            thumbnailSize = itemSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        /**
         * The tag records which file a recycled view is now waiting for. When the cache returns a
         * drawable at once, it is shown and the tag is cleared. A null result leaves the tag set
         * and the view's current image unchanged, with the load task holding the view and file
         * name.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
                                           int position) {
            PhotoViewHolder holder = (PhotoViewHolder) viewHolder;
            if (holder != null && holder.thumbnail != null) {
                final String imageFilename = "Gallery170956/gallery_703774_656757_170956/" + photoFiles[position];
                ImageLoadTask imageTask = new ImageLoadTask(holder.thumbnail,
                        imageFilename);
                holder.thumbnail.setTag(imageFilename);
                BitmapDrawable drawable = imageLoader.getDrawable(imageFilename,
                        imageTask);
                if (drawable != null) {
                    holder.thumbnail.setImageDrawable(drawable);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(
                ViewGroup parent, int viewType) {
            // Inflating with attachToRoot false applies the parent's layout params without adding
            // the view; RecyclerView attaches it itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(view, thumbnailSize, clickListener);
        }

        /**
         * A view holder for our photos. To support context menu the view holder
         * implements OnCreateContextMenuListener.
         */
        public static final class PhotoViewHolder extends
                RecyclerView.ViewHolder implements View.OnClickListener,
                View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            /**
             * Registers click and context-menu listeners on the whole item and forces the
             * thumbnail to a size×size square. The LinearLayout params assume the thumbnail's
             * parent in index_grid_entry is a LinearLayout.
             */
            public PhotoViewHolder(View itemView, int size,
                                   PhotoClickListener photoClickListener) {
                super(itemView);
                clickListener = photoClickListener;
                itemView.setOnClickListener(this);
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                    thumbnail.setLayoutParams(params);
                }
            }

            @Override
            public final void onClick(View v) {
                // getAdapterPosition can be -1 while the adapter is changing; the value is passed
                // on as it is.
                if (clickListener != null) {
                    clickListener.onPhotoClicked(getAdapterPosition());
                }
            }

            @Override
            public final void onCreateContextMenu(final ContextMenu menu,
                                                  View view, android.view.ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes the menu item id and the group id names the action, which
                // onContextItemSelected decodes.
                int position = getAdapterPosition();
                // Build the menu and set titles from the string resources.
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1,
                            position,
                            0,
                            R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3,
                            position,
                            0,
                            R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Non-static inner class, so it can read and clear the activity's wallpaperSetPending. A
     * wallpaper change from elsewhere, with nothing pending, is ignored.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }
}
