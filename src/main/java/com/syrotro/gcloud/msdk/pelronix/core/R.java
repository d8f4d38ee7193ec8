package com.syrotro.gcloud.msdk.pelronix.core;

public final class R {
	private R() {
	}

	public static final class anim {
		private anim() {
		}

		public static final int msdkpopup_dialog_enter_anim = 2130771987;
		public static final int msdkpopup_dialog_exit_anim = 2130771988;
	}

	public static final class color {
		private color() {
		}

		public static final int msdk_policy_confirm_button_color_end = 2131034191;
		public static final int msdk_policy_confirm_button_color_start = 2131034192;
		public static final int msdk_policy_confirm_button_pressed_color_end = 2131034193;
		public static final int msdk_policy_confirm_button_pressed_color_start = 2131034194;
		public static final int msdk_policy_confirm_button_text_color = 2131034195;
		public static final int msdk_policy_content_text_color = 2131034196;
		public static final int msdk_policy_layout_inner_bg_color = 2131034197;
		public static final int msdk_policy_layout_inner_bg_outline_color = 2131034198;
		public static final int msdk_policy_other_button_color = 2131034199;
		public static final int msdk_policy_other_button_pressed_color = 2131034200;
		public static final int msdk_policy_other_button_text_color = 2131034201;
		public static final int msdk_policy_title_text_color = 2131034202;
	}

	public static final class dimen {
		private dimen() {
		}

		public static final int msdk_permission_layout_button_margin = 2131099752;
		public static final int msdk_permission_layout_second_button_group_height = 2131099753;
		public static final int msdk_permission_layout_second_content_height = 2131099754;
		public static final int msdk_permission_layout_second_title_text_size = 2131099755;
		public static final int msdk_permission_layout_title_text_size = 2131099756;
		public static final int msdk_permisson_layout_button_group_height = 2131099757;
		public static final int msdk_policy_button_corner_radius = 2131099758;
		public static final int msdk_policy_button_text_size = 2131099759;
		public static final int msdk_policy_content_height = 2131099760;
		public static final int msdk_policy_content_text_size = 2131099761;
		public static final int msdk_policy_content_width = 2131099762;
		public static final int msdk_policy_dialog_button_height = 2131099763;
		public static final int msdk_policy_dialog_button_land_height = 2131099764;
		public static final int msdk_policy_dialog_button_land_margin = 2131099765;
		public static final int msdk_policy_dialog_button_land_width = 2131099766;
		public static final int msdk_policy_dialog_button_margin = 2131099767;
		public static final int msdk_policy_dialog_button_width = 2131099768;
		public static final int msdk_policy_dialog_content_height = 2131099769;
		public static final int msdk_policy_dialog_content_land_height = 2131099770;
		public static final int msdk_policy_dialog_content_land_margin = 2131099771;
		public static final int msdk_policy_dialog_content_land_padding = 2131099772;
		public static final int msdk_policy_dialog_content_margin = 2131099773;
		public static final int msdk_policy_dialog_content_padding = 2131099774;
		public static final int msdk_policy_dialog_title_land_margin = 2131099775;
		public static final int msdk_policy_dialog_title_land_textsize = 2131099776;
		public static final int msdk_policy_dialog_title_margin = 2131099777;
		public static final int msdk_policy_dialog_title_textsize = 2131099778;
		public static final int msdk_policy_dialog_window_grey_bg_height = 2131099779;
		public static final int msdk_policy_dialog_window_grey_bg_width = 2131099780;
		public static final int msdk_policy_dialog_window_height = 2131099781;
		public static final int msdk_policy_dialog_window_width = 2131099782;
		public static final int msdk_policy_large_button_height = 2131099783;
		public static final int msdk_policy_large_button_width = 2131099784;
		public static final int msdk_policy_layout_button_group_height = 2131099785;
		public static final int msdk_policy_layout_title_text_size = 2131099786;
		public static final int msdk_policy_popup_window_grey_bg_height = 2131099787;
		public static final int msdk_policy_popup_window_grey_bg_width = 2131099788;
		public static final int msdk_policy_popup_window_height = 2131099789;
		public static final int msdk_policy_popup_window_height_second = 2131099790;
		public static final int msdk_policy_popup_window_width = 2131099791;
		public static final int msdk_policy_popup_window_width_second = 2131099792;
		public static final int msdk_policy_positive_space_width_12dp = 2131099793;
		public static final int msdk_policy_positive_space_width_16dp = 2131099794;
		public static final int msdk_policy_positive_space_width_24dp = 2131099795;
		public static final int msdk_policy_positive_space_width_30dp = 2131099796;
		public static final int msdk_policy_small_button_height = 2131099797;
		public static final int msdk_policy_small_button_margin = 2131099798;
		public static final int msdk_policy_small_button_width = 2131099799;
		public static final int msdk_popup_dialog_common_bt_margin = 2131099800;
		public static final int msdk_popup_dialog_common_bt_size = 2131099801;
		public static final int msdk_popup_richtext_dialog_button_height = 2131099802;
		public static final int msdk_popup_richtext_dialog_button_width = 2131099803;
		public static final int msdk_popup_richtext_dialog_layout_height = 2131099804;
		public static final int msdk_popup_richtext_dialog_layout_width = 2131099805;
		public static final int msdk_popup_richtext_dialog_richtext_height = 2131099806;
		public static final int msdk_popup_richtext_dialog_richtext_padding = 2131099807;
		public static final int msdk_popup_webview_dialog_refresh_bt_size = 2131099808;
	}

