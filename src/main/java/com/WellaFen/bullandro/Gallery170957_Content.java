/*
 * Shows a swipeable gallery of photos bundled as app assets, one fragment page per entry of a
 * string-array resource, and lets the user toggle captions, share the current photo or set it as
 * wallpaper. Page changes and the captions menu item push the shared captionsVisible flag into
 * fragments, which the adapter tracks by position through weak references. Setting a wallpaper
 * first passes a storage-permission check, then either streams the asset straight into
 * WallpaperManager or copies it to public storage, registers it with MediaStore and offers an
 * ATTACH_DATA chooser. A receiver registered in onCreate and unregistered in onDestroy toasts
 * success only for a pending direct set, and caption state survives recreation through the
 * saved-instance bundle.
 */
package com.WellaFen.bullandro;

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
import android.net.Uri;
import android.os.Build;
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

public class Gallery170957_Content extends AndromoActivity
  implements ViewPager.OnPageChangeListener
{
  /**
   * Static helper shared by all instances; isParentReachable delegates to it.
   */
  private static AndromoActivity.NavigationHelper parentReachabilityChecker = new AndromoActivity.NavigationHelper();
  PhotoPagerAdapter pagerAdapter;
  PhotoViewPager viewPager;
  int pendingIndex = -1;
  /**
   * Set to 2 in checkStoragePermission and used by the rationale dialog, while
   * onRequestPermissionsResult and the direct request use the literal 2, so these values must stay
   * equal.
   */
  private int permissionRequestCode;
  private boolean useIntentIndex = true;
  /**
   * Fixed at construction from the device capability check; it gates the wallpaper menu items and
   * setWallpaperFromPhoto.
   */
  private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
  private boolean shareEnabled = true;
  private boolean captionsEnabled = true;
  /**
   * Kept as a final field so the same instance registered in onCreate is the one unregistered in
   * onDestroy.
   */
  private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangedReceiver();
  /**
   * True only while a direct WallpaperManager set is in progress; the receiver reads it to decide
   * on the success toast and then clears it.
   */
  private boolean wallpaperPending = false;
  /**
   * Starts from captionsEnabled but is overwritten in onCreate from saved state when there is any.
   */
  private boolean captionsVisible = captionsEnabled;
  /**
   * Obtained in onCreate and handed to every fragment the adapter builds.
   */
  private ImageCache imageCache = null;

  /**
   * Makes sure WRITE_EXTERNAL_STORAGE is granted before a wallpaper export; when already granted
   * it goes straight to setWallpaperFromPhoto for the current page, otherwise the work resumes in
   * onRequestPermissionsResult once the user grants it.
   */
  private void checkStoragePermission()
  {
    this.permissionRequestCode = 2;
    if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
    {
      // True when the user has already denied once, so an explanation dialog must be confirmed
      // before the system prompt appears again.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
      {
        String message = getString(R.string.file_save_permission_request);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
          public final void onClick(DialogInterface dialog, int which)
          {
            // Both dialog buttons share this listener, so only the positive button leads to
            // the permission request. Any other button just closes the dialog.
            if (which != DialogInterface.BUTTON_POSITIVE)
              return;
            ActivityCompat.requestPermissions(Gallery170957_Content.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, Gallery170957_Content.this.permissionRequestCode);
          }
        };
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
        return;
      }
      // Request code 2 is what onRequestPermissionsResult checks for.
      ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 2);
      return;
    }
    setWallpaperFromPhoto(this.viewPager.getCurrentItem());
  }

  /**
   * Copies the asset's bytes into the file, logging and rethrowing any IOException so the caller
   * sees the failure; the streams are closed in the finally block whether or not the copy
   * succeeded.
   */
  private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File file)
    throws IOException
  {
    BufferedInputStream inputStream = null;
    BufferedOutputStream outputStream = null;
    try
    {
      // Writes only count bytes per pass because the final read usually fills only part of the
      // 8192-byte buffer.
      byte[] buffer = new byte[8192];
      inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
      outputStream = new BufferedOutputStream(new FileOutputStream(file));
      while (true)
      {
        int count = inputStream.read(buffer);
        if (count == -1)
          break;
        outputStream.write(buffer, 0, count);
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
      throw e;
    }
    finally
    {
      try
      {
        if (inputStream != null)
          inputStream.close();
        if (outputStream != null)
          outputStream.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
        throw e;
      }
    }
  }

  private Uri exportPhotoToStorage(int position, boolean forWallpaper)
  {
    String assetPath = getPhotoPath(position);
    File targetFile = null;
    if (assetPath != "")
    {
      Uri sourceUri = Uri.parse(assetPath);
      if (sourceUri != null)
      {
        // Example: asset "Gallery170957/gallery_703774_656757_170957/sunset.jpg" gives last
        // segment "sunset.jpg" and extension ".jpg"; for a wallpaper the base name becomes
        // "wallpaper" but the extension is kept, giving "wallpaper.jpg".
        String fileName = sourceUri.getLastPathSegment();
        String extension = fileName.substring(fileName.lastIndexOf("."));
        if (forWallpaper)
        {
          if ((fileName != null) && (!"".equals(fileName)))
          {
            extension = fileName.substring(fileName.lastIndexOf("."));
            fileName = "wallpaper";
          }
          else
          {
            fileName = "wallpaper";
            extension = ".jpg";
          }
        }
        else if ((fileName == null) || ("".equals(fileName)))
        {
          fileName = "image";
          extension = ".jpg";
        }
        File directory;
        // getExternalStoragePublicDirectory exists from API 8; older devices build the same
        // Pictures subfolder path by hand under the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
          directory = new File(Environment.getExternalStoragePublicDirectory("Pictures"), File.separator + "Black Wallpaper");
        else
          directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Wallpaper");
        if (!directory.exists())
          directory.mkdirs();
        String targetPath = directory.getAbsolutePath();
        if (targetPath != null)
          targetPath = uniqueFilePath(targetPath, fileName, extension);
        Uri targetUri;
        if (targetPath != null)
        {
          targetUri = Uri.parse(targetPath);
          if (targetUri != null)
            targetFile = new File(targetUri.getPath());
        }
        else
        {
          targetUri = null;
        }
        if (targetFile != null)
        {
          try
          {
            copyAssetToFile(getResources().getAssets().openFd(assetPath), targetFile);
            // The scan broadcast lets MediaStore index the new file; setWallpaperFromPhoto later
            // looks the file up in MediaStore by this path.
            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", targetUri));
            return targetUri;
          }
          catch (IOException e)
          {
            e.printStackTrace();
            return targetUri;
          }
        }
        return targetUri;
      }
    }
    return null;
  }

  /**
   * Builds a SEND intent of type image/jpeg whose stream is a content URI made of the app's asset
   * provider authority plus the asset-relative path from getPhotoPath, wrapped in a chooser. It
   * returns null when sharing is off or the position has no photo, so that provider must resolve
   * asset paths.
   */
  private Intent createShareIntent(int position)
  {
    if (this.shareEnabled)
    {
      Intent intent;
      if (this.shareEnabled)
      {
        intent = new Intent("android.intent.action.SEND");
        intent.setType("image/jpeg");
        String photoPath = getPhotoPath(position);
        if (photoPath != "")
          intent.putExtra("android.intent.extra.STREAM", Uri.parse("content://com.WellaFen.bullandro.provider.FileAssetProvider/" + photoPath));
        else
          intent = null;
      }
      else
      {
        intent = null;
      }
      if (intent != null)
        return Intent.createChooser(intent, getString(R.string.share_using));
    }
    return null;
  }

  /**
   * Returns the asset path for the photo at position, or the empty string when position is out of
   * range or the array entry is blank; callers compare against the empty string to detect that
   * case. The folder prefix must match the one used in PhotoPagerAdapter.getItem.
   */
  private String getPhotoPath(int position)
  {
    String path = "";
    String[] photoFiles = getResources().getStringArray(R.array.Gallery170957_photo_files);
    if ((position >= 0) && (position < photoFiles.length) && (!"".equals(photoFiles[position])))
      path = "Gallery170957/gallery_703774_656757_170957/" + photoFiles[position];
    return path;
  }

  /**
   * instantiateItem hands back the pager's existing fragment for the position, or builds one
   * through getItem, and also records it in fragmentRefs; the bounds check lets callers pass
   * position + 1 past the last page harmlessly.
   */
  private void refreshFragment(int position, boolean visible, boolean animate)
  {
    if ((position >= 0) && (position < this.pagerAdapter.getCount()))
    {
      PhotoViewerFragment fragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.viewPager, position);
      if (fragment != null)
        fragment.setCaptionVisible(visible, animate);
    }
  }

  /**
   * Has two routes: on pre-Gingerbread platforms without chooser support it streams the asset
   * directly into WallpaperManager, otherwise it exports the photo, finds or creates its
   * MediaStore row and offers an ATTACH_DATA chooser so another app sets the wallpaper.
   */
  private void setWallpaperFromPhoto(int position)
  {
    if (!this.wallpaperEnabled)
      return;
    // Old platforms without the "set as" chooser get the wallpaper set directly
    if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && (!WallpaperHelper.supportsChooser()))
    {
      String photoPath = getPhotoPath(position);
      if (photoPath != "")
      {
        try
        {
          // Set before the stream is applied so the WALLPAPER_CHANGED broadcast finds it and shows
          // the success toast; the catch clears it again and shows a failure toast instead.
          this.wallpaperPending = true;
          InputStream inputStream = getResources().getAssets().open(photoPath);
          WallpaperManager.getInstance(this).setStream(inputStream);
          inputStream.close();
          getActivityTitleForAnalytics();
          return;
        }
        catch (IOException e)
        {
          this.wallpaperPending = false;
          Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          return;
        }
      }
      return;
    }
    if (this.wallpaperEnabled)
    {
      String photoPath = getPhotoPath(position);
      if (photoPath != "")
      {
        // wallpaperEnabled is true on this path, so the exported copy is named "wallpaper" plus
        // the original extension.
        Uri exportedUri = exportPhotoToStorage(position, this.wallpaperEnabled);
        File file = new File(exportedUri.getPath());
        String filePath = file.getAbsolutePath();
        // Looks up the MediaStore row whose _data column equals the exported file's absolute path;
        // the scan broadcast may not have finished yet, so when no row exists but the file does, a
        // row is inserted here instead.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data=? ", new String[] { filePath }, null);
        Uri uri;
        if ((cursor != null) && (cursor.moveToFirst()))
        {
          int id = cursor.getInt(cursor.getColumnIndex("_id"));
          uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        else if (file.exists())
        {
          ContentValues values = new ContentValues();
          values.put("_data", filePath);
          uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        else
        {
          uri = null;
        }
        // The cursor is closed on every branch after the id has been read or the insert made.
        if (cursor != null)
          cursor.close();
        if (uri != null)
        {
          Intent intent = new Intent("android.intent.action.ATTACH_DATA");
          intent.setDataAndType(uri, "image/*");
          intent.putExtra("mimeType", "image/*");
          // These flags grant the receiving app read and write access to the content URI.
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
          chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          getActivityTitleForAnalytics();
          try
          {
            startActivity(chooserIntent);
            return;
          }
          catch (ActivityNotFoundException ex)
          {
            if (WallpaperHelper.hasFallback())
            {
              WallpaperHelper.showFallback(this);
              return;
            }
            try
            {
              String assetPath = getPhotoPath(position);
              if (assetPath != "")
              {
                try
                {
                  this.wallpaperPending = true;
                  InputStream inputStream = getResources().getAssets().open(assetPath);
                  WallpaperManager.getInstance(this).setStream(inputStream);
                  inputStream.close();
                  getActivityTitleForAnalytics();
                  return;
                }
                catch (IOException e)
                {
                  this.wallpaperPending = false;
                  Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                  return;
                }
              }
              return;
            }
            catch (NullPointerException npe)
            {
              return;
            }
          }
        }
      }
    }
  }

  private static String uniqueFilePath(String directory, String baseName, String extension)
  {
    String fileName = baseName + extension;
    File file = new File(directory, fileName);
    // Append a counter to the base name until no file with that name exists
    int i = 0;
    while (file.exists())
    {
      i++;
      fileName = baseName + i + extension;
      file = new File(directory, fileName);
    }
    return "file://" + directory + File.separator + fileName;
  }

  public final void onPageScrollStateChanged(int state)
  {
  }

  /**
   * During a swipe both the page at position and the one to its right are on screen, so both get
   * the current caption state without animation.
   */
  public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
  {
    refreshFragment(position, this.captionsVisible, false);
    refreshFragment(1 + position, this.captionsVisible, false);
  }

  /**
   * Resets the pager's activeView before syncing captions on the newly selected page.
   */
  public final void onPageSelected(int position)
  {
    this.viewPager.activeView = null;
    refreshFragment(position, this.captionsVisible, false);
  }

  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Gallery170957_activity_title);
  }

  protected String getActivityTypeForAnalytics()
  {
    return "Photo";
  }

  /**
   * Swaps the two unpinned detail styles from the base class for their pinned forms; any other
   * style id passes through unchanged.
   */
  protected int getDetailOverridesResId()
  {
    int resId = super.getDetailOverridesResId();
    if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
      return R.style.DetailOverrides_PinnedWithBackgroundImage;
    if (resId == R.style.DetailOverrides_UnpinnedNoImage)
      return R.style.DetailOverrides_PinnedNoImage;
    return resId;
  }

  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }

  public String[] getParentClassNamesArray()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  protected boolean isDetailActivity()
  {
    return true;
  }

  protected boolean isParentReachable()
  {
    return parentReachabilityChecker.isParentReachable(this, "material");
  }

  protected boolean isToolbarEnabled()
  {
    return true;
  }

  public void onBackPressed()
  {
    super.onBackPressed();
  }

  /**
   * Dispatches on the group id set in onCreateContextMenu, since every item there has id 0: group
   * 1 sets the wallpaper through the permission check and group 3 shares. Group 2 is consumed
   * without action, and other groups go to the superclass.
   */
  public boolean onContextItemSelected(MenuItem item)
  {
    int position = this.viewPager.getCurrentItem();
    if (position != -1)
    {
      switch (item.getGroupId())
      {
      case 1:
        if (this.wallpaperEnabled)
          checkStoragePermission();
        break;
      case 2:
        break;
      case 3:
        if (this.shareEnabled)
        {
          Intent intent = createShareIntent(position);
          if (intent != null)
            startActivity(intent);
        }
        break;
      default:
        return super.onContextItemSelected(item);
      }
      return true;
    }
    return super.onContextItemSelected(item);
  }

  /**
   * Caption state and the image cache are set before the adapter is created because getItem reads
   * both when it builds each fragment.
   */
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setToolbarTitle(R.string.Gallery170957_activity_title);
    if (savedInstanceState != null)
      this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    else
      this.captionsVisible = this.captionsEnabled;
    this.imageCache = ImageCache.getInstance(this);
    IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
    // Paired with unregisterReceiver in onDestroy.
    registerReceiver(this.wallpaperChangedReceiver, filter);
    this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    this.viewPager = ((PhotoViewPager)findViewById(R.id.pager));
    // Converts a 16dp gap between pages to pixels; at density 2.0 that is 32 px.
    this.viewPager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, getResources().getDisplayMetrics()));
    this.viewPager.setAdapter(this.pagerAdapter);
    this.viewPager.setOnPageChangeListener(this);
    // Opens at the page given by the "index_position" extra; without it the default -1 leaves the
    // pager on page 0.
    if (this.useIntentIndex)
    {
      Bundle extras = getIntent().getExtras();
      int position = -1;
      if (extras != null)
        position = extras.getInt("index_position", -1);
      if (position != -1)
        this.viewPager.setCurrentItem(position, false);
    }
    // The same ad is loaded again in onDelayedAdLoad.
    AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
  }

  /**
   * Group ids 1 and 3 here must match the cases in onContextItemSelected.
   */
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    if (this.wallpaperEnabled)
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    if (this.shareEnabled)
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
  }

  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
    if (menu != null)
    {
      // Items for disabled features are removed from the inflated menu, while the share item is
      // added in code.
      if (!this.captionsEnabled)
        menu.removeItem(R.id.captions);
      if (!this.wallpaperEnabled)
        menu.removeItem(R.id.set_as_wallpaper);
    }
    if (this.shareEnabled)
    {
      // The share item is added in code rather than from the menu resource, and always shown in
      // the action bar.
      MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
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

  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();
    AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
  }

  public void onDestroy()
  {
    super.onDestroy();
    unregisterReceiver(this.wallpaperChangedReceiver);
  }

  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
    // Flips caption state, animates the change on the current page and applies it without
    // animation to every other live fragment reached through the adapter's weak references. Pages
    // never instantiated or already destroyed give null and are skipped; they pick up the new
    // state when getItem builds them later.
    case R.id.captions:
      this.captionsVisible = (!this.captionsVisible);
      int currentPosition = this.viewPager.getCurrentItem();
      refreshFragment(currentPosition, this.captionsVisible, true);
      int j = 0;
      while (j < this.pagerAdapter.getCount())
      {
        Fragment pageFragment = null;
        WeakReference<Fragment> fragmentRef = this.pagerAdapter.fragmentRefs.get(j);
        if (fragmentRef != null)
          pageFragment = fragmentRef.get();
        PhotoViewerFragment fragment = (PhotoViewerFragment)pageFragment;
        if ((j != currentPosition) && (fragment != null))
          fragment.setCaptionVisible(this.captionsVisible, false);
        j++;
      }
      return true;
    case R.id.share:
      startActivity(createShareIntent(this.viewPager.getCurrentItem()));
      return true;
    // Goes through the same permission check as the context menu before any export.
    case R.id.set_as_wallpaper:
      checkStoragePermission();
      return true;
    default:
      return super.onOptionsItemSelected(item);
    }
  }

  protected void onPause()
  {
    super.onPause();
  }

  /**
   * Only request code 2 is handled here; if the permission is denied or the result is empty,
   * nothing happens.
   */
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    if (requestCode != 2)
    {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      return;
    }
    if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
      setWallpaperFromPhoto(this.viewPager.getCurrentItem());
  }

  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    // Uses the same key and default as onCreate, so the flag matches what onSaveInstanceState
    // stored.
    if (savedInstanceState != null)
      this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    super.onRestoreInstanceState(savedInstanceState);
  }

  protected void onResume()
  {
    super.onResume();
  }

  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    if (outState != null)
      outState.putBoolean("CaptionState", this.captionsVisible);
  }

  protected void onStart()
  {
    super.onStart();
  }

  protected void onStop()
  {
    super.onStop();
  }

  /**
   * The layout must provide R.id.pager as a PhotoViewPager and R.id.contentAdLayout as a
   * LinearLayout, since onCreate casts both.
   */
  protected void setContentView()
  {
    setContentView(R.layout.photo_main);
  }

  /**
   * Reacts to every WALLPAPER_CHANGED broadcast but toasts only when a direct set started here is
   * pending, so wallpaper changes from other sources or from the chooser route give no toast.
   */
  private final class WallpaperChangedReceiver extends BroadcastReceiver
  {
    private WallpaperChangedReceiver()
    {
    }

    public final void onReceive(Context context, Intent intent)
    {
      if (Gallery170957_Content.this.wallpaperPending)
      {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        Gallery170957_Content.this.wallpaperPending = false;
      }
    }
  }

  /**
   * Supplies one PhotoViewerFragment per photo; the state adapter destroys and rebuilds fragments
   * as pages scroll away, so fragmentRefs keeps weak references by position that let the activity
   * reach live fragments without keeping them alive.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
  {
    Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap();

    public PhotoPagerAdapter(FragmentManager fm)
    {
      super(fm);
    }

    public final void destroyItem(ViewGroup container, int position, Object object)
    {
      super.destroyItem(container, position, object);
      // The map entry stays but its reference is cleared, so later lookups for this position see
      // null until the page is instantiated again.
      WeakReference fragmentRef = this.fragmentRefs.get(position);
      if (fragmentRef != null)
        fragmentRef.clear();
    }

    public final int getCount()
    {
      // The count is read from the resource array on every call and matches the array getPhotoPath
      // indexes.
      return Gallery170957_Content.this.getResources().getStringArray(R.array.Gallery170957_photo_files).length;
    }

    /**
     * The titles and captions arrays are indexed by the same position as the files array, so each
     * needs at least as many entries; each new fragment gets the current caption state and the
     * shared image cache.
     */
    public final Fragment getItem(int position)
    {
      Fragment fragment = null;
      Resources resources = Gallery170957_Content.this.getResources();
      if (resources != null)
      {
        String[] files = resources.getStringArray(R.array.Gallery170957_photo_files);
        String[] titles = resources.getStringArray(R.array.Gallery170957_photo_titles);
        String[] captions = resources.getStringArray(R.array.Gallery170957_photo_captions);
        if ((files != null) && (titles != null) && (captions != null))
        {
          String fileName = files[position];
          String title = titles[position];
          String caption = captions[position];
          fragment = PhotoViewerFragment.newInstance("Gallery170957/gallery_703774_656757_170957/" + fileName, title, caption, Gallery170957_Content.this.captionsVisible, Gallery170957_Content.this.imageCache);
        }
      }
      return fragment;
    }

    public final Object instantiateItem(ViewGroup container, int position)
    {
      Object page = super.instantiateItem(container, position);
      if (page != null)
      {
        PhotoViewerFragment fragment = (PhotoViewerFragment)page;
        // Any earlier reference for this position is cleared and replaced, so the map always
        // points at the fragment the pager currently holds.
        WeakReference fragmentRef = this.fragmentRefs.get(position);
        if (fragmentRef != null)
          fragmentRef.clear();
        this.fragmentRefs.put(position, new WeakReference(fragment));
      }
      return page;
    }
  }
}
