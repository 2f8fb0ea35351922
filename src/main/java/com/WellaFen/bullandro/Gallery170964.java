/*
 * Shows a grid of bundled photos read from an asset folder and lets the user open one, set it as
 * wallpaper or share it. The RecyclerView adapter binds each entry of a string-array resource to a
 * square thumbnail. Taps go to onPhotoClicked, and long-press menu choices go to
 * onContextItemSelected, where the menu group id picks the action and the item id carries the
 * photo index. Setting a wallpaper first checks storage write permission and keeps the index in
 * pendingItemId until the permission result arrives. It then copies the asset into the public
 * Pictures folder, registers the copy with MediaStore and offers a "set as" chooser, falling back
 * to WallpaperManager.setStream. A receiver registered in onCreate and removed in onDestroy shows
 * a success toast only while wallpaperPending is set, which only the setStream paths do.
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

public class Gallery170964 extends AndromoActivity implements PhotoClickListener {

    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
    /**
     * Computed once when the class loads and shared by every instance. It gates the wallpaper menu
     * entry, the context-menu listener in PhotoViewHolder and setWallpaperFromIndex.
     */
    private static boolean canSetWallpaper = !DeviceCapabilities.isWallpaperUnsupported();
    /**
     * Never changed in the code shown, so the share entry is always offered.
     */
    private static boolean canShare = true;

    /**
     * Set to 2 just before a permission request, and matched by case 2 in
     * onRequestPermissionsResult.
     */
    int permissionRequestCode;
    /**
     * Holds the photo index while the permission request is outstanding, because
     * onRequestPermissionsResult does not receive the menu item.
     */
    private int pendingItemId;
    /**
     * -1 means the theme has not been resolved yet; onCreate resolves it only in that case.
     */
    int themeId = -1;
    private int selectedIndex = -1;
    /**
     * True only between a direct WallpaperManager.setStream call and the next
     * ACTION_WALLPAPER_CHANGED broadcast, so wallpaper changes started elsewhere raise no toast.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Thumbnail edge length in pixels, computed in onCreate from the display size and handed to
     * the adapter.
     */
    private int itemWidth = 0;
    private int spanCount = 0;
    /**
     * 1 selects a grid with spacing decoration, 0 and any other value a single-column list; it is
     * fixed at 1 here.
     */
    private int layoutMode = 1;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    Gallery170964.PhotoAdapter adapter;

    /**
     * Reacts to every wallpaper change, but toasts only when this activity set the wallpaper
     * through setStream, then clears the flag so only one toast is shown.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Gallery170964.this.wallpaperPending) {
                Toast.makeText(context, com.WellaFen.bullandro.R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery170964.this.wallpaperPending = false;
            }
        }
    }

    private Uri exportPhotoToPictures(int photoIndex, boolean extractingWallpaper) {
        String path = getPhotoPath(photoIndex);
        Uri uri = null;
        File photoFile = null;
        if (path != "") {
            uri = Uri.parse(path);
            if (uri != null) {
                String filenamewext = uri.getLastPathSegment();
                // Keeps the extension with its dot, so "sunset.jpg" yields ".jpg".
                String fileextension = filenamewext.substring(filenamewext.lastIndexOf("."));
                String filename;
                // A wallpaper export always uses the base name "wallpaper" with the source
                // extension. Any other export keeps the source file name as its base name.
                if (extractingWallpaper) {
                    if(filenamewext == null || "".equals(filenamewext)) {
                        filename = "wallpaper";
                        fileextension = ".jpg";
                    } else {
                        fileextension = filenamewext.substring(filenamewext.lastIndexOf("."));
                        filename = "wallpaper";
                    }
                } else {
                    if(filenamewext == null || "".equals(filenamewext)) {
                        filename = "image";
                        fileextension = ".jpg";
                    } else {
                        filename = filenamewext;
                    }
                }
                File dirFile;
                // From API 8 the public Pictures directory comes from the platform; earlier
                // versions build the same location by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dirFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Black Wallpaper");
                } else {
                    dirFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Wallpaper");
                }

                // The folder must exist before buildUniqueFileUri tests for existing names and
                // before FileOutputStream opens the target.
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
                String rUri = dirFile.getAbsolutePath();

                if (rUri != null) {
                    rUri = buildUniqueFileUri(rUri, filename, fileextension);
                }

                if (rUri != null) {
                    uri = Uri.parse(rUri);
                    if (uri != null) {
                        photoFile = new File(uri.getPath());
                    }
                } else {
                    uri = null;
                }

                if (photoFile != null) {
                    AssetFileDescriptor afd = null;
                    try {
                        afd = getResources().getAssets().openFd(path);
                        copyAssetStream(afd, photoFile);
                        // Asks the media scanner to index the new file so gallery apps and
                        // MediaStore can see it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return uri;
    }

    private static String buildUniqueFileUri(String path, String baseName, String fileExtension) {
        String suffix = baseName + fileExtension;
        File testFile = new File(path, suffix);

        int instance = 0;
        while (testFile.exists()) {
            instance++;
            suffix = baseName + instance + fileExtension;
            testFile = new File(path, suffix);
        }
        return "file://" + path + File.separator + suffix;
    }

    /**
     * Streams the asset into fileOut through an 8 KB buffer and closes both streams in finally.
     * Errors are printed and rethrown to the caller.
     */
    private static void copyAssetStream(AssetFileDescriptor afdIn, File fileOut) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(afdIn.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(fileOut));

            int read;
            // read returns -1 at end of stream. Only read bytes are written, because the last
            // chunk is usually shorter than the buffer.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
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
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps a photo index to a path relative to the assets root, for example "a.jpg" becomes
     * "Gallery170964/gallery_703774_656757_170964/a.jpg". An empty array entry yields "", which
     * every caller treats as no photo. The index must be within the array.
     */
    private String getPhotoPath(int photoIndex) {
        String photoPath = "";
        Resources res = getResources();
        String[] photoFiles = res.getStringArray(com.WellaFen.bullandro.R.array.Gallery170964_photo_files);
        if (!"".equals(photoFiles[photoIndex])) {
            photoPath = "Gallery170964/gallery_703774_656757_170964/" + photoFiles[photoIndex];
        }
        return photoPath;
    }

    /**
     * Offers the photo to a "set as" chooser on newer platforms, and otherwise writes it straight
     * to the WallpaperManager. Callers reach it only after write permission is granted or already
     * held.
     */
    private void setWallpaperFromIndex(int photoIndex) {
        if (!canSetWallpaper) {
            return;
        }

        // The chooser route needs an exported file and a MediaStore content Uri. The else branch
        // streams the asset directly and needs neither.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperHelper.supportsChooser()) {
            if (canSetWallpaper) {
                String path = getPhotoPath(photoIndex);
                if (path != "") {
                    // Passes canSetWallpaper as the extracting flag, which is always true here, so
                    // the copy is named wallpaper<n><ext>.
                    Uri imageUri = exportPhotoToPictures(photoIndex, canSetWallpaper);

                    File photoFile = new File(imageUri.getPath());
                    String imagePath = photoFile.getAbsolutePath();
                    ContentResolver cr = getContentResolver();
                    // Looks up an existing MediaStore row whose DATA column equals the copy's
                    // absolute path, to avoid inserting a duplicate.
                    Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{imagePath}, null);
                    Uri imageContentUri = null;
                    // An existing row gives its content Uri by appending the _ID, for example id
                    // 42 gives .../images/media/42.
                    if (c != null && c.moveToFirst()) {
                        int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                        imageContentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else {
                        // With no row, a new one is inserted for the file. If the file is missing,
                        // imageContentUri stays null and nothing is launched.
                        if (photoFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, imagePath);
                            imageContentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                    }

                    if (c != null) c.close();
                    if (imageContentUri != null) {
                        // ACTION_ATTACH_DATA with an image type lets installed apps such as
                        // launchers offer "set as wallpaper". The grant flags let the chosen app
                        // open the content Uri.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(imageContentUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(intent, getString(com.WellaFen.bullandro.R.string.set_as_chooser_title));
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException ex) {
                            // Reached when no activity can handle the chooser intent: a helper
                            // fallback is shown if one exists, otherwise the asset is set
                            // directly.
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.showFallback(this);
                            } else {
                                try {
                                    String assetPath = getPhotoPath(photoIndex);
                                    if (assetPath != "") {
                                        try {
                                            // Raised before setStream so that the
                                            // WALLPAPER_CHANGED broadcast it triggers produces the
                                            // success toast.
                                            wallpaperPending = true;
                                            InputStream is = getResources().getAssets().open(assetPath);
                                            // setStream reads the asset directly, so this path
                                            // does not need the exported copy.
                                            WallpaperManager.getInstance(this).setStream(is);
                                            is.close();
                                            getActivityTitleForAnalytics();
                                        } catch (IOException wex) {
                                            // Cleared on failure so a later unrelated wallpaper
                                            // change does not report success.
                                            wallpaperPending = false;
                                            Toast.makeText(this, com.WellaFen.bullandro.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException pex) {
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Platforms below API 9 without chooser support set the wallpaper directly from the
            // asset stream, with no export or permission use.
            String path = getPhotoPath(photoIndex);
            if (path != "") {
                try {
                    wallpaperPending = true;
                    InputStream is = getResources().getAssets().open(path);
                    WallpaperManager.getInstance(this).setStream(is);
                    is.close();
                    getActivityTitleForAnalytics();
                } catch (IOException wex) {
                    wallpaperPending = false;
                    Toast.makeText(this, com.WellaFen.bullandro.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public final void onPhotoClicked(int photoIndex) {
        try {
            Intent intent = new Intent(this, Class.forName("com.WellaFen.bullandro.Gallery170964_Content"));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", photoIndex);
            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return (getString(com.WellaFen.bullandro.R.string.Gallery170964_activity_title));
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return ("Photo Index");
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return (false);
    }

    @Override
    public String[] getParentClassNamesArray() {
        Resources res = getResources();
        return (res.getStringArray(com.WellaFen.bullandro.R.array.activity_000_classes));
    }

    @Override
    protected boolean isDetailActivity() {
        return (false);
    }

    @Override
    protected boolean isParentReachable() {
        return (navigationHelper.isParentReachable(this, "material"));
    }

    @Override
    protected boolean isToolbarEnabled() {
        return (true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        // onCreateContextMenu stores the adapter position as the item id, and the group id picks
        // the action: 1 wallpaper, 3 share. Group 2 does nothing.
        int photoIndex = item.getItemId();
        // -1 is RecyclerView.NO_POSITION, the value a holder reports when it is not bound, so the
        // item goes to the base class.
        if (photoIndex == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1:
                if (canSetWallpaper) {
                    // Both values are stored before any request because the grant may arrive later
                    // in onRequestPermissionsResult.
                    permissionRequestCode = 2;
                    pendingItemId = photoIndex;

                    // Check for write permission
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // When the platform says a rationale should be shown, a dialog explains
                        // the need first. OK then requests the permission; Cancel drops the
                        // action.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String msg = getString(com.WellaFen.bullandro.R.string.file_save_permission_request);
                            DialogInterface.OnClickListener permissionListener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, final int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery170964.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            };
                            new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(android.R.string.ok, permissionListener).setNegativeButton(android.R.string.cancel, permissionListener).create().show();
                        } else {
                            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                    } else {
                        // With the permission already held, the wallpaper is set at once without a
                        // request.
                        setWallpaperFromIndex(pendingItemId);
                    }
                }
                break;
            case 2:
                break;
            case 3:
                if (canShare) {
                    Intent i = null;
                    if (canShare) {
                        i = new Intent(Intent.ACTION_SEND);
                        // The type is always image/jpeg, whatever the file's extension.
                        i.setType("image/jpeg");
                        String photoPath = getPhotoPath(photoIndex);
                        if (photoPath != "") {
                            // Shares through a content Uri formed from the app's asset provider
                            // authority plus the asset path, so no copy to storage is needed. The
                            // authority ends with a slash, which separates it from the path.
                            String authority = "com.WellaFen.bullandro.provider.FileAssetProvider/";
                            i.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + authority + photoPath));
                            i = Intent.createChooser(i, getString(com.WellaFen.bullandro.R.string.share_using));
                        } else {
                            // An empty array entry leaves nothing to share, so no chooser starts.
                            i = null;
                        }
                    }
                    if (i != null)
                        startActivity(i);
                }
                break;
            default:
                result = super.onContextItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered for the whole activity lifetime and paired with unregisterReceiver in
        // onDestroy.
        final IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        if (this.themeId == -1) {
            this.themeId = ThemeResolver.resolve(this);
        }

        setToolbarTitle(com.WellaFen.bullandro.R.string.Gallery170964_activity_title);
        recyclerView = (RecyclerView) findViewById(com.WellaFen.bullandro.R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

            // Sizes thumbnails to a third of the shorter display side, then rounds the column
            // count up so columns fill the width. On 1000x1920 this gives min(333,640)=333,
            // 1000/333=3, and 3 < 3.003, so 4 columns. On 1080x1920 it gives 360 and exactly 3
            // columns.
            itemWidth = Math.min((display.getWidth() / 3), (display.getHeight() / 3));
            spanCount = (display.getWidth() / itemWidth);
            if (spanCount < (double) display.getWidth() / itemWidth) {
                spanCount++;
            }

            // Recomputed so the columns split the width evenly: 1000/4 gives 250-pixel thumbnails
            // in the first example.
            itemWidth = display.getWidth() / spanCount;
            // Entry sizes do not depend on content, so RecyclerView can skip relayout when the
            // adapter changes.
            recyclerView.setHasFixedSize(true);

            switch (layoutMode) {
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoAdapter(this, itemWidth, this);
            if (layoutMode == 1) {
                // Spacing is added only for the grid, since the list layout keeps no columns.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

        // Loads an ad into the layout's ad container; onDelayedAdLoad repeats this when the base
        // class asks for a later load.
        AdLoader.loadAd(this, (LinearLayout) findViewById(com.WellaFen.bullandro.R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(com.WellaFen.bullandro.R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with registerReceiver in onCreate; without it the receiver would leak with the
        // activity.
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
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // An empty result array means the request was cancelled, so the wallpaper is set
                // only on an explicit grant.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission granted.
                    setWallpaperFromIndex(pendingItemId);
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
        setContentView(com.WellaFen.bullandro.R.layout.photo_index_main);
    }

    /**
     * Binds one thumbnail per entry of the photo index array, loading bitmaps through the shared
     * ImageCache and sizing each view to thumbSize.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        /**
         * Forwards taps to the PhotoClickListener and builds the long-press menu whose ids
         * onContextItemSelected decodes.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            private PhotoClickListener clickListener = null;
            ImageView thumbnail = null;

            public PhotoViewHolder(View view, int thumbWidth, PhotoClickListener clickListener) {
                super(view);
                this.clickListener = clickListener;
                view.setOnClickListener(this);
                // The listener is attached only when some action is available, so a long-press
                // opens no empty menu.
                if (canSetWallpaper || canShare) {
                    view.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) view.findViewById(com.WellaFen.bullandro.R.id.thumbnail);
                if (thumbnail != null) {
                    // Gives every thumbnail a square thumbWidth x thumbWidth size, matching the
                    // column width worked out in onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbWidth, thumbWidth));
                }
            }

            @Override
            public final void onClick(View view) {
                if (this.clickListener != null) {
                    int position = getAdapterPosition();
                    clickListener.onPhotoClicked(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes the item id, and the group ids 1 and 3 match the cases in
                // onContextItemSelected.
                int position = getAdapterPosition();
                menu.setHeaderTitle(com.WellaFen.bullandro.R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    menu.add(1, position, 0, com.WellaFen.bullandro.R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    menu.add(3, position, 0, com.WellaFen.bullandro.R.string.photo_context_menu_share);
                }
            }
        }

        private ImageCache imageLoader = null;
        /**
         * Thumbnails come from this array, while the activity exports and shares from
         * Gallery170964_photo_files at the same position, so the two arrays are read by the same
         * index.
         */
        int photoIndexRes = com.WellaFen.bullandro.R.array.Gallery170964_photo_index_files;
        Resources resources;
        String[] photoFiles;
        private PhotoClickListener clickListener;
        private int thumbSize;
        private final LayoutInflater inflater;

        public PhotoAdapter(Context context, int thumbWidth, PhotoClickListener clickListener) {
            super();
            inflater = LayoutInflater.from(context);

            imageLoader = ImageCache.getInstance(context);

            resources = context.getResources();
            photoFiles = resources.getStringArray(photoIndexRes);

            this.thumbSize = thumbWidth;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return (photoFiles.length);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder vh = (PhotoViewHolder) holder;
            if ((vh != null) && (vh.thumbnail != null)) {
                // Uses the same asset folder prefix as getPhotoPath.
                String photofile = "Gallery170964/gallery_703774_656757_170964/" + photoFiles[position];
                ImageLoadTask task = new ImageLoadTask(vh.thumbnail, photofile);
                // Tags the view with the requested path. When the cache already holds the
                // drawable, it is shown at once and the tag is cleared.
                vh.thumbnail.setTag(photofile);
                BitmapDrawable d = imageLoader.getDrawable(photofile, task);
                if (d != null) {
                    vh.thumbnail.setImageDrawable(d);
                    vh.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each entry is inflated without attaching to the parent, and the RecyclerView adds it
            // itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(com.WellaFen.bullandro.R.layout.index_grid_entry, parent, false);
            PhotoViewHolder vh = new PhotoViewHolder(v, this.thumbSize, clickListener);
            return (vh);
        }
    }
}
