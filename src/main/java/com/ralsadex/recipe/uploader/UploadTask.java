/*
 * Uploads one video in four numbered steps: getTask1 registers the file with its MD5, getTask2
 * asks the server where to resume, getTask3 sends the file in 1 MB blocks and getTask4 publishes
 * the video. Server replies arrive in four callbacks, which update the shared UploadFile and can
 * store the reply in videoEntity; the later steps read those values. Each state change is posted
 * to a static Handler set through setHandler. A failure sets state 1, cancels the task and removes
 * it from the manager. Publish success sets state 3, removes the record and the task, and saves
 * the video as a local work.
 */
package com.ralsadex.recipe.uploader;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.FileUtils;
import com.ralsadex.base.utils.Md5;
import com.ralsadex.base.utils.thread.HandlerUtils;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.app.AppApplication;
import com.ralsadex.recipe.db.provider.MyWorksProvider;
import com.ralsadex.recipe.entity.MyWorksEntity;
import com.ralsadex.recipe.entity.VideoInfoEntity;
import com.ralsadex.recipe.manager.AccountManager;
import com.ralsadex.recipe.protocol.GetUploadFileInfoProtocol;
import com.ralsadex.recipe.protocol.PublishVideoProtocol;
import com.ralsadex.recipe.protocol.UploadVideoBlockProtocol;
import com.ralsadex.recipe.protocol.UploadVideoInfoProtocol;

import java.io.File;
import java.util.List;

public class UploadTask extends BaseUploadTask<VideoInfoEntity> implements IUploadTask {
    /**
     * Being static, one handler receives updates from every task; while it is null, updates are
     * dropped.
     */
    private static Handler mHandler;
    private UploadFile uploadFile;
    private VideoInfoEntity videoEntity;

    public UploadTask(UploadFile uploadFile) {
        this.uploadFile = uploadFile;
    }

    /*上传任务第一步，获取视频MD5方式唯一标识，状态设置为上传中*/
    private void initUploadTask() {
        // The whole file is hashed on the calling thread before the first request is built, so a
        // large file delays the start.
        uploadFile.md5 = Md5.calculateMD5(new File(uploadFile.videoPath));
        uploadFile.uploadState = 2;
        notifyUpdate();
    }

    @Override
    protected NewPostEntityProvider<VideoInfoEntity> getTask1() {
        initUploadTask();
        return new UploadVideoInfoProtocol(uploadFile, uploadVideoInfoCallback);
    }

    @Override
    protected NewPostEntityProvider<VideoInfoEntity> getTask2() {
        NewPostEntityProvider<VideoInfoEntity> newPostEntityProvider = null;
        if (uploadFile == null) {
            updateStateFail();
        } else {
            // When cancelled or already complete, no request is made and uploadSize is clamped;
            // for example, 5,000,000 of 5,000,000 bytes returns null.
            if (isCancel() || uploadFile.uploadSize >= uploadFile.totalSize) {
                uploadFile.uploadSize = uploadFile.totalSize;
            } else {
                newPostEntityProvider = new GetUploadFileInfoProtocol(uploadFile, breadPointCallback);
            }
        }
        return newPostEntityProvider;
    }