	public static final class drawable {
		private drawable() {
		}

		public static final int msdk_policy_bg = 2131165289;
		public static final int msdk_policy_confirm_button_bg = 2131165290;
		public static final int msdk_policy_confirm_button_bg_pressed = 2131165291;
		public static final int msdk_policy_confirm_button_selector = 2131165292;
		public static final int msdk_policy_dialog_bg = 2131165293;
		public static final int msdk_policy_dialog_grey_bg = 2131165294;
		public static final int msdk_policy_grey_bg = 2131165295;
		public static final int msdk_policy_layout_button_group_bg = 2131165296;
		public static final int msdk_policy_layout_inner_window_bg = 2131165297;
		public static final int msdk_policy_other_button_bg = 2131165298;
		public static final int msdk_policy_other_button_bg_pressed = 2131165299;
		public static final int msdk_policy_other_button_selector = 2131165300;
		public static final int msdk_popup_back = 2131165301;
		public static final int msdk_popup_close = 2131165302;
		public static final int msdk_popup_refresh = 2131165303;
		public static final int msdkpopup_dialog_button_bg = 2131165323;
		public static final int msdkpopup_dialog_other_button_bg = 2131165324;
		public static final int msdkpopup_dialog_window_write_bg = 2131165325;
	}

	public static final class id {
		private id() {
		}

		public static final int msdk_perimission_layout = 2131230811;
		public static final int msdk_perimission_layout_second = 2131230812;
		public static final int msdk_permission_btn_layout = 2131230813;
		public static final int msdk_permission_confirm_btn = 2131230814;
		public static final int msdk_permission_content_tv = 2131230815;
		public static final int msdk_permission_second_btn_layout = 2131230816;
		public static final int msdk_permission_second_confirm_btn = 2131230817;
		public static final int msdk_permission_second_content_tv = 2131230818;
		public static final int msdk_permission_second_quit_btn = 2131230819;
		public static final int msdk_permission_second_setting_btn = 2131230820;
		public static final int msdk_permission_second_title_tv = 2131230821;
		public static final int msdk_permission_title_tv = 2131230822;
		public static final int msdk_policy_btn_layout = 2131230823;
		public static final int msdk_policy_confirm_btn = 2131230824;
		public static final int msdk_policy_content_tv = 2131230825;
		public static final int msdk_policy_layout = 2131230826;
		public static final int msdk_policy_reject_btn = 2131230827;
		public static final int msdk_policy_title_tv = 2131230828;
		public static final int msdkpopup_policy_dialog_cancel = 2131230829;
		public static final int msdkpopup_policy_dialog_confirm = 2131230830;
		public static final int msdkpopup_policy_dialog_content = 2131230831;
		public static final int msdkpopup_policy_dialog_html_view = 2131230832;
		public static final int msdkpopup_richtext_dialog_cancel = 2131230833;
		public static final int msdkpopup_richtext_dialog_close = 2131230834;
		public static final int msdkpopup_richtext_dialog_confirm = 2131230835;
		public static final int msdkpopup_richtext_dialog_content = 2131230836;
		public static final int msdkpopup_richtext_dialog_html_view = 2131230837;
		public static final int msdkpopup_webview_dialog_back = 2131230838;
		public static final int msdkpopup_webview_dialog_close = 2131230839;
		public static final int msdkpopup_webview_dialog_container = 2131230840;
		public static final int msdkpopup_webview_dialog_refresh = 2131230841;
	}

