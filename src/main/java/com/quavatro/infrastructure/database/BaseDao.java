/*
 * Resolves at construction which entity class a concrete subclass bound to T, so subclasses can
 * read entityClass and entityName without passing the class in.
 */
package com.quavatro.infrastructure.database;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 泛型实体数据库存储操作基类
 * 
 * 
 */
public abstract class BaseDao<T, PK extends Serializable> implements EntityDao<T, PK> {

	/**
	 * 泛型实体类
	 */
	protected Class<T> entityClass;

	/**
	 * 泛型实体类名
	 */
	protected String entityName;
	

	public BaseDao() {
		// Only the immediate superclass is read. For UserDao extends BaseDao<User, Long>,
		// params[0] is User.class and entityName becomes "User". A raw subclass, or one whose
		// first argument is a type variable or a parameterized type, falls back to Object.
		Type genType = getClass().getGenericSuperclass();

		// 判断是否为泛型实体存储操作,不是泛型实体操作则指定泛型实体为Object
		if (!(genType instanceof ParameterizedType)) {
			this.entityClass = (Class) Object.class;
		} else {
			Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
			if (params.length <= 0) {
				this.entityClass = (Class) Object.class;
			} else if (!(params[0] instanceof Class)) {
				this.entityClass = (Class) Object.class;
			} else {
				this.entityClass = (Class<T>) params[0];
			}
		}
		this.entityName = this.entityClass.getSimpleName();
	}

}
