/*
 * Fetches the product details for a purchase and copies them into the billing arguments. A
 * ProductInfoRequest and a ProductInfoResponse are handed to each data provider in a list, which
 * here holds only a network provider. Every branch of the loop ends with a break, so only the
 * first provider is ever queried. The result is 105 when a product was parsed, 110 when the
 * provider threw, and otherwise 709.
 */
package mm.purchasesdk.core.ProductInfo;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mm.purchasesdk.core.PurchaseCode;
import mm.purchasesdk.core.billing.ProductInfo;
import mm.purchasesdk.core.dataprovider.DBProvider;
import mm.purchasesdk.core.dataprovider.DataProvider;
import mm.purchasesdk.core.dataprovider.NetworkProvider;
import mm.purchasesdk.core.protocol.BillingArgs;
import mm.purchasesdk.core.protocol.MessengerInfo;
import mm.purchasesdk.core.protocol.PurchaseException;

public class ProductInfoManager {
    private static final String TAG = ProductInfoManager.class
            .getSimpleName();

    public static int checkInfo(Context context, BillingArgs args,
            MessengerInfo revMsgInfo) {
        int statusCode;
        List<DataProvider> list = new ArrayList<DataProvider>();
        // 网络请求
        list.add(new NetworkProvider(context));
        ProductInfoRequest productinfoRequest = new ProductInfoRequest();
        // The order count is passed through, but setSubsNumber ignores values of 1 or less, so the
        // request keeps its default "1" for those.
        productinfoRequest.setSubsNumber(revMsgInfo.getOrderCount());
        ProductInfoResponse productinfoResponse = new ProductInfoResponse();

        Iterator<DataProvider> interator = list.iterator();
        // Starting at 709 means an empty provider list, or the phone-clearing branch, also returns
        // 709.
        statusCode = 709;

        while (interator.hasNext()) {
            DataProvider dataProvider = interator.next();
            try {
                int productStatus = dataProvider.getProductInfo(productinfoRequest,
                        productinfoResponse, revMsgInfo);

                // 其他返回码：清除本地保存的手机号
                if (105 != productStatus && 2 != productStatus
                        && 1 != productStatus) {
                    // Any provider status other than 105, 2 or 1 wipes the stored phone numbers.
                    // It returns 709 without recording a status code.
                    DBProvider dbProvider = new DBProvider(context);
                    dbProvider.removeAllPhoneNum();
                    break;
                }
                ProductInfo mPi = productinfoResponse.getProductInfo();
                if (mPi == null) {
                    statusCode = 709;
                    PurchaseCode.setStatusCode(statusCode);
                } else {
                    args.setInfo(mPi);
                    statusCode = 105;
                }

                // The loop stops after the first provider even when the product was missing.
                break;
            } catch (PurchaseException e) {
                // A provider failure is recorded globally as 110 as well as being returned.
                statusCode = 110;
                PurchaseCode.setStatusCode(statusCode);
                break;
            }

        }

        return statusCode;
    }
}
