/*
 * Screen for composing a photo post from image paths, a title, a description and an optional
 * location, which it publishes or saves as a draft. A fresh launch opens the multi-picture picker
 * or the camera at once. Results arrive through onActivityResult or onNewIntent, which change the
 * shared urls list and call refreshPhoto to resize the grid and rebind the adapter. getValues
 * snapshots the form into a SimpleDetailRecipe for saved state, drafts and publishing, and setPath
 * with setValues restores it. Back navigation goes through checkDraft, and publishing passes
 * validation and a confirm popup first.
 */
package com.ralsadex.recipe.ui.activities.upload;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.base.ui.image.browser.EditImageBrowserActivity;
import com.ralsadex.base.utils.AndroidUtil;
import com.ralsadex.base.utils.Constants;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.db.provider.UserSimpleDraftDbProvider;
import com.ralsadex.recipe.entity.LocationEntity;
import com.ralsadex.recipe.entity.SimpleDetailRecipe;
import com.ralsadex.recipe.manager.AccountManager;
import com.ralsadex.recipe.ui.activities.base.TitleBaseActivity;
import com.ralsadex.recipe.ui.activities.location.LocationActivity;
import com.ralsadex.recipe.ui.activities.user.UserDraftDbHelper;
import com.ralsadex.recipe.ui.activities.user.UserPicUtils;
import com.ralsadex.recipe.ui.adapters.UploadPhotoAdapter;
import com.ralsadex.recipe.ui.widgets.popupwindow.BaseBottomPopupWindow;
import com.ralsadex.recipe.ui.widgets.popupwindow.YesOrNoPopupWindow;
import com.ralsadex.recipe.uploader.IPublishCallBack;
import com.ralsadex.recipe.uploader.PublishFactory;
import com.ralsadex.recipe.uploader.SimplePublishTask;
import com.ralsadex.recipe.utils.UIHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles item clicks on the photo grid and plain clicks on the publish button and the location
 * row, which onClick tells apart by view id.
 */
