/*
 * Shows a grid of strings in a bottom window that reports selected positions to an
 * ItemSelectPopupWindowListener. By default, taps toggle items in and out of the selection, and
 * the sure button dismisses and reports the list. In radio mode the sure button is hidden, and a
 * tap replaces the selection, reports it and dismisses. The base constructor inflates and finds
 * the views through getContentView; the subclass constructor then stores the array and binds the
 * adapter and buttons in initView.
 */
package com.ralsadex.recipe.ui.widgets.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsadex.base.utils.AndroidUtil;
import com.ralsadex.recipe.R;

import java.util.ArrayList;

public class ItemSelectPopupWindow extends BaseBottomPopupWindow {

    private static final int COLUMN_NUMBER = 3;
    /**
     * Adds one extra spacing unit to the grid height formula.
     */
    private static final int SUPPLEMENT_NUMBER = 1;

    private GridView gridViewHobby;
    private TextView tvSure;
    private TextView tvCancel;
    private ItemSelectPopupWindowListener itemSelectPopupWindowListener;
    private ItemSelectAdapter itemSelectAdapter;
    private String[] contentArray;
    /**
     * These initializers run after the base constructor, and so after findView, but before
     * initView reads them.
     */
    private int columnNumber = COLUMN_NUMBER;
    private boolean isRadio = false;

    public ItemSelectPopupWindow(Context context, OnBottomWindowClickListener onBottomWindowClickListener, String[] contentArray, ItemSelectPopupWindowListener itemSelectPopupWindowListener) {
        super(context, onBottomWindowClickListener);
        this.contentArray = contentArray;
        this.itemSelectPopupWindowListener = itemSelectPopupWindowListener;
        // initView needs both the views found during the super call and contentArray, so it must
        // come last.
        initView();
    }

    /**
     * 设置选中值
     *
     * @param contentString contentArray中的一个选中值
     */
    public void setContentString(String contentString) {
        if (contentArray != null && !AndroidUtil.isEmpty(contentString)) {
            for (int i = 0; i < contentArray.length; i++) {
                // This is a substring test: "fishcake" selects both "fish" and "fishcake". Because
                // addPosition toggles, a repeated call deselects. The adapter is not notified
                // here, so the change shows the next time rows are bound.
                if (contentString.contains(contentArray[i])) {
                    itemSelectAdapter.addPosition(i);
                }
            }
        }
    }

    /**
     * 设置显示列数，间距固定大小
     *
     * @param columnNumber 显示列数
     */
    public void setColumnNumber(int columnNumber) {
        this.columnNumber = columnNumber;
        gridViewHobby.setNumColumns(columnNumber);
        ViewGroup.LayoutParams layoutParams = gridViewHobby.getLayoutParams();
        // Height is (n / columns + 1) spacings plus (n / columns) item heights, using integer
        // division; 7 items in 3 columns gives 3 spacings plus 2 item heights. A column count of 0
        // throws ArithmeticException.
        layoutParams.height = (contentArray.length / columnNumber + SUPPLEMENT_NUMBER) * (int) (mContext.getResources().getDimension(R.dimen.hobby_popupwindow_gridview_horizontalspacing)) + (contentArray.length / columnNumber) * ((int) (mContext.getResources().getDimension(R.dimen.hobby_popupwindow_item_height)));
    }

    /**
     * 单击改变值就消失
     *
     * @param isRadio 单击改变值就消失
     */
    public void isRadio(boolean isRadio) {
        this.isRadio = isRadio;
        // With the sure button gone, selection is reported from the item tap handler instead.
        tvSure.setVisibility(View.GONE);
    }

