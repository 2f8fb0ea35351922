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
import android.support.v7.app.AlertDialog;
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
 * 
 * Photo viewer activity, with swipe-between-image support.
 * 
 */
public class Gallery180537_Content extends AndromoActivity implements ViewPager.OnPageChangeListener
{
	PhotoPagerAdapter pagerAdapter;							// Pager adapter wrapping our fragments
	PhotoViewPager viewPager;								// Pager for navigating between fragments
    int selectedIndex = -1;									// Selected index
    private boolean useIntentIndex = true;					// Indicates whether intent's index should be used

	/**
	 * Static, so every instance of this activity shares one helper for the whole life of the
	 * class. isParentReachable is its only use here.
	 */
	private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

	/**
	 * Holds 0 until checkPermissionThenSetWallpaper sets it. The rationale dialog's listener reads
	 * it at click time, which comes after that assignment.
	 */
	private int permissionRequestCode;						// Request code for write permission
	/**
	 * Evaluated once when the activity object is built. It gates the context menu, the options
	 * menu and both paths of setAsWallpaper.
	 */
	private boolean wallpaperEnabled =	!DeviceCapabilities.isWallpaperUnsupported();	// Indicates whether setting wallpapers is enabled
	private boolean shareEnabled = true;					// Indicates whether sharing is enabled
	private boolean captionsDefault = true;					// Indicates whether captions are shown by default

	// Broadcast receiver for wallpaper set/change notifications
	private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangeReceiver();

	// State for tracking a pending wallpaper change and caption visibility
	private boolean wallpaperPending = false;
	/**
	 * captionsDefault is declared above, so it already holds true when this initializer runs;
	 * moving this field above it would make the initializer read false.
	 */
	private boolean captionsVisible = captionsDefault;
	/**
	 * Assigned in onCreate before the adapter exists, so every fragment built by getItem receives
	 * the shared cache rather than null.
	 */
	private ImageCache imageCache = null;

	/**
	 * Called when the activity is created.
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Set the toolbar title
		setToolbarTitle(R.string.Gallery180537_activity_title);

		// Set boolean tracking caption visibility
		captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault;

		// Set up the image cache
		imageCache = ImageCache.getInstance(this);

		// Set up wallpaper changed receiver
		final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy; each registration here needs that matching
		// call.
		registerReceiver(wallpaperChangedReceiver, filter);

		// Built after captionsVisible and imageCache are assigned, because getItem reads both when
		// it creates each page.
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		// The layout from setContentView must contain a PhotoViewPager with id pager. Any other
		// view type makes this cast throw ClassCastException.
		viewPager = (PhotoViewPager) findViewById(R.id.pager);
		viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
			.getDisplayMetrics())); // 16dp page margin between images
		// The adapter must be set before jumping to the intent's index below, or there are no
		// pages to move to.
		viewPager.setAdapter(pagerAdapter);
		// Registered before the jump to the intent's index, so a jump to another page also reaches
		// onPageSelected.
		viewPager.setOnPageChangeListener(this);

		// If there's an index passed in the intent, go to it
		if (useIntentIndex) {
			Bundle extras = getIntent().getExtras();
			// -1 means no starting page was given, whether the extras are missing or the key is
			// absent.
			int index = extras != null ? extras.getInt("index_position", -1) : -1;

			if (index != -1) {
				// The index is not range-checked here; ViewPager clamps it into 0 to getCount() -
				// 1. Passing false skips the scroll animation.
				viewPager.setCurrentItem(index, false);
			}
		}
		// onDelayedAdLoad repeats this call with the same layout and ad configuration.
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);

		// Group ids 1 (wallpaper) and 3 (share) are the values switched on in
		// onContextItemSelected.
		if (wallpaperEnabled) {
			// Item id and order are 0 for every entry, so the group id is the only thing that
			// tells the entries apart.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}

		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	/**
	 * 
	 * Caches and reuses our fragments
	 * 
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Keyed by page position. Entries are cleared but never removed, so the map holds at most
		 * one entry per position below getCount().
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

		/**
		 * Constructor.
		 * 
		 * @param fm
		 */
		public PhotoPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		/**
		 * The array is read from resources on every call. getPhotoPath and getItem index the same
		 * files array, so their bounds match this count.
		 */
		@Override
		public int getCount()
		{
			// There is a photo for each photo_main title; since all arrays are the same length,
			// it doesn't matter which one we use here.
			return getResources().getStringArray(R.array.Gallery180537_photo_files).length;
		}