	public static final class layout {
		private layout() {
		}

		public static final int activity_msdk_policy = 2131361821;
		public static final int activity_msdk_policy_v2 = 2131361822;
		public static final int msdk_permission_layout = 2131361825;
		public static final int msdk_permission_layout_second = 2131361826;
		public static final int msdk_policy_layout = 2131361827;
		public static final int msdkpopup_dialog_fragment_layout = 2131361833;
		public static final int msdkpopup_dialog_policy_layout = 2131361834;
		public static final int msdkpopup_dialog_richtext_layout = 2131361835;
		public static final int msdkpopup_dialog_webview_layout = 2131361836;
	}

	public static final class string {
		private string() {
		}

		public static final int msdk_permission_layout_confirm_button_text = 2131492935;
		public static final int msdk_permission_layout_second_confirm_button_text = 2131492936;
		public static final int msdk_permission_layout_second_quit_button_text = 2131492937;
		public static final int msdk_permission_layout_second_request_permission_msg = 2131492938;
		public static final int msdk_permission_layout_second_setting_button_text = 2131492939;
		public static final int msdk_permission_layout_second_title = 2131492940;
		public static final int msdk_permission_layout_title = 2131492941;
		public static final int msdk_policy_layout_confirm_button_text = 2131492942;
		public static final int msdk_policy_layout_reject_button_text = 2131492943;
		public static final int msdk_policy_layout_title = 2131492944;
		public static final int msdkpopup_dialog_common_agree = 2131492962;
		public static final int msdkpopup_dialog_common_cancel = 2131492963;
		public static final int msdkpopup_dialog_common_confirm = 2131492964;
		public static final int msdkpopup_dialog_common_reject = 2131492965;
	}

	public static final class style {
		private style() {
		}

		public static final int MSDKPolicyTheme = 2131558573;
		public static final int MSDKPopupDefaultDialog = 2131558574;
		public static final int MSDKPopupDialogWindowAnim = 2131558575;
		public static final int MSDK_Policy_Confirm_Button_Large = 2131558562;
		public static final int MSDK_Policy_Confirm_Button_Large_Size = 2131558563;
		public static final int MSDK_Policy_Confirm_Button_Small = 2131558564;
		public static final int MSDK_Policy_Confirm_Button_Small_Size = 2131558565;
		public static final int MSDK_Policy_Content_Window = 2131558566;
		public static final int MSDK_Policy_Other_Button_Large = 2131558567;
		public static final int MSDK_Policy_Other_Button_Small = 2131558568;
		public static final int MSDK_Policy_Popup = 2131558569;
		public static final int MSDK_Policy_Popup_Permission_Second = 2131558570;
		public static final int MSDK_Policy_Title = 2131558571;
		public static final int MSDK_Policy_Window_Inner = 2131558572;
		public static final int msdk_dialog_button_default = 2131558769;
		public static final int msdk_dialog_button_land = 2131558770;
		public static final int msdk_dialog_button_land_other = 2131558771;
		public static final int msdk_dialog_button_other = 2131558772;
	}
}
