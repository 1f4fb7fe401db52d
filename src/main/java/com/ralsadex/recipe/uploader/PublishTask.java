/*
 * Publishes a detailed recipe. runTask checks the network, keeps the recipe and callback, shows
 * the progress dialog and starts the base-class run. The main image and the step images are
 * uploaded in parallel, and each success stores the returned string in resultUrls under its upload
 * index; submitTask then fills PublishRecipeProtocol from the recipe and those strings. The
 * protocol reports back to this object, which closes the dialog and forwards the outcome to the
 * IPublishCallBack; on success it also saves the recipe to the works database and deletes its
 * draft.
 */
package com.ralsadex.recipe.uploader;

import android.content.Context;
import android.util.SparseArray;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.http.NewPostEntityProvider;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.db.provider.DraftDbProvider;
import com.ralsadex.recipe.db.provider.MyWorksProvider;
import com.ralsadex.recipe.entity.DetailRecipe;
import com.ralsadex.recipe.entity.DirectionEntity;
import com.ralsadex.recipe.entity.MaterialEntity;
import com.ralsadex.recipe.entity.MenuDetailFoodsItem;
import com.ralsadex.recipe.entity.MyWorksEntity;
import com.ralsadex.recipe.entity.PublishEntity;
import com.ralsadex.recipe.manager.AccountManager;
import com.ralsadex.recipe.protocol.PublishRecipeProtocol;
import com.ralsadex.recipe.protocol.UploadImageProtocol;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 发布复杂菜谱事件
 * </p>
 * 
 */
public class PublishTask extends BasePublishTask implements IProviderCallback<PublishEntity> {

	public static final String TAG = "PublishWrapper";
	/**
	 * 要发布的复杂菜谱的数据
	 */
	private DetailRecipe mDetailRecipe;
	/**
	 * 上传合成菜谱协议
	 */
	private PublishRecipeProtocol mPublishRecipeProtocol;
	private IPublishCallBack callBack;
	/**
	 * 成功返回结果
	 */
	private SparseArray<String> resultUrls;
	/**
	 * Cleared and refilled by buildTask: index 0 is the main image and index i is the i-th step
	 * image counting from 1, the same keys later read from resultUrls.
	 */
	private List<String> uploadUrls = new ArrayList<String>();
	private Context mContext;
	/**
	 * Bound to the account signed in when the task is built.
	 */
	private DraftDbProvider mUserDraftDbProvider;

	public PublishTask(Context context) {
		super(context);
		mContext = context;
		resultUrls = new SparseArray<String>();
		// This object is the protocol's callback, so its onSuccess, onFailed and onCancel below
		// receive the publish result.
		mPublishRecipeProtocol = new PublishRecipeProtocol(this);
		mUserDraftDbProvider = new DraftDbProvider(AccountManager.getInstance().getAccount());
	}

	@Override
	public void runTask(Object object, IPublishCallBack callback) {
		if (!NetworkHelper.sharedHelper().isNetworkAvailable()) {
			// Without a network only a toast is shown: no dialog, no upload and no callback.
			Toast.makeText(mContext, mContext.getString(R.string.net_unavailable), Toast.LENGTH_SHORT).show();
		} else {
			// Any other object type leaves mDetailRecipe as it was, which is null on a first call,
			// so hasFile is false and the request is sent without uploads.
			if (object instanceof DetailRecipe) {
				mDetailRecipe = (DetailRecipe) object;
			}
			this.callBack = callback;
			startProgressDialog();
			super.runTask(object, callback);
		}
	}

	@Override
	public boolean hasFile() {
		// Files count only when the main image URI is set and the step list is not empty; a recipe
		// with a main image but no step images is sent with no uploads and an empty mainImg.
		return (null != mDetailRecipe && null != mDetailRecipe.getDetailImagUri()
				&& !mDetailRecipe.getStepsUri().isEmpty());
	}

	@Override
	protected void submitTask() {
		if (null != mPublishRecipeProtocol) {
			mPublishRecipeProtocol.mainImg = getMainImg();
			mPublishRecipeProtocol.name = getDetailName();
			mPublishRecipeProtocol.description = getDescribe();
			mPublishRecipeProtocol.servers = getEatNum();
			mPublishRecipeProtocol.cook = getProductionDuration();
			mPublishRecipeProtocol.ingredients = getIngredients();
			mPublishRecipeProtocol.otherIngredients = getOtherIngredients();
			mPublishRecipeProtocol.directions = getDetailDirections();
			mPublishRecipeProtocol.type = mDetailRecipe.getType();
			// Runs on the worker thread when there were no files, otherwise on mHandler's thread
			// after the uploads.
			mPublishRecipeProtocol.send();
		}
	}

