/*
 * Holds the shared string and int codes the rest of the program compares against, each group in
 * its own nested static final class read as SDJTag.Group.NAME. The groups cover popup and push
 * kinds, relation states, download and cache settings, network types, room roles, error codes, and
 * the command keys sent to and received from the room server. Nothing here holds state or needs
 * setup. Because values are compared as plain strings or ints, two constants in one group that
 * share a value cannot be told apart.
 */
package com.quavatro.data.constant;

/**
 * 全局标签
 */
public final class SDJTag {
	
	
	/** ctl */
	public final static String BASE = "b";	
	
	/**
	 * 提示弹窗类型
	 */
	public static final class PopupType {
		/**
		 * Short popup codes; as Strings they must be compared with equals, not ==. ACITIVE is the
		 * name as declared and holds "alv".
		 */
		public static final String EXP_LEVEL = "elv";
		public static final String WEALTH_LEVEL = "wlv";
		public static final String LUCK_AWARD = "la";
		public static final String ROOM_CAPACITY = "rc";
		public static final String ACITIVE = "alv";
		public static final String END_SING = "es";
	}
	
	/**
	 * 关注状态
	 */
	public static final class RelationChangeStatus {
		/**
		 * Whole words rather than short codes, unlike most string groups here.
		 */
		public static final String FOLLOW = "follow";
		public static final String UNFOLLOW = "unfollow";
	}
	
	/**
	 * 推送消息类型
	 */
	public static final class PushMessageType {
		/**
		 * Chooses how a push is shown: with a link, as plain text, or as a prompt popup.
		 */
		public final static String LINK = "link";//带链接
		public final static String MESSAGE = "msg";//仅仅是信息
		public final static String POPUP = "popup"; //提示弹窗
	}
	
	/**
	 * 用户权限修改类别
	 */
	public static final class UserRightType {
		/**
		 * Numbering starts at 1, not 0.
		 */
		public final static int USER_RIGHT_BLACKLIST = 1; //黑名单列表
		public final static int USER_RIGHT_NODISTURB_LIST = 2; //消息免打扰列表
	}
	
	/**
	 * 对话列表的刷新类型
	 */
	public static final class MessageHistoryRefreshType {
		/**
		 * Refresh kinds run consecutively from 0 to 6, so a new kind would take 7.
		 */
		public final static int NEED_PULL = 0;//需要拉取最新数据
		public final static int DELETE = 1;//删除
		public final static int DELETE_SYSTEM = 2;//删除系统信息
		public final static int REFRESH_CENTER_UNREAD = 3;//刷新消息中心未读
		public final static int EMPTY_SPECIAL_UNREAD = 4;//清除特殊群发消息未读
		public final static int REFRESH_SPECIAL = 5;//刷新特殊群发消息
		public final static int REFRESH_CLEAR_ALL = 6;//清空全部
		
	}
	
	/**
	 * 房间右上角更多工具的点击项
	 */
	public static final class RoomMoreToolClickType {
		public final static int ROOM_SETTING = 0;//房间设置
		public final static int ROOM_REPORT = 1;//房间举报
		public final static int ROOM_ERROR = 2;//房间错误反馈
	}
	
	/**
	 * 踢人类型
	 */
	public static final class KickedType {
		/**
		 * 0 is the failed case rather than a neutral default; popup and toast are the two ways a
		 * kick is shown.
		 */
		public final static int KICKED = 0;//踢人失败
		public final static int KICKED_POPUP = 1;//弹窗
		public final static int KICKED_TOAST = 2;//提示盒子
	}
	
