/*
 * Holds statistics event names: fixed ones as static strings, and per-id ones built by appending a
 * number to a fixed prefix.
 */
package com.ralsadex.recipe.utils;

public class OnEventHelper
{

	public static String EVENT_HOME_SHOW = "home_show_button";
	public static String EVENT_ALBUM_SHOW = "home_show_album";
	public static String EVENT_LOCAL_REDIO_SHOW = "home_show_local_redio";
	public static String EVENT_TAKE_PHOTO_SHOW = "home_show_take_photo";
	public static String EVENT_RECORDING_SHOW = "home_show_recording";

	public static String EVENT_COLLECTION = "detail_collection_btn_Statistic";
	public static String EVENT_DETAIL_COMMENT = "detail_comment_btn_Statistic";
	public static String EVENT_DETAIL_LIKE = "detail_like_btn_Statistic";

	/**
	 * The id is appended in decimal right after the prefix's trailing underscore, so id 12 gives
	 * show_radio_photo_12.
	 */
	public static String getEventRadioPhotoStatistic(int id)
	{
		return "show_radio_photo_" + id;
	}

	public static String getEventDetailTopicStatistic(int id)
	{
		return "detail_topic_btn_Statistic_" + id;
	}

	public static String getEventRadioTopicStatistic(int id)
	{
		return "radio_topic_" + id;
	}

}
