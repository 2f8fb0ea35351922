/*
 * Shows a grid of photo thumbnails read from bundled assets, opens a detail screen when one is
 * tapped, and offers a long-press menu to set a photo as wallpaper or share it. onCreate sizes the
 * grid from the display and builds PhotoAdapter, whose view holders report taps back through
 * PhotoClickListener and build the context menu with the adapter position as the item id.
 * onContextItemSelected reads that id back as the photo index. The wallpaper path first obtains
 * write-storage permission, holding the index in pendingPosition until onRequestPermissionsResult,
 * then either copies the asset to public storage for a "set as" chooser or writes it directly
 * through WallpaperManager. The receiver registered in onCreate and unregistered in onDestroy
 * shows a success toast only while wallpaperPending is set.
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
import android.support.v4.content.ContextCompat;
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

public class Gallery170951 extends AndromoActivity implements PhotoClickListener {

    /**
     * Request code passed when asking for write-storage permission and matched again in
     * onRequestPermissionsResult to resume the pending wallpaper action.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 2;
    private static final boolean shareEnabled = true;
	/**
	 * Evaluated once when the class loads; when false, no wallpaper menu entry is added and
	 * applyWallpaper does nothing.
	 */
	private static final boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
	private static final AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    /**
     * Photo index remembered while a permission request or rationale dialog is outstanding, so the
     * wallpaper can be applied once the answer arrives.
     */
    private int pendingPosition;
    /**
     * -1 means the theme has not been resolved yet; onCreate resolves it only in that case.
     */
    int themeId = -1;
    private int pendingIndex = -1;
    /**
     * Set just before a direct WallpaperManager write and cleared on failure or on the next
     * wallpaper-changed broadcast, so wallpaper changes made elsewhere produce no toast.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();


    /**
     * A receiver for the wallpaper set action.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Clearing the flag here limits each direct set to a single success toast, even if
            // more change broadcasts follow.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }


	@Override
	protected boolean isParentReachable() {
		// Delegates to the shared navigation helper with the "material" key to decide whether the
		// up/parent action is offered.
		return navigationHelper.isParentReachable(this, "material");
	}


	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}


	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}


	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery170951_activity_title);
	}


    /**
     * Saves a photo to read-write storage, creating the necessary directory if it does not exist.
     * @param index The index of the photo in the string codes array.
     * @param isWallpaper Whether the photo is going to be set as wallpaper.
     * @return location of created photo file on read-write storage, or null if the photo has no asset
     */
    private Uri copyPhotoToStorage(final int index, final boolean isWallpaper) {
        // Resolves the index against the full-size photo array; a blank entry comes back as the
        // empty path, and the copy is skipped.
        String photoFileAssetName = getPhotoAssetPath(index);

        // Reference comparison against "": getPhotoAssetPath returns its own "" literal for an
        // empty entry.
        if (photoFileAssetName == "") {
            return null;
        }

        Uri source = Uri.parse(photoFileAssetName);
        if (null == source) {
            return null;
        }

        String sourceFilename = source.getLastPathSegment();
        // Keeps the extension including its dot, e.g. "sunset.png" gives ".png".
        String sourceFilenameFormat = sourceFilename.substring(sourceFilename.lastIndexOf("."));

        String targetFilename;
        String targetFilenameFormat;

        // Wallpaper copies always use the base name "wallpaper" with the source extension, so
        // repeated copies differ only by the numeric suffix uniqueFilePath adds; other copies keep
        // the source name as the base.
        if (isWallpaper) {
            if (sourceFilename != null && !"".equals(sourceFilename)) {
                targetFilenameFormat = sourceFilename.substring(sourceFilename.lastIndexOf("."));
                targetFilename = "wallpaper";
            } else {
                targetFilenameFormat = ".jpg";
                targetFilename = "wallpaper";
            }
        } else {
            if (sourceFilename != null && !"".equals(sourceFilename)) {
                targetFilename = sourceFilename;
                targetFilenameFormat = sourceFilenameFormat;
            } else {
                targetFilenameFormat = ".jpg";
                targetFilename = "image";
            }
        }

        File targetDirectory;
        // getExternalStoragePublicDirectory exists only from API 8, so older devices build the
        // Pictures path by hand from the storage root; both branches end in the same "Black
        // Wallpaper" folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            String environmentBasePath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).toString();
            targetDirectory = new File(environmentBasePath + File.separator + "Black Wallpaper");
        } else {
            String environmentBasePath = Environment.getExternalStorageDirectory() + File.separator +
                    Environment.DIRECTORY_PICTURES.toString();
            targetDirectory = new File(environmentBasePath + File.separator + "Black Wallpaper");
        }

        // mkdirs also creates missing parents; its result is not checked, so a failure surfaces
        // later as an IOException when the output file is opened, which is caught below.
        if (!targetDirectory.exists())  {
            targetDirectory.mkdirs();
        }

        String targetPath = targetDirectory.getAbsolutePath();
        if (null != targetPath) {
            targetPath = uniqueFilePath(targetPath, targetFilename, targetFilenameFormat);
        }

        Uri targetUri = null;

        if (null != targetPath) {
            targetUri = Uri.parse(targetPath);
        }

        File targetFile = null;
        if (null != targetUri) {
            targetFile = new File(targetUri.getPath());
        }

        if (targetFile != null) {
            try {
                // AssetFileDescriptor.openFd only works for assets stored uncompressed in the
                // package; for a compressed asset it throws FileNotFoundException, an IOException
                // that is logged here.
                AssetFileDescriptor descriptor = getResources().getAssets().openFd(photoFileAssetName);
                copyAssetToFile(descriptor, targetFile);

                // The media scanner broadcast makes the new file visible to gallery apps and the
                // media store; it is sent only after the copy completed without an exception.
                final Intent scanMediaIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri);
                sendBroadcast(scanMediaIntent);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The target URI is returned even when the copy threw, because the IOException above is
        // only logged.
        return targetUri;
    }




    private static String uniqueFilePath(String basePath, String baseName, String format) {
        // check if original file exists
        String fileName = baseName + format;
        File targetFile = new File(basePath, fileName);


        // increment file name suffix until it points to a non-existent file
        for (int i = 0; targetFile.exists(); ) {
            ++i; // begin with appending number 1
            fileName = baseName + i + format;
            targetFile = new File(basePath, fileName);
        }

        // return file path
        return "file://" + basePath + File.separator + fileName;
    }


    /**
     * Streams the asset in 8 KB chunks; the buffered output reaches the file fully only once it is
     * closed in the finally block. Errors are logged and rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor file, File targetFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(file.createInputStream());

            out = new BufferedOutputStream(new FileOutputStream(targetFile));

            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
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


    /**
     * Index into the full-size photo array. The adapter indexes a separate thumbnail array with
     * the same adapter position, so both arrays must keep the same order and length; an
     * out-of-range index throws ArrayIndexOutOfBoundsException.
     */
    private String getPhotoAssetPath(final int index) {
        String[] codes = getResources().getStringArray(R.array.Gallery170951_photo_files);
        String photoCode = codes[index];
        if(!"".equals(photoCode)) {
            return "Gallery170951/gallery_703774_656757_170951/" + photoCode;
        } else {
            return "";
        }
    }

	/**
	 * Uses the chooser route on API 9 and later, or when WallpaperHelper reports chooser support;
	 * otherwise writes the wallpaper directly.
	 */
	private void applyWallpaper(final int position) {
		if (wallpaperEnabled) {
            int sdkVersion = Build.VERSION.SDK_INT;
            if ((sdkVersion >= Build.VERSION_CODES.GINGERBREAD) || WallpaperHelper.supportsChooser()) {
                applyWallpaperUsingDialogActivity(position);
            } else {
                applyWallpaperUsingActivity(position);
            }
		}
	}

    /**
     * Writes the asset stream straight into WallpaperManager, with no copy to storage and no
     * chooser.
     */
    private void applyWallpaperUsingActivity(int position) {
        String uri = getPhotoAssetPath(position);

        if (uri != "") {
            try {
                // Set before setStream so the wallpaper-changed broadcast that follows finds the
                // flag already raised.
                wallpaperPending = true;
                InputStream stream = getResources().getAssets().open(uri);
                final WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                wallpaperManager.setStream(stream);
                stream.close();
                // The returned title is discarded; the call has no effect on the wallpaper.
                getActivityTitleForAnalytics();
            } catch (IOException e) {
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void applyWallpaperUsingDialogActivity(int position) {
        if (wallpaperEnabled) {
            String uri = getPhotoAssetPath(position);

            if (uri != "") {
                final Uri uriForCopiedFile = copyPhotoToStorage(position, true);

                Cursor cursor = null;
                Uri imageContentUri = null;

                File fileForUri = new File(uriForCopiedFile.getPath());

                String filePath = fileForUri.getAbsolutePath();

                // Looks up an existing media row whose DATA column equals the copy's absolute
                // path, e.g. ".../Pictures/Black Wallpaper/wallpaper1.jpg", selecting only its
                // _ID.
                cursor = this.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                        MediaStore.Images.Media.DATA + "=? ",
                        new String[]{filePath}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    imageContentUri = Uri.withAppendedPath(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                } else if (fileForUri.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, filePath);
                    imageContentUri =
                            this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }

                // The cursor is closed before the chooser starts, whichever branch produced the
                // URI.
                if (cursor != null) cursor.close();
                if (imageContentUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(imageContentUri, "image/*");

                    final String mimeTypeExtraKey = "mimeType";
                    intent.putExtra(mimeTypeExtraKey, "image/*");
                    // Lets the app picked in the chooser open the content URI it receives.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooserIntent = Intent.createChooser(intent,
                            getString(R.string.set_as_chooser_title));
                    // The chooser is started as a new task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    // If no app handles the chooser, the WallpaperHelper fallback is preferred;
                    // only without one is the wallpaper written directly.
                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException exc) {
                        if (WallpaperHelper.hasFallback()) {
                            WallpaperHelper.showFallback(this);
                        } else {
                            try {
                                applyWallpaperUsingActivity(position);
                            } catch (NullPointerException ignored) {
                                // the wallpaper is simply left unchanged
                            }
                        }
                    }
                }
            }
        }
    }

	/**
	 * Resolves the detail activity by name and passes the tapped index as "index_position";
	 * CLEAR_TOP removes any activities above an existing instance of it. If the class cannot be
	 * found, the tap does nothing.
	 */
	@Override
	public void onPhotoClicked(int photoIndex) {
		try {
			Class<?> contentActivityClass = Class.forName("com.WellaFen.bullandro.Gallery170951_Content");
			Intent indexIntent = new Intent(this, contentActivityClass);
			indexIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			indexIntent.putExtra("index_position", photoIndex);
			ActivityLauncher.launch(this, indexIntent);
		} catch (ClassNotFoundException ignored) {
			return;
		}
	}

	/**
	 * Supplies one square cell per entry of the thumbnail array, fetching each image through the
	 * shared ImageCache.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter {

		private final LayoutInflater inflater;

		public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
				View.OnCreateContextMenuListener {

			ImageView thumbnail = null;
			private PhotoClickListener clickListener;

			/**
			 * itemSize sets both the width and height of the thumbnail. The context-menu listener
			 * is attached only when at least one menu action is enabled.
			 */
			public PhotoViewHolder(View itemView, int itemSize, PhotoClickListener clickListener) {
				super(itemView);
				this.clickListener = clickListener;
				itemView.setOnClickListener(this);
				if (wallpaperEnabled || shareEnabled) {
					itemView.setOnCreateContextMenuListener(this);
				}
				thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
				if(null != thumbnail) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemSize, itemSize);
					thumbnail.setLayoutParams(lp);
				}
			}

			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					// getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the holder
					// has no adapter position, and that value is passed on unchanged.
					int index = getAdapterPosition();
					clickListener.onPhotoClicked(index);
				}
			}

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// The adapter position becomes the menu item id so that onContextItemSelected can
				// tell which photo was pressed; a NO_POSITION value of -1 is handed to the
				// superclass there.
				int index = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				// group 1: set as wallpaper, group 3: share
				if (wallpaperEnabled) {
					// Group ids 1 and 3 must match the cases in onContextItemSelected.
					menu.add(1, index, Menu.NONE,
							R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					menu.add(3, index, Menu.NONE,
							R.string.photo_context_menu_share);
				}
			}
		}

		/**
		 * Thumbnail files, distinct from the full-size array used for wallpaper and sharing but
		 * indexed by the same positions.
		 */
		int photoFilesRes = R.array.Gallery170951_photo_index_files;
		private ImageCache imageCache = null;
		Resources resources;
		String[] photoFiles;

		public PhotoAdapter(Context ctx, int size, PhotoClickListener listener) {
			inflater = LayoutInflater.from(ctx);

			// Thumbnails go through the shared cache instance returned by ImageCache.getInstance.
			imageCache = ImageCache.getInstance(ctx);
			resources = ctx.getResources();
			photoFiles = resources.getStringArray(photoFilesRes);

			itemSize = size;
			clickListener = listener;
		}


		private int itemSize;
		private PhotoClickListener clickListener;

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
			LayoutInflater vi =
					LayoutInflater.from(parent.getContext());

			View v = vi.inflate(R.layout.index_grid_entry, parent, false);
			return new PhotoViewHolder(v, itemSize, clickListener);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
			if (photoViewHolder == null || photoViewHolder.thumbnail == null) {
				return;
			}

			String assetPath = "Gallery170951/" + "gallery_703774_656757_170951/" + photoFiles[position];
			ImageLoadTask task = new ImageLoadTask(photoViewHolder.thumbnail, assetPath);
			// The view is tagged with the requested path while a load may be outstanding; a
			// non-null result from the cache is shown at once and the tag is cleared.
			photoViewHolder.thumbnail.setTag(assetPath);
			BitmapDrawable d = imageCache.getDrawable(assetPath, task);

			if (d != null) {
				photoViewHolder.thumbnail.setImageDrawable(d);
				photoViewHolder.thumbnail.setTag(null);
			}
		}

		@Override
		public int getItemCount() {
			return photoFiles.length;
		}
	}


	/**
	 * Instance copy of the request code, read by the rationale dialog's listener when it requests
	 * the permission.
	 */
	int permissionRequestCode;

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id is the adapter position stored by PhotoViewHolder.onCreateContextMenu.
		final int position = item.getItemId();

		if (position == -1) {
			return super.onContextItemSelected(item);
		}

		switch (item.getGroupId()) {
			case 1:
				if (wallpaperEnabled) {
					// The position is stored before any asynchronous permission step, so both the
					// dialog path and onRequestPermissionsResult can read it later.
					permissionRequestCode = MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE;
					pendingPosition = position;
					if (ContextCompat.checkSelfPermission(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE)
							!= PackageManager.PERMISSION_GRANTED) {

						// Should we show an explanation?
						if (ActivityCompat.shouldShowRequestPermissionRationale(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							// The rationale dialog asks for the permission only on the positive
							// button; cancelling drops the pending wallpaper action.
							String text = getString(R.string.file_save_permission_request);
							DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									switch (which){
										case DialogInterface.BUTTON_POSITIVE:
											ActivityCompat.requestPermissions(
													Gallery170951.this,
													new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
													permissionRequestCode);
											break;

										case DialogInterface.BUTTON_NEGATIVE:
											// Do nothing;
											break;
									}
								}
							};

							android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this)
									.setMessage(text)
									.setPositiveButton(android.R.string.ok, listener)
									.setNegativeButton(android.R.string.cancel, listener)
									.create();
							dialog.show();
						} else {
							// No explanation needed, we can request the permission.
							ActivityCompat.requestPermissions(this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
						}
					} else {
						// Permission has already been granted
						applyWallpaper(pendingPosition);
					}
				}
				break;

			// Group 2 is never added to the menu, so the case only consumes the event.
			case 2:
				break;

			case 3:
				if (shareEnabled) {
					Intent shareIntent = null;
					if (shareEnabled) {
						shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("image/jpeg");

                        // Sharing points the content provider authority at the asset path itself,
                        // so no storage copy or write permission is needed. A blank entry leaves
                        // shareIntent null, and the method falls through to return true.
                        String photoFileAssetName = getPhotoAssetPath(position);
                        if(photoFileAssetName != "") {
                            shareIntent.putExtra(Intent.EXTRA_STREAM,
									Uri.parse("content://com.WellaFen.bullandro.provider.FileAssetProvider/" + photoFileAssetName));
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        } else {
                            shareIntent = null;
                        }
					}

					if (shareIntent != null) {
						startActivity(shareIntent);
						return true;
					}
				}
				break;

			default:
				return super.onContextItemSelected(item);
		}
		return true;
	}

	 @Override
	 public void onRequestPermissionsResult(int requestCode,
										   String permissions[],
										   int[] grantResults) {
		 switch (requestCode) {
			 // An empty grantResults means the request was cancelled, and nothing is applied; on
			 // grant, the index saved in onContextItemSelected is used.
			 case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
				 // If request is cancelled, the result arrays are empty.
				 if (grantResults.length > 0
						 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					 applyWallpaper(pendingPosition);
				 }
				 break;
			 }

			 default:
				 super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				 break;
		 }
	 }

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	protected RecyclerView recyclerView;
	PhotoAdapter adapter;
	protected RecyclerView.LayoutManager layoutManager;

	private int itemSize = 0;

	private int spanCount = 0;

	private int layoutType = GRID_LAYOUT;

	private static final int GRID_LAYOUT = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		final IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, wallpaperFilter);

		if(themeId == -1) {
			themeId = ThemeResolver.resolve(this);
		}

		setToolbarTitle(R.string.Gallery170951_activity_title);

		// Get a handle to the RecyclerView.
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if(null != recyclerView) {
			WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = mWindowManager.getDefaultDisplay();

			// Example: on a 1080x1920 screen the minimum is min(360, 640) = 360, giving 3 columns
			// and 360 px cells. On a 1920x1080 screen, 1920/360 = 5.33, so the integer 5 is
			// rounded up to 6 columns of 320 px.
			final int minScreenDimen = Math.min((display.getWidth() / 3), (display.getHeight() / 3));
			spanCount = display.getWidth() / minScreenDimen;
			if (spanCount < (double) display.getWidth() / minScreenDimen) {
				spanCount++;
			}
			itemSize = display.getWidth() / spanCount;

			// The grid's size does not depend on its contents, so RecyclerView can skip some
			// layout passes.
			recyclerView.setHasFixedSize(true);

			switch (layoutType) {
				case GRID_LAYOUT:
					layoutManager = new GridLayoutManager(this, spanCount);
					break;

				default:
					layoutManager = new LinearLayoutManager(this);
			}
			recyclerView.setLayoutManager(layoutManager);

			adapter = new PhotoAdapter(this, itemSize, this);

			if (layoutType == GRID_LAYOUT) {
				// Spacing is added only for the grid layout, the layout used here since layoutType
				// starts as GRID_LAYOUT.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}

			recyclerView.setAdapter(adapter);
		}

		LinearLayout adMobLayout = (LinearLayout)findViewById(R.id.contentAdLayout);

		// The ad is also loaded again into the same layout by onDelayedAdLoad.
		AdLoader.loadAd(this, adMobLayout);
	}


	@Override
	protected void onResume() {
		super.onResume();

	}


	@Override
	protected void onStart() {
		super.onStart();

	}



	@Override
	protected void onStop() {
		super.onStop();

	}


	@Override
	protected void onPause() {
		super.onPause();

	}



	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver registered in onCreate is released here, after the superclass teardown.
		unregisterReceiver(wallpaperReceiver);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout adMobLayout = (LinearLayout)findViewById(R.id.contentAdLayout);

		// Loads the ad into the same content layout used in onCreate.
		AdLoader.loadAd(this, adMobLayout);
	}

}
