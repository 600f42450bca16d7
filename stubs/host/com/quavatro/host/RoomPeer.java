// A second party in a room for the tests: another signed-in account that speaks raw socket.io 0.9 (xhr-polling)
// to the RoomSocketServer, as another phone would. It keeps every message the server sends it.
package com.quavatro.host;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class RoomPeer {
    public final int uid;
    private final String base;
    private final List<JSONObject> received = new ArrayList<JSONObject>();
    private volatile boolean open = true;
    private int nextId = 1;

    /** Signs the user in on the replacement server and joins a room on the room server. */
    public RoomPeer(ReplacementServer server, int uid, int roomId) throws Exception {
        this.uid = uid;
        String sid = server.signIn(uid).getString("sid");
        String host = "http://" + server.socketHosts + "/socket.io/1/";
        String handshake = request("GET", host + "?place=room&roomid=" + roomId + "&uid=" + uid + "&sid=" + sid, null);
        base = host + "xhr-polling/" + handshake.split(":")[0];
        Thread poller = new Thread(this::poll, "room peer " + uid);
        poller.setDaemon(true);
        poller.start();
    }

    /** Sends a message {b:{ev, id}, ...} with the fields given as key, value pairs. */
    public void send(String ev, Object... fields) throws Exception {
        JSONObject m = new JSONObject().put("b", new JSONObject().put("ev", ev).put("id", ev + (nextId++)));
        for (int i = 0; i < fields.length; i += 2) {
            m.put((String) fields[i], fields[i + 1]);
        }
        request("POST", base, "3:::" + m);
    }

    /** The messages received so far with an event name. */
    public synchronized List<JSONObject> received(String ev) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject m : received) {
            JSONObject b = m.optJSONObject("b");
            if (b != null && ev.equals(b.optString("ev"))) {
                out.add(m);
            }
        }
        return out;
    }

    /** Leaves the room and closes the session. */
    public void close() throws Exception {
        open = false;
        request("POST", base, "0::");
    }

    private void poll() {
        while (open) {
            try {
                String body = request("GET", base + "?t=" + System.currentTimeMillis(), null);
                for (String p : RoomSocketServer.unframe(body)) {
                    if (p.startsWith("3:::")) {
                        synchronized (this) {
                            received.add(new JSONObject(p.substring(4)));
                        }
                    } else if (p.startsWith("2::")) {
                        request("POST", base, "2::");
                    }
                }
            } catch (Exception e) {
                return;
            }
        }
    }

    private static String request(String method, String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        c.setReadTimeout(30000);
        if (body != null) {
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        InputStream in = c.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        in.close();
        return buf.toString("UTF-8");
    }
}
