package com.quavatro.infrastructure.util;

import java.util.Comparator;

/**
 * Orders by groupKey, then by sortKey within a group. Null keys sort first.
 */
public abstract class KeyComparator implements Comparator<Object> {

    public abstract String sortKey(Object obj);

    public abstract String groupKey(Object obj);

    @Override
    public int compare(Object lhs, Object rhs) {
        int result = compareKeys(groupKey(lhs), groupKey(rhs));
        if (result == 0) {
            result = compareKeys(sortKey(lhs), sortKey(rhs));
        }
        return result;
    }

    private static int compareKeys(String a, String b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        if (b == null) {
            return 1;
        }
        return a.compareToIgnoreCase(b);
    }
}
