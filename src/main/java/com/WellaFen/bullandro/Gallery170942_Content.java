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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Allows the user to view the picture they select at full-screen resolution.
 */
public class Gallery170942_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
  // Key under which the caption visibility is kept across activity re-creation.
  private static final String KEY_INDEX_CAPTIONS = "CaptionState";
  // Codes to identify permission requests.
  private static final int REQUEST_WRITE_STORAGE = 2;

  // A shared NavigationHelper used to determine whether the parent is reachable.
  private static AndromoActivity.NavigationHelper navigationHelper =
      new AndromoActivity.NavigationHelper();
  PhotoPagerAdapter adapter;
  PhotoViewPager pager;
  int selectedIndex = -1;

  private int pendingRequestCode;
  // Used to get the selected index from the intent.
  private boolean useIntentIndex = true;

  // Feature toggles for this gallery.
  private boolean wallpaperAllowed = !DeviceCapabilities.isWallpaperUnsupported();
  private boolean shareEnabled = true;
  private boolean captionsEnabled = true;

  // The receiver that will be notified when the wallpaper is changed.
  private final BroadcastReceiver wallpaperReceiver = new
      WallpaperChangeReceiver();
  // Boolean indicating whether the wallpaper is pending or not.
  private boolean wallpaperPending = false;
  // Boolean toggled to show/hide photo captions.
  private boolean captionState = captionsEnabled;
  // Image cache handed to the photo fragments.
  private ImageCache imageCache = null;


  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // Keep the captions of the visible pages in sync while scrolling.
    updateFragment(position, captionState, false);
    updateFragment(position + 1, captionState, false);
  }

  @Override
  public void onPageSelected(int position) {
    // Clear the pager's pending state.
    this.pager.activeView = null;
    // Make sure the currently selected fragment is shown.
    updateFragment(position, captionState, false);
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery170942_activity_title);
  }

  /**
   * Return the page type for analytics tracking.
   */
  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo";
  }

  @Override
  protected int getDetailOverridesResId() {
    int overridesId = super.getDetailOverridesResId();

    // Switch between the unpinned variants of these themes and their pinned versions.
    if (overridesId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
      overridesId = R.style.DetailOverrides_PinnedWithBackgroundImage;
    } else if (overridesId == R.style.DetailOverrides_UnpinnedNoImage) {
      overridesId = R.style.DetailOverrides_PinnedNoImage;
    }

    return overridesId;
  }

  /**
   * Get whether custom window color handling is necessary.
   */
  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  /**
   * Provide a list of this activity's parent activities.
   */
  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  /**
   * Return whether the current activity is an internal detail activity.
   */
  @Override
  protected boolean isDetailActivity() {
    return true;
  }

  /**
   * Return whether the parent back-navigation affordance should be shown.
   */
  @Override
  protected boolean isParentReachable() {
    return navigationHelper.isParentReachable(this, "material");
  }

  /**
   * @inheritDoc
   */
  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * Handle context menu clicks.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    int position = this.pager.getCurrentItem();
    // Menu group ids match those given in onCreateContextMenu: 1 for wallpaper and 3 for share;
    // group 2 is consumed without any action.
    if (position != -1) {
      int itemGroupId = item.getGroupId();
      boolean requestSuccess = false;
      switch (itemGroupId) {
        case 1:
          if (wallpaperAllowed) {
            requestWallpaperPermission();
          }
          requestSuccess = true;
          break;
        case 2:
          requestSuccess = true;
          break;
        case 3:
          if (shareEnabled) {
            // Start the share chooser for the current photo.
            Intent shareIntent = shareIntent(position);
            if (shareIntent != null) {
              startActivity(shareIntent);
            }
          }
          requestSuccess = true;
          break;
      }
      if (requestSuccess) {
        return true;
      }
    }
    return super.onContextItemSelected(item);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarTitle(R.string.Gallery170942_activity_title);

    // The saved state wins over the default; when restored from a bundle without the key, captions
    // default to visible.
    captionState = savedInstanceState != null ? savedInstanceState.getBoolean(KEY_INDEX_CAPTIONS, true) : captionsEnabled;

    this.imageCache = ImageCache.getInstance(this);

    // Start listening for the intent indicating a successful wallpaper update.
    IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Registered in onCreate and paired with the unregister call in onDestroy, so the receiver
    // lives as long as the activity.
    registerReceiver(wallpaperReceiver, wallpaperFilter);

    // Set up the pager adapter.
    this.adapter = new PhotoPagerAdapter(getSupportFragmentManager());

    // Setup ViewPager.
    this.pager = (PhotoViewPager) findViewById(R.id.pager);
    // A 16dp gap between pages, converted to pixels for the current screen density; on a 2.0
    // density display this is 32 px.
    int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
    this.pager.setPageMargin(pageMargin);
    this.pager.setAdapter(this.adapter);
    this.pager.setOnPageChangeListener(this);

    // The pager starts at the page given by the "index_position" extra; -1 or a missing extra
    // keeps the adapter's first page.
    if (this.useIntentIndex) {
      int selectedIndex = -1;
      Bundle extras = getIntent().getExtras();
      if (extras != null) {
        selectedIndex = extras.getInt("index_position", -1);
      }
      if (selectedIndex != -1) {
        this.pager.setCurrentItem(selectedIndex, false);
      }
    }

    // Load ads into the content layout.
    LinearLayout adContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
    AdLoader.loadAd(this, adContainer, AdConfig.CONTENT);
  }

  /**
   * Populate the context menu.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v,
                                  ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    if (wallpaperAllowed) {
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    }
    if (shareEnabled) {
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

    // Remove unavailable menu items.
    if (menu != null) {
      if (!captionsEnabled) {
        menu.removeItem(R.id.captions);
      }
      if (!wallpaperAllowed) {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }

    if (shareEnabled) {
      // Add the share item.
      MenuItem shareItem = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
      if (shareItem != null) {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (shareItem != null) {
          shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }

    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Called after a delay; loads the ad content into the layout.
   */
  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();

    // Load ads into the content layout.
    LinearLayout adContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
    AdLoader.loadAd(this, adContainer, AdConfig.CONTENT);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Stop listening for the intent indicating a successful wallpaper update.
    unregisterReceiver(this.wallpaperReceiver);
  }

  /**
   * Handles various menu selections.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    switch (id) {
      case R.id.set_as_wallpaper:
        requestWallpaperPermission();
        return true;
      case R.id.captions:
        this.captionState = !this.captionState;
        int index = this.pager.getCurrentItem();
        updateFragment(index, this.captionState, true);
        // Toggle other fragments to match this state - on page-scroll, the next and previous fragments will arrive out of sync otherwise.
        final int count = this.adapter.getCount();
        for (int i = 0; i < count; i++) {
          // fragmentRefs is keyed by page position and holds only weak references, so an entry can
          // be missing or already cleared.
          WeakReference<Fragment> itemRef = this.adapter.fragmentRefs.get(i);
          Fragment fragmentItem = itemRef != null ? itemRef.get() : null;
          PhotoViewerFragment fragment = (PhotoViewerFragment) fragmentItem;
          if (i != index && fragment != null) {
            fragment.setCaptionVisible(this.captionState, false);
          }
        }
        return true;
      case R.id.share:
        // shareIntent returns null when sharing is disabled or the asset path is empty.
        Intent shareIntent = shareIntent(this.pager.getCurrentItem());
        if (shareIntent != null) startActivity(shareIntent);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  /**
   * Callback received when a permissions request has been completed.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String[] permissions, int[] grantResults) {

    switch (requestCode) {
      case REQUEST_WRITE_STORAGE:
        // Request for permission.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // Permission has been granted. Set the current photo as wallpaper.
          setAsWallpaper(this.pager.getCurrentItem());
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      // Mirrors the restore in onCreate so the caption state also survives when the activity is
      // restored without being re-created.
      this.captionState = savedInstanceState.getBoolean(KEY_INDEX_CAPTIONS, true);
    }
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    // Save the caption visibility so it is restored with the activity.
    if (savedInstanceState != null) {
      savedInstanceState.putBoolean(KEY_INDEX_CAPTIONS, this.captionState);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  /**
   * Set the content view of this activity.
   */
  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_main);
  }

  /**
   * Updates a fragment at a given index.
   *
   * @param index   To update.
   * @param visible Whether the caption view should be shown.
   * @param animate Whether the change should be animated.
   */
  private void updateFragment(int index, boolean visible, boolean animate) {
    // Indexes outside 0..count-1 are ignored; a onPageScrolled passes position + 1, which is past
    // the end on the last page.
    if (index >= 0 && index < this.adapter.getCount()) {
      // instantiateItem returns the existing fragment for a page that is already attached and
      // creates one only if it is missing, so this can build a fragment off screen.
      PhotoViewerFragment fragment = (PhotoViewerFragment) this.adapter.instantiateItem(this.pager, index);
      if (fragment != null) {
        fragment.setCaptionVisible(visible, animate);
      }
    }
  }

  /**
   * Stream asset from input to output
   *
   * @param input  Source AssetFileDescriptor
   * @param output Destination file to write into
   * @throws IOException On any error while reading, writing or closing the streams
   */
  private static void copyStream(AssetFileDescriptor input, File output)
      throws IOException {
    InputStream in = null;
    OutputStream out = null;
    int bufferSize = 8192;

    try {
      byte[] buffer = new byte[bufferSize];
      in = new BufferedInputStream(input.createInputStream());
      out = new BufferedOutputStream(new FileOutputStream(output));

      // Copy in to out
      int len;
      // Copies in 8192-byte chunks until read returns -1 at end of stream.
      while ((len = in.read(buffer)) != -1) {
        out.write(buffer, 0, len);
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      // Always make sure to close all streams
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

  private Uri copyToPictures(int index, boolean isWallpaper) {
    String photoPath = getAssetPath(index);

    if (!photoPath.equals("")) {
      Uri sourceUrl = Uri.parse(photoPath);

      if (sourceUrl != null) {
        File output = null;
        String uniqueName = null;
        String baseName = null;
        String extension = null;
        String fileName = sourceUrl.getLastPathSegment();
        // A name without a dot has no extension; fileName is also used here before its null
        // check below.
        int dot = fileName.lastIndexOf(".");
        extension = dot < 0 ? "" : fileName.substring(dot);

        // A wallpaper copy is always named "wallpaper" plus the source extension, so repeated
        // saves become wallpaper.jpg, wallpaper1.jpg and so on, through uniqueFileUri.
        if (isWallpaper) {
          if (fileName != null && !"".equals(fileName)) {
            dot = fileName.lastIndexOf(".");
            extension = dot < 0 ? "" : fileName.substring(dot);
          } else {
            extension = ".jpg";
          }

          baseName = "wallpaper";
        } else {
          if (fileName != null && !"".equals(fileName)) {
            baseName = fileName;
          } else {
            baseName = "image";
            extension = ".jpg";
          }
        }

        File sdCard = null;
        // On Froyo and later the public Pictures directory is asked for; before that the same
        // folder is built by hand under the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          sdCard = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Black Wallpaper");
        } else {
          sdCard = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Wallpaper");
        }

        if (!sdCard.exists()) {
          // A mkdirs failure is not detected here; it shows later as an IOException when the
          // output stream is opened, and the outputUri is still returned.
          sdCard.mkdirs();
        }

        String path = sdCard.getAbsolutePath();
        if (path != null) {
          uniqueName = uniqueFileUri(path, baseName, extension);
        }

        Uri outputUri = null;
        if (uniqueName != null) {
          outputUri = Uri.parse(uniqueName);

          if (outputUri != null) {
            output = new File(outputUri.getPath());
          }
        }

        if (output != null) {
          try {
            AssetFileDescriptor wallpaper = getResources().getAssets().openFd(photoPath);

            copyStream(wallpaper, output);

            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                               outputUri);
            // Asks the media scanner to index the new file so it appears in galleries and can
            // later be found through MediaStore.
            this.sendBroadcast(scanFileIntent);

            return outputUri;
          } catch (IOException e) {
            e.printStackTrace();
          }
        }

        // On a copy failure the Uri of the file that was meant to be written is still returned, so
        // callers get a Uri even though the file may be missing or incomplete.
        return outputUri;
      }
    }

    return null;
  }

  /**
   * Gets a unique file name for a given base / extension, using the form "path/base.ext" for the first file and adding 1, 2, 3, etc. as a suffix for subsequent files.
   * <p/>
   * Where non-zero values are added, the path will appear as "path/base1.ext", "path/base2.ext", etc."
   */
  private static String uniqueFileUri(String path, String base, String ext) {
    String displayName = base + ext;
    File file = new File(path, displayName);
    int suffix = 0;
    // Probes names in order until one is free: with photo.jpg and photo1.jpg present, photo2.jpg
    // is returned. The check and the later write are separate steps, so two saves at the same
    // moment can pick the same name.
    while (file.exists()) {
      suffix++;
      displayName = base + suffix + ext;
      file = new File(path, displayName);
    }
    return "file://" + path + File.separator + displayName;
  }

  /**
   * Helper to request the WRITE_EXTERNAL_STORAGE permission.
   */
  private void requestWallpaperPermission() {
    this.pendingRequestCode = REQUEST_WRITE_STORAGE;

    // Check if the storage permission is already available.
    if (ContextCompat.checkSelfPermission(this,
                                          Manifest.permission.WRITE_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {
      // WRITE_EXTERNAL_STORAGE permission has not been granted.

      if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                                              Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        String dialogText = getString(R.string.file_save_permission_request);
        DialogInterface.OnClickListener onPositiveClick = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
              ActivityCompat.requestPermissions(Gallery170942_Content.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
            }
          }
        };
        new android.support.v7.app.AlertDialog.Builder(this)
            .setMessage(dialogText)
            .setPositiveButton(android.R.string.ok, onPositiveClick)
            .setNegativeButton(android.R.string.cancel, onPositiveClick)
            .create()
            .show();
      } else {
        // Storage permission has not been granted yet. Request it directly.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                          REQUEST_WRITE_STORAGE);
      }
    } else {
      setAsWallpaper(this.pager.getCurrentItem());
    }
  }

  /**
   * Return the asset path of the photo at the given index.
   */
  private String getAssetPath(int index) {
    Resources resources = getResources();
    final String[] photos = resources.getStringArray(R.array.Gallery170942_photo_files);
    // An out-of-range index or an empty entry in the photo array yields "", which every caller
    // treats as no photo.
    if (index >= 0 && index < photos.length && !photos[index].equals("")) {
      return "Gallery170942/gallery_703774_656757_170942/" + photos[index];
    } else {
      return "";
    }
  }

  /**
   * @return A chooser {@link Intent} for sharing the photo at the given index as a stream extra.
   */
  private Intent shareIntent(int index) {
    if (this.shareEnabled) {
      Intent intent = null;
      if (this.shareEnabled) {
        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        String photoPath = getAssetPath(index);
        // The stream Uri points at the app's asset provider under the same relative asset path, so
        // the photo is shared without copying it to storage.
        if (!photoPath.equals("")) {
          intent.putExtra(Intent.EXTRA_STREAM,
                          Uri.parse("content://com.WellaFen.bullandro.provider.FileAssetProvider/" + photoPath));
        } else {
          intent = null;
        }
      }

      if (intent != null) {
        intent = Intent.createChooser(intent, getString(R.string.share_using));
      }
      return intent;
    }
    return null;
  }

  /**
   * Set the currently-selected photo as the wallpaper image.
   */
  private void setAsWallpaper(int index) {
    if (this.wallpaperAllowed) {
      // The direct stream path runs only below Gingerbread and when no chooser is required; it
      // returns afterwards even if the asset path is empty.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsChooser()) {
        // Using methods available in all api versions.
        String photoPath = getAssetPath(index);
        if (!photoPath.equals("")) {
          try {
            // Set before setStream so the ACTION_WALLPAPER_CHANGED broadcast that follows a
            // successful change shows the success toast; reset on failure so a later change from
            // elsewhere shows no toast.
            this.wallpaperPending = true;
            InputStream wallpaperStream = getResources().getAssets().open(photoPath);
            WallpaperManager.getInstance(this).setStream(wallpaperStream);
            wallpaperStream.close();
            getActivityTitleForAnalytics();
          } catch (IOException e) {
            this.wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper,
                           Toast.LENGTH_LONG).show();
          }
        }

        return;
      }

      if (this.wallpaperAllowed) {
        String photoPath = getAssetPath(index);
        if (!photoPath.equals("")) {
          // copyToPictures returns null when the asset path is empty or the output name cannot be
          // built; imageUri is dereferenced on the next line without a check.
          Uri imageUri = copyToPictures(index, this.wallpaperAllowed);
          File output = new File(imageUri.getPath());
          String pathStr = output.getAbsolutePath();
          String[] projection = new String[]{MediaStore.Images.ImageColumns._ID};
          // The copied file is looked up in MediaStore by its absolute path so the chooser gets a
          // content Uri; if the media scanner has not indexed it yet, a new row is inserted
          // instead.
          Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{pathStr}, null);
          if (cursor != null && cursor.moveToFirst()) {
            int idColIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
            int rowId = cursor.getInt(idColIndex);

            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(rowId));
          } else if (output.exists()) {
            // Register a new file.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, pathStr);
            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
          } else {
            // The file does not exist.
            imageUri = null;
          }

          if (cursor != null) cursor.close();
          if (imageUri != null) {
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.setDataAndType(imageUri, "image/*");
            intent.putExtra("mimeType", "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
            // NEW_TASK is added to the chooser intent, not the inner ATTACH_DATA intent, so it
            // applies only to the chooser activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivityTitleForAnalytics();
            try {
              startActivity(intent);
              return;
            } catch (ActivityNotFoundException e) {
              // Reached only when no activity handles the chooser; the stream-based
              // WallpaperManager path is used then, and wallpaperPending lets the receiver show
              // the success toast.
              if (WallpaperHelper.hasFallback()) {
                WallpaperHelper.showFallback(this);
              } else {
                // Using methods available in all api versions.
                try {
                  if (!photoPath.equals("")) {
                    try {
                      this.wallpaperPending = true;
                      InputStream wallpaperStream = getResources().getAssets().open(photoPath);
                      WallpaperManager.getInstance(this).setStream(wallpaperStream);
                      wallpaperStream.close();
                      getActivityTitleForAnalytics();
                    } catch (IOException e2) {
                      this.wallpaperPending = false;
                      Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                     Toast.LENGTH_LONG).show();
                    }
                  }
                } catch (NullPointerException e3) {
                  // Ignored.
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Called when the wallpaper image changes.
   */
  private final class WallpaperChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Provide a small message that informs the user of success.
      if (Gallery170942_Content.this.wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        Gallery170942_Content.this.wallpaperPending = false;
      }
    }
  }

  /**
   * Adapter class for maintaining the list of photo viewer fragments in this activity.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    Map<Integer, WeakReference<Fragment>> fragmentRefs;

    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
      // Created once per adapter; entries are replaced as fragments are instantiated and cleared
      // as they are destroyed, not removed.
      this.fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
      WeakReference<Fragment> fragmentRef = this.fragmentRefs.get(position);
      if (fragmentRef != null) {
        // Only the reference is cleared; the map keeps the key, so lookups return a reference
        // whose get() is null.
        fragmentRef.clear();
      }
    }

    @Override
    public int getCount() {
      Resources resources = getResources();
      // The page count is read from the resource array on every call, so titles and captions must
      // have at least as many entries or getItem throws.
      final String[] photos = resources.getStringArray(R.array.Gallery170942_photo_files);
      return photos.length;
    }

    @Override
    public Fragment getItem(int position) {
      Resources res = getResources();
      if (res != null) {
        final String[] photos = res.getStringArray(R.array.Gallery170942_photo_files);
        final String[] userVisibleTitles = res.getStringArray (
            R.array.Gallery170942_photo_titles);
        final String[] photoCaptions = res.getStringArray(R.array.Gallery170942_photo_captions);

        if (photos != null &&
            userVisibleTitles != null &&
            photoCaptions != null) {
          // The asset prefix must match the one in getAssetPath so the fragment loads the same
          // file that is shared or set as wallpaper.
          String photoPath = "Gallery170942/gallery_703774_656757_170942/" + photos[position];
          final String title = userVisibleTitles[position];
          final String caption = photoCaptions[position];
          // New fragments take the current caption state, so pages built after a toggle match the
          // visible one.
          return PhotoViewerFragment.newInstance(photoPath, title, caption,
                                               Gallery170942_Content.this.captionState,
                                               Gallery170942_Content.this.imageCache);
        }
      }
      return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      Object obj = super.instantiateItem(container, position);
      if (obj != null) {
        PhotoViewerFragment frag = (PhotoViewerFragment) obj;
        WeakReference<Fragment> fragmentRef = this.fragmentRefs.get(position);
        if (fragmentRef != null) {
          fragmentRef.clear();
        }
        // The previous reference for this position is cleared first, so the map only points at the
        // fragment now attached there.
        this.fragmentRefs.put(position, new WeakReference<Fragment>(frag));
      }
      return obj;
    }
  }
}
