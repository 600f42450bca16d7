/*
 * Maintains the chat list rows of the messagecenter table in the per-user chat database, each row
 * keyed by a peer user and an owning user. Reads go through an overview DAO, while deletes and
 * updates run raw SQL with bound arguments. Every public method gets the database from the base
 * store, does one operation and then calls close, so callers need no open or close step of their
 * own.
 */
package com.quavatro.core.e.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.quavatro.core.e.chatdb.ChatDbName;
import com.quavatro.core.cache.dao.OverViewDao;
import com.quavatro.data.model.message.MessageModel;
import com.quavatro.data.model.message.MessageOverViewModel;
import com.quavatro.infrastructure.database.DatabaseStore;

import java.util.List;

/**
 * 聊天列表
 */
public final class MessageOverViewStore extends DatabaseStore<MessageOverViewModel, Integer> {
	private OverViewDao overViewStore = new OverViewDao();

	public MessageOverViewStore(Context context) {
		// The database name is read once here, so a store built before an account switch keeps
		// using the earlier user's file.
		super(context, ChatDbName.dbName(), false);

		setDao(overViewStore);
	}

	/**
	 * 查询某用户与当前用户的概览信息
	 * 
	 * @param userId
	 *            对方用户
	 * @param belongUserId
	 *            当前用户
	 */
	public final MessageOverViewModel getOverView(int userId, int belongUserId) {
		MessageOverViewModel model = overViewStore.findByUserAndBelong(getDatabase(), userId, belongUserId);
		close();
		return model;
	}

	/**
	 * 查询某用户的所有聊天列表记录
	 */
	public final List<MessageOverViewModel> getOverViews(int userId) {
		List<MessageOverViewModel> list = overViewStore.listByBelongUser(getDatabase(), userId);
		close();
		return list;
	}

	/** 取得用户的列表项信息 */
	public final List<MessageOverViewModel> getOverViewsByType(int userId) {
		List<MessageOverViewModel> list = overViewStore.listUserOverviews(getDatabase(), userId);
		close();
		return list;
	}

	/**
	 * 清除聊天列表记录
	 */
	public final void deleteOverView(int userId, int belongId) {
		// Removes the one peer row for this owner; both ids are bound as strings, so nothing is
		// spliced into the SQL text.
		getDatabase().execSQL("DELETE FROM messagecenter WHERE user_id = ? AND belong_user_id=?", new String[] { String.valueOf(userId), String.valueOf(belongId) });
		close();
	}

	/**
	 * 清除系统消息列表记录
	 * 
	 * @param belongId
	 */
	public final void deleteSystemOverViews(int belongId) {
		// Only rows with peer_type 0 are removed, so other peer types for this owner stay.
		getDatabase().execSQL("DELETE FROM messagecenter WHERE peer_type = 0 AND belong_user_id=?", new String[] { String.valueOf(belongId) });
		close();
	}

	/**
	 * 清除属于belongId的所有聊天列表记录
	 * 
	 * @param belongId
	 */
	public final void deleteOverViewsForUser(int belongId) {
		SQLiteDatabase db = getDatabase();
		db.execSQL("DELETE FROM messagecenter WHERE belong_user_id = ?", new String[] { String.valueOf(belongId) });
		close();
	}

	/**
	 * 更新聊天列表的最新消息
	 */
	public final void updateLastMessage(MessageModel message, int userId, int belongId) {
		// Bind order must match the placeholders: message id, content and time fill the SET list,
		// then peer and owner fill the WHERE clause. No row is created when none matches.
		getDatabase().execSQL("UPDATE messagecenter SET last_msgid=?,last_content=?,last_time=? WHERE user_id=? AND belong_user_id=?",
				new Object[] { message.primaryId, message.content, message.time, userId, belongId });
		close();
	}

	/**
	 * 重置某用户对于的未读记录数
	 */
	public final void resetUnread(int userId, int belongId) {
		getDatabase().execSQL("UPDATE messagecenter SET count=0 WHERE user_id=? AND belong_user_id=?", new Object[] { userId, belongId });
		close();
	}

	/**
	 * 取得与某列表对应的未读总数
	 */
	public final int getUnreadTotal(int belongId) {
		int unread = overViewStore.sumUnreadUserCount(getDatabase(), belongId);
		close();
		return unread;
	}

	/**
	 * 取得与某列表对应的未读总数
	 */
	public final int getUnreadCount(int belongId) {
		int unread = overViewStore.sumUnreadCount(getDatabase(), belongId);
		close();
		return unread;
	}
}
