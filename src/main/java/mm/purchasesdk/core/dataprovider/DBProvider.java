package mm.purchasesdk.core.dataprovider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;

import mm.purchasesdk.core.PurchaseCode;
import mm.purchasesdk.core.auth.AuthUtil;
import mm.purchasesdk.core.copyright.CopyrightManager;
import mm.purchasesdk.core.protocol.MessengerInfo;
import mm.purchasesdk.core.protocol.PurchaseException;
import mm.purchasesdk.core.protocol.Request;
import mm.purchasesdk.core.protocol.Response;
import mm.purchasesdk.core.utils.Global;
import mm.purchasesdk.core.utils.LogUtil;
import mm.purchasesdk.fingerprint.IdentifyApp;

public class DBProvider implements DataProvider {
	private static final String	TAG 			= DBProvider.class.getSimpleName();

	public DBProvider(Context context) {
		mContext = context;
	}

	private Context mContext;
	protected SQLiteDatabase mDb;
	protected DBHelper mHelper;
	/**
	 * Reassigned by getCopyright and queryDb on each call; query and checkAuth read it after
	 * queryDb has set it to their own info.
	 */
	protected MessengerInfo mInfo;

	/**
	 * open() uses the constructor's context and open(Context) the one given; each call creates a
	 * new helper, and close() requires a prior open.
	 */
	protected void open() {
		mHelper = new DBHelper(mContext);
		mDb = mHelper.getWritableDatabase();
	}

	protected void open(Context context) {
		mHelper = new DBHelper(context);
		mDb = mHelper.getWritableDatabase();
	}

	protected void close() {
		mHelper.close();
	}

	/**
	 * get the legal copyright declaration content
	 * 
	 * @return the stored content, or null if none or the signature does not match
	 */
	@Override
	public String getCopyright(Context context, MessengerInfo info) {
		String retString = null;

		this.open(context);
		mInfo = info;

		Cursor cur = mDb.query("copyright", 
				new String[] { "content", "apksignature" },
				"appid=? and imsi=?", 
				new String[] { mInfo.getAppID(), Global.getImsi() }, 
				null, null, null);

		// query copyright
		cur.moveToFirst();
		// The count is tested instead of moveToFirst's result; both mean no row matched.
		if (cur.getCount() == 0) {
			cur.close();
			this.close();
			return null;
		}

		// check signature
		String apkSignature = cur.getString(cur.getColumnIndex("apksignature"));
		LogUtil.d(TAG, "database signature=" + apkSignature);
		if (IdentifyApp.checkSignature(apkSignature) != 0) {
			LogUtil.d(TAG, "signature is error!");
			cur.close();
			this.close();
			removeCopyright();
		} else {
			retString = cur.getString(cur.getColumnIndex("content"));
			cur.close();
			this.close();
		}

		return retString;
	}

	/**
	 * query order by cond
	 */
	@Override 
	public String query(Response rsp, MessengerInfo info) {
		// Each lookup opens and closes the database separately and reads the first unexpired
		// matching row.
		String content = this.queryDb("content", info);
		String orderId = this.queryDb("orderId", info);
		LogUtil.d(TAG, "content ="+ content + " orderID="+orderId);
		if (content != null) {
			int result = AuthUtil.checkAuth(this.mContext, content,
					CopyrightManager.getCopyright().mContentSig.mCert, 
					orderId, this.mInfo);

			// 104: authentication succeeded
			if (result == 104) {
				return orderId;
			}
		}
		return null;
	}

	/**
	 * Keeps at most one row per appID, paycode and IMSI by deleting before inserting; notBefore is
	 * stored, but queryDb filters only on notAfter.
	 */
	public void saveAuth(String appID, String paycode, String content,
			long notBefore, long notAfter, String orderID, String imsi) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("imsi", imsi);
		initialValues.put("appid", appID);
		initialValues.put("paycode", paycode);
		initialValues.put("notBefore", notBefore);
		initialValues.put("notAfter", notAfter);
		initialValues.put("orderId", orderID);
		initialValues.put("content", content);

		this.open();

		String where = "appID = ? and paycode = ? and imsi = ?";
		String whereValue[] = { appID, paycode, imsi };

		// remove old auth
		mDb.delete("auth", where, whereValue);

		// add new auth
		mDb.insert("auth", null, initialValues);

