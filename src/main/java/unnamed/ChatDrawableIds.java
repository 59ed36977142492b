/*
 * Gives fixed int identifiers readable names, so other code can refer to each one by field rather
 * than by bare number. The class holds no state that changes and has no methods: every field is a
 * public static final int set from a literal, so the Java compiler copies each value into any
 * class that reads it. Every value here is distinct. They fall into three runs of consecutive
 * numbers: 2130837651 to 2130837653, 2130838190 to 2130838396, and 2130838398 to 2130838419.
 * Within each run, values rise in the alphabetical order of the field names, not in declaration
 * order and not in the number inside a name.
 */
package unnamed;

/**
 * The class is final and only holds constants. Because the compiler inlines each value into the
 * classes that use it, changing a number here has no effect on a caller until that caller is
 * recompiled too. Until then, the caller keeps the old number.
 */
public final class ChatDrawableIds {

    public static final int xmui_bg_edittext_normal = 2130838195;

    /**
     * These voice-record fields are not consecutive: 2130838207, 2130838396, 2130838208,
     * 2130838258 and 2130838259. Each one's place is set by its name's alphabetical position in
     * the run, so neighbours in the source are not neighbours in value.
     */
    public static final int xmui_bg_voice_record = 2130838207;

    public static final int xmui_voice_volume_level = 2130838396;

    public static final int xmui_bg_voice_record_tips = 2130838208;

    public static final int xmui_ic_voice_record_cancel = 2130838258;

    public static final int xmui_ic_voice_record_warn = 2130838259;

    /**
     * The three bg_message_item fields form a run of their own, below every xmui value. Their
     * order is alphabetical: checkbox_selector is 2130837651, checked is 2130837652 and unchecked
     * is 2130837653. So the selector, declared last, holds the lowest number.
     */
    public static final int bg_message_item_checked = 2130837652;
    public static final int xmui_msg_unread_point = 2130838268;

    /**
     * Each setmode base name sits one below its _normal variant, which sits one below _pressed.
     * For text these are 2130838244, 2130838245 and 2130838246; for voice they are 2130838247,
     * 2130838248 and 2130838249. The shorter base name sorts first.
     */
    public static final int xmui_ic_setmode_text = 2130838244;

    public static final int xmui_ic_setmode_voice = 2130838247;

    public static final int xmui_bg_record_btn = 2130838198;

    /**
     * The normal and pressed switcher backgrounds are adjacent at 2130838196 and 2130838197, even
     * though they are declared far apart.
     */
    public static final int xmui_bg_menu_to_text_switcher_normal = 2130838196;

    public static final int xmui_ic_arrow_up = 2130838233;

    public static final int xmui_ic_arrow_down = 2130838232;

    public static final int xmui_bg_text_input_switch = 2130838206;

    public static final int xmui_ic_record = 2130838243;

    /**
     * open_plugins is 2130838237, its _pressed is 2130838239 and its _normal, declared much later,
     * is 2130838238. Declaration order does not match value order, so code must not step from one
     * field to another by adding one.
     */
    public static final int xmui_ic_open_plugins = 2130838237;

    public static final int xmui_ic_open_plugins_pressed = 2130838239;

    public static final int xmui_ic_del_btn = 2130838234;

    public static final int xmui_ic_open_smiley = 2130838240;

    public static final int xmui_ic_text_to_menu_pressed = 2130838257;

    public static final int xmui_bg_switcher_input_selector = 2130838205;

    public static final int xmui_bg_menu_to_text_switcher_pressed = 2130838197;

    public static final int xmui_bg_record_btn_normal = 2130838199;

    public static final int xmui_ic_open_plugins_normal = 2130838238;

    public static final int xmui_ic_del_btn_pressed = 2130838236;

    public static final int xmui_ic_text_to_menu_normal = 2130838256;

    public static final int xmui_ic_del_btn_normal = 2130838235;

    public static final int xmui_ic_open_smiley_pressed = 2130838242;

    public static final int xmui_ic_open_smiley_normal = 2130838241;

    public static final int xmui_ic_setmode_voice_normal = 2130838248;

