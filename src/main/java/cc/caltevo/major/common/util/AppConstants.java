/*
 * Holds the app's shared key strings, action names, language codes, payment type names and a few
 * numeric settings as static fields, with no methods and no state beyond these values. Most fields
 * are compile-time constants, so javac copies their literal text into every class that reads them,
 * and a changed value only takes effect in classes that are recompiled. The nested PraiseUsageKeys
 * groups the keys about praise prompts and daily use. Two members behave differently:
 * formattedConst is computed when the class initializes, and databasePathFormat is not final, so
 * any code may reassign it.
 */
package cc.caltevo.major.common.util;

public class AppConstants {


    /**
     * Declared as an inner (non-static) class, yet it holds only static final Strings initialized
     * with literals, which Java allows there; callers read them as
     * AppConstants.PraiseUsageKeys.name without ever needing an instance.
     */
    public class PraiseUsageKeys {
        /**
         * Each literal in this group is a distinct key only through its text; two constants with
         * equal text would refer to the same key wherever they are used.
         */
        public static final String lastPraiseTimeKey = "last_praise_time";
        public static final String lastPraiseLevelKey = "last_praise_level";
        /**
         * These day-related keys differ only in a word or two, so a typo in one literal yields a
         * separate key rather than an error.
         */
        public static final String lastDisConnectDayKey = "last_dis_connect_day";
        public static final String serialUseVpnDaysKey = "serial_use_vpn_days";
        public static final String lastUseVpnDayKey = "last_use_vpn_day";
        public static final String firstLunchKey = "first_lunch";
    }

    /**
     * Language codes are bare lowercase strings matched by exact text, so "TW" or "zh-TW" would
     * not equal langTw; langZh and languageAuto are declared near the end of the class.
     */
    public static final String langTw = "tw";
    public static final String langEn = "en";

    public static final String langRu = "ru";
    public static final String langPt = "pt";
    public static final String langFa = "fa";
    public static final String langTh = "th";
    public static final String langAr = "ar";
    public static final String langVi = "vi";
    public static final String langJa = "ja";

    /**
     * This key and the action names below carry a dotted package-style prefix, while most other
     * keys in the class are bare snake_case words; the prefix is part of the string, so the two
     * styles cannot collide.
     */
    public static final String adSwitchAmountKey = "cc.speedin.international.global.ad_switch_amount";

    public static final String moduleControlKey = "cc.speedin.international.global.module_control";

    public static final String msgCountKey = "cc.speedin.international.global.msg_count";
    public static final String userInfoChangeAction = "cc.speedin.international.global.user_info_change";
    public static final String refreshUserInfoAction = "cc.speedin.international.global.receiver_refresh_user_info";

    /**
     * Start and stop share the whole prefix and differ only in the last segment, so matching code
     * has to compare the full string, not a prefix.
     */
    public static final String startVpnAction = "cc.speedin.international.global.main.start_vpn";
    public static final String stopVpnAction = "cc.speedin.international.global.main.stop_vpn";
    /**
     * Its prefix differs from the neighbouring action names, so a check written against their
     * shared prefix would not match this one.
     */
    public static final String backFrontAction = "cc.speedin.delta.back.front";

    public static final String showStickKey = "cc.speedin.international.global.show_stick";

    public static final String firstShowHelpKey = "first_show_help";

    /**
     * The literal's spelling differs from the field name; matching always uses the literal, so
     * editing the string makes it a different key, while renaming the field changes nothing at
     * runtime.
     */
    public static final String managedLineChinaKey = "managered_line_china";
    public static final String managedLineOtherKey = "managered_line_ohter";

    public static final String lineGroupChinaKey = "line_group_china";
    public static final String lineGroupOtherKey = "line_group_other";

    /**
     * Word order in the literal ("lasttime_request_line") does not follow the field name, so
     * search for the string, not a guess derived from the field name.
     */
    public static final String lastRequestLineTimeKey = "lasttime_request_line";

    public static final String lineSelectedTabKey = "line_selected_tab";

    public static final String selectedLineObjKey = "selected_line_obj";

    public static final String versionName = "2.1.12.20";

