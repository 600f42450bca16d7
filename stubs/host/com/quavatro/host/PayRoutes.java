// Replacement server, recharge and VIP purchase (PayApi's types 9100-9105 and the 9001 payment notify). Lists
// and orders are answered; no payment is ever confirmed: the notify answers unpaid and the payeco sign refuses,
// as the billing stand-ins do.
package com.quavatro.host;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

final class PayRoutes {
    private PayRoutes() {
    }

    static void install(final ReplacementServer s) {
        // 9100 events (area) -> {events:[{id, name, content, desc}]}; the id is the action (1 share, 2 rate the app)
        s.routes.put("/pay/events", r -> ReplacementServer.ok().put("events", new JSONArray()
                .put(new JSONObject().put("id", 1).put("name", "Share").put("content", "Share the app").put("desc", ""))
                .put(new JSONObject().put("id", 2).put("name", "Rate").put("content", "Rate the app").put("desc", ""))));
        // 9101 packages (area, type 0 gold -> {payments:[{id, gold, pay_money, origin_money, desc, image, pid}]},
        // type 1 VIP -> {renewal, payments:[{wealthlevel, package, lists:[{id, month, pay_money, origin_money, desc, discount}]}]})
        s.routes.put("/pay/packages", r -> r.intParam("type", 0) == 1
                ? ReplacementServer.ok().put("renewal", false).put("payments", new JSONArray().put(new JSONObject()
                        .put("wealthlevel", 0).put("package", "VIP").put("lists", new JSONArray(VIP_PACKAGES))))
                : ReplacementServer.ok().put("payments", new JSONArray(GOLD_PACKAGES)));
        // 9102 an order {area, mode, id, manner} -> {order, price, product:{name, desc}, manner:{callback}}; it stays unpaid
        s.routes.put("/pay/charge", r -> {
            if (r.uid == 0) {
                return ProfileRoutes.notSignedIn();
            }
            String order = "o" + (s.nextId++);
            boolean vip = r.body.optInt("id") > 10;
            int price = 0;
            for (JSONObject p : vip ? VIP_PACKAGES : GOLD_PACKAGES) {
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
        // 9105 event trigger {type}
        s.routes.put("/pay/event/trigger", r -> ReplacementServer.ok());
    }

    /** 9001 by POST: the payment notify {oid, payform}; the billing side never confirms a payment. */
    static JSONObject notifyPayment(ReplacementServer.Request r) throws Exception {
        return ReplacementServer.error(1, "The order is not paid");
    }

    private static final List<JSONObject> GOLD_PACKAGES = Arrays.asList(gold(1, 60, 6), gold(2, 300, 30),
            gold(3, 1280, 128));
    private static final List<JSONObject> VIP_PACKAGES = Arrays.asList(vip(11, 1, 15, 15), vip(12, 3, 40, 45),
            vip(13, 12, 150, 180));

    private static JSONObject gold(int id, int gold, int money) {
        return ReplacementServer.json("id", id, "gold", gold, "pay_money", money, "origin_money", money,
                "desc", gold + " gold", "image", "", "pid", "gold" + gold);
    }

    private static JSONObject vip(int id, int months, int money, int origin) {
        return ReplacementServer.json("id", id, "month", months, "pay_money", money, "origin_money", origin,
                "desc", months + " month(s)", "discount", money * 100 / origin);
    }
}
