/*
 * Stand-in for the devsmart HorizontalListView, written for this project from its callers
 * (adapters/ProfileAdapter): shows all of its adapter's views side by side, left to right, and
 * scrolls sideways when dragged. It never calls adapter.getItem (the app's adapters count a header
 * cell that has no item).
 */
package com.devsmart.android.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public class HorizontalListView extends ViewGroup {
    private ListAdapter adapter;
    private int contentWidth;
    private float lastX;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null)
            adapter.registerDataSetObserver(observer);
        scrollTo(0, 0);
        populate();
    }

    /**
     * Unlike the devsmart view, which recycles views and builds only the visible ones, this
     * rebuilds every child on each data change and always passes a null convertView.
     */
    private void populate() {
        removeAllViews();
        if (adapter != null)
            for (int i = 0; i < adapter.getCount(); i++)
                addView(adapter.getView(i, null, this));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    getChildMeasureSpec(heightMeasureSpec, verticalPadding, child.getLayoutParams().height));
            width += child.getMeasuredWidth();
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + verticalPadding, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        contentWidth = x + getPaddingRight();
        scrollTo(clampScroll(getScrollX()), 0);
    }

    private int clampScroll(int x) {
        return Math.max(0, Math.min(x, contentWidth - getWidth()));
    }

    /**
     * Only drags scroll here; there is no fling and no item-click listener, both of which the
     * devsmart view offers.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                scrollTo(clampScroll(getScrollX() + Math.round(lastX - event.getX())), 0);
                lastX = event.getX();
                break;
            default:
                break;
        }
        return true;
    }
}
