/*
 * Checks whether the device holds a security certificate through the phone or pad client library
 * and, on phones, requests one when it is missing. Library results are translated into purchase
 * return codes, with 100 meaning success throughout. checkPhoneCert calls mobileRequestCert only
 * when checkSecCert reports a nonzero value, and turns any exception from it into 221;
 * checkPadCert only checks and never requests.
 */
package mm.purchasesdk.core.cert;

import android.content.Context;

import com.ccit.mmwlan.MMClientSDK_ForPad;
import com.ccit.mmwlan.phone.MMClientSDK_ForPhone;

import mm.purchasesdk.core.InnerPurchaseListener;
import mm.purchasesdk.core.protocol.MessengerInfo;
import mm.purchasesdk.core.utils.Global;
import mm.purchasesdk.core.utils.LogUtil;
import mm.purchasesdk.core.utils.NetworkUtil;

import org.apache.http.HttpHost;

public class CertManager
{
    private static final String TAG = CertManager.class.getSimpleName();

    /**
     * Signs through SIDSign and maps its result: 0 keeps 100, 2 through 7 map to 215 through 220,
     * and any other nonzero value maps to 214. For example, a sign result of 4 returns 217, and a
     * result of 1 returns 214.
     */
    public static int mobileRequestCert(Context p_Context, MessengerInfo p_Info) throws Exception
    {
        int l_ReturnCode = 100;

        String proxyIP = NetworkUtil.getProxyIP(p_Context);
        // With no proxy IP the host stays null, so SIDSign is called without a proxy; otherwise
        // the proxy is always addressed on port 80 over http.
        HttpHost proxyHost = (proxyIP == null) ? null : new HttpHost(proxyIP, 80, "http");

        LogUtil.d(TAG, "ip=" + Global.getMoServerIP() +
                       ",port=" + Global.getMoServerPort() +
                       ",appid=YOUR_APP_ID");
        
        int l_SignResult = MMClientSDK_ForPhone.SIDSign("YOUR_APP_ID", proxyHost).getResult();

        LogUtil.d(TAG, "SidSignature result--\u3009" + l_SignResult);
        if (l_SignResult != 0)
        {
            LogUtil.w(TAG, "applyforCert failure: " + l_SignResult);
            if (l_SignResult == 2)
            {
                l_ReturnCode = 215;
            }
            else if (l_SignResult == 3)
            {
                l_ReturnCode = 216;
            }
            else if (l_SignResult == 4)
            {
                l_ReturnCode = 217;
            }
            else if (l_SignResult == 5)
            {
                l_ReturnCode = 218;
            }
            else if (l_SignResult == 6)
            {
                LogUtil.w(TAG, "applyforCert failure: " + 219);
                l_ReturnCode = 219;
            }
            else if (l_SignResult == 7)
            {
                l_ReturnCode = 220;
            }
            else
            {
                l_ReturnCode = 214;
            }
            
        }

        return l_ReturnCode;
    }

    public static int checkPhoneCert(Context p_Context, InnerPurchaseListener p_Listener, MessengerInfo p_Info)
    {
        // Stays 100 when a certificate is already present, so no request is made in that case.
        int l_ReturnCode = 100;
        
        // 检查用户设备是否有认证证书，如果没有就申请一个
        boolean l_HasCert = (MMClientSDK_ForPhone.checkSecCert() == 0);
        
        if (!l_HasCert)
        {            
            try
            {
                l_ReturnCode = CertManager.mobileRequestCert(p_Context, p_Info);
            }
            catch(Exception e)
            {
                LogUtil.e(TAG, "checkPhoneCert exception", e);
                // Any failure while requesting, including one thrown by the library, is reported
                // as 221 instead of propagating.
                l_ReturnCode = 221;
            }
        }
        return l_ReturnCode;
    }

    public static int checkPadCert()
    {
        int l_ReturnCode;
        boolean l_HasCert;
        // A check result of 0 means a certificate exists; any other value yields 6 and nothing is
        // requested.
        l_HasCert = (MMClientSDK_ForPad.checkSecCert_PAD() == 0);

        if(l_HasCert == true)
        {
            l_ReturnCode = 100;
        }
        else
        {
            l_ReturnCode = 6;
        }

        return l_ReturnCode;
    }
}
