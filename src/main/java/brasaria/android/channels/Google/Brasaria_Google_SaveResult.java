/*
 * Keeps Google purchase records in a local SQLite table so a stored result can be read back later.
 * Each record is a plain object of string fields. build turns the current cursor row into a
 * record, and compactValue turns a record into ContentValues with an update-time stamp added.
 * getSaveResult returns the row with the greatest stamp, save inserts a row, and delete removes
 * rows by ssid. Each of these calls opens its own SaveSQl helper and closes it before returning.
 */
package brasaria.android.channels.Google;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.text.SimpleDateFormat;
import java.util.Date;

import brasaria.tools.android.logs.Logs;

public class Brasaria_Google_SaveResult {
	/**
	 * The default sort order for this table
	 */
	public static final String DEFAULT_SORT_ORDER = "sort asc";
	public static final String TABLE_NAME = "googlepaly";

	/**
	 * These names are used both when reading and writing rows and in the table definition in
	 * onCreate. BaseColumns supplies _ID, which becomes the autoincrement key.
	 */
	public class Columns implements BaseColumns {

		private Columns() {
		}

		public static final String SSID = "ssid";
		public static final String RESULT = "result";
		public static final String OTHER_SSID = "other_ssid";
		public static final String GOODID = "goodid";
		public static final String SIGN = "sign";
		public static final String PURCHASE_INFO = "purchase_Info";
		public static final String PURCHASE_SIGN = "purchase_sign";
		public static final String SYNOK_URL = "synok_url";
		public static final String UPDATETIME = "updatetime";
		public static final String PRICE = "price";
	}

	private String ssid; // 购买请求订单号
	private String result; // result　成功支付失败结果
	private String other_ssid; // 渠道订单号
	private String goodid; // 产品ID
	private String sign; // 签名校验
	private String purchase_Info; // google返回的信息
	private String purchase_sign; // google返回的信息
	private String synok_url; // 同步道具接口
	private String price;

	public String getssid() {
		return ssid;
	}