	/**
	 * 创建上传协议
	 * 
	 * @param index
	 *            图片序号
	 * @param type
	 *            任务类型
	 * @param uri
	 *            图片uri
	 * @return
	 */
	private UploadImageProtocol buildUploadProtocol(final int index, int type, String uri) {
		UploadImageProtocol ret;
		if (null == uri) {
			ret = null;
		} else {
			File file = new File(uri);
			ret = new UploadImageProtocol(file, type, new IProviderCallback<String>() {

				// Keyed by upload index, so the main image lands at 0 and step k at k no matter
				// which upload finishes first.
				@Override
				public void onSuccess(String result) {
					// 保存服务器结果
					resultUrls.put(index, result);
					NLog.d(TAG, "第%d张图片返回结果：%s \n", index, result);
				}

				// A failed or cancelled upload leaves no entry at its index.
				@Override
				public void onFailed(int errorCode, String errorMessage, Object errorInfo) {
				}

				@Override
				public void onCancel() {
				}
			});
		}
		return ret;
	}

	/**
	 * 主图字段
	 * 
	 * @return
	 */
	private String getMainImg() {
		String mainImag = "";
		if (resultUrls == null || resultUrls.size() == 0) {
			mainImag = "";
		} else {
			// SparseArray.get returns null for a missing key, so if the main upload failed but a
			// step succeeded this returns null rather than an empty string.
			mainImag = resultUrls.get(0);
		}
		return mainImag;
	}

	/**
	 * 菜名字段
	 * 
	 * @return
	 */
	private String getDetailName() {
		return null == mDetailRecipe ? "" : mDetailRecipe.getDetailName();
	}

	/**
	 * 菜谱描述字段
	 * 
	 * @return
	 */
	private String getDescribe() {
		return null == mDetailRecipe ? "" : mDetailRecipe.getDescribe();
	}

	/**
	 * 适宜人数字段
	 * 
	 * @return
	 */
	private String getEatNum() {
		return null == mDetailRecipe ? "" : mDetailRecipe.getEatNum();
	}

	/**
	 * 制作时长字段
	 * 
	 * @return
	 */
	private String getProductionDuration() {
		return null == mDetailRecipe ? "" : mDetailRecipe.getProductionDuration();
	}

	/**
	 * 主要材料字段
	 * 
	 * @return
	 */
	private String getIngredients() {
		String ingredients = "";
		if (null == mDetailRecipe) {
			ingredients = "";
		} else if (mDetailRecipe.getMainFoods().isEmpty()) {
			ingredients = "";
		} else if (mDetailRecipe.getMainFoodsNum().isEmpty()) {
			ingredients = "";
		} else {
			List<MaterialEntity> materialEntity = new ArrayList<MaterialEntity>();
			ArrayList<String> ingredientList = mDetailRecipe.getMainFoods();
			ArrayList<String> ingredientNumList = mDetailRecipe.getMainFoodsNum();
			// Names and amounts are paired by index, and an empty name drops the pair; for
			// example, names [egg, empty] with amounts [2, 1] give one main-type entry for egg
			// with amount 2.
			for (int i = 0; i < ingredientList.size(); i++) {
				String mainFoods = ingredientList.get(i);
				String mainFoodsNum = ingredientNumList.get(i);
				if (!StringUtils.isEmpty(mainFoods)) {
					final MaterialEntity ingredient = new MaterialEntity();
					ingredient.item = mainFoods;
					ingredient.dosage = mainFoodsNum;
					ingredient.type = MenuDetailFoodsItem.FOOD_TYPE_MAIN; // 主料
					materialEntity.add(ingredient);
				}
			}
			// If every name is empty this is the JSON text [] rather than an empty string.
			ingredients = new Gson().toJson(materialEntity);
		}
		return ingredients;
	}

	/**
	 * 其他材料字段
	 * 
	 * @return
	 */
	private String getOtherIngredients() {
		String otherIngredients = "";
		if (null == mDetailRecipe) {
			otherIngredients = "";
		} else if (mDetailRecipe.getOtherFoods().isEmpty()) {
			otherIngredients = "";
		} else if (mDetailRecipe.getOtherFoodsNum().isEmpty()) {
			otherIngredients = "";
		} else {
			List<MaterialEntity> materialList = new ArrayList<MaterialEntity>();
			ArrayList<String> otherIngredientList = mDetailRecipe.getOtherFoods();
			ArrayList<String> otherIngredientNumList = mDetailRecipe.getOtherFoodsNum();
			// Same pairing as getIngredients, but each entry is marked as a side ingredient.
			for (int i = 0; i < otherIngredientList.size(); i++) {
				String mainFoods = otherIngredientList.get(i);
				String mainFoodsNum = otherIngredientNumList.get(i);
				if (!StringUtils.isEmpty(mainFoods)) {
					final MaterialEntity ingredient = new MaterialEntity();
					ingredient.item = mainFoods;
					ingredient.dosage = mainFoodsNum;
					ingredient.type = MenuDetailFoodsItem.FOOD_TYPE_SUB; // 配料
					materialList.add(ingredient);
				}
			}
			otherIngredients = new Gson().toJson(materialList);
		}
		return otherIngredients;
	}

