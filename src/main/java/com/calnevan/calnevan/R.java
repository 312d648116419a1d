package com.calnevan.calnevan;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int black = 2131034145;
        public static int white = 2131034897;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int about_24 = 2131165304;
        public static int app_share = 2131165305;
        public static int background = 2131165308;
        public static int baseline_arrow_back_24 = 2131165309;
        public static int baseline_book_24 = 2131165310;
        public static int baseline_currency_bitcoin_24 = 2131165311;
        public static int baseline_delete_24 = 2131165312;
        public static int baseline_exit_to_app_24 = 2131165313;
        public static int baseline_favorite_24 = 2131165314;
        public static int baseline_wallpaper_24 = 2131165315;
        public static int drawable_selecter = 2131165348;
        public static int dua1 = 2131165349;
        public static int dua10 = 2131165350;
        public static int dua100 = 2131165351;
        public static int error_image = 2131165352;
        public static int fav_color_icom = 2131165353;
        public static int fav_icon = 2131165354;
        public static int home = 2131165357;
        public static int ic_launcher_background = 2131165368;
        public static int ic_launcher_foreground = 2131165369;
        public static int img = 2131165378;
        public static int img_1 = 2131165379;
        public static int img_2 = 2131165380;
        public static int img_3 = 2131165381;
        public static int logo = 2131165383;
        public static int nav_bar = 2131165442;
        public static int outline_star_purple500_24 = 2131165457;
        public static int zender = 2131165461;
        public static int zlogo = 2131165462;
    }

    public static final class id {
        private id() {
        }

        public static int ArecyclerView = 2131230721;
        public static int PrecyclerView = 2131230728;
        public static int SrecyclerView = 2131230734;
        public static int about_toolbar = 2131230737;
        public static int backbtn = 2131230815;
        public static int coin = 2131230850;
        public static int content = 2131230856;
        public static int drawer_layout = 2131230897;
        public static int email_link = 2131230907;
        public static int emptyMessage = 2131230909;
        public static int favorite = 2131230919;
        public static int favorite_toolbar = 2131230920;
        public static int full_screen_image = 2131230936;
        public static int imageview2 = 2131230962;
        public static int menu_icon = 2131231010;
        public static int nav_about = 2131231045;
        public static int nav_exit = 2131231046;
        public static int nav_favorite = 2131231047;
        public static int nav_home = 2131231048;
        public static int navigation_view = 2131231056;
        public static int privacy = 2131231103;
        public static int recyclerViewFavorites = 2131231109;
        public static int recyclerViewflip = 2131231110;
        public static int set = 2131231142;
        public static int share = 2131231143;
        public static int tabLayout = 2131231182;
        public static int test = 2131231197;
        public static int toolbar_title = 2131231219;
        public static int viewPager = 2131231241;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_about = 2131427356;
        public static int activity_favorite = 2131427357;
        public static int activity_flipper = 2131427358;
        public static int activity_flippper = 2131427359;
        public static int activity_flipppper = 2131427360;
        public static int activity_main = 2131427361;
        public static int activity_operation = 2131427362;
        public static int anim_content_view = 2131427363;
        public static int fav_contant = 2131427380;
        public static int flip_content = 2131427381;
        public static int fragment_animate = 2131427382;
        public static int fragment_premium = 2131427383;
        public static int fragment_simple = 2131427384;
        public static int header = 2131427385;
        public static int prem_content_view = 2131427445;
        public static int sim_content_view = 2131427449;
    }

    public static final class menu {
        private menu() {
        }

        public static int menu = 2131558400;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131820572;
        public static int firebase_database_url = 2131820614;
        public static int gcm_defaultSenderId = 2131820615;
        public static int google_api_key = 2131820616;
        public static int google_app_id = 2131820617;
        public static int google_crash_reporting_api_key = 2131820618;
        public static int google_storage_bucket = 2131820619;
        public static int project_id = 2131820728;
    }

    public static final class style {
        private style() {
        }

        public static int Base_Theme_CalneVan = 2131886200;
        public static int Theme_CalneVan = 2131886709;
    }

    public static final class xml {
        private xml() {
        }

        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;
        public static int file_paths = 2132017154;
        public static int filepaths = 2132017155;
        public static int wallpaper = 2132017156;
    }
}
