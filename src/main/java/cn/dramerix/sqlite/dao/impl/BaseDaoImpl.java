/*
 * Generic DAO that works by reflection: the entity class comes from the subclass's generic type
 * argument, and its fields, table and column names come from MyDBHelper, so they match the tables
 * that helper creates. Writes build SQL with quoted column names and bound values; reads map each
 * cursor row onto a new entity by column name. Every operation reaches the database through the
 * helper, which keeps one open instance.
 */
package cn.dramerix.sqlite.dao.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.dramerix.sqlite.dao.BaseDao;
import cn.dramerix.sqlite.util.MyDBHelper;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * 基于反射的通用 DAO，T 取自子类声明的泛型参数，表和列的命名见 {@link MyDBHelper}。
 * 新生成的 SQL 都以参数绑定值。
 */
public class BaseDaoImpl<T> implements BaseDao<T> {

	private final MyDBHelper helper;
	private final Class<T> clazz;
	private final String table;
	private final List<Field> fields;

	@SuppressWarnings("unchecked")
	public BaseDaoImpl(MyDBHelper helper) {
		this.helper = helper;
		// Works only through a subclass that fixes T, such as class ArticleDao extends
		// BaseDaoImpl<Article>; built directly, the superclass is Object, not a parameterized
		// type, and the cast throws ClassCastException.
		this.clazz = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		this.table = MyDBHelper.tableName(clazz);
		// Computed once; the same list drives insert, update and row mapping, so columns and
		// values stay in one order within each statement.
		this.fields = MyDBHelper.fields(clazz);
	}

	private SQLiteDatabase db() {
		// SQLiteOpenHelper caches the opened database, so calling this for each operation does not
		// reopen it.
		return helper.getWritableDatabase();
	}

	private static boolean isId(Field f) {
		// Compares after lower-casing, so a field named Id also counts as the id.
		return "id".equals(MyDBHelper.columnName(f));
	}

	private static Object get(Field f, Object entity) {
		try {
			return f.get(entity);
		} catch (IllegalAccessException e) {
			// Not expected, since MyDBHelper.fields made every field accessible.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public List<T> find() {
		// select * includes the id column, so loaded entities carry their database id.
		return rawQuery("select * from " + table, null);
	}

	@Override
	public void insert(T entity) {
		StringBuilder cols = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		for (Field f : fields) {
			// The id is left out so the database assigns it through autoincrement.
			if (!isId(f)) {
				cols.append(cols.length() == 0 ? "\"" : ", \"").append(MyDBHelper.columnName(f)).append('"');
				marks.append(marks.length() == 0 ? "?" : ", ?");
				args.add(get(f, entity));
			}
		}
		// Example: for class Article with fields id, title and count this runs insert into
		// t_article ("title", "count") values (?, ?) with args [title, count].
		execSql("insert into " + table + " (" + cols + ") values (" + marks + ")", args.toArray());
	}

	/** 按 id 更新其余所有列 */
	public void update(T entity) {
		StringBuilder sets = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		Object id = null;
		for (Field f : fields) {
			if (isId(f)) {
				id = get(f, entity);
			} else {
				sets.append(sets.length() == 0 ? "\"" : ", \"").append(MyDBHelper.columnName(f)).append("\" = ?");
				args.add(get(f, entity));
			}
		}
		// Added last to match the final placeholder in the where clause; the entity's id field
		// selects the row.
		args.add(id);
		execSql("update " + table + " set " + sets + " where id = ?", args.toArray());
	}

	@Override
	public void deleteAll() {
		execSql("delete from " + table, null);
	}

	/** 查询是否至少有一条记录 */
	public boolean isExist(String sql, String[] args) {
		// The cursor is closed in finally whether or not a row was found.
		Cursor cursor = db().rawQuery(sql, args);
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	public void execSql(String sql, Object[] args) {
		// Null or empty args take the execSQL overload without bind arguments.
		if (args == null || args.length == 0) {
			db().execSQL(sql);
		} else {
			db().execSQL(sql, args);
		}
	}

	/** 查询并把每行映射为 T (按列名匹配字段) */
	public List<T> rawQuery(String sql, String[] args) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = db().rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				// Needs an accessible no-argument constructor; a reflection failure is rethrown as
				// IllegalStateException naming the class.
				T entity = clazz.getDeclaredConstructor().newInstance();
				for (Field f : fields) {
					int i = cursor.getColumnIndex(MyDBHelper.columnName(f));
					// A column missing from the query (index below 0) or holding NULL leaves the
					// field at its default value.
					Object value = i < 0 ? null : read(cursor, i, f.getType());
					if (value != null) {
						f.set(entity, value);
					}
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot map row to " + clazz.getName(), e);
		} finally {
			cursor.close();
		}
		return list;
	}

	private static Object read(Cursor c, int i, Class<?> t) {
		// SQL NULL is returned as null so the caller skips it instead of setting 0 or false.
		if (c.isNull(i)) {
			return null;
		}
		if (t == int.class || t == Integer.class) {
			return c.getInt(i);
		}
		if (t == long.class || t == Long.class) {
			return c.getLong(i);
		}
		if (t == short.class || t == Short.class) {
			return c.getShort(i);
		}
		if (t == boolean.class || t == Boolean.class) {
			// Booleans live in integer columns; any non-zero value reads as true.
			return c.getInt(i) != 0;
		}
		if (t == float.class || t == Float.class) {
			return c.getFloat(i);
		}
		if (t == double.class || t == Double.class) {
			return c.getDouble(i);
		}
		// Any other field type is read as text.
		return c.getString(i);
	}
}
