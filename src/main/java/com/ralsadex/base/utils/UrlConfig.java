/*
 * Builds the full request URLs for the app's server endpoints. Each private builder appends one
 * group segment and one endpoint name to PROTOCOL_HOST, passes the joined string to
 * HostNameResolver.resovleURL and returns its result. Each public getter pairs one endpoint
 * constant with one builder, so the path segment a request uses is set by the builder the getter
 * calls, not by the comment group the constant is declared in. Nothing is cached: every call
 * rebuilds the string and resolves it again.
 */
package com.ralsadex.base.utils;

import com.ralsadex.framework.network.HostNameResolver;

public class UrlConfig {
	// 主机地址
	private static final String PROTOCOL_HOST = "http://recipe.example/cnshow/";
	/**
	 * Same text as RECIPE_API, so getAbsoluteURI and getRecipeURI build identical prefixes;
	 * getMenuDetailURL and getSearchURL both end up under recipe/.
	 */
	private static final String ROOT_API = "recipe/";
	public static final String FILE_PROTOCOL_HOST = "http://innerstorage.example/";
	private static final String COMMON_API = "common/";
	// 系统相关
	private static final String SYSTEM_API = "system/";
	private static final String FEED_BACK = "feedback";
	private static final String SOFT_UPDATE = "softUpdate";
	public static final String SPLASH = "splash";
	public static final String MSG_CENTER = "messageCenter";
	public static final String DISCOVER = "shareTimeline";
	public static final String SHARE_TIME_V4 = "shareTimelineV4";
	/**
	 * Same text as HAS_NEW_MESSAGE, and both go under system/, so getNewMessage and
	 * getHasNewMessageURL return the same URL.
	 */
	public static final String NEW_MESSAGE = "hasNewMessage"; // 是否有新的消息
	// //////////////////////////////////////////////////////////

	// 菜谱相关接口
	public static final String PUBLISH = "publishRecipe"; // 发布菜谱
	public static final String SIMPLE_RECIPE = "publishSimpleRecipe"; // 发布快品视频
	public static final String FOOD_PLAZA = "foodSquare"; // 美食广场
	public static final String MENU_DETAIL = "menuDetails"; // 菜谱详情
	public static final String MENU_SIMPLE_DETAIL = "simpleRecipeDetails"; // 快品视频详情
	public static final String SHOW_GIRL_DETAIL = "simpleRecipeDetailsV4"; // 短视频详情V4
	public static final String UPLOAD_VIDEO = "uploadVideo";// 上传视频
	public static final String REPORT = "report";// 举报接口
	public static final String VIDEO = "getVideoList";// 视频列表
	public static final String VIDEO_INFO = "getVideoInfo";// 视频信息
	public static final String VIDEO_DETAIL_INFO_V4 = "getVideoInfoV4";// 短视频信息V4
	/**
	 * Private, reachable only through getSearchContentUrl, which puts it under recipe/.
	 */
	private static final String SEARCH_CONTENT = "getSearchContent";//获取搜索内容
	/**
	 * searchByNickNameUrl puts this under account/, not recipe/.
	 */
	private static final String SEARCH_NICK_NAME = "searchByNickName";//根据昵称搜索
	public static final String GET_SEARCH_KEY = "getPresetSearchKey"; //获取预设搜索关键字
	// /////////////////////////////////////////////////////////

	// 点赞分享评论接口
	public static final String LIKE = "like"; // 点赞
	public static final String LIKE_ACCOUNT = "likeAccount"; // 点赞用户
	public static final String COMMENT = "comment"; // 评论
	public static final String DELET_COMMENT = "deleteComment";// 删除评论
	public static final String NEW_DISCOVER="hasNewDiscovery";//检查有没有新的发现
	public static final String SHOW_COMMENT = "getComment"; // 获取评论
	public static final String COLLECTION = "collect"; // 收藏
	public static final String USER_COLLECTION = "getMyCollect"; // 获取用户收藏夹
	// /////////////////////////////////////////////////////////

	// 版本相关

	private static final String VERSION_API = "version/";
	// /////////////////////////////////////////////////////////

