/*
 * Two setters for an empty view, so both the redirected one and the view's own one can be called.
 */
package com.ralsadex.base.ui.widgets.pulltorefresh;

import android.view.View;

/**
 * For a refreshable view whose setEmptyView is redirected to the pull-to-refresh view:
 * setEmptyViewInternal reaches the view's own implementation.
 */
public interface EmptyViewMethodAccessor {

	void setEmptyView(View emptyView);

	void setEmptyViewInternal(View emptyView);
}
