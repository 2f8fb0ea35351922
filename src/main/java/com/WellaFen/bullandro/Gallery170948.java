/*
 * Shows the app's bundled photos as a grid (or list) of square thumbnails, opens a detail activity
 * when one is tapped, and offers wallpaper and share actions from a long-press context menu.
 * Thumbnails are bound by the nested adapter from one string array, while the wallpaper and share
 * actions resolve full asset paths from a second array indexed by the same position. Setting a
 * wallpaper may first go through a storage permission request, so the chosen position is kept in a
 * field until the permission callback runs. A broadcast receiver registered in onCreate and
 * unregistered in onDestroy shows a success toast only while a direct wallpaper write is pending.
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

public class Gallery170948 extends AndromoActivity implements PhotoClickListener {

	/**
	 * Static, so every instance of this activity shares one helper; it is only used to decide
	 * whether the parent screen can be navigated to.
	 */
	private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
	// Options for sharing and wallpaper setting
	private static boolean shareEnabled = true;
	/**
	 * Evaluated once when the class loads; both the context menu builder and the action handlers
	 * read it, so menu items and actions stay consistent.
	 */
	private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
	PhotoAdapter adapter;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	/**
	 * Set to 2 before a permission request so onRequestPermissionsResult can match the callback in
	 * its case 2.
	 */
	int permissionRequestCode;
	/**
	 * -1 means not yet resolved; onCreate resolves it only while it still holds -1.
	 */
	int themeId = -1;
	// A position that was selected when a photo was tapped for setting wallpaper
	private int selectedPosition;
	private int pendingIndex = -1;

	/**
	 * Set just before a direct WallpaperManager write and cleared on failure or when the change
	 * broadcast arrives. The chooser path never sets it, so only direct writes produce the success
	 * toast.
	 */
	private boolean wallpaperSetPending = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
	/**
	 * Both values are computed from the display size in onCreate and stay 0 until then.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	// 0 = list, 1 = grid
	private int layoutType = 1;

	/**
	 * Copies the photo asset into the public Pictures folder under a unique file name and asks the
	 * media scanner to index the copy.
	 *
	 * @param position  the position of the picture in the photo list
	 * @param wallpaper whether the copy should be named "wallpaper"
	 * @return the file URI of the copy, or null if there is no asset for the position
	 */
	private Uri copyToPictures(final int position, boolean wallpaper) {
		Uri wallpaperFileUri = null;
		// copy asset to pictures directory
		String assetFileName = assetPath(position);
		// An empty path means the photo array has no file for this position, and the method then
		// returns null.
		if (assetFileName != "") {
			Uri assetUri = Uri.parse(assetFileName);
			if (assetUri != null) {
				String displayName = assetUri.getLastPathSegment();
				// Keeps everything from the last dot, for example ".png" from "sunset.png", so the
				// copy keeps its original type.
				String extension = displayName.substring(displayName.lastIndexOf("."));
				// Wallpaper copies are renamed "wallpaper" plus the original extension, and
				// buildUniqueFileUri turns repeats into wallpaper1, wallpaper2 and so on.
				if (wallpaper) {
					if (displayName != null && !"".equals(displayName)) {
						extension = displayName.substring(displayName.lastIndexOf("."));
					} else {
						extension = ".jpg";
					}
					displayName = "wallpaper";
				} else if (displayName == null || "".equals(displayName)) {
					displayName = "image";
					extension = ".jpg";
				}

				File externalImageDirectory;
				// Uses the public Pictures directory API where the platform has it (Froyo and
				// later) and otherwise builds the equivalent path by hand under external storage.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					externalImageDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Black Wallpaper");
				} else {
					externalImageDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Wallpaper");
				}

				// Creates the whole folder chain on first use; the result is not checked, so a
				// failure only shows up later when the copy fails.
				if (!externalImageDirectory.exists()) {
					externalImageDirectory.mkdirs();
				}
				String imagePath = externalImageDirectory.getAbsolutePath();
				if (imagePath != null) {
					imagePath = buildUniqueFileUri(imagePath, displayName, extension);
				}
				File wallpaperFile = null;
				if (imagePath != null) {
					wallpaperFileUri = Uri.parse(imagePath);
					if (wallpaperFileUri != null) {
						wallpaperFile = new File(wallpaperFileUri.getPath());
					}
				}
				if (wallpaperFile != null) {
					try {
						// The asset is copied first, and only after a successful copy is the media
						// scanner asked to index the file. An IOException skips the scan, but the
						// file Uri is still returned.
						AssetFileDescriptor assetFile = this.getResources().getAssets().openFd(assetFileName);
						copyStream(assetFile, wallpaperFile);
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, wallpaperFileUri);
						this.sendBroadcast(intent);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		}
		return wallpaperFileUri;
	}

	/**
	 * This method generates a unique file name in the specified directory.
	 *
	 * @param imagePath     Path to where the file should live
	 * @param fileNameBase  The base of a file name without extension that is used to generate unique file
	 * @param fileExtension The extension including the period
	 * @return A file URI
	 */
	private static String buildUniqueFileUri(String imagePath, String fileNameBase, String fileExtension) {
		File file;
		// Tries "name.ext" first, then "name1.ext", "name2.ext" and so on until no file with that
		// name exists. For example, if wallpaper.jpg and wallpaper1.jpg already exist, the result
		// is wallpaper2.jpg.
		int fileNameSupplement = 0;
		String fileName = fileNameBase + fileExtension;
		file = new File(imagePath, fileName);
		while (file.exists()) {
			fileName = fileNameBase + (++fileNameSupplement) + fileExtension;
			file = new File(imagePath, fileName);
		}
		return "file://" + imagePath + File.separator + fileName;
	}

	/**
	 * Copies the contents of an asset into a file.
	 *
	 * @param fd     An AssetFileDescriptor for a readable stream whose contents are to be copied
	 * @param output A writable File whose contents are to be replaced by the copied data
	 */
	private static void copyStream(AssetFileDescriptor fd, File output) throws IOException {
		InputStream is = null;
		OutputStream os = null;
		try {
			// Copies in 8 KB chunks until read returns -1 at end of stream, writing only the
			// bytesRead bytes of each chunk.
			byte[] buffer = new byte[8192];
			is = new BufferedInputStream(fd.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(output));
			int bytesRead;
			while ((bytesRead = is.read(buffer)) != -1) {
				os.write(buffer, 0, bytesRead);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Closing the buffered output stream flushes its remaining bytes to the file, so the
			// copy is incomplete until this close runs. Exceptions are printed and rethrown to the
			// caller.
			try {
				if (is != null) is.close();
				if (os != null) os.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	private String assetPath(int position) {
		String assetFileName = "";
		// This is the full-size photo array, not the index array the adapter uses for thumbnails;
		// the same position must name the same photo in both.
		String[] photoFiles = getResources().getStringArray(com.WellaFen.bullandro.R.array.Gallery170948_photo_files);
		if (!"".equals(photoFiles[position])) {
			assetFileName = "Gallery170948/gallery_703774_656757_170948/" + photoFiles[position];
		}
		return assetFileName;
	}

	private void setWallpaper(int position) {
		if (wallpaperEnabled) {
			// On platforms before Gingerbread without chooser support, the asset stream is written
			// straight into WallpaperManager; everywhere else the user picks a handler through an
			// ACTION_ATTACH_DATA chooser.
			if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperHelper.supportsChooser()) {
				String assetFileName = assetPath(position);
				if (assetFileName != "") {
					try {
						// The flag is raised before setStream so the change broadcast triggered by
						// the write finds it set.
						wallpaperSetPending = true;
						InputStream is = this.getResources().getAssets().open(assetFileName);
						WallpaperManager wm = WallpaperManager.getInstance(this);
						wm.setStream(is);
						is.close();
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						wallpaperSetPending = false;
						Toast.makeText(this, com.WellaFen.bullandro.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else if (wallpaperEnabled) {
				Intent chooseIntent = null;
				Uri attachDataUri = null;
				String assetFileName = assetPath(position);
				if (assetFileName != "") {
					// wallpaperEnabled is always true here, so the copy is always named as a
					// wallpaper file in the public Pictures folder.
					Uri wallpaperFileUri = copyToPictures(position, wallpaperEnabled);
					File wallpaperFile = new File(wallpaperFileUri.getPath());
					String wallpaperFilePath = wallpaperFile.getAbsolutePath();

					// Looks up the copy's media store row by its absolute path in the DATA column.
					// Receiving apps get a content Uri for the row rather than a file Uri.
					Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID},
							MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{wallpaperFilePath}, null);
					if (cursor != null && cursor.moveToFirst()) {
						// If the file had been added to the media store for some reason we may have the media
						// store record for it, but we will need the Media Store's uri rather than a file uri

						// the id in the file column is what we get from the media store record
						int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
						// we can append the id to the default Uri to get the media store's uri
						attachDataUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					} else if (wallpaperFile.exists()) {
						// if we didn't find a media store record then we need to add the file to the media store
						ContentValues values = new ContentValues();
						// With no existing row, one is inserted holding only the file path, and
						// the returned content Uri is used instead.
						values.put(MediaStore.Images.Media.DATA, wallpaperFilePath);
						attachDataUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

					}

					if (cursor != null) cursor.close();
					if (attachDataUri != null) {
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(attachDataUri, "image/*");
						intent.putExtra("mimeType", "image/*");
						// Lets the chosen app read and write the media store entry through the
						// granted Uri.
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						chooseIntent = Intent.createChooser(intent, getString(com.WellaFen.bullandro.R.string.set_as_chooser_title));
					}
				}
				if (chooseIntent != null) {
					// Needed because the chooser is started as a new task from this activity.
					chooseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					try {
						this.startActivity(chooseIntent);
					} catch (ActivityNotFoundException e) {
						// When no app handles the chooser, the helper's fallback is shown if one
						// exists; otherwise the wallpaper is written directly, as on old
						// platforms.
						if (WallpaperHelper.hasFallback()) {
							WallpaperHelper.showFallback(this);
						} else { // Didn't work, send stream using getStream
							try {
								if (assetFileName != "") {
									try {
										wallpaperSetPending = true;
										InputStream is = this.getResources().getAssets().open(assetFileName);
										WallpaperManager wm = WallpaperManager.getInstance(this);
										wm.setStream(is);
										is.close();
										getActivityTitleForAnalytics();
									} catch (IOException e2) {
										wallpaperSetPending = false;
										Toast.makeText(this, com.WellaFen.bullandro.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							} catch (NullPointerException e2) {
								// Nothing can be done
							}
						}
					}
				}
			}
		}
	}

	@Override
	public final void onPhotoClicked(int position) {
		Intent intent;
		Class<?> activityClass;
		try {
			// The detail activity is looked up by name at runtime; if the class is absent, the tap
			// does nothing.
			activityClass = Class.forName("com.WellaFen.bullandro.Gallery170948_Content");
			intent = new Intent(this, activityClass);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The detail activity receives the tapped adapter position under "index_position";
			// CLEAR_TOP reuses an existing instance on the back stack.
			intent.putExtra("index_position", position);
			ActivityLauncher.launch(this, intent);
		} catch (ClassNotFoundException e) {
			return; // the Gallery170948_Content activity is not available
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(com.WellaFen.bullandro.R.string.Gallery170948_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		String[] classNames = getResources().getStringArray(com.WellaFen.bullandro.R.array.activity_000_classes);
		return classNames;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		// Delegates to the shared helper with the "material" style name.
		return navigationHelper.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id carries the photo position; the group id tells which action was chosen.
		final int itemId = item.getItemId();
		// Items whose id is -1 go to the superclass. Such ids arise when the view holder had no
		// adapter position while the menu was built.
		if (itemId == -1) {
			return super.onContextItemSelected(item);
		}

		// Group 1 is the wallpaper action and group 3 is share, matching the groups used in
		// PhotoViewHolder.onCreateContextMenu; group 2 is consumed without action.
		switch (item.getGroupId()) {
			case 1:
				if (wallpaperEnabled) {
					// The position is stored in a field because the permission result arrives
					// later, in a separate callback that has no access to the menu item.
					permissionRequestCode = 2;
					selectedPosition = itemId;
					// Without write permission, a rationale dialog is shown first when the
					// platform asks for one, and only its OK button requests the permission. With
					// permission already granted, the wallpaper is set immediately.
					if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							final String message = getString(com.WellaFen.bullandro.R.string.file_save_permission_request);
							DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
										case DialogInterface.BUTTON_POSITIVE:
											ActivityCompat.requestPermissions(Gallery170948.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
											break;
										case DialogInterface.BUTTON_NEGATIVE:
											// We don't have permission, give up.
									}
								}
							};
							android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this)
									.setMessage(message)
									.setPositiveButton(android.R.string.ok, listener)
									.setNegativeButton(android.R.string.cancel, listener);
							android.support.v7.app.AlertDialog dialog = builder.create();
							dialog.show();

						} else {
							ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
						}
					} else {
						setWallpaper(selectedPosition);
					}
				}
				break;

			case 2:
				break;

			case 3:
				if (shareEnabled) {
					Intent shareIntent = null;
					if (shareEnabled) {
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("image/jpeg");
						String assetFileName = assetPath(itemId);
						if (assetFileName != "") {
							// Shares the asset through a content Uri on the app's file asset
							// provider, whose path is the asset path, so no copy on external
							// storage is needed.
							intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.WellaFen.bullandro.provider.FileAssetProvider/" + assetFileName));
							shareIntent = Intent.createChooser(intent, getString(com.WellaFen.bullandro.R.string.share_using));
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
		// Returns true for handled groups, even when the action was disabled or had no asset to
		// act on.
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Listens for system wallpaper changes for this activity's whole lifetime, to confirm
		// direct wallpaper writes.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperChangeReceiver, intentFilter);
		if (themeId == -1) {
			themeId = ThemeResolver.resolve(this);
		}
		setToolbarTitle(com.WellaFen.bullandro.R.string.Gallery170948_activity_title);
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if (recyclerView != null) {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();

			// thumbnails are at most a third of the shorter screen side; the columns then fill the width exactly
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			// Thumbnails are first sized to a third of the shorter screen side, the column count
			// is rounded up, and the size is then shrunk to fill the width exactly. For example,
			// on a 1000x1700 display, min(333, 566) gives 333, and 1000/333 gives 3 columns. Since
			// 3 < 3.003, that becomes 4 columns, and the final thumbnail size is 1000/4 = 250.
			columnCount = display.getWidth() / thumbnailSize;

			if (columnCount < (double) (display.getWidth()) / thumbnailSize) {
				columnCount = columnCount + 1;
			}
			thumbnailSize = display.getWidth() / columnCount;

			// Item size never depends on adapter contents, so the RecyclerView can skip relayout
			// when items change.
			recyclerView.setHasFixedSize(true);

			switch (layoutType) {
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1:
					layoutManager = new GridLayoutManager(this, columnCount);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
			}
			recyclerView.setLayoutManager(layoutManager);

			adapter = new PhotoAdapter(this, thumbnailSize, this);

			// Spacing is added only in grid mode, with 4 units between cells.
			if (layoutType == 1) {
				final float spacing = 4.0F;
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, spacing));
			}

			recyclerView.setAdapter(adapter);

		}
		// Loads an ad into the layout's ad container now; onDelayedAdLoad repeats this when the
		// superclass triggers a later load.
		LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, layout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, layout);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Paired with registerReceiver in onCreate.
		unregisterReceiver(wallpaperChangeReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 2:
				// Uses the position stored when the menu item was chosen; a denied or cancelled
				// request ends silently.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission was granted, set the wallpaper that was chosen
					setWallpaper(selectedPosition);
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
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
	protected void setContentView() {
		setContentView(com.WellaFen.bullandro.R.layout.photo_index_main);
	}

	/**
	 * Shows the success toast only if a direct write is pending, then clears the flag so later
	 * wallpaper changes from elsewhere stay silent.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperSetPending) {
				Toast.makeText(context, com.WellaFen.bullandro.R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}

	/**
	 * Binds thumbnails from the index photo array, sizing each cell to the square size computed by
	 * the activity, and forwards taps and context menu requests through the holder.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter {

		/**
		 * The thumbnail array; its positions line up with the full-size array read by assetPath.
		 */
		int photoFilesArrayId = R.array.Gallery170948_photo_index_files;
		private final LayoutInflater inflater;
		Resources resources;
		String[] photoFiles;
		private ImageCache imageCache = null;
		private int thumbnailSize;
		private PhotoClickListener clickListener;

		public PhotoAdapter(Context context, int thumbnailSize, PhotoClickListener clickListener) {
			inflater = LayoutInflater.from(context);
			imageCache = ImageCache.getInstance(context);
			resources = context.getResources();
			photoFiles = resources.getStringArray(photoFilesArrayId);
			this.thumbnailSize = thumbnailSize;
			this.clickListener = clickListener;
		}

		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			PhotoViewHolder vh = (PhotoViewHolder) holder;
			// The asset path is tagged onto the ImageView before the cache lookup. When the cache
			// returns a drawable, it is shown immediately and the tag is cleared; otherwise the
			// task handed to the cache is left to fill the view.
			if (vh != null && vh.thumbnail != null) {
				String assetFileName = "Gallery170948/gallery_703774_656757_170948/" + photoFiles[position];
				ImageLoadTask task = new ImageLoadTask(vh.thumbnail, assetFileName);
				vh.thumbnail.setTag(assetFileName);
				BitmapDrawable cached = imageCache.getDrawable(assetFileName, task);
				if (cached != null) {
					vh.thumbnail.setImageDrawable(cached);
					vh.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Inflated without attaching, as RecyclerView requires, and each holder gets the
			// shared size and click listener.
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new PhotoViewHolder(v, thumbnailSize, clickListener);

		}

		public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

			private PhotoClickListener clickListener;
			ImageView thumbnail = null;

			public PhotoViewHolder(View itemView, int thumbnailSize, PhotoClickListener clickListener) {
				super(itemView);
				this.clickListener = clickListener;

				itemView.setOnClickListener(this);
				// A context menu is offered only when at least one of the two actions is enabled.
				if (wallpaperEnabled || shareEnabled) {
					itemView.setOnCreateContextMenuListener(this);
				}
				thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Forces a square cell of the computed size, overriding the size set in the
					// layout.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}

			@Override
			public final void onClick(View v) {
				if (clickListener != null) {
					// Uses the holder's current adapter position, which can be -1 (NO_POSITION)
					// while the view is being rebound or removed.
					@SuppressWarnings("deprecation") final int position = getAdapterPosition();
					clickListener.onPhotoClicked(position);
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				@SuppressWarnings("deprecation") final int adapterPosition = getAdapterPosition();

				// Set the header for the context menu
				menu.setHeaderTitle(com.WellaFen.bullandro.R.string.photo_context_menu_title);

				// The item id carries the adapter position, and the group ids 1 and 3 tell
				// onContextItemSelected which action was chosen.
				if (wallpaperEnabled) {
					menu.add(1, adapterPosition, 0, com.WellaFen.bullandro.R.string.photo_context_menu_wallpaper);
				}

				if (shareEnabled) {
					menu.add(3, adapterPosition, 0, com.WellaFen.bullandro.R.string.photo_context_menu_share);
				}
			}
		}
	}
}
