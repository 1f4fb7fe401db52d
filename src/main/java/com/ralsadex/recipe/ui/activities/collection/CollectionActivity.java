/*
 * Lists the user's collected items, loads them page by page, and lets the user select and delete
 * some of them. Each UserCollectionProtocol page is appended to dataList, and the offset is set to
 * the number of rows already loaded; doReload clears the list and restarts at offset 0. The
 * title-bar button cycles editState through normal, edit and select-all, and editState, isEdite
 * and isAllEdite together drive the adapter and the visible buttons. Deleting sends the checked
 * ids through CollectionProtocol; on success the edit state is reset, the list is reloaded and a
 * MyUpdateEvent is published.
 */
package com.ralsadex.recipe.ui.activities.collection;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.utils.Constants;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.entity.Collection;
import com.ralsadex.recipe.event.MyUpdateEvent;
import com.ralsadex.recipe.protocol.CollectionProtocol;
import com.ralsadex.recipe.protocol.UserCollectionProtocol;
import com.ralsadex.recipe.ui.activities.base.NetworkBaseActivity;
import com.ralsadex.recipe.ui.activities.detail.MenuDetailActivity;
import com.ralsadex.recipe.ui.activities.girldetail.NewDetailActivity;
import com.ralsadex.recipe.ui.adapters.UserCollectionAdapter;
import com.ralsadex.recipe.ui.widgets.CustomProgressDialog;
import com.ralsadex.recipe.ui.widgets.popupwindow.BaseBottomPopupWindow;
import com.ralsadex.recipe.ui.widgets.popupwindow.YesOrNoPopupWindow;
import com.ralsadex.recipe.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 个人中心 收藏夹
 */
