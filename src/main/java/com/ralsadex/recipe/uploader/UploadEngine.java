/*
 * Keeps the list of video uploads, stores them through UploadVideoDbProvider and runs each upload
 * as an UploadTask on a single-thread executor, so uploads run one at a time in submission order.
 * uploadFiles holds the records, restored from the database on construction. taskList holds the
 * task objects; both lists are matched by uploadID. Progress reported by tasks is written into the
 * record and saved, and deletion can remove the record, the task or both.
 */
package com.ralsadex.recipe.uploader;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.recipe.db.provider.UploadVideoDbProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadEngine {

    private static final String TAG = "UploadEngine";
    private List<UploadFile> uploadFiles = new ArrayList<UploadFile>();
    private List<UploadTask> taskList = new ArrayList<UploadTask>();
    /**
     * With one thread, a queued task only starts after the previous task's run has returned.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    private UploadVideoDbProvider uploadVideoDbProvider = new UploadVideoDbProvider();

    public UploadEngine() {
        init();
    }

    public void init() {
        // Restored records get state 1, the failed state, and no task is created for them until
        // resumeTask or startUpload is called.
        List<UploadFile> list = uploadVideoDbProvider.findAll();
        if (list == null || list.size() == 0) {
            NLog.d(TAG, "当前没有上传视频任务");
            return;
        }
        uploadFiles.addAll(list);
        for (UploadFile u : uploadFiles) {
            u.uploadState = 1;
        }
        NLog.d(TAG, "当前上传任务数量：%d", uploadFiles.size());
    }

    /**
     * Queues a task without saving the record or adding it to uploadFiles.
     */
    public void initUploadTask(UploadFile uploadFile) {
        if (uploadFile == null) {
            return;
        }
        UploadTask uploadTask = new UploadTask(uploadFile);
        taskList.add(uploadTask);
        executorService.submit(uploadTask);
    }

    /**
     * A new task is queued on every call, but only a new upload (isResume false) is saved and
     * added to uploadFiles; a resume reuses the record already in the list.
     */
    public synchronized void startUpload(UploadFile uploadFile, boolean isResume) {
        if (uploadFile == null) {
            return;
        }
        UploadTask uploadTask = new UploadTask(uploadFile);
        taskList.add(uploadTask);
        executorService.submit(uploadTask);
        if (!isResume) {
            uploadVideoDbProvider.save(uploadFile);
            uploadFiles.add(uploadFile);
        }
    }

    /**
     * The position indexes taskList, not uploadFiles; the two lists can differ, because a failed
     * task is removed while its record stays.
     */
    public void stopUpload(int positon) {
        if (positon < taskList.size()) {
            taskList.get(positon).cancelTask();
        }
    }

    public void resumeTask(String uploadID) {
        if (uploadID == null || uploadFiles == null) {
            return;
        }
        int position = getUploadIndex(uploadID);
        if (position != -1 && position < uploadFiles.size()) {
            UploadFile uploadFile = uploadFiles.get(position);
            if (uploadFile != null) {
                startUpload(uploadFile, true);
                return;
            }
        }
    }

    public int getTaskSize() {
        return uploadFiles.size();
    }

    public String getTaskID() {
        return UUID.randomUUID().toString();
    }

    public List<UploadFile> getTask() {
        return uploadFiles;
    }

    /**
     * position is incremented for each visited record, so on a match it equals that record's index
     * in uploadFiles.
     */
    private int getUploadIndex(String uploadID) {
        int position = -1;
        if (uploadID == null) {
            return position;
        }
        for (UploadFile u : uploadFiles) {
            position += 1;
            if (u.uploadID.equals(uploadID)) {
                return position;
            }
        }
        return -1;
    }

    private int getTaskIndex(String uploadID) {
        int position = -1;
        if (uploadID == null) {
            return position;
        }
        for (UploadTask u : taskList) {
            position += 1;
            if (u.getTaskID().equals(uploadID)) {
                return position;
            }
        }
        return -1;
    }

    /**
     * Removes the database row and the record, then cancels and drops every task with that ID.
     */
    public void deleteAllTask(String uploadID) {
        deleteUpload(uploadID);
        deleteTask(uploadID);
    }

    public void deleteTask(String uploadID) {
        removeTask(uploadID);
    }

    public void deleteUpload(String uploadID) {
        if (uploadID != null) {
            uploadVideoDbProvider.deleteById(uploadID);
            removeUpload(uploadID);
        }
    }

    private void removeUpload(String uploadID) {
        if (uploadID == null) {
            return;
        }
        Iterator<UploadFile> iterator = uploadFiles.iterator();
        while (iterator.hasNext()) {
            UploadFile u = iterator.next();
            if (u.uploadID.equals(uploadID)) {
                iterator.remove();
                return;
            }
        }
    }

    /**
     * Unlike removeUpload, this does not stop at the first match, so every task with the ID is
     * cancelled and removed, including a second one queued by a resume.
     */
    private void removeTask(String uploadID) {
        if (uploadID == null) {
            return;
        }
        Iterator<UploadTask> iterator = taskList.iterator();
        while (iterator.hasNext()) {
            UploadTask task = iterator.next();
            if (task.getTaskID().equals(uploadID)) {
                task.cancelTask();
                iterator.remove();
            }
        }
    }

    /**
     * Saves the whole record after each update, so a restart resumes from the last reported size.
     */
    public void updateProgress(String uploadID, long uploadSize) {
        if (uploadID != null) {
            int position = getUploadIndex(uploadID);
            if (position != -1 && position < uploadFiles.size()) {
                uploadFiles.get(position).uploadSize = uploadSize;
                UploadFile upload = uploadFiles.get(position);
                if (upload != null) {
                    uploadVideoDbProvider.save(upload);
                }
            }
        }
    }

    /**
     * Changes only the state of the matching task's UploadFile and notifies its handler; nothing
     * is written to the database here.
     */
    public void setTaskState(String uploadID, int uploadState) {
        if (uploadID == null || taskList == null) {
            return;
        }
        int taskPostion = getTaskIndex(uploadID);
        if (taskPostion != -1 && taskPostion < taskList.size()) {
            taskList.get(taskPostion).setTaskState(uploadState);
        }
    }

    public void cancelTask(String uploadID) {
        deleteTask(uploadID);
    }

}
