package com.soldenix.ringtoneatlib;

public final class R {
    public static final class anim {
        public static final int push_left_in=0x7f040000;
        public static final int push_left_out=0x7f040001;
        public static final int push_right_in=0x7f040002;
        public static final int push_right_out=0x7f040003;
    }
    public static final class attr {
        public static final int adtype=0x7f010007;
        public static final int action=0x7f010005;
        public static final int keywords=0x7f010003;
        public static final int refreshInterval=0x7f010004;
        public static final int age=0x7f010009;
        public static final int allowcall=0x7f01000d;
        public static final int subTextColor=0x7f010002;
        public static final int effect=0x7f01000c;
        public static final int appcode=0x7f010006;
        public static final int adTextColor=0x7f010001;
        public static final int gps=0x7f01000b;
        public static final int gender=0x7f010008;
        public static final int adbgcolor=0x7f010000;
        public static final int reloadInterval=0x7f01000a;
    }
    public static final class dimen {
        public static final int banner50=0x7f050001;
        public static final int banner48=0x7f050000;
        public static final int start_y=0x7f050002;
        public static final int end_y=0x7f050003;
    }
    public static final class drawable {
        public static final int fade_line=0x7f020045;
        public static final int grid_line=0x7f020044;
        public static final int stop_normal=0x7f020039;
        public static final int no_image=0x7f020026;
        public static final int menu=0x7f020025;
        public static final int progress_horizontal=0x7f02002f;
        public static final int star=0x7f020036;
        public static final int play_icon01=0x7f02002a;
        public static final int play_icon=0x7f020029;
        public static final int thumb=0x7f02003b;
        public static final int type_bkgnd_notification=0x7f02004a;
        public static final int playback_indicator=0x7f020043;
        public static final int save_btn=0x7f020031;
        public static final int button=0x7f020009;
        public static final int bticon=0x7f020005;
        public static final int timecode_shadow=0x7f020047;
        public static final int progress_right=0x7f020030;
        public static final int type_ringtone=0x7f02003d;
        public static final int main=0x7f02001a;
        public static final int listbg1=0x7f020018;
        public static final int marker_left_normal=0x7f02001f;
        public static final int waveform_top=0x7f02003e;
        public static final int marker_left=0x7f02001d;
        public static final int marker_left_pressed=0x7f020020;
        public static final int list_push=0x7f020016;
        public static final int selection_border=0x7f020042;
        public static final int back_focus=0x7f020001;
        public static final int list_focus=0x7f020015;
        public static final int listbg2=0x7f020019;
        public static final int waveform_unselected_bkgnd_overlay=0x7f020041;
        public static final int list_selector=0x7f020017;
        public static final int top_progress=0x7f02003c;
        public static final int help_btn=0x7f02000d;
        public static final int bar_title=0x7f020004;
        public static final int marker_left_focused=0x7f02001e;
        public static final int type_bkgnd_unsupported=0x7f02004c;
        public static final int save_normal=0x7f020033;
        public static final int make_bottom=0x7f02001b;
        public static final int play_icon03=0x7f02002c;
        public static final int list_delete=0x7f020011;
        public static final int back_normal=0x7f020002;
        public static final int icon=0x7f02000e;
        public static final int list_delete02=0x7f020013;
        public static final int stop_btn=0x7f020037;
        public static final int waveform_selected=0x7f02003f;
        public static final int back_push=0x7f020003;
        public static final int save_push=0x7f020034;
        public static final int type_bkgnd_music=0x7f02004b;
        public static final int search=0x7f020035;
        public static final int type_bkgnd_ringtone=0x7f020049;
        public static final int list_delete03=0x7f020014;
        public static final int play_focus=0x7f020028;
        public static final int play_btn=0x7f020027;
        public static final int timecode=0x7f020046;
        public static final int marker_right=0x7f020021;
        public static final int marker_right_focused=0x7f020022;
        public static final int type_bkgnd_alarm=0x7f020048;
        public static final int make_top=0x7f02001c;
        public static final int marker_right_normal=0x7f020023;
        public static final int list_delete01=0x7f020012;
        public static final int waveform_unselected=0x7f020040;
        public static final int marker_right_pressed=0x7f020024;
        public static final int back_btn=0x7f020000;
        public static final int btn_focus=0x7f020006;
        public static final int btn_normal=0x7f020007;
        public static final int btn_push=0x7f020008;
        public static final int help01=0x7f02000a;
        public static final int help02=0x7f02000b;
        public static final int help03=0x7f02000c;
        public static final int list01=0x7f02000f;
        public static final int list02=0x7f020010;
        public static final int play_icon02=0x7f02002b;
        public static final int play_normal=0x7f02002d;
        public static final int play_push=0x7f02002e;
        public static final int save_focus=0x7f020032;
        public static final int stop_focus=0x7f020038;
        public static final int stop_push=0x7f02003a;
    }
    public static final class id {
        public static final int filename=0x7f08001d;
        public static final int obvarel_adview=0x7f080025;
        public static final int album_img=0x7f080029;
        public static final int TextView01=0x7f080039;
        public static final int play_btn=0x7f08003b;
        public static final int button_make_default=0x7f080000;
        public static final int prog=0x7f080026;
        public static final int wv=0x7f080035;
        public static final int seek_len=0x7f08002f;
        public static final int fade_in=0x7f080038;
        public static final int no_list=0x7f080009;
        public static final int daumad_adview=0x7f080024;
        public static final int start_text=0x7f080031;
        public static final int delete_btn=0x7f08003e;
        public static final int manual=0x7f080020;
        public static final int cancel=0x7f08001f;
        public static final int artist=0x7f08002a;
        public static final int alarm=0x7f08000c;
        public static final int save_btn=0x7f08003d;
        public static final int button_do_nothing=0x7f080002;
        public static final int RelativeLayout01=0x7f080028;
        public static final int ring_list=0x7f08000b;
        public static final int progress_bar=0x7f080015;
        public static final int end_text=0x7f080033;
        public static final int fade_out=0x7f08003a;
        public static final int volume=0x7f08003c;
        public static final int send_btn=0x7f080017;
        public static final int flipper=0x7f080022;
        public static final int row_starred=0x7f08001a;
        public static final int pro_title=0x7f080042;
        public static final int row_display_name=0x7f08001b;
        public static final int endmarker=0x7f080037;
        public static final int make_btn=0x7f080043;
        public static final int ringtone_type=0x7f08001c;
        public static final int bt_list=0x7f080008;
        public static final int mgr_btn=0x7f080044;
        public static final int duration=0x7f08002b;
        public static final int receive=0x7f080006;
        public static final int no_device=0x7f080007;
        public static final int startmarker=0x7f080036;
        public static final int refresh=0x7f080004;
        public static final int cancel_btn=0x7f080018;
        public static final int ring=0x7f08000a;
        public static final int help_btn=0x7f080027;
        public static final int banner=0x7f080023;
        public static final int menu_btn=0x7f08003f;
        public static final int noti=0x7f08000e;
        public static final int tv=0x7f080003;
        public static final int state=0x7f080011;
        public static final int device=0x7f080014;
        public static final int track_list=0x7f080041;
        public static final int noti_list=0x7f08000f;
        public static final int loading=0x7f080005;
        public static final int choose_text=0x7f080013;
        public static final int title=0x7f080010;
        public static final int prog_text=0x7f080016;
        public static final int top_wv=0x7f08002d;
        public static final int RelativeLayout04=0x7f080030;
        public static final int back_btn=0x7f080021;
        public static final int RelativeLayout03=0x7f08002e;
        public static final int alarm_list=0x7f08000d;
        public static final int length_text=0x7f080032;
        public static final int RelativeLayout02=0x7f08002c;
        public static final int save=0x7f08001e;
        public static final int search_filter=0x7f080012;
        public static final int row_ringtone=0x7f080019;
        public static final int inapp_btn=0x7f080045;
        public static final int RelativeLayout05=0x7f080034;
        public static final int button_choose_contact=0x7f080001;
        public static final int track=0x7f080040;
    }
    public static final class layout {
        public static final int manager_page=0x7f03000c;
        public static final int contact_row=0x7f030005;
        public static final int choose_device=0x7f030004;
        public static final int mylist_item=0x7f03000d;
        public static final int dv_item=0x7f030006;
        public static final int man_item=0x7f03000b;
        public static final int choose_contact=0x7f030003;
        public static final int select_page=0x7f03000e;
        public static final int bt_item=0x7f030002;
        public static final int help_page=0x7f030008;
        public static final int after_save_action=0x7f030000;
        public static final int file_save=0x7f030007;
        public static final int make_page=0x7f03000a;
        public static final int view1=0x7f03000f;
        public static final int bluetooth_share=0x7f030001;
        public static final int main=0x7f030009;
    }
    public static final class string {
        public static final int empty_space_error=0x7f06001c;
        public static final int progress_cheap=0x7f06000d;
        public static final int device_loading=0x7f060037;
        public static final int default_ringtone_success_message=0x7f060025;
        public static final int choose_contact_title=0x7f06002a;
        public static final int app_type=0x7f060002;
        public static final int end=0x7f06000f;
        public static final int sec=0x7f060010;
        public static final int receive_msg=0x7f06004b;
        public static final int progress_dialog_saving=0x7f06001b;
        public static final int share_save=0x7f06003c;
        public static final int mr_bell=0x7f060006;
        public static final int has_not_bluetooth=0x7f060034;
        public static final int connected=0x7f060043;
        public static final int refuse_transfer=0x7f06003d;
        public static final int app_name=0x7f060000;
        public static final int device=0x7f060035;
        public static final int alert_no_button=0x7f060023;
        public static final int what_to_do_with_ringtone=0x7f060026;
        public static final int set_default_notification=0x7f060024;
        public static final int choose_contact_ringtone_button=0x7f060028;
        public static final int inapp=0x7f060003;
        public static final int alert_ok_button=0x7f060021;
        public static final int no_connected_device=0x7f060047;
        public static final int select=0x7f060008;
        public static final int success_contact_ringtone=0x7f06002b;
        public static final int no_device=0x7f06004a;
        public static final int bell_length=0x7f060009;
        public static final int disconnected=0x7f060045;
        public static final int bonding=0x7f060042;
        public static final int app_name_en=0x7f060001;
        public static final int no_list=0x7f06002c;
        public static final int artist_name=0x7f06001d;
        public static final int start=0x7f06000e;
        public static final int inapp_not_surport=0x7f06004c;
        public static final int manual_server=0x7f06004d;
        public static final int no_bond=0x7f060041;
        public static final int make_default_ringtone_button=0x7f060027;
        public static final int no_sharelist=0x7f060048;
        public static final int alert_yes_button=0x7f060022;
        public static final int receive_mode=0x7f060038;
        public static final int help=0x7f060007;
        public static final int no_music=0x7f060032;
        public static final int checking_license=0x7f060039;
        public static final int file_save_button_save=0x7f060018;
        public static final int file_delete_error=0x7f060031;
        public static final int cancel_transfer=0x7f06003e;
        public static final int ringtone_type_label=0x7f060016;
        public static final int do_nothing_with_ringtone_button=0x7f060029;
        public static final int progress_status=0x7f06003a;
        public static final int share_bell=0x7f060004;
        public static final int alert_title_failure=0x7f060020;
        public static final int delete_title=0x7f060030;
        public static final int connect_fail=0x7f060046;
        public static final int alert_title_success=0x7f06001f;
        public static final int type_alarm=0x7f060013;
        public static final int connecting=0x7f060044;
        public static final int alert_title_change=0x7f06002d;
        public static final int fade=0x7f06000a;
        public static final int delete=0x7f06002f;
        public static final int alert_title_noti_change=0x7f06002e;
        public static final int fail_cheap=0x7f06000c;
        public static final int send=0x7f06003f;
        public static final int save_success_message=0x7f06001e;
        public static final int no_search=0x7f060033;
        public static final int play_fail=0x7f06000b;
        public static final int bond=0x7f060040;
        public static final int type_ringtone=0x7f060015;
        public static final int type_music=0x7f060012;
        public static final int choose_device=0x7f060049;
        public static final int ringtone_name_label=0x7f060017;
        public static final int file_not_found=0x7f06003b;
        public static final int type_notification=0x7f060014;
        public static final int file_write_error=0x7f06001a;
        public static final int file_save_title=0x7f060011;
        public static final int mk_bell=0x7f060005;
        public static final int file_save_button_cancel=0x7f060019;
        public static final int refresh_device=0x7f060036;
    }
    public static final class style {
        public static final int ChooseContactBackground=0x7f070002;
        public static final int HorizontalDividerTop=0x7f070006;
        public static final int ToolbarBackground=0x7f070001;
        public static final int AudioFileInfoOverlayText=0x7f070000;
        public static final int HorizontalDividerBottom=0x7f070007;
        public static final int VerticalDividerForList=0x7f070003;
        public static final int VerticalDividerRight=0x7f070005;
        public static final int VerticalDividerLeft=0x7f070004;
    }
    public static final class styleable {
        public static final int net_daum_mobilead_MobileAdView_adbgcolor = 0;
        public static final int net_daum_mobilead_MobileAdView_adTextColor = 1;
        public static final int net_daum_mobilead_MobileAdView_subTextColor = 2;
    	public static final int net_daum_mobilead_MobileAdView_keywords = 3;
    	public static final int net_daum_mobilead_MobileAdView_refreshInterval = 4;
        public static final int com_cauly_android_ad_AdView_action = 0;
        public static final int com_cauly_android_ad_AdView_appcode = 1;
        public static final int com_cauly_android_ad_AdView_adtype = 2;
        public static final int com_cauly_android_ad_AdView_gender = 3;
    	public static final int com_cauly_android_ad_AdView_age = 4;
        public static final int com_cauly_android_ad_AdView_reloadInterval = 5;
        public static final int com_cauly_android_ad_AdView_gps = 6;
        public static final int com_cauly_android_ad_AdView_effect = 7;
    	public static final int com_cauly_android_ad_AdView_allowcall = 8;
    	// Set to resource IDs
        public static final int[] com_cauly_android_ad_AdView = {
        	R.attr.action,
        	R.attr.appcode,
        	R.attr.adtype,
        	R.attr.gender,
        	R.attr.age,
        	R.attr.reloadInterval,
        	R.attr.gps,
        	R.attr.effect,
        	R.attr.allowcall
        };
        public static final int[] net_daum_mobilead_MobileAdView = {
        	R.attr.adbgcolor,
        	R.attr.adTextColor,
        	R.attr.subTextColor,
        	R.attr.keywords,
        	R.attr.refreshInterval
        };
    }
}
