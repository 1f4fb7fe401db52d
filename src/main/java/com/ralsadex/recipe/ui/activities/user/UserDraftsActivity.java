/*
 * Shows the user's saved drafts in a list, reloaded from UserDraftDbHelper on every resume, and
 * lets the user open one draft or select several and delete them. A three-step edit cycle held in
 * editState, isEdite and isAllEdite is advanced by the title-bar record button through doEdit,
 * then applied by updateUIEdit to the title buttons, the adapter and the bottom delete bar.
 * Deleting goes through a yes/no popup whose confirm branch removes checked drafts from the
 * database and from the in-memory list, then returns everything to the normal state. Pressing back
 * while editing leaves edit mode instead of closing the screen.
 */
package com.ralsadex.recipe.ui.activities.user;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsadex.base.ui.widgets.listview.TListView;
import com.ralsadex.base.utils.Constants;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.entity.DraftEntity;
import com.ralsadex.recipe.ui.activities.base.TitleBaseActivity;
import com.ralsadex.recipe.ui.activities.upload.PhotographActivity;
import com.ralsadex.recipe.ui.activities.upload.UploadDetailActivity;
import com.ralsadex.recipe.ui.adapters.UserDraftsAdapter;
import com.ralsadex.recipe.ui.widgets.popupwindow.BaseBottomPopupWindow;
import com.ralsadex.recipe.ui.widgets.popupwindow.YesOrNoPopupWindow;
import com.ralsadex.recipe.utils.UIHelper;

import java.util.Iterator;
import java.util.List;

