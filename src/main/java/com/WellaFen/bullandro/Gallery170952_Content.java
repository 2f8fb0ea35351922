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

public class Gallery170952_Content extends AndromoActivity
	implements ViewPager.OnPageChangeListener
{
	int selectedIndex = -1;

	PhotoViewPager viewPager;
	PhotoPagerAdapter pagerAdapter;

	private boolean restorePosition = true;
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
	private boolean shareEnabled = true;
	private boolean captionsEnabledByDefault = true;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
	private boolean wallpaperPending = false;
	private boolean captionsVisible = captionsEnabledByDefault;
	private ImageCache imageCache = null;


	@Override
	public void onCreate(Bundle savedState)
	{
		super.onCreate(savedState);
		setToolbarTitle(R.string.Gallery170952_activity_title);

		// Restore the caption visibility
		captionsVisible = ( savedState != null ? savedState.getBoolean("CaptionState", true) : captionsEnabledByDefault );

		// Register for wallpaper change notifications
		imageCache = ImageCache.getInstance(this);
		IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, wallpaperFilter);

		// Create a pager adapter
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		// Get a handle to the view-pager and set the adapter
		viewPager = (PhotoViewPager)findViewById(R.id.pager);

		// Set the margin between pages
		int pageMarginPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		viewPager.setPageMargin(pageMarginPx);

		// Wire up the adapter and listener
		viewPager.setAdapter(pagerAdapter);
		// The listener must be set before the jump below; setCurrentItem(index, false) then fires
		// the selection callback that refreshes captions.
		viewPager.setOnPageChangeListener(this);

		// Should we jump to the item the screen was opened with?
		if( restorePosition == true )
		{
			// Get the bundle with the additional details
			Bundle contentBundle = getIntent().getExtras();

			// Initialize the index to -1 - the invalid value
			int index = -1;

			// If we have a bundle other than NULL
			if( contentBundle != null )
			{
				// Get the integer value from the key
				index = contentBundle.getInt("index_position", -1);
			}

			// Did we get a valid index?
			if( index != -1 )
			{
				// Position the view-pager item
				viewPager.setCurrentItem(index, false);
			}
		}

		// Initialize the ad layout we have in our layout
        LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);

        // Queue the ad load
        AdLoader.loadAd(this, contentAdLayout, AdConfig.CONTENT);
	}

	@Override
	protected void onResume()
	{
	    super.onResume();
	}

	@Override
	protected void onPause()
	{
	    super.onPause();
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
	public void onDestroy()
	{
	    super.onDestroy();
		// Paired with the registerReceiver in onCreate; unregistering a receiver that was never
		// registered would throw.
		unregisterReceiver(wallpaperReceiver);
	}	

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		if( state != null )
		{	// Restore the caption visibility from the saved state
			captionsVisible = state.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(state);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Now add our custom data
		if( outState != null )
		{	// Store the caption visibility in custom states
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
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

	private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}


	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery170952_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}


	/**
	 * Both the current page and the next one are refreshed because during a drag the two are
	 * visible at once; updateFragment ignores position+1 past the last page.
	 */
	@Override
	public final void onPageScrolled(int position, float offset, int offsetPixels)
	{	// Keep the captions of the current and the next page in sync while scrolling
		updateFragment(position, captionsVisible, false);
		updateFragment(position+1, captionsVisible, false);
	}

	@Override
	public final void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public final void onPageSelected(int page)
	{
		// Clears the pager's activeView before the caption refresh when a page is selected.
		viewPager.activeView = null;

		// Update the caption state of the given page without animation
		updateFragment(page, captionsVisible, false);
	}


	/**
	 *	ViewPager and FragmentStatePagerAdapter will only keep a few fragments around at a time,
	 *	actually destroying those further out
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Maps page position to a weak reference of the live fragment, so the caption toggle can
		 * reach every fragment still held without keeping destroyed ones alive.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

		public PhotoPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public int getCount()
		{
			Resources resources = getResources();
			return resources.getStringArray(R.array.Gallery170952_photo_files).length;
		}

		@Override
		public Fragment getItem(int position)
		{
			Resources resources = getResources();
			if( resources != null )
			{	// Get all the string arrays
				String[] fileArray = resources.getStringArray(R.array.Gallery170952_photo_files);
				String[] titleArray = resources.getStringArray(R.array.Gallery170952_photo_titles);
				String[] captionArray = resources.getStringArray(R.array.Gallery170952_photo_captions);
				if(( fileArray != null )
				&&( titleArray != null )
				&&( captionArray != null ))
				{	// Build the assetPath -- we get the same number in all three arrays, or there is a problem!
					// Assumes the file, title and caption arrays have the same length; getCount
					// uses only the file array, so a shorter title or caption array throws here.
					String assetPath = "Gallery170952/gallery_703774_656757_170952/"+fileArray[position];
					return PhotoViewerFragment.newInstance(assetPath, titleArray[position], captionArray[position], captionsVisible, imageCache);
				}
			}
			return null;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);
			// Entries are cleared but not removed, so the map keeps a key for every position ever
			// shown, each holding an empty reference.
			WeakReference<Fragment> noLongerValidRef = fragmentRefs.get(position);
			if( noLongerValidRef != null )
			{
				noLongerValidRef.clear();
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// The child fragment has been created, so do a custom update
			Object object = super.instantiateItem(container, position);
			if( object != null )
			{
				PhotoViewerFragment fragment = (PhotoViewerFragment)object;
				WeakReference<Fragment> noLongerValidRef = fragmentRefs.get(position);
				if( noLongerValidRef != null )
				{
					noLongerValidRef.clear();
				}
				// Any stale reference for this position is cleared first, so the map always holds
				// at most one entry per position.
				fragmentRefs.put(position, new WeakReference<>(fragment));
			}
			return object;
		}
	}

	private String getPhotoPath(int index)
	{
		Resources resources = getResources();
		String[] files = resources.getStringArray(R.array.Gallery170952_photo_files);
		if(( index >= 0 )
		&&( index < files.length )
		&&( !"".equals(files[index]) ))
		{
			return "Gallery170952/gallery_703774_656757_170952/" + files[index];
		} else {
			return "";
		}
	}

	private void updateFragment(int index, boolean captions, boolean animate)
	{
		if(( index >= 0 )
		&&( index < pagerAdapter.getCount() ))
		{
			// instantiateItem returns the fragment the adapter already holds for that position, or
			// makes a new one; it is called outside a startUpdate/finishUpdate pair, so the pager
			// commits it later.
			PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(viewPager, index);
			if( fragment != null )
			{
				fragment.setCaptionVisible(captions, animate);
			}
		}
	}



	private int permissionRequestCode;
	private Uri saveToPictures(int index, boolean forWallpaper)
	{
		// Returns null when the index is out of range, so applyWallpaper's wallpaperUri.getPath()
		// would throw on a null result; the photo path must be non-empty before this is called.
		String sourceName = getPhotoPath(index);
		File destinationFile = null;
		if( sourceName != "" )
		{
			Uri sourceUri = Uri.parse(sourceName);
			if( sourceUri != null )
			{
				// Get the file name and extension parts to use as the basis for
		        // the file name and extension we will actually try to save to...
				String baseName = sourceUri.getLastPathSegment();
				// baseName is dereferenced here before the null and empty checks below, so those
				// checks cannot rescue a null last path segment.
				int dotPos = baseName.lastIndexOf(".");
				String modeText = baseName;
				// lastIndexOf returns -1 when the name has no dot, and substring(-1) throws; every
				// asset name here is expected to carry an extension such as ".jpg".
				String extText  = baseName.substring(dotPos);

				// Store the name pieces or build default naming
				if( forWallpaper == true )
				{
					if(( baseName != null )
					&&( !"".equals(baseName) ))
					{
						extText = baseName.substring(dotPos);
						modeText = "wallpaper";
					} else {
						modeText = "wallpaper";
						extText  = ".jpg";
					}
				} else {
					if(( baseName == null )
					||( "".equals(baseName) ))
					{
						modeText = "image";
						extText  = ".jpg";
					}
				}

		        // Get a folder in the shared pictures directory
		        File destinationDirectory;
				if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO )
				{
					destinationDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator+"Black Wallpaper");
				} else {
					destinationDirectory = new File(Environment.getExternalStorageDirectory()+File.separator+"Pictures"+File.separator+"Black Wallpaper");
				}

				// Does the directory exist?
				if( !destinationDirectory.exists()	)
				{
					destinationDirectory.mkdirs();
				}
		
				// Build a unique destination path
				String rootPath = destinationDirectory.getAbsolutePath();
				if( rootPath != null )
				{
					rootPath = uniqueFilePath(rootPath, modeText, extText);
				}
				Uri destinationUri = null;
				if( rootPath != null )
				{
					destinationUri = Uri.parse(rootPath);
					if( destinationUri != null )
					{	// Create the new file
						destinationFile = new File(destinationUri.getPath());
					}
				}

				// Finally, we can do the copy...
				if( destinationFile != null )
				{
					try {
						// Assets are opened through openFd, which works only for assets stored
						// uncompressed in the package; a compressed asset makes this throw, and
						// the save is then skipped.
						AssetFileDescriptor input = getResources().getAssets().openFd(getPhotoPath(index));
						copyAsset(input, destinationFile);

						// Get the Photos app to refresh its database
						Intent refreshIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationUri);
						sendBroadcast(refreshIntent);
					} catch(IOException ioex) {
						ioex.printStackTrace();
					}
				}
				// The URI is returned even when the copy failed with an IOException, so callers
				// must not assume the file exists; applyWallpaper checks file.exists() before
				// inserting into MediaStore.
				return destinationUri;
			}
		}

		// No source to save
		return null;
	}


	private static String uniqueFilePath(String basePath, String modeName, String extension)
	{
		// Loop through numbers to find a file that is not used
		int index = 0;
		String newFileName = modeName+extension;
		File file = new File(basePath, newFileName);
		while( file.exists() )
		{
			index++;
			newFileName = modeName+index+extension;
			file = new File(basePath, newFileName);
		}

		// When we get here, we have a name and path that works
		return("file://"+basePath+File.separator+newFileName);
	}


    /**
     * Closes both streams in finally; an exception thrown while closing replaces any exception
     * from the copy loop.
     */
    private static void copyAsset(AssetFileDescriptor input, File outputPath) throws IOException
    {
		InputStream in = null;
		OutputStream out = null;

		try {
			byte[] buffer = new byte[8192];
			in = new BufferedInputStream(input.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(outputPath));

			// Copy until the end of the input
			int read;
			while(( read = in.read(buffer) ) != -1 )
			{
				out.write(buffer, 0, read);
			}
		} catch(IOException io) {
			io.printStackTrace();
			throw io;
		} finally {
			try {
				if( in != null )
					in.close();
				if( out != null )
					out.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
				throw ioe;
			}
		}
	}


	private Intent createShareIntent(int index)
	{
		if( shareEnabled )
		{	// Make an intent to SEND data
			Intent sendIntent = null;
			if( shareEnabled == true )
			{
				sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("image/jpeg");
				String sourceName = getPhotoPath(index);
				if( sourceName != "" )
				{
					Uri contentUri = Uri.parse("content://com.WellaFen.bullandro.provider.FileAssetProvider/"+sourceName);
					sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
				} else {
					sendIntent = null;
				}
			} else {
				sendIntent = null;
			}
	
			// Invoke a chooser on the intent
			if( sendIntent != null )	
			{
				sendIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
				return sendIntent;
			}
		}
		// Only return empty on failure
		return null;
	}

	private void onSetWallpaperClicked()
	{
		// Code 2 is matched in onRequestPermissionsResult, which resumes applyWallpaper once the
		// permission is granted.
		permissionRequestCode = 2;
		if( ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED )
		{	// See if we need to show the rationale
			if( ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) )
			{
				CharSequence message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener prepareListener = new DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick(DialogInterface dialog, int which)
					{	// Only the positive button requests the permission again
						switch( which )
						{
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery170952_Content.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
								break;
						}
					}
				};
				// The same listener serves both buttons, and it acts only on the positive one, so
				// the negative button just dismisses the dialog.
				new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, prepareListener).setNegativeButton(android.R.string.cancel, prepareListener).create().show();
				return;					
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
				return;
			}
		}
		// Set the wallpaper...
		applyWallpaper(viewPager.getCurrentItem());
	}

	private void applyWallpaper(int index)
	{
		if( wallpaperEnabled )
		{
			if(( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ) || ( WallpaperHelper.supportsChooser()))
			{	// Install the image from local content via an intent
				if( wallpaperEnabled )
				{	
					String sourceName = getPhotoPath(index);
					if( sourceName != "" )
					{	// Save a copy to the pictures folder
						Uri wallpaperUri = saveToPictures(index, this.wallpaperEnabled);
		
						// Get the fs path
						File file = new File(wallpaperUri.getPath());
						String filePath = file.getAbsolutePath();
		
						// Get a cursor to the content-resolver
						Uri contentUri = null;
						String[] pictureStrings = {MediaStore.Images.ImageColumns._ID};
						// Looks up an existing MediaStore row for the saved file by its path; if
						// none is found a new row is inserted so ACTION_ATTACH_DATA gets a content
						// URI instead of a file path.
						Cursor pictureCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pictureStrings, MediaStore.Images.ImageColumns.DATA+"=? ", new String[]{filePath}, null);
						if(( pictureCursor == null )
						||( pictureCursor.moveToFirst() != true ))
						{
							if( file.exists() )
							{
								ContentValues values = new ContentValues();
								values.put(MediaStore.Images.ImageColumns.DATA, filePath);
								contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							}
						} else {
							int id = pictureCursor.getInt(pictureCursor.getColumnIndex(MediaStore.MediaColumns._ID));
							contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						}
		
						// Let the user pick the app that sets the wallpaper
						if( pictureCursor != null ) pictureCursor.close();
						if( contentUri != null )
						{
							Intent invokeIntent = new Intent(Intent.ACTION_ATTACH_DATA);
							invokeIntent.setDataAndType(contentUri, "image/*");
							invokeIntent.putExtra("mimeType", "image/*");
							// Read and write grants let the chosen app open the MediaStore image
							// behind the content URI.
							invokeIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							Intent chooser = Intent.createChooser(invokeIntent, getString(R.string.set_as_chooser_title));
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivityTitleForAnalytics();
							try {
								startActivity(chooser);
								return;
							} catch (ActivityNotFoundException ex) {
								if( WallpaperHelper.hasFallback() )
								{
									WallpaperHelper.showFallback(this);
									return;
								} else {
									try {
										if( sourceName != "" )
										{	// Set the wallpaper directly
											try {
												// The flag is raised before setStream so the
												// wallpaper-changed broadcast can show the success
												// toast; it is lowered again on failure.
												wallpaperPending = true;
												InputStream wallpaperInputStream = getResources().getAssets().open(sourceName);
												WallpaperManager manager = WallpaperManager.getInstance(this);
												manager.setStream(wallpaperInputStream);
												wallpaperInputStream.close();
												getActivityTitleForAnalytics();
												return; // setting handled!
											} catch (IOException ex2) {
												wallpaperPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
												return; // setting handled!
											}
										}
									} catch(NullPointerException npe) {
										return;
									}
								}
							}
						}
					}
				}
			} else {
				String sourceName = getPhotoPath(index);
				if( sourceName != "" )
				{	// Set the wallpaper directly
					try {
						wallpaperPending = true;
						InputStream wallpaperInputStream = getResources().getAssets().open(sourceName);
						WallpaperManager manager = WallpaperManager.getInstance(this);
						manager.setStream(wallpaperInputStream);
						wallpaperInputStream.close();
						getActivityTitleForAnalytics();
					} catch (IOException ex) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/* Picture Viewer methods *******************************************************************************************/
	private final class WallpaperChangedReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Only wallpapers set directly by this screen raise a toast; changes from other apps
			// or from the chooser path leave wallpaperPending false.
			if( wallpaperPending == true )
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}


	@Override
	protected int getDetailOverridesResId()
	{
		int detailOverrides = super.getDetailOverridesResId();
		// Unpinned detail styles are swapped for their pinned versions, so the toolbar stays fixed
		// on this screen.
		if( detailOverrides == R.style.DetailOverrides_UnpinnedWithBackgroundImage )
		{
			detailOverrides = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if( detailOverrides == R.style.DetailOverrides_UnpinnedNoImage ) {
			detailOverrides = R.style.DetailOverrides_PinnedNoImage;
		}
		return detailOverrides; // Otherwise, we use the theme as passed in
	}

	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected void setContentView()
	{
		// Set the content view to our layout
		setContentView(R.layout.photo_main);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the options menu from XML
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		// Hide menu items if custom settings requires it...
		if( menu != null )
		{
			if( captionsEnabledByDefault == false )
			{
				menu.removeItem(R.id.captions);
			}
			if( wallpaperEnabled == false )
			{
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		// Add a 'share' entry to the menu based on enabling passed in at construction.
		if( shareEnabled == true )
		{
			MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			// Insert matching icons for material design
			if( shareItem != null )
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if( shareItem != null )
				{
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
               		shareItem.setIcon(R.drawable.ic_share_black_24dp);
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
		case R.id.share:
			// createShareIntent returns null when sharing is off or the path is empty, and
			// startActivity with null throws; the context menu path checks for null first.
			startActivity(createShareIntent(viewPager.getCurrentItem()));
			return true;

		case R.id.set_as_wallpaper:
			onSetWallpaperClicked();
			return true;

			case R.id.captions:
				captionsVisible = !captionsVisible;
				int index = viewPager.getCurrentItem();

				// Refresh the currently visible caption fragment
				updateFragment(index, captionsVisible, true);

				// Walk the fragments still held by the adapter and refresh the caption state without animation
				for( int n = 0; n < pagerAdapter.getCount(); n++ )
				{
				    PhotoViewerFragment fragment = null;
				    WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(n);
				    if( fragmentRef != null )
				    {
				    	fragment = (PhotoViewerFragment)fragmentRef.get();
				    }
					if(( n != index )
					&&( fragment != null ))
					{	// Refresh every fragment other than the current page
				    	fragment.setCaptionVisible(captionsVisible, false);
					}
				}
				return true;
		}

		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);

		// Add our details to the menu...
		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if( wallpaperEnabled == true )
		{
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}

		if( shareEnabled == true )
		{
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int index = viewPager.getCurrentItem();
		// getCurrentItem normally returns 0 or more, so this check mostly matters for an empty
		// pager.
		if( index == -1 )
		{
			return super.onContextItemSelected(item);
		}

		// Context menu entries are told apart by group id (1 is wallpaper, 3 is share) because all
		// of them use item id 0.
		switch( item.getGroupId() )
		{
			case 1:
				// Set the wallpaper from the photo
				if( wallpaperEnabled )
				{
					onSetWallpaperClicked();
				}
				break;

			case 2:
				break;

			case 3:
				// Share the photo with another Android app
				if( shareEnabled )
				{
					Intent sendIntent = createShareIntent(index);
					if( sendIntent != null )
					{
						startActivity(sendIntent);
					}
				}
				break;

			default: // FALL THROUGH TO INHERITED PROCESSING
				return super.onContextItemSelected(item);
		}
		return true;
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch( requestCode )
		{
		case 2: // STORAGE_PERMISSIONS:
			// If request is cancelled, the result arrays are empty
			if(( grantResults.length > 0 )
			&& ( grantResults[0] == PackageManager.PERMISSION_GRANTED ))
				applyWallpaper(viewPager.getCurrentItem());
			break;
		default: // FALL THROUGH TO INHERITED PROCESSING
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
