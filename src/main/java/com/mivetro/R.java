package com.mivetro;

public final class R {

  public static final class attr {
    public static final int adUnitId = 2130837538;
    public static final int adUnitType = 2130837539;
    public static final int ad_marker_color = 2130837540;
    public static final int ad_marker_width = 2130837541;
    public static final int auto_show = 2130837557;
    public static final int bar_height = 2130837564;
    public static final int buffered_color = 2130837566;
    public static final int buttonSize = 2130837574;
    public static final int circleCrop = 2130837587;
    public static final int colorScheme = 2130837602;
    public static final int controller_layout_id = 2130837630;
    public static final int default_artwork = 2130837633;
    public static final int fastforward_increment = 2130837650;
    public static final int hide_during_ads = 2130837665;
    public static final int hide_on_touch = 2130837666;
    public static final int imageAspectRatio = 2130837673;
    public static final int imageAspectRatioAdjust = 2130837674;
    public static final int played_ad_marker_color = 2130837709;
    public static final int played_color = 2130837710;
    public static final int player_layout_id = 2130837711;
    public static final int repeat_toggle_modes = 2130837724;
    public static final int resize_mode = 2130837725;
    public static final int rewind_increment = 2130837726;
    public static final int scopeUris = 2130837727;
    public static final int scrubber_color = 2130837728;
    public static final int scrubber_disabled_size = 2130837729;
    public static final int scrubber_dragged_size = 2130837730;
    public static final int scrubber_drawable = 2130837731;
    public static final int scrubber_enabled_size = 2130837732;
    public static final int show_shuffle_button = 2130837743;
    public static final int show_timeout = 2130837744;
    public static final int shutter_background_color = 2130837745;
    public static final int surface_type = 2130837760;
    public static final int touch_target_height = 2130837801;
    public static final int unplayed_color = 2130837805;
    public static final int use_artwork = 2130837806;
    public static final int use_controller = 2130837807;

    private attr() {
    }
  }

  public static final class color {
    public static final int common_google_signin_btn_text_dark = 2130968639;
    public static final int common_google_signin_btn_text_dark_default = 2130968640;
    public static final int common_google_signin_btn_text_dark_disabled = 2130968641;
    public static final int common_google_signin_btn_text_dark_focused = 2130968642;
    public static final int common_google_signin_btn_text_dark_pressed = 2130968643;
    public static final int common_google_signin_btn_text_light = 2130968644;
    public static final int common_google_signin_btn_text_light_default = 2130968645;
    public static final int common_google_signin_btn_text_light_disabled = 2130968646;
    public static final int common_google_signin_btn_text_light_focused = 2130968647;
    public static final int common_google_signin_btn_text_light_pressed = 2130968648;
    public static final int common_google_signin_btn_tint = 2130968649;
    public static final int exo_edit_mode_background_color = 2130968655;

    private color() {
    }
  }

  public static final class dimen {
    public static final int exo_media_button_height = 2131034212;
    public static final int exo_media_button_width = 2131034213;

    private dimen() {
    }
  }

  public static final class drawable {
    public static final int common_full_open_on_phone = 2131099765;
    public static final int common_google_signin_btn_icon_dark = 2131099766;
    public static final int common_google_signin_btn_icon_dark_focused = 2131099767;
    public static final int common_google_signin_btn_icon_dark_normal = 2131099768;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131099769;
    public static final int common_google_signin_btn_icon_disabled = 2131099770;
    public static final int common_google_signin_btn_icon_light = 2131099771;
    public static final int common_google_signin_btn_icon_light_focused = 2131099772;
    public static final int common_google_signin_btn_icon_light_normal = 2131099773;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131099774;
    public static final int common_google_signin_btn_text_dark = 2131099775;
    public static final int common_google_signin_btn_text_dark_focused = 2131099776;
    public static final int common_google_signin_btn_text_dark_normal = 2131099777;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131099778;
    public static final int common_google_signin_btn_text_disabled = 2131099779;
    public static final int common_google_signin_btn_text_light = 2131099780;
    public static final int common_google_signin_btn_text_light_focused = 2131099781;
    public static final int common_google_signin_btn_text_light_normal = 2131099782;
    public static final int common_google_signin_btn_text_light_normal_background = 2131099783;
    public static final int exo_controls_fastforward = 2131099785;
    public static final int exo_controls_fullscreen_enter = 2131099786;
    public static final int exo_controls_fullscreen_exit = 2131099787;
    public static final int exo_controls_next = 2131099788;
    public static final int exo_controls_pause = 2131099789;
    public static final int exo_controls_play = 2131099790;
    public static final int exo_controls_previous = 2131099791;
    public static final int exo_controls_repeat_all = 2131099792;
    public static final int exo_controls_repeat_off = 2131099793;
    public static final int exo_controls_repeat_one = 2131099794;
    public static final int exo_controls_rewind = 2131099795;
    public static final int exo_controls_shuffle = 2131099796;
    public static final int exo_edit_mode_logo = 2131099797;
    public static final int googleg_disabled_color_18 = 2131099799;
    public static final int googleg_standard_color_18 = 2131099800;
    public static final int ic_plusone_medium_off_client = 2131099801;
    public static final int ic_plusone_small_off_client = 2131099802;
    public static final int ic_plusone_standard_off_client = 2131099803;
    public static final int ic_plusone_tall_off_client = 2131099804;
    public static final int test_ad = 2131099840;