    public static final int xmui_ic_setmode_voice_pressed = 2130838249;

    public static final int xmui_ic_setmode_text_normal = 2130838245;

    public static final int xmui_ic_setmode_text_pressed = 2130838246;

    public static final int xmui_bg_record_btn_pressed = 2130838200;

    public static final int xmui_chat_setmode_btn = 2130838223;

    public static final int bg_message_item_checkbox_selector = 2130837651;

    public static final int bg_message_item_unchecked = 2130837653;

    /**
     * The six voice-playing frames are the one place where indexing by offset matches the names.
     * The left frames f1 to f3 are 2130838225 to 2130838227 and the right frames are 2130838228 to
     * 2130838230, so left fN equals 2130838224 plus N. This holds only inside this group.
     */
    public static final int xmui_chat_voice_playing_left_f1 = 2130838225;

    public static final int xmui_chat_voice_playing_left_f2 = 2130838226;

    public static final int xmui_chat_voice_playing_left_f3 = 2130838227;

    public static final int xmui_chat_voice_playing_right_f1 = 2130838228;

    public static final int xmui_chat_voice_playing_right_f2 = 2130838229;

    public static final int xmui_chat_voice_playing_right_f3 = 2130838230;

    public static final int xmui_selector_chat_voice_anim_left = 2130838275;

    public static final int xmui_selector_chat_voice_anim_right = 2130838276;

    /**
     * In the message-background group, every pressed value is its normal value plus one:
     * 2130838216 and 2130838217, then 2130838218 and 2130838219, then 2130838221 and 2130838222.
     * The selector fields sort under "selector" instead. They land at 2130838271, 2130838272 and
     * 2130838274, and the left "others" selector sits in the later run at 2130838409.
     */
    public static final int xmui_selector_chat_msg_bg_left_default = 2130838271;

    public static final int xmui_chat_msg_bg_left_pressed_default = 2130838217;

    public static final int xmui_chat_msg_bg_left_normal_default = 2130838216;

    public static final int xmui_selector_chat_others_msg_bg_left_default = 2130838409;

    public static final int xmui_chat_other_msg_bg_right_normal_default = 2130838221;

    public static final int xmui_chat_other_msg_bg_right_pressed_default = 2130838222;

    public static final int xmui_selector_chat_others_msg_bg_right_default = 2130838274;

    public static final int xmui_chat_msg_bg_right_normal_default = 2130838218;

    public static final int xmui_chat_msg_bg_right_pressed_default = 2130838219;

    public static final int xmui_selector_chat_msg_bg_right_default = 2130838272;

    /**
     * The link background follows the same pattern, with normal at 2130838214 and pressed at
     * 2130838215. Its selector is 2130838270.
     */
    public static final int xmui_chat_link_bg_pub_normal = 2130838214;

    public static final int xmui_selector_chat_link_bg_pub = 2130838270;

    public static final int xmui_chat_link_bg_pub_pressed = 2130838215;

    public static final int xmui_selector_chat_msg_multi_link_item_bg = 2130838273;

    public static final int   xmui_chat_file_msg_icon = 2130838212;

    public static final int xmui_chat_msg_vcard_detail = 2130838220;

    public static final int xmui_chat_ic_link_default_picture = 2130838213;

    /**
     * Each smiley tab has a base, a checked and a normal value in that alphabetical order. For
     * xiaotuan these are 2130838253, 2130838254 and 2130838255. For emoji they are 2130838250,
     * 2130838251 and 2130838252, even though emoji is declared after xiaotuan.
     */
    public static final int xmui_ic_smileys_tab_xiaotuan_normal = 2130838255;

    public static final int xmui_ic_smileys_tab_xiaotuan = 2130838253;

    public static final int xmui_ic_smileys_tab_xiaotuan_checked = 2130838254;

    public static final int xmui_ic_smileys_tab_emoji_checked = 2130838251;

    public static final int xmui_ic_smileys_tab_emoji = 2130838250;

    public static final int xmui_ic_smileys_tab_emoji_normal = 2130838252;

    public static final int xmui_bg_smiley_tab_selector = 2130838201;

