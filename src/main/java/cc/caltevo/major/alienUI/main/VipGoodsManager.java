/*
 * Loads the VIP goods list, either from a copy saved in shared preferences or from the server, and
 * splits it into subscription and one-time lists that callers read through the generated getters.
 * Both load paths follow the same order: refill localGoods, then rewrite each item's platform and
 * code with normalizeGoodsCodes, then rebuild the two lists with classifyGoods, which matches on
 * the rewritten values. Network loading runs on a worker thread. requestVipGoods resolves the VIP
 * category and hands off to requestGoodsByCategory. Each outcome ends as one Message sent to the
 * caller's Handler, with what set to 1 on success or to an error code.
 */
package cc.caltevo.major.alienUI.main;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cc.caltevo.major.common.ServiceClient;
import cc.caltevo.major.common.util.AppConstants;
import cc.caltevo.major.common.util.JsonUtils;
import cc.caltevo.major.common.util.LogUtil2;
import cc.caltevo.major.common.util.PrefsUtil;
import cc.caltevo.major.common.util.ServicePath;
import cc.caltevo.major.common.util.ThreadUtil;
import cc.caltevo.major.common.util.TimeUtil2;
import cc.caltevo.major.common.util.googlepayutil.GooglePayHelper;
import cc.caltevo.major.entity.Category;
import cc.caltevo.major.entity.Fields;
import cc.caltevo.major.entity.Goods;
import cc.caltevo.major.entity.OrderClient;
import cc.caltevo.major.entity.OrderFields;
import cc.caltevo.major.entity.RepMsg;
import cc.caltevo.major.entity.ServiceData;
import cc.caltevo.major.entity.Subscription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;

/**
 * VIP 商品数据加载与分类管理。
 * 负责拉取订阅/一次性商品列表，并进行本地缓存与分类。
 */
public class VipGoodsManager {
	/** 日志标签 */
	private String logTag = "VipDataInit";

	/** 本地缓存的商品列表（原始） */
	private List<Goods> localGoods = new ArrayList<>();

	/** VIP 分类 ID（未初始化前为 -1） */
	private long categoryId = -1;

	/** 订阅类商品列表 */
	@Getter
	private List<Goods> subscriptionGoods = new ArrayList<>();

	/** 一次性商品列表 */
	@Getter
	private List<Goods> oneTimeGoods = new ArrayList<>();


	private OrderClient orderClient;
	private final int modeSubscription = 0;
	private final int modeOneTime = 1;
	private boolean googleOnly = true; // 只用Google
	private Context context;
	private int selectedIndex = -1;
	private Goods selectedGoods;
	private List<Subscription> subscriptions = new ArrayList<>();
	private String couponCode = "";
	private double originalPrice;
	private double discountPrice;
	private double totalAmount;
	private String channel = "";
	private String region = "";
	private String locale = "";
	private String currency;
	private HashMap<String, Object> extras = new HashMap<>();
	private GooglePayHelper payHelper;
	private OrderFields orderFields;
	private String payUrl;
	private String pendingPayload;


	/**
	 * @param context 用于读取缓存与服务调用。
	 */
	public VipGoodsManager(Context context) {
		// The cache is read here so the getters already return goods saved within the last day
		// before any network request finishes.
		this.context = context;
		loadCachedGoodsIfFresh();
	}

	/**
	 * 加载本地缓存的 VIP 商品（不检查过期）。
	 */
	public void loadLocalGoods() {
		// Same steps as loadCachedGoodsIfFresh without the age check, so goods of any age are
		// used. An empty cache or an empty parsed list leaves the current lists untouched.
		String goodsListStr = PrefsUtil.getString(context, "local_vip_goods", "");
		if (!TextUtils.isEmpty(goodsListStr)) {
			List<Goods> goodsList = JsonUtils.jsonToList(goodsListStr, Goods[].class);
			if (goodsList != null && goodsList.size() > 0) {
				localGoods.clear();
				localGoods.addAll(goodsList);
				// Normalizing must come before classifying, because classifyGoods filters on the
				// rewritten pay platform.
				normalizeGoodsCodes();
				classifyGoods(localGoods);// 对套餐数据进行分类处理
			}
		}
	}

