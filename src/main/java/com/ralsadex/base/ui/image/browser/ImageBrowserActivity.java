/*
 * Sets up an image browser screen on top of BaseImageBrowserActivity. It supplies the title and
 * bottom layouts, fills a description list from the "image_des_list" extra, and wires a back
 * button. While the screen is alive it listens for PhotoUIEvent on the default NotificationCenter:
 * it subscribes when the title bar is built and unsubscribes in onDestroy. Each event sets the
 * title text and, when its position indexes desList, the description text.
 */
package com.ralsadex.base.ui.image.browser;

import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsadex.base.ui.image.event.PhotoUIEvent;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.Subscriber;
import com.ralsadex.recipe.R;

import java.util.ArrayList;
import java.util.List;

public class ImageBrowserActivity extends BaseImageBrowserActivity implements View.OnClickListener {

    private RelativeLayout rightBtn;
    private RelativeLayout backBtn;
    private TextView mTitleTextView;
    private TextView desTxt;
    /**
     * Descriptions indexed by image position; without the extra this stays empty and no
     * description is ever set.
     */
    private List<String> desList = new ArrayList<String>();

    @Override
    protected int getTitleLayout() {
        return R.layout.photo_title_bar;
    }

    @Override
    protected int getBottomLayout() {
        return R.layout.photo_bottom_bar;
    }

    @Override
    protected void onBottomContentCreated(View bottomView) {
        super.onBottomContentCreated(bottomView);
        List<String> des = (List<String>) getIntent().getSerializableExtra("image_des_list");
        if(des != null) desList.addAll(des);
        desTxt = (TextView) bottomView.findViewById(R.id.des_textview);
    }

    @Override
    protected void onTitleContentCreated(View titleView) {
        super.onTitleContentCreated(titleView);
        backBtn = (RelativeLayout) titleView.findViewById(R.id.title_left);
        rightBtn = (RelativeLayout) titleView.findViewById(R.id.title_right);
        mTitleTextView = (TextView) titleView.findViewById(R.id.title_text);
        rightBtn.setVisibility(View.GONE);
        backBtn.setOnClickListener(this);
        // Paired with the unsubscribe in onDestroy; moving one without the other leaves the
        // listener registered after the screen is gone.
        NotificationCenter.defaultCenter().subscriber(PhotoUIEvent.class, mSubscriber);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotificationCenter.defaultCenter().unsubscribe(PhotoUIEvent.class, mSubscriber);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes directly and consumes the key instead of passing it to the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            default:
                break;
        }
    }

    private Subscriber<PhotoUIEvent> mSubscriber = new Subscriber<PhotoUIEvent>() {

        @Override
        public void onEvent(PhotoUIEvent event) {
            if(event != null) {
                mTitleTextView.setText(event.textContent);
                int position = event.position;
                // Positions at or past the end keep the previous description; with 3 descriptions,
                // position 3 changes only the title.
                if(position < desList.size()) {
                    desTxt.setText(desList.get(position));
                }

            }
        }
    };
}
