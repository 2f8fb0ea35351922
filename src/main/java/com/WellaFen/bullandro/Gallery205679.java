/*
 * Shows the gallery's bundled image assets as a grid of square thumbnails and acts on them. A tap
 * opens the detail activity at that index, and a long press offers set-as-wallpaper and share
 * actions through a context menu. The menu item id carries the adapter position and the group id
 * the action; onContextItemSelected dispatches on them. For wallpaper it may first wait for a
 * storage permission result, which is why the position is parked in selectedPosition. A wallpaper
 * set through WallpaperManager raises wallpaperSetInProgress, and a receiver registered in
 * onCreate and removed in onDestroy clears it and confirms success when the system reports the
 * change.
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

public class Gallery205679 extends AndromoActivity implements PhotoClickListener {
    /**
     * Computed once when the class loads, as the negation of the device check; it gates both the
     * context menu entry and every branch of setAsWallpaper.
     */
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    /**
     * Static so the nested ThumbnailHolder can read it when deciding whether to attach a context
     * menu.
     */
    private static boolean shareEnabled = true;
    private static AndromoActivity.NavigationHelper parentChecker = new AndromoActivity.NavigationHelper();
    /**
     * 0xffffffff is -1 as an int, so the check in onCreate is true and the theme is resolved on
     * every creation.
     */
    int themeId = 0xffffffff;

    protected RecyclerView recyclerView;

    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;
    /**
     * Both column values are derived from the display size in onCreate; columnWidth also becomes
     * the thumbnail edge length.
     */
    private int columnWidth = 0;
    private int columnCount = 0;
    /**
     * 1 selects the grid layout and the spacing decoration in onCreate; 0 or any other value gives
     * a plain vertical list.
     */
    private int layoutType = 1;
    /**
     * Set to 2 before a permission request and used by the rationale dialog;
     * onRequestPermissionsResult handles only code 2 itself.
     */
    int permissionRequestCode;
    /**
     * Only pendingIndex gets -1; selectedPosition starts at 0 and holds the tapped item across the
     * asynchronous permission request.
     */
    private int selectedPosition, pendingIndex = -1;
    /**
     * Raised just before an asset is streamed into WallpaperManager and lowered on failure or by
     * WallpaperChangeReceiver, so only wallpaper changes started here produce the success toast.
     */
    private boolean wallpaperSetInProgress = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Looks up the detail activity class by name and starts it with the tapped index under
     * "index_position"; CLEAR_TOP reuses an instance already in the back stack, and if the class
     * cannot be found the tap silently does nothing.
     */
    @Override
    public final void onPhotoClicked(int position)
    {
        try {
            Class<?> contentClass;
            contentClass = Class.forName("com.WellaFen.bullandro.Gallery205679_Content");
            Intent intent = new Intent(this, contentClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityLauncher.launch(this, intent);
        }
        catch (ClassNotFoundException ex)
        {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery205679_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Parent activity class names come from a string array resource rather than being hard-coded.
     */
    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean isParentReachable()
    {
          // Delegates to the static NavigationHelper shared by all instances, passing the
          // "material" key.
          return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * The item id is the adapter position and the group id the action (1 wallpaper, 3 share), both
     * assigned in ThumbnailHolder.onCreateContextMenu; an id of -1 is RecyclerView.NO_POSITION, so
     * such items go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position == -1) return super.onContextItemSelected(item);
        switch (item.getGroupId()) {
            case 1: //Set As Wallpaper
                if (wallpaperEnabled) {
                    // Code 2 is the one onRequestPermissionsResult recognises; the position is
                    // saved because the result arrives in a later callback.
                    permissionRequestCode = 2;
                    selectedPosition = position;
                    // The wallpaper path writes a copy into public external storage, so write
                    // permission is required first.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                            // After an earlier denial a rationale dialog is shown first; OK issues
                            // the request, while Cancel ends the flow without setting a wallpaper.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialogInterface, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery205679.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode);
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                break;
                                        }
                                    }
                                };

                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setMessage(message)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener);
                                AlertDialog dialog = builder.create();
                                dialog.show();
                            }
                            else
                            {
                                // The literal 2 is the same code as permissionRequestCode.
                                ActivityCompat.requestPermissions(this,
                                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},2);
                            }
                    }
                    else
                    {
                        // Permission is already held, so the wallpaper is set immediately without
                        // a callback round trip.
                        setAsWallpaper(selectedPosition);
                    }
                }
                return true;
            // Group 2 is never added by onCreateContextMenu; it is consumed with no action.
            case 2:
                return true;
            case 3: //Share
                if (shareEnabled) {
                    Intent shareImageIntent = null;
                    if (Gallery205679.shareEnabled) {
                        shareImageIntent = new Intent(Intent.ACTION_SEND);
                        // The MIME type is always image/jpeg, whatever the asset's extension.
                        shareImageIntent.setType("image/jpeg");

                        String filePath = getAssetPath(position);
                        if (filePath != "") {
                            // The asset-relative path is appended to a content URI under the
                            // FileAssetProvider authority, so no copy of the image is written for
                            // sharing.
                            shareImageIntent.putExtra(Intent.EXTRA_STREAM,Uri.parse(
                                    "content://com.WellaFen.bullandro.provider.FileAssetProvider/" + filePath));

                            shareImageIntent = Intent.createChooser(shareImageIntent,
                                    getString(R.string.share_using));
                        } else {
                            shareImageIntent = null;
                        }
                    }
                    if (shareImageIntent != null) {
                        startActivity(shareImageIntent);
                        return true;
                    }
                }
                // The menu event counts as handled even when no share intent could be built.
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here pairs with unregisterReceiver in onDestroy; the receiver stays active
        // while the activity is stopped.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);
        if (themeId == -1)
            themeId = ThemeResolver.resolve(this);

        setToolbarTitle(R.string.Gallery205679_activity_title);

        // The layout may lack the recycler, in which case grid setup is skipped but the ad is
        // still loaded.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // For a 1080x1920 screen: min(360, 640) = 360, 1080/360 = 3 columns, no round-up,
            // width 360. For 1920x1080: min(640, 360) = 360, 1920/360 = 5, 5 < 5.33 so 6 columns,
            // width 1920/6 = 320.
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = (display.getWidth() / columnWidth);
            // Integer division truncates, so a partial column is rounded up, and the width is then
            // recomputed so the columns fill the screen exactly.
            if (columnCount < (double) display.getWidth() / columnWidth)
                columnCount++;
            columnWidth = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);
            switch (layoutType)
            {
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
            // The adapter receives columnWidth as the square thumbnail size and this activity as
            // its click listener.
            adapter = new PhotoAdapter(this, columnWidth, this);
            if (layoutType == 1)
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            recyclerView.setAdapter(adapter);
        }
        // The ad container is filled here and again in onDelayedAdLoad.
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, layout);
    }

    private Uri copyAssetToPictures(int assetIndex, boolean isWallpaper)
    {
        String assetPath = getAssetPath(assetIndex);
        File storageFile = null;
        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                // The last path segment is the asset's file name, e.g. "sunset.jpg".
                String assetName = assetUri.getLastPathSegment();

                String imageName = assetName;
                // Takes the extension with its dot from the last '.', so "sunset.jpg" gives
                // ".jpg".
                String extenstion = assetName.substring(assetName.lastIndexOf("."));
                String displayName = imageName;

                // Wallpaper copies are named "wallpaper" plus the original extension, so repeated
                // sets give wallpaper.jpg, wallpaper1.jpg and so on; other copies keep the asset's
                // own name.
                if (isWallpaper) {
                    if ((assetName != null) && (!"".equals(assetName))) {
                        displayName = "wallpaper";
                        extenstion = assetName.substring(assetName.lastIndexOf("."));

                    } else {
                        displayName = "wallpaper";
                        extenstion = ".jpg";
                    }
                } else {
                    if ((assetName == null) || ("".equals(assetName))) {
                        displayName = "image";
                        extenstion = ".jpg";
                    }
                }
                File mediaStorageDir;
                // From Froyo on, the public Pictures directory comes from the platform API; older
                // builds assemble the same location from the external storage root.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.FROYO) {
                    mediaStorageDir = new File(
                            Environment
                                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Black Wallpaper");
                }
                else
                {
                    mediaStorageDir = new File(
                            Environment.getExternalStorageDirectory() + File.separator +
                                    "Pictures" + File.separator+ "Black Wallpaper");
                }

                // The folder is created on first use.
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdirs();
                }
                String path = mediaStorageDir.getAbsolutePath();
                if (path != null)
                    path = uniqueFilePath(path, displayName, extenstion);
                Uri storageUri = null;
                if (path != null) {
                    storageUri = Uri.parse(path);
                    if (storageUri != null)
                        storageFile = new File(storageUri.getPath());
                }
                if (storageFile != null) {
                    try {
                        // openFd works only for assets stored uncompressed in the package;
                        // otherwise it throws IOException, which is printed here.
                        AssetFileDescriptor descriptor = getResources().getAssets()
                                .openFd(assetPath);
                        copyAsset(descriptor, storageFile);
                        // The scanner broadcast lets MediaStore index the new file, which
                        // setAsWallpaper then looks up by path.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, storageUri);
                        sendBroadcast(intent);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return storageUri;
            }
        }
        return null;
    }


    private static String uniqueFilePath(String basePath,
                                         String baseName, String extension) {
        String fileName = baseName + extension;
        int i = 0;
        File test = new File(basePath, fileName);
        while(test.exists()) {
            fileName = baseName + ++i + extension;
            test = new File(basePath, fileName);
        }
        return "file://" + basePath + File.separator + fileName;
    }

    /**
     * Streams the asset into the file through an 8 KB buffer, logs and rethrows any IOException,
     * and closes both streams in the finally block.
     */
    private static void copyAsset(AssetFileDescriptor descriptor, File file)
            throws IOException {
        InputStream inStream = null;
        OutputStream outStream = null;

        try{

            byte[] buffer = new byte[8 * 1024];

            inStream = new BufferedInputStream(descriptor.createInputStream());
            outStream = new BufferedOutputStream(new FileOutputStream(file));

            int length;

            // read returns -1 at end of stream, and only the number of bytes actually read is
            // written each time.
            while((length = inStream.read(buffer)) != -1)
                outStream.write(buffer, 0, length);

        }
        catch(IOException iox)
        {
            iox.printStackTrace();
            throw iox;
        }
        finally
        {
            try
            {
                if(inStream != null)
                    inStream.close();
                if(outStream != null)
                    outStream.close();
            }
            catch(IOException e)
            {
                e.printStackTrace();
                throw e;
            }

        }
    }

    /**
     * Maps a grid position to an asset path using the Gallery205679_photo_files array, while the
     * adapter lists Gallery205679_photo_index_files. Both arrays must list photos in the same
     * order and position must be within bounds. An empty entry yields "", which every caller
     * treats as no file.
     */
    private String getAssetPath(int position)
    {
        final String RESOURCES_ROOT = "Gallery205679/gallery_703774_656757_205679/";
        String[] fileNames = getResources().getStringArray(R.array.Gallery205679_photo_files);

        String filePath = "";

        if (!"".equals(fileNames[position]))
            filePath = RESOURCES_ROOT + fileNames[position];
        return filePath;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Reloads the ad into the same container when the base class signals a delayed load.
     */
    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, layout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * A grant for code 2 resumes the wallpaper flow with the position saved in
     * onContextItemSelected; a denial silently drops it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 2:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    setAsWallpaper(selectedPosition);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // Supplies the layout whose recycler and ad container onCreate looks up.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Two routes. Pre-Gingerbread devices without chooser support stream the asset straight into
     * WallpaperManager. Otherwise the asset is copied to Pictures, resolved to a MediaStore
     * content URI and offered through an ACTION_ATTACH_DATA chooser. If no app handles the
     * chooser, WallpaperHelper's fallback is shown when available, else the direct stream route is
     * tried.
     */
    private void setAsWallpaper(int position) {
        if (Gallery205679.wallpaperEnabled) {
            if ((android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) &&
                    (!WallpaperHelper.supportsChooser())) {
                String imageFile = getAssetPath(position);
                if (imageFile != "") {
                    try {
                        // Raised before setStream so the resulting WALLPAPER_CHANGED broadcast is
                        // recognised as this activity's own and toasted.
                        wallpaperSetInProgress = true;
                        InputStream inputStream = getResources().getAssets()
                                .open(imageFile);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        wallpaperManager.setStream(inputStream);
                        inputStream.close();
                        getActivityTitleForAnalytics();
                    } catch (IOException e1) {
                        wallpaperSetInProgress = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (Gallery205679.wallpaperEnabled) {
                    String filePath = getAssetPath(position);

                    if (filePath != "") {
                        // wallpaperEnabled is true at this point, so the copy is named
                        // "wallpaper".
                        Uri contentUri = copyAssetToPictures(position, Gallery205679.wallpaperEnabled);
                        final File file = new File(contentUri.getPath());
                        final String imagePath = file.getAbsolutePath();
                        // Looks for an existing MediaStore row whose DATA column equals the copied
                        // file's path, so repeated copies are not inserted twice.
                        Cursor cursor = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{imagePath}, null);
                        // A found row gives a content URI built from its _ID; a file with no row
                        // is inserted; if the copy does not exist, contentUri becomes null and
                        // nothing is launched.
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor
                                    .getColumnIndex(MediaStore.MediaColumns._ID));
                            contentUri = Uri.withAppendedPath(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    String.valueOf(id));
                        } else if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, imagePath);
                            contentUri = getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        } else {
                            contentUri = null;
                        }

                        // The cursor is closed whichever branch produced the URI.
                        if (cursor != null) cursor.close();
                        if (contentUri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(contentUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // The grant flags let whichever app is chosen open the content URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooser = Intent.createChooser(intent,
                                    getString(R.string.set_as_chooser_title));
                            // NEW_TASK makes the chosen app start in its own task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();

                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException ex) {
                                // Reached when no activity can handle the chooser.
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.showFallback(this);
                                } else try {
                                    if (filePath != "") {
                                        try {
                                            wallpaperSetInProgress = true;
                                            InputStream inputStream = getResources().getAssets()
                                                    .open(filePath);
                                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                            wallpaperManager.setStream(inputStream);
                                            inputStream.close();
                                            getActivityTitleForAnalytics();
                                        } catch (IOException e1) {
                                            wallpaperSetInProgress = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException ex1) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adapter with one thumbnail per entry of Gallery205679_photo_index_files; each bound position
     * is handed to the listener on tap and becomes the context menu item id.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter
    {
        public PhotoAdapter(Context context, int thumbnailSize, PhotoClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesRes);

            this.thumbnailSize = thumbnailSize;
            listener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder photoHolder = (ThumbnailHolder) holder;
            if (photoHolder != null)
            {
                if (photoHolder.thumbnail != null)
                {
                    // The folder prefix must match RESOURCES_ROOT in getAssetPath so thumbnails
                    // and full images come from the same folder.
                    String fullPath = "Gallery205679/gallery_703774_656757_205679/" + photoFiles[position];
                    ImageLoadTask task = new ImageLoadTask(photoHolder.thumbnail, fullPath);
                    // The view is tagged with the path before the cache lookup; the tag is cleared
                    // only when the cache returns a drawable at once.
                    photoHolder.thumbnail.setTag(fullPath);
                    // When the cache returns null the drawable is not set here, and the created
                    // task is handed to the cache along with the path.
                    BitmapDrawable result = imageLoader.getDrawable(fullPath, task);

                    if (result != null) {
                        photoHolder.thumbnail.setImageDrawable(result);
                        photoHolder.thumbnail.setTag(null);
                    }
                }
            }
        }
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because the RecyclerView attaches item views
            // itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry,parent,false);
            return new ThumbnailHolder(view, thumbnailSize, listener);
        }
        private PhotoClickListener listener;
        private ImageCache imageLoader = null;
        private int thumbnailSize;
        Resources resources;
        private final LayoutInflater inflater;
        int photoFilesRes = R.array.Gallery205679_photo_index_files;
        String[] photoFiles;
        /**
         * Holds one square thumbnail view and routes taps and long presses back to the activity.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements
                View.OnClickListener, View.OnCreateContextMenuListener {
            private PhotoClickListener clickListener;
            ImageView thumbnail = null;
            public ThumbnailHolder(View itemView, int thumbnailSize, PhotoClickListener clickListener) {
                super(itemView);
                this.clickListener = clickListener;
                itemView.setOnClickListener(this);
                // The context menu listener is attached only when at least one action is enabled,
                // so otherwise a long press shows no menu.
                if ((wallpaperEnabled) || (shareEnabled))
                    itemView.setOnCreateContextMenuListener(this);
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null)
                {
                    // Forces the thumbnail to a square of the column width computed in onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }
            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the item is
                    // being removed; onClick forwards it unchanged.
                    int position = getAdapterPosition();
                    clickListener.onPhotoClicked(position);
                }
            }
            @Override
            public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                final int position = getAdapterPosition();
                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
                // Group ids 1 and 3 and the position as item id are what onContextItemSelected
                // decodes; order 0 keeps insertion order.
                if (Gallery205679.wallpaperEnabled)
                    contextMenu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                if (Gallery205679.shareEnabled)
                    contextMenu.add(3, position, 0, R.string.photo_context_menu_share);
            }
        }
    }

    /**
     * Inner, not static, because it reads and clears the activity's wallpaperSetInProgress flag.
     * Wallpaper changes made by other apps leave the flag false and produce no toast.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            if (wallpaperSetInProgress)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetInProgress = false;
            }
        }
    }

}