public class UserDraftsActivity extends TitleBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    /**
     * True while the list is in edit mode: item clicks go to adapter.setCheck instead of opening a
     * draft, and the back key is consumed.
     */
    private boolean isEdite;
    /**
     * Handed to adapter.editAll; doEdit sets it true only when entering the select-all state.
     */
    private boolean isAllEdite = false;
    private TListView listView;
    private LinearLayout deleteveiw;
    private Button deleteBtn;
    private LinearLayout hint;
    private UserDraftDbHelper mUserDraftDbHelper;
    /**
     * Null until the first onResume; the same list object is given to the adapter and pruned in
     * place by updateDelete.
     */
    private List<DraftEntity> data = null;
    private UserDraftsAdapter adapter;
    private TextView allBtn;
    private ImageButton editBtn;
    /**
     * doEdit cycles this value from normal to edit to select all and back to normal.
     */
    private int editState = Constants.STATE_NORMAL;
    private RelativeLayout recordBtn;

    @Override
    protected int getContentLayout()
    {
        return R.layout.activity_drafts;
    }

    @Override
    protected void onContentCreate(Bundle savedInstanceState, View content)
    {
        listView = (TListView) content.findViewById(R.id.list_view);
        deleteveiw = (LinearLayout) findViewById(R.id.buttom_layout);
        hint = (LinearLayout) findViewById(R.id.hint);

        deleteBtn = (Button) findViewById(R.id.btn_delete);
        deleteBtn.setOnClickListener(this);

        listView.setOnItemClickListener(this);
        mUserDraftDbHelper = new UserDraftDbHelper();
        // The adapter starts with the still-null list and first gets real data in updateDraft
        // during onResume.
        adapter = new UserDraftsAdapter(this, data);

        listView.setSelector(com.ralsadex.recipe.R.drawable.setting_item_selector);

        listView.setAdapter(adapter);
    }

    private void updateView()
    {
        // A null or empty list shows the hint; otherwise the hint is hidden.
        if (data != null && data.size() != 0)
        {
            if (hint.getVisibility() == View.VISIBLE)
                hint.setVisibility(View.GONE);
        }
        else
        {
            hint.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initTitle()
    {
        super.initTitle();

        setTitleText(R.string.user_center_draft);
        setTitleIcon(R.drawable.btn_back_selector);
        enableBack(true);
    }

    @Override
    protected int getRightLayout()
    {
        return R.layout.info_center_title_right_layout;
    }

    @Override
    protected void onRightContentCreated(View rightView)
    {
        super.onRightContentCreated(rightView);
        // Only record_btn gets a click listener; allBtn and editBtn have only their visibility
        // switched as the edit state changes.
        recordBtn = (RelativeLayout) rightView.findViewById(R.id.record_btn);
        allBtn = (TextView) rightView.findViewById(R.id.select_all);
        editBtn = (ImageButton) rightView.findViewById(R.id.right_view);
        recordBtn.setBackgroundResource(R.drawable.action_bar_selected);
        recordBtn.setOnClickListener(this);
    };

    // 回收dialog
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // dialog stays null until a delete is attempted, so it is checked before dismissing a
        // popup that may still be showing.
        if (null != dialog && dialog.isShowing())
        {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back in edit mode resets to the normal state and returns true so the activity is not
        // closed.
        if (KeyEvent.KEYCODE_BACK == keyCode && isEdite)
        {
            editState = Constants.STATE_NORMAL;
            isEdite = false;
            updateUIEdit();
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloading here keeps the list in step with the database each time the activity returns
        // to the foreground.
        updateDraft();
        updateView();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.btn_delete:
            doDelete(v);
            break;
        case R.id.record_btn:
            // doEdit only changes the state fields; updateUIEdit then applies them to the views.
            doEdit();
            updateUIEdit();
            break;
        }
    }

    private void doEdit()
    {

        // With no drafts a click changes nothing. Example from normal: first click gives edit
        // (isEdite true, isAllEdite false), second gives select all (both true), third returns to
        // normal (both false).
        if (null != data && !data.isEmpty())
            switch (editState)
            {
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
            }

    }

    private void updateUIEdit()
    {
        // Nothing is updated when there are no drafts; otherwise edit mode is set on the adapter
        // before editAll, and the delete bar follows isEdite.
        if (null != data && !data.isEmpty())
        {
            switch (editState)
            {
            case Constants.STATE_NORMAL:
                allBtn.setVisibility(View.GONE);
                editBtn.setVisibility(View.VISIBLE);
                break;
            case Constants.STATE_EDIT:
                allBtn.setVisibility(View.VISIBLE);
                editBtn.setVisibility(View.GONE);
                break;
            case Constants.STATE_SELECT_ALL:
                allBtn.setVisibility(View.VISIBLE);
                editBtn.setVisibility(View.GONE);
                break;
            }
            adapter.edit(isEdite);
            if (isEdite)
                deleteveiw.setVisibility(View.VISIBLE);
            else
                deleteveiw.setVisibility(View.GONE);
            adapter.editAll(isAllEdite);
        }
    }

    private void updateDraft()
    {
        if (mUserDraftDbHelper != null)
        {
            // updateEditBtn reads data.isEmpty(), so this relies on findAll returning a list
            // rather than null.
            data = mUserDraftDbHelper.findAll();
            updateEditBtn();
            adapter.setData(data);
            adapter.notifyDataSetChanged();
        }
    }

    private YesOrNoPopupWindow dialog;

    private void doDelete(View v)
    {
        // With nothing checked only a tip is shown and no popup is created.
        if (!isHasDelete())
            showTip(R.string.tips_delete_has_not_data);
        else
        {
            // No popup is shown once the activity is finishing.
            if (isFinishing())
            {
                return;
            }

            dialog = new YesOrNoPopupWindow(this, new BaseBottomPopupWindow.OnBottomWindowClickListener()
            {

                @Override
                public void onClick(int what, Object... values)
                {
                    switch (what)
                    {
                    // Only the confirm button acts; any other value of what is ignored.
                    case R.id.btn_sure:
                        // The database and list are pruned first, so updateUI and updateEditBtn
                        // see the remaining drafts.
                        updateDelete();
                        updateUI();
                        updateEditBtn();
                        break;
                    }
                }
            });
            dialog.setTitleText(getString(R.string.delete));
            dialog.setContentText(getString(R.string.text_sure_delete));
            dialog.showAsDropDown(v);
        }
    }

    private boolean isHasDelete()
    {
        boolean has = false;

        // Scans the whole list and returns true if any draft is checked; an empty list gives
        // false.
        for (Iterator<DraftEntity> iterator = data.iterator(); iterator.hasNext();)
        {
            DraftEntity draft = iterator.next();
            if (draft.isCheck())
                has = true;
        }

        return has;
    }

    private void updateDelete()
    {// 数据库删除部分
        // The whole list, checked and unchecked drafts alike, is passed to the helper.
        mUserDraftDbHelper.delete(data);
        // 列表中删除已选中的项
        for (Iterator<DraftEntity> iterator = data.iterator(); iterator.hasNext();)
        {
            // Removing through the iterator avoids a ConcurrentModificationException. Example:
            // drafts A (checked), B, C (checked) leave the list holding only B.
            DraftEntity draft = iterator.next();
            if (draft.isCheck())
                iterator.remove();
        }
    }

    private void updateUI()
    {

        // 删除更新要把所有按钮进入正常状态。
        editState = Constants.STATE_NORMAL;
        isAllEdite = false;
        allBtn.setVisibility(View.GONE);
        editBtn.setVisibility(View.VISIBLE);
        if (data != null && data.size() != 0)
        {
            if (hint.getVisibility() == View.VISIBLE)
                hint.setVisibility(View.GONE);
            adapter.setData(data);
            isEdite = false;
            adapter.edit(false);
            adapter.notifyDataSetChanged();
            deleteveiw.setVisibility(View.GONE);
        }
        else
        {
            hint.setVisibility(View.VISIBLE);
            adapter.setData(data);
            isEdite = false;
            adapter.edit(false);
            adapter.notifyDataSetChanged();
            deleteveiw.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3)
    {
        if (!UIHelper.isFastDoubleClick())
        {
            // The list position is shifted down by one and clamped at zero, so positions 0 and 1
            // both select the first draft.
            int index = position - 1;
            if (index < 0)
                index = 0;
            if (isEdite)
            {
                adapter.setCheck(index);
            }
            else
            {
                // Type 0 opens UploadDetailActivity and type 1 opens PhotographActivity, each
                // given the draft's uuid under the key "uuid"; any other type does nothing.
                int type = data.get(index).getType();
                if (type == 0)
                    UIHelper.startActivity(this, UploadDetailActivity.class, "uuid", data.get(index).getUuid());

                else if (type == 1)
                    UIHelper.startActivity(this, PhotographActivity.class, "uuid", data.get(index).getUuid());
            }
        }
    }

    private void updateEditBtn()
    {
        // An empty list hides both title buttons; otherwise the same state-to-visibility mapping
        // as updateUIEdit is applied.
        if (data.isEmpty())
        {
            editBtn.setVisibility(View.GONE);
            allBtn.setVisibility(View.GONE);
        }
        else
        {
            switch (editState)
            {
            case Constants.STATE_NORMAL:
                allBtn.setVisibility(View.GONE);
                editBtn.setVisibility(View.VISIBLE);
                break;
            case Constants.STATE_EDIT:
                allBtn.setVisibility(View.VISIBLE);
                editBtn.setVisibility(View.GONE);
                break;
            case Constants.STATE_SELECT_ALL:
                allBtn.setVisibility(View.VISIBLE);
                editBtn.setVisibility(View.GONE);
                break;
            }
        }
    }

}
