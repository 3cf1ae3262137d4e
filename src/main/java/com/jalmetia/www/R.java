package com.jalmetia.www;

public final class R {

	private R() {
	}

	public static final class color {

		private color() {
		}

		public static int launcher_bg = 0x7f060073;
		public static int splash_accent_gold = 0x7f060317;
		public static int splash_accent_gold_soft = 0x7f060318;
		public static int splash_bg_end = 0x7f060319;
		public static int splash_bg_mid = 0x7f06031a;
		public static int splash_bg_start = 0x7f06031b;
		public static int splash_dot = 0x7f06031c;
		public static int splash_glow_orb = 0x7f06031d;
		public static int splash_glow_orb_soft = 0x7f06031e;
		public static int splash_panel_fill = 0x7f06031f;
		public static int splash_panel_stroke = 0x7f060320;
		public static int splash_text_primary = 0x7f060321;
		public static int splash_text_secondary = 0x7f060322;
	}

	public static final class drawable {

		private drawable() {
		}

		public static int bg_brand_splash = 0x7f08007c;
		public static int dcloud_circle_white_progress = 0x7f0800ad;
		public static int ic_brand_mark = 0x7f0800e8;
		public static int ic_launcher_foreground = 0x7f0800f2;
		public static int icon = 0x7f0800fb;
		public static int job_icon = 0x7f080104;
		public static int phone_bg = 0x7f08014f;
		public static int splash_accent_line = 0x7f08015f;
		public static int splash_content_panel = 0x7f080160;
		public static int splash_decor_arc = 0x7f080161;
		public static int splash_dot = 0x7f080162;
		public static int splash_logo_halo = 0x7f080163;
		public static int splash_phone_bg = 0x7f080164;
	}

	public static final class id {

		private id() {
		}

		public static int btn_custom_privacy_cancel = 0x7f090069;
		public static int btn_custom_privacy_sure = 0x7f09006a;
		public static int btn_custom_privacy_visitor = 0x7f09006b;
		public static int ll_buttons_with_visitor = 0x7f090140;
		public static int ll_content_layout = 0x7f090141;
		public static int splash_root = 0x7f09020a;
		public static int tv_custom_privacy_title = 0x7f090263;
		public static int tv_privacy_content = 0x7f090267;
		public static int web_view = 0x7f09027d;
	}

	public static final class layout {

		private layout() {
		}

		public static int activity_main = 0x7f0c001c;
		public static int activity_splash = 0x7f0c001d;
		public static int dcloud_custom_privacy_dialog_layout = 0x7f0c002d;
		public static int dcloud_custom_privacy_second_dialog_layout = 0x7f0c002e;
		public static int dialog_media_upload_consent = 0x7f0c0057;
	}

	public static final class mipmap {

		private mipmap() {
		}

		public static int ic_launcher = 0x7f0f0009;
		public static int ic_launcher_round = 0x7f0f000a;
	}

	public static final class string {

		private string() {
		}

		public static int action_cancel = 0x7f110033;
		public static int action_confirm = 0x7f110034;
		public static int app_name = 0x7f110036;
		public static int brand_slogan = 0x7f11003f;
		public static int exit_confirm_message = 0x7f110181;
		public static int exit_confirm_title = 0x7f110182;
		public static int media_upload_consent_accept = 0x7f1101b3;
		public static int media_upload_consent_decline = 0x7f1101b4;
		public static int media_upload_consent_hint = 0x7f1101b5;
		public static int media_upload_consent_message = 0x7f1101b6;
		public static int media_upload_consent_title = 0x7f1101b7;
		public static int media_upload_denied_toast = 0x7f1101b8;
		public static int privacy_consent_accept = 0x7f110238;
		public static int privacy_consent_decline = 0x7f110239;
		public static int privacy_consent_hint = 0x7f11023a;
		public static int privacy_consent_link_privacy = 0x7f11023b;
		public static int privacy_consent_link_terms = 0x7f11023c;
		public static int privacy_consent_links = 0x7f11023d;
		public static int privacy_consent_message = 0x7f11023e;
		public static int privacy_consent_title = 0x7f11023f;
	}

	public static final class style {

		private style() {
		}

		public static int DCloudTheme = 0x7f120125;
		public static int Theme_JalmeTia = 0x7f120232;
		public static int Theme_JalmeTia_Splash = 0x7f120233;
		public static int TranslucentTheme = 0x7f1202fa;
	}

	public static final class xml {

		private xml() {
		}

		public static int dcloud_file_provider = 0x7f140000;
		public static int network_security_config = 0x7f140002;
	}
}
