/*
 * Static holder of one SQLiteOpenHelper, plus reflection helpers that Model and the query classes
 * use to build tables, ContentValues and objects. open must come before get, which throws
 * otherwise. get runs CREATE TABLE IF NOT EXISTS once per class and remembers that in
 * createdTables until close. Columns come from getDeclaredFields, so only fields declared on the
 * class itself are mapped, not inherited ones. String fields map to TEXT; every other annotated
 * field maps to INTEGER and is accessed through getInt and setInt.
 */
package com.zennetix.framework.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zennetix.framework.database.annotation.Column;
import com.zennetix.framework.database.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's SQLite database and the mapping of Model classes onto it: a class's table is named by
 * {@link Table}, its columns by the {@link Column} fields (String or int), plus the
 * row id column "Id". Each table is created (if missing) the first time its class is used.
 */
public final class Database {
	public static final String ID_COLUMN = "Id";
	private static final String DATABASE_NAME = "zennetix.db";
	private static final int DATABASE_VERSION = 1;

	private static SQLiteOpenHelper helper;
	/**
	 * Classes whose table has been ensured on the current helper. close clears it, so a reopened
	 * database is checked again.
	 */
	private static final Set<Class<?>> createdTables = new HashSet<Class<?>>();

	private Database() {
	}

	/**
	 * Opens the database of this application, closing one opened before.
	 */
	public static synchronized void open(Context context) {
		close();
		// Both callbacks are empty because tables are created on demand in get, never in onCreate
		// or onUpgrade.
		helper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized void close() {
		if (helper != null) {
			helper.close();
			helper = null;
		}
		createdTables.clear();
	}

	/**
	 * The open database with the table of {@code type} in it.
	 */
	public static synchronized SQLiteDatabase get(Class<? extends Model> type) {
		if (helper == null) {
			throw new IllegalStateException("Database not enabled: call enableDatabase(true)");
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		if (!createdTables.contains(type)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
			// Example: a class with @Table(name = "photo"), a String field tagged "path" and an
			// int field tagged "size" yields CREATE TABLE IF NOT EXISTS photo (Id INTEGER PRIMARY
			// KEY AUTOINCREMENT, path TEXT, size INTEGER).
			sql.append(tableName(type)).append(" (").append(ID_COLUMN).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field field : columns(type)) {
				sql.append(", ").append(field.getAnnotation(Column.class).name())
						.append(field.getType() == String.class ? " TEXT" : " INTEGER");
			}
			sql.append(')');
			db.execSQL(sql.toString());
			// The class is added only after execSQL succeeds, so a failed CREATE is tried again on
			// the next call.
			createdTables.add(type);
		}
		return db;
	}

	public static String tableName(Class<?> type) {
		Table table = type.getAnnotation(Table.class);
		return table != null ? table.name() : type.getSimpleName();
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : type.getDeclaredFields()) {
			if (field.isAnnotationPresent(Column.class)) {
				// This lets toValues and fromCursor read and write private fields.
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	static ContentValues toValues(Model model) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : columns(model.getClass())) {
				String name = field.getAnnotation(Column.class).name();
				if (field.getType() == String.class) {
					values.put(name, (String) field.get(model));
				} else {
					values.put(name, field.getInt(model));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	/**
	 * Builds a {@code type} from the cursor's current row, with mId set.
	 */
	public static <T extends Model> T fromCursor(Class<T> type, Cursor cursor) {
		try {
			// The class needs a no-arg constructor, which may be private.
			java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			T model = constructor.newInstance();
			model.mId = cursor.getLong(cursor.getColumnIndexOrThrow(ID_COLUMN));
			for (Field field : columns(type)) {
				// A column missing from the cursor makes getColumnIndexOrThrow throw
				// IllegalArgumentException, which is not wrapped here.
				int index = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
				if (field.getType() == String.class) {
					field.set(model, cursor.getString(index));
				} else {
					field.setInt(model, cursor.getInt(index));
				}
			}
			return model;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot build " + type.getName(), e);
		}
	}

	/**
	 * Query arguments as strings.
	 */
	public static String[] toArgs(Object[] args) {
		String[] result = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			// A null argument becomes the text "null", and a number becomes its decimal text, e.g.
			// 5 becomes "5".
			result[i] = String.valueOf(args[i]);
		}
		return result;
	}
}
