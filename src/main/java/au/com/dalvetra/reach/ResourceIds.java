/*
 * Maps resource names to the integer ids Android assigns them, grouped by resource type in nested
 * classes that follow the pattern of the generated R class. Callers pass these ints to framework
 * methods. RulesActivity, for instance, gives layout.activity_rules to setContentView and
 * id.rulesContainer to a fragment transaction. Each value must equal the id in the packaged
 * resource table, or lookups return another resource or fail with Resources.NotFoundException. The
 * fields are static but not final, so they are not compile-time constants and can't be used as
 * switch case labels.
 */
package au.com.dalvetra.reach;

/** Resource ids. */
public final class ResourceIds {
    /**
     * The private constructors here and in every nested class prevent instantiation; all members
     * are static.
     */
    private ResourceIds() {}

    /**
     * Layout resource ids, used with setContentView or a LayoutInflater. activity_rules is the
     * layout RulesActivity inflates, so it must contain the rulesContainer view.
     */
    public static final class layout {
        public static int activity_main          = 2131558432;
        public static int activity_main_corporate = 2131558433;
        public static int activity_login         = 2131558431;
        public static int item_log_row           = 2131558464;
        public static int activity_log           = 2131558430;
        public static int activity_rules         = 2131558434;
        public static int item_domain_rule       = 2131558462;
        public static int activity_app_routing   = 2131558428;
        public static int item_app_row           = 2131558461;
        public static int fragment_home          = 2131558457;
        public static int fragment_gateways      = 2131558456;
        public static int item_gateway_row       = 2131558463;
        public static int fragment_rules         = 2131558458;
        public static int fragment_activity      = 2131558455;
        public static int fragment_account       = 2131558454;
        public static int activity_domain_rules  = 2131558429;

        private layout() {}
    }

    /**
     * Menu resource ids, inflated into a menu or navigation view by id.
     */
    public static final class menu {
        public static int bottom_nav = 2131689472;

        private menu() {}
    }

    /**
     * Drawable resource ids, resolved to Drawable objects through the Resources or ContextCompat
     * lookups.
     */
    public static final class drawable {
        public static int ic_power             = 2131230908;
        public static int bg_power_off         = 2131230845;
        public static int bg_power_on          = 2131230846;
        public static int ic_lock_open         = 2131230897;
        public static int ic_lock              = 2131230896;
        public static int bg_card              = 2131230841;
        public static int bg_connected_card    = 2131230843;
        public static int bg_input             = 2131230844;
        public static int btn_gradient         = 2131230851;
        public static int bg_chip_selected     = 2131230842;
        public static int btn_row_ripple       = 2131230856;
        public static int pill_tag             = 2131230990;
        public static int ic_reach_logo        = 2131230909;
        public static int ic_google            = 2131230894;
        public static int ic_tab_home      = 2131230915;
        public static int ic_tab_gateways  = 2131230914;
        public static int ic_tab_rules     = 2131230916;
        public static int ic_tab_devices   = 2131230913;
        public static int ic_tab_activity  = 2131230912;
        public static int ic_tab_account   = 2131230911;

        private drawable() {}
    }

