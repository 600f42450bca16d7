package mm.purchasesdk.core.dataprovider;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import mm.purchasesdk.core.protocol.MessengerInfo;
import mm.purchasesdk.core.protocol.PurchaseException;
import mm.purchasesdk.core.protocol.Request;
import mm.purchasesdk.core.protocol.Response;
import mm.purchasesdk.core.utils.LogUtil;

public class FileProvider implements DataProvider {
	private static final String	TAG 			 = FileProvider.class.getSimpleName();
	private static final String CHANNEL_FILE 	 = "mmiap.xml";
	private static final String COPYRIGHT_FILE   = "CopyrightDeclaration.xml";
	private static final String VERSION_FILE     = "2.5.0";
	
	/**
	 * Looks the file up through the class loader of the context's class and joins its lines into
	 * one string. readLine drops line endings, so the lines "<a>" and "</a>" become "<a></a>". The
	 * loop stops once ready() reports no buffered input. Returns null when the resource is missing
	 * or a read fails.
	 */
	public static String getResFileContent(String filename, Context context) {
		String content = null;
		InputStream is = context.getClass().getClassLoader()
				.getResourceAsStream(filename);
		if (is == null) {
			LogUtil.e(TAG, "failed to find resource file("
					+ filename + "}");
		} else {
			StringBuilder sb = new StringBuilder();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			try {
				while (rd.ready()) {
					sb.append(rd.readLine());
				}

				rd.close();
			} catch (IOException e) {
				LogUtil.e(TAG, "failed to read resource file("
						+ filename + ")");
				return content;
			}

			LogUtil.d(TAG, "file content->" + sb.toString());
			content = sb.toString();

		}
		return content;
	}
	
	@Override
	public String getCopyright(Context context, MessengerInfo info) {
		return getResFileContent(COPYRIGHT_FILE, context);
	}
	
	/**
	 * Ignores the context and returns the constant string.
	 */
	public static String getVersion(Context context) {
		return VERSION_FILE;
	}
	
	/**
	 * Returns the whole mmiap.xml text as read, without parsing, or null if it can't be read.
	 */
	public static String getChannelID(Context context) {
		return getResFileContent(CHANNEL_FILE, context);
	}
	
	
	@Override
	public String query(Response rsp, MessengerInfo info)
			throws PurchaseException {
		return null;
	}

	@Override
	public boolean checkAuth(Request req, Response rsp, MessengerInfo info)
			throws PurchaseException {
		return false;
	}

	@Override
	public String billing(Request req, Response rsp, MessengerInfo info)
			throws PurchaseException {
		return null;
	}

	@Override
	public String unSubscribe(Request req, Response rsp, MessengerInfo info)
			throws PurchaseException {
		return null;
	}

	@Override
	public String getSMS(Request req, Response rsp, MessengerInfo info)
			throws PurchaseException {
		return null;
	}

	@Override
	public int getProductInfo(Request req, Response rsp, MessengerInfo info)
			throws PurchaseException {
		return -1;
	}

}
