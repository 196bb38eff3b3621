/*
 * Maps each UrlTypeEnum value to a request path and joins it onto the server host that UserSession
 * supplies, alongside a few absolute URLs exposed as public constants. getFullUrl fetches the host
 * with the given Context and then calls getPathByType, whose switch picks one of the private path
 * constants. Those constants are set when the class initializes, before any of its static methods
 * can run, so declaring them after the methods causes no problem. Adding an endpoint needs three
 * edits kept in step: an enum constant, a path constant and a switch case; leaving out the case
 * yields an empty path.
 */
package cc.caltevo.major.common.util;

import android.content.Context;

/*
 * 定义网络请求接口路径
 */
public class ServicePath {
    public static String getFullUrl(Context c, UrlTypeEnum urlTypeEnum) {
        String fullUrl;
        // Only the host's trailing slash is checked; none of the relative paths starts with a
        // slash, so this check alone keeps a single separator.
        if (UserSession.getInstance().getServerHost(c).endsWith("/")) {
            fullUrl = UserSession.getInstance().getServerHost(c).concat(getPathByType(urlTypeEnum));
        } else {
            // The host lacks a trailing slash, so one is inserted before the path.
            fullUrl = UserSession.getInstance().getServerHost(c).concat("/").concat(getPathByType(urlTypeEnum));
        }
        return fullUrl;
    }

    public static String getPathByType(UrlTypeEnum urlTypeEnum) {
        // Starts empty, so a value that reaches default returns "", and getFullUrl then yields
        // just the host ending in a slash.
        String path = "";
        // Switching on a null enum throws NullPointerException before any case is tested, so
        // callers must pass a value.
        switch (urlTypeEnum) {
            case Register:
                path = registPath;
                break;
            case UserLogin:
                path = loginPath;
                break;
            case ForgetPassword:
                path = forgetPasswordPath;
                break;
            case VpnLines:
                path = vpnLinesPath;
                break;
            case CheckUpdate:
                path = versionCheckPath;
                break;
            case CouponList:
                path = couponListPath;
                break;
            case UseCoupon:
                path = couponConsumePath;
                break;
            case GiveCouponGift:
                path = couponGiftPath;
                break;
            case InVpnAuthority:
                path = inVpnAuthorityPath;
                break;
            case MyMessage:
                path = messageQueryPath;
                break;
            case ReadMessage:
                path = messageReadPath;
                break;
            case CountUnread:
                path = messageCountUnreadPath;
                break;
            case ChangeEmail:
                path = changeAccountPath;
                break;
            case Logout:
                path = logoutPath;
                break;
            case ChangePassword:
                path = updatePasswordPath;
                break;
            case VerifyEmailCode:
                path = verificationMailPath;
                break;
            case ForgetUpdatePassword:
                path = forgetUpdatePasswordPath;
                break;
            case ShareMsg:
                path = shareMsgPath;
                break;
            case Share:
                path = sharePath;
                break;
            case ModuleControl:
                path = moduleCheckPath;
                break;
            case CheckIn:
                path = checkInPath;
                break;
            case CheckInHistory:
                path = checkInHistoryPath;
                break;
            case AppFlat:
                path = appFlatListPath;
                break;
            case Refresh:
                path = refreshPath;
                break;
            // notifySelfPath is the only relative path without the v4/ prefix, so it resolves one
            // level higher under the host.
            case NotifyRecommendApp:
                path = notifySelfPath;
                break;
            case Convert:
                path = convertPath;
                break;
            case CategoryList:
                path = goodsCategoryListPath;
                break;
            case RootCategory:
                path = rootCategoryPath;
                break;
            case GoodsList:
                path = goodsListPath;
                break;
            // GoodsBuy and PlaceOrder both resolve to "v4/mall/order.do", because goodsBuyPath and
            // placeOrderPath hold equal literals.
            case GoodsBuy:
                path = goodsBuyPath;
                break;
            case PayOrder:
                path = payOrderPath;
                break;
            case PayVerify:
                path = payVerifyPath;
                break;
            // SaServer and SaConfigure return absolute URLs built with String.format instead of
            // host-relative paths like the other cases.
            case SaServer:
                path = saUrl;
                break;
            case SaConfigure:
                path = saConfigUrl;
                break;
            case ClientConf:
                path = clientConfPath;
                break;
            case Probe:
                path = probePath;
                break;
            case FreeAuthority:
                path = freeAuthorityPath;
                break;
            case BindAccount:
                path = bindAccountPath;
                break;
            case PushRegisterId:
                path = updateRegistIdPath;
                break;
            case BindEmail:
                path = bindEmailPath;
                break;
            case BoundList:
                path = boundListPath;
                break;
            case UnBindPlat:
                path = unbindAccountPath;
                break;
            case ShopHome:
                path = mallHomePath;
                break;
            case FindNews:
                path = getNewsPath;
                break;
            case TagGoods:
                path = tagGoodsPath;
                break;
            case CartList:
                path = cartListPath;
                break;
            case CartSave:
                path = cartSavePath;
                break;
            case CartRemove:
                path = cartRemovePath;
                break;
            case CartUpdate:
                path = cartUpdatePath;
                break;
            case PlaceOrder:
                path = placeOrderPath;
                break;
            case OrderList:
                path = orderListPath;
                break;
            case OrderDetail:
                path = orderDetailPath;
                break;
            case OrderCancel:
                path = orderCancelPath;
                break;
            case GoodsDetail:
                path = goodsDetailPath;
                break;
            case couponsCashSelect:
                path = couponsCashSelectPath;
                break;
            case FavoriteList:
                path = favoriteListPath;
                break;
            case FavoriteRemove:
                path = favoriteRemovePath;
                break;
            case SaveFavorite:
                path = favoriteSavePath;
                break;
            case CheckFavorite:
                path = favoriteCheckPath;
                break;
            case CartClear:
                path = cartClearPath;
                break;
            case SelectSalesPromotion:
                path = salesPromotionSelectPath;
                break;
            case PayCurrency:
                path = payCurrencyPath;
                break;
            case PayResource:
                path = payResourcePath;
                break;
            case QuerySubscription:
                path = orderSubscriptionPath;
                break;
            case QueryUserByGoogleOrderCode:
                path = queryUsernameByGoogleOrderCodePath;
                break;
            // No current enum constant reaches this branch, since each has its own case; it only
            // catches constants later added to the enum without a case here.
            default:
                break;
        }
        return path;
    }

