/*
 * Reads what a screen shows and follows what it starts. follow checks that the next started intent
 * names the expected class, then builds that activity from the same intent. pages takes each
 * fragment page's view from a pager's adapter. texts walks a view tree depth-first, collecting the
 * text of visible TextViews with a given id. For lists it asks the adapter for every row instead
 * of using the children the list has laid out.
 */
package com.ralsadex.recipe.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper for the feature screens: what a screen shows (the texts of the views with an id,
 * a list's rows drawn through its own adapter as if scrolled into view) and the next screen the
 * app starts.
 */
public final class Shown {

	private Shown() {
	}

	/** Starts the activity the screen last started, as the app asked for it. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// The test fails here when the app started a different screen than expected.
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** The content views of a pager's fragment pages, in page order (null for a page not made yet). */
	public static View[] pages(Activity screen, int pagerId) {
		FragmentPagerAdapter adapter = (FragmentPagerAdapter) ((ViewPager) screen.findViewById(pagerId)).getAdapter();
		View[] views = new View[adapter.getCount()];
		for (int i = 0; i < views.length; i++) {
			views[i] = adapter.getItem(i).getView();
		}
		return views;
	}

	/** The texts of the shown views with this id under v, list rows included. */
	public static List<String> texts(View v, int id) {
		List<String> out = new ArrayList<String>();
		collect(v, id, out);
		return out;
	}

	private static void collect(View v, int id, List<String> out) {
		// Hidden subtrees add nothing: an INVISIBLE or GONE view is skipped along with all its
		// children.
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v.getId() == id && v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		// ExpandableListView is tested before AdapterView because it is also one. Each group is
		// drawn as expanded and followed by its children, and the last child of a group is flagged
		// as last.
		if (v instanceof ExpandableListView) {
			ExpandableListView list = (ExpandableListView) v;
			ExpandableListAdapter a = list.getExpandableListAdapter();
			for (int g = 0; a != null && g < a.getGroupCount(); g++) {
				collect(a.getGroupView(g, true, null, list), id, out);
				for (int c = 0; c < a.getChildrenCount(g); c++) {
					collect(a.getChildView(g, c, c == a.getChildrenCount(g) - 1, null, list), id, out);
				}
			}
		} else if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			Adapter a = list.getAdapter();
			for (int i = 0; a != null && i < a.getCount(); i++) {
				// Rows are made fresh by getView with no recycled view, so every item counts, not
				// just those on screen. An adapter with 3 items yields three rows even if the list
				// drew none.
				collect(a.getView(i, null, list), id, out);
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), id, out);
			}
		}
	}
}