    public static final int xmui_img_chat_video_play = 2130838263;

    public static final int xmui_bg_submenu_center = 2130838202;

    public static final int xmui_bg_submenu_right = 2130838204;

    public static final int xmui_bg_submenu_left = 2130838203;

    public static final int xmui_msg_canceling_ring_alt = 2130838265;

    /**
     * The four amp fields are consecutive, from 2130838190 to 2130838193, and amp1 holds the
     * lowest value in the whole xmui run.
     */
    public static final int xmui_amp1 = 2130838190;

    public static final int xmui_amp2 = 2130838191;

    public static final int xmui_amp3 = 2130838192;

    public static final int xmui_amp4 = 2130838193;

    public static final int xmui_chat_system_bg = 2130838224;

    public static final int xmui_default_portrait = 2130838231;

    public static final int xmui_img_no_exist = 2130838264;

    public static final int xmui_bg_corner_style = 2130838194;

    public static final int xmui_img_chat_msg_time_divider_left = 2130838260;

    public static final int xmui_img_chat_msg_time_divider_right = 2130838261;

    public static final int xmui_msg_send_failed = 2130838266;

    public static final int xmui_msg_send_failed_press = 2130838267;

    public static final int xmui_btn_style_light_blue_pressed = 2130838211;

    public static final int xmui_btn_style_light_blue_normal = 2130838210;

    public static final int xmui_btn_style_light_blue = 2130838209;

    public static final int xmui_selector_send_failed_btn = 2130838277;

    public static final int xmui_round_corner_bg = 2130838269;

    /**
     * The smiley numbers follow the text order of the suffix, not its numeric order. smiley_0 is
     * 2130838278 and smiley_1 is 2130838279, but the next value, 2130838280, goes to smiley_10.
     * smiley_2 only comes at 2130838295. To reach smiley N, use its field or a table built from
     * the fields; do not use 2130838278 plus N.
     */
    public static final int xmui_smiley_0 = 2130838278;

    public static final int xmui_smiley_1 = 2130838279;

    public static final int xmui_smiley_2 = 2130838295;

    public static final int xmui_smiley_3 = 2130838306;

    public static final int xmui_smiley_4 = 2130838317;

    public static final int xmui_smiley_5 = 2130838328;

    public static final int xmui_smiley_6 = 2130838339;

    public static final int xmui_smiley_7 = 2130838350;

    public static final int xmui_smiley_8 = 2130838361;

    public static final int xmui_smiley_9 = 2130838372;

    public static final int xmui_smiley_10 = 2130838280;

    public static final int xmui_smiley_11 = 2130838286;

    public static final int xmui_smiley_12 = 2130838287;

    public static final int xmui_smiley_13 = 2130838288;

    public static final int xmui_smiley_14 = 2130838289;

    public static final int xmui_smiley_15 = 2130838290;

    public static final int xmui_smiley_16 = 2130838291;

    public static final int xmui_smiley_17 = 2130838292;

    public static final int xmui_smiley_18 = 2130838293;

    public static final int xmui_smiley_19 = 2130838294;

    public static final int xmui_smiley_20 = 2130838296;

    public static final int xmui_smiley_21 = 2130838297;

    public static final int xmui_smiley_22 = 2130838298;

    public static final int xmui_smiley_23 = 2130838299;

    public static final int xmui_smiley_24 = 2130838300;

    public static final int xmui_smiley_25 = 2130838301;

    public static final int xmui_smiley_26 = 2130838302;

    public static final int xmui_smiley_27 = 2130838303;

    public static final int xmui_smiley_28 = 2130838304;

    public static final int xmui_smiley_29 = 2130838305;

    public static final int xmui_smiley_30 = 2130838307;

    public static final int xmui_smiley_31 = 2130838308;

    public static final int xmui_smiley_32 = 2130838309;

    public static final int xmui_smiley_33 = 2130838310;

    public static final int xmui_smiley_34 = 2130838311;

    public static final int xmui_smiley_35 = 2130838312;

    public static final int xmui_smiley_36 = 2130838313;

    public static final int xmui_smiley_37 = 2130838314;

