/*
 * Starting point of a select query. It only hands over to From in select mode.
 */
package com.zennetix.framework.database.query;

import com.zennetix.framework.database.Model;

/**
 * {@code new Select().from(Type.class).where("column = ?", value).execute()} gives the matching rows.
 */
public class Select {

	public From from(Class<? extends Model> type) {
		return new From(type, false);
	}
}
