/*
 * Builds the account page: findViewByIds binds the views and subscribes to MyUpdateEvent,
 * initViews (which relies on those fields) wires the clicks and fills in the user header and the
 * unread-message badge, and onClick sends each tap to a screen, to login or to a manual upgrade
 * check. The subscriber re-runs initViews after login or logout, switches the version labels and
 * redraws the badge when messages change. Changing the avatar runs from UserPicUtils through
 * onActivityResult (camera or gallery, then crop) to UploadHeadProtocol. A progress dialog stays
 * up until the upload callback fires. The cropped file's headUri is shared between
 * onActivityResult and that callback.
 */
package com.ralsadex.recipe.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.utils.AndroidUtil;
import com.ralsadex.common.imageloader.core.ImageLoader;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.Subscriber;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.app.AppConfig;
import com.ralsadex.recipe.event.MyUpdateEvent;
import com.ralsadex.recipe.manager.AccountManager;
import com.ralsadex.recipe.manager.MessagesManager;
import com.ralsadex.recipe.protocol.UploadHeadProtocol;
import com.ralsadex.recipe.sync.SyncAccountFactory;
import com.ralsadex.recipe.ui.activities.base.BaseActivity;
import com.ralsadex.recipe.ui.activities.upload.UploadDetailActivity;
import com.ralsadex.recipe.ui.activities.collection.CollectionActivity;
import com.ralsadex.recipe.ui.activities.information.InformationActivity;
import com.ralsadex.recipe.ui.activities.setting.AppSettingActivity;
import com.ralsadex.recipe.ui.activities.user.CropImageUIActivity;
import com.ralsadex.recipe.ui.activities.user.UserCenterActivity;
import com.ralsadex.recipe.ui.activities.user.UserDraftsActivity;
import com.ralsadex.recipe.ui.activities.user.UserFansActivity;
import com.ralsadex.recipe.ui.activities.user.UserFocusActivity;
import com.ralsadex.recipe.ui.activities.user.UserPicUtils;
import com.ralsadex.recipe.ui.activities.user.UserWorksActivity;
import com.ralsadex.recipe.ui.activities.userinfomation.UserInformationActivity;
import com.ralsadex.recipe.ui.fragments.base.BaseFragment;
import com.ralsadex.recipe.ui.widgets.AsyncImageView;
import com.ralsadex.recipe.ui.widgets.CustomProgressDialog;
import com.ralsadex.recipe.ui.widgets.MTextView;
import com.ralsadex.recipe.utils.UIHelper;
import com.ralsadex.update.base.UpdateManager;

import java.io.File;

public class MyFragment extends BaseFragment implements View.OnClickListener {

    /** 信息中心 */
    private RelativeLayout infoCenterBtn;
    /** 我的收藏 */
    private RelativeLayout myCollectBtn;
    /** 我的主页 */
    private RelativeLayout myUserInfoBtn;
    /** 我的关注 */
    private RelativeLayout myAttentionBtn;
    /** 我的粉丝 */
    private RelativeLayout myFansBtn;
    /** 作品草稿 */
    private RelativeLayout driftBtn;
    /** 我的作品 */
    private RelativeLayout myWorkBtn;
    /** 版本更新 */
    private RelativeLayout updateBtn;
    /** 应用设置 */
    private RelativeLayout settingBtn;
    /** 登录有效区域 */
    private RelativeLayout loginValidBtn;
    /** 上传用户头像 */
    private Button uplaodBtn;
    /** 头像 */
    private AsyncImageView headImageBtn;

