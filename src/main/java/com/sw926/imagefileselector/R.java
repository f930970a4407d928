package com.sw926.imagefileselector;

public final class R {
    private R() {
    }

    public static final class xml {
        public static final int files = 2131886080;

        private xml() {
        }
    }

    public static final class styleable {
        public static final int[] FontFamily = {2130968807, 2130968808, 2130968809, 2130968810, 2130968811, 2130968812};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968804, 2130968813, 2130968814, 2130968815, 2130969090};
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        private styleable() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131755305;
        public static final int TextAppearance_Compat_Notification_Info = 2131755306;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755308;
        public static final int TextAppearance_Compat_Notification_Time = 2131755311;
        public static final int TextAppearance_Compat_Notification_Title = 2131755313;
        public static final int Widget_Compat_NotificationActionContainer = 2131755482;
        public static final int Widget_Compat_NotificationActionText = 2131755483;

        private style() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131689640;

        private string() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131492959;
        public static final int notification_action_tombstone = 2131492960;
        public static final int notification_template_custom_big = 2131492967;
        public static final int notification_template_icon_group = 2131492968;
        public static final int notification_template_part_chronometer = 2131492972;
        public static final int notification_template_part_time = 2131492973;

        private layout() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131361807;

        private integer() {
        }
    }

    public static final class id {
        public static final int action_container = 2131296270;
        public static final int action_divider = 2131296272;
        public static final int action_image = 2131296273;
        public static final int action_text = 2131296279;
        public static final int actions = 2131296280;
        public static final int async = 2131296289;
        public static final int blocking = 2131296292;
        public static final int chronometer = 2131296311;
        public static final int forever = 2131296357;
        public static final int icon = 2131296367;
        public static final int icon_group = 2131296368;
        public static final int info = 2131296401;
        public static final int italic = 2131296402;
        public static final int line1 = 2131296408;
        public static final int line3 = 2131296409;
        public static final int normal = 2131296446;
        public static final int notification_background = 2131296447;
        public static final int notification_main_column = 2131296448;
        public static final int notification_main_column_container = 2131296449;
        public static final int right_icon = 2131296492;
        public static final int right_side = 2131296493;
        public static final int text = 2131296590;
        public static final int text2 = 2131296591;
        public static final int time = 2131296606;
        public static final int title = 2131296608;

        private id() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131230908;
        public static final int notification_bg = 2131230909;
        public static final int notification_bg_low = 2131230910;
        public static final int notification_bg_low_normal = 2131230911;
        public static final int notification_bg_low_pressed = 2131230912;
        public static final int notification_bg_normal = 2131230913;
        public static final int notification_bg_normal_pressed = 2131230914;
        public static final int notification_icon_background = 2131230915;
        public static final int notification_template_icon_bg = 2131230916;
        public static final int notification_template_icon_low_bg = 2131230917;
        public static final int notification_tile_bg = 2131230918;
        public static final int notify_panel_notification_icon_bg = 2131230919;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131166022;
        public static final int compat_button_inset_vertical_material = 2131166023;
        public static final int compat_button_padding_horizontal_material = 2131166024;
        public static final int compat_button_padding_vertical_material = 2131166025;
        public static final int compat_control_corner_material = 2131166026;
        public static final int notification_action_icon_size = 2131166147;
        public static final int notification_action_text_size = 2131166148;
        public static final int notification_big_circle_margin = 2131166149;
        public static final int notification_content_margin_start = 2131166150;
        public static final int notification_large_icon_height = 2131166151;
        public static final int notification_large_icon_width = 2131166152;
        public static final int notification_main_column_padding_top = 2131166153;
        public static final int notification_media_narrow_margin = 2131166154;
        public static final int notification_right_icon_size = 2131166155;
        public static final int notification_right_side_padding_top = 2131166156;
        public static final int notification_small_icon_background_padding = 2131166157;
        public static final int notification_small_icon_size_as_large = 2131166158;
        public static final int notification_subtext_size = 2131166159;
        public static final int notification_top_pad = 2131166160;
        public static final int notification_top_pad_large_text = 2131166161;

        private dimen() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099783;
        public static final int notification_icon_bg_color = 2131099784;
        public static final int ripple_material_light = 2131100158;
        public static final int secondary_text_default_material_light = 2131100160;

        private color() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;

        private bool() {
        }
    }

    public static final class attr {
        public static final int font = 2130968804;
        public static final int fontProviderAuthority = 2130968807;
        public static final int fontProviderCerts = 2130968808;
        public static final int fontProviderFetchStrategy = 2130968809;
        public static final int fontProviderFetchTimeout = 2130968810;
        public static final int fontProviderPackage = 2130968811;
        public static final int fontProviderQuery = 2130968812;
        public static final int fontStyle = 2130968813;
        public static final int fontWeight = 2130968815;

        private attr() {
        }
    }
}
