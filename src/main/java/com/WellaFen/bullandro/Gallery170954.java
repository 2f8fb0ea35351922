/*
 * Shows photos bundled as app assets in a grid or list of thumbnails. A tap opens a detail screen,
 * and a long press offers to set the photo as wallpaper or to share it. The adapter reads asset
 * names from a string array, loads thumbnails through an image cache, and reports taps back to the
 * activity through PhotoClickListener. To set a wallpaper, the code first checks storage-write
 * permission and keeps the chosen position in pendingPosition across the permission request. It
 * then copies the asset into a public pictures folder, registers the copy with the media store and
 * passes it to a "set as" chooser, or writes the asset straight to WallpaperManager. A receiver is
 * registered in onCreate and unregistered in onDestroy, and it shows a toast when a wallpaper
 * change follows a direct set.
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
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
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

public class Gallery170954 extends AndromoActivity implements PhotoClickListener
{
	/**
	 * Holds the adapter position picked from the context menu, so that onRequestPermissionsResult
	 * can finish the wallpaper set after the asynchronous permission prompt.
	 */
	private int pendingPosition;
	/**
	 * Starts at -1 from the instance initializer, and onCreate resolves it only while it is still
	 * -1.
	 */
	int themeId;
	/**
	 * Set true just before a direct WallpaperManager write and cleared on failure or when the
	 * wallpaper-changed broadcast arrives, so the success toast appears only for changes this
	 * screen started.
	 */
	private boolean wallpaperPending;
	/**
	 * Request code passed by the rationale dialog, set to 2 so the result is handled by case 2 of
	 * onRequestPermissionsResult.
	 */
	int pendingRequestCode;
	private final BroadcastReceiver wallpaperReceiver;
	/**
	 * These two are static so that the static nested PhotoViewHolder can read them when it decides
	 * whether to attach a context menu and which items to add.
	 */
	private static boolean wallpaperEnabled;
	private static boolean shareEnabled;
	/**
	 * itemWidth and spanCount are computed in onCreate from the display size; itemWidth becomes
	 * the square thumbnail size in pixels.
	 */
	private int itemWidth;
	private int spanCount;
	/**
	 * 1 selects a grid; 0 or any other value selects a vertical list.
	 */
	private int layoutType;
	PhotoAdapter photoAdapter;
	private static NavigationHelper navigationHelper;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}
	
	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo Index";
	}
	
	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery170954_activity_title);
	}
	
    private Uri prepareWallpaperUri(int position_in_folder, boolean wallpaperOrImage)
	{
		String photoPath = getPhotoPath(position_in_folder);
		String strExtension = "";
		String strFileName = "";
		File file = null;
		Uri savedWallpaper = null;
		if (photoPath == "")
			return null;
		
		Uri fileUri = Uri.parse(photoPath);
		if (fileUri != null)
		{
			String uriLastSegmement = fileUri.getLastPathSegment();
			
			// The extension runs from the last dot to the end and includes the dot, so "a.b.jpg"
			// gives ".jpg".
			strExtension = uriLastSegmement.substring(uriLastSegmement.lastIndexOf("."));
			
			if (wallpaperOrImage == true)
			{
				if (uriLastSegmement == null || "".equals(uriLastSegmement))
				{
					strFileName = "wallpaper";
					strExtension = ".jpg";
				}
				else
				{
					strExtension = uriLastSegmement.substring(uriLastSegmement.lastIndexOf("."));
					strFileName = "wallpaper";
				}
			}
			else
			{
				if (uriLastSegmement == null || "".equals(uriLastSegmement))
				{
					strFileName = "image";
					strExtension = ".jpg";
				}
				else
				{
					strFileName = uriLastSegmement;
				}
			}
			
			File picturesFolder = null;
			// The public Pictures directory call exists from API 8; older builds assemble the same
			// path by hand under the external storage root.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			{
				picturesFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), 
						          File.separator + "Black Wallpaper");
			}
			else
			{
				picturesFolder = new File(Environment.getExternalStorageDirectory() + 
						          File.separator + "Pictures" +
						          File.separator + "Black Wallpaper");
			}
			
			if (picturesFolder.exists() == false)
			{
				// Creates any missing parent folders as well as the subfolder itself.
				picturesFolder.mkdirs();
			}
			
			String uriString = picturesFolder.getAbsolutePath();
			if (uriString != null)
			{
				uriString = uniqueFileUri(uriString, strFileName, strExtension);
			}
			
			if (uriString != null)
			{
				savedWallpaper = Uri.parse(uriString);
				if (savedWallpaper != null)
				{
					file = new File(savedWallpaper.getPath());
				}
			}
			
			if (file != null)
			{
				try
				{
					// The asset path is relative to the assets root. An IOException from opening
					// or copying is logged here, and the Uri chosen above is returned either way.
					final AssetFileDescriptor descriptor = getResources().getAssets().openFd(photoPath);
					copyAsset(descriptor, file);
	
					//make wallpaper visible in the gallery window
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, savedWallpaper));
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return savedWallpaper;
	}

    private static String uniqueFileUri(String directory, String baseName, String extension)
    {
        String fileName = baseName + extension;
        File file = new File(directory, fileName);
        for (int counter = 1; file.exists(); counter++)
        {
            fileName = baseName + counter + extension;
            file = new File(directory, fileName);
        }
        
        String completeName = "file://" + directory + File.separator + fileName;

        return completeName;
    }

    /**
     * Copies in 8 KB chunks until read returns -1 at end of stream. Errors are logged and rethrown
     * so the caller sees the failure.
     */
    private static void copyAsset(AssetFileDescriptor descriptor, File destination) throws IOException  
    {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(descriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destination));
            int len = 0;
            while ((len = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, len);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        } finally {
            // Runs on success and on failure. Closing the buffered output stream flushes its last
            // partial buffer, so the copied file is complete only after this point.
            try
            {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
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
     * Reads the full-size file list, which is a different array from the thumbnail list the
     * adapter uses, with the same position. The two arrays therefore must list photos in the same
     * order. An empty entry yields "", which every caller treats as "do nothing".
     */
    private String getPhotoPath(int position)
    {
		String[] photoFiles;
		String photoPath = "";
		photoFiles = getResources().getStringArray(R.array.Gallery170954_photo_files);
		if (!"".equals(photoFiles[position]))
		{
			photoPath = "Gallery170954/gallery_703774_656757_170954/" +
					    photoFiles[position];
		}
		return photoPath;
    }

    /**
     * Chooses between a direct WallpaperManager write, used below Gingerbread when no chooser is
     * supported, and a "set as" chooser that needs a media-store content Uri for a copied file.
     */
    private void setWallpaper(int position)
    {
    	if (wallpaperEnabled == false)
    		return;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsChooser())
		{
			setWallpaperPreFroyo(position);
		}
		else
		{
			if (wallpaperEnabled == true)
			{
				String photoPath = getPhotoPath(position);
				if (photoPath != "")
				{
					Uri destinationWallpaper = prepareWallpaperUri(position, true);
			        File file = new File(destinationWallpaper.getPath());
		            String filePath = file.getAbsolutePath();
		            final String[] imageColumns = {MediaStore.Images.Media._ID};
		            final String imageOrderBy = null;
		            // Looks the copied file up in the media store by its absolute path to obtain a
		            // content Uri.
		            Cursor imageCursor = getContentResolver().query(
		            		MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns,
		            		MediaStore.Images.Media.DATA + "=? ",
		            		new String[] {filePath}, imageOrderBy);

		            Uri filePathUri = null;
		            if (imageCursor != null && imageCursor.moveToFirst())
		            {
		                int id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
		                filePathUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		            }
		            else if (file.exists())
		            {
		                ContentValues values = new ContentValues();
		                values.put(MediaStore.Images.Media.DATA, filePath);
		                filePathUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		            }
		            if (imageCursor != null) imageCursor.close();
		            if (filePathUri != null)
		            {
						// ACTION_ATTACH_DATA is the "set as" action. The read and write grants let
						// the receiving app open the content Uri, and NEW_TASK starts the chooser
						// in its own task.
						Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
						wallpaperIntent.setDataAndType(filePathUri, "image/*");
						wallpaperIntent.putExtra("mimeType", "image/*");
						wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						wallpaperIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						Intent intentChooser = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
						intentChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getActivityTitleForAnalytics();
						
						try
						{
							startActivity(intentChooser);
						}
						catch(android.content.ActivityNotFoundException e)
						{
					        // If no app can take the chooser intent, the helper's fallback is
					        // shown when it has one. Otherwise the asset is written directly, and
					        // a NullPointerException from that path is swallowed.
					        if (WallpaperHelper.hasFallback() == true)
					        {
								WallpaperHelper.showFallback(this);
								return;
					        }

							try
							{
								setWallpaperPreFroyo(position);
						    }
				    		catch (NullPointerException npe)
				    		{
				    			//pass
				    		}
						}							
		            }
				}
			}
		}
	}
    
    /**
     * Streams the asset straight into WallpaperManager without copying it. The pending flag is
     * raised before the write so that the change broadcast finds it set. On IOException the flag
     * is cleared and a failure toast is shown.
     */
    private void setWallpaperPreFroyo(int position)
    {
		if (wallpaperEnabled == true)
		{
			String photoPath = getPhotoPath(position);
			if (photoPath != "")
			{
				try
				{
					wallpaperPending = true;
					InputStream photoFile = getResources().getAssets().open(photoPath);
					WallpaperManager.getInstance(this).setStream(photoFile);
					photoFile.close();
					getActivityTitleForAnalytics();
				}
				catch (IOException e)
				{
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}
    }

    private int selectedIndex;
    
    /**
     * A static class, so everything it needs comes through the constructor. It builds one item per
     * entry in the thumbnail array.
     */
    public final static class PhotoAdapter extends RecyclerView.Adapter
    {
    	/**
    	 * Forwards taps to the listener and builds the long-press menu for its own adapter
    	 * position.
    	 */
    	public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
    	{
    		private PhotoClickListener clickListener;
    		
    		public PhotoViewHolder(View itemView, int itemSize, PhotoClickListener listener)
    		{
    			super(itemView);

    			clickListener = listener;

    			itemView.setOnClickListener(this);
    			
    			// The context menu is attached only when at least one action is enabled; otherwise
    			// a long press shows nothing.
    			if (wallpaperEnabled || shareEnabled)
    				itemView.setOnCreateContextMenuListener(this);

    			thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
    			if (thumbnail != null)
    			{
    				// Forces a square thumbnail of itemSize pixels on each side.
    				thumbnail.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
    			}
    		}
    		
    		@Override
    		public final void onClick(View view)
    		{
    			 if (clickListener != null)
    			 {
    				 // Reads the position at click time, so the callback receives the item's
    				 // current place in the adapter.
    				 int position = getAdapterPosition();
    				 clickListener.onPhotoClicked(position);
    			 }
    		}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
			{
				int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
		
				// Each menu item's id is the adapter position and its group picks the action (1
				// for wallpaper, 3 for share); onContextItemSelected decodes both.
				if (wallpaperEnabled == true)
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				if (shareEnabled == true)
					menu.add(3, position, 0, R.string.photo_context_menu_share);
			}

    		/**
    		 * Stays null when the inflated layout has no view with the thumbnail id, and binding
    		 * then skips the item.
    		 */
    		ImageView thumbnail = null;
    	}

        private final LayoutInflater inflater;
        private ImageCache imageCache = null;
        Resources resources;
        String[] photoFiles;
        int photoFilesRes = R.array.Gallery170954_photo_index_files;
        private int itemSize;
        private PhotoClickListener itemClickListener;

        /**
         * Reads the thumbnail name array once, so getItemCount is its length for the adapter's
         * lifetime.
         */
        public PhotoAdapter(Context context, int _itemSize, PhotoClickListener listener)
        {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesRes);
            itemSize = _itemSize;
            itemClickListener = listener;
        }

        @Override
        public final int getItemCount()
        {
            return photoFiles.length;
        }

        /**
         * The view's tag is set to the asset path before the cache lookup. If the cache returns a
         * drawable, it is shown at once and the tag is cleared; otherwise the tag keeps the path.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
    		if (photoHolder != null)
    		{
    			if (photoHolder.thumbnail != null)
    			{
        			// Uses the same asset folder prefix as getPhotoPath, combined with the
        			// thumbnail file name.
        			String photoPath = "Gallery170954/gallery_703774_656757_170954/" +
        								photoFiles[position];
    				ImageLoadTask loadTask = new ImageLoadTask(photoHolder.thumbnail, photoPath);
    				photoHolder.thumbnail.setTag(photoPath);
    				BitmapDrawable bitmapDrawable = imageCache.getDrawable(photoPath, loadTask);
    				if (bitmapDrawable != null)
    				{
    					photoHolder.thumbnail.setImageDrawable(bitmapDrawable);
    					photoHolder.thumbnail.setTag(null);
    				}
    			}
    		}
        }

        /**
         * Inflates with attachToRoot false because RecyclerView attaches item views itself. Every
         * holder gets the same square size and click listener.
         */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
        	// create a new view  
            View  itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
  
            // create ViewHolder  
            PhotoViewHolder  viewHolder = new PhotoViewHolder(itemLayoutView, itemSize, itemClickListener);
            return viewHolder;
        }
    }

    /**
     * Looks up the detail activity by name at run time. If the class is missing, the exception is
     * swallowed and the tap does nothing. The tapped position travels as the "index_position"
     * extra, and CLEAR_TOP reuses an existing detail screen on the stack.
     */
    @Override
    public final void onPhotoClicked(int position)
    {
        try
        {
        	String activityName = "com.WellaFen.bullandro.Gallery170954_Content";
            Class<?> detailClass = Class.forName(activityName);
            Intent detailIntent = new Intent(this, detailClass);
        	detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	detailIntent.putExtra("index_position", position);
    		ActivityLauncher.launch(this, detailIntent);
        }
        catch (ClassNotFoundException e)
        {
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The receiver is registered here and unregistered in onDestroy, so it is active for the
		// activity's whole life.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, intentFilter);
		
		if (themeId == -1)
		{
			themeId = ThemeResolver.resolve(this);
		}
		
		setToolbarTitle(R.string.Gallery170954_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if (recyclerView != null)
		{
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			
			// Sizes tiles to about a third of the shorter side, then rounds the column count up so
			// tiles fill the width. For a 1080x1920 display: itemWidth=min(360,640)=360, spans=3
			// with no rounding, width stays 360. For a 1000x1800 display: itemWidth=333,
			// spans=1000/333=3, and 3<3.003 so spans becomes 4, giving itemWidth=250.
			itemWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
		    spanCount = display.getWidth() / itemWidth;
		    if (spanCount < ( (double) display.getWidth() / itemWidth) )
		          spanCount++ ;
		    itemWidth =  display.getWidth() / spanCount;
		    
		    recyclerView.setHasFixedSize(true);
		    switch (layoutType)
		    {
		    	// Any unknown layoutType falls through to the list layout.
		    	default:
		    	case 0:
		    		layoutManager = new LinearLayoutManager(this);
		    		break;	
		    	case 1:
				    layoutManager = new GridLayoutManager(this, spanCount);
		    		break;
		    }
		    
		    recyclerView.setLayoutManager(layoutManager);
		    photoAdapter = new PhotoAdapter(this, itemWidth, this);
		    if (layoutType == 1)
		    	recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
		    recyclerView.setAdapter(photoAdapter);
		}

		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The menu item id is the adapter position and the group id is the action. An id of -1 and any
	 * unknown group go to the superclass. Every handled group returns true, consuming the event
	 * even when nothing happens.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		int id = item.getItemId();

		switch (id)
		{
		case -1:
			return super.onContextItemSelected(item);
			
		default:
			
			switch (item.getGroupId())
			{
			default:
				return super.onContextItemSelected(item);

			case 1:

				if (wallpaperEnabled == true)
				{
					// The position is stored before permission is checked, because granting may
					// finish later in onRequestPermissionsResult.
					pendingRequestCode = 2;
					pendingPosition = id;
					if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
							!= PackageManager.PERMISSION_GRANTED) 
					{

						// Should we show an explanation?
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) 
						{
							String message = getString(R.string.file_save_permission_request);
							
						    //Show an explanation to the user *asynchronously* -- don't block
						    //this thread waiting for the user's response! After the user
						    //sees the explanation, try again to request the permission.
							DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// Only the positive button requests the permission; cancel
									// just dismisses the dialog and the wallpaper is not set.
									switch (which)
									{
										case DialogInterface.BUTTON_POSITIVE:
											ActivityCompat.requestPermissions(Gallery170954.this,
									                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									                pendingRequestCode);
											break;
											
									}
								}

							};
							
							new android.support.v7.app.AlertDialog.Builder(this)
							                 .setMessage(message)
							                 .setPositiveButton(android.R.string.ok, listener)
							                 .setNegativeButton(android.R.string.cancel, listener)
							                 .create()
							                 .show();
					    
						    return true;
						} 
						else
						{

						    // No explanation needed, we can request the permission.
	
						    ActivityCompat.requestPermissions(Gallery170954.this,
						            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						            2);
	
						    //The callback method gets the result of the request.
						}
					}
					else
					{
						// Permission is already held, so the wallpaper is set right away.
						setWallpaper(pendingPosition);
					}
				}
				return true;
			case 2:
				return true;
			case 3:
				
				if (shareEnabled == true)
				{
					Intent intentChooser = null;

					if (shareEnabled == true)
					{
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("image/jpeg");
						// The id is the adapter position, turned into the same asset path that the
						// wallpaper path uses.
						String photoPath = getPhotoPath(id);
						if (photoPath != "")
						{
							// The stream Uri points at the asset through the app's file asset
							// content provider authority, so no copy to storage is needed for
							// sharing.
							shareIntent.putExtra(Intent.EXTRA_STREAM, 
									Uri.parse("content://com.WellaFen.bullandro.provider.FileAssetProvider/" + photoPath));
							intentChooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
						}
					}
					
					if (intentChooser != null)
					{
						startActivity(intentChooser);
						return true;
					}
				}
				
				return true;
			}
		}
	}
	
	/**
	 * A non-static inner class so that it can read and reset the activity's wallpaperPending flag.
	 * Wallpaper changes made by other apps arrive while the flag is false and are ignored.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver
	{
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (wallpaperPending == true)
            {
            	Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
            	wallpaperPending = false;
            }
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
    
	/**
	 * The photo_index_main layout provides the recycler and ad container views that onCreate looks
	 * up by id.
	 */
	@Override
	protected void setContentView()
	{
		setContentView(R.layout.photo_index_main);
	}
	
	/**
	 * Lists this screen's parent activities from a string resource array.
	 */
	@Override
    public String[] getParentClassNamesArray() 
	{
		String[] parentClassNames;
		parentClassNames = getResources().getStringArray(R.array.activity_000_classes);

		return parentClassNames;
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected boolean isParentReachable()
	{
		// Delegates to the shared static helper created in the static initializer.
		return navigationHelper.isParentReachable(this, "material");
	}

	static
	{
		// Evaluated once when the class loads, so every instance and view holder sees the same
		// settings.
		wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
		shareEnabled = true;
		
		navigationHelper = new NavigationHelper();
	}

	{
		// Runs before any constructor body, so these defaults, including the final receiver, are
		// set before onCreate registers the receiver and checks themeId.
		selectedIndex = -1;
		wallpaperPending = false;
		wallpaperReceiver = new WallpaperChangeReceiver();
		themeId = -1; //default
		itemWidth = 0;
		spanCount = 0;
		layoutType = 1;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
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
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
	    switch (requestCode)
	    {
	        case 2:
		    {
		        // If request is cancelled, the result arrays are empty.
		        if (grantResults.length > 0
		            && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
		        {
		        	// Resumes the wallpaper set for the position saved when the menu item was
		        	// chosen; a denial leaves the wallpaper unchanged.
		        	setWallpaper(pendingPosition);
		        }
		        break;
		    }

	        default:
	        	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    }
	}
	
	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();

		// Loads the ad again into the same container that onCreate filled.
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}
}
