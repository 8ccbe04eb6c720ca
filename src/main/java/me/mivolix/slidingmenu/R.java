package me.mivolix.slidingmenu;

public final class R {
    public static final class attr {
        public static final int behindOffset = 0x7f010008;
        public static final int behindScrollScale = 0x7f01000a;
        public static final int behindWidth = 0x7f010009;
        public static final int fadeDegree = 0x7f010010;
        public static final int fadeEnabled = 0x7f01000f;
        public static final int mode = 0x7f010005;
        public static final int selectorDrawable = 0x7f010012;
        public static final int selectorEnabled = 0x7f010011;
        public static final int shadowDrawable = 0x7f01000d;
        public static final int shadowWidth = 0x7f01000e;
        public static final int touchModeAbove = 0x7f01000b;
        public static final int touchModeBehind = 0x7f01000c;
        public static final int viewAbove = 0x7f010006;
        public static final int viewBehind = 0x7f010007;
    }
    public static final class drawable {
        public static final int ic_launcher = 0x7f020091;
    }
    public static final class id {
        public static final int fullscreen = 0x7f090003;
        public static final int left = 0x7f090000;
        public static final int margin = 0x7f090002;
        public static final int right = 0x7f090001;
        public static final int selected_view = 0x7f090004;
        public static final int slidingmenumain = 0x7f09017a;
    }
    public static final class layout {
        public static final int slidingmenumain = 0x7f030098;
    }
    public static final class string {
        public static final int app_name = 0x7f060000;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f070000;
        public static final int AppTheme = 0x7f070001;
    }
    public static final class styleable {
        public static final int SlidingMenu_behindOffset = 0x00000003;
        public static final int SlidingMenu_behindScrollScale = 0x00000005;
        public static final int SlidingMenu_behindWidth = 0x00000004;
        public static final int SlidingMenu_fadeDegree = 0x0000000b;
        public static final int SlidingMenu_fadeEnabled = 0x0000000a;
        public static final int SlidingMenu_mode = 0x00000000;
        public static final int SlidingMenu_selectorDrawable = 0x0000000d;
        public static final int SlidingMenu_selectorEnabled = 0x0000000c;
        public static final int SlidingMenu_shadowDrawable = 0x00000008;
        public static final int SlidingMenu_shadowWidth = 0x00000009;
        public static final int SlidingMenu_touchModeAbove = 0x00000006;
        public static final int SlidingMenu_touchModeBehind = 0x00000007;
        public static final int SlidingMenu_viewAbove = 0x00000001;
        public static final int SlidingMenu_viewBehind = 0x00000002;
        public static final int[] SlidingMenu = {
            0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008,
            0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c,
            0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010,
            0x7f010011, 0x7f010012
        };
    }
}