    /**
     * View ids for findViewById and for fragment containers. Android assigns one id per view name,
     * so a single field serves every layout that declares that name, but a lookup returns null
     * when the searched layout lacks it. rulesContainer, for example, must appear in
     * activity_rules because RulesActivity places its fragment there.
     */
    public static final class id {
        public static int logo           = 2131362088;
        public static int connStatusText = 2131361934;
        public static int connSubText    = 2131361935;
        public static int powerButton    = 2131362214;
        public static int restrictedBanner = 2131362223;
        public static int tierBadge      = 2131362334;
        public static int accountText    = 2131361842;
        public static int appRoutingButton = 2131361877;
        public static int appRoutingRow  = 2131361878;
        public static int appRoutingValue = 2131361879;
        public static int modeOff        = 2131362125;
        public static int modeAllow      = 2131362119;
        public static int modeExclude    = 2131362123;
        public static int appList        = 2131361876;
        public static int logRecycler    = 2131362083;
        public static int logText        = 2131362085;
        public static int clearLogButton = 2131361923;
        public static int emptyLogText   = 2131361996;
        public static int logScroll      = 2131362084;
        public static int chinaModeRow     = 2131361918;
        public static int chinaModeValue   = 2131361919;
        public static int chinaDivider     = 2131361917;
        public static int usageCard  = 2131362363;
        public static int usageText  = 2131362365;
        public static int usageResetText = 2131362364;
        public static int usageBar   = 2131362362;
        public static int policyStatusText = 2131362210;
        public static int rulesRow   = 2131362237;
        public static int devicesRow = 2131361965;
        public static int gatewayCard    = 2131362028;
        public static int gatewayText    = 2131362030;
        public static int gatewayValue   = 2131362031;
        public static int rulesContainer   = 2131362235;
        public static int rulesList        = 2131362236;
        public static int domainInput      = 2131361976;
        public static int modeGroup        = 2131362124;
        public static int modeChipRules    = 2131362122;
        public static int modeChipDirect   = 2131362120;
        public static int modeChipGlobal   = 2131362121;
        public static int addRuleButton    = 2131361864;
        public static int domainRulesRow    = 2131361978;
        public static int domainRulesValue  = 2131361979;
        public static int domainRulesButton = 2131361977;
        public static int logsButton      = 2131362089;
        public static int dashboardRow    = 2131361951;
        public static int dashboardButton = 2131361950;
        public static int detailsRow  = 2131361963;
        public static int speedText   = 2131362281;
        public static int speedUpText = 2131362282;
        public static int speedDownText = 2131362280;
        public static int vpnToggle   = 2131362376;
        public static int appLabel = 2131361875;
        public static int appIcon  = 2131361874;
        public static int appCheck = 2131361873;
        public static int searchBox   = 2131362248;
        public static int ruleDomain      = 2131362233;
        public static int ruleAction      = 2131362231;
        public static int ruleDelete      = 2131362232;
        public static int nav_home      = 2131362163;
        public static int nav_gateways  = 2131362162;
        public static int nav_devices   = 2131362161;
        public static int nav_activity  = 2131362160;
        public static int nav_account   = 2131362159;
        public static int connCard           = 2131361931;
        public static int ruleLimitLabel     = 2131362234;
        public static int upgradeDivider     = 2131362359;
        public static int upgradeRow         = 2131362360;
        public static int upgradeText        = 2131362361;
        public static int emailInput   = 2131361994;
        public static int passwordInput = 2131362203;
        public static int signInButton  = 2131362267;
        public static int googleButton  = 2131362035;
        public static int signInProgress = 2131362268;
        public static int forgotLink    = 2131362024;
        public static int createLink    = 2131361945;
        public static int mainContent   = 2131362091;
        public static int fragmentContainer = 2131362025;
        public static int bottomNav      = 2131361897;
        public static int orgNameText    = 2131362194;
        public static int versionText    = 2131362367;
        public static int keyText      = 2131362067;
        public static int avatarText  = 2131361890;
        public static int upgradeButton  = 2131362358;
        public static int refreshButton  = 2131362221;
        public static int shareButton    = 2131362262;
        public static int actionSpinner = 2131361843;
        public static int authOverlay = 2131361883;
        public static int authSnake   = 2131361884;
        public static int directFallbackRow   = 2131361970;
        public static int directFallbackSwitch = 2131361971;
        public static int gatewayListContainer = 2131362029;
        public static int gwFlag  = 2131362042;
        public static int gwName  = 2131362043;
        public static int gwPing  = 2131362044;
        public static int gwCheck = 2131362041;
        public static int gwBadge = 2131362040;
        public static int autoSelectLabel = 2131361889;
        public static int accountNameText  = 2131361841;
        public static int accountEmailText = 2131361840;
        public static int signOutRow       = 2131362270;
        public static int corpCard  = 2131361941;
        public static int checkIpRow = 2131361913;
        public static int devicesDivider  = 2131361964;
        public static int devicesValue    = 2131361966;
        public static int chinaDirectSwitch = 2131361916;
        public static int clearButton     = 2131361922;
        public static int connModeRow     = 2131361932;
        public static int connModeValue   = 2131361933;
        public static int errorText       = 2131362001;
        public static int loading         = 2131362079;
        public static int logGw           = 2131362080;
        public static int logHost         = 2131362081;
        public static int logMode         = 2131362082;
        public static int logTs           = 2131362086;
        public static int logVerb         = 2131362087;
        public static int modeRow         = 2131362126;
        public static int modeValue       = 2131362127;
        public static int signOutButton   = 2131362269;

