/*
 * Lists the report reasons from a string array resource, each row with a checkbox, and keeps a map
 * from position to checked state that starts all false. Checkbox changes and setCheck both write
 * into that map, and getView reads it back when binding, so checked state survives row recycling.
 * Callers read the result through getIsSelected.
 */
package com.ralsadex.recipe.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralsadex.recipe.R;

import java.util.HashMap;

public class ReportAdapter extends BaseAdapter {
    private String[] reasons;

    private Context mContext;

    private HashMap<Integer, Boolean> isSelected;

    public ReportAdapter(Context context) {
        mContext = context;
        reasons = mContext.getResources().getStringArray(R.array.report_reasons);
        initSelect();
    }

    @Override
    public int getCount() {
        return reasons.length;
    }

    @Override
    public String getItem(int position) {
        return "";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_report, null);
            viewHolder = new ViewHolder();
            viewHolder.reportReason = (TextView) convertView.findViewById(R.id.report_reason);
            viewHolder.editBox = (CheckBox) convertView.findViewById(R.id.cb_report);
            // The listener is attached once per inflated row and finds its position through the
            // checkbox tag, since the same view is later rebound to other positions.
            viewHolder.editBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    isSelected.put((Integer) buttonView.getTag(), isChecked);
                }
            });
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The tag must be updated before setChecked, because setChecked can fire the listener,
        // which would otherwise write into the map entry of the row this view showed before.
        viewHolder.editBox.setTag(position);
        viewHolder.editBox.setChecked(isSelected.get(position));
        viewHolder.reportReason.setText(reasons[position]);
        return convertView;
    }

    static class ViewHolder {
        TextView reportReason = null;

        CheckBox editBox = null;
    }

    /**
     * Returns the field itself rather than a copy, so changes made through it show on the next
     * bind.
     */
    public HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    private void initSelect() {
        isSelected = new HashMap<Integer, Boolean>();
        for (int i = 0; i < reasons.length; i++) {
            isSelected.put(i, false);
        }
    }

    public void setCheck(int pos) {
        // Flips the stored value for pos and redraws the list; pos must lie within the reasons
        // range, since only those keys exist in the map.
        boolean check = isSelected.get(pos);
        if (!check) {
            check = true;
        } else {
            check = false;
        }
        isSelected.put(pos, check);

        notifyDataSetChanged();
    }
}
