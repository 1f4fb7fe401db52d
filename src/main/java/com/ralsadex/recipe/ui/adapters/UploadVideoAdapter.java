/*
 * Shows a grid whose first cell is an "upload new video" tile and whose remaining cells show the
 * upload files in dataList, each with a name, a status and a percentage. Progress updates reach
 * mHandler from UploadTask or through notifyUpdate. The handler finds the file's list index by
 * uploadID and redraws only that file's on-screen cell through updateView, instead of rebuilding
 * the whole grid. In edit mode every cell except the first shows a delete icon. Confirming its
 * popup deletes the file's upload tasks through UploadManager and removes the file from the list.
 * setListView must be called before any update message arrives, because updateView reads gridView.
 */
package com.ralsadex.recipe.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsadex.recipe.R;
import com.ralsadex.recipe.ui.widgets.AsyncImageView;
import com.ralsadex.recipe.ui.widgets.popupwindow.BaseBottomPopupWindow;
import com.ralsadex.recipe.ui.widgets.popupwindow.YesOrNoPopupWindow;
import com.ralsadex.recipe.uploader.UploadFile;
import com.ralsadex.recipe.uploader.UploadManager;
import com.ralsadex.recipe.uploader.UploadTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UploadVideoAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts empty and is only refilled by setData, which copies the caller's elements, so later
     * changes to the caller's list do not show here.
     */
    private List<UploadFile> dataList = new ArrayList<UploadFile>();
    private boolean isEdite;
    /**
     * Shared UploadManager instance; doDelete uses it to drop a removed file's upload tasks.
     */
    private UploadManager uploadManager = UploadManager.getInstance();
    /**
     * Used only by updateView to find the on-screen child for a data index.
     */
    private GridView gridView;

    static class ViewHolder {
        TextView videoName;
        RelativeLayout uploadVideoLt;
        AsyncImageView videoThumb;
        ImageView icon;
        TextView uploadStatus;
        TextView uploadProgress;
        ImageView uploadDelete;
    }

    public UploadVideoAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Points UploadTask at this adapter's handler; setData does the same again each time new
        // data is loaded.
        UploadTask.setHandler(mHandler);
    }

    public void setListView(GridView gridView) {
        this.gridView = gridView;
    }

    public void setData(List<UploadFile> list) {
        dataList.clear();
        dataList.addAll(list);
        UploadTask.setHandler(mHandler);
        notifyDataSetChanged();
    }

    public List<UploadFile> getData() {
        return dataList;
    }

    @Override
    public int getCount() {
        // One cell more than the data to make room for the add tile at position 0, so three files
        // give four cells.
        return dataList == null ? 1 : dataList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells keep their ViewHolder in the view tag, so findViewById runs only when a
        // cell is first inflated.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.upload_video_item, null);
            holder.uploadVideoLt = (RelativeLayout) convertView.findViewById(R.id.upload_video);
            holder.videoThumb = (AsyncImageView) convertView.findViewById(R.id.video_thumb);
            holder.videoName = (TextView) convertView.findViewById(R.id.video_name);
            holder.icon = (ImageView) convertView.findViewById(R.id.upload_icon);
            holder.uploadStatus = (TextView) convertView.findViewById(R.id.upload_status);
            holder.uploadProgress = (TextView) convertView.findViewById(R.id.upload_progress);
            holder.uploadDelete = (ImageView) convertView.findViewById(R.id.upload_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Position 0 is always the add tile; its status text is cleared and its progress is
        // hidden, since a recycled cell may still hold a file's values.
        if (isShowAddItem(position)) {
            holder.icon.setImageResource(R.drawable.ic_video_add);
            holder.videoName.setText(context.getString(R.string.text_upload_new_video));
            holder.uploadVideoLt.setBackgroundResource(R.color.half_transparent);
            holder.uploadStatus.setText("");
            holder.uploadProgress.setVisibility(View.GONE);
        } else {
            holder.icon.setImageResource(R.drawable.ic_video_play);
            holder.uploadVideoLt.setBackgroundResource(R.color.half_black);
            // Grid positions are shifted by one for the add tile, so grid position 3 shows
            // dataList index 2; the bounds check skips positions with no matching file.
            int pos = position - 1;
            if (pos < dataList.size()) {
                UploadFile video = dataList.get(pos);
                if (video != null) {
                    holder.videoName.setText(video.name);
                    updateVideo(holder, video);
                }
            }
        }

        // The tag holds the grid position, not the data index; doDelete subtracts one later. The
        // add tile at position 0 never gets a delete icon.
        if (isEdite && position != 0) {
            holder.uploadDelete.setVisibility(View.VISIBLE);
            holder.uploadDelete.setOnClickListener(this);
            holder.uploadDelete.setTag(position);
        } else {
            holder.uploadDelete.setVisibility(View.GONE);
        }
        return convertView;
    }

    private boolean isShowAddItem(int position) {
        return position == 0;
    }

    public void edit(boolean isEdite) {
        this.isEdite = isEdite;
        notifyDataSetChanged();
    }

    public boolean getEdit() {
        return isEdite;
    }

    //this update one item
    private void updateVideo(ViewHolder holder, UploadFile video) {
        // Fills the status and progress views of one cell; both getView and updateView use it, so
        // a full redraw and a single-cell update look the same.
        if (video != null && holder != null) {
            if (video.uploadState == 4) {
                holder.uploadProgress.setVisibility(View.GONE);
            } else {
                holder.uploadProgress.setVisibility(View.VISIBLE);
                int progress = 0;
                try {
                    // uploadSize is multiplied by 100L before dividing, so the value stays in long
                    // arithmetic (512 of 2048 bytes gives 25). A totalSize of 0 throws
                    // ArithmeticException, which is caught, and the cell shows 0%.
                    progress = (int) (video.uploadSize * 100L / video.totalSize);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                holder.uploadProgress.setText(progress + "%");
            }

            // A state outside 1 to 4 leaves whatever status text the recycled cell already had.
            switch (video.uploadState) {
                case 1:
                    holder.uploadStatus.setText(context.getString(R.string.text_pause));
                    break;
                case 2:
                    holder.uploadStatus.setText(context.getString(R.string.text_uploading_vedio));
                    break;
                case 3:
                    holder.uploadStatus.setText(context.getString(R.string.text_finish));
                    break;
                case 4:
                    holder.uploadStatus.setText(context.getString(R.string.text_upload_waitting));
                    break;
            }
        }
    }

    /**
     * index is a data index, so its grid position is index + 1, and the child offset is counted
     * from the first visible position. With index 4 and first visible position 3, child 2 is
     * updated. A null child means the cell is off screen; getView draws it when it scrolls in.
     */
    private void updateView(int index, UploadFile uploadFile) {
        if (uploadFile != null) {
            int visiblePos = gridView.getFirstVisiblePosition();
            int offset = index - visiblePos;
            View view = gridView.getChildAt(offset + 1);
            if (view != null) {
                ViewHolder holder = (ViewHolder) view.getTag();
                updateVideo(holder, uploadFile);
            }
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.upload_delete:
                // The grid position stored by getView.
                final int positon = (Integer) v.getTag();
                YesOrNoPopupWindow dialog = new YesOrNoPopupWindow(
                        (Activity) context, new BaseBottomPopupWindow.OnBottomWindowClickListener() {

                    @Override
                    public void onClick(int what, Object... values) {
                        switch (what) {
                            case R.id.btn_sure:
                                // The list is changed first and then redrawn, so the grid never
                                // renders a removed file.
                                doDelete(positon);
                                updateDelete();
                                break;
                            default:
                                break;
                        }
                    }
                });
                dialog.setTitleText(context.getString(R.string.delete));
                dialog.setContentText(context.getString(R.string.text_sure_delete));
                dialog.showAsDropDown(v);
                break;
        }
    }

    /**
     * Turns the grid position into a data index, deletes that file's upload tasks by uploadID, and
     * then removes the file. Iterator.remove keeps the loop from failing with a concurrent
     * modification. Out-of-range positions and an empty list change nothing.
     */
    private void doDelete(int position) {
        if (dataList == null) {
            return;
        }
        if (dataList.size() == 0) {
            return;
        }
        int pos = position - 1;
        if (pos < dataList.size()) {
            int i = 0;
            Iterator<UploadFile> iterator = dataList.iterator();
            while (iterator.hasNext()) {
                UploadFile video = iterator.next();
                if (i == pos) {
                    uploadManager.deleteAllTask(video.uploadID);
                    iterator.remove();
                }
                i++;
            }

        }
    }

    private void updateDelete() {
        notifyDataSetChanged();
    }

    /**
     * Linear search that returns the zero-based data index of the first file with this uploadID,
     * or -1 when the id is null or absent. index starts at -1 and is raised before the break, so a
     * match on the first element gives 0 and a match on the third gives 2.
     */
    private int getUpdateViewIndex(String uploadID) {
        int index = -1;
        if (uploadID != null) {
            boolean found = false;
            Iterator<UploadFile> iterator = dataList.iterator();
            while (iterator.hasNext()) {
                UploadFile uploadFile = iterator.next();
                if (uploadFile.uploadID.equals(uploadID)) {
                    index++;
                    found = true;
                    break;
                }
                index++;
            }
            if (!found) {
                index = -1;
            }
        }
        return index;
    }

    /**
     * Hands the file to mHandler, so the cell update runs on the thread whose Looper the handler
     * was bound to when the adapter was built.
     */
    public void notifyUpdate(UploadFile uploadFile) {
        if (mHandler != null && uploadFile != null) {
            Message msg = mHandler.obtainMessage();
            msg.obj = uploadFile;
            msg.sendToTarget();
        }
    }


    /**
     * The no-argument Handler is bound to the Looper of the thread that constructs the adapter.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            UploadFile uploadFile = (UploadFile) msg.obj;
            // The cell is redrawn from the message's UploadFile, not from the list element with
            // the same uploadID.
            int index = getUpdateViewIndex(uploadFile.uploadID);
            if (index != -1) {
                updateView(index, uploadFile);
            }
        }

    };
}