    public static final int xmui_smiley_38 = 2130838315;

    public static final int xmui_smiley_39 = 2130838316;

    public static final int xmui_smiley_40 = 2130838318;

    public static final int xmui_smiley_41 = 2130838319;

    public static final int xmui_smiley_42 = 2130838320;

    public static final int xmui_smiley_43 = 2130838321;

    public static final int xmui_smiley_44 = 2130838322;

    public static final int xmui_smiley_45 = 2130838323;

    public static final int xmui_smiley_46 = 2130838324;

    public static final int xmui_smiley_47 = 2130838325;

    public static final int xmui_smiley_48 = 2130838326;

    public static final int xmui_smiley_49 = 2130838327;

    public static final int xmui_smiley_50 = 2130838329;

    public static final int xmui_smiley_51 = 2130838330;

    public static final int xmui_smiley_52 = 2130838331;

    public static final int xmui_smiley_53 = 2130838332;

    public static final int xmui_smiley_54 = 2130838333;

    public static final int xmui_smiley_55 = 2130838334;

    public static final int xmui_smiley_56 = 2130838335;

    public static final int xmui_smiley_57 = 2130838336;

    public static final int xmui_smiley_58 = 2130838337;

    public static final int xmui_smiley_59 = 2130838338;

    public static final int xmui_smiley_60 = 2130838340;

    public static final int xmui_smiley_61 = 2130838341;

    public static final int xmui_smiley_62 = 2130838342;

    public static final int xmui_smiley_63 = 2130838343;

    public static final int xmui_smiley_64 = 2130838344;

    public static final int xmui_smiley_65 = 2130838345;

    public static final int xmui_smiley_66 = 2130838346;

    public static final int xmui_smiley_67 = 2130838347;

    public static final int xmui_smiley_68 = 2130838348;

    public static final int xmui_smiley_69 = 2130838349;

    public static final int xmui_smiley_70 = 2130838351;

    public static final int xmui_smiley_71 = 2130838352;

    public static final int xmui_smiley_72 = 2130838353;

    public static final int xmui_smiley_73 = 2130838354;

    public static final int xmui_smiley_74 = 2130838355;

    public static final int xmui_smiley_75 = 2130838356;

    public static final int xmui_smiley_76 = 2130838357;

    public static final int xmui_smiley_77 = 2130838358;

    public static final int xmui_smiley_78 = 2130838359;

    public static final int xmui_smiley_79 = 2130838360;

    public static final int xmui_smiley_80 = 2130838362;

    public static final int xmui_smiley_81 = 2130838363;

    public static final int xmui_smiley_82 = 2130838364;

    public static final int xmui_smiley_83 = 2130838365;

    public static final int xmui_smiley_84 = 2130838366;

    public static final int xmui_smiley_85 = 2130838367;

    public static final int xmui_smiley_86 = 2130838368;

    public static final int xmui_smiley_87 = 2130838369;

    public static final int xmui_smiley_88 = 2130838370;

    public static final int xmui_smiley_89 = 2130838371;

    public static final int xmui_smiley_90 = 2130838373;

    public static final int xmui_smiley_91 = 2130838374;

    public static final int xmui_smiley_92 = 2130838375;

    public static final int xmui_smiley_93 = 2130838376;

    public static final int xmui_smiley_94 = 2130838377;

    public static final int xmui_smiley_95 = 2130838378;

    public static final int xmui_smiley_96 = 2130838379;

    public static final int xmui_smiley_97 = 2130838380;

    public static final int xmui_smiley_98 = 2130838381;

    public static final int xmui_smiley_99 = 2130838382;

    /**
     * smiley_100 to smiley_104 take 2130838281 to 2130838285. These sit between smiley_10 at
     * 2130838280 and smiley_11 at 2130838286, because "100" sorts right after "10".
     */
    public static final int xmui_smiley_100 = 2130838281;

    public static final int xmui_smiley_101 = 2130838282;

    public static final int xmui_smiley_102 = 2130838283;

    public static final int xmui_smiley_103 = 2130838284;

    public static final int xmui_smiley_104 = 2130838285;

