/*
 * Shows a set of bundled asset photos in a swipeable pager. Captions can be toggled for every page
 * at once, and share and set-as-wallpaper actions are offered from the options and context menus.
 * Photo paths come from a string-array resource joined to a fixed asset folder prefix. The pager
 * adapter builds one fragment per entry and keeps weak references to them, so caption changes
 * reach pages that already exist. Setting a wallpaper first passes a storage permission check
 * using request code 2. On old releases it then streams the asset straight to WallpaperManager;
 * otherwise it copies the asset into a pictures subfolder, finds or adds its media-store row, and
 * hands that row's URI to a "set as" chooser. A broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, shows a success toast only while a direct wallpaper write is pending.
 */
package com.WellaFen.bullandro;

import android.Manifest;
import android.app.WallpaperManager;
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.WellaFen.bullandro.ads.AdConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * An activity for viewing individual photos in a gallery, among others in the gallery.
 * <p></p><p>
 * You can either specify the index of a particular photo in the gallery using the {@link #INTENT_EXTRA_INDEX}
 * intent extra parameter. This will immediately show the photo at that index. If not set, the activity will start
 * with the first photo in the gallery.
 * </p>
 */
public class Gallery170945_Content extends AndromoActivity
    implements ViewPager.OnPageChangeListener
{
    /**
     * An optional intent extra that specifies the index of the selected image within the gallery. Default: 0
     * (first photo).
     */
    private static final String INTENT_EXTRA_INDEX = "index_position";

    /**
     * Both are created in onCreate, and every page and caption update goes through them, so
     * methods that use these fields assume onCreate has already run.
     */
    PhotoPagerAdapter adapter;
    PhotoViewPager pager;

    int lastPosition = -1;

    /**
     * Specifies whether a photo index is to be considered.
     */
    private boolean useIntentIndex = true;

    /**
     * Determines whether setting a photo as wallpaper is offered.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();

    /**
     * Determines whether sharing a photo is offered.
     */
    private boolean shareEnabled = true;

    /**
     * Should captions be shown, default.
     */
    private boolean captionsDefault = true;

    /**
     * Request code used when asking for the storage permission.
     */
    private int permissionRequestCode;

    /**
     * Wallpaper intent receiver, for showing a toast when the wallpaper is set.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    /**
     * Indicates whether we're pending a result for a set wallpaper operation.
     */
    private boolean wallpaperPending = false;

    /**
     * Whether captions are visible.
     */
    private boolean captionsVisible = captionsDefault;

    /**
     * Shared helper handed to every photo fragment.
     */
    private ImageCache imageCache = null;

    /**
     * Instance of the navigation helper.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    /**
     * No handling is needed here, but the ViewPager.OnPageChangeListener interface requires the
     * method.
     */
    @Override
    public final void onPageScrollStateChanged(int state)
    {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // During a drag, the page at position and the page to its right can both be on screen, so
        // both get the current caption state without animation. updateFragmentState ignores
        // position + 1 when it runs past the last page.
        updateFragmentState(position, captionsVisible, false);
        updateFragmentState(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int newPosition)
    {
        // Resets the pager's activeView before the newly selected page is brought in line with the
        // caption setting.
        pager.activeView = null;

        updateFragmentState(newPosition, captionsVisible, false);
    }

    private Uri exportToPictures(int position, boolean forWallpaper)
    {
        String inputFile = getPhotoPath(position);
        String outputFile = "";

        if (inputFile != "")
        {
            Uri inputFileUri = Uri.parse(inputFile);

            if (inputFileUri == null)
                return null;

            // Keeps only the file name from the asset-relative path, e.g. "x.jpg" from
            // "<folder>/<subfolder>/x.jpg".
            outputFile = inputFileUri.getLastPathSegment();

            // The extension keeps its leading dot, e.g. ".jpg".
            String inputExtension = outputFile.substring(outputFile.lastIndexOf("."));
            String outputExtension;

            String outputFileNamePart;

            // For a wallpaper, the base name is always "wallpaper" with the source extension, e.g.
            // sunset.png is exported as wallpaper.png. Otherwise the source's last path segment is
            // used as the base name, and the source extension is appended to it.
            if (forWallpaper)
            {
                if (outputFile != null && !"".equals(outputFile))
                {
                    outputExtension = outputFile.substring(outputFile.lastIndexOf("."));
                    outputFileNamePart = "wallpaper";
                }
                else
                {
                    outputExtension = ".jpg";
                    outputFileNamePart = "wallpaper";
                }
            }
            else
            {
                if (outputFile != null && !"".equals(outputFile))
                {
                    outputExtension = inputExtension;
                    outputFileNamePart = outputFile;
                }
                else
                {
                    outputFileNamePart = "image";
                    outputExtension = ".jpg";
                }
            }

            File outputDirectory;

            // On Froyo (API 8) and later, the platform supplies the public pictures directory.
            // Earlier releases build the same "Pictures" layout by hand under the external storage
            // root.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)
            {
                outputDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Black Wallpaper");
            }
            else
            {
                outputDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Wallpaper");
            }

            if (!outputDirectory.exists())
            {
                // The mkdirs result is not checked. A directory that cannot be created shows up
                // later as an IOException from the copy, which the catch below logs.
                outputDirectory.mkdirs();
            }

            String outputFilePath = outputDirectory.getAbsolutePath();
            String outputFileUri = null;
            Uri outputFileRealUri = null;
            File outputFileRealPath = null;

            if (outputFilePath != null)
            {
                outputFileUri = buildUniqueFileUri(outputFilePath, outputFileNamePart, outputExtension);
            }

            if (outputFileUri != null)
            {
                outputFileRealUri = Uri.parse(outputFileUri);

                if (outputFileRealUri != null)
                {
                    outputFileRealPath = new File(outputFileRealUri.getPath());
                }
            }

            if (outputFileRealPath != null)
            {
                try
                {
                    // AssetManager.openFd works only for assets stored uncompressed in the
                    // package. Otherwise it throws an IOException, which lands in the catch below
                    // and skips the scan broadcast.
                    copyAssetToFile(this.getResources().getAssets().openFd(inputFile), outputFileRealPath);
                    // The scan broadcast asks the media scanner to index the new file so the media
                    // store can list it. The scan runs asynchronously.
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputFileRealUri);
                    sendBroadcast(scanIntent);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            return outputFileRealUri;
        }

        return null;
    }

    private static String buildUniqueFileUri(String dirName, String fileNamePart, String fileExtensionPart)
    {
        String fileName;

        // Append an increasing number until the name is not taken yet.
        for (int i = 0; ; i ++)
        {
            if (i == 0)
            {
                fileName = fileNamePart + fileExtensionPart;
            }
            else
            {
                fileName = fileNamePart + i + fileExtensionPart;
            }

            File f = new File(dirName, fileName);

            if (!f.exists())
            {
                return "file://" + dirName + File.separator + fileName;
            }
        }
    }

    /**
     * Streams the asset into outputFile, creating or overwriting it. Any IOException is logged and
     * rethrown, so the caller can tell the copy failed. The finally block closes both streams,
     * whether or not the copy succeeded.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File outputFile)
            throws IOException
    {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        try
        {
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outputFile));

            int len;
            // read returns how many bytes it filled, and only that many are written, so a short
            // final chunk is copied exactly. A return of -1 marks the end of the asset.
            while ((len = in.read(buf)) != -1)
            {
                out.write(buf, 0, len);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // Rethrown so that exportToPictures skips its media-scanner broadcast when the copy
            // fails.
            throw e;
        }
        finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }

                if (out != null)
                {
                    out.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Out-of-range indexes are ignored, so callers may pass position + 1 at the last page.
     * instantiateItem returns the fragment the adapter already holds for that index, or creates
     * it. The overridden version below also records the fragment in fragmentRefs.
     */
    private void updateFragmentState(int index, boolean showCaption, boolean animate)
    {
        if (index < 0 || index >= adapter.getCount())
            return;

        PhotoViewerFragment fragment = (PhotoViewerFragment) adapter.instantiateItem(pager, index);

        if (fragment == null)
            return;

        fragment.setCaptionVisible(showCaption, animate);
    }

    /**
     * Wraps an ACTION_SEND intent in a chooser. The intent's EXTRA_STREAM is a content URI made of
     * the provider authority followed by the asset-relative path from getPhotoPath. The MIME type
     * is always image/jpeg. Returns null when sharing is disabled or the position has no photo
     * path.
     */
    private Intent createShareIntent(int position)
    {
        if (!shareEnabled)
            return null;

        Intent shareIntent = null;

        if (shareEnabled)
        {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            String inputFile = getPhotoPath(position);

            if (inputFile != "")
            {
                Uri fileUri = Uri.parse("content://com.WellaFen.bullandro.provider.FileAssetProvider/" + inputFile);
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            }
            else
            {
                shareIntent = null;
            }
        }

        if (shareIntent != null)
        {
            return Intent.createChooser(shareIntent, getString(R.string.share_using));
        }
        else
        {
            return null;
        }
    }

    /**
     * Reads the file-name array on each call. Returns "" for a position outside the array or an
     * empty entry; otherwise returns the asset-relative path: the fixed folder prefix, "/", then
     * the entry. PhotoPagerAdapter.getItem builds the same prefix, so the page shown and the file
     * exported or shared name the same asset.
     */
    private String getPhotoPath(int position)
    {
        String[] photoList = getResources().getStringArray(R.array.Gallery170945_photo_files);

        if (position < 0 || position >= photoList.length)
        {
            return "";
        }

        if ("".equals(photoList[position]))
        {
            return "";
        }

        return "Gallery170945" + "/" + "gallery_703774_656757_170945" + "/" + photoList[position];
    }

    /**
     * Takes one of two routes. Before Gingerbread (API 9), when WallpaperHelper reports no
     * chooser, the asset bytes go straight to WallpaperManager. Otherwise the photo is exported to
     * public storage and offered through an ACTION_ATTACH_DATA chooser. Does nothing when
     * wallpapers are disabled or the position has no photo path.
     */
    private void applyWallpaper(int position)
    {
        if (!wallpaperEnabled)
        {
            return;
        }

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsChooser())
        {
            if (wallpaperEnabled)
            {
                String target = getPhotoPath(position);

                if (target != "")
                {
                    try
                    {
                        // Set before setStream so that the ACTION_WALLPAPER_CHANGED broadcast from
                        // this change finds the flag and shows the success toast. On an
                        // IOException the flag is cleared again and a failure toast is shown
                        // instead.
                        wallpaperPending = true;
                        InputStream data = this.getResources().getAssets().open(target);
                        WallpaperManager.getInstance(this).setStream(data);
                        data.close();
                        getActivityTitleForAnalytics();
                    }
                    catch (IOException e)
                    {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }

            return;
        }

        if (wallpaperEnabled)
        {
            String target = getPhotoPath(position);

            if (target != "")
            {
                // wallpaperEnabled is true at this point, so the export uses the "wallpaper" base
                // name.
                Uri exportedUri = exportToPictures(position, wallpaperEnabled);
                File exportedFile = new File(exportedUri.getPath());
                String exportedPath = exportedFile.getAbsolutePath();

                // Look up the exported image in the media store, adding it if it is not known yet.
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] {"_id"}, "_data=? ", new String[] {exportedPath}, null);

                Uri wallpaperTarget;

                if (cursor != null && cursor.moveToFirst())
                {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    wallpaperTarget = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                }
                else if (exportedFile.exists())
                {
                    // The scan broadcast runs asynchronously, so the file may not be indexed yet.
                    // In that case a row holding only the _data path is inserted, giving a content
                    // URI to hand over.
                    ContentValues values = new ContentValues();
                    values.put("_data", exportedPath);
                    wallpaperTarget = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                else
                {
                    wallpaperTarget = null;
                }

                // Closed only after both branches have finished reading from it.
                if (cursor != null) cursor.close();
                if (wallpaperTarget != null)
                {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(wallpaperTarget, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent intentChooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    intentChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();

                    try
                    {
                        // If no app can handle ACTION_ATTACH_DATA, the code falls back to
                        // WallpaperHelper's fallback when there is one, and otherwise to setting
                        // the asset stream directly, as on old releases.
                        startActivity(intentChooser);
                    }
                    catch (android.content.ActivityNotFoundException ex)
                    {
                        // Try loading the wallpaper.
                        if (WallpaperHelper.hasFallback())
                            WallpaperHelper.showFallback(this);
                        else
                        {
                            try
                            {
                                if (target != "")
                                {
                                    try
                                    {
                                        wallpaperPending = true;
                                        InputStream data = this.getResources().getAssets().open(target);
                                        WallpaperManager.getInstance(this).setStream(data);
                                        data.close();
                                        getActivityTitleForAnalytics();
                                    }
                                    catch (IOException e)
                                    {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException nullPEx) {
                                // Nothing to do.
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Used for analytics: returns the gallery's activity title string resource.
     */
    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery170945_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    /**
     * Maps the two unpinned detail styles to their pinned counterparts and returns any other style
     * unchanged.
     */
    @Override
    protected int getDetailOverridesResId()
    {
        int overridesResId = super.getDetailOverridesResId();

        if (overridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
        {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (overridesResId == R.style.DetailOverrides_UnpinnedNoImage)
        {
            return R.style.DetailOverrides_PinnedNoImage;
        }

        return overridesResId;
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        // The parent activity class names come from a string-array resource, read on each call.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    @Override
    protected boolean isParentReachable()
    {
        // Delegates to the shared static navigationHelper with the "material" key.
        return navigationHelper.isParentReachable(this, "material");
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
     * Group ids match those added in onCreateContextMenu: group 1 is wallpaper and group 3 is
     * share. Group 2 is accepted but does nothing. Any other group goes to super. Handled groups
     * return true even when the matching feature is disabled.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int currentPosition = pager.getCurrentItem();

        if (currentPosition == -1)
        {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId())
        {
            case 1:
                if (!wallpaperEnabled)
                {
                    break;
                }

                setWallpaperWithPermission();
                break;

            case 2:
                break;

            case 3:
                if (!shareEnabled)
                {
                    break;
                }

                Intent shareIntent = createShareIntent(currentPosition);

                if (shareIntent != null)
                {
                    startActivity(shareIntent);
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery170945_activity_title);
        // Restores caption state from the bundle, defaulting to true when the key is missing; on a
        // fresh start it uses captionsDefault. This must happen before the adapter exists, because
        // getItem passes captionsVisible to each new fragment.
        captionsVisible = savedInstanceState != null? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault;
        // One cache instance is passed to every fragment through getItem, so it has to be obtained
        // before the adapter can build pages.
        imageCache = ImageCache.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // The receiver only reacts while wallpaperPending is true. onDestroy unregisters it.
        registerReceiver(wallpaperReceiver, filter);
        adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts a 16dp gap between pages to pixels using display density; at density 2.0 that
        // is 32 px.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(adapter);
        // Gives this activity the page callbacks it uses to push caption state onto pages as they
        // come into view.
        pager.setOnPageChangeListener(this);

        if (useIntentIndex)
        {
            Bundle extras = getIntent().getExtras();

            int startIndex = -1;

            if (extras != null)
            {
                // A missing extra yields -1, which leaves the pager on page 0. The false argument
                // below jumps to the page without a scroll animation.
                startIndex = extras.getInt(INTENT_EXTRA_INDEX, -1);
            }

            if (startIndex != -1)
            {
                pager.setCurrentItem(startIndex, false);
            }
        }

        // Loads the content ad into the contentAdLayout container; onDelayedAdLoad repeats the
        // same call.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The group ids used here (1 for wallpaper, 3 for share) must match the switch in
        // onContextItemSelected.
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);

        if (shareEnabled)
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The captions item is removed when captionsDefault is false, and the wallpaper item is
        // removed when wallpapers are disabled. The share item is added in code with its icon and
        // always shown as an action.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null)
        {
            if (!captionsDefault)
                menu.removeItem(R.id.captions);

            if (!wallpaperEnabled)
                menu.removeItem(R.id.set_as_wallpaper);
        }

        if (shareEnabled)
        {
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);

            if (shareItem != null)
            {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareItem != null)
                {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();

        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch (id)
        {
            case R.id.set_as_wallpaper:
                setWallpaperWithPermission();
                return true;

            case R.id.share:
                startActivity(createShareIntent(pager.getCurrentItem()));
                return true;

            // Flips the shared caption flag. The current page animates the change, and other live
            // pages switch instantly. Pages created later read the new value through getItem.
            case R.id.captions:
                captionsVisible = !captionsVisible;
                int currentPosition = pager.getCurrentItem();
                updateFragmentState(currentPosition, captionsVisible, true);

                for (int fragmentCounter = 0; fragmentCounter < adapter.getCount(); fragmentCounter++)
                {
                    // A position may have no entry yet, or its reference may have been cleared by
                    // destroyItem; both cases give null and the page is skipped.
                    PhotoViewerFragment fragment = (PhotoViewerFragment) (adapter.fragmentRefs.get(fragmentCounter) != null?
                        adapter.fragmentRefs.get(fragmentCounter).get() : null);

                    if (fragmentCounter != currentPosition && fragment != null)
                    {
                        fragment.setCaptionVisible(captionsVisible, false);
                    }
                }

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults)
    {
        // Only request code 2, used by setWallpaperWithPermission, is handled here. If the first
        // result is granted, the wallpaper is applied to the page that is current when the answer
        // arrives. A denial or an empty result (a cancelled request) does nothing.
        switch (requestCode)
        {
            case 2:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    applyWallpaper(pager.getCurrentItem());
                }
            }
            break;

            default:
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Reads the same "CaptionState" key that onCreate reads, defaulting to true.
        if (savedInstanceState != null)
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // The key written here is read back in onCreate and onRestoreInstanceState.
        if (outState != null)
            outState.putBoolean("CaptionState", captionsVisible);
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
    protected void setContentView()
    {
        // The layout must supply the pager and the contentAdLayout container that onCreate looks
        // up by id.
        setContentView(R.layout.photo_main);
    }

    /**
     * The export writes to public storage, so WRITE_EXTERNAL_STORAGE is required. If the
     * permission is already granted, the wallpaper is applied at once. If a rationale should be
     * shown, a dialog explains it first; otherwise the permission is requested directly. Both
     * requests use code 2, which onRequestPermissionsResult matches.
     */
    private void setWallpaperWithPermission()
    {
        permissionRequestCode = 2;

        // Must check for write permission
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
        {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                String permissionRequestMsg = getString(R.string.file_save_permission_request);

                // Cancel only dismisses the dialog. OK requests the permission with the stored
                // permissionRequestCode, which is 2.
                DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_NEGATIVE:
                                // Do nothing.
                                break;

                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery170945_Content.this,
                                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                        }
                    }
                };

                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(permissionRequestMsg)
                        .setPositiveButton(android.R.string.ok, dialogListener)
                        .setNegativeButton(android.R.string.cancel, dialogListener)
                        .create()
                        .show();
            }

            else

            {
                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        }

        else
        {
            applyWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * A {@link FragmentStatePagerAdapter} for the photo viewer.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Cached references to the fragments.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs;

        /**
         * Creates a new instance of this adapter.
         * @param fm An instance of a {@link android.support.v4.app.FragmentManager FragmentManager}.
         */
        public PhotoPagerAdapter(final FragmentManager fm)
        {
            super(fm);
            // Keyed by page position. The references are weak, so the map does not keep a fragment
            // alive after the pager releases it.
            fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Only the weak reference is cleared; the map entry stays, and its get() then returns
            // null.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);

            if (fragmentRef != null)
                fragmentRef.clear();
        }

        @Override
        public int getCount()
        {
            // The page count is the number of file entries. getItem indexes the title and caption
            // arrays by the same position, so they need at least as many entries.
            return getResources().getStringArray(R.array.Gallery170945_photo_files).length;
        }

        /**
         * Builds a page fragment from the asset path, title, caption, current caption state and
         * shared image cache. Returns null when resources or any of the three arrays are
         * unavailable.
         */
        @Override
        public Fragment getItem(final int position)
        {
            Resources res = getResources();

            if (res == null)
            {
                return null;
            }

            String[] photoFiles = res.getStringArray(R.array.Gallery170945_photo_files);
            String[] photoTitles = res.getStringArray(R.array.Gallery170945_photo_titles);
            String[] photoCaptions = res.getStringArray(R.array.Gallery170945_photo_captions);

            if (photoFiles == null || photoTitles == null || photoCaptions == null)
            {
                return null;
            }

            return PhotoViewerFragment.newInstance("Gallery170945" + "/" + "gallery_703774_656757_170945" + "/" + photoFiles[position],
                photoTitles[position], photoCaptions[position], captionsVisible, imageCache);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // The base class may return an existing fragment or a new one. Either way the weak
            // reference for this position is replaced, so fragmentRefs always points at the
            // fragment handed out last.
            Object obj = super.instantiateItem(container, position);

            if (obj != null)
            {
                // The cast relies on getItem producing only PhotoViewerFragment instances.
                PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
                WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);

                if (fragmentRef != null)
                    fragmentRef.clear();

                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return obj;
        }
    }

    /**
     * Receiver for when the wallpaper is set or changed.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The system sends this broadcast on any wallpaper change. Clearing the flag means
            // only the first change after a direct write shows the toast, and changes made
            // elsewhere stay silent.
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