    /**
     * Declaration order differs from the switch order; getPathByType relies only on names, but
     * ordinal() and values() follow this order, so inserting a constant renumbers those after it.
     */
    public enum UrlTypeEnum {
        Register,
        UserLogin,
        ForgetPassword,
        VpnLines,
        CheckUpdate,
        VerifyEmailCode,
        ForgetUpdatePassword,
        CouponList,
        UseCoupon,
        GiveCouponGift,
        InVpnAuthority,
        MyMessage,
        ReadMessage,
        CountUnread,
        ChangeEmail,
        Logout,
        ChangePassword,
        ShareMsg,
        Share,
        ModuleControl,
        CheckIn,
        CheckInHistory,
        AppFlat,
        Refresh,
        NotifyRecommendApp,
        Convert,
        CategoryList,
        RootCategory,
        GoodsList,
        GoodsBuy,
        OrderDetail,
        OrderCancel,
        PayOrder,
        PayVerify,
        SaServer,
        SaConfigure,
        ClientConf,
        Probe,
        FreeAuthority,
        BindAccount,
        PushRegisterId,
        BindEmail,
        BoundList,
        UnBindPlat,
        /**
         * Its lowercase first letter is unlike its neighbours; the switch case must use this exact
         * spelling.
         */
        couponsCashSelect,
        ShopHome,
        FindNews,
        FavoriteList,
        FavoriteRemove,
        SaveFavorite,
        CheckFavorite,
        TagGoods,
        CartList,
        CartSave,
        CartRemove,
        CartClear,
        CartUpdate,
        PlaceOrder,
        OrderList,
        GoodsDetail,
        SelectSalesPromotion,
        PayCurrency,
        PayResource,
        QuerySubscription,
        QueryUserByGoogleOrderCode,
    }

    /**
     * Absolute page URLs kept as public constants; getFullUrl never reads them, so the session
     * host does not affect them.
     */
    public static final String termsOfServiceUrl = "http://www.appservice.example/termsofservices.html";

    public static final String privacyPolicyUrl = "http://www.appservice.example/privacypolicy.html";

    /**
     * A fixed absolute store-listing URL, also independent of the session host.
     */
    public static final String playStoreUrl =
            "https://play.google.com/store/apps/details?id=cc.caltevo.major";

    /**
     * Both server URLs end with a slash; if one of them is the host UserSession returns,
     * getFullUrl takes its first branch and appends the path directly.
     */
    public static final String serverUrl = "http://ws.appservice.example/";

    public static final String devServerUrl = "http://devws.appservice.example/";

