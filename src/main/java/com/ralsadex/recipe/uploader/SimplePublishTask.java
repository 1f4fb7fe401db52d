/*
 * Publishes a simple recipe in two stages: each image path in the recipe is uploaded, and then the
 * recipe text and the collected image URLs are sent in one request. runTask checks the network,
 * stores the recipe and the caller's callback, opens a progress dialog and passes control to
 * BasePublishTask.runTask. buildTask creates one image upload per non-empty path, and each upload
 * writes its returned URL into resultUrls under its path index. submitTask reads those URLs to
 * build the directions string. The reply to the recipe request comes back through this class's own
 * callback methods, which close the dialog and report to the caller; on success they also record
 * the work locally and delete the linked draft.
 */
package com.ralsadex.recipe.uploader;

import android.content.Context;
import android.util.SparseArray;
import android.widget.Toast;

import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.db.provider.DraftDbProvider;
import com.ralsadex.recipe.db.provider.MyWorksProvider;
import com.ralsadex.recipe.entity.MyWorksEntity;
import com.ralsadex.recipe.entity.SimpleDetailRecipe;
import com.ralsadex.recipe.manager.AccountManager;
import com.ralsadex.recipe.protocol.UploadImageProtocol;
import com.ralsadex.recipe.protocol.UploadSimpleDetailProtocol;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SimplePublishTask extends BasePublishTask implements IProviderCallback<String> {
    public static final String TAG = "SimplePublishWrapper";

    private SimpleDetailRecipe mSimpleDetailRecipe;
    private UploadSimpleDetailProtocol mUploadSimpleDetailProtocol;
    private IPublishCallBack callBack;
    /**
     * Holds the local paths copied from the recipe by buildTask; its size bounds the index scan in
     * getSimpleDirections.
     */
    private List<String> uploadUrls = new ArrayList<String>();
    /**
     * Server URLs are keyed by path index, so a failed upload or an empty path leaves a gap
     * instead of shifting later images.
     */
    private SparseArray<String> resultUrls = new SparseArray<String>();
    private Context mContext;
    private DraftDbProvider mUserDraftDbProvider;

    public SimplePublishTask(Context context) {
        super(context);
        mContext = context;
        // Passing this makes the class the callback of the recipe request, so onSuccess, onFailed
        // and onCancel below answer that request and not the image uploads.
        mUploadSimpleDetailProtocol = new UploadSimpleDetailProtocol(this);
        // The draft provider is bound to the account that is signed in when the task is
        // constructed.
        mUserDraftDbProvider = new DraftDbProvider(AccountManager.getInstance().getAccount());
    }

    @Override
    public void runTask(Object data, IPublishCallBack callback) {
        // Without a network only a toast is shown: no state is stored, no dialog opens and the
        // caller's callback is never invoked.
        if (!NetworkHelper.sharedHelper().isNetworkAvailable()) {
            Toast.makeText(mContext,
                    mContext.getString(R.string.net_unavailable),
                    Toast.LENGTH_SHORT).show();
        } else {
            // Data of another type leaves mSimpleDetailRecipe as it was, so a null recipe makes
            // buildTask and submitTask return early.
            if (data instanceof SimpleDetailRecipe)
                mSimpleDetailRecipe = (SimpleDetailRecipe) data;
            callBack = callback;
            // The dialog opened here is closed in onSuccess, onFailed, onCancel or cancelSubmit.
            startProgressDialog();

            super.runTask(data,callback);

        }
    }

    @Override
    public boolean hasFile() {
        // A path that is an empty string still counts here, although buildTask skips it.
        return mSimpleDetailRecipe != null && !mSimpleDetailRecipe.getPaths().isEmpty();
    }

    @Override
    protected void submitTask() {
        if (mSimpleDetailRecipe == null)
            return;

        mUploadSimpleDetailProtocol.description = getDescription();
        mUploadSimpleDetailProtocol.name = getName();
        mUploadSimpleDetailProtocol.location = getLocation();
        mUploadSimpleDetailProtocol.latitude = getLatitude();
        mUploadSimpleDetailProtocol.longitude = getLongitude();
        // Directions only contain the URLs already stored in resultUrls, so this line relies on
        // the image uploads having reported first.
        mUploadSimpleDetailProtocol.directions = getSimpleDirections();
        mUploadSimpleDetailProtocol.recipeId = getRecipeId();
        mUploadSimpleDetailProtocol.type = getType();
        mUploadSimpleDetailProtocol.correlationAccount = getCorrelationAccount();

        mUploadSimpleDetailProtocol.send();
    }

    private UploadImageProtocol buildUploadProtocol(final int index,
                                                    int catalog,
                                                    String path) {
        if (path == null)
            return null;

        File file = new File(path);
        return new UploadImageProtocol(file, catalog, new IProviderCallback<String>() {
            @Override
            public void onSuccess(String url) {
                resultUrls.put(index, url);
                NLog.d(TAG, "第%d张图片返回结果：%s \n", index, url);
            }

            @Override
            public void onFailed(int errcode, String errMsg, Object errData) {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private String getDescription() {
        return mSimpleDetailRecipe == null ? "" : mSimpleDetailRecipe.getDescription();
    }

    private String getName() {
        return mSimpleDetailRecipe == null ? "" : mSimpleDetailRecipe.getName();
    }

    private String getLocation() {
        return mSimpleDetailRecipe == null ? "" : mSimpleDetailRecipe.getLocation();
    }

    private Double getLatitude() {
        return mSimpleDetailRecipe.getLatitude();
    }

    private Double getLongitude() {
        return mSimpleDetailRecipe.getLongitude();
    }

    private String getSimpleDirections() {
        String directions = "";
        if (uploadUrls == null || uploadUrls.size() == 0)
            return directions;

        // Every non-empty URL is followed by a comma, so the result ends with one; for example, if
        // index 0 returned "a", index 1 failed and index 2 returned "b", the result is "a,b,".
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < uploadUrls.size(); i++) {
            if (StringUtils.isEmpty(resultUrls.get(i)))
                continue;
            buf.append(resultUrls.get(i));
            buf.append(",");
        }
        directions = buf.toString();
        return directions;
    }

    private String getRecipeId() {
        return mSimpleDetailRecipe == null ? "" : mSimpleDetailRecipe.getRecipeId();
    }

    private int getType() {
        // Without a recipe the type defaults to 1, the same value saveRecipe uses to mark simple
        // recipes.
        return mSimpleDetailRecipe == null ? 1 : mSimpleDetailRecipe.getType();
    }

    private String getCorrelationAccount() {
        return mSimpleDetailRecipe == null ? "" : mSimpleDetailRecipe.getCorrelationAccount();
    }

    /**
     * Saves the published work to the current account's local works table, using the server id as
     * both id and recipeId.
     */
    private void saveRecipe(String id) {
        if (mSimpleDetailRecipe == null)
            return;

        MyWorksEntity item = new MyWorksEntity();
        item.id = id;
        item.recipeId = id;
        item.account = AccountManager.getInstance().getAccount();
        item.description = mSimpleDetailRecipe.getDescription();
        item.name = mSimpleDetailRecipe.getName();
        // Only index 0 is used, so the cover is the image of the first path, appended to a fixed
        // host prefix.
        item.img = "http://images.photohost.example/" + resultUrls.get(0);
        item.image = AccountManager.getInstance().getImage();
        item.type = 1; //标记为简单菜谱
        item.createTime = System.currentTimeMillis();

        new MyWorksProvider(AccountManager.getInstance().getAccount()).save(item);
    }

    //发布成功后更新自己的草稿信息，如果有关联草稿的话
    private void updateDraft(){
        if(mSimpleDetailRecipe==null)
            return;

        // Only a recipe opened from a draft carries a uuid, so publishing without a draft leaves
        // the draft table untouched.
        String uuid = mSimpleDetailRecipe.getUuid();
        if(uuid !=null){
            mUserDraftDbProvider.deleteById(uuid);
        }
    }

    @Override
    protected List<NewPostEntityProvider<String>> buildTask() {
        if (mSimpleDetailRecipe == null)
            return null;

        NLog.d(TAG, "生成简单菜谱上传图片队列！");
        List<NewPostEntityProvider<String>> imageTasks = new ArrayList<NewPostEntityProvider<String>>();
        NewPostEntityProvider<String> task;
        // Clearing both lists stops URLs from an earlier run from mixing into this one.
        uploadUrls.clear();
        resultUrls.clear();
        uploadUrls.addAll(mSimpleDetailRecipe.getPaths());

        //生成多个上传图片队列
        for (int i = 0; i < uploadUrls.size(); i++) {
            // Skipped paths keep their index, so i still matches the keys the upload callbacks
            // write into resultUrls.
            if (StringUtils.isEmpty(uploadUrls.get(i)))
                continue;

            task = buildUploadProtocol(i, UploadImageProtocol.UPLOAD_IMAGE_SIZE_SIMPLE, uploadUrls.get(i));
            imageTasks.add(task);
        }
        NLog.d(TAG, "队列大小：%d", imageTasks.size());

        return imageTasks;
    }

    @Override
    protected void cancelSubmit() {
        stopProgressDialog();
        this.cancel();
        mUploadSimpleDetailProtocol.cancel();
        if (callBack != null)
            callBack.onCancel();
    }

    @Override
    public void onSuccess(String id) {
        stopProgressDialog();
        // A null id from the server is reported as a failure with no message.
        if (id == null) {
            if (callBack != null)
                callBack.onFail(null);
        } else {
            // The caller is told first, and the local work and draft are updated afterwards.
            if (callBack != null)
                callBack.onSuccess();
            saveRecipe(id);
            updateDraft();
        }
    }

    @Override
    public void onFailed(int errcode, String errMsg, Object errData) {
        stopProgressDialog();
        if (callBack != null)
            callBack.onFail(errMsg);
    }

    @Override
    public void onCancel() {
        stopProgressDialog();
    }
}
