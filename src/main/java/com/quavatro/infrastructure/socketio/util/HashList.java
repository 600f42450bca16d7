/*
 * Keeps lists of values under string names in a Hashtable; get is synchronized and returns null
 * for a name that has no list.
 */
package com.quavatro.infrastructure.socketio.util;

import java.util.ArrayList;
import java.util.Hashtable;

public final class HashList<T>
{
	Hashtable<String, HashList<T>.TaggedList<T>> table;

    public HashList()
    {
    	table = new Hashtable<String, HashList<T>.TaggedList<T>>();
    }

    public final synchronized ArrayList<T> get(String name)
    {
        return table.get(name);
    }
    
    class TaggedList<T> extends ArrayList<T>
    {
    }
}
