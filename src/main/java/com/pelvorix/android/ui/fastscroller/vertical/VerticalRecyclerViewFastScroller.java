/*
 * The scroll listener, which the caller must add to the list, keeps progress as the share of the
 * scroll range already passed, and onDraw places a rounded handle three widths tall by it. A touch
 * maps its height to an adapter position, jumps the list there and moves the handle directly.
 * Touches need setRecyclerView and a LinearLayoutManager.
 */
package com.pelvorix.android.ui.fastscroller.vertical;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A handle beside a list that shows where the list is and, dragged, scrolls it there. It shows
 * while the list scrolls and only when the list is longer than its view.
 */
public class VerticalRecyclerViewFastScroller extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RecyclerView recyclerView;
    private float progress;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            // Range is content height minus the visible part, so zero or less means everything
            // fits; range 2000 at offset 500 gives progress 0.25.
            int range = view.computeVerticalScrollRange() - view.computeVerticalScrollExtent();
            setVisibility(range > 0 ? VISIBLE : INVISIBLE);
            progress = range > 0 ? view.computeVerticalScrollOffset() / (float) range : 0;
            invalidate();
        }
    };

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x99000000);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public RecyclerView.OnScrollListener getOnScrollListener() {
        return scrollListener;
    }

    private float handleHeight() {
        return getWidth() * 3f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The top moves over the height less the handle, so the handle stays inside: progress
        // 0.25, a 400 px view and a 30 px handle put it at 92.5.
        float top = progress * (getHeight() - handleHeight());
        canvas.drawRoundRect(0, top, getWidth(), top + handleHeight(), getWidth() / 2f, getWidth() / 2f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return false;
        }
        // Clamped to 0..1 so drags past the ends stop at the first or last item; 50 items at half
        // height go to item 25, and share 1 gives 50, pulled back to 49.
        float share = Math.max(0, Math.min(1, event.getY() / getHeight()));
        int count = recyclerView.getAdapter().getItemCount();
        int position = Math.min(count - 1, (int) (share * count));
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        progress = share;
        invalidate();
        return true;
    }
}
