/*
 * Shows the bundled gallery photos as a grid of thumbnails read from the app's assets. Tapping a
 * thumbnail opens the detail activity at that index. Long-pressing offers a context menu with two
 * actions. The wallpaper action copies the asset into the public Pictures folder, registers it
 * with MediaStore and offers a "set as" chooser, falling back to writing the asset straight into
 * WallpaperManager. The share action sends a content URI for the asset. Before a wallpaper copy,
 * the write-storage permission is requested with code 2, and the chosen position waits in
 * pendingPosition until onRequestPermissionsResult resumes. A receiver registered in onCreate and
 * unregistered in onDestroy confirms a wallpaper change that this screen started.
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

public class Gallery170957 extends AndromoActivity implements PhotoClickListener {
	/**
	 * Static flags are read both by the activity and by the static PhotoViewHolder.
	 * canSetWallpaper is computed once, when the class loads, and gates both the menu entry and
	 * every branch of setAsWallpaper.
	 */
	private static boolean canSetWallpaper = !DeviceCapabilities.isWallpaperUnsupported();
	/**
	 * Nothing in this class reassigns canShare, so the share entry is added to every context menu.
	 */
	private static boolean canShare = true;
	private static NavigationHelper navigationHelper = new NavigationHelper();
	PhotoAdapter adapter;
	private int columnWidth;
	int themeId;
	int permissionRequestCode;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	/**
	 * Holds the photo position across the permission request round trip, so
	 * onRequestPermissionsResult knows which photo to use once the user grants access.
	 */
	private int pendingPosition;
	private int lastPosition;
	/**
	 * Chooses the list layout in onCreate: 1 gives a grid with spacing decoration, and 0 or any
	 * other value gives a vertical linear list.
	 */
	private int layoutType;
	private int spanCount;
	/**
	 * Set to true just before a direct WallpaperManager write, and cleared either when that write
	 * fails or when the receiver shows its success toast.
	 */
	private boolean wallpaperSetPending;
	private final BroadcastReceiver wallpaperReceiver;
	
	/**
	 * Reacts to ACTION_WALLPAPER_CHANGED and toasts only while this screen has a direct wallpaper
	 * write pending. Clearing the flag keeps later wallpaper changes made elsewhere from showing
	 * the toast again.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) 
        {
            if (wallpaperSetPending)
            {
            	Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();                
            	wallpaperSetPending = false;
            }
        }
	}	
	
	private Uri copyPhotoToPictures(int position, boolean forWallpaper)
	{
		String assetName = getPhotoPath(position);
		if (assetName != "")
		{
			Uri sourceUri = Uri.parse(assetName);
			if (sourceUri != null)
			{
				String fileName = sourceUri.getLastPathSegment();
				// The extension keeps its leading dot, so "sunset.jpg" gives ".jpg", and
				// buildUniqueFileUri appends it directly to the base name.
				String extension = fileName.substring(fileName.lastIndexOf("."));
				if (forWallpaper == false)
				{
					if ((fileName == null) || ("".equals(fileName)))
					{
						fileName = "image";
						extension = ".jpg";
					}
				}
				else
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
				
				File targetDirectory;
				// getExternalStoragePublicDirectory arrived in API 8. Older devices build the same
				// Pictures subfolder path by hand from the storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					targetDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Black Wallpaper");
				}
				else
				{
					targetDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Wallpaper");
				}

				if (targetDirectory.exists() == false)
				{
					// Creates the whole missing folder chain, so the FileOutputStream in
					// copyAssetToFile can open the target file.
					targetDirectory.mkdirs();
				}
				
				String suggestedUri = targetDirectory.getAbsolutePath();
				if (suggestedUri != null)
				{
					suggestedUri = buildUniqueFileUri(suggestedUri, fileName, extension);
				}
				
				Uri targetUri = null;
				File targetFile = null;
				if (suggestedUri != null)
				{
					targetUri = Uri.parse(suggestedUri);
					if (targetUri != null)
					{
						targetFile = new File(targetUri.getPath());
					}
				}
				
				if (targetFile != null)
				{
					try 
					{
						AssetFileDescriptor assetFd = getResources().getAssets().openFd(assetName);
						copyAssetToFile(assetFd, targetFile);
					    // Asks the media scanner to index the new file, so gallery apps and the
					    // MediaStore lookup in setAsWallpaper can find it by path.
					    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri);
					    sendBroadcast(intent);
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
					}
				}
				
				return targetUri;
			}
		}
		return null;
	}
	
	private static String buildUniqueFileUri(String targetDirectory, String baseFileName, String extension)
	{
		String targetFileName = baseFileName + extension;
		int index = 0;
		File testFile = new File(targetDirectory, targetFileName);
		while (testFile.exists())
		{
			++index;
			targetFileName = baseFileName + index + extension; 
			testFile = new File(targetDirectory, targetFileName);
		}
		
		return "file://" + targetDirectory + File.separator + targetFileName;
	}
	
	/**
	 * Streams the asset into the target file in 8 KB chunks until read returns -1 at end of
	 * stream. Failures are logged and rethrown, so the caller's catch decides what happens next.
	 */
	private static void copyAssetToFile(AssetFileDescriptor source, File targetFile) throws IOException
    {
		InputStream in = null;
		OutputStream out = null;
        try 
        {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(source.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(targetFile));

            while (true) 
            {
                int count = in.read(buffer);
                if (count == -1) 
                {
                    break;
                }
                out.write(buffer, 0, count);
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
				if (in != null) 
				{
				    in.close();
				}
				if (out != null) 
				{
				    // Closing the BufferedOutputStream flushes its last buffered bytes; without
				    // the close, the tail of the image would never reach the file.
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
	 * Maps a grid position to its asset path using the photo_files array. A position must index
	 * both this array and the adapter's photo_index_files array, so the two arrays have to stay
	 * aligned entry by entry. An empty entry yields "", and a position past the end throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String getPhotoPath(int position)
	{
		String[] photoFiles = getResources().getStringArray(R.array.Gallery170957_photo_files);
		
		if (!"".equals(photoFiles[position]))
		{
			return "Gallery170957/gallery_703774_656757_170957/" + photoFiles[position];
		}
		
		return "";
	}


	/**
	 * Uses one of two routes. On Gingerbread or later, or when the helper reports chooser support,
	 * it copies the photo to Pictures, finds or creates a MediaStore row for it and sends an
	 * ACTION_ATTACH_DATA chooser. Otherwise it streams the asset straight into WallpaperManager.
	 * When canSetWallpaper is false, nothing happens.
	 */
	private void setAsWallpaper(int position)
	{
		if (canSetWallpaper)
		{
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperHelper.supportsChooser())
			{
				if (canSetWallpaper)
				{
					String assetName = getPhotoPath(position);
					if (assetName != "")
					{
						Uri sourceUri = copyPhotoToPictures(position, canSetWallpaper);
						File sourceFile = new File(sourceUri.getPath());
						String mediaPath = sourceFile.getAbsolutePath();
						Uri mediaUri = null;
						// Looks up an existing MediaStore row by file path. If the scanner has
						// already indexed the copy, its row id builds the content URI, so id 42
						// gives EXTERNAL_CONTENT_URI/42.
						Cursor cursor = getContentResolver().query(
						        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
						        new String[] { MediaStore.Images.ImageColumns._ID }, 
						        MediaStore.Images.ImageColumns.DATA + "=? ", 
						        new String[] { mediaPath }, 
						        null);
						if (cursor != null && cursor.moveToFirst()) 
						{
						    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
						    mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						} 
						else if (sourceFile.exists()) 
						{
						    // If the scanner has not indexed the file yet, this inserts a row
						    // holding only its path, so a content URI exists for the chooser
						    // straight away.
						    ContentValues values = new ContentValues();
						    values.put(MediaStore.Images.ImageColumns.DATA, mediaPath);
						    mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						
						if (cursor != null) cursor.close();
						if (mediaUri != null)
						{
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(mediaUri, "image/*");
							intent.putExtra("mimeType", "image/*");
							// The grant flags let whichever app the user picks read the image
							// through the MediaStore content URI.
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
							chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				            getActivityTitleForAnalytics();
				            try
				            {
				            	startActivity(chooserIntent);
				            }
				            catch (ActivityNotFoundException ex)
				            {
				            	// This path runs only when no activity can handle the chooser
				            	// intent. The helper's fallback is preferred; otherwise the asset
				            	// is written straight to the wallpaper.
				            	if (WallpaperHelper.hasFallback())
				            	{
				            		WallpaperHelper.showFallback(this);
				            	}
				            	else
				            	{
				            		try
				            		{
				            			if (assetName != "")
				            			{
				            				try
				            				{
				            					// The flag is raised before setStream, so the
				            					// WALLPAPER_CHANGED broadcast that the write
				            					// triggers finds it set and shows the success toast.
				            					wallpaperSetPending = true;
				                                InputStream photoInputStream = getResources().getAssets().open(assetName);
				                                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
				                                wallpaperManager.setStream(photoInputStream);
				                                photoInputStream.close();
				                                getActivityTitleForAnalytics();
				            				}
				            				catch (IOException exception)
				            				{
				            					wallpaperSetPending = false;
				            					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				            				}
				            			}
				            		}
				            		catch (NullPointerException npEx)
				            		{
				            		}
				            	}
				            }
				            return;
						}
					}
				}
			}
			else
			{
				// Used for older devices without chooser support: the asset stream goes straight
				// into WallpaperManager, with the same pending-flag handshake as the fallback
				// above.
				if (canSetWallpaper)
				{
					String assetName = getPhotoPath(position);
					if (assetName != "")
					{
						try
						{
							wallpaperSetPending = true;
	                        InputStream photoInputStream = getResources().getAssets().open(assetName);
	                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
	                        wallpaperManager.setStream(photoInputStream);
	                        photoInputStream.close();
				            getActivityTitleForAnalytics();
						}
						catch (IOException exception)
						{
							wallpaperSetPending = false;
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}
	}

	/**
	 * The receiver is created here because its field is final. themeId starts at -1 as a marker
	 * that onCreate checks before resolving the theme.
	 */
	public Gallery170957()
	{
    	themeId = -1;
		columnWidth = 0;
		spanCount = 0;
    	lastPosition = -1;
    	wallpaperSetPending = false;
    	wallpaperReceiver = new WallpaperChangeReceiver();
		layoutType = 1;
	}
	

    /**
     * Feeds the RecyclerView with one square thumbnail per entry of the photo index array. Each
     * thumbnail is loaded through the shared ImageCache, and clicks and context menus are routed
     * back to the listener.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter
    {
        /**
         * The array resource listing the photo file names shown in the index
         */
        int photoIndexResId = R.array.Gallery170957_photo_index_files;

        private final LayoutInflater inflater;

        private int thumbnailSize;

		private PhotoClickListener clickListener;

		/**
         * A cache of the drawables that have been loaded as needed for the individual photos in this gallery
         */
        private ImageCache imageCache;

        String photoFiles[];
        
        /**
         * A reference to our resources so we can effectively access strings
         */
        Resources resources; 

        /**
         * Main initialization method
         *
         * @param context The application context that is used to retrieve UI resources
         */
        public PhotoAdapter(Context context, int thumbSize, PhotoClickListener photoClickListener) {
            //Initialize our layout inflater instance to use for generating UI elements
            this.inflater = LayoutInflater.from(context);
            //Load the image cache for this gallery
            this.imageCache = ImageCache.getInstance(context);
            //Load the string array of photo file names needed to load the images
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoIndexResId);
            thumbnailSize = thumbSize;
            clickListener = photoClickListener;
        }
 	
        @Override
        public final int getItemCount() {
            // The item count comes from the index array, and the positions it produces are also
            // used with getPhotoPath's array.
            return photoFiles.length;
        }

        /**
         * Turns taps into onPhotoClicked calls and long presses into the context menu, using the
         * adapter position as the photo identity.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            public PhotoViewHolder(View view, int thumbSize, PhotoClickListener photoClickListener)
            {
                super(view);
                clickListener = photoClickListener;
                view.setOnClickListener(this);
                // The context menu listener is attached only when at least one menu entry would be
                // added.
                if ((canSetWallpaper) || (canShare))
                {
                	view.setOnCreateContextMenuListener(this);
                }
                
                thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
                if (thumbnail != null)
                {
                	// Sizes each thumbnail to a square of the column width computed in onCreate.
                	thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }
            }

            @Override
            public final void onClick(View view) 
            {
                if (clickListener != null)
                {
                    // getAdapterPosition can return -1 (NO_POSITION) while the adapter is
                    // updating, and that value is passed on unchanged.
                    int position = this.getAdapterPosition();
                    clickListener.onPhotoClicked(position);
                }
            }

			@Override
			public final void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
			{
		        // The menu item id carries the adapter position and the group id carries the
		        // action (1 for wallpaper, 3 for share). onContextItemSelected decodes both.
		        int position = this.getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
		        if (canSetWallpaper)
		        {
		        	menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
		        }
		        if (canShare)
		        {
		        	menu.add(3, position, 0, R.string.photo_context_menu_share);
		        }
			}
        }
        
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
        	PhotoViewHolder viewHolder = (PhotoViewHolder)holder;
            if (viewHolder != null)
            {
	            if (viewHolder.thumbnail != null)
	            {
		            // The view is tagged with the asset path it is meant to show. The tag stays
		            // set while the cache returns no drawable, and is cleared once a drawable has
		            // been applied here.
		            String photoIndexFile = "Gallery170957/gallery_703774_656757_170957/" + photoFiles[position];
		            ImageLoadTask task = new ImageLoadTask(viewHolder.thumbnail, photoIndexFile);
		            viewHolder.thumbnail.setTag(photoIndexFile);
		            android.graphics.drawable.BitmapDrawable bitmapDrawable = this.imageCache.getDrawable(photoIndexFile, task);
		            if (bitmapDrawable != null)
		            {
		                viewHolder.thumbnail.setImageDrawable(bitmapDrawable);
		                viewHolder.thumbnail.setTag(null);
		            }
		        }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);

            return new PhotoViewHolder(view, thumbnailSize, clickListener);
        }
    }
    
	/**
	 * Opens the detail activity by class name, passing the tapped index as "index_position".
	 * CLEAR_TOP reuses an existing instance on the back stack. If the class cannot be found, the
	 * tap does nothing.
	 */
	@Override
	public final void onPhotoClicked(int index)
	{
		try 
        {
            Class<?> clazz = Class.forName("com.WellaFen.bullandro.Gallery170957_Content");
            Intent intent = new Intent(this, clazz);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", index);
            ActivityLauncher.launch(this, intent);
        }
        catch (ClassNotFoundException e) 
        {
        }
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery170957_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo Index";
	}

	@Override
	public String[] getParentClassNamesArray() 
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		boolean parentVisible = navigationHelper.isParentReachable(this, "material");
		return parentVisible;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		boolean result = super.onCreateOptionsMenu(menu);
		return result;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Request code 2 matches the code used in onContextItemSelected. The deferred wallpaper action
	 * resumes with pendingPosition only when the first result is a grant.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) 
	{
	    switch(requestCode) 
	    {
	        case 2:
	        {
	            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
	            {
	            	setAsWallpaper(pendingPosition);
	            }
	            break;
	        }
	        default:
	        {
	            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	        }
	    }
	}

	
	@Override
    protected void onPause() 
    {
        super.onPause();
    }
    
    @Override
    protected void onResume()
    {   
        super.onResume();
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
     * Registers the wallpaper receiver, resolves the theme once, then sizes the grid so square
     * thumbnails fill the screen width, and finally loads the ad panel.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);
        
        // themeId starts at -1 from the constructor, so the theme is resolved only once per
        // instance.
        if (themeId == -1)
        {
        	themeId = ThemeResolver.resolve(this);
        }
        
        setToolbarTitle(R.string.Gallery170957_activity_title);
        
        //Assign our recycler reference to the activity
        //Hook up the recycler to the photo adapter
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null)
        {
        	//Calculate the image block size based on the screen width and the number of blocks per row 
        	WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        	Display defaultDisplay = windowManager.getDefaultDisplay();
        	// The starting width is a third of the shorter screen side. On a 1920x1080 landscape
        	// screen, that is min(640, 360) = 360.
        	columnWidth = Math.min(defaultDisplay.getWidth() / 3, defaultDisplay.getHeight() / 3);
        	spanCount = defaultDisplay.getWidth() / columnWidth;
        	// Rounds the column count up when the width does not divide evenly: 1920/360 is 5.33,
        	// so the count becomes 6 instead of 5.
        	if (spanCount < ((double)defaultDisplay.getWidth() / (double)columnWidth))
        	{
        		++spanCount;
        	}
        	// Recomputes the width from the rounded count, so 1920/6 = 320 and six columns span
        	// the full width.
        	columnWidth = defaultDisplay.getWidth() / spanCount;
            
            // Item views never change size with their content, so RecyclerView can skip
            // re-measuring when the data changes.
            recyclerView.setHasFixedSize(true);
            
            //Specify the layout manager in order to be able to manage elements
            switch (layoutType) 
            {
            	case 0:
	                layoutManager = new LinearLayoutManager(this);
	                break;
            	case 1:
	                layoutManager = new GridLayoutManager(this, spanCount);
	                break;
            	default:
            		layoutManager = new LinearLayoutManager(this);
            		break;
            }
            //Apply our layout manager to the recycler
            recyclerView.setLayoutManager(layoutManager);
            
            //Create an adapter and assign it to the recycler view
            adapter = new PhotoAdapter(this, columnWidth, this); 
            if (layoutType == 1)
            {
            	// The spacing decoration is added only for the grid layout.
            	recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }            
            recyclerView.setAdapter(adapter);

        }

		LinearLayout panel = (LinearLayout)findViewById(R.id.contentAdLayout);
	    AdLoader.loadAd(this, panel);		

    }

	@Override
	public void onDestroy()
	{
		super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(wallpaperReceiver);
	}
    
	@Override
	protected void setContentView() {
        // This layout must supply R.id.recycler and R.id.contentAdLayout, the views onCreate and
        // onDelayedAdLoad look up.
        setContentView(R.layout.photo_index_main); 
		
	}

	@Override
	public void onDelayedAdLoad() 
	{
		super.onDelayedAdLoad();
		LinearLayout panel = (LinearLayout)findViewById(R.id.contentAdLayout);
	    AdLoader.loadAd(this, panel);		
	}
	
	/**
	 * The item id is the adapter position set in onCreateContextMenu, and the group id selects the
	 * action. A position of -1 goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem menuItem) 
	{
        int position = menuItem.getItemId();
        if (position != -1) 
        {
            // an item from the context menu was invoked
        	switch(menuItem.getGroupId()){
            case 1:
                    if(canSetWallpaper){
                        // The request code and position are stored before asking for permission,
                        // so both the dialog callback and onRequestPermissionsResult can pick up
                        // the same photo.
                        this.permissionRequestCode = 2;
                        this.pendingPosition = position;
                        // Writing the wallpaper copy into the public
                        // Pictures folder needs external storage write access first.
                        if(android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                            // When the system advises explaining the request, a dialog is shown
                            // first, and only its OK button goes on to request the permission.
                            if(android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) 
                        	{
                        		String message = getString(R.string.file_save_permission_request);
                        		final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() 
                        		{
                        		    public final void onClick(final DialogInterface dialog, final int which) 
                        		    {
                        		        switch (which) 
                        		        {
                        		            case DialogInterface.BUTTON_POSITIVE:
                        		            	android.support.v4.app.ActivityCompat.requestPermissions(Gallery170957.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, permissionRequestCode);
                        		                break;
                        		            case DialogInterface.BUTTON_NEGATIVE:
                        		                // No button clicked
                        		                break;
                        		        }
                        		    }
                        		};
                        		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                        		
                        		builder
                        		    .setMessage(message)
                        		    .setPositiveButton(android.R.string.ok, clickListener)
                        		    .setNegativeButton(android.R.string.cancel, clickListener)
                        		    .create().show();           	
                            } 
                            else 
                            {
                                // Requesting directly uses the literal code 2, the same value
                                // stored in permissionRequestCode and handled in
                                // onRequestPermissionsResult.
                                android.support.v4.app.ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 2);
                            }
                        } else {
                            setAsWallpaper(position);
                        }
                    }
                    return true;
            case 2:
                    // Group 2 is consumed with no action, since onCreateContextMenu never adds an
                    // item in that group.
                    return true;
            case 3:
                if (canShare) {
                    Intent shareIntent = null;
                    if(canShare){
                        shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        // The MIME type is fixed to JPEG whatever the asset's extension is.
                        shareIntent.setType("image/jpeg");
                        String assetPath = getPhotoPath(position);
                        if (assetPath != "")
                        {
                            // The asset path is exposed through a content URI under the app's
                            // asset provider rather than a file path, so the receiving app reads
                            // it through that provider.
                            Uri fileUri = Uri.parse("content://com.WellaFen.bullandro.provider.FileAssetProvider/" + assetPath);
                            shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, fileUri);
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        }
                        else
                        {
                            shareIntent = null;
                        }
                    }
                    if (shareIntent != null)
                    {
                        startActivity(shareIntent);
                        return true;
                    }
                }
                // The event counts as handled even when no share intent was built, for example
                // when the position's asset path is empty.
                return true;
            default:
                return super.onContextItemSelected(menuItem);
        }}
        return super.onContextItemSelected(menuItem);
	}
}
