package com.WellaFen.bullandro;

/**
 * Told which photo of a grid was tapped.
 */
public interface PhotoClickListener {
    /**
     * position is the index of the tapped photo in the grid.
     */
    void onPhotoClicked(int position);
}
