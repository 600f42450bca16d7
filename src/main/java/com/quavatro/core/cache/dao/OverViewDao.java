package com.quavatro.core.cache.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavatro.data.model.message.MessageOverViewModel;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.database.BaseDao;
import com.quavatro.infrastructure.log.DLOG;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天列表表 messagecenter 的操作，每个所有者对每个对方一行；peer_type 为 0 的是系统消息
 */
public final class OverViewDao extends BaseDao {
    private final String tag = "OverViewDao";

    private static final String COLUMNS = "user_id, belong_user_id, nick_name, portrait, gender, user_type, "
            + "last_msgid, shield, peer_type, count, last_content, last_time, active_level, exp_level, "
            + "wealth_level, vip_level, birth_day";

    /**
     * 按对方用户 id 查找
     */
    @Override
    public Object find(SQLiteDatabase db, Serializable userId) {
        List<MessageOverViewModel> list = query(db, "SELECT " + COLUMNS + " FROM messagecenter WHERE user_id=?",
                new String[] {String.valueOf(userId)});
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public void insert(SQLiteDatabase db, Object t) {
        update(db, t);
    }

    @Override
    public void delete(SQLiteDatabase db, Serializable[] pk) {
    }

    /**
     * 有该会话则更新，未读数累加；没有则新增
     */
    @Override
    public int update(SQLiteDatabase db, Object t) {
        MessageOverViewModel model = (MessageOverViewModel) t;
        UserModel peer = model.peerUser;
        try {
            if (findByUserAndBelong(db, peer.id, model.belongUserId) != null) {
                db.execSQL("UPDATE messagecenter SET nick_name=?, portrait=?, gender=?, user_type=?, last_msgid=?, "
                        + "shield=?, peer_type=?, count=count+?, last_content=?, last_time=?, exp_level=?, "
                        + "wealth_level=?, vip_level=?, birth_day=? WHERE user_id=? AND belong_user_id=?",
                        new Object[] {peer.nick_name, peer.portrait, peer.gender, peer.user_type,
                                model.lastMessageId, model.shield ? 1 : 0, model.peerType, model.unReadCount,
                                model.lastContent, model.lastTime, peer.explevel, peer.wealthlevel,
                                peer.viplevel, peer.birthday, peer.id, model.belongUserId});
            } else {
                db.execSQL("INSERT INTO messagecenter (" + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[] {peer.id, model.belongUserId, peer.nick_name, peer.portrait, peer.gender,
                                peer.user_type, model.lastMessageId, model.shield ? 1 : 0, model.peerType,
                                model.unReadCount, model.lastContent, model.lastTime, 0, peer.explevel,
                                peer.wealthlevel, peer.viplevel, peer.birthday});
            }
        } catch (Exception ex) {
            DLOG.error();
            return 0;
        }
        return 1;
    }

    public MessageOverViewModel findByUserAndBelong(SQLiteDatabase db, int userId, int belongUserId) {
        List<MessageOverViewModel> list = query(db, "SELECT " + COLUMNS
                + " FROM messagecenter WHERE user_id=? AND belong_user_id=?",
                new String[] {String.valueOf(userId), String.valueOf(belongUserId)});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 聊天列表：按最后消息时间从新到旧；系统消息合并为一行(isSystemCenter)，未读数为各系统消息之和
     */
    public List<MessageOverViewModel> listByBelongUser(SQLiteDatabase db, int belongUserId) {
        List<MessageOverViewModel> rows = query(db, "SELECT " + COLUMNS
                + " FROM messagecenter WHERE belong_user_id=? ORDER BY last_time DESC",
                new String[] {String.valueOf(belongUserId)});
        List<MessageOverViewModel> list = new ArrayList<MessageOverViewModel>();
        MessageOverViewModel systemCenter = null;
        for (MessageOverViewModel model : rows) {
            if (model.peerType != 0) {
                list.add(model);
            } else if (systemCenter == null) {
                systemCenter = model;
                systemCenter.isSystemCenter = true;
                list.add(systemCenter);
            } else {
                systemCenter.unReadCount += model.unReadCount;
            }
        }
        return list;
    }

    /**
     * 系统消息列表，按最后消息时间从新到旧
     */
    public List<MessageOverViewModel> listUserOverviews(SQLiteDatabase db, int belongUserId) {
        return query(db, "SELECT " + COLUMNS
                + " FROM messagecenter WHERE belong_user_id=? AND peer_type=0 ORDER BY last_time DESC",
                new String[] {String.valueOf(belongUserId)});
    }

    /**
     * 未读消息总数
     */
    public int sumUnreadCount(SQLiteDatabase db, int belongUserId) {
        return queryInt(db, "SELECT SUM(count) FROM messagecenter WHERE belong_user_id=?",
                new String[] {String.valueOf(belongUserId)});
    }

    /**
     * 有未读消息的会话数
     */
    public int sumUnreadUserCount(SQLiteDatabase db, int belongUserId) {
        return queryInt(db, "SELECT COUNT(*) FROM messagecenter WHERE belong_user_id=? AND count>0",
                new String[] {String.valueOf(belongUserId)});
    }

    /** The first column of the first row of a query, or 0. */
    static int queryInt(SQLiteDatabase db, String sql, String[] args) {
        int value = 0;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, args);
            if (cursor != null && cursor.moveToNext()) {
                value = cursor.getInt(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return value;
    }

    private static List<MessageOverViewModel> query(SQLiteDatabase db, String sql, String[] args) {
        List<MessageOverViewModel> list = new ArrayList<MessageOverViewModel>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, args);
            while (cursor != null && cursor.moveToNext()) {
                MessageOverViewModel model = new MessageOverViewModel();
                UserModel peer = new UserModel();
                peer.id = cursor.getInt(0);
                model.belongUserId = cursor.getInt(1);
                peer.nick_name = cursor.getString(2);
                peer.portrait = cursor.getString(3);
                peer.gender = cursor.getInt(4);
                peer.user_type = cursor.getInt(5);
                model.lastMessageId = cursor.getString(6);
                model.shield = cursor.getInt(7) != 0;
                model.peerType = cursor.getInt(8);
                model.unReadCount = cursor.getInt(9);
                model.lastContent = cursor.getString(10);
                model.lastTime = cursor.getLong(11);
                peer.explevel = cursor.getInt(13);
                peer.wealthlevel = cursor.getInt(14);
                peer.viplevel = cursor.getInt(15);
                peer.birthday = cursor.getString(16);
                model.peerUser = peer;
                list.add(model);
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
