/*
 * Shows picked photos in a grid, followed by an add cell that comes from the empty string setData
 * appends. Non-empty entries are decoded by ImageUtils to the cell's size, and the count is capped
 * at Constants.MAX_UPLOAD_PHOTO_NUM.
 */
package com.ralsadex.recipe.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralsadex.base.utils.Constants;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.common.widget.RoundedImageView;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.utils.ImageUtils;

import java.util.List;

public class UploadPhotoAdapter extends BaseAdapter {
    private Context context = null;

    private List<String> dataList = null;

    public UploadPhotoAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<String> dataList) {
        // The list is kept by reference and the empty entry is added to it, so the caller's list
        // grows by one; the list must be non-null and modifiable.
        this.dataList = dataList;
        // empty entry is shown as the "add photo" cell
        this.dataList.add("");
    }

    @Override
    public int getCount() {
        // With a cap of N and N photos, the list holds N + 1 entries, so only the first N show and
        // the add cell drops out; with fewer photos the add cell stays last.
        return dataList == null ? 0 : (dataList.size() <= Constants.MAX_UPLOAD_PHOTO_NUM ? dataList.size() : Constants.MAX_UPLOAD_PHOTO_NUM);
    }

    @Override
    public String getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_upload_photo, null);
        }
        RoundedImageView imge = (RoundedImageView) convertView.findViewById(R.id.upload_detail_title_img);
        if (StringUtils.isEmpty(dataList.get(position))) {
            imge.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imge.setImageResource(R.drawable.ic_addtupian);
        } else {
            imge.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imge.setImageBitmap(ImageUtils.getDecodeImage(context, dataList.get(position), imge.getWidth(), imge.getHeight()));
        }
        return convertView;
    }
}