        private id() {}
    }

    /**
     * String resource ids. Only the ids live here; the text or configuration value behind each id
     * is read through Resources, for example with getString.
     */
    public static final class string {
        public static int app_name = 2131951646;
        public static int vpn_notice_title   = 2131951850;
        public static int vpn_notice_message = 2131951849;
        public static int vpn_notice_agree   = 2131951847;
        public static int vpn_notice_cancel  = 2131951848;
        public static int version_label = 2131951846;
        public static int login_logo          = 2131951723;
        public static int login_product_tag   = 2131951726;
        public static int login_title         = 2131951730;
        public static int login_subtitle      = 2131951729;
        public static int login_email         = 2131951715;
        public static int login_password      = 2131951725;
        public static int login_sign_in       = 2131951727;
        public static int login_google        = 2131951722;
        public static int login_or            = 2131951724;
        public static int login_create        = 2131951714;
        public static int login_forgot        = 2131951721;
        public static int login_signing_in    = 2131951728;
        public static int login_error_no_key      = 2131951719;
        public static int login_error_credentials = 2131951716;
        public static int login_error_network     = 2131951718;
        public static int login_error_generic     = 2131951717;
        public static int login_error_timeout     = 2131951720;
        public static int project_id = 2131951837;
        public static int google_app_id = 2131951708;
        public static int google_api_key = 2131951707;
        public static int google_storage_bucket = 2131951710;
        public static int gcm_defaultSenderId = 2131951703;
        public static int google_crash_reporting_api_key = 2131951709;

        private string() {}
    }

    /**
     * Color resource ids. Resolve the actual color with ContextCompat.getColor rather than using
     * the id as a color value, since both are plain ints and the compiler won't catch the mix-up.
     */
    public static final class color {
        public static int tyo_primary    = 2131100448;
        public static int tyo_surface    = 2131100449;
        public static int tyo_gradient_start    = 2131100446;
        public static int tyo_gradient_end    = 2131100445;
        public static int ic_launcher_background    = 2131099759;
        public static int tyo_bg         = 2131100442;
        public static int tyo_text       = 2131100450;
        public static int tyo_accent     = 2131100441;
        public static int tyo_muted      = 2131100447;
        public static int tyo_error      = 2131100444;
        public static int tyo_warning    = 2131100451;
        public static int tyo_border     = 2131100443;
        public static int nav_item_color = 2131100414;
        public static int white = 2131100452;
        public static int switch_thumb_tint = 2131100437;
        public static int switch_track_tint = 2131100438;

        private color() {}
    }

    /**
     * Font resource ids, loaded with ResourcesCompat.getFont.
     */
    public static final class font {
        public static int open_sans = 2131296256;
        public static int poppins_bold = 2131296257;
        public static int poppins_regular = 2131296258;
        public static int poppins_semibold = 2131296259;

        private font() {}
    }

    /**
     * Mipmap resource ids. Launcher icons are kept as mipmaps so the launcher can choose a density
     * higher than the device's own.
     */
    public static final class mipmap {
        public static int ic_launcher = 2131755008;
        public static int ic_launcher_foreground = 2131755009;
        public static int ic_launcher_round = 2131755010;

        private mipmap() {}
    }

    /**
     * Style and theme resource ids, used with setTheme or as the theme argument of a dialog
     * builder.
     */
    public static final class style {
        public static int Theme_TYOReach = 2132017782;
        public static int TYOReachAlertDialog = 2132017555;
        public static int Theme_TYOReach_NoActionBar = 2132017783;

        private style() {}
    }

    /**
     * XML resource ids, read through Resources.getXml or referenced by the manifest.
     */
    public static final class xml {
        public static int network_security_config = 2132148225;

        private xml() {}
    }
}
