package com.privono.android;

/**
 * Maps each dimension resource name to the int ID passed to Resources lookups such as getDimension
 * or getDimensionPixelSize. A field holds an ID, not a size. The pixel value comes from the
 * resource table when it is read.
 */
public final class R$dimen
{

  /**
   * Fields are ordered by name, not by value. Here 2131230778 is followed by 2131230726, so one ID
   * cannot be derived from a neighbour by an offset. Look up each field by its name.
   */
  public static final int abc_action_bar_content_inset_material = 2131230778;
  public static final int abc_action_bar_default_height_material = 2131230726;
  public static final int abc_action_bar_default_padding_material = 2131230727;
  public static final int abc_action_bar_icon_vertical_padding_material = 2131230846;
  public static final int abc_action_bar_navigation_padding_start_material = 2131230779;
  public static final int abc_action_bar_overflow_padding_end_material = 2131230780;
  public static final int abc_action_bar_overflow_padding_start_material = 2131230847;
  public static final int abc_action_bar_progress_bar_size = 2131230728;
  public static final int abc_action_bar_stacked_max_height = 2131230848;
  public static final int abc_action_bar_stacked_tab_max_width = 2131230849;
  public static final int abc_action_bar_subtitle_bottom_margin_material = 2131230850;
  public static final int abc_action_bar_subtitle_top_margin_material = 2131230851;
  public static final int abc_action_button_min_height_material = 2131230852;
  public static final int abc_action_button_min_width_material = 2131230853;
  public static final int abc_action_button_min_width_overflow_material = 2131230854;
  /**
   * The IDs in this class range from 2131230720 (this field) to 2131231049
   * (tw__tweet_verified_margin_bottom). Passing one of these to a getter of a different resource
   * type, such as getInteger, fails the lookup rather than converting the value.
   */
  public static final int abc_alert_dialog_button_bar_height = 2131230720;
  public static final int abc_button_inset_horizontal_material = 2131230855;
  public static final int abc_button_inset_vertical_material = 2131230856;
  public static final int abc_button_padding_horizontal_material = 2131230857;
  public static final int abc_button_padding_vertical_material = 2131230858;
  public static final int abc_config_prefDialogWidth = 2131230761;
  public static final int abc_control_corner_material = 2131230859;
  public static final int abc_control_inset_material = 2131230860;
  public static final int abc_control_padding_material = 2131230861;
  public static final int abc_dialog_list_padding_vertical_material = 2131230862;
  public static final int abc_dialog_min_width_major = 2131230863;
  public static final int abc_dialog_min_width_minor = 2131230864;
  public static final int abc_dialog_padding_material = 2131230865;
  public static final int abc_dialog_padding_top_material = 2131230866;
  /**
   * These are declared as dimensions despite the alpha in their names. Callers must read them with
   * a dimension getter, and the result is whatever the dimension resource holds.
   */
  public static final int abc_disabled_alpha_material_dark = 2131230867;
  public static final int abc_disabled_alpha_material_light = 2131230868;
  public static final int abc_dropdownitem_icon_width = 2131230869;
  public static final int abc_dropdownitem_text_padding_left = 2131230870;
  public static final int abc_dropdownitem_text_padding_right = 2131230871;
  public static final int abc_edit_text_inset_bottom_material = 2131230872;
  public static final int abc_edit_text_inset_horizontal_material = 2131230873;
  public static final int abc_edit_text_inset_top_material = 2131230874;
  public static final int abc_floating_window_z = 2131230875;
  public static final int abc_list_item_padding_horizontal_material = 2131230876;
  public static final int abc_panel_menu_list_width = 2131230877;
  public static final int abc_search_view_preferred_width = 2131230878;
  public static final int abc_search_view_text_min_width = 2131230762;
  public static final int abc_switch_padding = 2131230843;
  public static final int abc_text_size_body_1_material = 2131230879;
  public static final int abc_text_size_body_2_material = 2131230880;
  public static final int abc_text_size_button_material = 2131230881;
  public static final int abc_text_size_caption_material = 2131230882;
  public static final int abc_text_size_display_1_material = 2131230883;
  public static final int abc_text_size_display_2_material = 2131230884;
  public static final int abc_text_size_display_3_material = 2131230885;
  public static final int abc_text_size_display_4_material = 2131230886;
  public static final int abc_text_size_headline_material = 2131230887;
  public static final int abc_text_size_large_material = 2131230888;
  public static final int abc_text_size_medium_material = 2131230889;
  public static final int abc_text_size_menu_material = 2131230890;
  public static final int abc_text_size_small_material = 2131230891;
  public static final int abc_text_size_subhead_material = 2131230892;
  public static final int abc_text_size_subtitle_material_toolbar = 2131230729;
  public static final int abc_text_size_title_material = 2131230893;
  public static final int abc_text_size_title_material_toolbar = 2131230730;
  public static final int activity_horizontal_margin = 2131230845;
  public static final int activity_vertical_margin = 2131230731;
  public static final int appbar_elevation = 2131230894;
  public static final int card_elevation = 2131230763;
  public static final int card_radius = 2131230895;
  public static final int cardview_compat_inset_shadow = 2131230896;
  public static final int cardview_default_elevation = 2131230897;
  public static final int cardview_default_radius = 2131230898;
  public static final int chat_profile_pic_width = 2131230732;
  /**
   * The com_facebook_ names are listed with the rest of the IDs. Layouts and code may refer to
   * these IDs by name, so renaming or removing one breaks those lookups.
   */
  public static final int com_facebook_likeboxcountview_border_radius = 2131230899;
  public static final int com_facebook_likeboxcountview_border_width = 2131230900;
  public static final int com_facebook_likeboxcountview_caret_height = 2131230901;
  public static final int com_facebook_likeboxcountview_caret_width = 2131230902;
  public static final int com_facebook_likeboxcountview_text_padding = 2131230903;
  public static final int com_facebook_likeboxcountview_text_size = 2131230904;
  public static final int com_facebook_likeview_edge_padding = 2131230905;
  public static final int com_facebook_likeview_internal_padding = 2131230906;
  public static final int com_facebook_likeview_text_size = 2131230907;
  public static final int com_facebook_profilepictureview_preset_size_large = 2131230908;
  public static final int com_facebook_profilepictureview_preset_size_normal = 2131230909;
  public static final int com_facebook_profilepictureview_preset_size_small = 2131230910;
  public static final int com_facebook_share_button_compound_drawable_padding = 2131230911;
  public static final int com_facebook_share_button_padding_bottom = 2131230912;
  public static final int com_facebook_share_button_padding_left = 2131230913;
  public static final int com_facebook_share_button_padding_right = 2131230914;
  public static final int com_facebook_share_button_padding_top = 2131230915;
  public static final int com_facebook_share_button_text_size = 2131230916;
  public static final int com_facebook_tooltip_horizontal_padding = 2131230917;
  public static final int default_circle_indicator_radius = 2131230918;
  public static final int default_circle_indicator_stroke_width = 2131230919;
  public static final int default_line_indicator_gap_width = 2131230920;
  public static final int default_line_indicator_line_width = 2131230921;
  public static final int default_line_indicator_stroke_width = 2131230922;
  public static final int default_title_indicator_clip_padding = 2131230923;
  public static final int default_title_indicator_footer_indicator_height = 2131230924;
  public static final int default_title_indicator_footer_indicator_underline_padding = 2131230925;
  public static final int default_title_indicator_footer_line_height = 2131230926;
  public static final int default_title_indicator_footer_padding = 2131230927;
  public static final int default_title_indicator_text_size = 2131230928;
  public static final int default_title_indicator_title_padding = 2131230929;
  public static final int default_title_indicator_top_padding = 2131230930;
  /**
   * The dgts__ names are kept as they stand. A resource reference must match a field name exactly,
   * including the double underscore.
   */
  public static final int dgts__country_code_margin_bottom = 2131230931;
  public static final int dgts__margin_bottom = 2131230932;
  public static final int dgts__padding_container = 2131230933;
  public static final int dgts__padding_title = 2131230934;
  public static final int dgts__permissions_margin_bottom = 2131230935;
  public static final int dgts__progress_bar_side_length = 2131230936;
  public static final int dgts__terms_text_size = 2131230937;
  public static final int dgts__title_text_size = 2131230938;
  /**
   * The major and minor pairs are separate IDs. Each name resolves on its own, and they do not
   * share a value.
   */
  public static final int dialog_fixed_height_major = 2131230764;
  public static final int dialog_fixed_height_minor = 2131230765;
  public static final int dialog_fixed_width_major = 2131230766;
  public static final int dialog_fixed_width_minor = 2131230767;
  public static final int disabled_alpha_material_dark = 2131230939;
  public static final int disabled_alpha_material_light = 2131230940;
  public static final int fab_border_width = 2131230941;
  public static final int fab_content_size = 2131230942;
  public static final int fab_elevation = 2131230943;
  public static final int fab_margin_right = 2131230733;
  public static final int fab_margin_top = 2131230734;
  public static final int fab_size_mini = 2131230944;
  public static final int fab_size_normal = 2131230945;
  public static final int fab_translation_z_pressed = 2131230946;
  /**
   * The number in a name such as height300 is part of the identifier, not the value. height300
   * holds 2131230791, which is an ID. The actual height is read from the resource at run time.
   */
  public static final int height0_5 = 2131230781;
  public static final int height1 = 2131230782;
  public static final int height10 = 2131230783;
  public static final int height14 = 2131230784;
  public static final int height15 = 2131230785;
  public static final int height150 = 2131230786;
  public static final int height16 = 2131230787;
  public static final int height170 = 2131230788;
  public static final int height2 = 2131230789;
  public static final int height3 = 2131230790;
  public static final int height300 = 2131230791;
  public static final int height32 = 2131230792;
  public static final int height35 = 2131230793;
  public static final int height4 = 2131230794;
  public static final int height42 = 2131230795;
  public static final int height46 = 2131230796;
  public static final int height48 = 2131230797;
  public static final int height5 = 2131230798;
  public static final int height54 = 2131230799;
  public static final int height55 = 2131230800;
  public static final int height6 = 2131230801;
  public static final int height7 = 2131230802;
  public static final int height75 = 2131230803;
  public static final int letter_tile_size = 2131230947;
  public static final int list_item_photographer_height = 2131230768;
  public static final int margin_large = 2131230735;
  public static final int margin_left_facebook = 2131230736;
  public static final int margin_normal = 2131230737;
  public static final int margin_right_facebook = 2131230738;
  public static final int margin_small = 2131230739;
  public static final int mr_media_route_controller_art_max_height = 2131230804;
  public static final int navigation_drawer_width = 2131230740;
  public static final int navigation_elevation = 2131230948;
  public static final int navigation_icon_padding = 2131230949;
  public static final int navigation_icon_size = 2131230950;
  public static final int navigation_max_width = 2131230951;
  public static final int navigation_padding_bottom = 2131230952;
  public static final int navigation_padding_top_default = 2131230844;
  public static final int navigation_separator_vertical_padding = 2131230953;
  public static final int notification_large_icon_height = 2131230954;
  public static final int notification_large_icon_width = 2131230955;
  public static final int notification_subtext_size = 2131230956;
  public static final int padding_large = 2131230741;
  public static final int padding_lnormal = 2131230769;
  public static final int padding_login = 2131230770;
  public static final int padding_normal = 2131230742;
  public static final int padding_search = 2131230743;
  public static final int padding_search_ptp = 2131230744;
  public static final int padding_small = 2131230745;
  public static final int padding_xlarge = 2131230746;
  public static final int padding_xsmall = 2131230747;
  public static final int padding_xxlarge = 2131230748;
  public static final int padding_xxsmall = 2131230749;
  public static final int padding_xxxlarge = 2131230771;
  public static final int padding_xxxsmall = 2131230750;
  public static final int profile_pic_width = 2131230751;
  /**
   * The sizeN names follow the same rule as heightN: size50 holds the ID 2131230831, not 50 of any
   * unit. The suffixes are not contiguous (size25 is absent), so a name cannot be built from a
   * number at run time and assumed to exist.
   */
  public static final int size10 = 2131230805;
  public static final int size11 = 2131230806;
  public static final int size12 = 2131230807;
  public static final int size13 = 2131230808;
  public static final int size14 = 2131230809;
  public static final int size15 = 2131230810;
  public static final int size16 = 2131230811;
  public static final int size17 = 2131230812;
  public static final int size18 = 2131230813;
  public static final int size19 = 2131230814;
  public static final int size20 = 2131230815;
  public static final int size21 = 2131230816;
  public static final int size22 = 2131230817;
  public static final int size23 = 2131230818;
  public static final int size24 = 2131230819;
  public static final int size26 = 2131230820;
  public static final int size3 = 2131230821;
  public static final int size30 = 2131230822;
  public static final int size32 = 2131230823;
  public static final int size35 = 2131230824;
  /**
   * size38 falls outside the run of the neighbouring sizeN IDs (2131230957 against values up to
   * 2131230834). This is another reason not to compute IDs from one another.
   */
  public static final int size38 = 2131230957;
  public static final int size40 = 2131230825;
  public static final int size42 = 2131230826;
  public static final int size45 = 2131230827;
  public static final int size46 = 2131230828;
  public static final int size47 = 2131230829;
  public static final int size5 = 2131230830;
  public static final int size50 = 2131230831;
  public static final int size7 = 2131230832;
  public static final int size8 = 2131230833;
  public static final int size9 = 2131230834;
  public static final int small_chat_profile_pic_width = 2131230772;
  public static final int snackbar_action_inline_max_width = 2131230835;
  public static final int snackbar_background_corner_radius = 2131230836;
  public static final int snackbar_elevation = 2131230958;
  public static final int snackbar_extra_spacing_horizontal = 2131230837;
  public static final int snackbar_max_width = 2131230838;
  public static final int snackbar_min_width = 2131230839;
  public static final int snackbar_padding_horizontal = 2131230959;
  public static final int snackbar_padding_vertical = 2131230960;
  public static final int snackbar_padding_vertical_2lines = 2131230840;
  public static final int snackbar_text_size = 2131230961;
  public static final int spb_default_stroke_separator_length = 2131230962;
  public static final int spb_default_stroke_width = 2131230963;
  public static final int tab_max_width = 2131230964;
  public static final int tab_min_width = 2131230841;
  public static final int tab_width = 2131230752;
  public static final int tile_letter_font_size = 2131230965;
  /**
   * The ts_ names run from xxsmall to xxxxlarge. The order of the names says nothing about the
   * order of their IDs: ts_large is 2131230753 and ts_normal is 2131230754.
   */
  public static final int ts_large = 2131230753;
  public static final int ts_lnormal = 2131230773;
  public static final int ts_nnormal = 2131230774;
  public static final int ts_normal = 2131230754;
  public static final int ts_small = 2131230755;
  public static final int ts_xlarge = 2131230756;
  public static final int ts_xnormal = 2131230757;
  public static final int ts_xsmall = 2131230758;
  public static final int ts_xxlarge = 2131230775;
  public static final int ts_xxsmall = 2131230759;
  public static final int ts_xxxlarge = 2131230776;
  public static final int ts_xxxxlarge = 2131230777;
  /**
   * The tw__ names make up the largest block. Several of them, such as tw__login_btn_height, sit
   * at the low end of the range (2131230722), apart from the rest of the block.
   */
  public static final int tw__btn_bar_margin_left = 2131230966;
  public static final int tw__btn_bar_margin_right = 2131230967;
  public static final int tw__card_font_size_medium = 2131230968;
  public static final int tw__card_font_size_small = 2131230969;
  public static final int tw__card_maximum_width = 2131230970;
  public static final int tw__card_radius_medium = 2131230971;
  public static final int tw__card_radius_small = 2131230972;
  public static final int tw__card_spacing_large = 2131230973;
  public static final int tw__card_spacing_medium = 2131230974;
  public static final int tw__card_spacing_small = 2131230975;
  public static final int tw__compact_tweet_action_bar_offset_left = 2131230976;
  public static final int tw__compact_tweet_attribution_line_margin_right = 2131230977;
  public static final int tw__compact_tweet_avatar_margin_left = 2131230978;
  public static final int tw__compact_tweet_avatar_margin_right = 2131230979;
  public static final int tw__compact_tweet_avatar_margin_top = 2131230980;
  public static final int tw__compact_tweet_container_bottom_separator = 2131230981;
  public static final int tw__compact_tweet_container_padding_top = 2131230982;
  public static final int tw__compact_tweet_full_name_margin_top = 2131230983;
  public static final int tw__compact_tweet_logo_margin_right = 2131230984;
  public static final int tw__compact_tweet_logo_margin_top = 2131230985;
  public static final int tw__compact_tweet_media_margin_bottom = 2131230986;
  public static final int tw__compact_tweet_media_margin_right = 2131230987;
  public static final int tw__compact_tweet_media_margin_top = 2131230988;
  public static final int tw__compact_tweet_retweeted_by_drawable_padding = 2131230989;
  public static final int tw__compact_tweet_retweeted_by_margin_bottom = 2131230990;
  public static final int tw__compact_tweet_retweeted_by_margin_left = 2131230991;
  public static final int tw__compact_tweet_retweeted_by_margin_top = 2131230992;
  public static final int tw__compact_tweet_screen_name_layout_width = 2131230993;
  public static final int tw__compact_tweet_screen_name_margin_bottom = 2131230994;
  public static final int tw__compact_tweet_screen_name_margin_top = 2131230995;
  public static final int tw__compact_tweet_screen_name_padding_left = 2131230996;
  public static final int tw__compact_tweet_text_margin_left = 2131230997;
  public static final int tw__compact_tweet_text_margin_right = 2131230998;
  public static final int tw__compact_tweet_text_margin_top = 2131230999;
  public static final int tw__compact_tweet_timestamp_margin_top = 2131231000;
  public static final int tw__composer_avatar_size = 2131231001;
  public static final int tw__composer_char_count_height = 2131231002;
  public static final int tw__composer_close_size = 2131231003;
  public static final int tw__composer_divider_height = 2131231004;
  public static final int tw__composer_font_size_small = 2131231005;
  public static final int tw__composer_logo_height = 2131231006;
  public static final int tw__composer_logo_width = 2131231007;
  public static final int tw__composer_spacing_large = 2131231008;
  public static final int tw__composer_spacing_medium = 2131231009;
  public static final int tw__composer_spacing_small = 2131231010;
  public static final int tw__composer_tweet_btn_height = 2131231011;
  public static final int tw__composer_tweet_btn_radius = 2131231012;
  public static final int tw__font_size_large = 2131231013;
  public static final int tw__login_btn_drawable_padding = 2131230721;
  public static final int tw__login_btn_height = 2131230722;
  public static final int tw__login_btn_left_padding = 2131230723;
  public static final int tw__login_btn_radius = 2131231014;
  public static final int tw__login_btn_right_padding = 2131230724;
  public static final int tw__login_btn_text_size = 2131230725;
  public static final int tw__padding_permission_horizontal_container = 2131230842;
  public static final int tw__padding_permission_vertical_container = 2131231015;
  public static final int tw__permission_description_text_size = 2131231016;
  public static final int tw__permission_title_text_size = 2131231017;
  public static final int tw__text_size_large = 2131231018;
  public static final int tw__text_size_medium = 2131231019;
  public static final int tw__tweet_action_bar_offset_bottom = 2131231020;
  public static final int tw__tweet_action_bar_offset_left = 2131231021;
  public static final int tw__tweet_action_button_margin_top = 2131231022;
  public static final int tw__tweet_action_button_spacing = 2131231023;
  public static final int tw__tweet_action_heart_size = 2131231024;
  public static final int tw__tweet_action_share_padding = 2131231025;
  public static final int tw__tweet_avatar_margin_left = 2131231026;
  public static final int tw__tweet_avatar_margin_right = 2131231027;
  public static final int tw__tweet_avatar_margin_top = 2131231028;
  public static final int tw__tweet_avatar_size = 2131231029;
  public static final int tw__tweet_container_bottom_separator = 2131231030;
  public static final int tw__tweet_container_padding_top = 2131231031;
  public static final int tw__tweet_container_width = 2131231032;
  public static final int tw__tweet_full_name_margin_top = 2131231033;
  public static final int tw__tweet_logo_margin_right = 2131231034;
  public static final int tw__tweet_logo_margin_top = 2131231035;
  /**
   * This is declared as a dimension, so it is read with a dimension getter like every other field
   * here. The name alone does not say how the stored value is expressed.
   */
  public static final int tw__tweet_media_aspect_ratio = 2131231036;
  public static final int tw__tweet_retweeted_by_drawable_padding = 2131231037;
  public static final int tw__tweet_retweeted_by_margin_bottom = 2131231038;
  public static final int tw__tweet_retweeted_by_margin_left = 2131231039;
  public static final int tw__tweet_retweeted_by_margin_top = 2131231040;
  public static final int tw__tweet_screen_name_margin_bottom = 2131231041;
  public static final int tw__tweet_screen_name_margin_top = 2131231042;
  public static final int tw__tweet_text_margin_left = 2131231043;
  public static final int tw__tweet_text_margin_right = 2131231044;
  public static final int tw__tweet_text_margin_top = 2131231045;
  public static final int tw__tweet_timestamp_margin_top = 2131231046;
  public static final int tw__tweet_timestamp_padding_left = 2131231047;
  public static final int tw__tweet_verified_check_padding_left = 2131231048;
  public static final int tw__tweet_verified_margin_bottom = 2131231049;
  /**
   * This is the last field by name, though not the highest ID in the class.
   */
  public static final int youtubechat_profile_pic_width = 2131230760;

  /**
   * All members are static, so an instance carries no state. The IDs are read through the class
   * name.
   */
  public R$dimen()
  {
  }
}
