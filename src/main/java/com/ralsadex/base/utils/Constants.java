/*
 * Gathers shared app constants: intent extra keys, request codes, numeric and string type codes,
 * and two nested interfaces holding intent action names and response field names. Because this is
 * an interface, every field is implicitly public, static and final.
 */
package com.ralsadex.base.utils;

public interface Constants {

	int COURT_ONE = 1;
	int COURT_TWO = 2;
	int COURT_THREE = 3;
	int COURT_FOUR = 4;

	int VIDEO_ONE = 101;
	int VIDEO_TWO = 102;

	/** 初始化成功定义 */
	int INIT_OK = 0;
	/**
	 * Integer.MAX_VALUE, the largest int.
	 */
	int SELF_APP_ID = Integer.MAX_VALUE;// APP_ID
	String SIAN_APP_ID = "YOUR_SINA_APP_ID";
	String UPLOAD_META_DATA_TOKEN = "YOUR_UPLOAD_META_DATA_TOKEN";
	String WX_APP_ID = "YOUR_WX_APP_ID";
	int BLOCK_SIZE = 1048576;// 1M

	/** 调试开关 */
	boolean DEBUG = true;

	int MIN_SINA_WEBO_SUPPORTED_VERSION = 10351;
	int MIN_WEI_CHAT_SUPPORTED_VERSION = 553779201;
	String LOCATION = "location";
	String POSITION = "position";


	/**
	 * TYPE, PHTOT_TYPE and SEARCH_TYPE all have the value "type", so they name the same extra key.
	 */
	String TYPE = "type";// 显示类型

	int REQ_CODE_LOCATION = 1128;
	int REQ_CODE_DELETE_IMAGE = 1129;

	/** 拍照时的参数 */
	String PHTOT_TYPE = "type";
	String PHTOT_CORRELATON_ACCOUNT = "correlationAccount";
	String PHTOT_RECIPE_ID = "recipeId";

	// 分享的url
	String DETAIL_ADVERTISE_URL = "detailAdvertiseUrl";
    String SHARE = "SHARE";
	// 提示信息
	String OTHER_ID = "-1";

	// 推送
	String PUSH_APP_KEY = "YOUR_PUSH_APP_KEY";
	String PUSH_APP_SERCET = "YOUR_PUSH_APP_SECRET";
	/**
	 * Push type codes are strings, not ints; "3" is also the value of HAVE_BUY.
	 */
	String PUSH_TYPE_DETAIL = "0";
	String PUSH_TYPE_SIMPLE = "1";
	String PUSH_TYPE_THEME = "2";
	String PUSH_TYPE_VIDEO = "3";

	String HAVE_BUY = "3";

	String SPECIAL_ID = "specialId";
	String SPECIAL_NAME = "specialName";

	String DETAIL_MYWORK = "mywork";

	String HOME_PAGE_NAME = "name";
	String HOME_PAGE_ACCOUNT = "account";


	// 编辑状态
	int STATE_NORMAL = 0;
	/**
	 * The edit state codes run from 0 to 2.
	 */
	int STATE_EDIT = 1;
	int STATE_SELECT_ALL = 2;

	// up的类型
	String CORRELATION_TYPE = "correlationType";
	String CORRELATION_ID = "correlationId";
	/**
	 * The correlation type codes are 1, 2, 3 and 5; no constant here uses 4.
	 */
	int CORRELATION_TYPE_DETAIL = 1;
	int CORRELATION_TYPE_VIDEO = 2;
	int CORRELATION_TYPE_SIMPLE = 3;
	int CORRELATION_TYPE_ATTENTION = 5;

	int INFOMATION_TYPE_MESSAGE = 6;
	int INFOMATION_TYPE_NEWWORKS = 7;


	// 搜索活动
	String SEARCH_KEYWORKS = "key";
	String SEARCH_TYPE = "type";
	int SEARCH_TYPE_FUZZY = 0;// 模糊搜索
	int SEARCH_TYPE_INGREDIENTS = 1;// 热门成分
	int SEARCH_TYPE_VIDEO = 2;// 热门分类

	// 0女1男2未知
	String WOMAN_SYMBOL = "0";
	/**
	 * Gender codes are strings: "0" woman, "1" man, "2" unknown, as the comment above says.
	 */
	String MAN_SYMBOL = "1";
	String GENDER_UNKNOWN = "2";
	/**
	 * These reuse the strings "0", "1" and "2" from the gender codes.
	 */
	String MAIN_FOOD = "0";
	String SUB_FOOD = "1";
	String OTHER = "2";

	// 数据库改版信息
	int DB_VERSION = 3;

    /**
     * RECIPE, THEME and VIDEO are the ints 0, 1 and 4.
     */
    int RECIPE = 0;
    int THEME = 1;
    int VIDEO = 4;

	String VIDEO_ID = "video_id";
	String DETAIL_NAME = "detailName";
	String DETAIL_ID = "detailId";

    String IS_PUSH_ID_SUBMIT = "isPushIdSubmit";



	/**
	 * Extra keys for passing image URLs, orientation, index, delete flag and parameters.
	 */
	String EXTRA_IMAGE_URLS = "image_urls";
	String EXTRA_IMAGE_ORIENTATION = "image_orientation";
	String EXTRA_IMAGE_INDEX = "image_index";
	String EXTRA_IMAGE_IS_DELETE = "image_is_delete";
	String EXTRA_IMAGE_PARMETERS = "image_parmeters";

    String USER_SETTING_EXTRA="user_setting_extra";
    String PUSH_USER_ID = "pushUserId";

	//最大上传的照片数目
	int MAX_UPLOAD_PHOTO_NUM = 6;

    int MAX_ZAN_NUM = 16;

	int THUMB_ICON_WIDTH = 150;
	int THUMB_ICON_HIGHT = 150;

	/**
	 * Intent action names, referenced as Constants.intent.LOGIN and so on.
	 */
	public interface intent {
		public static final String ENTRY = "com.ralsadex.account.intent.entry"; // 入口
		public static final String LAUNCH = "com.ralsadex.account.intent.launch"; // 闪屏界面
		public static final String GUIDE = "com.ralsadex.account.intent.guide"; // 引导界面
		public static final String STORAGE = "com.ralsadex.account.intent.storage"; // 空间挂载错误提示界面
		public static final String REGISTER = "com.ralsadex.account.intent.register"; // 注册界面
		public static final String PWD_MATCH = "com.ralsadex.account.intent.pwdmatch"; // 丢失密码输入界面
		public static final String SAFE_QUESTION = "com.ralsadex.account.intent.register.safequestion"; // 安全问题界面
		public static final String LOGIN = "com.ralsadex.account.intent.login"; // 登录界面
		public static final String MANAGE = "com.ralsadex.account.intent.manage"; // 账号管理界面
		public static final String DATA_SYNC = "com.ralsadex.account.intent.datasync"; // 数据同步界面
		public static final String PRIVACY = "com.ralsadex.account.intent.privacy"; // 隐私设置界面
		public static final String USER_INFO = "com.ralsadex.account.intent.userinfo"; // 用户信息编辑界面
		public static final String VERIFY = "com.ralsadex.account.intent.verify"; // 激活界面
	}

	/**
	 * Field names for code, message and data in a response.
	 */
	public interface Parameter {
		public static final String CODE = "code";
		public static final String MSG = "msg";
		public static final String DATA = "data";
	}

	/**
	 * As a long, -1 has all 64 bits set.
	 */
	public static final long PERMISSION_ALL = -1;
}
