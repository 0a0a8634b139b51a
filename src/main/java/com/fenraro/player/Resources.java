/*
 * Holds integer handles for the app's resources, one nested holder class per resource type:
 * animations, colours, drawables, a font, view ids, layouts, strings, styles and an XML resource.
 * Each field is public static but not final, so none is a compile-time constant: a read fetches
 * the current value, a switch cannot use one as a case label, and any code may overwrite it.
 * Within each holder the values rise as the names sort by character code, upper case before lower
 * case; for example timeTrack sorts, and is numbered, before timeline.
 */
package com.fenraro.player;

/**
 * Nothing here is instantiated: the outer class and every holder have private constructors, so
 * fields are read through qualified names such as Resources.id.root.
 */
public final class Resources {

    /**
     * Three animation handles with consecutive values, one apart in the order listed.
     */
    public static final class anim {
        /**
         * Reassigning a field like this one changes what every later reader sees, because the
         * value is read at run time rather than copied into callers when they are compiled.
         */
        public static int fenraro_close_out = 2130771980;
        public static int fenraro_hold = 2130771981;
        public static int fenraro_open_in = 2130771982;

        /**
         * Each holder's private constructor blocks instances; only the static fields are meant to
         * be used.
         */
        private anim() {
        }
    }

    /**
     * Ten colour handles, among them the pair text and text_dim and the surface family with
     * surface_focus and surface_hi; neighbours in the list are not always one apart.
     */
    public static final class color {
        public static int accent = 2131099673;
        public static int bg = 2131099682;
        public static int brand_grey = 2131099683;
        public static int overlay = 2131099726;
        public static int star = 2131099741;
        public static int surface = 2131099742;
        public static int surface_focus = 2131099743;
        public static int surface_hi = 2131099744;
        public static int text = 2131099751;
        public static int text_dim = 2131099752;

        private color() {
        }
    }

    /**
     * Drawable handles: three brand images, the launcher icon, ten ic_nav_ icons, eleven ic_set_
     * icons, ic_tv and three intro images; from ic_launcher onward every value is one above the
     * previous.
     */
    public static final class drawable {
        public static int banner = 2131230799;
        public static int fenraro_logo = 2131230800;
        public static int fenraro_logo_dark = 2131230801;
        public static int ic_launcher = 2131230897;
        public static int ic_nav_archive = 2131230898;
        public static int ic_nav_epg = 2131230899;
        public static int ic_nav_film = 2131230900;
        public static int ic_nav_home = 2131230901;
        public static int ic_nav_live = 2131230902;
        public static int ic_nav_multi = 2131230903;
        public static int ic_nav_radio = 2131230904;
        public static int ic_nav_search = 2131230905;
        public static int ic_nav_settings = 2131230906;
        public static int ic_nav_star = 2131230907;
        public static int ic_set_backup = 2131230908;
        public static int ic_set_clock = 2131230909;
        public static int ic_set_general = 2131230910;
        public static int ic_set_info = 2131230911;
        public static int ic_set_list = 2131230912;
        public static int ic_set_look = 2131230913;
        public static int ic_set_person = 2131230914;
        public static int ic_set_sort = 2131230915;
        public static int ic_set_sound = 2131230916;
        public static int ic_set_star = 2131230917;
        public static int ic_set_update = 2131230918;
        public static int ic_tv = 2131230919;
        public static int intro_bori = 2131230920;
        public static int intro_sub = 2131230921;
        public static int intro_x = 2131230922;

        private drawable() {
        }
    }

    /**
     * One font handle, the only typeface listed among these resources.
     */
    public static final class font {
        public static int fenraro_display = 2131296256;

        private font() {
        }
    }