    /**
     * The xiaotuan smileys are declared in swapped pairs, with 3 before 2, 5 before 4 and so on.
     * Their values still follow the text order of the suffix: 0 is 2130838383, 1 is 2130838384,
     * then 10, 11 and 12, and then 2 at 2130838388 through 9 at 2130838395.
     */
    public static final int xmui_smiley_xiaotuan_0 = 2130838383;

    public static final int xmui_smiley_xiaotuan_1 = 2130838384;

    public static final int xmui_smiley_xiaotuan_3 = 2130838389;

    public static final int xmui_smiley_xiaotuan_2 = 2130838388;

    public static final int xmui_smiley_xiaotuan_5 = 2130838391;

    public static final int xmui_smiley_xiaotuan_4 = 2130838390;

    public static final int xmui_smiley_xiaotuan_7 = 2130838393;

    public static final int xmui_smiley_xiaotuan_6 = 2130838392;

    public static final int xmui_smiley_xiaotuan_9 = 2130838395;

    public static final int xmui_smiley_xiaotuan_8 = 2130838394;

    /**
     * xiaotuan_10 to xiaotuan_12 are 2130838385 to 2130838387, so they come before xiaotuan_2 in
     * value, not after xiaotuan_9.
     */
    public static final int xmui_smiley_xiaotuan_10 = 2130838385;

    public static final int xmui_smiley_xiaotuan_11 = 2130838386;

    public static final int xmui_smiley_xiaotuan_12 = 2130838387;

    //会话位置最底部半透明背景
    public static final int xmui_img_chat_location_bottom_bg = 2130838398;

    //会话视频最底部半透明背景
    public static final int xmui_img_chat_video_bottom_bg = 2130838262;

    /**
     * In each left/right selector pair from here to the end, the right value is the left value
     * plus one. For example, calendar is 2130838399 and 2130838400, and text is 2130838414 and
     * 2130838415. The pairs run in alphabetical order of the message kind, from calendar up to
     * video. Only the location bottom background, at 2130838398, comes before them in this run.
     */
    public static final int xmui_selector_chat_custom_msg_bg_left = 2130838401;

    public static final int xmui_selector_chat_custom_msg_bg_right = 2130838402;

    public static final int xmui_selector_chat_calendar_msg_bg_left = 2130838399;

    public static final int xmui_selector_chat_calendar_msg_bg_right = 2130838400;

    public static final int xmui_selector_chat_vcard_msg_bg_left = 2130838416;

    public static final int xmui_selector_chat_vcard_msg_bg_right = 2130838417;

    public static final int xmui_selector_chat_long_text_msg_bg_left = 2130838407;

    public static final int xmui_selector_chat_long_text_msg_bg_right = 2130838408;

    /**
     * In the alphabetical ordering, location (2130838405 and 2130838406) comes just before
     * long_text (2130838407 and 2130838408), though long_text is declared first. After them, the
     * left "others" selector fills 2130838409 before pic starts at 2130838410.
     */
    public static final int xmui_selector_chat_location_msg_bg_left = 2130838405;

    public static final int xmui_selector_chat_location_msg_bg_right = 2130838406;

    public static final int xmui_selector_chat_file_msg_bg_left = 2130838403;

    public static final int xmui_selector_chat_file_msg_bg_right = 2130838404;

    public static final int xmui_selector_chat_single_link_msg_bg_left = 2130838412;

    public static final int xmui_selector_chat_single_link_msg_bg_right = 2130838413;

    public static final int xmui_selector_chat_video_msg_bg_left = 2130838418;

    public static final int xmui_selector_chat_video_msg_bg_right = 2130838419;

    public static final int xmui_selector_chat_pic_msg_bg_left = 2130838410;

    public static final int xmui_selector_chat_pic_msg_bg_right = 2130838411;

    public static final int xmui_selector_chat_text_msg_bg_left = 2130838414;

    /**
     * The right text selector is 2130838415. The highest value in the class is the right video
     * selector, 2130838419, declared just above.
     */
    public static final int xmui_selector_chat_text_msg_bg_right = 2130838415;
}