		this.close();
	}

	public void deleteAuth(String appID, String paycode, String imsi) {
		this.open();
		mDb.delete("auth", "appID = ? and paycode = ? and imsi = ?",
				new String[] { appID, paycode, imsi });
		this.close();
	}

	/**
	 * query data from db with condition
	 * 
	 * @param what
	 *            field want to query
	 * @param info
	 *            message info
	 * @return field value
	 */
	public String queryDb(String what, MessengerInfo info) {
		String retString = null;
		this.open();
		mInfo = info;
		// Current time in epoch milliseconds, so a row stays valid only while its notAfter, saved
		// in the same unit, is greater.
		String nowTime = String.valueOf(Calendar.getInstance().getTimeInMillis());
		Cursor cur = mDb.query("auth", new String[] { what },
				"appid=? and paycode=? and imsi=? and notAfter>?", 
				new String[] {
				mInfo.getAppID(), mInfo.getPaycode(), Global.getImsi(), nowTime }, null, null, null);

		cur.moveToFirst();
		if (cur.getCount() == 0) {
			cur.close();
			this.close();
			return null;
		}

		// what names both the selected column and the column read back.
		retString = cur.getString(cur.getColumnIndex(what));
		cur.close();
		this.close();

		return retString;
	}

	public String queryPhoneNumber() {
		String retString = null;
		this.open();
		String nowTime = String.valueOf(Calendar.getInstance().getTimeInMillis());
		// Returns the first row's "num"; savePhoneNum keeps the table to a single row.
		Cursor cur = mDb.query("phonenum", new String[] { "*" }, 
				null, 
				null,
				null, null, null);

		cur.moveToFirst();
		if (cur.getCount() == 0) {
			cur.close();
			this.close();
			return null;
		}

		retString = cur.getString(cur.getColumnIndex("num"));
		cur.close();
		this.close();
		return retString;
	}

	public void saveCopyright(String appID, String content, String imsi) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("imsi", imsi);
		initialValues.put("appid", appID);
		initialValues.put("content", content);
		// Stores the current APK signature so getCopyright can compare it later through
		// IdentifyApp.checkSignature.
		initialValues.put("apksignature",IdentifyApp.getSignature());

		this.open();

		String where = "appID = ? and imsi = ?";
		String whereValue[] = { appID, imsi };

		// remove old copyright
		mDb.delete("copyright", where, whereValue);

		// add new copyright
		mDb.insert("copyright", null, initialValues);

		this.close();
	}

	public void savePhoneNum(String phoneNum) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("num", phoneNum);
		// Every existing row is removed before the insert, and Global's in-memory number is
		// updated only after the write.
		this.open();

		// remove old phone number
		mDb.execSQL("delete from phonenum"); // it should be better that edit
												// the db use delete(...)
												// method.
		// add new phone number
		mDb.insert("phonenum", null, initialValues);

		this.close();

		Global.setPhoneNum(phoneNum);
	}

	public String GetPhoneNum() {

		return this.queryPhoneNumber();
	}

	public void removeCopyright() {
		this.open();
		mDb.execSQL("delete from copyright");
		this.close();
	}

	/**
	 * Opens with the given context rather than the constructor's.
	 */
	public void removeAllAuth(Context context) {
		this.open(context);
		mDb.execSQL("delete from auth");
		this.close();
	}

	public void removeAllPhoneNum() {
		this.open();
		mDb.execSQL("delete from phonenum");
		this.close();
	}

	@Override
	public int getProductInfo(Request req, Response rsp, MessengerInfo info)
	throws PurchaseException {
		return -1;
	}

	@Override
	public String getSMS(Request req, Response rsp, MessengerInfo info)
	throws PurchaseException {
		return null;
	}

	@Override
	public String unSubscribe(Request req, Response rsp, MessengerInfo info)
	throws PurchaseException {
		return null;
	}

	@Override
	public String billing(Request req, Response rsp, MessengerInfo info)
	throws PurchaseException {
		return null;
	}

	@Override
	public boolean checkAuth(Request req, Response rsp, MessengerInfo info)
	throws PurchaseException {
		// A status code is recorded through PurchaseCode.setStatusCode only when cached content
		// exists; on 104 the order ID goes into rsp, and with nothing cached false is returned
		// with no status set.
		String content = this.queryDb("content", info);
		String orderId = this.queryDb("orderId", info);
		if (content != null) {
			int result = AuthUtil.checkAuth(this.mContext, content,
					mInfo.getCopyrightCert(), orderId, mInfo);
			PurchaseCode.setStatusCode(result);
			// 104: authentication succeeded
			if (result == 104) {
				rsp.setOrderId(orderId);
				return true;
			}
		}

		return false;
	}
}
