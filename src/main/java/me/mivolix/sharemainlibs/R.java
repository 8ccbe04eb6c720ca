package me.mivolix.sharemainlibs;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 0x7f020091;
        public static final int ssdk_auth_title_back = 0x7f02016e;
        public static final int ssdk_back_arr = 0x7f02016f;
        public static final int ssdk_logo = 0x7f020170;
        public static final int ssdk_title_div = 0x7f020171;
    }
    public static final class string {
        public static final int app_name = 0x7f060000;
        public static final int douban = 0x7f060026;
        public static final int dropbox = 0x7f060030;
        public static final int email = 0x7f060021;
        public static final int evernote = 0x7f060028;
        public static final int facebook = 0x7f06001d;
        public static final int flickr = 0x7f06002e;
        public static final int foursquare = 0x7f06002b;
        public static final int google_plus_client_inavailable = 0x7f060014;
        public static final int googleplus = 0x7f06002a;
        public static final int instagram = 0x7f060032;
        public static final int instagram_client_inavailable = 0x7f060017;
        public static final int kaixin = 0x7f060020;
        public static final int linkedin = 0x7f060029;
        public static final int neteasemicroblog = 0x7f060025;
        public static final int pinterest = 0x7f06002d;
        public static final int pinterest_client_inavailable = 0x7f060016;
        public static final int qq = 0x7f06002c;
        public static final int qq_client_inavailable = 0x7f060015;
        public static final int qzone = 0x7f06001a;
        public static final int renren = 0x7f06001f;
        public static final int shortmessage = 0x7f060022;
        public static final int sinaweibo = 0x7f060018;
        public static final int sohumicroblog = 0x7f060023;
        public static final int sohusuishenkan = 0x7f060024;
        public static final int tencentweibo = 0x7f060019;
        public static final int tumblr = 0x7f06002f;
        public static final int twitter = 0x7f06001e;
        public static final int vkontakte = 0x7f060031;
        public static final int website = 0x7f060011;
        public static final int wechat = 0x7f06001b;
        public static final int wechat_client_inavailable = 0x7f060013;
        public static final int wechatmoments = 0x7f06001c;
        public static final int weibo_oauth_regiseter = 0x7f060010;
        public static final int weibo_upload_content = 0x7f060012;
        public static final int youdao = 0x7f060027;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f070000;
        public static final int AppTheme = 0x7f070001;
    }
}
