/*
 * Shows the app's bundled photo assets as a grid or list of square thumbnails, opens a detail
 * screen when one is tapped, and offers long-press menu actions to set a photo as wallpaper or
 * share it. onCreate sizes the thumbnails from the display and wires PhotoAdapter, whose view
 * holders send taps to onPhotoClicked and build the context menu with the adapter position as the
 * item id. onContextItemSelected routes wallpaper requests through the storage-permission check
 * (resumed in onRequestPermissionsResult), then setAsWallpaper either streams the asset straight
 * into WallpaperManager or copies it to the public Pictures folder and hands it to a chooser. The
 * wallpaperPending flag links the direct route to WallpaperChangeReceiver, which is registered in
 * onCreate and unregistered in onDestroy.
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

public class Gallery170962 extends AndromoActivity implements PhotoClickListener {
    /**
     * Static, so one helper is shared by every instance; here it is used only to decide whether
     * the parent screen is reachable.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Request code passed to requestPermissions from the rationale dialog; it is set to
     * WALLPAPER_REQUEST_PERMISSION before that dialog is shown.
     */
    int pendingAction;
    protected RecyclerView recyclerView;
    PhotoAdapter adapter;
    /**
     * Adapter position of the photo chosen for wallpaper, kept so the flow can resume in
     * onRequestPermissionsResult after the asynchronous permission grant.
     */
    private int selectedItemId;
    int themeId = -1;
    private int defaultIndex = -1;
    /**
     * True from a direct WallpaperManager.setStream call until the next wallpaper-changed
     * broadcast; the receiver shows its toast only while this is true.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Static so the static nested PhotoViewHolder can read it when deciding which context-menu
     * entries to add.
     */
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private static boolean shareEnabled = true;
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects a grid with cell spacing; any other value gives a single-column list.
     */
    private int layoutType = 1;

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery170962_activity_title);
    }

    @Override
	protected void setContentView() {
        setContentView(R.layout.photo_index_main);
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
	protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy; the receiver is an inner class, so it
        // reads and clears this instance's wallpaperPending.
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        // The theme is resolved only when it is still at its initial -1, so a value set earlier
        // is kept.
        if (themeId == -1) {
            themeId = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Gallery170962_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            final WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            // The actual number of columns calculated by rounding up the number of things
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
   			columnCount = display.getWidth() / thumbnailSize;
  			// Integer division truncates, so the exact quotient is compared to round the column
  			// count up. Example: 1920x1080 gives size min(640,360)=360, 1920/360=5, and 5 < 5.33,
  			// so 6 columns; at 1080x1920 the size is 360, 1080/360=3, 3.0 is not greater, so 3
  			// columns.
  			if (columnCount  < ((double) display.getWidth() / (double) thumbnailSize)) {
   			columnCount = columnCount + 1;
   			}
   			// Recomputed so the columns span the width: 1920/6 gives 320-pixel cells, while the
   			// portrait case stays at 360.
   			thumbnailSize = display.getWidth() / columnCount;

            // The item count comes from a fixed resource array, so content changes never resize
            // the RecyclerView.
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 1:
                    layoutManager = new GridLayoutManager(this,columnCount);
                    break;
                case 0:
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            // The activity is passed as the PhotoClickListener, so holder taps arrive at
            // onPhotoClicked.
            adapter = new PhotoAdapter(this, thumbnailSize, this);

            if (layoutType == 1) {
                // Add spacing between the grid cells
                recyclerView.addItemDecoration(new GridSpacingDecoration(this,4.0F));
            }

            recyclerView.setAdapter(adapter);
        }



        // The same ad container is reloaded in onDelayedAdLoad.
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout);
    }

    @Override
	protected boolean isDetailActivity() {
        return false;
    }

    @Override
	public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
	protected void onStart() {
        super.onStart();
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
	protected void onStop() {
        super.onStop();
    }

    @Override
	public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; without it the destroyed activity's
        // receiver would stay registered.
        unregisterReceiver(wallpaperReceiver);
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
	public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks up the file name at index in Gallery170962_photo_files and prefixes the asset folder.
     * An empty entry yields an empty string, which every caller tests for to skip the action. An
     * index outside the array throws ArrayIndexOutOfBoundsException.
     */
    private String getPhotoPath(int index) {
        String path = "";
        final Resources res = getResources();
        final String[] files = res.getStringArray(R.array.Gallery170962_photo_files);
        if (!"".equals(files[index])) {
            path = "Gallery170962/gallery_703774_656757_170962/" + files[index];
        }
        return path;
    }

    private Uri saveToPictures(int index, boolean asWallpaper) {
        String filePath = getPhotoPath(index);
        File photoFile = null;
        Uri photoUri = null;
        if (filePath != "") {
            photoUri = Uri.parse(filePath);
            if (photoUri != null) {
                String fileName = photoUri.getLastPathSegment();
                // The extension is taken from the last dot, so a file named photo12.jpg gives
                // ".jpg".
                String fileNameExtension = fileName.substring(fileName.lastIndexOf("."));
                // For wallpaper the base name becomes "wallpaper" and the extension is kept, so
                // repeated saves produce wallpaper.jpg, wallpaper1.jpg and so on through
                // uniqueFilePath.
                if (asWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        fileNameExtension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        fileNameExtension = ".jpg";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        fileNameExtension = ".jpg";
                    }
                }
                File picturesFolder = null;
                // Save to the media folder
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    picturesFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Black Wallpaper");
                } else {
                    picturesFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Wallpaper");
                }
                // mkdirs creates any missing parent folders too; its result is not checked.
                if (!picturesFolder.exists()) {
                    picturesFolder.mkdirs();
                }
                String downloadFilePath = picturesFolder.getAbsolutePath();
                if (downloadFilePath != null) {
                    downloadFilePath = uniqueFilePath(downloadFilePath, fileName, fileNameExtension);
                }
                if (downloadFilePath != null) {
                    photoUri = Uri.parse(downloadFilePath);
                    photoFile = null;
                    if (photoUri != null) {
                        photoFile = new File(photoUri.getPath());
                    }
                } else {
                    photoUri = null;
                }
                if (photoFile != null) {
                    try {
                        AssetManager assetManager = getResources().getAssets();
                        // AssetManager.openFd only works for assets stored uncompressed in the
                        // package; otherwise it throws an IOException subclass, which the catch
                        // below prints.
                        AssetFileDescriptor descriptor = assetManager.openFd(filePath);
                        copyAssetToFile(descriptor, photoFile);
                        // The scan broadcast asks the media store to index the new file, which
                        // setAsWallpaper then looks up by path.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri);
                        sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return photoUri;
    }

    private static String uniqueFilePath(String fileDirectory, String fileBase, String fileExtension) {
        String fileName = fileBase + fileExtension;
        int fileSuffix = 0;
        File existingFile = new File(fileDirectory, fileName);
        while (existingFile.exists()) {
            fileSuffix++;
            fileName = fileBase + fileSuffix + fileExtension;
            existingFile = new File(fileDirectory, fileName);
        }
        return "file://" + fileDirectory + File.separator + fileName;
    }

    /**
     * Copies the asset stream to destFile in 8 KB chunks, closing both streams in the finally
     * block. Any IOException is printed and rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File destFile) throws IOException {
        InputStream assetInput = null;
        OutputStream fileOutput = null;
        try {
            byte[] data = new byte[8192];
            int bytesRead;
            assetInput = new BufferedInputStream(assetFd.createInputStream());
            fileOutput = new BufferedOutputStream(new FileOutputStream(destFile));
            // read returns -1 at end of stream; only bytesRead bytes are written because the last
            // chunk is usually partial.
            while ((bytesRead = assetInput.read(data)) != -1) {
                fileOutput.write(data, 0, bytesRead);
            }
        } catch (IOException x) {
            x.printStackTrace();
            throw x;
        } finally {
            try {
                if (assetInput != null) {
                    assetInput.close();
                }
                if (fileOutput != null) {
                    fileOutput.close();
                }
            } catch (IOException x) {
                x.printStackTrace();
                throw x;
            }
        }
    }

    /**
     * Takes one of two routes. Below API 9 with no chooser support, the asset is streamed directly
     * into WallpaperManager. Otherwise the photo is saved to Pictures, its media-store content Uri
     * is found or created, and an ACTION_ATTACH_DATA chooser lets the user pick the app that
     * applies it. If no app can handle that, it falls back to WallpaperHelper's fallback or to the
     * direct stream.
     */
    private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsChooser()) {
                String path = getPhotoPath(position);
                if (path != "") {
                    try {
                        // Set before setStream so the wallpaper-changed broadcast that follows is
                        // recognised and toasted; the catch clears it so no toast is shown after a
                        // failure.
                        wallpaperPending = true;
                        AssetManager assets = getResources().getAssets();
                        InputStream is = assets.open(path);
                        WallpaperManager.getInstance(this).setStream(is);
                        is.close();
                        getActivityTitleForAnalytics();
                    } catch (IOException ioe) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (wallpaperEnabled) {
                String filePath = getPhotoPath(position);
                if (filePath != "") {
                    // wallpaperEnabled is true on this branch, so the copy is saved under the
                    // "wallpaper" base name.
                    Uri wallpaperUri = saveToPictures(position, wallpaperEnabled);
                    File photoFile = new File(wallpaperUri.getPath());
                    String picturePath = photoFile.getAbsolutePath();

                    // Retrieve the content URI of the photo via the media store
                    Uri pictureContentUri = null;
                    // Finds the media-store row whose DATA column equals the saved file's absolute
                    // path; the scan requested in saveToPictures may not have finished yet, so the
                    // row can be missing.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{picturePath}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        pictureContentUri = Uri.withAppendedPath(baseUri, "" + id);
                    } else if (photoFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, picturePath);
                        pictureContentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) cursor.close();
                    if (pictureContentUri != null) {
                    	Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        setAsIntent.setDataAndType(pictureContentUri, "image/*");
                        setAsIntent.putExtra("mimeType", "image/*");
                    	// The receiving app works through the content Uri, so it is granted read
                    	// and write access to it.
                    	setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        final Intent chooserIntent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException ex) {
                            // In case of failure to launch the activity, fall back to legacy support
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.showFallback(this);
                            } else {
                                try {
                                    if (filePath != "") {
                                        try {
                                            wallpaperPending = true;
                                            AssetManager assets = getResources().getAssets();
                                            InputStream is = assets.open(filePath);
                                            WallpaperManager.getInstance(this).setStream(is);
                                            is.close();
                                            getActivityTitleForAnalytics();
                                        } catch (IOException ioe) {
                                            wallpaperPending = false;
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
        }
    }

    /**
     * The wallpaper flow resumes only if the first result is a grant; an empty result array (a
     * cancelled request) or a denial does nothing. selectedItemId was stored before the request
     * was made.
     */
    @Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case WALLPAPER_REQUEST_PERMISSION:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(selectedItemId);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Used both as the permission request code and as the pendingAction value.
     */
    private static final int WALLPAPER_REQUEST_PERMISSION = 2;
    /**
     * Matches the -1 that getAdapterPosition returns for a holder without a current position,
     * which then becomes the menu item id.
     */
    private static final int NO_POSITION = -1;
    /**
     * Group ids must match the ones PhotoViewHolder.onCreateContextMenu uses; the item id carries
     * the adapter position.
     */
    private static final int WALLPAPER_GROUP_ID = 1;
    private static final int SHARE_GROUP_ID = 3;

    /**
     * Item id is the photo's adapter position and group id selects the action. Handled groups
     * return true even when the feature is disabled, so the event is consumed.
     */
    @Override
	public boolean onContextItemSelected(MenuItem item) {
        boolean status = false;
        int position = item.getItemId();
        if (position == NO_POSITION) {
            status = super.onContextItemSelected(item);
        } else {
            switch (item.getGroupId()) {
                case WALLPAPER_GROUP_ID:
                    if (wallpaperEnabled) {
                    	pendingAction = WALLPAPER_REQUEST_PERMISSION;
                        selectedItemId = position;
                        // The permission is needed because saveToPictures writes into the public
                        // external Pictures directory.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // No permission currently granted
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
                                    @Override
									public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                        	case DialogInterface.BUTTON_POSITIVE:
                                            	ActivityCompat.requestPermissions(Gallery170962.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    	pendingAction);
                                            	break;
                                        	case DialogInterface.BUTTON_NEGATIVE:
                                            	// No action -- don't save file, don't notify of wallpaper
                                            	break;
                                        }
                                    }

                                };
                                // Both buttons share one listener; only OK goes on to request the
                                // permission, using the code in pendingAction.
                                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, buttonListener).setNegativeButton(android.R.string.cancel, buttonListener).create().show();
                            } else {
                                // Permission has not been granted yet. Request it directly.
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WALLPAPER_REQUEST_PERMISSION);
                            }
                        } else {
                            // Permission is already available, set the wallpaper
                            setAsWallpaper(selectedItemId);
                        }
                    }
                    status = true;
                    break;
                // Consumed with no action; no menu item added by onCreateContextMenu uses group 2.
                case 2:
                    status = true;
                    break;
                case SHARE_GROUP_ID:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (shareEnabled) {
                            // The MIME type is always image/jpeg, whatever the file's extension.
                            Intent base = new Intent(Intent.ACTION_SEND);
                            base.setType("image/jpeg");
                            String path = getPhotoPath(position);
                            if (path != "") {
                                // The stream is a content Uri whose authority is the app's
                                // FileAssetProvider, followed by the asset-relative path from
                                // getPhotoPath.
                                base.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.WellaFen.bullandro.provider.FileAssetProvider/" + path));
                                shareIntent = Intent.createChooser(base, getString(R.string.share_using));
                            }
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    status = true;
                    break;
                default:
                    status = super.onContextItemSelected(item);
                    break;
            }
        }
        return status;
    }

    /**
     * Starts the detail activity, looked up by class name, with the tapped position as the
     * "index_position" extra. CLEAR_TOP reuses an existing instance on the back stack. If the
     * class cannot be found, nothing happens.
     */
    @Override
	public final void onPhotoClicked(int position) {
        try {
            Class clazz = Class.forName("com.WellaFen.bullandro.Gallery170962_Content");
            Intent detailsListIntent = new Intent(this, clazz);
            detailsListIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            detailsListIntent.putExtra("index_position", position);
            ActivityLauncher.launch(this, detailsListIntent);
        } catch (ClassNotFoundException exception) {
        }
    }

    /**
     * Extend the BroadcastReceiver to provide user feedback when the device wallpaper is changed.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {

        private WallpaperChangeReceiver() {
        }

        /**
         * A wallpaper change from any other source while the flag is false produces no toast;
         * clearing the flag limits each direct set to one toast.
         */
        @Override
		public final void onReceive(Context context, Intent intent) {
            // Respond to the intent when it is received
            if (wallpaperPending) {
                Toast.makeText(context, context.getString(R.string.wallpaper_set_successfully), Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    // Defines a custom Adapter for displaying summary items from each photo set
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        // Used to load photo thumbnail images in a background thread
        private ImageCache imageLoader = null;

        // Photo set data
        int photoArrayId = R.array.Gallery170962_photo_index_files;
        /**
         * Photo names come from Gallery170962_photo_index_files, while the menu actions pass the
         * same positions to getPhotoPath, which reads Gallery170962_photo_files, so both arrays
         * are read by the same index.
         */
        Resources resources;
        String[] photoFiles;

        private int thumbnailWidth;
        private final LayoutInflater inflater;
        private PhotoClickListener itemClickListener;
        
        // Constructor
        public PhotoAdapter(Context context, int width, PhotoClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            // Cache instance shared through getInstance; it supplies already loaded thumbnails and
            // receives a load task for each bind.
            imageLoader = ImageCache.getInstance(context);

            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayId);
            // Side length computed in onCreate; each holder applies it as both width and height of
            // its thumbnail.
            thumbnailWidth = width;
            itemClickListener = clickListener;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(itemView, thumbnailWidth, itemClickListener);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder photoHolder = (PhotoViewHolder)holder;

            if (photoHolder != null) {
                // Load image
                ImageView thumbnail = photoHolder.thumbnail;
                if (thumbnail != null) {
                    String thumbnailPath = "Gallery170962/gallery_703774_656757_170962/" + photoFiles[position];
                    // Load the image in the background
                    ImageLoadTask thumbnailDownloader = new ImageLoadTask(thumbnail, thumbnailPath);
                    thumbnail.setTag(thumbnailPath);

                    // Load the image from the cache if possible
                    BitmapDrawable imageDrawable = imageLoader.getDrawable(thumbnailPath, thumbnailDownloader);
                    if (imageDrawable != null) {
                        /*
                         * Cached bitmap was found, so set the ImageView's
                         * drawable
                         */
                        thumbnail.setImageDrawable(imageDrawable);
                        thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final int getItemCount() {
            // The grid size is fixed by the resource array length.
            return photoFiles.length;
        }

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            // Photo thumbnail in the grid
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            /**
             * Applies square width x width layout params to the thumbnail. The context-menu
             * listener is attached only when wallpaper or share is enabled, so otherwise a long
             * press shows no menu.
             */
            public PhotoViewHolder(View v, int width, PhotoClickListener listener) {
                super(v);

                clickListener = listener;
                v.setOnClickListener(this);
                if (wallpaperEnabled || shareEnabled) {
                    v.setOnCreateContextMenuListener(this);
                }

                // Look up the thumbnail image view
                thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Set image view dimensions to the calculated size
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(width, width));
                }
            }

            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    // getAdapterPosition can be -1 while a layout is pending; the value is passed
                    // on unchanged.
                    final int position = getAdapterPosition();
                    clickListener.onPhotoClicked(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v,
                                            ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each menu item's id, which is how onContextItemSelected
                // knows which photo was chosen; -1 is sent to the superclass there.
                final int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(Gallery170962.WALLPAPER_GROUP_ID, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(Gallery170962.SHARE_GROUP_ID, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