    @Override
    protected List<NewPostEntityProvider<VideoInfoEntity>> getTask3() {
        if (uploadFile == null) {
            updateStateFail();
        } else {
            // upload the file in 1 MB blocks
            for (int i = 0; i < (uploadFile.totalSize / 1048576L + 1L); i++) {
                if (isCancel()) {
                    break;
                }
                if (uploadFile.uploadSize >= uploadFile.totalSize) {
                    break;
                }
                NLog.d("andy", "fileid=%s", uploadFile.md5);
                UploadVideoBlockProtocol uploadVideo = new UploadVideoBlockProtocol(uploadFile, uploadVideoCallback);
                // The block is read at the current uploadSize before uploadSize is replaced by the
                // last progress the server reported.
                uploadFile.BlockBuff = FileUtils.getBlock(uploadFile.uploadSize, new File(uploadFile.videoPath), 1048576);
                if (videoEntity != null) {
                    uploadFile.uploadSize = videoEntity.currentProgress;
                }
                submitChildTask(uploadVideo);
                // Waiting for the block request lets its callback update the progress before the
                // next block is read, and each block is followed by a 300 ms pause.
                waitSubTaskDone();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Returns null because every block has already been submitted and awaited as a child task.
        return null;
    }

    @Override
    protected NewPostEntityProvider<VideoInfoEntity> getTask4() {
        NewPostEntityProvider<VideoInfoEntity> publishVideoProtocol = null;
        // videoEntity is only set when the server reports UPLOAD_STATUS_FINISH, so the publish
        // request is only built after that reply.
        if (videoEntity == null || uploadFile == null) {
            updateStateFail();
        } else {
            uploadFile.domain = videoEntity.domain;
            uploadFile.videoTime = videoEntity.videoTime;
            uploadFile.picUrl = videoEntity.picUrl;
            uploadFile.key = videoEntity.key;
            publishVideoProtocol = new PublishVideoProtocol(uploadFile, publishVideoCallback);
        }
        return publishVideoProtocol;
    }

    private IProviderCallback<VideoInfoEntity> uploadVideoInfoCallback = new IProviderCallback<VideoInfoEntity>() {
        @Override
        public void onSuccess(VideoInfoEntity videoInfo) {
            NLog.d("BaseFatherTask", "uploadVideoInfoCallback" + videoInfo);
            // A null reply keeps state 2 and leaves the progress unchanged.
            if (videoInfo == null) {
                uploadFile.uploadState = 2;
                notifyUpdate();
            } else {
                updateStateUploading(videoInfo);
            }
        }

        @Override
        public void onFailed(int errcode, String errMsg, Object errData) {
            updateStateFail();
        }

        @Override
        public void onCancel() {
        }
    };
    private IProviderCallback<VideoInfoEntity> breadPointCallback = new IProviderCallback<VideoInfoEntity>() {
        @Override
        public void onSuccess(VideoInfoEntity videoInfo) {
            NLog.d("BaseFatherTask", "breadPointCallback upload " + videoInfo);
            if (videoInfo == null) {
                uploadFile.uploadState = 2;
                notifyUpdate();
            } else {
                updateStateUploading(videoInfo);
            }
        }

        @Override
        public void onFailed(int errcode, String errMsg, Object errData) {
            updateStateFail();
        }

        @Override
        public void onCancel() {
        }
    };
    private IProviderCallback<VideoInfoEntity> uploadVideoCallback = new IProviderCallback<VideoInfoEntity>() {
        @Override
        public void onSuccess(VideoInfoEntity videoInfo) {
            NLog.d("BaseFatherTask", "uploadVideoCallback upload " + videoInfo);
            // Unlike the other callbacks, a null reply to a block counts as a failure.
            if (videoInfo == null) {
                updateStateFail();
            } else {
                updateStateUploading(videoInfo);
                // Saves the progress so an upload restored after a restart continues from this
                // block.
                UploadManager.getInstance().uploadProgress(uploadFile.uploadID,uploadFile.uploadSize);
            }
        }

        @Override
        public void onFailed(int errcode, String errMsg, Object errData) {
            updateStateFail();
        }

        @Override
        public void onCancel() {
        }
    };
    private IProviderCallback<VideoInfoEntity> publishVideoCallback = new IProviderCallback<VideoInfoEntity>() {//发布视频
        @Override
        public void onSuccess(VideoInfoEntity videoInfo) {
            // A null reply changes nothing; otherwise the upload is marked finished before the
            // work is saved.
            if (videoInfo != null) {
                updateStateFinish();
                saveRecipe(videoInfo.data.simpleRecipeId, videoInfo.data.videoId);
            }
        }

        @Override
        public void onFailed(int errcode, String errMsg, Object errData) {
            updateStateFail();
        }

        @Override
        public void onCancel() {
        }
    };

    public static void setHandler(Handler mHandler) {
        UploadTask.mHandler = mHandler;
    }


    @Override
    public void cancelTask() {
        super.cancelTask();
    }

    /**
     * Called by UploadEngine.setTaskState.
     */
    public void setTaskState(int state) {
        uploadFile.uploadState = state;
        notifyUpdate();
    }

    private void notifyUpdate() {
        if (null != mHandler && uploadFile != null) {
            // obj is the same UploadFile instance this task keeps changing, so the receiver sees
            // its current values and not a snapshot.
            Message message = mHandler.obtainMessage();
            message.obj = uploadFile;
            message.sendToTarget();
        }
    }

    public String getTaskID() {
        return uploadFile == null ? "" : uploadFile.uploadID;
    }

    private void updateStateFinish() {
        if (uploadFile != null) {
            uploadFile.uploadSize = uploadFile.totalSize;
            uploadFile.uploadState = 3;
            notifyUpdate();
            UploadManager.getInstance().deleteAllTask(uploadFile.uploadID);
        }
    }

    private void updateStateUploading(VideoInfoEntity videoInfoEntity) {
        if (uploadFile == null) {
            return;
        }
        if (videoInfoEntity == null) {
            uploadFile.uploadState = 2;
            notifyUpdate();
            return;
        } else {
            // When the server reports the video complete, the reply is stored for the publish
            // step, a toast is shown on the UI thread and a page refresh is published.
            if (videoInfoEntity.uploadStatus == VideoInfoEntity.UPLOAD_STATUS_FINISH) {
                videoEntity = videoInfoEntity;
                /*视频已经上传完成*/
                uploadFile.uploadSize = uploadFile.totalSize;
                NLog.d("BaseFatherTask", "upload finish");
                HandlerUtils.runUITask(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AppApplication.getContext(),
                                AppApplication.getContext().getResources().getString(R.string.tip_audit),
                                Toast.LENGTH_LONG).show();
                    }
                });
                //刷新界面
                NotificationCenter.defaultCenter().publish("REFRESH_PAGE", null);
            } else {
                uploadFile.uploadState = 2;
            }
            // This runs in both branches, so after a finish reply uploadSize ends up as the
            // server's currentProgress rather than totalSize.
            uploadFile.uploadSize = videoInfoEntity.currentProgress;
            notifyUpdate();
        }
    }

    private void updateStateFail() {
        if (uploadFile != null) {
            uploadFile.uploadState = 1;
        }
        notifyUpdate();
        // The cancel flag makes getTask2 and the block loop stop; the record stays in the engine's
        // list with state 1 so it can be resumed.
        setCancel(true);
        UploadManager.getInstance().deleteTask(uploadFile.uploadID);
    }

    /**
     * Saves the video as a type 3 work under the server's recipe and video ids; nothing is saved
     * without a recipe id.
     */
    private void saveRecipe(String videoRecipeId, String videoId) {
        if (uploadFile == null || videoRecipeId == null) {
            return;
        }
        MyWorksEntity item = new MyWorksEntity();
        item.id = videoRecipeId;
        item.account = AccountManager.getInstance().getAccount();
        item.description = uploadFile.describation;
        item.name = uploadFile.name;
        item.videoSource = uploadFile.domain;
        item.img = uploadFile.picUrl;
        item.videoId = videoId;
        item.type = 3; //标记为视频菜谱
        item.createTime = System.currentTimeMillis();
        new MyWorksProvider(AccountManager.getInstance().getAccount()).save(item);
    }
}
