package com.tormerix.database.dao;

import java.util.List;

/**
 * The table operations of a DAO over rows of type T, keyed by the table's primary key.
 */
public interface BaseDao<T> {
	void init(String tableName, String primaryKey);

	void insert(T object);

	void deleteAll();

	void deleteBy(String key);

	void modifyBy(String key, T object);

	List<T> queryAll();

	T queryBy(String key);
}
