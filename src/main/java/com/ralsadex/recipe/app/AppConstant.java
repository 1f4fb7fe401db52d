/*
 * Collects the server endpoints, each built by appending a path to SERVICE_URL, along with request
 * parameter names, food category codes, intent extra keys and small integer codes used elsewhere
 * in the app. Every value is a compile-time constant except MODEL, which reads the device model
 * when the class loads.
 */
package com.ralsadex.recipe.app;

import android.os.Build;

public class AppConstant {
	/** 菜谱网页服务URL **/
	public static final String SERVICE_URL = "http://203.0.113.10:8080/";
	/**
	 * 用于获取菜谱分类
	 */
	public static final String FOOD_TYPE = SERVICE_URL + "recipe/menuCategories";
	/**
	 * 用于获取子菜谱
	 */
	public static final String FOOD_MENU_CATEGORIES_SUB = SERVICE_URL + "recipe/menuCategoriesSub";
	/**
	 * 用于获取美食专辑
	 */
	public static final String FOOD_THEME = SERVICE_URL + "recipe/albumSub";
	/**
	 * 热点话题
	 */
	public static final String HOT_TOPIC_SUB = SERVICE_URL + "recipe/hotTopicSub";
	/**
	 * 美食广场
	 */
	public static final String FOOD_COURT = SERVICE_URL + "recipe/foodSquare";
	/**
	 * 检索菜谱
	 */
	public static final String REARCH = SERVICE_URL + "recipe/search";
	/**
	 * 菜谱详情
	 */
	public static final String MENU_DETAILS = SERVICE_URL + "recipe/menuDetails";
	/**
	 * 软件更新检测
	 */
	public static final String UPDATA_VERSION = SERVICE_URL + "version/softUpdate";
	/**
	 * 统计软件激活
	 */
	public static final String STATISTICAL_DATA = SERVICE_URL + "statistic/activate";
	/**
	 * 用于反馈意见
	 */
	public static final String FEED_BACK = SERVICE_URL + "system/feedback";
	 /** URL请求参数 **/
	public static  interface Parameter {
        public final static String CODE = "code";
        public final static String MSG="msg" ;
        public final static String DATA="data";
    }
    public static final String OTHER_ID="-1000";
    public static final String REFRESH="REFRESH_PAGE";
    //数据库版本号
    public final static int DB_VERSION=1;
    //手机类型
    public static String MODEL=Build.MODEL;
    //主食
    public static final String MAIN_FOOD="0";
    /**
     * SUB_FOOD, OTHER and HAVE_BUY continue the string codes after MAIN_FOOD "0", running from "1"
     * to "3".
     */
    public static final String SUB_FOOD="1";
    public static final String OTHER="2";
    public static final String HAVE_BUY="3";
    //专题id
    public static final String THEME_ID="themeId";
    public static final String THEME_NAME="themeName";
    //log日志
    public static final  String DEBUG_TAG="RECIPE_DEBUG";

    /**
     * The court codes run from 1 to 4, one for each COURT_ name.
     */
    public static final int COURT_ONE=1;
    public static final int COURT_TWO=2;
    public static final int COURT_THREE=3;
    public static final int COURT_FOUR=4;

    /**
     * RECIPE and THEME are 0 and 1, and POST and GET reuse the same 0 and 1, so values from the
     * two pairs cannot be told apart by number alone.
     */
    public static final int RECIPE=0;
    public static final int THEME=1;
    public static final int POST=0;
    public static final int GET=1;
    /**
     * Key string under which a menu detail item is passed.
     */
    public static final String MENU_DETAIL_ITEM_PARCELABLE_KEY = "menu_detail_item";
}
