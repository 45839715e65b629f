package ar.cyvevex.export;

public final class R {

    private R() {}

    public static final class color {
        private color() {}

        public static int bm_fondo = 2130837506;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_reloj = 2130968582;

        public static int logo_bm = 2130968583;
    }

    public static final class font {
        private font() {}

        public static int spacemono_bold = 2131034112;

        public static int spacemono_regular = 2131034113;

        public static int syne_bold = 2131034114;

        public static int syne_extrabold = 2131034115;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131296256;

        public static int ic_launcher_background = 2131296257;

        public static int ic_launcher_foreground = 2131296258;

        public static int ic_launcher_round = 2131296259;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131361793;
    }

    public static final class style {
        private style() {}

        public static int Theme_CyveVex = 2131427333;
    }
}
