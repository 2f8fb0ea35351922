/*
 * Shows a grid of images bundled as assets and lets the user open one in a detail screen, share
 * it, or set it as wallpaper from a long-press menu. onCreate sizes square thumbnails from the
 * display and attaches a PhotoAdapter, whose ThumbnailHolder sends taps to onPhotoClicked and
 * builds a context menu whose group id is the action and whose item id is the adapter position.
 * onContextItemSelected decodes that menu: share sends a content URI for the asset, while
 * wallpaper first checks storage write permission and stores the position in pendingItemId, so
 * onRequestPermissionsResult can resume setWallpaper later. setWallpaper either streams the asset
 * straight to WallpaperManager or copies it to public Pictures storage, registers it with
 * MediaStore and offers a "set as" chooser. wallpaperPending is raised before each direct write
 * and cleared by the wallpaper-changed receiver, which is registered in onCreate and unregistered
 * in onDestroy.
 */
package com.WellaFen.bullandro;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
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

public class Gallery170944 extends AndromoActivity implements PhotoClickListener {
    /**
     * -1 means no theme resolved yet; onCreate resolves it only while the field still holds -1.
     */
    int themeId = -1;

    /**
     * Static so the nested static ThumbnailHolder can read it when deciding whether to attach a
     * context menu and which items to add.
     */
    private static boolean shareEnabled = true;
    /**
     * Evaluated once, when the class loads; every screen instance and every holder sees the same
     * value.
     */
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();


    //----------------
    private static AndromoActivity.NavigationHelper parentChecker = new AndromoActivity.NavigationHelper();


    //------------------
    private int pendingItemId;
    private int pendingPosition = -1;
    /**
     * True only between a direct WallpaperManager write and the next wallpaper-changed broadcast,
     * so changes made while nothing is pending produce no toast.
     */
    private boolean wallpaperPending = false;

    /**
     * A final instance, so the object registered in onCreate is the same one unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
//------------------


    protected RecyclerView recyclerView;
    PhotoAdapter adapter;
    /**
     * Set to 2 before a permission request; PermissionRationaleListener reuses it, so the result
     * always arrives with the code that onRequestPermissionsResult checks for.
     */
    int pendingRequestCode;

    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Both values are computed in onCreate from the display size; the final thumbnailSize is the
     * display width divided by columnCount.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;

    /**
     * 1 selects the grid with spacing decoration; 0 or any other value gives a plain vertical
     * list.
     */
    private int layoutMode = 1;



