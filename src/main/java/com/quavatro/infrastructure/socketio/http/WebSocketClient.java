package com.quavatro.infrastructure.socketio.http;

import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.socketio.AsyncServer;
import com.quavatro.infrastructure.socketio.SocketConfig;
import com.quavatro.infrastructure.socketio.callback.ErrorCallback;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Base64;

/**
 * Plain (ws://) websocket client for text messages. Messages and the error callback are delivered
 * on the AsyncServer thread; the error callback gets null when the socket is closed.
 */
public final class WebSocketClient
{
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final SecureRandom random = new SecureRandom();
    
    private final AsyncServer server;
    private final Socket socket;
    private final DataInputStream in;
    private final OutputStream out;
    private SocketConfig config;
    private volatile boolean connected = true;
    private volatile ErrorCallback errorCallback;
    private volatile MessageHandler messageHandler;
    
    /**
     * Connects and makes the opening handshake; blocks, so it is called off the AsyncServer thread.
     */
    static WebSocketClient open(AsyncServer server, String url, int timeout) throws IOException
    {
        URI uri = URI.create(url);
        int port = uri.getPort() != -1 ? uri.getPort() : 80;
        String path = uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
        
        Socket socket = new Socket();
        
        socket.connect(new InetSocketAddress(uri.getHost(), port), timeout);
        socket.setSoTimeout(timeout);
        
        byte[] nonce = new byte[16];
        
        random.nextBytes(nonce);
        
        String request = "GET " + path + " HTTP/1.1\r\n"
            + "Host: " + uri.getHost() + ":" + port + "\r\n"
            + "Upgrade: websocket\r\n"
            + "Connection: Upgrade\r\n"
            + "Sec-WebSocket-Key: " + Base64.getEncoder().encodeToString(nonce) + "\r\n"
            + "Sec-WebSocket-Version: 13\r\n\r\n";
        
        OutputStream out = socket.getOutputStream();
        
        out.write(request.getBytes(UTF8));
        out.flush();
        
        DataInputStream in = new DataInputStream(socket.getInputStream());
        String status = readLine(in);
        
        if (status == null || !status.contains(" 101"))
        {
            socket.close();
            
            throw new IOException("websocket handshake refused: " + status);
        }
        
        String line;
        
        do
        {
            line = readLine(in);
        }
        while (line != null && line.length() > 0);
        
        socket.setSoTimeout(0);
        
        return new WebSocketClient(server, socket, in, out);
    }
    
    private static String readLine(InputStream in) throws IOException
    {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        
        while ((b = in.read()) != -1 && b != '\n')
        {
            if (b != '\r')
            {
                line.write(b);
            }
        }
        
        return b == -1 && line.size() == 0 ? null : new String(line.toByteArray(), UTF8);
    }
    
    private WebSocketClient(AsyncServer server, Socket socket, DataInputStream in, OutputStream out)
    {
        this.server = server;
        this.socket = socket;
        this.in = in;
        this.out = out;
    }
    
    /**
     * Starts reading; HttpClient2 calls it on the AsyncServer thread after handing the client
     * over, so no message comes before a handler can be set.
     */
    final void start()
    {
        Thread reader = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                read();
            }
        }, "WebSocketClient");
        
        reader.setDaemon(true);
        reader.start();
    }
    
    public final void setConfig(SocketConfig config)
    {
        this.config = config;
    }
    
    public final boolean isConnected()
    {
        return connected;
    }
    
    public final void setErrorCallback(ErrorCallback callback)
    {
        this.errorCallback = callback;
    }
    
    public final void setMessageHandler(MessageHandler handler)
    {
        this.messageHandler = handler;
    }
    
    public final AsyncServer getServer()
    {
        return server;
    }
    
    public final void send(String text)
    {
        try
        {
            writeFrame(0x1, text.getBytes(UTF8));
        }
        catch (IOException e)
        {
            fail(e);
        }
    }
    
    public final void close()
    {
        if (connected)
        {
            try
            {
                writeFrame(0x8, new byte[0]);
            }
            catch (IOException e)
            {
                DLOG.log();
            }
        }
        
        fail(null);
    }
    
    private synchronized void writeFrame(int opcode, byte[] payload) throws IOException
    {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        int length = payload.length;
        
        frame.write(0x80 | opcode);
        
        if (length < 126)
        {
            frame.write(0x80 | length);
        }
        else if (length < 65536)
        {
            frame.write(0x80 | 126);
            frame.write(length >>> 8);
            frame.write(length);
        }
        else
        {
            frame.write(0x80 | 127);
            
            for (int shift = 56; shift >= 0; shift -= 8)
            {
                frame.write(shift >= 32 ? 0 : length >>> shift);
            }
        }
        
        byte[] mask = new byte[4];
        
        random.nextBytes(mask);
        frame.write(mask);
        
        for (int i = 0; i < length; i++)
        {
            frame.write(payload[i] ^ mask[i & 3]);
        }
        
        out.write(frame.toByteArray());
        out.flush();
    }
    
    private void read()
    {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        
        try
        {
            while (true)
            {
                int head = in.readUnsignedByte();
                int second = in.readUnsignedByte();
                long length = second & 0x7F;
                
                if (length == 126)
                {
                    length = in.readUnsignedShort();
                }
                else if (length == 127)
                {
                    length = in.readLong();
                }
                
                byte[] mask = null;
                
                if ((second & 0x80) != 0)
                {
                    mask = new byte[4];
                    in.readFully(mask);
                }
                
                byte[] payload = new byte[(int)length];
                
                in.readFully(payload);
                
                if (mask != null)
                {
                    for (int i = 0; i < payload.length; i++)
                    {
                        payload[i] ^= mask[i & 3];
                    }
                }
                
                int opcode = head & 0x0F;
                
                if (opcode == 0x8)
                {
                    break;
                }
                else if (opcode == 0x9)
                {
                    writeFrame(0xA, payload);
                }
                else if (opcode == 0x0 || opcode == 0x1)
                {
                    message.write(payload);
                    
                    if ((head & 0x80) != 0)
                    {
                        deliver(new String(message.toByteArray(), UTF8));
                        message.reset();
                    }
                }
            }
            
            fail(null);
        }
        catch (IOException e)
        {
            fail(connected ? e : null);
        }
    }
    
    private void deliver(final String text)
    {
        server.post(new Runnable()
        {
            @Override
            public void run()
            {
                MessageHandler handler = messageHandler;
                
                if (handler != null)
                {
                    handler.onMessage(text);
                }
            }
        });
    }
    
    /**
     * Closes the socket once and reports it: the exception, or null for a close.
     */
    private void fail(final Exception e)
    {
        synchronized (this)
        {
            if (!connected)
            {
                return;
            }
            
            connected = false;
        }
        
        try
        {
            socket.close();
        }
        catch (IOException ignored)
        {
            DLOG.log();
        }
        
        server.post(new Runnable()
        {
            @Override
            public void run()
            {
                ErrorCallback callback = errorCallback;
                
                if (callback != null)
                {
                    callback.onError(e);
                }
            }
        });
    }
    
    public interface MessageHandler
    {
        void onMessage(String message);
    }
}
