/*
 * Stores chat messages in the per-user chat database through a message DAO, offering paged and
 * after-id queries, batch inserts and deletion by owner. Each method gets the database, does its
 * work and closes it before returning.
 */
package com.quavatro.core.e.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.quavatro.core.e.chatdb.ChatDbName;
import com.quavatro.core.cache.dao.MessageDao;
import com.quavatro.data.model.message.MessageModel;
import com.quavatro.infrastructure.database.DatabaseStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 普通聊天记录数据库
 */
public final class MessageStore extends DatabaseStore<MessageModel, Integer> {
	private MessageDao messageStore = new MessageDao();

	public MessageStore(Context context) {
		super(context, ChatDbName.dbName(), false);

		setDao(messageStore);
	}

	/**
	 * 按照条件查找某聊天的聊天记录
	 * 
	 * @param userId
	 *            对方ID
	 * @param belongId
	 *            当前用户ID
	 * @param lastId
	 *            起始消息记录id
	 * @param limit
	 *            个数
	 */
	public final List<MessageModel> queryMessages(int userId, int belongId, int lastId, int limit) {
		List<MessageModel> list = messageStore.queryPage(getDatabase(), userId, belongId, lastId, limit);
		close();
		return list;
	}

	/**
	 * 按照某id为标准查找消息记录
	 */
	public final List<MessageModel> queryMessagesByPeer(int peer, int belongId, int startId) {
		List<MessageModel> list = messageStore.queryAfterId(getDatabase(), peer, belongId, startId);
		close();
		return list;
	}

	/**
	 * Inserts the messages in list order on one database handle and returns the DAO's results in
	 * the same order, so ids.get(i) belongs to messages.get(i); an empty list gives an empty
	 * result.
	 */
	public final List<Integer> insertMessages(List<MessageModel> messages) {
		SQLiteDatabase db = getDatabase();
		List<Integer> ids = new ArrayList<Integer>();
		for (MessageModel message : messages) {
			ids.add(messageStore.insert(db, message));
		}
		close();
		return ids;
	}

	/**
	 * 删除与某用户有关的所有消息
	 */
	public final void deleteMessages(int belongId) {
		SQLiteDatabase db = getDatabase();
		// Clears every message owned by this user, across all peers.
		db.execSQL("DELETE FROM message WHERE belong_user_id = ?", new String[] { String.valueOf(belongId) });
		close();
	}

}
