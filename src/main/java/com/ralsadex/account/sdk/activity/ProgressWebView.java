/*
 * WebView that carries a thin horizontal ProgressBar as a child view and installs a JsChromeClient
 * built with this view. The bar is repositioned on every scroll so it stays at the top-left of the
 * visible area.
 */
package com.ralsadex.account.sdk.activity;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

public final class ProgressWebView extends WebView {
    ProgressBar progressBar;

    public ProgressWebView(Context context) {
        super(context);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        float density = dm.density;
        // -1 is MATCH_PARENT width, and the height is 2 dp rounded to pixels; for example, density
        // 3.0 gives (int)(6.5) = 6 px. x and y start at 0.
        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(-1, (int) (density * 2.0F + 0.5F), 0, 0);
        progressBar.setLayoutParams(layoutParams);
        // -1 is the ARGB value 0xFFFFFFFF, opaque white, drawn behind the bar's track.
        progressBar.setBackgroundColor(-1);
        addView(progressBar);
        setWebChromeClient(new JsChromeClient(this));
    }

    @Override
    protected final void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        ViewGroup.LayoutParams params = progressBar.getLayoutParams();
        if (params instanceof AbsoluteLayout.LayoutParams) {
            AbsoluteLayout.LayoutParams absoluteLayoutParams = (AbsoluteLayout.LayoutParams) params;
            absoluteLayoutParams.x = scrollX;
            absoluteLayoutParams.y = scrollY;
            progressBar.setLayoutParams(absoluteLayoutParams);
        }
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
    }
}
