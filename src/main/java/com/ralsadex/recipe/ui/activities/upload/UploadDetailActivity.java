/*
 * Hosts the screen for composing a recipe: a title image, name, description, serving count,
 * cooking time, main and auxiliary ingredient rows, step rows and a learned-or-own-work choice,
 * then publishing it or saving it as a draft. UploadDetailViewHelper builds and reads the
 * ingredient and step rows, while getValues and setValues copy every field between the views and a
 * DetailRecipe. That snapshot is used for saved instance state, drafts and the publish task.
 * Picking an image records the target view in mCurImage before the picker opens, and
 * onActivityResult later writes the chosen picture into that view.
 */
package com.ralsadex.recipe.ui.activities.upload;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.base.utils.FileUtils;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.db.provider.UserDraftDbProvider;
import com.ralsadex.recipe.entity.DetailRecipe;
import com.ralsadex.recipe.manager.AccountManager;
import com.ralsadex.recipe.ui.activities.base.TitleBaseActivity;
import com.ralsadex.recipe.ui.activities.user.UserDraftDbHelper;
import com.ralsadex.recipe.ui.activities.user.UserPicUtils;
import com.ralsadex.recipe.ui.widgets.PhotoViewDialog;
import com.ralsadex.recipe.ui.widgets.RoundTextImage;
import com.ralsadex.recipe.ui.widgets.popupwindow.BaseBottomPopupWindow;
import com.ralsadex.recipe.ui.widgets.popupwindow.ChooseNumPopupWindow;
import com.ralsadex.recipe.ui.widgets.popupwindow.YesOrNoPopupWindow;
import com.ralsadex.recipe.uploader.IPublishCallBack;
import com.ralsadex.recipe.uploader.PublishFactory;
import com.ralsadex.recipe.utils.UIHelper;

import java.io.File;

/*
 * 发布
 */
public class UploadDetailActivity extends TitleBaseActivity implements View.OnClickListener {
    private String TAG = "UploadDetailActivity";

    private ScrollView mScrollView;

    /**
     * Each ingredient row is a ViewGroup whose child 1 is the name TextView and child 2 the amount
     * EditText; each step row holds at child 1 a group whose child 0 is the description EditText.
     * The validators below read these positions directly.
     */
    private ViewGroup mMainIngLayout;
    private ViewGroup mAuxIngLayout;
    private ViewGroup mStepsLayout;

    private Button mAddMainIngBtn;
    private Button mAddAuxIngBtn;
    private Button mAddStepBtn;

    private RoundTextImage mCurImage; // 添加图片的控件
    private RoundTextImage mTextImage;

    private TextView mEatNum;
    private EditText detailNameTxt;
    private EditText describeTxt;
    private EditText proDurationTxt;

    private Button learnBtn;
    private Button myWorkBtn;

    /**
     * Values written into DetailRecipe.type; a recipe that was never marked keeps 0.
     */
    private static final int TYPE_LEARN_WORK = 1;
    private static final int TYPE_MY_WORK = 2;
    private int type;

    /**
     * checkSteps hides the add-step button once this many step rows exist.
     */
    private static final int MAX_STEPS = 20;

    private UploadDetailViewHelper mViewHelper;
    private UserDraftDbProvider mUserDraftDbProvider;

    private ImageButton publishButton;

    /**
     * Bundle key under which onSaveInstanceState stores the DetailRecipe snapshot that
     * onContentCreate reads back.
     */
    private String SAVEINSTANCESTATE = "saveinstancestate";

    @Override
    protected int getContentLayout() {
        return R.layout.activity_upload_detail;
    }

    @Override
    protected int getRightLayout() {
        return R.layout.title_publish_layout;
    }

    /**
     * Swaps the title bar's right slot for the publish button; its clicks reach onClick under
     * R.id.right_view.
     */
    @Override
    protected void onRightContentCreated(View root) {
        super.onRightContentCreated(root);
        ViewGroup btn = (ViewGroup) root.findViewById(R.id.right_btn);
        btn.setBackgroundResource(R.drawable.action_bar_selected);

        publishButton = (ImageButton) root.findViewById(R.id.right_view);
        publishButton.setBackgroundResource(R.drawable.btn_release);
        publishButton.setOnClickListener(this);
    }

