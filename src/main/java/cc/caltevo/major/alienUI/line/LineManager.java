/*
 * Keeps one shared set of VPN lines and line groups for the process, split into a domestic set
 * (abroad 0) and an overseas set (abroad 1), and measures line latency. refreshLines and
 * fetchLines ask the server for lines, keep the android ones, split them in sortLines and save
 * them to preferences. When there is no usable answer they read that cache through
 * loadCachedLines, and loadDefaultLines may then replace the overseas set with built-in defaults.
 * Latency runs go to ThreadUtil workers and report to Handlers registered per fragment tag.
 * findAvailableLines and findLinesByGroup ping candidates and answer through LineCallback with the
 * first reachable line.
 */
package cc.caltevo.major.alienUI.line;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cc.caltevo.major.AlienApplication;
import cc.caltevo.major.common.ServiceClient;
import cc.caltevo.major.common.http.HttpRequester;
import cc.caltevo.major.common.util.AnalyticsUtil;
import cc.caltevo.major.common.util.AppConstants;
import cc.caltevo.major.common.util.DeviceInfo;
import cc.caltevo.major.common.util.JsonUtils;
import cc.caltevo.major.common.util.LogUtil2;
import cc.caltevo.major.common.util.LoginUtil;
import cc.caltevo.major.common.util.PrefsUtil;
import cc.caltevo.major.common.util.ServicePath;
import cc.caltevo.major.common.util.ThreadUtil;
import cc.caltevo.major.common.util.TimeUtil2;
import cc.caltevo.major.common.util.UserSession;
import cc.caltevo.major.db.DbUtils;
import cc.caltevo.major.entity.GroupLine;
import cc.caltevo.major.entity.RepMsg;
import cc.caltevo.major.entity.ServiceData;
import cc.caltevo.major.entity.VpnLine;

import com.net.test.TestSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 线路管理器.
 */
public class LineManager {
	private static final String logTag = LineManager.class.getSimpleName();
	public static final String fragmentBTag = "fragmentB";
	/**
	 * Created once when the class loads; getInstance always returns this same object.
	 */
	private static LineManager instance = new LineManager();
	/**
	 * chinaLines holds lines with abroad 0 and otherLines those with abroad 1, so a line with any
	 * other abroad value lands in neither. These list objects are never reassigned, only cleared
	 * and refilled, so lists handed out by getLines2 and getGroups2 see later changes.
	 */
	private List<VpnLine> chinaLines;
	private List<VpnLine> otherLines;
	/**
	 * Set by sortLines, and recomputed from both lists on every loadCachedLines call.
	 */
	private boolean hasLinesFlag = false;
	private boolean hasOverseasLines = false;
	private List<GroupLine> chinaGroups;
	private List<GroupLine> otherGroups;
	/**
	 * Keyed by fragment tag; testLineSpeed posts what 0 after each tested line and what 2 once the
	 * count reaches the list size.
	 */
	private Map<String, Handler> handlers;
	/**
	 * Count finished speed tests for the domestic (A) and overseas (B) run. Each is reset in
	 * startLatencyTest and raised under a lock in testLineSpeed, and each new value is stored on
	 * the line as its client signal, which is its finishing order.
	 */
	private int testedCountA;
	private int testedCountB;

	public LineManager() {
		this.chinaLines = new ArrayList<VpnLine>();
		this.otherLines = new ArrayList<VpnLine>();
		this.handlers = new HashMap<String, Handler>();
		this.chinaGroups = new ArrayList<GroupLine>();
		this.otherGroups = new ArrayList<GroupLine>();
	}

	public static LineManager getInstance() {
		return instance;
	}

	public void registerHandler(String fragmentTag, Handler handler) {
		// Registering a tag a second time replaces the earlier handler.
		handlers.put(fragmentTag, handler);
		LogUtil2.e("#####", "registerHandler");
	}

	public void unRegisterHandler(String fragmentTag) {
		handlers.remove(fragmentTag);
		LogUtil2.e("#####", "unRegisterHandler");
	}

	public List<VpnLine> getLines2(String fragmentTag) {
		// Any tag other than fragmentBTag, null included, gets the domestic list, and the live
		// list itself is returned.
		if (fragmentBTag.equals(fragmentTag)) {
			return otherLines;
		} else {
			return chinaLines;
		}
	}

	public boolean hasLines() {
		return hasLinesFlag;
	}

	/**
	 * 是否请求过线路
	 */
	public boolean hasRequestedLines(Context ctx) {
		long lastRequestTime = PrefsUtil.getLong(
				ctx,
				"lasttime_request_line", 0L);
		// The timestamp is written only after a status 1 server answer, so this stays false until
		// one request has succeeded.
		return lastRequestTime > 0;
	}

