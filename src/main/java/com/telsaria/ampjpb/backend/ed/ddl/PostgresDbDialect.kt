/*
 * Tells whether a word is one of PostgreSQL's reserved key words, by the same upper-case lookup as
 * the other dialects. The check is reachable in two ways: on the shared INSTANCE through the
 * DbDialect interface, and as a companion function that Kotlin code can call without an instance.
 */
package com.telsaria.ampjpb.backend.ed.ddl

/** PostgreSQL's reserved key words (those it reserves, also as function or type names). */
class PostgresDbDialect : DbDialect {
    companion object {
        /**
         * Entries are upper case only. Both isReservedKeyword functions upper-case the word first,
         * so "limit" and "Limit" both match "LIMIT".
         */
        private val RESERVED_KEYWORDS = setOf(
            "ALL", "ANALYSE", "ANALYZE", "AND", "ANY", "ARRAY", "AS", "ASC", "ASYMMETRIC", "AUTHORIZATION", "BINARY",
            "BOTH", "CASE", "CAST", "CHECK", "COLLATE", "COLLATION", "COLUMN", "CONCURRENTLY", "CONSTRAINT", "CREATE",
            "CROSS", "CURRENT_CATALOG", "CURRENT_DATE", "CURRENT_ROLE", "CURRENT_SCHEMA", "CURRENT_TIME",
            "CURRENT_TIMESTAMP", "CURRENT_USER", "DEFAULT", "DEFERRABLE", "DESC", "DISTINCT", "DO", "ELSE", "END",
            "EXCEPT", "FALSE", "FETCH", "FOR", "FOREIGN", "FREEZE", "FROM", "FULL", "GRANT", "GROUP", "HAVING", "ILIKE",
            "IN", "INITIALLY", "INNER", "INTERSECT", "INTO", "IS", "ISNULL", "JOIN", "LATERAL", "LEADING", "LEFT", "LIKE",
            "LIMIT", "LOCALTIME", "LOCALTIMESTAMP", "NATURAL", "NOT", "NOTNULL", "NULL", "OFFSET", "ON", "ONLY", "OR",
            "ORDER", "OUTER", "OVERLAPS", "PLACING", "PRIMARY", "REFERENCES", "RETURNING", "RIGHT", "SELECT",
            "SESSION_USER", "SIMILAR", "SOME", "SYMMETRIC", "TABLE", "TABLESAMPLE", "THEN", "TO", "TRAILING", "TRUE",
            "UNION", "UNIQUE", "USER", "USING", "VARIADIC", "VERBOSE", "WHEN", "WHERE", "WINDOW", "WITH",
        )

        /**
         * INSTANCE is a static field for Java callers. The dialect holds no state, so one object
         * suffices.
         */
        @JvmField
        val INSTANCE: DbDialect = PostgresDbDialect()

        /** Case does not matter: "user" and "USER" are both reserved. */
        fun isReservedKeyword(word: String?): Boolean = word != null && word.uppercase() in RESERVED_KEYWORDS
    }

    /**
     * This uses the same expression as the companion function, so the two entry points always
     * agree. A null word gives false, and any other word is upper-cased and looked up.
     */
    override fun isReservedKeyword(word: String?): Boolean = word != null && word.uppercase() in RESERVED_KEYWORDS
}
