/*
 * Shows a paged list of a user's fans, either those of the account passed in the launching intent
 * or, when none is passed, those of the signed-in account. A single ShowFansProtocol fetches
 * pages: onContentCreate builds it at offset 0, onResume clears the list and reloads, and
 * scrolling to the bottom sends it again at the next offset. Each success appends to fansList,
 * moves pageOffset to the list size and refreshes FocusAdapter, which renders rows from fansList.
 * The like and follow buttons change the row in place and submit a request, but only when no
 * account was passed in, so only on one's own fan list.
 */
package com.ralsadex.recipe.ui.activities.user;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.ui.widgets.listview.TListView;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.asynprotocol.AsynTaskManager;
import com.ralsadex.recipe.entity.FansEntity;
import com.ralsadex.recipe.entity.FansResponse;
import com.ralsadex.recipe.manager.AccountManager;
import com.ralsadex.recipe.protocol.AttentionProtocol;
import com.ralsadex.recipe.protocol.LikeAccountProtocol;
import com.ralsadex.recipe.protocol.ShowFansProtocol;
import com.ralsadex.recipe.ui.activities.base.NetworkBaseActivity;
import com.ralsadex.recipe.ui.widgets.AsyncImageView;
import com.ralsadex.recipe.ui.widgets.TextViewDrawableSetSize;
import com.ralsadex.recipe.utils.UIHelper;

import java.util.ArrayList;

/**
 * 用户粉丝和关注他的人
 */
public class UserFansActivity extends NetworkBaseActivity implements AdapterView.OnItemClickListener
{
    /**
     * Values of a fan's attentionType: 1 means only the fan follows, 2 means both follow each
     * other.
     */
    private static int FOCUS_TYPE_SINGLE = 1;       //单方向的关注
    private static int FOCUS_TYPE_EACHOTHER = 2;     //双方的相互关注
    
    /**
     * Values written to isAttention and sent as the attention action, 0 for unfollow and 1 for
     * follow.
     */
    private static int NOT_FOCUS_FANS = 0;
    private static int FOCUS_FANS = 1;
    
    /**
     * Values of isPraise, 0 for not liked and 1 for liked; they match the follow values
     * numerically.
     */
    private static int NOT_PRAISE_FANS = 0;
    private static int PRAISE_FANS = 1;
    
    /**
     * Gender codes compared against FansEntity.gender; any other value renders as unknown.
     */
    private static String WOMAN_SYMBOL = "0";//保存女生的标识
    private static String MAN_SYMBOL = "1";//保存男生的标识
    
    private FocusAdapter mFocusAdapter;     //列表的数据适配器
    private TListView mListView;            //列表的声明
    
    private static final String BLANK_SPACE = " ";  //空白字符串
    /**
     * Stays null when viewing one's own fans, and the click handlers use that null to allow like
     * and follow actions.
     */
    private String account;                 //保存跳转的用户传过来的account，当用户进入个人菜谱的粉丝列表时
    
    /**
     * One instance is reused for every follow toggle; its fields are overwritten before each
     * submit.
     */
    private AttentionProtocol mAttentionProtocol;
    /**
     * Shared by all rows and reassigned on every getView call, so it only describes the row being
     * bound at the moment.
     */
    private ViewHolder viewHolder;           //列表item的组件
    private View emptyView;                 //空白的界面
    
    //加载更多
    private ShowFansProtocol mShowFansProtocol;
    /**
     * After each successful page this equals fansList.size(), the count of fans already loaded,
     * and is sent as the next request's offset.
     */
    private int pageOffset = 0;
    /**
     * Page size sent with each request and used to decide when the last page has arrived.
     */
    private final int pageLimit = 10;
    
    //粉丝的信息实体
    private ArrayList<FansEntity> fansList = new ArrayList<FansEntity>();
    