	/**
	 * 有海外线路
	 */
	public boolean hasOverseasLines() {
		return hasOverseasLines;
	}

	public void startLatencyTest(String fragmentTag) {
		LogUtil2.e("#####", "开始测试线路延迟");
		// Only the exact "fragmentA" tests domestic lines; every other tag tests the overseas list
		// with counter B.
		if ("fragmentA".equals(fragmentTag)) {
			testedCountA = 0;
			resetAndTestLines(fragmentTag, chinaLines);
		} else {
			testedCountB = 0;
			resetAndTestLines(fragmentTag, otherLines);
		}
	}

	public List<GroupLine> getGroups2(String fragmentTag) {
		if (fragmentBTag.equals(fragmentTag)) {
			return otherGroups;
		} else {
			return chinaGroups;
		}
	}

	/**
	 * 获取线路.
	 * 
	 * @param forceNew
	 *            为true时不请求服务器, 直接加载缓存的线路.
	 * @param handler
	 *            接收加载结果(what: 1成功, 0失败).
	 */
	public void refreshLines(final Context ctx, boolean forceNew,
			final Handler handler) {
		// Result code for the handler: what 1 means lines are available, 0 means none could be
		// loaded.
		Message msg = handler.obtainMessage();
		// In debug or with forceNew no request is made and what is 1 even when the cache turns out
		// empty.
		if (AlienApplication.isDebug || forceNew) {
			msg.what = 1;
			loadCachedLines(ctx);
		} else {
			// The server is asked at most once per 24 hour window; within it only the cache is
			// read.
			if (isRequestExpired(ctx)) {
				ServiceData svd = requestServiceData(ctx);
				if (svd != null) {
					// For a status other than 1, the cached lines are loaded, as when there is no answer.
					if (svd.getStatus() == 1) {
						msg.what = 1;
						// The time is stored before the data is applied, so an answer without
						// android lines still holds off the next request for a day.
						PrefsUtil.putLong(ctx,
								"lasttime_request_line",
								System.currentTimeMillis());
						// The return value is not checked; what stays 1 here even if no android
						// lines came back.
						applyServiceData(ctx, svd);
					} else {
						msg.what = loadCachedLines(ctx) ? 1 : 0;
					}
				} else {
					msg.what = loadCachedLines(ctx) ? 1 : 0;
				}
			} else {
				msg.what = loadCachedLines(ctx) ? 1 : 0;
			}
		}
		// 加载默认的线路.
		loadDefaultLines(ctx);
		// 更新规则文件.
		updateRuleFiles(ctx);

		// Runs after the default lines and the rule file check, so the handler sees the final line
		// lists.
		handler.sendMessageDelayed(msg, 200L);
	}

	/**
	 * 记录获取线路的错误信息
	 */
	private void reportRequestFailure(final Context ctx, RepMsg repMsg) {
		// Works out one status for tracking. HTTP 200 with a parsable body gives the server's
		// status and msg, 200 with an empty body records 200, and any other HTTP state records
		// that state with the body as msg. Example: HTTP 200 whose body has status 0 is tracked as
		// status 0, while status 1 counts as success and nothing is tracked.
		Map<String, Object> params = new HashMap<String, Object>(16);
		params.put("smart_mode", LoginUtil.isSmartMode(ctx) ? 1 : 0);
		int status = 0;
		String msg = "";
		if (repMsg.getState() == 200) {
			String json = repMsg.getStrA();
			if (!TextUtils.isEmpty(json)) {
				ServiceData svd = JsonUtils
						.fromJson2(json, ServiceData.class);
				if (svd != null) {
					status = svd.getStatus();
					msg = svd.getMsg() != null ? svd.getMsg() : "";
				}
			} else {
				status = 200;
			}
		} else {
			status = repMsg.getState();
			msg = repMsg.getStrA() != null ? repMsg.getStrA() : "";
		}
		if (status == 1) {
			return;
		}
		params.put("status", status);
		params.put("msg", msg);
		AnalyticsUtil.track(ctx, "FailRequestLine", params);
	}

	/**
	 * 获取线路.<br>
	 * 从服务器上获取线路，失败时从缓存中加载线路.
	 * 
	 * @return 始终返回false.
	 */
	public boolean fetchLines(final Context ctx) {
		// In debug nothing is fetched. The method returns false on every path, so callers must
		// check loadCachedLines or hasLines for the outcome.
		if (AlienApplication.isDebug == false) {
			ServiceData svd = requestServiceData(ctx);
			if (svd != null) {
				if (svd.getStatus() == 1) {
					PrefsUtil.putLong(ctx,
							"lasttime_request_line",
							System.currentTimeMillis());
					applyServiceData(ctx, svd);
					if (AlienApplication.isDebug == false) {
						// 测国内线路.
						startLatencyTest("fragmentA");
						// 测国外线路.
						startLatencyTest(LineManager.fragmentBTag);
					}
					// 更新规则文件.
					ThreadUtil.execute(new Runnable() {
						@Override
						public void run() {
							// Unlike refreshLines, the rule file check runs here on a worker
							// thread, not on the caller's.
							updateRuleFiles(ctx);
						}
					});
				} else {
					// 线路数据返回无时，加载缓存的线路.
					loadCachedLines(ctx);
				}
			} else {
				// 线路数据返回为空时，加载缓存的线路.
				loadCachedLines(ctx);
			}
			// 加载默认的线路.
			loadDefaultLines(ctx);
		}

		return false;
	}

