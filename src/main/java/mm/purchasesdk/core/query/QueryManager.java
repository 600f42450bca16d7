package mm.purchasesdk.core.query;

import android.content.Context;

import java.util.ArrayList;

import mm.purchasesdk.core.PurchaseCode;
import mm.purchasesdk.core.dataprovider.DBProvider;
import mm.purchasesdk.core.dataprovider.DataProvider;
import mm.purchasesdk.core.dataprovider.NetworkProvider;
import mm.purchasesdk.core.protocol.MessengerInfo;
import mm.purchasesdk.core.protocol.PurchaseException;
import mm.purchasesdk.core.utils.LogUtil;

/**
 * Looks up the user's subscription: first a verified licence kept in the database, then the
 * server.
 */
public class QueryManager {
	private static final String TAG = QueryManager.class.getSimpleName();

	/**
	 * Returns 0 when a subscription was found (the order id is then in info), and -1 otherwise,
	 * with the reason left in PurchaseCode. The server's answer counts as found only when it ends
	 * with status 101.
	 */
	public static int Query(Context context, MessengerInfo info) {
		ArrayList<DataProvider> providers = new ArrayList<DataProvider>();
		providers.add(new DBProvider(context));
		providers.add(new NetworkProvider(context));
		for (DataProvider provider : providers) {
			QueryResponse response = new QueryResponse();
			try {
				String orderId = provider.query(response, info);
				if (provider instanceof DBProvider) {
					if (orderId != null) {
						info.setOrderID(orderId);
						return 0;
					}
				} else if (PurchaseCode.getStatusCode() == 101) {
					return 0;
				}
			} catch (PurchaseException e) {
				LogUtil.e(TAG, "query failure: " + e.m_errorCode);
				PurchaseCode.setStatusCode(e.m_errorCode);
			}
		}
		return -1;
	}
}
