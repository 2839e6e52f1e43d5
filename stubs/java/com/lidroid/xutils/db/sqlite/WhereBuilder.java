/* Stand-in for xUtils 2's WhereBuilder (not served by any registry): a WHERE clause built from
 * (column, operator, value) terms joined by AND. Values never enter the SQL text: each becomes a
 * ? placeholder with its value in the argument list that DbUtils binds. */
package com.lidroid.xutils.db.sqlite;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

public class WhereBuilder {

    private static final Pattern COLUMN = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");
    /**
     * Unlike xUtils 2, between and not between are rejected here; there is also no or or expr
     * method.
     */
    private static final Set<String> OPS = new HashSet<String>(Arrays.asList(
            "=", "==", "<>", "!=", ">", "<", ">=", "<=", "like", "not like", "in", "not in"));

    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    private WhereBuilder() {
    }

    /** Starts a clause with one term: column op value. */
    public static WhereBuilder b(String columnName, String op, Object value) {
        WhereBuilder builder = new WhereBuilder();
        builder.append(null, columnName, op, value);
        return builder;
    }

    /** Adds "AND column op value". */
    public WhereBuilder and(String columnName, String op, Object value) {
        append("AND", columnName, op, value);
        return this;
    }

    /** The clause text (with ? placeholders), without the WHERE keyword. */
    public String getSql() {
        // xUtils 2 writes values into this text as literals (from toString); here they stay only
        // in getArgs.
        return sql.toString();
    }

    /** The values for the placeholders, in order, as SQLite binds them. */
    public List<String> getArgs() {
        return args;
    }

    private void append(String join, String columnName, String op, Object value) {
        if (columnName == null || !COLUMN.matcher(columnName).matches()) {
            throw new IllegalArgumentException("bad column name: " + columnName);
        }
        String o = op == null ? "" : op.trim().toLowerCase(Locale.US).replaceAll("\\s+", " ");
        if (!OPS.contains(o)) {
            throw new IllegalArgumentException("unsupported operator: " + op);
        }
        if (join != null && sql.length() > 0) {
            sql.append(' ').append(join).append(' ');
        }
        String col = "\"" + columnName + "\"";
        if (o.equals("in") || o.equals("not in")) {
            List<Object> values = asList(value);
            if (values.isEmpty()) {
                // "x IN ()" matches nothing, "x NOT IN ()" everything.
                sql.append(o.equals("in") ? "0" : "1");
                return;
            }
            sql.append(col).append(o.equals("in") ? " IN (" : " NOT IN (");
            for (int i = 0; i < values.size(); i++) {
                sql.append(i == 0 ? "" : ", ");
                placeholder(values.get(i));
            }
            sql.append(')');
            return;
        }
        if (value == null) {
            if (o.equals("=") || o.equals("==")) {
                sql.append(col).append(" IS NULL");
                return;
            }
            if (o.equals("<>") || o.equals("!=")) {
                sql.append(col).append(" IS NOT NULL");
                return;
            }
        }
        sql.append(col).append(' ').append(o.equals("==") ? "=" : o.toUpperCase(Locale.US)).append(' ');
        placeholder(value);
    }

    /** A ? with its value, or the NULL literal (SQLite cannot bind a null string argument). */
    private void placeholder(Object value) {
        if (value == null) {
            sql.append("NULL");
        } else {
            sql.append('?');
            args.add(toArg(value));
        }
    }

    private static List<Object> asList(Object value) {
        List<Object> list = new ArrayList<Object>();
        if (value instanceof Collection) {
            list.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0, n = Array.getLength(value); i < n; i++) {
                list.add(Array.get(value, i));
            }
        } else {
            list.add(value);
        }
        return list;
    }

    /** Value as bound text; booleans and dates in the form DbUtils stores them. */
    static String toArg(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        return value.toString();
    }
}