    public static final String vpnAuthorityInfoKey = "vpn_authority_info";

    public static final String freeVpnAuthorityInfoKey = "free_vpn_authority_info";

    public static final String nextAuthorityUpdateKey = "next_time_authority_update";

    public static final String shareMsgStringKey = "share_msg_string";

    public static final String shareMsgSuccessTimeKey = "share_msg_success_time";

    public static final String everyShareMsgKey = "every_share_msg";

    public static final String everyShareMsgSuccessTimeKey = "every_share_msg_success_time";

    public static final String activityShareMsgKey = "activity_share_msg";

    public static final String activityShareMsgSuccessTimeKey = "activity_share_msg_success_time";

    public static final String moduleControlSuccessTimeKey = "module_control_success_time";

    public static final String moduleControlVersionFlagKey = "module_control_version_flag";

    /**
     * Keys from here down to userVipEndTimeKey are bare lowercase snake_case literals with no
     * prefix.
     */
    public static final String carouselAdvertisingKey = "carousel_advertising";
    public static final String socialShareKey = "social_share";
    public static final String appStoreRateKey = "app_store_rate";
    public static final String moduleVideoKey = "module_vedio";
    public static final String moduleShopKey = "module_shop";
    public static final String userInfoBannerKey = "user_info_banner";
    public static final String moduleStoreBannerKey = "module_store_banner";
    public static final String mallHomeAllCategoryKey = "mall_home_all_category";
    public static final String moduleMallCartKey = "module_mall_cart";
    public static final String moduleStripeNameKey = "module_stripe_name";
    public static final String moduleStripeEmailKey = "module_stripe_emial";
    public static final String moduleStripeAddressKey = "module_stripe_adress";
    public static final String moduleStripePhoneKey = "module_stripe_phone";
    public static final String moduleLoginWeixinKey = "module_login_weixin";
    public static final String moduleLoginQqKey = "module_login_qq";
    public static final String loginUserNameKey = "login_user_name";
    public static final String loginUserPassKey = "login_user_pass";
    public static final String loginTypeKey = "login_type";
    public static final String tempUserEmailKey = "temp_user_e_mail";
    public static final String loginUserNameCopyKey = "login_user_name_copy";
    public static final String loginUserPassCopyKey = "login_user_pass_copy";
    public static final String sendMailFlagKey = "send_mail_flag";
    public static final String loginTokenKey = "login_token";
    public static final String loginUserIdKey = "login_user_id";
    public static final String loginOpenIdKey = "login_open_id";
    public static final String webUrlKey = "web_url";
    public static final String webTitleKey = "web_title";
    public static final String appraiseVersionKey = "appraise_version";
    public static final String appraiseVpnNumKey = "appraise_vpn_num";
    public static final String userIsVipKey = "user_is_vip";
    public static final String userVipEndTimeKey = "user_vip_end_time";

    public static final String unreadCountKey = "unread_count";
    public static final String readMsgListKey = "read_msg_list";
    public static final String checkInGiftInfoKey = "check_in_gift_info";
    public static final String nextCheckInTimeKey = "next_check_in_time";

    /**
     * These values start with a capital C while the check-in keys around them are lowercase;
     * string keys compare case-sensitively, so the capital is part of the key.
     */
    public static final String checkInProcessDenoKey = "Check_in_process_deno";
    public static final String checkInProcessMemKey = "Check_in_process_mem";
    public static final String checkInGiveGiftKey = "check_in_give_gift";

    public static final String checkInGiftRuleMsgKey = "Check_in_gift_rule_msg";

    public static final String speedTypeAfterVpnKey = "speed_type_after_vpn";

    /**
     * Evaluated left to right: 24 * 60 * 60 is the int 86,400, then multiplying by 1000L widens to
     * long, giving 86,400,000 milliseconds.
     */
    public static final long oneDayMillis = 24 * 60 * 60 * 1000L;

    /**
     * Uppercase platform token; platformMajor further down uses the same form.
     */
    public static final String platformAndroid = "ANDROID";

    public static final String appFirstStartKey = "app_first_start";
    public static final String firstStartKey = "first_start";

