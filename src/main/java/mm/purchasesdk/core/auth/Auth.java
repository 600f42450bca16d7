package mm.purchasesdk.core.auth;

/**
 * A licence (MM_User_Authorization): whom and what it was issued for, its validity in ms since the
 * epoch, and its signature.
 */
public class Auth {
	public String imei;
	public String imsi;
	public String mobilePhone;
	public String appuid;
	public String cotnentID;
	public String paycode;
	public String orderTime;
	public long notBefore;
	public long notAfter;
	public String digestAlg;
	public String digest;
	public String timestamp;
	public String signatureValue;
}