    @Override
    public View getContentView(Context context) {
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.item_select_popupwindow, null).findViewById(R.id.pop_layout);
        ((ViewGroup) view.getParent()).removeAllViews();
        findView(view);
        return view;
    }

    private void findView(View v) {
        gridViewHobby = (GridView) v.findViewById(R.id.hobby_popupwindow_gridview);
        tvSure = (TextView) v.findViewById(R.id.hobby_popupwindow_sure);
        tvCancel = (TextView) v.findViewById(R.id.hobby_popupwindow_cancel);
    }

    private void initView() {
        itemSelectAdapter = new ItemSelectAdapter(contentArray);
        gridViewHobby.setNumColumns(columnNumber);
        gridViewHobby.setAdapter(itemSelectAdapter);
        ViewGroup.LayoutParams layoutParams = gridViewHobby.getLayoutParams();
        // Same height formula as setColumnNumber, using the default of 3 columns.
        layoutParams.height = (contentArray.length / columnNumber + SUPPLEMENT_NUMBER) * (int) (mContext.getResources().getDimension(R.dimen.hobby_popupwindow_gridview_horizontalspacing)) + (contentArray.length / columnNumber) * ((int) (mContext.getResources().getDimension(R.dimen.hobby_popupwindow_item_height)));
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The adapter's own list is passed, not a copy, so later taps change what the
                // listener holds.
                itemSelectPopupWindowListener.hobbySelect(itemSelectAdapter.getHobbyList());
            }
        });
    }

    /**
     * positionList holds the selected positions in the order they were picked.
     */
    public class ItemSelectAdapter extends BaseAdapter {
        private ArrayList<Integer> positionList = new ArrayList<Integer>();
        private String[] stringArray;

        public ItemSelectAdapter(String[] stringArray) {
            this.stringArray = stringArray;
        }

        public void addPosition(int position) {
            if (!positionList.contains(position)) {
                positionList.add(position);
            } else {
                // Integer.valueOf removes by value: a second addPosition(2) removes the entry 2,
                // not the element at index 2.
                positionList.remove(Integer.valueOf(position));
            }
        }

        public void clearAndAdd(int position) {
            this.positionList.clear();
            this.positionList.add(position);
        }

        public ArrayList<Integer> getHobbyList() {
            return positionList;
        }

        @Override
        public int getCount() {
            return stringArray.length;
        }

        @Override
        public Object getItem(int position) {
            return stringArray[position];
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_popupwindow_content, null);
                viewHolder = new ViewHolder();
                viewHolder.tvItem = (TextView) convertView.findViewById(R.id.tv_item);
                convertView.setTag(viewHolder);
                viewHolder.tvItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (Integer) v.getTag();
                        if (isRadio) {
                            itemSelectAdapter.clearAndAdd(position);
                            itemSelectAdapter.notifyDataSetChanged();
                            itemSelectPopupWindowListener.hobbySelect(itemSelectAdapter.getHobbyList());
                            dismiss();
                        } else {
                            itemSelectAdapter.addPosition(position);
                            itemSelectAdapter.notifyDataSetChanged();
                        }
                    }
                });
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Selected rows get the "on" background and text colours, and all others get the "off"
            // ones; both branches run so recycled rows lose stale styling.
            if (positionList.contains(position)) {
                viewHolder.tvItem.setBackgroundResource(R.drawable.popupwindow_item_select_tbtn_background_on);
                viewHolder.tvItem.setTextColor(mContext.getResources().getColorStateList(R.color.popupwindow_item_select_color_background_on));
            } else {
                viewHolder.tvItem.setBackgroundResource(R.drawable.popupwindow_item_select_tbtn_background_off);
                viewHolder.tvItem.setTextColor(mContext.getResources().getColorStateList(R.color.popupwindow_item_select_color_background_off));
            }
            viewHolder.tvItem.setTag(position);
            viewHolder.tvItem.setText(stringArray[position]);
            return convertView;
        }

        public class ViewHolder {
            TextView tvItem;
        }
    }

    public interface ItemSelectPopupWindowListener {
        public void hobbySelect(ArrayList<Integer> positionList);
    }
}
