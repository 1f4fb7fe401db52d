package com.ralsadex.base.ui.widgets.indicators;

/**
 * The same indicator contract as {@link com.ralsadex.common.widget.indicators.PageIndicator},
 * under the name the UI imports.
 */
public interface PageIndicator extends com.ralsadex.common.widget.indicators.PageIndicator {
}
