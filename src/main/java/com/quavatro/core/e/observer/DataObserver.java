/*
 * Generic listener told about the affected item after a database save or delete.
 */
package com.quavatro.core.e.observer;

/**
 * 通用数据库操作监听
 */
public interface DataObserver<T> {

	void onSaved(T simpleUser);
	
	void onDeleted(T simpleUser);
}
