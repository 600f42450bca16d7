package com.quavatro.infrastructure.database;

import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;

/***
 * 实体数据库操作接口
 * 
 * 
 * @param <T>
 *            实体类
 * @param <PK>
 *            实体类主键类型
 */
public interface EntityDao<T, PK extends Serializable> {

	/**
	 * 根据主键标识删除实体
	 * 
	 * @param ids
	 *            实体主键标识集合
	 */
	public void delete(SQLiteDatabase database, PK... ids);

	/**
	 * 插入实体
	 * 
	 * @param entity
	 *            实体类
	 */
	public void insert(SQLiteDatabase database, T entity);

	/**
	 * 修改实体
	 * 
	 * @param entity
	 *            实体类
	 * @return 修改状态
	 */
	public int update(SQLiteDatabase database, T entity);

	/**
	 * 根据实体主键标识获取实体中的所有数据
	 * 
	 * @param id
	 *            实体主键标识
	 */
	public T find(SQLiteDatabase database, PK id);
}