	/**
	 * OK and STOP both equal 0, so a status of 0 matches either name; ERROR is 4, after DONE.
	 */
	public static final class DownloadStatus{
		public final static int STOP = 0;//下载停止
		public final static int WAITING = 1;//下载等待
		public final static int DOWNLOADING = 2;//下载中
		public final static int DONE = 3;//下载完成
		public final static int OK = 0;//初始状态
		public final static int ERROR = 4;//下载错误
	}
	
	
	/**
	 * Lifetimes are counted in seconds, as ONEMINUTE = 60 shows. FAKE and TEST share 1, TEMP
	 * equals TENMINUTE at 600, and FOREVER is -1, apart from every duration.
	 */
	public static final class CacheType {
		public static final int NO = 0;
		public static final int FAKE = 1;
		public static final int TEST = 1;
		public static final int TEMP = 600;
		public static final int ONEHOUR = 60 * 60; // 3600
		public static final int HALFHOUR = ONEHOUR / 2; // 1800
		public static final int ONEMINUTE = 60;
		public static final int TENMINUTE = 10 * ONEMINUTE; //600
		public static final int ONEDAY = 24 * ONEHOUR; // 86400
		public static final int FOREVER = -1;
	}

	
	/**
	 * 网络类型
	 */
	public static final class NetworkType {
		/** 未知 */
		public static final int UNKNOWN = 0;
		/** 无连接 */
		public static final int NONE = 1;
		/** cmwap */
		public static final int CMWAP = 2;
		/** ctwap */
		public static final int CTWAP = 3;
		/** 2g */
		public static final int TYPE_2G = 4;
		/** 3g */
		public static final int TYPE_3G = 5;
		/** WIFI */
		public static final int WIFI = 6;
		/** 有线接入 */
		public static final int WIRED = 7;
	}

	/**
	 * 日志方式
	 */
	public static final class LogType {
		/** 实时发送 */
		public static final int REALTIME = 0;
		/** 非实时发送 */
		public static final int NOREALTIME = 1;
	}
	/**
	 * 0 failure, 1 success, 2 disconnect.
	 */
	public static final class RoomConnectStatus {
		/** 连接失败 */
		public static final int FAILED = 0;
		/** 连接成功 */
		public static final int SUCCESS = 1;
		/** 断开连接 */
		public static final int EXIT = 2;
	}
	/**
	 * One-letter codes for the two manager ranks.
	 */
	public static final class ManagerType {
		/** 队长 */
		public static final String CHAIRMAN = "c";
		/** 管理员 */
		public static final String MANAGER = "m";
	}
	public static final class LimitType {
		/** 横店房间禁言 */
		public static final String CHAT = "chat";
		/** 歌友会禁言 */
		public static final String SING = "sing";
		/** 横店房间普通用户禁聊一段时间 */
		public static final String CHAT_FREQ = "ch_freq";
	}
	/**
	 * The value for VOICE is "audio", so code matching on the word "voice" finds nothing.
	 */
	public static final class PriMessageType {
		/** 语音消息 */
		public static final String VOICE = "audio";
		/** 普通文字消息 */
		public static final String TEXT = "text";
	}

	public static final class PriMessageFromType {
		public static final int SYSTEM = 0;
		public static final int USER = 1;
		public static final int SELF = 2;
	}

	/**
	 * Numbers do not follow declaration order: CLASSIFY is 1, NEW 2, RECOMMEND_FRIEND 3.
	 */
	public static final class OperTreeNodeType {
		/** 普通节点 */
		public static final int NEW = 2;
		/** 可分类节点 */
		public static final int CLASSIFY = 1;
		/** 推荐好友显示 **/
		public static final int RECOMMEND_FRIEND = 3;
	}
	
	/**
	 * NULL holds the four-letter string "null", not a Java null, so an absent relation field has
	 * to be checked separately.
	 */
	public static final class Relation {
		/** 互相关注 */
		public static final String MUTUAL = "mutual";
		/** 自己 */
		public static final String SELF = "self";
		/** 被关注 */
		public static final String BEFOLLOW = "befollow";
		/** 已关注 */
		public static final String FOLLOWING = "following";
		/** 未关注 */
		public static final String NULL = "null";
	}
	
