/*
 * Creates and opens the app's SQLite database at schema version 1, building the rule file,
 * verification failure and string tables on first creation; DbUtils reads and writes those tables
 * through it.
 */
package cc.caltevo.major.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cc.caltevo.major.common.util.LogUtil2;

public class VpnDbHelper extends SQLiteOpenHelper {

	private final static String TAG = "MyDbHelper";

	public VpnDbHelper(Context context, String name) {
		// The name is used as the database file name, a null cursor factory selects the default,
		// and version 1 is the schema version compared against the stored one.
		super(context, name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 规则文件表
		createRuleTable(db);
		// 验签失败信息表
		createVerifyFailTable(db);
		// 创建string数据表
		createStringTable(db);
		LogUtil2.e(TAG, "规则文件数据库，创建成功");
	}

	/**
	 * The body is empty, so no schema change is applied when the version number rises.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	private void createRuleTable(SQLiteDatabase db) {
		if (db != null) {
			db.execSQL("create table if not exists vpn_line_rule("
					+ "id integer primary key autoincrement,rule_url text,"
					+ "rule_file text,refresh_time INTEGER)");
		}
	}

	private void createVerifyFailTable(SQLiteDatabase db) {
		if (db != null) {
			db.execSQL("create table if not exists verify_fail("
					+ "id integer primary key autoincrement," + "user_id INTEGER,"
					+ "order_id INTEGER," + "order_code text,"
					+ "pay_platform text,"
					+ "verification text," + "sign text," + "paypal_id text,"
					+ "category text," + "extra text)");
		}
	}

	private void createStringTable(SQLiteDatabase db) {
		if (db != null) {
			db.execSQL("create table if not exists string_table("
					+ "id integer primary key autoincrement,"
					+ "_key char(64) not null," + "" + "value text)");
		}
	}
}
