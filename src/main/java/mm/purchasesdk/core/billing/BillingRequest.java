/*
 * Holds the fields of one subscription billing request and turns them into the XML body sent to
 * the server. BillingManager fills it from the payinfo bundle through the setters. makeRequest,
 * the override of Request's method, then writes a fixed sequence of elements that mixes these
 * fields with values from MessengerInfo and Global. The password is encrypted with the session id
 * before it is written, and the signature element depends on whether the device is in mobile mode.
 * makeRequest returns either the whole document, or null with statusCode set, never a partial one.
 */
package mm.purchasesdk.core.billing;

import android.content.Context;
import android.util.Xml;

import java.io.StringWriter;

import mm.purchasesdk.core.protocol.MessengerInfo;
import mm.purchasesdk.core.protocol.Request;
import mm.purchasesdk.core.utils.Global;
import mm.purchasesdk.core.utils.LogUtil;
import mm.purchasesdk.core.utils.SecurityUtils;
import mm.purchasesdk.fingerprint.IdentifyApp;

import org.xmlpull.v1.XmlSerializer;

/**
 * 
 * BillingRequest<br>
 * 
 */
public class BillingRequest extends Request
{

	private final String TAG = BillingRequest.class.getSimpleName();
	private String sessionId 	= null;
	/**
	 * Defaults to a single space, which is what the RandomPwd element carries when no value is
	 * set.
	 */
	private String randomPwd 	= " ";
	/**
	 * Written as SubsNumb. BillingManager overwrites it with the bundle's OrderCount, which
	 * Bundle.getInt gives as 0 when the key is absent.
	 */
	private int count			= 1;
	private String checkId		= null;
	private String checkAnswer	= null;
	private String payPwd		= null;
	/**
	 * Set to 117 only when makeRequest fails; otherwise it keeps whatever setStatusCode last
	 * stored, 0 by default.
	 */
	private int statusCode;
	private String dyMark;
	private boolean needPassword = false;
	private boolean needInput = false;
	private boolean allowMultiSubs = false;
	private String channelId = "0";
	private String cert;
	public String getRandomPwd() {
		
		// A null becomes an empty string so the RandomPwd element always gets text; the
		// single-space default passes through as is.
		return randomPwd == null ? "" : randomPwd;
	}

	
	public void setRandomPwd(String randamPwd) {
		this.randomPwd = randamPwd;
	}


	public String getDyMark() {
		return dyMark;
	}

	
	public void setDyMark(String dyMark) {
		this.dyMark = dyMark;
	}


	public int getStatusCode() {
		return statusCode;
	}

	
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	
	public String getChannelId() {
		return channelId;
	}

	
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
  
	/**
	 * set the sessionId variable.</br>
	 * @param sessionId
	 */
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	/**
	 * get the sessionId.</br>
	 * @return
	 */
	public String getSessionID(){
		return sessionId;
	}

	/**
	 * set the check id.
	 * @param checkId
	 */
	public void setCheckId(String checkId) {
		this.checkId = checkId;
	}

	/**
	 * set the answer for check.
	 * @param checkAnswer
	 */
	public void setCheckAnswer(String checkAnswer) {
		this.checkAnswer = checkAnswer;
	}

	/**
	 * set the password.
	 * @param payPwd
	 */
	public void setPayPwd(String payPwd) {
		this.payPwd = payPwd;
	}

	/**
	 * set the count.
	 * @param count
	 */
	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * get the count.
	 */
	public int getCount(){
		return count;
	}

	/**
	 * set the parameter cert.
	 * @param cert
	 */
	public void setCert(String cert) {
		this.cert = cert;
	}
	
	/**
	 * get the value of cert.
	 */
	public String getCert(){
		return cert;
	}
	/**
	 * set the allowMultiSubs MODE.
	 * @param multiSubs
	 */
	public void setMultiSubs(boolean multiSubs) {
		// Filled from the bundle's multiSubs key; the matching getter is multiSubs, not an is- or
		// get- name.
		this.allowMultiSubs = multiSubs;
	}
	
	/**
	 * get the value of allowMultiSubs.
	 */
	public boolean multiSubs(){
		return allowMultiSubs;
	}

