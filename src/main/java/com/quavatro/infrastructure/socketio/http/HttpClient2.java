package com.quavatro.infrastructure.socketio.http;

import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.socketio.AsyncServer;
import com.quavatro.infrastructure.socketio.http.body.StringBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * HTTP client of the socket.io layer. Requests run on background threads (requests with a body
 * one after another, in the order given) and every reply is delivered on the AsyncServer thread:
 * the body as a String, or the exception of a failed request (an HTTP error status included).
 */
public final class HttpClient2
{
    private static final int TIMEOUT = 30000;
    
    private static HttpClient2 instance;
    
    private final AsyncServer server;
    private final ExecutorService readers;
    private final ExecutorService writer;
    
    public static synchronized HttpClient2 getInstance()
    {
        if (instance == null)
        {
            instance = new HttpClient2(AsyncServer.getDefault());
        }
        
        return instance;
    }
    
    public HttpClient2(AsyncServer server)
    {
        this.server = server;
        
        ThreadFactory factory = new ThreadFactory()
        {
            @Override
            public Thread newThread(Runnable runnable)
            {
                Thread thread = new Thread(runnable, "HttpClient2");
                
                thread.setDaemon(true);
                
                return thread;
            }
        };
        
        readers = Executors.newCachedThreadPool(factory);
        writer = Executors.newSingleThreadExecutor(factory);
    }
    
    public final AsyncServer getServer()
    {
        return server;
    }
    
    /**
     * @param callback may be null: the request is made and its reply dropped.
     */
    public final void execute(final HttpRequest request, final ResponseCallback callback)
    {
        ExecutorService executor = request.getBody() != null ? writer : readers;
        
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                Exception error = null;
                String response = null;
                
                try
                {
                    response = perform(request);
                }
                catch (Exception e)
                {
                    error = e;
                }
                
                deliver(callback, error, response);
            }
        });
    }
    
    /**
     * Opens a websocket to a ws:// URL; the callback gets the connected WebSocketClient.
     */
    public final void websocket(final String url, final ResponseCallback callback)
    {
        readers.execute(new Runnable()
        {
            @Override
            public void run()
            {
                Exception error = null;
                WebSocketClient client = null;
                
                try
                {
                    client = WebSocketClient.open(server, url, TIMEOUT);
                }
                catch (Exception e)
                {
                    error = e;
                }
                
                deliver(callback, error, client);
                
                if (client != null)
                {
                    final WebSocketClient openedClient = client;
                    
                    server.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            openedClient.start();
                        }
                    });
                }
            }
        });
    }
    
    private void deliver(final ResponseCallback callback, final Exception error, final Object response)
    {
        if (callback == null)
        {
            return;
        }
        
        server.post(new Runnable()
        {
            @Override
            public void run()
            {
                callback.onCompleted(error, response);
            }
        });
    }
    
    private static String perform(HttpRequest request) throws IOException
    {
        String log = request.getMethod() + " " + request.getUrl();
        DLOG.log(log);
        
        HttpURLConnection connection = (HttpURLConnection)new URL(request.getUrl()).openConnection();
        
        try
        {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setUseCaches(false);
            connection.setRequestMethod(request.getMethod());
            
            StringBody body = request.getBody();
            
            if (body != null)
            {
                byte[] bytes = body.getBytes();
                
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", body.getContentType());
                connection.setFixedLengthStreamingMode(bytes.length);
                
                OutputStream out = connection.getOutputStream();
                
                out.write(bytes);
                out.close();
            }
            
            // getInputStream throws for an HTTP error status.
            InputStream in = connection.getInputStream();
            
            try
            {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int count;
                
                while ((count = in.read(chunk)) != -1)
                {
                    buffer.write(chunk, 0, count);
                }
                
                return buffer.toString("UTF-8");
            }
            finally
            {
                in.close();
            }
        }
        finally
        {
            connection.disconnect();
        }
    }
    
    public interface ResponseCallback
    {
        void onCompleted(Exception e, Object response);
    }
}
