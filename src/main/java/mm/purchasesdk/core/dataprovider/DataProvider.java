package mm.purchasesdk.core.dataprovider;

import android.content.Context;

import mm.purchasesdk.core.protocol.MessengerInfo;
import mm.purchasesdk.core.protocol.PurchaseException;
import mm.purchasesdk.core.protocol.Request;
import mm.purchasesdk.core.protocol.Response;

/**
 * A source of purchase data: the local database, the bundled files or the network. Each manager
 * tries its providers in order.
 */
public interface DataProvider {

	String getCopyright(Context context, MessengerInfo info) throws PurchaseException;

	/**
	 * @return the order id of a verified subscription, or null
	 */
	String query(Response rsp, MessengerInfo info) throws PurchaseException;

	boolean checkAuth(Request req, Response rsp, MessengerInfo info) throws PurchaseException;

	String billing(Request req, Response rsp, MessengerInfo info) throws PurchaseException;

	String unSubscribe(Request req, Response rsp, MessengerInfo info) throws PurchaseException;

	String getSMS(Request req, Response rsp, MessengerInfo info) throws PurchaseException;

	int getProductInfo(Request req, Response rsp, MessengerInfo info) throws PurchaseException;
}
