/*
 * Shows the gallery's bundled asset photos as a grid of square thumbnails, opens a detail screen
 * for a tapped photo, and offers set-as-wallpaper and share actions from a long-press context
 * menu. The context menu encodes the photo position as item id and the action as group id, and
 * onContextItemSelected decodes both. The wallpaper action first checks the storage-write
 * permission, holding the photo in pendingPhotoIndex across a permission request. setAsWallpaper
 * then copies the asset to external storage, resolves a MediaStore content Uri for the copy, and
 * opens an attach-data chooser, falling back to WallpaperManager.setStream. The
 * wallpaperSetPending flag is shared with a receiver registered in onCreate and unregistered in
 * onDestroy, so a success toast appears only for wallpaper changes this screen started.
 */
package com.WellaFen.bullandro;

import android.Manifest.permission;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
import android.support.v7.app.AlertDialog;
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

public class Gallery170960 extends AndromoActivity implements PhotoClickListener {
    /**
     * Static so the static nested view holder can read it without an activity reference; gates
     * both the share menu item and its handling.
     */
    private static boolean shareEnabled = true;
	/**
	 * Evaluated once when the class loads; when false no wallpaper menu item is added and
	 * setAsWallpaper does nothing.
	 */
	private static boolean wallpaperEnabled = (!DeviceCapabilities.isWallpaperUnsupported());

	/**
	 * -1 marks the theme as not yet resolved; onCreate resolves it only in that case.
	 */
	int themeId = -1;
	private static NavigationHelper navigationHelper = new NavigationHelper();

	protected RecyclerView.LayoutManager layoutManager;
	protected RecyclerView recyclerView;
	PhotoIndexAdapter photoAdapter;

	private int lastIndex = -1;

