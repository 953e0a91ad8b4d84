// Stand-in for xUtils 2.x Selector: the entity class plus a WHERE clause whose values stay bound parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Selector {
	private static final List<String> OPERATORS = Arrays.asList("=", "!=", "<>", "<", ">", "<=", ">=", "LIKE");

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
		where.setLength(0);
		args.clear();
		return and(columnName, op, value);
	}

	public Selector and(String columnName, String op, Object value) {
		String o = op.trim().toUpperCase(Locale.ROOT);
		if (!columnName.matches("[A-Za-z_][A-Za-z0-9_]*") || !OPERATORS.contains(o)) {
			throw new IllegalArgumentException("bad condition: " + columnName + " " + op);
		}
		where.append(where.length() > 0 ? " AND \"" : "\"").append(columnName).append('"');
		if (value == null && o.equals("=")) {
			where.append(" IS NULL");
		} else if (value == null && (o.equals("!=") || o.equals("<>"))) {
			where.append(" IS NOT NULL");
		} else if (value == null) {
			throw new IllegalArgumentException("null value with " + op);
		} else {
			where.append(' ').append(o).append(" ?");
			args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : value.toString());
		}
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