    private final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The flag check limits the success toast to writes this screen started; clearing it
            // makes later broadcasts silent.
            if (Gallery170944.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery170944.this.wallpaperPending = false;
            }
        }
    }

    /**
     * Resolves the asset path, picks a file name and extension, finds an unused name in a Pictures
     * subfolder, copies the asset bytes there and asks the media scanner to index the copy.
     * Returns the file: URI, or null when the index maps to an empty asset entry.
     */
    private Uri copyPhotoToStorage(int itemIndex, boolean isWallpaper) {

        Uri newUri = null;
        File newFile = null;
        String path = getPhotoPath(itemIndex);
        if (path != ""){

            Uri photoUri = Uri.parse(path);
            if (photoUri != null) {
                String name = photoUri.getLastPathSegment();
                // The extension is taken from the last dot of the file name, so a last segment of
                // "sunset.png" gives ".png".
                String extension = name.substring(name.lastIndexOf("."));
                // For wallpaper the base name becomes "wallpaper" but keeps the asset's extension,
                // so "sunset.png" is saved as "wallpaper.png", or "wallpaper1.png" if that name is
                // already taken.
                if (isWallpaper){
                    if ((name != null) && (!"".equals(name))  ) {
                        extension = name.substring(name.lastIndexOf("."));
                        name = "wallpaper";
                    }
                    else {
                        extension = ".jpg";
                        name = "wallpaper";
                    }
                }

                else{

                    if ((name == null) || ("".equals(name))) {
                        extension = ".jpg";
                        name = "image";
                    }
                }

                File picDir;
                // getExternalStoragePublicDirectory exists from API 8; older builds assemble the
                // same Pictures path from the storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                    picDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Black Wallpaper");
                else
                    picDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Wallpaper");

                // mkdirs also creates any missing parent directories; its result is not checked,
                // and a failure surfaces later as an IOException during the copy.
                if (!picDir.exists()) {
                    picDir.mkdirs();
                }

                String newFilePath = picDir.getAbsolutePath();


                if (newFilePath != null)
                    newFilePath = uniqueFilePath(newFilePath, name, extension);

                if(newFilePath != null){
                    // The file: URI is converted back to a plain path through getPath so it can be
                    // opened as a File.
                    newUri = Uri.parse( newFilePath );
                    if (newUri != null)
                        newFile = new File(newUri.getPath() );
                }

                if (newFile != null) {
                    try {
                        // openFd works only for assets stored uncompressed in the package; a
                        // compressed asset makes it throw, and that exception is caught below like
                        // any other copy failure.
                        copyAsset(getResources().getAssets().openFd(path), newFile);
                        // The scan runs asynchronously, so setWallpaper cannot count on a
                        // MediaStore row being present yet and inserts one itself if the query
                        // finds nothing.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri));


                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

        }

        return newUri;
    }


    /**
     * Find unique filename by appending an increasing integer
     *
     * @param dirPath  The directory path
     * @param baseName The base file name (will be suffixed with either nothing or an integer)
     * @param ext      The file extension, including leading '.'
     * @return A file: URI string
     */
    private static String uniqueFilePath(String dirPath, String baseName,
                                         String ext) {
        // Tries the bare name first, then appends 1, 2, 3 and so on. With base "wallpaper" and ext
        // ".jpg", if wallpaper.jpg and wallpaper1.jpg exist, the result is wallpaper2.jpg.
        String name = baseName + ext;
        File f = new File(dirPath, name);
        int i = 0;

        while (f.exists()) {
            name = baseName + (++i) + ext;
            f = new File(dirPath, name);
        }
        return "file://" + dirPath + File.separator + name;

    }


    /**
     * Copies bytes from an asset file descriptor to a file
     */
    private static void copyAsset(AssetFileDescriptor assetFileDescriptor, File dest) throws IOException {
        // Copies in 8 KB chunks until read returns -1 at end of stream; each chunk writes only the
        // bytes actually read.
        byte[] buffer = new byte[8192];
        int read;
        InputStream source = null;
        OutputStream target = null;
        try {
            source = new BufferedInputStream(assetFileDescriptor.createInputStream());
            target = new BufferedOutputStream(new FileOutputStream(dest));
            while ((read = source.read(buffer)) != -1) {
                target.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The exception is logged and rethrown, so the caller's catch sees the failure.
            throw e;
        } finally {
                // Closing the BufferedOutputStream flushes its last partial buffer, so the
                // destination file is complete only after this close.
                try {
                if (source != null) {
                    source.close();
                }
                if (target != null) {
                    target.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }

        }
    }

    /**
     * Maps a position to a path under the gallery asset folder using the full-size file array, and
     * returns "" for an empty entry. Positions come from the adapter's separate thumbnail array,
     * so both arrays must list the same photos in the same order; an index past the end throws.
     */
    private String getPhotoPath(int index) {
        String[] photoFiles;
        Resources r = getResources();
        photoFiles = r.getStringArray(R.array.Gallery170944_photo_files);

        String tmpAssetFilePath = "";

        if (!"".equals(photoFiles[index]))
            tmpAssetFilePath = "Gallery170944/gallery_703774_656757_170944/" + photoFiles[index];


        return tmpAssetFilePath;
    }

    private void setWallpaper(int itemIndex) {
        if (wallpaperEnabled){

            // Older platforms without chooser support get the asset written straight to the
            // wallpaper, with no copy to storage.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsChooser() ) {

                String assetFilePath = getPhotoPath(itemIndex);
                if (assetFilePath != "") {
                    try {
                        // The flag is raised before setStream, so the broadcast that the write
                        // triggers finds it true and shows the success toast.
                        wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(assetFilePath);
                        WallpaperManager.getInstance(this).setStream(stream);
                        stream.close();

                        getActivityTitleForAnalytics();

                    } catch (IOException e) {
                        // The flag is reset on failure so that a later, unrelated wallpaper change
                        // shows no success toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }



            }
            else if (wallpaperEnabled){
                String assetFilePath = getPhotoPath(itemIndex);
                if (assetFilePath != "") {

                    // wallpaperEnabled is always true at this point, so the copy is always saved
                    // under the "wallpaper" base name.
                    Uri photoUri = copyPhotoToStorage(itemIndex, wallpaperEnabled);

                    File photoFile = new File(photoUri.getPath());

                    Uri newPhotoUri = null;

                    String photoAbsolutePath = photoFile.getAbsolutePath();
                    // Looks for an existing MediaStore row whose DATA column equals the copy's
                    // absolute path. A found id of 42 gives the URI EXTERNAL_CONTENT_URI/42; if no
                    // row is found and the file exists, a new row is inserted instead.
                    Cursor cursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                                    MediaStore.Images.Media._ID },
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[] { photoAbsolutePath }, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor
                                .getColumnIndex(MediaStore.MediaColumns._ID));
                        newPhotoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (photoFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, photoAbsolutePath);

                        newPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    }
                    // The cursor is closed whichever branch ran; newPhotoUri stays null when there
                    // was no row and no file, and then nothing is launched.
                    if (cursor != null) cursor.close();
                    if (newPhotoUri != null){

                        String type = "image/*";
                        // ACTION_ATTACH_DATA is the platform "set as" action. The grant flags let
                        // the chosen app read the content URI, and the "mimeType" extra repeats
                        // the type for receivers that read it from the extras.
                        Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        setAsIntent.setDataAndType(newPhotoUri, type);
                        setAsIntent.putExtra("mimeType", type);
                        setAsIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Intent tmpLaunchIntent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
                        // NEW_TASK lets the chooser start in its own task rather than inside this
                        // activity's task.
                        tmpLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();

                        try
                        {
                            startActivity(tmpLaunchIntent);

                        }
                        catch (android.content.ActivityNotFoundException ex){
                            // A registered fallback takes priority and ends the method here; only
                            // without one does the code write the wallpaper directly.
                            if (WallpaperHelper.hasFallback()){
                                WallpaperHelper.showFallback(this);
                                return;
                            }

                            // No activity can handle "set as": set the wallpaper directly.
                            try{
                                if (assetFilePath != "") {
                                    try {
                                        // Same direct-write sequence as the older-platform branch,
                                        // including raising the flag before the write and clearing
                                        // it on failure.
                                        wallpaperPending = true;
                                        InputStream stream = getResources().getAssets().open(assetFilePath);
                                        WallpaperManager.getInstance(this).setStream(stream);
                                        stream.close();

                                        getActivityTitleForAnalytics();

                                    } catch (IOException e) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            catch (NullPointerException ex3){

                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onPhotoClicked(int position){
        try {
            Class<?> clsClick = Class.forName("com.WellaFen.bullandro.Gallery170944_Content");
            Intent intent = new Intent(this, clsClick);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);

            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException e) {
        }


    }


    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery170944_activity_title);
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
        Resources r = this.getResources();
        return r.getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {

        // Delegates to the shared static helper with the "material" key.
        return parentChecker.isParentReachable(this, "material");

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
     * The menu item's group id selects the action (1 wallpaper, 3 share, 2 nothing) and its item
     * id is the adapter position. An item id of -1 or an unknown group goes to the superclass.
     * Disabled actions break out of the switch and are still reported as handled.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {



        final int itemId = item.getItemId();
        if(itemId != -1)
        {

            final int action = item.getGroupId();
            switch (action)
            {
                case 1:
                    if(wallpaperEnabled)
                    {

                        // The code and position are stored before any permission prompt, because
                        // the grant arrives later in a separate callback that needs both values.
                        pendingRequestCode = 2;
                         pendingItemId = itemId;
                        // Writing to public Pictures needs external
                        // storage write permission.
                        if(ContextCompat.checkSelfPermission(this,  "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
                        {
                            // True when the user has already declined once; the dialog's OK button
                            // then asks again through PermissionRationaleListener, while Cancel
                            // just closes it.
                            boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE");
                            if(shouldShowRationale)
                            {
                                String message = getString(R.string.file_save_permission_request);

                                PermissionRationaleListener rationaleListener = new PermissionRationaleListener(this);
                                (new android.support.v7.app.AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.ok, rationaleListener).setNegativeButton(android.R.string.cancel, rationaleListener).create().show();

                            } else
                            {
                                ActivityCompat.requestPermissions(this, new String[] {
                                    "android.permission.WRITE_EXTERNAL_STORAGE"
                                }, 2);
                            }
                        } else
                        {
                            // When permission is already granted, the wallpaper is set at once
                            // without a prompt.
                            setWallpaper(pendingItemId);
                        }
                        return true;
                    }
                    break;

                case 3:
                    if(shareEnabled)
                    {
                        Intent intent = null;
                        if(shareEnabled)
                        {
                            // The stream is a content URI built from the app's asset provider
                            // authority plus the asset path, and is declared as image/jpeg
                            // whatever the asset's extension.
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("image/jpeg");
                            String assetFilePath = getPhotoPath(itemId);
                            if (assetFilePath != "") {
                                intent.putExtra("android.intent.extra.STREAM", Uri.parse("content://com.WellaFen.bullandro.provider.FileAssetProvider/" + assetFilePath));

                                intent = Intent.createChooser(intent, getString(R.string.share_using));
                            } else {
                                // An empty asset entry leaves nothing to share, so no chooser is
                                // shown and the method falls through to return true.
                                intent = null;
                            }
                        }

                        if(intent != null)
                        {
                            startActivity(intent);

                            return true;
                        }
                    }
                    break;
                case 2:
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
        }
        else
        {
            return super.onContextItemSelected(item);
        }




        return true;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered for the whole lifetime of the activity; it is paired with unregisterReceiver
        // in onDestroy.
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);



        if (themeId == -1)
            themeId = ThemeResolver.resolve(this);
        setToolbarTitle(R.string.Gallery170944_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        if ( recyclerView != null ) {
            Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            // With a 1000x1920 display, min(333, 640) gives 333; 1000/333 is 3 but the exact value
            // is about 3.003, so the count rises to 4 and thumbnails become 1000/4 = 250. With
            // 1080 wide, 1080/360 is exactly 3, so there are 3 columns of 360.
            thumbnailSize = Math.min(display.getWidth() / 3,
                    display.getHeight() / 3);

            columnCount = display.getWidth() / thumbnailSize;

            double exactNumColumns = (double)display.getWidth() / thumbnailSize;

            if (columnCount < exactNumColumns)
                columnCount = columnCount + 1;

            // Rounding the column count up and then dividing the width by it makes the thumbnails
            // fill each row exactly, leaving no gap at the right edge.
            thumbnailSize = display.getWidth() / columnCount;

            switch (layoutMode) {
                case 0:
                    recyclerView.setHasFixedSize(true);
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    recyclerView.setHasFixedSize(true);
                    layoutManager = new GridLayoutManager(this, columnCount);

                    break;
                default:
                    recyclerView.setHasFixedSize(true);
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);
            // The activity itself is the click listener, so a thumbnail tap reaches
            // onPhotoClicked.
            adapter = new PhotoAdapter(this, thumbnailSize, this);

            if (layoutMode == 1) {
                // Spacing is added only in grid mode; list mode gets no decoration.
                float spacingDP = 4.0F;
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, spacingDP));
            }


            recyclerView.setAdapter(adapter);
        }



        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // The ad is requested here at creation and again in onDelayedAdLoad into the same
        // container.
        AdLoader.loadAd(this, adLayout);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();

        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would stay registered
        // after the activity is gone.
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only code 2, the storage request made for wallpaper, is handled here; any other code
        // goes to the superclass.
        if(requestCode != 2)
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // A denial is dropped silently.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            // pendingItemId still holds the position stored when the wallpaper item was chosen. An
            // empty grantResults array, from an interrupted request, counts as not granted.
            setWallpaper(pendingItemId);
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
        // Supplies the layout that holds the recycler and the ad container looked up in onCreate.
        setContentView(R.layout.photo_index_main);
    }


    /**
     * Reads the thumbnail file list once at construction, so its length fixes the item count. Each
     * bind tags the ImageView with its asset path and asks the shared cache; when the cache
     * already holds the drawable, it is shown at once and the tag is cleared.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private ImageCache imageCache = null;
        private int thumbnailWidth;
        private PhotoClickListener itemClickListener;
        Resources resources;
        String[] photoFiles;
        /**
         * A thumbnail array separate from the full-size array that getPhotoPath reads; positions
         * are shared between the two.
         */
        int photoArrayResId = R.array.Gallery170944_photo_index_files;

        public PhotoAdapter(Context context, int thumbnailWidth, PhotoClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayResId);
            this.thumbnailWidth = thumbnailWidth;
            this.itemClickListener = listener;


        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }


        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;

            if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
                String path = "Gallery170944/gallery_703774_656757_170944/" + photoFiles[position];
                ImageLoadTask task = new ImageLoadTask(thumbnailHolder.thumbnail, path);
                // The path is set as the tag before the cache lookup, so the view is marked as
                // waiting for this path; a recycled view bound to a new position gets the new
                // path.
                thumbnailHolder.thumbnail.setTag(path);
                BitmapDrawable cachedDrawable = imageCache.getDrawable(path, task);
                if (cachedDrawable != null) {
                    thumbnailHolder.thumbnail.setImageDrawable(cachedDrawable);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(view, thumbnailWidth, itemClickListener);
        }


        /**
         * Reference to thumbnail views. Click listener and methods for context menu.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            private PhotoClickListener clickListener;
            ImageView thumbnail = null;

            /**
             * @param width         Width and height to set on the ImageView.
             * @param clickListener Click listener for detecting which ImageView was clicked
             */
            public ThumbnailHolder(View view, int width, PhotoClickListener clickListener) {
                // Every holder gets a click listener. The context menu is attached only when
                // wallpaper or share is enabled, so with both disabled a long press shows no menu.
                // The thumbnail is made square at the given width.
                super(view);
                this.clickListener = clickListener;
                view.setOnClickListener(this);

                if ((wallpaperEnabled) || (shareEnabled))
                    view.setOnCreateContextMenuListener(this);

                thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(width, width));
                }

            }

            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the item is
                    // being removed or laid out; it is passed on unchanged.
                    int photoIndex = getAdapterPosition();
                    clickListener.onPhotoClicked(photoIndex);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each menu item's id and the action becomes its group id,
                // which is how onContextItemSelected knows which photo and which action were
                // chosen.
                int index = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if(wallpaperEnabled)
                    menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                if(shareEnabled)
                    menu.add(3, index, 0, R.string.photo_context_menu_share);

            }
        }
    }
}
