/*
 * Single process-wide access point to one UploadEngine, and every method passes its arguments
 * straight to the engine. UploadTask uses it to report progress and to remove tasks. Only
 * deleteAllTask and deleteTask lock the manager; startUpload locks the engine instead.
 */
package com.ralsadex.recipe.uploader;

import java.util.List;

public class UploadManager {
    private UploadManager() {
    }

    private UploadEngine uploadEngine = new UploadEngine();

    /**
     * The holder class delays creating the manager, and the engine's database read, until the
     * first getInstance call; class initialization ensures that only one instance is built.
     */
    private static class SingleHolder {
        private static final UploadManager _instance = new UploadManager();
    }

    public static UploadManager getInstance() {
        return SingleHolder._instance;
    }

    public void startUpload(UploadFile upload, boolean isResume) {
        uploadEngine.startUpload(upload, isResume);
    }

    public void stopUpload(int positon) {
        uploadEngine.stopUpload(positon);
    }

    public void resumeTask(String uploadID) {
        uploadEngine.resumeTask(uploadID);
    }

    public int getTaskSize() {
        return uploadEngine.getTaskSize();
    }

    public String getTaskID() {
        return uploadEngine.getTaskID();
    }

    public List<UploadFile> getTask(){
        return uploadEngine.getTask();
    }

    public synchronized void deleteAllTask(String uploadID) {
        uploadEngine.deleteAllTask(uploadID);
    }

    public synchronized void deleteTask(String uploadID) {
        uploadEngine.deleteTask(uploadID);
    }

    public void uploadProgress(String uploadID, long uploadSize) {
        uploadEngine.updateProgress(uploadID, uploadSize);
    }

    public void setTaskState(String uploadID, int uploadState) {
        uploadEngine.setTaskState(uploadID, uploadState);
    }

    public void cancelTask(String uploadID) {
        uploadEngine.cancelTask(uploadID);
    }
}