    /**
     * Header for a logged-in user; initUserInfo makes it clickable only while logged in.
     */
    private RelativeLayout loginLinear;
    /**
     * Block shown only while logged out, holding the login button.
     */
    private LinearLayout unloginLinear;
    /** 登录 */
    private Button loginBtn;
    /**
     * Display name, cleared to an empty string on logout.
     */
    private TextView userNameTv;
    /** 相关类 */
    private AccountManager mAccountManager;
    /** 关注 */
    private TextView attentionNumbers;
    /** 粉丝 */
    private TextView fansNumber;
    /** 消息提醒 */
    private TextView infoWarn;
    /** 个性签名View */
    private MTextView signatureTxt;
    /** 两个数字 layout */
    private LinearLayout userInfoLLayout;
    /** 消息管理类 */
    private MessagesManager mMessagesManager;
    /** 过度框 */
    private CustomProgressDialog mCustomProgressDialog;
    /** 最新版本 */
    private Button newVersion;
    /** 当前版本 */
    private TextView currentVersion;
    /**
     * File Uri string of the cropped avatar, set before the upload starts and read by the success
     * callback to show and store the new image.
     */
    private String headUri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void findViewByIds(View v) {
        super.findViewByIds(v);
        /** 信息中心 */
        infoCenterBtn = (RelativeLayout) v.findViewById(R.id.information_center_rl);
        /** 登录有效区域 */
        loginValidBtn = (RelativeLayout) v.findViewById(R.id.login_valid_frame);
        /** 我的收藏 */
        myCollectBtn = (RelativeLayout) v.findViewById(R.id.my_collection_rl);
        /** 我的主页 */
        myUserInfoBtn = (RelativeLayout) v.findViewById(R.id.my_userinfo_rl);
        /** 我的关注 */
        myAttentionBtn = (RelativeLayout) v.findViewById(R.id.my_attention_rl);
        /** 我的粉丝 */
        myFansBtn = (RelativeLayout) v.findViewById(R.id.my_fans_rl);
        /** 作品草稿 */
        driftBtn = (RelativeLayout) v.findViewById(R.id.drift_rl);
        /** 我的作品 */
        myWorkBtn = (RelativeLayout) v.findViewById(R.id.my_works_rl);
        /** 版本更新 */
        updateBtn = (RelativeLayout) v.findViewById(R.id.version_update_rl);
        /** 应用设置 */
        settingBtn = (RelativeLayout) v.findViewById(R.id.setting_rl);
        /** 上传用户头像 */
        uplaodBtn = (Button) v.findViewById(R.id.uplaod_detail_btn);
        /** 头像 */
        headImageBtn = (AsyncImageView) v.findViewById(R.id.head_img_view);
        loginLinear = (RelativeLayout) v.findViewById(R.id.user_layout);
        unloginLinear = (LinearLayout) v.findViewById(R.id.user_layout_unlogin);
        loginBtn = (Button) v.findViewById(R.id.usercenter_login_btn);
        userNameTv = (TextView) v.findViewById(R.id.user_name);
        attentionNumbers = (TextView) v.findViewById(R.id.myfragment_tv_attention_numbers);
        fansNumber = (TextView) v.findViewById(R.id.myfragment_tv_fan_numbers);
        infoWarn = (TextView) v.findViewById(R.id.ic_warn);
        signatureTxt = (MTextView) v.findViewById(R.id.signature_txt);
        userInfoLLayout = (LinearLayout) v.findViewById(R.id.myfragment_llayout_user_info);
        newVersion = (Button) v.findViewById(R.id.new_version);
        currentVersion = (TextView) v.findViewById(R.id.current_version);
        // The subscription sits here rather than in initViews, because the subscriber itself calls
        // initViews again on UPDATE_UI, LOGOUT_SUCCESS and LOGIN_SUCCESS; it pairs with the
        // unsubscribe in onDestroy.
        NotificationCenter.defaultCenter().subscriber(MyUpdateEvent.class, mSubscriber);
    }