	/**
	 * 缓存未超过一天时加载本地缓存的 VIP 商品。
	 */
	private void loadCachedGoodsIfFresh() {
		long lastGoodsRequestTime = PrefsUtil.getLong(context, "last_time_local_vip_goods", 0L);
		// A list saved at T is used until T + one day (24 hours). With no saved
		// timestamp the default 0 makes the check fail, so nothing is loaded.
		if (System.currentTimeMillis() <= AppConstants.oneDayMillis + lastGoodsRequestTime) {
			String goodsListStr = PrefsUtil.getString(context, "local_vip_goods", "");
			if (!TextUtils.isEmpty(goodsListStr)) {
				List<Goods> goodsList = JsonUtils.jsonToList(goodsListStr, Goods[].class);
				if (goodsList != null && goodsList.size() > 0) {
					localGoods.clear();
					localGoods.addAll(goodsList);
					normalizeGoodsCodes();
					classifyGoods(localGoods);//对套餐数据进行分类处理
				}
			}
		}

	}


	/**
	 * 通过网络拉取 VIP 商品列表并刷新本地缓存。
	 */
	public void requestVipGoods(Handler uiHandler) {
		ThreadUtil.execute(new Runnable() {
			@Override
			public void run() {
				// The Message is taken from the caller's Handler up front so every failure branch
				// below can fill it and send it. On success, requestGoodsByCategory sends its own
				// Message instead.
				Message message = uiHandler.obtainMessage();
				RepMsg repMsg = new ServiceClient().queryRootCategory(context, "AlienVIP");
				//1:拿到 VIP 父分类 ID
				if (repMsg.getState() == 1) {
					// This local id is the root category id, and it is used only while the field
					// is not yet set.
					long categoryId = repMsg.getLongA();
					//2:根据父分类 ID 换分类信息，再拿到套餐信息
					if (VipGoodsManager.this.categoryId > 0) {
						requestGoodsByCategory(uiHandler, VipGoodsManager.this.categoryId);
					} else {
						Map<String, Object> params = new HashMap<>(16);
						params.put("page", 1);
						params.put("pageSize", 10);
						params.put("parentCategoryId", categoryId);
						params.put("time", TimeUtil2.currentTime());
						params.put("lang", PrefsUtil.getLanguage(context));
						ServiceData serviceData = new ServiceClient().request(context, ServicePath.UrlTypeEnum.CategoryList, params);
						if (serviceData != null) {
							if (serviceData.getStatus() == 1) {
								Fields fields = serviceData.getFields();
								if (fields != null && fields.getCategorys() != null) {
									List<Category> categoryList = fields.getCategorys();
									if (categoryList != null && categoryList.size() > 0) {
										// Only the first category from a first page of up to 10 is
										// kept, both in preferences and in the field.
										PrefsUtil.putString(context, "vip_goods_category_info", JsonUtils.toJson2(categoryList.get(0)));
										VipGoodsManager.this.categoryId = categoryList.get(0).getCategoryId();
										requestGoodsByCategory(uiHandler, VipGoodsManager.this.categoryId);
										// Returns so the error message below is not also sent;
										// requestGoodsByCategory has already sent its own result.
										return;
									}
								}
								//分类信息为空
								message.what = 4098;
							} else {
								// A server status other than 1 is passed through as what, with the
								// server's text as obj.
								message.what = serviceData.getStatus();
								message.obj = serviceData.getMsg();
							}
						} else {
							//未获取到数据
							message.what = 4097;
						}
						uiHandler.sendMessage(message);
					}
				} else {
					// If the root lookup fails, its state and text are forwarded the same way.
					message.what = repMsg.getState();
					message.obj = repMsg.getStrA();
					uiHandler.sendMessage(message);
				}
			}
		});
	}