	// 用户相关
	private static final String ACCOUNT_API = "account/";
	public static final String ACCOUNT_INFO = "getOtherAccountInfo"; // 他人资料
	public static final String MY_ACCOUNT_INFO = "getAccountInfo"; // 获取自己帐号资料
	public static final String SHOW_ATTENTION = "getAttentionList"; // 关注列表
	public static final String ATTENTION = "attention";// 关注
	public static final String SHOW_FANS = "getFansList";// 粉丝列表
	public static final String ACTIVATE = "activate";// 激活
	/**
	 * getMyWorksURL puts this name under common/, not account/.
	 */
	public static final String MY_WORKS = "getMyWorks";// 我的发布
	public static final String UPDATE_ACCOUNT = "updateAccountInfo";// 更新用户消息
	public static final String ACCOUNT_LOGIN = "login";// 用户登录
	/**
	 * getMessage and sendMessage put this and SEND_MESSAGE under system/.
	 */
	public static final String GET_MESSAGE = "getMessageByFromAccount";// 获取某个人与自己的消息
	public static final String SEND_MESSAGE = "sendMessage"; // 发送消息
	public static final String UPDATE_LAST_LOGIN_TIME = "updateLastLoginTime"; // 更新最近登录时间
	public static final String PUSH_SUBMIT = "updatePushInfo"; // 更新推送信息
	// /////////////////////////////////////////////////////////
	// 购物清单相关
	private static final String SHOPING_API = "shopping/";
	public static final String ADD_OTHER_SHOPING = "addOtherIngredients";// 添加其他食材到购物清单
	public static final String GET_SHOPING = "getShoppingList";// 获取购物清单
	public static final String ADD_SHOPING = "addRecipeToList";// 添加食材清单
	public static final String DELETE_SHOPING = "deleteRecipeInList";// 删除食材清单
	public static final String UPDATE_BUY_STATE = "updateBuyState"; // 更新购物状态
	// /////////////////////////////////////////////////////////
	// 统计接口
	private static final String STATISTIC_API = "statistic/";
	/**
	 * getUpLoadHeadURL puts this under account/, while DELETE_MESSAGE goes under system/ and
	 * DELETE_MY_WORKS under common/, so this group shares no single segment.
	 */
	public static final String UPLOAD_HEAD = "uploadHead";// 头像上传
	public static final String DELETE_MESSAGE = "deleteMessage"; // 删除消息
	public static final String DELETE_MY_WORKS = "deleteMyWorks"; // 删除我的作品
	// /////////////////////////////////////////////////////////

	private static final String RECIPE_API = "recipe/";
	public static final String HAS_NEW_MESSAGE = "hasNewMessage";

	// 获取菜谱类型
	private static final String CLASSIFICATION = "menuCategories";
	/**
	 * Both category names are joined by getAbsoluteURI, that is under recipe/.
	 */
	private static final String HOT_TYPE = "menuCategoriesSub";

	// 获取菜谱
	public static final String SPECIAL = "albumSub";
	private static final String SEARCH = "search";
	private static final String SIMPLE_SEARCH = "simpleRecipeSearch";
	private static final String VIDEO_SEARCH="videoSearch";
	
	/**
	 * These are compile-time constants, so declaring the segment after the builders' callers has
	 * no effect on the values they read.
	 */
	private static final String VIDEO_API = "video/";// 视频接口

	/**
	 * Joins PROTOCOL_HOST, system/ and the endpoint: FEED_BACK gives the host followed by
	 * system/feedback. The host and every segment end in a slash and endpoint names do not, so
	 * plain appending leaves one slash between parts; a name starting with a slash would give a
	 * double slash.
	 */
	private static String getSystemURI(String uri) {
		StringBuffer sb = new StringBuffer(PROTOCOL_HOST);
		sb.append(SYSTEM_API);
		sb.append(uri);
		return HostNameResolver.resovleURL(sb.toString());
	}

	/**
	 * The same host, segment, endpoint order as getSystemURI, with ROOT_API; getURL passes
	 * arbitrary names straight into it.
	 */
	private static String getAbsoluteURI(String uri) {
		StringBuffer sb = new StringBuffer(PROTOCOL_HOST);
		sb.append(ROOT_API);
		sb.append(uri);
		return HostNameResolver.resovleURL(sb.toString());
	}

	/**
	 * Used only by getSoftUpdateURL, giving the host followed by version/softUpdate.
	 */
	private static String getVersionURI(String uri) {
		StringBuffer sb = new StringBuffer(PROTOCOL_HOST);
		sb.append(VERSION_API);
		sb.append(uri);
		return HostNameResolver.resovleURL(sb.toString());
	}