	private Uri exportPhotoToUri(int index, boolean wallpaper) {
		Uri photoUri = null;
		String photoPath = getPhotoPath(index);
		if (photoPath != "") {
			Uri assetUri = Uri.parse(photoPath);
			if (assetUri != null) {
				String extension = null;
				String fileName = assetUri.getLastPathSegment();
				int separatorIndex = fileName.lastIndexOf(".");
				// The extension keeps its dot and only the last one counts, so "a.b.jpg" gives
				// ".jpg".
				extension = fileName.substring(separatorIndex);

				if (wallpaper) {
					if (fileName == null || "".equals(fileName)) {
						fileName = "wallpaper";
						extension = ".jpg";
					} else {
						separatorIndex = fileName.lastIndexOf(".");
						extension = fileName.substring(separatorIndex);
						fileName = "wallpaper";
					}
				} else {
					if (fileName == null || "".equals(fileName)) {
						fileName = "image";
						extension = ".jpg";
					}
				}
				File shareDir;
				// API 8 and later have a public Pictures directory; older builds compose the same
				// location by hand from the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					shareDir = new File(
							Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							File.separator + "Black Wallpaper");
				} else {
					shareDir = new File(
							Environment.getExternalStorageDirectory() + File.separator + "Pictures",
							File.separator + "Black Wallpaper");
				}
				// The folder must exist before the FileOutputStream in copyAssetToFile opens the
				// destination, or opening it fails.
				if (!shareDir.exists()) {
					shareDir.mkdirs();
				}

				File destinationFile = null;
				// Do not overwrite image files
				String dir = shareDir.getAbsolutePath();
				String uri = uniqueFileUri(dir, fileName, extension);

				if (uri != null) {
					photoUri = Uri.parse(uri);
					if (photoUri != null) {
						destinationFile = new File(photoUri.getPath());
					}
				}

				if (destinationFile != null) {
					try {
						// openFd works only for assets stored uncompressed; otherwise it throws an
						// IOException, which the catch below absorbs, leaving no file.
						AssetFileDescriptor fd = getResources().getAssets().openFd(photoPath);
						copyAssetToFile(fd, destinationFile);
						// Asks the media scanner to index the copy; the scan runs asynchronously,
						// so setAsWallpaper still handles the case where MediaStore has no row
						// yet.
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri);
						sendBroadcast(mediaScanIntent);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return photoUri;
	}

	private static String uniqueFileUri(String dir, String baseName, String extension) {
		int num = 0;
		String name = baseName + extension;
		File file = new File(dir, name);
		while (file.exists()) {
			name = baseName + ++num + extension;
			file = new File(dir, name);
		}
		return "file://" + dir + File.separator + name;
	}
    
	/**
	 * Streams the asset into outFile in 8 KB chunks; both streams are closed in the finally block,
	 * and any IOException is printed and rethrown to the caller.
	 */
	private static void copyAssetToFile(AssetFileDescriptor fd, File outFile) throws IOException {
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			byte[] buffer = new byte[8 * 1024];
			int bytesRead = 0;
			inputStream = new BufferedInputStream(fd.createInputStream());
			outputStream = new BufferedOutputStream(new FileOutputStream(outFile));
			// read returns -1 at end of stream, and the last chunk may be partial, so only
			// bytesRead bytes are written.
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, bytesRead);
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

	/**
	 * Maps a position to an asset path under the gallery folder, or "" when that array entry is
	 * empty. Positions come from the adapter over the photo index array, so the two string arrays
	 * must line up entry for entry, and an out-of-range index throws.
	 */
	private String getPhotoPath(int index) {
		String photoPath = "";
		String[] photos = getResources().getStringArray(R.array.Gallery170960_photo_files);
		if (!"".equals(photos[index])) {
			photoPath = "Gallery170960/gallery_703774_656757_170960/" + photos[index];
		}
		return photoPath;
	}

	/**
	 * 1 selects the grid layout plus spacing decoration in onCreate; any other value gives a
	 * linear list.
	 */
	private int layoutMode = 1;
	/**
	 * Keeps the chosen photo across the asynchronous permission request so
	 * onRequestPermissionsResult can resume with it.
	 */
	private int pendingPhotoIndex;
	/**
	 * Used as the request code in the rationale dialog path; it is set to 2, the only code
	 * onRequestPermissionsResult acts on.
	 */
	int pendingPermissionAction;

	/**
	 * Set only just before WallpaperManager.setStream, so wallpaper changes made elsewhere do not
	 * produce the success toast.
	 */
	private boolean wallpaperSetPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();

	private final class WallpaperChangedReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			// Clearing the flag after the toast limits it to one toast per wallpaper set started
			// here.
			if (wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}

	/**
	 * On Gingerbread or later, or when a chooser is supported, it exports a copy, finds or creates
	 * its MediaStore row, and offers an ACTION_ATTACH_DATA chooser, with a fallback screen or a
	 * direct setStream when no app handles it. Older platforms without chooser support set the
	 * wallpaper straight from the asset stream, with no export.
	 */
	private void setAsWallpaper(int index) {
		if (wallpaperEnabled) {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsChooser()) {
				if (wallpaperEnabled) {
					String path = getPhotoPath(index);
					if (path != "") {
						// wallpaperEnabled is true at this point, so the copy is saved under the
						// "wallpaper" base name.
						Uri uri = exportPhotoToUri(index, wallpaperEnabled);
						File exportedFile = new File(uri.getPath());
						
						String exportedPath = exportedFile.getAbsolutePath();
						ContentResolver contentResolver = getContentResolver();
						Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[] { "_id" }, "_data=? ", new String[] { exportedPath }, null);
						if (cursor != null && cursor.moveToFirst()) {
							// A found row with _id 42 yields the EXTERNAL_CONTENT_URI with "/42"
							// appended.
							int _id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
							uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(_id));
						} else {
							// When the scan has not indexed the copy yet, a row is inserted for
							// it; if the copy does not exist, uri becomes null and nothing is
							// launched.
							if (exportedFile.exists()) {
								ContentValues values = new ContentValues();
								values.put(MediaStore.Images.Media.DATA, exportedPath);
								uri = contentResolver
										.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							} else {
								uri = null;
							}
						}

						// The cursor is closed on every branch before the chooser starts.
						if (cursor != null) cursor.close();
						if (uri != null) {
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(uri, "image/*");
							intent.putExtra("mimeType", "image/*");
							// The grant flags let the app picked in the chooser read the content
							// Uri.
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
							chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivityTitleForAnalytics();
							try {
								startActivity(chooserIntent);
							} catch (ActivityNotFoundException e) {
								// ActivityNotFoundException means no app accepts the attach-data
								// intent; the helper's fallback is tried before setting the
								// wallpaper directly.
								if (WallpaperHelper.hasFallback()) {
									WallpaperHelper.showFallback(this);
								} else {
									try {
										if (path != "") {
											try {
												// Set before setStream so the
												// ACTION_WALLPAPER_CHANGED broadcast it triggers
												// finds the flag; an IOException clears it and shows
												// a failure toast.
												wallpaperSetPending = true;
												InputStream iStr = getResources().getAssets().open(path);
												WallpaperManager.getInstance(this).setStream(iStr);
												iStr.close();
												getActivityTitleForAnalytics();
											} catch (IOException e1) {
												wallpaperSetPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper,
														Toast.LENGTH_LONG).show();
											}
										}
									} catch (NullPointerException e1) {
										// Do nothing
									}
								}
							}
						}
					}
				}
			} else {
				// This platform branch never exports a copy, so it needs no storage-write
				// permission for the wallpaper itself.
				String path = getPhotoPath(index);
				if (path != "") {
					try {
						wallpaperSetPending = true;
						InputStream iStr = getResources().getAssets().open(path);
						WallpaperManager.getInstance(this).setStream(iStr);
						iStr.close();
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						wallpaperSetPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
								.show();
					}
				}
			}
		}
	}

	@Override
    public final void onPhotoClicked(int photoPosition) {
		try {
			Class<?> detailActivityClass = Class.forName("com.WellaFen.bullandro.Gallery170960_Content");
			Intent viewDetailActivityintent = new Intent(this, detailActivityClass);
			viewDetailActivityintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			viewDetailActivityintent.putExtra("index_position", photoPosition);
			ActivityLauncher.launch(this, viewDetailActivityintent);
		} catch (ClassNotFoundException e) {
			// Do nothing
		}
    }

	/**
	 * Both are computed from the display size in onCreate before the adapter and grid are built.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;

    /**
     * Supplies one thumbnail per entry of the photo index array, read once in the constructor, so
     * the item count stays fixed for the adapter's life. Each bind builds the asset path for the
     * position and asks the shared ImageCache for its drawable.
     */
    public static final class PhotoIndexAdapter extends RecyclerView.Adapter {
        int photoFilesArrayId = R.array.Gallery170960_photo_index_files;
        String[] photoFiles;
		private int thumbnailSize;
        private final LayoutInflater inflater;
		private PhotoClickListener clickListener;
		private ImageCache imageCache = null;
		Resources resources;

        public PhotoIndexAdapter(Context context, int thumbnailsize, PhotoClickListener clickListener) {

            inflater = LayoutInflater.from(context);

            imageCache = ImageCache.getInstance(context);

            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesArrayId);

            thumbnailSize = thumbnailsize;
            this.clickListener  = clickListener;
        }

        @Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			Context context = parent.getContext();

			View itemView = LayoutInflater.from(context).inflate(R.layout.index_grid_entry, parent, false);
            final ThumbnailViewHolder viewHolder = new ThumbnailViewHolder(itemView, thumbnailSize, clickListener);
            return viewHolder;
        }

        @Override
		public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
		public final void onBindViewHolder(RecyclerView.ViewHolder basePhotoHolder, int position) {
            ThumbnailViewHolder photoHolder = (ThumbnailViewHolder) basePhotoHolder;
            if (photoHolder != null && photoHolder.thumbnailView != null) {
                String photoPathString = "Gallery170960/gallery_703774_656757_170960/" + photoFiles[position];
                // Lookup the thumbnail image from the cache.
				ImageLoadTask task = new ImageLoadTask(photoHolder.thumbnailView, photoPathString);
				// The tag holds the requested path during the lookup and is cleared only when the
				// cache returns a drawable at once, so a recycled view carries the path of its
				// latest bind.
				photoHolder.thumbnailView.setTag(photoPathString);
				BitmapDrawable image = imageCache.getDrawable(photoPathString, task);
				if (image != null) {
                    photoHolder.thumbnailView.setImageDrawable(image);
                    photoHolder.thumbnailView.setTag(null);
                }
            }
        }

        /**
         * Provide a reference to the type of views that we are using.
         */
		public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder
				implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnailView = null;
			private PhotoClickListener clickListener;

			public ThumbnailViewHolder(View photoView, int thumbnailSize, PhotoClickListener clickListener) {
                super(photoView);
				this.clickListener = clickListener;
				photoView.setOnClickListener(this);
				// The context menu listener is attached only when at least one of its two items
				// would be added.
				if (wallpaperEnabled || shareEnabled) {
					photoView.setOnCreateContextMenuListener(this);
				}
				thumbnailView = (ImageView) photoView.findViewById(R.id.thumbnail);
				if (thumbnailView != null) {
					// Forces each thumbnail to a square of the size computed in onCreate, so the
					// grid columns fill the screen width.
					thumbnailView.setLayoutParams(
							new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
            }

            @Override
			public final void onClick(View view) {
                if (clickListener != null) {
                	// getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a layout
                	// update is pending; the value is passed on unchanged.
                	int photoPosition = getAdapterPosition();
                	clickListener.onPhotoClicked(photoPosition);
                }
            }

            @Override
			public final void onCreateContextMenu(ContextMenu contextMenu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// The item id carries the photo position and the group id carries the action (1
				// wallpaper, 3 share); onContextItemSelected decodes both.
				int photoPosition = getAdapterPosition();
				contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled) {
					contextMenu.add(1, photoPosition, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					contextMenu.add(3, photoPosition, 0, R.string.photo_context_menu_share);
				}
            }
        }
    }

    @Override
	public boolean onContextItemSelected(MenuItem item) {
		int photoPosition = item.getItemId();
		if (photoPosition != -1) {
			switch (item.getGroupId()) {
				case 1:
					if (wallpaperEnabled) {
						pendingPermissionAction = 2;
						pendingPhotoIndex = photoPosition;

						// Checked each time, so after a grant the wallpaper is set immediately
						// without a second request.
						if (ContextCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE)
								!= PackageManager.PERMISSION_GRANTED) {
							if (ActivityCompat.shouldShowRequestPermissionRationale(this,
									permission.WRITE_EXTERNAL_STORAGE)) {

								DialogInterface.OnClickListener _dialogListener = new DialogInterface.OnClickListener() {
									@Override
									public final void onClick(DialogInterface dialog, int which) {
										switch (which) {
											case DialogInterface.BUTTON_POSITIVE:
												// pendingPermissionAction is 2 here, matching the
												// code onRequestPermissionsResult acts on.
												ActivityCompat.requestPermissions(Gallery170960.this,
														new String[]{permission.WRITE_EXTERNAL_STORAGE},
														pendingPermissionAction);
												break;
											case DialogInterface.BUTTON_NEGATIVE:
												// Cancel
												break;
											case DialogInterface.BUTTON_NEUTRAL:
												// Do nothing.
												break;
											default:
												break;
										}
									}
								};
								String message = getString(R.string.file_save_permission_request);
								AlertDialog.Builder _dialogBuilder = new AlertDialog.Builder(this);
								_dialogBuilder.setMessage(message);
								_dialogBuilder.setPositiveButton(android.R.string.ok, _dialogListener);
								_dialogBuilder.setNegativeButton(android.R.string.cancel, _dialogListener);
								_dialogBuilder.create().show();

							} else {
								ActivityCompat.requestPermissions(this,
										new String[]{permission.WRITE_EXTERNAL_STORAGE},
										2);
							}
							// Reports the item as handled although nothing is set yet; the work
							// resumes in onRequestPermissionsResult once the user grants access.
							return true;
						} else {
							setAsWallpaper(pendingPhotoIndex);
							return true;
						}
					}
					break;
				case 2:
					break;
				case 3:
					if (shareEnabled) {
						Intent shareIntent = null;
						if (shareEnabled) {
							shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							shareIntent.setType("image/jpeg");
							String path = getPhotoPath(photoPosition);
							if (path != "") {
								shareIntent.putExtra(Intent.EXTRA_STREAM, 
										Uri.parse("content://com.WellaFen.bullandro.provider.FileAssetProvider/" + path));
								String shareOption = getString(R.string.share_using);
								shareIntent = Intent.createChooser(shareIntent, shareOption);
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
		} else {
			return super.onContextItemSelected(item);
		}
		// Groups that fall through, such as group 2 or a disabled action, still report the item as
		// handled.
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 2 belongs to the wallpaper flow; an interrupted request delivers empty
		// result arrays, which the length check skips.
		if (requestCode != 2) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		} else {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsWallpaper(pendingPhotoIndex);
			}
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy; the pair must stay matched, since
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        if (themeId == -1) {
            themeId = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Gallery170960_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			// For a 1080x1920 display: min(360, 640) = 360, columns 1080/360 = 3, no round-up,
			// size 1080/3 = 360. For 1920x1080: min(640, 360) = 360, columns 1920/360 = 5, 5 <
			// 5.33 rounds up to 6, size 1920/6 = 320, so the columns always span the full width.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			columnCount = display.getWidth() / thumbnailSize;
			if (columnCount < (double) display.getWidth() / thumbnailSize) {
				columnCount++;
			}
			thumbnailSize = display.getWidth() / columnCount;
            recyclerView.setHasFixedSize(true);

            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // The adapter receives the final, width-fitted size, and this activity as its click
            // listener.
            photoAdapter = new PhotoIndexAdapter(this, thumbnailSize, this);
            if (layoutMode == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4));
            }

            recyclerView.setAdapter(photoAdapter);
        }
        
        // The same ad load runs again in onDelayedAdLoad.
        LinearLayout adVcontentLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adVcontentLayout);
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
	protected void setContentView() {
        setContentView(R.layout.photo_index_main);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return this.getString(R.string.Gallery170960_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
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
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return navigationHelper.isParentReachable(this, "material");
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		LinearLayout adVcontentLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adVcontentLayout);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
