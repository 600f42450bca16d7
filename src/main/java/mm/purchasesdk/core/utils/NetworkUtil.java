package mm.purchasesdk.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Network checks and the HTTP client of the billing requests.
 */
public class NetworkUtil {
	private static final String TAG = NetworkUtil.class.getSimpleName();

	private static int mConnTimeout = 30000;
	private static int mResponseTimeout = 30000;

	/**
	 * @param connTimeout connect timeout, ms
	 * @param responseTimeout read timeout, ms
	 */
	public static void setTimeout(int connTimeout, int responseTimeout) {
		mConnTimeout = connTimeout;
		mResponseTimeout = responseTimeout;
	}

	public static boolean hasNetworkConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * True when the SIM belongs to China Mobile (MCC-MNC 46000, 46002 or 46007).
	 */
	public static Boolean isCMCC(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			return false;
		}
		String operator = tm.getSimOperator();
		return "46000".equals(operator) || "46002".equals(operator)
				|| "46007".equals(operator);
	}

	/**
	 * The HTTP proxy host set for this process, or null.
	 */
	public static String getProxyIP(Context context) {
		String host = System.getProperty("http.proxyHost");
		return (host == null || host.trim().length() == 0) ? null : host;
	}

	/**
	 * A client with the configured timeouts, through the proxy when one is set. Null when there is
	 * no network connection.
	 */
	public static HttpClient getHttpClient(Context context) {
		if (!hasNetworkConnection(context)) {
			LogUtil.e(TAG, "no network connection");
			return null;
		}
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, mConnTimeout);
		HttpConnectionParams.setSoTimeout(params, mResponseTimeout);
		DefaultHttpClient client = new DefaultHttpClient(params);
		String proxyIP = getProxyIP(context);
		if (proxyIP != null) {
			int port = 80;
			try {
				port = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
			} catch (NumberFormatException e) {
				port = 80;
			}
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					new HttpHost(proxyIP, port));
		}
		return client;
	}

	/**
	 * The server the phone certificate client talks to (host:port of the billing server).
	 */
	public static String setPhoneIpAddress() {
		return Global.getMoServerIP() + ":" + Global.getMoServerPort();
	}

	/**
	 * The server the pad certificate client talks to (host:port of the billing server).
	 */
	public static String setPadIpAddress() {
		return Global.getMoServerIP() + ":" + Global.getMoServerPort();
	}
}
