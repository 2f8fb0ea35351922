/*
 * Shows a gallery's photos as a grid of square thumbnails and lets the user open a photo, set it
 * as wallpaper or share it. onCreate sizes the columns from the screen, builds PhotoAdapter and
 * registers WallpaperSetReceiver, which onDestroy unregisters. A tap goes through PhotoViewHolder
 * to onPhotoClicked, which starts the detail activity with the position. A long press builds a
 * context menu whose item ids carry the adapter position and whose group ids pick the action in
 * onContextItemSelected. A wallpaper request first passes the storage permission check, keeping
 * the position in selectedPosition until onRequestPermissionsResult, and sharing sends a content
 * URI that FileAssetProvider resolves back to the same asset.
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
 * Displays the photos of a gallery as a grid index.
 */
public class Gallery170941 extends AndromoActivity implements PhotoClickListener {
    /**
     * Created in onCreate, and only when the recycler view is found in the layout.
     */
    PhotoAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * -1 means not yet resolved; onCreate fills it once from ThemeResolver.
     */
    int themeId = -1;
    private static final int FILE_SAVE_PERMISSION_REQUEST = 2;
    /**
     * Set to FILE_SAVE_PERMISSION_REQUEST before the rationale dialog is shown, so the dialog's OK
     * button requests with the code that onRequestPermissionsResult handles.
     */
    int permissionRequestCode;
    /**
     * Holds the long-pressed position across the asynchronous permission request, because
     * onRequestPermissionsResult receives no position of its own.
     */
    private int selectedPosition;
    private int pendingPosition = -1;
    /**
     * True from just before a WallpaperManager set until WallpaperSetReceiver sees the change or
     * the set fails; it decides whether the success toast is shown.
     */
    private boolean wallpaperSetPending = false;

    private static NavigationHelper parentReachability = new NavigationHelper();
    /**
     * Final and created with the activity, so the same instance is registered in onCreate and
     * unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Both are computed in onCreate from the display; columnWidth becomes the thumbnail size
     * passed to PhotoAdapter.
     */
    private int columnWidth = 0;
    private int columnCount = 0;
    /**
     * 0 picks a vertical list, 1 a grid of columnCount columns with spacing, and any other value
     * falls back to the list.
     */
    private int layoutMode = 1;

    // Feature switches
    private static boolean shareEnabled = true;
    /**
     * Evaluated once when the class loads; the view holder, the context menu and setAsWallpaper
     * all read it.
     */
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();

    /**
     * Binds each entry of the thumbnail file array to a square ImageView, loading images through
     * the shared ImageCache; clicks and context menus go to the PhotoClickListener given at
     * construction.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;

        private ImageCache imageCache = null;
        Resources resources;
        String[] photoFiles;

        /**
         * Positions from this adapter are also used to index the photo_files array in
         * getPhotoPath, so the two arrays need the same length and order.
         */
        int photoArrayRes =
        	(R.array.Gallery170941_photo_index_files);
        private int thumbnailSize;

        private PhotoClickListener clickListener;

