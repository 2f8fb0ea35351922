/*
 * Shows a swipeable gallery of photos bundled as app assets, one PhotoViewerFragment per page,
 * with options to set the shown photo as wallpaper, share it, or toggle captions. The photo list
 * comes from three parallel string arrays of files, titles and captions. getPhotoPath and the
 * adapter both prefix asset file names with the same gallery folder. Setting a wallpaper first
 * checks storage permission, copies the asset into a public Pictures subfolder, finds or inserts
 * its MediaStore row and offers a "set as" chooser, with direct WallpaperManager writes as a
 * fallback. captionState is shared by the adapter, the page listeners and the menu, and survives
 * recreation through the saved bundle under "CaptionState".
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
import android.support.v7.app.AlertDialog;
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

public class Gallery170956_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    int pendingPosition = -1;

    PhotoViewPager viewPager;
	PhotoPagerAdapter pagerAdapter;
	/**
	 * Static, so one helper instance is shared by every instance of this activity.
	 */
	private static NavigationHelper parentHelper = new NavigationHelper();
	
	/**
	 * Always true here, so onCreate honours the launch intent's starting index.
	 */
	private boolean restorePosition = true;
	
	/**
	 * Fixed at construction from the device capability check. When it is false, the wallpaper menu
	 * item and context entry are removed and setAsWallpaper returns at once.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
	private boolean shareEnabled = true;
	private boolean captionsEnabled = true;

    /**
     * Registered in onCreate and unregistered in onDestroy. It reports success only for wallpaper
     * changes this activity started.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangedReceiver();
    /**
     * Raised just before a direct WallpaperManager write and lowered by the receiver or on
     * failure, so unrelated wallpaper changes show no toast.
     */
    private boolean wallpaperPending = false;

	/**
	 * Whether page captions are visible. It starts equal to captionsEnabled, is flipped by the
	 * captions menu item, and is passed to each newly built fragment.
	 */
	private boolean captionState = captionsEnabled;
	/**
	 * Obtained in onCreate before the adapter exists and handed to every page fragment the adapter
	 * builds.
	 */
	private ImageCache imageCache = null;
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery170956_activity_title);
	}

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    protected boolean getHandleCustomWindowColor() {
		return false;
    }

	@Override
	protected boolean isParentReachable() {
		return parentHelper.isParentReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray(){
		return getResources().getStringArray(R.array.activity_000_classes);
	}

    protected boolean isDetailActivity() {
        return true;
    }

    /**
     * Order matters here: the caption state is restored and the image cache fetched before the
     * adapter is created, because the adapter passes both into each page it builds.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery170956_activity_title);

		// Reads the caption state early so that pages built below start with the restored
		// visibility. onRestoreInstanceState reads the same key again later.
		if (savedInstanceState != null) {
			captionState = savedInstanceState.getBoolean("CaptionState", true);
		}

		imageCache = ImageCache.getInstance(this);

		// Listens for wallpaper changes for the whole activity lifetime. The matching unregister
		// is in onDestroy, so the two calls must stay paired.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperChangedReceiver, filter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		viewPager = (PhotoViewPager) findViewById(R.id.pager);
		// Converts 16 dp to pixels for the screen density, for example 32 px at a density of 2.0,
		// to use as the gap between pages.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);

		// A missing extras bundle or an index_position of -1 leaves the pager at page 0. Otherwise
		// the jump to the requested page is made without animation.
		if (restorePosition) {
			int initialPosition = -1;
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				initialPosition = extras.getInt("index_position", -1); // index of the photo to show first
			}
			if (initialPosition != -1) {
				viewPager.setCurrentItem(initialPosition, false);
			}
		}

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);
    }

	@Override
	protected void onStop() {
   		super.onStop();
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
    public void onDestroy() {
        super.onDestroy();
		// Unregistering a receiver that was never registered throws, so this must stay matched
		// with the register call in onCreate.
		unregisterReceiver(wallpaperChangedReceiver);
    }

	/**
	 * Request code for the storage permission prompt. It is set to 2 before each request and
	 * matched by the case 2 branch of onRequestPermissionsResult.
	 */
	private int permissionRequestCode;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 2 is the wallpaper storage request. When it is granted, the flow resumes for the
		// page shown now, which may differ from the page shown when the prompt opened.
		switch (requestCode) {
			case 2:
				// An empty grantResults array means the request was interrupted, so it is handled
				// like a denial.
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					setAsWallpaper(viewPager.getCurrentItem());
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}
	
    /**
     * Gates the wallpaper flow on WRITE_EXTERNAL_STORAGE, which is needed because the photo is
     * first copied to public storage. If the permission is held, it proceeds at once. Otherwise it
     * asks, showing an explanation dialog first when the platform says one is due, and the work
     * resumes in onRequestPermissionsResult.
     */
    private void checkStoragePermissionAndSet() {
		permissionRequestCode = 2;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String message = getString(R.string.file_save_permission_request);
				
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which){
							// Only OK launches the system prompt. Cancel leaves the wallpaper
							// unchanged and triggers no further callback.
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery170956_Content.this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									permissionRequestCode);
								break;

							case DialogInterface.BUTTON_NEGATIVE:
							default:
								// do nothing
								break;
						}
					}
				};
				
            	AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						permissionRequestCode);
            }
        } else {
			setAsWallpaper(viewPager.getCurrentItem());
        }
    }

    /**
     * Copies the photo to public storage, gets a MediaStore content URI for the copy, and opens an
     * ACTION_ATTACH_DATA chooser so the user picks the app that applies it. If no app can handle
     * it, the helper's fallback screen is used, or else the wallpaper is written directly.
     */
    private void setAsWallpaper(int position) {
		if (!wallpaperEnabled) {
			return;
		}

        // old devices without the "set as" chooser get the wallpaper set directly
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsChooser()) {
            setAsWallpaper(getPhotoPath(position));
            return;
        }

        if (wallpaperEnabled) {
            String filePath = getPhotoPath(position);

            // Nothing happens when getPhotoPath found no file for this position.
            if (filePath != "") {
                Uri localFileUri = copyToPictures(position, wallpaperEnabled);

                File imageFile = new File(localFileUri.getPath());

                String imagePath = imageFile.getAbsolutePath();
                // Looks the copy up by its DATA column, so a file that is already indexed reuses
                // its existing row instead of getting a second one.
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ",
                        new String[]{imagePath}, null);
                Uri uri = null;
                if (cursor != null && cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                } else {
                    if (imageFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, imagePath);
                        uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                }
                if (cursor != null) cursor.close();
                // Without a content URI, no chooser is shown and the user sees nothing.
                if (uri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The picked app runs in another process and needs these grants to read the
                    // content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException nfe) {
                        if (WallpaperHelper.hasFallback()) {
                            WallpaperHelper.showFallback(this);
                        } else {
                            try {
                                setAsWallpaper(filePath);
                            } catch (NullPointerException npe) {
                            }
                        }
                    }
                }
            }
        }
    }



    private Uri copyToPictures(int position, boolean wallpaperEnabled) {
		String sourceFileName = getPhotoPath(position);
		if (sourceFileName == "") {
			return null;
		} else {
			Uri sourceFileUri = Uri.parse(sourceFileName);

			if (sourceFileUri != null) {
				String fileNameWithExtension = sourceFileUri.getLastPathSegment();
				// Precondition: the asset name contains a dot. The extension keeps the dot, so
				// "cat.png" gives ".png".
				String extension = fileNameWithExtension.substring(fileNameWithExtension.lastIndexOf("."));

				String fileNameOnly = "";
				if (wallpaperEnabled) {
					if ((fileNameWithExtension != null) && (!"".equals(fileNameWithExtension))) {
						fileNameOnly = "wallpaper";
						fileNameWithExtension = fileNameWithExtension.substring(fileNameWithExtension.lastIndexOf("."));
						extension = fileNameWithExtension;
					} else {
						fileNameOnly = "wallpaper";
						extension = ".jpg";
					}
				} else {
					fileNameOnly = "image";
					if ((fileNameWithExtension != null) && (!"".equals(fileNameWithExtension))) {
						fileNameOnly = fileNameWithExtension;
					} else {
						extension = ".jpg";
					}
				}

				File externalPublicDirectory;
				// The public Pictures directory call is used from Froyo on. Older versions build
				// the same path by hand under the storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					externalPublicDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) +
							File.separator + "Black Wallpaper");
				} else {
					externalPublicDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
							File.separator + "Black Wallpaper");
				}

				// Creates the folder and any missing parents the first time a photo is saved.
				if (!externalPublicDirectory.exists()) {
					externalPublicDirectory.mkdirs();
				}

				String uniqueFileUrl = externalPublicDirectory.getAbsolutePath();
				if (uniqueFileUrl != null) {
					uniqueFileUrl = uniqueFileUrl(uniqueFileUrl, fileNameOnly, extension);
				}

				Uri uniqueFileUri = null;
				File file = null;
				if (uniqueFileUrl != null) {
					uniqueFileUri = Uri.parse(uniqueFileUrl);
					if (uniqueFileUri != null) {
						file = new File(uniqueFileUri.getPath());
					}
				}

				if (file != null) {
					try {
						AssetManager am = getResources().getAssets();
						// Assets are opened relative to the assets folder. openFd throws an
						// IOException for an asset stored compressed in the APK. Any IOException
						// is only logged, and the URI is still returned.
						AssetFileDescriptor assetFileDescriptor = am.openFd(sourceFileName);
						copyAssetToFile(assetFileDescriptor, file);

						// Asks the media scanner to index the new file so galleries and the
						// MediaStore lookup in setAsWallpaper can find it.
						Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						mediaScannerIntent.setData(uniqueFileUri);
						sendBroadcast(mediaScannerIntent);
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}

				return uniqueFileUri;
			} else {
				return null;
			}
		}
	}

	private static String uniqueFileUrl(String directoryPath, String fileNameOnly, String normalizedExtension) {
		String url = null;
		File file;
		int index = 0;
		String fileName = fileNameOnly + normalizedExtension;

		file = new File(directoryPath, fileName);

		while (file.exists()) {
			fileName = fileNameOnly + (++index) + normalizedExtension;
			file = new File(directoryPath, fileName);
		}
		url = "file://" + directoryPath + File.separator + fileName;

		return url;
	}

	/**
	 * Streams the asset into the file in 8 KB chunks. Errors are logged and rethrown, and the
	 * streams are closed in finally, so the caller gets the IOException only after cleanup has
	 * been tried.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			byte[] buf = new byte[8192];
			inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
			outputStream = new BufferedOutputStream(new FileOutputStream(file));
			int len;
			while ((len = inputStream.read(buf)) != -1) {
				outputStream.write(buf, 0, len);
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw ioe;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
				throw ioe;
			}
		}
	}

    /**
     * Writes the asset straight to the system wallpaper through WallpaperManager. wallpaperPending
     * is raised first so the change broadcast that follows shows the success toast, and it is
     * lowered again on failure so no success toast appears.
     */
    private void setAsWallpaper(String filePath) throws NullPointerException {
        if (filePath != "") {
            try {
                wallpaperPending = true;

                AssetManager am = getResources().getAssets();
                // The path is relative to the assets folder, in the form built by getPhotoPath.
                InputStream inputStream = am.open(filePath);
                WallpaperManager.getInstance(this).setStream(inputStream);
                inputStream.close();
                getActivityTitleForAnalytics();

            } catch (IOException e) {
                wallpaperPending = false;
				Toast.makeText(Gallery170956_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
    }

	/**
	 * Shows or hides the caption of the page at position. Out-of-range positions, such as position
	 * + 1 on the last page, are ignored. instantiateItem returns the fragment the adapter already
	 * holds, or builds one if it holds none.
	 */
	private void setFragmentState(int position, boolean captionState, boolean invalidate) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
			PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
			if (fragment != null) {
				fragment.setCaptionVisible(captionState, invalidate);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle in) {
		if (in != null) {
			captionState = in.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(in);
	}

    @Override
    public void onSaveInstanceState(Bundle instanceState) {
        super.onSaveInstanceState(instanceState);
		if (instanceState != null) {
			instanceState.putBoolean("CaptionState", captionState);
		}
    }

	/**
	 * Returns the asset path of the photo at position. It returns an empty string when the
	 * position is out of range or the array entry is blank, and callers use that result to skip
	 * their action.
	 */
	private String getPhotoPath(int position) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery170956_photo_files);

        if (position >= 0 && position < photoFiles.length && !"".equals(photoFiles[position])) {
            return "Gallery170956/gallery_703774_656757_170956/" + photoFiles[position];
        } else {
            return "";
        }
	}

	/**
	 * Builds one PhotoViewerFragment per entry of the photo file array. It keeps weak references
	 * to live pages by position, so the captions toggle can reach them without holding them in
	 * memory.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Weak references let the fragment manager free pages. References are cleared in
		 * destroyItem, but their keys stay in the map.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			String filePath = "", name = "", description = "";
			Resources r = getResources();

			if (r != null) {
				String[] files = r.getStringArray(R.array.Gallery170956_photo_files);
				String[] photoNames = r.getStringArray(R.array.Gallery170956_photo_titles);
				String[] photoDescriptions = r.getStringArray(R.array.Gallery170956_photo_captions);

				if ((files != null) && (photoNames != null) && (photoDescriptions != null)) {
					// Files, titles and captions are indexed in parallel, so each array needs at
					// least getCount() entries. A shorter titles or captions array throws
					// ArrayIndexOutOfBoundsException here.
					filePath = "Gallery170956/gallery_703774_656757_170956/" + files[position];
					name = photoNames[position];
					description = photoDescriptions[position];

					// New pages take the current captionState, so pages built after a toggle
					// already match it.
					Fragment fragment = PhotoViewerFragment.newInstance(filePath, name, description, captionState, imageCache);
					return fragment;
				} else {
					return null;
				}
			} else {
				return null;
			}
		}

        @Override
		public int getCount() {
			// The page count comes from the files array alone.
			return getResources().getStringArray(R.array.Gallery170956_photo_files).length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object page = super.instantiateItem(container, position);
			if (page != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment) page;
				// Clears any stale reference for this position before storing the fresh one.
				WeakReference frRef = fragmentRefs.get(position);
				if (frRef != null) {
					frRef.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			WeakReference frRef = fragmentRefs.get(position);
			if (frRef != null) {
				frRef.clear();
			}
		}
    }

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// During a swipe, both the page being left and the next page get the current caption
		// state, so the incoming page never shows an old setting.
		setFragmentState(position, captionState, false);
		setFragmentState(position + 1, captionState, false);
	}

	@Override
	public void onPageSelected(int position) {
		viewPager.activeView = null;

		setFragmentState(position, captionState, false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		
		// Trims the inflated menu to the enabled features. Share is added in code instead, as an
		// action that is always visible.
		if (menu != null) {
			if (!captionsEnabled) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (shareEnabled) {
			MenuItem shareMenuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (shareMenuItem != null) {
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}

			if (shareMenuItem != null) {
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		
		return super.onCreateOptionsMenu(menu);
	}

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                checkStoragePermissionAndSet();
                return true;
			case R.id.captions:
				// Flips the shared flag. The current page updates with invalidate set to true.
				// Other pages that still exist update without it, and pages built later take the
				// flag from getItem.
				captionState = !captionState;

                int currentItemPosition = viewPager.getCurrentItem();
                setFragmentState(currentItemPosition, captionState, true);

                // only update fragments that already exist
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment pageFragment = null;
                    WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
                    if (fragmentRef != null) {
                        pageFragment = fragmentRef.get();
                    }
                    // A reference whose fragment was already collected yields null, and that page
                    // is skipped.
                    PhotoViewerFragment fragment = (PhotoViewerFragment) pageFragment;

                    if (i != currentItemPosition && fragment != null) {
                        fragment.setCaptionVisible(captionState, false);
                    }
                }

                return true;
			case R.id.share:
				Intent shareIntent = createShareIntent(viewPager.getCurrentItem());
				startActivity(shareIntent);
				return true;
			default:
				return super.onOptionsItemSelected(item);
        }
    }

    @Override
	public void onBackPressed() {
		super.onBackPressed();
 	}

    /**
     * Context menu entries are told apart by group id, matching onCreateContextMenu: 1 is
     * wallpaper and 3 is share. Group 2 is accepted but does nothing.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int currentItem = viewPager.getCurrentItem();

        if (currentItem != -1) {
            switch (item.getGroupId()) {
                case 1: // wallpaper
                    if (wallpaperEnabled) {
                        checkStoragePermissionAndSet();
                    }
                    return true;
                case 2: // caption
                    return true;
                case 3: // share
                    if (shareEnabled) {
                        Intent shareIntent = createShareIntent(currentItem);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }

        return super.onContextItemSelected(item);
	}

	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

		// Every item has item id 0, so onContextItemSelected dispatches on the group id instead.
		if (wallpaperEnabled) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}

		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
    }

    /**
     * Builds a chooser for an ACTION_SEND of the photo, typed image/jpeg and exposed through the
     * app's asset content provider URI: the provider authority followed by the asset path. It
     * returns null when sharing is off or the position has no photo.
     */
    private Intent createShareIntent(int position) {
		if (!shareEnabled) {
			return null;
		}

		Intent shareIntent = null;
		if (shareEnabled) {
			shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/jpeg");
			 String filePath = getPhotoPath(position);
			  if (filePath != "") {
				  shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.WellaFen.bullandro.provider.FileAssetProvider/" + filePath));
				  return Intent.createChooser(shareIntent, getString(R.string.share_using));
			  } else {
				  return null;
			  }
		} else {
			return null;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * An inner class so it can read and reset the activity's wallpaperPending flag. It receives
	 * every wallpaper change but shows the toast only for one this activity started.
	 */
	private final class WallpaperChangedReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Maps each unpinned detail style to its pinned counterpart, so UnpinnedNoImage becomes
     * PinnedNoImage. Any other style is returned unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int defaultOverridesResId = super.getDetailOverridesResId();

        if (defaultOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (defaultOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        } else {
            return defaultOverridesResId;
        }
    }

}