    private drawable() {
    }
  }

  public static final class id {
    public static final int Banner = 2131165185;
    public static final int adjust_height = 2131165212;
    public static final int adjust_width = 2131165213;
    public static final int auto = 2131165218;
    public static final int button = 2131165224;
    public static final int buttonInstall = 2131165225;
    public static final int center = 2131165229;
    public static final int closeButton = 2131165234;
    public static final int currencyIcon = 2131165250;
    public static final int dark = 2131165253;
    public static final int description = 2131165256;
    public static final int exo_artwork = 2131165262;
    public static final int exo_content_frame = 2131165263;
    public static final int exo_controller = 2131165264;
    public static final int exo_controller_placeholder = 2131165265;
    public static final int exo_duration = 2131165266;
    public static final int exo_ffwd = 2131165267;
    public static final int exo_next = 2131165268;
    public static final int exo_overlay = 2131165269;
    public static final int exo_pause = 2131165270;
    public static final int exo_play = 2131165271;
    public static final int exo_position = 2131165272;
    public static final int exo_prev = 2131165273;
    public static final int exo_progress = 2131165274;
    public static final int exo_repeat_toggle = 2131165275;
    public static final int exo_rew = 2131165276;
    public static final int exo_shuffle = 2131165277;
    public static final int exo_shutter = 2131165278;
    public static final int exo_subtitles = 2131165279;
    public static final int fill = 2131165282;
    public static final int fit = 2131165283;
    public static final int fixed_height = 2131165284;
    public static final int fixed_width = 2131165285;
    public static final int fullScreenButton = 2131165288;
    public static final int fullScreenImageButton = 2131165289;
    public static final int icon_only = 2131165294;
    public static final int light = 2131165309;
    public static final int motivationLayout = 2131165317;
    public static final int none = 2131165321;
    public static final int normal = 2131165322;
    public static final int player_view = 2131165330;
    public static final int radio = 2131165334;
    public static final int skipButton = 2131165358;
    public static final int soundButton = 2131165360;
    public static final int standard = 2131165366;
    public static final int surface_view = 2131165370;
    public static final int text = 2131165373;
    public static final int text2 = 2131165374;
    public static final int texture_view = 2131165378;
    public static final int timerButton = 2131165380;
    public static final int title = 2131165381;
    public static final int topContainer = 2131165385;
    public static final int videoView = 2131165391;
    public static final int wide = 2131165392;
    public static final int wrap_content = 2131165394;
    public static final int zoom = 2131165395;

    private id() {
    }
  }

  public static final class integer {
    public static final int google_play_services_version = 2131230724;

    private integer() {
    }
  }

  public static final class layout {
    public static final int activity_video = 2131296282;
    public static final int exo_play_video_layout = 2131296291;
    public static final int exo_playback_control_view = 2131296292;
    public static final int exo_player_control_view = 2131296293;
    public static final int exo_player_view = 2131296294;
    public static final int exo_simple_player_view = 2131296295;
    public static final int interstitial_layout = 2131296296;
    public static final int post_video_layout = 2131296315;

    private layout() {
    }
  }

  public static final class string {
    public static final int app_name = 2131427357;
    public static final int common_google_play_services_enable_button = 2131427381;
    public static final int common_google_play_services_enable_text = 2131427382;
    public static final int common_google_play_services_enable_title = 2131427383;
    public static final int common_google_play_services_install_button = 2131427384;
    public static final int common_google_play_services_install_text = 2131427385;
    public static final int common_google_play_services_install_title = 2131427386;
    public static final int common_google_play_services_notification_ticker = 2131427387;
    public static final int common_google_play_services_unknown_issue = 2131427388;
    public static final int common_google_play_services_unsupported_text = 2131427389;
    public static final int common_google_play_services_update_button = 2131427390;
    public static final int common_google_play_services_update_text = 2131427391;
    public static final int common_google_play_services_update_title = 2131427392;
    public static final int common_google_play_services_updating_text = 2131427393;
    public static final int common_google_play_services_wear_update_text = 2131427394;
    public static final int common_open_on_phone = 2131427395;
    public static final int common_signin_button_text = 2131427396;
    public static final int common_signin_button_text_long = 2131427397;
    public static final int exo_controls_fastforward_description = 2131427398;
    public static final int exo_controls_next_description = 2131427399;
    public static final int exo_controls_pause_description = 2131427400;
    public static final int exo_controls_play_description = 2131427401;
    public static final int exo_controls_previous_description = 2131427402;
    public static final int exo_controls_repeat_all_description = 2131427403;
    public static final int exo_controls_repeat_off_description = 2131427404;
    public static final int exo_controls_repeat_one_description = 2131427405;
    public static final int exo_controls_rewind_description = 2131427406;
    public static final int exo_controls_shuffle_description = 2131427407;
    public static final int exo_controls_stop_description = 2131427408;

