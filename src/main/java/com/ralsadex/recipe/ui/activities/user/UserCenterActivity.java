/*
 * Shows the logged-in user's profile screen: avatar, editable nickname and signature, fan, follow
 * and draft counts, and a two-page pager of collections and works. A new avatar comes through a
 * chain of activity results: a gallery or camera pick is sent to a crop screen, and the cropped
 * file is uploaded, then displayed and stored in AccountManager. Nickname and signature edits are
 * compared with the values read at start and pushed to the server by checkChange. That runs on a
 * touch of the content area, on the title back button and on the Back key. The pager height is
 * kept per tab: heights arrive as ViewPagerEvent notifications and are reapplied whenever the tab
 * changes.
 */
package com.ralsadex.recipe.ui.activities.user;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.ui.widgets.indicators.ArrowlinePageIndicator;
import com.ralsadex.base.ui.widgets.indicators.PageIndicator;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.common.imageloader.core.ImageLoader;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.Subscriber;
import com.ralsadex.framework.util.DeviceManager;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.entity.AccountEntity;
import com.ralsadex.recipe.entity.DraftEntity;
import com.ralsadex.recipe.manager.AccountManager;
import com.ralsadex.recipe.protocol.GetAccountInfoProtocol;
import com.ralsadex.recipe.protocol.UploadHeadProtocol;
import com.ralsadex.recipe.ui.activities.base.TitleBaseActivity;
import com.ralsadex.recipe.ui.adapters.PagerAdapter;
import com.ralsadex.recipe.ui.fragments.CollectionFragment;
import com.ralsadex.recipe.ui.fragments.MyWorksFragment;
import com.ralsadex.recipe.ui.widgets.AsyncImageView;
import com.ralsadex.recipe.ui.widgets.ColorTextView;
import com.ralsadex.recipe.ui.widgets.CustomProgressDialog;
import com.ralsadex.recipe.ui.widgets.CustomProgressDialog.OnKeyCancelListener;
import com.ralsadex.recipe.ui.widgets.OnAnimScrollClickListener;
import com.ralsadex.recipe.ui.widgets.TScrollView;
import com.ralsadex.recipe.ui.widgets.popupwindow.BaseBottomPopupWindow;
import com.ralsadex.recipe.ui.widgets.popupwindow.YesOrNoPopupWindow;
import com.ralsadex.recipe.utils.UIHelper;

import java.io.File;
import java.util.List;

/**
 * 用户中心
 */

public class UserCenterActivity extends TitleBaseActivity implements OnClickListener {
    private TScrollView mScrollview;// 滚动view容器
    private LinearLayout ucLinearLayout;// 滚动内容条
    private AsyncImageView mHeadImage;// 头像图片
    private PageIndicator mPageIndicator; // 标签样式
    private ViewPager mViewPager;
    private PagerAdapter mAdapter; // viewPager适配
    private ColorTextView mTab1, mTab2;// 标签
    private TextView mSignatureEdit;// 个性签名
    private EditText mDisplayNameTv;// 昵称
    private TextView mFansNumTv;// 粉丝数
    private TextView mAttentionNumTv;// 关注数
    private TextView mDraftNumTv;// 草稿数
    /**
     * Height last reported by a ViewPagerEvent of type 0. It stays 0 until such an event arrives.
     * mMyWorksHeight does the same for other event types.
     */
    private int mCollectHeight;// 我的收藏列表高度
    private int mMyWorksHeight;// 我的作品列表高度
    private CustomProgressDialog mCustomProgressDialog; // 进度条弹框
    private AccountManager mAccountManager;
    /**
     * Set in onActivityResult before the upload starts, so the upload callback can display and
     * store the same URI once the server accepts it.
     */
    private String headUri;// 头像
    /**
     * Baselines read once in initData. checkChange submits only when a trimmed field differs from
     * them.
     */
    private String oldSign;// 旧签名
    private String oldNick;// 旧昵称
    Handler mHandler = new Handler();

