/*
 * getItemOffsets reserves heightPx below each item, and onDraw paints a rectangle of that height
 * under each visible child. Both skip the last item and views with no adapter position, so the two
 * methods must keep the same test.
 */
package com.velvibex.baselib.view.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A divider line of the given height and colour below every item but the last.
 */
public class RVDecoration extends RecyclerView.ItemDecoration {
    private final int heightPx;
    private final Paint paint = new Paint();

    public RVDecoration(Context context, float heightDp, int color) {
        // At least one pixel, so a 0.5 dp line shows on low-density screens.
        heightPx = Math.max(1, Math.round(heightDp * context.getResources().getDisplayMetrics().density));
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view without an adapter position gets no gap, as onDraw also skips it.
        boolean isLast = position == RecyclerView.NO_POSITION || position == state.getItemCount() - 1;
        outRect.set(0, 0, 0, isLast ? 0 : heightPx);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The line spans the parent's width inside its left and right padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position == state.getItemCount() - 1) {
                continue;
            }
            // Drawn from below the child's bottom margin, heightPx tall. For example, 0.5 dp at
            // density 2 gives heightPx max(1, round(1.0)) = 1, so a child ending at 100 with no
            // margin gets a line from 100 to 101.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            c.drawRect(left, top, right, top + heightPx, paint);
        }
    }
}
