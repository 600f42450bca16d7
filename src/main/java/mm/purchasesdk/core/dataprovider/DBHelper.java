package mm.purchasesdk.core.dataprovider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The library's local store: verified licences (auth), copyright declarations (copyright) and the
 * bound phone number (phonenum).
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "mmiap.db";
	private static final int DB_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS auth (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "imsi TEXT, appid TEXT, paycode TEXT, notBefore INTEGER, notAfter INTEGER, "
				+ "orderId TEXT, content TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS copyright (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "imsi TEXT, appid TEXT, content TEXT, apksignature TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS phonenum (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "num TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS auth");
		db.execSQL("DROP TABLE IF EXISTS copyright");
		db.execSQL("DROP TABLE IF EXISTS phonenum");
		onCreate(db);
	}
}