        public PhotoAdapter(Context context, int thumbSize, PhotoClickListener clickListener) {
            this.inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            // Read once here; getItemCount and onBindViewHolder both rely on this array.
            photoFiles = resources.getStringArray(photoArrayRes);
            thumbnailSize = thumbSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        /**
         * One holder per inflated grid entry; it sizes the thumbnail and routes taps and long
         * presses to the listener.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            private PhotoClickListener clickListener;
            ImageView thumbnail = null;

            public PhotoViewHolder(View itemView, int thumbSize, PhotoClickListener clickListener) {
                super(itemView);
                this.clickListener = clickListener;
                itemView.setOnClickListener(this);
                if(wallpaperEnabled || shareEnabled) {
                    // When both features are off, no context menu listener is set, so a long press
                    // shows no menu.
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if(thumbnail != null) {
                    // Width and height both equal thumbSize, which onCreate sets to the column
                    // width, keeping thumbnails square and as wide as their column.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }
            }

            @Override
            public final void onClick(View v) {
                if(clickListener != null) {
                    // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the holder
                    // is being rebound or removed; the listener receives that value unchanged.
                    final int position = getAdapterPosition();
                    clickListener.onPhotoClicked(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each item's id so that onContextItemSelected can recover
                // it; a value of -1 is caught there and passed on to the superclass.
                final int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if(wallpaperEnabled) {
                    // Group 1 equals Menu.FIRST and group 3 equals Menu.FIRST + 2, the two cases
                    // onContextItemSelected acts on.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if(shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
            if(photoViewHolder != null && photoViewHolder.thumbnail != null) {
                // Position p maps to the gallery asset folder plus photoFiles[p].
                final String photoPath = "Gallery170941/gallery_703774_656757_170941/" + photoFiles[position];
                final ImageLoadTask task = new ImageLoadTask(photoViewHolder.thumbnail, photoPath);
                // Tag the view with its photo path while the image is loading
                photoViewHolder.thumbnail.setTag(photoPath);
                final BitmapDrawable icon;
                // The cache receives the load task built for this view and path; on a hit the
                // image is set at once and the tag cleared, while on a miss both the tag and
                // whatever drawable the recycled view already had stay in place.
                icon = imageCache.getDrawable(photoPath, task);
                if(icon != null) {
                    photoViewHolder.thumbnail.setImageDrawable(icon);
                    photoViewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent without attaching, so RecyclerView adds the view itself;
            // every holder gets the same thumbnail size and listener.
            final View iconView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(iconView, thumbnailSize, clickListener);
        }
    }

    private static String uniqueFileUrl(String path, String baseName, String type) {
        String candidate = baseName + type;
        File file = new File(path, candidate);
        int i = 0;
        while(file.exists()) {
            i += 1;
            candidate = baseName + i + type;
            file = new File(path, candidate);
        }

        return "file://" + path + File.separator + candidate;
    }

    /**
     * Copies the asset's bytes in 8 KB chunks until read returns -1, then closes both streams in
     * finally; any IOException is printed and rethrown to the caller.
     */
    private static void copyStream(AssetFileDescriptor assetFd, File targetFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            final byte[] buf = new byte[8192];
            inputStream = new BufferedInputStream(assetFd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
            int len;
            while((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
        }
        catch(IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if(inputStream != null) {
                    inputStream.close();
                }
                if(outputStream != null) {
                    outputStream.close();
                }
            }
            catch(IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private Uri copyPhotoToPictures(int photoPosition, boolean wallpaper) {
        // Copies the photo at the given index to the Pictures directory.
        // Returns the destination URI, or null when the photo has no path.

        final String imagePath = getPhotoPath(photoPosition);

        // getPhotoPath returns this same empty literal when the array entry is empty, so the
        // identity check catches that case.
        if(imagePath == ""){
            return null;
        }
        // An asset-relative path parses to a URI with no scheme whose last segment is the file
        // name.
        final Uri sourceUri = Uri.parse(imagePath);

        if(sourceUri == null) {
            return null;
        }

        File targetDir = null;

        String filename = sourceUri.getLastPathSegment();
        // The extension keeps its dot: a.jpg gives .jpg.
        String extension = filename.substring(filename.lastIndexOf("."));

        // For wallpapers only the base name changes, so sunset.png is saved as wallpaper.png, or
        // as wallpaper1.png and so on once that file exists.
        if(wallpaper) {
            if(filename == null || ("".equals(filename))) {
                filename = "wallpaper";
                extension = ".jpg";
            }
            else {
                extension = filename.substring(filename.lastIndexOf("."));
                filename = "wallpaper";
            }
        }
        else {
            if(filename == null || ("".equals(filename))) {
                filename = "image";
                extension = ".jpg";
            }
        }

        // Before Froyo there is no public Pictures directory call, so the path is built from the
        // external storage root; both branches end in the same Black Wallpaper subfolder.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO){
            targetDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Wallpaper");
        }
        else {
            targetDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Black Wallpaper");
        }
        if(!targetDir.exists()){
            targetDir.mkdirs();
        }

        String destPath = null;
        destPath = targetDir.getAbsolutePath();
        if(destPath != null) {
            destPath = uniqueFileUrl(destPath, filename, extension);
        }
        Uri destUri = null;
        File destFile = null;
        if(destPath != null) {
            destUri = Uri.parse(destPath);
            if(destUri != null) {
                destFile = new File(destUri.getPath());
            }
        }
        if(destFile != null) {
            try {
                copyStream(getResources().getAssets().openFd(imagePath), destFile);
                // The scan request lets the media store index the copy, which setAsWallpaper then
                // looks up by its file path.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri));
            }
            catch(IOException e) {
                // leave destUri unchanged on error
                e.printStackTrace();
            }
        }
        return destUri;
    }

    /**
     * Maps a grid position to the full-size asset path through the photo_files array;
     * photoPosition must be a valid index into it, and an empty entry gives the empty literal that
     * callers compare against.
     */
    private String getPhotoPath(int photoPosition) {
        String imagePath = "";

        final String[] allImages = getResources().getStringArray(R.array.Gallery170941_photo_files);
        if(!"".equals(allImages[photoPosition])) {
            imagePath = "Gallery170941/gallery_703774_656757_170941" + "/" + allImages[photoPosition];
        }
        return imagePath;
    }

    /**
     * Does nothing when wallpapers are disabled. On Gingerbread and later, or when WallpaperHelper
     * reports chooser support, it copies the photo out, finds or creates its media store entry and
     * offers an ATTACH_DATA chooser. On older devices it streams the asset straight into
     * WallpaperManager.
     */
    private void setAsWallpaper(int photoPosition) {
        if(!wallpaperEnabled) {
            return;
        }

        // Save a copy of the photo and offer a chooser to set it as wallpaper
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsChooser()) {
            if(wallpaperEnabled) {
                final String imagePath = getPhotoPath(photoPosition);
                if(imagePath == "") {
                    return;
                }

                final Uri wallpaperUri = copyPhotoToPictures(photoPosition, wallpaperEnabled);

                final File f = new File(wallpaperUri.getPath());
                final String imagePathForMediaStore = f.getAbsolutePath();
                Uri imageUri = null;
                // Looks for a media store row whose DATA column equals the saved file's absolute
                // path; the first match supplies the id.
                final Cursor cursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] {
                         MediaStore.Images.Media._ID
                    },
                    MediaStore.Images.Media.DATA + "=? ",
                    new String[] { imagePathForMediaStore },
                    null);
                if(cursor != null && cursor.moveToFirst()) {
                    final int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    // For example, id 42 gives the external images content URI with /42 appended.
                    imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                }
                else if(f.exists()) {
                    // When no row exists but the file is there, a row holding only the file path
                    // is inserted to obtain a content URI.
                    final ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, imagePathForMediaStore);
                    imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }

                if(cursor != null) cursor.close();
                // Without a media store URI nothing is launched and the method ends quietly.
                if(imageUri != null) {
                    final Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    wallpaperIntent.setDataAndType(imageUri, "image/*");

                    // Grant temporary permissions to access the data
                    wallpaperIntent.putExtra("mimeType", "image/*");
                    // The receiving app reads the image through the content URI, so the grants go
                    // on the intent wrapped by the chooser.
                    wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    final Intent chooserIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    try {
                        startActivity(chooserIntent);
                        return;
                    }
                    catch(ActivityNotFoundException e) {
                        // fall back to setting the wallpaper directly
                        if(WallpaperHelper.hasFallback()) {
                            WallpaperHelper.showFallback(this);
                            return;
                        }

                        // When WallpaperHelper has no fallback, the asset itself is streamed into
                        // WallpaperManager, the same steps used for older devices below.
                        try {
                            if(imagePath == "") {
                                return;
                            }
                            try {
                                // Raised before setStream so that WallpaperSetReceiver, triggered
                                // by the change broadcast, shows the success toast; the catch
                                // lowers it again so no toast follows a failure.
                                wallpaperSetPending = true;
                                final InputStream inputStream = getResources().getAssets().open(imagePath);
                                final WallpaperManager wManager = WallpaperManager.getInstance(this);
                                wManager.setStream(inputStream);
                                inputStream.close();
                                getActivityTitleForAnalytics();
                                return;
                            }
                            catch(IOException ex) {
                                wallpaperSetPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        catch(NullPointerException ex) {
                            return;
                        }
                    }
                }
            }
            return;
        }

        // Older devices: set the wallpaper straight from the asset
        final String imagePath = getPhotoPath(photoPosition);
        if(imagePath == "") {
            return;
        }
        try {
            // Same pending-flag handling as the fallback path above.
            wallpaperSetPending = true;
            final InputStream inputStream = getResources().getAssets().open(imagePath);
            final WallpaperManager wManager = WallpaperManager.getInstance(this);
            wManager.setStream(inputStream);
            inputStream.close();
            getActivityTitleForAnalytics();
            return;
        }
        catch(IOException ex) {
            wallpaperSetPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            return;
        }
    }

    @Override
    public final void onPhotoClicked(int position) {
        Intent i = null;
        try {
            // The detail activity class is loaded by name at run time; if it cannot be found, the
            // tap does nothing. The tapped position is passed as index_position.
            i = new Intent(this, Class.forName("com.WellaFen.bullandro.Gallery170941_Content"));
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("index_position", position);
            ActivityLauncher.launch(this, i);
        }
        catch(ClassNotFoundException e) {}
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery170941_activity_title);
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
        // Names of the activities treated as parents for navigation, read from resources.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Reachability is decided by the shared static helper with the material style key.
        return parentReachability.isParentReachable(this, "material");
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
        // Item ids hold the adapter position set in onCreateContextMenu; -1 means the holder had
        // no position, so the item is left to the superclass.
        final int position = item.getItemId();
        if(position == -1) {
            return super.onContextItemSelected(item);
        }

        switch(item.getGroupId()) {
            case Menu.FIRST: {
                if(wallpaperEnabled) {
                    // Saving the copy to the shared Pictures folder needs WRITE_EXTERNAL_STORAGE;
                    // the position is stored first because a permission request ends in
                    // onRequestPermissionsResult, not here.
                    permissionRequestCode = FILE_SAVE_PERMISSION_REQUEST;
                    selectedPosition = position;
                    if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Should we show an explanation?
                        if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // Show an explanation to the user *asynchronously* -- don't block
                            // this thread waiting for the user's response! After the user
                            // sees the explanation, try again to request the permission.
                            final String message = getString(R.string.file_save_permission_request);
                            final DialogInterface.OnClickListener tapListener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int button) {
                                    switch(button){
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // permissionRequestCode was just set to
                                            // FILE_SAVE_PERMISSION_REQUEST, so this result reaches
                                            // the same case as a direct request.
                                            ActivityCompat.requestPermissions(Gallery170941.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
                                            break;
                                        default:
                                            // No need to explicitly handle a negative button here (we're simply dismissing)
                                            break;
                                    }
                                }
                            };
                            new android.support.v7.app.AlertDialog.Builder(this).
                                setMessage(message).
                                setPositiveButton(android.R.string.ok, tapListener).
                                setNegativeButton(android.R.string.cancel, tapListener).
                                create().show();
                        }
                        else {
                            // No explanation needed, we can request the permission
                            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, FILE_SAVE_PERMISSION_REQUEST);
                            // FILE_SAVE_PERMISSION_REQUEST is an app-defined int constant.
                            // The callback method gets the result of the request.
                        }
                    }
                    else {
                        // Permission is already held, so the wallpaper is set without waiting for
                        // a callback.
                        setAsWallpaper(selectedPosition);
                    }
                }
                break;
            }
            case Menu.FIRST + 1:
                break;
            case Menu.FIRST + 2:
                if(shareEnabled) {
                    Intent intentShare = null;
                    if(shareEnabled) {

                        intentShare = new Intent(android.content.Intent.ACTION_SEND);
                        intentShare.setType("image/jpeg");
                        // The content URI path is the asset path, which FileAssetProvider strips
                        // of its leading slash and opens; for file x.jpg the stream path is
                        // /Gallery170941/gallery_703774_656757_170941/x.jpg under the provider
                        // authority.
                        final String imagePath = getPhotoPath(position);
                        final String authority = "com.WellaFen.bullandro.provider.FileAssetProvider";
                        if(imagePath != "") {
                            intentShare.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + authority + "/" + imagePath));

                            intentShare = Intent.createChooser(intentShare, getString(R.string.share_using));
                        }
                        else {
                            // An empty path cancels sharing; the item is still reported as handled
                            // below.
                            intentShare = null;
                        }
                    }
                    if(intentShare != null) {
                        startActivity(intentShare);
                        return true;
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

        // Matched by unregisterReceiver in onDestroy, so the receiver is active from creation
        // until the activity is destroyed.
        registerReceiver(wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));

        if(themeId == -1) {
            // Resolved only on the first creation of this instance, while the field still holds
            // -1.
            themeId = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Gallery170941_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if(recyclerView != null) {
            // Calculate ideal thumbnail size based on screen width
            final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // The target width is a third of the shorter screen side; on a 1080x1920 display that
            // is min(360, 640) = 360, so 1080 / 360 = 3 columns.
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / columnWidth;
            // If width not evenly split into thumbnails, create n + 1 columns
            if(columnCount < ((double) display.getWidth()) / columnWidth) {
                columnCount++;
            }
            // Split width evenly without any leftover space
            columnWidth = display.getWidth() / columnCount;

            // Adapter changes cannot alter the RecyclerView's own size here, which setHasFixedSize
            // lets it rely on.
            recyclerView.setHasFixedSize(true);

            switch(layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            // The final column width becomes the thumbnail edge, so each row of thumbnails spans
            // the screen width.
            adapter = new PhotoAdapter(this, columnWidth, this);
            if(layoutMode == 1) {
                // Spacing is added only in grid mode.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

        // Fills the contentAdLayout container; onDelayedAdLoad repeats the same call.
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
        // Matches the registration in onCreate; a receiver still registered when the activity dies
        // is leaked.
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case FILE_SAVE_PERMISSION_REQUEST: {
                // If request is cancelled, the result arrays will be empty
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // selectedPosition still holds the position stored in onContextItemSelected
                    // before the request.
                    setAsWallpaper(selectedPosition);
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
        // Supplies the layout that holds the recycler and ad container looked up in onCreate and
        // onDelayedAdLoad.
        setContentView(R.layout.photo_index_main);
    }

    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Any wallpaper change while the flag is set counts as success; clearing the flag
            // gives one toast per set, and changes made while no set is pending show nothing.
            if(wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }
}
