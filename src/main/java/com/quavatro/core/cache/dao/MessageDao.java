package com.quavatro.core.cache.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavatro.data.model.message.MessageModel;
import com.quavatro.data.model.message.VoiceModel;
import com.quavatro.infrastructure.database.BaseDao;
import com.quavatro.infrastructure.log.DLOG;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天记录表 message 的操作
 */
public final class MessageDao extends BaseDao {
    private final String tag = "MessageDao";

    private static final String COLUMNS = "id, msg_id, user_id, belong_user_id, content, time, type, "
            + "voice_path, voice_format, voice_link, voice_duration, send_status, from_type";

    @Override
    public Object find(SQLiteDatabase db, Serializable id) {
        List<MessageModel> list = query(db, "SELECT " + COLUMNS + " FROM message WHERE id=?",
                new String[] {String.valueOf(id)});
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public void insert(SQLiteDatabase db, Object t) {
        insert(db, (MessageModel) t);
    }

    /**
     * 按 msg_id 保存：已有该消息则更新，否则插入。返回该条记录的 id
     */
    public int insert(SQLiteDatabase db, MessageModel message) {
        int id = OverViewDao.queryInt(db, "SELECT id FROM message WHERE msg_id=?", new String[] {message.messageId});
        if (id > 0) {
            try {
                db.execSQL("UPDATE message SET user_id=?, belong_user_id=?, content=?, time=?, type=?, "
                        + "voice_path=?, voice_format=?, voice_link=?, voice_duration=?, send_status=?, from_type=? "
                        + "WHERE id=?", updateArgs(message, id));
            } catch (Exception ex) {
                DLOG.error();
            }
            return id;
        }
        return add(db, message);
    }

    @Override
    public void delete(SQLiteDatabase db, Serializable[] ids) {
        for (Serializable id : ids) {
            db.execSQL("DELETE FROM message WHERE id=?", new Object[] {id});
        }
    }

    /**
     * 新增一条记录，返回自增 id
     */
    @Override
    public int update(SQLiteDatabase db, Object t) {
        return add(db, (MessageModel) t);
    }

    /**
     * 与某人的聊天记录，按 id 从新到旧，跳过 offset 条，取 limit 条
     */
    public List<MessageModel> queryPage(SQLiteDatabase db, int peer, int belong, int offset, int limit) {
        return query(db, "SELECT " + COLUMNS + " FROM message WHERE user_id=? AND belong_user_id=? "
                + "ORDER BY id DESC LIMIT ? OFFSET ?", new String[] {String.valueOf(peer),
                String.valueOf(belong), String.valueOf(limit), String.valueOf(offset)});
    }

    /**
     * 与某人的聊天记录中 id 大于 startId 的部分，按 id 从旧到新
     */
    public List<MessageModel> queryAfterId(SQLiteDatabase db, int peer, int belong, int startId) {
        return query(db, "SELECT " + COLUMNS + " FROM message WHERE user_id=? AND belong_user_id=? AND id>? "
                + "ORDER BY id ASC", new String[] {String.valueOf(peer), String.valueOf(belong),
                String.valueOf(startId)});
    }

    private static int add(SQLiteDatabase db, MessageModel message) {
        int id = 0;
        try {
            db.execSQL("INSERT INTO message (msg_id, user_id, belong_user_id, content, time, type, "
                    + "voice_path, voice_format, voice_link, voice_duration, send_status, from_type) "
                    + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?)", insertArgs(message));
            id = OverViewDao.queryInt(db, "SELECT last_insert_rowid()", null);
        } catch (Exception ex) {
            DLOG.error();
        }
        return id;
    }

    private static Object[] insertArgs(MessageModel m) {
        VoiceModel voice = m.voice;
        return new Object[] {m.messageId, m.userId, m.belongUserId, m.content, m.time, m.type,
                voice == null ? null : voice.localPath, voice == null ? null : voice.format,
                voice == null ? null : voice.link, voice == null ? 0 : voice.duration, m.sendStatus,
                m.fromType};
    }

    private static Object[] updateArgs(MessageModel m, int id) {
        VoiceModel voice = m.voice;
        return new Object[] {m.userId, m.belongUserId, m.content, m.time, m.type,
                voice == null ? null : voice.localPath, voice == null ? null : voice.format,
                voice == null ? null : voice.link, voice == null ? 0 : voice.duration, m.sendStatus,
                m.fromType, id};
    }

    private static List<MessageModel> query(SQLiteDatabase db, String sql, String[] args) {
        List<MessageModel> list = new ArrayList<MessageModel>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, args);
            while (cursor != null && cursor.moveToNext()) {
                MessageModel m = new MessageModel();
                m.primaryId = cursor.getInt(0);
                m.messageId = cursor.getString(1);
                m.userId = cursor.getInt(2);
                m.belongUserId = cursor.getInt(3);
                m.content = cursor.getString(4);
                m.time = cursor.getLong(5);
                m.type = cursor.getString(6);
                VoiceModel voice = new VoiceModel();
                voice.localPath = cursor.getString(7);
                voice.format = cursor.getString(8);
                voice.link = cursor.getString(9);
                voice.duration = cursor.getInt(10);
                m.voice = voice;
                m.sendStatus = cursor.getInt(11);
                m.fromType = cursor.getInt(12);
                list.add(m);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }
}
