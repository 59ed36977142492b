/*
 * Maps layout names to fixed int identifiers as public static final constants, with no methods and
 * no instance state behind them. The values run in blocks: 2130968576 through 2130968599 rise by
 * one per constant, then the numbering jumps to a block at 2130968755, and later single groups
 * start at 2130968785 and 2130968805.
 */
package unnamed;

/**
 * Each field is a compile-time constant, so Java copies its value into every class that reads it;
 * a changed number here reaches those classes only after they are recompiled too.
 */
public final class LayoutIds {
    public static final int abc_action_bar_title_item = 2130968576;

    public static final int abc_action_bar_up_container = 2130968577;

    public static final int abc_action_bar_view_list_nav_layout = 2130968578;

    public static final int abc_action_menu_item_layout = 2130968579;

    public static final int abc_action_menu_layout = 2130968580;

    public static final int abc_action_mode_bar = 2130968581;

    public static final int abc_action_mode_close_item_material = 2130968582;

    public static final int abc_activity_chooser_view = 2130968583;

    public static final int abc_activity_chooser_view_list_item = 2130968584;

    public static final int abc_alert_dialog_material = 2130968585;

    public static final int abc_dialog_title_material = 2130968586;

    public static final int abc_expanded_menu_layout = 2130968587;

    public static final int abc_list_menu_item_checkbox = 2130968588;

    public static final int abc_list_menu_item_icon = 2130968589;

    public static final int abc_list_menu_item_layout = 2130968590;

    public static final int abc_list_menu_item_radio = 2130968591;

    public static final int abc_popup_menu_item_layout = 2130968592;

    public static final int abc_screen_content_include = 2130968593;

    public static final int abc_screen_simple = 2130968594;

    public static final int abc_screen_simple_overlay_action_mode = 2130968595;

    public static final int abc_screen_toolbar = 2130968596;

    public static final int abc_search_dropdown_item_icons_2line = 2130968597;

    public static final int abc_search_view = 2130968598;

    public static final int abc_select_dialog_material = 2130968599;

    /**
     * This value is 156 above the previous constant, 2130968599, and no constant in this class
     * uses the numbers in between.
     */
    public static final int notification_media_action = 2130968755;

    public static final int notification_media_cancel_action = 2130968756;

    public static final int notification_template_big_media = 2130968757;

    public static final int notification_template_big_media_narrow = 2130968758;

    public static final int notification_template_lines = 2130968759;

    public static final int notification_template_media = 2130968760;

    public static final int notification_template_part_chronometer = 2130968761;

    public static final int notification_template_part_time = 2130968762;

    public static final int select_dialog_item_material = 2130968785;

    public static final int select_dialog_multichoice_material = 2130968786;

    public static final int select_dialog_singlechoice_material = 2130968787;

    /**
     * 2130968805 sits 18 past 2130968787, the last value of the group above.
     */
    public static final int support_simple_spinner_dropdown_item = 2130968805;

}
