// Stand-in for the outside web services that the app calls by their fixed hosts: WeChat's OAuth service
// (/sns/oauth2/access_token, /sns/userinfo) answers as it does for a user who approved the sign-in, and the app's
// web site (http://www.app.example) serves the share images (/images/share_app.png, /images/share_room.png).
// The SMS-verify service (https://api.nexmo.com, for numbers outside +86) sends a 4-digit code to the number
// (/verify/json?number=<country code><number>: {request_id, status "0"}) and checks it (/verify/check/json?
// request_id=&code=: status "0" verified, "16" wrong code, "6" no such request or verified already).
// On a device these hosts are on the internet; here every https request, and every http request to a host
// other than this machine, is sent to the replacement server from the setting (NativeLayer.server()), with its
// path and query kept (as NativeLayer.http does for the native side).
package com.quavatro.host;

import org.json.JSONArray;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public final class OutsideRoutes {
    /** The user that approves WeChat sign-ins on this device. */
    static final String WX_OPENID = "oWx0penIdApproving";
    static final String WX_UNIONID = "oWxUnionIdApproving";
    static final String WX_NICKNAME = "WeChatFriend";

    private static boolean redirecting;
    /** The SMS-verify service: open requests, oldest first (request id -> number, code); the numbers it verified. */
    private static final Map<String, String[]> verifyRequests = new LinkedHashMap<String, String[]>();
    private static final Set<String> verifiedNumbers = new HashSet<String>();

    private OutsideRoutes() {
    }

    static void install(final ReplacementServer s) {
        final Map<String, String> wxTokens = new HashMap<String, String>();
        s.routes.put("/sns/oauth2/access_token", r -> {
            if (r.param("code").length() == 0) {
                return ReplacementServer.json("errcode", 40029, "errmsg", "invalid code");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            wxTokens.put(token, WX_OPENID);
            return ReplacementServer.json("access_token", token, "expires_in", 7200, "refresh_token",
                    UUID.randomUUID().toString().replace("-", ""), "openid", WX_OPENID, "scope", "snsapi_userinfo",
                    "unionid", WX_UNIONID);
        });
        s.routes.put("/sns/userinfo", r -> {
            String openid = wxTokens.get(r.param("access_token"));
            if (openid == null || !openid.equals(r.param("openid"))) {
                return ReplacementServer.json("errcode", 40001, "errmsg", "invalid credential");
            }
            return ReplacementServer.json("openid", openid, "nickname", WX_NICKNAME, "sex", 1, "province", "",
                    "city", "", "country", "", "headimgurl", "", "privilege", new JSONArray(), "unionid", WX_UNIONID);
        });
        final byte[] shareImage = png(0x3f51b5);
        s.routes.put("/images/share_app.png", r -> shareImage);
        s.routes.put("/images/share_room.png", r -> shareImage);
        s.routes.put("/verify/json", r -> {
            String number = r.param("number");
            if (number.length() == 0) {
                return ReplacementServer.json("status", "2", "error_text",
                        "Your request is incomplete and missing the mandatory parameter: number");
            }
            String id = UUID.randomUUID().toString().replace("-", "");
            synchronized (OutsideRoutes.class) {
                verifyRequests.put(id, new String[]{number, String.valueOf(1000 + new Random().nextInt(9000))});
            }
            return ReplacementServer.json("request_id", id, "status", "0");
        });
        s.routes.put("/verify/check/json", r -> {
            String id = r.param("request_id");
            synchronized (OutsideRoutes.class) {
                String[] request = verifyRequests.get(id);
                if (request == null) {
                    return ReplacementServer.json("request_id", id, "status", "6", "error_text",
                            "Request '" + id + "' was not found or it has been verified already.");
                }
                if (!request[1].equals(r.param("code"))) {
                    return ReplacementServer.json("request_id", id, "status", "16", "error_text",
                            "The code provided does not match the expected value");
                }
                verifyRequests.remove(id);
                verifiedNumbers.add(request[0]);
            }
            return ReplacementServer.json("request_id", id, "event_id", UUID.randomUUID().toString().replace("-", ""),
                    "status", "0", "price", "0.10000000", "currency", "EUR");
        });
        redirectOutside();
    }

    /** The code that the SMS-verify service last sent to the number (country code and number, digits), or null. */
    public static synchronized String smsCode(String number) {
        String code = null;
        for (String[] request : verifyRequests.values()) {
            if (request[0].equals(number)) {
                code = request[1];
            }
        }
        return code;
    }

    /** Whether the SMS-verify service verified the mobile number, given bare (without its country code). */
    static synchronized boolean verified(String mobile) {
        for (String number : verifiedNumbers) {
            if (number.length() > mobile.length() && number.endsWith(mobile)) {
                return true;
            }
        }
        return false;
    }

    /** A small PNG of one colour. */
    private static byte[] png(int rgb) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * Sends every https request of this JVM, and every http request to a host other than this machine, to the
     * server from the setting, over plain http. Requests to this machine stay as they are.
     */
    private static synchronized void redirectOutside() {
        if (redirecting) {
            return;
        }
        redirecting = true;
        // Made before the factory is set, so it keeps the JVM's own http handler; the urls resolved against it
        // use that handler too.
        final URL plain;
        try {
            plain = new URL("http://127.0.0.1/");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) && !"http".equals(protocol) ? null
                : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                return target(u).openConnection();
            }

            @Override
            protected URLConnection openConnection(URL u, Proxy p) throws IOException {
                return target(u).openConnection(p);
            }

            @Override
            protected int getDefaultPort() {
                return "https".equals(protocol) ? 443 : 80;
            }

            private URL target(URL u) throws IOException {
                boolean local = "127.0.0.1".equals(u.getHost()) || "localhost".equals(u.getHost());
                return new URL(plain, "http".equals(protocol) && local ? u.toExternalForm()
                        : "http://" + NativeLayer.server() + u.getFile());
            }
        });
    }
}
