package com.ixsario.kekeShoes.utils;

import android.view.View;

/**
 * Lets a wrapper around a list either forward the empty view to the wrapped list, or set it on the
 * inner list directly.
 */
public interface EmptyViewMethodAccessor {

    /**
     * Calls the {@link android.widget.ListView#setEmptyView(android.view.View)} method on
     * the given AdapterView.
     *
     * @param emptyView - View to set as the empty view
     */
    public void setEmptyView(View emptyView);

    /**
     * Calls {@link android.widget.AdapterView#setEmptyView(android.view.View)} on the actual
     * ListView rather than its wrapper.
     *
     * @param emptyView - View to set as the empty view
     */
    public void setEmptyViewInternal(View emptyView);

}
