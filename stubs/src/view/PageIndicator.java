package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Stand-in for the page marker strip view.PageIndicator: one marker image a page, the active page's
 * marker showing its active image and every other marker its inactive one.
 */
public class PageIndicator extends LinearLayout {

    public static class PageMarkerResources {
        final int activeId;
        final int inactiveId;

        public PageMarkerResources(int activeId, int inactiveId) {
            this.activeId = activeId;
            this.inactiveId = inactiveId;
        }
    }

    private final ArrayList<PageMarkerResources> mMarkers = new ArrayList<PageMarkerResources>();
    private int mActiveMarker;

    public PageIndicator(Context context) {
        this(context, null);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Appends a marker for each entry; the first page starts active. Markers switch at once, so
     * allowAnimations changes nothing.
     */
    public void addMarkers(ArrayList<PageMarkerResources> markers, boolean allowAnimations) {
        int margin = (int) (3 * getResources().getDisplayMetrics().density);
        for (PageMarkerResources marker : markers) {
            ImageView image = new ImageView(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, 0, margin, 0);
            addView(image, lp);
            mMarkers.add(marker);
        }
        setActiveMarker(mActiveMarker);
    }

    public void setActiveMarker(int index) {
        mActiveMarker = index;
        for (int i = 0; i < mMarkers.size(); i++) {
            PageMarkerResources marker = mMarkers.get(i);
            ((ImageView) getChildAt(i)).setImageResource(i == index ? marker.activeId : marker.inactiveId);
        }
    }
}
