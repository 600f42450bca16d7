/*
 * Loads server configuration and applies it to process-wide static settings: endpoint URLs, clock
 * offset, proxy addresses, backup server lists and upgrade info. loadServiceInfo decides whether a
 * refresh is due, then either hands cached bytes from RT.cacheServiceinfo to
 * serviceCallback.onResponse or fetches JSON on a background thread and passes it to
 * serviceCallback.onJson. onJson saves the response, its md5 and a timestamp, runs
 * parseServerUrls, then pushes the resulting proxies, log URLs and backup servers into the
 * session. The loading flag, lock, backup vectors and the config classes are static, so all
 * instances share them.
 */
package com.quavatro.core.logic;

import com.quavatro.core.feature.CacheStore;
import com.quavatro.core.feature.SdkHelper;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.data.config.AppInfoConfig;
import com.quavatro.data.config.PhoneInfo;
import com.quavatro.data.config.RT;
import com.quavatro.data.config.ServerUrlConfig;
import com.quavatro.data.model.Params;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.PreferenceStore;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.infrastructure.util.connection.Network;

import java.util.Date;
import java.util.Vector;

import org.json.JSONObject;

public final class ServiceInfoManager {

	/**
	 * Checked both outside and inside the lock. It is reset in the finally block, so it only
	 * covers the synchronous part of loadServiceInfo.
	 */
	public static boolean loading = false;
	/**
	 * Static, so every instance serialises on the same monitor.
	 */
	private static Object lock = new Object();
	/**
	 * When true, a refresh happens even within 15 minutes and after a completed load.
	 */
	private boolean forceRequest = true;

	/**
	 * Host and port pair; the short port limits values to 32767.
	 */
	public final static class ServerAddress {
		public String host;
		public short port;

		public ServerAddress(String host, short port) {
			this.host = host;
			this.port = port;
		}
	}

	/**
	 * Filled by addBackupServers and cleared by onJson before each refill, so they hold only the
	 * latest response's entries.
	 */
	public static Vector<ServerAddress> backupHttpServers = new Vector<ServerAddress>();
	public static Vector<ServerAddress> backupTcpServers = new Vector<ServerAddress>();

