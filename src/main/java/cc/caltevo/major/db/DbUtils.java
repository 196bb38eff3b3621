/*
 * Wraps one SQLite database, opened through VpnDbHelper, that holds three stores. The first is
 * cached rule files keyed by rule URL, each with the time it was last refreshed. The second is
 * payment verification records kept after a failed check so they can be looked up per user and
 * order. The third is a key-value table of strings encoded with PrefsUtil. Each public method gets
 * the database from the shared helper, runs queries with bound arguments and closes the database
 * on its normal path; filterStaleLineRules relies on the refresh times written by saveRuleFile.
 */
package cc.caltevo.major.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cc.caltevo.major.common.util.AppConstants;
import cc.caltevo.major.common.util.LogUtil2;
import cc.caltevo.major.common.util.PrefsUtil;
import cc.caltevo.major.entity.LineRuleFileState;
import cc.caltevo.major.entity.VerifyParams;
import cc.caltevo.major.entity.VpnLine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {
    private static final String TAG = DbUtils.class.getSimpleName();
    /**
     * Stays null when the constructor receives a null context, so the data methods need a non-null
     * context at construction time.
     */
    private VpnDbHelper dbHelper;

    public DbUtils(Context context) {
        if (context == null) {
            LogUtil2.e(TAG, "====DBUtils======context null==");
        } else {
            // AppConstants.databasePathFormat is passed as the database name; the second
            // constructor lets the caller choose another database file instead.
            dbHelper = new VpnDbHelper(context, AppConstants.databasePathFormat);
        }
    }

    public DbUtils(Context context, String databasePath) {
        if (context == null) {
            LogUtil2.e(TAG, "====DBUtils======context null==");
        } else {
            dbHelper = new VpnDbHelper(context, databasePath);
        }
    }

    // 规则文件列表
    static final String RULE_TABLE = "vpn_line_rule";
    /**
     * These names must match the tables created in VpnDbHelper.onCreate.
     */
    static final String FAIL_TABLE = "verify_fail";
    static final String STRING_TABLE = "string_table";

// **************************规则文件相关********************************

    /**
     * 保存规则文件，tag为规则文件地址(rule_url)
     *
     * @param ruleFile 1)、如果索引表中检索到对应记录，则更新该记录的规则文件和刷新时间；2)
     *                 如查找不到，则插入一条记录
     */
    public synchronized void saveRuleFile(String tag, String ruleFile) {
        LogUtil2.e(TAG, "updateRuleFile ");
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // rule_url has no unique constraint in the schema, so this lookup chooses between
            // update and insert to keep one row per URL; refresh_time is set to the current time
            // in milliseconds on both paths.
            Cursor cursor = db.rawQuery("SELECT * FROM " + RULE_TABLE + " WHERE rule_url=?", new String[]{tag});
            if (cursor.moveToNext()) {
                LogUtil2.e(TAG, "更新数据库");
                db.execSQL("UPDATE " + RULE_TABLE + " SET rule_file = ?, refresh_time = ? WHERE rule_url = ?",
                        new Object[]{ruleFile, System.currentTimeMillis(), tag});
            } else {
                LogUtil2.e(TAG, "插入数据库");
                db.execSQL("INSERT INTO " + RULE_TABLE + "(rule_url , rule_file, refresh_time)" + " VALUES(?, ?, ?)",
                        new Object[]{tag, ruleFile, System.currentTimeMillis()});
            }
            cursor.close();
            db.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查找对应线路，以及上次刷新规则时间
     */
    public LineRuleFileState getLineRuleFile(String lineRule) {
        LogUtil2.e(TAG, "--getLineRuleFile--" + lineRule);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        // The returned object is never null: for a null or empty rule, or when no row matches, it
        // keeps its default fields, so callers must inspect its contents rather than the
        // reference.
        LineRuleFileState line = new LineRuleFileState();
        if (lineRule != null && lineRule.length() > 0) {
            try {
                db = dbHelper.getReadableDatabase();
                // The read runs inside a transaction that the finally block ends;
                // setTransactionSuccessful is reached only when the query did not throw.
                db.beginTransaction();
                cursor = db.rawQuery("SELECT * FROM " + RULE_TABLE + " WHERE rule_url=?", new String[]{lineRule});
                if (cursor.moveToNext()) {
                    line.setRuleUrl(lineRule);
                    line.setRuleFile(cursor.getString(cursor.getColumnIndex("rule_file")));
                    line.setLastTime(cursor.getLong(cursor.getColumnIndex("refresh_time")));
                }
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    try {
                        if (db.inTransaction()) {
                            db.endTransaction();
                        }
                        db.close();
                    } catch (Exception e) {
                        // ignored
                    }
                }
            }
        } else {
            LogUtil2.e(TAG, "line without lineRule");
        }
        return line;
    }

    /**
     * 删除无效的线路，或重新添加有效线路
     */
    public Map<String, VpnLine> filterStaleLineRules(Map<String, VpnLine> linesMap) {
        // Reconciles the rule table with linesMap and returns the lines whose rules must be
        // fetched. Rows whose URL is not a key of linesMap are deleted; rows that are present but
        // older than a day are deleted and their line is returned; keys with no row are returned
        // too. Everything runs in one transaction, so an exception before setTransactionSuccessful
        // rolls all the deletes back.
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<String> rules = new ArrayList<>();
        Map<String, VpnLine> temp = new HashMap<>();

        try {
            db = dbHelper.getReadableDatabase();
            db.beginTransaction();
            cursor = db.rawQuery("SELECT * FROM " + RULE_TABLE, new String[]{});
            while (cursor.moveToNext()) {
                long cur = System.currentTimeMillis();
                long last = cursor.getLong(cursor.getColumnIndex("refresh_time"));
                String rule_url = cursor.getString(cursor.getColumnIndex("rule_url"));
                if (linesMap.containsKey(rule_url)) {
                    // 超过一天未刷新的规则需要重新获取
                    if (cur > last + (60 * 24 * 60 * 1000L)) {
                        temp.put(rule_url, linesMap.get(rule_url));
                        rules.add(rule_url);
                    }
                } else {
                    // vpn库有的，lines没有
                    rules.add(rule_url);
                }
            }
            // 删除vpn库中的废数据
            if (rules.size() > 0) {
                for (String tag : rules) {
                    if (tag != null && tag.length() > 0) {
                        LogUtil2.e(TAG, "删除" + tag);
                        db.execSQL("DELETE FROM " + RULE_TABLE + " WHERE rule_url=?", new Object[]{tag});
                    }
                }
            }
            // 添加lines列表有，vpn库没有的线路
            if (linesMap.size() > 0) {
                // The scanning cursor is closed before the variable is reused for the per-key
                // lookups.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                Set<String> ruleUrls = linesMap.keySet();
                for (String ruleUrl : ruleUrls) {
                    if (ruleUrl != null && ruleUrl.length() > 0) {
                        cursor = db.rawQuery("SELECT * FROM " + RULE_TABLE + " WHERE rule_url=?",
                                new String[]{ruleUrl});
                        // A key with no row, including one deleted just above, is returned so the
                        // caller fetches its rule again.
                        if (cursor == null || !cursor.moveToNext()) {
                            temp.put(ruleUrl, linesMap.get(ruleUrl));
                        }
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                }
            }

            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                try {
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                    db.close();
                } catch (Exception e) {
                    // ignored
                }
            }
        }
        // After a SQLException the map still holds whatever was gathered before the failure, while
        // the table changes have been rolled back.
        return temp;
    }

    // **************************订单验签相关********************************

    public synchronized void saveVerifyFail(VerifyParams params) {
        // Each call inserts a new row without checking for an existing record of the same user and
        // order.
        if (params != null) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            try {
                LogUtil2.e(TAG, "保存失败验签信息:" + params);
                db.execSQL(
                        "INSERT INTO " + FAIL_TABLE
                                + "(user_id , order_id, order_code, pay_platform, verification, sign, paypal_id, category,extra)"
                                + " VALUES(?, ?, ?, ?, ?, ?, ?, ?,?)",
                        new Object[]{params.getUserId(), params.getOrderId(),

                                params.getOrderCode(), params.getPayPlatform(),

                                params.getVerification(), params.getSign(),
                                params.getPaypalId(), params.getCategory(),
                                params.getExtra()});

            } catch (SQLException e) {
                if (db != null) {
                    db.close();
                }
                e.printStackTrace();
            }
        }
    }

    public List<VerifyParams> getVerifyFailsByUser(long userId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        // Stays null when userId is not positive; otherwise the result is a list, empty when the
        // user has no stored records.
        List<VerifyParams> ps = null;
        if (userId > 0) {
            db = dbHelper.getReadableDatabase();
            ps = new ArrayList<>();
            try {
                LogUtil2.e(TAG, "查询用户需要验签的订单");
                cursor = db.rawQuery("SELECT * FROM " + FAIL_TABLE + " WHERE user_id=?",
                        new String[]{String.valueOf(userId)});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        VerifyParams params = new VerifyParams();
                        // user_id comes from the argument rather than the row, since the query
                        // already filtered on it.
                        params.setUserId(userId);
                        params.setOrderId(cursor.getLong(cursor.getColumnIndex("order_id")));
                        params.setOrderCode(cursor.getString(cursor.getColumnIndex("order_code")));
                        params.setPayPlatform(cursor.getString(cursor.getColumnIndex("pay_platform")));
                        params.setVerification(cursor.getString(cursor.getColumnIndex("verification")));
                        params.setSign(cursor.getString(cursor.getColumnIndex("sign")));
                        params.setPaypalId(cursor.getString(cursor.getColumnIndex("paypal_id")));
                        params.setCategory(cursor.getString(cursor.getColumnIndex("category")));
                        params.setExtra(cursor.getString(cursor.getColumnIndex("extra")));
                        ps.add(params);
                    }
                }
            } catch (SQLException e) {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
                e.printStackTrace();
            }

        }
        return ps;
    }

    public VerifyParams getVerifyFail(Context context, long userId, long orderId) {

        // Remains null when the context is null or either id is not positive, when no row matches,
        // or when reading throws; only the first matching row is read.
        VerifyParams params = null;
        if (context != null && userId > 0 && orderId > 0) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor;
            try {
                cursor = db.rawQuery("select * from " + FAIL_TABLE + " WHERE user_id=? AND order_id=?",
                        new String[]{String.valueOf(userId), String.valueOf(orderId)});
                if (cursor != null && cursor.moveToNext()) {
                    // 读取记录并赋值返回
                    params = new VerifyParams();
                    params.setUserId(userId);
                    params.setOrderId(cursor.getLong(cursor.getColumnIndex("order_id")));
                    params.setOrderCode(cursor.getString(cursor.getColumnIndex("order_code")));
                    params.setPayPlatform(cursor.getString(cursor.getColumnIndex("pay_platform")));
                    params.setVerification(cursor.getString(cursor.getColumnIndex("verification")));
                    params.setSign(cursor.getString(cursor.getColumnIndex("sign")));
                    params.setPaypalId(cursor.getString(cursor.getColumnIndex("paypal_id")));
                    params.setCategory(cursor.getString(cursor.getColumnIndex("category")));
                    params.setExtra(cursor.getString(cursor.getColumnIndex("extra")));
                }
            } catch (Exception e) {
                params = null;
                if (db != null) {
                    db.close();
                }
            }
        }
        return params;

    }

    public void deleteVerifyFail(long userId, long orderId) {
        if (userId > 0 && orderId > 0) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            try {
                // Removes every record for this user and order pair, including duplicates left by
                // repeated saveVerifyFail calls.
                db.execSQL("DELETE FROM " + FAIL_TABLE + " WHERE user_id=? AND order_id=?",
                        new Object[]{userId, orderId});
            } catch (Exception e) {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    // **************************保存数据********************************

    /**
     * 保存string 到数据库, CARE:写入时使用PrefsUtil#encode编码，读出来的时候使用PrefsUtil#decode解码
     */
    public void saveString(String key, String value) {
        // 验证信息存在就更新否者新增
        String veri = getString(key);
        // getString returns the decoded stored value, and a non-null result is taken to mean a row
        // exists, so it is updated in place; otherwise a new row is inserted. Since _key is not
        // unique, this check is what keeps one row per key, and calling insertString directly can
        // add a second row.
        if (veri != null) {
            // 更新
            updateString(key, value);
        } else {
            // 插入
            insertString(key, value);
        }
    }

    public void insertString(String key, String value) {
        /**
         * 插入数据库
         */
        try {
            SQLiteDatabase db;
            db = dbHelper.getWritableDatabase();
            // The value is written through PrefsUtil.encode, matching the PrefsUtil.decode applied
            // in getString.
            db.execSQL("INSERT INTO " + STRING_TABLE + "(_key, value)" + " VALUES(?, ?)",
                    new Object[]{key, PrefsUtil.encode(value, false)});
            db.close();
        } catch (Exception e) {
            LogUtil2.e(TAG, "insert 异常了");
            LogUtil2.e(TAG, "sql err:" + e.getMessage());
        }
    }

    public void updateString(String key, String value) {
        /**
         * 更新数据库
         */
        try {
            SQLiteDatabase db;
            db = dbHelper.getWritableDatabase();
            // Changes every row with this key; when none exists nothing is written, which is why
            // saveString checks first.
            db.execSQL("UPDATE " + STRING_TABLE + " SET value = ? WHERE _key = ?",
                    new Object[]{PrefsUtil.encode(value, false), key});
            db.close();
        } catch (Exception e) {
            LogUtil2.e(TAG, "update 异常了");
        }
    }

    public String getString(String key) {
        /**
         * 查询数据库
         */
        String value = null;
        try {
            SQLiteDatabase db;
            db = dbHelper.getReadableDatabase();
            // Only the first row for the key is read.
            Cursor cursor = db.rawQuery("SELECT value FROM " + STRING_TABLE + " WHERE _key=?", new String[]{key});
            if (cursor.moveToNext()) {
                value = cursor.getString(0);
            }

            cursor.close();
            db.close();
        } catch (Exception e) {
            LogUtil2.e(TAG, "query 异常了");
            LogUtil2.e(TAG, "sql err:" + e.getMessage());
            // A failure returns early and skips the decode step below.
            return value;
        }
        // Decoding is applied to the raw column text after the database is closed; the raw text is
        // null when the key has no row.
        value = PrefsUtil.decode(value, false);
        return value;
    }

    public void deleteString(String key) {
        /**
         * 删除
         */
        try {
            SQLiteDatabase db;
            db = dbHelper.getWritableDatabase();
            // Deletes every row carrying this key.
            db.execSQL("DELETE FROM " + STRING_TABLE + " WHERE _key=?", new Object[]{key});
            db.close();
        } catch (Exception e) {
            LogUtil2.e(TAG, " 删除数据库信息异常了！！" + e.toString());
        }
    }

}
