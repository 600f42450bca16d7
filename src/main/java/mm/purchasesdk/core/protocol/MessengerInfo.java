package mm.purchasesdk.core.protocol;

import android.os.Bundle;

/**
 * The request and reply data passed between the client and the purchase service. It travels as a
 * Bundle: writeToBundle puts every field under its key, readBundle takes back the keys a bundle
 * holds and leaves the other fields as they are.
 */
public class MessengerInfo {
	public static final String KEY_APPID = "AppID";
	public static final String KEY_APPKEY = "AppKey";
	public static final String KEY_CHANNELID = "ChannelID";
	public static final String KEY_PAYCODE = "Paycode";
	public static final String KEY_PROGRAMID = "ProgramID";
	public static final String KEY_PACKAGENAME = "PackageName";
	public static final String KEY_ORDERCOUNT = "OrderCount";
	public static final String KEY_NEXTCYCLE = "NextCycle";
	public static final String KEY_TRADEID = "TradeID";
	public static final String KEY_ORDERID = "OrderId";
	public static final String KEY_LEFTDAY = "LeftDay";
	public static final String KEY_ORDERTYPE = "OrderType";
	public static final String KEY_VERSION = "Version";
	public static final String KEY_RESULT = "PurchaseCode";
	public static final String KEY_IDTOKEN = "IDToken";
	public static final String KEY_TIMESTAMP = "TimeStamp";
	public static final String KEY_IDTOKEN_VERF = "IdtokenVerf";
	public static final String KEY_DYQUESTION = "DyQuestion";
	public static final String KEY_DYANSWER = "DyAnswer";
	public static final String KEY_SESSIONID = "SessionId";
	public static final String KEY_AUTHSTR = "Authstr";
	public static final String KEY_COPYRIGHTCERT = "CopyrightCert";
	public static final String KEY_MESSAGE = "Message";

	private String m_appID;
	private String m_appKey;
	private String m_channelID;
	private String m_paycode;
	private String m_programID;
	private String m_packageName;
	private int m_orderCount = 1;
	private boolean m_nextCycle;
	private String m_tradeID;
	private String m_orderID;
	private String m_leftDay;
	private String m_orderType;
	private String m_version;
	private int m_result;
	private String m_idToken;
	private String m_timeStamp;
	private String m_idtokenVerf;
	private String m_dyQuestion;
	private String m_dyAnswer;
	private String m_sessionID;
	private String m_authstr;
	private String m_copyrightCert;
	private String m_message;

	public String getAppID() {
		return m_appID;
	}

	public String getAppKey() {
		return m_appKey;
	}

	public String getChannelID() {
		return m_channelID;
	}

	public String getPaycode() {
		return m_paycode;
	}

	public void setPaycode(String paycode) {
		m_paycode = paycode;
	}

	public String getProgramID() {
		return m_programID;
	}

	public String getPackageName() {
		return m_packageName;
	}

	public int getOrderCount() {
		return m_orderCount;
	}

	public void setOrderCount(int orderCount) {
		m_orderCount = orderCount;
	}

	public boolean ismNextCycle() {
		return m_nextCycle;
	}

	public void setNextCycle(boolean nextCycle) {
		m_nextCycle = nextCycle;
	}

	public String getTradeID() {
		return m_tradeID;
	}

	public void setTradeID(String tradeID) {
		m_tradeID = tradeID;
	}

	public String getOrderID() {
		return m_orderID;
	}

	public void setOrderID(String orderID) {
		m_orderID = orderID;
	}

	public String getLeftDay() {
		return m_leftDay;
	}

	public void setLeftDay(String leftDay) {
		m_leftDay = leftDay;
	}

	public String getOrderType() {
		return m_orderType;
	}

	public void setOrderType(String orderType) {
		m_orderType = orderType;
	}

	public String getVersion() {
		return m_version;
	}

	public void setVersion(String version) {
		m_version = version;
	}

	/**
	 * The status code of the finished request (see PurchaseCode).
	 */
	public int getResult() {
		return m_result;
	}

	public void setPurchasecode(int code) {
		m_result = code;
	}

	public String getIDToken() {
		return m_idToken;
	}

	public String getTimeStamp() {
		return m_timeStamp;
	}

	public void setIdtoken_verf(String idtokenVerf) {
		m_idtokenVerf = idtokenVerf;
	}

	public String getDyQuestion() {
		return m_dyQuestion;
	}

	public void setDyQuestion(String dyQuestion) {
		m_dyQuestion = dyQuestion;
	}

	public String getDyAnswer() {
		return m_dyAnswer;
	}

	public String getSessionID() {
		return m_sessionID;
	}

	public void setSessionID(String sessionID) {
		m_sessionID = sessionID;
	}

	public void setAuthstr(String authstr) {
		m_authstr = authstr;
	}

	public String getCopyrightCert() {
		return m_copyrightCert;
	}

