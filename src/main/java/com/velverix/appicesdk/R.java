package com.velverix.appicesdk;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static final int adSize=0x7f030022;

    public static final int adSizes=0x7f030023;

    public static final int adUnitId=0x7f030024;

    public static final int buttonSize=0x7f03004c;

    public static final int circleCrop=0x7f03005a;

    public static final int colorScheme=0x7f03006b;

    public static final int font=0x7f0300a7;

    public static final int fontProviderAuthority=0x7f0300a9;

    public static final int fontProviderCerts=0x7f0300aa;

    public static final int fontProviderFetchStrategy=0x7f0300ab;

    public static final int fontProviderFetchTimeout=0x7f0300ac;

    public static final int fontProviderPackage=0x7f0300ad;

    public static final int fontProviderQuery=0x7f0300ae;

    public static final int fontStyle=0x7f0300af;

    public static final int fontWeight=0x7f0300b0;

    public static final int imageAspectRatio=0x7f0300c2;

    public static final int imageAspectRatioAdjust=0x7f0300c3;

    public static final int scopeUris=0x7f03014b;
  }

  public static final class bool {
    private bool() {}

    public static final int abc_action_bar_embed_tabs=0x7f040000;
  }

  public static final class color {
    private color() {}

    public static final int carousalDescriptionTextColor=0x7f05002b;

    public static final int carousalItemCardBackgroundColor=0x7f05002c;

    public static final int carousalNotificationBackgroundColor=0x7f05002d;

    public static final int carousalTitleTextColor=0x7f05002e;

    public static final int common_google_signin_btn_text_dark=0x7f050032;

    public static final int common_google_signin_btn_text_dark_default=0x7f050033;

    public static final int common_google_signin_btn_text_dark_disabled=0x7f050034;

    public static final int common_google_signin_btn_text_dark_focused=0x7f050035;

    public static final int common_google_signin_btn_text_dark_pressed=0x7f050036;

    public static final int common_google_signin_btn_text_light=0x7f050037;

    public static final int common_google_signin_btn_text_light_default=0x7f050038;

    public static final int common_google_signin_btn_text_light_disabled=0x7f050039;

    public static final int common_google_signin_btn_text_light_focused=0x7f05003a;

    public static final int common_google_signin_btn_text_light_pressed=0x7f05003b;

    public static final int common_google_signin_btn_tint=0x7f05003c;

    public static final int notification_action_color_filter=0x7f050061;

    public static final int notification_icon_bg_color=0x7f050062;

    public static final int notification_material_background_media_default_color=0x7f050063;

    public static final int primary_text_default_material_dark=0x7f050068;

    public static final int ripple_material_light=0x7f05006d;

    public static final int secondary_text_default_material_dark=0x7f05006e;

    public static final int secondary_text_default_material_light=0x7f05006f;
  }

  public static final class dimen {
    private dimen() {}

    public static final int compat_button_inset_horizontal_material=0x7f06004f;

    public static final int compat_button_inset_vertical_material=0x7f060050;

    public static final int compat_button_padding_horizontal_material=0x7f060051;

    public static final int compat_button_padding_vertical_material=0x7f060052;

    public static final int compat_control_corner_material=0x7f060053;

    public static final int notification_action_icon_size=0x7f06008a;

    public static final int notification_action_text_size=0x7f06008b;

    public static final int notification_big_circle_margin=0x7f06008c;

    public static final int notification_content_margin_start=0x7f06008d;

    public static final int notification_large_icon_height=0x7f06008e;

    public static final int notification_large_icon_width=0x7f06008f;

    public static final int notification_main_column_padding_top=0x7f060090;

    public static final int notification_media_narrow_margin=0x7f060091;

    public static final int notification_right_icon_size=0x7f060092;

    public static final int notification_right_side_padding_top=0x7f060093;

    public static final int notification_small_icon_background_padding=0x7f060094;

    public static final int notification_small_icon_size_as_large=0x7f060095;

    public static final int notification_subtext_size=0x7f060096;

    public static final int notification_top_pad=0x7f060097;

    public static final int notification_top_pad_large_text=0x7f060098;
  }

  public static final class drawable {
    private drawable() {}

    public static final int appice_sdk_buttonround=0x7f07005a;

    public static final int appice_sdk_close=0x7f07005b;

    public static final int appice_sdk_framebox=0x7f07005c;

    public static final int appice_sdk_graygradient=0x7f07005d;

    public static final int appice_sdk_graygradientr=0x7f07005e;

    public static final int appice_sdk_starempty=0x7f07005f;

    public static final int appice_sdk_starhover=0x7f070060;

    public static final int appice_sdk_suveybg=0x7f070061;

    public static final int back=0x7f070064;

    public static final int carousal_card_item=0x7f070067;

    public static final int common_full_open_on_phone=0x7f07006b;

    public static final int common_google_signin_btn_icon_dark=0x7f07006c;

    public static final int common_google_signin_btn_icon_dark_focused=0x7f07006d;

    public static final int common_google_signin_btn_icon_dark_normal=0x7f07006e;

    public static final int common_google_signin_btn_icon_dark_normal_background=0x7f07006f;

    public static final int common_google_signin_btn_icon_disabled=0x7f070070;

    public static final int common_google_signin_btn_icon_light=0x7f070071;

    public static final int common_google_signin_btn_icon_light_focused=0x7f070072;

    public static final int common_google_signin_btn_icon_light_normal=0x7f070073;

    public static final int common_google_signin_btn_icon_light_normal_background=0x7f070074;

    public static final int common_google_signin_btn_text_dark=0x7f070075;

    public static final int common_google_signin_btn_text_dark_focused=0x7f070076;

    public static final int common_google_signin_btn_text_dark_normal=0x7f070077;

    public static final int common_google_signin_btn_text_dark_normal_background=0x7f070078;

    public static final int common_google_signin_btn_text_disabled=0x7f070079;

    public static final int common_google_signin_btn_text_light=0x7f07007a;

    public static final int common_google_signin_btn_text_light_focused=0x7f07007b;

    public static final int common_google_signin_btn_text_light_normal=0x7f07007c;

    public static final int common_google_signin_btn_text_light_normal_background=0x7f07007d;

    public static final int googleg_disabled_color_18=0x7f070087;

    public static final int googleg_standard_color_18=0x7f070088;

    public static final int ic_carousal_icon=0x7f07008e;

    public static final int ic_carousal_left_arrow=0x7f07008f;

    public static final int ic_carousal_right_icon=0x7f070090;

    public static final int notification_action_background=0x7f07009f;

    public static final int notification_bg=0x7f0700a0;

    public static final int notification_bg_low=0x7f0700a1;

    public static final int notification_bg_low_normal=0x7f0700a2;

    public static final int notification_bg_low_pressed=0x7f0700a3;

    public static final int notification_bg_normal=0x7f0700a4;

    public static final int notification_bg_normal_pressed=0x7f0700a5;

    public static final int notification_icon_background=0x7f0700a6;

    public static final int notification_template_icon_bg=0x7f0700a7;

    public static final int notification_template_icon_low_bg=0x7f0700a8;

    public static final int notification_tile_bg=0x7f0700a9;

    public static final int notify_panel_notification_icon_bg=0x7f0700aa;
  }

  public static final class id {
    private id() {}

    public static final int action0=0x7f080007;

    public static final int actionButton=0x7f080008;

    public static final int actionButtons=0x7f080009;

    public static final int action_container=0x7f080011;

    public static final int action_divider=0x7f080013;

    public static final int action_image=0x7f080014;

    public static final int action_text=0x7f08001a;

    public static final int actions=0x7f08001b;

    public static final int adjust_height=0x7f08001e;

    public static final int adjust_width=0x7f08001f;

    public static final int async=0x7f080025;

    public static final int auto=0x7f080026;

    public static final int blocking=0x7f08002a;

    public static final int bottomButton=0x7f08002c;

    public static final int bottomSubTitle=0x7f08002d;

    public static final int bottomView=0x7f08002e;

    public static final int button1=0x7f08002f;

    public static final int button2=0x7f080030;

    public static final int button3=0x7f080031;

    public static final int button4=0x7f080032;

    public static final int button5=0x7f080033;

    public static final int cancelButton=0x7f080035;

    public static final int cancel_action=0x7f080036;

    public static final int chronometer=0x7f08003f;

    public static final int closeLayout=0x7f080044;

    public static final int dark=0x7f08004c;

    public static final int dividerImg=0x7f080059;

    public static final int editText=0x7f08005a;

    public static final int end_padder=0x7f08005e;

    public static final int expandedGif=0x7f080063;

    public static final int expandedImg=0x7f080064;

    public static final int forever=0x7f08006d;

    public static final int headerImg=0x7f080071;

    public static final int headerRateTxt=0x7f080072;

    public static final int headerSubTitle=0x7f080073;

    public static final int headerTitle=0x7f080074;

    public static final int icon=0x7f080078;

    public static final int icon_group=0x7f080079;

    public static final int icon_only=0x7f08007a;

    public static final int indicator=0x7f080082;

    public static final int info=0x7f080083;

    public static final int infolayout=0x7f080084;

    public static final int italic=0x7f08008d;

    public static final int ivArrowLeft=0x7f080091;

    public static final int ivArrowRight=0x7f080092;

    public static final int ivCarousalAppIcon=0x7f080093;

    public static final int ivImageLeft=0x7f080094;

    public static final int ivImageRight=0x7f080095;

    public static final int light=0x7f080098;

    public static final int line1=0x7f08009a;

    public static final int line3=0x7f08009b;

    public static final int linearLayout1=0x7f08009c;

    public static final int llLeftItemLayout=0x7f0800a2;

    public static final int llRightItemLayout=0x7f0800a3;

    public static final int media_actions=0x7f0800a7;

    public static final int none=0x7f0800b0;

    public static final int normal=0x7f0800b1;

    public static final int notification_background=0x7f0800b2;

    public static final int notification_main_column=0x7f0800b3;

    public static final int notification_main_column_container=0x7f0800b4;

    public static final int questionPager=0x7f0800d7;

    public static final int radioGroup=0x7f0800d9;

    public static final int ratingButtons=0x7f0800dc;

    public static final int relativeLayout1=0x7f0800e0;

    public static final int relativeLayout2=0x7f0800e1;

    public static final int right_icon=0x7f0800e4;

    public static final int right_side=0x7f0800e5;

    public static final int rootlayout=0x7f0800e8;

    public static final int separator1=0x7f0800fd;

    public static final int separator2=0x7f0800fe;

    public static final int standard=0x7f080112;

    public static final int status_bar_latest_event_content=0x7f080114;

    public static final int tag1=0x7f08011d;

    public static final int tag2=0x7f08011e;

    public static final int tag3=0x7f08011f;

    public static final int text=0x7f080121;

    public static final int text2=0x7f080122;

    public static final int textView1=0x7f080125;

    public static final int time=0x7f08012c;

    public static final int title=0x7f08012d;

    public static final int topView=0x7f080133;

    public static final int tvCarousalContent=0x7f08013d;

    public static final int tvCarousalTitle=0x7f08013e;

    public static final int tvLeftDescriptionText=0x7f08013f;

    public static final int tvLeftTitleText=0x7f080140;

    public static final int tvRightDescriptionText=0x7f080141;

    public static final int tvRightTitleText=0x7f080142;

    public static final int wide=0x7f08014f;
  }

  public static final class integer {
    private integer() {}

    public static final int cancel_button_image_alpha=0x7f090004;

    public static final int google_play_services_version=0x7f090007;

    public static final int status_bar_notification_info_maxnum=0x7f09000a;
  }

  public static final class layout {
    private layout() {}

    public static final int appice_sdk_collapsedview=0x7f0a001c;

    public static final int appice_sdk_expandedbview=0x7f0a001d;

    public static final int appice_sdk_expandedview=0x7f0a001e;

    public static final int appice_sdk_inappfooterview=0x7f0a001f;

    public static final int appice_sdk_inappfullview=0x7f0a0020;

    public static final int appice_sdk_inappheaderview=0x7f0a0021;

    public static final int appice_sdk_inappminiview=0x7f0a0022;

    public static final int appice_sdk_inappsurveyview=0x7f0a0023;

    public static final int appice_sdk_ratingview=0x7f0a0024;

    public static final int appice_sdk_surveyview=0x7f0a0025;

    public static final int carousal_notification_item=0x7f0a0026;

    public static final int carousal_notification_itemwithtext=0x7f0a0027;

    public static final int carousal_notification_slider=0x7f0a0028;

    public static final int carousal_notification_static=0x7f0a0029;

    public static final int notification_action=0x7f0a0043;

    public static final int notification_action_tombstone=0x7f0a0044;

    public static final int notification_media_action=0x7f0a0045;

    public static final int notification_media_cancel_action=0x7f0a0046;

    public static final int notification_template_big_media=0x7f0a0047;

    public static final int notification_template_big_media_custom=0x7f0a0048;

    public static final int notification_template_big_media_narrow=0x7f0a0049;

    public static final int notification_template_big_media_narrow_custom=0x7f0a004a;

    public static final int notification_template_custom_big=0x7f0a004b;

    public static final int notification_template_icon_group=0x7f0a004c;

    public static final int notification_template_lines_media=0x7f0a004d;

    public static final int notification_template_media=0x7f0a004e;

    public static final int notification_template_media_custom=0x7f0a004f;

    public static final int notification_template_part_chronometer=0x7f0a0050;

    public static final int notification_template_part_time=0x7f0a0051;
  }

  public static final class string {
    private string() {}

    public static final int app_name=0x7f0d001f;

    public static final int common_google_play_services_enable_button=0x7f0d0023;

    public static final int common_google_play_services_enable_text=0x7f0d0024;

    public static final int common_google_play_services_enable_title=0x7f0d0025;

    public static final int common_google_play_services_install_button=0x7f0d0026;

    public static final int common_google_play_services_install_text=0x7f0d0027;

    public static final int common_google_play_services_install_title=0x7f0d0028;

    public static final int common_google_play_services_notification_channel_name=0x7f0d0029;

    public static final int common_google_play_services_notification_ticker=0x7f0d002a;

    public static final int common_google_play_services_unknown_issue=0x7f0d002b;

    public static final int common_google_play_services_unsupported_text=0x7f0d002c;

    public static final int common_google_play_services_update_button=0x7f0d002d;

    public static final int common_google_play_services_update_text=0x7f0d002e;

    public static final int common_google_play_services_update_title=0x7f0d002f;

    public static final int common_google_play_services_updating_text=0x7f0d0030;

    public static final int common_google_play_services_wear_update_text=0x7f0d0031;

    public static final int common_open_on_phone=0x7f0d0032;

    public static final int common_signin_button_text=0x7f0d0033;

    public static final int common_signin_button_text_long=0x7f0d0034;

    public static final int gcm_fallback_notification_channel_label=0x7f0d0035;

    public static final int s1=0x7f0d003e;

    public static final int s2=0x7f0d003f;

    public static final int s3=0x7f0d0040;

    public static final int s4=0x7f0d0041;

    public static final int s5=0x7f0d0042;

    public static final int s6=0x7f0d0043;

    public static final int s7=0x7f0d0044;

    public static final int status_bar_notification_info_overflow=0x7f0d0046;
  }

  public static final class style {
    private style() {}

    public static final int TextAppearance_Compat_Notification=0x7f0e011d;

    public static final int TextAppearance_Compat_Notification_Info=0x7f0e011e;

    public static final int TextAppearance_Compat_Notification_Info_Media=0x7f0e011f;

    public static final int TextAppearance_Compat_Notification_Line2=0x7f0e0120;

    public static final int TextAppearance_Compat_Notification_Line2_Media=0x7f0e0121;

    public static final int TextAppearance_Compat_Notification_Media=0x7f0e0122;

    public static final int TextAppearance_Compat_Notification_Time=0x7f0e0123;

    public static final int TextAppearance_Compat_Notification_Time_Media=0x7f0e0124;

    public static final int TextAppearance_Compat_Notification_Title=0x7f0e0125;

    public static final int TextAppearance_Compat_Notification_Title_Media=0x7f0e0126;

    public static final int Theme_IAPTheme=0x7f0e014e;

    public static final int Widget_Compat_NotificationActionContainer=0x7f0e019e;

    public static final int Widget_Compat_NotificationActionText=0x7f0e019f;
  }

  public static final class styleable {
    private styleable() {}

    public static final int[] AdsAttrs={ 0x7f030022, 0x7f030023, 0x7f030024 };

    public static final int AdsAttrs_adSize=0;

    public static final int AdsAttrs_adSizes=1;

    public static final int AdsAttrs_adUnitId=2;

    public static final int[] FontFamily={ 0x7f0300a9, 0x7f0300aa, 0x7f0300ab, 0x7f0300ac, 0x7f0300ad, 0x7f0300ae };

    public static final int[] FontFamilyFont={ 0x7f0300a7, 0x7f0300af, 0x7f0300b0 };

    public static final int FontFamilyFont_font=0;

    public static final int FontFamilyFont_fontStyle=1;

    public static final int FontFamilyFont_fontWeight=2;

    public static final int FontFamily_fontProviderAuthority=0;

    public static final int FontFamily_fontProviderCerts=1;

    public static final int FontFamily_fontProviderFetchStrategy=2;

    public static final int FontFamily_fontProviderFetchTimeout=3;

    public static final int FontFamily_fontProviderPackage=4;

    public static final int FontFamily_fontProviderQuery=5;

    public static final int[] LoadingImageView={ 0x7f03005a, 0x7f0300c2, 0x7f0300c3 };

    public static final int LoadingImageView_circleCrop=0;

    public static final int LoadingImageView_imageAspectRatio=1;

    public static final int LoadingImageView_imageAspectRatioAdjust=2;

    public static final int[] SignInButton={ 0x7f03004c, 0x7f03006b, 0x7f03014b };

    public static final int SignInButton_buttonSize=0;

    public static final int SignInButton_colorScheme=1;

    public static final int SignInButton_scopeUris=2;
  }
}
