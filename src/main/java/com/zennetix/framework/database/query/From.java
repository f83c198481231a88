/*
 * Holds the model class, the select-or-delete mode and an optional where clause, and runs them
 * against Database.get in execute.
 */
package com.zennetix.framework.database.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zennetix.framework.database.Database;
import com.zennetix.framework.database.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * The table part of a Select or Delete. The where clause names columns; its values are bound as
 * SQL parameters.
 */
public class From {
	private final Class<? extends Model> type;
	private final boolean delete;
	private String where;
	private String[] whereArgs;

	From(Class<? extends Model> type, boolean delete) {
		this.type = type;
		this.delete = delete;
	}

	/**
	 * Each argument is turned into text by Database.toArgs, so a null value binds as the string
	 * "null". A later call replaces the earlier clause.
	 */
	public From where(String clause, Object... args) {
		this.where = clause;
		this.whereArgs = Database.toArgs(args);
		return this;
	}

	/**
	 * A Select gives the rows in insertion order, with mId set; a Delete deletes them and gives an
	 * empty list.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Model> List<T> execute() {
		SQLiteDatabase db = Database.get(type);
		String table = Database.tableName(type);
		List<T> result = new ArrayList<T>();
		// Without a where call, where and whereArgs stay null, so every row of the table is
		// deleted or selected.
		if (delete) {
			db.delete(table, where, whereArgs);
			return result;
		}
		Cursor cursor = db.query(table, null, where, whereArgs, null, null, Database.ID_COLUMN);
		try {
			while (cursor.moveToNext()) {
				// The unchecked cast holds only if the caller's T is the class that was passed to
				// from.
				result.add((T) Database.fromCursor(type, cursor));
			}
		} finally {
			cursor.close();
		}
		return result;
	}
}