    /**
     * Finds the views, wires click handlers, creates one empty row in each ingredient list and one
     * empty step, then restores the saved state or a stored draft.
     */
    @Override
    protected void onContentCreate(Bundle savedInstanceState, View root) {
        mScrollView = (ScrollView) root.findViewById(R.id.upload_detail_scrollview);
        mTextImage = (RoundTextImage) root.findViewById(R.id.upload_detail_title_img);
        mEatNum = (TextView) root.findViewById(R.id.update_detail_eat_num_btn);

        mMainIngLayout = (ViewGroup) root.findViewById(R.id.update_detail_layout_main_ingredients);
        mAuxIngLayout = (ViewGroup) root.findViewById(R.id.update_detail_layout_auxiliary_ingredients);
        mStepsLayout = (ViewGroup) root.findViewById(R.id.update_detail_layout_steps);

        mAddMainIngBtn = (Button) root.findViewById(R.id.update_detail_add_mi);
        mAddAuxIngBtn = (Button) root.findViewById(R.id.update_detail_add_ai);
        mAddStepBtn = (Button) root.findViewById(R.id.update_detail_add_step_btn);

        detailNameTxt = (EditText) root.findViewById(R.id.upload_detail_name);
        describeTxt = (EditText) root.findViewById(R.id.upload_detail_describe);
        proDurationTxt = (EditText) root.findViewById(R.id.upload_detail_pro_duration);

        learnBtn = (Button) root.findViewById(R.id.learn_this_btn);
        myWorkBtn = (Button) root.findViewById(R.id.my_work_btn);

        // Read before the draft lookup below and kept for getValues, so a draft that is saved
        // again keeps the same uuid.
        uuid = getIntent().getStringExtra("uuid");

        mAddStepBtn.setOnClickListener(this);
        mAddAuxIngBtn.setOnClickListener(this);
        mAddMainIngBtn.setOnClickListener(this);
        mTextImage.setOnClickListener(this);
        mEatNum.setOnClickListener(this);
        learnBtn.setOnClickListener(this);
        myWorkBtn.setOnClickListener(this);

        // mHandler is set where the field is declared, so it already exists when the helper
        // receives it here.
        mViewHelper = new UploadDetailViewHelper(this, mHandler);
        mUserDraftDbProvider = new UserDraftDbProvider(AccountManager.getInstance().getAccount());

        // The first row of each ingredient list gets its section title; rows added later from
        // onClick pass null.
        String main = getResources().getString(R.string.food_ingredients);
        mViewHelper.addNewIngredientsLayout(mMainIngLayout, main);
        main = getResources().getString(R.string.food_auxiliary_ingredients);
        mViewHelper.addNewIngredientsLayout(mAuxIngLayout, main);

        UploadDetailViewHelper.setHintColor((ViewGroup) root);
        mViewHelper.addNewStepsLayout(mStepsLayout, this);

        // setCurImage resolves a step row by index, so it runs after setValues has applied the
        // saved steps to mStepsLayout.
        if (savedInstanceState != null) {
            DetailRecipe detailRecipe = (DetailRecipe) savedInstanceState.getSerializable(SAVEINSTANCESTATE);
            setValues(detailRecipe);
            int index = savedInstanceState.getInt("mCurImage");
            setCurImage(index);
            cameraPath = savedInstanceState.getString("cameraPath");

        }

        // The stored draft is applied only on a fresh start, so it does not replace anything
        // restored from savedInstanceState.
        if (savedInstanceState == null && uuid != null) {
            DetailRecipe draft = mUserDraftDbProvider.find(uuid);
            if (draft != null) {
                setValues(draft);
            }
        }

    }

    private String uuid = null; // 用来定位草稿

    /**
     * Pushes every DetailRecipe field into the views; the title image is loaded from the stored
     * path as a file URI.
     */
    public void setValues(DetailRecipe detailRecipe) {

        mTextImage.setImageUri(Uri.fromFile(new File(detailRecipe.getDetailImagUri())));
        ((TextView) findViewById(R.id.upload_detail_describe)).setText(detailRecipe.getDescribe());
        ((TextView) findViewById(R.id.upload_detail_name)).setText(detailRecipe.getDetailName());
        mEatNum.setText(detailRecipe.getEatNum());
        ((TextView) findViewById(R.id.upload_detail_pro_duration)).setText(detailRecipe.getProductionDuration());

        mViewHelper.setIngredientsValue(mMainIngLayout, detailRecipe.getMainFoods(), detailRecipe.getMainFoodsNum());
        mViewHelper.setIngredientsValue(mAuxIngLayout, detailRecipe.getOtherFoods(), detailRecipe.getOtherFoodsNum());
        
        mViewHelper.setStepsValue(mStepsLayout, detailRecipe.getStepsUri(), detailRecipe.getStepsDescribe(), this);

        // Any type other than TYPE_LEARN_WORK, including 0, highlights the my-work button.
        type = detailRecipe.getType();
        if (detailRecipe.getType() == TYPE_LEARN_WORK) {
            myWorkBtn.setBackgroundResource(R.drawable.btn_submit_narmal);
            learnBtn.setBackgroundResource(R.drawable.btn_submit_pressed);
        } else {
            myWorkBtn.setBackgroundResource(R.drawable.btn_submit_pressed);
            learnBtn.setBackgroundResource(R.drawable.btn_submit_narmal);
        }
    }

