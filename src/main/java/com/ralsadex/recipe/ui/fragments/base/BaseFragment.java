/*
 * Base fragment that builds its view once, keeps it and reuses it, and reports each visible period
 * to two analytics agents. onCreateView asks subclasses for a theme, a ready view or a layout id,
 * then calls findViewByIds before initViews on the new view. onResume and onPause bracket the page
 * with start and end calls.
 */
package com.ralsadex.recipe.ui.fragments.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ralsadex.statistics.agent.StatisticsAgent;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment {

    /**
     * Set during construction through getClass(), so it holds the runtime subclass's simple name,
     * for example "SearchFragment" for a subclass of that name.
     */
    private String mPageName = getFragmentName();
    protected View mContentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View layout;
        // The cached view may still be attached to an earlier container, and a view can have only
        // one parent, so it is removed before being returned again. The hooks do not run a second
        // time, so state set in initViews is kept.
        if (mContentView != null) {
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            if (parent != null) {
                parent.removeView(mContentView);
            }
            layout = mContentView;
        } else {
            int themeResId = getLayoutTheme();
            // Zero or less means no theme, and the inflater passed in is used unchanged.
            if (themeResId > 0) {
                Context contextThemeWrapper = new ContextThemeWrapper(getActivity(),
                        themeResId);
                // clone the inflater using the ContextThemeWrapper
                inflater = inflater.cloneInContext(contextThemeWrapper);
            }

            // A view from getLayoutView takes precedence over getLayoutResId. attachToRoot is
            // false because the fragment manager adds the returned view itself.
            layout = getLayoutView();
            if (layout == null) {
                layout = inflater.inflate(getLayoutResId(), container, false);
            }

            mContentView = layout;

            findViewByIds(layout);

            initViews();

        }
        return layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected int getLayoutTheme() {
        return 0;
    }

    protected int getLayoutResId() {
        return 0;
    }

    protected View getLayoutView() {
        return null;
    }

    protected void findViewByIds(View parent) {

    }

    protected void initViews() {

    }

    @Override
    public void onResume() {
        super.onResume();

        // Each start here is matched by an end in onPause under the same name.
        MobclickAgent.onPageStart(mPageName);
        StatisticsAgent.onPageStart(mPageName);

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        StatisticsAgent.onPageEnd(mPageName);
    }

    protected int getPageId() {
        return 0;
    }

    protected String getPageName() {
        return this.getClass().getSimpleName();
    }

    protected void showTip(int resId) {
        Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
    }

    protected void showTip(String resId) {
        Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
    }

    private String getFragmentName() {

        return this.getClass().getSimpleName();

    }
}
