/*
 * Runs one billing round trip and turns the server's numeric return code into a purchase code for
 * the caller. Values from the payinfo bundle are copied into a BillingRequest, and each
 * DataProvider in the list sends that request while filling a BillingResponse; the first provider
 * to return non-null XML wins. For return codes 0 and 1 the raw XML must first pass
 * CommUtil.checkResponse with the app key, and code 0 then goes on to the license check in
 * AuthUtil. When that check returns 104, order details are written back into both the bundle and
 * the MessengerInfo, so callers read them there after the call.
 */
package mm.purchasesdk.core.billing;

import android.content.Context;
import android.os.Bundle;

import com.ccit.mmwlan.phone.MMClientSDK_ForPhone;

import java.util.ArrayList;

import mm.purchasesdk.core.PurchaseCode;
import mm.purchasesdk.core.auth.AuthUtil;
import mm.purchasesdk.core.dataprovider.DataProvider;
import mm.purchasesdk.core.dataprovider.NetworkProvider;
import mm.purchasesdk.core.protocol.BillingArgs;
import mm.purchasesdk.core.protocol.MessengerInfo;
import mm.purchasesdk.core.protocol.PurchaseException;
import mm.purchasesdk.core.utils.CommUtil;
import mm.purchasesdk.core.utils.Global;
import mm.purchasesdk.core.utils.LogUtil;

/**
 * BillingManager sends the billing request and maps the server return code
 * to a purchase code.
 */
public class BillingManager
{
    static final String TAG = BillingManager.class.getSimpleName();

	/**
	 * billing function
	 * @param c			android context
	 * @param args		Request arguments
	 * @param payinfo	billing other infomation
	 * @param msngrinfo	MessengerInfo
	 * @return			purchase code
	 */
	public static int Billing(Context c, BillingArgs args, Bundle payinfo, MessengerInfo msngrinfo)
	{
		String resultBillingXml = null;
		// Only a NetworkProvider is listed, so the loop below makes at most one attempt; with more
		// providers, each would be tried in list order until one yields XML.
		ArrayList<DataProvider> listProvider = new ArrayList<DataProvider>();
		listProvider.add(new NetworkProvider(c));
		BillingRequest req 		= new BillingRequest();
        // With a null bundle the request keeps its own defaults, such as a count of 1 and a
        // single-space random password.
        if(null!=payinfo){
			req.setDyMark(payinfo.getString("dyMark"));
			//Identify checkAnswer
			req.setCheckAnswer(payinfo.getString("CheckAnswer"));
			//Identify checkId
			req.setCheckId(payinfo.getString("CheckId"));
			//Identify payPwd
			req.setPayPwd(payinfo.getString("Password"));
			//Identify randomPwd
			req.setRandomPwd(payinfo.getString("RandomPwd"));
			//Identify sessionId
			req.setSessionId(payinfo.getString("SessionId"));
			//Identify orderCount
			req.setCount(payinfo.getInt("OrderCount"));
			//Identify multiSubMode
			req.setMultiSubs(payinfo.getBoolean("multiSubs"));
			//Identify needPasswd
			req.setNeedPassword(payinfo.getBoolean("NeedPasswd"));
			//Identify needInput
			req.setNeedInput(payinfo.getBoolean("NeedInput"));
        }
		BillingResponse rep = new BillingResponse();	
	
		for(DataProvider provider:listProvider)
		{
			try {
				resultBillingXml 	= provider.billing(req, rep, msngrinfo);
			}
			catch (PurchaseException e){
				// A PurchaseException from a provider ends the call at once with 110, which is
				// also recorded as the global status code; later providers are not tried.
				PurchaseCode.setStatusCode(110);
				return 110;
			}
			if(resultBillingXml != null)
			{
				break;
			}
		}
		// Stays 0 when no provider produced XML or the response carried no ReturnCode, so the
		// caller sees 0 in those cases too.
		int code = 0;
		if(resultBillingXml != null&&rep.getReturnCode()!=null)
		{	
			// A ReturnCode that is not a decimal integer makes Integer.valueOf throw
			// NumberFormatException out of this method.
			code 					= Integer.valueOf(rep.getReturnCode());
			LogUtil.d(TAG, "billing code:" + code);	
			
			/**
			 * return codes 0 and 1 must pass the response check, otherwise it failed.
			 */
			if(code==0|| code==1)
			{
				if(!CommUtil.checkResponse(resultBillingXml, msngrinfo.getAppKey()))
				{
					PurchaseCode.setStatusCode(121);
					return 121;
				}
			}

			// Known server codes are replaced by purchase codes, e.g. 11 becomes 405 and 2008
			// becomes 428; a code without a case, say 5, is returned unchanged.
			switch (code)
			{
			case 0:
				// The license string is stored on msngrinfo before it is checked, so msngrinfo
				// receives it even when it is empty.
				String authStr = AuthUtil.getEncryptAuth(resultBillingXml);
				msngrinfo.setAuthstr(authStr);
				if(authStr == null||authStr.trim().length() == 0)
				{
					LogUtil.e(TAG, "no license file");
					// With no license, the code depends on the global pay way: 422 when it is "3",
					// otherwise 241.
					code = Global.getpayway().equals("3")?422:241;
				}
				else
				{	
					// The result of checkAuth becomes the return code; only 104 copies the order
					// id, left days and order type out of the response.
					code = AuthUtil.checkAuth(c, authStr, msngrinfo.getCopyrightCert(), rep.getOrderId(), msngrinfo);
					if(104==code){
						payinfo.putString("OrderId",rep.getOrderId());
						payinfo.putString("LeftDay",rep.getLeftDay());
						msngrinfo.setLeftDay(rep.getLeftDay());
						payinfo.putString("OrderType",rep.getOrderType());
						msngrinfo.setOrderType(rep.getOrderType());
					}
				}
				break;
			case 1:
				code = 403;
				break;
			case 11:
				code = 405;
				break;
			case 12:
				code = 406;
				break;
			case 13:
				code = 421;
				break;
			case 14:
				code = 408;
				try {
					// Server code 14 also destroys the stored security certificate; a failure
					// there is only printed, and 408 is still returned.
					MMClientSDK_ForPhone.DestorySecCert(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 15:
				code = 409;
				break;
			case 16:
				code = 410;
				break;
			case 17:
				code = 412;
				break;
			case 18:
				code = 414;
				break;
			case 19:
				code = 415;
				break;
			case 20:
				code = 430;
				break;
			case 22:
				code = 431;
				break;
			case 25:
				code = 432;
				break;
			case 36:
				code = 404;
				break;
			case 38:
				code = 420;
				break;
			case 42:
				code = 411;
				break;
			case 99:
				code = 429;
				break;
			case 101:
				code = 419;
				break;
			case 106:
				code = 434;
				break;
			case 107:
				code = 433;
				break;
			case 182:
				code = 427;
				break;
			case 201:
				code = 423;
				break;
			case 202:
				code = 424;
				break;
			case 2008:
				code = 428;
				break;
			case 9019:
				code = 426;
				break;
			default:
				break;
			}	
		}
		return code;
	}
}
