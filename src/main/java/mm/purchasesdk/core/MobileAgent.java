package mm.purchasesdk.core;

import android.content.Context;

import com.chinaMobile.b;

import mm.purchasesdk.core.utils.LogUtil;

/**
 * <p>
 *	mobileagent统计
 *</p>
 */
public class MobileAgent 
{
	/**
	 *  sdk 版本号	
	 */
	public static final String SDK_VERSION = "1.0.4"; 
	
	//分隔符
	public static final String SPLITE_SYMBOL = "@@";

	/**
	 *  根据Activity的生命周期调用此方法，表示Activity获取焦点
	 * @param context
	 */
	public  static void onResume(Context context)
	{
		b.a(context);
	}
	
	/**
	 * 	根据Activity的生命周期调用此方法，表示Activity失去焦点
	 */
	public  static void onPause(Context context)
	{
       b.b(context);
	}
	 
	/**
	 * 统计事件
	 * @param eventid
	 */
	public static void onEvent(Context context,String eventid)
	{
		b.b(context, eventid);
	}
	
	/**
	 * 统计事件并附带label
	 * @param eventid
	 * @param label
	 */
	public static void onEvent(Context context,String eventid,String label)
	{
		b.a(context, eventid, label);
	}
	
	public static void onEvent(Context context,String eventId,String label,int value)
	{
		b.a(context, eventId, label, value);
	}
	  
	public static void onEvent(Context context,String eventId,int value)
	{
		b.a(context, eventId, value);
	}
    
	public static void onEventRT(Context context,String eventid,String label)
	{
		LogUtil.d("onEventRT", label);
		b.c(context, eventid, label);
	}
	
	/**
	 *  初始化
	 * @param context
	 * @param appId
	 * @param appkey
	 */
	public static void init(Context context,String appId,String appkey)
	{
		b.d(context, appId, appkey);
	}  
	
	public static void listenCrash(Context context)
	{
		b.c(context);
	}
	
//  ------------------在线参数--------------------------------------------------
	
	/**
	 * 更新在线参数
	 * @param context
	 */
	public static void updateOnlineConfig(Context context)
	{
		b.d(context);
	}
	/**
	 * 监听在线动态参数
	 * @param onlineConfigureListener
	 */
	public static void setUpdateOnlineConfigListen(MMOnlineConfigureListener onlineConfigureListener)
	{
		b.a(onlineConfigureListener);
	}
	  
	/**
	 * 获取在线参数值
	 * @param context
	 * @param key 参数key
	 * @return 在线参数值
	 */
	public static String getConfigParams(Context context,String key)
	{
		// Returns whatever b.f gives, with no default applied.
		String configParam = b.f(context, key);
		return configParam;
	}
		
	/**
	 * 打开填写反馈的页面
	 * @param context
	 */
	public static void openFeedbackDialog(Context context)
	{
		b.g(context);
	}
}
