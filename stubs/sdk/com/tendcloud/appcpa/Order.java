// Stand-in for TalkingData's ad-tracking Order: holds what the app puts in; nothing is sent.
package com.tendcloud.appcpa;

import java.util.ArrayList;
import java.util.List;

public final class Order {

    private final String orderId;
    private final int total;
    private final String currencyType;
    private final List<Object[]> items = new ArrayList<Object[]>();

    private Order(String orderId, int total, String currencyType) {
        this.orderId = orderId;
        this.total = total;
        this.currencyType = currencyType;
    }

    public static Order createOrder(String orderId, int total, String currencyType) {
        return new Order(orderId, total, currencyType);
    }

    public Order addItem(String itemId, String name, int unitPrice, int count) {
        items.add(new Object[] { itemId, name, unitPrice, count });
        return this;
    }
}
