/*
 * Shows the user's VIP membership state and two horizontal lists of VIP goods, subscriptions and
 * one-time purchases, and runs a purchase from a tap through to server verification. A purchase
 * goes through several steps: a tapped goods item (after login if needed), for subscriptions a
 * Google Play check and a server check, placeOrder, submitPayment, handleOrderInfo,
 * launchGooglePurchase, and finally SessionUtil.verifyPurchase. Network work runs on ThreadUtil
 * worker threads, and each result comes back as a Message code to a Handler on the main thread.
 * The steps share fields for the goods in flight, the order ids, the price, the trade id and one
 * reused analytics map. googlePayHelper must exist, which initPaymentAndReceiver ensures during
 * onCreate, before any goods load or purchase starts.
 */
package cc.caltevo.major.alienUI;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.caltevo.major.AlienBaseActivity;
import cc.caltevo.major.R;
import cc.caltevo.major.adapter.VipGoodsAdapter;
import cc.caltevo.major.alienUI.login.LoginManager;
import cc.caltevo.major.alienUI.main.FeedbackFrag;
import cc.caltevo.major.alienUI.main.PraiseMetroFrag;
import cc.caltevo.major.alienUI.main.VipGoodsManager;
import cc.caltevo.major.alienUI.user.ReLoginActivity;
import cc.caltevo.major.callback.GooglePlayInitListener;
import cc.caltevo.major.common.ServiceClient;
import cc.caltevo.major.common.util.AnalyticsUtil;
import cc.caltevo.major.common.util.DeviceInfo;
import cc.caltevo.major.common.util.JsonUtils;
import cc.caltevo.major.common.util.LogUtil2;
import cc.caltevo.major.common.util.LoginUtil;
import cc.caltevo.major.common.util.PrefsUtil;
import cc.caltevo.major.common.util.ServicePath;
import cc.caltevo.major.common.util.SessionUtil;
import cc.caltevo.major.common.util.ThreadUtil;
import cc.caltevo.major.common.util.TimeUtil2;
import cc.caltevo.major.common.util.ToastUtil;
import cc.caltevo.major.common.util.UserSession;
import cc.caltevo.major.common.util.googlepayutil.GooglePayHelper;
import cc.caltevo.major.common.util.googlepayutil.GooglePurchase;
import cc.caltevo.major.entity.Fields;
import cc.caltevo.major.entity.Goods;
import cc.caltevo.major.entity.GoodsForReq;
import cc.caltevo.major.entity.GooglePayExtra;
import cc.caltevo.major.entity.Order;
import cc.caltevo.major.entity.OrderClient;
import cc.caltevo.major.entity.OrderFields;
import cc.caltevo.major.entity.Property;
import cc.caltevo.major.entity.RepMsg;
import cc.caltevo.major.entity.ServiceData;
import cc.caltevo.major.entity.Sku;
import cc.caltevo.major.entity.Subscription;
import cc.caltevo.major.entity.VerifyData;
import cc.caltevo.major.view.AppMessage;
import cc.caltevo.major.view.sweetalert.CommonDlg;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import org.json.JSONObject;

/**
 * The activity is its own click listener for the back arrow and the restore link. All Handler
 * fields are built with the one-argument constructor while the activity is being constructed, so
 * they bind to the looper of the thread that creates the activity.
 */
public class AlienVipActivity extends AlienBaseActivity implements View.OnClickListener {

    /**
     * Created only inside the Google Play init callback, so it stays null until that callback has
     * run; goodsLoadHandler reads it in every branch that reloads goods.
     */
    private VipGoodsManager goodsLoader;
    /**
     * The list is created empty in the constructor so the adapter bound in setupRecyclers starts
     * with a non-null list. Loading later replaces the whole field, and the adapter only sees the
     * new list after goodsLoadHandler calls setGoods.
     */
    private List<Goods> subscriptionGoods;//订阅商品
    private List<Goods> purchaseGoods;
    private UserInfoReceiver userInfoReceiver;
    private TextView vipEndTimeText;
    /**
     * Parsed from the order's sale price in handleOrderInfo, and 0 when that fails; it is passed
     * with currencyName to verifyPurchase and to the enter-payment event.
     */
    private double payAmount;
    private String currencyName;
    private ImageView ivVipProfile;
    private GooglePayHelper googlePayHelper;
    /**
     * The goods item currently being bought. startPurchase sets it, and every later step reads it
     * on both the main thread and worker threads, so a second tap during a purchase replaces it
     * for the steps still pending.
     */
    private Goods goods;
    //谷歌public key
    private String googlePublicKey;
    /**
     * Either "subs" or "inapp", chosen in handleOrderInfo; payResourceHandler reuses it to launch
     * the purchase once the key has been fetched.
     */
    private String googlePayType;
    /**
     * Rebuilt on a worker thread in submitPayment from the created order. The cancel branch of
     * showGooglePayError reads its order id to cancel the server order.
     */
    private OrderClient orderClient;
    /**
     * Holds only the order id and code copied in submitPayment, and is handed to verifyPurchase
     * after a successful purchase.
     */
    private OrderFields orderFields;
    private AppMessage appMessage;
    /**
     * Shared analytics map reused by several events. The confirm-payment paths clear it first, but
     * trackEnterPayment adds to it without clearing, so its keys stay in the map until the next
     * clear.
     */
    private HashMap<String, Object> eventParams;
    /**
     * Reset to empty by placeOrder, set from the created order in orderHandler, and reported as
     * order_code in confirm-payment events when non-empty.
     */
    private String orderCode = "";
    /**
     * orderHandler sets it to "GOOGLE" before paying. handleOrderInfo compares it
     * case-insensitively with that value before starting a Google purchase.
     */
    private String payPlatform = "";
    /**
     * Cleared at each purchase launch and filled from the "orderId" field of the purchase JSON, so
     * confirm-payment events only carry trade_id after a completed purchase.
     */
    private String tradeId;
    /**
     * Filled in onActivityResult from the returned extras and cleared in handleOrderInfo before
     * each purchase; it is sent inside VerifyData.
     */
    private String payAccount = "";
    private RecyclerView subscriptionRecycler;
    private RecyclerView purchaseRecycler;
    private VipGoodsAdapter subscriptionAdapter;
    private VipGoodsAdapter purchaseAdapter;
    private View statusBarView;
    /**
     * Every path that orders sets this to true first, and orderHandler submits payment only while
     * it is true.
     */
    private boolean useGooglePay = true;
    /**
     * These two values match the whatToDo arguments of fetchPayResource, 0 for a refresh that only
     * saves data and 1 for a refresh followed by a purchase; the calls pass the numbers as
     * literals.
     */
    private final int resourceModeRefresh = 0;
    private final int resourceModePay = 1;

    /**
     * subscriptions is created here because its field is declared further down; after the
     * constructor every list and the analytics map are non-null before onCreate runs.
     */
    public AlienVipActivity() {
        subscriptionGoods = new ArrayList<>();
        purchaseGoods = new ArrayList<>();
        subscriptions = new ArrayList<>();
        eventParams = new HashMap<>();
        currencyName = "";
    }