    @Override
    protected void onContentCreate(Bundle savedInstanceState, View content)
    {
        // The base class supplies the inflated content view, so the list and its parent exist
        // before we look them up.
        super.onContentCreate(savedInstanceState, content);
        Intent intent = getIntent();
        account = intent.getStringExtra("account");
        mListView = (TListView) content.findViewById(R.id.list_view);
        RelativeLayout.LayoutParams layoutParams =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        LayoutInflater inflater = LayoutInflater.from(this);  
        // The empty view is added as a sibling of the list inside the list's parent, so the list
        // widget can toggle it when there are no fans.
        emptyView = inflater.inflate(R.layout.user_fans_empty_view, null);
        ViewGroup vgGroup=(ViewGroup) mListView.getParent();
        vgGroup.addView(emptyView);
        mListView.setLayoutParams(layoutParams);
        
        mListView.setSelector(R.color.transparent);
        mFocusAdapter = new FocusAdapter();
        mListView.setAdapter(mFocusAdapter);
        mListView.setDividerHeight(0);
        
        // callback is assigned by a field initializer, which runs at construction before this
        // method, so it is already non-null here.
        mShowFansProtocol  = new ShowFansProtocol(StringUtils.toString(pageOffset), StringUtils.toString(pageLimit), callback);
        mAttentionProtocol = new AttentionProtocol(null);
        
        // Falling back to the signed-in account makes the same screen serve as "my fans".
        if(account != null)
        {
            mShowFansProtocol.account = account;
        }else
        {
            mShowFansProtocol.account = AccountManager.getInstance().getAccount();
        }
        
        // Pull-to-refresh is off; only load-more paging is used, and onResume handles full
        // reloads.
        mListView.setCanRefresh(false);
        mListView.setCanLoadMore(true);
        mListView.setEmptyView(emptyView);
        mListView.setOnLoadListener(new TListView.OnLoadMoreListener()
        {

            @Override
            public void onLoadMore()
            {             
                loadNextPage();
            }
        });
        mListView.setOnItemClickListener(this);
    }
    
    @Override
    protected void initTitle()
    {
        super.initTitle();
        // A passed name gives "<name>'s fans"; without one the title is the user's own fans.
        String name = getIntent().getStringExtra("name");
        if(!StringUtils.isEmpty(name))
        {
            setTitleText(name + getString(R.string.text_somebody_fans));
        }else
        {
            setTitleText(R.string.text_my_fans);
        }
        setTitleIcon(R.drawable.btn_back_selector);
        
        enableBack(true);
    }

    @Override
    protected int getSubContentLayout()
    {
        return R.layout.activity_drafts;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Resetting the offset and clearing the list before reloading makes every return to the
        // screen refetch from the first page, so counts changed elsewhere show up and pages are
        // not duplicated.
        pageOffset = 0;
        // Re-enable paging because a previous final page may have hidden the footer and turned
        // load-more off.
        mListView.setFootViewVisib();
        mListView.setCanLoadMore(true);
        if(fansList != null)
        {
            fansList.clear();
        }
        
        
        loadRefresh();
    }
    
    @Override
    protected void doReload()
    {
        super.doReload();
        // Resends with the current offset, which is 0 after onResume, so a retry repeats the
        // failed page.
        mShowFansProtocol.offset = StringUtils.toString(pageOffset);
        mShowFansProtocol.send();
        
    }
    
    private void loadNextPage()
    {
        if(mShowFansProtocol != null)
        {
            // The offset string has to be refreshed before each send because the protocol was
            // built with offset 0.
            mShowFansProtocol.offset = StringUtils.toString(pageOffset);
            mShowFansProtocol.send();
        }
        
    }
    
    
    /**
     * 加载数据结束调用的接口回调
     * 
     */
    IProviderCallback<FansResponse> callback = new IProviderCallback<FansResponse>()
    {

        @Override
        public void onSuccess(FansResponse data)
        {
            if(data != null)
            {
                // Pages are appended, not replaced, so fansList grows across load-more requests.
                if(data.data.size() > 0 )
                {
                    fansList.addAll(data.data);
                }
                // Checked with the offset from before this page. Example with limit 10 and
                // totalCount 25: offsets 0 and 10 give 10 and 20, below 25, so paging continues;
                // offset 20 gives 30 >= 25, so load-more is switched off and the footer hidden.
                if((pageOffset+pageLimit) >= data.totalCount)
                {
                    mListView.onLoadMoreComplete(true);
                    mListView.setCanLoadMore(false);
                    mListView.setFootViewGone();
                }
                // Using the list size, not offset plus limit, keeps the next offset right when a
                // page comes back short.
                pageOffset = fansList.size();
                mListView.onLoadMoreComplete(true);
                updateUI();
                showContent();
            }
            
        }

        @Override
        public void onFailed(int errorCode, String errorMessage, Object exception)
        {
            // Any failure switches to the base class's failure state; loaded rows stay in
            // fansList.
            showFail();
        }

        @Override
        public void onCancel()
        {
            
        }
        
    };
    
