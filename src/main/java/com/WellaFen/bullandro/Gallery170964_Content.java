/*
 * Shows a swipeable photo gallery whose files, titles and captions come from three parallel
 * string-array resources, with the images read from the app's assets. The pager adapter builds one
 * viewer fragment per photo and keeps weak references by position, so the activity can push the
 * shared caption-visibility flag to every live page; scroll and selection callbacks reapply that
 * flag to the pages on screen. The options and context menus offer sharing through a content URI
 * and setting the current photo as wallpaper. Wallpaper requests pass through a storage-permission
 * check, then either stream the asset straight into WallpaperManager or export it to the public
 * Pictures folder, register it with MediaStore and offer it through an attach-data chooser. A
 * receiver registered in onCreate and unregistered in onDestroy shows a success toast only while a
 * wallpaper set by this screen is pending, and caption visibility survives recreation under the
 * "CaptionState" key.
 */
package com.WellaFen.bullandro;

import android.Manifest;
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

/**
 * Acts as its own page-change listener, which onCreate registers on the pager, so the scroll and
 * selection callbacks below run for every page move.
 */
public class Gallery170964_Content extends AndromoActivity
        implements ViewPager.OnPageChangeListener {

    /**
     * Static, so one helper instance is shared by every instance of this activity; it is consulted
     * only in isParentReachable.
     */
    private static
    NavigationHelper navigationHelper = new NavigationHelper();

    PhotoViewPager       viewPager;
    PhotoPagerAdapter    pagerAdapter;
    int                  currentPosition                   = -1;
    /**
     * When true, onCreate opens on the page named by the "index_position" intent extra instead of
     * the pager's first page.
     */
    private boolean      restoreIndexEnabled               = true;
    /**
     * Evaluated once per instance, when the activity is constructed; it decides whether the
     * wallpaper menu entries exist and whether setAsWallpaper does anything.
     */
    private boolean      canSetWallpaper                   = ! DeviceCapabilities.isWallpaperUnsupported ();
    /**
     * Gates both share entries and createShareIntent; while false, no share item is added and no
     * share intent is built.
     */
    private boolean      canShare                          = true;
    /**
     * Caption visibility used when there is no saved state; when false, onCreateOptionsMenu also
     * removes the captions toggle.
     */
    private boolean      captionsDefault                   = true;
    /**
     * Created with the activity so that the very same instance can be passed to registerReceiver
     * in onCreate and to unregisterReceiver in onDestroy.
     */
    private final BroadcastReceiver wallpaperChangedReceiver=new WallpaperChangedReceiver ();
    /**
     * Set just before a direct WallpaperManager write and cleared on failure or by the receiver,
     * so the success toast follows only wallpapers set from this screen and not other wallpaper
     * changes.
     */
    private boolean      wallpaperPending                  = false;
    /**
     * Single caption state shared by all pages; it can read captionsDefault here because field
     * initialisers run in declaration order and that field is declared above.
     */
    private boolean      captionsVisible                   = captionsDefault;
    /**
     * Filled in onCreate and handed to every fragment that getItem creates.
     */
    private ImageCache   imageCache                     = null;
    /**
     * Set to 2 by checkStoragePermission and read later by the rationale dialog's listener;
     * onRequestPermissionsResult handles only code 2.
     */
    private int          permissionRequestCode;

    /**
     * While a drag is in progress, both the page at position and the page after it can be on
     * screen, so both get the current caption state; updateFragment ignores position + 1 when it
     * runs past the last page.
     */
    @Override
    public final void onPageScrolled (int    position,
                         float  positionOffset, int positionOffsetPixels )
    {
        updateFragment( position,
                        captionsVisible,
                        false            );

        updateFragment(position + 1,
                       captionsVisible,
                       false          );
    }

    /**
     * Left empty; the listener interface requires it, and nothing here depends on drag or settle
     * states.
     */
    @Override
    public final void onPageScrollStateChanged (int state )
    {
    }

    @Override
    public final void onPageSelected( int position )
    {
        viewPager.activeView=null;
        updateFragment( position, captionsVisible, false );
    }

    @Override
    protected String getActivityTitleForAnalytics ()
    {
        return getString (R.string.Gallery170964_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics ()
    {
        return "Photo";
    }

    /**
     * Maps the two unpinned detail styles to their pinned counterparts, for example
     * DetailOverrides_UnpinnedNoImage becomes DetailOverrides_PinnedNoImage; any other style id is
     * returned unchanged.
     */
    @Override
    protected int getDetailOverridesResId ()
    {
        int overridesId=super.getDetailOverridesResId();

        if( overridesId==R.style.DetailOverrides_UnpinnedWithBackgroundImage )
        {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if( overridesId==R.style.DetailOverrides_UnpinnedNoImage )
        {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return overridesId;
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray ()
    {
        return  getResources ().getStringArray (
                                    R.array.activity_000_classes );
    }

    @Override
    protected boolean isDetailActivity ()
    {
        return true;
    }

    @Override
    protected boolean isParentReachable ()
    {
        return navigationHelper.isParentReachable (this, "material");
    }

    @Override
    protected boolean isToolbarEnabled ()
    {
        return true;
    }

    @Override
    public void onBackPressed ()
    {
        super.onBackPressed ();
    }

    /**
     * Dispatches on the group ids that onCreateContextMenu assigns: 1 for wallpaper and 3 for
     * share. Group 2 is consumed without doing anything, and any other group goes to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected (MenuItem item )
    {
        int position                    =viewPager.getCurrentItem();

        // With no current page there is nothing to act on, so the default handling takes over.
        if( position == -1 )
        {
            return super.onContextItemSelected(item);
        }

        switch( item.getGroupId() )
        {
            case 1:

                if( canSetWallpaper )
                {
                    // Goes through the permission check, which either sets the wallpaper at once
                    // or asks for the permission and sets it later in onRequestPermissionsResult.
                    checkStoragePermission ();
                }
                return true;

            case 2:
                return true;

            case 3: //share
                if( canShare )
                {
                    Intent intent           =createShareIntent( position );
                    // createShareIntent returns null when sharing is off or the page has no file
                    // name, and this check keeps a null intent out of startActivity.
                    if( intent != null )
                    {
                        startActivity( intent );
                    }
                }
                return true;

            default:
                return super.onContextItemSelected( item );
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery170964_activity_title );

        // A saved bundle takes precedence over captionsDefault; a bundle that lacks the key yields
        // true.
        captionsVisible=(savedInstanceState!=null ) ? savedInstanceState.getBoolean( "CaptionState",
                                                                                     true )
                           : captionsDefault;

        // Obtained before the pager gets its adapter, because getItem passes this cache to every
        // new fragment.
        imageCache=ImageCache.getInstance(this);

        // Register our wallpaper changed receiver
        IntentFilter wallpaperChangedIntentFilter=new IntentFilter (Intent.ACTION_WALLPAPER_CHANGED );
        // Registration is paired with unregisterReceiver in onDestroy; the receiver has to be
        // removed there, or Android reports it as leaked when the activity is destroyed.
        registerReceiver (wallpaperChangedReceiver,
                                  wallpaperChangedIntentFilter);

        pagerAdapter                    = new PhotoPagerAdapter (getSupportFragmentManager ());
        viewPager                       = (PhotoViewPager) findViewById (R.id.pager);

        // set margin between pages
        viewPager.setPageMargin((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                16,
                getResources().getDisplayMetrics()));

        viewPager.setAdapter (pagerAdapter );
        viewPager.setOnPageChangeListener(this);

        // Runs after setAdapter, since the pager cannot move to a page without an adapter. A
        // missing extras bundle or a missing key yields -1, which leaves the pager on its first
        // page; the false argument jumps to the page without animation.
        if( restoreIndexEnabled )
        {
            int photoIndex = ( getIntent().getExtras() != null ) ? getIntent().getExtras().getInt( "index_position", -1 ) : -1;
            if( photoIndex != -1 )
                viewPager.setCurrentItem( photoIndex, false );
        }

        // Load the content ad
        AdLoader.loadAd(this,
                                 (LinearLayout) findViewById(R.id.contentAdLayout),
                                 AdConfig.CONTENT);
    }

    /**
     * The group ids set here (1 for wallpaper, 3 for share) are what onContextItemSelected
     * switches on, so the two methods must be changed together.
     */
    @Override
    public void onCreateContextMenu (ContextMenu menu,
                                     View view,
                                     ContextMenu.ContextMenuInfo menuInfo )
    {
        super.onCreateContextMenu (menu, view, menuInfo );
        menu.setHeaderTitle( R.string.photo_context_menu_title );

        if( canSetWallpaper )
        {
            menu.add( 1, 0, 0, R.string.photo_context_menu_wallpaper );
        }

        if( canShare )
        {
            menu.add( 3, 0, 0, R.string.photo_context_menu_share );
        }
    }

    /**
     * Inflates the XML menu, removes the entries whose feature is turned off, and then adds the
     * share item in code. The share item uses the R.id.share id that onOptionsItemSelected
     * matches, is always shown in the action bar and carries a share icon.
     */
    @Override
    public boolean onCreateOptionsMenu (Menu menu )
    {
        MenuInflater inflater           =getMenuInflater();
        inflater.inflate( R.menu.photo_viewer_options_menu, menu);

        // Remove menu items that are not available
        if( menu != null )
        {
            if( ! captionsDefault )
            {
                menu.removeItem( R.id.captions );
            }

            if( ! canSetWallpaper )
            {
                menu.removeItem( R.id.set_as_wallpaper );
            }
        }

        if( canShare )
        {
            MenuItem menuItem=menu.add (0,
                                                          R.id.share,
                                                          Menu.NONE,
                                                          R.string.options_menu_share );

            if( menuItem != null )
            {
                menuItem.setShowAsAction(  MenuItem.SHOW_AS_ACTION_ALWAYS );


                if( menuItem != null )
                {
                    menuItem.setShowAsAction(          MenuItem.SHOW_AS_ACTION_ALWAYS );

                    menuItem.setIcon( R.drawable.ic_share_black_24dp );
                }
            }
        }

        // The menu is also passed to the superclass, and its result decides whether the menu is
        // shown.
        return super.onCreateOptionsMenu( menu );
    }

    /**
     * Loads the content ad again into the same layout that onCreate used, whenever the base
     * activity calls this delayed-load hook.
     */
    @Override
    public void onDelayedAdLoad( )
    {
        super.onDelayedAdLoad();

        AdLoader.loadAd(this,
                                 (LinearLayout) findViewById(R.id.contentAdLayout),
                                 AdConfig.CONTENT);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Removes the receiver registered in onCreate; every registration needs a matching
        // unregistration before the activity goes away.
        unregisterReceiver( wallpaperChangedReceiver );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        switch( item.getItemId() )
        {
            case R.id.share:
                int position                =this.viewPager.getCurrentItem();
                Intent intent               =createShareIntent(position);

                startActivity( intent );
                return true;

            case R.id.set_as_wallpaper:

                // Storage permission is needed; check this now...
                checkStoragePermission();
                return true;

            case R.id.captions:
                // The shared flag is flipped first, so pages that getItem creates later pick up
                // the new state from captionsVisible.
                captionsVisible = !captionsVisible;

                int currentPosition=this.viewPager.getCurrentItem();
                // The current page is updated with current_only set to true; the loop below skips
                // that index and passes false for the other pages.
                updateFragment( currentPosition, captionsVisible, true );

                // Walks every position, but only pages that are still alive are touched.
                // destroyItem clears their references, so get() returns null for destroyed pages;
                // those pages read captionsVisible when getItem recreates them.
                for( int index=0; index< pagerAdapter.getCount(); index++ )
                {
                    Fragment fragment = null;
                    WeakReference<Fragment> reference = pagerAdapter.fragmentRefs.get( index );
                    if( reference != null )
                    {
                        fragment = reference.get();
                    }
                    PhotoViewerFragment currentFragment=(PhotoViewerFragment) fragment;

                    // Only update the other fragments (the updated one has already done this)
                    if( index != currentPosition && currentFragment != null )
                    {
                        currentFragment.setCaptionVisible( captionsVisible, false );
                    }
                }

                return true;
        }

        return super.onOptionsItemSelected( item );
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Request code 2 comes from checkStoragePermission. An empty result array, which a cancelled
     * request produces, counts as a denial, and a denial does nothing; a grant sets the wallpaper
     * for the page that is current at that moment.
     */
    @Override
    public void onRequestPermissionsResult( int requestCode,
                                            String[] permissions,
                                            int[] grantResults
                                          )
    {
        switch( requestCode )
        {
            case 2:

                if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
                {
                    int position        =this.viewPager.getCurrentItem();
                    setAsWallpaper( position );
                }
                break;

            default:
                super.onRequestPermissionsResult( requestCode, permissions, grantResults );
                break;
        }
    }

    /**
     * Reads the caption state again, with the same default as onCreate, before the superclass
     * restores the rest of the saved state.
     */
    @Override
    protected void onRestoreInstanceState (final Bundle savedInstanceState )
    {
        if( savedInstanceState != null )
        {
            captionsVisible=savedInstanceState.getBoolean( "CaptionState", true );
        }
        super.onRestoreInstanceState( savedInstanceState );
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Stored under the same key that onCreate and onRestoreInstanceState read.
     */
    @Override
    public void onSaveInstanceState (Bundle outState )
    {
        super.onSaveInstanceState( outState );
        if( outState != null )
        {
            outState.putBoolean("CaptionState", captionsVisible);
        }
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
     * Overrides the base activity's no-argument setContentView to supply the photo layout; it
     * holds the pager and the ad container that onCreate looks up by id.
     */
    @Override
    protected void setContentView ()
    {
        setContentView (R.layout.photo_main );
    }

    /***
     * Check for external storage write permissions before setting the wallpaper
     */
    private void checkStoragePermission()
    {
        // Kept in a field because the dialog's anonymous listener reads it later, when the user
        // taps OK.
        permissionRequestCode = 2;

        if( ContextCompat.checkSelfPermission( this,
                                               Manifest.permission.WRITE_EXTERNAL_STORAGE )
                                == PackageManager.PERMISSION_GRANTED
          )
        {
            // The permission is already held, so the wallpaper is set immediately for the page
            // being shown.
            int position        =this.viewPager.getCurrentItem();
            setAsWallpaper( position );
        }

        // Otherwise, show a rationale or request the permission
        else
        {
            // The rationale dialog appears when shouldShowRequestPermissionRationale returns true,
            // which the platform does after an earlier denial. Both buttons share one listener,
            // and it reacts only to BUTTON_POSITIVE, so Cancel just closes the dialog without a
            // request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(  this,
                                                                      Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                                   )
                            )
            {
                String rationaleMessage         = getString( R.string.file_save_permission_request);

                DialogInterface.OnClickListener okCB =
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick( DialogInterface dialog, int which )
                            {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions( Gallery170964_Content.this,
                                                                           new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                                           permissionRequestCode
                                                                         );
                                        break;
                                }
                            }
                        };

                android.support.v7.app.AlertDialog.Builder rationaleDialogBuilder =
                        new android.support.v7.app.AlertDialog.Builder(this).setMessage(rationaleMessage)
                                                                                                                   .setPositiveButton( android.R.string.ok, okCB )
                                                                                                                   .setNegativeButton( android.R.string.cancel, okCB );

                android.support.v7.app.AlertDialog rationaleDialog         = rationaleDialogBuilder.create();
                rationaleDialog.show();
                // Returning here means the permission is requested only from the dialog's OK
                // button; without it, the direct request below would also fire behind the dialog.
                return;
            }

            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions( this,
                                               new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                               2
                                             );
        }
    }

    /**
     * The range check rejects -1 and positions past the end, such as position + 1 on the last
     * page. instantiateItem returns the fragment the adapter already holds for that position, or
     * builds one through getItem, and in both cases it records the weak reference.
     */
    private void updateFragment(int     position,
                                boolean showCaptions,
                                boolean current_only )
    {
        if( position >= 0 && position < pagerAdapter.getCount() )
        {
            PhotoViewerFragment fragment    =(PhotoViewerFragment) pagerAdapter.instantiateItem (this.viewPager, position );

            if( fragment != null )
            {
                fragment.setCaptionVisible( showCaptions, current_only );
            }
        }
    }

    /**
     * Copies the asset stream into outputFile in chunks of up to 8192 bytes, writing only as many
     * bytes as each read returned. A 20000-byte asset, for example, might be read as 8192, 8192
     * and 3616 bytes, so the last chunk is not padded.
     */
    private static void copyAsset( AssetFileDescriptor inputAssetFileDescriptor,
                                   File outputFile
                                 ) throws IOException
    {

        final int BUFFER_SIZE = 8192;
        InputStream is = null;
        OutputStream os = null;
        try
        {
            is = new BufferedInputStream(
                    inputAssetFileDescriptor.createInputStream() );
            os = new BufferedOutputStream( new FileOutputStream( outputFile ) );
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while( ( read = is.read( buffer ) ) != -1 )
            {
                os.write( buffer, 0, read );
            }
        }
        catch ( IOException e )
        {
            // The exception is logged and then rethrown, so exportPhoto still sees the failure.
            e.printStackTrace();
            throw e;
        }
        finally
        {
            // Closing the buffered output stream flushes the bytes still in its buffer into the
            // file, so the file is complete only after this close.
            try
            {
                if( is != null )
                {
                    is.close();
                }

                if( os != null )
                {
                    os.close();
                }
            }
            catch ( IOException e )
            {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private Uri exportPhoto( int index,
                                final boolean isWallpaper
                           )
    {
        String utfPath = getPhotoPath( index );
        File file=null;
        String prefix = "image";
        String postfix = ".jpg";
        if( utfPath != "" )
        {
            Uri parsedUri           =Uri.parse( utfPath );
            if(parsedUri != null )
            {
                String imageLastPathSegment = parsedUri.getLastPathSegment();
                // The extension is taken from the last dot of the file name, including the dot, so
                // "sunset.png" gives ".png".
                postfix = imageLastPathSegment.substring(imageLastPathSegment.lastIndexOf("."));
                if(isWallpaper && imageLastPathSegment != null && ! "".equals (imageLastPathSegment)) {
                    prefix = "wallpaper";
                }else{
                    prefix = imageLastPathSegment;
                }

                File picturesDir;
                // Environment.getExternalStoragePublicDirectory exists only from API 8, so older
                // releases build the same Pictures path by hand.
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO )
                {
                    picturesDir = new File( Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES ), File.separator + "Black Wallpaper" );
                }
                else
                {
                    picturesDir = new File( Environment.getExternalStorageDirectory()
                                                    + File.separator + "Pictures" + File.separator
                                                    + "Black Wallpaper"
                    );
                }

                // mkdirs also creates any missing parent folders.
                if( ! picturesDir.exists() )
                {
                    picturesDir.mkdirs();
                }

                String picturesDirPath = picturesDir.getAbsolutePath();
                String fullPathFile = null;
                if(picturesDirPath != null)
                {
                    fullPathFile = uniqueFilePath(picturesDirPath, prefix, postfix);
                }

                Uri outputURI=null;

                if(fullPathFile != null){

                    outputURI = Uri.parse(fullPathFile);
                    if(outputURI != null){
                        file = new File(outputURI.getPath());
                    }
                }

                if(file != null){
                    try
                    {
                        // The asset is opened by the same path relative to the assets folder that
                        // getPhotoPath built; openFd fails with an IOException for assets that are
                        // stored compressed.
                        final AssetFileDescriptor inputAssetFileDescriptor
                                = getResources().getAssets().openFd(utfPath);
                        copyAsset(inputAssetFileDescriptor, file);

                        // The broadcast makes the media scanner index the new file, so that
                        // MediaStore can know it when setAsWallpaper looks it up by path.
                        final Intent mediaScanIntent = new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        mediaScanIntent.setData(outputURI);
                        sendBroadcast(mediaScanIntent);
                    }
                    catch ( IOException e )
                    {
                        // The URI is still returned after a failed copy, so the file may not
                        // exist; setAsWallpaper checks file.exists() before inserting a MediaStore
                        // row.
                        e.printStackTrace();

                    }
                }

                return outputURI;
            }
        }
        return null;
    }


    private static String uniqueFilePath(String folderPath, String prefix, String postfix) {

        String originalPrefix = prefix;
        String filePath = prefix + postfix;
        File file  = new File(folderPath, filePath );
        int i = 0;

        while (file.exists() ) {

            i++;
            filePath = originalPrefix + i + postfix;
            file  = new File(folderPath, filePath );
        }

        return "file://" + folderPath + File.separator +  filePath;
    }


    /**A configured PhotoPagerAdapter for use with this Activity.
     * */
    public
    final
    class PhotoPagerAdapter extends FragmentStatePagerAdapter 
    {
        /**
         * Maps each position to a weak reference to the fragment last instantiated there, so the
         * map does not keep fragments alive after the state adapter drops them. Entries are
         * cleared but never removed, so get() on them can return null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs=
            new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter( FragmentManager fm )
        {
            super( fm );
        }

        /**
         * Clears the reference once the superclass has removed the fragment, so the caption loop
         * in onOptionsItemSelected skips that page.
         */
        @Override
        public final void destroyItem( ViewGroup container, int position, Object object )
        {
            super.destroyItem( container, position, object );

            WeakReference<Fragment> weakRef             = fragmentRefs.get( Integer.valueOf( position ) );

            if( weakRef != null )
            {
                weakRef.clear();
            }
        }

        /**
         * Read from the files array on every call; getItem indexes the titles and captions arrays
         * with the same positions, so each of those arrays needs at least as many entries as the
         * files array.
         */
        @Override
        public final int getCount ()
        {
            return getResources ()
                            .getStringArray (R.array.Gallery170964_photo_files )
                            .length;
        }

        /**
         * Builds the asset path with the same folder prefix that getPhotoPath uses and reads
         * captionsVisible when the page is created, so recreated pages reflect the latest caption
         * toggle.
         */
        @Override
        public final Fragment getItem ( int position )
        {
            Fragment resultFragment = null;
            Resources resources = getResources ();

            if( resources != null )
            {
                String photoFiles[] = resources.getStringArray (R.array.Gallery170964_photo_files );
                String photoTitles[] = resources.getStringArray (R.array.Gallery170964_photo_titles );
                String photoCaptions[] = resources.getStringArray (R.array.Gallery170964_photo_captions );

                if( photoFiles != null && photoTitles != null && photoCaptions != null )
                {
                    String utfPath      ="Gallery170964/gallery_703774_656757_170964/" + photoFiles[position];
                    String photoTitle   = photoTitles[position];
                    String photoCaption = photoCaptions[position];

                    resultFragment = PhotoViewerFragment.newInstance ( utfPath,
                                                                                   photoTitle,
                                                                                   photoCaption,
                                                                                   captionsVisible,
                                                                                   imageCache );
                }
            }

            return resultFragment;
        }

        /**
         * Replaces any earlier reference for this position with the fragment returned now, whether
         * the superclass reused an existing fragment or created a new one.
         */
        @Override
        public final Object instantiateItem( ViewGroup container, int position )
        {
            PhotoViewerFragment fragment    =(PhotoViewerFragment) super.instantiateItem (container, position );

            if( fragment != null )
            {
                WeakReference<Fragment> weakRef         = fragmentRefs.get( Integer.valueOf( position ) );

                if( weakRef != null )
                {
                    weakRef.clear();
                }

                fragmentRefs.put( Integer.valueOf( position ), new WeakReference<Fragment>( fragment ) );
            }

            return fragment;
        }
    }

    /**
     * Returns "" when the index lies outside the files array or its entry is empty; otherwise it
     * returns the gallery folder prefix followed by the entry, as a path relative to the assets
     * folder.
     */
    private String getPhotoPath (int     index )
    {
        String  returnValue             = "";
        String  photoFiles[]            =getResources ().
                                                           getStringArray (R.array.Gallery170964_photo_files );

        if( ! ( index < 0 || index >= photoFiles.length ) )
        {
            if( !"".equals(photoFiles[index]) )
            {
                String photoSubPath         =photoFiles[index];
                returnValue                 = "Gallery170964/gallery_703774_656757_170964/"
                                                  + photoSubPath;
            }
        }

        return returnValue;
    }

    /**
     * Builds an ACTION_SEND intent with type image/jpeg whose EXTRA_STREAM is a content URI under
     * the file-asset provider authority with the asset path appended, so receiving apps read the
     * image through that provider. The intent is wrapped in a chooser titled share_using, and null
     * is returned when sharing is off or the path is empty.
     */
    private Intent createShareIntent( int index )
    {
        Intent intent                   = null;

        if( canShare )
        {
            if( canShare )
            {
                Intent returnIntent         = new Intent( Intent.ACTION_SEND );
                returnIntent.setType( "image/jpeg" );

                String path                 =getPhotoPath (  index );

                if( path != "" )
                {
                    returnIntent.putExtra( Intent.EXTRA_STREAM,
                                           Uri.parse( "content://com.WellaFen.bullandro.provider.FileAssetProvider/" + path )
                                         );

                    intent= returnIntent;
                }
            }
        }

        if( intent != null )
        {
            return Intent.createChooser( intent, getString( R.string.share_using ) );
        }
        return null;
    }

    /**
     * Has two routes. Below API 9, when WallpaperHelper reports no chooser support, the asset is
     * streamed straight into WallpaperManager; otherwise the photo is exported, found or
     * registered in MediaStore and offered through an ACTION_ATTACH_DATA chooser.
     */
    private void setAsWallpaper (int     index )
    {
        if( canSetWallpaper )
        {
            // On older platforms, use the WallpaperManager directly
            if( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
                            && ! WallpaperHelper.supportsChooser()
              )
            {
                // The direct route reads the asset by its path relative to the assets folder; an
                // empty path skips it.
                String path                 =getPhotoPath (  index );

                if( path != "" )
                {
                    try
                    {
                        // The flag is raised before setStream so that the ACTION_WALLPAPER_CHANGED
                        // broadcast that follows finds it set and shows the success toast.
                        wallpaperPending                    = true; // needed for system broadcast
                        InputStream is                      =getResources ().
                                                                                     getAssets().open( path );
                        WallpaperManager wallpaperManager   =WallpaperManager.getInstance (this );
                        wallpaperManager.setStream( is );
                        is.close();

                        getActivityTitleForAnalytics ();

                    }
                    catch ( IOException exception )
                    {
                        wallpaperPending            = false;
                        Toast.makeText( this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG ).show();
                    }
                }
            }

            // Otherwise, offer the exported image through a chooser
            else if( canSetWallpaper )
            {
                // The chooser route first exports the asset; passing canSetWallpaper, which is
                // true here, gives the exported file a "wallpaper" name.
                String path                         = getPhotoPath (  index );

                if( path != "" )
                {
                    Uri imageUri=exportPhoto( index, canSetWallpaper );
                    File file = new File(imageUri.getPath());
                    String wallpaperImageAbsPath = file.getAbsolutePath();
                    ContentResolver cr = getContentResolver();
                    // Looks for an existing MediaStore row whose DATA column equals the exported
                    // file's absolute path, for example one added by the scan broadcast in
                    // exportPhoto. A match is turned into an EXTERNAL_CONTENT_URI with that row id
                    // appended; with no match, a row is inserted, but only if the file exists.
                    Cursor cursor = cr.query( MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                              new String[]{MediaStore.Images.Media._ID},
                                              MediaStore.Images.Media.DATA + "=? ",
                                              new String[]{wallpaperImageAbsPath}, null
                                            );

                    Uri            internalImageUri = null;
                    if( cursor != null && cursor.moveToFirst() )
                    {
                        int id                       = cursor.getInt(cursor.
                                                                                     getColumnIndex( MediaStore.MediaColumns._ID ) );
                        internalImageUri = Uri.withAppendedPath( MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                                 String.valueOf( id )
                                                               );
                    }
                    else if( file.exists() )
                    {
                        ContentValues values = new ContentValues();
                        values.put( MediaStore.Images.Media.DATA, wallpaperImageAbsPath );
                        internalImageUri = cr.insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values );
                    }

                    // The cursor is closed on both the found and not-found paths.
                    if( cursor != null ) cursor.close();
                    if( internalImageUri != null )
                    {
                        // ACTION_ATTACH_DATA with the MediaStore content URI lets the user pick an
                        // app, such as a wallpaper picker, to use the image; the grant flags give
                        // that app access to the URI.
                        Intent attachIntent             =new Intent(Intent.ACTION_ATTACH_DATA);
                        attachIntent.setDataAndType( internalImageUri, "image/*" );
                        attachIntent.putExtra( "mimeType", "image/*" );

                        int flags                       =Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                                             Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                        attachIntent.addFlags( flags );

                        Intent chooserIntent            =Intent.createChooser( attachIntent,
                                                                                               getString( R.string.set_as_chooser_title )
                                                                             );

                        // NEW_TASK starts the chooser in a task of its own.
                        chooserIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );

                        getActivityTitleForAnalytics ();

                        try
                        {
                            startActivity( chooserIntent );
                        }

                        // There was some problem with the ACTION_ATTACH_DATA Intent resolution.
                        catch ( android.content.ActivityNotFoundException exception )
                        {
                            // Reached when no activity handles the chooser intent: the helper's
                            // fallback is used if it has one, and otherwise the wallpaper is
                            // written directly, as on the older route.
                            if( WallpaperHelper.hasFallback() )
                            {
                                WallpaperHelper.showFallback( this );
                            }
                            else
                            {
                                try
                                {
                                    if( path != "" )
                                    {
                                        try
                                        {
                                            // Same ordering as the direct route: the flag is
                                            // raised before the write so the system broadcast
                                            // triggers the success toast, and it is cleared again
                                            // if the write fails.
                                            wallpaperPending                        = true; // needed for system broadcast
                                            InputStream    is                       =getResources ().
                                                                                                getAssets().open( path );
                                            WallpaperManager wallpaperManager       =WallpaperManager.
                                                                                                                                getInstance( this );
                                            wallpaperManager.setStream( is );
                                            is.close();

                                            getActivityTitleForAnalytics ();
                                        }
                                        catch ( IOException ioException )
                                        {
                                            wallpaperPending            = false;
                                            Toast.makeText( this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG ).show();
                                        }
                                    }
                                }
                                catch( NullPointerException exception2)
                                {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // WallpaperChangedReceiver

    private final 
    class WallpaperChangedReceiver extends BroadcastReceiver
    {
        /**
         * Declared as an inner class so it can read and reset the activity's wallpaperPending
         * flag. While registered, it runs for every system wallpaper change, but it shows the
         * toast and resets the flag only when this screen has a wallpaper pending.
         */
        @Override
        public final void onReceive( Context context, Intent intent )
        {
            if( wallpaperPending )
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending=false; // reset
            }
        }
    }
}
