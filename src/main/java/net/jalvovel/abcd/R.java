package net.jalvovel.abcd;

public final class R {
    public static final class attr {
        public static final int metaButtonBarButtonStyle=0x7f010001;
        public static final int metaButtonBarStyle=0x7f010000;
    }
    public static final class color {
        public static final int black_overlay=0x7f050000;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
    }
    public static final class raw {
        public static final int ack=0x7f030000;
        public static final int background=0x7f030001;
        public static final int coin=0x7f030002;
        public static final int death=0x7f030003;
        public static final int select=0x7f030004;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
    }
    public static final class style {
        public static final int AppTheme=0x7f040002;
        public static final int ButtonBar=0x7f040003;
        public static final int ButtonBarButton=0x7f040004;
        public static final int FullscreenActionBarStyle=0x7f040000;
        public static final int FullscreenTheme=0x7f040001;
    }
    public static final class styleable {
        public static final int[] ButtonBarContainerTheme={
            0x7f010000, 0x7f010001
        };
        public static final int ButtonBarContainerTheme_metaButtonBarStyle=0;
        public static final int ButtonBarContainerTheme_metaButtonBarButtonStyle=1;
    };
}
