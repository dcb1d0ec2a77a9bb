package com.netease.rum;

/**
 * Resource IDs.
 */
public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int unisdk_alert_dialog__img_bg = 2131230914;
        public static final int unisdk_alert_dialog__negative_btn = 2131230915;
        public static final int unisdk_alert_dialog__negative_btn_normal = 2131230916;
        public static final int unisdk_alert_dialog__negative_btn_pressed = 2131230917;
        public static final int unisdk_alert_dialog__positive_btn = 2131230918;
        public static final int unisdk_alert_dialog__positive_btn_normal = 2131230919;
        public static final int unisdk_alert_dialog__positive_btn_pressed = 2131230920;
        public static final int unisdk_webview_close = 2131230924;
    }

    public static final class style {
        private style() {
        }

        public static final int UniAlertDialog = 2131821071;
        public static final int UniAlertDialog_AlertDialog = 2131821084;
        public static final int UniAlertDialog_AntiAddiction = 2131821072;
        public static final int UniAlertDialog_AntiAddiction_FontTheme = 2131821073;
        public static final int UniAlertDialog_AntiAddiction_FontTheme_H13 = 2131821074;
        public static final int UniAlertDialog_AntiAddiction_FontTheme_H15 = 2131821075;
        public static final int UniAlertDialog_FontTheme = 2131821076;
        public static final int UniAlertDialog_FontTheme_H15 = 2131821077;
        public static final int UniAlertDialog_FontTheme_H16 = 2131821078;
        public static final int UniAlertDialog_Shadow = 2131821079;
        public static final int UniAlertDialog_Shadow_02 = 2131821080;
        public static final int UniAlertDialog_Window = 2131821081;
        public static final int UniAlertDialog_Window_02 = 2131821082;
        public static final int UniAlertDialog_Window_02_Dialog = 2131821083;
        public static final int unisdk_webview_dialog = 2131821287;
    }

    public static final class layout {
        private layout() {
        }

        public static final int unisdk_alert_dialog_view = 2131492999;
        public static final int unisdk_login_loading_progressdialog = 2131493000;
        public static final int unisdk_webview_progressdialog = 2131493001;
    }

    public static final class id {
        private id() {
        }

        public static final int progressBar1 = 2131296570;
        public static final int unisdk__alert_btn_divider = 2131296727;
        public static final int unisdk__alert_dialog_footer = 2131296728;
        public static final int unisdk__alert_dialog_selector = 2131296729;
        public static final int unisdk__alert_message = 2131296730;
        public static final int unisdk__alert_negative = 2131296731;
        public static final int unisdk__alert_positive = 2131296732;
        public static final int unisdk__alert_title = 2131296733;
    }

    public static final class bool {
        private bool() {
        }

        public static final int unisdk__config_landscape = 2131034115;
        public static final int unisdk_common_isTablet = 2131034116;
    }

    public static final class color {
        private color() {
        }

        public static final int unisdk__anti_addiction_font_13 = 2131099874;
        public static final int unisdk__anti_addiction_font_15 = 2131099875;
        public static final int unisdk__font_h15 = 2131099876;
        public static final int unisdk__font_h15_pressed = 2131099877;
        public static final int unisdk__font_h16 = 2131099878;
        public static final int unisdk__transparent = 2131099879;
        public static final int unisdk_alert_dialog__selector_font_h15 = 2131099880;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int unisdk__anti_addiction_dialog_width = 2131165584;
        public static final int unisdk__anti_addiction_font_13 = 2131165585;
        public static final int unisdk__anti_addiction_font_15 = 2131165586;
        public static final int unisdk__btn_02_height = 2131165587;
        public static final int unisdk__btn_02_width = 2131165588;
        public static final int unisdk__dialog_content_max_height = 2131165589;
        public static final int unisdk__font_h15 = 2131165590;
        public static final int unisdk__font_h16 = 2131165591;
        public static final int unisdk__shadow_btn_02_landscape_height = 2131165592;
        public static final int unisdk__space_10 = 2131165593;
        public static final int unisdk__space_15 = 2131165594;
        public static final int unisdk__space_20 = 2131165595;
        public static final int unisdk__space_5 = 2131165596;
        public static final int unisdk__space_53 = 2131165597;
        public static final int unisdk__space_6 = 2131165598;
        public static final int unisdk__space_9 = 2131165599;
        public static final int unisdk__window_inner_02_height = 2131165600;
        public static final int unisdk__window_inner_02_width = 2131165601;
    }

    public static final class string {
        private string() {
        }

        public static final int export_ef_alert_cancel = 2131755070;
        public static final int export_ef_alert_confirm = 2131755071;
        public static final int export_ef_alert_message = 2131755072;
        public static final int export_ef_alert_title = 2131755073;

        public static final int unisdk_alert_dialog_info = 2131755146;

        public static final int unisdk_alert_dialog_positive = 2131755147;

        public static final int unisdk_alert_dialog_tips = 2131755148;

    }


    /**
     * Integer array resource IDs.
     */
    public static final class array {
        private array() {
        }

        public static final int unisdk_country_codes = 2130903040;
    }


}
