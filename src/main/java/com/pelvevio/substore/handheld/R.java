package com.pelvevio.substore.handheld;

public final class R {

    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int accent = 0x7f020000;

        public static int ink = 0x7f020005;

        public static int ink_muted = 0x7f020006;

        public static int page = 0x7f020009;

        public static int strip = 0x7f02000a;

        public static int strip_ink = 0x7f02000b;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_launcher_background = 0x7f040007;

        public static int ic_launcher_foreground = 0x7f040008;

        public static int ic_settings = 0x7f040009;
    }

    public static final class id {
        private id() {
        }

        public static int status_change = 0x7f05003c;

        public static int status_line = 0x7f05003d;

        public static int status_retry = 0x7f05003e;

        public static int status_title = 0x7f05003f;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_status = 0x7f070000;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 0x7f080000;
    }

    public static final class string {
        private string() {
        }

        public static int address_bad = 0x7f0a0000;

        public static int address_hint = 0x7f0a0001;

        public static int address_line = 0x7f0a0002;

        public static int address_no_answer = 0x7f0a0003;

        public static int address_no_answer_line = 0x7f0a0004;

        public static int address_no_answer_title = 0x7f0a0005;

        public static int address_ok = 0x7f0a0006;

        public static int address_save = 0x7f0a0007;

        public static int address_title = 0x7f0a0008;

        public static int address_try = 0x7f0a0009;

        public static int address_trying = 0x7f0a000a;

        public static int app_name = 0x7f0a000c;

        public static int keys_label = 0x7f0a0016;

        public static int keys_learn = 0x7f0a0017;

        public static int keys_learned = 0x7f0a0018;

        public static int keys_press_now = 0x7f0a0019;

        public static int keys_refused = 0x7f0a001a;

        public static int keys_reset = 0x7f0a001b;

        public static int power_label = 0x7f0a0025;

        public static int quiet_label = 0x7f0a0026;

        public static int settings_label = 0x7f0a0027;

        public static int settings_short = 0x7f0a0028;

        public static int settings_tab = 0x7f0a0029;

        public static int sound_label = 0x7f0a002a;

        public static int unreachable_change = 0x7f0a002c;

        public static int unreachable_line = 0x7f0a002d;

        public static int unreachable_retry = 0x7f0a002e;

        public static int unreachable_title = 0x7f0a002f;

        public static int update_found = 0x7f0a0030;

        public static int update_line = 0x7f0a0031;

        public static int update_title = 0x7f0a0032;

        public static int version_unknown = 0x7f0a0033;

        public static int versions = 0x7f0a0034;

        public static int vibrate_label = 0x7f0a0035;
    }

    public static final class style {
        private style() {
        }

        public static int BigButton = 0x7f0b0000;

        public static int Headline = 0x7f0b0001;

        public static int Line = 0x7f0b0002;

        public static int Theme_SubStore = 0x7f0b0008;
    }

    public static final class xml {
        private xml() {
        }

        public static int network_security_config = 0x7f0d0000;

        public static int shortcuts = 0x7f0d0001;
    }
}