    /**
     * 设置头像点击监听
     */
    OnAnimScrollClickListener mAnimListener = new OnAnimScrollClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.user_center_headicon:
                // The chosen image comes back through onActivityResult as REQ_CODE_CAMERA or
                // REQ_CODE_PIC.
                new UserPicUtils(UserCenterActivity.this).showFetchIconWays(view);
                break;
            default:
                break;
            }
        }

        // Hands the listener the scroll container that holds the head image.
        @Override
        public ViewGroup getParentScrollView() {
            return mScrollview;
        }
    };
    /**
     * 上传头像结果监听
     */
    IProviderCallback<String> callback = new IProviderCallback<String>() {

        @Override
        public void onSuccess(String data) {
            stopProgressDialog();
            mHeadImage.displayImage(headUri);
            AccountManager.getInstance().setImage(headUri);
            showTip(R.string.tips_upload_head_success);
        }

        @Override
        public void onFailed(int errorCode, String errorMessage, Object extra) {
            stopProgressDialog();
            showTip(R.string.tips_upload_head_fail);
        }

        @Override
        public void onCancel() {
           
        }
    };

    @Override
    protected void onContentCreate(Bundle savedInstanceState, View rootView) {
        mScrollview = ((TScrollView) findViewById(R.id.user_center_scrollview));
        ucLinearLayout = ((LinearLayout) findViewById(R.id.user_center_linearlayout));
        mHeadImage = ((AsyncImageView) rootView.findViewById(R.id.user_center_headicon));
        mPageIndicator = (PageIndicator) rootView.findViewById(R.id.user_center_Indicator);
        mViewPager = (ViewPager) rootView.findViewById(R.id.user_center_viewpager);
        mTab1 = (ColorTextView) rootView.findViewById(R.id.user_center_tab1);
        mTab2 = (ColorTextView) rootView.findViewById(R.id.user_center_tab2);
        mSignatureEdit = (TextView) rootView.findViewById(R.id.user_center_signature_edt);
        mDisplayNameTv = (EditText) rootView.findViewById(R.id.user_center_name);
        mFansNumTv = (TextView) rootView.findViewById(R.id.user_center_fansnum);
        mAttentionNumTv = (TextView) rootView.findViewById(R.id.user_center_focusnum);
        mDraftNumTv = (TextView) rootView.findViewById(R.id.user_center_draftnum);

        mAdapter = new PagerAdapter(getSupportFragmentManager());
        mAdapter.addFragment(new CollectionFragment());// 添加我的收藏
        mAdapter.addFragment(new MyWorksFragment());// 添加我的作品
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(0);
        mPageIndicator.setViewPager(mViewPager);
        mPageIndicator.setOnPageChangeListener(new MyOnPageChangeListener());
        // 设置pager样式
        ((ArrowlinePageIndicator) mPageIndicator).setFades(false);
        ((ArrowlinePageIndicator) mPageIndicator).setSelectedColor(ColorTextView.COLOR_FOCUS);

        mAnimListener.addListener(mHeadImage);
        rootView.findViewById(R.id.user_center_layout_focus).setOnClickListener(this);
        rootView.findViewById(R.id.user_center_layout_fans).setOnClickListener(this);
        rootView.findViewById(R.id.user_center_layout_draft).setOnClickListener(this);
        mTab1.setOnClickListener(this);
        mTab2.setOnClickListener(this);
        // Touching the content area takes focus off the editors, saves changed text and hides the
        // keyboard. It returns false so the touch still reaches the views below.
        ucLinearLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                initEdit();
                checkChange();
                UIHelper.hideKeyboard(UserCenterActivity.this);
                return false;
            }
        });
        // mAccountManager must be set before initEdit and initData run, because initData reads it
        // directly.
        mAccountManager = AccountManager.getInstance();
        initEdit();
        initData();
    }

    /**
     * 初始化图片数据
     */
    private void initData() {
        // The avatar is loaded only when the account has an image. Otherwise the view keeps
        // whatever the layout gives it.
        if (mAccountManager.getImage() != null) {
            String uri = Uri.parse(mAccountManager.getImage()).toString();
            mHeadImage.displayImage(uri);
        }
        oldSign = mAccountManager.getSignature();
        oldNick = mAccountManager.getNickName();
        if (!TextUtils.isEmpty(oldSign)) {
            mSignatureEdit.setText(oldSign);
        }
        // The pager starts at the empty-list height. The real list heights replace it once the
        // fragments report them through ViewPagerEvent.
        mViewPager.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceManager.dip2px(this,
                getResources().getDimension(R.dimen.myworks_viewpage_empty_height))));
        // The subscription lives until onDestroy removes it.
        NotificationCenter.defaultCenter().subscriber(ViewPagerEvent.class, mSubscriber);
        // updateAccount fills the fields at once from local data. updateTitle then asks the server
        // for fresher counts.
        updateAccount();
        updateTitle();
    }

    /**
     * 初始化焦点
     */
    private void initEdit() {
        // Making the container focusable and requesting focus pulls focus off the nickname
        // EditText. That way no editor holds focus, and the initial and touch-driven states match.
        ucLinearLayout.setFocusable(true);
        ucLinearLayout.setFocusableInTouchMode(true);
        ucLinearLayout.requestFocus();
    }

    /**
     * 初始化用户信息
     * 
     */
    private void updateAccount() {
        mDisplayNameTv.setText(mAccountManager.getDisplayName());
        mFansNumTv.setText(StringUtils.toString(mAccountManager.getFans()));
        mAttentionNumTv.setText(StringUtils.toString(mAccountManager.getAttention()));
        // The draft count comes from the local draft index, not the server. A null list leaves the
        // text as it was.
        List<DraftEntity> draftEntities = new UserDraftDbHelper().findAll();
        if (draftEntities != null)
            mDraftNumTv.setText(StringUtils.toString(draftEntities.size()));
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_user_center;
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleText(R.string.text_user_center);// 设置标题
        setTitleIcon(R.drawable.btn_back_selector);// 返回键
        enableBack(true, new OnClickListener() {
            @Override
            public void onClick(View v) {
                checkChange();
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Repeated taps within the fast-double-click window are dropped, so one tap opens at most
        // one screen.
        if (UIHelper.isFastDoubleClick())
            return;
        switch (v.getId()) {
        case R.id.user_center_layout_focus:// 关注
            startActivity(new Intent(this, UserFocusActivity.class));
            break;
        case R.id.user_center_layout_fans:// 粉丝
            startActivity(new Intent(this, UserFansActivity.class));
            break;
        case R.id.user_center_layout_draft:// 草稿箱

            startActivity(new Intent(this, UserDraftsActivity.class));
            break;
        case R.id.user_center_tab1:// 标签1
            mViewPager.setCurrentItem(0);// 我的收藏
            // A tab tap switches the page and applies that tab's last reported height straight
            // away. onPageSelected then applies the same height again.
            mViewPager.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mCollectHeight));
            break;
        case R.id.user_center_tab2:// 标签2
            mViewPager.setCurrentItem(1);// 我的作品
            mViewPager.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mMyWorksHeight));
            break;
        case R.id.button_login_off:// 退出登录
            // No confirmation window is shown while the activity is already finishing.
            if (!isFinishing()) {
                YesOrNoPopupWindow dialog = new YesOrNoPopupWindow(UserCenterActivity.this,
                        new BaseBottomPopupWindow.OnBottomWindowClickListener() {

                            @Override
                            public void onClick(int resId, Object... params) {
                                // Only the confirm button logs out and closes the screen. Any
                                // other button just dismisses the window.
                                switch (resId) {
                                case R.id.btn_sure:
                                    AccountManager.getInstance().loginOff(UserCenterActivity.this);
                                    UserCenterActivity.this.finish();
                                    break;

                                default:
                                    break;
                                }
                            }
                        });
                dialog.setTitleText(getResources().getText(R.string.login_off).toString());
                dialog.setContentText(getResources().getText(R.string.text_sure_loginoff).toString());
                dialog.showAsDropDown(v);

            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counts are fetched again from the server each time the screen returns to the front.
        updateTitle();
    }

    /**
     * 更新ViewPager高度事件监听
     */
    private Subscriber<ViewPagerEvent> mSubscriber = new Subscriber<ViewPagerEvent>() {

        @Override
        public void onEvent(ViewPagerEvent event) {
            // Type 0 carries the collection list height and any other type the works list height.
            // The height is always stored but applied only when that tab is showing. For example,
            // a type 0 event with height 800 while tab 1 is current only sets mCollectHeight to
            // 800. The pager resizes later, when tab 0 is selected.
            if (event != null) {
                int currectTabId = mViewPager.getCurrentItem();
                if (event.type == 0) {
                    mCollectHeight = event.height;
                    if (currectTabId == 0) {
                        mViewPager.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                mCollectHeight));
                    }
                } else {
                    mMyWorksHeight = event.height;
                    if (currectTabId == 1) {
                        mViewPager.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                mMyWorksHeight));
                    }
                }
            }
        }
    };

    /**
     * 检查签名是否改变
     */
    public void checkChange() {
        // Both fields are trimmed before comparing, so added spaces alone do not count as a
        // change. With oldSign "hi", a signature of "hi  " compares equal.
        String newSign = mSignatureEdit.getText().toString().trim();
        String newNick = mDisplayNameTv.getText().toString().trim();
        // If either baseline is null nothing is saved. If either field differs, both values are
        // set and submitted together.
        if (oldSign != null && oldNick != null) {
            if (!oldSign.equals(newSign) || !oldNick.equals(newNick)) {
                AccountManager.getInstance().setSignature(newSign);// 保存签名
                AccountManager.getInstance().setNick(newNick);// 保存昵称
                AccountManager.getInstance().submitChange();//同步到服务器
            }
        }
    }

    /**
     * 页面切换监听器，按当前页调整ViewPager高度
     */
    class MyOnPageChangeListener implements OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Swiping to a page applies the stored height of that page's list. Positions other
            // than 0 and 1 leave the height unchanged.
            switch (position) {
            case 0:
                mViewPager.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mCollectHeight));
                break;
            case 1:
                mViewPager.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mMyWorksHeight));
                break;

            default:
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results of any request are ignored, including the call to super.
        if (resultCode != Activity.RESULT_OK)
            return;
        Uri uri;
        switch (requestCode) {
        // The gallery result takes the picked image's URI from the result intent. The camera
        // result reads the temp file from UserPicUtils and does not use data.
        case UserPicUtils.REQ_CODE_PIC: // 选择的图片剪切
            // A gallery result without an intent cannot supply a URI, so it is dropped.
            if (data == null)
                return;
            uri = data.getData();
            System.out.println(uri.toString());
            CropImageUIActivity.launchFrom(this, uri);
            break;
        case UserPicUtils.REQ_CODE_CAMERA:
            // The camera writes to UserPicUtils' temp file, so the result intent is not read here.
            uri = Uri.fromFile(UserPicUtils.getTempFile());
            System.out.println(uri.toString());
            CropImageUIActivity.launchFrom(this, uri);
            break;
        case UserPicUtils.REQUEST_CODE_CROP_IMAGE: // 取得裁剪后的图片，提交服务器
            Bundle bundle = data.getExtras();
            // The crop screen returns the saved file path in the "imagePath" extra. A missing or
            // empty path shows a save-failure toast instead of uploading.
            if (bundle != null && !TextUtils.isEmpty(bundle.getString("imagePath"))) {
                startProgressDialog();//开始进度条
                File f = new File(bundle.getString("imagePath"));
                headUri = Uri.fromFile(f).toString();//获取图片地址
                // Any cached image for this URI is removed, so displaying headUri after the upload
                // loads the new file rather than an older image cached under the same URI.
                ImageLoader.getInstance().removeCacheByUri(headUri);//清空缓存
                submitHeadIcon(f);
            } else {
                Toast.makeText(UserCenterActivity.this, R.string.photo_save_fail, 2000).show();
                return;
            }
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 提交头像文件
     * 
     * @param file
     */
    private void submitHeadIcon(File file) {
        UploadHeadProtocol uploadHeadProtocol = new UploadHeadProtocol(file, callback);
        uploadHeadProtocol.send();
    }

    @Override
    protected void onDestroy() {
        FoodCourtInfoListFragment.setCreateListener(null);
        // This matches the subscription made in initData, so later ViewPagerEvents no longer reach
        // this activity's views.
        NotificationCenter.defaultCenter().unsubscribe(ViewPagerEvent.class, mSubscriber);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back saves pending edits before finishing. Other key codes are passed on to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Pending edits are submitted before the screen closes. Returning true keeps the
            // default back handling from running as well.
            checkChange();//先保存
            finish();
            return true;// 事件到此处理
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 用进度条显示网络加载进度
     */
    private void startProgressDialog() {
        // An existing dialog is reused, with its message and listener set again. The empty cancel
        // listener means a key cancel only closes the dialog; the upload keeps running.
        if (mCustomProgressDialog == null) {
            mCustomProgressDialog = new CustomProgressDialog(this);
        }
        mCustomProgressDialog.setMessage(getString(R.string.tips_upload_head_ing));
        mCustomProgressDialog.setKeyCancelListener(new OnKeyCancelListener() {
            public void onKeyCancelListener() {
            }
        });
        mCustomProgressDialog.show();
    }

    private void stopProgressDialog() {
        if (mCustomProgressDialog != null) {
            mCustomProgressDialog.dismiss();
            // The field is cleared so the next upload builds a new dialog.
            mCustomProgressDialog = null;
        }
    }
    /**
     * 刷新信息
     * @param account
     */
    private void updateTitle(AccountEntity account) {
        // Only the counts are refreshed. Name, signature and avatar keep what initData and
        // updateAccount set.
        if(account!=null){
            mFansNumTv.setText(StringUtils.toString(account.fans));
            mAttentionNumTv.setText(StringUtils.toString(account.attention));
            List<DraftEntity> draftEntities = new UserDraftDbHelper().findAll();
            if(draftEntities!=null)
                mDraftNumTv.setText(StringUtils.toString(draftEntities.size()));
        }

    }

    /**
     * 更新title
     */
    private void updateTitle() {
        // The server is asked only when someone is logged in. Failure and cancel do nothing, so
        // the locally loaded values stay on screen.
        if (mAccountManager.isLogin()) {
            GetAccountInfoProtocol protocol = new GetAccountInfoProtocol(new IProviderCallback<AccountEntity>() {
                @Override
                public void onSuccess(AccountEntity data) {
                    if (data != null) {
                        updateTitle(data);
                    }
                }

                @Override
                public void onFailed(int errorCode, String errorMessage, Object extra) {
                }

                @Override
                public void onCancel() {

                }
            });
            protocol.send();
        }
    }
}
