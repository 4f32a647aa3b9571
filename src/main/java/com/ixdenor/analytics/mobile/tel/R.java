package com.ixdenor.analytics.mobile.tel;

public final class R {
    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131493022;
        public static final int TextAppearance_Compat_Notification_Info = 2131493023;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131493024;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131493178;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131493179;
        public static final int TextAppearance_Compat_Notification_Media = 2131493025;
        public static final int TextAppearance_Compat_Notification_Time = 2131493026;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131493027;
        public static final int TextAppearance_Compat_Notification_Title = 2131493028;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131493029;
        public static final int Widget_Compat_NotificationActionContainer = 2131493030;
        public static final int Widget_Compat_NotificationActionText = 2131493031;
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131296318;
    }

    public static final class styleable {
        public static final int[] FontFamily = new int[]{attr.fontProviderAuthority, attr.fontProviderPackage, attr.fontProviderQuery, attr.fontProviderCerts, attr.fontProviderFetchStrategy, attr.fontProviderFetchTimeout};
        public static final int FontFamilyFont_font = 1;
        public static final int[] FontFamilyFont = new int[]{attr.fontStyle, attr.font, attr.fontWeight};
        public static final int FontFamilyFont_fontStyle = 0;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
    }

    public static final class drawable {
        public static final int notification_action_background = 2130837768;
        public static final int notification_bg = 2130837769;
        public static final int notification_bg_low = 2130837770;
        public static final int notification_bg_low_normal = 2130837771;
        public static final int notification_bg_low_pressed = 2130837772;
        public static final int notification_bg_normal = 2130837773;
        public static final int notification_bg_normal_pressed = 2130837774;
        public static final int notification_icon_background = 2130837775;
        public static final int notification_template_icon_bg = 2130837919;
        public static final int notification_template_icon_low_bg = 2130837920;
        public static final int notification_tile_bg = 2130837776;
        public static final int notify_panel_notification_icon_bg = 2130837777;
    }

    public static final class layout {
        public static final int notification_action = 2130968632;
        public static final int notification_action_tombstone = 2130968633;
        public static final int notification_media_action = 2130968634;
        public static final int notification_media_cancel_action = 2130968635;
        public static final int notification_template_big_media = 2130968636;
        public static final int notification_template_big_media_custom = 2130968637;
        public static final int notification_template_big_media_narrow = 2130968638;
        public static final int notification_template_big_media_narrow_custom = 2130968639;
        public static final int notification_template_custom_big = 2130968640;
        public static final int notification_template_icon_group = 2130968641;
        public static final int notification_template_lines_media = 2130968642;
        public static final int notification_template_media = 2130968643;
        public static final int notification_template_media_custom = 2130968644;
        public static final int notification_template_part_chronometer = 2130968645;
        public static final int notification_template_part_time = 2130968646;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131689475;
        public static final int status_bar_notification_info_maxnum = 2131689478;
    }

    public static final class id {
        public static final int action0 = 2131755221;
        public static final int action_container = 2131755218;
        public static final int action_divider = 2131755225;
        public static final int action_image = 2131755219;
        public static final int action_text = 2131755220;
        public static final int actions = 2131755234;
        public static final int async = 2131755056;
        public static final int blocking = 2131755057;
        public static final int cancel_action = 2131755222;
        public static final int chronometer = 2131755230;
        public static final int end_padder = 2131755236;
        public static final int forever = 2131755058;
        public static final int icon = 2131755115;
        public static final int icon_group = 2131755235;
        public static final int info = 2131755231;
        public static final int italic = 2131755059;
        public static final int line1 = 2131755019;
        public static final int line3 = 2131755020;
        public static final int media_actions = 2131755224;
        public static final int normal = 2131755040;
        public static final int notification_background = 2131755233;
        public static final int notification_main_column = 2131755227;
        public static final int notification_main_column_container = 2131755226;
        public static final int right_icon = 2131755232;
        public static final int right_side = 2131755228;
        public static final int status_bar_latest_event_content = 2131755223;
        public static final int text = 2131755026;
        public static final int text2 = 2131755027;
        public static final int time = 2131755229;
        public static final int title = 2131755028;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131427464;
        public static final int compat_button_inset_vertical_material = 2131427465;
        public static final int compat_button_padding_horizontal_material = 2131427466;
        public static final int compat_button_padding_vertical_material = 2131427467;
        public static final int compat_control_corner_material = 2131427468;
        public static final int notification_action_icon_size = 2131427495;
        public static final int notification_action_text_size = 2131427496;
        public static final int notification_big_circle_margin = 2131427497;
        public static final int notification_content_margin_start = 2131427382;
        public static final int notification_large_icon_height = 2131427498;
        public static final int notification_large_icon_width = 2131427499;
        public static final int notification_main_column_padding_top = 2131427383;
        public static final int notification_media_narrow_margin = 2131427384;
        public static final int notification_right_icon_size = 2131427500;
        public static final int notification_right_side_padding_top = 2131427380;
        public static final int notification_small_icon_background_padding = 2131427501;
        public static final int notification_small_icon_size_as_large = 2131427502;
        public static final int notification_subtext_size = 2131427503;
        public static final int notification_top_pad = 2131427504;
        public static final int notification_top_pad_large_text = 2131427505;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131623938;
        public static final int notification_icon_bg_color = 2131624046;
        public static final int notification_material_background_media_default_color = 2131624047;
        public static final int primary_text_default_material_dark = 2131624056;
        public static final int ripple_material_light = 2131624063;
        public static final int secondary_text_default_material_dark = 2131624065;
        public static final int secondary_text_default_material_light = 2131624066;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131558400;
    }

    public static final class attr {
        public static final int font = 2130772231;
        public static final int fontProviderAuthority = 2130772224;
        public static final int fontProviderCerts = 2130772227;
        public static final int fontProviderFetchStrategy = 2130772228;
        public static final int fontProviderFetchTimeout = 2130772229;
        public static final int fontProviderPackage = 2130772225;
        public static final int fontProviderQuery = 2130772226;
        public static final int fontStyle = 2130772230;
        public static final int fontWeight = 2130772232;
    }
}