	/**
	 * 根据分类 ID 拉取商品列表并刷新本地缓存。
	 */
	private void requestGoodsByCategory(Handler uiHandler, long cateId) {
		Map<String, Object> params = new HashMap<>(16);
		params.put("page", 1);
		// Only the first page of up to 30 goods is requested; anything beyond that is not loaded.
		params.put("pageSize", 30);
		params.put("categoryId", cateId);
		params.put("time", TimeUtil2.currentTime());
		ServiceData serviceData = new ServiceClient().request(context, ServicePath.UrlTypeEnum.GoodsList, params);
		Message message = uiHandler.obtainMessage();
		if (serviceData != null) {
			if (serviceData.getStatus() == 1) {
				Fields fields = serviceData.getFields();
				if (fields != null && fields.getGoods() != null) {
					List<Goods> goodsList = fields.getGoods();
					LogUtil2.e(logTag, "goods:" + goodsList);
					if (goodsList != null && goodsList.size() > 0) {
						// The raw server list is saved before normalizeGoodsCodes changes these
						// same objects. The cache therefore keeps the original codes, and each
						// load normalizes them once.
						PrefsUtil.putString(context, "local_vip_goods", JsonUtils.toJson2(goodsList));
						// This timestamp drives the one-day freshness check in
						// loadCachedGoodsIfFresh.
						PrefsUtil.putLong(context, "last_time_local_vip_goods", System.currentTimeMillis());
						localGoods.clear();
						localGoods.addAll(goodsList);
						normalizeGoodsCodes();
						// Only this network path sorts, using the natural order of Goods; cached
						// loads keep the stored order.
						Collections.sort(localGoods);
						classifyGoods(localGoods);//对套餐数据进行分类处理
						// 1 tells the Handler that both lists are ready to read.
						message.what = 1;
					} else {
						//商品信息为空
						message.what = 12289;
					}
				} else {
					//商品信息为空
					message.what = 12289;
				}
			} else {
				message.what = serviceData.getStatus();
				message.obj = serviceData.getMsg();
			}
		} else {
			//未获取到数据
			message.what = 4097;
		}
		// Runs on the worker thread; the Handler delivers the result on its own thread.
		uiHandler.sendMessage(message);
	}


	/**
	 * 统一支付平台为 GOOGLE，并对商品码做兼容替换。
	 */
	private void normalizeGoodsCodes() {
		if (localGoods.size() > 0) {
			for (Goods goods : localGoods) {
				//非 Google 平台的商品统一改为 GOOGLE
				if (goods.getPayPlatform() == null || !goods.getPayPlatform().contains("GOOGLE")) {
					goods.setPayPlatform("GOOGLE");
				}

				if (goods != null && null != goods.getGoodsCode()) {
					LogUtil2.e(logTag, "替换前 goods.setGoodsCode---->" + goods.getGoodsCode());
					// Example: 'alienvpn_subscription_1m' becomes 'caltevo_subscription_1m' here,
					// then 'caltevo_subscriptionalien_1m' below. Only one of the two prefixes is
					// replaced per item.
					if (goods.getGoodsCode().contains("metroapp")) {
						goods.setGoodsCode(goods.getGoodsCode().replaceAll("metroapp", "caltevo"));
					} else if (goods.getGoodsCode().contains("alienvpn")) {
						goods.setGoodsCode(goods.getGoodsCode().replaceAll("alienvpn", "caltevo"));
					}

					// The new code still contains 'subscription', so classifyGoods still files it
					// as a subscription.
					if (goods.getGoodsCode().contains("subscription")) {
						goods.setGoodsCode(goods.getGoodsCode().replaceAll("subscription", "subscriptionalien"));
					}
					LogUtil2.e(logTag, "替换后 goods.setGoodsCode---->" + goods.getGoodsCode());
				}
			}
		}
	}

	/**
	 * 将商品按平台与类型分类到订阅/一次性列表。
	 */
	private void classifyGoods(List<Goods> goodsList) {
		// A null or empty list returns before anything is cleared, so the previously classified
		// lists stay as they were.
		if (null != goodsList && goodsList.size() > 0) {
			subscriptionGoods.clear();
			oneTimeGoods.clear();
			for (Goods goods : goodsList) {
				// googleOnly starts true and is assigned nowhere else in this class, so this
				// branch is the one taken.
				if (googleOnly) {
					if (goods.getPayPlatform().contains("GOOGLE")) {
						// Any code containing 'subscription' goes to the subscription list; all
						// other goods are one-time.
						if (goods.getGoodsCode().contains("subscription")) {
							subscriptionGoods.add(goods);
						} else {
							oneTimeGoods.add(goods);
						}
					}
				} else {
					// Example: a platform of exactly 'GOOGLE' (6 chars) makes this true, so the
					// item is skipped. A longer value such as 'GOOGLE_2' is kept.
					boolean hasMultipleChannelsTpt = goods.getPayPlatform().contains("GOOGLE")
							&& goods.getPayPlatform().length() <= 6;
					if (!hasMultipleChannelsTpt) {

						if (goods.getGoodsCode().contains("subscription")) {
							subscriptionGoods.add(goods);
						} else {
							oneTimeGoods.add(goods);
						}
					}
				}
			}
		}
	}

}
