package mm.purchasesdk.core;

import com.chinaMobile.a;

/**
 * 
 *	监听参数更新
 *
 */
public interface MMOnlineConfigureListener extends a
{
}