    public static final String accelerateAppListKey = "accelerate_app_list";
    public static final String firstTimeUseAccelerateKey = "first_time_use_accelerate";

    /**
     * Payment type names are uppercase tokens matched as exact strings; PAYPAL and PAYPAL_CREDIT
     * are separate values, so a startsWith("PAYPAL") test would match both.
     */
    public static final String payPalType = "PAYPAL";

    public static final String payWeixinType = "WEIXIN";
    public static final String payAlipayGlobalType = "ALIPAY_GLOBAL";
    public static final String payAlipayType = "ALIPAY";
    public static final String payPalCreditType = "PAYPAL_CREDIT";
    public static final String payGoogleType = "GOOGLE";
    public static final String payStripeType = "STRIPE";

    public static final String googlePraiseVersionKey = "google_praise_version";

    public static final String reqClientCfgInfoTimeKey = "req_client_cfg_info_time";

    public static final String qqGroupNumKey = "qq_group_num_key";
    public static final String qqGroupNumQqKey = "qq_group_num_qq";
    public static final String qqCustomQqKey = "qq_custom_qq";

    public static final String payWayOrderKey = "pay_way_order";
    public static final String appsFlyerSwitchKey = "apps_flyer_switch";

    public static final String buyVipSelectWayKey = "buy_vip_select_way";
    public static final String buyGoodsSelectWayKey = "buy_goods_select_way";
    /**
     * Unlike the snake_case keys around them, these two values are mixed-case words, and the case
     * is significant.
     */
    public static final String speedinGoodsKey = "SpeedinGoods";
    public static final String alienVipKey = "AlienVIP";

    public static final String localVipGoodsKey = "local_vip_goods";

    public static final String localShopHomeKey = "local_shop_home";
    public static final String vipGoodsCategoryInfoKey = "vip_goods_category_info";

    public static final String lastTimeLocalVipGoodsKey = "last_time_local_vip_goods";

    /**
     * The module and ad keys from here to homeTabVideoAdKey return to lowercase snake_case;
     * lines_top_unLogin_ad is the one with an internal capital.
     */
    public static final String moduleHomeBottomBannerKey = "module_home_bottom_banner";
    public static final String moduleHomeSuspendAdsKey = "module_home_suspend_ads";
    public static final String moduleControlLinesTopAdsKey = "module_control_lines_top_ads";
    public static final String homePageAdKey = "home_page_ad";
    public static final String storePageAdKey = "store_page_ad";
    public static final String homeCyclerAdKey = "home_cycler_ad";
    public static final String homeCheckAdKey = "home_check_ad";
    public static final String linesTopAdKey = "lines_top_ad";
    public static final String linesTopUnLoginAdKey = "lines_top_unLogin_ad";
    public static final String homeStopVpnAdKey = "home_stop_vpn_ad";
    public static final String vipPageHeadAdKey = "vip_page_head_ad";
    public static final String homeTabVideoAdKey = "home_tab_video_ad";

    public static final String moduleAppVpnPraiseKey = "module_app_vpn_praise";

    public static final String moduleAppMainFindKey = "module_app_main_find";
    public static final String moduleAppMainMallKey = "module_app_main_mall";
    public static final String moduleAppVipGoodsGoogleKey = "module_app_vip_goods_google";
    public static final String moduleAppMessageKey = "module_app_message";
    public static final String moduleAppSocialShareKey = "module_app_social_share";

    public static final String forgetPwdEmailReqedKey = "forget_pwd_email_reqed";

    public static final String couponUsedListNeedRefreshKey = "coupon_used_list_need_refresh";

    public static final String ignoreCheckUpdateKey = "ignore_check_update";
    public static final String vipPrivilegeTimeKey = "vip_privilege_time";
    public static final String vpnStopCountKey = "vpn_stop_count";
    public static final String vpnStopAppraiseCountKey = "vpn_stop_appraise_count";

    public static final String showIndexGuideVersionKey = "show_index_guide_version";

    public static final String showErrHelpVersionKey = "show_err_help_version";

    public static final String platformMajor = "MAJOR";

    public static final String notificationUseSwitchKey = "notification_use_switch";