	/**
	 * Every account/ URL comes from here, including UPLOAD_HEAD, SEARCH_NICK_NAME and PUSH_SUBMIT,
	 * whatever group those constants are declared in.
	 */
	private static String getAccountURI(String uri) {
		StringBuffer sb = new StringBuffer(PROTOCOL_HOST);
		sb.append(ACCOUNT_API);
		sb.append(uri);
		return HostNameResolver.resovleURL(sb.toString());
	}

	/**
	 * Used only by getStatisticURL, whose endpoint is ACTIVATE.
	 */
	private static String getStatisticURI(String uri) {
		StringBuffer sb = new StringBuffer(PROTOCOL_HOST);
		sb.append(STATISTIC_API);
		sb.append(uri);
		return HostNameResolver.resovleURL(sb.toString());
	}

	/**
	 * Serves the like, comment, collect, timeline, report and my-works getters.
	 */
	private static String getCommonURI(String uri) {
		StringBuffer sb = new StringBuffer(PROTOCOL_HOST);
		sb.append(COMMON_API);
		sb.append(uri);
		return HostNameResolver.resovleURL(sb.toString());
	}

	/**
	 * Produces the same prefix as getAbsoluteURI because RECIPE_API and ROOT_API hold the same
	 * text.
	 */
	private static String getRecipeURI(String uri) {
		StringBuffer sb = new StringBuffer(PROTOCOL_HOST);
		sb.append(RECIPE_API);
		sb.append(uri);
		return HostNameResolver.resovleURL(sb.toString());
	}
	
	/**
	 * Used by the upload, list and info getters for video; the upload URL goes under video/, not
	 * recipe/.
	 */
	private static String	getVideoURI(String uri){
		StringBuffer sb=new StringBuffer(PROTOCOL_HOST);
		sb.append(VIDEO_API);
		sb.append(uri);
		return HostNameResolver.resovleURL(sb.toString());
	}

	/**
	 * 获取购物清单的URL
	 * 
	 * @param uri
	 * @return
	 */
	public static String getShopingURI(String uri) {
		// Unlike the other builders this one is public and takes the raw name, so callers pass a
		// shopping constant such as GET_SHOPING; no getter in this class wraps those constants.
		StringBuffer sb = new StringBuffer(PROTOCOL_HOST);
		sb.append(SHOPING_API);
		sb.append(uri);
		return HostNameResolver.resovleURL(sb.toString());
	}

	// /*********************系统相关*******************/
	/**
	 * 获取意见反馈的URL
	 * 
	 * @return
	 */
	public static String getFeedBackURL() {
		return getSystemURI(FEED_BACK);
	}

	/**
	 * 获取软件更新的URL
	 * 
	 * @return
	 */
	public static String getSoftUpdateURL() {
		// Routed through the version/ segment, the only caller of getVersionURI.
		return getVersionURI(SOFT_UPDATE);
	}

	/**
	 * 获取菜谱分类的URL
	 * 
	 * @return
	 */
	public static String getClassificatonURL() {
		// Yields the host followed by recipe/menuCategories.
		return getAbsoluteURI(CLASSIFICATION);
	}

	/**
	 * 获取菜谱子分类的URL
	 * 
	 * @return
	 */
	public static String getHotTypeURL() {
		return getAbsoluteURI(HOT_TYPE);
	}

	/**
	 * 获取菜谱详情的URL.
	 * 
	 * @return
	 */
	public static String getMenuDetailURL() {
		return getAbsoluteURI(MENU_DETAIL);
	}

	/**
	 * 菜谱简要信息
	 * 
	 * @return
	 */
	public static String getMenuSimpleDetailURL() {
		return getAbsoluteURI(MENU_SIMPLE_DETAIL);
	}
	
	public static String getShowGirlDetailURL(){
		return getAbsoluteURI(SHOW_GIRL_DETAIL);
	}

	/**
	 * 获取上传视频的URL.
	 * 
	 * @return
	 */
	public static String getUploadVideoURL() {
		// Goes under video/ even though UPLOAD_VIDEO is declared among the recipe constants.
		return getVideoURI(UPLOAD_VIDEO);
	}

	public static String getURL(String uri) {
		// Accepts any endpoint name and places it under recipe/; passing an account or system name
		// still gives a recipe/ path.
		return getAbsoluteURI(uri);
	}

