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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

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
  * An activity for viewing the photo in fullscreen.
  */
public class Gallery170946_Content extends com.WellaFen.bullandro.AndromoActivity implements ViewPager.OnPageChangeListener {
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
    PhotoPagerAdapter adapter;
    PhotoViewPager viewPager;
    int galleryId = -1;
    private boolean indexFromIntent = true;
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    private int permissionRequestCode;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    private boolean wallpaperPending = false;
    private boolean captionsShown = captionsEnabled;
    private ImageCache imageCache = null;

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), com.WellaFen.bullandro.ads.AdConfig.CONTENT);
    }
    
    /**
	 * Copies the selected image to a new file in the default storage area for
	 * pictures, for example
	 * file:///mnt/sdcard/Pictures/Black Wallpaper/[photo name].png
	 * 
	 * @param photoIndex the index of the currently viewed photo
	 * @param isWallpaper whether the copy is named as a wallpaper
	 * @return a file:// URI representing the location of the newly created
	 *         image, or null if none could be prepared.
	 */
	private Uri prepareWallpaperUri(final int photoIndex, final boolean isWallpaper) {
		String assetPath = getAssetPath(photoIndex);
		File newFile = null;
		Uri fileUri = null;
		
		if (assetPath != "") {
			Uri uri = Uri.parse(assetPath);
			if (uri != null) {
				String fileName = uri.getLastPathSegment();
				// The suffix keeps the leading dot; "sunset.png" gives ".png".
				String suffix = fileName.substring(fileName.lastIndexOf("."));
				File imagesDir;
				String filePath;
				String prefix;
				
				// Compose default name and suffix of the file.
				if (isWallpaper) {
					if (fileName == null || "".equals(fileName)) {
						prefix = "wallpaper";
						suffix = ".jpg";
					} else {
						prefix = "wallpaper";
						suffix = fileName.substring(fileName.lastIndexOf("."));
					}
				} else {
					if (fileName == null || "".equals(fileName)) {
						prefix = "image";
						suffix = ".jpg";
					} else {
						prefix = fileName;
					}
				}
				
				// Prepare the images directory.
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
					imagesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), 
							File.separator + "Black Wallpaper");
				} else {
					imagesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Wallpaper");
				}

				// mkdirs creates any missing parent folders, and the copy below needs the folder
				// to exist.
				if (!imagesDir.exists()) {
					imagesDir.mkdirs();
				}

				filePath = imagesDir.getAbsolutePath();
				if (filePath != null) {
					filePath = uniqueFileName(filePath, prefix, suffix);
				}
				if (filePath != null) {
					fileUri = Uri.parse(filePath);
					if (fileUri != null) {
						newFile = new File(fileUri.getPath());
					}
				}
				
				if (newFile != null) {
					try {
						// The media scan is sent only after the copy finishes, so the scanner sees
						// the whole file. On an IOException no scan is sent, but the URI is still
						// returned.
						copyAssetToFile(getResources().getAssets().openFd(assetPath), newFile);
						
						// Notify Android's media applications.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return fileUri;
	}
	
	/**
	 * Picks the first name not yet taken in the folder. For prefix "wallpaper" and suffix ".png",
	 * with wallpaper.png and wallpaper1.png already present, the result is wallpaper2.png. The
	 * counter only grows, so this ends once a free name is found.
	 */
	private static String uniqueFileName(final String path, final String prefix, final String suffix) {
		int uniqueCounter = 0;
		String fileName = prefix + suffix;
		File f = new File(path, fileName);

		while (f.exists()) {
			fileName = prefix + (++uniqueCounter) + suffix;
			f = new File(path, fileName);
		}
		return "file://" + path + File.separator + fileName;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, 
            String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                	// The retry uses the photo showing now, not the one showing when the request
                	// was made.
                	applyWallpaper(viewPager.getCurrentItem());
                }
                
                return;
            }
            
            default: {
            	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            	break;
            }
        }
    }
	
	/**
	 * Writing the copy to shared Pictures storage needs WRITE_EXTERNAL_STORAGE. Request code 2
	 * must match the case in onRequestPermissionsResult, which retries the wallpaper once the
	 * permission is granted.
	 */
	private void applyWallpaperOrRequestPermission() {
		permissionRequestCode = 2;
		
	    if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
	    		Manifest.permission.WRITE_EXTERNAL_STORAGE)
	            != PackageManager.PERMISSION_GRANTED) {

	        // Should we show an explanation?
	        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
	                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

	            // Show an explanation; the permission is requested once the user confirms.
	        	String message = getString(R.string.file_save_permission_request);
	        	
	        	// The same listener serves both dialog buttons, so only the positive button goes
	        	// on to request the permission.
	        	DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
				        if (which != DialogInterface.BUTTON_POSITIVE) {
				        	return;
				        }
				        
				        ActivityCompat.requestPermissions(Gallery170946_Content.this,
				        		new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
					}};
					
				new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
						 .setPositiveButton(android.R.string.ok, handler)
					     .setNegativeButton(android.R.string.cancel, handler).create().show();
				return;
	        }
	        
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(this,
            		new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
            return;
	    }
	    
	    applyWallpaper(viewPager.getCurrentItem());
	}
	
	/**
	 * Sets the wallpaper to the selected photo, through the "set as" chooser or
	 * directly through the WallpaperManager.
	 * 
	 * @param photoIndex the index of the photo to change to a wallpaper.
	 */
	private void applyWallpaper(int photoIndex) {
		if (wallpaperEnabled) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD ||
					WallpaperHelper.supportsChooser()) {
	
				if (wallpaperEnabled) {
					String assetPath = getAssetPath(photoIndex);
					
					if (assetPath != "") {
						Uri imageUri = prepareWallpaperUri(photoIndex, wallpaperEnabled);
						File imageFile = new File(imageUri.getPath());
						ContentValues values;
						String imageFilePath;
						Uri imageContentUri = null;
						
						// The path to the newly created file is needed to retrieve the new file's ID.
						imageFilePath = imageFile.getAbsolutePath();

					    Uri allImages = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					    String where = MediaStore.Images.Media.DATA + "=? ";

					    Cursor cursor = getContentResolver().query(allImages, new String[] {MediaStore.Images.ImageColumns._ID}, where, new String[] {imageFilePath}, null);
					    
					    if (cursor != null && cursor.moveToFirst()) {
							// Obtain the ID for our file so that we can access it through a content:// URI.
							int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
							
							imageContentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					    } else {
							// A row is inserted only if the copy exists on disk, so an IOException
							// during the copy leaves imageContentUri null and nothing is launched.
							if (imageFile.exists()) {
								// The picture could not be found in the Media Store, so we will insert it.
								values = new ContentValues();
								values.put(MediaStore.Images.Media.DATA, imageFilePath);
								
								imageContentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							}
					    }
						
					    if (cursor != null) cursor.close();
						if (imageContentUri != null) {
							// Launch intent with the URI to the new file
							Intent setWallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
		
							setWallpaperIntent.setDataAndType(imageContentUri, "image/*");
							setWallpaperIntent.putExtra("mimeType", "image/*");
							// These flags let the chosen app read the image through the granted
							// content URI.
							setWallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							
							// Set the wallpaper via the MediaStore chooser
							Intent chooser = Intent.createChooser(setWallpaperIntent, getString(R.string.set_as_chooser_title));
							// The chooser starts in a new task.
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							
							getActivityTitleForAnalytics();
							try {
								startActivity(chooser);
							} catch (ActivityNotFoundException e) {
								// Fallback when the chooser cannot be started.
								if (WallpaperHelper.hasFallback()) {
									WallpaperHelper.showFallback(this);
								} else {
									try {
										try {
											// The flag is set before setStream so that the
											// wallpaper-changed broadcast shows the success toast
											// only for a change this activity started. It is
											// cleared again if opening or setting the stream
											// fails.
											wallpaperPending = true;
											InputStream imageInputStream = getResources().getAssets().open(assetPath);
											
											WallpaperManager.getInstance(this).setStream(imageInputStream);
											imageInputStream.close();
											getActivityTitleForAnalytics();
										} catch (IOException ioe) {
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									} catch (NullPointerException npe) {
										// Ignored.
									}
								}
							}
						}
					}
				}
			} else {
				// Before Android 2.3 the stream is set directly.
				String assetPath = getAssetPath(photoIndex);
	
				if (assetPath != "") {
					try {
						wallpaperPending = true;
						InputStream imageInputStream = getResources().getAssets().open(assetPath);
						
						WallpaperManager.getInstance(this).setStream(imageInputStream);
						imageInputStream.close();
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	
	/**
	 * Method <code>createShareIntent</code> creates an intent with everything needed
	 * to launch the appropriate share activity.
	 *
	 * @param photoIndex - the index to share
	 * @return an <code>Intent</code> with the share intent.
	 */
    private Intent createShareIntent(int photoIndex) {
    	Intent intent = null;
    	
    	if (shareEnabled) {
	    	if (shareEnabled) {
	    	    intent = new Intent(Intent.ACTION_SEND);
	    		intent.setType("image/jpeg");
	    		
	    		String assetPath = getAssetPath(photoIndex);
	    		if (assetPath != "") {
	    			// FileAssetProvider is used to serve photos from Android assets to the system share UI.
	    			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.WellaFen.bullandro.provider.FileAssetProvider/" + assetPath));
	    		} else {
	    			intent = null;
	    		}
	    	}
    	}
    	
    	if (intent != null) {
        	return Intent.createChooser(intent, getString(R.string.share_using));
    	} else {
    		return null;
    	}
    }    	
    
    /**
     * Method <code>getAssetPath</code> returns the full asset path to the photo
     * at the specified index.
     *
     * @param index is the photo's index.
     * @return a <code>String</code> representation of the asset path to the photo.
     */
    private String getAssetPath(int index) {
        Resources resources = getResources();
        // Photos are read from this asset folder; the file name comes from the photo_files array
        // entry at the same index.
        final String assetLocation = "Gallery170946/gallery_703774_656757_170946";
		String[] photoFiles = resources.getStringArray(R.array.Gallery170946_photo_files);
		
		// Any index outside the photo_files array yields "", and every caller treats "" as "no
		// photo" and does nothing.
		if ((index >= 0 && index < photoFiles.length) &&
				!"".equals(photoFiles[index])) {
			return assetLocation+"/"+photoFiles[index];
		} else {
			return "";
		}
    }

        
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    	/**
    	 * Weak references let fragments the pager has released be garbage collected. Entries whose
    	 * fragment is gone read back as null and are skipped.
    	 */
    	Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
    	
		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Retrieve the number of photos from a resources array.
			final String[] photoFiles = getResources().getStringArray(R.array.Gallery170946_photo_files);
			return photoFiles.length;
		}

		@Override
		public Fragment getItem(int position) {
			final String assetLocation = "Gallery170946/gallery_703774_656757_170946";
	        Resources resources = getResources();
	        
	        if (resources != null) {
				// Retrieve the photo title, filename, and caption from parallel resources arrays.
				String[] photoFiles = resources.getStringArray(R.array.Gallery170946_photo_files);
				String[] photoTitles = resources.getStringArray(R.array.Gallery170946_photo_titles);
				String[] photoCaptions = resources.getStringArray(R.array.Gallery170946_photo_captions);
				
				if (photoFiles != null && photoTitles != null && photoCaptions != null) {
					// Prepare the individual fragment for the photo
			    	return PhotoViewerFragment.newInstance(
			    			assetLocation+"/"+photoFiles[position], 
			    			photoTitles[position], 
			    			photoCaptions[position], 
			    			captionsShown,
			    			imageCache);
				}
	        }
			
			return null;
		}
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
        	// FragmentStatePagerAdapter returns the fragment already held for this position when
        	// there is one. That is why updateFragment can call this to reach the live fragment
        	// without building a new one.
        	Object item = super.instantiateItem(container, position);
        	
            if (item != null) {
            	PhotoViewerFragment fragment = (PhotoViewerFragment) item;
                // track the fragment so we can refer to it later
            	WeakReference<Fragment> f = fragmentRefs.get(position);
            	// An older reference for this position is cleared before being replaced, so at
            	// most one live fragment is tracked per position.
            	if (f != null) {
            		f.clear();
            	}
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            
            return item;
        }

		/**
         * Clears the reference to the fragment that is being destroyed.
         */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			
			// Clean up our fragment reference
	    	WeakReference<Fragment> f = fragmentRefs.get(position);
	    	if (f != null) {
	    		f.clear();
	    	}
		}
    }
	    
    /**
     * BroadcastReceiver for determining when wallpaper has been set.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// ACTION_WALLPAPER_CHANGED also fires for changes made elsewhere; the pending flag
			// limits the toast to changes this activity started, and the toast is shown once per
			// change.
			if (wallpaperPending) {
				// Wallpaper has been set.
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
    }
    
    /**
     * Updates the displayed photo fragment during certain transitions, such as scrolling
     * and changing the caption visibility.
     * 
     * @param index the index of the fragment to update.
     * @param displayCaption whether or not to show the caption for this photo.
     * @param animate whether to animate the state change.
     */
    private void updateFragment(int index, boolean displayCaption, boolean animate) {
    	// The bounds check lets callers pass position+1 on the last page without harm.
    	if (index >= 0 && index < adapter.getCount()) {
    		PhotoViewerFragment fragment = (PhotoViewerFragment) adapter.instantiateItem(viewPager, index);
    		if (fragment != null) {
    			fragment.setCaptionVisible(displayCaption, animate);
    		}
    	}
    }
    
    /**
     * Utility method for copying an asset to a file.
     * 
     * @param sourceFileDescriptor The descriptor of the file being copied.
     * @param destinationFile The <code>File</code> to which this file will be copied.
     * @throws IOException when an input/output error occurs
     */
    private static void copyAssetToFile(AssetFileDescriptor sourceFileDescriptor, File destinationFile) 
    		throws IOException {
    	// The asset is streamed through an 8192-byte buffer, so large images are never held in
    	// memory whole.
    	final int BUFFER_LENGTH = 8192;
        byte[] buffer = new byte[BUFFER_LENGTH];
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        
    	try {
    		inputStream = new BufferedInputStream(sourceFileDescriptor.createInputStream());
  			outputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));
  			int len;
  			
  			while ((len = inputStream.read(buffer)) !=-1){
  				outputStream.write(buffer, 0, len);
  			}
    	} catch (IOException e) {
    		e.printStackTrace();
    		throw e;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}			
		}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery170946_activity_title);
        
        // The caption state survives recreation under the "CaptionState" key written in
        // onSaveInstanceState; a bundle without that key falls back to true.
        captionsShown = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;
        imageCache = ImageCache.getInstance(this);
        
        // Prepare the receiver for listening to wallpaper events
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so the receiver lives for exactly the
        // activity's lifetime.
        registerReceiver(wallpaperReceiver, filter);
        
        adapter = new PhotoPagerAdapter(getSupportFragmentManager());

        viewPager = (PhotoViewPager) findViewById(R.id.pager);
        
        // 16dp is converted to pixels for the current screen; at density 2.0 this is 32px between
        // pages.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        
    	viewPager.setAdapter(adapter);
    	viewPager.setOnPageChangeListener(this);
    	
    	if (indexFromIntent) {
	        Bundle extras = getIntent().getExtras();
	        if (extras != null) {
	        	// -1 means no starting photo was passed, and the pager stays on its first page.
	        	int i = extras.getInt("index_position", -1);
	        	if (i != -1) {
	        		viewPager.setCurrentItem(i, false);
	        	}
	        }
    	}
    	
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), com.WellaFen.bullandro.ads.AdConfig.CONTENT);        
    }

	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	if (savedInstanceState != null) {
            // The same key and default as in onCreate, so both restore paths agree.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }

		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.set_as_wallpaper:
			applyWallpaperOrRequestPermission();
			return true;
		case R.id.captions:
			// Update the caption state for the changed fragment
			captionsShown = !captionsShown;
			final int currentItem = viewPager.getCurrentItem();
			
			updateFragment(currentItem, captionsShown, true);
			
			// Update the caption state for any other existing fragments
			for (int i = 0; i < adapter.getCount(); i++) {
				Fragment tracked = null;
				WeakReference<Fragment> reference = adapter.fragmentRefs.get(i);
				if (reference != null) {
					tracked = reference.get();
				}
				PhotoViewerFragment fragment = (PhotoViewerFragment) tracked;
				if (i != currentItem && fragment != null) {
					fragment.setCaptionVisible(captionsShown, false);
				}
			}
			
			return true;
		case R.id.share:
			startActivity(createShareIntent(viewPager.getCurrentItem()));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// While scrolling, both pages that can be on screen (position and position+1) are kept in
		// step with the caption state, without animation.
		updateFragment(position, captionsShown, false);
		updateFragment(position+1, captionsShown, false);
	}
	
	@Override
	public final void onPageSelected(int position) {
		viewPager.activeView = null;
		updateFragment(position, captionsShown, false);
	}
	
	@Override
	public final void onPageScrollStateChanged(int state) {
		// Do nothing.
	}

	@Override
	public void onBackPressed() {
    	super.onBackPressed();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	@Override
	protected int getDetailOverridesResId() {
		// Override the default detail navigation mode and theme.
		int retVal = super.getDetailOverridesResId();
		// Detail screens shown here always use the pinned form of the current style, whether or
		// not it has a background image.
		if (retVal == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			retVal = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (retVal == R.style.DetailOverrides_UnpinnedNoImage) {
			retVal = R.style.DetailOverrides_PinnedNoImage;
		}
		
		return retVal;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isDetailActivity(){
		return true;
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery170946_activity_title);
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
	protected boolean isParentReachable() {
		return Gallery170946_Content.navigationHelper.isParentReachable(this,"material");
	}
    
	@Override
	public String[] getParentClassNamesArray(){
		return getResources().getStringArray(R.array.activity_000_classes);
    }
    
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		
		if (wallpaperEnabled) {
			// The group ids 1 (wallpaper) and 3 (share) added here are the ones
			// onContextItemSelected switches on.
			menu.add(1, Menu.NONE, Menu.NONE, R.string.photo_context_menu_wallpaper);
		}
		
		if (shareEnabled) {
			menu.add(3, Menu.NONE, Menu.NONE, R.string.photo_context_menu_share);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int currentItem = viewPager.getCurrentItem();
		
		// Context items act only when the pager reports a current page.
		if (currentItem != -1) {
			switch (item.getGroupId()) {
			case 1: // Wallpaper
				if (wallpaperEnabled) {
					applyWallpaperOrRequestPermission();
				}
				break;
			case 2: // Gallery
				break;
			case 3: // Share
				if (shareEnabled) {
	            	Intent intent = createShareIntent(currentItem);
	            	// createShareIntent returns null when the photo has no asset path, so nothing
	            	// is started in that case.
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
		
		return super.onContextItemSelected(item);
	}
	
	/** 
	 * Creates the Options menu, removing disabled options and adding the share action.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		
		// Remove disabled options from the actionbar
		if (menu != null) {
			if (!captionsEnabled) {
				menu.removeItem(R.id.captions);
			}

			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		
		// Share is added in code rather than from the menu resource, so it can be left out when
		// sharing is disabled; it is always shown as an action.
		if (shareEnabled) {
            MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				item.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
				
		return super.onCreateOptionsMenu(menu);
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        if (outState != null) {
            outState.putBoolean("CaptionState", captionsShown);
        }
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	unregisterReceiver(wallpaperReceiver);
    }
}
