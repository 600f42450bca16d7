/*
 * Sends an unsubscribe request through a list of data providers and turns the server's return code
 * into a purchase status code. The providers are tried in order until one returns non-null XML,
 * and the return code is then read from the response object that was handed to them. Code 0 also
 * deletes the stored authorization for the app, paycode and IMSI, and code 14 also destroys the
 * device security certificate.
 */
package mm.purchasesdk.core.unsubscribe;

import android.content.Context;

import com.ccit.mmwlan.MMClientSDK_ForPad;
import com.ccit.mmwlan.phone.MMClientSDK_ForPhone;

import java.util.ArrayList;
import java.util.Iterator;

import mm.purchasesdk.core.PurchaseCode;
import mm.purchasesdk.core.dataprovider.DBProvider;
import mm.purchasesdk.core.dataprovider.DataProvider;
import mm.purchasesdk.core.dataprovider.NetworkProvider;
import mm.purchasesdk.core.protocol.MessengerInfo;
import mm.purchasesdk.core.protocol.PurchaseException;
import mm.purchasesdk.core.utils.Global;
import mm.purchasesdk.core.utils.LogUtil;

public class UnSubscribeManager {

	private final String TAG = UnSubscribeManager.class.getSimpleName();

	public int unSubscribe(Context mContext, String mAppID, String mPaycode,
			MessengerInfo messengerinfo) {

		ArrayList<DataProvider> dataproviders = new ArrayList<DataProvider>();
		dataproviders.add(new NetworkProvider(mContext));
		int returnCode = 0;
		UnSubscribeRequest request = new UnSubscribeRequest();
		UnSubscribeResponse response = new UnSubscribeResponse();
		String xmlData = null;
		Iterator<DataProvider> dpIt = dataproviders.iterator();
		// A PurchaseException only moves on to the next provider. If every provider fails, 0 is
		// returned and no status code is set.
		while (dpIt.hasNext()) {
			try {
				DataProvider dp = (DataProvider) dpIt.next();
				xmlData = dp.unSubscribe(request, response, messengerinfo);
				if (xmlData != null) {
					break;
				}
			} catch (PurchaseException e) {
				e.printStackTrace();
			}
		}
		if (xmlData != null) {
			String tmpCode = response.getReturnCode();
			// A missing return code becomes "20", which goes to the default case, so the method
			// returns 20. A non-numeric code makes Integer.valueOf throw NumberFormatException out
			// of this method.
			if (tmpCode == null) 
				tmpCode = "20";
			int retCode = Integer.valueOf(tmpCode);
			LogUtil.d(TAG, "retCode =" + retCode);
			// 将服务器返回码转换为计费状态码，未知返回码原样返回
			switch (retCode) {
			case 0:
				returnCode = 103;
				DBProvider dbProvider = new DBProvider(mContext);
				dbProvider.deleteAuth(mAppID,mPaycode,Global.getImsi());
				break;
			case 1:
				returnCode = 462;
				break;
			case 2:
				returnCode = 468;
				break;
			case 5:
				returnCode = 460;
				break;
			case 11:
				returnCode = 461;
				break;
			case 12:
				returnCode = 463;
				break;
			case 13:
				returnCode = 469;
				break;
			case 14:
				// Picks the phone or pad certificate class by Global.isMobile(). A failure is only
				// printed, and 464 is still returned.
				try{
					if(Global.isMobile())
						MMClientSDK_ForPhone.DestorySecCert(null); // 注销设备;
					else
						MMClientSDK_ForPad.DestorySecCert(null); // 注销PAD设备;
				}
				catch(Exception e){
					e.printStackTrace();
				}
				returnCode = 464;
				break;
			case 17:
				returnCode = 465;
				break;
			case 18:
				returnCode = 466;
				break;
			case 19:
				returnCode = 467;
				break;
			default:
				returnCode = retCode;
				break;
			}
			PurchaseCode.setStatusCode(returnCode);
		}
		return returnCode;
	}
}