    /**
     * View id handles; shared prefixes such as ch, lc, epg, info, intro, livePane, multi, num and
     * time group related names together.
     */
    public static final class id {
        public static int btnBack = 2131361859;
        public static int card = 2131361862;
        public static int catCount = 2131361863;
        public static int catName = 2131361864;
        public static int categories = 2131361865;
        /**
         * The ch and lc groups share Bar, BarFill, Logo, Name, Now and Star, but lc adds Thumb and
         * uses Num where ch uses Number, so code moving between the two must not assume identical
         * names.
         */
        public static int chBar = 2131361868;
        public static int chBarFill = 2131361869;
        public static int chLogo = 2131361870;
        public static int chName = 2131361871;
        public static int chNow = 2131361872;
        public static int chNumber = 2131361873;
        public static int chStar = 2131361874;
        public static int clock = 2131361878;
        public static int epgBox = 2131361893;
        public static int epgNext = 2131361894;
        public static int epgNow = 2131361895;
        public static int epgTime = 2131361896;
        public static int errorBox = 2131361897;
        public static int errorText = 2131361898;
        public static int favRow = 2131361951;
        public static int favTitle = 2131361952;
        public static int forYou = 2131361957;
        public static int forYouEmpty = 2131361958;
        public static int forYouScroll = 2131361959;
        public static int glowA = 2131361962;
        public static int glowB = 2131361963;
        public static int greeting = 2131361964;
        public static int grid = 2131361965;
        public static int gridEmpty = 2131361966;
        public static int hero = 2131361968;
        public static int heroMeta = 2131361969;
        public static int heroNow = 2131361970;
        public static int heroTitle = 2131361971;
        public static int infoBar = 2131361980;
        public static int infoButtons = 2131361981;
        public static int infoGroup = 2131361982;
        public static int infoHint = 2131361983;
        public static int infoLive = 2131361984;
        public static int infoLogo = 2131361985;
        public static int infoName = 2131361986;
        public static int infoNumber = 2131361987;
        public static int infoQuality = 2131361988;
        public static int infoThumb = 2131361989;
        public static int introBar = 2131361990;
        public static int introBarBox = 2131361991;
        public static int introDot = 2131361992;
        public static int introGlow = 2131361993;
        public static int introGreet = 2131361994;
        public static int introLogo = 2131361995;
        public static int introRoot = 2131361996;
        public static int lcBar = 2131362000;
        public static int lcBarFill = 2131362001;
        public static int lcLogo = 2131362002;
        public static int lcName = 2131362003;
        public static int lcNow = 2131362004;
        public static int lcNum = 2131362005;
        public static int lcStar = 2131362006;
        public static int lcThumb = 2131362007;
        public static int liveBadge = 2131362012;
        public static int livePane = 2131362013;
        public static int livePaneBar = 2131362014;
        public static int livePaneBarFill = 2131362015;
        public static int livePaneDesc = 2131362016;
        public static int livePaneLogo = 2131362017;
        public static int livePaneMeta = 2131362018;
        public static int livePaneName = 2131362019;
        public static int livePaneNext = 2131362020;
        public static int livePaneNow = 2131362021;
        public static int livePaneTime = 2131362022;
        public static int livePreview = 2131362023;
        public static int liveTv = 2131362024;
        /**
         * A handle named loading also exists in the string holder with a different value, so the
         * holder class, not the name alone, picks the resource.
         */
        public static int loading = 2131362025;
        public static int logo = 2131362026;
        public static int multiClear = 2131362031;
        public static int multiHint = 2131362032;
        public static int multiPane = 2131362033;
        public static int multiSlots = 2131362034;
        public static int multiStart = 2131362035;
        public static int multiTitle = 2131362036;
        public static int numBox = 2131362044;
        public static int numName = 2131362045;
        public static int numText = 2131362046;
        public static int playerView = 2131362051;
        public static int previewSlot = 2131362053;
        public static int recentRow = 2131362057;
        public static int recentTitle = 2131362058;
        public static int reconnect = 2131362059;
        public static int reconnectSub = 2131362060;
        public static int retryBtn = 2131362062;
        public static int root = 2131362065;
        public static int rowLogo = 2131362066;
        public static int rowName = 2131362067;
        public static int rowSub = 2131362068;
        public static int rowThumb = 2131362069;
        public static int scrim = 2131362071;
        public static int searchField = 2131362075;
        public static int seasons = 2131362086;
        public static int sideList = 2131362092;
        public static int sideRecycler = 2131362093;
        public static int sideTitle = 2131362094;
        public static int status = 2131362102;
        public static int tabs = 2131362108;
        public static int timeAvail = 2131362128;
        public static int timeBubble = 2131362129;
        public static int timeEnd = 2131362130;
        public static int timeKnob = 2131362131;
        public static int timePlayed = 2131362132;
        public static int timeStart = 2131362133;
        public static int timeTrack = 2131362134;
        public static int timeline = 2131362135;
        public static int toast = 2131362139;
        public static int topBar = 2131362141;
        public static int topTitle = 2131362143;
        public static int touchLayer = 2131362144;

        private id() {
        }
    }

    /**
     * Eight layout handles: four activity_ screens and four item_ entries, with
     * activity_main_phone kept apart from activity_main.
     */
    public static final class layout {
        public static int activity_intro = 2131558428;
        public static int activity_main = 2131558429;
        public static int activity_main_phone = 2131558430;
        public static int activity_player = 2131558431;
        public static int item_category = 2131558445;
        public static int item_channel = 2131558446;
        public static int item_row = 2131558447;
        public static int item_tile = 2131558448;

        private layout() {
        }
    }

    /**
     * String handles; each field holds an int identifier, not the text, so showing the words needs
     * a resource lookup rather than the number itself.
     */
    public static final class string {
        public static int app_name = 2131689500;
        public static int channel_count = 2131689508;
        public static int fav_added = 2131689561;
        public static int fav_removed = 2131689562;
        public static int hint = 2131689563;
        public static int load_error = 2131689564;
        public static int loading = 2131689565;
        public static int no_channels = 2131689566;
        public static int no_favs = 2131689567;
        public static int no_playlist = 2131689568;
        public static int play_error = 2131689569;
        public static int player_hint = 2131689570;
        public static int reload = 2131689571;

        private string() {
        }
    }

    /**
     * Two style handles, a window animation style and a theme, in character-code order.
     */
    public static final class style {
        public static int FenraroWindowAnimation = 2131755169;
        public static int Theme_Fenraro = 2131755312;

        private style() {
        }
    }

    /**
     * One XML resource handle, file_paths.
     */
    public static final class xml {
        public static int file_paths = 2131886080;

        private xml() {
        }
    }

    /**
     * The outer constructor is private too, so the class serves only as a namespace for its
     * holders.
     */
    private Resources() {
    }
}
