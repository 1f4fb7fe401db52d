/*
 * Runs the app's main screen: a ViewPager filled by FragmentAdapter, a bottom row of tab buttons
 * kept in step with the selected page, and a title bar with a search button and a shopping-count
 * label. The centre upload button opens PopMenuActivity instead of changing the page. onCreate
 * wires the views, then attaches the page listener, then schedules a version check one second
 * later, and, when the network is up, refreshes the stored splash entries. MyUpdateEvent is used
 * both ways: this screen subscribes in initView and unsubscribes in onDestroy, and it publishes
 * version-check results as the same event type. Exiting takes two Back presses within three
 * seconds and ends with the process being killed.
 */
package com.ralsadex.recipe.ui.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.utils.Constants;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.Subscriber;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.db.provider.ShopingListProvider;
import com.ralsadex.recipe.db.provider.SplashDbProvider;
import com.ralsadex.recipe.entity.SplashEntity;
import com.ralsadex.recipe.event.MyUpdateEvent;
import com.ralsadex.recipe.manager.AccountManager;
import com.ralsadex.recipe.manager.ActivityManager;
import com.ralsadex.recipe.protocol.SplashProtocol;
import com.ralsadex.recipe.ui.activities.base.BaseActivity;
import com.ralsadex.recipe.ui.activities.search.SearchActivity;
import com.ralsadex.recipe.ui.activities.search.SearchContentActivity;
import com.ralsadex.recipe.ui.activities.shopping.ShopingActivity;
import com.ralsadex.recipe.ui.adapters.FragmentAdapter;
import com.ralsadex.recipe.ui.widgets.popupwindow.MenuPopupWindow;
import com.ralsadex.recipe.ui.widgets.popupwindow.SelectPicPopupWindow;
import com.ralsadex.recipe.utils.AsyncImageLoader;
import com.ralsadex.recipe.utils.OnEventHelper;
import com.ralsadex.recipe.utils.UIHelper;
import com.ralsadex.update.DialogUpdateConfirmer;
import com.ralsadex.update.base.ConfigureListener;
import com.ralsadex.update.base.NewVersionInfo;
import com.ralsadex.update.base.UpdateManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MainTabActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Length in milliseconds of the alpha fade that showBar and hideBar run on the title and
	 * bottom bars.
	 */
	private static final int ANIMATION_DURATION = 350;
	/**
	 * These constants are ViewPager positions.
	 */
	public static final int GIRL_SHOW_FRAGMENT = 0;
	public static final int RECIPE_FRAGMENT = 1;
	public static final int VEDIO_FRAGMENT = 2;
	public static final int MY_FRAGMENT = 3;
	
	private ViewPager viewPager;
	
	/** 底部 */
	private RadioButton mainGirlshow;
	/**
	 * Not a page tab: a tap starts PopMenuActivity and leaves the current page unchanged.
	 */
	private ImageView mainUploadShow;
	private RadioButton mainRecipe;
	private RadioButton mainVedio;
	private RadioButton mainMy;
	/**
	 * Badge that mSubscriber shows or hides when MESSAGE_COME or MESSAGE_LEAVE events arrive.
	 */
	private ImageView newMessageImageView;
	
	/**
	 * Found by the same id (R.id.title_icon) as titleIcon, so both fields point at one view; its
	 * text holds the shopping count and a tap opens the shopping list.
	 */
	private TextView mTitleIcon;
	private ImageButton mSearchBtn;
	private RelativeLayout mRightView;
	/**
	 * Inflated once in initView; a ViewStub can only be inflated a single time.
	 */
	private ViewStub mRightStub;
	private AsyncImageLoader mAsyncImageLoader;
	private SplashDbProvider mSplashDbProvider;
	
	/** 上传窗体*/
	private SelectPicPopupWindow mPopupWindow;
	private MenuPopupWindow mMenuPopupWindow;
	/**登陆*/
	private AccountManager mAccountManager ;	
	/**
	 * Source of the item count that shopingQuantity shows in the title.
	 */
	private ShopingListProvider dbProvider;
	
	/** 标题*/
	private ImageView titleBackImg;
	private TextView titleIcon;
	private RelativeLayout titleTar;
	private RelativeLayout bottomTar;
	/**
	 * True while a show or hide fade is running; showBar and hideBar return early while it is set,
	 * so two fades never overlap.
	 */
	private boolean isAnim;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, because every findViewById call below needs the inflated
        // layout.
        setContentView(R.layout.main_tab_layout);
        initView();
        // Runs after initView because the page listener uses viewPager and the tab buttons that
        // initView assigns.
        initPage();
        checkUpdate();
        checkBackGround();
    }
    
    private void initView() {
    	titleTar = (RelativeLayout) findViewById(R.id.title_bar);
    	bottomTar = (RelativeLayout) findViewById(R.id.bottom_bar);
    	
    	mRightStub = (ViewStub) findViewById(R.id.stub_right_title);
		mTitleIcon = (TextView) findViewById(R.id.title_icon);
		
    	viewPager = (ViewPager) findViewById(R.id.viewpager);
    	mainGirlshow = (RadioButton) findViewById(R.id.main_girl_show);
    	mainUploadShow = (ImageView) findViewById(R.id.main_tab_upload_show);
    	mainRecipe = (RadioButton) findViewById(R.id.main_recipe);
    	mainVedio = (RadioButton) findViewById(R.id.main_tab_video);
    	mainMy = (RadioButton) findViewById(R.id.main_tab_my);
    	
    	// The layout has to be set before inflate(); rightView is the inflated layout, and the
    	// search views are looked up inside it.
    	mRightStub.setLayoutResource(R.layout.title_right_layout);
    	View rightView = mRightStub.inflate();
		
		//标题
		titleBackImg = (ImageView)findViewById(R.id.title_back);
		titleBackImg.setVisibility(View.GONE);
		
		titleIcon = (TextView)findViewById(R.id.title_icon);
		// Hidden at first because page 0 (GIRL_SHOW_FRAGMENT) is the page that onPageSelected
		// keeps the count hidden on.
		titleIcon.setVisibility(View.INVISIBLE);
		
		//查询
		mRightView = (RelativeLayout) rightView.findViewById(R.id.right_btn);
		mSearchBtn = (ImageButton) rightView.findViewById(R.id.right_view);
		mSearchBtn.setBackgroundResource(R.drawable.search_btn_selector);
		mRightView.setBackgroundResource(R.drawable.action_bar_selected);
		mRightView.setOnClickListener(this);
		
		mainGirlshow.setOnClickListener(this);
		mainUploadShow.setOnClickListener(this);
		mainRecipe.setOnClickListener(this);
		mainVedio.setOnClickListener(this);
		mainMy.setOnClickListener(this);
		
		mTitleIcon.setOnClickListener(this);
    	
    	FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
    	viewPager.setAdapter(adapter);
    	// With the four positions defined above, a limit of 4 keeps every page loaded, so
    	// switching tabs does not rebuild fragments.
    	viewPager.setOffscreenPageLimit(4);
    	// The page listener is attached later in initPage, so no onPageSelected runs here; the
    	// starting look of the bars comes from the layout and the lines above.
    	viewPager.setCurrentItem(0, false);
    	
    	mAsyncImageLoader = new AsyncImageLoader(this);
    	mSplashDbProvider = new SplashDbProvider();
    	mAccountManager = AccountManager.getInstance();
    	
    	dbProvider = new ShopingListProvider(this);
    	
    	newMessageImageView = (ImageView) findViewById(R.id.new_message_image);
    	// Paired with the unsubscribe in onDestroy; events arrive through mSubscriber.
    	NotificationCenter.defaultCenter().subscriber(MyUpdateEvent.class, mSubscriber);
    }
    
    private void initPage() {
    	// Fires for swipes and also for the setCurrentItem calls in onClick, so both kinds of page
    	// change go through the same tab and bar updates.
    	viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int id) {
				
				switch (id) {
				case GIRL_SHOW_FRAGMENT:
					mainGirlshow.setChecked(true);
					// This colour is overwritten right away by updateBottomTitle, which gives the
					// selected tab the pressed colour and icon.
					mainGirlshow.setTextColor(getResources().getColor(R.color.bottom_nor_color));
					// The shopping count is hidden only on page 0 and shown on every other page.
					titleIcon.setVisibility(View.INVISIBLE);
					break;
				case RECIPE_FRAGMENT:
					mainRecipe.setChecked(true);
					mainRecipe.setTextColor(getResources().getColor(R.color.bottom_nor_color));
					titleIcon.setVisibility(View.VISIBLE);
					break;
				case VEDIO_FRAGMENT:
					mainVedio.setChecked(true);
					mainVedio.setTextColor(getResources().getColor(R.color.bottom_nor_color));
					titleIcon.setVisibility(View.VISIBLE);
					break;
				case MY_FRAGMENT:
					mainMy.setChecked(true);
					mainMy.setTextColor(getResources().getColor(R.color.bottom_nor_color));
					titleIcon.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				
				updateBottomTitle(id);
				// Only MY_FRAGMENT has an effect here: it fades the bars back in if they were
				// hidden.
				updateBar(id);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
    }
    
    /**
     * 检测更新 
     */
	private void checkUpdate() {
		// The Handler belongs to the main thread because onCreate runs there; after a 1000 ms
		// delay the update check moves to a new worker thread so startUpgrade does not block the
		// UI.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Each override simply returns the superclass dialog, so the default
						// update dialogs are used.
						DialogUpdateConfirmer c = new DialogUpdateConfirmer() {
							@Override
							protected Dialog getCustomLoadingDialog(Context context) {
								return super.getCustomLoadingDialog(context);
							}
							@Override
							protected Dialog getCustomTipDialog(Context context,
									String message) {
								return super.getCustomTipDialog(context, message);
							}
							@Override
							protected Dialog getCustomLatestDialog(Context context) {
								return super.getCustomLatestDialog(context);
							}
						};
						UpdateManager.getInstance(MainTabActivity.this)
								.setExitAppListener(new ConfigureListener() {

									@Override
									public long getCheckTimeSpan() {
										return 0;
									}

									@Override
									public void exitApp() {
										// Used by the update flow to quit: finish the tracked
										// activities, then kill this process.
										ActivityManager.getInstance().exitAll();
											int pid = android.os.Process.myPid();
												android.os.Process.killProcess(pid);
									}

									@Override
									public boolean isUseWebLanguage() {
										return false;
									}

									@Override
									public void setNewVersion(
											boolean hasNewVersion,
											NewVersionInfo newVersionInfo) {
										// Turns the update result into a MyUpdateEvent for
										// subscribers; see notifyUpdate.
										notifyUpdate(hasNewVersion);
									}

								});
						UpdateManager.getInstance(MainTabActivity.this).setUpdateConfirmer(c);
						UpdateManager.getInstance(MainTabActivity.this).startUpgrade(MainTabActivity.this,0);
						NLog.setDebug(false, 2);
					}
				}).start();
			}
			},1000L);
	}
	
    /**
     * First resets all four tabs to the normal icon and colour, then marks only the tab for id as
     * pressed. For -1 nothing changes at all; for an id outside 0–3 every tab stays normal.
     */
    private void updateBottomTitle(int id) {
		
		if (id != -1) {
			mainGirlshow.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_square_normal), null, null);
			mainGirlshow.setTextColor(getResources().getColor(R.color.bottom_nor_color));
			
			mainVedio.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_video_normal), null, null);
			mainVedio.setTextColor(getResources().getColor(R.color.bottom_nor_color));
			
			mainRecipe.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_cookbook_normal), null, null);
			mainRecipe.setTextColor(getResources().getColor(R.color.bottom_nor_color));
			
			mainMy.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_i_normal), null, null);
			mainMy.setTextColor(getResources().getColor(R.color.bottom_nor_color));
			
			switch (id) {
			case GIRL_SHOW_FRAGMENT:
				mainGirlshow.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_square_pressed), null, null);
				mainGirlshow.setTextColor(getResources().getColor(R.color.bottom_press_color));
				break;
			case RECIPE_FRAGMENT:
				mainRecipe.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_cookbook_pressed), null, null);
				mainRecipe.setTextColor(getResources().getColor(R.color.bottom_press_color));
				break;
			case VEDIO_FRAGMENT:
				mainVedio.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_video_pressed), null, null);
				mainVedio.setTextColor(getResources().getColor(R.color.bottom_press_color));
				break;
			case MY_FRAGMENT:
				mainMy.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_i_pressed), null, null);
				mainMy.setTextColor(getResources().getColor(R.color.bottom_press_color));
				break;
			default:
				break;
			}
			
		}
	}
    
    /**
     * Acts only for MY_FRAGMENT; on other pages the bars keep whatever state they are in.
     */
    private void updateBar(int id) {
    	if (id != -1) {
    		switch (id) {
			case MY_FRAGMENT:
				showBar();
				break;
			case GIRL_SHOW_FRAGMENT:
			case RECIPE_FRAGMENT:
			case VEDIO_FRAGMENT:
			default:
				break;
			}
    	}
	}
   
	@Override
	protected void onResume() {
		super.onResume();
		// Recomputed on every resume so the title count reflects changes made in other screens,
		// such as the shopping list.
		shopingQuantity();
		// Reset so that returning to this screen after an earlier Back press starts the two-press
		// sequence again.
		keyBackClickCount = 0;
	}
	
	/**
	 * Number of Back presses in the current window; the Timer in onKeyDown clears it after 3 s.
	 */
	private int keyBackClickCount = 0; 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Post-increment: the first press sees 0 and shows the tip, a second press within 3 s
			// sees 1 and exits, and any further press falls to default.
			switch (keyBackClickCount++) { 
			case 0:
				showTip(getString(R.string.press_again_exit));
				// Each first press creates a new Timer; its task runs on the Timer's own thread
				// and resets the counter 3000 ms later.
				Timer timer  = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						keyBackClickCount= 0;
					}
				}, 3000);
				
				break;
			case 1:
				// Popups are closed before the process is killed below.
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
				if (mMenuPopupWindow != null) {
					mMenuPopupWindow.dismiss();
				}
				
				// Lets the analytics library save its session before killProcess ends the app.
				MobclickAgent.onKillProcess( this );
			
				ActivityManager.getInstance().exitAll();
				int pid = android.os.Process.myPid();
				 android.os.Process.killProcess(pid);
				break;
			default:
				
				break;
			}
		}
		// Returns true for Back, so the normal Back behaviour does not run. Other keys reach the
		// default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	
	}
			
	@Override
	public void onClick(View v) {
		int currPosition = viewPager.getCurrentItem();
		switch (v.getId()) {
		case R.id.main_girl_show:
			// Tapping the tab of the page already shown does nothing.
			if (currPosition != GIRL_SHOW_FRAGMENT) {
				// Updated here and again by onPageSelected once setCurrentItem changes the page;
				// the repeat produces the same state. false switches pages without a scroll
				// animation.
				updateBottomTitle(GIRL_SHOW_FRAGMENT);	
				viewPager.setCurrentItem(GIRL_SHOW_FRAGMENT, false);
			}
			break;
		case R.id.main_recipe:
			if (currPosition != RECIPE_FRAGMENT) {
				updateBottomTitle(RECIPE_FRAGMENT);
				viewPager.setCurrentItem(RECIPE_FRAGMENT, false);
			}
			break;	
		case R.id.main_tab_upload_show:
			MobclickAgent.onEvent(this, OnEventHelper.EVENT_HOME_SHOW);
	     startActivity(new Intent(this, PopMenuActivity.class));
			break;	
		case R.id.main_tab_video:
			if (currPosition != VEDIO_FRAGMENT) {
				updateBottomTitle(VEDIO_FRAGMENT);
				viewPager.setCurrentItem(VEDIO_FRAGMENT, false);
			}
			break;
		case R.id.main_tab_my:
			if (currPosition != MY_FRAGMENT) {
				updateBottomTitle(MY_FRAGMENT);
				viewPager.setCurrentItem(MY_FRAGMENT, false);
			}
			break;
		// 标题按钮
		case R.id.right_btn:
			// The search screen and type depend on the page: page 0 opens SearchContentActivity
			// with -1, video uses the video type, and recipe and MY_FRAGMENT both use the fuzzy
			// type.
			int current = viewPager.getCurrentItem();
			if(current == GIRL_SHOW_FRAGMENT) {
				UIHelper.startSearchActivity(this, SearchContentActivity.class, -1,"");
			} else if(current == RECIPE_FRAGMENT) {
				UIHelper.startSearchActivity(this, SearchActivity.class, Constants.SEARCH_TYPE_FUZZY,"");
			} else if(current == VEDIO_FRAGMENT) {
				UIHelper.startSearchActivity(this, SearchActivity.class, Constants.SEARCH_TYPE_VIDEO,"");
			} else {
				UIHelper.startSearchActivity(this, SearchActivity.class, Constants.SEARCH_TYPE_FUZZY,"");
			}
			break;
		case R.id.title_icon:
			// If the user is not logged in, a login runs instead; userLoginCallBack only refreshes
			// the count, so the shopping list opens on a later tap.
			if(!mAccountManager.isLogin()) {
				accontSDKLogin(userLoginCallBack);
				return;
			} 
			Intent intent = new Intent(this, ShopingActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
		
	/**
	 * Runs only when the network is up. A non-null result replaces all stored splash entries and
	 * preloads each entry's image; a null result keeps the old entries, and an empty list clears
	 * them.
	 */
	private void checkBackGround() {
		if(NetworkHelper.sharedHelper().isNetworkAvailable()) {
		SplashProtocol splash = new SplashProtocol((new IProviderCallback<ArrayList<SplashEntity>>() {
			@Override
			public void onSuccess(ArrayList<SplashEntity> obj) {
				if(obj != null) {
					mSplashDbProvider.deleteAll();
					mSplashDbProvider.save(obj);
					for(SplashEntity splash : obj) {
						mAsyncImageLoader.loadBitmap(splash.url);
					}
				}
			}
			@Override
			public void onFailed(int callingCode, String callingMsg, Object callingObj) {}
			@Override
			public void onCancel() {}
		}));
		splash.send();
		}
	}
	
	/**
	 * After a login started from the title count, refreshes that count.
	 */
	private BaseActivity.OnUserLoginListener userLoginCallBack = new BaseActivity.OnUserLoginListener() {
		
		@Override
		public void onLoginSuccess() {
			shopingQuantity();
		}
		
		@Override
		public void onLoginFailed() {
			
		}
	};

	/**
	 * Example: not logged in gives "", a count of 5 gives "(5)", and 120 gives "(99+)" because
	 * anything above 99 is capped.
	 */
	private void shopingQuantity() {
		if(mAccountManager.isLogin()) {
			int count = dbProvider.findCount();
			if(count > 99) {
				setQuantity("(99+)");
			} else {
				setQuantity("("+count+")");
			}
		} else {
			setQuantity("");
		}
	}
	
	private void setQuantity(String quantityTx) { 
		mTitleIcon.setText(quantityTx);
	}
	
	/**
	 * Shows the badge on MESSAGE_COME and hides it on MESSAGE_LEAVE; other types, such as the
	 * update results published by notifyUpdate, are ignored here.
	 */
	private Subscriber<MyUpdateEvent> mSubscriber = new  Subscriber<MyUpdateEvent>() {
		@Override
		public void onEvent(MyUpdateEvent msg) {
			switch (msg.updateType) {
			case MyUpdateEvent.MESSAGE_COME:
				newMessageImageView.setVisibility(View.VISIBLE);
				break;
			case MyUpdateEvent.MESSAGE_LEAVE:
				newMessageImageView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops events from reaching this activity after it is destroyed.
		NotificationCenter.defaultCenter().unsubscribe(MyUpdateEvent.class, mSubscriber);
	}
	
	private void notifyUpdate(boolean hasUpdate) {	
		MyUpdateEvent meg = new MyUpdateEvent();
		// Every check publishes one of the two update types, whether or not a new version was
		// found.
		meg.updateType =hasUpdate ?  MyUpdateEvent.UPDATE_HAS_NEW_VERSION  : MyUpdateEvent.UPDATE_NO_NEW_VERSION;
		NotificationCenter.defaultCenter().publish(meg);
	}
	
	/**
	 * Does nothing while a fade is running or while the title bar is already visible; otherwise
	 * both bars are made visible at start and faded from alpha 0 to 1 together.
	 */
	public void showBar() {
		if (isAnim || titleTar.getVisibility() == View.VISIBLE)
			return;

		AnimatorSet animatorSet = new AnimatorSet();

		Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				MainTabActivity.this.isAnim = true;
				// Made visible when the animation starts, so the fade-in can be seen.
				titleTar.setVisibility(View.VISIBLE);
				bottomTar.setVisibility(View.VISIBLE);

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				MainTabActivity.this.isAnim = false;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				MainTabActivity.this.isAnim = false;
			}
		};

		ObjectAnimator titleTarAnimator = ObjectAnimator.ofFloat(titleTar,
				"alpha", 0f, 1f);
		ObjectAnimator bottomTarnimator = ObjectAnimator.ofFloat(bottomTar,
				"alpha", 0f, 1f);

		animatorSet.addListener(animatorListener);
		animatorSet.setDuration(ANIMATION_DURATION);
		animatorSet.playTogether(titleTarAnimator, bottomTarnimator);
		animatorSet.start();
	}

	/**
	 * Does nothing while a fade is running or while the title bar is already GONE; otherwise both
	 * bars fade from alpha 1 to 0.
	 */
	public void hideBar() {
		if (isAnim || titleTar.getVisibility() == View.GONE)
			return;

		AnimatorSet animatorSet = new AnimatorSet();

		Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				isAnim = true;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				isAnim = false;
				// Set to GONE only when the fade ends, so the bars stay visible while they fade
				// out.
				titleTar.setVisibility(View.GONE);
				bottomTar.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				isAnim = false;
			}
		};

		ObjectAnimator titleTarAnimator = ObjectAnimator.ofFloat(titleTar,
				"alpha", 1f, 0f);
		ObjectAnimator bottomTarnimator = ObjectAnimator.ofFloat(bottomTar,
				"alpha", 1f, 0f);

		animatorSet.addListener(animatorListener);
		animatorSet.setDuration(ANIMATION_DURATION);
		animatorSet.playTogether(titleTarAnimator, bottomTarnimator);
		animatorSet.start();
	}
}