	/**
	 * MORE is 0, so an int field left at Java's default reads as MORE. ALL_RECOMMEND takes 3.
	 */
	public static final class SectionFooterStatus {
		/** 全部加载完毕 */
		public static final int ALL = 1;
		/** 更多 */
		public static final int MORE = 0;
		/** 加载中 */
		public static final int LOADING = 2;
		public static final int ALL_RECOMMEND = 3;
	}

	/**
	 * LinkModel.action defaults to "browser", the same value as BROWSER.
	 */
	public static final class ACTION {
		/** 受众关注的用户发布直播 */
		public static final String FLOWORDER = "floworder";
		/** WEBKIT加载URL */
		public static final String WEBKIT = "webkit";
		/** 打开浏览器链接 **/
		public static final String BROWSER = "browser";
		/** 打开音乐 **/
		public static final String MUSIC = "music";
		/** 文件下载 ***/
		public static final String DOWN = "down";
	}
	
	public static final class LiveMode {
		/** ktv模式 */
		public static final String KTV = "ktv";
		/** concert模式 */
		public static final String CONCERT = "concert";
	}
	
	/**
	 * Roles grow with rank. CHAIR_MANAGER 0x0C equals USER 0x04 | MANAGER 0x08, so its bits cover
	 * both. CREATOR 0x10 and SUPER_MANAGER 0x20 each use a bit of their own.
	 */
	public static final class ROLE {
		/** 访客 */
		public static final int GUEST = 0x00000000;
		/** 队员 */
		public static final int USER = 0x00000004;
		/** 管理员 */
		public static final int MANAGER = 0x00000008;
		/** 队长 */
		public static final int CHAIR_MANAGER = 0x0000000C;
		/** 创建者 */
		public static final int CREATOR = 0x00000010;
		/** 超级管理员 */
		public static final int SUPER_MANAGER = 0x00000020;
	}
	/**
	 * SUCCESS is 0 and every failure is negative, running from -1 to -13, so any result below 0 is
	 * an error of some kind.
	 */
	public static final class ErrorCode {
		/** 请求错误(连接服务器出错或服务器内部错误) */
		public static final int REQUEST = -2;
		/** 错误码 - 成功 */
		public static final int SUCCESS = 0;
		/** 错误码 - 服务器内部错误 */
		public static final int SERVER = -1;

		/** 没有权限 */
		public static final int NORIGHT = -3;

		/** 密码错误 */
		public static final int PASSWORD = -4;

		/** 房间已满 */
		public static final int ROOMFULL = -5;

		/** 用户黑名单限制 */
		public static final int BLACKUSER = -6;

		/** 房间在黑名单中 */
		public static final int BLACKROOM = -7;

		/** 房间未打开 */
		public static final int ROOMNOTOPEN = -8;

		/** 登录失败 */
		public static final int SESSIONERROR = -9;

		/** 歌曲重复点播 */
		public static final int DOUBLESING = -10;
		/** 管理已满 */
		public static final int MANAGERFULL = -11;
		/** 不在房间 */
		public static final int USERNOTINROOM = -12;
		/** 余额不足 */
		public static final int LACKMONEY = -13;
	}