    /**
     * Builds a new DetailRecipe from the current views; it feeds saved state, draft saving and the
     * publish task.
     */
    public DetailRecipe getValues() {
        DetailRecipe detailRecipe = new DetailRecipe();

        detailRecipe.setDetailImagUri(mTextImage.getImageUri());
        detailRecipe.setDescribe(((TextView) findViewById(R.id.upload_detail_describe)).getText().toString());
        detailRecipe.setDetailName(((TextView) findViewById(R.id.upload_detail_name)).getText().toString());
        detailRecipe.setEatNum(mEatNum.getText().toString());
        if (uuid != null) {
            detailRecipe.setUuid(uuid);
        }

        // type stays 0 until the learn or my-work button is tapped or a typed recipe is loaded.
        detailRecipe.setType(type);
        detailRecipe.setProductionDuration(((TextView) findViewById(R.id.upload_detail_pro_duration)).getText()
                .toString());
        // The helper calls get their return values ignored; row contents reach the recipe only
        // through the collections obtained from it and passed in here.
        mViewHelper.getIngredientsValue(mMainIngLayout, detailRecipe.getMainFoods(), detailRecipe.getMainFoodsNum());
        mViewHelper.getIngredientsValue(mAuxIngLayout, detailRecipe.getOtherFoods(), detailRecipe.getOtherFoodsNum());
        mViewHelper.getStepsValue(mStepsLayout, detailRecipe.getStepsUri(), detailRecipe.getStepsDescribe());

        return detailRecipe;
    }
    
    /**
     * Encodes the image picker target as an int for the Bundle: 0 for the title image, otherwise
     * the step row position plus one, found from the image's parent. An image in the third step
     * row gives index 2, stored as 3.
     */
    public int getCurImage() {
        return (mCurImage == mTextImage) ? 0 : mStepsLayout.indexOfChild((View) mCurImage.getParent()) + 1;
    }

    /**
     * Reverses getCurImage: 3 selects step row child 2 and finds its step image view. The row must
     * already exist in mStepsLayout.
     */
    public void setCurImage(int index) {
        if (index == 0) {
            mCurImage = mTextImage;
        } else {
            mCurImage = (RoundTextImage) mStepsLayout.getChildAt(index - 1).findViewById(R.id.production_step_roundTI);

        }
    }

