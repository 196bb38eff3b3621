/*
 * Shows a dialog that sells a monthly and a yearly VIP plan through Google Play billing, from
 * price display to purchase verification. onCreate binds GooglePayHelper, and its init callback
 * loads goods from VipGoodsManager, fetching them first if the cache is empty, then queries Play
 * prices into goodsHandler, which fills the price views. A buy click logs in if needed, and
 * subscription goods are first checked on Play and then on the server for an existing
 * subscription. An order is then placed (orderHandler), payment details are requested
 * (paymentHandler), the Play purchase is launched, and the signed purchase is verified
 * (verifyHandler). Network calls run on ThreadUtil workers and post Messages to these Handlers,
 * which share the purchase state held in fields such as goods, orderCode, tradeId, salePrice and
 * eventParams.
 */
package cc.caltevo.major.alienUI.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cc.caltevo.major.R;
import cc.caltevo.major.alienUI.AlienVipActivity;
import cc.caltevo.major.alienUI.login.LoginManager;
import cc.caltevo.major.alienUI.user.ReLoginActivity;
import cc.caltevo.major.callback.GooglePlayInitListener;
import cc.caltevo.major.common.ServiceClient;
import cc.caltevo.major.common.util.AnalyticsUtil;
import cc.caltevo.major.common.util.DiscountWayMapper;
import cc.caltevo.major.common.util.JsonUtils;
import cc.caltevo.major.common.util.LogUtil2;
import cc.caltevo.major.common.util.LoginUtil;
import cc.caltevo.major.common.util.PrefsUtil;
import cc.caltevo.major.common.util.PriceFormatter;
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
import cc.caltevo.major.entity.OrderClient;
import cc.caltevo.major.entity.OrderFields;
import cc.caltevo.major.entity.Property;
import cc.caltevo.major.entity.RepMsg;
import cc.caltevo.major.entity.ServiceData;
import cc.caltevo.major.entity.Sku;
import cc.caltevo.major.entity.Subscription;
import cc.caltevo.major.entity.VerifyData;
import cc.caltevo.major.view.AppMessage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DialogBuyVIPActivity extends Activity implements View.OnClickListener {
    private String logTag ="DialogBuyVIPActivity";
    /**
     * Subscription goods from goodsStore; null until the Google Play init callback has run.
     */
    private List<Goods> goodsList;
    /**
     * Created only inside the Google Play init callback, so goodsHandler and price loading depend
     * on that callback having fired.
     */
    private VipGoodsManager goodsStore;

    /**
     * Picked by name in updatePriceViews; both stay null until prices are shown, and a buy click
     * with null goods closes the dialog in startPurchase.
     */
    private Goods monthGoods =null;
    private Goods yearGoods =null;
    private GooglePayHelper googlePayHelper;
    /**
     * Starts as the key decoded from prefs in onCreate; loadPayResource replaces it when the
     * server returns a non-empty key, and payResourceHandler refuses to pay while it is empty.
     */
    private String googlePublicKey;
    /**
     * These two constants serve as the first list index, as discountType values, and as the
     * loadPayResource mode (0 refreshes in the background, 1 fetches and then pays).
     */
    private final int indexZero =0;
    private final int indexOne =1;
    /**
     * Starts true and gates the order and payment steps in startPurchase and orderHandler.
     */
    private boolean googleSupported =true;
    /**
     * The item currently being bought, set by startPurchase and read by every later order, payment
     * and analytics step.
     */
    private Goods goods;
    /**
     * -1 means no discount; createOrderAsync sets 0, and reports map 0 to firstDiscount and 1 to
     * secondDiscount.
     */
    private int discountType =-1;
    /**
     * Both discounts are reset to 0 at the start of each purchase.
     */
    private double firstDiscount;
    private double secondDiscount;
    /**
     * Appended by subscriptionHandler and scanned by checkExistingSubscription for a matching
     * goods and SKU.
     */
    private List<Subscription> subscriptions = new ArrayList<>();
    /**
     * Cleared when an order is placed, set from a successful order, and added to ConfirmPayment
     * events when non-empty.
     */
    private String orderCode ="";
    /**
     * salePrice and currencyName come from the payment response and are passed to purchase
     * verification.
     */
    private double salePrice;
    private String currencyName ="";
    /**
     * Set to "GOOGLE" after a successful order; onOrderGenerated only starts Play billing when it
     * holds that value.
     */
    private String payPlatform ="";
    /**
     * Play order id parsed from the purchase JSON; cleared at the start of each Play purchase.
     */
    private String tradeId;
    /**
     * "subs" or "inapp"; kept in a field so payResourceHandler can resume the purchase after
     * fetching the key.
     */
    private String payType;
    private String payAccount ="";
    /**
     * Built in submitPayment from the order response; orderFields is later handed to purchase
     * verification.
     */
    private OrderClient orderClient;
    private OrderFields orderFields;
    private AppMessage appMessage; //异步操作显示菊花
    /**
     * One map shared by EnterPaymentPage and ConfirmPayment events; ConfirmPayment callers clear
     * it before filling status and msg.
     */
    private HashMap<String, Object> eventParams =new HashMap<> ();

    /**
     * Handles both the goods request and the price query. Case 1 (goods fetched) queries prices
     * with this same handler. Results 2 and MSG_SKU_DETAILS_DONE update the price views and stop. Every other
     * result falls through to reloading the local goods and querying prices again.
     */
    private Handler goodsHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // The spinner is hidden first on every message; each branch that queries again shows
            // it once more.
            showProgress(false);
            // Once the activity is finishing, no views are touched and nothing is queried again.
            if(!isFinishing()){
                switch (message.what){
                    case 1: //请求网络商品列表成功
                        // Reads the list that the goods request stored, then asks Play for its
                        // prices with this same handler; what==1 skips the reload below.
                        goodsList = goodsStore.getSubscriptionGoods();
                        showProgress(true);
                        googlePayHelper.querySkuDetails(null,goodsList,goodsHandler);
                        break;
                    case 2:
                        updatePriceViews();
                        return true;
                    // The network and server error toasts are followed by the reload below, which
                    // retries from the local goods.
                    case 4097:
                        ToastUtil.show(getApplicationContext(),getString(R.string.common_bad_net));
                        break;
                    case 4098:
                        ToastUtil.show(getApplicationContext(),getString(R.string.common_bad_server));
                        break;
                    // These two codes show nothing but still fall through to the reload.
                    case 8193:
                    case 12289:
                        break;
                    case GooglePayHelper.MSG_SKU_DETAILS_DONE:
                        updatePriceViews();
                        return true;
                    default:
                        // The cast assumes message.obj is a String; a non-String obj throws
                        // ClassCastException here.
                        PrefsUtil.showMessage(getApplicationContext(),(String)message.obj);
                        break;
                }
                // reload the goods and query their prices again
                if(message.what != 1){
                    goodsStore.loadLocalGoods();
                    goodsList = goodsStore.getSubscriptionGoods();
                    showProgress(true);
                    googlePayHelper.querySkuDetails(null,goodsList,goodsHandler);
                }
            }
            return true;

        }
    });
    /**
     * Receives the server subscription query. Status 0 goes straight to ordering, 1 merges the
     * list and checks for a match, and 4097 or any other status toasts and closes the dialog.
     */
    private Handler subscriptionHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    createOrderAsync();
                    break;
                case 1:
                    // The worker posts what==1 only with a non-null subscription list, so the cast
                    // and size() act on a real list.
                    List<Subscription> temp = (List<Subscription>) message.obj;
                    if (temp.size() > 0) {
                        subscriptions.addAll(temp);
                    }

                    // Either starts the order or, on a match, toasts and finishes; the spinner
                    // stays up on the ordering path.
                    checkExistingSubscription();

                    break;
                case 4097:
                    showProgress(false);
                    ToastUtil.show(getApplicationContext(), getString(R.string.common_bad_net));
                    finish();
                    break;
                default:
                    showProgress(false);
                    PrefsUtil.showMessage(getApplicationContext(), (String) message.obj);
                    finish();
                    break;
            }
            return true;
        }
    });
    /**
     * Handles the result of placeOrder: 1 carries the order Fields, and other values are a server
     * status, the root category state, 258 or 4097. Analytics are sent after every outcome.
     */
    private Handler orderHandler =new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            showProgress(false);
            switch (message.what){
                case 1: //生成订单成功
                    Fields orderInfo =(Fields)message.obj;
                    LogUtil2.e(logTag,"订单信息：" +message.obj);
                    if(orderInfo !=null ){
                        // The order code is kept in the field for later ConfirmPayment events; the
                        // local orderCode declared below is separate.
                        orderCode =orderInfo.getOrderCode();
                    }
                    if(googleSupported){
                        payPlatform ="GOOGLE";
                        LogUtil2.e(logTag,"orderInfo:" +orderInfo);
                        // The next step requests payment details for this order; its result
                        // arrives in paymentHandler.
                        submitPayment("GOOGLE",orderInfo);
                    }
                    break;
                case 4097:
                    ToastUtil.show(getApplicationContext(),getString(R.string.common_bad_net));
                    break;
                case 8193:
                    break;
                case -5:
                    // -5 launches the relogin screen, as in the other handlers.
                    ReLoginActivity.launch(DialogBuyVIPActivity.this);
                    break;
                default:
                    PrefsUtil.showMessage(getApplicationContext(), (String) message.obj);
                    break;
            }
            // A GenerateOrder event is built for every outcome, with status 1 and the order code
            // on success, or status 0 and the message text otherwise.
            Map<String,Object> params =new HashMap<> (16);
            String orderCode ="";
            if (message.what == 1){
                params.put("status",1);
                params.put("msg","");
                Fields fields =(Fields)message.obj;
                if(fields !=null && fields.getOrderCode() !=null){
                    orderCode =fields.getOrderCode();
                    params.put("order_code",fields.getOrderCode());
                }
            } else {
                params.put("status",0);
                // String.valueOf turns a null obj (e.g. 4097) into "null".
                params.put("msg", String.valueOf(message.obj));
            }
            try{
                if(goods !=null){
                    // Example: SKU price "9.99", discountType 0 as set by createOrderAsync,
                    // firstDiscount 0, which gives discount_way 2, discount_price 0 and pay_price
                    // 9.99.
                    double googPrice =0;
                    // An empty SKU list makes get(0) throw; the outer catch logs it and the
                    // GenerateOrder event is skipped.
                    if(goods.getSkues() !=null && goods.getSkues().get(indexZero) !=null){
                        Sku sku =goods.getSkues().get(indexZero);
                        try{
                            googPrice =Double.valueOf(sku.getDiscountPrice());
                        }catch (Exception e){
                            // an unparsable price counts as 0
                        }
                    }
                    int discountWay =0;
                    double realDiscount =0;
                    if(discountType == indexZero){
                        discountWay =2;
                        realDiscount =firstDiscount;
                    } else if(discountType == indexOne){
                        discountWay =1;
                        realDiscount =secondDiscount;
                    }
                    params.put("discount_price",realDiscount);
                    params.put("discount_way",discountWay);
                    params.put("goods_quantity",1);
                    params.put("goods_price",googPrice);
                    params.put("pay_price",googPrice-realDiscount);
                }
                reportEvent("GenerateOrder", params);
            }catch (Exception e){
                LogUtil2.e(logTag,"pre data err");
            }

            // On failure the message obj is cast to String and sent as msg; a 4097 result carries
            // a null obj.
            reportOrderDetail(message.what,
                    message.what == 1 ? "" :(String)message.obj, orderCode);
            return true;
        }
    });
    /**
     * Handles the result of submitPayment: 1 moves on to the Play purchase, and each failure
     * reports a ConfirmPayment event with status 0 and shows a message. 257 and 258 are the
     * no-response and missing-fields codes set by submitPayment.
     */
    private Handler paymentHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            showProgress(false);
            switch (message.what){
                case 1:
                    onOrderGenerated((Fields)message.obj);
                    break;
                case -5:
                    // Cleared before filling because eventParams may still hold keys from the
                    // EnterPaymentPage event.
                    eventParams.clear();
                    eventParams.put("status", 0);
                    eventParams.put("msg",message.obj != null?String.valueOf(message.obj) : "");
                    reportConfirmPayment(eventParams);
                    ReLoginActivity.launch(DialogBuyVIPActivity.this);
                    break;
                case 257:
                    eventParams.clear();
                    eventParams.put("status", 0);
                    eventParams.put("msg",getString(R.string.common_bad_net));
                    reportConfirmPayment(eventParams);
                    ToastUtil.show(getApplicationContext(),getString(R.string.common_bad_net));
                    break;
                case 258:
                    eventParams.clear();
                    eventParams.put("status", 0);
                    eventParams.put("msg",getString(R.string.common_bad_server));
                    reportConfirmPayment(eventParams);
                    ToastUtil.show(getApplicationContext(),getString(R.string.common_bad_server));
                    break;
                default:
                    eventParams.clear();
                    eventParams.put("status", 0);
                    eventParams.put("msg",message.obj != null?String.valueOf(message.obj) : "");
                    reportConfirmPayment(eventParams);
                    PrefsUtil.showMessage(getApplicationContext(),(String)message.obj);
                    break;
            }
            return true;
        }
    });
    /**
     * arg1 tells the two callers apart: indexZero is the background refresh from onCreate, and
     * indexOne is the purchase path from onOrderGenerated. Only indexOne hides the spinner and
     * continues to payment. A successful background refresh posts nothing, so with arg1 0 this
     * handler only sees failures, and their toasts still show.
     */
    private Handler payResourceHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if(message.arg1 == indexOne){
                showProgress(false);
            }
            switch (message.what){
                case 1:
                    if(message.arg1 == indexOne){
                        // A refresh that still yields no key ends the purchase with the
                        // server-error toast.
                        if(TextUtils.isEmpty(googlePublicKey)){
                            ToastUtil.show(getApplicationContext(),getString(R.string.common_bad_server));
                            return true;
                        }
                        // payType was set in onOrderGenerated before the resources were fetched.
                        startGooglePay(payType);
                    }
                    break;
                case 4097:
                    ToastUtil.show(getApplicationContext(),getString(R.string.common_bad_net));
                    break;
                case 4098:
                    ToastUtil.show(getApplicationContext(),getString(R.string.common_bad_server));
                    break;
                case -5:
                    ReLoginActivity.launch(DialogBuyVIPActivity.this);
                    break;
                default:
                    PrefsUtil.showMessage(getApplicationContext(),(String)message.obj);
                    break;
            }

            return true;
        }
    });
    /**
     * Receives the purchase verification result. Success closes the dialog; after any outcome VIP
     * info is refreshed and a ConfirmPayment event with status 1 or 0 is reported.
     */
    private Handler verifyHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            showProgress(false);
            switch (message.what){
                case -5:
                    ReLoginActivity.launch(DialogBuyVIPActivity.this);
                    break;
                case 1:
                    finish();
                    break;
                case 257:
                    ToastUtil.show(getApplicationContext(), getString(R.string.common_bad_net));
                    break;
                default:
                    PrefsUtil.showMessage(getApplicationContext(),(String)message.obj);
                    break;
            }
            // Runs after every verification outcome, including after finish() has been called on
            // success.
            checkLoginState();

            eventParams.clear();
            if(message.what == 1){
                eventParams.put("status", 1);
                eventParams.put("msg","");
            } else {
                eventParams.put("status", 0);
                eventParams.put("msg",String.valueOf(message.obj));
            }
            reportConfirmPayment(eventParams);
            return true;
        }
    });
    /**
     * Gets the VIP refresh result; only -5 is acted on, by opening the relogin screen.
     */
    private Handler loginCheckHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            showProgress(false);
            if(message.what == 1){

            } else if (message.what == -5){
                ReLoginActivity.launch(DialogBuyVIPActivity.this);
            }
            return true;
        }
    });
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_buy_vip);
        appMessage = new AppMessage();
        findViewById(R.id.id_dialog_close).setOnClickListener(this);
        findViewById(R.id.id_buy_year_vip).setOnClickListener(this);
        findViewById(R.id.id_buy_month_vip).setOnClickListener(this);
        findViewById(R.id.id_to_vip_page).setOnClickListener(this);
        // Pay resources are refreshed in the background only for a logged-in user whose stored
        // update time PrefsUtil.isExpired reports as expired.
        if (UserSession.getInstance().isLoggedIn(getApplicationContext())) {
            long lastSyncTime = PrefsUtil.getLong(getApplicationContext(), "key_pay_resource_update", 0L);
            if (PrefsUtil.isExpired(lastSyncTime)) {
                loadPayResource(indexZero);
            }
        }
        // The stored key is decoded from prefs and stays empty if none was saved.
        googlePublicKey = PrefsUtil.decode(PrefsUtil.getString(getApplicationContext(), "key_pay_google_public_key", ""), false);
        googlePayHelper = new GooglePayHelper();
        // Goods loading waits for this callback, which runs whether binding succeeded or not, so
        // prices are attempted either way.
        googlePayHelper.init(this, googlePublicKey, new GooglePlayInitListener(){
            @Override
            public void initCallback(boolean initSuccess) {
                LogUtil2.e("BillingInit" , "绑定Google支付服务是否成功 ->"+initSuccess);

                goodsStore = new VipGoodsManager(getApplicationContext());
                goodsList = goodsStore.getSubscriptionGoods();
                // With an empty cache the goods are fetched first, and goodsHandler case 1 then
                // queries prices; otherwise prices are queried directly.
                if(goodsList == null || goodsList.size() <= 0){
                    showProgress(true);
                    goodsStore.requestVipGoods(goodsHandler); //在OnCreate里面 第一次请求
                }else {
                    showProgress(true);
                    googlePayHelper.querySkuDetails(null,goodsList,goodsHandler);
                }


            }
        });
    }

    /**
     * Needs goods named "1 Month" and "1 Year" (case-insensitive), and a plan found earlier is
     * kept if a later list lacks it. Example: month "4.99" and year "39.99" give 12*4.99 - 39.99 =
     * 19.89 saved, formatted by PriceFormatter. A non-numeric discount price throws
     * NumberFormatException here.
     */
    private void updatePriceViews(){
        if(goodsList !=null && goodsList.size() >0){
            for (Goods goods:goodsList){
                if(goods.getName().equalsIgnoreCase("1 Month")){
                    monthGoods =goods;
                } else if(goods.getName().equalsIgnoreCase("1 Year")){
                    yearGoods =goods;
                }
            }

            if(monthGoods !=null && yearGoods !=null ){
                double mon = Double.valueOf(monthGoods.getDiscountPrice());
                double mons =12*mon;
                double year =Double.valueOf(yearGoods.getDiscountPrice());
                double saveValue = mons - year;
                String priceSymbol =PriceFormatter.formatPrice(saveValue);

                //节省提示金额
                String monthSymbol; //获取月套餐的货币单位（google获取）
                // The symbol is whatever remains of the Play-formatted month price once digits and
                // dots are removed.
                monthSymbol = extractCurrencySymbol(monthGoods.getGooglePlayPrice()) ;

                // With no symbol, the views use the currency code followed by "$" and the raw
                // discount prices, e.g. "Save USD$19.89"; otherwise they use the Play-formatted
                // prices.
                if(monthSymbol == null){
                    String savePrice = "Save " + yearGoods.getPriceCurrencyCode()+"$" + priceSymbol;
                    ((TextView)findViewById(R.id.id_save)).setText(savePrice);
                    ((TextView)findViewById(R.id.id_year_vip_price)).setText("Only " + "$" + yearGoods.getDiscountPrice() + "/year");
                    ((TextView)findViewById(R.id.id_buy_month_vip)).setText(monthGoods.getName() + " " + "$" + monthGoods.getDiscountPrice());
                }else {
                    String savePrice = "Save " + monthSymbol + priceSymbol;
                    ((TextView)findViewById(R.id.id_save)).setText(savePrice);
                    ((TextView)findViewById(R.id.id_year_vip_price)).setText("Only " + yearGoods.getGooglePlayPrice() + "/year");
                    ((TextView)findViewById(R.id.id_buy_month_vip)).setText(monthGoods.getName() + " " + monthGoods.getGooglePlayPrice());
                }

            }
        }
    }



    /**
     * Strips every digit and dot and returns the rest, or null when the input is null, empty or
     * fully numeric. Example: "US$4.99" gives "US$", and "4.99" gives null; commas and spaces are
     * kept.
     */
    public static String extractCurrencySymbol(String moneyDescription) {
        if (moneyDescription != null && moneyDescription.length() > 0) {
            StringBuilder strBuild = new StringBuilder();
            int tempchar;
            for (int i = 0; i < moneyDescription.length(); i++) {
                tempchar = moneyDescription.charAt(i);
                // indexOf(int) looks up the char code, so only the ten digits and '.' are dropped.
                if ("1234567890.".indexOf(tempchar) == -1)
                    strBuild.append(moneyDescription.charAt(i));
            }
            if (strBuild.length() <= 0)
                return null;
            else
                return strBuild.toString();
        } else
            return null;
    }


    /**
     * Any exception from showing or cancelling the spinner is logged and dropped, so it never
     * interrupts the purchase flow.
     */
    private void showProgress(boolean show) {
        if (appMessage != null) {
            try {
                if (show) {
                    appMessage.showProgress(this);
                } else {
                    appMessage.cancelProgress();
                }
            } catch (Exception e) {
                LogUtil2.e(logTag,"appMessage Exception:" +e.getMessage());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_buy_year_vip :
                // monthGoods and yearGoods are null until prices have loaded, and a null goods
                // just closes the dialog.
                buyGoods(yearGoods);
                break;
            case R.id.id_buy_month_vip :
                buyGoods(monthGoods);
                break;
            case R.id.id_dialog_close :
                finish();
                break;
            case R.id.id_to_vip_page: //前往购买会员的界面
                // finish() only schedules the close, so the VIP page still starts.
                finish();
                startActivity(new Intent(getApplicationContext(), AlienVipActivity.class));
                break;
            default:
                break;
        }
    }



    /**
     * A user who is not logged in is logged in first. Success continues with the same goods, and
     * failure closes the dialog and logs the error.
     */
    public void buyGoods(Goods goods) {
        if (!UserSession.getInstance().isLoggedIn(getApplicationContext())) {
            showProgress(true);
            LoginManager.getInstance().login(getApplicationContext(), new LoginManager.LoginCallback() {
                @Override
                public void onResult(int status, String errorDesc) {
                    showProgress(false);
                    if (status == LoginManager.RESULT_SUCCESS) {
                        startPurchase(goods);
                    } else {
                        finish();
                        LogUtil2.e(logTag,"错误信息：" +errorDesc);
                    }
                }
            });
        } else {
           startPurchase(goods);
        }
    }

    /**
     * Resets the per-purchase discount state and reports BuyGoodsDetail. Subscription goods then
     * go through the existing-subscription checks, and other goods go straight to ordering, with
     * the spinner kept up across the async steps.
     */
    private void startPurchase(Goods goods) {
        if (goods != null) {
            this.goods = goods;
            firstDiscount = 0;
            secondDiscount = 0;
            discountType = -1;
            reportBuyGoodsDetail();
            if (googleSupported) {
                showProgress(true);

                if (isSubscriptionGoods(this.goods)) {
                    verifyGoogleSubscription();
                } else {
                    createOrderAsync();
                }
            } else {
                LogUtil2.e(logTag,"not support goods");
            }
        } else {
            finish();
        }
    }

    /**
     * True when any prop id of the first SKU matches a goods property whose computeValue starts
     * with "subscription". Example: SKU prop ids [7] and property 7 with "subscription_month" give
     * true. Also picks "subs" or "inapp" in onOrderGenerated.
     */
    private boolean isSubscriptionGoods(Goods goods) {
        LogUtil2.e(logTag,"google  Goods:" + goods);
        if (goods.getSkues() != null && goods.getSkues().size() > indexZero) {
            Sku sku = goods.getSkues().get(indexZero);
            if (sku != null) {
                // convertPropIdArr is called before getClientPropIdsZ is read.
                sku.convertPropIdArr();
                List<Long> propIds = sku.getClientPropIdsZ();
                if (propIds != null && propIds.size() > 0) {
                    if (goods.getProperties() != null && goods.getProperties().size() > 0) {
                        for (Long pid : propIds) {
                            for (Property property : goods.getProperties()) {
                                if (pid.longValue() == property.getId() && property.getComputeValue() != null && property.getComputeValue().startsWith("subscription")) {
                                    return true;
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
     * Asks Play first: an existing subscription toasts (the text depends on auto-renewal) and
     * closes the dialog, and none found moves on to the server check. A failed query, unsupported
     * subscriptions or an uninitialized helper each show the Play error and finish.
     */
    private void verifyGoogleSubscription() {
        if (googlePayHelper.isInitialized()) {
            if (googlePayHelper.isSubscriptionSupported()) {
                googlePayHelper.querySubscription(goods.getGoodsCode(), new GooglePayHelper.PurchaseQueryCallback() {
                    @Override
                    public void onQueryResult(int mark, boolean orderExist, boolean autoRenewing) {
                        if(mark ==1 ){
                            if (orderExist) {
                                LogUtil2.e(logTag,"已经订阅过订单");
                                ToastUtil.showLong(getApplicationContext(), autoRenewing?R.string.vip_has_sub:R.string.vip_sub_no_auto);
                                showProgress(false);
                                finish();
                            } else {
                                LogUtil2.e(logTag," This Google play account doesn't have sub,query Alien server");
                                querySubscriptionFromServer();
                            }
                        } else {
                            showProgress(false);
                            LogUtil2.e(logTag,"查询订单失败");
                            ToastUtil.showLong(getApplicationContext(), R.string.my_vip_google_play_pay_err);
                            finish();
                        }

                    }
                });
            } else {
                showProgress(false);
                ToastUtil.showLong(getApplicationContext(), R.string.my_vip_google_play_pay_err);
                finish();
            }
        } else {
            LogUtil2.e(logTag,"初始化SDK失败");
            showProgress(false);
            ToastUtil.showLong(getApplicationContext(), R.string.my_vip_google_play_pay_err);
            finish();
        }



    }

    /**
     * Runs on a worker and posts to subscriptionHandler: 1 with the list, 4098 when fields or list
     * are missing, the server status otherwise, or 4097 with no response. A server status of 0
     * makes the handler order directly.
     */
    private void querySubscriptionFromServer() {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> request = new HashMap<>(16);
                request.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
                request.put("token", UserSession.getInstance().getToken(getApplicationContext()));
                ServiceClient client = new ServiceClient();
                ServiceData serviceData = client.request(
                        getApplicationContext(),
                        ServicePath.UrlTypeEnum.QuerySubscription, request);

                Message msg = subscriptionHandler.obtainMessage();
                if (serviceData != null) {
                    if (serviceData.getStatus() == 1) {
                        if (serviceData.getFields() != null && serviceData.getFields().getSubscription() != null) {
                            msg.what = 1;
                            msg.obj = serviceData.getFields().getSubscription();
                        } else {
                            msg.what = 4098;
                            msg.obj = serviceData.getMsg();
                        }
                    } else {
                        msg.what = serviceData.getStatus();
                        msg.obj = serviceData.getMsg();
                    }
                } else {
                    msg.what = 4097;
                }

                subscriptionHandler.sendMessage(msg);
            }
        });
    }

    /**
     * A subscription counts as placed when its goods id equals this goods' id and its prop ids
     * equal the first SKU's prop ids, ignoring case. Example: goods 12 with "3,7" against
     * subscription goods 12 with "3,7" gives a toast and the dialog closes.
     */
    private void checkExistingSubscription() {
        boolean hasPlaced = false;
        Sku sku = null;
        List<Sku> skues = goods.getSkues();
        if (skues.size() > indexZero) {
            sku = skues.get(indexZero);
        }
        if (subscriptions.size() > 0 && sku != null) {
            for (Subscription subscription : subscriptions) {
                if (subscription.getGoodsId() == goods.getGoodsId() && sku.getPropIds().equalsIgnoreCase(subscription.getGoodsPropIds())) {
                    hasPlaced = true;
                    break;
                }
            }
        }

        if (!hasPlaced) {
            createOrderAsync();
        } else {
            showProgress(false);
            ToastUtil.show(this, R.string.vip_has_sub);
            finish();
        }
    }

    /**
     * discountType is set to 0 on the worker just before placing the order, so the order and
     * payment reports use firstDiscount.
     */
    private void createOrderAsync() {
        showProgress(true);
        ThreadUtil.execute(new Runnable(){
            @Override
            public void run() {
                discountType = indexZero;
                placeOrder(goods);
            }
        });
    }

    /**
     * 商品下单
     */
    private void placeOrder(Goods goods) {
        // Runs on a worker. The root category for "AlienVIP" is looked up first, and a state other
        // than 1 is posted as-is with its text. Otherwise a one-item order (count 1, first SKU
        // prop ids, 0 points) is placed, and the result is posted as 1 with Fields, 258 without
        // fields, the server status, or 4097.
        orderCode ="";
        Message msg = orderHandler.obtainMessage();
        ServiceClient client =new ServiceClient();
        RepMsg rootCategory = client.queryRootCategory(getApplicationContext(), "AlienVIP");
        LogUtil2.e(logTag,"rootCategory:" +rootCategory);
        if(rootCategory.getState() == 1){
            long rootCategoryId = rootCategory.getLongA();
            GoodsForReq goodsReq =new GoodsForReq();
            goodsReq.setGoodsId(goods.getGoodsId());
            goodsReq.setCount(1);
            goodsReq.setCategoryId(goods.getCategoryId());
            if(goods.getSkues() != null && goods.getSkues().size() >0){
                goodsReq.setPropIds(goods.getSkues().get(indexZero).getPropIds());
            }
            List<GoodsForReq> list = new ArrayList<>();
            list.add(goodsReq);

            Map<String,Object> request =new HashMap<> (16);
            request.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
            request.put("token",UserSession.getInstance().getToken(getApplicationContext()));
            request.put("avaiablePoint" ,0);
            request.put("rootCategoryId",rootCategoryId);
            request.put("remark","");
            request.put("goods",list);
            ServiceClient client2 = new ServiceClient();
            ServiceData orderData =client2.request(
                    getApplicationContext(), ServicePath.UrlTypeEnum.PlaceOrder, request);

            if(orderData != null){
                if(orderData.getStatus() == 1){
                    if(orderData.getFields() != null){
                        msg.obj =orderData.getFields();
                        msg.what = 1;
                    } else {
                        msg.what = 258;
                    }
                }else {
                    msg.what =orderData.getStatus();
                    msg.obj = orderData.getMsg();
                }
            }else {
                msg.what = 4097;
            }

           orderHandler.sendMessage(msg);
        }else {
            msg.what =rootCategory.getState();
            msg.obj =rootCategory.getStrA();
            orderHandler.sendMessage(msg);
        }

    }

    /**
     * Sends GenerateOrderDetail; unit and goods price are equal because the quantity is always 1,
     * and an unparsable price becomes 0.
     */
    private void reportOrderDetail(int status, String msg, String orderCode) {
        if (goods != null) {
            Map<String, Object> params = new HashMap<>(6);
            params.put("status", status);
            params.put("msg", msg);
            params.put("order_code", orderCode);
            params.put("category_id", goods.getCategoryId());
            params.put("goods_id", goods.getGoodsId());
            params.put("goods_name", goods.getName());
            params.put("goods_quantity", 1);


            if (goods.getSkues() != null && goods.getSkues().get(indexZero) != null) {
                BigDecimal googlePrice;
                try {
                    googlePrice = new BigDecimal(goods.getSkues().get(indexZero).getDiscountPrice());
                } catch (Exception e) {
                    googlePrice = new BigDecimal(0);
                }
                params.put("unit_price", googlePrice);
                params.put("goods_price", googlePrice);
            }

            reportEvent("GenerateOrderDetail", params);
        }
    }

    /**
     * Runs on a worker and builds the order client and fields kept for verification. The subject
     * falls back to "Vip" when the goods name is empty. The result is posted to paymentHandler as
     * 1 with Fields, 258 without fields, the server status, or 257 with no response.
     */
    private void submitPayment(final String type,final Fields orderInfo) {
        showProgress(true);
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                String subject ="Vip";
                if(goods !=null && !TextUtils.isEmpty(goods.getName())){
                    subject =goods.getName();
                }

                orderClient =new OrderClient();
                orderClient.setOrderId(orderInfo.getOrderId());
                orderClient.setOrderCode(orderInfo.getOrderCode());

                orderFields =new OrderFields();
                orderFields.setOrderId(orderInfo.getOrderId());
                orderFields.setOrderCode(orderInfo.getOrderCode());

                Map<String,Object> paymentParams =new HashMap<> (16);
                paymentParams.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
                paymentParams.put("token",UserSession.getInstance().getToken(getApplicationContext()));
                paymentParams.put("payPlatform",type);
                paymentParams.put("orderCode",orderInfo.getOrderCode());
                paymentParams.put("orderId",orderInfo.getOrderId());
                paymentParams.put("time", TimeUtil2.currentTime());
                paymentParams.put("subject",subject);
                paymentParams.put("lang", PrefsUtil.getLanguage(getApplicationContext()));
                paymentParams.put("edition", "MAJOR");
                ServiceClient client =new ServiceClient();
                ServiceData data =client.request(
                        getApplicationContext(),ServicePath.UrlTypeEnum.PayOrder,paymentParams);
                Message msg =paymentHandler.obtainMessage();
                if(data !=null){
                    if(data.getStatus() == 1){
                        if(data.getFields() != null){
                            msg.what =1;
                            msg.obj =data.getFields();
                        } else {
                            msg.what =258;
                        }
                    } else {
                        msg.what =data.getStatus();
                        msg.obj =data.getMsg();
                    }
                } else {
                    msg.what =257;
                }

                paymentHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Records the sale price (0 if unparsable) and currency for verification and reports
     * EnterPaymentPage, then picks subs or inapp.
     */
    private void onOrderGenerated(Fields orderInfo) {
        if(orderInfo !=null){
            try {
                salePrice =Double.valueOf(orderInfo.getSalePrice());
            }catch (Exception e){
                salePrice =0;
            }
            currencyName =orderInfo.getCurrencyName();
            reportEnterPayment(salePrice);
        }

        // An initialized helper pays at once. A known key re-inits the helper and then pays.
        // Otherwise a logged-in user fetches pay resources with indexOne and payResourceHandler
        // resumes; with none of these, nothing further happens.
        if("GOOGLE".equalsIgnoreCase(payPlatform)){
            payAccount ="";
            if(goods !=null && !TextUtils.isEmpty(goods.getGoodsCode())){
                payType = isSubscriptionGoods(goods)? "subs"
                        : "inapp";
                LogUtil2.e(logTag,"google playTpe:" +payType);
                if(googlePayHelper.isInitialized()){
                    startGooglePay(payType);
                }else if (!TextUtils.isEmpty(googlePublicKey)){
                    googlePayHelper.init(this,googlePublicKey,null);
                    startGooglePay(payType);
                }else if(UserSession.getInstance().isLoggedIn(getApplicationContext())){
                    showProgress(true);
                    loadPayResource(indexOne);
                }
            }
        }
    }

    /**
     * Adds to the shared eventParams without clearing it; a non-numeric goods price throws, and
     * the event is skipped after logging.
     */
    private void reportEnterPayment(double price) {
        try {
            if (goods != null) {
                eventParams.put("pay_price",price);
                eventParams.put("unit_price", Double.valueOf(goods.getDiscountPrice()));
                eventParams.put("category_id", goods.getCategoryId());
                eventParams.put("goods_id", goods.getGoodsId());
                eventParams.put("goods_name", goods.getName());
                eventParams.put("goods_price", Double.valueOf(goods.getDiscountPrice()));
                eventParams.put("pay_platform", payPlatform != null ? payPlatform : "");
            }
            reportEvent("EnterPaymentPage", eventParams);
        } catch (Exception e) {
            LogUtil2.e(logTag,"upload event err");
        }
    }

    /**
     * Callers put status and msg first; trade id and order code are added only when non-empty.
     * pay_platform is written twice, so the payPlatform field decides the final value. Example:
     * discountType 0, firstDiscount 0 and SKU price "9.99" give discount_price 0 and pay_price
     * 9.99. Any exception skips the whole event.
     */
    private void reportConfirmPayment(HashMap<String , Object> params) {
        try {
            if (goods != null) {
                if(!TextUtils.isEmpty(tradeId)){
                    params.put("trade_id",tradeId);
                }
                if(!TextUtils.isEmpty(orderCode)){
                    params.put("order_code",orderCode);
                }


                params.put("pay_platform", "GOOGLE");
                params.put("unit_price", Double.valueOf(goods.getDiscountPrice()));
                params.put("category_id", goods.getCategoryId());
                params.put("goods_id", goods.getGoodsId());
                params.put("goods_name", goods.getName());
                params.put("goods_quantity", 1);
                double realDiscount =0;
                if(discountType == indexZero){
                    realDiscount =firstDiscount;
                } else if(discountType == indexOne){
                    realDiscount =secondDiscount;
                }
                params.put("discount_price",realDiscount);
                if(goods != null && goods.getSkues() !=null && goods.getSkues().get(indexZero) !=null){
                    double price =Double.valueOf(goods.getSkues().get(indexZero).getDiscountPrice());
                    params.put("goods_price", price);
                    params.put("pay_price", price-realDiscount);
                }

                params.put("pay_platform", payPlatform != null ?payPlatform:"");
                params.put("discount_way", DiscountWayMapper.toDiscountWay(discountType));
            }
            reportEvent("ConfirmPayment",params);
        } catch (Exception e) {
            LogUtil2.e(logTag,"upload Event Err");
        }
    }

    /**
     * Runs on a worker and saves the returned resources, keeping the current key when the returned
     * one is empty. With indexZero a success returns without posting. With indexOne the helper is
     * re-initialized, the thread sleeps two seconds, and success is posted. Failures are posted
     * with arg1 in both modes.
     */
    private void loadPayResource(final int arg1) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                Map<String,Object> request =new HashMap<> (0);
                request.put("userId",UserSession.getInstance().getUserId(getApplicationContext()));
                request.put("token",UserSession.getInstance().getToken(getApplicationContext()));
                request.put("edition","MAJOR");
                ServiceClient client =new ServiceClient();
                ServiceData data =client.request(getApplication(), ServicePath.UrlTypeEnum.PayResource,request);

                Message msg = payResourceHandler.obtainMessage();
                msg.arg1=arg1;
                if(data != null){
                    if(data.getStatus() == 1){
                        if(data.getFields() !=null){
                            if( !TextUtils.isEmpty(data.getFields().getGooglePublicKey())){
                                googlePublicKey = data.getFields().getGooglePublicKey();
                            }
                            LoginUtil.savePayResource(getApplicationContext(), data.getFields());
                            msg.what =1;
                            if(arg1 == indexZero){
                                return;
                            }
                            googlePayHelper.init(DialogBuyVIPActivity.this, googlePublicKey, null);
                            try {
                                Thread.sleep(2000);
                            }catch (Exception e){
                                LogUtil2.e(logTag,"wait error");
                            }
                        } else {
                            msg.what =4098;
                        }
                    } else {
                        msg.what =data.getStatus();
                        msg.obj =data.getMsg();
                    }
                } else {
                    msg.what =4097;
                }
                payResourceHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Clears tradeId and passes the goods code, user id and subs flag as JSON extra data to the
     * purchase call.
     */
    private void startGooglePay(final String payType) {
        LogUtil2.e(logTag,"google pay type:" +payType);
        tradeId ="";
        GooglePayExtra extra =new GooglePayExtra();
        extra.setGoodsCode(goods.getGoodsCode());
        extra.setUserId(String.valueOf(UserSession.getInstance().getUserId(getApplicationContext())));
        extra.setSubscription("subs".equalsIgnoreCase(payType));

        googlePayHelper.purchase(goods.getGoodsCode(), payType,null, new GooglePayHelper.PurchaseCallback() {
            @Override
            public void onPurchaseResult(int mark, String msg, GooglePurchase purchase, int responseCode) {
                LogUtil2.e("----->",mark +"   " +msg +"   " +responseCode);
                // A success with a signature and original JSON records the Play order id and
                // verifies on a worker, with the result going to verifyHandler. A success without
                // them does nothing further.
                if(mark == 1){
                    if(purchase != null && !TextUtils.isEmpty(purchase.getSignature())
                            && !TextUtils.isEmpty(purchase.getOriginalJson())){
                        VerifyData data = new VerifyData();
                        data.setSignature(purchase.getSignature());
                        data.setSignData(purchase.getOriginalJson());
                        data.setPayAccount(payAccount);
                        parseOrderId(purchase.getOriginalJson());
                        showProgress(true);
                        ThreadUtil.execute(new Runnable() {
                            @Override
                            public void run() {
                                SessionUtil.verifyPurchase(getApplicationContext(), data
                                        , orderFields, "GOOGLE", verifyHandler
                                        , "AlienVIP",salePrice,currencyName);
                            }
                        });

                        // Consumption starts right after the verification worker is launched,
                        // without waiting for its result; under Play billing an "inapp" item must
                        // be consumed before it can be bought again.
                        if("inapp".equalsIgnoreCase(purchase.getItemType())){
                            googlePayHelper.consume(purchase);
                        }
                    }
                }else {
                    // A failed purchase reports ConfirmPayment with status 0 and the Play message.
                    eventParams.clear();
                    eventParams.put("status", 0);
                    eventParams.put("msg",msg != null ?msg :"");
                    reportConfirmPayment(eventParams);
                    showGooglePayError(responseCode,msg);
                }
            }
        },JsonUtils.toJson2(extra));

    }

    private void showGooglePayError(int responseCode,String msg) {
        LogUtil2.e(logTag,"google pay err:" +msg);
        // Only response code -1002 shows a toast; every other failure is only logged.
        if(responseCode == -1002){
            ToastUtil.show(this,getString(R.string.my_vip_google_play_pay_err));
        }
    }

    /**
     * optString gives "" when the JSON has no orderId; a parse failure is logged, and tradeId
     * keeps the "" set by startGooglePay, so ConfirmPayment omits trade_id.
     */
    private void parseOrderId(String signData) {
        try {
            JSONObject object =new JSONObject(signData);
            tradeId =object.optString("orderId");
        }catch (Exception e){
            LogUtil2.e(logTag,"parse err");
        }
    }

    /**
     * The VIP info refresh reports to loginCheckHandler.
     */
    private void checkLoginState() {
        new ServiceClient().refreshVipInfo(getApplicationContext(), loginCheckHandler);
    }

    /**
     * The event is sent only when the goods has at least one SKU, and prices are added only when
     * the first SKU has a non-empty discount price; an unparsable price becomes 0, and the
     * multiply by 1 is the quantity.
     */
    private void reportBuyGoodsDetail() {
        if(goods !=null){
            Map<String , Object> params =new HashMap<> (6);
            params.put("category_id", goods.getCategoryId());
            params.put("goods_id", goods.getGoodsId());
            params.put("goods_name", goods.getName());
            params.put("goods_quantity", 1);

            if(goods !=null && goods.getSkues() != null && goods.getSkues() !=null
                    && goods.getSkues().size()>0){
                Sku sku = goods.getSkues().get(indexZero);
                if(!TextUtils.isEmpty(sku.getDiscountPrice())){
                    BigDecimal price ;
                    try {
                        price =new BigDecimal(sku.getDiscountPrice());
                    } catch (Exception e){
                        price =new BigDecimal(0);
                    }
                    params.put("unit_price", price);
                    params.put("goods_price", price.multiply(BigDecimal.valueOf(1)));
                }
                reportEvent("BuyGoodsDetail",params);
            }
        }
    }

    /**
     * Every analytics event in this class goes through here to AnalyticsUtil.track; being
     * protected, a subclass may override it.
     */
    protected void reportEvent(String event, Map<String , Object> params){
        AnalyticsUtil.track(getApplicationContext(), event, params);
    }
}