	/**
	 * Every server command starts with "s."; many share their suffix with a client command, e.g.
	 * JOIN_ROOM "s.jr" against Client.JOIN_ROOM "c.jr".
	 */
	public static final class Server {
		/** 影响身份 */
		public static final String AUTH = "s.au";
		/** 用户黑名单或房间黑名单限制 */
		public static final String FORCE_OUT = "s.d";
		/** 歌手演唱状态通知 */
		public static final String START_SING = "s.s";
		/** 歌曲演唱中 */
		public static final String SPEAKER = "s.sh";
		/** 消息 */
		public static final String MESSAGE = "s.m";
		/** 认可队员 */
		public static final String ADD_MANAGER = "s.am";
		/** 通知,警告 */
		public static final String NOTICE = "s.n";
		/** 队员加入房间 */
		public static final String JOIN_ROOM = "s.jr";
		/** 点歌被确认 */
		public static final String BEGINSING = "s.bs";
		/** 队长歌曲演唱结束 */
		public static final String END_SING = "s.es";
		/** 房间信息 */
		public static final String ROOM_INFO = "s.ri";
		/** 踢人 - 弃用 */
		public static final String KICKED = "s.k";
		/** 队员被踢踢出 */
		public static final String DEL_MANAGER = "s.dm";
		/** 动画 */
		public static final String ANIMATION = "s.a";
		/** 封禁用户 */
		public static final String SILENCED = "s.sil";
		/** 同步 */
		public static final String SEQUENCE = "s.sq";
		/** 本房间弹窗 */
		public static final String POPUP = "s.p";
		/** 更新房间 */
		public static final String ROOM = "s.r";
		/**
		 * Pairs with Client.ROOM_SET_LIMIT "c.slm" through the shared suffix.
		 */
		public static final String ROOM_SET_LEVEL_LIMIT = "s.slm";
	}

	/**
	 * Every client command starts with "c.", which keeps it apart from a server command with the
	 * same suffix.
	 */
	public static final class Client {
		/** 弃用 */
		public static final String BEFORE_JOIN_ROOM = "c.bjr";
		/** 加入房间指令 */
		public static final String JOIN_ROOM = "c.jr";
		/** 离开房间指令 */
		public static final String LEAVE_ROOM = "c.lr";
		/** 赠送礼物 */
		public static final String GIFT = "c.g";
		/** 押队 */
		public static final String KICK = "c.k";
		/** 禁聊 */
		public static final String SILENCE = "c.sil";
		/** 关注 */
		public static final String FLLOW = "c.fl";
		/** 点歌 */
		public static final String ORDER_SING = "c.os";
		/** 停止演唱 */
		public static final String CUT = "c.c";
		/** 归队 */
		public static final String FINISH_SING = "c.e";
		/** 登入 */
		public static final String LOGIN = "c.i";
		/** 登出 */
		public static final String LOGOUT = "c.o";
		/** 聊天 */
		public static final String CHAT = "c.ch";
		/** 删除歌曲 */
		public static final String DELETE_SING = "c.ds";
		/** 心跳 */
		public static final String ROOM = "c.r";
		/** 房间信息 */
		public static final String ROOM_INFO = "c.ri";
		/** 获取用户角色 */
		public static final String USER_ROLE = "c.ur";
		/** 获得房间用户列表 */
		public static final String ROOM_USERS = "c.ru";
		/** 批准 */
		public static final String AGREE_SING = "c.as";
		/** 同步 */
		public static final String SEQUENCE = "c.sq";
		/** 吼 */
		public static final String SHOUT = "c.sh";
		/** 认可队员 */
		public static final String ADD_MANAGER = "c.am";
		/** 弃用 */
		public static final String CONFIRM_SING = "c.bs";
		/** 弃用 */
		public static final String TOPSING = "c.ts";
		/** 房间已打开 */
		public static final String MODIFY_ROOM = "c.cr";
		/** 移除队员 */
		public static final String DEL_MANAGER = "c.dm";
		/**歌房权限控制*/
		public static final String AUTHORITY = "c.au";
		/** 拉取房间用户 */
		public static final String INSERT_SONG = "c.is";
		/** 结束拉取房间用户 */
		public static final String END_INSERT_SONG = "c.eis";
		/** 房间密码修改 */
		public static final String CHANGE_PASSWORD = "c.cp";	
		/** 房间等级限制申请 */
		public static final String ROOM_REQ_LIMIT = "c.rlm";
		/** 房间等级限制设定 */
		public static final String ROOM_SET_LIMIT = "c.slm";
	}
}