	/**
	 * 获取登录的URL
	 * 
	 * @return
	 */
	public static String getLoginURL() {
		return getAccountURI(ACCOUNT_LOGIN);
	}

	public static String getSplashURL() {
		// SPLASH is public, but this getter is the only place here that joins it to system/.
		return getSystemURI(SPLASH);
	}

	/**
	 * 获取信息的URL
	 * 
	 * @return
	 */
	public static String getMsgCenterURL() {
		return getSystemURI(MSG_CENTER);
	}

	/**
	 * 获取简单搜索的URL
	 * 
	 * @return
	 */
	public static String getSimpleSearchURL() {
		return getRecipeURI(SIMPLE_SEARCH);
	}

	/**
	 * 获取搜索的URL
	 * 
	 * @return
	 */
	public static String getSearchURL() {
		return getRecipeURI(SEARCH);
	}
	
	/**
	 * 获取视频搜索的URL
	 * 
	 * @return
	 */
	public static String getVideoSearchURL() {
		return getRecipeURI(VIDEO_SEARCH);
	}

	/**
	 * 获取举报的URL
	 * 
	 * @return
	 */
	public static String getReportURL() {
		return getCommonURI(REPORT);
	}

	/**
	 * 获取点赞的URL
	 * 
	 * @return
	 */
	public static String getLikeURL() {
		return getCommonURI(LIKE);
	}

	/**
	 * 获取发布的URL
	 * 
	 * @return
	 */
	public static String getPublishURL() {
		return getRecipeURI(PUBLISH);
	}

	/**
	 * 获取评论的URL
	 * 
	 * @return
	 */
	public static String getCommentURL() {
		return getCommonURI(COMMENT);
	}

	/**
	 * 获取评论列表的URL
	 * 
	 * @return
	 */
	public static String getShowCommentURL() {
		return getCommonURI(SHOW_COMMENT);
	}

	/**
	 * 获取我的作品的URL
	 * 
	 * @return
	 */
	public static String getMyWorksURL() {
		// Resolves to the host followed by common/getMyWorks.
		return getCommonURI(MY_WORKS);
	}

	/**
	 * 获取关注的URL
	 * 
	 * @return
	 */
	public static String getAttentionURL() {
		return getAccountURI(ATTENTION);
	}

	/**
	 * 获取他人账户信息的URL
	 * 
	 * @return
	 */
	public static String getAccountInfoURL() {
		return getAccountURI(ACCOUNT_INFO);
	}

	/**
	 * 获取我的账户信息的URL
	 * 
	 * @return
	 */
	public static String getmYAccountInfoURL() {
		return getAccountURI(MY_ACCOUNT_INFO);
	}

	/**
	 * 获取activate的URL
	 * 
	 * @return
	 */
	public static String getStatisticURL() {
		// Combines the statistic/ segment with ACTIVATE, giving the host followed by
		// statistic/activate.
		return getStatisticURI(ACTIVATE);
	}

	/**
	 * 获取显示关注的URL
	 * 
	 * @return
	 */
	public static String getShowAttentionURL() {
		return getAccountURI(SHOW_ATTENTION);
	}

	/**
	 * 获取显示粉丝的URL
	 * 
	 * @return
	 */
	public static String getShowFansURL() {
		return getAccountURI(SHOW_FANS);
	}

	/**
	 * 获取更新用户帐号信息的URL
	 * 
	 * @return
	 */
	public static String getUpdateAccountURL() {
		return getAccountURI(UPDATE_ACCOUNT);
	}

	/**
	 * 获取是否有新消息的URL
	 * 
	 * @return
	 */
	public static String getHasNewMessageURL() {
		// Returns the same string as getNewMessage, since both names read hasNewMessage under
		// system/.
		return getSystemURI(HAS_NEW_MESSAGE);
	}

	/**
	 * 获取删除消息的URL
	 * 
	 * @return
	 */
	public static String getDeleteMessageURL() {
		// DELETE_MESSAGE is joined under system/, not statistic/.
		return getSystemURI(DELETE_MESSAGE);
	}

	/**
	 * 获取删除我的作品的URL
	 * 
	 * @return
	 */
	public static String getDeleteMyWorksURL() {
		// DELETE_MY_WORKS is joined under common/.
		return getCommonURI(DELETE_MY_WORKS);
	}

