package com.quavatro.core.logic.message;

import com.quavatro.R;
import com.quavatro.core.e.observer.DataObserver;
import com.quavatro.core.e.store.MessageOverViewStore;
import com.quavatro.core.e.store.MessageStore;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.http.Callback;
import com.quavatro.core.http.HttpClient2;
import com.quavatro.core.http.ParsedCallback;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.core.message.ChatMessageParser;
import com.quavatro.core.message.UnReadParser;
import com.quavatro.data.config.RT;
import com.quavatro.data.config.ServerUrlConfig;
import com.quavatro.data.model.GenericsModel;
import com.quavatro.data.model.Params;
import com.quavatro.data.model.message.MessageModel;
import com.quavatro.data.model.message.MessageOverViewModel;
import com.quavatro.data.model.message.MessagePullModel;
import com.quavatro.data.model.message.PushMessageModel;
import com.quavatro.data.model.message.UnReadModel;
import com.quavatro.data.model.message.VoiceModel;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.DiskCache;
import com.quavatro.infrastructure.util.NumberUtils;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.infrastructure.util.UiThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天功能的主要控制接口
 */

public class MessageController {

    // 消息拉取的key
    static public String lastKey = "";

    // 是否可以拉取新消息
    static public boolean canRefresh = false;

    // 未读数量
    static public int unReadCount = 0;

    static public int unReadTotal = 0;

    static public boolean initialized = false;


    // user id, overview
    private HashMap<Integer, MessageOverViewModel> overViewByUser = new HashMap<Integer, MessageOverViewModel>();
    private List<MessageModel> messageList = new ArrayList<MessageModel>();

    // 数据加载完成后数据回调
    private DataObserver<List<MessageOverViewModel>> listener;

    // 消息拉取使用
    private static int currentUserId = 0;
    private final String tag = "MessageCtrl";
    private final int pageSize = 20;
    private boolean isLoading = false;

    public static MessageController instance = new MessageController();