    @Override
    protected void initTitle() {
        super.initTitle();

        setTitleText(R.string.text_upload_detail);
        setTitleIcon(R.drawable.btn_back_selector);
        // The title back button is ignored while the publish or serving-count control is pressed;
        // otherwise it goes through the same draft prompt as the hardware back key.
        enableBack(true, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!isPopuWindowShow()) {
                    checkDraft(arg0);
                }
            }
        });
    }

    /**
     * Saves the form, the picker target and the camera temp file path so a picture that arrives
     * after the activity was recreated can still be placed.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        System.out.println("UploadDetailActivity onSaveInstanceState");
        DetailRecipe detailRecipe = getValues();
        outState.putSerializable(SAVEINSTANCESTATE, detailRecipe);
        // Without a picker target there is no pending picture, so the index and camera path are
        // skipped.
        if (mCurImage != null) {
            int curImage = getCurImage();
            outState.putInt("mCurImage", curImage);
            File cameraFile = UserPicUtils.getTempFile();
            if (cameraFile != null) {
                outState.putString("cameraPath", cameraFile.getAbsolutePath());
            }
        }

        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onDestroy() {
        NLog.d(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Back is always consumed here; leaving the screen happens only through checkDraft.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                checkDraft(mScrollView);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        System.out.println("UploadDetailActivity onStop");
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * A single handler for the static buttons, the publish button and the step-row delete and
     * image views the helper wires to this activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upload_detail_title_img: {
                UIHelper.hideKeyboard(this);
                RoundTextImage fetchIcon = (RoundTextImage) v;
                UserPicUtils control = new UserPicUtils(this);
                control.showFetchIconWays(v);
                // Remembered so onActivityResult knows which view receives the picked picture.
                mCurImage = fetchIcon;
                break;
            }
            case R.id.update_detail_eat_num_btn:
                ChooseNumPopupWindow mChooseNumPopupWindow = new ChooseNumPopupWindow(this,
                        new BaseBottomPopupWindow.OnBottomWindowClickListener() {

                            @Override
                            public void onClick(int what, Object... values) {
                                // values[0] is the chosen count as a String; a null array leaves
                                // the text unchanged.
                                if (values != null) {
                                    mEatNum.setText((String) values[0]);
                                }
                            }

                        });
                mChooseNumPopupWindow.showAsDropDown(v);
                break;
            case R.id.update_detail_add_mi:
                mViewHelper.addNewIngredientsLayout(mMainIngLayout, null);

                break;
            case R.id.update_detail_add_ai:
                mViewHelper.addNewIngredientsLayout(mAuxIngLayout, null);

                break;
            // The scroll is posted so it runs after the new step row has been laid out, letting
            // fullScroll reach the real bottom.
            case R.id.update_detail_add_step_btn: {
                mViewHelper.addNewStepsLayout(mStepsLayout, this);
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mScrollView.fullScroll(ScrollView.FOCUS_DOWN);

                    }
                });
                checkSteps(true);
                break;
            }
            case R.id.learn_this_btn:
                myWorkBtn.setBackgroundResource(R.drawable.btn_submit_narmal);
                learnBtn.setBackgroundResource(R.drawable.btn_submit_pressed);
                type = TYPE_LEARN_WORK;
                break;
            case R.id.my_work_btn:
                myWorkBtn.setBackgroundResource(R.drawable.btn_submit_pressed);
                learnBtn.setBackgroundResource(R.drawable.btn_submit_narmal);
                type = TYPE_MY_WORK;
                break;
            // After a step is removed, checkSteps shows the add button again if the count is at or
            // below the limit.
            case R.id.delete_btn: {
                // 删除
                mViewHelper.removeStepByImage(v);
                checkSteps(false);
                break;
            }
            case R.id.production_step_roundTI: {
                UIHelper.hideKeyboard(this);
                RoundTextImage textImg = (RoundTextImage) v;
                UserPicUtils control = new UserPicUtils(this);
                control.showFetchIconWays(v);
                mCurImage = textImg;
                break;
            }
            // Publishing needs a network, a form that passes isValidRecipe, a logged-in account
            // and confirmation in the popup, in that order. A failed network check or validation
            // only shows a tip.
            case R.id.right_view: {
                if (!NetworkHelper.sharedHelper().isNetworkAvailable()) {
                    Toast.makeText(this, R.string.tip_net_unavailable, Toast.LENGTH_SHORT).show();
                    break;
                }

                if (isValidRecipe()) {
                    if (!mAccountManager.isLogin()) {
                        // Starts login and returns; the user must tap publish again afterwards.
                        accontSDKLogin(null);
                        return;
                    }

                    // A popup cannot be anchored to a finishing activity, so nothing is shown
                    // then.
                    if (isFinishing()) {
                        break;
                    }
                    YesOrNoPopupWindow mYesOrNoPopupWindow = new YesOrNoPopupWindow(this,
                            new BaseBottomPopupWindow.OnBottomWindowClickListener() {

                                @Override
                                public void onClick(int what, Object... values) {
                                    switch (what) {
                                        case R.id.btn_sure:
                                            // The recipe is snapshotted when the user confirms,
                                            // not when the popup opens.
                                            PublishFactory.generatorPublish(UploadDetailActivity.this).runTask(
                                                    getValues(), new IPublishCallBack() {

                                                        @Override
                                                        public void onSuccess() {
                                                            showTip(getString(R.string.tips_publish_success));
                                                            // Only success closes the screen; after a failure or
                                                            // cancel the form stays for another try.
                                                            finish();
                                                        }

                                                        @Override
                                                        public void onFail(String error) {
                                                            showTip(getString(R.string.tips_publish_fail));
                                                        }

                                                        @Override
                                                        public void onCancel() {
                                                            showTip(getString(R.string.tips_publish_cancel));
                                                        }
                                                    });
                                            break;

                                        default:
                                            break;
                                    }
                                }
                            });
                    mYesOrNoPopupWindow.setTitleText(getString(R.string.text_publish));
                    mYesOrNoPopupWindow.setContentText(getString(R.string.text_sure_upload_recipe));
                    mYesOrNoPopupWindow.showAsDropDown(v);
                }
                break;
            }
        }
    }

    /**
     * Created on the thread that builds the activity, so posted runnables run on the UI thread.
     */
    Handler mHandler = new Handler();

    PhotoViewDialog.OnTopRightClickListener mPhotoViewCallback = new PhotoViewDialog.OnTopRightClickListener() {

        @Override
        public void onTopRightClick(String uuid) {
        }
    };

    /**
     * Camera temp file path restored from saved state; the fallback when UserPicUtils no longer
     * returns the temp file after recreation.
     */
    private String cameraPath;
    
    /**
     * Results are handled only for RESULT_OK; canceled or failed picks leave mCurImage unchanged
     * and skip the super call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case UserPicUtils.REQ_CODE_PIC: {
                    // 从相册选取的图片
                    if (data != null) {
                        Uri result = data.getData();
                        // data.getData() is dereferenced here, so a gallery result without a URI
                        // throws.
                        NLog.d(TAG, "拍照返回截取图片返回uri:%s", result.toString());
                        
                        // The URI is resolved to a file path and its type checked; a non-image
                        // shows a tip and sets nothing.
                        String path = FileUtils.getAbsoluteImagePath(this, result);
                        String fileType = FileUtils.getFileType(path);
                        if (!FileUtils.isImage(fileType)) {
                            showTip(getString(R.string.tip_choose_pic));
                            return;
                        }
                        // The view gets both the content URI and the resolved path; getValues
                        // later reads the image back from the view.
                        mCurImage.setImageUri(result, FileUtils.getAbsoluteImagePath(this, result));
                    } else {
                        return;
                    }
                    break;
                }
                case UserPicUtils.REQ_CODE_CAMERA: {
                    // 拍照得到的图片
                    try {
                        // Prefers the live temp file and falls back to the path restored from
                        // saved state when it is null.
                        File cameraFile = UserPicUtils.getTempFile();
                        if (cameraFile == null) {
                            cameraFile = new File(cameraPath);
                        }
                        Uri result = Uri.fromFile(cameraFile);
                        NLog.d(TAG, "拍照返回uri:%s", result.toString());
                        mCurImage.setImageUri(result, FileUtils.getAbsoluteImagePath(this, result));
                        
                    }catch(Exception e) {
                        // Any failure while building or setting the camera image is only logged
                        // and the picture is dropped.
                        NLog.d(TAG,"Exception:%s", e.toString());
                    }
                    break;
                }
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Pressed state of the publish or serving-count control is taken as a sign that their popup is
     * opening, so back taps are ignored meanwhile.
     */
    private boolean isPopuWindowShow() {

        boolean ret = false;

        if (publishButton.isPressed() || mEatNum.isPressed()) {
            ret = true;
        }

        return ret;
    }

    /**
     * Adding hides the button once the count reaches MAX_STEPS, and removing shows it at or below
     * it. With 20 rows after an add the button hides, and a delete back to 19 shows it.
     */
    private void checkSteps(boolean isAdd) {
        if (mStepsLayout != null) {
            if (isAdd && mStepsLayout.getChildCount() >= MAX_STEPS) {
                mAddStepBtn.setVisibility(View.GONE);
            }
            if (!isAdd && mStepsLayout.getChildCount() <= MAX_STEPS) {
                mAddStepBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * With any content, asks whether to save a draft. Either answer saves only on confirm and then
     * closes after 300 ms; an empty form closes at once.
     */
    private void checkDraft(View anchor) {
        if (isDraft()) {
            if (isFinishing()) {
                return;
            }
            YesOrNoPopupWindow mYesOrNoPopupWindow = new YesOrNoPopupWindow(this,
                    new BaseBottomPopupWindow.OnBottomWindowClickListener() {

                        @Override
                        public void onClick(int what, Object... values) {
                            switch (what) {
                                case R.id.btn_sure:
                                    new UserDraftDbHelper().save(getValues());
                                    break;
                                default:
                                    break;
                            }

                            // The close is delayed so the popup can dismiss before the activity
                            // finishes.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 300);
                        }
                    });
            mYesOrNoPopupWindow.setTitleText(getString(R.string.text_save_draft));
            mYesOrNoPopupWindow.setContentText(getString(R.string.text_sure_save_recipe));
            mYesOrNoPopupWindow.showAsDropDown(anchor);
        } else {
            finish();
        }
    }

    /**
     * True as soon as one check finds content: any text field, fully filled ingredient names or
     * amounts, filled step descriptions, or a set title image. A list counts only when all its
     * rows are filled.
     */
    private boolean isDraft() {
        boolean ret = false;
        if (!detailNameTxt.getText().toString().isEmpty()) {
            ret = true;
        } else if (!describeTxt.getText().toString().isEmpty()) {
            ret = true;
        } else if (!proDurationTxt.getText().toString().isEmpty()) {
            ret = true;
        } else if (isValidMainIng()) {
            ret = true;
        } else if (isValidAuxIng()) {
            ret = true;
        } else if (isValidSteps()) {
            ret = true;
        } else if (isValidMainIngNum()) {
            ret = true;
        } else if (isValidAuxIngNum()) {
            ret = true;
        } else if (!mTextImage.getImageUri().isEmpty()) {
            ret = true;
        }
        return ret;
    }

    /**
     * Checks run in order and only the first failure shows its tip. Auxiliary ingredients and
     * amounts are not required.
     */
    private boolean isValidRecipe() {
        boolean ret = false;

        if (detailNameTxt.getText().toString().isEmpty()) {
            showTip(getString(R.string.tips_publish_name_invalid));
        } else if (describeTxt.getText().toString().isEmpty()) {
            showTip(getString(R.string.tips_publish_describe_invalid));
        } else if (proDurationTxt.getText().toString().isEmpty()) {
            showTip(getString(R.string.tips_publish_works_time_invalid));
        } else if (!isValidMainIng()) {
            showTip(getString(R.string.tips_publish_main_ingredient_invalid));
        } else if (!isValidSteps()) {
            showTip(getString(R.string.tips_publish_step_decripe_invalid));
        } else if (mTextImage.getImageUri() == null || mTextImage.getImageUri().length() <= 1) {
            showTip(getString(R.string.tips_publish_main_img_invalid));
        } else {
            ret = true;
        }

        return ret;
    }

    /**
     * True only if every main ingredient row has a name; a list with no rows yields true.
     */
    private boolean isValidMainIng() {
        boolean ret = true;
        for (int i=0; i<mMainIngLayout.getChildCount(); i++) {
            String text = ((TextView)((ViewGroup)mMainIngLayout.getChildAt(i)).getChildAt(1)).getText().toString();
            if (text.isEmpty()) {
                ret = false;
            }
        }
        return ret;
    }
    
    /**
     * Same rule for amounts, read from child 2; null rows are skipped.
     */
    private boolean isValidMainIngNum() {
        boolean ret = true;
        for (int i=0; i<mMainIngLayout.getChildCount(); i++) {
            ViewGroup rl = (ViewGroup) mMainIngLayout.getChildAt(i);
            if (rl != null) {
                String text = ((EditText) rl.getChildAt(2)).getText().toString();
                if (text.isEmpty()) {
                    ret = false;
                }
            }
        }
        return ret;
    }
    
    private boolean isValidAuxIng() {
        boolean ret = true;
        for (int i=0; i<mAuxIngLayout.getChildCount(); i++) {
            String text = ((TextView)((ViewGroup)mAuxIngLayout.getChildAt(i)).getChildAt(1)).getText().toString();
            if (text.isEmpty()) {
                ret = false;
            }
        }
        return ret;
    }
    
    /**
     * Auxiliary counterpart of isValidMainIngNum, without the null-row check.
     */
    private boolean isValidAuxIngNum() {
        boolean ret = true;
        for (int i=0; i<mAuxIngLayout.getChildCount(); i++) {
            ViewGroup rl = (ViewGroup) mAuxIngLayout.getChildAt(i);
            String text = ((EditText)rl.getChildAt(2)).getText().toString();
            if (text.isEmpty()) {
                ret = false;
            }
        }
        return ret;
    }
    
    /**
     * True only if every step row has a description; pictures are not checked.
     */
    private boolean isValidSteps() {
        boolean ret = true;
        for (int i=0; i<mStepsLayout.getChildCount(); i++) {
            ViewGroup rl = (ViewGroup) mStepsLayout.getChildAt(i);
            ViewGroup sr = (ViewGroup) rl.getChildAt(1);
            String text = ((EditText)sr.getChildAt(0)).getText().toString();
            if (text.isEmpty()) {
                ret = false;
            }
        }
        return ret;
    }

}
