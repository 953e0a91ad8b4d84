// Stand-in for xUtils 2.x DbUtils: a real SQLite store ("xUtils.db") with one table per entity class, named
// like xUtils does (class name, dots as underscores), one column per field of a simple type. A field "id" or
// "_id" of type int/long is the auto-increment key. Values always go in as bound parameters.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DbUtils {
	private static final String DB_NAME = "xUtils.db";
	private static final Map<String, DbUtils> OPEN = new HashMap<>();
	/** Field types stored: int, long, short, byte, boolean, float, double (or their boxes) and String. */
	private static final Map<Class<?>, String> KINDS = new HashMap<>();

	static {
		Class<?>[] types = { int.class, Integer.class, long.class, Long.class, short.class, Short.class, byte.class,
				Byte.class, boolean.class, Boolean.class, float.class, Float.class, double.class, Double.class,
				String.class };
		for (Class<?> t : types) {
			KINDS.put(t, t == Integer.class ? "int" : t.getSimpleName().toLowerCase(Locale.ROOT));
		}
	}

	private final SQLiteDatabase db;

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	public static synchronized DbUtils create(Context context) {
		String path = context.getDatabasePath(DB_NAME).getPath();
		DbUtils dbUtils = OPEN.get(path);
		if (dbUtils == null || !dbUtils.db.isOpen()) {
			dbUtils = new DbUtils(context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
			OPEN.put(path, dbUtils);
		}
		return dbUtils;
	}

	public synchronized void save(Object entity) throws DbException {
		try {
			Class<?> type = entity.getClass();
			StringBuilder defs = new StringBuilder();
			StringBuilder names = new StringBuilder();
			StringBuilder marks = new StringBuilder();
			List<Object> values = new ArrayList<>();
			for (Field f : columns(type)) {
				String sep = defs.length() > 0 ? ", " : "";
				defs.append(sep).append('"').append(f.getName()).append("\" ")
						.append(isId(f) ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(f.getType()));
				if (!isId(f)) {
					names.append(names.length() > 0 ? ", " : "").append('"').append(f.getName()).append('"');
					marks.append(marks.length() > 0 ? ", ?" : "?");
					values.add(f.get(entity));
				}
			}
			db.execSQL("CREATE TABLE IF NOT EXISTS \"" + table(type) + "\" (" + defs + ")");
			db.execSQL(values.isEmpty() ? "INSERT INTO \"" + table(type) + "\" DEFAULT VALUES"
					: "INSERT INTO \"" + table(type) + "\" (" + names + ") VALUES (" + marks + ")", values.toArray());
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** null while the entity's table does not exist, else the matching rows (possibly none). */
	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> findAll(Selector selector) throws DbException {
		Class<?> type = selector.getEntityType();
		String where = selector.getWhereClause();
		try {
			try (Cursor t = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?",
					new String[] { table(type) })) {
				if (!t.moveToFirst()) {
					return null;
				}
			}
			Constructor<?> make = type.getDeclaredConstructor();
			make.setAccessible(true);
			List<T> list = new ArrayList<>();
			try (Cursor c = db.rawQuery("SELECT * FROM \"" + table(type) + "\"" + (where == null ? "" : " WHERE " + where),
					selector.getWhereArgs())) {
				while (c.moveToNext()) {
					Object entity = make.newInstance();
					for (Field f : columns(type)) {
						int i = c.getColumnIndex(f.getName());
						if (i >= 0 && !c.isNull(i)) {
							f.set(entity, read(c, i, f.getType()));
						}
					}
					list.add((T) entity);
				}
			}
			return list;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private static String table(Class<?> type) {
		return type.getName().replace('.', '_');
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				// Fields of types outside KINDS, such as char, java.util.Date or byte[], are
				// silently left out here, whereas xUtils 2 stores them through its column
				// converters.
				if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isSynthetic()
						&& KINDS.get(f.getType()) != null) {
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		return fields;
	}

	private static String sqlType(Class<?> t) {
		String k = KINDS.get(t);
		return k.equals("string") ? "TEXT" : k.equals("float") || k.equals("double") ? "REAL" : "INTEGER";
	}

	private static boolean isId(Field f) {
		String k = KINDS.get(f.getType());
		return (f.getName().equals("id") || f.getName().equals("_id")) && (k.equals("int") || k.equals("long"));
	}

	private static Object read(Cursor c, int i, Class<?> t) {
		switch (KINDS.get(t)) {
		case "int":
			return c.getInt(i);
		case "long":
			return c.getLong(i);
		case "short":
			return c.getShort(i);
		case "byte":
			return (byte) c.getInt(i);
		case "boolean":
			return c.getInt(i) != 0;
		case "float":
			return c.getFloat(i);
		case "double":
			return c.getDouble(i);
		default:
			return c.getString(i);
		}
	}
}
