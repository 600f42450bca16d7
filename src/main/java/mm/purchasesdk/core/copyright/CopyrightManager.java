package mm.purchasesdk.core.copyright;

import android.content.Context;

import java.util.ArrayList;

import mm.purchasesdk.core.dataprovider.DBProvider;
import mm.purchasesdk.core.dataprovider.DataProvider;
import mm.purchasesdk.core.dataprovider.FileProvider;
import mm.purchasesdk.core.dataprovider.NetworkProvider;
import mm.purchasesdk.core.protocol.MessengerInfo;
import mm.purchasesdk.core.protocol.PurchaseException;
import mm.purchasesdk.core.utils.Global;
import mm.purchasesdk.core.utils.LogUtil;

public class CopyrightManager
{
    /**
     * An APPID that is accepted in addition to the caller's own app id.
     */
    private static final String SELFTEST_PROGRAMID = "100000000000";


    private static final String TAG = CopyrightManager.class.getSimpleName();

    /**
     * Set by loadCopyright before processCopyright reads the app id from it.
     */
    static MessengerInfo mInfo;

    private static Copyright mCopyright = null;

    /**
     * @brief 加载版权
     * @param p_Context
     *            - Context对象
     * @param p_Info
     *            - 管道参数封装类
     *            <ul>
     *            return int
     *            <li>0 加载版权成功
     *            <li>>0 加载版权失败
     *            </ul>
     */
    public static int loadCopyright(Context p_Context, MessengerInfo p_Info)
    {
        int l_Rtn = 0;
        if (mCopyright == null)
        {
            mInfo = p_Info;

            ArrayList<DataProvider> l_List = new ArrayList<DataProvider>();
            l_List.add(new DBProvider(p_Context));
            l_List.add(new FileProvider());
            l_List.add(new NetworkProvider(p_Context));
            // Sources are tried in list order, and each failing one overwrites l_Rtn, so after a
            // full loop the code comes from the last source that failed.
            for (DataProvider l_Provider : l_List)
            {
                try
                {
                    String l_Data = l_Provider.getCopyright(p_Context, p_Info);
                    if (l_Data != null)
                    {
                        l_Rtn = processCopyright(p_Context, l_Data, l_Provider);
                        if(l_Rtn == 0)
                        {
                            break;
                        }

                    }
                }
                catch (PurchaseException e)
                {
                    LogUtil.e(TAG, "load copyright failure: " + e.m_errorCode);
                    // A provider exception records its code but does not stop the loop, so the
                    // next source is still tried.
                    l_Rtn = e.m_errorCode;
                }
            }
        }
        return l_Rtn;
    }

    /**
     * @brief 获得本机版权管理类存储的版权
     * @return Copyright 返回版权对象<br>
     *         如果版权没有进行加载，版权对象将会为空
     */
    public static Copyright getCopyright()
    {
        return mCopyright;
    }

    /**
     * Returns 230 when parsing fails, 233 when verification fails or the APPID matches neither the
     * caller nor the self-test id, and 0 on success.
     */
    private static int processCopyright(Context p_Context, String p_Copyright,
            DataProvider p_DataProvider)
    {
        int l_Rtn = 230;
        Copyright l_Copyright = null;

        try
        {
            l_Copyright = Copyright.parse(p_Copyright);
            if (l_Copyright == null)
                return l_Rtn;
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "copyright parse failed.", e);
            return l_Rtn;
        }
        if (!Copyright.verifyCopyright(p_Copyright, l_Copyright))
        {
            l_Rtn = 233;
            LogUtil.e(TAG, "copyright verify failed, code=" + l_Rtn);
        }
        else
        {
            LogUtil.d(TAG, "Copyright validate success");

            if (l_Copyright.mAppid.equals(mInfo.getAppID())
                    || l_Copyright.mAppid.equals(SELFTEST_PROGRAMID))
            {
                // Copies from the file or network are written to the database when caching is
                // enabled, keyed by app id and IMSI, so the database provider can return them
                // first on a later load.
                if (!(p_DataProvider instanceof DBProvider)
                        && Global.cacheEnabled())
                {
                    DBProvider l_Provider = new DBProvider(p_Context);
                    l_Provider.saveCopyright(mInfo.getAppID(), p_Copyright,
                            Global.getImsi());
                }
                l_Rtn = 0;
                // mCopyright is assigned only after every check passes, so getCopyright returns
                // either null or a verified, matching copy.
                mCopyright = l_Copyright;
            }
            else
            {
                l_Rtn = 233;
                LogUtil.e(TAG, "appid not same: " + mInfo.getAppID() + " - "
                        + l_Copyright.mAppid);
            }
        }
        return l_Rtn;
    }
}