	/**
	 * make the request and generate the billing xml.
	 * @param context 			activity context.
	 * @param messengerinfo		info.
	 * @return					the request xml, or null on failure
	 */
	@Override
	public String makeRequest(Context context,MessengerInfo messengerinfo)
	{
		// Stays null unless every element is written; the catch returns it while it is still null.
		String result 				= null;
		XmlSerializer serializer 	= Xml.newSerializer();
		StringWriter writer 		= new StringWriter();
		try 
		{
			serializer.setOutput(writer);
			// Declares UTF-8 and standalone. The elements below follow in a fixed order under the
			// Trusted3SubscribeReq root, and the root's name is repeated as the MsgType text.
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "Trusted3SubscribeReq");			
			serializer.startTag("", "MsgType");
			serializer.text("Trusted3SubscribeReq");
			serializer.endTag("", "MsgType");
			
			serializer.startTag("", "Version");
			serializer.text(messengerinfo.getVersion());
			serializer.endTag("", "Version");
		
			serializer.startTag("","SessionID");	
			serializer.text(this.sessionId);
			serializer.endTag("","SessionID");
			
			serializer.startTag("", "AppID");
			serializer.text(messengerinfo.getAppID());
			serializer.endTag("", "AppID");
			
			serializer.startTag("", "BracketID");
			// BracketID is always sent as an empty element, as is programHash below.
			serializer.text("");
			serializer.endTag("", "BracketID");
		
			serializer.startTag("", "PayCode");
			serializer.text(messengerinfo.getPaycode());
			serializer.endTag("", "PayCode");
			
			serializer.startTag("","CheckID");
			serializer.text(this.checkId);
			serializer.endTag("","CheckID");
			
			serializer.startTag("", "CheckAnswer");
			serializer.text(this.checkAnswer);
			serializer.endTag("", "CheckAnswer");
			
			serializer.startTag("","PayPwd");
			// The plain password from the bundle is not written; it is encrypted with the session
			// id as the second argument, so the session id set earlier feeds the encrypted value.
			serializer.text(IdentifyApp.encryptPassword(payPwd,sessionId));
			serializer.endTag("","PayPwd");
			
			serializer.startTag("","SubsNumb");
			serializer.text(String.valueOf(count));
			serializer.endTag("","SubsNumb");
	
			serializer.startTag("","RandomPwd");
			// Read through getRandomPwd so that a null field never reaches the serializer.
			serializer.text(getRandomPwd());
			serializer.endTag("","RandomPwd");
		
			serializer.startTag("", "DynamicMark");
			serializer.text(dyMark);
			serializer.endTag("", "DynamicMark");
			
			serializer.startTag("", "NetInfo");
			serializer.text(Global.getNetWorkType(context));
			serializer.endTag("", "NetInfo");
			
			serializer.startTag("", "programHash");
			serializer.text("");
			serializer.endTag("", "programHash");
			
			serializer.startTag("", "imsi");
			serializer.text(Global.getImsi());
			serializer.endTag("", "imsi");
			
			serializer.startTag("", "imei");
			serializer.text(Global.getImei());
			serializer.endTag("", "imei");
			
			serializer.startTag("", "ChannelID");
			serializer.text(messengerinfo.getChannelID());
			serializer.endTag("", "ChannelID");
			
			serializer.startTag("", "PayWay");
			serializer.text(Global.getpayway());
			serializer.endTag("", "PayWay");
			
			serializer.startTag("", "UserType");
			serializer.text(Global.GetUserType());
			serializer.endTag("", "UserType");
			/**
			 * on a phone that has not been switched to pad mode, use the sid signature.</br>
			 * */
			if(Global.isMobile()&&!Global.getIsChangeToPad()){
				serializer.startTag("", "sidSignature");
				serializer.text(getSidSignature().getUserSignature());
				serializer.endTag("", "sidSignature");		
			}
			/**
			 * otherwise compute the pad signature.</br>
			 * */
			else{
				serializer.startTag("", "sidSignature");
				serializer.text(SecurityUtils.GetPadSidSignature(context, null, messengerinfo.getAppKey()));
				serializer.endTag("", "sidSignature");
			}
			
			serializer.endTag("", "Trusted3SubscribeReq");
			serializer.endDocument();
			
		} catch (Exception e) {
			// Any exception, whether from the serializer or from a value source such as Global or
			// the password encryption, is logged and leaves statusCode at 117 with a null return.
			LogUtil.e(TAG,"create BillingRequest xml file failed!!",e);
			statusCode= 117;
			return result;
		}
		
		result = writer.toString();

		return result;
	}
	
	/**
	 * Set by BillingManager from the bundle's NeedPasswd key; it is false when the key is absent.
	 */
	public boolean isNeedPassword() {
		return needPassword;
	}

	public void setNeedPassword(boolean needPassword) {
		this.needPassword = needPassword;
	}
	/**
	 * whether an input password dialog is needed.</br>
	 * */
	public boolean isNeedInput() {
		// Set from the bundle's NeedInput key; it is false when the key is absent or when no
		// bundle was given.
		return needInput;
	}

	
	public void setNeedInput(boolean needInput) {
		this.needInput = needInput;
	}
}