    @Override
    protected void initViews() {
        super.initViews();
        /** 信息中心 */
        infoCenterBtn.setOnClickListener(this);
        /** 我的收藏 */
        myCollectBtn.setOnClickListener(this);
        /** 我的主页 */
        myUserInfoBtn.setOnClickListener(this);
        /** 我的关注 */
        myAttentionBtn.setOnClickListener(this);
        /** 我的粉丝 */
        myFansBtn.setOnClickListener(this);
        /** 作品草稿 */
        driftBtn.setOnClickListener(this);
        /** 我的作品 */
        myWorkBtn.setOnClickListener(this);
        /** 版本更新 */
        updateBtn.setOnClickListener(this);
        /** 应用设置 */
        settingBtn.setOnClickListener(this);
        /** 上传用户头像 */
        uplaodBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        headImageBtn.setOnClickListener(this);
        // The managers are fetched here, so initUserInfo, the badge code below and updateMessage
        // from events all depend on initViews having run first.
        mAccountManager = AccountManager.getInstance();
        mMessagesManager = MessagesManager.getInstance();
        initUserInfo();
        // The badge count is capped for display: 150 new messages shows "99+", 7 shows "7", and 0
        // hides the badge; updateMessage applies the same rule.
        if (mMessagesManager.getNewMessage() > 0) {
            infoWarn.setVisibility(View.VISIBLE);
            infoWarn.setText(mMessagesManager.getNewMessage() > 99 ? "99+" : String
                    .valueOf(mMessagesManager.getNewMessage()));
        } else {
            infoWarn.setVisibility(View.GONE);
        }
    }