    /**
     * IM 消息拉取回调
     */
    private ParsedCallback<GenericsModel<MessagePullModel, MessageModel>> pullCallback = new ParsedCallback<GenericsModel<MessagePullModel, MessageModel>>(new ChatMessageParser()) {

        private final int maxRetries = 5;
        private int retryCount = 0;

        @Override
        public final void onSuccess(GenericsModel<MessagePullModel, MessageModel> arg0, int arg1) {
            DLOG.log();

            retryCount = 0;
            if (arg0 != null && arg0.k != null && arg0.k.hasNext && arg0.list != null) {
                String logSize = "new message size:" + arg0.list.size() + " lastkey:" + arg0.k.lastKey;
                DLOG.log();
                lastKey = arg0.k.lastKey;
                for (MessageModel model : arg0.list) {
                    model.belongUserId = currentUserId;
                    if ("audio".equals(model.type)) {
                        model.content = RT.getString(R.string.chat_voice_name);
                    } else if (!"text".equals(model.type)) {
                        model.content = RT.getString(R.string.chat_no_support);
                    }
                    messageList.add(model);
                    String logLastKey = "lastKey: " + lastKey + "  peer_type:" + model.fromType + " peerUser:" + model.fromUser;
                    DLOG.log();
                    if (overViewByUser.containsKey(model.userId)) {
                        MessageOverViewModel ovModel = overViewByUser.get(model.userId);
                        ovModel.lastContent = model.content;
                        ovModel.lastMessageId = model.messageId;
                        ovModel.lastTime = model.time;
                        ovModel.peerUser = model.fromUser;
                        ovModel.belongUserId = currentUserId;
                        ovModel.unReadCount += 1;
                        ovModel.shield = model.shield;
                        ovModel.peerType = model.fromType;
                    } else {
                        MessageOverViewModel ovModel = new MessageOverViewModel();
                        ovModel.belongUserId = currentUserId;
                        ovModel.lastContent = model.content;
                        ovModel.lastMessageId = model.messageId;
                        ovModel.lastTime = model.time;
                        ovModel.peerUser = model.fromUser;
                        ovModel.belongUserId = currentUserId;
                        ovModel.unReadCount += 1;
                        ovModel.shield = model.shield;
                        ovModel.peerType = model.fromType;
                        overViewByUser.put(model.userId, ovModel);
                    }
                }


                //如果lastKey为""，结束加载
                if ("".equals(lastKey)) {
                    DLOG.log();
                    isLoading = false;
                    if (null != listener) {
                        listener.onDeleted(null);
                    }
                    listener = null;
                } else {
                    //继续拉取消息
                    MessageController.pullMessages(lastKey, pullCallback);
                }

            } else {
                // 更新未读消息计数
                if (messageList != null)
                    unReadCount = (unReadCount -= messageList.size()) <= 0 ? 0 : unReadCount;

                // 不可以刷新，如果没有更多消息拉取
                if (arg0 != null && arg0.k != null && !arg0.k.hasNext)
                    canRefresh = false;
                DLOG.log();
                //没有更多最新消息
                finishLoading();
            }


        }

        @Override
        public void onStart() {
        }

        @Override
        public final void onError(int arg0, String arg1, int arg2) {
            DLOG.log();
            if (arg0 != -1)
                finishLoading();
            else {
                UiThread.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (retryCount < maxRetries) {
                            retryCount++;
                            MessageController.pullMessages(lastKey, pullCallback);
                        }
                    }
                }, 1000);

            }
        }

        private void finishLoading() {
            isLoading = false;
            MessageOverViewStore overViewStore = new MessageOverViewStore(RT.application);
            new MessageStore(RT.application).insertMessages(messageList);
            Set<Map.Entry<Integer, MessageOverViewModel>> entrys = overViewByUser.entrySet();
            for (Map.Entry<Integer, MessageOverViewModel> entry : entrys) {
                MessageOverViewModel ovModel = entry.getValue();
                DLOG.log();
                overViewStore.update(ovModel);
            }

            List<MessageOverViewModel> list = overViewStore.getOverViews(currentUserId);
            if (listener != null) {
                DLOG.log();
                listener.onDeleted(list);
            }
            listener = null;


            // 通知刷新
            DLOG.log();
            MessageDispatcher.getInstance().post(50082, 0, 0, null);
            MessageDispatcher.getInstance().post(50084, 0, 0, null);
        }
    };

    /**
     * 刷新未读消息数量
     */
    public final void refreshUnReadCount() {
        final ParsedCallback<UnReadModel> updateListener = new ParsedCallback<UnReadModel>(new UnReadParser()) {
            @Override
            public void onSuccess(UnReadModel arg0, int arg1) {
                int un_read = 0;
                if (arg0 == null) {
                    un_read = 0;
                } else {
                    un_read = arg0.unReadCount;
                }

                lastKey = arg0.lastKey;
                unReadCount = un_read;
                canRefresh = true;
                DLOG.log();
                final MessageOverViewStore store = new MessageOverViewStore(RT.application);
                int uid = NumberUtils.parseIntOrDefault(AccountManager.getInstance().currentUserId(), -1);

                DLOG.log();
                un_read += store.getUnreadCount(uid);
                unReadTotal = un_read;

                DLOG.log();
                MessageDispatcher.getInstance().post(50080, un_read, 0, null);
            }

            @Override
            public void onStart() {
                DLOG.log();
                final MessageOverViewStore store = new MessageOverViewStore(RT.application);
                int uid = NumberUtils.parseIntOrDefault(AccountManager.getInstance().currentUserId(), -1);
                int un_read = store.getUnreadCount(uid);
                DLOG.log();
                unReadTotal = un_read;
                MessageDispatcher.getInstance().post(50080, un_read, 0, null);
            }

            @Override
            public void onError(int errcode, String errmsg, int id) {
                DLOG.log();
            }
        };
        HttpClient2.getInstance().get(7002, "", updateListener);
    }

    public static void handlePushUnRead(PushMessageModel unReadModel) {
        int un_read = 0;
        if (unReadModel == null) {
            un_read = 0;
        } else {
            un_read = unReadModel.unReadCount;
        }

        lastKey = unReadModel.lastKey;
        unReadCount = un_read;
        canRefresh = true;
        final MessageOverViewStore store = new MessageOverViewStore(RT.application);
        int uid = NumberUtils.parseIntOrDefault(AccountManager.getInstance().resolvedUserId(), -1);

        DLOG.log();
        un_read += store.getUnreadCount(uid);
        unReadTotal = un_read;

        DLOG.log();
        MessageDispatcher.getInstance().post(50080, un_read, 0, null);
        MessageDispatcher.getInstance().post(50081, 0, 0, null);
    }

    /**
     * 读取本地未读数量并通知
     */
    public static void notifyUnReadCount() {
        final MessageOverViewStore store = new MessageOverViewStore(RT.application);
        int uid = NumberUtils.parseIntOrDefault(AccountManager.getInstance().resolvedUserId(), -1);
        int un_read = store.getUnreadCount(uid);
        MessageDispatcher.getInstance().post(50080, un_read, 0, null);
    }


    /**
     * 加载消息
     *
     * @param startId 条目的其实ID，查询的时候使用
     * @param userId  当前消息的id
     * @param peerId  消息拥有者id
     */
    public final void loadLocalMessages(final int startId, final int userId, final int peerId, final DataObserver<List<MessageModel>> lis) {
        final Thread staticThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final MessageStore store = new MessageStore(RT.application);
                final List<MessageModel> list = store.queryMessages(peerId, userId, startId, 10);
                UiThread.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        lis.onDeleted(list);
                    }
                });
            }


        });
        staticThread.start();
    }

    /**
     * @param listener 刷新获得消息回调
     */
    public final void loadOverViews(int userId, DataObserver<List<MessageOverViewModel>> listener) {
        final MessageOverViewStore store = new MessageOverViewStore(RT.application);
        List<MessageOverViewModel> overViews = store.getOverViews(userId);
        if (overViews != null && overViews.size() > 0) {
            listener.onSaved(overViews);
        }
        if (isLoading || "".equals(lastKey) || !canRefresh) {
            DLOG.log();
            listener.onDeleted(null);
            return;
        }
        isLoading = true;
        this.listener = listener;
        currentUserId = userId;
        messageList = new ArrayList<MessageModel>();
        overViewByUser = new HashMap<Integer, MessageOverViewModel>();
        MessageController.pullMessages(lastKey, pullCallback);
    }

    /**
     * 拉取消息
     *
     * @param key IM消息的偏移量
     */
    private static void pullMessages(String key, ParsedCallback<GenericsModel<MessagePullModel, MessageModel>> callback) {
        Params params = new Params();
        params.put("count", 20);
        params.put("key", key);
        String logPull = "getLastMessages：" + params.toString();
        DLOG.log();
        HttpClient2.getInstance().get(7000, params.toString(), callback);
    }


    /**
     * 请求未读消息计数
     */

    public static void requestUnReadCount(final Callback callback) {
        HttpClient2.getInstance().get(7003, null, callback);
    }


    /**
     * 发送文本消息
     *
     * @param content 消息内容
     * @param toUser  发送对象
     * @param obs     回调
     */
    public final void sendTextMessage(String content, UserModel toUser, DataObserver<MessageModel> obs) {
        assert toUser != null;
        JSONObject mainParam = new JSONObject();
        JSONObject msgJson = new JSONObject();
        try {
            mainParam.put("id", toUser.id);
            mainParam.put("type", 1);
            msgJson.put("content", content);
            msgJson.put("type", "text");
            mainParam.put("msg", msgJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MessageModel model = new MessageModel();
        model.messageId = "my_" + System.currentTimeMillis();
        model.content = content;
        model.fromType = 2;
        model.type = "text";
        model.sendStatus = 1;
        model.time = System.currentTimeMillis() / 1000;
        model.userId = toUser.id;
        postMessage(mainParam, toUser, model, obs);

    }

    /**
     * 发送语音消息
     *
     * @param voiceModel 语音对象
     * @param toUser     发送对象
     * @param obs        回调
     */
    public final void sendVoiceMessage(VoiceModel voiceModel, final UserModel toUser,
                                       final DataObserver<MessageModel> obs) {
        assert voiceModel != null;
        final MessageModel messageModel = new MessageModel();
        messageModel.messageId = "my_" + System.currentTimeMillis();
        messageModel.type = "audio";
        messageModel.voice = voiceModel;
        messageModel.fromType = 2;
        messageModel.sendStatus = 1;
        messageModel.time = System.currentTimeMillis() / 1000;
        messageModel.userId = toUser.id;
        messageModel.content = RT.getString(R.string.chat_voice_name);
        if (StringUtil.isNotEmpty(voiceModel.link)) {
            sendVoice(messageModel, toUser, obs);
        } else {
            DLOG.log();
            final MessageStore store = new MessageStore(RT.application);
            messageModel.fromUser = AccountManager.getInstance().copyUser();
            messageModel.belongUserId = messageModel.fromUser.id;
            messageModel.sendStatus = 1;
            messageModel.voice.link = "";
            messageModel.primaryId = store.update(messageModel);
            obs.onDeleted(messageModel);

            final BaseCallback voiceUpload = new BaseCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onError(int arg0, String arg1, int arg2) {
                    DLOG.log();
                    if (arg0 != -1) {
                        DelayedToast.showToastDelayed(RT.getString(R.string.chat_voice_upload_failed));
                        messageModel.sendStatus = 2;
                        notifyUploadResult();
                    }
                }

                @Override
                public void onJson(JSONObject arg0, int arg1) {
                    DLOG.log();
                    if (arg0 == null) {
                        messageModel.sendStatus = 2;
                        notifyUploadResult();
                    } else {
                        String link = arg0.optString("url");
                        messageModel.voice.link = link;
                        MessageController.this.sendVoice(messageModel, toUser, obs);
                        notifyUploadResult();
                    }
                }

                private void notifyUploadResult() {
                    MessageDispatcher.getInstance().post(50083, messageModel.sendStatus, 0,
                            messageModel);
                    new MessageStore(RT.application).insert(messageModel);
                }
            };
            try {
                final FileInputStream inStream = new FileInputStream(messageModel.voice.localPath);
                final byte[] buffer = new byte[inStream.available()];
                inStream.read(buffer);
                inStream.close();
                final String url = ServerUrlConfig.voiceUploadUrl;
                DLOG.log();

                Params params = new Params();
                params.put("type", 1);
                HttpClient2.getInstance().post(HttpClient2.buildUrl(url, params), buffer, voiceUpload);
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void sendVoice(MessageModel messageModel, UserModel toUser, DataObserver<MessageModel> obs) {
        final JSONObject mainParam = new JSONObject();
        final JSONObject msgJson = new JSONObject();
        final JSONObject voiceJson = new JSONObject();
        VoiceModel voiceModel = messageModel.voice;
        try {
            mainParam.put("id", toUser.id);
            mainParam.put("type", 1);

            voiceJson.put("format", voiceModel.format);
            voiceJson.put("link", voiceModel.link);
            voiceJson.put("duration", voiceModel.duration);
            msgJson.put("content", voiceJson);
            msgJson.put("type", "audio");
            mainParam.put("msg", msgJson);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        postMessage(mainParam, toUser, messageModel, obs);
    }

    /**
     * 发送消息
     */
    private void postMessage(JSONObject param, final UserModel toUser, final MessageModel model,
                             final DataObserver<MessageModel> obs) {
        final MessageStore store = new MessageStore(RT.application);
        model.fromUser = AccountManager.getInstance().copyUser();
        model.belongUserId = model.fromUser.id;
        boolean needCall = model.primaryId <= 0;
        if (needCall) {
            model.primaryId = store.update(model);
        }

        if (needCall) {
            obs.onDeleted(model);
        }

        BaseCallback commonListener = new BaseCallback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onError(int code, String arg1, int arg2) {
                if (code != -1) {
                    DLOG.log();
                    model.sendStatus = 2;
                    MessageDispatcher.getInstance().post(50083, model.sendStatus, 0,
                            model);
                    store.insert(model);
                    if (code != 4001) {
                        updateOverView();
                    } else {
                        DelayedToast.showToastDelayed(arg1);
                    }
                }
            }

            @Override
            public void onJson(JSONObject arg0, int arg1) {
                DLOG.log();
                model.sendStatus = 0;
                MessageDispatcher.getInstance().post(50083, model.sendStatus, 0,
                        model);
                store.insert(model);
                updateOverView();
            }

            private void updateOverView() {
                MessageOverViewStore overViewStore = new MessageOverViewStore(RT.application);
                MessageOverViewModel oModel = overViewStore.find(model.userId);
                if (null == oModel) {
                    // 如果没有一条会话记录，走这条
                    oModel = new MessageOverViewModel();
                    oModel.belongUserId = NumberUtils.parseIntOrDefault(AccountManager.getInstance().currentUserId(), -1);
                    oModel.peerUser = toUser;
                    oModel.lastContent = model.content;
                    oModel.lastTime = System.currentTimeMillis() / 1000;
                    oModel.lastMessageId = model.messageId;
                    oModel.peerType = 1;
                    overViewStore.update(oModel);
                } else {
                    int uid = NumberUtils.parseIntOrDefault(AccountManager.getInstance().currentUserId(), -1);
                    if (uid == -1)
                        return;

                    overViewStore.updateLastMessage(model, model.userId, uid);
                }

                MessageDispatcher.getInstance().post(50081, 0,
                        0, null);
            }

        };

        String logParam = param.toString();
        DLOG.log();
        HttpClient2.getInstance().post(7001, null, param.toString().getBytes(), commonListener);
    }


    /**
     * 下载语音消息
     *
     * @param voiceKey 语音ID
     * @param format   语音格式
     * @param listener 语音回调
     */
    public final void downloadVoice(String voiceKey, String format, final Callback listener) {
        DiskCache cache = DiskCache.getInstance("cache");
        final String url = ServerUrlConfig.voicePrefix + voiceKey;
        final String path = RT.defaultVoice + File.separator + voiceKey.hashCode() + "." + format;
        DLOG.log();
        HttpClient2.getInstance().get(url, new Callback() {
            @Override
            public void onResponse(byte[] arg0, int arg1) {
                if (arg0 != null) {
                    try {
                        AppHelper.saveBytes(new File(path), arg0);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (listener != null)
                        listener.onResponse(path.getBytes(), arg1);
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onError(int arg0, String arg1, int arg2) {
                DLOG.log();
                if (listener != null) {
                    listener.onError(arg0, arg1, arg2);
                }
            }
        });
    }

}