    public static final String fcmTokenKey = "fcm_token";
    public static final String localGoodsCategoryListKey = "local_goods_category_list";
    public static final String lastTimeLocalGoodsCategoryListKey = "last_time_local_goods_category_list";

    /**
     * Another literal whose spelling differs from its field name; the literal is what counts.
     */
    public static final String jPushUpdateIdSuccessKey = "j_push_updata_id_success";

    public static final String fcmToPageAction = "cc.speedin.international.global.fcm_to_page";

    public static final String appListUpdateTimeKey = "app_list_update_time";

    public static final String serverDynamicHostKey = "server_dynamic_host";
    public static final String isShowStickFunctionKey = "is_show_stick_function";

    public static final String favoriteLinesMainlandKey = "favorite_lines_mainland";
    public static final String favoriteLinesOtherKey = "favorite_lines_other";

    public static final String discoveryNewsReadKey = "key_discovery_news_read";

    public static final String userPropertyListKey = "key_user_property_list";

    public static final String stripeCardInfoKey = "key_stripe_card_info";

    public static final String payGooglePublicKeyKey = "key_pay_google_public_key";
    /**
     * These three values are uppercase with a KEY_ prefix, a different style from the surrounding
     * lowercase key_ values, so the exact casing must be used in any lookup.
     */
    public static final String userLoginStateKey = "KEY_USER_LOGIN_STATE";
    public static final String autoGroupIdKey = "KEY_AUTO_GROUP_ID";
    public static final String autoGroupNameKey = "KEY_AUTO_GROUP_NAME";

    /**
     * The literal is camelCase, unlike most keys in the class.
     */
    public static final String lineSpeedCheckPeriodKey = "lineSpeedCheckPeriod";
    /**
     * 60 * 60 * 1 = 3,600 seconds, i.e. one hour, kept as an int count of seconds, unlike
     * oneDayMillis, which is in milliseconds.
     */
    public static final int speedCheckIntervalSeconds = 60 * 60 * 1;

    public static final String sqlBindMailKey = "key_sql_bind_mail";

    public static final int autoGroupId = 54321;

    public static final String fastestServerName = "The Fastest Server";

    public static final String speedUrlKey = "speed_url";
    public static final String speedUrl2Key = "speed_url_2";
    public static final String speedUrlDownloadTimeKey = "speed_url_download_time";

    public static final String analyticsTrackingId = "YOUR_GA_TRACKING_ID";
    /**
     * 微信分配的appId
     */
    public static final String wechatAppId = "YOUR_WECHAT_APP_ID";

    public static final int invalidValue = -5;

    public static final String umengChannelKey = "UMENG_CHANNEL";

    /**
     * Kept as a String, so its digits are compared as text exactly as written rather than as a
     * number.
     */
    public static final String defaultChannelId = "100000000";

    /**
     * String.format is a method call, so this is not a compile-time constant: the value is
     * computed once when AppConstants initializes, and readers load the field at runtime instead
     * of having the text inlined.
     */
    public static final String formattedConst = String.format("ME%sRO", "T");

    /**
     * A zero-length array has no elements to change, so this one shared instance can stand in
     * wherever an empty String[] is needed, with no new allocation each time.
     */
    public static final String[] emptyStringArray = new String[]{};

    public static final String payResourceUpdateKey = "key_pay_resource_update";
    public static final String selectUrlKey = "select_url";
    public static final String smartModelsSwitchKey = "smartmodels_switch_b";
    public static final String moduleMoreLinesKey = "Module_more_lies";
    public static final String dialogFlagKey = "dialog_flag_b";

    public static final int defaultFlag = 1;
    /**
     * Not final, so any code can reassign it and later readers see the new value. It takes one %s
     * argument: String.format(databasePathFormat, "/data/app") yields
     * "/data/app/databases/alien_app.db".
     */
    public static String databasePathFormat = "%s/databases/alien_app.db";
    public static final String selectedLineHostKey = "selected_line_host";

    public static final String languageKey = "language";

    /**
     * Shares the same string space as the language codes, so it works as a distinct choice only
     * because no language constant equals "auto".
     */
    public static final String languageAuto = "auto";

    public static final String langZh = "zh";

}
