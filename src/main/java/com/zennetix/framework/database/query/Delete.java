/*
 * Starting point of a delete query. It only hands over to From in delete mode.
 */
package com.zennetix.framework.database.query;

import com.zennetix.framework.database.Model;

/**
 * {@code new Delete().from(Type.class).where("column = ?", value).execute()} deletes the matching rows.
 */
public class Delete {

	public From from(Class<? extends Model> type) {
		return new From(type, true);
	}
}
