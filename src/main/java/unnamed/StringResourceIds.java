/*
 * Holds int resource ids for a set of string resources as public constants.
 */
package unnamed;

public final class StringResourceIds {
  public static final int abc_action_bar_home_description = 2131230720;
  
  public static final int abc_action_bar_home_description_format = 2131230721;
  
  public static final int abc_action_bar_home_subtitle_description_format = 2131230722;
  
  /**
   * Blank final assigned in the static block below. Unlike the initialized fields, it is not a
   * compile-time constant, so code using it reads the field at run time instead of inlining the
   * number.
   */
  public static final int abc_action_bar_up_description;
  
  public static final int abc_action_menu_overflow_description = 2131230724;
  
  public static final int abc_action_mode_done = 2131230725;
  
  public static final int abc_activity_chooser_view_see_all;
  
  public static final int abc_activitychooserview_choose_application;
  
  public static final int abc_search_hint = 2131230728;
  
  public static final int abc_searchview_description_clear = 2131230729;
  
  public static final int abc_searchview_description_query = 2131230730;
  
  public static final int abc_searchview_description_search = 2131230731;
  
  public static final int abc_searchview_description_submit = 2131230732;
  
  public static final int abc_searchview_description_voice = 2131230733;
  
  public static final int abc_shareactionprovider_share_with = 2131230734;
  
  public static final int abc_shareactionprovider_share_with_application = 2131230735;
  
  public static final int abc_toolbar_collapse_description = 2131230736;
  
  public static final int status_bar_notification_info_overflow = 2131230737;

  static {
    // Each of the three blank finals must be assigned exactly once here, or the class will not
    // compile.
    abc_action_bar_up_description = 2131230723;
    abc_activity_chooser_view_see_all = 2131230726;
    abc_activitychooserview_choose_application = 2131230727;
  }
}
