// Replacement server, recharge and VIP purchase (PayApi's types 9100-9105, the 9001 payment notify, payeco's
// Notify.do) and the bundled MM billing library (/mmiap/*). Lists and orders are answered and task rewards credited;
// no payment is ever confirmed: the notifies answer unpaid, the payeco sign and the MM requests are refused, as the
// billing stand-ins do.
package com.quavatro.host;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class PayRoutes {
    private PayRoutes() {
    }

    static void install(final ReplacementServer s) {
        // 9100 events (area) -> {events:[{id, name, content (the reward in gold), desc}]}; the id is the action (1 share,
        // 2 rate the app)
        final JSONArray events = new JSONArray()
                .put(ReplacementServer.json("id", 1, "name", "Share", "content", "50", "desc", "Share the app"))
                .put(ReplacementServer.json("id", 2, "name", "Rate", "content", "20", "desc", "Rate the app"));
        s.routes.put("/pay/events", r -> ReplacementServer.ok().put("events", events));
        // 9101 packages (area, type 0 gold -> {payments:[{id, gold, pay_money, origin_money, desc, image, pid}]},
        // type 1 VIP -> {renewal, payments:[{wealthlevel, package, lists:[{id, month, pay_money, origin_money, desc, discount}]}]})
        // (the second VIP package needs wealth level 5)
        s.routes.put("/pay/packages", r -> r.intParam("type", 0) == 1
                ? ReplacementServer.ok().put("renewal", false).put("payments", new JSONArray().put(new JSONObject()
                        .put("wealthlevel", 0).put("package", "VIP").put("lists", new JSONArray(VIP_PACKAGES)))
                        .put(new JSONObject().put("wealthlevel", 5).put("package", "SVIP")
                                .put("lists", new JSONArray(SVIP_PACKAGES))))
                : ReplacementServer.ok().put("payments", new JSONArray(GOLD_PACKAGES)));
        // 9102 an order {area, mode, id, manner} -> {order, price, product:{name, desc}, manner:{callback}}; it stays unpaid
        s.routes.put("/pay/charge", r -> {
            if (r.uid == 0) {
                return ProfileRoutes.notSignedIn();
            }
            String order = "o" + (s.nextId++);
            boolean vip = r.body.optInt("id") > 10;
            int price = 0;
            for (JSONObject p : vip ? ALL_VIP_PACKAGES : GOLD_PACKAGES) {
                price = p.optInt("id") == r.body.optInt("id") ? p.optInt("pay_money") : price;
            }
            s.orders.put(order, new JSONObject(r.body.toString()).put("uid", r.uid).put("price", price).put("paid", false));
            return ReplacementServer.ok().put("order", order).put("price", price)
                    .put("product", new JSONObject().put("name", vip ? "VIP" : "Gold").put("desc", "For " + r.uid))
                    .put("manner", new JSONObject().put("callback", s.url("/pay/callback")));
        });
        // 9103 WeChat prepay order {bill, name, desc, order, price, callback} -> {prepayid}
        s.routes.put("/pay/wxorder", r -> ReplacementServer.ok().put("prepayid", "wx" + r.body.optString("order")));
        // 9104 payeco sign {type, order, serv}: refused (no signed request in the reply)
        s.routes.put("/pay/payeco/sign", r -> ReplacementServer.ok());
        // 9105 event trigger {type}: the signed-in user gets the reward of the event of that type, once per task
        final Set<String> rewarded = new HashSet<String>();
        s.routes.put("/pay/event/trigger", r -> {
            if (r.uid == 0) {
                return ProfileRoutes.notSignedIn();
            }
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                if (event.optInt("id") == r.body.optInt("type")) {
                    if (!rewarded.add(r.uid + ":" + event.optInt("id"))) {
                        return ReplacementServer.error(1, "The task is done");
                    }
                    s.gold.put(r.uid, s.gold(r.uid) + event.optInt("content"));
                    return ReplacementServer.ok();
                }
            }
            return ReplacementServer.error(404, "No such event");
        });
        // payeco's result notify (ServerUrlConfig.payecoNotifyUrl), a form POST of the plugin's answer: not paid
        s.routes.put("/Notify.do", r -> new JSONObject().put("RetCode", "0001").put("RetMsg", "The order is not paid"));
        // The bundled MM billing library (mm.purchasesdk Global: iap, iapv3, copyright): every request is refused
        for (String path : new String[]{"/mmiap/iap", "/mmiap/iapv3", "/mmiap/copyright"}) {
            s.routes.put(path, r -> "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Resp><ReturnCode>1</ReturnCode>"
                    + "<ErrorMsg>refused</ErrorMsg></Resp>");
        }
    }

    /** 9001 by POST: the payment notify {oid, payform}; the billing side never confirms a payment. */
    static JSONObject notifyPayment(ReplacementServer.Request r) throws Exception {
        return ReplacementServer.error(1, "The order is not paid");
    }

    /** Prices in fen (1/100 yuan), as AppHelper.formatMoney shows them. */
    private static final List<JSONObject> GOLD_PACKAGES = Arrays.asList(gold(1, 60, 600), gold(2, 300, 3000),
            gold(3, 1280, 12800));
    private static final List<JSONObject> VIP_PACKAGES = Arrays.asList(vip(11, 1, 1500, 1500), vip(12, 3, 4000, 4500),
            vip(13, 12, 15000, 18000));
    private static final List<JSONObject> SVIP_PACKAGES = Arrays.asList(vip(21, 1, 3000, 3000), vip(22, 3, 8000, 9000));
    private static final List<JSONObject> ALL_VIP_PACKAGES = new java.util.ArrayList<JSONObject>(VIP_PACKAGES);

    static {
        ALL_VIP_PACKAGES.addAll(SVIP_PACKAGES);
    }

    private static JSONObject gold(int id, int gold, int money) {
        return ReplacementServer.json("id", id, "gold", gold, "pay_money", money, "origin_money", money,
                "desc", gold + " gold", "image", "", "pid", "gold" + gold);
    }

    private static JSONObject vip(int id, int months, int money, int origin) {
        return ReplacementServer.json("id", id, "month", months, "pay_money", money, "origin_money", origin,
                "desc", months + " month(s)", "discount", money * 100 / origin);
    }
}