	public void setssid(String ssid) {
		this.ssid = ssid;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getOther_ssid() {
		return other_ssid;
	}

	public void setOther_ssid(String other_ssid) {
		this.other_ssid = other_ssid;
	}

	public String getGoodid() {
		return goodid;
	}

	public void setGoodid(String goodid) {
		this.goodid = goodid;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getPurchase_Info() {
		return purchase_Info;
	}

	public void setPurchase_Info(String purchase_Info) {
		this.purchase_Info = purchase_Info;
	}

	public String getPurchase_sign() {
		return purchase_sign;
	}

	public void setPurchase_sign(String purchase_sign) {
		this.purchase_sign = purchase_sign;
	}

	public String getSynok_url() {
		return synok_url;
	}

	public void setSynok_url(String synok_url) {
		this.synok_url = synok_url;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * Reads whatever row the cursor is positioned on, so the caller must move the cursor first, as
	 * getSaveResult does with moveToFirst. Indices are looked up by name, so column order in the
	 * table does not matter. _ID and UPDATETIME are not copied into the record.
	 */
	public static Brasaria_Google_SaveResult build(Cursor cursor) {
		int ssidIndex = cursor.getColumnIndex(Columns.SSID);
		int resultIndex = cursor.getColumnIndex(Columns.RESULT);
		int otherSsidIndex = cursor.getColumnIndex(Columns.OTHER_SSID);
		int goodidIndex = cursor.getColumnIndex(Columns.GOODID);
		int signIndex = cursor.getColumnIndex(Columns.SIGN);
		int purchaseInfoIndex = cursor.getColumnIndex(Columns.PURCHASE_INFO);
		int purchaseSignIndex = cursor.getColumnIndex(Columns.PURCHASE_SIGN);
		int synokUrlIndex = cursor.getColumnIndex(Columns.SYNOK_URL);

		int priceIndex = cursor.getColumnIndex(Columns.PRICE);

		Brasaria_Google_SaveResult saveresult = new Brasaria_Google_SaveResult();
		saveresult.setssid(cursor.getString(ssidIndex));
		saveresult.setResult(cursor.getString(resultIndex));
		saveresult.setOther_ssid(cursor.getString(otherSsidIndex));
		saveresult.setGoodid(cursor.getString(goodidIndex));
		saveresult.setSign(cursor.getString(signIndex));
		saveresult.setPurchase_Info(cursor.getString(purchaseInfoIndex));
		saveresult.setPurchase_sign(cursor.getString(purchaseSignIndex));
		saveresult.setSynok_url(cursor.getString(synokUrlIndex));

		saveresult.setPrice(cursor.getString(priceIndex));

		return saveresult;
	}

	/**
	 * The lint suppression covers building the formatter without an explicit Locale.
	 */
	@SuppressLint("SimpleDateFormat")
	public static ContentValues compactValue(
			Brasaria_Google_SaveResult saveresult) {
		ContentValues values = new ContentValues();
		values.put(Columns.SSID, saveresult.getssid());
		values.put(Columns.GOODID, saveresult.getGoodid());
		values.put(Columns.OTHER_SSID, saveresult.getOther_ssid());
		values.put(Columns.PURCHASE_INFO, saveresult.getPurchase_Info());
		values.put(Columns.PURCHASE_SIGN, saveresult.getPurchase_sign());
		values.put(Columns.RESULT, saveresult.getResult());
		values.put(Columns.SIGN, saveresult.getSign());
		values.put(Columns.SYNOK_URL, saveresult.getSynok_url());
		values.put(Columns.PRICE, saveresult.getPrice());

		// The pattern uses hh, a 12-hour clock with no AM/PM marker, and three spaces between date
		// and time. A stamp taken at 14:05:09 is stored with the time 02:05:09.
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd   hh:mm:ss");
		String date = sDateFormat.format(new Date());
		values.put(Columns.UPDATETIME, date);
		return values;
	}

	/**
	 * Returns null when the table is empty.
	 */
	public static Brasaria_Google_SaveResult getSaveResult(Context context) {
		Brasaria_Google_SaveResult saveresult = null;
		SaveSQl helper = new SaveSQl(context);
		Cursor cursor = null;
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			StringBuffer sb = new StringBuffer();
			sb.append("select * from ").append(TABLE_NAME);
			// Sorting the stamp text in descending order puts the largest string first, and only
			// that first row is built.
			sb.append(" order by ").append(Columns.UPDATETIME).append(" desc ");
			cursor = db.rawQuery(sb.toString(), null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				saveresult = build(cursor);
			}
			// The database is closed inside the try. The cursor and helper are closed in finally
			// even if the query throws.
			db.close();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			helper.close();
		}
		return saveresult;
	}

	/**
	 * Adds one row built by compactValue. The table makes ssid unique and every column not null,
	 * so a duplicate ssid or any null field makes SQLiteDatabase.insert return -1 rather than
	 * throw. That return value is not checked here.
	 */
	public static void save(Context context, Brasaria_Google_SaveResult data) {
		SaveSQl helper = new SaveSQl(context);
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("select * from ").append(TABLE_NAME);
			cursor = db.rawQuery(sb.toString(), null);
			db.insert(Brasaria_Google_SaveResult.TABLE_NAME, null,
					compactValue(data));
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			db.close();
			helper.close();
		}
	}

	/**
	 * A null ssid skips the delete and leaves deleteflag at -1. Otherwise deleteflag is the number
	 * of rows removed, which is 0 or 1 because ssid is unique.
	 */
	public static void delete(Context context, String ssid) {
		Logs.i("info","delete ssid = " + ssid);
		SaveSQl helper = new SaveSQl(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		int deleteflag = -1;
		if (ssid != null) {
			deleteflag = db.delete(TABLE_NAME, Columns.SSID + " = ?",
					new String[] { ssid });
			Logs.i("info","delete deleteflag = " + deleteflag);
		}
		db.close();
		helper.close();
	}

	/**
	 * Opens or creates the brasaria_google.db file. The database is only opened when
	 * getReadableDatabase or getWritableDatabase is first called.
	 */
	public static class SaveSQl extends SQLiteOpenHelper {
		public static final String LOG_TAG = "SaveSQl";
		private static final String DATABASE_NAME = "brasaria_google.db";
		/**
		 * Raising this number makes the next open run onUpgrade, which discards all stored rows.
		 */
		private static final int DATABASE_VERSION = 3;

		public SaveSQl(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		public SaveSQl(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The create statement is committed only if execSQL returns normally. Otherwise
			// endTransaction rolls it back.
			db.beginTransaction();
			try {
				StringBuilder sb = new StringBuilder("");
				// Every column except _ID is declared not null, and ssid is also unique.
				sb.append("create table if not exists ").append(TABLE_NAME)
						.append("(").append(Columns._ID)
						.append(" integer primary key autoincrement,")
						.append(Columns.SSID).append(" text not null unique,")
						.append(Columns.RESULT).append(" text not null,")
						.append(Columns.OTHER_SSID).append(" text not null,")
						.append(Columns.GOODID).append(" text not null,")
						.append(Columns.SIGN).append(" text not null,")
						.append(Columns.PURCHASE_INFO)
						.append(" text not null,").append(Columns.PURCHASE_SIGN)
						.append(" text not null,").append(Columns.SYNOK_URL)
						.append(" text not null,").append(Columns.PRICE)
						.append(" text not null,").append(Columns.UPDATETIME)
						.append(" text not null);");
				Logs.i("info"," ===     " + sb.toString());
				db.execSQL(sb.toString());
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The table is dropped and then rebuilt by onCreate, so no rows survive a version
			// change.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
}