	/**
	 * 获取上传头像的URL
	 * 
	 * @return
	 */
	public static String getUpLoadHeadURL() {
		// The head upload goes under account/.
		return getAccountURI(UPLOAD_HEAD);
	}

	/**
	 * 获取用户收藏夹
	 * 
	 * @return
	 */
	public static String getUserCollectionUrl() {
		return getCommonURI(USER_COLLECTION);
	}

	/**
	 * 获取收藏
	 * 
	 * @return
	 */
	public static String getCollectionUrl() {
		return getCommonURI(COLLECTION);
	}

	/**
	 * 获取发现
	 * 
	 * @return
	 */
	public static String getDiscoverUrl() {
		return getCommonURI(DISCOVER);
	}
	
	/**
	 * 获取发现V4
	 * 
	 * @return
	 */
	public static String getShareTimeV4Url() {
		// Same common/ segment as getDiscoverUrl; only the endpoint name differs.
		return getCommonURI(SHARE_TIME_V4);
	}

	/**
	 * 获取视频列表
	 * 
	 * @return
	 */
	public static String getVideoUrl() {
		return getVideoURI(VIDEO);
	}

	/**
	 * 获取视频信息详情
	 * 
	 * @return
	 */
	public static String getVideoInfoUrl() {
		return getVideoURI(VIDEO_INFO);
	}
	
	/**
	 * 获取视频信息详情V4
	 * 
	 * @return
	 */
	public static String getVideoDetailInfoV4Url() {
		// Same video/ segment as getVideoInfoUrl, with the V4 name instead.
		return getVideoURI(VIDEO_DETAIL_INFO_V4);
	}

	/**
	 * 获取发布快品视频的URL
	 * 
	 * @return
	 */
	public static String getSimpleRecipe() {
		return getRecipeURI(SIMPLE_RECIPE);
	}

	/**
	 * 获取是否有新的发现的URL
	 * 
	 * @return
	 */
	public static String getNewDiscover() {
		// NEW_DISCOVER is joined under system/, though it is declared among the common endpoints.
		return getSystemURI(NEW_DISCOVER);
	}

	/**
	 * 获取是否有新消息的URL
	 * 
	 * @return
	 */
	public static String getNewMessage() {
		return getSystemURI(NEW_MESSAGE);
	}
	
	
	/**
	 * 获取删除评论的URL
	 * 
	 * @return
	 */
	public static String deleteComment() {
		// Builds common/deleteComment from the DELET_COMMENT constant.
		return getCommonURI(DELET_COMMENT);
	}

	/**
	 * 获取发送消息的URL
	 * @return
	 */
	public static String sendMessage() {
		// SEND_MESSAGE is declared among the account names but is joined under system/.
		return getSystemURI(SEND_MESSAGE);
	}

	/**
	 * 获取某个人与自己的消息的URL
	 * @return
	 */
	public static String getMessage() {
		return getSystemURI(GET_MESSAGE);
	}

	//获取搜索内容
	public static String getSearchContentUrl() {
		return getRecipeURI(SEARCH_CONTENT);
	}
	//根据昵称搜索
	public static String searchByNickNameUrl() {
		// The nickname search goes under account/, unlike getSearchContentUrl, which uses recipe/.
		return getAccountURI(SEARCH_NICK_NAME);
	}
	/**
	 * 获取搜索建议
	 * @return
	 */
	public static String getSearchKeyUrl() {
		// Preset search keywords come from recipe/, the same segment as the other search getters.
		return getRecipeURI(GET_SEARCH_KEY);
	}
	
	/**
	 * 点赞某个用户的URL
	 * @return
	 */
	public static String getLikeAccountUrl(){
		return getCommonURI(LIKE_ACCOUNT);
	}
	
	/**
	 * 更新最近登录时间的API
	 * @return
	 */
	public static String getUpdateLastLoginTimeUrl(){
		// Goes under account/ like the login URL.
		return getAccountURI(UPDATE_LAST_LOGIN_TIME);
	}
	
	/**
	 * 推送信息上传的接口
	 * @return
	 */
	
	public static String getPushSubmitUrl(){
		// PUSH_SUBMIT goes under account/, giving the host followed by account/updatePushInfo.
		return getAccountURI(PUSH_SUBMIT);
	}

}
