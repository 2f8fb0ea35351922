/*
 * Shows a swipeable gallery of photos that ship as app assets, with one pager fragment per photo,
 * and lets the user toggle captions, share the current photo, or set it as wallpaper. Filenames,
 * titles and captions come from three parallel string-array resources indexed by pager position.
 * The adapter keeps weak references to the fragments it creates so the activity can push the
 * shared caption-visibility flag to them, and that flag survives recreation under the
 * "CaptionState" key. Setting a wallpaper first checks storage-write permission, then copies the
 * asset into a public Pictures folder, registers it with MediaStore and offers a "set as" chooser,
 * or falls back to WallpaperManager. A receiver registered in onCreate and unregistered in
 * onDestroy turns the system's wallpaper-changed broadcast into a success toast.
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
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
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

public class Gallery170950_Content extends AndromoActivity implements ViewPager.OnPageChangeListener
{
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager viewPager;
	int lastPosition = -1;
	/**
	 * When true, onCreate opens the pager at the "index_position" intent extra instead of the
	 * first photo.
	 */
	private boolean useIntentIndex = true;
	/**
	 * False on devices that DeviceCapabilities reports as lacking wallpaper support; gates the
	 * menu entries and setAsWallpaper.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
	private boolean shareEnabled = true;

	private boolean captionsAvailable = true;
	/**
	 * Static, so one helper is shared by every instance of this activity; used only by
	 * isParentReachable.
	 */
	private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
	/**
	 * Must stay paired: registered in onCreate, unregistered in onDestroy.
	 */
	private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangeReceiver();
	/**
	 * Set just before this activity calls WallpaperManager.setStream, so the receiver toasts only
	 * for changes this activity started; cleared by the receiver or when setStream fails.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Activity-wide caption state; onCreate overwrites it from saved state, and getItem passes it
	 * to each new fragment.
	 */
	private boolean captionsVisible = captionsAvailable;
	private ImageCache imageCache = null;
	/**
	 * Set to 2 by checkPermissionAndSave; onRequestPermissionsResult matches on that same value.
	 */
	private int permissionRequestCode;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery170950_activity_title);
		// On recreation the saved flag wins, defaulting to visible when the key is absent; on
		// first launch captions start visible only when they are available.
		captionsVisible = (savedInstanceState != null) ?
				savedInstanceState.getBoolean("CaptionState", true) :
				captionsAvailable;
		// One cache instance is handed to every fragment that getItem creates.
		imageCache = ImageCache.getInstance(this);

		// Register receiver for wallpaper change.
		final IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		this.registerReceiver(wallpaperChangedReceiver, wallpaperChangedFilter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		viewPager = (PhotoViewPager) findViewById(R.id.pager);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Converts 16 dp to pixels for the gap between pages; at a density of 2.0 this gives 32
		// px.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics);
		viewPager.setPageMargin(px);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);

		if (useIntentIndex)
		{
			Bundle bundle = getIntent().getExtras();
			int index = -1;
			if (bundle != null)
			{
				index = bundle.getInt("index_position", -1);
			}
			// -1 means no extra was supplied; smoothScroll is false so the pager jumps to the
			// photo instead of animating through earlier pages.
			if (index != -1)
			{
				viewPager.setCurrentItem(index, false);
			}
		}
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	/**
	 * During a drag both the page at position and the next one are on screen, so both get the
	 * current caption state; refreshFragmentCaptions ignores position + 1 past the last page.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		refreshFragmentCaptions(position, captionsVisible, false);
		refreshFragmentCaptions(position + 1, captionsVisible, false);
	}

	@Override
	public void onPageSelected(int position)
	{
		viewPager.activeView = null;
		refreshFragmentCaptions(position, captionsVisible, false);
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery170950_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}

	/**
	 * Swaps the unpinned detail styles for their pinned counterparts; any other style id passes
	 * through unchanged.
	 */
	@Override
	protected int getDetailOverridesResId()
	{
		int resId = super.getDetailOverridesResId();
		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
		{
			resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (resId == R.style.DetailOverrides_UnpinnedNoImage)
		{
			resId = R.style.DetailOverrides_PinnedNoImage;
		}
		return resId;
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}

	/**
	 * Loads the content ad into the same layout as onCreate when the base activity triggers a
	 * delayed load.
	 */
	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	protected boolean isParentReachable()
	{
		return navigationHelper.isParentReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	/**
	 * Items are told apart by group id (1 wallpaper, 3 share); every item id is 0, so
	 * onContextItemSelected switches on getGroupId.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled)
		{
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled)
		{
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	/**
	 * Groups 1 to 3 are always consumed, even when the matching feature is disabled; group 2 has
	 * no action; anything else goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int position = viewPager.getCurrentItem();
		if (position == -1)
		{
			return super.onContextItemSelected(item);
		}
		switch (item.getGroupId())
		{
			case 1:
				if (wallpaperEnabled)
				{
					checkPermissionAndSave();
				}
				return true;

			case 2:
				return true;

			case 3:
				if (shareEnabled)
				{
					Intent intent = createShareIntent(position);
					if (intent != null)
					{
						startActivity(intent);
					}
					return true;
				}
				return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * The inflated menu holds captions and wallpaper items that are removed when unavailable; the
	 * share item is added here in code and kept on the toolbar with an icon.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null)
		{
			if (!captionsAvailable)
			{
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled)
			{
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (shareEnabled)
		{
			MenuItem mi = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (mi != null)
			{
				mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (mi != null)
				{
					mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					mi.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// The focused fragment animates its change; the loop then sets every other live
			// fragment without animation, skipping positions whose weak reference is missing or
			// already collected. Fragments created later pick up the flag through getItem.
			case R.id.captions:
				captionsVisible = !captionsVisible;
				int current = viewPager.getCurrentItem();
				refreshFragmentCaptions(current, captionsVisible, true);
				// Set unfocused fragments all to have the same caption visibility as the focused fragment.
				for (int i = 0; i < pagerAdapter.getCount(); ++i)
				{
					Fragment fragment = null;
					WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
					if (ref != null)
					{
						fragment = ref.get();
					}
					PhotoViewerFragment frag = (PhotoViewerFragment) fragment;
					if (i != current && frag != null)
					{
						frag.setCaptionVisible(captionsVisible, false);
					}
				}
				return true;

			case R.id.share:
				Intent intent = createShareIntent(viewPager.getCurrentItem());
				startActivity(intent);
				return true;

			case R.id.set_as_wallpaper:
				checkPermissionAndSave();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	/**
	 * Reads the caption flag again before the superclass restores view state, matching what
	 * onSaveInstanceState wrote.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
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
		if (outState != null)
		{
			outState.putBoolean("CaptionState", captionsVisible);
		}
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

	/**
	 * Unregisters the receiver registered in onCreate; unregistering a receiver that is not
	 * registered throws, so the two calls must stay paired.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		this.unregisterReceiver(wallpaperChangedReceiver);
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.photo_main);
	}

	/**
	 * Out-of-range positions, such as position + 1 on the last page, are ignored.
	 * FragmentStatePagerAdapter.instantiateItem returns the fragment already held for that
	 * position, or creates one through getItem.
	 */
	private void refreshFragmentCaptions(int position, boolean visible, boolean animate)
	{
		if (position < 0 || position >= pagerAdapter.getCount())
		{
			return;
		}
		PhotoViewerFragment frag = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
		if (frag != null)
		{
			frag.setCaptionVisible(visible, animate);
		}
	}

	/**
	 * Granted: export and set wallpaper at once. Previously denied: explain with a dialog whose OK
	 * button requests the permission. Otherwise: request directly. A grant then arrives in
	 * onRequestPermissionsResult with code 2.
	 */
	private void checkPermissionAndSave()
	{
		permissionRequestCode = 2;
		if (ContextCompat.checkSelfPermission(Gallery170950_Content.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery170950_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								break;
							default:
								break;
						}
					}
				};
				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
				builder.setMessage(message).setPositiveButton(android.R.string.ok, dialogClickListener)
						.setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
			}
			else
			{
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
			}
		}
		else
		{
			setAsWallpaper(viewPager.getCurrentItem());
		}
	}

	/**
	 * On a grant the wallpaper is taken from the page showing now, which may differ from the page
	 * shown when the request began if the user swiped meanwhile. A denial or a cancelled request,
	 * which gives empty arrays, does nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		switch (requestCode)
		{
			case 2:
			{
				// If request is cancelled, the result arrays are empty.
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				{
					setAsWallpaper(viewPager.getCurrentItem());
				}
				break;
			}
			default:
			{
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	/**
	 * Page count is the length of the filenames array; getItem reads titles and captions at the
	 * same index, so those arrays must be at least as long.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Keyed by pager position; weak references let the activity reach live fragments without
		 * keeping destroyed ones in memory.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public int getCount()
		{
			return getResources().getStringArray(R.array.Gallery170950_photo_files).length;
		}

		@Override
		public Fragment getItem(int position)
		{
			Resources res = getResources();
			if (res != null)
			{
				String[] photoFilenames =
						res.getStringArray(R.array.Gallery170950_photo_files);
				String[] photoTitles =
						res.getStringArray(R.array.Gallery170950_photo_titles);
				String[] photoCaptions =
						res.getStringArray(R.array.Gallery170950_photo_captions);
				if (photoFilenames != null && photoTitles != null && photoCaptions != null)
				{
					// Asset path is the fixed gallery folder plus the filename, e.g. "a.jpg"
					// becomes "Gallery170950/gallery_703774_656757_170950/a.jpg", the same form
					// getPhotoPath builds.
					String path = "Gallery170950/gallery_703774_656757_170950/" + photoFilenames[position];
					return PhotoViewerFragment.newInstance(path, photoTitles[position], photoCaptions[position], captionsVisible, imageCache);
				}
			}
			return null;
		}

		/**
		 * Each call replaces the stored reference for the position, clearing the old one first, so
		 * the map tracks the fragment the pager currently holds.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// instantiateItem returns the fragment here, cast accordingly
			Object item = super.instantiateItem(container, position);
			if (item != null)
			{
				PhotoViewerFragment frag = (PhotoViewerFragment) item;
				WeakReference<Fragment> ref = fragmentRefs.get(position);
				if (ref != null)
				{
					ref.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(frag));
			}
			return item;
		}

		/**
		 * The map entry stays in place with a cleared referent, so lookups after this yield null
		 * fragments rather than missing keys.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);
			// clear reference so that it can be gc'ed
			WeakReference<Fragment> ref = fragmentRefs.get(position);
			if (ref != null)
			{
				ref.clear();
			}
		}
	}

	/**
	 * Copies the asset in 8 KB chunks until read returns -1 at end of stream. Errors are printed
	 * and rethrown so the caller sees the failure; the finally block closes the input before the
	 * output.
	 */
	private static void copyAssetToFile(AssetFileDescriptor afd, File outFile) throws IOException
	{
		InputStream is = null;
		OutputStream os = null;
		try
		{
			byte[] buf = new byte[8192];
			is = new BufferedInputStream(afd.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(outFile));
			while (true)
			{
				int count = is.read(buf);
				if (count == -1)
				{
					break;
				}
				os.write(buf, 0, count);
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
				if (is != null)
				{
					is.close();
				}
				if (os != null)
				{
					os.close();
				}
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
				throw ioe;
			}
		}
	}

	private static String uniqueFilePath(String directory, String basename, String extension)
	{
		String filename = basename + extension;
		File file = new File(directory, filename);
		int counter = 0;
		while (file.exists())
		{
			filename = "" + basename + ++counter + extension;
			file = new File(directory, filename);
		}
		return "file://" + directory + File.separator + filename;
	}

	/**
	 * Returns null when the index has no photo. Otherwise it copies the asset into Pictures/Black
	 * Wallpaper under a name that does not overwrite earlier exports, requests a media scan, and
	 * returns the file URI. An IOException during the copy is only printed, so the URI is still
	 * returned.
	 */
	private Uri exportToPictures(int index, boolean isWallpaper)
	{
		File extractedFile = null;
		Uri extractedUri = null;

		String assetName = getPhotoPath(index);
		if (assetName == "")
		{
			return null;
		}
		Uri assetUri = Uri.parse(assetName);
		String filename = null;
		String extension = null;
		String fullname = null;
		if (assetUri != null)
		{
			fullname = assetUri.getLastPathSegment();
			// Extension runs from the last "." of the asset's final path segment, e.g. ".png" for
			// "sunset.png".
			extension = fullname.substring(fullname.lastIndexOf("."));
		}
		else
		{
			return extractedUri;
		}
		if (isWallpaper)
		{
			if (fullname != null && !"".equals(fullname))
			{
				extension = fullname.substring(fullname.lastIndexOf("."));
				filename = "wallpaper";
			}
			else
			{
				filename = "wallpaper";
				extension = ".jpg";
			}
		}
		else
		{
			if (fullname != null && !"".equals(fullname))
			{
				filename = fullname;
			}
			else
			{
				filename = "image";
				extension = ".jpg";
			}
		}

		File pictures = null;
		// getExternalStoragePublicDirectory exists from API 8 (Froyo); older builds compose the
		// same Pictures path by hand.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		{
			pictures = new File(Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES), File.separator + "Black Wallpaper");
		}
		else
		{
			pictures = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Wallpaper");
		}
		if (!pictures.exists())
		{
			pictures.mkdirs();
		}
		// The file URI built by uniqueFilePath is parsed back to get the plain path of the
		// destination file.
		String picturesDirectory = pictures.getAbsolutePath();
		String extractedPath = picturesDirectory;
		if (picturesDirectory != null)
		{
			extractedPath = uniqueFilePath(picturesDirectory, filename, extension);
		}
		if (extractedPath != null)
		{
			extractedUri = Uri.parse(extractedPath);
			if (extractedUri != null)
			{
				extractedFile = new File(extractedUri.getPath());
			}
		}

		if (extractedFile != null)
		{
			try
			{
				AssetManager assets = getResources().getAssets();
				AssetFileDescriptor assetFD = assets.openFd(assetName);
				copyAssetToFile(assetFD, extractedFile);
				// Broadcast media scanner intent so image appears in Gallery and picture app.
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, extractedUri);
				sendBroadcast(intent);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return extractedUri;
	}

	/**
	 * Returns "" for an index out of range or a blank filename entry; every caller checks for that
	 * empty result before using the path.
	 */
	private String getPhotoPath(int index)
	{
		String path = "";
		String[] files = getResources().getStringArray(R.array.Gallery170950_photo_files);
		if (index >= 0 && index < files.length && !"".equals(files[index]))
		{
			path = "Gallery170950/gallery_703774_656757_170950/" + files[index];
		}
		return path;
	}

	private void setAsWallpaper(int index)
	{
		if (!wallpaperEnabled)
		{
			return;
		}
		// The chooser route runs on Gingerbread and later, or when WallpaperHelper says a chooser
		// is supported; older devices write the asset straight to WallpaperManager in the else
		// branch.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsChooser())
		{
			if (wallpaperEnabled)
			{
				String assetName = getPhotoPath(index);
				if (assetName == "")
				{
					return;
				}
				Uri extractedImage = exportToPictures(index, wallpaperEnabled);
				Uri imageUri = null;

				File image = new File(extractedImage.getPath());
				String imagePath = image.getAbsolutePath();
				// The media scan requested by exportToPictures runs in the background, so a row
				// for the new file may not exist yet. When no row's DATA column matches the
				// absolute path, a row is inserted directly, provided the file exists.
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[]
								{
										MediaStore.Images.Media._ID
								},
						MediaStore.Images.Media.DATA + "=? ",
						new String[]
								{
										imagePath
								}, null);
				if (cursor != null && cursor.moveToFirst())
				{
					int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
					imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
				}
				else
				{
					if (image.exists())
					{
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, imagePath);
						imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
				}
				if (cursor != null) cursor.close();
				if (imageUri != null)
				{
					// Offers the MediaStore content URI to apps that handle "set as"; the grant
					// flags let the chosen app read and write it.
					Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
					setAsIntent.setDataAndType(imageUri, "image/*");
					setAsIntent.putExtra("mimeType", "image/*");
					setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					Intent chooserIntent = Intent.createChooser(setAsIntent,
							getString(R.string.set_as_chooser_title));
					chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					String slug = getActivityTitleForAnalytics();
					try
					{
						startActivity(chooserIntent);
					}
					catch (ActivityNotFoundException e)
					{
						if (WallpaperHelper.hasFallback())
						{
							WallpaperHelper.showFallback(this);
							return;
						}
						else
						{
							try
							{
								String path = getPhotoPath(index);
								if (path != "")
								{
									try
									{
										// Set before setStream because the wallpaper-changed
										// broadcast triggered by that call is what shows the
										// success toast.
										wallpaperPending = true;
										InputStream inputStream = getResources().getAssets().open(path);
										WallpaperManager.getInstance(this).setStream(inputStream);
										inputStream.close();
										slug = getActivityTitleForAnalytics();
									}
									catch (IOException e2)
									{
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							}
							catch (NullPointerException npe)
							{
							}
						}
					}
				}
			}
		}
		else
		{
			String path = getPhotoPath(index);
			if (path != "")
			{
				try
				{
					wallpaperPending = true;
					InputStream inputStream = getResources().getAssets().open(path);
					WallpaperManager.getInstance(this).setStream(inputStream);
					inputStream.close();
					String slug = getActivityTitleForAnalytics();
				}
				catch (IOException e)
				{
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Builds an ACTION_SEND intent whose stream is a content URI for the app's asset provider plus
	 * the asset path, wrapped in a chooser. Returns null when sharing is disabled or the index has
	 * no photo.
	 */
	private Intent createShareIntent(int index)
	{
		if (shareEnabled)
		{
			Intent intent = null;
			if (shareEnabled)
			{
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/jpeg");
				String path = getPhotoPath(index);
				if (path != "")
				{
					intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.WellaFen.bullandro.provider.FileAssetProvider/" + path));
				}
				else
				{
					intent = null;
				}
			}
			if (intent != null)
			{
				// Always displays a chooser dialog.
				return Intent.createChooser(intent, getString(R.string.share_using));
			}
		}
		return null;
	}

	/**
	 * Toasts and clears the flag only when this activity set the wallpaper itself, so wallpaper
	 * changes made elsewhere, or made through the chooser, stay silent.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
}