	/**
	 * 详细做法字段
	 * 
	 * @return
	 */
	private String getDetailDirections() {
		String directions = "";
		if (null == mDetailRecipe) {
			directions = "";
		} else if (mDetailRecipe.getStepsDescribe().isEmpty()) {
			directions = "";
		} else if (null == resultUrls) {
			directions = "";
		} else {
			List<DirectionEntity> directionList = new ArrayList<DirectionEntity>();
			ArrayList<String> stepList = mDetailRecipe.getStepsDescribe();
			// The i-th description takes its image from resultUrls key i+1, the upload of the i-th
			// step URI; with step URIs [a.jpg, empty, c.jpg] only keys 1 and 3 are uploaded, so
			// the second step gets no uploaded image. A null description is skipped, yet the later
			// steps keep their numbers.
			for (int i = 0; i < stepList.size(); i++) {
				String describe = stepList.get(i);
				if (null != describe) {
					final DirectionEntity direction = new DirectionEntity();
					direction.no = (i + 1);
					direction.img = StringUtils.getString(resultUrls.get(i + 1));
					direction.description = describe;
					directionList.add(direction);
				}
			}
			directions = new Gson().toJson(directionList);
		}
		return directions;
	}

	/**
	 * 保存发布后的数据到菜谱列表
	 * 
	 * @param recipeId
	 *            简单id
	 * @param simpleRecipeId
	 *            详细ID
	 */
	private void saveRecipe(String recipeId, String simpleRecipeId) {
		if (null != mDetailRecipe) {
			// Called as saveRecipe(result.simpleRecipeId, result.id), so entity.id gets the simple
			// id and entity.recipeId gets the publish id.
			MyWorksEntity entity = new MyWorksEntity();
			entity.id = recipeId;
			entity.recipeId = simpleRecipeId;
			entity.account = AccountManager.getInstance().getAccount();
			entity.description = mDetailRecipe.getDescribe();
			// 加上域名
			entity.img = FILE_PROTOCOL_HOST + resultUrls.get(0);
			entity.image = AccountManager.getInstance().getImage();
			entity.type = 0;
			entity.createTime = System.currentTimeMillis() + 0;
			entity.name = mDetailRecipe.getDetailName();

			// 保存到数据库
			MyWorksProvider dbProvider = new MyWorksProvider(AccountManager.getInstance().getAccount());
			dbProvider.save(entity);
		}

	}

	/**
	 * 上传成功后删除草稿箱数据
	 */
	private void updateDraft() {
		if (null != mDetailRecipe) {
			String draftId = mDetailRecipe.getUuid();
			if (null != draftId) {
				// Removes the draft with this recipe's uuid, so a published recipe no longer
				// appears among the drafts.
				mUserDraftDbProvider.deleteById(draftId);
			}
		}

	}

	@Override
	protected List<NewPostEntityProvider<String>> buildTask() {
		NLog.d(TAG, "生成上传复杂菜谱图片队列！");
		List<NewPostEntityProvider<String>> newTasks;
		if (mDetailRecipe == null) {
			newTasks = null;
		} else {
			newTasks = new ArrayList<NewPostEntityProvider<String>>();
			uploadUrls.clear();
			// 注意顺序
			uploadUrls.add(mDetailRecipe.getDetailImagUri());
			uploadUrls.addAll(mDetailRecipe.getStepsUri());

			for (int i = 0; i < uploadUrls.size(); i++) {
				// Entries one character long or shorter are skipped and get no resultUrls key, so
				// the batch can be smaller than uploadUrls.
				if (uploadUrls.get(i).length() > 1) {
					NewPostEntityProvider<String> protocol;
					// Index 0 is uploaded with the main-image size type and all others with the
					// step size type.
					if (i == 0) {
						protocol = buildUploadProtocol(i, UploadImageProtocol.UPLOAD_IMAGE_SIZE_MAIN, uploadUrls.get(i));
					} else {
						protocol = buildUploadProtocol(i, UploadImageProtocol.UPLOAD_IMAGE_SIZE_STEPS, uploadUrls.get(i));
					}
					newTasks.add(protocol);
				}
			}
			NLog.d(TAG, "队列大小：%d", newTasks.size());
		}
		return newTasks;
	}

	@Override
	protected void cancelSubmit() {
		// Reached from the dialog's back-key listener; it closes the dialog, stops the child
		// uploads and the main request, then reports cancel.
		stopProgressDialog();
		cancel();
		mPublishRecipeProtocol.cancel();
		if (callBack != null) {
			callBack.onCancel();
		}
	}

	@Override
	public void onSuccess(PublishEntity result) {
		stopProgressDialog();
		// 上传失败
		if (result == null) {
			if (callBack != null) {
				callBack.onFail(null);
			}
		} else { // 更新本地数据库
			if (callBack != null) {
				// The callback fires before the works row is saved and the draft is deleted.
				callBack.onSuccess();
			}
			saveRecipe(result.simpleRecipeId, result.id);

			// 删除草稿中该uuid对应的数据
			updateDraft();
		}
	}

	@Override
	public void onFailed(int errorCode, String errorMessage, Object errorInfo) {
		stopProgressDialog();
		if (callBack != null) {
			callBack.onFail(errorMessage);
		}
	}

	@Override
	public void onCancel() {
		stopProgressDialog();
		if (callBack != null) {
			callBack.onCancel();
		}
	}

}
