/*
 * Collects a WhereBuilder and an ORDER BY text for a query; both getters return null when nothing
 * was set, which means the query has no such clause.
 */
package com.ralsadex.framework.db.sqlite;

/**
 * 查询选择器：条件与排序
 */
public class Selector {

    private WhereBuilder mWhere;
    private final StringBuilder mOrderBy = new StringBuilder();

    private Selector() {
    }

    public static Selector create() {
        return new Selector();
    }

    public Selector where(WhereBuilder where) {
        mWhere = where;
        return this;
    }

    /**
     * @param desc true 降序，false 升序
     */
    public Selector orderBy(String columnName, boolean desc) {
        // Sort keys keep their call order: orderBy("time", true) then orderBy("id", false) gives
        // "time" DESC, "id" ASC, with each name in double quotes.
        if (mOrderBy.length() > 0) {
            mOrderBy.append(", ");
        }
        mOrderBy.append('"').append(columnName).append('"').append(desc ? " DESC" : " ASC");
        return this;
    }

    public WhereBuilder getWhere() {
        return mWhere;
    }

    public String getOrderBy() {
        return mOrderBy.length() == 0 ? null : mOrderBy.toString();
    }
}