		@Override
		public Fragment getItem(int position)
		{
			final Resources res = getResources();
			if (res == null) {
				return null;
			}
			
			final String[] files = res.getStringArray(R.array.Gallery180537_photo_files);
			final String[] titles = res.getStringArray(R.array.Gallery180537_photo_titles);
			final String[] captions = res.getStringArray(R.array.Gallery180537_photo_captions);
			
			if (null == files || null == titles || null == captions) {
				return null;
			}

			// This prefix must match the one in getPhotoPath. Titles and captions are indexed with
			// the same position as files, so each array needs at least as many entries as the
			// files array that getCount uses.
			return PhotoViewerFragment.newInstance("Gallery180537/gallery_703774_656757_180537/" + files[position], titles[position],
				captions[position], captionsVisible, imageCache);
		}

		/**
		 * The superclass returns the fragment it already holds for this position, or builds one
		 * through getItem. Either result is recorded below.
		 */
		@Override
		public Object instantiateItem(final ViewGroup container, final int position)
		{
			final Object o = super.instantiateItem(container, position);

			// Each position keeps one weak reference to its current fragment, so the map never
			// keeps a fragment alive and the caption toggle can reach pages that already exist.
			if (o != null) {
				// The cast relies on getItem building only PhotoViewerFragment pages.
				final PhotoViewerFragment f = (PhotoViewerFragment) o;
				WeakReference<Fragment> ref = fragmentRefs.get(position);
				if (ref != null) {
					ref.clear();
				}
				ref = new WeakReference<Fragment>(f);
				fragmentRefs.put(position, ref);
			}
			return o;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// The superclass saves the fragment's state and removes it, so a later instantiateItem
			// at this position restores that state.
			super.destroyItem(container, position, object);

			// The entry stays in the map but now yields null, so the caption loop skips fragments
			// the pager has dropped.
			final WeakReference<Fragment> ref = fragmentRefs.get(position);
			if (ref != null) {
				ref.clear();
			}
		}
	}

	/**
	 * 
	 * Shows a confirmation when the system's wallpaper changes after a pending set request.
	 * 
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
		    // Registered without a handler, so this runs on the main thread, the same thread on
		    // which setAsWallpaper sets wallpaperPending.
		    if (wallpaperPending) {
		        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				// Cleared so that only the first wallpaper change after a request is confirmed;
				// changes made by other apps while nothing is pending stay silent.
				wallpaperPending = false;
			}
		}
	}

	/**
	 * 
	 * Exports the specified photo (from the photo files array) to the device's Pictures directory
	 * and requests a media scan of the exported file.
	 * 
	 * @param position The position of the photo to export and scan
	 * @param wallpaper Whether the exported file should be named "wallpaper"
	 * @return The file Uri for the exported photo, or null if the photo path isn't valid
	 */
	private Uri exportPhoto(final int position, final boolean wallpaper)
	{
		final String photoPath = getPhotoPath(position);
		if (photoPath == "") {
			return null;
		}

		// The asset path parses as a relative Uri, so its last segment is the file name, for
		// example cat.png from a path ending in /cat.png.
		Uri uriAsset = Uri.parse(photoPath);
		if(uriAsset == null) {
			return null;
		}

		// Get the photo's name and extension
		String name = uriAsset.getLastPathSegment();
		// Every entry in the files array needs a dot. With none, lastIndexOf gives -1 and
		// substring throws StringIndexOutOfBoundsException.
		String extension = name.substring(name.lastIndexOf("."));

		// setAsWallpaper passes wallpaperEnabled, which is true whenever it reaches that call, so
		// it always takes this branch.
		if(wallpaper) {
			if(name != null && !"".equals(name)) {
				// The extension keeps its dot; for example, cat.png is exported as wallpaper.png.
				extension = name.substring(name.lastIndexOf("."));
				name = "wallpaper";
			} else {
				name = "wallpaper";
				extension = ".jpg";
			}
		} else {
			if(name == null || "".equals(name)) {
				name = "image";
				extension = ".jpg";
			}
		}
		
		// Get the target directory for exported photo... else create it
		File outDir;
		// Both branches give the same Pictures subfolder; the public directory call is only used
		// on FROYO and later.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			outDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
									File.separator + "Black Wallpaper");
		} else {
			outDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Wallpaper");
		}
		if(!outDir.exists()) {
			outDir.mkdirs();
		}

		// Get a unique output file
		String outDirPath = outDir.getAbsolutePath();
		String uniquePath = null;
		if (outDirPath != null) {
			// Earlier exports are never overwritten. Each call adds a file, so repeated wallpaper
			// sets leave numbered copies in the folder.
			uniquePath = uniqueFilePath(outDirPath, name, extension);
		}

		Uri outUri = null;
		File outFile = null;
		if(uniquePath != null) {
			outUri = Uri.parse(uniquePath);
			if(outUri != null) {
				outFile = new File(outUri.getPath());
			}
		}

		// Export the file then scan it, returning the file Uri
		if(outFile != null) {
			try {
				// openFd throws an IOException when the asset is stored compressed. The exception
				// is logged, no scan is requested, and the Uri is still returned.
				copyAssetToFile(getResources().getAssets().openFd(photoPath), outFile);

				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outUri);
				sendBroadcast(intent);							
			} catch(IOException filex) {
				filex.printStackTrace();
			}
		}

		return outUri;
	}
	
	/**
	 * 
	 * Returns a unique file path (for writing a new file) in an external directory, given a location,
	 * base file name, and extension.
	 * 
	 * @param location The external directory where the file should be saved
	 * @param name The filename's base name
	 * @param extension The file's extension
	 * @return A unique file path, in uri string form
	 */
	private static String uniqueFilePath(final String location, final String name, final String extension) {
		String usePath = name + extension;
		File outFile = new File(location, usePath);
		
		int i = 0;
		// Probes name, name1, name2 and so on until a free name is found; for example, with
		// wallpaper.jpg and wallpaper1.jpg present, this returns a path ending in wallpaper2.jpg.
		while(outFile.exists()) {
			// The first clash tries name1, so the plain name is never followed by name0.
			++i;
			usePath = name + i + extension;
			outFile = new File(location, usePath);
		}
		
		return "file://" + location + File.separator + usePath;
	}

	private void checkPermissionThenSetWallpaper()
	{
		// The value 2 must match the code in the else branch below and the case in
		// onRequestPermissionsResult.
		permissionRequestCode = 2;
		final int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (permissionState != PackageManager.PERMISSION_GRANTED) {
			// True once the user has denied the request without choosing not to be asked again.
			// The explanation dialog then comes before the new request.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Gallery180537_Content.this,
								new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
							break;

						case DialogInterface.BUTTON_NEGATIVE:

							// Cancel makes no request, so the wallpaper stays unset until the user
							// picks the action again.
							break;
						}
					}
				};

				final String msg = getString(R.string.file_save_permission_request);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(msg).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();

			} else {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
			}
		} else {
			// Below API 23, a permission declared in the manifest is reported as granted, so those
			// devices always come straight here.
			setAsWallpaper(viewPager.getCurrentItem());
		}
	}

	/**
	 * For onPageChangeListener
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// Both this page and the next one get the current caption state; position + 1 past the
		// last page is ignored by the bounds check in setFragmentCaptionState.
		setFragmentCaptionState(position, captionsVisible, false);
		setFragmentCaptionState(position + 1, captionsVisible, false);
	}

	@Override
	public void onPageScrollStateChanged(int position)
	{

	}

	@Override
	public void onPageSelected(int position)
	{
		viewPager.activeView = null;

		// Set the current position to show the caption
		setFragmentCaptionState(position, captionsVisible, false);
	}

	/**
	 * 
	 * Sets a fragment's caption state by its position; note that the fragments must be instantiated
	 * first.
	 * 
	 * @param position The position of the fragment to modify
	 * @param visible Whether to show captions or not (irrelevant if the user has toggled captions off)
	 * @param animate Whether to animate the transition
	 */
	private void setFragmentCaptionState(int position, boolean visible, boolean animate)
	{
		// Rejects -1 and positions at or past the end, including position + 1 from the last page.
		if (position >= 0 && position < pagerAdapter.getCount()) {
			// Going through the adapter also refreshes the fragment's entry in fragmentRefs.
			final PhotoViewerFragment f = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
			if (f != null) {
				f.setCaptionVisible(visible, animate);
			}
		}
	}

	/**
	 * Copies an AssetFileDescriptor to a destination File.
	 * 
	 * @param in The AssetFileDescriptor to copy bytes from
	 * @param out The File to copy bytes to
	 * @throws IOException
	 */
	private static void copyAssetToFile(final AssetFileDescriptor in, final File out) throws IOException
	{
		InputStream is = null;
		OutputStream os = null;
		
		try {
			// Copies in 8 KB chunks, so memory use stays fixed whatever the photo's size.
			byte[] buffer = new byte[8192];
			is = new BufferedInputStream(in.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(out));
			
			int read;
			// A read may fill less than the buffer, so only the first read bytes are written. A
			// return of -1 marks the end of the asset.
			while((read = is.read(buffer)) != -1) {
				os.write(buffer, 0, read);
			}
		} catch(IOException ioex) {
			ioex.printStackTrace();
			// Rethrown so that exportPhoto skips the media scan for a file that was not fully
			// written.
			throw ioex;
		} finally {
			try {
				if(is != null)
					is.close();
				// Closing os flushes the BufferedOutputStream, which may still hold up to 8192
				// bytes that have not reached the file.
				if(os != null)
					os.close();
			} catch(IOException ioex) {
				ioex.printStackTrace();
				// An IOException thrown here replaces any exception already on its way out of the
				// try block.
				throw ioex;
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery180537_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}

	/**
	 * Creates and returns a share intent for the photo with the given value from our string array
	 * 
	 * @return The created intent, or null if the photo Uri given was invalid.
	 */
	private Intent createShareIntent(final int position)
	{
		if (!shareEnabled) {
			return null;
		}

		Intent intent = null;

		if (shareEnabled) {
			intent = new Intent(android.content.Intent.ACTION_SEND);
			// The type is image/jpeg for every photo, whatever the file's extension.
			intent.setType("image/jpeg");

			final String photoPath = getPhotoPath(position);
			// Photo has no path, return null (chooser intent is not created)
			if (photoPath == "") {
				intent = null;
			} else {
				// Shares straight from the app's asset provider by asset path, so sharing needs no
				// storage permission and no exported copy.
				Uri photoUri = Uri.parse("content://com.WellaFen.bullandro.provider.FileAssetProvider/" + photoPath);
				intent.putExtra(Intent.EXTRA_STREAM, photoUri);
			}
		}

		if (intent != null) {
			return Intent.createChooser(intent, getString(R.string.share_using));
		}

		return null;
	}

    /**
	 * Returns the asset path of the photo at the given position, or "" if it isn't valid.
	 * 
	 * @return The photo's asset path
	 */
	private String getPhotoPath(final int position)
	{
		// Out-of-range positions, including -1, and empty entries all give "" instead of throwing.
		final String[] photos = getResources().getStringArray(R.array.Gallery180537_photo_files);

		if (position >= 0 && position < photos.length) {
			if (!"".equals(photos[position])) {
				// This prefix must match the one in getItem, so the shown, shared and exported
				// photos are the same file.
				return "Gallery180537/gallery_703774_656757_180537/" + photos[position];
			}
		}

		return "";
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		final int i = viewPager.getCurrentItem();

		if (i == -1) {
			return super.onContextItemSelected(item);
		}

		switch (item.getGroupId()) {
		case 1:
			if (wallpaperEnabled) {
				checkPermissionThenSetWallpaper();
			}
			break;
		// onCreateContextMenu here adds no group 2 item; a selection with that group is consumed
		// without any action.
		case 2:
			break;
		case 3:
			if (shareEnabled) {
				final Intent intent = createShareIntent(i);

				if (intent != null) {
					startActivity(intent);
				}

			}
			break;
		default:
			return super.onContextItemSelected(item);
		}

		return true;
	}

	/**
	 * 
	 * First attempts to set the system wallpaper through a 'Set As' chooser intent. On old SDK
	 * versions, or if no activity accepts this intent, it sets the wallpaper using WallpaperManager.
	 * 
	 * @param position The position of the photo to use as wallpaper
	 */
	private void setAsWallpaper(final int position)
	{
		if (!wallpaperEnabled) {
			return;
		}
		
		// On old SDK versions, set the wallpaper directly through WallpaperManager
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsChooser()) {
			// Reached only when both conditions hold. A device below GINGERBREAD whose helper
			// reports chooser support uses the chooser path below instead.
			final String photoPath = getPhotoPath(position);
			if (photoPath != "") {
				InputStream fis = null;

				try {
					// Set before setStream so the wallpaper-changed broadcast that follows finds
					// it true and shows the success toast; reset on failure so a later change from
					// elsewhere shows no toast.
					wallpaperPending = true;

					fis = getResources().getAssets().open(photoPath);
					WallpaperManager.getInstance(this).setStream(fis);
					fis.close();

					getActivityTitleForAnalytics();
				} catch (IOException e) {
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
			
			return;
		}
		
		if (!wallpaperEnabled) {
			return;
		}

		final String photoPath = getPhotoPath(position);
		if (photoPath == "") {
			return;
		}

		// Get a file uri for the exported photo
		Uri contentUri = exportPhoto(position, wallpaperEnabled);

		// exportPhoto was called with wallpaperEnabled, which is true here, so this file is named
		// wallpaper plus the asset's extension.
		File file = new File(contentUri.getPath());
		String fileURL = file.getAbsolutePath();

		// Need a MediaStore Uri instead of a filesystem Uri
		Uri mediaStoreUri = null;
		// Only _ID is needed, since the content Uri is built from the row id alone.
		String[] IMAGE_PROJECTION = new String[] { MediaStore.Images.ImageColumns._ID };
		// The scan requested in exportPhoto is an asynchronous broadcast, so the row may not exist
		// yet; the file path is matched against the DATA column, and a missing row is inserted
		// below.
		Cursor mediaCursor =
			getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION,
				MediaStore.Images.ImageColumns.DATA + "=? ", new String[] { fileURL }, null);

		// moveToFirst returns false for an empty result, which sends a file the scanner has not
		// reached yet to the insert branch.
		if (mediaCursor != null && mediaCursor.moveToFirst()) {
			// URI found, use content uri
			int id = mediaCursor.getInt(mediaCursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
			mediaStoreUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		} else {
			// Exists, but URI isn't found, register new URI
			if (file.exists()) {
				ContentValues values = new ContentValues();
				// The row is registered by file path, the same DATA value the query above matched
				// on.
				values.put(MediaStore.Images.ImageColumns.DATA, fileURL);
				mediaStoreUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}
		}

		// Closed before the chooser starts, on both the found path and the inserted path.
		if (mediaCursor != null) mediaCursor.close();
		if (mediaStoreUri != null) {
			// Create and start chooser intent
			Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
			intent.setDataAndType(mediaStoreUri, "image/*");
			intent.putExtra("mimeType", "image/*");
			// The two flags are distinct bits, so adding them gives the same value as OR-ing them.
			intent.addFlags(
				Intent.FLAG_GRANT_READ_URI_PERMISSION + Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

			Intent chooserIntent =
				Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
			// Needed because the chooser is started with this flag combination; removing it
			// changes how the target activity is tasked.
			chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			try {
				getActivityTitleForAnalytics();
				// startActivity throws ActivityNotFoundException when nothing handles the intent,
				// and that leads to the fallback below.
				startActivity(chooserIntent);
				return;
			} catch (ActivityNotFoundException anfe) {
				// No activity accepts the chooser intent; fall back to WallpaperManager's setStream()
				if (WallpaperHelper.hasFallback()) {
					WallpaperHelper.showFallback(this);
					return;
				} else {
					try {
						final String path = getPhotoPath(position);
						if (path != "") {
							InputStream fis = null;

							try {
								// Follows the same pending-flag rule as the pre-GINGERBREAD branch
								// above.
								wallpaperPending = true;

								fis = getResources().getAssets().open(path);
								WallpaperManager.getInstance(this).setStream(fis);
								fis.close();

								getActivityTitleForAnalytics();
							} catch (IOException e) {
								wallpaperPending = false;
								Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
								.show();
							}
						}
					} catch (NullPointerException npe) {
						// Fallback failed; nothing more to try
					}
				}
			}
		}
	}

    /**
     * Called by the system when the user presses the Back button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this call the receiver, and this activity through it, would outlive onDestroy.
        unregisterReceiver(wallpaperChangedReceiver);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        // Names the activities that count as this one's parents, read from resources on each call.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

	@Override
	protected int getDetailOverridesResId() {
		// Only the two unpinned styles are swapped; any other style id passes through unchanged.
		int resId = super.getDetailOverridesResId();

		// For the photo viewer, use the pinned variants of the detail styles.
		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
			resId = R.style.DetailOverrides_PinnedNoImage;
		}

		return resId;
	}

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

	    if(menu != null) {
		    // The captions item is only offered when captions are on by default.
		    if(!captionsDefault) {
				menu.removeItem(R.id.captions);
		    }

		    if(!wallpaperEnabled) {
			    menu.removeItem(R.id.set_as_wallpaper);
		    }
	    }

		if (shareEnabled) {
			// Added with id R.id.share, the id that onOptionsItemSelected matches, and kept in the
			// action bar rather than the overflow.
			final MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}

	    return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout),
				AdConfig.CONTENT);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id) {

            case R.id.set_as_wallpaper:
	            checkPermissionThenSetWallpaper();
                return true;


	        case R.id.captions:

		        // The new value also reaches pages built later, because getItem passes
		        // captionsVisible to each new fragment.
		        captionsVisible = !captionsVisible;

		        // Set the current and hidden fragment positions accordingly
		        int position = viewPager.getCurrentItem();

		        // Only the visible page animates; the loop below updates the others without
		        // animation.
		        setFragmentCaptionState(position, captionsVisible, true);

		        // Loop through and modify captions for any fragments that may already exist
		        final int count = pagerAdapter.getCount();
		        // Positions never instantiated have no map entry and are skipped through the null
		        // reference.
		        for (int j = 0; j < count; j++) {
			        final WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(j);
			        final PhotoViewerFragment frag =
				        ref != null ? (PhotoViewerFragment) ref.get() : null;
			        // The current page was already updated with animation above, so it is skipped
			        // here to avoid a second, unanimated change.
			        if (j != position && frag != null) {
				        frag.setCaptionVisible(captionsVisible, false);
			        }
		        }
		        return true;

	        case R.id.share:

				startActivity(createShareIntent(viewPager.getCurrentItem()));
		        return true;
        }

        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode) {
			case 2 : {
				// grantResults can be empty when the request is interrupted, so the length is
				// checked before reading the first result.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Uses the page shown when the result arrives, which is the page the user
					// chose unless the pager moved in the meantime.
					setAsWallpaper(viewPager.getCurrentItem());
				}
				break;
			}
			default :
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}


	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState)
	{
		if (savedInstanceState != null) {
			// Uses the same key and default as onCreate.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// Read back in onCreate and onRestoreInstanceState under the same key.
			savedInstanceState.putBoolean("CaptionState", captionsVisible);
		}
	}
}
