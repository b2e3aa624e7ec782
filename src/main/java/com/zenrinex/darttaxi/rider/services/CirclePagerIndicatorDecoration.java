/*
 * Draws a row of page dots below the items of a horizontal RecyclerView. getItemOffsets reserves a
 * strip of mIndicatorHeight under each item. onDrawOver centers a row with one white dot per
 * adapter item in that strip, then paints a black dot over the slot of the first visible position.
 * It casts the layout manager to LinearLayoutManager and reads the adapter's item count, so both
 * must be set.
 */
package com.zenrinex.darttaxi.rider.services;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CirclePagerIndicatorDecoration extends RecyclerView.ItemDecoration {

    /**
     * System display density, used to turn dp sizes into pixels; at density 2.0 the 16 dp strip is
     * 32 px tall.
     */
    private static final float DP = Resources.getSystem().getDisplayMetrics().density;

    private final int mIndicatorHeight = (int) (DP * 16);

    private final float mIndicatorStrokeWidth = DP * 4;

    /**
     * Width of one dot slot, 32 dp.
     */
    private final float mIndicatorItemLength = DP * 8*4;

    private final float mIndicatorItemPadding = DP * 4;

    /**
     * Neither colour is used in drawing; the dots are painted white and black.
     */
    private int colorActive = 0x4c4c4c;
    private int colorInactive = 0x727272;

    private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();

    private final Paint mPaint = new Paint();

    public CirclePagerIndicatorDecoration() {
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mIndicatorStrokeWidth);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        // A count of 0 gives a row width of 0 and no dots are drawn, but the active position check
        // still runs.
        int itemCount = parent.getAdapter().getItemCount();

        // center horizontally, calculate width and subtract half from center
        float totalLength = mIndicatorItemLength * itemCount;
        // Three items give 3 × 32 + 2 × 4 = 104 dp; on a 360 dp wide view the row starts at (360 −
        // 104) / 2 = 128 dp.
        float paddingBetweenItems = Math.max(0, itemCount - 1) * mIndicatorItemPadding;
        float indicatorTotalWidth = totalLength + paddingBetweenItems;
        float indicatorStartX = (parent.getWidth() - indicatorTotalWidth) / 2F;

        // center vertically in the allotted space
        float indicatorPosY = parent.getHeight() - mIndicatorHeight / 2F;

        drawInactiveIndicators(c, indicatorStartX, indicatorPosY, itemCount);

        // find active page (which should be highlighted)
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        // The first visible item counts as the active page. NO_POSITION, for example with nothing
        // laid out, skips the highlight.
        int activePosition = layoutManager.findFirstVisibleItemPosition();
        if (activePosition == RecyclerView.NO_POSITION) {
            return;
        }

        // find offset of active page (if the user is scrolling)
        final View activeChild = layoutManager.findViewByPosition(activePosition);
        int left = activeChild.getLeft();
        int width = activeChild.getWidth();

        // on swipe the active item will be positioned from [-width, 0]
        // interpolate offset for smooth animation
        float progress = mInterpolator.getInterpolation(left * -1 / (float) width);

        drawHighlights(c, indicatorStartX, indicatorPosY, activePosition, progress, itemCount);
    }

    private void drawInactiveIndicators(Canvas c, float indicatorStartX, float indicatorPosY, int itemCount) {
        mPaint.setColor(Color.WHITE);


        // width of item indicator including padding
        final float itemWidth = mIndicatorItemLength + mIndicatorItemPadding;

        float start = indicatorStartX;
        for (int i = 0; i < itemCount; i++) {
            // draw a dot for every item
            c.drawCircle(start + mIndicatorItemLength, indicatorPosY,itemWidth/6, mPaint);
            start += itemWidth;
        }
    }

    private void drawHighlights(Canvas c, float indicatorStartX, float indicatorPosY,
                                int highlightPosition, float progress, int itemCount) {
        mPaint.setColor(Color.BLACK);

        // width of item indicator including padding
        final float itemWidth = mIndicatorItemLength + mIndicatorItemPadding;

        if (progress == 0F) {
            // no swipe, draw a normal indicator
            float highlightStart = indicatorStartX + itemWidth * highlightPosition;
            c.drawCircle(highlightStart + mIndicatorItemLength, indicatorPosY, itemWidth/6, mPaint);
        } else {
            float highlightStart = indicatorStartX + itemWidth * highlightPosition;

            // draw the highlight while swiping
            c.drawCircle(highlightStart+mIndicatorItemLength, indicatorPosY,itemWidth/6, mPaint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every item gets this bottom offset, so the dots are drawn in empty space and not over
        // item content.
        outRect.bottom = mIndicatorHeight;
    }
}
