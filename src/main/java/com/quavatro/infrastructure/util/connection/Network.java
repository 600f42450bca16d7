/*
 * Fetches bytes over HTTP with Apache HttpClient and classifies the device's current connection
 * type. getNetData builds a new client for each attempt and routes it through a proxy when the
 * phone is on a mobile connection. It sends either a GET or a gzip-compressed POST, follows
 * redirects by calling itself again, and decodes the body through readResponse and readStream. The
 * instance fields httpClient and entity hold the live connection during a call and are freed by
 * releaseConnection, while retryCount, redirectCount and proxyAllowed carry over between those
 * recursive calls. detectNetType stores its result in PhoneInfo.netType, which isNetAvailable,
 * getNetworkMode and the proxy choice read later.
 */
package com.quavatro.infrastructure.util.connection;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.webkit.URLUtil;

import com.quavatro.core.feature.SdkHelper;
import com.quavatro.data.config.PhoneInfo;
import com.quavatro.data.constant.SDJTag;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.DeviceSdkUtil;
import com.quavatro.infrastructure.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.ProtocolException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public final class Network {
	/**
	 * Preferred-APN table that detectNetType queries on low-SDK devices for the APN name (column
	 * 1) and proxy (column 3).
	 */
	static final Uri apnUri = Uri.parse("content://telephony/carriers/preferapn");
	/**
	 * When false, getNetData returns null without sending anything, and getNetworkMode reports
	 * OFF_LINE_MODE.
	 */
	public static boolean online = true;


	/**
	 * Values returned by getNetworkMode, which checks for no network before it checks the online
	 * flag.
	 */
	public static enum NetworkMode {
		OFF_LINE_MODE, NO_AVALIABLE_NETWORK, NET_WORK_OK
	}


	public static boolean proxyEnabled = true;
	/**
	 * When true, getNetData uses the system proxy host and port. After a failed attempt on a
	 * mobile network it becomes false, so the retry uses the fixed host. detectNetType sets it
	 * back to true whenever the network type changes.
	 */
	public static boolean useSystemProxy = true;

	public long startTime = 0;

	/**
	 * Subtype name from the last detectNetType call, or "WIFI" for WiFi-like transports.
	 */
	private static String networkName;


	public Network() {
	}



	/**
	 * Drains any unread entity and shuts down the client's connection manager, then nulls both
	 * fields so the next attempt starts clean. Errors are ignored, so it can be called twice
	 * without harm. It runs before every retry or redirect recursion and again in getNetData's
	 * finally block.
	 */
	private void releaseConnection() {
		if (entity != null) {
			try {
				entity.consumeContent();
				entity = null;
			} catch (Exception e) {
			}
		}

		if (httpClient != null) {
			try {
				httpClient.getConnectionManager().shutdown();
				httpClient = null;
			} catch (Exception e) {
			}
		}
	}

	public int connectType = 1;
	DefaultHttpClient httpClient = null;
	HttpEntity entity = null;


	public static String apn = "";
	/**
	 * Starts as "start" and is replaced by detectNetType with the getNetTypeName result of each
	 * detected type whose name is not empty.
	 */
	public static String currentApn = "start";

	/**
	 * When false, getNetData skips proxy setup. It is cleared on the second failed attempt, which
	 * then rethrows, so it affects only later calls on this instance.
	 */
	private boolean proxyAllowed = true;
	/**
	 * Counts retries on this instance: the first request failure recurses once, and any failure
	 * after that gives up.
	 */
	private int retryCount = 0;
	/**
	 * Counts manual redirects. The post-increment test allows at most 20 redirects for the life of
	 * this instance.
	 */
	private int redirectCount = 0;
	String tag = null;

	/**
	 * Returns the response body, or null for a URL that is not http or https, offline mode, an
	 * unexpected status, or any failure. isUpload selects a gzip-compressed POST of extra instead
	 * of a GET, and it also tells readResponse to expect a one-byte marker at the start of the
	 * body.
	 */
	public final byte[] getNetData(String url, byte[] extra, boolean isUpload) {


		DLOG.a();

		if ((!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url))
				|| Network.online == false || StringUtil.isEmpty(url))
			return null;

		byte[] content = null;

		try {
			httpClient = new DefaultHttpClient();

			URL murl = new URL(url);
			// Read again on every attempt, so a recursive retry sees any change the previous
			// failure made.
			boolean proxy = proxyAllowed;

			// The 30-second connect and read timeouts and the 10 KB socket buffer apply to every
			// attempt, including retries and redirects.
			BasicHttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "utf-8");
			HttpProtocolParams.setHttpElementCharset(params, "utf-8");
			HttpProtocolParams.setUserAgent(params, PhoneInfo.userAgent);
			HttpProtocolParams.setUseExpectContinue(params, true);
			HttpClientParams.setRedirecting(params, true);
			HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
			HttpConnectionParams.setSoTimeout(params, 30 * 1000);
			HttpConnectionParams.setSocketBufferSize(params, 10 * 1024);

			// A proxy is used only when a system proxy host exists and the connection is mobile.
			// On WiFi, isNetAvailable is false, so the request goes direct even when a default
			// proxy host is set.
			if (Proxy.getDefaultHost() != null && Network.isNetAvailable()) {
				if (proxy) {
					if (useSystemProxy) {
						HttpHost proxy2 = new HttpHost(
								Proxy.getDefaultHost(),
								Proxy.getDefaultPort(), "http");
						httpClient.getParams().setParameter(
								"http.route.default-proxy", proxy2);
						httpClient.getParams().setParameter("Connection",
								"Keep-Alive");
					} else {
						// Fixed proxy host on port 80, used after a first failure has turned off
						// useSystemProxy.
						HttpHost proxy2 = new HttpHost("10.0.0.172", 80, "http");
						httpClient.getParams().setParameter(
								"http.route.default-proxy", proxy2);
						httpClient.getParams().setParameter("Connection",
								"Keep-Alive");
					}
				}
			}

			HttpContext context = new BasicHttpContext();

			HttpResponse response = null;
			try {
				if (isUpload) {
					HttpPost request = new HttpPost(murl.toURI());
					// Because the compressed body length is above zero, buildHeaders adds
					// Content-Encoding: gzip.
					byte[] body = gzipCompress(extra);
					Header[] headers = buildHeaders(body.length);
					request.setHeaders(headers);
					request.setParams(params);
					InputStreamEntity entity = new InputStreamEntity(
							new ByteArrayInputStream(body), body.length);
					request.setEntity(entity);
					response = httpClient.execute(request);
				} else {
					final HttpGet request = new HttpGet(murl.toURI());
					Header[] headers = buildHeaders(0);
					request.setHeaders(headers);
					request.setParams(params);

					// The client follows a GET redirect by itself only for a 302 that carries a
					// location header. It resolves that header against the request URI. 301
					// responses come back to the manual redirect code below.
					httpClient.setRedirectHandler(new RedirectHandler() {
						@Override
						public boolean isRedirectRequested(HttpResponse rsp, HttpContext httpContext) {
					        if (rsp.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY) {
					            if (rsp.getFirstHeader( "location" ) != null) {
					                return true;
					            }
					        }
							return false;
						}

						@Override
						public URI getLocationURI(HttpResponse rsp, HttpContext httpContext)
								throws ProtocolException {
					        URI uri = null;
				            Header locationHeader =rsp.getFirstHeader( "location" );

				            if (locationHeader != null) {
				            	String tmp = "Network getLocationURI:" + locationHeader.getValue();
				            	DLOG.a();
				    			// resolve throws IllegalArgumentException on a malformed value.
				    			// That exception falls into the retry catch below.
				    			uri = request.getURI().resolve(locationHeader.getValue());
				            }

				            return uri;
						}
					});

					response = httpClient.execute(request, context);
				}
			} catch (Exception e) {

				// Retry trace on a mobile network: the first failure sets useSystemProxy to false,
				// raises retryCount from 0 to 1 and recurses through the fixed proxy. The second
				// failure clears proxyAllowed and rethrows into the outer catch, so the call
				// returns null. On WiFi no flags change, but one retry still happens.
				if (Network.isNetAvailable()) {
					if (retryCount == 0)
						Network.useSystemProxy = false;
					else if (retryCount == 1) {
						this.proxyAllowed = false;
					}
				}
				if (retryCount > 0)
					throw e;
				else
				{
					retryCount++;
					releaseConnection();
					return getNetData(url, extra, isUpload);
				}
			}
			if (response == null)
				return null;

			int state = response.getStatusLine().getStatusCode();
			DLOG.a();
			String msg = response.getStatusLine().getReasonPhrase();
			DLOG.a();

			// Manual redirect for a 301, or for a 302 whose reason phrase is not "found". For
			// example, a 302 "Moved Temporarily" with a Location header recurses to that URL with
			// the same body and mode. A 302 "Found" falls through, and its body is read as the
			// result.
			if ((state == HttpStatus.SC_MOVED_TEMPORARILY && !msg.equalsIgnoreCase("found")) ||
					state == HttpStatus.SC_MOVED_PERMANENTLY) {
				Header location = response.getFirstHeader("Location");

				if (location != null && redirectCount++ < 20) {
					releaseConnection();
					return getNetData(location.getValue(), extra, isUpload);
				}

			}
			// Only 200, 301, or a 302 "found" goes on to have its body read. A 301 gets here only
			// when it has no Location header or the redirect limit is used up.
			if(state != HttpStatus.SC_OK && !(state == HttpStatus.SC_MOVED_TEMPORARILY && msg.equalsIgnoreCase("found")) && state != HttpStatus.SC_MOVED_PERMANENTLY)
			{
				releaseConnection();
				return null;
			}
			entity = response.getEntity();


			// The Content-Encoding value is passed on so readResponse can decide whether to
			// gunzip.
			String encoding = null;
			if (entity != null) {
				if (entity.getContentEncoding() != null) {
					encoding = entity.getContentEncoding().getValue();
				}
				content = readResponse(entity.getContent(),
						encoding, isUpload);
			}


			// The entity is nulled after it is consumed, so the releaseConnection call in finally
			// does not consume it again.
			if (entity != null) {
				entity.consumeContent();
				entity = null;
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			releaseConnection();
		}

		return content;
	}

	/**
	 * For GET responses, the body is gunzipped only when the encoding contains "gzip". For upload
	 * responses, the first byte is a marker: 0x01 means the rest is gzip and 0x00 means the rest
	 * is raw, and both markers are dropped. Any other byte is pushed back with reset, and the body
	 * is then read as raw, or as gzip if the encoding says gzip. For example, bytes 01 1f 8b… drop
	 * the 01 and gunzip from 1f. An empty body reads -1, leaves confirm[0] at 0 and yields an
	 * empty array.
	 */
	private static byte[] readResponse(InputStream source, String encoding, boolean partContent) throws IOException {

		InputStream is = null;
		BufferedInputStream bis = null;
		GZIPInputStream gzis = null;
		byte[] confirm = new byte[1];
		try {
			byte[] data = null;
			if (partContent) {
				bis = new BufferedInputStream(source);
				if (encoding == null) {
					bis.mark(1);
					if (bis.read(confirm, 0, 1) > 0 && confirm[0] == 0x01) {
						gzis = new GZIPInputStream(bis);
						is = gzis;
					} else if (confirm[0] == 0x00) {
						is = bis;
					} else {
						bis.reset();
						is = bis;
					}
				} else if (encoding != null && encoding.toLowerCase().indexOf("gzip") >= 0) {
					bis.mark(1);
					if (bis.read(confirm, 0, 1) > 0 && confirm[0] == 1) {
						gzis = new GZIPInputStream(bis);
						is = gzis;
					} else if (confirm[0] == 0x00) {
						is = bis;
					} else {
						bis.reset();
						gzis = new GZIPInputStream(bis);
						is = gzis;
					}
				} else {
					bis.mark(1);
					if (bis.read(confirm, 0, 1) > 0 && confirm[0] == 0x01) {
						gzis = new GZIPInputStream(bis);
						is = gzis;
					} else if (confirm[0] == 0x00) {
						is = bis;
					} else {
						bis.reset();
						is = bis;
					}
				}
			} else {
				if (encoding != null && encoding.toLowerCase().indexOf("gzip") >= 0) {
					gzis = new GZIPInputStream(source);
					is = gzis;
				} else {
					is = source;
				}
			}
			if (is != null) {
				data = readStream(is);
				return data;
			} else {
				return null;
			}

		} catch (Exception e) {
			// Non-IO exceptions are swallowed here, and control falls through to the final return
			// null.
			if (e instanceof IOException)
				throw (IOException) e;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (gzis != null) {
				try {
					gzis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (bis != null) {
				try {
					bis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}

    /**
     * Collects the whole stream into memory in 100 KB chunks until read returns -1, skipping
     * zero-length reads. It does not close the stream; readResponse does that.
     */
    private static byte[] readStream(InputStream is) throws IOException {
    	int defaultChunkSize = 100*1024;
        byte[] bytes = null;
        int byteRead = 0;
        byte[] chunkbyte = new byte[defaultChunkSize];
        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
        while ((byteRead = is.read(chunkbyte)) >= 0) {
        	if (byteRead>0){
        		byteOutput.write(chunkbyte, 0, byteRead);
        	}
        }
        byteOutput.flush();
        bytes = byteOutput.toByteArray();
        byteOutput = null;
        chunkbyte = null;
        return bytes;
    }

    /**
     * Decides from the PhoneInfo.netType last stored by detectNetType, so it returns
     * NO_AVALIABLE_NETWORK even while online is false.
     */
    public static NetworkMode getNetworkMode() {

    	String s = "PhoneInfo.netType："+PhoneInfo.netType;
    	DLOG.a();

    	if (PhoneInfo.netType == SDJTag.NetworkType.NONE) {
    		return NetworkMode.NO_AVALIABLE_NETWORK;
    	} else if (Network.online == false) {
    		return NetworkMode.OFF_LINE_MODE;
    	}
    	return NetworkMode.NET_WORK_OK;
    }







	/**
	 * Always adds Keep-Alive and gzip Accept-Encoding, plus Content-Encoding when a body length
	 * above zero is given. Because offset and end are both -1, the range steps add nothing, so the
	 * result has two or three headers.
	 */
	private static Header[] buildHeaders(long length) {
		ArrayList<Header> headers = new ArrayList<Header>();
		if (length > 0)
			headers.add(new BasicHeader("Content-Encoding", "gzip"));
		headers.add(new BasicHeader("Connection", "Keep-Alive"));
		headers.add(new BasicHeader("Accept-Encoding", "gzip"));

		long offset = -1;
		String rangeHeader = "";
		if (offset >= 0)
			rangeHeader = "bytes=" + offset + "-";

		long end = -1;
		if (offset >= 0 && end >= 0)
			rangeHeader += (end - 1);

		if (rangeHeader.length() > 0)
			headers.add(new BasicHeader("Range", rangeHeader));

		Header[] headers2 = new Header[headers.size()];
		headers.toArray(headers2);

		return headers2;
	}

	// 既不是无网络(1)也不是WIFI(6)时返回 true
	public static boolean isNetAvailable() {
		// So true means a mobile connection; getNetData uses this to decide whether to use a proxy
		// and whether a failure should change the proxy flags.
		return PhoneInfo.netType != SDJTag.NetworkType.NONE && PhoneInfo.netType != SDJTag.NetworkType.WIFI;
	}




	/**
	 * Compresses into memory. close() writes the gzip trailer before toByteArray runs, so the
	 * returned bytes form a complete gzip stream. After an IOException, whatever was already
	 * written is returned.
	 */
	private static byte[] gzipCompress(byte[] data) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		GZIPOutputStream gos = null;

		try {
			gos = new GZIPOutputStream(os);
			gos.write(data);
			gos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (gos != null) {
				try {
					gos.close();
				} catch (IOException e) {
				}
			}
		}
		return os.toByteArray();
	}



    /**
     * Maps WiFi and wired to "wifi", 2G and 3G to "net", and both WAP types to "wap". Any other
     * type, including NONE, gives "", which detectNetType treats as "leave currentApn unchanged".
     */
    public static String getNetTypeName(int netType) {
        String net_apn = "";

        switch (netType) {
        case SDJTag.NetworkType.WIFI:
        case SDJTag.NetworkType.WIRED:
            net_apn = "wifi";
            break;
        case SDJTag.NetworkType.TYPE_2G:
        case SDJTag.NetworkType.TYPE_3G:
            net_apn = "net";
            break;
        case SDJTag.NetworkType.CMWAP:
        case SDJTag.NetworkType.CTWAP:
            net_apn = "wap";
            break;

        default:
            net_apn = "";
            break;
        }

        return net_apn;
    }
    /**
     * Transports such as WiFi, Bluetooth, Ethernet and WiMAX map to WIFI. For other transports,
     * the APN name and proxy host decide between WAP and 3G, and the subtype then downgrades some
     * 3G results to 2G. A null active network stays NONE. Any throwable is caught, and the type
     * reached so far is returned.
     */
    public static int detectNetType(final Context context) {
        int netType = SDJTag.NetworkType.NONE;
        try {
            ConnectivityManager conn =((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
            NetworkInfo netInfo = conn.getActiveNetworkInfo();

            if (netInfo != null) {
                networkName = netInfo.getSubtypeName();
                if (netInfo.getType() == ConnectivityManager.TYPE_WIFI
                        || netInfo.getType() == ConnectivityManager.TYPE_BLUETOOTH
                        || netInfo.getType() ==  ConnectivityManager.TYPE_DUMMY
                        || netInfo.getType() == ConnectivityManager.TYPE_ETHERNET
                        || netInfo.getType() == ConnectivityManager.TYPE_WIMAX) {
                    netType = SDJTag.NetworkType.WIFI;
                    networkName = "WIFI";
                }
            }

            if (netType != SDJTag.NetworkType.WIFI && netInfo != null) {
                String extra = null, host = null;
                Cursor cu = null;

                // High-SDK devices take the APN name from NetworkInfo and the proxy from the
                // system. Older devices read the preferred-APN table instead.
                if (DeviceSdkUtil.isHighSdk()) {
                    extra = netInfo.getExtraInfo();
                    host = android.net.Proxy.getDefaultHost();
                } else {
                    try {
                        cu = context.getContentResolver().query(apnUri,
                                new String[] { "_id", "apn", "type", "proxy" }, null, null, null);
                        cu.moveToFirst();
                        int apncount = cu.getCount();
                        // With dual SIMs or several preferred-APN rows, the table cannot identify
                        // the active APN, so NetworkInfo is used instead. When there are no rows,
                        // the type is set to 3G and extra stays null, so the name checks below are
                        // skipped and only the subtype refinement applies.
                        if (PhoneInfo.isDoubleSimcard || apncount > 1) {
                            extra = netInfo.getExtraInfo();
                            host = android.net.Proxy.getDefaultHost();
                        } else if (apncount == 0) {
                            netType = SDJTag.NetworkType.TYPE_3G;
                            host = "";
                        } else if (!cu.isAfterLast()) {
                            extra = cu.getString(1);
                            host = cu.getString(3);
                        } else {
                            Cursor fullCursor = context.getContentResolver().query(apnUri, null, null, null, null);
                            try {
                                fullCursor.moveToFirst();
                                extra = fullCursor.getString(fullCursor.getColumnIndex("user"));
                            } catch (Exception e) {
                                // the "user" column is optional; continue without it
                            } finally {
                                if (fullCursor != null) {
                                    fullCursor.close();
                                }
                            }
                            host = "";
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        host = "";
                    } finally {
                        try {
                            if (cu != null) {
                                cu.close();
                            }
                        } catch (Exception e) {

                        }
                        cu = null;
                    }

                }
                // The order of these checks matters. The proxy-host test comes first, so an APN
                // named "cmnet" behind that proxy host is still CMWAP. "ctwap" is tested before
                // the general "wap" substring test, so it becomes CTWAP rather than CMWAP.
                if (extra != null) {
                    if (!StringUtil.isEmpty(host) && host.trim().contains("10.0.0.172")) {
                        netType = SDJTag.NetworkType.CMWAP;
                    } else if ("cmnet".equalsIgnoreCase(extra) || "3gnet".equalsIgnoreCase(extra)
                            || "uninet".equalsIgnoreCase(extra) || "#777".equalsIgnoreCase(extra)
                            || "ctnet".equalsIgnoreCase(extra)
                            || "internet".equalsIgnoreCase(extra)) {
                        netType = SDJTag.NetworkType.TYPE_3G;
                    } else if ("ctwap".equalsIgnoreCase(extra)) {
                        netType = SDJTag.NetworkType.CTWAP;
                    } else if ("cmwap".equalsIgnoreCase(extra) || "3gwap".equalsIgnoreCase(extra)
                            || "uniwap".equalsIgnoreCase(extra)
                            || (extra != null && extra.toLowerCase().indexOf("wap") != -1)) {
                        netType = SDJTag.NetworkType.CMWAP;
                    } else {
                        netType = SDJTag.NetworkType.TYPE_3G;
                    }

                }
                // 进一步识别具体联网类型
                networkName = netInfo.getSubtypeName();
                // Example: APN "cmnet" with subtype "EDGE" is first set to 3G and then to 2G here.
                // Subtype "CDMA - EvDo rev. A" stays 3G, while "CDMA - 1xRTT" becomes 2G.
                if (netType == SDJTag.NetworkType.TYPE_3G) {
                    if (networkName != null && networkName.toLowerCase().indexOf("cdma") != -1) {
                        if (networkName.toLowerCase().indexOf("evdo") == -1) {
                            netType = SDJTag.NetworkType.TYPE_2G;
                        } else {
                            netType = SDJTag.NetworkType.TYPE_3G;
                        }
                    } else if (networkName != null
                            && (networkName.toLowerCase().indexOf("gprs") != -1
                            || networkName.toLowerCase().indexOf("edge") != -1)) {
                        netType = SDJTag.NetworkType.TYPE_2G;
                    }
                }
            }

            if (netType == SDJTag.NetworkType.NONE && netInfo != null) {
                netInfo.isConnected();
            }

            // The type is stored and the proxy choice is reset only when the type changes, so
            // repeated calls on an unchanged network do nothing here.
            if (netType != PhoneInfo.netType) {
                PhoneInfo.netType = netType;
                Network.useSystemProxy = true;
                // 网络类型变化时发送通知
                MessageDispatcher.getInstance().post(0x00000800, netType, 0, null);
            }



            // This local apn hides the static field of the same name; only currentApn is updated
            // from it.
            String apn = getNetTypeName(netType);

            if ("wap".equals(apn)) {

            } else if ("net".equals(apn)) {

            }

            if (AppHelper.isChinaMobile()) {
                if (Network.currentApn == null) {
                    Network.currentApn = "";
                }
                if (!"".equals(apn) && !apn.equals(Network.currentApn) && Network.currentApn != "start") {
                    Network.currentApn = apn;
                    DLOG.c();
                }
            }

            // Any non-empty type name overwrites currentApn, so after the first known type is
            // detected, "start" is gone. For NONE and unmapped types the name is "", and the old
            // value is kept.
            if (!"".equals(apn)) {
                Network.currentApn = apn;
                DLOG.c();
            }


        } catch (Throwable e) {
            e.printStackTrace();
        }

		DLOG.a();

        return netType;
    }

    /**
     * 尝试更新本地代理
     */
    public static void updateLocalProxy() {
        try {
            // If the host is empty or the port is 0 or less, the session gets an empty proxy with
            // port 0; otherwise it gets the system host and port. Any throwable is caught and
            // printed.
            String host = android.net.Proxy.getDefaultHost();
            int port = android.net.Proxy.getDefaultPort();

            if (!StringUtil.isNotEmpty(host) || port <= 0) {
            	SdkHelper.getInstance().getSession().setLocalProxy("", 0, "", "");
            } else {
            	SdkHelper.getInstance().getSession().setLocalProxy(android.net.Proxy.getDefaultHost(), android.net.Proxy.getDefaultPort(), "", "");
            }
        } catch (Throwable e) {
        	e.printStackTrace();
        }
    }

    public static void reset() {
    }

}
