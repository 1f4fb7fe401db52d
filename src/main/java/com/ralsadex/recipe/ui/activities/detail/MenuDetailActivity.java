/*
 * Shows one recipe's detail screen. It loads the recipe named by the "detailId" intent extra
 * through MenuDetailProtocol, and the callback stores the returned MenuDetailItem and fills in the
 * banner, ingredients, steps, like avatars and comments. The bottom shortcut bar (like, collect,
 * share, comment) flips local flags and edits the loaded item's like and comment lists in place.
 * It redraws at once and then submits the matching protocol through AsynTaskManager, so the screen
 * changes before any server answer. Share and comment popups report back through onClick(int,
 * Object...), which routes to WeChat timeline sharing, Weibo sharing or comment publishing.
 */
package com.ralsadex.recipe.ui.activities.detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.ui.image.browser.ImageBrowserActivity;
import com.ralsadex.base.utils.Constants;
import com.ralsadex.base.utils.DateUtils;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.common.imageloader.core.ImageLoader;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.util.DeviceManager;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.asynprotocol.AsynTaskManager;
import com.ralsadex.recipe.db.provider.CollectionProvider;
import com.ralsadex.recipe.db.provider.ShopingListProvider;
import com.ralsadex.recipe.entity.BaseResponse;
import com.ralsadex.recipe.entity.Collection;
import com.ralsadex.recipe.entity.CommentEntity;
import com.ralsadex.recipe.entity.MenuDetailComDataEntity;
import com.ralsadex.recipe.entity.MenuDetailFoodsItem;
import com.ralsadex.recipe.entity.MenuDetailItem;
import com.ralsadex.recipe.entity.MenuDetailLikeDataEntity;
import com.ralsadex.recipe.entity.MenuDetailStepItem;
import com.ralsadex.recipe.manager.AccountManager;
import com.ralsadex.recipe.protocol.AddShopingProtocol;
import com.ralsadex.recipe.protocol.CollectionProtocol;
import com.ralsadex.recipe.protocol.CommentProtocol;
import com.ralsadex.recipe.protocol.DeleteCommentProtocol;
import com.ralsadex.recipe.protocol.LikeProtocol;
import com.ralsadex.recipe.protocol.MenuDetailProtocol;
import com.ralsadex.recipe.ui.activities.base.BaseActivity;
import com.ralsadex.recipe.ui.activities.base.NetworkBaseActivity;
import com.ralsadex.recipe.ui.activities.comment.MoreCommentActivity;
import com.ralsadex.recipe.ui.activities.upload.PhotographActivity;
import com.ralsadex.recipe.ui.activities.user.UserHomePageActivity;
import com.ralsadex.recipe.ui.adapters.ZanAdapter;
import com.ralsadex.recipe.ui.widgets.AsyncImageView;
import com.ralsadex.recipe.ui.widgets.TGridView;
import com.ralsadex.recipe.ui.widgets.TScrollView;
import com.ralsadex.recipe.ui.widgets.popupwindow.BaseBottomPopupWindow;
import com.ralsadex.recipe.ui.widgets.popupwindow.CommentPopupWindow;
import com.ralsadex.recipe.ui.widgets.popupwindow.DeleteCommonWindow;
import com.ralsadex.recipe.ui.widgets.popupwindow.MenuPopupWindow;
import com.ralsadex.recipe.ui.widgets.popupwindow.SharePopupWindow;
import com.ralsadex.recipe.utils.UIHelper;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class MenuDetailActivity extends NetworkBaseActivity implements View.OnClickListener, TScrollView.OnScrollListener,
        BaseBottomPopupWindow.OnBottomWindowClickListener, IWeiboHandler.Response, View.OnLongClickListener {

    /**
     * Log tag passed to NLog in the thumbnail and Weibo code.
     */
    private String TAG = MenuDetailActivity.class.getSimpleName();

    private MenuDetailProtocol mMenuDetailProtocol;

    private AsynTaskManager mAsynTaskManager;

    private TScrollView mTScrollView;

    private ShopingListProvider shopingProvider;

    private AccountManager mAccountManager;

    private CollectionProtocol collectionProtocol;

    private CollectionProvider collectionProvider;

    private AddShopingProtocol addShopingProtocol;

    private SharePopupWindow mSharePopupWindow;

    private CommentPopupWindow mCommentPopupWindow;

    private MenuPopupWindow mPopupWindow;

    private MenuDetailItem mMenuDetailItem;

    private LinearLayout shortCutLayout;

    private LinearLayout ingredientsLayout;

    private LinearLayout stepsLayout;

    private LinearLayout connmentLayout;

    private ImageButton collectBtn;

    private ImageButton commentBtn;

    private RelativeLayout menuBtn;

    private TGridView zanGridView;

    private TextView tvNumOfPeople;

    private TextView tvComment;

    private TextView tvDescription;

    private TextView tvZanMore;

    private TextView tvTime;

    private AsyncImageView ivBanner;

    private ImageButton shareBtn;

    private ImageButton zanBtn;

    private Button showWorksBtn;

    private Button btnShoppingCar;

    private AsyncImageView ivHeader;
    
    private TextView publishAuthorTxt;
    
    private TextView publishTimeTxt;

    private IWXAPI wxApi;

    private RelativeLayout commentFrameLayout;

    private RelativeLayout praiseLayout;

    /**
     * Column count of the like-avatar grid; getGridViewHight divides by it to get the row count.
     */
    private static int NUM_COLUMNS = 6;

    private ZanAdapter mZanAdapter;

    private ImageLoader imageLoader;

    private DeleteCommonWindow mDeleteCommonWindow;

    private RelativeLayout emptyView;

    /**
     * True only when the comment popup was opened from a tapped comment row; doComment then fills
     * the reply fields from toAccount, toName and commentID.
     */
    private boolean isReplay;

    /**
     * Account the next comment is addressed to. The comment button sets it to the recipe author,
     * and a tapped comment row sets it to that comment's writer.
     */
    private String toAccount;

    private String toName;

    /**
     * Parent comment id of the next comment; 0 means a top-level comment, which updateComment
     * renders without the reply prefix.
     */
    private int commentID;

    private IWeiboShareAPI mWeiboShareAPI = null;

    /**
     * Recipe id from the launching intent; the detail request, like requests and comment requests
     * all use it as the correlation id.
     */
    private String id;

    /**
     * These three flags start from the server's int fields (nonzero means true) and are then
     * flipped locally by the shortcut buttons.
     */
    private boolean isLike = false;

    private boolean isCollect = false;

    private boolean isBought = false;

    /**
     * UUID of the most recent locally built comment; doComment sets it and submitComment sends it
     * so the request and the local row share one key.
     */
    private String localId;

    /**
     * Parallel lists of step image URLs and their step descriptions. A step image's view tag is
     * its index here, so the image browser can open at that image.
     */
    private List<String> imgs = new ArrayList<String>();

    private List<String> des = new ArrayList<String>();

    /**
     * Share fields copied from the loaded item in updateUI and read by the WeChat and Weibo share
     * builders.
     */
    private String shareUrl;

    private String sharePic;

    private String shareTitle;

    private String shareDescription;

    private String titleName;

    /**
     * A "more comments" row is appended once either the local list or the server total exceeds
     * this count.
     */
    private static final int MAX_COMMENT_NUM = 5;

    /**
     * Opens the profile of the user whose like avatar was tapped. The position is checked against
     * the like list, so taps past its end do nothing.
     */
    private AdapterView.OnItemClickListener gridViewItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            if (isVaildData() && (position < mMenuDetailItem.like.size())) {
                UIHelper.startUserHomeActivity(MenuDetailActivity.this, UserHomePageActivity.class,
                        UIHelper.getName(mMenuDetailItem.like.get(position).nickName, mMenuDetailItem.like.get(position).account),
                        mMenuDetailItem.like.get(position).account);
            }
        }
    };

    /**
     * Receives the detail request result and drives the whole first render.
     */
    IProviderCallback<MenuDetailItem> callback = new IProviderCallback<MenuDetailItem>() {

        @Override
        public void onSuccess(MenuDetailItem obj) {
            // A null result counts as "recipe not found": the empty view replaces both the scroll
            // content and the shortcut bar.
            if (obj == null) {
                emptyView.setVisibility(View.VISIBLE);
                mTScrollView.setVisibility(View.GONE);
                shortCutLayout.setVisibility(View.GONE);
                showContent();
            } else {
                mMenuDetailItem = obj;
                // The server sends 0 or nonzero ints; they become booleans before updateShortCut
                // reads them.
                isLike = mMenuDetailItem.isLike != 0 ? true : false;
                isCollect = mMenuDetailItem.isCollect != 0 ? true : false;
                isBought = mMenuDetailItem.isBought != 0 ? true : false;
                // updateUI must run after mMenuDetailItem is stored, because every render helper
                // reads it through isVaildData.
                updateUI();
                updateShortCut();
                showContent();
            }
        }

        @Override
        public void onFailed(final int errorCode, final String errMsg, final Object obj) {
            // Any failure goes to the base activity's failure state; no partial content is drawn.
            showFail();
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * Binds every view and listener, builds the protocols and share clients, then starts the load.
     * The detail protocol needs id, so the intent extra is read first.
     */
    @Override
    protected void onContentCreate(final Bundle savedInstanceState, final View contentView) {
        super.onContentCreate(savedInstanceState, contentView);
        this.ivBanner = (AsyncImageView) findViewById(R.id.iv_banner);
        this.ivHeader = (AsyncImageView) findViewById(R.id.user_headicon);
        this.tvDescription = (TextView) findViewById(R.id.tv_description);
        this.tvTime = (TextView) findViewById(R.id.tv_time);
        this.tvNumOfPeople = (TextView) findViewById(R.id.tv_peoplenumber);
        this.btnShoppingCar = (Button) findViewById(R.id.btn_addshoplist);
        this.btnShoppingCar.setOnClickListener(this);
        this.ingredientsLayout = (LinearLayout) findViewById(R.id.ll_materials);
        this.stepsLayout = (LinearLayout) findViewById(R.id.ll_steps);
        this.connmentLayout = (LinearLayout) findViewById(R.id.ll_content);
        this.shortCutLayout = (LinearLayout) findViewById(R.id.shortcut_control_layout);
        this.tvComment = (TextView) findViewById(R.id.tv_comment);
        this.praiseLayout = (RelativeLayout) findViewById(R.id.ll_praise);
        this.commentFrameLayout = (RelativeLayout) findViewById(R.id.comment_rl_layout);
        this.showWorksBtn = (Button) findViewById(R.id.show_works_btn);
        this.zanGridView = (TGridView) findViewById(R.id.zan_head);
        this.tvZanMore = (TextView) findViewById(R.id.ll_more);
        // A fully transparent selector, so tapping an avatar draws no highlight behind it.
        this.zanGridView.setSelector(new ColorDrawable(0));
        this.mTScrollView = (TScrollView) findViewById(R.id.scroll_view_id);
        this.collectBtn = (ImageButton) findViewById(R.id.collection_btn);
        this.shareBtn = (ImageButton) findViewById(R.id.share_btn);
        this.zanBtn = (ImageButton) findViewById(R.id.zan_btn);
        this.commentBtn = (ImageButton) findViewById(R.id.comment_btn);
        this.publishAuthorTxt = (TextView)findViewById(R.id.tv_user_name);
        this.publishTimeTxt = (TextView)findViewById(R.id.tv_publish_time);
        this.emptyView = (RelativeLayout) findViewById(R.id.detail_kong);

        this.showWorksBtn.setOnClickListener(this);
        this.ivHeader.setOnClickListener(this);
        this.ivBanner.setOnClickListener(this);
        this.mTScrollView.setOnScrollListener(this);
        this.collectBtn.setOnClickListener(this);
        this.shareBtn.setOnClickListener(this);
        this.zanBtn.setOnClickListener(this);
        this.commentBtn.setOnClickListener(this);
        this.id = getIntent().getStringExtra("detailId");
        imageLoader = ImageLoader.getInstance();
        this.mSharePopupWindow = new SharePopupWindow(this, this);
        this.mCommentPopupWindow = new CommentPopupWindow(this, this);
        this.collectionProtocol = new CollectionProtocol();
        this.collectionProvider = new CollectionProvider(this);
        this.mZanAdapter = new ZanAdapter(this);
        this.zanGridView.setAdapter(mZanAdapter);
        this.mMenuDetailProtocol = new MenuDetailProtocol(this.id, this.callback);
        this.shopingProvider = new ShopingListProvider(this);
        this.addShopingProtocol = new AddShopingProtocol();
        this.wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        this.mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        // Passes the launching intent to the Weibo SDK so a share result that arrives with it
        // reaches onResponse.
        this.mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        this.mAsynTaskManager = AsynTaskManager.getInstance();
        this.mAccountManager = AccountManager.getInstance();
        // Runs last, once every view, listener and protocol above exists, because the load
        // callback uses all of them.
        loadRefresh();
    }

    @Override
    protected int getSubContentLayout() {
        return R.layout.activity_menu_detail;
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        // The title comes from the "detailName" extra, so it shows before the recipe itself has
        // loaded.
        titleName = getIntent().getStringExtra("detailName");
        setTitleText(StringUtils.getString(titleName));
        setTitleIcon(R.drawable.btn_back_selector);
        enableBack(true);
    }

    @Override
    protected int getRightLayout() {
        return R.layout.title_menu_layout;
    }

    @Override
    protected void onRightContentCreated(final View right) {
        super.onRightContentCreated(right);
        // The right title button opens the report menu; updateUI hides it when the viewer is the
        // recipe's author.
        this.menuBtn = (RelativeLayout) right.findViewById(R.id.right_btn);
        this.menuBtn.setBackgroundResource(R.drawable.action_bar_selected);
        this.menuBtn.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Share results that come back to an already running instance arrive here instead of in
        // onCreate, so they are forwarded to the same Weibo handler.
        this.mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the soft keyboard closed whenever the screen returns to the foreground.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void doReload() {
        super.doReload();
        // Re-sends the same detail request; the shared callback renders the result again.
        mMenuDetailProtocol.send();
    }

    /**
     * 刷新UI
     */
    private void updateUI() {
        // Every step is skipped unless the item and its obj, like and comment lists are all
        // present.
        if (isVaildData()) {
            // Cook time and serving count are inserted into localized format strings.
            tvTime.setText(String.format(getResources().getString(R.string.menu_details_time), mMenuDetailItem.obj.cook));
            tvNumOfPeople.setText(String.format(getResources().getString(R.string.menu_details_peoplenumber),
                    mMenuDetailItem.obj.serves));
            ivBanner.displayImage(mMenuDetailItem.obj.mainImg);
            ivHeader.displayImage(mMenuDetailItem.obj.image);
            // The share fields are cached here so the share builders do not need to re-read the
            // item.
            shareUrl = mMenuDetailItem.shareUrl;
            sharePic = mMenuDetailItem.obj.mainImg;
            shareTitle = mMenuDetailItem.obj.name;
            shareDescription = mMenuDetailItem.obj.description;
            publishAuthorTxt.setText(UIHelper.getName(mMenuDetailItem.obj.nickName, mMenuDetailItem.obj.account));
            publishTimeTxt.setText(String.format(getString(R.string.text_publish_time),
                    DateUtils.unixTimestampToSmallDate(mMenuDetailItem.obj.createTime)));
            String desc = mMenuDetailItem.obj.description;
            tvDescription.setText(desc);
            // An empty description hides the text view; nothing in this class makes it visible
            // again.
            if (StringUtils.isEmpty(desc)) {
                tvDescription.setVisibility(View.GONE);
            }
            // Authors cannot report their own recipe, so the menu button is removed for them.
            if (mAccountManager.isLogin() && mAccountManager.getAccount().equals(mMenuDetailItem.obj.account)) {
                menuBtn.setVisibility(View.GONE);
            }
            // Order matters: updateLike and updateComment set the visibility of the praise and
            // comment blocks, and updateUIFrame reads those visibilities last.
            updateShoppingBtn();
            initIngredients();
            initSteps();
            updateLike();
            updateComment();
            updateUIFrame();
        }
    }

    /**
     * 更新添加购物清单按钮
     */
    private void updateShoppingBtn() {
        // Acts only on true. It changes the label and stops clicks, and it never restores the
        // button when the flag is false.
        if (isBought) {
            btnShoppingCar.setText(getString(R.string.have_join_shoping));
            btnShoppingCar.setClickable(false);
        }
    }

    /**
     * Checks only that the four objects exist, not that the lists are non-empty; callers test the
     * sizes themselves.
     */
    private boolean isVaildData() {
        return mMenuDetailItem != null && mMenuDetailItem.obj != null && mMenuDetailItem.like != null
                && mMenuDetailItem.comment != null;
    }

    /**
     * 更新点赞
     */
    private void updateLike() {
        // Rebuilds the avatar grid from the current like list; the like button calls it again
        // after doLike changes that list.
        if (isVaildData()) {
            int size = mMenuDetailItem.like.size();
            if (size == 0) {
                praiseLayout.setVisibility(View.GONE);
            } else {
                praiseLayout.setVisibility(View.VISIBLE);
                commentFrameLayout.setVisibility(View.VISIBLE);
                // Null like entries are skipped, so the adapter list can be shorter than the like
                // list.
                ArrayList<String> list = new ArrayList<String>();
                for (int i = 0; i < size; i++) {
                    final MenuDetailLikeDataEntity data = mMenuDetailItem.like.get(i);
                    if (data != null) {
                        list.add(data.image);
                    }
                }

                // The "more" label appears when the local list or the server total exceeds 16; the
                // count it shows is the local list size.
                if (size > 16 || mMenuDetailItem.likeTotalCount > 16) {
                    tvZanMore.setText(String.format(getString(R.string.text_more_zan), size));
                    tvZanMore.setVisibility(View.VISIBLE);
                }

                // The grid height is set explicitly from its row count. With 13 likes,
                // getGridViewHight gives 3 rows times the row dimension.
                ViewGroup.LayoutParams params = zanGridView.getLayoutParams();
                params.height = getGridViewHight(size);
                zanGridView.setLayoutParams(params);
                zanGridView.setOnItemClickListener(gridViewItemListener);
                mZanAdapter.setData(list);
                mZanAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 计算布局高度
     */
    private int getGridViewHight(final int size) {
        // Computes the number of rows rounded up, with at least one. Examples: 12 gives 2 rows; 13
        // gives 2 plus 1 for the remainder, so 3; 0 still gives 1.
        int h = 1;
        int column = size / NUM_COLUMNS;
        int mod = size % NUM_COLUMNS;
        if (mod > 0) {
            column += 1;
        }
        if (column > 0)
            h = column;
        return h * getResources().getDimensionPixelSize(R.dimen.detail_zan_frame_height);
    }

    /**
     * 更新评论
     */
    private void updateComment() {
        // Redraws the comment block from mMenuDetailItem.comment; publishing and deleting both
        // call it after changing that list.
        if (isVaildData()) {
            int size = mMenuDetailItem.comment.size();
            if (size == 0) {
                tvComment.setVisibility(View.GONE);
                connmentLayout.setVisibility(View.GONE);
            } else {
                commentFrameLayout.setVisibility(View.VISIBLE);
                connmentLayout.setVisibility(View.VISIBLE);
                tvComment.setVisibility(View.VISIBLE);
                // Old rows are cleared first so repeated calls do not stack duplicate comments.
                connmentLayout.removeAllViews();
                LayoutInflater inflater = getLayoutInflater();

                for (int i = 0; i < size; i++) {
                    RelativeLayout item = (RelativeLayout) inflater.inflate(R.layout.menu_detail_conment_item, null);
                    LinearLayout message = (LinearLayout) item.findViewById(R.id.message_item);
                    TextView desc = (TextView) item.findViewById(R.id.tv_describation);
                    ImageView mark = (ImageView) item.findViewById(R.id.iv_conment);
                    // parentCommentId 0 marks a top-level comment; any other value is a reply and
                    // gets the "writer reply target:" prefix.
                    int parentId = mMenuDetailItem.comment.get(i).parentCommentId;
                    String toAccount = UIHelper.getName(mMenuDetailItem.comment.get(i).toNickName, mMenuDetailItem.comment.get(i).toAccount);
                    String account = UIHelper.getName(mMenuDetailItem.comment.get(i).nickName, mMenuDetailItem.comment.get(i).account);
                    String reply = getString(R.string.reply);

                    if (parentId == 0) {
                        String content = account + ":" + mMenuDetailItem.comment.get(i).content;
                        desc.setText(content);
                        // Highlights the writer's name plus the colon, that is characters 0 to
                        // account.length()+1. For "Ann:hi" that is "Ann:".
                        UIHelper.highlight(desc, 0, account.length() + 1, -1, -1, getResources().getColor(R.color.blue_dark));
                    } else {
                        String content = account + reply + toAccount + ":" + mMenuDetailItem.comment.get(i).content;
                        desc.setText(content);
                        // Highlights the writer and the target separately. Take "Ann", a
                        // two-character reply word and "Bob": the spans are 0–3 and 5–8, which
                        // skips the reply word.
                        UIHelper.highlight(desc, 0, account.length(), account.length() + reply.length(), account.length() + reply.length()
                                + toAccount.length(), getResources().getColor(R.color.blue_dark));
                    }
                    // Only the first row shows the comment icon, marking the start of the block;
                    // the others use a transparent background.
                    if (i == 0) {
                        mark.setBackgroundResource(R.drawable.ic_pinglun);
                    } else {
                        mark.setBackgroundResource(R.color.transparent);
                    }

                    // The tag is the row's index in the comment list; onClick and onLongClick use
                    // it to find the comment again.
                    message.setTag(i);
                    message.setOnClickListener(this);
                    message.setOnLongClickListener(this);

                    connmentLayout.addView(item);
                }

                // Every comment is still drawn; this only appends a "more" row that opens the full
                // list.
                if (size > MAX_COMMENT_NUM || mMenuDetailItem.commentTotalCount > MAX_COMMENT_NUM) {
                    RelativeLayout item = (RelativeLayout) inflater.inflate(R.layout.menu_detail_conment_item3, null);
                    TextView more = (TextView) item.findViewById(R.id.tv_more);
                    more.setOnClickListener(this);
                    connmentLayout.addView(item);
                }

            }
        }
    }

    /**
     * 刷新布局 控制点赞和评论是否显示
     */
    private void updateUIFrame() {
        // When both the comment list and the praise block are gone, the surrounding frame and its
        // header are hidden too; otherwise both are shown.
        if (connmentLayout.getVisibility() == View.GONE && praiseLayout.getVisibility() == View.GONE) {
            commentFrameLayout.setVisibility(View.GONE);
            tvComment.setVisibility(View.GONE);
        } else {
            commentFrameLayout.setVisibility(View.VISIBLE);
            tvComment.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化食材部分
     */
    private void initIngredients() {
        // Appends one row per ingredient. Rows where both the item name and the dosage are empty
        // are skipped.
        if (isVaildData()) {
            ArrayList<MenuDetailFoodsItem> ingredients = mMenuDetailItem.obj.ingredients;
            if (ingredients != null && ingredients.size() != 0) {
                for (int i = 0; i < ingredients.size(); i++) {
                    RelativeLayout item = (RelativeLayout) getLayoutInflater().inflate(R.layout.menu_details_tab_foods_item, null);
                    TextView name = (TextView) item.findViewById(R.id.tv_name);
                    TextView weight = (TextView) item.findViewById(R.id.tv_weight);
                    String iitem = ingredients.get(i).item;
                    String dosage = ingredients.get(i).dosage;

                    if (!StringUtils.isEmpty(iitem) || !StringUtils.isEmpty(dosage)) {
                        name.setText(iitem);
                        weight.setText(dosage);
                        ingredientsLayout.addView(item);
                    }
                }
                // The first row's divider is made invisible so the list does not begin with a
                // line.
                if (ingredientsLayout.getChildCount() > 0) {
                    ingredientsLayout.getChildAt(0).findViewById(R.id.tv_divider).setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * 初始化步骤部分
     */
    private void initSteps() {
        // Appends one row per step, showing the step's own number, the total step count and an
        // optional image.
        if (isVaildData()) {
            List<MenuDetailStepItem> directions = mMenuDetailItem.obj.directions;
            if (directions != null && directions.size() != 0) {
                for (int j = 0; j < directions.size(); j++) {
                    LinearLayout item = (LinearLayout) getLayoutInflater().inflate(R.layout.menu_details_tab_step_item, null);
                    TextView desc = (TextView) item.findViewById(R.id.tv_desc);
                    TextView size = (TextView) item.findViewById(R.id.tv_size);
                    AsyncImageView stepimg = (AsyncImageView) item.findViewById(R.id.iv_stepimg);
                    TextView number = (TextView) item.findViewById(R.id.iv_number);
                    number.setText(directions.get(j).no);
                    size.setText(StringUtils.toString(directions.size()));
                    String stepImgUrl = directions.get(j).img;
                    String description = directions.get(j).description;

                    if (!StringUtils.isEmpty(stepImgUrl)) {
                        stepimg.setVisibility(View.VISIBLE);
                        stepimg.displayImage(directions.get(j).img);
                        // The tag is taken before the URL is added, so it equals this image's
                        // index in imgs. If only steps 1 and 3 have images, their tags are 0 and
                        // 1.
                        stepimg.setTag(imgs.size());
                        stepimg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the browser at this image with the full image and
                                // description lists, so the user can page through all step images.
                                int position = (Integer) v.getTag();
                                UIHelper.startImageDesActivity(MenuDetailActivity.this,
                                        ImageBrowserActivity.class, position, imgs, des);
                            }
                        });
                        imgs.add(directions.get(j).img);
                        des.add(description);
                    }
                    desc.setText(description);
                    stepsLayout.addView(item);
                }
            }
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            // The banner opens the image browser with a single-image list at index 0.
            case R.id.iv_banner:
                if (isVaildData()) {
                    List<String> list = new ArrayList<String>();
                    list.add(mMenuDetailItem.obj.mainImg);
                    UIHelper.startImageActivity(this, ImageBrowserActivity.class, 0, list);
                }
                break;
            case R.id.user_headicon:
                if (isVaildData()) {
                    UIHelper.startUserHomeActivity(this, UserHomePageActivity.class,
                            UIHelper.getName(mMenuDetailItem.obj.nickName, mMenuDetailItem.obj.account), mMenuDetailItem.obj.account);
                }
                break;
            case R.id.btn_addshoplist:
                if (!mAccountManager.isLogin()) {
                    // Login goes through accontSDKLogin with userLoginCallBack, which closes this
                    // screen after a successful login.
                    accontSDKLogin(userLoginCallBack);
                    return;
                }
                // The flag is flipped before updateShoppingBtn, which disables the button once the
                // flag is true. The item is stored locally and also sent to the server.
                isBought = isBought ? false : true;
                shopingProvider.insert(mMenuDetailItem);
                addShopingProtocol.id = mMenuDetailItem.obj.id;
                addShopingProtocol.name = mMenuDetailItem.obj.name;
                this.mAsynTaskManager.submitTask(addShopingProtocol);
                showTip(R.string.menu_details_addshoplist);
                updateShoppingBtn();
                MobclickAgent.onEvent(this, "shopinglist_btn_Statistic");
                break;
            case R.id.show_works_btn:
                if (!mAccountManager.isLogin()) {
                    accontSDKLogin(userLoginCallBack);
                    return;
                }
                MobclickAgent.onEvent(this, "detail_show_work_btn_Statistic");
                // Passes the recipe id and the author's account to the photo upload screen.
                UIHelper.startPhotoActivity(this, PhotographActivity.class, 2, mMenuDetailItem.obj.id,
                        mMenuDetailItem.obj.account);
                break;
            // 收藏
            case R.id.collection_btn:
                if (!mAccountManager.isLogin()) {
                    accontSDKLogin(userLoginCallBack);
                    return;
                }
                // The flag is flipped first because updateShortCut and collection() both read the
                // new state.
                isCollect = !isCollect ? true : false;
                updateShortCut();
                collection();
                MobclickAgent.onEvent(this, "detail_collection_btn_Statistic");
                break;
            case R.id.share_btn:
                if (!mAccountManager.isLogin()) {
                    accontSDKLogin(userLoginCallBack);
                    return;
                }
                // The bar is hidden while the popup is open; the popup reports its choice back
                // through onClick(int, Object...).
                shortCutHide();
                if (mSharePopupWindow != null) {
                    mSharePopupWindow.showAsDropDown(getSubContentView());
                }
                MobclickAgent.onEvent(this, "detail_share_btn_Statistic");
                break;
            case R.id.zan_btn:
                if (!mAccountManager.isLogin()) {
                    accontSDKLogin(userLoginCallBack);
                    return;
                }
                if (isVaildData()) {
                    // The like is applied locally first. doLike changes the like list, the grid
                    // and icons redraw, and then submitLike sends the new isLike value.
                    isLike = isLike ? false : true;
                    if (isLike) {
                        showTip(getString(R.string.text_praised));
                    } else {
                        showTip(getString(R.string.text_cancel_praise));
                    }
                    doLike(isLike);
                    updateLike();
                    updateUIFrame();
                    updateShortCut();
                    submitLike();
                    MobclickAgent.onEvent(this, "detail_like_btn_Statistic");
                }
                break;
            case R.id.comment_btn:
                if (!mAccountManager.isLogin()) {
                    accontSDKLogin(userLoginCallBack);
                    return;
                }
                // Resets the reply target to the recipe author with parent id 0 and isReplay
                // false, so doComment builds a top-level comment.
                this.toAccount = mMenuDetailItem.obj.account;
                this.commentID = 0;
                this.isReplay = false;
                shortCutHide();
                if (mSharePopupWindow != null) {
                    mCommentPopupWindow.setHint(getResources().getString(R.string.text_input_comment));
                    mCommentPopupWindow.showAsDropDown(getSubContentView());
                }
                MobclickAgent.onEvent(this, "detail_comment_btn_Statistic");
                break;
            case R.id.tv_more:
                // Opens the full comment list for this recipe.
                UIHelper.startCorrelationActivity(this, MoreCommentActivity.class, mMenuDetailItem.obj.id, Constants.CORRELATION_TYPE_DETAIL);
                break;
            case R.id.message_item:
                // The tag set in updateComment gives the comment's index; the writer becomes the
                // reply target and that comment's id the parent.
                int positon = (Integer) v.getTag();
                toAccount = mMenuDetailItem.comment.get(positon).account;
                toName = mMenuDetailItem.comment.get(positon).nickName;
                commentID = mMenuDetailItem.comment.get(positon).id;
                String name = UIHelper.getName(toName, toAccount);
                // Tapping your own comment opens no popup; for others, the reply popup is anchored
                // at the tapped row.
                if (!mAccountManager.getAccount().equals(toAccount)) {
                    isReplay = true;
                    if (mCommentPopupWindow != null) {
                        mCommentPopupWindow.setHint(getResources().getString(R.string.reply) + name + ":");
                        mCommentPopupWindow.showAsDropDown(v);
                    }
                }
                break;
            case R.id.right_btn:
                if (isVaildData()) {
                    // A new menu popup is built on each tap. Its confirm button opens the report
                    // screen, and any click in it dismisses it.
                    mPopupWindow = new MenuPopupWindow(this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                switch (v.getId()) {
                                    case R.id.btn_sure:
                                        if (!isVaildData()) {
                                            return;
                                        }
                                        if (!mAccountManager.isLogin()) {
                                            accontSDKLogin(userLoginCallBack);
                                            return;
                                        }
                                        UIHelper.startReportActivity(MenuDetailActivity.this,
                                                mMenuDetailItem.obj.id, Constants.CORRELATION_TYPE_DETAIL);
                                        break;
                                }
                                if (mPopupWindow != null) {
                                    mPopupWindow.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    mPopupWindow.showAsDropDown(v);
                }
                break;
            case R.id.report_btn:
                if (!mAccountManager.isLogin()) {
                    accontSDKLogin(userLoginCallBack);
                    return;
                }
                // Same report screen as the popup's confirm button, but reached directly by this
                // view id.
                UIHelper.startReportActivity(this, mMenuDetailItem.obj.id, Constants.CORRELATION_TYPE_DETAIL);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(final View v) {
        switch (v.getId()) {
            case R.id.message_item:
                int positon = (Integer) v.getTag();
                // Here account is the recipe author, not the comment's writer.
                final String account = mMenuDetailItem.obj.account;
                final String toAccount = mMenuDetailItem.comment.get(positon).account;
                if (mAccountManager.getAccount().equals(account) || mAccountManager.getAccount().equals(toAccount)) {
                    final int id = mMenuDetailItem.comment.get(positon).id;
                    final String localId = mMenuDetailItem.comment.get(positon).localId;
                    mDeleteCommonWindow = new DeleteCommonWindow(this, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.delete_common:
                                    // Deletion is local first: the row is removed from the list,
                                    // the request is queued, and then the block is redrawn.
                                    deleteComment(id, localId);
                                    submitDelete(id, localId);
                                    updateComment();
                                    updateUIFrame();
                                    break;
                            }
                            if (mDeleteCommonWindow != null) {
                                mDeleteCommonWindow.dismiss();
                            }
                        }
                    });
                    mDeleteCommonWindow.showAsDropDown(v);
                    // Returning true consumes the long press, so Android does not also deliver a
                    // click to this row.
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * 本地记录点赞
     * 
     * @param islike
     */
    private void doLike(final boolean islike) {
        if (isVaildData()) {
            if (islike) {
                // The new entry carries the current user's account, avatar and a creation time in
                // milliseconds.
                MenuDetailLikeDataEntity entity = new MenuDetailLikeDataEntity();
                entity.account = mAccountManager.getAccount();
                entity.createTime = System.currentTimeMillis();
                entity.image = mAccountManager.getImage();
                entity.correlationId = mMenuDetailItem.obj.id;
                mMenuDetailItem.like.add(entity);
            } else {
                // Removal matches on account, so all of the current user's entries are targeted.
                String account = mAccountManager.getAccount();
                for (int i = 0; i < mMenuDetailItem.like.size(); i++) {
                    if (mMenuDetailItem.like.get(i).account.equals(account)) {
                        mMenuDetailItem.like.remove(i);
                    }
                }
            }
        }
    }

    /**
     * 提交点赞
     */
    private void submitLike() {
        // Action 1 likes and action 0 unlikes, following isLike after the toggle; the recipe id
        // comes from the intent.
        LikeProtocol like = new LikeProtocol();
        like.action = isLike ? 1 : 0;
        like.correlationId = this.id;
        // The detail correlation type is used for every request on this screen.
        like.correlationType = Constants.CORRELATION_TYPE_DETAIL;
        mAsynTaskManager.submitTask(like);
    }

    /**
     * 本地记录评论
     * 
     * @param comment
     * 
     */
    private MenuDetailComDataEntity doComment(final String comment) {
        // Builds the local copy of a comment about to be published; it returns null when the
        // loaded data is incomplete.
        MenuDetailComDataEntity entity = null;
        if (!isVaildData()) {
            return entity;
        } else {
            entity = new MenuDetailComDataEntity();
            // A fresh UUID per comment. It is stored in the localId field so submitComment sends
            // the same key, and deleteComment can match a comment that has no server id.
            localId = UUID.randomUUID().toString();
            entity.content = comment;
            entity.createTime = System.currentTimeMillis();
            entity.image = mAccountManager.getImage();
            entity.localId = localId;
            entity.correlationId = mMenuDetailItem.obj.id;
            // A top-level comment gets parent 0. A reply also copies the target account, name and
            // parent id chosen when the popup opened.
            if (!isReplay) {
                entity.nickName = mAccountManager.getNickName();
                entity.account = mAccountManager.getAccount();
                entity.parentCommentId = 0;
            } else {
                entity.nickName = mAccountManager.getNickName();
                entity.account = mAccountManager.getAccount();
                entity.toAccount = this.toAccount;
                entity.toNickName = this.toName;
                entity.parentCommentId = this.commentID;
            }
            return entity;
        }
    }

    /**
     * Sends the comment and adds the local copy to the list only when the server reports success.
     */
    private void submitComment(final String content, final MenuDetailComDataEntity localEntity) {
        if (content == null) {
            return;
        }
        CommentProtocol comment = new CommentProtocol(new IProviderCallback<BaseResponse>() {

            @Override
            public void onSuccess(BaseResponse obj) {
                // Code 0 is success. Any other code shows the server's message, and the local copy
                // is dropped.
                if (obj.code == 0) {
                    MenuDetailActivity.this.showTip(MenuDetailActivity.this.getString(R.string.text_publish_success));
                    mMenuDetailItem.comment.add(localEntity);
                    MenuDetailActivity.this.updateComment();
                    updateUIFrame();
                } else {
                    MenuDetailActivity.this.showTip(obj.msg);
                }
            }

            @Override
            public void onFailed(int errorCode, String errMsg, Object obj) {
                MenuDetailActivity.this.showTip(R.string.tips_publish_fail);
            }

            @Override
            public void onCancel() {
            }
        });
        CommentEntity entity = new CommentEntity();
        entity.content = content;
        // The request reuses the same reply target, parent id and localId that doComment used for
        // the local copy.
        entity.correlationId = this.id;
        entity.toAccount = this.toAccount;
        entity.parentCommentId = this.commentID;
        entity.localId = this.localId;
        comment.entity = entity;
        comment.correlationType = Constants.CORRELATION_TYPE_DETAIL;
        comment.send();
    }

    /**
     * Removes one comment from the loaded list. Comments with id 0 exist only locally and are
     * matched by localId; all others are matched by server id.
     */
    private void deleteComment(final int id, final String localId) {
        if (isVaildData()) {
            Iterator<MenuDetailComDataEntity> it = mMenuDetailItem.comment.iterator();
            // Removing through the iterator keeps the iteration valid while entries are deleted.
            while (it.hasNext()) {
                MenuDetailComDataEntity comment = it.next();
                if (id == 0) {
                    if (comment.localId != null && comment.localId.equals(localId)) {
                        it.remove();
                    }
                } else {
                    if (comment.id == id) {
                        it.remove();
                    }
                }
            }
        }
    }

    private void submitDelete(final int id, final String localId) {
        // Sends both the server id and the localId, the same pair deleteComment used to match the
        // row.
        DeleteCommentProtocol deletComment = new DeleteCommentProtocol();
        deletComment.id = id;
        deletComment.localId = localId;
        deletComment.correlationType = Constants.CORRELATION_TYPE_DETAIL;
        deletComment.correlationId = mMenuDetailItem.obj.id;
        AsynTaskManager.getInstance().submitTask(deletComment);
    }

    /**
     * scrollView滑动开始 收缩shortCutLayout
     */
    @Override
    public void onScroll() {
        // Scrolling hides the bottom shortcut bar, and it comes back when scrolling stops.
        shortCutHide();
    }

    /**
     * scrollView滑动结束 显示shortCutLayout
     */
    @Override
    public void onScrollFinished() {
        shortCutShow();
    }

    /**
     * shortCutLayout显示
     */
    private void shortCutShow() {
        // Acts only when the bar is gone, so a burst of scroll events does not restart the
        // slide-in animation.
        if (shortCutLayout != null && shortCutLayout.getVisibility() == View.GONE) {
            shortCutLayout.setVisibility(View.VISIBLE);
            shortCutLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
        }
    }

    /**
     * shortCutLayout收缩
     */
    private void shortCutHide() {
        // Acts only when the bar is visible, the mirror of shortCutShow, so the slide-out plays
        // once per hide.
        if (shortCutLayout != null && shortCutLayout.getVisibility() == View.VISIBLE) {
            shortCutLayout.setVisibility(View.GONE);
            shortCutLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_out));
        }
    }

    /**
     * Picks the pressed or default icons for like and collect; logged-out users keep the layout's
     * default icons.
     */
    private void updateShortCut() {
        if (mAccountManager.isLogin()) {
            if (isLike) {
                this.zanBtn.setImageResource(R.drawable.tab_zan_pressed);
            } else {
                this.zanBtn.setImageResource(R.drawable.btn_zan_select);
            }
            if (isCollect) {
                this.collectBtn.setImageResource(R.drawable.tab_xing_pressed);
            } else {
                this.collectBtn.setImageResource(R.drawable.btn_xin_select);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(final int flag, final Object... data) {
        // Flag 2 carries a key in data[0] ("weichat", "weibo" or "publish"); flag 1 only brings
        // the shortcut bar back.
        switch (flag) {
            case 2:// 分享或发表评论
                shortCutHide();
                String key = (String) data[0];
                if (key != null) {
                    if ("weichat".equals(key)) {
                        showWxFriendsUI();
                    } else if ("weibo".equals(key)) {
                        showSinaWeiboUI();
                    } else if ("publish".equals(key)) {
                        // For "publish", data[1] is the comment text. The block redraws before
                        // submitComment, but the new entry joins the list only after a successful
                        // send.
                        String comment = (String) data[1];
                        MenuDetailComDataEntity entity = doComment(comment);
                        updateComment();
                        submitComment(comment, entity);
                    }
                }
                break;
            case 1:
                shortCutShow();
                break;
        }
    }

    /**
     * Shared by every login prompt on this screen. A successful login closes the screen, and a
     * failed one is ignored.
     */
    private BaseActivity.OnUserLoginListener userLoginCallBack = new BaseActivity.OnUserLoginListener() {

        @Override
        public void onLoginSuccess() {
            finish();
        }

        @Override
        public void onLoginFailed() {
        }
    };

    /**
     * 收藏
     */
    private void collection() {
        // Builds the collection record from the loaded recipe and syncs it locally and remotely
        // according to isCollect after the toggle.
        Collection collection = new Collection();
        collection.correlationId = mMenuDetailItem.obj.id;
        collection.correlationType = Constants.CORRELATION_TYPE_DETAIL;
        collection.name = mMenuDetailItem.obj.name;
        collection.image = mMenuDetailItem.obj.mainImg;
        // Action 1 inserts into the local collection table. Action 0 deletes by recipe id and
        // correlation type.
        if (isCollect) {
            collectionProtocol.action = 1;
            collectionProvider.insert(collection);
            showTip(getString(R.string.text_collected));
        } else {
            collectionProtocol.action = 0;
            collectionProvider.deleteById(collection.correlationId, collection.correlationType);
            showTip(getString(R.string.text_cancel_collected));
        }
        // The batch key is the recipe id, an asterisk, then the correlation type.
        collectionProtocol.batch = collection.correlationId + "*" + collection.correlationType;
        AsynTaskManager.getInstance().submitTask(collectionProtocol);
    }

    /**
     * Shares the recipe as a web page to the WeChat timeline. It stops with a tip if WeChat is
     * missing or its supported API level is below the configured minimum.
     */
    public void showWxFriendsUI() {

        if (!wxApi.isWXAppInstalled()) {
            showTip(getString(R.string.msg_toast_share_success_weichat_no_install));
            return;
        }

        if (wxApi.getWXAppSupportAPI() < Constants.MIN_WEI_CHAT_SUPPORTED_VERSION) {
            showTip(getString(R.string.msg_toast_share_success_weichat_no_support));
            return;
        }

        // 注册到微信
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        WXWebpageObject webpage = new WXWebpageObject();
        // The page URL is built from the server's share URL and the recipe id.
        webpage.webpageUrl = StringUtils.getShareUrl(this, StringUtils.getString(shareUrl), mMenuDetailItem.obj.id);
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = StringUtils.getString(shareTitle);
        msg.description = StringUtils.getString(shareDescription);

        msg.setThumbImage(getThumbBmp());

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds gives each request a distinct transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;

        // The timeline scene posts to the user's moments rather than to a chat.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    /**
     * Builds the share thumbnail from the banner image in the image loader's disk cache, scaled to
     * the configured thumbnail size.
     */
    private Bitmap getThumbBmp() {
        Bitmap thumb = null;
        try {
            NLog.d(TAG, "sharePic:%s", sharePic);
            File file = this.imageLoader.getDiscCache().get(StringUtils.getString(sharePic));
            InputStream in = new FileInputStream(file);
            Bitmap bmp = BitmapFactory.decodeStream(in);
            thumb = Bitmap.createScaledBitmap(bmp, Constants.THUMB_ICON_WIDTH, Constants.THUMB_ICON_HIGHT, true);
            bmp.recycle();
        } catch (Exception e) {
            NLog.d(TAG, "exception:", e.toString());
            Bitmap tmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_app_icon);
            thumb = Bitmap.createScaledBitmap(tmp, Constants.THUMB_ICON_WIDTH, Constants.THUMB_ICON_HIGHT, true);
        }
        return thumb;
    }

    /**
     * 分享微博
     */
    public void showSinaWeiboUI() {
        // 检查微博客户端是否已安装
        if (!mWeiboShareAPI.isWeiboAppInstalled()) {
            showTip(getString(R.string.weibosdk_not_support_api_hint));
            return;
        }

        // 获取当前已安装的微博客户端版本号
        int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();

        if (supportApi < Constants.MIN_SINA_WEBO_SUPPORTED_VERSION) {
            showTip(getString(R.string.weibosdk_not_support_api_hint));
            return;
        }

        // 注册微博
        mWeiboShareAPI.registerApp();
        // Only the text and image requests are built by sendMultiMessage.
        sendMessage(true, true, true, false, false, false);
    }

    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     */
    private void sendMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic, boolean hasVideo, boolean hasVoice) {
        // Checks API support again before sending and shows a toast when the client reports no
        // support.
        if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
            int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
            if (supportApi >= Constants.MIN_SINA_WEBO_SUPPORTED_VERSION) {
                sendMultiMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo, hasVoice);
            } else {
                NLog.e(TAG, "Share single message inferface is not implements!");
            }
        } else {
            Toast.makeText(this, R.string.weibosdk_not_support_api_hint, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面，分享文本和图片。
     */
    private void sendMultiMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic, boolean hasVideo, boolean hasVoice) {

        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // The text carries the title and share URL; the image is the same thumbnail used for
        // WeChat.
        weiboMessage.textObject = getTextObj();
        weiboMessage.imageObject = getImageObj();

        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(request);
    }

    /**
     * Fills the webpage share template with the share title and the share URL built from the
     * recipe id.
     */
    private String getSharedText() {
        int formatId = R.string.weibosdk_share_text_template;
        getString(formatId);
        String format = getString(R.string.weibosdk_share_text_template);
        format = getString(R.string.weibosdk_share_webpage_template);
        return String.format(format, StringUtils.getString(shareTitle),
                StringUtils.getShareUrl(this, StringUtils.getString(shareUrl), mMenuDetailItem.obj.id));
    }

    /**
     * 创建文本消息对象。
     * 
     * @return 文本消息对象。
     */
    private TextObject getTextObj() {
        // Wraps getSharedText in the SDK's text object.
        TextObject textObject = new TextObject();
        textObject.text = getSharedText();
        return textObject;
    }

    /**
     * 创建图片消息对象。
     * 
     * @return 图片消息对象。
     */
    private ImageObject getImageObj() {
        // Wraps getThumbBmp's thumbnail, or the app icon fallback, in the SDK's image object.
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(getThumbBmp());
        return imageObject;
    }

    @Override
    public void onResponse(com.sina.weibo.sdk.api.share.BaseResponse baseResp) {
        NLog.d(TAG, "WB_resp_errCode:%d", baseResp.errCode);
        switch (baseResp.errCode) {
            case 0:
                Toast.makeText(this, R.string.msg_toast_share_success, Toast.LENGTH_LONG).show();
                break;
            case 1:
                Toast.makeText(this, R.string.msg_toast_share_canceled, Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(this, getString(R.string.msg_toast_share_failed) + "Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
                break;
        }
        finish();
    }
}
