// Stand-in for xUtils 2.x Selector: the entity class plus a WHERE clause whose values stay bound parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class Selector {
	private final Class<?> entityType;
	private final StringBuilder where = new StringBuilder();
	private final List<String> args = new ArrayList<>();

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String columnName, String op, Object value) {
		return and(columnName, op, value);
	}

	public Selector and(String columnName, String op, Object value) {
		where.append(where.length() > 0 ? " AND \"" : "\"").append(columnName).append("\" ").append(op).append(" ?");
		args.add(value.toString());
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The WHERE clause with ? placeholders, or null for all rows. */
	public String getWhereClause() {
		return where.length() == 0 ? null : where.toString();
	}

	public String[] getWhereArgs() {
		return args.toArray(new String[0]);
	}
}
