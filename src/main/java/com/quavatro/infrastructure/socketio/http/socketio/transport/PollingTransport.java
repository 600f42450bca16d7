/*
 * Carries socket messages over HTTP long polling. The constructor starts a loop of handshake
 * requests, and each reply is split into messages for the listener. The next request is issued
 * from that reply's callback. Outgoing text goes out as POST requests to the same base URL, and
 * every request URL gets a fresh t query parameter. The connected flag, set at construction and
 * cleared only by close, is what lets the loop go on; a failed request stops it and is reported to
 * the error callback.
 */
package com.quavatro.infrastructure.socketio.http.socketio.transport;

import android.net.Uri;

import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.socketio.AsyncServer;
import com.quavatro.infrastructure.socketio.callback.ErrorCallback;
import com.quavatro.infrastructure.socketio.http.HandshakeRequest;
import com.quavatro.infrastructure.socketio.http.HttpClient2;
import com.quavatro.infrastructure.socketio.http.HttpRequest;
import com.quavatro.infrastructure.socketio.http.PostRequest;
import com.quavatro.infrastructure.socketio.http.body.StringBody;

public final class PollingTransport implements Transport
{
    private HttpClient2 httpClient;
    /**
     * True from construction until close; a request error does not clear it, so isConnected can
     * still report true after polling has stopped.
     */
    private boolean connected;
    private ErrorCallback errorCallback;
    /**
     * Read on each reply; a reply that arrives while it is still null is dropped without being
     * delivered.
     */
    private Listener listener;
    private Uri uri;
    
    //long polling transport
    public PollingTransport(HttpClient2 client, String urlStr)
    {
        super();
        
        
        this.httpClient = client;
        
        this.uri = Uri.parse(urlStr);
        
        // Set before the first poll so the repoll check in the reply callback sees an open
        // transport.
        this.connected = true;
        
        // Polling starts at once, before any listener can be attached; see the listener field.
        poll();
    }
    
    @Override
    public final boolean isConnected()
    {
        return this.connected;
    }
    
    @Override
    public final void setErrorCallback(ErrorCallback callback)
    {
        this.errorCallback = callback;
    }
    
    @Override
    public final void close()
    {
        // Clearing the flag ends the loop only once the outstanding poll completes, because that
        // reply's callback checks it before repolling.
        this.connected = false;
        
        // Request failures pass a non-null exception, so a null argument here marks a deliberate
        // close rather than a failure.
        notifyError(null);
    }
    
    private void notifyError(Exception e)
    {
        if (errorCallback != null)
        {
            errorCallback.onError(e);
        }
    }
    
    @Override
    public final AsyncServer getServer()
    {
        return httpClient.getServer();
    }
    
    @Override
    public final void send(String data)
    {
        String str;
        
        if (data.startsWith("5"))
        {
            str = new StringBuilder("message:").append(data).toString();
            
            DLOG.log();
        }
        
        
        // Text starting with "5" is posted with no response callback, so its reply is ignored and
        // a failure is not reported; any other text has its reply parsed the same way as a poll
        // reply.
        if (data.startsWith("5"))
        {
            HttpRequest request = new PostRequest(buildUrl());
            
            request.setBody(new StringBody(data));
            
            httpClient.execute(request, null);
        }
        else
        {
            HttpRequest request = new PostRequest(buildUrl());
            
            request.setBody(new StringBody(data));
            
            httpClient.execute(request, new HttpClient2.ResponseCallback()
            {
                @Override
                public final void onCompleted(Exception e, Object response)
                {
                    String strResponse = (String)response;
                    
                    if (e != null)
                    {
                        notifyError(e);
                    }
                    else
                    {
                        if (listener != null)
                        {
                            if (!strResponse.contains("\uFFFD"))
                            {
                                listener.onMessage(strResponse);
                            }
                            else
                            {
                                // Split exactly as in poll: only the even-index parts after the
                                // first separator are delivered.
                                String[] arrayOfString = strResponse.split("\uFFFD");
                        
                                for (int i = 1; i < arrayOfString.length; i += 2)
                                {
                                    listener.onMessage(arrayOfString[(i + 1)]);
                                }
                            }
                        }
                    }
                }
            });
        }
    }
    
    private void poll()
    {
        HandshakeRequest request = new HandshakeRequest(buildUrl());
        
        httpClient.execute(request, new HttpClient2.ResponseCallback()
        {
            @Override
            public final void onCompleted(Exception e, Object response)
            {
                // The next poll is issued only after a successful reply while the transport is
                // open. An error is reported and ends the loop.
                String strResponse = (String)response;
                
                if (e != null)
                {
                    notifyError(e);
                }
                else
                {
                    if (listener != null)
                    {
                        // A reply without U+FFFD is treated as one message and delivered whole.
                        if (!strResponse.contains("\uFFFD"))
                        {
                            listener.onMessage(strResponse);
                        }
                        else
                        {
                            // For a reply SEP 3 SEP abc SEP 5 SEP def, with SEP as U+FFFD, split
                            // gives ["", "3", "abc", "5", "def"]; the loop runs i = 1 and 3,
                            // delivers parts 2 and 4 ("abc" and "def") and skips the part before
                            // each of them.
                            String[] arrayOfString = strResponse.split("\uFFFD");
                        
                            for (int i = 1; i < arrayOfString.length; i += 2)
                            {
                                listener.onMessage(arrayOfString[(i + 1)]);
                            }
                        }
                    }
                    //rePoll;
                    if (connected)
                    {
                        // The next request is issued only from this callback, so at most one poll
                        // is in flight at a time.
                        PollingTransport.this.poll();
                    }
                }
            }
        });
    }
    
    private String buildUrl()
    {
        String time = String.valueOf(System.currentTimeMillis());

        // Uri.Builder adds ?t=<millis> to a base without a query, or &t=<millis> to one that has a
        // query, so each request URL differs from the one before.
        Uri localUri = uri.buildUpon().appendQueryParameter("t", time).build();

        return localUri.toString();
    }
    
    @Override
    public final void setListener(Listener listener)
    {
        this.listener = listener;
    }

    @Override
    public final boolean isWebSocket()
    {
        return false;
    }
}
