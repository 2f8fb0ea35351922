package com.WellaFen.bullandro;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
   * Shared across instances; isParentReachable asks it about this activity with the "material"
   * key.
   */
  private static AndromoActivity.NavigationHelper parentReachabilityChecker = new AndromoActivity.NavigationHelper();
  PhotoPagerAdapter pagerAdapter;
  PhotoViewPager viewPager;
  /**
   * Not read by any method shown here.
   */
  int pendingIndex = -1;
  private int permissionRequestCode;
  private boolean useIntentIndex = true;
  private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
  private boolean shareEnabled = true;
  private boolean captionsEnabled = true;
  private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangedReceiver();
  private boolean wallpaperPending = false;
  private boolean captionsVisible = captionsEnabled;
  private ImageCache imageCache = null;

  /**
   * Sets the wallpaper once the app can write to external storage. If permission is already
   * granted it acts at once. Otherwise it asks, and onRequestPermissionsResult finishes the job.
   */
  private void checkStoragePermission()
  {
    // Request code 2 must match the value onRequestPermissionsResult checks, or the grant is
    // passed to the superclass and ignored here.
    this.permissionRequestCode = 2;
    if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0)
    {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
      {
        String str = getString(R.string.file_save_permission_request);
        DialogInterface.OnClickListener local1 = new DialogInterface.OnClickListener()
        {
          public final void onClick(DialogInterface paramDialogInterface, int paramInt)
          {
            // Both dialog buttons share this listener, so only the positive button (-1) leads to
            // the permission request. Any other button just closes the dialog.
            if (paramInt != -1)
              return;
            ActivityCompat.requestPermissions(Gallery170957_Content.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, Gallery170957_Content.this.permissionRequestCode);
          }
        };
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(str).setPositiveButton(android.R.string.ok, local1).setNegativeButton(android.R.string.cancel, local1).create().show();
        return;
      }
      ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 2);
      return;
    }
    setWallpaperFromPhoto(this.viewPager.getCurrentItem());
  }

  /**
   * Streams the asset into the target file in 8 KB chunks; read() returns -1 at end of stream. The
   * file is overwritten if it exists. IOExceptions are logged and rethrown, and one thrown while
   * closing takes the place of any from the copy.
   */
  private static void copyAssetToFile(AssetFileDescriptor paramAssetFileDescriptor, File paramFile)
    throws IOException
  {
    BufferedInputStream localBufferedInputStream = null;
    BufferedOutputStream localBufferedOutputStream = null;
    try
    {
      byte[] arrayOfByte = new byte[8192];
      localBufferedInputStream = new BufferedInputStream(paramAssetFileDescriptor.createInputStream());
      localBufferedOutputStream = new BufferedOutputStream(new FileOutputStream(paramFile));
      while (true)
      {
        int i = localBufferedInputStream.read(arrayOfByte);
        if (i == -1)
          break;
        localBufferedOutputStream.write(arrayOfByte, 0, i);
      }
    }
    catch (IOException localIOException1)
    {
      localIOException1.printStackTrace();
      throw localIOException1;
    }
    finally
    {
      try
      {
        if (localBufferedInputStream != null)
          localBufferedInputStream.close();
        if (localBufferedOutputStream != null)
          localBufferedOutputStream.close();
      }
      catch (IOException localIOException2)
      {
        localIOException2.printStackTrace();
        throw localIOException2;
      }
    }
  }

  private Uri exportPhotoToStorage(int paramInt, boolean paramBoolean)
  {
    String str1 = getPhotoPath(paramInt);
    File localFile1 = null;
    if (str1 != "")
    {
      Uri localUri1 = Uri.parse(str1);
      if (localUri1 != null)
      {
        String str2 = localUri1.getLastPathSegment();
        String str3 = str2.substring(str2.lastIndexOf("."));
        if (paramBoolean)
        {
          if ((str2 != null) && (!"".equals(str2)))
          {
            str3 = str2.substring(str2.lastIndexOf("."));
            str2 = "wallpaper";
          }
          else
          {
            str2 = "wallpaper";
            str3 = ".jpg";
          }
        }
        else if ((str2 == null) || ("".equals(str2)))
        {
          str2 = "image";
          str3 = ".jpg";
        }
        File localFile2;
        // getExternalStoragePublicDirectory exists only from API 8; older devices build the same
        // path by hand.
        if (Build.VERSION.SDK_INT >= 8)
          localFile2 = new File(Environment.getExternalStoragePublicDirectory("Pictures"), File.separator + "Black Wallpaper");
        else
          localFile2 = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Wallpaper");
        if (!localFile2.exists())
          localFile2.mkdirs();
        String str4 = localFile2.getAbsolutePath();
        if (str4 != null)
          str4 = uniqueFilePath(str4, str2, str3);
        Uri localUri2;
        if (str4 != null)
        {
          localUri2 = Uri.parse(str4);
          if (localUri2 != null)
            localFile1 = new File(localUri2.getPath());
        }
        else
        {
          localUri2 = null;
        }
        if (localFile1 != null)
        {
          try
          {
            copyAssetToFile(getResources().getAssets().openFd(str1), localFile1);
            // The media scanner broadcast makes the new file visible to MediaStore and gallery
            // apps.
            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri2));
            return localUri2;
          }
          catch (IOException localIOException)
          {
            localIOException.printStackTrace();
            return localUri2;
          }
        }
        return localUri2;
      }
    }
    return null;
  }

  /**
   * The share stream is a content URI of the app's FileAssetProvider with the asset path appended,
   * so the receiving app reads it through that provider. Returns null when sharing is off or the
   * index has no photo.
   */
  private Intent createShareIntent(int paramInt)
  {
    if (this.shareEnabled)
    {
      Intent localIntent;
      if (this.shareEnabled)
      {
        localIntent = new Intent("android.intent.action.SEND");
        localIntent.setType("image/jpeg");
        String str = getPhotoPath(paramInt);
        if (str != "")
          localIntent.putExtra("android.intent.extra.STREAM", Uri.parse("content://com.WellaFen.bullandro.provider.FileAssetProvider/" + str));
        else
          localIntent = null;
      }
      else
      {
        localIntent = null;
      }
      if (localIntent != null)
        return Intent.createChooser(localIntent, getString(R.string.share_using));
    }
    return null;
  }

  /**
   * Maps a page index to its asset path under the gallery folder. Out-of-range indices and empty
   * entries give "". PhotoPagerAdapter.getItem builds paths with the same prefix, so the two must
   * change together.
   */
  private String getPhotoPath(int paramInt)
  {
    String str1 = "";
    String[] arrayOfString = getResources().getStringArray(R.array.Gallery170957_photo_files);
    if ((paramInt >= 0) && (paramInt < arrayOfString.length) && (!"".equals(arrayOfString[paramInt])))
      str1 = "Gallery170957/gallery_703774_656757_170957/" + arrayOfString[paramInt];
    return str1;
  }

  /**
   * instantiateItem returns the page's existing fragment if the adapter holds one, otherwise it
   * creates it. Indices outside 0..getCount()-1 are ignored.
   */
  private void refreshFragment(int paramInt, boolean paramBoolean1, boolean paramBoolean2)
  {
    if ((paramInt >= 0) && (paramInt < this.pagerAdapter.getCount()))
    {
      PhotoViewerFragment localPhotoViewerFragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.viewPager, paramInt);
      if (localPhotoViewerFragment != null)
        localPhotoViewerFragment.setCaptionVisible(paramBoolean1, paramBoolean2);
    }
  }

  private void setWallpaperFromPhoto(int paramInt)
  {
    if (!this.wallpaperEnabled)
      return;
    // Old platforms without the "set as" chooser get the wallpaper set directly
    if ((Build.VERSION.SDK_INT < 9) && (!WallpaperHelper.supportsChooser()))
    {
      String str3 = getPhotoPath(paramInt);
      if (str3 != "")
      {
        try
        {
          // Set before setStream so the WALLPAPER_CHANGED receiver knows this activity caused the
          // change and shows the success toast. Failure clears it again.
          this.wallpaperPending = true;
          InputStream localInputStream = getResources().getAssets().open(str3);
          WallpaperManager.getInstance(this).setStream(localInputStream);
          localInputStream.close();
          getActivityTitleForAnalytics();
          return;
        }
        catch (IOException localIOException)
        {
          this.wallpaperPending = false;
          Toast.makeText(this, R.string.failed_to_set_wallpaper, 1).show();
          return;
        }
      }
      return;
    }
    if (this.wallpaperEnabled)
    {
      String str1 = getPhotoPath(paramInt);
      if (str1 != "")
      {
        Uri localUri1 = exportPhotoToStorage(paramInt, this.wallpaperEnabled);
        File localFile = new File(localUri1.getPath());
        String str2 = localFile.getAbsolutePath();
        // The "set as" target needs a MediaStore content URI. An existing row for this file path
        // is reused; otherwise a row is inserted if the file exists. With neither, nothing
        // happens.
        Cursor localCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data=? ", new String[] { str2 }, null);
        Uri localUri;
        if ((localCursor != null) && (localCursor.moveToFirst()))
        {
          int i = localCursor.getInt(localCursor.getColumnIndex("_id"));
          localUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(i));
        }
        else if (localFile.exists())
        {
          ContentValues localContentValues = new ContentValues();
          localContentValues.put("_data", str2);
          localUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, localContentValues);
        }
        else
        {
          localUri = null;
        }
        if (localCursor != null)
          localCursor.close();
        if (localUri != null)
        {
          Intent localIntent1 = new Intent("android.intent.action.ATTACH_DATA");
          localIntent1.setDataAndType(localUri, "image/*");
          localIntent1.putExtra("mimeType", "image/*");
          // Flags 3 grant the receiving app read and write access to the content URI.
          localIntent1.addFlags(3);
          Intent localIntent2 = Intent.createChooser(localIntent1, getString(R.string.set_as_chooser_title));
          localIntent2.addFlags(268435456);
          getActivityTitleForAnalytics();
          try
          {
            startActivity(localIntent2);
            return;
          }
          catch (ActivityNotFoundException localActivityNotFoundException)
          {
            // No app handles ATTACH_DATA. The helper's fallback is tried first, then the asset is
            // written directly as the wallpaper.
            if (WallpaperHelper.hasFallback())
            {
              WallpaperHelper.showFallback(this);
              return;
            }
            try
            {
              String str4 = getPhotoPath(paramInt);
              if (str4 != "")
              {
                try
                {
                  this.wallpaperPending = true;
                  InputStream localInputStream = getResources().getAssets().open(str4);
                  WallpaperManager.getInstance(this).setStream(localInputStream);
                  localInputStream.close();
                  getActivityTitleForAnalytics();
                  return;
                }
                catch (IOException localIOException)
                {
                  this.wallpaperPending = false;
                  Toast.makeText(this, R.string.failed_to_set_wallpaper, 1).show();
                  return;
                }
              }
              return;
            }
            catch (NullPointerException localNullPointerException)
            {
              return;
            }
          }
        }
      }
    }
  }

  private static String uniqueFilePath(String paramString1, String paramString2, String paramString3)
  {
    String str = paramString2 + paramString3;
    File localFile = new File(paramString1, str);
    // Append a counter to the base name until no file with that name exists
    int i = 0;
    while (localFile.exists())
    {
      i++;
      str = paramString2 + i + paramString3;
      localFile = new File(paramString1, str);
    }
    return "file://" + paramString1 + File.separator + str;
  }

  public final void onPageScrollStateChanged(int paramInt)
  {
  }

  /**
   * Keeps the page at the index and the next one in step with captionsVisible. An index past the
   * last page is dropped by refreshFragment's bounds check.
   */
  public final void onPageScrolled(int paramInt, float paramFloat, int paramInt2)
  {
    refreshFragment(paramInt, this.captionsVisible, false);
    refreshFragment(1 + paramInt, this.captionsVisible, false);
  }

  public final void onPageSelected(int paramInt)
  {
    this.viewPager.activeView = null;
    refreshFragment(paramInt, this.captionsVisible, false);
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
   * Swaps the unpinned detail styles for their pinned counterparts. Any other style id is returned
   * unchanged.
   */
  protected int getDetailOverridesResId()
  {
    int i = super.getDetailOverridesResId();
    if (i == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
      return R.style.DetailOverrides_PinnedWithBackgroundImage;
    if (i == R.style.DetailOverrides_UnpinnedNoImage)
      return R.style.DetailOverrides_PinnedNoImage;
    return i;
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

  public boolean onContextItemSelected(MenuItem paramMenuItem)
  {
    int i = this.viewPager.getCurrentItem();
    if (i != -1)
    {
      // Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2
      // is consumed without action.
      switch (paramMenuItem.getGroupId())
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
          Intent localIntent = createShareIntent(i);
          if (localIntent != null)
            startActivity(localIntent);
        }
        break;
      default:
        return super.onContextItemSelected(paramMenuItem);
      }
      return true;
    }
    return super.onContextItemSelected(paramMenuItem);
  }

  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setToolbarTitle(R.string.Gallery170957_activity_title);
    // "CaptionState" is the same key written in onSaveInstanceState and read in
    // onRestoreInstanceState. A missing value means captions are shown.
    if (paramBundle != null)
      this.captionsVisible = paramBundle.getBoolean("CaptionState", true);
    else
      this.captionsVisible = this.captionsEnabled;
    this.imageCache = ImageCache.getInstance(this);
    IntentFilter localIntentFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
    // Paired with unregisterReceiver in onDestroy; keep the two in the same lifecycle methods.
    registerReceiver(this.wallpaperChangedReceiver, localIntentFilter);
    this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    this.viewPager = ((PhotoViewPager)findViewById(R.id.pager));
    // Page margin is 16 dp in pixels, truncated to int; at density 2.0 it is 32 px.
    this.viewPager.setPageMargin((int)TypedValue.applyDimension(1, 16.0F, getResources().getDisplayMetrics()));
    this.viewPager.setAdapter(this.pagerAdapter);
    this.viewPager.setOnPageChangeListener(this);
    // The "index_position" extra chooses the starting page, with -1 meaning none. It is applied
    // after setAdapter so the pager has pages to select.
    if (this.useIntentIndex)
    {
      Bundle localBundle = getIntent().getExtras();
      int i = -1;
      if (localBundle != null)
        i = localBundle.getInt("index_position", -1);
      if (i != -1)
        this.viewPager.setCurrentItem(i, false);
    }
    AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
  }

  public void onCreateContextMenu(ContextMenu paramContextMenu, View paramView, ContextMenu.ContextMenuInfo paramContextMenuInfo)
  {
    super.onCreateContextMenu(paramContextMenu, paramView, paramContextMenuInfo);
    paramContextMenu.setHeaderTitle(R.string.photo_context_menu_title);
    if (this.wallpaperEnabled)
      paramContextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    if (this.shareEnabled)
      paramContextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
  }

  public boolean onCreateOptionsMenu(Menu paramMenu)
  {
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, paramMenu);
    if (paramMenu != null)
    {
      if (!this.captionsEnabled)
        paramMenu.removeItem(R.id.captions);
      if (!this.wallpaperEnabled)
        paramMenu.removeItem(R.id.set_as_wallpaper);
    }
    if (this.shareEnabled)
    {
      // The share item is added in code rather than from the menu resource, and always shown in
      // the action bar (2).
      MenuItem localMenuItem = paramMenu.add(0, R.id.share, 0, R.string.options_menu_share);
      if (localMenuItem != null)
      {
        localMenuItem.setShowAsAction(2);
        if (localMenuItem != null)
        {
          localMenuItem.setShowAsAction(2);
          localMenuItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }
    return super.onCreateOptionsMenu(paramMenu);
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

  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    switch (paramMenuItem.getItemId())
    {
    case R.id.captions:
      // The current page is updated with the second flag true and every other live page with it
      // false. Pages whose weak reference is empty or cleared are skipped and pick up the state
      // from captionsVisible when recreated.
      this.captionsVisible = (!this.captionsVisible);
      int i = this.viewPager.getCurrentItem();
      refreshFragment(i, this.captionsVisible, true);
      int j = 0;
      while (j < this.pagerAdapter.getCount())
      {
        Fragment localFragment = null;
        WeakReference<Fragment> localWeakReference = this.pagerAdapter.fragmentRefs.get(j);
        if (localWeakReference != null)
          localFragment = localWeakReference.get();
        PhotoViewerFragment localPhotoViewerFragment = (PhotoViewerFragment)localFragment;
        if ((j != i) && (localPhotoViewerFragment != null))
          localPhotoViewerFragment.setCaptionVisible(this.captionsVisible, false);
        j++;
      }
      return true;
    case R.id.share:
      startActivity(createShareIntent(this.viewPager.getCurrentItem()));
      return true;
    case R.id.set_as_wallpaper:
      checkStoragePermission();
      return true;
    default:
      return super.onOptionsItemSelected(paramMenuItem);
    }
  }

  protected void onPause()
  {
    super.onPause();
  }

  public void onRequestPermissionsResult(int paramInt, String[] paramArrayOfString, int[] paramArrayOfInt)
  {
    if (paramInt != 2)
    {
      super.onRequestPermissionsResult(paramInt, paramArrayOfString, paramArrayOfInt);
      return;
    }
    // Only a grant of the first requested permission (0) proceeds; a denial or an empty result
    // does nothing.
    if ((paramArrayOfInt.length > 0) && (paramArrayOfInt[0] == 0))
      setWallpaperFromPhoto(this.viewPager.getCurrentItem());
  }

  protected void onRestoreInstanceState(Bundle paramBundle)
  {
    if (paramBundle != null)
      this.captionsVisible = paramBundle.getBoolean("CaptionState", true);
    super.onRestoreInstanceState(paramBundle);
  }

  protected void onResume()
  {
    super.onResume();
  }

  public void onSaveInstanceState(Bundle paramBundle)
  {
    super.onSaveInstanceState(paramBundle);
    if (paramBundle != null)
      paramBundle.putBoolean("CaptionState", this.captionsVisible);
  }

  protected void onStart()
  {
    super.onStart();
  }

  protected void onStop()
  {
    super.onStop();
  }

  protected void setContentView()
  {
    setContentView(R.layout.photo_main);
  }

  /**
   * Shows the success toast only when this activity asked for the change. Clearing the flag keeps
   * later wallpaper changes from showing it again.
   */
  private final class WallpaperChangedReceiver extends BroadcastReceiver
  {
    private WallpaperChangedReceiver()
    {
    }

    public final void onReceive(Context paramContext, Intent paramIntent)
    {
      if (Gallery170957_Content.this.wallpaperPending)
      {
        Toast.makeText(paramContext, R.string.wallpaper_set_successfully, 1).show();
        Gallery170957_Content.this.wallpaperPending = false;
      }
    }
  }

  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
  {
    /**
     * Page index to weak fragment reference, kept so caption toggles can reach live pages without
     * holding fragments the adapter has released.
     */
    Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap();

    public PhotoPagerAdapter(FragmentManager paramFragmentManager)
    {
      super(paramFragmentManager);
    }

    public final void destroyItem(ViewGroup paramViewGroup, int paramInt, Object paramObject)
    {
      super.destroyItem(paramViewGroup, paramInt, paramObject);
      WeakReference localWeakReference = (WeakReference)this.fragmentRefs.get(Integer.valueOf(paramInt));
      if (localWeakReference != null)
        localWeakReference.clear();
    }

    public final int getCount()
    {
      // The page count is the length of the photo file array. getItem also indexes the title and
      // caption arrays by position, so they must be at least as long.
      return Gallery170957_Content.this.getResources().getStringArray(R.array.Gallery170957_photo_files).length;
    }

    public final Fragment getItem(int paramInt)
    {
      Fragment localObject = null;
      Resources localResources = Gallery170957_Content.this.getResources();
      if (localResources != null)
      {
        String[] arrayOfString1 = localResources.getStringArray(R.array.Gallery170957_photo_files);
        String[] arrayOfString2 = localResources.getStringArray(R.array.Gallery170957_photo_titles);
        String[] arrayOfString3 = localResources.getStringArray(R.array.Gallery170957_photo_captions);
        if ((arrayOfString1 != null) && (arrayOfString2 != null) && (arrayOfString3 != null))
        {
          String str1 = arrayOfString1[paramInt];
          String str2 = arrayOfString2[paramInt];
          String str3 = arrayOfString3[paramInt];
          localObject = PhotoViewerFragment.newInstance("Gallery170957/gallery_703774_656757_170957/" + str1, str2, str3, Gallery170957_Content.this.captionsVisible, Gallery170957_Content.this.imageCache);
        }
      }
      return localObject;
    }

    public final Object instantiateItem(ViewGroup paramViewGroup, int paramInt)
    {
      Object localObject = super.instantiateItem(paramViewGroup, paramInt);
      if (localObject != null)
      {
        PhotoViewerFragment localPhotoViewerFragment = (PhotoViewerFragment)localObject;
        WeakReference localWeakReference = (WeakReference)this.fragmentRefs.get(Integer.valueOf(paramInt));
        if (localWeakReference != null)
          localWeakReference.clear();
        // Any older reference for this position is cleared before the new fragment is recorded, so
        // the map holds at most one live entry per page.
        this.fragmentRefs.put(Integer.valueOf(paramInt), new WeakReference(localPhotoViewerFragment));
      }
      return localObject;
    }
  }
}
