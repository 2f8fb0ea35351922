/*
 * Gives every grid cell the same margin on all four sides, so two neighbouring cells together are
 * one full spacing apart. The spacing is converted from dp to pixels and halved once, when the
 * decoration is built.
 */
package com.WellaFen.bullandro;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Leaves an even gap around each cell of a grid.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int halfSpacing;

    public GridSpacingDecoration(Context context, float spacingDp) {
        // The dp value is scaled by the screen density and halved, and the cast drops any
        // fraction. For example, 8dp at density 2 gives 16px and 8px per side, while 7.5px becomes
        // 7.
        halfSpacing = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp, context.getResources().getDisplayMetrics()) / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item gets the same offsets whatever its position, so the grid's outer edges get
        // only half a spacing.
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
