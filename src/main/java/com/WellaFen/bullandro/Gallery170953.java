/*
 * Shows bundled asset photos as square thumbnails in a RecyclerView grid (or list), opens a detail
 * screen when a photo is tapped, and offers set-as-wallpaper and share on long press. Thumbnail
 * paths come from one string array in PhotoAdapter, while wallpaper and share resolve full paths
 * from a second array through getPhotoPath; both use the same asset folder prefix and the same
 * position. Setting a wallpaper first checks storage write permission, keeping the position in
 * pendingPosition so onRequestPermissionsResult can resume it. It then copies the asset to public
 * picture storage, gets a MediaStore Uri for it and opens an ATTACH_DATA chooser, or writes the
 * asset straight to WallpaperManager on old platforms or as a last resort. wallpaperChangePending
 * ties those direct writes to the receiver that shows the success toast.
 */
package com.WellaFen.bullandro;

import android.Manifest;
import android.app.Dialog;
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

public class Gallery170953 extends AndromoActivity implements
		PhotoClickListener {

	/**
	 * Static so the static nested view holder can read it when deciding whether to attach a
	 * context menu listener.
	 */
	private static boolean shareEnabled = true;
	/**
	 * Evaluated once, when the class loads, and read both here and by the view holder to decide
	 * whether the wallpaper menu entry appears.
	 */
	private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
	private static AndromoActivity.NavigationHelper navigator = new AndromoActivity.NavigationHelper();
	protected RecyclerView.LayoutManager layoutManager;
	protected RecyclerView recyclerView;
	/**
	 * Set to 2 before the rationale dialog is built; the dialog passes it as the request code, so
	 * the answer lands in case 2 of onRequestPermissionsResult.
	 */
	int pendingRequestCode;
	/**
	 * -1 means not yet resolved; onCreate resolves it only in that state.
	 */
	int themeId = -1;
	PhotoAdapter adapter;
	private int lastIndex = -1;
	/**
	 * Set true just before a direct WallpaperManager write and cleared on failure or by the
	 * receiver after it shows the success toast.
	 */
	private boolean wallpaperChangePending = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	private int thumbnailSize = 0;
	private int spanCount = 0;
	/**
	 * 1 selects a grid with spacing decoration, 0 a list; any other value also falls back to a
	 * list.
	 */
	private int layoutType = 1;

	private Uri copyPhotoToStorage(int pos, boolean wp) {
		File f = null;
		String filePath = getPhotoPath(pos);
		if (filePath != "") {
			Uri u = Uri.parse(filePath);
			if (u != null) {
				String shortname = u.getLastPathSegment();
				// The extension keeps its dot: "sunset.png" gives ".png", which uniqueFileUri
				// appends after the base name and any counter.
				String ext = shortname.substring(shortname.lastIndexOf("."));
				if (wp) {
					if (shortname == null || "".equals(shortname)) {
						shortname = "wallpaper";
						ext = ".jpg";
					} else {
						ext = shortname.substring(shortname.lastIndexOf("."));
						shortname = "wallpaper";
					}
				} else {
					if (!(shortname == null || "".equals(shortname))) {
					} else {
						shortname = "image";
						ext = ".jpg";
					}
				}
				File path = null;
				// From FROYO on, the platform supplies the public Pictures directory; earlier
				// builds assemble the same layout by hand under the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					path = new File(Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							File.separator + "Black Wallpaper");
				} else {
					path = new File(Environment.getExternalStorageDirectory()
							+ File.separator + "Pictures" + File.separator + "Black Wallpaper");
				}
				// Creates the folder and any missing parents on first use, before a file is
				// created inside it.
				if (!path.exists()) {
					path.mkdirs();
				}
				String pathStr = path.getAbsolutePath();
				String fileStr = null;
				if (pathStr != null) {
					fileStr = uniqueFileUri(pathStr, shortname, ext);
				}
				Uri fileUri = null;
				if (fileStr != null) {
					fileUri = Uri.parse(fileStr);
					if (fileUri != null) {
						f = new File(fileUri.getPath());
					}
				}
				if (f != null) {
					try {
						AssetFileDescriptor descriptor = getResources().getAssets()
								.openFd(filePath);
						copyAsset(descriptor, f);
						// sendBroadcast returns without waiting for the scan, so setAsWallpaper's
						// MediaStore lookup may not find the file yet and then inserts a row
						// itself.
						Intent filteredMediaScan = new Intent(
								"android.intent.action.MEDIA_SCANNER_SCAN_FILE",
								fileUri);
						sendBroadcast(filteredMediaScan);
						return fileUri;
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
				return fileUri;

			}
		}
		return null;
	}

	private static String uniqueFileUri(String path, String shortname,
			String ext) {
		String name = shortname + ext;
		File f = new File(path, name);
		int n = 0;
		while (f.exists()) {
			n++;
			name = shortname + n + ext;
			f = new File(path, name);
		}
		return "file://" + path + File.separator + name;
	}

	/**
	 * Streams the asset into dst in 8 KB chunks and closes both streams in the finally block. An
	 * IOException from copying or closing is printed and rethrown, so the caller's catch block
	 * decides what happens next.
	 */
	private static void copyAsset(AssetFileDescriptor source, File dst)
			throws IOException {
		InputStream inchannel = null;
		OutputStream outchannel = null;
		try {
			final byte[] buffer = new byte[8192];
			int n;

			inchannel = new BufferedInputStream(source.createInputStream());
			outchannel = new BufferedOutputStream(new FileOutputStream(dst));

			// read returns -1 at end of stream; only n bytes are written because the last chunk is
			// usually partial.
			while ((n = inchannel.read(buffer)) != -1) {
				outchannel.write(buffer, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (inchannel != null) {
					inchannel.close();
				}
				if (outchannel != null) {
					outchannel.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Maps a position to its full asset path, or "" when the array entry is empty. pos must be a
	 * valid index into the array, or ArrayIndexOutOfBoundsException is thrown; callers check for
	 * "" before using the result.
	 */
	private String getPhotoPath(int pos) {
		String[] photoFileAssets = getResources().getStringArray(
				R.array.Gallery170953_photo_files);
		if (!"".equals(photoFileAssets[pos])) {
			return "Gallery170953/" + "gallery_703774_656757_170953/"
					+ photoFileAssets[pos];
		} else {
			return "";
		}
	}

	/**
	 * Takes one of two routes. Before Gingerbread without chooser support, the asset stream goes
	 * straight to WallpaperManager. Otherwise the photo is copied to storage, found or registered
	 * in MediaStore to get a content Uri, and handed to an ATTACH_DATA chooser; if no activity can
	 * take it, WallpaperHelper's fallback is shown or the asset is written directly as in the
	 * first route.
	 */
	private void setAsWallpaper(int pos) {
		if (!wallpaperEnabled) {
			return;
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsChooser()) {
			String filePath = getPhotoPath(pos);
			if (filePath != "") {
				try {
					// Set before setStream so the WALLPAPER_CHANGED broadcast that follows the
					// write finds it true and shows the success toast.
					wallpaperChangePending = true;
					InputStream stream = getResources().getAssets()
							.open(filePath);
					WallpaperManager.getInstance(this).setStream(stream);
					stream.close();
					getActivityTitleForAnalytics();
					return;
				} catch (IOException e) {
					wallpaperChangePending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper,
							Toast.LENGTH_LONG).show();
					return;
				}
			}
			return;
		}

		if (!wallpaperEnabled) {
			return;
		}

		String filePath = getPhotoPath(pos);
		if (filePath != "") {
			// wallpaperEnabled is true at this point, so the copy is saved under the "wallpaper"
			// base name.
			Uri fileUri = copyPhotoToStorage(pos, wallpaperEnabled);
			File f = new File(fileUri.getPath());
			String imageFilePath = f.getAbsolutePath();
			Uri imageUri = null;
			// Looks up the copied file's row by its absolute path in the DATA column, asking only
			// for the _ID.
			Cursor c = this.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media._ID },
					MediaStore.Images.Media.DATA + "=? ",
					new String[] { imageFilePath }, null);
			if (c != null && c.moveToFirst()) {
				// Builds the content Uri from the row id: id 42 gives EXTERNAL_CONTENT_URI with
				// "/42" appended.
				int nImageId = c.getInt(c
						.getColumnIndex(MediaStore.Images.Media._ID));
				imageUri = Uri
						.withAppendedPath(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								String.valueOf(nImageId));
			} else if (f.exists()) {
				// No row yet, often because the media scan has not run; a row holding only the
				// file path is inserted so a content Uri exists for the chooser.
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, imageFilePath);
				imageUri = this
						.getContentResolver()
						.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								values);
			}
			// Closed only after the id has been read, since the cursor is null when the query
			// fails.
			if (c != null) c.close();
			if (imageUri != null) {
				Intent attachDataIntent = new Intent("android.intent.action.ATTACH_DATA");
				attachDataIntent.setDataAndType(imageUri, "image/*");
				attachDataIntent.putExtra("mimeType", "image/*");
				// The grant flags let whichever app the user picks open the MediaStore Uri.
				attachDataIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				attachDataIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

				Intent viewableChooser = Intent.createChooser(attachDataIntent,
						getString(R.string.set_as_chooser_title));
				viewableChooser
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				getActivityTitleForAnalytics();

				try {
					startActivity(viewableChooser);
					return;
				} catch (ActivityNotFoundException ex) {
					// Reached when no installed activity handles ATTACH_DATA; WallpaperHelper's
					// fallback UI is preferred over a direct write.
					if (WallpaperHelper.hasFallback()) {
						WallpaperHelper.showFallback(Gallery170953.this);
					} else {
						try {
							if (filePath != "") {
								try {
									wallpaperChangePending = true;
									InputStream wallpaperStream = this
											.getResources().getAssets()
											.open(filePath);
									WallpaperManager.getInstance(this)
											.setStream(wallpaperStream);
									wallpaperStream.close();
									getActivityTitleForAnalytics();
								} catch (IOException e) {
									wallpaperChangePending = false;
									Toast.makeText(
											this,
											R.string.failed_to_set_wallpaper,
											Toast.LENGTH_LONG).show();
								}
							}
						} catch (NullPointerException npe) {
							// ignore
						}
					}
					return;
				}
			}
		}
	}

	/**
	 * Loads the detail activity by class name and passes the tapped position as "index_position";
	 * CLEAR_TOP brings back an existing instance instead of stacking another. If the class cannot
	 * be found the tap does nothing.
	 */
	@Override
	public final void onPhotoClicked(int position) {
		try {
			Class<?> c = Class
					.forName("com.WellaFen.bullandro.Gallery170953_Content");
			Intent intent = new Intent(this, c);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", position);
			ActivityLauncher.launch(this, intent);
		} catch (ClassNotFoundException e) {
			// ignore failure
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery170953_activity_title);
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
		return this.getResources().getStringArray(
				R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		// Delegates to the shared navigator with the "material" style; the helper's rule is not
		// visible here.
		if (navigator.isParentReachable(this, "material")) {
			return true;
		}
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Each context item carries the adapter position as its id and the action as its group id (1
	 * wallpaper, 3 share), as set in onCreateContextMenu. An id of -1 is RecyclerView.NO_POSITION,
	 * which the view holder receives when unbound, and is passed to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final int pos = item.getItemId();

		if (pos == -1) {
			return super.onContextItemSelected(item);
		}

		Intent shareIntent = null;

		switch (item.getGroupId()) {
		case 1: // Set as Wallpaper
			if (wallpaperEnabled) {
				// Code and position are stored first so both the dialog path and the permission
				// callback can resume with the same photo.
				pendingRequestCode = 2; // request code
				pendingPosition = pos;
				// Check if permission granted, prompt for permission if needed
				if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					// Each dialog button's listener receives its own button constant, so only OK
					// reaches requestPermissions; Cancel just closes the dialog and the wallpaper
					// is not set.
					if (ActivityCompat.shouldShowRequestPermissionRationale(
							this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						String message = getString(R.string.file_save_permission_request);
						Dialog someDialog = new android.support.v7.app.AlertDialog.Builder(this)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(
												Gallery170953.this,
												new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
												pendingRequestCode);
										break;

									case DialogInterface.BUTTON_NEGATIVE:
										break;
									}
								}
						})
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(
												Gallery170953.this,
												new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
												pendingRequestCode);
										break;

									case DialogInterface.BUTTON_NEGATIVE:
										break;
									}
								}
						}).create();
						someDialog.show();
						return true;
					} else {
						// no explanation needed, directly request permission
						ActivityCompat.requestPermissions(this,
								new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
						return true;
					}
				} else {
					// Permission is already granted, so the wallpaper is set at once.
					setAsWallpaper(pendingPosition);
				}
			}
			break;
		// Group 2 has no action here; the item is reported as handled.
		case 2:
			break;
		case 3: // Share
			if (shareEnabled) {
				if (shareEnabled) {
					shareIntent = new Intent("android.intent.action.SEND");
					shareIntent.setType("image/jpeg"); // mime type
					String filePath = getPhotoPath(pos);
					if (filePath != "") {
						// The Uri names the asset path under the app's FileAssetProvider
						// authority, so the receiving app reads the asset through that provider
						// rather than from a copied file.
						Uri uri = Uri
								.parse("content://com.WellaFen.bullandro.provider.FileAssetProvider/"
										+ filePath);
						shareIntent.putExtra("android.intent.extra.STREAM",
								uri);
						shareIntent = Intent.createChooser(shareIntent,
								getString(R.string.share_using));
					} else {
						shareIntent = null;
					}
				}
			}
			// shareIntent stays null when sharing is disabled or the asset name is empty; the item
			// is then still reported as handled.
			if (shareIntent != null) {
				startActivity(shareIntent);
				return true;
			}
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The receiver is registered before anything else and stays registered until onDestroy.
		IntentFilter iFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
		registerReceiver(wallpaperReceiver, iFilter);

		if (themeId == -1) {
			themeId = ThemeResolver.resolve(this);
		}
		setToolbarTitle(R.string.Gallery170953_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if (recyclerView != null) {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			// Sizes thumbnails so whole columns fill the width. Portrait 1080x1920: min(360, 640)
			// = 360, 1080 / 360 = 3 columns, no remainder, size 360. Landscape 1920x1080: min(640,
			// 360) = 360, 1920 / 360 = 5, but 5 < 5.33 so 6 columns and size 1920 / 6 = 320.
			thumbnailSize = Math.min(display.getWidth() / 3,
					display.getHeight() / 3);
			spanCount = display.getWidth() / thumbnailSize;
			if (spanCount < ((double) display.getWidth()) / thumbnailSize) {
				++spanCount;
			}
			// Shrinks the size to the final column count so the columns span the display width, up
			// to integer rounding.
			thumbnailSize = display.getWidth() / spanCount;
			recyclerView.setHasFixedSize(true);

			switch (layoutType) {
			case 0:
				layoutManager = new LinearLayoutManager(this); // list view
				break;

			case 1:
				layoutManager = new GridLayoutManager(this, spanCount); // grid
																			// view
				break;

			default:
				layoutManager = new LinearLayoutManager(this); // list view
			}

			recyclerView.setLayoutManager(layoutManager);
			adapter = new PhotoAdapter(this, thumbnailSize, this);

			// Spacing is added only in grid mode.
			if (layoutType == 1) {
				recyclerView.addItemDecoration(new GridSpacingDecoration(this,
						4.0f));
			}
			recyclerView.setAdapter(adapter);
		}

		// The layout must contain R.id.contentAdLayout; onDelayedAdLoad repeats this call later.
		AdLoader.loadAd(this,
				(LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this,
				(LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		switch (requestCode) {
		// Request code 2 matches both the literal and pendingRequestCode used when asking; a
		// denial does nothing.
		case 2: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsWallpaper(pendingPosition);
			}
			return;
		}
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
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
		// This layout must contain R.id.recycler and R.id.contentAdLayout, which onCreate looks
		// up.
		setContentView(R.layout.photo_index_main);
	}

	/**
	 * Shows the success toast once per direct write and clears the flag; broadcasts while the flag
	 * is false are ignored, including those after the chooser route, which never sets it.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperChangePending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully,
						Toast.LENGTH_LONG).show();
				wallpaperChangePending = false;
			}
		}
	}

	/**
	 * Binds one square thumbnail per entry of the index-files array. Each bind asks ImageCache for
	 * the drawable, passing an ImageLoadTask it can use when the image isn't cached; taps and long
	 * presses are forwarded through the view holder.
	 */
	public static final class PhotoAdapter extends
			RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

		Resources resources;
		String[] photoFiles;
		private final LayoutInflater inflater;
		private ImageCache imageCache = null;
		private PhotoClickListener listener;
		private int thumbnailSize;
		int photoFilesResId = R.array.Gallery170953_photo_index_files;

		public PhotoAdapter(Context context, int size,
				PhotoClickListener listener) {
			inflater = LayoutInflater.from(context);
			imageCache = ImageCache.getInstance(context);
			resources = context.getResources();
			photoFiles = resources.getStringArray(photoFilesResId);
			this.thumbnailSize = size;
			this.listener = listener;
		}

		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}

		@Override
		public final void onBindViewHolder(PhotoViewHolder holder,
				int position) {
			// The tag holds the requested asset path while the image is pending and is cleared
			// once a cached drawable is set immediately.
			if (holder != null && holder.thumbnail != null) {
				String assetPath = "Gallery170953/" + "gallery_703774_656757_170953/"
						+ photoFiles[position];
				ImageLoadTask loadTask = new ImageLoadTask(holder.thumbnail,
						assetPath);
				holder.thumbnail.setTag(assetPath);
				BitmapDrawable imageDrawable = imageCache.getDrawable(assetPath,
						loadTask);
				if (imageDrawable != null) {
					holder.thumbnail.setImageDrawable(imageDrawable);
					holder.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public final PhotoViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.index_grid_entry, parent, false);
			// Every holder gets the same size and listener, so all cells are equal squares.
			return new PhotoViewHolder(v, thumbnailSize, listener);
		}

		public static final class PhotoViewHolder extends
				RecyclerView.ViewHolder implements View.OnClickListener,
				View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
			private PhotoClickListener listener;

			public PhotoViewHolder(View v, int size, PhotoClickListener listener) {
				super(v);
				this.listener = listener;
				v.setOnClickListener(this);
				// The context menu listener is attached only when at least one menu action is
				// enabled, so no empty menu appears.
				if (wallpaperEnabled || shareEnabled) {
					v.setOnCreateContextMenuListener(this);
				}
				thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Forces the image into a size by size square computed in onCreate.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(
							size, size));
				}
			}

			@Override
			public final void onClick(View v) {
				if (listener != null) {
					// getAdapterPosition may be -1 while the layout is changing; it is passed on
					// unchanged.
					int pos = getAdapterPosition();
					listener.onPhotoClicked(pos);
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				// The position becomes each menu item's id and the group id picks the action;
				// onContextItemSelected reads both back.
				int pos = getAdapterPosition();

				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled) {
					menu.add(1, pos, Menu.NONE,
							R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					menu.add(3, pos, Menu.NONE,
							R.string.photo_context_menu_share);
				}
			}
		}

	}

	/**
	 * Carries the chosen position from the context menu through the permission request to
	 * setAsWallpaper.
	 */
	private int pendingPosition;
}
