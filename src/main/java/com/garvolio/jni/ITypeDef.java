package com.garvolio.jni;

@SuppressWarnings("javadoc")
public interface ITypeDef {
	int DM_ERROR_OK = 0;
	int DM_ERROR_NO_CREDENTIALS = 1;// 没有用户名/密码
	int DM_ERROR_VALIDCODE_ERROR = 2;// 服务器判定的验证码错误
	int DM_ERROR_NEED_LOGIN = 3;// 没有登陆
	int DM_ERROR_IS_LOADING = 4;// 正在加载
	int DM_ERROR_OFFLINE = 5;// 错误网络不可用
	int DM_ERROR_NO_AVAILABLE_NETWORK = 6;// C++定义的网络不可用，糟糕的网络或者网络问题
	int DM_ERROR_SERVICE_UNAVAILABLE = 7;// 服务器暂时不可用
	int DM_ERROR_INVALIDATE_URL = 8;// 错误的URL
	int DM_ERROR_NEED_HAANDSHAKE = 9; // 需要先握手
	int DM_ERROR_NOTFOUND = 10;// 没找到，或者404
	int DM_ERROR_DNS_FAILED = 11;// dns不成功
	int DM_ERROR_URL_EXPIRED = 12;// url过期了
	int DM_ERROR_NETWORK_DISABLED = 13;// 无法连网
	int DM_ERROR_NETWORK_ERROR = 14;// 网络遇到错误中断了
	int DM_ERROR_FILE_OPEN_FAILED = 15;// 文件打不开
	int DM_ERROR_FILE_READ_FAILED = 16;// 文件读不出来
	int DM_ERROR_FILE_SEEK_FAILED = 17;// 文件seek不成功
	int DM_ERROR_DISK_FULL = 18;// 磁盘满
	int DM_ERROR_HTTPCODE_NOT_ACCEPTED = 19;// http code出现没有处理的情况
	int DM_ERROR_PARSEURL_FALLED = 20;// 解析url失败
	int DM_ERROR_PROXY_NEED_AUTHENTICATION = 21;// 需要代理验证
	int DM_ERROR_CONNECT_FAILED = 22;// 连接一直不服务器不成功
	int DM_ERROR_INVALID_PARAM = 23;// 无效的参数
	int DM_ERROR_SOCKREAD_ERROR = 24;// 读socket错误
	int DM_ERROR_SOCKWRITE_ERROR = 25; // 写网络失败
	int DM_ERROR_CONN_TIMEOUT = 26; // 连接超时
	int DM_ERROR_INVALIDATE_HOST = 27; // 检测host不正确
	int DM_ERROR_ACCEPT_FAILED = 28; // receive没有收到数据多半是服务器没有正确服务这个connection
	int DM_ERROR_HTTP_BODY_TOOLONG = 29; // http请求body太长了，我们支持不了
	int DM_ERROR_HTTPRESULT_PARSE_FAILED = 30;// 解析服务器返回给我们的东西不能正常处理
	int DM_ERROR_HTTP_PROCESS_DATA_FAILED = 31;// 处理网络过程时gzip解压等功能失败
	int DM_ERROR_RESET = 32;// 服务器Reset connection了
	int DM_ERROR_LONGCONN_NOT_OK = 33; // 长连接等待HELO不过，不能处理HTTP请求。
	int DM_ERROR_REDIRECT_LIMIT = 34; // 达到最大重定向次数
	int DM_ERROR_USER_CLOSE = 35; // 中断了长连接
	int DM_ERROR_PEER_CLOSE = 36;// 主动呼叫，但突然被中断了，一般是对方close了
	int DM_ERROR_LOGIN_OFFLINE = 37;// 在线状态不对
	int DM_ERROR_NO_RIGHT = 39;// 没有权限
	int DM_ERROR_TIMEOUT = 40;// 超时
	int DM_ERROR_CANCEL = 41;// 取消了
	int DM_ERROR_HTTPREQUEST_NOTFOUND = 42;//没有找到这个http访问
	int DM_ERROR_LENGTH_TOO_SHORT = 43;//太短了，我们不想处理这段内容
	int HTTPREQUEST_PARSE_FAILED = 499;//http client解析协议失败了
	// Service server module
	int SERVICE_INTERNAL_ERROR = 500;// 内部java服务代码错误
	int SERVICE_PROXY_ERROR = 501;// 代理错误
	int SERVICE_FORBIDDEN = 600;// 访问被服务器禁止
	int SERVICE_USER_USERNAME_EXIST = 601;// 用户名或昵称已存在
	int SERIVCE_USER_USERNAME_PWD_ERRRO = 603;// 输入的用户名或密码错
	int SERVICE_CONTENT_ERROR = 982;// 操作内容不合法
	int MESSAGE_FORBID_WITH_BLACK = 4001;//被对方拉进了黑名单，无法发送信息
	// Service user module
	int SERVICE_USER_USERNAME_NOTEXIST = 602;// 用户登陆时，账号不存在
	int SERVICE_USER_EMAIL_NEED_ACTIVATION = 900;// 邮箱需要激活
	int SERVICE_USER_EMAIL_ACTIVATED = 902;// 邮箱已经激活了，不需要再激活了
	int SERVICE_USER_MOBILE_NEED_ACTIVATION = 903;// 手机需要激活
	int SERVICE_USER_ACCOUNT_NEED_ACTIVATION = 904;// 账号需要激活
	int SERVICE_USER_MOBILE_ACTIVATED = 905;// 手机已经被激活了
	int SERVICE_USER_MOBILE_USED = 906;// 手机被使用了
	int SERVICE_USER_CAPTCHA_INVALID = 907;// 验证码无法验证
	int SERVICE_USER_EMAIL_USED = 908;// 有用户已经使用了这个邮箱了
	int SERVICE_USER_MAX_GET_MOBILE_CAPTCHA = 909;// 注册手机短信达到每日上限
	int SERVICE_USER_ACCOUNT_NOTEXIST = 1001;//用户不存在
	int SERVICE_USER_FLLOW_OVER_MAX = 1101;//关注人超过上限
	int SERVICE_USER_NO_RELATION = 1102;//无关注关系
	int SERVICE_USER_REFOLLOW = 1103;//已经关注了这个人
	int SERVICE_USER_FOLLOW_BLACK = 1104;//对方已把你加入黑名单
	int SERVICE_USER_PHOTO_OVER_MAX = 1302;//图片个数已超过上限
	int SERVICE_USER_NICKNAME_EXIST = 1401;//昵称已经存在
	int SERVICE_ROOM_NOT_EXIST = 2101;//房间号不存在
	int SERVICE_ROOM_IS_BLACK = 2102;//你已被禁止进入房间
	int SERVICE_PAYMENT_ORDER_NOTEXIST = 3101;//订单不存在
	int SERVICE_PAYMENT_ORDER_CONFIRM_FAIL = 3102;//支付订单确认失败
	int DM_ERROR_UNKNOWN = 10000; // 未知错误

