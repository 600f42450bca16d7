/*
 * Thin HttpURLConnection wrapper used by the Alipay checker for one form POST and one file
 * download. Each request first calls detectProxy, which takes the system default proxy host and
 * port when the active network is available and of type 0; the proxy field then stays set on the
 * instance for later requests. postForm sends the data as the single URL-encoded field requestData
 * and returns the body as text, while downloadFile writes the body to a file. Both apply 30-second
 * connect and read timeouts and report I/O failure by returning null or false rather than
 * throwing.
 */
package com.quavatro.core.logic.payment.alipay;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public final class SimpleHttpClient {
	/**
	 * Milliseconds; 30000 gives 30 seconds for connecting and the same for each read.
	 */
	private int connectTimeout = 30000;

	private int readTimeout = 30000;

	/**
	 * Null means a direct connection; once detectProxy sets it, nothing clears it.
	 */
	Proxy proxy = null;
	Context context;

	public SimpleHttpClient(Context ctx) {
		this.context=ctx;
	}

	/**
	 * Only an active network of type 0 is considered, and a null default host leaves the current
	 * proxy as it was.
	 */
	private void detectProxy() {
		ConnectivityManager connMgr = (ConnectivityManager) this.context.getSystemService("connectivity");
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isAvailable()
				&& networkInfo.getType() == 0) {
			String proxyHost = android.net.Proxy.getDefaultHost();
			int port = android.net.Proxy.getDefaultPort();
			if (proxyHost != null) {
				InetSocketAddress addr =  new InetSocketAddress(proxyHost, port);  
				this.proxy=new java.net.Proxy(java.net.Proxy.Type.HTTP, addr); 
			}
		}
	}

	/**
	 * Sends requestData=<encoded data>; for example data {"a":1} goes out as
	 * requestData=%7B%22a%22%3A1%7D. Returns null on IOException, and the connection is
	 * disconnected in every case.
	 */
	public final String postForm(String data, String urlStr) {
		String result = null;
		
		
		this.detectProxy();
		List<NameValuePair> parames = new ArrayList<NameValuePair>();
		parames.add(new BasicNameValuePair("requestData", data));

		HttpURLConnection conn=null;
		try {
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(parames,
					"utf-8");
			URL url = new URL(urlStr);
			if (this.proxy!=null )
			{
				conn=(HttpURLConnection) url.openConnection(proxy);
			}
			else
			{
				conn=(HttpURLConnection) url.openConnection();	
			}	
			conn.setConnectTimeout(this.connectTimeout);
			conn.setReadTimeout(this.readTimeout);
			conn.setDoOutput(true);
			conn.addRequestProperty("Content-type",
					"application/x-www-form-urlencoded;charset=utf-8");

			conn.connect();

			OutputStream outputStream = conn.getOutputStream();
			formEntity.writeTo(outputStream);
			outputStream.flush();

			// getInputStream throws for HTTP error statuses, so such responses also end in null.
			InputStream inputStream = conn.getInputStream();
			result=readStream(inputStream);		
		}
		catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	/**
	 * Creates or truncates outFile and copies the body in 1 KB chunks; true only when the whole
	 * stream was copied without an IOException.
	 */
	public final boolean downloadFile(String urlStr, String outFile) {
		boolean ret = false;
		HttpURLConnection conn=null;
		try {
			this.detectProxy();

			
            URL url = new URL(urlStr);  
            if (this.proxy!=null )
			{
				conn=(HttpURLConnection) url.openConnection(proxy);
			}
			else
			{
				conn=(HttpURLConnection) url.openConnection();	
			}	
            
			conn.setConnectTimeout(this.connectTimeout);
			conn.setReadTimeout(this.readTimeout);
			conn.setDoInput(true);

			conn.connect();

			InputStream in = conn.getInputStream();
			File outputFile = new File(outFile);
			outputFile.createNewFile();
			FileOutputStream out = new FileOutputStream(outputFile);
			byte[] buffer = new byte[1024];
			while (true) {
				int len = in.read(buffer);
				if (len <= 0) {
					break;
				}
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();

			ret = true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Joins lines with no separator, so "a\nb" becomes "ab", decodes with the platform default
	 * charset, and always closes the source stream, logging a failure to close. Read errors are
	 * rethrown unchanged.
	 */
	private static String readStream(InputStream inputStream) throws IOException  
	{  
	    String in2str = "";  
	    BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));  
	    StringBuilder sb = new StringBuilder();  
	    String str = "";  
	    try  
	    {  
	        while((str = in.readLine()) != null)  
	        {  
	            sb.append(str);  
	        }  
	        in2str = sb.toString();  
	    }  
	    catch(IOException e)  
	    {  
	        throw e;  
	    }  
	    finally  
	    {  
	        try  
	        {  
	            inputStream.close();  
	        }  
	        catch(IOException e)  
	        {  
	            e.printStackTrace();  
	        }  
	    }  
	    return in2str;  
	}  
	
	
	
}
