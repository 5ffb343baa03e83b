/*
 * Creates one table per entity class given to the constructor and supplies the naming rules that
 * BaseDaoImpl reuses for its SQL. Table names come from the class's simple name and columns from
 * its own non-static fields, with an autoincrement id column always first. On a version change
 * every listed table is dropped and rebuilt, so stored rows are lost.
 */
package cn.dramerix.sqlite.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 按实体类建表: 表名为 t_ + 类名的下划线形式 (ArticleList -> t_article_list)，
 * id 为自增主键，其余每个非静态字段一列，列名为小写的字段名 (建表与读写时加引号)。
 */
public class MyDBHelper extends SQLiteOpenHelper {

	/**
	 * Entity classes whose tables onCreate builds and onUpgrade drops.
	 */
	private final Class<?>[] clazz;

	public MyDBHelper(Context context, String name, CursorFactory factory, int version, Class<?>[] clazz) {
		super(context, name, factory, version);
		this.clazz = clazz;
	}

	/** t_ + 类名下划线小写 */
	public static String tableName(Class<?> c) {
		// An underscore goes in only where a lowercase letter or digit meets an uppercase one:
		// ArticleList gives t_article_list, Item2Go gives t_item2_go, and HTTPItem gives
		// t_httpitem.
		return "t_" + c.getSimpleName().replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase(Locale.ROOT);
	}

	/** 字段名小写 */
	public static String columnName(Field f) {
		// Fields whose names differ only in case map to the same column.
		return f.getName().toLowerCase(Locale.ROOT);
	}

	/** 类自身声明的非静态字段 (可访问) */
	public static List<Field> fields(Class<?> c) {
		List<Field> list = new ArrayList<Field>();
		// Only fields declared on the class itself count, not inherited ones; synthetic fields
		// such as an inner class's outer reference are left out.
		for (Field f : c.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
				// Made accessible so BaseDaoImpl can read and write private fields.
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static String columnType(Class<?> t) {
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class
				|| t == short.class || t == Short.class || t == boolean.class || t == Boolean.class) {
			// Booleans share the integer type, matching BaseDaoImpl's read where non-zero means
			// true.
			return "integer";
		}
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "real";
		}
		return "text";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Class<?> c : clazz) {
			StringBuilder sql = new StringBuilder("create table if not exists ").append(tableName(c))
					.append(" (id integer primary key autoincrement");
			for (Field f : fields(c)) {
				String col = columnName(f);
				// An entity field named id is skipped because the id column is already declared.
				if (!"id".equals(col)) {
					// Column names are quoted so names that are SQL keywords still work.
					sql.append(", \"").append(col).append("\" ").append(columnType(f.getType()));
				}
			}
			db.execSQL(sql.append(")").toString());
		}
	}

	/** 升级: 删表重建 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Class<?> c : clazz) {
			db.execSQL("drop table if exists " + tableName(c));
		}
		// Rebuilds the tables just dropped.
		onCreate(db);
	}
}