	int DM_ERROR_SERVICE_PARAMS_FORMAT = 403;//参数化有误
	enum dm_login_status {
		LOGIN_STATUS_LOGOUT,
		LOGIN_STATUS_OFFLINE,
		LOGIN_STATUS_LOGIN;
		public static dm_login_status itemOf(int index) {
			if(index >= 0 && index < 3)
				return values()[index];
			return LOGIN_STATUS_LOGOUT;
		}
	}
	
	enum DM_GETCAPTCHA_INTENT {
		DM_GETCAPTCHA_INTENT_REGISTER, //注册意图
		DM_GETCAPTCHA_INTENT_BIND,//绑定意图
		DM_GETCAPTCHA_INTENT_RESETPWD,//修改密码意图
		DM_GETCAPTCHA_INTENT_UNICOM_MONPAY,//开通包月
		DM_GETCAPTCHA_INTENT_UNICOM_MONPAY_SUB,//订阅（试用转为被按月收费）
		DM_GETCAPTCHA_INTENT_UNICOM_MONPAY_UNSUB,//取消订阅
		DM_GETCAPTCHA_INTENT_UNICOM_MONPAY_TRY,//能否包月试用
	}
	
	enum dm_third_platform {
		DM_PLATFORM_TYPE_UNKNOW,
	    DM_PLATFORM_TYPE_SINA,
	    DM_PLATFORM_TYPE_QQ,
	    DM_PLATFORM_TYPE_DOUBAN,
	    DM_PLATFORM_TYPE_RENREN,
	    DM_PLATFORM_TYPE_YUNOS,
	    DM_PLATFORM_TYPE_TELECOM,
	    DM_PLATFORM_TYPE_WEIXIN,
	    DM_PLATFORM_TYPE_FACEBOOK
	}
}