	/**
	 * 从服务器获取线路.
	 */
	private ServiceData requestServiceData(final Context ctx) {
		Map<String, Object> params = new HashMap<String, Object>(16);
		params.put("os", "ANDROID");
		params.put("clientVersion", DeviceInfo.getVersionName(ctx));
		params.put("edition", "MAJOR");
		params.put("time", TimeUtil2.currentTime());
		params.put("lang", PrefsUtil.getLanguage(ctx));
		ServiceClient client = new ServiceClient();
		// The outcome is tracked before parsing, so every answer that is not a status 1 success is
		// reported once.
		RepMsg repMsg = client.requestWithType(ctx, ServicePath.UrlTypeEnum.VpnLines, params);
		
		// 记录异常信息
		reportRequestFailure(ctx, repMsg);
		// 返回业务信息
		ServiceData result = null;

		// Only an HTTP 200 body is parsed; a null result makes callers fall back to the cache.
		if (repMsg.getState() == 200) {
			String jsonStr = repMsg.getStrA();
			result = JsonUtils.fromJson2(jsonStr, ServiceData.class);
		}

		return result;
	}

	/**
	 * 应用从服务器上获取的业务数据.<br>
	 * 业务数据包括线路、线路组等数据.
	 * 
	 * @return 是否获取到线路
	 */
	private int applyServiceData(final Context ctx, ServiceData svd) {
		LogUtil2.e(logTag, "line server data:"+svd);

		int result = 0;
		// With no lines in the answer this returns 0 and leaves both the lists in memory and the
		// cache untouched.
		if (svd.getFields() == null || svd.getFields().getLines() == null
				|| svd.getFields().getLines().size() <= 0) {
			return result;
		}

		List<VpnLine> lines = svd.getFields().getLines();
		List<GroupLine> groups = svd.getFields().getGroups();
		List<VpnLine> androidLines = new ArrayList<VpnLine>();
		for (VpnLine vln : lines) {
			// Only lines whose os is android, ignoring case, are kept; contains relies on
			// VpnLine.equals to drop repeats.
			if ("android".equalsIgnoreCase(vln.getOs())) {
				if (!androidLines.contains(vln)) {
					androidLines.add(vln);
				}
			}
		}

		LogUtil2.e(logTag, "groups !:" + groups);
		if (groups == null) {
			groups = new ArrayList<GroupLine>();
		}
		LogUtil2.e(logTag, "groups 2:" + groups);
		if (androidLines.size() <= 0) {
			// A reply with lines but none for android falls back to whatever is cached.
			result = loadCachedLines(ctx) ? 1 : 0;
		} else {
			// The lists in memory are replaced first, so what is saved is exactly what the UI
			// reads.
			sortLines(androidLines, groups);
			// 保存.
			saveLines(ctx);
			saveGroups(ctx);
			// 设置获取线路的结果为true
			result = 1;
		}

		return result;
	}

	/**
	 * 从缓存加载线路信息.<br>
	 * 
	 * @return 是否加载了线路.
	 */
	public boolean loadCachedLines(final Context ctx) {
		boolean result = false;
		// 加载保存的线路信息.
		if (chinaLines.size() <= 0 && otherLines.size() <= 0) {
			String linesStr = PrefsUtil.getString(ctx,
					"managered_line_china", "");
			if (!TextUtils.isEmpty(linesStr)) {
				List<VpnLine> chinaList = JsonUtils.jsonToList(linesStr,
						VpnLine[].class);
				if (chinaList != null && chinaList.size() > 0) {
					chinaLines.addAll(chinaList);
				}
			}

			linesStr = PrefsUtil.getString(ctx, "managered_line_ohter", "");
			if (!TextUtils.isEmpty(linesStr)) {
				List<VpnLine> otherList = JsonUtils.jsonToList(linesStr,
						VpnLine[].class);
				if (otherList != null && otherList.size() > 0) {
					otherLines.addAll(otherList);
				}
			}
		}

		// 加载保存的线路组信息.
		loadGroups(ctx);

		// The flags follow the current lists whether or not anything was read from the cache just
		// now.
		hasOverseasLines = otherLines.size() > 0;
		if (chinaLines.size() > 0 || otherLines.size() > 0) {
			hasLinesFlag = true;
			result = true;
		} else {
			hasLinesFlag = false;
		}
		return result;
	}