    /**
     * 更新UI界面
     * 
     */
    private void updateUI()
    {
        // An empty list also shows the empty view; the adapter is refreshed in both cases.
        if (fansList == null || fansList.size() == 0)
        {           
            emptyView.setVisibility(View.VISIBLE);
            mFocusAdapter.notifyDataSetChanged();
        }else
        {
            mFocusAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * 列表适配器
     * 
     */
    class FocusAdapter extends BaseAdapter implements View.OnClickListener
    {
        LayoutInflater mInflater = LayoutInflater.from(UserFansActivity.this);
        @Override
        public int getCount()
        {
            // Row count comes straight from fansList, so every change to that list must be
            // followed by notifyDataSetChanged.
            return fansList == null ? 0 : fansList.size();
        }

        @Override
        public Object getItem(int position)
        {
            // Clicks read fansList directly by position, so this returns nothing.
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
             // Rows are recycled: a new row looks up its child views once and keeps them in a
             // ViewHolder tag; a reused row takes them from the tag.
             if (convertView == null)
             {
                 convertView = mInflater.inflate(R.layout.list_item_user_focus, null);
                 viewHolder = new ViewHolder();
                 viewHolder.userHead = (AsyncImageView) convertView.findViewById(R.id.user_headicon);
                 viewHolder.userName = (TextView) convertView.findViewById(R.id.text_name);
                 viewHolder.userInfo = (TextView) convertView.findViewById(R.id.user_focus_info);
                 viewHolder.userLikes = (TextViewDrawableSetSize) convertView.findViewById(R.id.like_btn);
                 viewHolder.userFans = (TextViewDrawableSetSize) convertView.findViewById(R.id.add_btn);
                 viewHolder.userChat = (TextViewDrawableSetSize) convertView.findViewById(R.id.chat_btn);
                 convertView.setTag(viewHolder);
             } else
             {
                 viewHolder = (ViewHolder) convertView.getTag();
             }

             viewHolder.userHead.displayImage(fansList.get(position).image);
             viewHolder.userName.setText(UIHelper.getName(fansList.get(position).nickName, fansList.get(position).fansAccount));
             // Gender picks the badge background and icon. Female and male show an icon and the
             // age; anything else shows no icon and the unknown-gender label before the age.
             if(WOMAN_SYMBOL.equals(fansList.get(position).gender))
             {
                 viewHolder.userInfo.setBackgroundResource(R.drawable.ic_girl_bg);
                 Drawable womenGender = getResources().getDrawable(R.drawable.ic_girl);
                 // setCompoundDrawables draws nothing unless the drawable has bounds, so they are
                 // set to its minimum size.
                 womenGender.setBounds(0, 0, womenGender.getMinimumWidth(), womenGender.getMinimumHeight());
                 viewHolder.userInfo.setCompoundDrawables(womenGender, null, null, null);
                 viewHolder.userInfo.setText(fansList.get(position).age + "");
             }else if(MAN_SYMBOL.equals(fansList.get(position).gender))
             {
                 viewHolder.userInfo.setBackgroundResource(R.drawable.ic_boy_bg);
                 Drawable manGender = getResources().getDrawable(R.drawable.ic_boy);
                 manGender.setBounds(0, 0, manGender.getMinimumWidth(), manGender.getMinimumHeight());
                 viewHolder.userInfo.setCompoundDrawables(manGender, null, null, null);
                 viewHolder.userInfo.setText(fansList.get(position).age + "");
             }else
             {
                 viewHolder.userInfo.setBackgroundResource(R.drawable.ic_gender_bg);
                 viewHolder.userInfo.setCompoundDrawables(null, null, null, null);
                 viewHolder.userInfo.setText(getResources().getString(R.string.gender_unknown) + BLANK_SPACE + fansList.get(position).age);
             } 
             // The city is appended after whatever the branch above wrote. Example: gender "1",
             // age 25 gives "25", then "25 <city>"; an unknown gender gives "<unknown label> 25
             // <city>".
             viewHolder.userInfo.setText(viewHolder.userInfo.getText().toString() + BLANK_SPACE + fansList.get(position).city);
             
             viewHolder.userFans.setText(fansList.get(position).fans +"");
             viewHolder.userLikes.setText(fansList.get(position).likes + "");
             
             final int attentionType = fansList.get(position).attentionType;
             final int isPraise = fansList.get(position).isPraise;
             
             // The position is kept in each button's tag so the shared onClick can find the fan;
             // rebinding a recycled row overwrites it.
             viewHolder.userFans.setTag(position);
             viewHolder.userChat.setTag(position);
             viewHolder.userLikes.setTag(position);
             
             viewHolder.userFans.setOnClickListener(this);
             viewHolder.userChat.setOnClickListener(this);
             viewHolder.userLikes.setOnClickListener(this);
             
             // The follow button is drawn selected for every attentionType other than single,
             // meaning mutual follow.
             if(attentionType == FOCUS_TYPE_SINGLE)
             {
                 viewHolder.userFans.setSelected(false);
             }else
             {
                 viewHolder.userFans.setSelected(true);
             }
             // Like is selected for any isPraise value other than 0.
             if(isPraise == NOT_PRAISE_FANS)
             {
                 viewHolder.userLikes.setSelected(false);
             }else
             {
                 viewHolder.userLikes.setSelected(true);
             }
             return convertView;
        }

        @Override
        public void onClick(View v)
        {
            int position = 0;
            String tip= "";
            switch (v.getId())
            {
                case R.id.like_btn:
                    position = (Integer) v.getTag();
                    // Read before toggling so the branch below flips the state the row was drawn
                    // with.
                    final int isPraise = fansList.get(position).isPraise;
                    //只有查看自己的粉丝列表时才能操作
                    if(account == null)
                    {
                        // The row flips to the opposite like state and adjusts the like count by
                        // one, then the new state is sent. Example: isPraise 1 with likes 5
                        // becomes isPraise 0 with likes 4.
                        if(isPraise == PRAISE_FANS)
                        {
                            fansList.get(position).isPraise = NOT_PRAISE_FANS;
                            fansList.get(position).likes--;
                            notifyDataSetChanged();
                        }else
                        {
                            fansList.get(position).isPraise = PRAISE_FANS;
                            fansList.get(position).likes++;
                            notifyDataSetChanged();
                        }
                        // The request carries the fan's account, the signed-in account and the new
                        // like state after the toggle.
                        LikeAccountProtocol likeAccountProtocol = new LikeAccountProtocol(fansList.get(position).fansAccount, AccountManager.getInstance().getAccount(), fansList.get(position).isPraise == PRAISE_FANS ? PRAISE_FANS : NOT_PRAISE_FANS);
                        AsynTaskManager.getInstance().submitTask(likeAccountProtocol);
                        // isPraise of 1 shows the "praised" tip, and 0 shows the cancel tip.
                        tip = fansList.get(position).isPraise == FOCUS_FANS ? getString(R.string.text_praised) : getString(R.string.text_cancel_praise);
                        showTip(tip);
                    }
                   
                    break;
                case R.id.add_btn:
                    position = (Integer) v.getTag();
                    final int attentionType = fansList.get(position).attentionType;
                    //只有查看自己的粉丝列表时才能操作
                    if(account == null)
                    {
                        // A one-way follower becomes mutual, with isAttention 1 and fans plus one;
                        // any other type goes back to single, with isAttention 0 and fans minus
                        // one.
                        if(attentionType == FOCUS_TYPE_SINGLE)
                        {
                            fansList.get(position).isAttention = FOCUS_FANS;
                            fansList.get(position).attentionType = FOCUS_TYPE_EACHOTHER;
                            fansList.get(position).fans++;
                            notifyDataSetChanged();
                        }else
                        {
                            fansList.get(position).isAttention = NOT_FOCUS_FANS;
                            fansList.get(position).attentionType = FOCUS_TYPE_SINGLE;
                            fansList.get(position).fans--;
                            notifyDataSetChanged();
                        }
                        // The action goes as the string "1" to follow or "0" to unfollow. It is
                        // taken from isAttention just set above, so it matches the toggled row.
                        mAttentionProtocol.action = StringUtils.toString(fansList.get(position).isAttention == FOCUS_FANS ? FOCUS_FANS : NOT_FOCUS_FANS);
                        mAttentionProtocol.correlationAccount = fansList.get(position).fansAccount;
                        AsynTaskManager.getInstance().submitTask(mAttentionProtocol);
                        tip = fansList.get(position).isAttention == FOCUS_FANS ? getString(R.string.text_have_attention_user) : getString(R.string.text_cancel_attention_user);
                        showTip(tip);
                    }
                    break;
                // Chat has no own-list check, so messaging works from anyone's fan list.
                case R.id.chat_btn:
                    int index = (Integer)v.getTag();
                    // Opens the message screen for this fan, passing the fan's account and
                    // nickname as extras.
                    Intent intent = new Intent(UserFansActivity.this, UserMessageActivity.class);
                    intent.putExtra("account", fansList.get(index).fansAccount);
                    intent.putExtra("name", fansList.get(index).nickName);
                    startActivity(intent);
                    break;
                default:
                    break;
            }            
        }        
    }
    
    static class ViewHolder
    {     
        AsyncImageView userHead;
        TextView userName;
        TextView userInfo;
        TextViewDrawableSetSize userLikes;
        TextViewDrawableSetSize  userFans;
        TextViewDrawableSetSize userChat;
    }

    /**
     * 列表项的点击，跳转到用户个人主页
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        //列表头部占一个位置
        int realPosition = position - 1;
        // A header row takes list position 0, so positions shift down by one. Example: position 1
        // opens fan 0, and a tap on the header (position 0) also clamps to fan 0.
        realPosition = realPosition < 0 ? 0 : realPosition;
        // Opens the tapped fan's home page, passing their nickname and account.
        UIHelper.startUserHomeActivity(UserFansActivity.this, UserHomePageActivity.class, fansList.get(realPosition).nickName, fansList.get(realPosition).fansAccount);
    }
   
    
}
