package com.ns.data.database;

/**
 * Builds the where clause the DAOs pass to SQLite, e.g. {"a","b"} with "AND" gives "a=? AND b=?".
 */
public interface QueryBuilder {
    String buildWhereClause(String[] p_keys, String p_whereClauseType);
}
