package cn.dramerix.sqlite.dao;

import java.util.List;

/**
 * 通用 DAO
 */
public interface BaseDao<T> {

	/** 查询全部记录 */
	List<T> find();

	/** 插入一条记录 (id 由数据库生成) */
	void insert(T entity);

	/** 删除全部记录 */
	void deleteAll();
}
