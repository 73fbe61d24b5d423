package com.privono.android;

/**
 * Maps each integer resource name to the int ID passed to Resources.getInteger. The returned int
 * is the resource's value, which differs from the ID stored here.
 */
public final class R$integer
{

  public static final int abc_config_activityDefaultDur = 2131427330;
  public static final int abc_config_activityShortDur = 2131427331;
  public static final int abc_max_action_buttons = 2131427328;
  public static final int cancel_button_image_alpha = 2131427332;
  public static final int default_circle_indicator_orientation = 2131427333;
  public static final int default_title_indicator_footer_indicator_style = 2131427334;
  public static final int default_title_indicator_line_position = 2131427335;
  public static final int default_underline_indicator_fade_delay = 2131427336;
  public static final int default_underline_indicator_fade_length = 2131427337;
  /**
   * This field holds the resource ID. Read the actual number through getInteger.
   */
  public static final int google_play_services_version = 2131427338;
  public static final int snackbar_text_max_lines = 2131427329;
  public static final int spb_default_interpolator = 2131427339;
  public static final int spb_default_sections_count = 2131427340;
  /**
   * As in the dimension class, these constants are inlined into compiled callers.
   */
  public static final int status_bar_notification_info_maxnum = 2131427341;

  public R$integer()
  {
  }
}