public class PhotographActivity extends TitleBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private String TAG = "PhotographActivity";
    /**
     * Bundle key for the serialized form snapshot; onContentCreate reads it back with the same
     * literal string.
     */
    private static final String SAVEINSTANCESTATE = "saveinstancestate";
    private GridView photoGrid;
    private LinearLayout locationLayout;
    private UploadPhotoAdapter photoAdapter;
    /**
     * Working list of image paths shown in the grid, and the source for getPath, getAvailableSize
     * and the draft check; the adapter and snapshots get copies instead of this list.
     */
    private List<String> urls = new ArrayList<>();
    private TextView describe, locationTx;
    private EditText title;
    private ScrollView mScrollView;
    /**
     * Grid index of the last tapped item; a camera result is inserted at this index, so it stays 0
     * when the camera was opened directly from onCreate.
     */
    private int position;
    /**
     * Camera temp file path restored from saved state, used only when UserPicUtils.getTempFile()
     * returns null once the camera returns.
     */
    private String cameraPath;
    private UserSimpleDraftDbProvider mUserSimpleDraftDbProvider;
    /**
     * Null means no location chosen; getValues then leaves the snapshot's location fields unset.
     */
    private LocationEntity location;
    private ImageView locationImg;
    /**
     * Seeded from intent extras, possibly replaced by setValues, and copied into each snapshot
     * only when non-null.
     */
    private String uuid, correlationAccount, recipeID;
    /**
     * Always copied into snapshots; defaults to 1 when the intent has no type extra.
     */
    private int type;
    Handler mHandler = new Handler();

    @Override
    protected int getContentLayout() {
        return R.layout.activity_photograph;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh launch opens a picker; on recreation the images come back from saved state,
        // so no picker is opened again.
        if (savedInstanceState == null) {
            // TYPE 0 opens the multi-picture picker limited to the free slots, 1 opens the camera,
            // and any other value opens nothing.
            int loadType = getIntent().getIntExtra("TYPE", 0);
            if (loadType == 0) {
                new UserPicUtils(this).switchToMulPicApp(getAvailableSize());
            } else if (loadType == 1) {
                new UserPicUtils(this).switchToCameraApp();
            }
        }
    }

    @Override
    protected void onContentCreate(Bundle savedInstanceState, View contentView) {

        photoGrid = (GridView) contentView.findViewById(R.id.photo_grid);
        photoGrid.setOnItemClickListener(this);
        mScrollView = (ScrollView) contentView.findViewById(R.id.upload_detail_scrollview);
        describe = (TextView) contentView.findViewById(R.id.upload_detail_describe);
        title = (EditText) contentView.findViewById(R.id.upload_detail_title);
        locationTx = (TextView) contentView.findViewById(R.id.location_tx);
        locationImg = (ImageView) contentView.findViewById(R.id.location_img);
        locationLayout = (LinearLayout) contentView.findViewById(R.id.location_lin);
        locationLayout.setOnClickListener(this);
        photoAdapter = new UploadPhotoAdapter(this);
        // The draft provider is created for the current account and is used below to look up a
        // draft by uuid.
        mUserSimpleDraftDbProvider = new UserSimpleDraftDbProvider(AccountManager.getInstance().getAccount());
        // The adapter gets a copy of urls; restore and picker results later call refreshPhoto to
        // rebind it.
        photoAdapter.setData(getPath());
        photoGrid.setAdapter(photoAdapter);
        photoAdapter.notifyDataSetChanged();
        uuid = getIntent().getStringExtra("uuid");
        type = getIntent().getIntExtra("type", 1);
        correlationAccount = getIntent().getStringExtra("correlationAccount");
        recipeID = getIntent().getStringExtra("recipeId");
        // Saved state is restored first and the uuid draft second, so when both exist the stored
        // draft's paths and values overwrite the restored ones.
        if (savedInstanceState != null) {
            SimpleDetailRecipe saveValue = (SimpleDetailRecipe) savedInstanceState.getSerializable("saveinstancestate");
            setPath(saveValue);
            setValues(saveValue);
            refreshPhoto();
            cameraPath = savedInstanceState.getString("cameraPath");
        }
        if (uuid != null) {
                SimpleDetailRecipe entity = mUserSimpleDraftDbProvider.find(uuid);
                // A missing draft leaves the form as it is.
                if (entity != null) {
                    setPath(entity);
                    setValues(entity);
                refreshPhoto();
            }

        }
    }

    @Override
    protected int getRightLayout() {
        return R.layout.title_publish_layout;
    }

    @Override
    protected void onRightContentCreated(View contentView) {
        super.onRightContentCreated(contentView);
        ViewGroup titleRight = (ViewGroup)contentView.findViewById(R.id.right_btn);
        titleRight.setBackgroundResource(R.drawable.action_bar_selected);
        // This button's id, right_view, is what onClick matches to start publishing.
        ImageButton btn = (ImageButton) contentView.findViewById(R.id.right_view);
        btn.setBackgroundResource(R.drawable.btn_release);
        btn.setOnClickListener(this);
    }

    /**
     * Same protocol as REQ_CODE_MULTI_PIC in onActivityResult. An image_delete value other than
     * -1 replaces the whole list; otherwise the images are appended.
     */
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        List<String> images = (List<String>) intent.getSerializableExtra("image_list");
        int delete = intent.getIntExtra("image_delete", -1);
        if (urls != null) {
            if (delete != -1) {
                urls.clear();
            }
            // Images from this path are appended at the end, unlike a camera result, which is
            // inserted at position.
            urls.addAll(images);
            refreshPhoto();
        }
    }

    protected void onSaveInstanceState(Bundle outState) {
        // The whole form, including copied paths and location, is serialized under
        // SAVEINSTANCESTATE so onContentCreate can rebuild it.
        SimpleDetailRecipe values = getValues();
        outState.putSerializable(SAVEINSTANCESTATE, values);
        // The camera temp file path is saved as well, giving onActivityResult a fallback when
        // getTempFile returns null.
        File saveCamera=UserPicUtils.getTempFile();
            if (saveCamera != null) {
                outState.putString("cameraPath", saveCamera.getAbsolutePath());
            }
        super.onSaveInstanceState(outState);
    }

    /**
     * Replaces urls with the paths of v, and a null v leaves the list untouched. The grid is not
     * refreshed here, so callers follow with refreshPhoto.
     */
    private void setPath(SimpleDetailRecipe v) {
        if (v != null && urls != null && urls != null) {
            urls.clear();
            List<String> paths = v.getPaths();
            for (String path: paths) {
                    urls.add(path);
            }
        }
    }

    /**
     * Fills the form from v, which must be non-null, and switches label and icon between the empty
     * and chosen location state. uuid, type, correlationAccount and recipeID are taken from v only
     * inside the branch where v has a location; without one the current values stay.
     */
    public void setValues(SimpleDetailRecipe v) {
        describe.setText(v.getDescription());
        title.setText(v.getName());
        if(StringUtils.isEmpty(v.getLocation())){
            locationTx.setText(R.string.location);
            locationImg.setBackgroundResource(R.drawable.ic_diliweizhi);
        }else{
            locationTx.setText(v.getLocation());
            locationImg.setBackgroundResource(R.drawable.ic_diliweizhicai);
            // Only the name and coordinates are restored, and the stored name may already carry
            // the city prefix written by getValues.
            location=new LocationEntity();
            location.setName(v.getLocation());
            location.setLatitude(v.getLatitude());
            location.setLongitude(v.getLongitude());
            uuid = v.getUuid();
            type = v.getType();
            correlationAccount = v.getCorrelationAccount();
            recipeID = v.getRecipeId();
        }
    }

    /**
     * Builds a fresh snapshot for saved state, drafts and publishing; its paths are a copy, so
     * later changes to urls do not alter it.
     */
    public SimpleDetailRecipe getValues() {
        SimpleDetailRecipe value = new SimpleDetailRecipe();
        value.setDescription(describe.getText().toString());
        value.setName(title.getText().toString());
        value.setPaths(getPath());
        // With city X and name Y the stored location is X.Y; with an empty city it is just Y.
        if(location!=null){
            if(StringUtils.isEmpty(location.getCity())){
                value.setLocation(location.getName());
            }else{
                value.setLocation(location.getCity()+"."+location.getName());
            }

            value.setLatitude(location.getLatitude());
            value.setLongitude(location.getLongitude());
        }
        // Null ids are left unset, while type is always written.
        if (uuid != null) {
            value.setUuid(uuid);
        }
        if (correlationAccount != null) {
            value.setCorrelationAccount(correlationAccount);
        }
        if (recipeID != null) {
            value.setRecipeId(recipeID);
        }
        value.setType(type);
        return value;
    }

    /**
     * Copies urls element by element, so the adapter and snapshots never share the live list.
     */
    private ArrayList<String> getPath() {
        ArrayList<String> paths = new ArrayList<String>();
        for (int i = 0; i < urls.size(); i++) {
            paths.add(urls.get(i));
        }
        return paths;
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleText(R.string.text_photograp);
        setTitleIcon(R.drawable.btn_back_selector);
        // The title bar back action goes through the same draft check as the hardware back key.
        enableBack(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkDraft(v);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The back key is consumed and sent to checkDraft with the scroll view as popup anchor; other
     * keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                checkDraft(mScrollView);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.right_view:
                // Checks run in order: at least one image, a title, a description, network, then
                // login; the first that fails shows its message and stops the publish.
                if (urls != null && urls.size() != 0) {
                    if(StringUtils.isEmpty(title.getText().toString())){
                        showTip(getString(R.string.tips_publish_name_invalid));
                        return;
                    }
                    if(StringUtils.isEmpty(describe.getText().toString())){
                        showTip(getString(R.string.tips_publish_describe_invalid));
                        return;
                    }
                    if(!NetworkHelper.sharedHelper().isNetworkAvailable()){
                        Toast.makeText(this, R.string.tip_net_unavailable,Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // When not logged in, login is started and this tap ends here, so the user has
                    // to tap publish again afterwards.
                    if (!mAccountManager.isLogin()) {
                        accontSDKLogin(null);
                        return;
                    }


                    // The confirm popup is skipped while the activity is finishing.
                    if (!isFinishing()) {
                        YesOrNoPopupWindow mYesOrNoPopupWindow = new YesOrNoPopupWindow(this, new BaseBottomPopupWindow.OnBottomWindowClickListener() {
                            @Override
                            public void onClick(int id, Object... values) {
                                switch (id) {
                                    case R.id.btn_sure:
                                        // The task gets a snapshot taken when the user confirms,
                                        // not when publish was first tapped.
                                        SimplePublishTask task = (SimplePublishTask) PublishFactory.generatorShowPublish(PhotographActivity.this);
                                        task.runTask(getValues(), new IPublishCallBack() {
                                                    @Override
                                                    public void onSuccess() {
                                                        showTip(getString(R.string.tips_publish_success));
                                                        // On success the screen closes before the
                                                        // REFRESH_PAGE notification goes out with no
                                                        // payload.
                                                        finish();
                                                        //send success event
                                                        NotificationCenter.defaultCenter().publish("REFRESH_PAGE", null);
                                                    }

                                                    @Override
                                                    public void onFail(String message) {
                                                        task.stopProgressDialog();
                                                        // A null or empty message falls back to the generic
                                                        // failure text.
                                                        if (TextUtils.isEmpty(message)) {
                                                            showTip(getString(R.string.tips_publish_fail));
                                                        } else {
                                                            showTip(message);
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancel() {
                                                            showTip(getString(R.string.tips_publish_cancel));
                                                            task.stopProgressDialog();
                                                    }
                                                }
                                        );
                                        break;
                                }
                            }
                        });
                        mYesOrNoPopupWindow.setTitleText(getString(R.string.text_publish));
                        mYesOrNoPopupWindow.setContentText(getString(R.string.text_sure_upload_recipe));
                        mYesOrNoPopupWindow.showAsDropDown(v);
                    }
                }else{
                    showTip(getString(R.string.tips_upload_img_invalid));
                }

                break;
            case R.id.location_lin:
                Intent intent = new Intent(this, LocationActivity.class);
                // The current location, possibly null, is passed to the location screen.
                intent.putExtra("location",location);
                // The location request is matched in onActivityResult to read the chosen location.
                startActivityForResult(intent, Constants.REQ_CODE_LOCATION);
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        NLog.d(TAG, "onActivityResult ");
        // A non-OK result closes the screen only when no image has been collected, such as when
        // the picker opened in onCreate is cancelled; this branch skips super.onActivityResult.
        if (resultCode != Activity.RESULT_OK) {
            if (urls.size() == 0) {
                finish();
            }
        } else {
            switch (requestCode) {
                case UserPicUtils.REQ_CODE_CAMERA:
                    // Prefers the live temp file and falls back to the saved cameraPath; any
                    // exception is only logged.
                    try {
                        File cameraFile = UserPicUtils.getTempFile();
                        if (cameraFile == null) {
                            cameraFile = new File(cameraPath);
                        }
                        // Inserted at the tapped index; since the add slot has index urls.size(),
                        // a tap there appends.
                        urls.add(position, cameraFile.getAbsolutePath());
                        refreshPhoto();
                    } catch (Exception e) {
                        NLog.d(TAG, "Exception%s", e.toString());
                    }
                    break;
                case UserPicUtils.REQ_CODE_MULTI_PIC:
                    // Same replace-or-append protocol as onNewIntent.
                    List<String> images = (List<String>) data.getSerializableExtra("image_list");
                    int delete = data.getIntExtra("image_delete", -1);
                    if (urls != null) {
                        if (delete != -1) {
                            urls.clear();
                        }
                        urls.addAll(images);
                        refreshPhoto();
                    }
                    break;
                case Constants.REQ_CODE_LOCATION:
                    // A null result clears the chosen location and resets label and icon,
                    // returning before super.onActivityResult.
                    if(data==null){
                        location=null;
                        locationTx.setText(R.string.location);
                        locationImg.setBackgroundResource(R.drawable.ic_diliweizhi);
                        return;
                    }else{
                        location = (LocationEntity) data.getSerializableExtra("location");
                        // The label always shows city and name joined by a dot, while getValues
                        // drops the city when it is empty.
                        locationTx.setText(location.getCity() + "." + location.getName());
                        locationImg.setBackgroundResource(R.drawable.ic_diliweizhicai);
                    }
                // The location request falls through to default, which only breaks.
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Grid height follows the image count: 0 to 2 images give 100dp, 3 or more give 210dp. The
     * adapter is then rebound to a fresh copy of urls.
     */
    private void refreshPhoto() {
        if (urls.size() >= 3) {
            ViewGroup.LayoutParams params = photoGrid.getLayoutParams();
            params.height = AndroidUtil.dip2px(this, 210);
            photoGrid.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = photoGrid.getLayoutParams();
            params.height = AndroidUtil.dip2px(this, 100);
            photoGrid.setLayoutParams(params);
        }
        photoAdapter.setData(getPath());
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * True when any of description, title or images is non-empty; only when all three are empty is
     * there nothing to save.
     */
    private boolean isDraft() {
        boolean isdata = false;
        if (describe.getText().toString().isEmpty() && title.getText().toString().isEmpty() && urls.size() == 0) {
            isdata=false;
        } else {
            isdata=true;
        }
        return isdata;
    }

    /**
     * With unsaved content a save-draft popup appears; otherwise the screen closes at once.
     */
    private void checkDraft(View v) {
        if (isDraft()) {
            if (!isFinishing()) {
                final YesOrNoPopupWindow mYesOrNoPopupWindow = new YesOrNoPopupWindow(this, new BaseBottomPopupWindow.OnBottomWindowClickListener() {
                    @Override
                    public void onClick(int id, Object... values) {
                        // Only the sure button saves the snapshot as a draft, but any button
                        // choice closes the screen.
                        switch (id) {
                            case R.id.btn_sure:
                                UserDraftDbHelper helper = new UserDraftDbHelper();
                                helper.save(getValues());
                                break;
                        }
                        // finish runs 300 ms later through a new Handler on the current thread's
                        // looper.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            finish();
                            }
                        },300);

                    }
                });
                mYesOrNoPopupWindow.setTitleText(getString(R.string.text_save_draft));
                mYesOrNoPopupWindow.setContentText(getString(R.string.text_sure_save_recipe));
                mYesOrNoPopupWindow.showAsDropDown(v);
            }
        } else {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped index is kept for the camera insertion in onActivityResult.
        this.position = position;
        // An index equal to urls.size() is the slot past the last image and opens the picker; any
        // other index opens the browser on that image.
        if (urls.size() == position) {
            UIHelper.hideKeyboard(this);
            UserPicUtils picUtils = new UserPicUtils(this);
            picUtils.showFetchIconWays(view, getAvailableSize());
        } else {
            UIHelper.startImageActivity(this, EditImageBrowserActivity.class, position, urls);
        }
    }

    /**
     * Free upload slots are the limit minus the current image count, never below 0. A limit of 9
     * with 4 images gives 5, and with 11 images 9 - 11 = -2 becomes 0.
     */
    private int getAvailableSize() {
        int availSize = Constants.MAX_UPLOAD_PHOTO_NUM - urls.size();
        if (availSize < 0){
            availSize = 0;
        }

        return availSize;
    }
}
