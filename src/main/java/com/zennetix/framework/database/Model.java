/*
 * Base class for persisted rows. save and delete reach the table through Database.get, which
 * creates the table on first use, and they identify the row by mId.
 */
package com.zennetix.framework.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * A row of a table: subclasses carry {@link com.zennetix.framework.database.annotation.Table} and
 * {@link com.zennetix.framework.database.annotation.Column} annotations and a no-arg constructor.
 */
public abstract class Model {
	/**
	 * Row id; null until the row is first saved.
	 */
	protected Long mId;

	protected Model() {
	}

	/**
	 * Inserts the row (setting mId) or, once saved, updates it.
	 */
	public Long save() {
		SQLiteDatabase db = Database.get(getClass());
		String table = Database.tableName(getClass());
		if (mId == null) {
			// insertOrThrow throws on failure, which leaves mId null so a later save inserts
			// again.
			mId = db.insertOrThrow(table, null, Database.toValues(this));
		} else {
			// If no row has this id any more, zero rows are updated and nothing is inserted.
			db.update(table, Database.toValues(this), Database.ID_COLUMN + " = ?",
					new String[]{String.valueOf(mId)});
		}
		return mId;
	}

	/**
	 * Deletes the row; mId is null again afterwards.
	 */
	public void delete() {
		if (mId != null) {
			Database.get(getClass()).delete(Database.tableName(getClass()), Database.ID_COLUMN + " = ?",
					new String[]{String.valueOf(mId)});
			mId = null;
		}
	}
}