	public String getMessage() {
		return m_message;
	}

	public void setMessage(String message) {
		m_message = message;
	}

	public Bundle writeToBundle() {
		Bundle data = new Bundle();
		data.putString(KEY_APPID, m_appID);
		data.putString(KEY_APPKEY, m_appKey);
		data.putString(KEY_CHANNELID, m_channelID);
		data.putString(KEY_PAYCODE, m_paycode);
		data.putString(KEY_PROGRAMID, m_programID);
		data.putString(KEY_PACKAGENAME, m_packageName);
		data.putInt(KEY_ORDERCOUNT, m_orderCount);
		data.putBoolean(KEY_NEXTCYCLE, m_nextCycle);
		data.putString(KEY_TRADEID, m_tradeID);
		data.putString(KEY_ORDERID, m_orderID);
		data.putString(KEY_LEFTDAY, m_leftDay);
		data.putString(KEY_ORDERTYPE, m_orderType);
		data.putString(KEY_VERSION, m_version);
		data.putInt(KEY_RESULT, m_result);
		data.putString(KEY_IDTOKEN, m_idToken);
		data.putString(KEY_TIMESTAMP, m_timeStamp);
		data.putString(KEY_IDTOKEN_VERF, m_idtokenVerf);
		data.putString(KEY_DYQUESTION, m_dyQuestion);
		data.putString(KEY_DYANSWER, m_dyAnswer);
		data.putString(KEY_SESSIONID, m_sessionID);
		data.putString(KEY_AUTHSTR, m_authstr);
		data.putString(KEY_COPYRIGHTCERT, m_copyrightCert);
		data.putString(KEY_MESSAGE, m_message);
		return data;
	}

	public void readBundle(Bundle data) {
		if (data == null) {
			return;
		}
		if (data.containsKey(KEY_APPID)) {
			m_appID = data.getString(KEY_APPID);
		}
		if (data.containsKey(KEY_APPKEY)) {
			m_appKey = data.getString(KEY_APPKEY);
		}
		if (data.containsKey(KEY_CHANNELID)) {
			m_channelID = data.getString(KEY_CHANNELID);
		}
		if (data.containsKey(KEY_PAYCODE)) {
			m_paycode = data.getString(KEY_PAYCODE);
		}
		if (data.containsKey(KEY_PROGRAMID)) {
			m_programID = data.getString(KEY_PROGRAMID);
		}
		if (data.containsKey(KEY_PACKAGENAME)) {
			m_packageName = data.getString(KEY_PACKAGENAME);
		}
		if (data.containsKey(KEY_ORDERCOUNT)) {
			m_orderCount = data.getInt(KEY_ORDERCOUNT);
		}
		if (data.containsKey(KEY_NEXTCYCLE)) {
			m_nextCycle = data.getBoolean(KEY_NEXTCYCLE);
		}
		if (data.containsKey(KEY_TRADEID)) {
			m_tradeID = data.getString(KEY_TRADEID);
		}
		if (data.containsKey(KEY_ORDERID)) {
			m_orderID = data.getString(KEY_ORDERID);
		}
		if (data.containsKey(KEY_LEFTDAY)) {
			m_leftDay = data.getString(KEY_LEFTDAY);
		}
		if (data.containsKey(KEY_ORDERTYPE)) {
			m_orderType = data.getString(KEY_ORDERTYPE);
		}
		if (data.containsKey(KEY_VERSION)) {
			m_version = data.getString(KEY_VERSION);
		}
		if (data.containsKey(KEY_RESULT)) {
			m_result = data.getInt(KEY_RESULT);
		}
		if (data.containsKey(KEY_IDTOKEN)) {
			m_idToken = data.getString(KEY_IDTOKEN);
		}
		if (data.containsKey(KEY_TIMESTAMP)) {
			m_timeStamp = data.getString(KEY_TIMESTAMP);
		}
		if (data.containsKey(KEY_IDTOKEN_VERF)) {
			m_idtokenVerf = data.getString(KEY_IDTOKEN_VERF);
		}
		if (data.containsKey(KEY_DYQUESTION)) {
			m_dyQuestion = data.getString(KEY_DYQUESTION);
		}
		if (data.containsKey(KEY_DYANSWER)) {
			m_dyAnswer = data.getString(KEY_DYANSWER);
		}
		if (data.containsKey(KEY_SESSIONID)) {
			m_sessionID = data.getString(KEY_SESSIONID);
		}
		if (data.containsKey(KEY_AUTHSTR)) {
			m_authstr = data.getString(KEY_AUTHSTR);
		}
		if (data.containsKey(KEY_COPYRIGHTCERT)) {
			m_copyrightCert = data.getString(KEY_COPYRIGHTCERT);
		}
		if (data.containsKey(KEY_MESSAGE)) {
			m_message = data.getString(KEY_MESSAGE);
		}
	}
}
