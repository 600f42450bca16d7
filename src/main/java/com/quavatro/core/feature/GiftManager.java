/*
 * Caches gift lists and gift popularity counts per area, fetches them from the server, and sends
 * gifts over the socket. forArea sets a static current area on the shared instance, and the
 * getters and loaders all read that area. Each request records the area it was issued for, so its
 * callback stores the result under that key even if the area changes in the meantime. Message 3032
 * tells listeners the gift list is ready, also after a failed load; message 5004 carries the room
 * publisher.
 */
package com.quavatro.core.feature;

import com.quavatro.core.b.callback.JsonHandler;
import com.quavatro.core.http.HttpClient2;
import com.quavatro.core.http.ParsedCallback;
import com.quavatro.core.parse.gift.GiftCountListParser;
import com.quavatro.core.parse.gift.GiftListParser;
import com.quavatro.data.config.ServerUrlConfig;
import com.quavatro.data.model.Params;
import com.quavatro.data.model.gift.GiftCountModel;
import com.quavatro.data.model.gift.GiftModel;
import com.quavatro.data.model.room.LiveModel;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class GiftManager {
	private static GiftManager instance;

	/**
	 * Starts at 0, so the first loadGifts call always clears the gift cache and opens a new
	 * 10-minute window.
	 */
	private static long lastGiftLoadTime;

	/** 礼物是否在加载中 * */
	private boolean giftsLoading = false;

	/** 正在加载的礼物所对应的国家 **/
	private String giftsLoadingArea;

	/** 礼物热度是否在加载中 **/
	private boolean giftCountsLoading = false;

	/** 正在加载的礼物热度所对应的国家 **/
	private String giftCountsLoadingArea;

	/** 礼物注册时所对应的国家. */
	private static String area;

	static
	{
		AreaCatalog.getInstance();
		area = "cn";
		lastGiftLoadTime = 0;
	}

	private GiftManager()
	{
	}

	public static synchronized GiftManager forArea(String area)
	{
		if (instance == null) instance = new GiftManager();

		// The area is static and overwritten on every call, so the change reaches every holder of
		// the instance.
		GiftManager.area = area;
		return instance;
	}

	public final List<GiftModel> getGifts()
	{
		if (giftsByArea.containsKey(area)) return giftsByArea.get(area);
		return null;
	}

	public final List<GiftCountModel> getGiftCounts()
	{
		if (giftCountsByArea.containsKey(area)) return giftCountsByArea.get(area);

		return null;
	}

	ParsedCallback<ArrayList<GiftModel>> giftsCallback = new ParsedCallback<ArrayList<GiftModel>>(new GiftListParser())
	{
		@Override
		public void onSuccess(ArrayList<GiftModel> gifts, int responseCode)
		{
			giftsLoading = false;
			// Stores under giftsLoadingArea, the area captured when the request was sent, not the
			// current area.
			if (giftsByArea.containsKey(giftsLoadingArea)) giftsByArea.remove(giftsLoadingArea);
			giftsByArea.put(giftsLoadingArea, gifts);

			DLOG.log();
			MessageDispatcher.getInstance().post(3032, 0, 0, null);
		}

		@Override
		public void onError(int code, String message, int responseCode)
		{
			giftsLoading = false;
			DLOG.log();
			MessageDispatcher.getInstance().post(3032, 0, 0, null);
		};

		@Override
		public void onStart()
		{

		}
	};

	ParsedCallback<List<GiftCountModel>> giftCountsCallback = new ParsedCallback<List<GiftCountModel>>(new GiftCountListParser())
	{
		@Override
		public void onSuccess(List<GiftCountModel> data, int responseCode)
		{
			DLOG.log();
			giftCountsLoading = false;
			if (giftCountsByArea.containsKey(giftCountsLoadingArea)) giftCountsByArea.remove(giftCountsLoadingArea);
			giftCountsByArea.put(giftCountsLoadingArea, data);
		}

		@Override
		public void onError(int code, String message, int responseCode)
		{
			giftCountsLoading = false;
		};

		@Override
		public void onStart()
		{

		}
	};

	public HashMap<String, List<GiftModel>> giftsByArea = new HashMap<String, List<GiftModel>>();
	public HashMap<String, List<GiftCountModel>> giftCountsByArea = new HashMap<String, List<GiftCountModel>>();

	public synchronized void loadGiftCounts()
	{
		// Counts are fetched only when the current area has no cached entry. Cached counts never
		// expire, and a request already in flight suppresses a new one.
		if (giftCountsByArea == null || giftCountsByArea.size() <= 0 || !giftCountsByArea.containsKey(area))
		{
			if (giftCountsLoading)
			{

			}
			else
			{
				giftCountsLoading = true;
				giftCountsLoadingArea = area;
				Params params = new Params();
				params.put("area", area);
				String url = HttpClient2.buildUrl(ServerUrlConfig.giftcount, params);
				HttpClient2.getInstance().get(url, giftCountsCallback, 600, 0);
			}
		}
	}

	public final void loadGifts()
	{
		long currentTimeMillis = System.currentTimeMillis();
		// Once 10 minutes have passed since the last reset, the whole gift cache is replaced,
		// which forces a refetch for every area.
		if (currentTimeMillis - lastGiftLoadTime > 10 * 60 * 1000)
		{
			giftsByArea = new HashMap<String, List<GiftModel>>();
			giftsLoading = false;
			lastGiftLoadTime = currentTimeMillis;
		}

		// && binds tighter than ||, so this reads: a non-empty list is cached for the area, or a
		// load is running. In either case no request is sent, and the ready message is posted only
		// while counts are not loading.
		if (giftsByArea != null && giftsByArea.size() > 0 && giftsByArea.get(area) != null
				&& giftsByArea.get(area).size() > 0 || giftsLoading)
		{
			DLOG.log();
			/***
			 * 如果giftcount还在加载，不能马上进行礼物显示
			 */
			if (!giftCountsLoading)
			{
				MessageDispatcher.getInstance().post(3032, 0, 0, null);
			}
		}
		else
		{
			giftsLoading = true;
			giftsLoadingArea = area;
			Params params = new Params();
			params.put("id", AccountManager.getInstance().currentUserId());
			params.put("area", area);
			String url = HttpClient2.buildUrl(ServerUrlConfig.giftinfo, params);
			DLOG.log();
			HttpClient2.getInstance().get(url, giftsCallback, 3600, 0);
		}
	}

	public static void sendGift(int gift, int number, int targetId, JsonHandler jsonCallback)
	{
		// When the c.g key is not visible in the room, the callback receives null and nothing is
		// sent.
		if (!RoomManager.getInstance().isKeyVisible("c.g"))
		{
			if (jsonCallback != null)
				jsonCallback.consume(null);
			return;
		}

		JSONObject json = new JSONObject();
		// The request id, c.g plus the current time, links the socket reply to jsonCallback.
		String requestId = "c.g" + System.currentTimeMillis();
		try
		{
			json.put("b", AppHelper.buildEventJson(requestId, "c.g"));
			json.put("g", gift);
			json.put("n", number);
			json.put("uid", targetId);

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		SocketManager.getInstance().sendWithCallback(json, requestId, jsonCallback);
	}

	public static void notifyPublisher()
	{
		LiveModel live = RoomManager.getInstance().live;
		// Posts null as the payload when no live model is loaded.
		UserModel anc = live != null ? live.publisher : null;

		MessageDispatcher.getInstance().post(5004, 0, 0, anc);
	}
}
