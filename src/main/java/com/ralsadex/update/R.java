package com.ralsadex.update;

public final class R {
	public static final class color {
		public static final int action_bar_bg = 2131427335;
		public static final int base_bg = 2131427341;
		public static final int black = 2131427342;
		public static final int blue_main = 2131427344;
		public static final int dark_highlight_text = 2131427356;
		public static final int dialog_desc_bg = 2131427367;
		public static final int dialog_text = 2131427368;
		public static final int dialog_text_gray = 2131427369;
		public static final int dialog_title = 2131427370;
		public static final int dialog_tv = 2131427371;
		public static final int disable_spec_btn = 2131427376;
		public static final int gray_highlight_text = 2131427378;
		public static final int grey_line = 2131427380;
		public static final int transparent = 2131427437;
		public static final int white = 2131427454;
	}
	public static final class dimen {
		public static final int activity_horizontal_margin = 2131099670;
		public static final int activity_vertical_margin = 2131099701;
	}
	public static final class drawable {
		public static final int btn_bg_selector = 2130837591;
		public static final int dialog_bg = 2130837693;
		public static final int dlg_sel_pas_pressed = 2130837696;
		public static final int dlg_tv_sel_pressed = 2130837697;
		public static final int icon = 2130837836;
		public static final int progressbar_blue = 2130837878;
		public static final int refresh = 2130837880;
	}
	public static final class id {
		public static final int btn_confirm = 2131493194;
		public static final int dialog_bottom_panel = 2131493175;
		public static final int dialog_button1 = 2131493181;
		public static final int dialog_button2 = 2131493182;
		public static final int dialog_button_panel = 2131493180;
		public static final int dialog_content_message = 2131493176;
		public static final int dialog_content_scroll_view = 2131493177;
		public static final int dialog_custom_content = 2131493179;
		public static final int dialog_parent_panel = 2131493169;
		public static final int dialog_title_gap = 2131493173;
		public static final int dialog_title_icon = 2131493172;
		public static final int dialog_title_template = 2131493171;
		public static final int dialog_title_text = 2131493174;
		public static final int dialog_top_panel = 2131493170;
		public static final int download_error_tip = 2131493184;
		public static final int icon = 2131492953;
		public static final int iv_refresh = 2131493185;
		public static final int progress = 2131493000;
		public static final int pb_progressBar = 2131493191;
		public static final int status_bar_latest_event_content = 2131493492;
		public static final int text = 2131493493;
		public static final int title = 2131492954;
		public static final int tv_desc = 2131493178;
		public static final int tv_download_desc = 2131493183;
		public static final int tv_message = 2131493193;
		public static final int tv_msg = 2131493192;
		public static final int tv_network_error = 2131493186;
	}
	public static final class layout {
		public static final int activity_main = 2130903075;
		public static final int dialog_alert_custom = 2130903119;
		public static final int dialog_default_force_update = 2130903120;
		public static final int dialog_loading_tip = 2130903122;
		public static final int dialog_newest = 2130903123;
		public static final int upgrade_notification = 2130903238;
	}
	public static final class string {
		public static final int app_name = 2131034164;
		public static final int check_new = 2131034127;
		public static final int downloaded_finish = 2131034128;
		public static final int downloading = 2131034129;
		public static final int network_error_tip = 2131034130;
		public static final int notification_downloading = 2131034131;
		public static final int retry = 2131034323;
		public static final int tip_network_error = 2131034132;
		public static final int try_later = 2131034133;
		public static final int update = 2131034134;
		public static final int update_ask_tip = 2131034135;
		public static final int update_available = 2131034136;
		public static final int update_confirm = 2131034137;
		public static final int update_detail_prefix = 2131034138;
		public static final int update_download_fail = 2131034139;
		public static final int update_force_nofity_tip = 2131034140;
		public static final int update_no_need = 2131034141;
		public static final int update_no_updates = 2131034142;
		public static final int update_no_updates_tip = 2131034143;
		public static final int update_not_now = 2131034144;
		public static final int update_notification_tips = 2131034145;
		public static final int update_notification_title = 2131034146;
		public static final int update_notify_tip = 2131034147;
		public static final int update_now = 2131034148;
		public static final int versionDesc = 2131034149;
	}
	public static final class style {
		public static final int AlertDialogTheme = 2131296360;
		public static final int ProgressBar_Blue = 2131296399;
		public static final int loading_dialog = 2131296536;
	}
}
