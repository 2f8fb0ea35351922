/*
 * newInstance stores the path, title, caption and caption state in the argument bundle, and the
 * cache in a field. onCreateView reads them back. It shows the cached photo, or tags the view with
 * the path and lets the cache start an ImageLoadTask. setCaptionVisible records the new state in
 * the arguments and changes the view only while it exists, that is, between onCreateView and
 * onDestroyView.
 */
package com.WellaFen.bullandro;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a photo viewer: the photo, with its title and caption over it. A long press on the
 * photo opens the viewer's context menu.
 */
public class PhotoViewerFragment extends Fragment {
    /**
     * These are keys into the fragment's argument bundle.
     */
    private static final String PATH = "path";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTION_VISIBLE = "caption_visible";

    /**
     * The cache is held in a field, not in the bundle, so it is null when the fragment is built
     * again without newInstance.
     */
    private ImageCache imageCache;
    private View captions;

    /**
     * The caption flag chooses whether the title and caption start visible. The cache may be null,
     * in which case the shared instance is used.
     */
    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean captionVisible, ImageCache cache) {
        final PhotoViewerFragment fragment = new PhotoViewerFragment();
        final Bundle args = new Bundle();
        args.putString(PATH, assetPath);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTION_VISIBLE, captionVisible);
        fragment.setArguments(args);
        fragment.imageCache = cache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final View view = inflater.inflate(R.layout.photo_viewer, container, false);
        final String path = args.getString(PATH);
        final ImageView photo = (ImageView) view.findViewById(R.id.photo);
        // If the cache is null, onCreateView falls back to the shared instance.
        if (imageCache == null) {
            imageCache = ImageCache.getInstance(getActivity());
        }
        // The tag must be set before getDrawable, which may start the task. The task compares this
        // tag when it finishes.
        photo.setTag(path);
        final BitmapDrawable drawable = imageCache.getDrawable(path, new ImageLoadTask(photo, path));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            // On a cache hit no task runs, and clearing the tag marks the photo as filled.
            photo.setTag(null);
        }
        // The long press is reported through the hosting activity's context menu callbacks.
        registerForContextMenu(photo);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(CAPTION));
        captions = view.findViewById(R.id.captions);
        // GONE hides the captions without keeping their space.
        captions.setVisibility(args.getBoolean(CAPTION_VISIBLE) ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without its view, the fragment lets setCaptionVisible record the state only.
        captions = null;
    }

    /**
     * Shows or hides the title and caption, fading them when animate is set.
     */
    public void setCaptionVisible(boolean visible, boolean animate) {
        // The argument is updated first, so a view created later starts in the chosen state even
        // if no view exists now.
        getArguments().putBoolean(CAPTION_VISIBLE, visible);
        // Nothing more happens when the captions already match, so a repeated call starts no new
        // fade.
        if (captions == null || (captions.getVisibility() == View.VISIBLE) == visible) {
            return;
        }
        captions.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (animate) {
            // Showing fades the captions in from alpha 0 to 1, and hiding fades them from 1 to 0.
            final AlphaAnimation fade = visible ? new AlphaAnimation(0, 1) : new AlphaAnimation(1, 0);
            // The fade takes the platform's short animation time.
            fade.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            captions.startAnimation(fade);
        }
    }
}
