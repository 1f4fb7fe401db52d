/*
 * Builds a WHERE clause and its bound arguments for SQLiteDatabase queries. Conditions are only
 * ever joined with AND, and each non-null value adds exactly one ? and one argument, in the same
 * order.
 */
package com.ralsadex.framework.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询条件：column op ? 以 AND 连接，值作为参数绑定
 */
public class WhereBuilder {

    private final StringBuilder mClause = new StringBuilder();
    private final List<String> mArgs = new ArrayList<String>();

    private WhereBuilder() {
    }

    public static WhereBuilder create() {
        return new WhereBuilder();
    }

    public static WhereBuilder create(String columnName, String op, Object value) {
        return new WhereBuilder().and(columnName, op, value);
    }

    /**
     * For example, create("age", ">", 3).and("name", "=", null) gives "age" > ? AND "name" IS NULL
     * with the arguments ["3"].
     */
    public WhereBuilder and(String columnName, String op, Object value) {
        if (mClause.length() > 0) {
            mClause.append(" AND ");
        }
        mClause.append('"').append(columnName).append('"');
        if (value == null) {
            // A null cannot be bound: "=" becomes IS NULL, any other operator IS NOT NULL.
            mClause.append("=".equals(op) ? " IS NULL" : " IS NOT NULL");
        } else {
            mClause.append(' ').append(op).append(" ?");
            // Values are turned into strings with String.valueOf, because selectionArgs only takes
            // strings.
            mArgs.add(String.valueOf(value));
        }
        return this;
    }

    /**
     * @return the clause without "WHERE", or null when empty
     */
    public String getClause() {
        return mClause.length() == 0 ? null : mClause.toString();
    }

    public String[] getArgs() {
        return mArgs.isEmpty() ? null : mArgs.toArray(new String[mArgs.size()]);
    }
}
