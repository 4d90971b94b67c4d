package com.example.noctiluca;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int black = 2131034145;
        public static int noctiluk_bg = 2131034862;
        public static int noctiluk_blue = 2131034863;
        public static int noctiluk_listen = 2131034864;
        public static int noctiluk_panel = 2131034865;
        public static int noctiluk_rec = 2131034866;
        public static int noctiluk_stop = 2131034867;
        public static int noctiluk_text = 2131034868;
        public static int noctiluk_text_dim = 2131034869;
        public static int white = 2131034894;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_background = 2131165329;
        public static int ic_launcher_foreground = 2131165330;
        public static int red_dot = 2131165412;
    }

    public static final class id {
        private id() {}

        public static int btnListen = 2131230818;
        public static int btnRecord = 2131230819;
        public static int btnRecordings = 2131230820;
        public static int btnStop = 2131230821;
        public static int chrono = 2131230837;
        public static int empty = 2131230900;
        public static int list = 2131230965;
        public static int recDot = 2131231085;
        public static int sampleRate = 2131231095;
        public static int spectrogram = 2131231136;
        public static int status = 2131231153;
    }

    public static final class layout {
        private layout() {}

        public static int activity_main = 2131427356;
        public static int activity_recordings = 2131427357;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;
    }

    public static final class string {
        private string() {}

        public static int action_play = 2131689499;
        public static int action_share = 2131689500;
        public static int app_name = 2131689502;
        public static int btn_listen = 2131689510;
        public static int btn_record = 2131689511;
        public static int btn_recordings = 2131689512;
        public static int btn_stop = 2131689513;
        public static int perm_needed = 2131689638;
        public static int recordings_empty = 2131689639;
        public static int recordings_title = 2131689640;
        public static int share_with = 2131689645;
        public static int status_idle = 2131689649;
        public static int status_listening = 2131689650;
        public static int status_recording = 2131689651;
        public static int status_saved = 2131689652;
    }

    public static final class style {
        private style() {}

        public static int Theme_Noctiluca = 2131755636;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;
        public static int file_paths = 2131886082;
    }
}