    private string() {
    }
  }

  public static final class style {
    public static final int ExoMediaButton = 2131493032;
    public static final int ExoMediaButton_FastForward = 2131493033;
    public static final int ExoMediaButton_Next = 2131493034;
    public static final int ExoMediaButton_Pause = 2131493035;
    public static final int ExoMediaButton_Play = 2131493036;
    public static final int ExoMediaButton_Previous = 2131493037;
    public static final int ExoMediaButton_Rewind = 2131493038;
    public static final int ExoMediaButton_Shuffle = 2131493039;

    private style() {
    }
  }

  public static final class styleable {
    public static final int AdView_adUnitId = 0;
    public static final int AdView_adUnitType = 1;

    public static final int AspectRatioFrameLayout_resize_mode = 0;
    public static final int DefaultTimeBar_ad_marker_color = 0;
    public static final int DefaultTimeBar_ad_marker_width = 1;
    public static final int DefaultTimeBar_bar_height = 2;
    public static final int DefaultTimeBar_buffered_color = 3;
    public static final int DefaultTimeBar_played_ad_marker_color = 4;
    public static final int DefaultTimeBar_played_color = 5;
    public static final int DefaultTimeBar_scrubber_color = 6;
    public static final int DefaultTimeBar_scrubber_disabled_size = 7;
    public static final int DefaultTimeBar_scrubber_dragged_size = 8;
    public static final int DefaultTimeBar_scrubber_drawable = 9;
    public static final int DefaultTimeBar_scrubber_enabled_size = 10;
    public static final int DefaultTimeBar_touch_target_height = 11;
    public static final int DefaultTimeBar_unplayed_color = 12;

    public static final int LoadingImageView_circleCrop = 0;
    public static final int LoadingImageView_imageAspectRatio = 1;
    public static final int LoadingImageView_imageAspectRatioAdjust = 2;
    public static final int PlayerControlView_controller_layout_id = 0;
    public static final int PlayerControlView_fastforward_increment = 1;
    public static final int PlayerControlView_repeat_toggle_modes = 2;
    public static final int PlayerControlView_rewind_increment = 3;
    public static final int PlayerControlView_show_shuffle_button = 4;
    public static final int PlayerControlView_show_timeout = 5;

    public static final int PlayerView_auto_show = 0;
    public static final int PlayerView_controller_layout_id = 1;
    public static final int PlayerView_default_artwork = 2;
    public static final int PlayerView_fastforward_increment = 3;
    public static final int PlayerView_hide_during_ads = 4;
    public static final int PlayerView_hide_on_touch = 5;
    public static final int PlayerView_player_layout_id = 6;
    public static final int PlayerView_repeat_toggle_modes = 7;
    public static final int PlayerView_resize_mode = 8;
    public static final int PlayerView_rewind_increment = 9;
    public static final int PlayerView_show_shuffle_button = 10;
    public static final int PlayerView_show_timeout = 11;
    public static final int PlayerView_shutter_background_color = 12;
    public static final int PlayerView_surface_type = 13;
    public static final int PlayerView_use_artwork = 14;
    public static final int PlayerView_use_controller = 15;

    public static final int SignInButton_buttonSize = 0;
    public static final int SignInButton_colorScheme = 1;
    public static final int SignInButton_scopeUris = 2;
    public static final int[] AdView = {R.attr.adUnitId, R.attr.adUnitType};

    public static final int[] AspectRatioFrameLayout = {R.attr.resize_mode};
    public static final int[] DefaultTimeBar = {
                    R.attr.ad_marker_color,
                    R.attr.ad_marker_width,
                    R.attr.bar_height,
                    R.attr.buffered_color,
                    R.attr.played_ad_marker_color,
                    R.attr.played_color,
                    R.attr.scrubber_color,
                    R.attr.scrubber_disabled_size,
                    R.attr.scrubber_dragged_size,
                    R.attr.scrubber_drawable,
                    R.attr.scrubber_enabled_size,
                    R.attr.touch_target_height,
                    R.attr.unplayed_color};

    public static final int[] LoadingImageView = {
            R.attr.circleCrop,
            R.attr.imageAspectRatio,
            R.attr.imageAspectRatioAdjust
    };

    public static final int[] PlayerControlView = {
            R.attr.controller_layout_id,
            R.attr.fastforward_increment,
            R.attr.repeat_toggle_modes,
            R.attr.rewind_increment,
            R.attr.show_shuffle_button,
            R.attr.show_timeout
    };

    public static final int[] PlayerView = {
            R.attr.auto_show,
            R.attr.controller_layout_id,
            R.attr.default_artwork,
            R.attr.fastforward_increment,
            R.attr.hide_during_ads,
            R.attr.hide_on_touch,
            R.attr.player_layout_id,
            R.attr.repeat_toggle_modes,
            R.attr.resize_mode,
            R.attr.rewind_increment,
            R.attr.show_shuffle_button,
            R.attr.show_timeout,
            R.attr.shutter_background_color,
            R.attr.surface_type,
            R.attr.use_artwork,
            R.attr.use_controller};

    public static final int[] SignInButton = { R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris };

    private styleable() {
    }
  }
}