	/**
	 * The argument is a '|'-separated list of host[:port] entries, stored raw in ServerUrlConfig,
	 * then parsed and registered with the session one by one. For example, "a.com:8080|b.com"
	 * yields (a.com, 8080) and (b.com, 80).
	 */
	public static void addBackupServers(String server, boolean isHttp) {
		if (isHttp) {
			ServerUrlConfig.proxyserver_bak_http = server;
		} else {
			ServerUrlConfig.proxyserver_bak_tcp = server;
		}
		String[] servers = server.split("\\|");
		if (servers != null && servers.length > 0) {
			for (int i = 0; i < servers.length; i++) {
				// Each entry has its own try, so a bad port such as "c.com:99999"
				// (Short.parseShort overflow) drops only that entry.
				try {
					String add = servers[i];
					add = add.trim();
					if (StringUtil.isNotEmpty(add)) {
						int port = 80;
						int ti = add.indexOf(":");
						// A trailing colon, as in "c.com:", gives ti 5 and length 6, so the test
						// fails: port stays 80 and the host keeps the colon.
						if (ti >= 0 && ti < add.length() - 1) {
							port = Short.parseShort(add.substring(ti + 1));
							add = add.substring(0, ti);
						}
						// Rejects entries whose port parsed to zero or a negative value.
						if (!StringUtil.isEmpty(add) && port > 0) {
							if (isHttp) {
								backupHttpServers.add(new ServerAddress(add,
										(short) port));
							} else {
								backupTcpServers.add(new ServerAddress(add,
										(short) port));
							}
							SdkHelper.getInstance().getSession()
									.addBackupServerJ(add, (short) port, isHttp);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			if (isHttp) {
				SdkHelper.getInstance().getSession().connBackupServerReset();
			}
		}
	}

	/**
	 * Each non-empty field of the "server" object overwrites its ServerUrlConfig value, and an
	 * empty field leaves the previous value. The backup lists are the exception and are reset to
	 * "" when absent. If "server" is missing, serverJsonObj is null and optInt throws
	 * NullPointerException.
	 */
	public static void parseServerUrls(JSONObject contentJsonObj) {
		DLOG.debug();
		JSONObject serverJsonObj = contentJsonObj.optJSONObject("server");
		// The server time is in seconds; the offset is server minus local, e.g. 1000100 - 1000000
		// = 100. A value of 0 keeps the old offset.
		int jetLag = serverJsonObj.optInt("time");
		if (jetLag != 0) {
			AppInfoConfig.jetLag = jetLag
					- (int) (new Date().getTime() / 1000);
		}

		String giftinfo = serverJsonObj.optString("giftinfo");
		String resourceinfo = serverJsonObj.optString("resource");

		String image = serverJsonObj.optString("image");
		String voice = serverJsonObj.optString("voice");
		String imageResizer = serverJsonObj.optString("imageresizer");
		String imageUpload = serverJsonObj.optString("imageupload");
		String voiceUpload = serverJsonObj.optString("voiceupload");
		String nrtlog = serverJsonObj.optString("nrtlog");
		String rtLog = serverJsonObj.optString("rtlog");
		String lyric = serverJsonObj.optString("lyric");
		String proxyServer_http = serverJsonObj.optString("proxyserver_http");
		String proxyServer_tcp = serverJsonObj.optString("proxyserver_tcp");

		String proxyServers_bak_http = serverJsonObj
				.optString("proxyservers_bak_http");
		String proxyServers_bak_tcp = serverJsonObj
				.optString("proxyservers_bak_tcp");

		String bzMediaUrl = serverJsonObj.optString("bzmediaurl");

		String streamshare = serverJsonObj.optString("streamshare");

		String apiActiveUrl = serverJsonObj.optString("api-active");
		String apiActivebookUrl = serverJsonObj.optString("api-activebook");

		if (StringUtil.isNotEmpty(bzMediaUrl)) {
			ServerUrlConfig.sdj_bzmediaurl = bzMediaUrl;
		}

		String drcdownload = serverJsonObj.optString("drcdownload");
		if (StringUtil.isNotEmpty(drcdownload)) {
			ServerUrlConfig.drcdownload = drcdownload;
		}
		String lrcdownload = serverJsonObj.optString("lrcdownload");
		if (StringUtil.isNotEmpty(lrcdownload)) {
			ServerUrlConfig.lrcdownload = lrcdownload;
		}
		// The paths are appended without a separator, so the resource base must end in a slash.
		if (StringUtil.isNotEmpty(resourceinfo)) {
			ServerUrlConfig.giftcount = resourceinfo + "api/sdj/gift/count";
			ServerUrlConfig.gift_resourceinfo = resourceinfo
					+ "api/sdj/gift/resource";
			ServerUrlConfig.rank_resourceinfo = resourceinfo
					+ "api/sdj/rank/resource";
			ServerUrlConfig.giftinfo = resourceinfo + "api/sdj/gift/info";
			ServerUrlConfig.homePage = resourceinfo
					+ "api/sdj/opertree/homepage";

			ServerUrlConfig.discovery = resourceinfo
					+ "api/sdj/opertree/discovery";
		}

		if (StringUtil.isNotEmpty(apiActiveUrl)) {
			ServerUrlConfig.apiActiveUrl = apiActiveUrl;
		}
		if (StringUtil.isNotEmpty(apiActivebookUrl)) {
			ServerUrlConfig.apiActivebookUrl = apiActivebookUrl;
		}

		// Runs after the resource-derived value, so an explicit "giftinfo" field wins.
		if (StringUtil.isNotEmpty(giftinfo)) {
			ServerUrlConfig.giftinfo = giftinfo;
		}

		if (StringUtil.isNotEmpty(image)) {
			ServerUrlConfig.ImageProfix = image;
		}

		if (StringUtil.isNotEmpty(voice)) {
			ServerUrlConfig.voicePrefix = voice;
		}
		// Accepted only when it ends with "url="; otherwise the previous proxy stays.
		if (StringUtil.isNotEmpty(imageResizer) && imageResizer.endsWith("url=")) {
			ServerUrlConfig.imageProxy = imageResizer;
		}

		if (StringUtil.isNotEmpty(imageUpload)) {
			ServerUrlConfig.ImageUploadUrl = imageUpload;
		}

		if (StringUtil.isNotEmpty(voiceUpload)) {
			ServerUrlConfig.voiceUploadUrl = voiceUpload;
		}

		if (StringUtil.isNotEmpty(rtLog)) {
			ServerUrlConfig.rtlog = rtLog;
		}

		if (StringUtil.isNotEmpty(nrtlog)) {
			ServerUrlConfig.nrtlog = nrtlog;
		}

		if (StringUtil.isNotEmpty(lyric)) {
			ServerUrlConfig.lyric = lyric;
		}

		if (StringUtil.isNotEmpty(streamshare)) {
			ServerUrlConfig.streamshare = streamshare;
		}

		// "p.host:8080" gives host p.host and port 8080; with no colon the port is 80. The port is
		// parsed first, so a bad or empty port throws before either field changes.
		if (StringUtil.isNotEmpty(proxyServer_http)) {
			try {
				proxyServer_http = proxyServer_http.trim();
				int ti = proxyServer_http.indexOf(":");
				if (ti >= 0) {
					ServerUrlConfig.proxyServerHttpPort = Integer
							.parseInt(proxyServer_http.substring(ti + 1));
					ServerUrlConfig.proxyServerHttp = proxyServer_http
							.substring(0, ti);
				} else {
					ServerUrlConfig.proxyServerHttp = proxyServer_http;
					ServerUrlConfig.proxyServerHttpPort = 80;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (StringUtil.isNotEmpty(proxyServer_tcp)) {
			try {
				proxyServer_tcp = proxyServer_tcp.trim();
				int ti = proxyServer_tcp.indexOf(":");
				if (ti >= 0) {
					ServerUrlConfig.proxyServerTcpPort = Integer
							.parseInt(proxyServer_tcp.substring(ti + 1));
					ServerUrlConfig.proxyServerTcp = proxyServer_tcp.substring(
							0, ti);
				} else {
					ServerUrlConfig.proxyServerTcp = proxyServer_tcp;
					ServerUrlConfig.proxyServerTcpPort = 80;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Always overwritten, so onJson rebuilds the backup lists from this response alone.
		if (!StringUtil.isEmpty(proxyServers_bak_http)) {
			ServerUrlConfig.proxyserver_bak_http = proxyServers_bak_http;
		} else {
			ServerUrlConfig.proxyserver_bak_http = "";
		}
		if (!StringUtil.isEmpty(proxyServers_bak_tcp)) {
			ServerUrlConfig.proxyserver_bak_tcp = proxyServers_bak_tcp;
		} else {
			ServerUrlConfig.proxyserver_bak_tcp = "";
		}

		// Optional; when absent, RT.QuavatroUpdateCheckInfo keeps its prior values.
		JSONObject upgradeJsonObj = contentJsonObj.optJSONObject("upgrade");

		DLOG.debug();
		if (upgradeJsonObj != null) {
			RT.QuavatroUpdateCheckInfo.desc = upgradeJsonObj.optString("desc");
			RT.QuavatroUpdateCheckInfo.mode = upgradeJsonObj.optInt("mode");
			RT.QuavatroUpdateCheckInfo.url = upgradeJsonObj.optString("url");
			RT.QuavatroUpdateCheckInfo.version = upgradeJsonObj
					.optString("version");
		}
	}

	public ServiceInfoManager(boolean force) {
		this.forceRequest = force;
	}

	/**
	 * Always returns null; results arrive through serviceCallback. A refresh happens when more
	 * than 900000 ms (15 minutes) have passed, no load has completed yet, or the instance is
	 * forced.
	 */
	public Object loadServiceInfo() {

		if (loading) {
			return null;
		}

		DLOG.debug();

		synchronized (lock) {
			// Re-checked after acquiring the lock, since another thread may have passed the first
			// check.
			if (loading) {
				return null;
			}
			try {
				loading = true;
				long lastRequestTime = PreferenceStore.getInstance().getLong(
						"lastRequestServiceInfo", 0l);
				// abs makes a clock set backward still count as a gap. A missing timestamp (0)
				// gives a huge gap, so a refresh happens.
				long timegap = Math.abs(System.currentTimeMillis()
						- lastRequestTime);

				// refresh after 15 minutes, or when not done yet or forced
				if (timegap > 900000L || !RT.doneServiceInfo
						|| this.forceRequest) {

					String requestLog = "serviceinfo request ="
							+ timegap
							+ " must_do:"
							+ this.forceRequest
							+ " doneServiceInfo:"
							+ RT.doneServiceInfo;
					DLOG.info();
					requestSent = false;
					// Non-empty cached bytes are used instead of the network, and no request is
					// sent.
					byte[] content = RT.cacheServiceinfo;
					if (null != content && content.length > 0) {
						serviceCallback.onResponse(content, 0);
						DLOG.info();
					} else {
						requestSent = true;

						Params params = new Params();
						params.put("gls", PhoneInfo.gls);
						params.put("sls", PhoneInfo.cls);
						params.put("ap", Network.currentApn);

						// Ensures a '?' so parameters can follow. A doubled "??" ending is trimmed
						// to one and triggers SdkHelper.warmUp.
						if (AppInfoConfig.serviceInfoAddress.indexOf("?") == -1) {
							AppInfoConfig.serviceInfoAddress = AppInfoConfig.serviceInfoAddress
									.concat("?");
						}
						if (AppInfoConfig.serviceInfoAddress.endsWith("??")) {
							AppInfoConfig.serviceInfoAddress = AppInfoConfig.serviceInfoAddress
									.substring(0, AppInfoConfig.serviceInfoAddress.length() - 1);
							SdkHelper.getInstance();
							SdkHelper.warmUp();
						}

						// In this branch the cache is null or empty, so the stored md5 is blanked
						// whenever the network is available.
						String _service_md5 = PreferenceStore.getInstance().getString(
								"_serviceinfo_md5", "");
						if (Network.isNetAvailable()
								&& (RT.cacheServiceinfo == null
										|| RT.cacheServiceinfo.length < 10)) {
							_service_md5 = "";
						}

						// Resulting shape: address?atom&gls=..&sls=..&ap=..&client_md5=md5.
						final String url = AppInfoConfig.serviceInfoAddress
								.concat(SdkHelper.getInstance().getSession().getAtom())
								.concat("&").concat(params.toUrlString())
								.concat("&client_md5=")
								.concat(_service_md5);

						DLOG.debug();

						// loading is reset before this thread finishes, so another call may start
						// a second fetch meanwhile. A null body reaches onJson as null. A body
						// that fails to parse is logged and also reaches onJson as null.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									byte[] bt = new Network().getNetData(url, null,
											false);
									JSONObject obj = null;
									if (bt != null) {
										try {
											obj = new JSONObject(new String(bt));
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									serviceCallback.onJson(obj, 0);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();

					}
				}

			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				loading = false;
			}
		}

		return null;
	}

	/**
	 * Set to true only when the network path is taken.
	 */
	boolean requestSent = false;

	private BaseCallback serviceCallback = new BaseCallback() {

		@Override
		public void onStart() {
		}

		@Override
		public final void onJson(JSONObject json, int code) {

			DLOG.debug();
			if (null != json) {

				JSONObject svrsObj = json.optJSONObject("server");
				// The whole response is cached, not just the "server" object.
				CacheStore.instance.putJson("ml_serverinfo_server", json);

				String md5 = json.optString("md5");
				if (!StringUtil.isEmpty(md5)) {
					PreferenceStore.getInstance().putString("_serviceinfo_md5", md5);
					PreferenceStore.getInstance().commit();
				}

				parseServerUrls(json);

				// Together with the timestamp below, this suppresses further refreshes for 15
				// minutes unless forced.
				RT.doneServiceInfo = true;

				PreferenceStore.getInstance().putLong("lastRequestServiceInfo",
						System.currentTimeMillis());

				PreferenceStore.getInstance().commit();
			}

			else {

				DLOG.info();
				SdkHelper.getInstance().getSession().connBackupServerReset();
				SdkHelper.getInstance();
				SdkHelper.applyBackupServers();
			}

			SdkHelper.getInstance().getSession()
					.setProxyWapAddr(ServerUrlConfig.proxyServerHttp,
							ServerUrlConfig.proxyServerHttpPort);

			SdkHelper.getInstance().getServiceInfo()
					.setLogRealtime(ServerUrlConfig.rtlog);
			SdkHelper.getInstance().getServiceInfo()
					.setLogNotrealtime(ServerUrlConfig.nrtlog);

			// The TCP proxy is set only with a non-empty host and a positive port.
			if (!StringUtil.isEmpty(ServerUrlConfig.proxyServerTcp)
					&& ServerUrlConfig.proxyServerTcpPort > 0) {
				SdkHelper.getInstance().getSession()
						.setProxyCommonAddr(ServerUrlConfig.proxyServerTcp,
								ServerUrlConfig.proxyServerTcpPort);
			}

			// Reset and cleared before re-adding, so repeated refreshes do not accumulate
			// duplicate backups.
			SdkHelper.getInstance().getSession().connBackupServerReset();
			backupHttpServers.clear();
			backupTcpServers.clear();
			if (StringUtil.isNotEmpty(ServerUrlConfig.proxyserver_bak_http)) {
				addBackupServers(ServerUrlConfig.proxyserver_bak_http, true);
			}

			if (StringUtil.isNotEmpty(ServerUrlConfig.proxyserver_bak_tcp)) {
				addBackupServers(ServerUrlConfig.proxyserver_bak_tcp, false);
			}
			SdkHelper.getInstance().getSession().getServiceInfo().update();
		}

		@Override
		public final void onError(int status, String freason, int errorcode) {
			SdkHelper.getInstance().getSession().getServiceInfo().update();
		}
	};
}
