/*
 * Holds named int constants, one per dimension name. Most are set where they are declared; three
 * are assigned in the static block.
 */
package resources;

public final class Dimens {

    /**
     * Set where it is declared, so it is a compile-time constant that the compiler copies into
     * each class using it; changing it means recompiling those classes.
     */
    public static final int compat_button_inset_horizontal_material = 2131100388;

    public static final int compat_button_inset_vertical_material = 2131100389;

    public static final int compat_button_padding_horizontal_material = 2131100390;

    public static final int compat_button_padding_vertical_material = 2131100391;

    public static final int compat_control_corner_material = 2131100392;

    public static final int compat_notification_large_icon_max_height = 2131100393;

    public static final int compat_notification_large_icon_max_width = 2131100394;

    /**
     * Assigned in the static block, not here, so it is not a compile-time constant: other classes
     * read it at run time, which first initializes this class, and it cannot be a switch case
     * label.
     */
    public static final int fastscroll_default_thickness;

    public static final int fastscroll_margin;

    public static final int fastscroll_minimum_range;

    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131100452;

    public static final int item_touch_helper_swipe_escape_max_velocity = 2131100453;

    public static final int item_touch_helper_swipe_escape_velocity = 2131100454;

    public static final int notification_action_icon_size = 2131100503;

    public static final int notification_action_text_size = 2131100504;

    public static final int notification_big_circle_margin = 2131100505;

    public static final int notification_content_margin_start = 2131100506;

    public static final int notification_large_icon_height = 2131100507;

    public static final int notification_large_icon_width = 2131100508;

    public static final int notification_main_column_padding_top = 2131100509;

    public static final int notification_media_narrow_margin = 2131100510;

    public static final int notification_right_icon_size = 2131100511;

    public static final int notification_right_side_padding_top = 2131100512;

    public static final int notification_small_icon_background_padding = 2131100513;

    public static final int notification_small_icon_size_as_large = 2131100514;

    public static final int notification_subtext_size = 2131100515;

    public static final int notification_top_pad = 2131100516;

    public static final int notification_top_pad_large_text = 2131100517;

    static {
        // Runs once when the class is initialized; each of these finals must be assigned exactly
        // once, so moving a value to its declaration means removing it here.
        fastscroll_default_thickness = 2131100441;
        fastscroll_margin = 2131100442;
        fastscroll_minimum_range = 2131100443;
    }
}