public class CollectionActivity extends NetworkBaseActivity implements View.OnClickListener,
        AbsListView.OnScrollListener {

    /**
     * True while editing; item taps then go to the adapter's setCheck instead of opening a detail
     * screen.
     */
    private boolean isEdite = false;

    /**
     * Passed to the adapter's editAll; doEdit sets it true only on entering the select-all state.
     */
    private boolean isAllEdite = false;

    private List<Collection> dataList = new ArrayList<Collection>();

    /**
     * 图集
     */
    public static final int PHOTO = 1;

    /**
     * 视频
     */
    public static final int VIDEO = 3;

    private RelativeLayout recordBtn;
    private UserCollectionProtocol mProtocol;
    private LinearLayout hint;
    private TextView allBtn;
    private ListView listView;
    /**
     * Current step of the edit cycle run by doEdit; isEdite and isAllEdite are set alongside it
     * and must stay consistent with it.
     */
    private int editState = Constants.STATE_NORMAL;
    private Button deleteBtn;
    private LinearLayout deleteveiw;
    private ImageButton editBtn;
    private UserCollectionAdapter mAdapter;
    private CollectionProtocol collectionProtocol;
    private CustomProgressDialog mCustomProgressDialog;
    /**
     * Index of the last visible row, updated by onScroll and compared with the adapter's last row
     * when scrolling stops.
     */
    private int lastItem;

    @Override
    protected int getSubContentLayout() {
        return R.layout.activity_collection;
    }

    @Override
    protected void onContentCreate(Bundle savedInstanceState, View content) {
        super.onContentCreate(savedInstanceState, content);

        listView = (ListView) findViewById(R.id.list_view);
        listView.setOnScrollListener(this);
        deleteveiw = (LinearLayout) findViewById(R.id.buttom_layout);
        deleteBtn = (Button) findViewById(R.id.btn_delete);
        deleteBtn.setOnClickListener(this);
        hint = (LinearLayout) findViewById(R.id.hint);

        mAdapter = new UserCollectionAdapter(this);
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Taps in quick succession are dropped by the double-click check before any mode
                // is considered.
                if (!UIHelper.isFastDoubleClick()) {
                    if (isEdite) {
                        mAdapter.setCheck(position);
                    } else {
                        Collection collection = dataList.get(position);
                        // The correlation type chooses the screen: 1 opens the menu detail, while
                        // VIDEO (3) and 2 open NewDetailActivity with different trailing
                        // arguments; any other type does nothing.
                        if (collection.correlationType == 1) {
                            UIHelper.startDetailActivity(CollectionActivity.this, MenuDetailActivity.class,
                                    collection.correlationId, collection.name);
                        } else if (collection.correlationType == VIDEO) {
                            UIHelper.startGirlsDetailActivity(CollectionActivity.this, NewDetailActivity.class,
                                    collection.correlationId, collection.name, 3, 1);
                        } else if (collection.correlationType == 2) {
                            UIHelper.startGirlsDetailActivity(CollectionActivity.this, NewDetailActivity.class,
                                    collection.correlationId, collection.name, 2, 3);
                        }
                    }
                }
            }
        });

        mProtocol = new UserCollectionProtocol(new IProviderCallback<ArrayList<Collection>>() {
            @Override
            public void onSuccess(ArrayList<Collection> obj) {
                // Pages are appended, so a reload must clear dataList first, as doReload does.
                dataList.addAll(obj);
                loadData();
            }

            @Override
            public void onFailed(int code, String msg, Object obj) {
                // A failed later page keeps the rows already shown; the fail view appears only
                // when nothing has loaded.
                if (dataList.isEmpty()) {
                    showFail();
                }
            }

            @Override
            public void onCancel() {
            }
        });
        collectionProtocol = new CollectionProtocol(delectCallBack);
        mCustomProgressDialog = new CustomProgressDialog(this);
        showProgress();
        mProtocol.send();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadData() {
        // An empty result shows the hint instead of the list. In both cases the title buttons are
        // recomputed and the content view replaces the progress view.
        if (dataList == null || dataList.isEmpty()) {
            listView.setVisibility(View.GONE);
            hint.setVisibility(View.VISIBLE);
        } else {
            hint.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            mAdapter.setData(dataList);
            mAdapter.notifyDataSetChanged();
        }

        updateEditBtn();
        showContent();
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleText(R.string.text_collection);
        setTitleIcon(R.drawable.btn_back_selector);
        enableBack(true);
    }

    @Override
    protected void doReload() {
        super.doReload();
        // Clearing the list and resetting the offset to 0 before the request stop the new first
        // page from being appended after stale rows.
        dataList.clear();
        mProtocol.offset = 0;
        mProtocol.send();
    }

    @Override
    protected int getRightLayout() {
        return R.layout.info_center_title_right_layout;
    }

    @Override
    protected void onRightContentCreated(View rightView) {
        super.onRightContentCreated(rightView);

        recordBtn = (RelativeLayout) rightView.findViewById(R.id.record_btn);
        allBtn = (TextView) rightView.findViewById(R.id.select_all);
        editBtn = (ImageButton) rightView.findViewById(R.id.right_view);
        recordBtn.setBackgroundResource(R.drawable.action_bar_selected);
        // Only the record button gets a listener here; its taps cycle the edit state through
        // onClick.
        recordBtn.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In edit mode, Back leaves edit mode and is consumed, so the activity stays open;
        // otherwise the default handling runs.
        if (KeyEvent.KEYCODE_BACK == keyCode && isEdite) {
            editState = Constants.STATE_NORMAL;
            isEdite = false;
            updateUIEdit();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.record_btn:
            // The state is advanced before the UI is redrawn from it.
            doEdit();
            updateUIEdit();
            break;

        case R.id.btn_delete:
            doDelete(v);
            break;
        default:
            break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // When scrolling stops with lastItem at the adapter's last row, the next page is
        // requested. The offset is the number of rows already loaded, e.g. 20 rows gives offset
        // 20.
        if (lastItem == mAdapter.getCount() - 1 && scrollState == SCROLL_STATE_IDLE) {
            mProtocol.offset = dataList.size();
            mProtocol.send();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: with rows 5 to 14 visible, firstVisibleItem 5 and visibleItemCount 10 give
        // lastItem 14.
        this.lastItem = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a delete request still in flight; the list request is not cancelled here.
        collectionProtocol.cancel();
    }

    /**
     * Each tap cycles the state from normal to edit, then to select-all, then back to normal; with
     * no rows loaded the state stays as it is.
     */
    private void doEdit() {
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        switch (editState) {
        case Constants.STATE_NORMAL:
            isEdite = true;
            isAllEdite = false;
            editState = Constants.STATE_EDIT;
            break;
        case Constants.STATE_EDIT:
            isEdite = true;
            isAllEdite = true;
            editState = Constants.STATE_SELECT_ALL;
            break;
        case Constants.STATE_SELECT_ALL:
            isAllEdite = false;
            isEdite = false;
            editState = Constants.STATE_NORMAL;
            break;
        default:
            break;
        }
    }

    /**
     * Shows the select-all label in both edit states and the edit icon otherwise. It then pushes
     * the edit and select-all flags to the adapter and shows the delete bar only while editing.
     * With an empty list it changes nothing.
     */
    private void updateUIEdit() {
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        switch (editState) {
        case Constants.STATE_NORMAL:
            allBtn.setVisibility(View.GONE);
            editBtn.setVisibility(View.VISIBLE);
            break;
        case Constants.STATE_EDIT:
        case Constants.STATE_SELECT_ALL:
            allBtn.setVisibility(View.VISIBLE);
            editBtn.setVisibility(View.GONE);
            break;
        default:
            break;
        }

        mAdapter.edit(isEdite);
        if (isEdite) {
            deleteveiw.setVisibility(View.VISIBLE);
        } else {
            deleteveiw.setVisibility(View.GONE);
        }
        mAdapter.editAll(isAllEdite);
    }

    private void doDelete(View v) {
        // Nothing happens until the progress dialog exists; with no checked id, a tip appears
        // instead of the confirmation popup.
        if (mCustomProgressDialog != null) {
            if (!isHasDelete()) {
                showTip(R.string.tips_delete_has_not_data);
            } else {
                // Only the confirm button acts: it shows the deleting dialog and sends the
                // request, whose result arrives in delectCallBack.
                YesOrNoPopupWindow dialog = new YesOrNoPopupWindow(this,
                        new BaseBottomPopupWindow.OnBottomWindowClickListener() {
                    @Override
                    public void onClick(int what, Object... values) {
                        switch (what) {
                        case R.id.btn_sure:
                            mCustomProgressDialog.setMessage(CollectionActivity.this.getResources().getString(R.string.text_deleting));
                            mCustomProgressDialog.show();
                            submitDelMessage();
                            break;
                        default:
                            break;
                        }
                    }
                });

                dialog.setTitleText(getString(R.string.delete));
                dialog.setContentText(getString(R.string.text_sure_delete));
                dialog.showAsDropDown(v);
            }
        }
    }

    private boolean isHasDelete() {
        boolean has = false;
        // Returns true as soon as one non-null id is found in the adapter's checked set; an empty
        // set gives false.
        HashSet<String> checkedSet = mAdapter.getChecked();
        for (String id : checkedSet) {
            if (id != null) {
                has = true;
                break;
            }
        }
        return has;
    }

    private void submitDelMessage() {
        if (StringUtils.isEmpty(getContent())) {
            return;
        }
        // The comma-joined ids go into batch and action is set to 0 before the request is sent.
        collectionProtocol.batch = getContent();
        collectionProtocol.action = 0;
        collectionProtocol.send();
    }
    
    /**
     * Joins the checked ids with commas in the set's iteration order, which is unspecified; e.g.
     * {"7","9"} builds ",7,9", and substring(1) drops the leading comma to give "7,9" or "9,7".
     */
    private String getContent() {
        HashSet<String> checkedSet = mAdapter.getChecked();
        StringBuffer buf = new StringBuffer();
        for (String ids : checkedSet) {
                buf.append(",");
                buf.append(ids);
        }
        return buf.toString().substring(1);
    }

    IProviderCallback<Integer> delectCallBack = new IProviderCallback<Integer>() {

        @Override
        public void onSuccess(Integer code) {
            mCustomProgressDialog.dismiss();
            // Only a code of 0 counts as success; any other code keeps the edit state and
            // selection and shows the failure tip.
            if (code == 0) {
                // The edit state, checks and delete bar are reset before the reload, so the
                // reloaded list starts in normal mode.
                editState = Constants.STATE_NORMAL;
                isAllEdite = false;
                isEdite = false;
                deleteveiw.setVisibility(View.GONE);
                mAdapter.clearChecked();
                mAdapter.edit(isEdite);
                deleteveiw.setVisibility(View.GONE);
                showTip(R.string.delet_sucess);
                showProgress();
                // doReload has just cleared dataList, so unless the new page is already in,
                // updateEditBtn below hides both title buttons; loadData recomputes them once the
                // page arrives.
                doReload();
                notifyUpdate();
                updateEditBtn();
            } else {
                showTip(R.string.delet_fail);
            }

        }

        @Override
        public void onFailed(int code, String msg, Object obj) {
            mCustomProgressDialog.dismiss();
            showTip(R.string.delet_fail);
        }

        @Override
        public void onCancel() {

        }
    };

    private void notifyUpdate() {
        // Publishes a collection update through the default NotificationCenter so its subscribers
        // learn that the collection changed.
        MyUpdateEvent key = new MyUpdateEvent();
        key.updateType = MyUpdateEvent.UPDATE_FRAGEMENT_COLLECTION;
        NotificationCenter.defaultCenter().publish(key);
    }

    /**
     * Uses the same state-to-button mapping as updateUIEdit, but with an empty list it hides both
     * buttons instead of returning early.
     */
    private void updateEditBtn() {
        if (dataList.isEmpty()) {
            editBtn.setVisibility(View.GONE);
            allBtn.setVisibility(View.GONE);
        } else {
            switch (editState) {
            case Constants.STATE_NORMAL:
                allBtn.setVisibility(View.GONE);
                editBtn.setVisibility(View.VISIBLE);
                break;
            case Constants.STATE_EDIT:
            case Constants.STATE_SELECT_ALL:
                allBtn.setVisibility(View.VISIBLE);
                editBtn.setVisibility(View.GONE);
                break;
            default:
                break;
            }
        }
    }
}
