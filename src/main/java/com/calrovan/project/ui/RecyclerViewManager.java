/*
 * A RecyclerView whose layout comes from a LayoutType instead of a hand-built layout manager; each
 * call replaces the current manager with a new one.
 */
package com.calrovan.project.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView laid out as a grid, a column or a row.
 */
public class RecyclerViewManager extends RecyclerView {

    public enum LayoutType {
        GRID, VERTICAL, HORIZONTAL
    }

    /**
     * Android uses the (Context, AttributeSet) constructor when it inflates this view from XML.
     */
    public RecyclerViewManager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A grid gets 2 columns by default; the span count matters only for GRID.
     */
    public void setLayoutManager(LayoutType type) {
        setLayoutManager(type, 2);
    }

    public void setLayoutManager(LayoutType type, int spanCount) {
        if (type == LayoutType.GRID) {
            setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        } else {
            // Any type but GRID, null included, becomes a linear list; only HORIZONTAL scrolls
            // sideways, and reverseLayout false keeps item 0 at the start.
            setLayoutManager(new LinearLayoutManager(getContext(),
                    type == LayoutType.HORIZONTAL ? RecyclerView.HORIZONTAL : RecyclerView.VERTICAL, false));
        }
    }
}
