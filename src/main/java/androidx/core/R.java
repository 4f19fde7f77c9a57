package androidx.core;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int alpha = 2130968615;
        public static final int font = 2130968802;
        public static final int fontProviderAuthority = 2130968804;
        public static final int fontProviderCerts = 2130968805;
        public static final int fontProviderFetchStrategy = 2130968806;
        public static final int fontProviderFetchTimeout = 2130968807;
        public static final int fontProviderPackage = 2130968808;
        public static final int fontProviderQuery = 2130968809;
        public static final int fontStyle = 2130968810;
        public static final int fontVariationSettings = 2130968811;
        public static final int fontWeight = 2130968812;
        public static final int ttcIndex = 2130969117;

        private attr() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131100042;
        public static final int notification_icon_bg_color = 2131100043;
        public static final int ripple_material_light = 2131100057;
        public static final int secondary_text_default_material_light = 2131100060;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165264;
        public static final int compat_button_inset_vertical_material = 2131165265;
        public static final int compat_button_padding_horizontal_material = 2131165266;
        public static final int compat_button_padding_vertical_material = 2131165267;
        public static final int compat_control_corner_material = 2131165268;
        public static final int compat_notification_large_icon_max_height = 2131165269;
        public static final int compat_notification_large_icon_max_width = 2131165270;
        public static final int notification_action_icon_size = 2131165381;
        public static final int notification_action_text_size = 2131165382;
        public static final int notification_big_circle_margin = 2131165383;
        public static final int notification_content_margin_start = 2131165384;
        public static final int notification_large_icon_height = 2131165385;
        public static final int notification_large_icon_width = 2131165386;
        public static final int notification_main_column_padding_top = 2131165387;
        public static final int notification_media_narrow_margin = 2131165388;
        public static final int notification_right_icon_size = 2131165389;
        public static final int notification_right_side_padding_top = 2131165390;
        public static final int notification_small_icon_background_padding = 2131165391;
        public static final int notification_small_icon_size_as_large = 2131165392;
        public static final int notification_subtext_size = 2131165393;
        public static final int notification_top_pad = 2131165394;
        public static final int notification_top_pad_large_text = 2131165395;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131230876;
        public static final int notification_bg = 2131230877;
        public static final int notification_bg_low = 2131230878;
        public static final int notification_bg_low_normal = 2131230879;
        public static final int notification_bg_low_pressed = 2131230880;
        public static final int notification_bg_normal = 2131230881;
        public static final int notification_bg_normal_pressed = 2131230882;
        public static final int notification_icon_background = 2131230883;
        public static final int notification_template_icon_bg = 2131230884;
        public static final int notification_template_icon_low_bg = 2131230885;
        public static final int notification_tile_bg = 2131230886;
        public static final int notify_panel_notification_icon_bg = 2131230887;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 2131296273;
        public static final int action_divider = 2131296275;
        public static final int action_image = 2131296276;
        public static final int action_text = 2131296282;
        public static final int actions = 2131296283;
        public static final int async = 2131296291;
        public static final int blocking = 2131296295;
        public static final int chronometer = 2131296320;
        public static final int forever = 2131296376;
        public static final int icon = 2131296386;
        public static final int icon_group = 2131296387;
        public static final int info = 2131296392;
        public static final int italic = 2131296394;
        public static final int line1 = 2131296419;
        public static final int line3 = 2131296420;
        public static final int normal = 2131296444;
        public static final int notification_background = 2131296445;
        public static final int notification_main_column = 2131296446;
        public static final int notification_main_column_container = 2131296447;
        public static final int right_icon = 2131296460;
        public static final int right_side = 2131296461;
        public static final int tag_transition_group = 2131296511;
        public static final int tag_unhandled_key_event_manager = 2131296512;
        public static final int tag_unhandled_key_listeners = 2131296513;
        public static final int text = 2131296516;
        public static final int text2 = 2131296517;
        public static final int time = 2131296525;
        public static final int title = 2131296526;

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131361807;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131492926;
        public static final int notification_action_tombstone = 2131492927;
        public static final int notification_template_custom_big = 2131492934;
        public static final int notification_template_icon_group = 2131492935;
        public static final int notification_template_part_chronometer = 2131492939;
        public static final int notification_template_part_time = 2131492940;

        private layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131755347;

        private string() {
        }
    }

    public static final class style {

        public static final int TextAppearance_Compat_Notification = 2131820865;
        public static final int TextAppearance_Compat_Notification_Info = 2131820866;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131820868;
        public static final int TextAppearance_Compat_Notification_Time = 2131820871;
        public static final int TextAppearance_Compat_Notification_Title = 2131820873;
        public static final int Widget_Compat_NotificationActionContainer = 2131821041;
        public static final int Widget_Compat_NotificationActionText = 2131821042;

        private style() {
        }
    }

    public static final class styleable {
        public static final int ColorStateListItem_alpha = 0x00000002;
        public static final int ColorStateListItem_android_alpha = 0x00000001;
        public static final int ColorStateListItem_android_color = 0x00000000;
        public static final int FontFamilyFont_android_font = 0x00000000;
        public static final int FontFamilyFont_android_fontStyle = 0x00000002;
        public static final int FontFamilyFont_android_fontVariationSettings = 0x00000004;
        public static final int FontFamilyFont_android_fontWeight = 0x00000001;
        public static final int FontFamilyFont_android_ttcIndex = 0x00000003;
        public static final int FontFamilyFont_font = 0x00000005;
        public static final int FontFamilyFont_fontStyle = 0x00000006;
        public static final int FontFamilyFont_fontVariationSettings = 0x00000007;
        public static final int FontFamilyFont_fontWeight = 0x00000008;
        public static final int FontFamilyFont_ttcIndex = 0x00000009;
        public static final int FontFamily_fontProviderAuthority = 0x00000000;
        public static final int FontFamily_fontProviderCerts = 0x00000001;
        public static final int FontFamily_fontProviderFetchStrategy = 0x00000002;
        public static final int FontFamily_fontProviderFetchTimeout = 0x00000003;
        public static final int FontFamily_fontProviderPackage = 0x00000004;
        public static final int FontFamily_fontProviderQuery = 0x00000005;
        public static final int GradientColorItem_android_color = 0x00000000;
        public static final int GradientColorItem_android_offset = 0x00000001;
        public static final int GradientColor_android_centerColor = 0x00000007;
        public static final int GradientColor_android_centerX = 0x00000003;
        public static final int GradientColor_android_centerY = 0x00000004;
        public static final int GradientColor_android_endColor = 0x00000001;
        public static final int GradientColor_android_endX = 0x0000000a;
        public static final int GradientColor_android_endY = 0x0000000b;
        public static final int GradientColor_android_gradientRadius = 0x00000005;
        public static final int GradientColor_android_startColor = 0x00000000;
        public static final int GradientColor_android_startX = 0x00000008;
        public static final int GradientColor_android_startY = 0x00000009;
        public static final int GradientColor_android_tileMode = 0x00000006;
        public static final int GradientColor_android_type = 0x00000002;
        public static final int[] ColorStateListItem = {
                android.R.attr.color, androidx.core.R.attr.alpha,
                R.attr.alpha};
        public static final int[] FontFamily = {
                R.attr.fontProviderAuthority,
                R.attr.fontProviderCerts,
                R.attr.fontProviderFetchStrategy,
                R.attr.fontProviderFetchTimeout,
                R.attr.fontProviderPackage,
                R.attr.fontProviderQuery
            };
        public static final int[] FontFamilyFont = {
                androidx.core.R.attr.font,
                androidx.core.R.attr.fontWeight,
                androidx.core.R.attr.fontStyle,
                androidx.core.R.attr.ttcIndex,
                androidx.core.R.attr.fontVariationSettings,
                R.attr.font,
                R.attr.fontStyle,
                R.attr.fontVariationSettings,
                R.attr.fontWeight,
                R.attr.ttcIndex
            };
        public static final int[] GradientColor = {
                android.R.attr.startColor,
                android.R.attr.endColor,
                android.R.attr.type,
                android.R.attr.centerX,
                android.R.attr.centerY,
                android.R.attr.gradientRadius,
                android.R.attr.tileMode,
                android.R.attr.centerColor,
                android.R.attr.startX,
                android.R.attr.startY,
                android.R.attr.endX,
                android.R.attr.endY
            };
        public static final int[] GradientColorItem = {
                android.R.attr.color, android.R.attr.offset
            };

        private styleable() {
        }
    }
}