    /**
     * Switches the header between its logged-in and logged-out states from AccountManager, and is
     * re-run whenever initViews is called again by an event.
     */
    private void initUserInfo() {
        if (mAccountManager.isLogin()) {
            unloginLinear.setVisibility(View.GONE);
            loginValidBtn.setVisibility(View.VISIBLE);
            loginLinear.setBackgroundResource(R.drawable.setting_item_selector);
            // Only while logged in does tapping the header open UserCenterActivity; the else
            // branch removes the listener and the selector background.
            loginLinear.setOnClickListener(this);
            Uri uri = Uri.parse(mAccountManager.getImage());
            headImageBtn.displayImage(uri.toString());
            userNameTv.setText(mAccountManager.getDisplayName());
            signatureTxt.setVisibility(View.GONE);
            userInfoLLayout.setVisibility(View.VISIBLE);
            // The empty-string concatenation turns the counts into text; passing a bare int to
            // setText would be read as a string resource id.
            attentionNumbers.setText(mAccountManager.getAttention() + "");
            fansNumber.setText(mAccountManager.getFans() + "");

        } else {
            unloginLinear.setVisibility(View.VISIBLE);
            loginValidBtn.setVisibility(View.GONE);
            loginLinear.setBackgroundResource(R.color.transparent);
            loginLinear.setOnClickListener(null);
            // Logged-out users see the bundled default avatar in place of a remote image.
            headImageBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_moren));
            signatureTxt.setText(R.string.text_user_center);
            userInfoLLayout.setVisibility(View.GONE);
            userNameTv.setText("");
        }
    }

    /**
     * Redraws the unread badge from MessagesManager, triggered by MESSAGE_COME and MESSAGE_LEAVE
     * events.
     */
    private void updateMessage() {
        if (mMessagesManager.getNewMessage() > 0) {
            infoWarn.setVisibility(View.VISIBLE);
            infoWarn.setText(mMessagesManager.getNewMessage() > 99 ? "99+" : String
                    .valueOf(mMessagesManager.getNewMessage()));
        } else {
            infoWarn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This only asks for a check; the badge itself is redrawn by updateMessage when a message
        // event arrives.
        mMessagesManager.checkNewMessage();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.my_fragment;
    }

    @Override
    public void onClick(View v) {
        // A second tap in quick succession is dropped, so one gesture cannot open a screen twice.
        if (UIHelper.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.user_layout:
                startActivity(UserCenterActivity.class);
                break;
            // The avatar picker is offered only to logged-in users; a tap while logged out does
            // nothing.
            case R.id.head_img_view:/**头像点击事件*/
                if (AccountManager.getInstance().isLogin()) {// 已登录状态下
                    new UserPicUtils(this).showFetchIconWays(v);
                }
                break;
            case R.id.usercenter_login_btn:
                ((BaseActivity) getActivity()).accontSDKLogin(null);
                break;
            case R.id.information_center_rl:
                // The information center needs a login; without one the login flow starts and
                // nothing is opened.
                boolean islogin = AccountManager.getInstance().isLogin();
                if (!islogin) {
                    ((BaseActivity) getActivity()).accontSDKLogin(null);
                    break;
                }
                // The stored new-message count is reset to 0 before the information screen opens.
                AppConfig.getAppConfig(getActivity()).setNewMessage(0);
                startActivity(InformationActivity.class);
                break;
            // The remaining entries open their screens directly, without a login check here.
            case R.id.my_userinfo_rl:
                startActivity(UserInformationActivity.class);
                break;
            case R.id.my_attention_rl:
                startActivity(UserFocusActivity.class);
                break;
            case R.id.my_fans_rl:
                startActivity(UserFansActivity.class);
                break;
            case R.id.my_collection_rl:
                startActivity(CollectionActivity.class);
                break;
            case R.id.my_works_rl:
                startActivity(UserWorksActivity.class);
                break;
            case R.id.drift_rl:
                startActivity(UserDraftsActivity.class);
                break;
            case R.id.uplaod_detail_btn:
                startActivity(UploadDetailActivity.class);
                break;
            case R.id.version_update_rl:
                if (!NetworkHelper.sharedHelper().isNetworkAvailable()) {
                    showTip(getString(R.string.net_unavailable));
                    // With no network only a tip is shown and the upgrade request is skipped.
                    return;
                }
                UpdateManager.getInstance(getActivity()).startUpgrade(getActivity(), UpdateManager.ACTION_MANUAL);
                break;
            case R.id.setting_rl:
                startActivity(AppSettingActivity.class);
                break;
        }
    }

    /**
     * Helper that builds an explicit Intent for the given activity class; it overloads the
     * framework's startActivity(Intent), which it calls.
     */
    private void startActivity(Class<?> clz) {
        Intent intent = new Intent(getActivity(), clz);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped before the switch, and super is not called for
        // them.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case UserPicUtils.REQ_CODE_CAMERA:/** 拍摄的照片 */
                // The camera writes to the UserPicUtils temp file, so the Uri comes from that
                // file, not from the result Intent.
                Uri uri = Uri.fromFile(UserPicUtils.getTempFile());
                System.out.println(uri.toString());
                CropImageUIActivity.launchFrom(MyFragment.this, uri);
                break;
            case UserPicUtils.REQ_CODE_PIC:/** 相册中的照片 */
                // A gallery pick carries its Uri in the result Intent; with no Intent there is
                // nothing to crop.
                if (data == null) {
                    return;
                }
                Uri uri1 = data.getData();
                System.out.println(uri1.toString());
                CropImageUIActivity.launchFrom(MyFragment.this, uri1);
                break;
            case UserPicUtils.REQUEST_CODE_CROP_IMAGE:/** 裁剪后的照片 */
                Bundle extras = data.getExtras();
                // The crop screen returns the saved path in the "imagePath" extra; if it is
                // missing or empty a toast is shown and the method returns before super.
                if (extras != null && !TextUtils.isEmpty(extras.getString("imagePath"))) {
                    startProgressDialog();
                    File file = new File(extras.getString("imagePath"));
                    // headUri is set before the upload so the callback can show and store it, and
                    // the loader's cache entry for that Uri is removed so the old picture at the
                    // same path is not reused.
                    headUri = Uri.fromFile(file).toString();
                    ImageLoader.getInstance().removeCacheByUri(headUri);
                    submitHeadIcon(file);
                } else {
                    Toast.makeText(getActivity(), R.string.photo_save_fail, Toast.LENGTH_LONG).show();
                    return;
                }
                break;
        }
        // Reached only for handled cases that did not return early, or for request codes not
        // listed above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** 上传到服务器 */
    private void submitHeadIcon(File file) {
        // Sends the cropped file; the outcome arrives in callback, which closes the dialog opened
        // by startProgressDialog.
        UploadHeadProtocol mUploadHeadProtocol = new UploadHeadProtocol(file, callback);
        mUploadHeadProtocol.send();
    }

    /** 显示过度框 */
    private void startProgressDialog() {
        // The dialog is created lazily and reused until stopProgressDialog dismisses it and clears
        // the field.
        if (mCustomProgressDialog == null) {
            mCustomProgressDialog = new CustomProgressDialog(getActivity());
        }
        mCustomProgressDialog.setMessage(getString(R.string.tips_upload_head_ing));
        mCustomProgressDialog.setKeyCancelListener(new CustomProgressDialog.OnKeyCancelListener() {

            @Override
            public void onKeyCancelListener() {

            }
        });
        mCustomProgressDialog.show();
    }

    /** 取消过度框 */
    private void stopProgressDialog() {
        // The null check and the clearing below make a repeated stop call do nothing.
        if (mCustomProgressDialog != null) {
            mCustomProgressDialog.dismiss();
            mCustomProgressDialog = null;
        }
    }

    /**
     * On success it shows headUri and writes it to AccountManager, so a later initUserInfo shows
     * the new avatar; on failure it only closes the dialog and shows a tip; cancellation does
     * nothing.
     */
    IProviderCallback<String> callback = new IProviderCallback<String>() {

        @Override
        public void onSuccess(String entity) {
            stopProgressDialog();
            headImageBtn.displayImage(headUri);
            AccountManager.getInstance().setImage(headUri);
            showTip(R.string.tips_upload_head_success);
        }

        @Override
        public void onFailed(int statusCode, String message, Object obj) {
            stopProgressDialog();
            showTip(R.string.tips_upload_head_fail);
        }

        @Override
        public void onCancel() {

        }

    };

    /**
     * Receives MyUpdateEvent notifications and ignores null events: UI, login and logout events
     * re-run initViews, version events go to updateVersion, message events to updateMessage, and
     * unlisted types do nothing.
     */
    private Subscriber<MyUpdateEvent> mSubscriber = new Subscriber<MyUpdateEvent>() {

        @Override
        public void onEvent(MyUpdateEvent event) {
            if (event == null) {
                return;
            }
            switch (event.updateType) {
                case MyUpdateEvent.UPDATE_UI:
                case MyUpdateEvent.LOGOUT_SUCCESS:
                    /** 刷新界面 */
                    initViews();
                    break;
                case MyUpdateEvent.UPDATE_HAS_NEW_VERSION:
                case MyUpdateEvent.UPDATE_NO_NEW_VERSION:
                    /** 版本信息 */
                    updateVersion(event.updateType);
                    break;
                case MyUpdateEvent.LOGIN_SUCCESS:
                    /** 刷新界面并同步 */
                    initViews();
                    // After a login the page is refreshed first, then all synced account data is
                    // updated.
                    SyncAccountFactory.generatorSyncAccount().updateAll();
                    break;
                case MyUpdateEvent.MESSAGE_COME:
                    // 新消息数
                    updateMessage();
                    break;
                case MyUpdateEvent.MESSAGE_LEAVE:
                    // 新消息数
                    updateMessage();
                    break;
            }
        }
    };

    /**
     * A new version shows the newVersion button and hides the label; any other type shows the
     * label as the current-version text followed by the installed version name.
     */
    private void updateVersion(int type) {
        if (type == MyUpdateEvent.UPDATE_HAS_NEW_VERSION) {
            newVersion.setVisibility(View.VISIBLE);
            currentVersion.setVisibility(View.GONE);
        } else {
            newVersion.setVisibility(View.GONE);
            currentVersion.setVisibility(View.VISIBLE);
            currentVersion.setText(getString(R.string.text_current_version) + AndroidUtil.getVersionName(getActivity()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the subscription made in findViewByIds.
        NotificationCenter.defaultCenter().unsubscribe(MyUpdateEvent.class, mSubscriber);
    }
}