    /**
     * refreshVipStatus toggles these two so that only one of them is visible at a time.
     */
    private View nonVipLayout, currentVipLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myvip);
        // bindViews must come first: setupRecyclers needs the recycler fields, setupStatusBar
        // needs statusBarView, and showProgress does nothing until appMessage exists.
        bindViews();
        setupRecyclers();
        setupStatusBar();
        // This creates googlePayHelper and starts the goods load; startPurchase and
        // goodsLoadHandler both depend on the helper being set.
        initPaymentAndReceiver();
        // Only when logged in: the stored end time is compared with now. For example an end time
        // still unset reads as 0, 0 minus now is negative and below 1000, so VIP info is refreshed
        // and vipCheckHandler re-renders the layout.
        checkVipExpiry();
    }

    @Override
    protected void onResume() {
        // Any exception, including one from super.onResume, is logged and swallowed. The status is
        // rendered again on every resume, so returning from login or payment shows the new state.
        try {
            super.onResume();
            refreshVipStatus();
        } catch (Exception e) {
            LogUtil2.e(logTag, "onresume err");
        }
    }

    // 不做处理
    @Override
    public void onContentChanged() {
    }

    /**
     * 状态栏重新加载
     */
    protected void setupStatusBar() {
        // With a translucent status bar the window draws underneath the bar, so the spacer view is
        // given the bar's height to keep the layout below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 4.4 <= ...
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            statusBarView.getLayoutParams().height = DeviceInfo.getStatusBarHeight(getBaseContext());
        }
    }

    /**
     * Passed by requestPhonePermissions and matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 1002;

    private void bindViews() {
        statusBarView = findViewById(R.id.id_vip_status_bar);
        currentVipLayout = findViewById(R.id.id_rl_current_vip);
        ivVipProfile = (ImageView) findViewById(R.id.id_iv_vip_profile);
        nonVipLayout = findViewById(R.id.id_rl_non_vip);
        subscriptionRecycler = (RecyclerView) findViewById(R.id.id_recycler_goods_list);
        purchaseRecycler = (RecyclerView) findViewById(R.id.id_recycler_goods_list_2);
        ImageView backImg = (ImageView) findViewById(R.id.actionbar_title_back);
        backImg.setImageResource(R.drawable.back_white);
        backImg.setOnClickListener(this);
        // The restore link goes through onClick to restorePurchases.
        findViewById(R.id.id_tv_restore).setOnClickListener(this);
        vipEndTimeText = (TextView) findViewById(R.id.id_vip_end_time_valid);
        appMessage = new AppMessage();
        TextView title = (TextView) findViewById(R.id.actionbar_title);
        title.setText(R.string.my_vip);
        title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
    }

    /**
     * Both lists scroll horizontally and share goodsClickListener, so a tap behaves the same for
     * subscription and one-time goods; which path it takes is decided later by
     * isSubscriptionGoods.
     */
    private void setupRecyclers() {
        LinearLayoutManager subscriptionLayoutManager = new LinearLayoutManager(this);
        subscriptionLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        subscriptionRecycler.setLayoutManager(subscriptionLayoutManager);
        subscriptionAdapter = new VipGoodsAdapter(this);
        subscriptionAdapter.setGoods(subscriptionGoods);
        subscriptionAdapter.setListener(goodsClickListener);
        subscriptionRecycler.setAdapter(subscriptionAdapter);
        OverScrollDecoratorHelper.setUpOverScroll(subscriptionRecycler, 1);

        LinearLayoutManager purchaseLayoutManager = new LinearLayoutManager(this);
        purchaseLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        purchaseRecycler.setLayoutManager(purchaseLayoutManager);
        purchaseAdapter = new VipGoodsAdapter(this);
        purchaseAdapter.setGoods(purchaseGoods);
        purchaseAdapter.setListener(goodsClickListener);
        purchaseRecycler.setAdapter(purchaseAdapter);
        OverScrollDecoratorHelper.setUpOverScroll(purchaseRecycler, 1);
    }

    /**
     * A logged-in user goes straight to startPurchase. Otherwise login runs first and the captured
     * goods item is bought on success; a failed login hides the progress and is only logged.
     */
    VipGoodsAdapter.OnGoodsClickListener goodsClickListener = new VipGoodsAdapter.OnGoodsClickListener() {
        @Override
        public void onGoodsClick(int position, final Goods goods) {
            if (UserSession.getInstance().isLoggedIn(getApplicationContext())) {
                startPurchase(goods);
            } else {
                // 注册或登录
                showProgress(true);
                LoginManager.getInstance().login(getApplicationContext(), new LoginManager.LoginCallback() {
                    @Override
                    public void onResult(int result, String message) {
                        showProgress(false);
                        if (result == LoginManager.RESULT_SUCCESS){
                            startPurchase(goods);
                        } else {
                            LogUtil2.e(logTag, "错误信息："+message);
                        }
                    }
                });
            }
        }
    };

    /**
     * Sets up payment and the user-info receiver. The pay resources are refreshed in mode 0 when
     * the saved time counts as expired, and the Google Play helper is initialized. The goods load
     * starts from inside the init callback, a VIP info refresh is requested, and the receiver is
     * registered.
     */
    private void initPaymentAndReceiver() {
        if (UserSession.getInstance().isLoggedIn(getApplicationContext())) {
            //检查更新支付资源
            long lastResourceTime = PrefsUtil.getLong(getApplicationContext(), "key_pay_resource_update", 0L);
            if (PrefsUtil.isExpired(lastResourceTime)) {
                fetchPayResource(0);
            }
        }
        // The key is stored encoded in preferences and decoded here; it may come out empty, in
        // which case later purchase steps fetch it from the server.
        googlePublicKey = PrefsUtil.decode(PrefsUtil.getString(getApplicationContext(), "key_pay_google_public_key", ""), false);
        googlePayHelper = new GooglePayHelper();
        googlePayHelper.init(this, googlePublicKey, new GooglePlayInitListener() {
            @Override
            public void initCallback(boolean initSuccess) {
                LogUtil2.e("DevLog", "绑定Google支付服务是否成功 ->" + initSuccess);
                goodsLoader = new VipGoodsManager(getApplicationContext());
                subscriptionGoods = goodsLoader.getSubscriptionGoods();
                purchaseGoods = goodsLoader.getOneTimeGoods();
                // Only the subscription list is tested, so cached goods are used whenever
                // subscriptions are cached, even with no one-time goods. Each list is queried
                // separately, one-time goods as the first argument and subscriptions as the
                // second, and the results come back to goodsLoadHandler.
                if (subscriptionGoods != null && subscriptionGoods.size() > 0) {
                    // 使用缓存后的商品
                    showProgress(true);
                    googlePayHelper.querySkuDetails(purchaseGoods, null, goodsLoadHandler);
                    googlePayHelper.querySkuDetails(null, subscriptionGoods, goodsLoadHandler);
                } else {
                    //首次进页面获取商品数据
                    showProgress(true);
                    // With no cached subscriptions the goods come from the server;
                    // goodsLoadHandler case 1 then queries the SKU details for them.
                    goodsLoader.requestVipGoods(goodsLoadHandler);
                }
            }
        });
        //检查更新用户信息
        new ServiceClient().refreshVipInfo(this, null);
        //添加广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("cc.speedin.international.global.receiver_refresh_user_info");
        userInfoReceiver = new UserInfoReceiver();
        // Registered once per onCreate and unregistered in onDestroy.
        this.registerReceiver(userInfoReceiver, filter);
    }

    /**
     * A null item is ignored. Subscription goods continue only when checkAvailable passes, and
     * then go through the Google Play and server subscription checks first. One-time goods skip
     * those checks and go straight to placing an order.
     */
    private void startPurchase(Goods item){
        if (item != null){
            goods = item;
            // The goods-detail event is logged before the branch, so it fires even when the
            // purchase does not go on.
            trackBuyGoodsDetail();
            if (isSubscriptionGoods(goods)) {
                //走订阅
                if (googlePayHelper.checkAvailable(this)) {
                    useGooglePay = true;
                    showProgress(true);
                    queryGoogleSubscription();
                }
            } else {
                useGooglePay = true;
               placeOrderAsync();
            }
        }
    }


    /**
     * There are three checks, and each failure hides the progress and shows the same pay error:
     * helper not initialized, subscriptions not supported, and a query result code other than 1.
     * An account already subscribed to this goods code gets a toast whose wording depends on
     * auto-renew. Otherwise the server's subscription list is checked next.
     */
    private void queryGoogleSubscription() {
        if (googlePayHelper.isInitialized()) {
            if (googlePayHelper.isSubscriptionSupported()) {
                googlePayHelper.querySubscription(goods.getGoodsCode(), new GooglePayHelper.PurchaseQueryCallback() {
                    @Override
                    public void onQueryResult(int resultCode, boolean isSubscribed, boolean subscribeAutoRenew) {
                        if (resultCode == 1) {
                            if (isSubscribed) {
                                LogUtil2.e(logTag, "已经订阅过订单");
                                ToastUtil.show(AlienVipActivity.this, subscribeAutoRenew ? R.string.vip_has_sub : R.string.vip_sub_no_auto);
                                showProgress(false);
                            } else {
                                LogUtil2.e(logTag, " This Google play account doesn't have sub,query Alien server");
                                queryServerSubscription();
                            }
                        } else {
                            showProgress(false);
                            LogUtil2.e(logTag, "查询订单失败");
                            ToastUtil.show(AlienVipActivity.this, R.string.my_vip_google_play_pay_err);
                        }
                    }
                });
            } else {
                showProgress(false);
                ToastUtil.show(this, R.string.my_vip_google_play_pay_err);
            }
        } else {
            LogUtil2.e(logTag, "初始化SDK失败");
            showProgress(false);
            ToastUtil.show(this, R.string.my_vip_google_play_pay_err);
        }
    }

    private void checkVipExpiry() {
        if (UserSession.getInstance().isLoggedIn(getApplicationContext())) {
            long endTime = PrefsUtil.getLong(getApplicationContext(), "user_vip_end_time", 0L);
            if (endTime - System.currentTimeMillis() < 1000) {
                //到期后刷新会员状态
                new ServiceClient().refreshVipInfo(this, vipCheckHandler);
            }
        }
    }

    /**
     * Three states: not logged in and logged in but not VIP both show the non-VIP layout; a VIP
     * gets the member layout, a countdown over the time left and the formatted end date. The
     * status is read from UserSession, and the end time from preferences.
     */
    private void refreshVipStatus() {
        if (!UserSession.getInstance().isLoggedIn(getApplicationContext())) {
            //匿名用户
            nonVipLayout.setVisibility(View.VISIBLE);
            currentVipLayout.setVisibility(View.GONE);
            ivVipProfile.setVisibility(View.GONE);
        } else {
            long endTime = PrefsUtil.getLong(getApplicationContext(), "user_vip_end_time", 0L);
            if (UserSession.getInstance().isVip(getApplicationContext())) {
                //vip用户
                nonVipLayout.setVisibility(View.GONE);
                currentVipLayout.setVisibility(View.VISIBLE);
                ivVipProfile.setVisibility(View.VISIBLE);
                // Time left in milliseconds; for example an end time 90,000,000 ms after now gives
                // the countdown a starting value of 90,000,000.
                long timeLeft = endTime - System.currentTimeMillis();
                TimeUtil2.startCountdown(getApplicationContext(), timeLeft, new TimeUtil2.CountdownCallback() {
                    @Override
                    public void onTick(String day, String dayUnit, String hour, String hourUnit, String min, String minUnit) {
                        ((TextView) findViewById(R.id.id_time_a)).setText(day);
                        ((TextView) findViewById(R.id.id_time_a_unit)).setText(dayUnit);
                        ((TextView) findViewById(R.id.id_time_b)).setText(hour);
                        ((TextView) findViewById(R.id.id_time_b_unit)).setText(hourUnit);
                        ((TextView) findViewById(R.id.id_time_c)).setText(min);
                        ((TextView) findViewById(R.id.id_time_c_unit)).setText(minUnit);
                    }
                });
                vipEndTimeText.setText(TimeUtil2.formatDate(endTime));
            } else {
                //vip已过期
                nonVipLayout.setVisibility(View.VISIBLE);
                currentVipLayout.setVisibility(View.GONE);
                ivVipProfile.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A long toast; used only for permission denial.
     */
    private static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_title_back:
                finish();
                break;
            case R.id.id_tv_restore:
                //检查是否登录了
                restorePurchases();
                break;
        }
    }

    /**
     * The progress is shown on the main thread before the network call starts on a worker;
     * orderHandler hides it when the result arrives.
     */
    private void placeOrderAsync() {
        showProgress(true);
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                placeOrder(goods);
            }
        });
    }

    /**
     * Runs on a worker thread and makes two server calls: the root category lookup, then
     * PlaceOrder. The result goes to orderHandler with these codes: 1 with the order Fields on
     * success, 258 when the status is 1 but no fields came back, the server's status and message
     * on a rejected order, and 4097 with no response. A failed category lookup forwards its own
     * state and string instead.
     */
    private void placeOrder(Goods goods) {
        orderCode = "";
        Message msg = orderHandler.obtainMessage();
        // The same category name is later passed to verifyPurchase.
        final String rootCategory = "AlienVIP";
        RepMsg repMsg = new ServiceClient().queryRootCategory(getApplicationContext(),rootCategory);
        LogUtil2.e(logTag,"rootCategory:"+ repMsg);
        if (repMsg.getState() == 1) {
            long rootCategoryId = repMsg.getLongA();
            GoodsForReq goodsForReq = new GoodsForReq();
            goodsForReq.setGoodsId(goods.getGoodsId());
            goodsForReq.setCount(1);
            goodsForReq.setCategoryId(goods.getCategoryId());
            // Only the first SKU's prop ids are sent; goods without SKUs are ordered with their
            // prop ids unset.
            List<Sku> skues = goods.getSkues();
            Sku sku = null;
            if (skues != null && skues.size() > 0) {
                sku = skues.get(0);
                goodsForReq.setPropIds(sku.getPropIds());
            }
            List<GoodsForReq> array = new ArrayList<>();
            array.add(goodsForReq);

            // One unit per order, no points applied and an empty remark.
            final Map<String, Object> params = new HashMap<>(16);
            params.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
            params.put("token", UserSession.getInstance().getToken(getApplicationContext()));
            params.put("avaiablePoint", 0);
            params.put("rootCategoryId", rootCategoryId);
            params.put("remark", "");
            params.put("goods", array);
            ServiceData serviceData = new ServiceClient().request(getApplicationContext(), ServicePath.UrlTypeEnum.PlaceOrder, params);
            if (serviceData != null) {
                if (serviceData.getStatus() == 1) {
                    if (serviceData.getFields() != null){
                        msg.obj = serviceData.getFields();
                        msg.what = 1;
                    }else {
                        msg.what = 258;
                    }
                } else {
                    msg.what = serviceData.getStatus();
                    msg.obj = serviceData.getMsg();
                }
            } else {
                msg.what = 4097;
            }
            orderHandler.sendMessage(msg);
        } else {
            msg.what = repMsg.getState();
            msg.obj = repMsg.getStrA();
            orderHandler.sendMessage(msg);
        }
    }

    /**
     * Runs on a worker thread. The order id and code are first copied into orderClient and
     * orderFields for the cancel and verify steps, then PayOrder is requested. The result reaches
     * paymentHandler as 1 with Fields, 258 for missing fields, the server status and message, or
     * 257 with no response; paymentHandler matches 257 rather than the 4097 used by placeOrder.
     */
    private void submitPayment(final String payPlatform, final Fields orderFields) {
        showProgress(true);
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Falls back to "Vip" when no goods item is set or it has no name.
                String subject = (goods != null && !TextUtils.isEmpty(goods.getName())) ? goods.getName() : "Vip";
                AlienVipActivity.this.orderClient = new OrderClient();
                orderClient.setOrderId(orderFields.getOrderId());
                orderClient.setOrderCode(orderFields.getOrderCode());
                AlienVipActivity.this.orderFields = new OrderFields();
                AlienVipActivity.this.orderFields.setOrderId(orderFields.getOrderId());
                AlienVipActivity.this.orderFields.setOrderCode(orderFields.getOrderCode());
                final Map<String, Object> params = new HashMap<>(16);
                params.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
                params.put("token", UserSession.getInstance().getToken(getApplicationContext()));
                params.put("payPlatform", payPlatform);
                params.put("orderCode", orderFields.getOrderCode());
                params.put("orderId", orderFields.getOrderId());
                params.put("time", TimeUtil2.currentTime());
                params.put("subject", subject);
                params.put("lang", PrefsUtil.getLanguage(getApplicationContext()));
                params.put("edition", "MAJOR");
                ServiceData serviceData = new ServiceClient().request(getApplicationContext(), ServicePath.UrlTypeEnum.PayOrder, params);
                Message msg = paymentHandler.obtainMessage();
                if (serviceData != null) {
                    if (serviceData.getStatus() == 1) {
                        if (serviceData.getFields() != null) {
                            msg.what = 1;
                            msg.obj = serviceData.getFields();
                        } else {
                            msg.what = 258;
                        }
                    } else {
                        msg.what = serviceData.getStatus();
                        msg.obj = serviceData.getMsg();
                    }
                } else {
                    msg.what = 257;
                }
                paymentHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Called on the main thread from paymentHandler. For example a sale price of "9.99" gives
     * 9.99, while a null or non-numeric price throws, is caught and gives 0. A Google purchase
     * then starts only when payPlatform is GOOGLE and the goods item has a code.
     */
    private void handleOrderInfo(Fields orderInfo) {
        if (orderInfo != null) {
            try {
                payAmount = Double.valueOf(orderInfo.getSalePrice());
            } catch (Exception e) {
                payAmount = 0;
            }
            currencyName = orderInfo.getCurrencyName();
            trackEnterPayment(payAmount);
        }
        if ("GOOGLE".equalsIgnoreCase(payPlatform)) {
            payAccount = "";
            if (goods != null && !TextUtils.isEmpty(goods.getGoodsCode())) {
                // The type is decided by the same property check that routed the tap, so
                // subscription goods are bought as "subs".
                googlePayType = isSubscriptionGoods(goods) ? "subs" : "inapp";
                LogUtil2.e(logTag, "google playTpe:" + googlePayType);
                if (googlePayHelper.isInitialized()) {
                    launchGooglePurchase(googlePayType);
                } else {
                    // With a known key the helper is initialized again without a listener and the
                    // purchase is launched right after that call.
                    if (!TextUtils.isEmpty(googlePublicKey)) {
                        googlePayHelper.init(this, googlePublicKey, null);
                        launchGooglePurchase(googlePayType);
                    } else if (UserSession.getInstance().isLoggedIn(getApplicationContext())) {
                        showProgress(true);
                        fetchPayResource(1);
                    }
                }
            }
        }
    }

    /**
     * The helper gets an extra JSON string holding the goods code, the user id and the
     * subscription flag. A result code of 1 together with a signature and purchase JSON sends the
     * purchase for server verification on a worker, and paymentResultHandler receives the outcome.
     * Any other result code logs a failed confirm-payment event and goes to showGooglePayError.
     */
    private void launchGooglePurchase(final String playType) {
        LogUtil2.e(logTag, "google pay type:" + playType);
        tradeId = "";
        GooglePayExtra googlePayExtra = new GooglePayExtra();
        googlePayExtra.setGoodsCode(goods.getGoodsCode());
        googlePayExtra.setUserId(String.valueOf(UserSession.getInstance().getUserId(getApplicationContext())));
        googlePayExtra.setSubscription("subs".equalsIgnoreCase(playType));
        googlePayHelper.purchase(goods.getGoodsCode(), playType, null, new GooglePayHelper.PurchaseCallback() {
            @Override
            public void onPurchaseResult(int resultCode, final String orderDetail, final GooglePurchase googlePurchase, int error_code) {
                LogUtil2.e("----->",resultCode+"   "+orderDetail+"   "+error_code);
                if (resultCode == 1) {
                    if (googlePurchase != null && !TextUtils.isEmpty(googlePurchase.getSignature()) && !TextUtils.isEmpty(googlePurchase.getOriginalJson())) {
                        //提交验证
                        final VerifyData verifyData = new VerifyData();
                        verifyData.setSignature(googlePurchase.getSignature());
                        verifyData.setSignData(googlePurchase.getOriginalJson());
                        verifyData.setPayAccount(payAccount);
                        // Parsed before verification starts so that the confirm-payment event sent
                        // from paymentResultHandler can carry trade_id.
                        parseOrderId(googlePurchase.getOriginalJson());
                        //请求支付中
                        showProgress(true);
                        ThreadUtil.execute(new Runnable() {
                            @Override
                            public void run() {
                                SessionUtil.verifyPurchase(AlienVipActivity.this, verifyData, orderFields, "GOOGLE", paymentResultHandler, "AlienVIP",payAmount,currencyName);
                            }
                        });
                        // Only one-time items are consumed, so subscriptions are left alone.
                        // Consumption starts while verification is still running on the worker
                        // thread.
                        if ("inapp".equalsIgnoreCase(googlePurchase.getItemType())) {
                            googlePayHelper.consume(googlePurchase);
                        }
                    }
                } else {
                    eventParams.clear();
                    eventParams.put("status", 0);
                    eventParams.put("msg", orderDetail != null ? orderDetail : "");
                    trackConfirmPayment(eventParams);
                    showGooglePayError(error_code, orderDetail);
                }
            }
        }, JsonUtils.toJson2(googlePayExtra));
    }

    /**
     * optString gives an empty string when the field is missing. Invalid JSON is only logged,
     * which leaves tradeId empty as cleared at launch.
     */
    private void parseOrderId(String signData) {
        try {
            JSONObject jsonObject = new JSONObject(signData);
            tradeId = jsonObject.optString("orderId");
        } catch (Exception e) {
            LogUtil2.e(logTag, "parse err");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil2.e(logTag, "requestCode:" + requestCode + ",resultCode:" + resultCode + ",data:" + data);
        // Only request code 12289 is handled here. The account is read from the extras before the
        // helper processes the result, and super runs for every code.
        if (requestCode == 12289) {
            readGoogleAccount(data);
            googlePayHelper.handleActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Codes -1002 and -1 show the generic pay error, -1005 cancels the order on the server, and
     * any other code is only logged.
     */
    private void showGooglePayError(int errorCode, String message) {
        LogUtil2.e(logTag, "google pay err:" + message);
        switch (errorCode) {
            case -1002:
            case -1:
                ToastUtil.show(this, getString(R.string.my_vip_google_play_pay_err));
                break;
            case -1005:
                //取消支付，取消服务端订单
                LogUtil2.e(logTag, "用户取消了google");
                // The progress is shown through appMessage directly, and cancelHandler closes it
                // the same way.
                appMessage.showProgress(this, getString(R.string.common_loading));
                ThreadUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        Order orderInfo = new Order();
                        // Every path to launchGooglePurchase passes through submitPayment first,
                        // so orderClient holds the current order's id here.
                        orderInfo.setOrderId(orderClient.getOrderId());
                        SessionUtil.cancelOrder(getApplicationContext(), orderInfo, cancelHandler);
                    }
                });
                break;
        }
    }

    /**
     * payAccount falls back to an empty string when the key is absent, and is left unchanged when
     * there are no extras at all.
     */
    private void readGoogleAccount(Intent data) {
        if (data != null && data.getExtras() != null) {
            payAccount = data.getExtras().getString("com.google.android.finsky.analytics.LoggingContext.KEY_ACCOUNT", "");
        }
    }

    /**
     * Does nothing before bindViews has created appMessage. Exceptions thrown while showing or
     * cancelling are logged and swallowed.
     */
    private void showProgress(boolean value) {
        if (appMessage != null) {
            try {
                if (value) {
                    appMessage.showProgress(AlienVipActivity.this);
                } else {
                    appMessage.cancelProgress();
                }
            } catch (Exception e) {
                LogUtil2.e(logTag, "appMessage Exception:" + e.getMessage());
            }
        }
    }

    /**
     * Adds to the shared map without clearing it. Double.valueOf runs inside the try, so a missing
     * or non-numeric discount price skips the whole event rather than only that key.
     */
    private void trackEnterPayment(double payPrice) {
        try {
            if (goods != null) {
                eventParams.put("pay_price", payPrice);
                eventParams.put("unit_price", Double.valueOf(goods.getDiscountPrice()));
                eventParams.put("category_id", goods.getCategoryId());
                eventParams.put("goods_id", goods.getGoodsId());
                eventParams.put("goods_name", goods.getName());
                eventParams.put("goods_price", Double.valueOf(goods.getDiscountPrice()));
                eventParams.put("pay_platform", payPlatform != null ? payPlatform : "");
            }
            trackEvent("EnterPaymentPage", eventParams);
        } catch (Exception e) {
            LogUtil2.e(logTag, "upload event err");
        }
    }


    /**
     * Writes into the map it is given, which is the shared field. pay_platform is written twice,
     * and the second write from the payPlatform field wins. goods_price and pay_price come from
     * the first SKU's discount price, and any parse error or empty SKU list skips the event.
     */
    private void trackConfirmPayment(HashMap<String, Object> eventParams) {
        try {
            if (goods != null) {
                if (!TextUtils.isEmpty(tradeId)) {
                    eventParams.put("trade_id", tradeId);
                }
                if (!TextUtils.isEmpty(orderCode)) {
                    eventParams.put("order_code", orderCode);
                }
                eventParams.put("pay_platform", "GOOGLE");
                eventParams.put("unit_price", Double.valueOf(goods.getDiscountPrice()));
                eventParams.put("category_id", goods.getCategoryId());
                eventParams.put("goods_id", goods.getGoodsId());
                eventParams.put("goods_name", goods.getName());
                eventParams.put("goods_quantity", 1);
                eventParams.put("discount_price", 0);
                List<Sku> skues = goods.getSkues();
                if (skues != null) {
                    if (skues != null && skues.get(0) != null) {
                        double goodsPrice = Double.valueOf(skues.get(0).getDiscountPrice());
                        eventParams.put("goods_price", goodsPrice);
                        eventParams.put("pay_price", goodsPrice);
                    }
                }
                eventParams.put("pay_platform", payPlatform != null ? payPlatform : "");
                eventParams.put("discount_way", 0);
            }
            trackEvent("ConfirmPayment", eventParams);
        } catch (Exception e) {
            LogUtil2.e(logTag, "upload Event Err");
        }
    }

    /**
     * A goods item counts as a subscription when any client prop id of its first SKU equals the id
     * of a property whose compute value starts with "subscription". For example client ids [7]
     * with property 7 valued "subscription_month" gives true, while matching only a property
     * valued "once" gives false. convertPropIdArr is called before the client ids are read.
     */
    private boolean isSubscriptionGoods(Goods goods) {
        LogUtil2.e(logTag, "google  Goods:" + goods);
        List<Sku> skues = goods.getSkues();
        if (skues != null && skues.size() > 0) {
            Sku sku = skues.get(0);
            if (sku != null) {
                sku.convertPropIdArr();
                List<Long> clientPropIds = sku.getClientPropIdsZ();
                if (clientPropIds != null && clientPropIds.size() > 0) {
                    if (goods.getProperties() != null && goods.getProperties().size() > 0) {
                        for (Long clientPropId : clientPropIds) {
                            for (Property property : goods.getProperties()) {
                                if (clientPropId.longValue() == property.getId()) {
                                    if (property.getComputeValue() != null && property.getComputeValue().startsWith("subscription")) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Unlike the refresh in initPaymentAndReceiver this one reports to vipCheckHandler, so a
     * successful refresh re-renders the VIP layout.
     */
    private void checkSession() {
        new ServiceClient().refreshVipInfo(this, vipCheckHandler);
    }

    @Override
    protected void onDestroy() {
        // Receiver and billing helper are released before super.onDestroy.
        if (userInfoReceiver != null) {
            unregisterReceiver(userInfoReceiver);
        }
        if (googlePayHelper != null) {
            googlePayHelper.dispose();
        }
        super.onDestroy();
    }

    /**
     * Runs on a worker thread. On success the resources are saved; mode 0 returns there without
     * posting. Mode 1 initializes the helper again with the new key and sleeps 2000 ms on the
     * worker, then posts 1. Failures post in both modes: 4098 for missing fields, the server
     * status and message, or 4097 with no response. msg.arg1 carries the mode to
     * payResourceHandler.
     */
    private void fetchPayResource(final int whatToDo) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>(0);
                params.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
                params.put("token", UserSession.getInstance().getToken(getApplicationContext()));
                params.put("edition", "MAJOR");
                ServiceData serviceData = new ServiceClient().request(getApplication(), ServicePath.UrlTypeEnum.PayResource, params);
                Message msg = payResourceHandler.obtainMessage();
                msg.arg1 = whatToDo;
                if (serviceData != null) {
                    if (serviceData.getStatus() == 1) {
                        if (serviceData.getFields() != null) {
                            if (!TextUtils.isEmpty(serviceData.getFields().getGooglePublicKey())) {
                                // An empty key from the server leaves the previous key in place.
                                googlePublicKey = serviceData.getFields().getGooglePublicKey();
                            }
                            LoginUtil.savePayResource(getApplicationContext(), serviceData.getFields());
                            msg.what = 1;
                            if (whatToDo == 0) {
                                return;
                            }
                            googlePayHelper.init(AlienVipActivity.this, googlePublicKey, null);
                            //等待SDK初始化完成
                            try {
                                Thread.sleep(2000);
                            } catch (Exception e) {
                                LogUtil2.e(logTag, "wait error");
                            }
                        } else {
                            msg.what = 4098;
                        }
                    } else {
                        msg.what = serviceData.getStatus();
                        msg.obj = serviceData.getMsg();
                    }
                } else {
                    msg.what = 4097;
                }
                payResourceHandler.sendMessage(msg);
            }
        });
    }

    /**
     * The event is sent only when the goods item has at least one SKU. A non-empty but unparsable
     * discount price stays at BigDecimal 0, and goods_price is the unit price times a quantity of
     * 1. An empty price leaves both price keys out.
     */
    private void trackBuyGoodsDetail() {
        if (goods != null) {
            Map<String, Object> eventParams = new HashMap<String, Object>(6);
            eventParams.put("category_id", goods.getCategoryId());
            eventParams.put("goods_id", goods.getGoodsId());
            eventParams.put("goods_name", goods.getName());
            eventParams.put("goods_quantity", 1);
            List<Sku> skues = goods.getSkues();
            if (skues != null && skues != null && skues.size() > 0) {
                Sku sku = skues.get(0);
                if (!TextUtils.isEmpty(sku.getDiscountPrice())) {
                    BigDecimal unitPrice = new BigDecimal(0);
                    try {
                        unitPrice = new BigDecimal(sku.getDiscountPrice());
                    } catch (Exception e) {
                    }
                    eventParams.put("unit_price", unitPrice);
                    eventParams.put("goods_price", unitPrice.multiply(BigDecimal.valueOf(1)));
                }
                trackEvent("BuyGoodsDetail", eventParams);
            }
        }
    }

    /**
     * status is the raw orderHandler code, so failures report the server status or a local code
     * such as 4097.
     */
    private void trackGenerateOrder(int status, String msg, String orderCode) {
        if (goods != null) {
            Map<String, Object> eventParams = new HashMap<String, Object>(6);
            eventParams.put("status", status);
            eventParams.put("msg", msg);
            eventParams.put("order_code", orderCode);
            eventParams.put("category_id", goods.getCategoryId());
            eventParams.put("goods_id", goods.getGoodsId());
            eventParams.put("goods_name", goods.getName());
            eventParams.put("goods_quantity", 1);
            List<Sku> skues = goods.getSkues();
            if (skues != null && skues.get(0) != null) {
                BigDecimal unitPrice = new BigDecimal(0);
                try {
                    unitPrice = new BigDecimal(skues.get(0).getDiscountPrice());
                } catch (Exception e) {
                }
                eventParams.put("unit_price", unitPrice);
                eventParams.put("goods_price", unitPrice);
            }
            trackEvent("GenerateOrderDetail", eventParams);
        }
    }

    /**
     * A logged-out user logs in first and then sees the restore hint, or a toast with the login
     * error. A logged-in user with account type 1 sees the hint, and any other account type gets
     * the dialog also used for VIP users.
     */
    private void restorePurchases() {
        if (!UserSession.getInstance().isLoggedIn(getApplicationContext())) {
            showProgress(true);
            LoginManager.getInstance().login(getApplicationContext(), new LoginManager.LoginCallback() {
                @Override
                public void onResult(int result, String message) {
                    showProgress(false);
                    if (result == LoginManager.RESULT_SUCCESS){
                        showRestoreHint();
                    } else {
                        LogUtil2.e(logTag, "错误信息："+message);
                        ToastUtil.show(AlienVipActivity.this, message);
                    }
                }
            });
        } else {
            if (UserSession.getInstance().getAccountType(getApplicationContext()) == 1) {
                showRestoreHint();
            } else {
                showDialog(getString(R.string.vip_casual_has_login));
            }
        }
    }

    /**
     * A VIP user gets the same dialog as in restorePurchases. A non-VIP user without a stored
     * bound mail gets the plain-login hint, and one with a mail gets a hint with that mail
     * inserted by String.format.
     */
    private void showRestoreHint(){
        if (UserSession.getInstance().isVip(getApplicationContext())) {
            showDialog(getString(R.string.vip_casual_has_login));
        } else {
            String bindMail = PrefsUtil.getString(getApplicationContext(), "key_sql_bind_mail", "");
            if (TextUtils.isEmpty(bindMail)) {
                //提示普通登录
                showDialog(getString(R.string.vip_no_sub_account));
            } else {
                //订阅账号登录
                showDialog(String.format(getString(R.string.my_vip_pls_login), bindMail));
            }
        }
    }

    /**
     * Skipped once the activity is finishing.
     */
    private void showDialog(String msg) {
        if (!isFinishing()) {
            new CommonDlg(this).setTitleText(msg).show();
        }
    }

    /**
     * Runs on a worker thread and posts to subscriptionHandler: 1 with the subscription list, 4098
     * when status is 1 but no list came back, the server status and message, or 4097 with no
     * response.
     */
    private void queryServerSubscription() {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                //用户账号的所有订阅不限于这次购买流程
                Map<String, Object> params = new HashMap<String, Object>(16);
                params.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
                params.put("token", UserSession.getInstance().getToken(getApplicationContext()));
                ServiceData serviceData = new ServiceClient().request(getApplicationContext(), ServicePath.UrlTypeEnum.QuerySubscription, params);
                Message message = subscriptionHandler.obtainMessage();
                if (serviceData != null) {
                    if (serviceData.getStatus() == 1) {
                        if (serviceData.getFields() != null && serviceData.getFields().getSubscription() != null) {
                            message.what = 1;
                            message.obj = serviceData.getFields().getSubscription();
                        } else {
                            message.what = 4098;
                            message.obj = serviceData.getMsg();
                        }
                    } else {
                        message.what = serviceData.getStatus();
                        message.obj = serviceData.getMsg();
                    }
                } else {
                    message.what = 4097;
                }
                subscriptionHandler.sendMessage(message);
            }
        });
    }

    /**
     * The goods count as subscribed when some stored subscription has the same goods id and prop
     * ids equal, ignoring case, to those of the first SKU. If so a toast is shown and the progress
     * hidden; otherwise an order is placed. The subscriptions list still holds entries from
     * earlier queries, because subscriptionHandler adds to it without clearing.
     */
    private void checkAlreadySubscribed() {
        List<Sku> skues = goods.getSkues();
        boolean isSubscribed = false;
        Sku sku = null;
        if (skues.size() > 0) {
            sku = skues.get(0);
        }
        if (subscriptions.size() > 0 && sku != null) {
            for (Subscription subscription : subscriptions) {
                if (subscription.getGoodsId() == goods.getGoodsId() && sku.getPropIds().equalsIgnoreCase(subscription.getGoodsPropIds())) {
                    isSubscribed = true;
                    break;
                }
            }
        }
        if (!isSubscribed) {
            //走常规订单流程
            placeOrderAsync();
        } else {
            showProgress(false);
            ToastUtil.show(this, R.string.vip_has_sub);
        }
    }

    /**
     * Adds the rating dialog with commitAllowingStateLoss, which is allowed after state has been
     * saved. A rating is handled 100 ms later through a Handler created inside the callback. Four
     * or more stars open the store page and log ReviewPopup, and fewer stars open the feedback
     * dialog. Either way the level and the current time are stored.
     */
    private void showPraiseDialog() {
        if (!isFinishing()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            final PraiseMetroFrag praiseFrag = PraiseMetroFrag.newInstance();
            praiseFrag.setPraiseCallback(new PraiseMetroFrag.PraiseCallback() {
                @Override
                public void onPraise(final int level) {
                    Handler handler = new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            switch (msg.what) {
                                case 1:
                                    if (!isFinishing()) {
                                        praiseFrag.dismiss();
                                        if (level >= 4) {
                                            try {
                                                Intent goToGooglePlay = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=cc.caltevo.major"));
                                                startActivity(goToGooglePlay);
                                            } catch (Exception e) {
                                                LogUtil2.e(logTag, "google play err");
                                            }
                                            Map<String, Object> eventParams = new HashMap<>();
                                            eventParams.put("stars", level);
                                            eventParams.put("feedback", false);
                                            AnalyticsUtil.track(getApplicationContext(), "ReviewPopup", eventParams);
                                        } else{
                                            showFeedbackDialog(level);
                                        }
                                        // Stored after either branch, so a rating that only opens
                                        // the feedback dialog is recorded too.
                                        PrefsUtil.putInt(getApplicationContext(), "last_praise_level", level);
                                        PrefsUtil.putLong(getApplicationContext(), "last_praise_time", System.currentTimeMillis());
                                    }
                                    break;
                            }
                            return true;
                        }
                    });
                    handler.sendEmptyMessageDelayed(1, 100l);
                }
            });
            try {
                transaction.add(praiseFrag, "praiseFrag");
                transaction.commitAllowingStateLoss();
            } catch (Exception e) {
                LogUtil2.e(logTag, "fragment show err");
            }
        }
    }

    /**
     * The feedback dialog receives the star level and is added with no callback.
     */
    private void showFeedbackDialog(int level) {
        if (!isFinishing()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            final FeedbackFrag feedbackFrag = FeedbackFrag.newInstance(level);
            feedbackFrag.setCallback(null);
            try {
                transaction.add(feedbackFrag, "feedbackFrag");
                transaction.commitAllowingStateLoss();
            } catch (Exception e) {
                LogUtil2.e(logTag, "feedback fragment show err");
            }
        }
    }

    // 请求读取手机状态和写入存储权限
    private void requestPhonePermissions() {
        int retPer = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int retPer1 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (retPer != PackageManager.PERMISSION_GRANTED || retPer1 != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Only this activity's request code is handled. An empty result array or any single denial
     * shows the rejected toast once, and full approval does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length == 0) {
                    showToast(this, getString(R.string.permission_rejected));
                    return;
                }
                for (int index : grantResults) {
                    if (index == PackageManager.PERMISSION_DENIED) {
                        showToast(this, getString(R.string.permission_rejected));
                        return;
                    }
                }
                break;
            default:
        }
    }

    /**
     * 广播接收用户信息
     */
    private class UserInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("cc.speedin.international.global.receiver_refresh_user_info".equalsIgnoreCase(intent.getAction())) {
                refreshVipStatus();
            }
        }
    }

    /**
     * Only mode 1 hides the progress, since mode 0 never showed any. On success only mode 1
     * reaches this handler, because mode 0 returns early, but error codes arrive in both modes and
     * show their toasts either way.
     */
    private Handler payResourceHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.arg1 == 1) {
                showProgress(false);
            }
            switch (msg.what) {
                case 1:
                    if (msg.arg1 == 1) {
                        // The key field was written on the worker thread before this message was
                        // sent; a still-empty key shows the server error instead of buying.
                        if (TextUtils.isEmpty(googlePublicKey)) {
                            ToastUtil.show(AlienVipActivity.this, getString(R.string.common_bad_server));
                        } else {
                            launchGooglePurchase(googlePayType);
                        }
                    }
                    break;
                case 4097:
                    ToastUtil.show(AlienVipActivity.this, getString(R.string.common_bad_net));
                    break;
                case 4098:
                    ToastUtil.show(AlienVipActivity.this, getString(R.string.common_bad_server));
                    break;
                case -5:
                    ReLoginActivity.launch(AlienVipActivity.this);
                    break;
                default:
                    PrefsUtil.showMessage(AlienVipActivity.this, (String) msg.obj);
                    break;
            }
            return true;
        }
    });

    /**
     * On 1 the new subscriptions are added and the check runs with the progress still shown, since
     * the check either places an order or hides it. On 0 an order is placed directly. Every other
     * code hides the progress and shows a message.
     */
    private Handler subscriptionHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    List<Subscription> array = (List<Subscription>) msg.obj;
                    if (array.size() > 0) {
                        subscriptions.addAll(array);
                    }
                    checkAlreadySubscribed();
                    break;
                case 0:
                    //常规
                    placeOrderAsync();
                    break;
                case 4097:
                    showProgress(false);
                    ToastUtil.show(AlienVipActivity.this, getString(R.string.common_bad_net));
                    break;
                default:
                    showProgress(false);
                    PrefsUtil.showMessage(AlienVipActivity.this, (String) msg.obj);
                    break;
            }
            return true;
        }
    });

    /**
     * Grows across queries during the activity's life, because each successful server query adds
     * its entries.
     */
    private List<Subscription> subscriptions;

    /**
     * Hides the progress, then on 1 stores the order code and submits payment on the GOOGLE
     * platform. -5 opens re-login, 4097 shows the network error, 8193 shows nothing, and other
     * codes show the server message. Every code then logs GenerateOrder and GenerateOrderDetail.
     */
    private Handler orderHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            showProgress(false);
            // This local shadows the field and feeds only trackGenerateOrder below; it stays empty
            // unless the order succeeded with a code.
            String orderCode = "";
            switch (msg.what) {
                case 1:
                    Fields orderInfo = (Fields) msg.obj;
                    LogUtil2.e(logTag, "订单信息：" + msg.obj);
                    if (orderInfo != null) {
                        AlienVipActivity.this.orderCode = orderInfo.getOrderCode();
                    }
                    if (useGooglePay) {
                        payPlatform = "GOOGLE";
                        LogUtil2.e(logTag, "orderInfo:" + orderInfo);
                        submitPayment("GOOGLE", orderInfo);
                    } else {
                        if(goods == null) {
                            return true;
                        }
                    }
                    break;
                case -5:
                    ReLoginActivity.launch(AlienVipActivity.this);
                    break;
                case 4097:
                    ToastUtil.show(AlienVipActivity.this, getString(R.string.common_bad_net));
                    break;
                case 8193:
                    break;
                default:
                    PrefsUtil.showMessage(AlienVipActivity.this, (String) msg.obj);
                    break;
            }
            Map<String, Object> eventParams = new HashMap<String, Object>(16);
            if (msg.what == 1) {
                eventParams.put("status", 1);
                eventParams.put("msg", "");
                Fields orderInfo = (Fields) msg.obj;
                if (orderInfo != null && orderInfo.getOrderCode() != null) {
                    orderCode = orderInfo.getOrderCode();
                    eventParams.put("order_code", orderInfo.getOrderCode());
                }
            } else {
                eventParams.put("status", 0);
                eventParams.put("msg", String.valueOf(msg.obj));
            }
            try {
                if (goods != null) {
                    double goodsPrice = 0d;
                    List<Sku> skues = goods.getSkues();
                    // Uses the first SKU's discount price; a missing or unparsable price leaves 0
                    // for both goods_price and pay_price.
                    if (skues != null && skues.get(0) != null) {
                        //多个规格,取第一个
                        try {
                            goodsPrice = Double.valueOf(skues.get(0).getDiscountPrice());
                        } catch (Exception e) {
                        }
                    }
                    eventParams.put("discount_price", 0);
                    eventParams.put("discount_way", 0);
                    eventParams.put("goods_quantity", 1);
                    eventParams.put("goods_price", goodsPrice);
                    eventParams.put("pay_price", goodsPrice);
                }
                trackEvent("GenerateOrder", eventParams);
            } catch (Exception e) {
                LogUtil2.e(logTag, "pre data err");
            }
            // On failure msg.obj is cast to String, which is null for codes where the worker set
            // no message, such as 4097.
            trackGenerateOrder(msg.what, msg.what == 1 ? "" : (String) msg.obj, orderCode);
            return true;
        }
    });

    /**
     * Success hands the order fields to handleOrderInfo, which starts the Google purchase. Each
     * failure clears the shared map, logs a confirm-payment event with status 0 and shows a
     * code-specific message.
     */
    private Handler paymentHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            showProgress(false);
            switch (msg.what) {
                case 1:
                    Fields response = (Fields) msg.obj;
                    handleOrderInfo(response);
                    break;
                case -5:
                    eventParams.clear();
                    eventParams.put("status", 0);
                    eventParams.put("msg", msg.obj != null ? String.valueOf(msg.obj) : "");
                    trackConfirmPayment(eventParams);
                    ReLoginActivity.launch(AlienVipActivity.this);
                    break;
                case 257:
                    eventParams.clear();
                    eventParams.put("status", 0);
                    eventParams.put("msg", getString(R.string.common_bad_net));
                    trackConfirmPayment(eventParams);
                    ToastUtil.show(AlienVipActivity.this, getString(R.string.common_bad_net));
                    break;
                case 258:
                    eventParams.clear();
                    eventParams.put("status", 0);
                    eventParams.put("msg", getString(R.string.common_bad_server));
                    trackConfirmPayment(eventParams);
                    ToastUtil.show(AlienVipActivity.this, getString(R.string.common_bad_server));
                    break;
                default:
                    eventParams.clear();
                    eventParams.put("status", 0);
                    eventParams.put("msg", msg.obj != null ? String.valueOf(msg.obj) : "");
                    trackConfirmPayment(eventParams);
                    PrefsUtil.showMessage(AlienVipActivity.this, (String) msg.obj);
                    break;
            }
            return true;
        }
    });

    /**
     * Closes the progress opened by the cancel branch of showGooglePayError. A successful cancel
     * shows nothing, and failures use the application context for their messages.
     */
    private Handler cancelHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            appMessage.cancelProgress();
            switch (msg.what) {
                case 1:
                    break;
                case 4097:
                    ToastUtil.show(getApplicationContext(), getString(R.string.common_bad_net));
                    break;
                default:
                    PrefsUtil.showMessage(getApplicationContext(), (String) msg.obj);
                    break;
            }
            return true;
        }
    });

    /**
     * Receives the verifyPurchase result. Success may show the rating dialog. Every code then
     * refreshes VIP info through checkSession and logs ConfirmPayment with status 1 or 0.
     */
    private Handler paymentResultHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            showProgress(false);
            switch (msg.what) {
                case 1:
                    // 此时支付完成,弹出评价
                    if (PrefsUtil.shouldShowPraise(getApplicationContext())) {
                        showPraiseDialog();
                    }
                    break;
                case -5:
                    ReLoginActivity.launch(AlienVipActivity.this);
                    break;
                case 257:
                    ToastUtil.show(AlienVipActivity.this, getString(R.string.common_bad_net));
                    break;
                default:
                    PrefsUtil.showMessage(AlienVipActivity.this, (String) msg.obj);
                    break;
            }
            //refresh vip status
            checkSession();
            eventParams.clear();
            if (msg.what == 1) {
                eventParams.put("status", 1);
                eventParams.put("msg", "");
            } else {
                eventParams.put("status", 0);
                eventParams.put("msg", String.valueOf(msg.obj));
            }
            trackConfirmPayment(eventParams);
            return true;
        }
    });

    private Handler goodsLoadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            LogUtil2.e("DevLog", "----------7--------------" + msg.what);
            showProgress(false);
            // Messages arriving after the activity starts finishing are ignored, apart from hiding
            // the progress.
            if (!isFinishing()) {
                switch (msg.what) {
                    // Here goods came from requestGoods. The fresh lists replace the fields, and
                    // the adapters are only updated once case 2 or MSG_SKU_DETAILS_DONE arrives.
                    case 1:
                        subscriptionGoods = goodsLoader.getSubscriptionGoods();
                        purchaseGoods = goodsLoader.getOneTimeGoods();
                        // The progress stays up while the SKU queries for the fresh lists run.
                        showProgress(true);
                        googlePayHelper.querySkuDetails(purchaseGoods, null, goodsLoadHandler);
                        googlePayHelper.querySkuDetails(null, subscriptionGoods, goodsLoadHandler);
                        break;
                    case GooglePayHelper.MSG_SKU_DETAILS_DONE:
                    case 2: //refresh list data
                        if (subscriptionGoods != null && subscriptionGoods.size() > 0){
                            subscriptionRecycler.setVisibility(View.VISIBLE);
                            findViewById(R.id.id_subscription_lab).setVisibility(View.VISIBLE);
                            subscriptionAdapter.setGoods(subscriptionGoods);
                            subscriptionAdapter.notifyDataSetChanged();
                        } else {
                            subscriptionRecycler.setVisibility(View.GONE);
                            findViewById(R.id.id_subscription_lab).setVisibility(View.GONE);
                        }

                        if (purchaseGoods != null && purchaseGoods.size() > 0){
                            purchaseRecycler.setVisibility(View.VISIBLE);
                            findViewById(R.id.id_purchase_lab).setVisibility(View.VISIBLE);
                            purchaseAdapter.setGoods(purchaseGoods);
                            purchaseAdapter.notifyDataSetChanged();
                        } else {
                            purchaseRecycler.setVisibility(View.GONE);
                            findViewById(R.id.id_purchase_lab).setVisibility(View.GONE);
                        }
                        return true;
                    case 4097:
                        ToastUtil.show(AlienVipActivity.this, getString(R.string.common_bad_net));
                        break;
                    case 4098:
                        ToastUtil.show(AlienVipActivity.this, getString(R.string.common_bad_server));
                        break;
                    // These two codes show nothing themselves but still fall through to the local
                    // reload below.
                    case 8193:
                    case 12289:
                        break;
                    default:
                        PrefsUtil.showMessage(AlienVipActivity.this, (String) msg.obj);
                        break;
                }
                // Cases 2 and MSG_SKU_DETAILS_DONE have already returned, so this block runs only for error
                // codes. It falls back to the locally stored goods and queries SKU details again,
                // and those results come back to this same handler.
                if (msg.what != 1) {
                    goodsLoader.loadLocalGoods();
                    subscriptionGoods = goodsLoader.getSubscriptionGoods();
                    purchaseGoods = goodsLoader.getOneTimeGoods();
                    showProgress(true);
                    googlePayHelper.querySkuDetails(purchaseGoods, null, goodsLoadHandler);
                    googlePayHelper.querySkuDetails(null, subscriptionGoods, goodsLoadHandler);
                }
            }
            return true;
        }
    });

    /**
     * Only code 1 re-renders the status and -5 opens re-login; other codes only hide the progress.
     */
    private Handler vipCheckHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            showProgress(false);
            if (msg.what == 1) {
                refreshVipStatus();
            } else {
                if (msg.what == -5) {
                    ReLoginActivity.launch(AlienVipActivity.this);
                }
            }
            return true;
        }
    });

}