	/**
	 * 当没有请求过线路时，加载默认的线路和线路组.<br>
	 * 仅在国家代码不是cn时加载.
	 */
	private void loadDefaultLines(final Context ctx) {
		// Runs only until the first successful request is recorded, and only when the device
		// reports a country that is not cn. It replaces any cached or fetched overseas lines and
		// groups with the provider's and leaves the domestic set alone.
		if (!hasRequestedLines(ctx)) {
			String country = DeviceInfo.getCountry(ctx);
			if (country != null && !"cn".equalsIgnoreCase(country)) {
				DefaultLineProvider dflp = new DefaultLineProvider();
				// 加载默认线路组
				List<GroupLine> ftgroups = dflp.getGroups();
				// 加载默认线路
				List<VpnLine> ftlines = dflp.getLines();

				// 填充线路和线路组默认值.
				otherGroups.clear();
				otherLines.clear();
				LogUtil2.e(logTag, "groups d:" + ftgroups);
				LogUtil2.e(logTag, "lines d:" + ftlines);
				otherGroups.addAll(ftgroups);
				otherLines.addAll(ftlines);
			}
		}
	}

	/**
	 * 对线路区分国内和国外
	 */
	private void sortLines(List<VpnLine> lines, List<GroupLine> groups) {
		// Every list is cleared first, so lines from an earlier answer never remain.
		hasLinesFlag = true;
		otherLines.clear();
		chinaLines.clear();
		chinaGroups.clear();
		otherGroups.clear();

		List<Integer> chinaGroupIds = new ArrayList<Integer>();
		List<Integer> otherGroupIds = new ArrayList<Integer>();

		for (VpnLine vln : lines) {
			if (vln.getAbroad() == 1) {
				// defaultOrder is the 1-based position within the line's own list. Example: A
				// (abroad 1), B (abroad 0), C (abroad 1) give A 1, B 1 and C 2.
				vln.setDefaultOrder(otherLines.size() + 1);
				otherLines.add(vln);
			} else if (vln.getAbroad() == 0) {
				vln.setDefaultOrder(chinaLines.size() + 1);
				chinaLines.add(vln);
			}
			// 关联线路和线路组.
			for (GroupLine group : groups) {
				if (group.getGroupId() == vln.getGroupId()) {
					// 为线路设置上信号图片地址.
					vln.setClientGroupImgUrlZ(group.getIconUrl());
					// 标识线路组下有线路.
					group.setClientParentZ(true);
					if (vln.getAbroad() == 1) {
						if (!otherGroupIds.contains(group.getGroupId())) {
							otherGroupIds.add(group.getGroupId());
						}
					} else if (vln.getAbroad() == 0 && vln.getMode() != 0) {
						if (!chinaGroupIds.contains(group.getGroupId())) {
							chinaGroupIds.add(group.getGroupId());
						}
					}
					break;
				}
			}
		}
		hasOverseasLines = otherLines.size() > 0;

		// 将线路组分组.
		for (GroupLine group : groups) {
			// Groups keep the server's order; one group can be in both lists, and a group with no
			// qualifying line is in neither.
			if (chinaGroupIds.contains(group.getGroupId())) {
				chinaGroups.add(group);
			}
			if (otherGroupIds.contains(group.getGroupId())) {
				otherGroups.add(group);
			}
		}
	}

	public void saveLines(final Context ctx) {
		// Each list is written as a JSON array under the same keys that loadCachedLines reads.
		List<VpnLine> linestr = new ArrayList<VpnLine>();
		// VPN中国线路保存
		if (chinaLines != null) {
			linestr.addAll(chinaLines);
			PrefsUtil.putString(ctx, "managered_line_china",
					JsonUtils.toJson2(linestr));
		}
		// VPN海外线路保存
		if (otherLines != null) {
			linestr.clear();
			linestr.addAll(otherLines);
			PrefsUtil.putString(ctx, "managered_line_ohter",
					JsonUtils.toJson2(linestr));
		}
	}

	/**
	 * 保存线路组.
	 */
	private void saveGroups(Context ctx) {
		// Uses the group keys that loadGroups reads back.
		List<GroupLine> groups = new ArrayList<GroupLine>();
		// VPN中国线路线路组保存
		if (chinaGroups != null) {
			groups.addAll(chinaGroups);
			PrefsUtil.putString(ctx, "line_group_china",
					JsonUtils.toJson2(groups));
		}
		// VPN海外线路线路组保存
		if ((otherGroups != null)) {
			groups = new ArrayList<GroupLine>();
			groups.addAll(otherGroups);
			PrefsUtil.putString(ctx, "line_group_other",
					JsonUtils.toJson2(groups));
		}
	}

