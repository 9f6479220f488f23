/*
 * Replacement for xUtils 2 (com.lidroid.xutils), written for this project: only the members the
 * app calls. Builds a WHERE clause whose values are bound as SQL parameters.
 */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {

    private final StringBuilder clause = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    private WhereBuilder() {
    }

    /**
     * 第一个条件，例如 b("belongTo", "=", 1)
     */
    public static WhereBuilder b(String columnName, String op, Object value) {
        WhereBuilder builder = new WhereBuilder();
        builder.append(columnName, op, value);
        return builder;
    }

    /**
     * 追加一个AND条件
     */
    public WhereBuilder and(String columnName, String op, Object value) {
        clause.append(" AND ");
        append(columnName, op, value);
        return this;
    }

    private void append(String columnName, String op, Object value) {
        clause.append('"').append(columnName).append('"');
        if (value == null) {
            // "= null" 在SQL中永远不成立，改为 IS NULL
            clause.append(" IS NULL");
        } else {
            clause.append(' ').append(op).append(" ?");
            // A collection is bound as one text value, whereas xUtils 2 expands it for IN and
            // BETWEEN.
            args.add(String.valueOf(value));
        }
    }

    /**
     * 不含 WHERE 关键字的条件语句，值以 ? 占位
     */
    public String getWhereClause() {
        return clause.toString();
    }

    /**
     * 与 getWhereClause() 中 ? 一一对应的参数
     */
    public String[] getWhereArgs() {
        return args.toArray(new String[args.size()]);
    }
}