    /**
     * Relative paths with no leading slash, resolved against the host by getFullUrl; being
     * private, they are handed out only through getPathByType.
     */
    private static final String registPath = "v4/user/regist.do";
    private static final String loginPath = "v4/user/login.do";
    private static final String bindAccountPath = "v4/user/account/bind.do";
    private static final String forgetPasswordPath = "v4/user/forgetPassword.do";
    private static final String verificationMailPath = "v4/user/verificationMail.do";
    private static final String forgetUpdatePasswordPath = "v4/user/forgetUpdatePassword.do";
    private static final String vpnLinesPath = "v4/invpn/getLines.do";
    private static final String versionCheckPath = "v4/client/versionCheck.do";
    private static final String couponListPath = "v4/coupon/list.do";
    private static final String couponConsumePath = "v4/coupon/consume.do";
    private static final String couponGiftPath = "v4/coupon/gift.do";
    private static final String inVpnAuthorityPath = "v4/invpn/getAuthority.do";
    private static final String messageQueryPath = "v4/message/query.do";
    private static final String messageReadPath = "v4/message/read.do";
    private static final String messageCountUnreadPath = "v4/message/countUnread.do";
    private static final String changeAccountPath = "v4/user/changeAccount.do";
    private static final String logoutPath = "v4/user/logout.do";
    private static final String updatePasswordPath = "v4/user/updatePassword.do";
    private static final String bindEmailPath = "v4/user/account/bindEmail.do";
    private static final String boundListPath = "v4/user/account/bound/list.do";
    private static final String unbindAccountPath = "v4/user/account/unbind.do";
    private static final String shareMsgPath = "v4/share/shareMsg.do";
    private static final String sharePath = "v4/share/share.do";
    private static final String moduleCheckPath = "v4/client/moduleCheck.do";
    private static final String checkInPath = "v4/user/checkin.do";
    private static final String checkInHistoryPath = "v4/user/checkin/history.do";
    private static final String appFlatListPath = "v4/appflat/list.do";
    private static final String refreshPath = "v4/user/refresh.do";
    private static final String notifySelfPath = "appflat/notifySelf.do";
    private static final String convertPath = "v4/active/convert.do";

    // 商城接口s
    private static final String goodsCategoryListPath = "v4/mall/goodsCategory/list.do";
    /**
     * This path sits under v4/goods, while the mall paths around it sit under v4/mall.
     */
    private static final String rootCategoryPath = "v4/goods/rootCategory.do";
    private static final String goodsListPath = "v4/mall/goods/list.do";
    private static final String goodsBuyPath = "v4/mall/order.do";
    private static final String payOrderPath = "v4/pay/payOrder.do";
    private static final String payVerifyPath = "v4/pay/payVerify.do";
    /**
     * Built with String.format, so these two are computed at class initialization rather than
     * being literals; each is a complete absolute URL with a project query parameter, not a
     * host-relative path.
     */
    private static final String saUrl = String.format("http://uploadlogsensors.appservice.example/sa?project=m%s", "etro");
    private static final String saConfigUrl = String.format("http://uploadlogsensors.appservice.example/config/?project=m%s", "etro");
    private static final String clientConfPath = "v4/client/conf.do";
    private static final String freeAuthorityPath = "v4/invpn/getFreeAuthority.do";
    private static final String probePath = "v4/probe/probe.do";
    private static final String updateRegistIdPath = "v4/push/updateRegistId.do";
    private static final String getNewsPath = "v4/news/getNews.do";
    private static final String mallHomePath = "v4/mall/home.do";
    private static final String goodsDetailPath = "v4/mall/goods/detail.do";
    private static final String tagGoodsPath = "v4/mall/goods/tagGoods.do";
    /**
     * Holds the same literal as goodsBuyPath, so editing one leaves the other still pointing at
     * the old path.
     */
    private static final String placeOrderPath = "v4/mall/order.do";
    private static final String orderListPath = "v4/mall/order/list.do";
    private static final String orderDetailPath = "v4/mall/order/detail.do";
    private static final String orderCancelPath = "v4/mall/order/cancel.do";
    private static final String cartListPath = "v4/mall/cart/list.do";
    private static final String cartSavePath = "v4/mall/cart/save.do";
    private static final String cartRemovePath = "v4/mall/cart/remove.do";
    private static final String cartClearPath = "v4/mall/cart/clear.do";
    private static final String cartUpdatePath = "v4/mall/cart/update.do";
    private static final String couponsCashSelectPath = "v4/mall/coupons/cash/select.do";
    private static final String favoriteSavePath = "v4/mall/goods/favorite/save.do";
    private static final String favoriteCheckPath = "v4/mall/goods/favorite/check.do";
    private static final String favoriteListPath = "v4/mall/goods/favorite/list.do";
    private static final String favoriteRemovePath = "v4/mall/goods/favorite/remove.do";
    private static final String salesPromotionSelectPath = "v4/mall/salespromotion/select.do";
    /**
     * Currency and resource lookups share the v4/pay directory with payOrderPath and
     * payVerifyPath.
     */
    private static final String payCurrencyPath = "v4/pay/currency.do";
    private static final String payResourcePath = "v4/pay/resource.do";
    private static final String orderSubscriptionPath = "v4/mall/order/subscription.do";
    /**
     * Reached only through the QueryUserByGoogleOrderCode case, the last one in the switch.
     */
    private static final String queryUsernameByGoogleOrderCodePath = "v4/mall/order/queryUsernameByGoogleOrderCode.do";
}