	/**
	 * 加载线路组.
	 */
	private void loadGroups(Context ctx) {
		// Same rule as the line cache: the stored groups are read only when both group lists are
		// empty.
		if (chinaGroups.size() <= 0 && otherGroups.size() <= 0) {
			String linesStr = PrefsUtil.getString(ctx,
					"line_group_china", "");
			if (!TextUtils.isEmpty(linesStr)) {
				List<GroupLine> chinaList = JsonUtils.jsonToList(linesStr,
						GroupLine[].class);
				if (chinaList != null && chinaList.size() > 0) {
					chinaGroups.addAll(chinaList);
				}
			}

			linesStr = PrefsUtil.getString(ctx, "line_group_other", "");
			if (!TextUtils.isEmpty(linesStr)) {
				List<GroupLine> otherList = JsonUtils.jsonToList(linesStr,
						GroupLine[].class);
				if (otherList != null && otherList.size() > 0) {
					otherGroups.addAll(otherList);
				}
			}
		}
	}

	/* ================== 线路测速下面 ====================== */
	/**
	 * 判断最后一次请求线路的时间是否过去了1天.
	 */
	private boolean isRequestExpired(Context ctx) {
		long lasttime = PrefsUtil
				.getLong(ctx, "lasttime_request_line", 0L);
		// 24 * 60 * 60 * 1000 is 86,400,000 ms. With nothing stored the last time is 0, so the gap
		// is always larger and the request counts as expired.
		return System.currentTimeMillis() - lasttime > 24 * 60 * 60 * 1000L;
	}

	/**
	 * 重置并测试线路
	 */
	private void resetAndTestLines(String fragmentTag, List<VpnLine> lines) {
		// 重置线路延时.
		try {
			// Clearing every speed first makes lines without a result show blank until their own
			// test finishes.
			for (VpnLine vln : lines) {
				if (vln != null) {
					vln.setClientTestSpeed("");
				}
			}
			// 测试线路.
			for (int i = 0; i < lines.size(); i++) {
				// Each test runs on a worker, so this returns before any result is in.
				testLineSpeed(fragmentTag, lines.get(i));
			}
		} catch (Exception e) {
			LogUtil2.e(logTag, "ConcurrentModificationException");
		}
	}

	/**
	 * 不要直接修改这两个数据 <br>
	 * firstLineFound：0：未发现可用线路，1：已发现可用线路 <br>
	 * failedPingCount：ping失败的线路数
	 */
	private int firstLineFound;
	/**
	 * Both are reset at the start of every testAllLines run and changed only under the
	 * LineManager.class lock in pingLine.
	 */
	private int failedPingCount;

	/**
	 * 测所有的线路，找到第一条可用的线路使用.<br>
	 * 
	 * @param callback
	 *            结果回调. <br>
	 *            不要直接修改firstLineFound, failedPingCount这两个数据.
	 */
	private void testAllLines(final List<VpnLine> lines,
			final LineCallback callback) {

		firstLineFound = 0;
		failedPingCount = 0;
		// An empty list reports 0 at once and starts no pings.
		if (lines.size() <= 0) {
			// 没有要测试的线路.
			callback.onLineResult(0, null);
			return;
		}
		// 都不通时随机选一条线路.
		LineCallback testCallback = new LineCallback() {
			@Override
			public void onLineResult(int service, VpnLine line) {
				// A 1 is passed through as is. A 0, meaning every ping failed, becomes a 1 with a
				// random line. Example: three lines all failing give nextInt(3), an index of 0 to
				// 2, so a line is returned unless that entry is null.
				if (service == 1) {
					callback.onLineResult(service, line);
				} else if (service == 0) {
					int index = new Random().nextInt(lines.size());
					if (index >= 0 && index < lines.size()
							&& lines.get(index) != null) {
						callback.onLineResult(1, lines.get(index));
					} else {
						callback.onLineResult(0, null);
					}
				}
			}
		};

		for (int i = 0; i < lines.size(); i++) {
			// Each ping gets the total count so the last failure can tell that all of them failed.
			pingLine(lines.get(i), testCallback, lines.size());
		}
	}

