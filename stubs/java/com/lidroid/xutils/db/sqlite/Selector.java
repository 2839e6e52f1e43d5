/* Stand-in for xUtils 2's Selector (not served by any registry): a query over one model class's
 * table, with a WhereBuilder condition and ORDER BY terms. DbUtils turns it into SQL with bound
 * arguments (findAll / findFirst). */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Lacks xUtils 2's or, limit and offset methods.
 */
public class Selector {

    private static final Pattern COLUMN = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    private final Class<?> entityType;
    private WhereBuilder where;
    private final List<String> orderBy = new ArrayList<String>();

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /** Sets the condition to one term (replacing any earlier one). */
    public Selector where(String columnName, String op, Object value) {
        where = WhereBuilder.b(columnName, op, value);
        return this;
    }

    /** Adds "AND column op value" (starts the condition if there is none yet). */
    public Selector and(String columnName, String op, Object value) {
        if (where == null) {
            where = WhereBuilder.b(columnName, op, value);
        } else {
            where.and(columnName, op, value);
        }
        return this;
    }

    /** Adds an ORDER BY term, descending when desc is true. */
    public Selector orderBy(String columnName, boolean desc) {
        if (columnName == null || !COLUMN.matcher(columnName).matches()) {
            throw new IllegalArgumentException("bad column name: " + columnName);
        }
        orderBy.add("\"" + columnName + "\"" + (desc ? " DESC" : " ASC"));
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /**
     * SELECT text for the given table with ? placeholders; their values are appended to args.
     * limit &lt;= 0 means no LIMIT.
     */
    public String toSql(String tableName, List<String> args, int limit) {
        // xUtils 2's Selector builds its SQL in toString, writes the values into the text, and
        // takes limit and offset from its own methods.
        StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(tableName).append('"');
        if (where != null && where.getSql().length() > 0) {
            sql.append(" WHERE ").append(where.getSql());
            args.addAll(where.getArgs());
        }
        if (!orderBy.isEmpty()) {
            sql.append(" ORDER BY ");
            for (int i = 0; i < orderBy.size(); i++) {
                sql.append(i == 0 ? "" : ", ").append(orderBy.get(i));
            }
        }
        if (limit > 0) {
            sql.append(" LIMIT ").append(limit);
        }
        return sql.toString();
    }
}