	/**
	 * ping线路
	 * 
	 * @param totalcount
	 *            测试的线路总数
	 */
	private void pingLine(final VpnLine line, final LineCallback callback,
			final int totalcount) {
		ThreadUtil.execute(new Runnable() {
			@Override
			public void run() {
				if (line != null) {
					// A ping result of -1 means failure, so a failed ICMP ping is retried as a TCP
					// ping to port 61002 with 5000 passed as the limit.
					long delayicmp = TestSDK.ICMPPing(line.getHost());
					if (delayicmp == -1) {
						delayicmp = TestSDK.tcpPing(
								"http://" + line.getHost() + ":61002", 5000);
					}
					LogUtil2.e(logTag, "line:" + line.getHost() + ",delay:"
							+ delayicmp);
					if (delayicmp != -1) {
						// 可用线路找到了.
						if (line.getDelay() > 0) {
							// 等待多久才连接.
							try {
								// A line with a configured delay sleeps before it can claim the
								// result, so an equally fast line without one wins the race.
								Thread.sleep(line.getDelay());
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

						synchronized (LineManager.class) {
							// 只对第一次找到的做处理.
							if (firstLineFound == 0) {
								firstLineFound = 1;// 标识变量
								callback.onLineResult(1,
										line);// 自动测试，找到第一条可用线路
							}
						}
					} else {
						// 可用线路没有找到, 当所有的线路都无法连接时处理.
						synchronized (LineManager.class) {
						failedPingCount++;

						// This count reaches the total only if every ping failed; one success
						// keeps it at most one short.
						if (failedPingCount == totalcount) {
							// 所有的线路都无法连接.
							callback.onLineResult(0,
									null);
						}
						}
					}
				}
			}
		});
	}

	/**
	 * 测试线路速度.
	 */
	private void testLineSpeed(final String fragmentTag, final VpnLine line) {
		ThreadUtil.execute(new Runnable() {
			@Override
			public void run() {
				if (line != null) {
					long delayicmp = TestSDK.ICMPPing(line.getHost());
					if (delayicmp == -1) {
						delayicmp = TestSDK.tcpPing(
								"http://" + line.getHost() + ":61002", 5000);
					}
					
					if (delayicmp == -1) {
						line.setClientTestSpeed("超时P");
					} else {
						// The value shown adds the line's configured delay to the measured time.
						// Example: 40 ms measured plus a delay of 100 gives "140P".
						long testvalue= delayicmp + line.getDelay();
						line.setClientTestSpeed(testvalue + "P");
					}

					boolean complete = false;
					// Lines are tested on several threads at once: count one at a time, or two
					// lines can take the same order and "all tested" is never reached.
					synchronized (LineManager.this) {
					// A null tag, or a tag matching neither name, counts nothing and is never
					// marked complete.
					if (fragmentTag != null) {
						if (fragmentTag.equalsIgnoreCase("fragmentA")) {
							testedCountA++;
							line.setClientSignal(testedCountA);
							complete = testedCountA == chinaLines.size();
						} else if (fragmentTag
								.equalsIgnoreCase(LineManager.fragmentBTag)) {
							testedCountB++;
							line.setClientSignal(testedCountB);
							complete = testedCountB == otherLines.size();
						}
					}
					}

					// The handler may be unregistered while a test runs; results are then kept on
					// the line but no message is sent.
					Handler handler = handlers.get(fragmentTag);
					if (handler != null) {
						handler.sendEmptyMessage(0);// 线路信号图标更新
						if (complete) {
							handler.sendEmptyMessage(2);// 测试全部完成
						}
					}
				}
			}
		});
	}

	/* ==================== 规则文件更新 ========================= */
	private boolean updatingRules = false;

	/**
	 * 更新规则文件.<br>
	 * 下载缺失的和过期的线路规则文件.
	 */
	private void updateRuleFiles(final Context ctx) {
		// Reentry guard around building the download set.
		if (updatingRules) {
			return;
		}
		updatingRules = true;
		final DbUtils dbUtils = new DbUtils(ctx, AppConstants.databasePathFormat);
		final List<VpnLine> lines = new ArrayList<VpnLine>();
		final Map<String, VpnLine> lineFiles = new HashMap<String, VpnLine>();
		// A snapshot of both lists, so later changes to them do not affect this pass.
		lines.addAll(chinaLines);
		lines.addAll(otherLines);
		for (VpnLine line : lines) {
			if (line != null) {
				if (!TextUtils.isEmpty(line.getRuleUrl())) {
					// Keyed by URL so each file is fetched once; the first line that names a URL
					// is the one named in any failure report.
					if (!lineFiles.containsKey(line.getRuleUrl())) {
						lineFiles.put(line.getRuleUrl(), line);// 规则地址为key
																// 防止重复
					}
				} else {
					// A line that has neither URL is reported twice, once for each.
					reportEmptyRuleUrl(ctx, line);
				}

				if (!TextUtils.isEmpty(line.getDefaultRuleUrl())) {
					if (!lineFiles.containsKey(line.getDefaultRuleUrl())) {
						lineFiles.put(line.getDefaultRuleUrl(), line);// 规则地址为key
																		// 防止重复
					}
				} else {
					reportEmptyRuleUrl(ctx, line);
				}
			}
		}
		// 需要更新的规则文件.
		final Map<String, VpnLine> staleLineFiles = dbUtils.filterStaleLineRules(lineFiles);

		LogUtil2.e(logTag, "需要跟新规则文件urls:" + staleLineFiles);
		// filterStaleLineRules decides which URLs need a download; all of them are then fetched
		// one after another on a single worker.
		if (staleLineFiles != null && staleLineFiles.size() > 0) {

			ThreadUtil.execute(new Runnable() {
				@Override
				public void run() {
					for (String url : staleLineFiles.keySet()) {
						HttpRequester http = new HttpRequester();
						RepMsg repMsg = http.getForMsg(url);// 加载规则文件
						// 判断是否成功，并是否空.
						
						if (repMsg.getState() == 200
								&& !TextUtils.isEmpty(repMsg.getStrA())) {
							// A file is stored only for HTTP 200 with a non-empty body; anything
							// else is reported with the line and URL.
							dbUtils.saveRuleFile(url, repMsg.getStrA());
						} else {
							// 规则文件下载失败.
							reportRuleDownloadFailure(ctx,
									staleLineFiles.get(url), url, repMsg);
						}
					}
				}
			});
		}

		updatingRules = false;
	}

	/**
	 * 线路规则地址缺失的记录
	 */
	private void reportEmptyRuleUrl(Context ctx, VpnLine line) {
		RepMsg rm = new RepMsg();
		// State 4097 makes reportRuleDownloadFailure record this text instead of a number, and the
		// URL is empty.
		rm.setState(4097);
		rm.setStrA("地址为空");
		reportRuleDownloadFailure(ctx, line, "", rm);
	}

	/**
	 * 记录规则文件下载失败.
	 */
	private void reportRuleDownloadFailure(Context ctx, VpnLine line,
			String url, RepMsg repMsg) {
		Map<String, Object> params = new HashMap<String, Object>();
		// 200 with an empty body records a fixed text, 4097 records the given text, and any other
		// state records the number itself, e.g. 404.
		if (repMsg.getState() == 200) {// 文件内容为空
			if (TextUtils.isEmpty(repMsg.getStrA())) {
				params.put("msg", "内容为空");
			}
		} else {// http链接错误信息
			if (repMsg.getState() == 4097) {
				params.put("msg", repMsg.getStrA());
			} else {
				params.put("msg", repMsg.getState());
			}
		}

		params.put("smart_mode", LoginUtil.isSmartMode(ctx) ? 1 : 0);
		params.put("line", line.getHost());
		params.put("port", line.getPort());
		params.put("line_name",
				AnalyticsUtil.encodeName(line.getLineName()));
		params.put("download_url", url);
		AnalyticsUtil.track(ctx, "FailDownloadRulesFile", params);
	}

	/* ======= 测试线路 ======= */
	/**
	 * 找到一条可用的线路
	 */
	public void findAvailableLines(final Context ctx,
			final LineCallback callback) {
		ThreadUtil.execute(new Runnable() {
			@Override
			public void run() {
				// Result codes follow LineCallback: -1 without a Context, -2 when no lines exist
				// even after a fetch.
				if (ctx == null) {
					callback.onLineResult(-1, null);
				} else {
					// The server is asked only when the cache has nothing; the second call then
					// checks whether lines now exist.
					if (!loadCachedLines(ctx)) {
						fetchLines(ctx);
					}
					if (!loadCachedLines(ctx)) {
						callback.onLineResult(-2, null);
						return;
					}

					List<VpnLine> lines2Test = new ArrayList<VpnLine>();
					// Only overseas lines are candidates; domestic lines are never tested here.
					lines2Test.addAll(otherLines);// 只测试国外的线路.
					if (lines2Test.size() > 0) {
						// 1. 过滤掉禁止自动测试的线路.
						List<VpnLine> lines = new ArrayList<VpnLine>();
						lines.addAll(lines2Test);
						for (Iterator<VpnLine> iterator = lines.iterator(); iterator
								.hasNext();) {
							VpnLine vln = iterator.next();
							if (vln != null && vln.getAuto() == 0) {
								LogUtil2.e(logTag, "不允许测速线路:" + vln);
								iterator.remove();
							}
						}
						// The filter is kept only if a line survives; if every line forbids auto
						// testing, the unfiltered list is tested.
						if (lines.size() > 0) {
							lines2Test.clear();
							lines2Test.addAll(lines);
						}
						// 2. 过滤掉mode为1的线路.
						if (!UserSession.getInstance().isVip(ctx)) {
							lines = new ArrayList<VpnLine>();
							lines.addAll(lines2Test);
							for (Iterator<VpnLine> iterator = lines.iterator(); iterator
									.hasNext();) {
								VpnLine vln = iterator.next();
								if (vln != null && vln.getMode() == 1) {
									iterator.remove();
								}
							}
							if (lines.size() > 0) {
								lines2Test.clear();
								lines2Test.addAll(lines);
							}
						}
					}
					// 测试线路.
					testAllLines(lines2Test, callback);
				}
			}
		});
	}

	/**
	 * 查找指定线路组下面可用的线路.
	 * 
	 * @param groupId
	 *            54321：默认线路组(排除所在国家的线路)
	 */
	public void findLinesByGroup(final Context ctx, final int groupId,
			final LineCallback callback) {
		ThreadUtil.execute(new Runnable() {
			@Override
			public void run() {
				if (ctx == null) {
					callback.onLineResult(-1, null);
				} else {
					if (!loadCachedLines(ctx)) {
						fetchLines(ctx);
					}
					if (!loadCachedLines(ctx)) {
						callback.onLineResult(-2, null);
						return;
					}
					List<VpnLine> lines2Test = new ArrayList<VpnLine>();
					// For this id, lines are picked from every group except this one, and lines whose
					// nation matches the device country, compared ignoring case, are skipped.
					if (groupId == AppConstants.autoGroupId) {
						// 是默认线路组(排除所在国家的线路)
						String ctry = DeviceInfo.getCountry(ctx);
						// A null country becomes empty so that equalsIgnoreCase can be called on
						// it.
						if (ctry == null) {
							ctry = "";
						}
						for (VpnLine line : otherLines) {
							if (groupId != line.getGroupId()
									&& !ctry.equalsIgnoreCase(line.getNation())) {
								lines2Test.add(line);
							}
						}
					} else {
						// 只取指定线路组的线路
						for (VpnLine line : otherLines) {
							// Any other id tests only overseas lines of exactly that group,
							// skipping null entries.
							if (line != null && groupId == line.getGroupId()) {
								lines2Test.add(line);
							}
						}
					}

					if (lines2Test.size() > 0) {
						// 1. 过滤掉禁止自动测试的线路.
						List<VpnLine> lines = new ArrayList<VpnLine>();
						lines.addAll(lines2Test);
						for (Iterator<VpnLine> iterator = lines.iterator(); iterator
								.hasNext();) {
							VpnLine vln = iterator.next();
							if (vln != null && vln.getAuto() == 0) {
								LogUtil2.e(logTag, "不允许测速线路:" + vln);
								iterator.remove();
							}
						}
						// As in findAvailableLines, the auto-test filter falls back to the
						// unfiltered list when nothing would be left.
						if (lines.size() > 0) {
							lines2Test.clear();
							lines2Test.addAll(lines);
						}
						// 2. 过滤掉mode为1的线路.
						if (!UserSession.getInstance().isVip(ctx)) {
							lines = new ArrayList<VpnLine>();
							lines.addAll(lines2Test);
							for (Iterator<VpnLine> iterator = lines.iterator(); iterator
									.hasNext();) {
								VpnLine vln = iterator.next();
								if (vln != null && vln.getMode() == 1) {
									iterator.remove();
								}
							}
							// 3. 过滤后没有剩余线路时返回-3
							if (lines.size() <= 0) {
								callback.onLineResult(-3,
										null);
								return;
							} else {
								lines2Test.clear();
								lines2Test.addAll(lines);
							}
						}
					}
					// 测试线路.
					testAllLines(lines2Test, callback);
				}
			}
		});
	}

	/**
	 * 过滤出mode为1的线路.
	 */
	public List<VpnLine> filterDirectLines(List<VpnLine> lines) {
		// Returns a new list, empty for null or empty input; the input list is not changed.
		List<VpnLine> result = new ArrayList<VpnLine>();
		if (lines != null && lines.size() > 0) {
			for (VpnLine vln : lines) {
				if (vln.getMode() == 1) {
					result.add(vln);
				}
			}
		}
		return result;
	}

	/* ============ 不作检查的获取线路 =============== */
	/**
	 * 加载服务器线路（直接从缓存中取）
	 * 
	 * @return 是否加载了线路.
	 */
	public boolean loadLines(final Context ctx) {
		// Same as loadCachedLines: no server request, and stored data is read only when both lists
		// are empty.
		return loadCachedLines(ctx);
	}

	/**
	 * 线路回调.
	 */
	public interface LineCallback {
		/**
		 * 
		 * @param service
		 *            -1：Context为空，-2：没有线路，-3：过滤后没有可用的线路，0：没有找到可用的线路，1：线路可用了
		 * @param line
		 *            发现可用的线路.
		 */
		void onLineResult(int service, VpnLine line);
	}
}
