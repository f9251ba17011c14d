/*
 * Tells whether a word is one of Oracle's reserved words by upper-casing it and looking it up in a
 * fixed set. A shared instance is exposed as a static field for Java callers.
 */
package com.telsaria.ampjpb.backend.ed.ddl

/** Oracle's reserved words (those an unquoted identifier may not be). */
class OracleDbDialect : DbDialect {
    companion object {
        /**
         * Entries must stay upper case, because the lookup compares the upper-cased word. Digits
         * pass through that conversion unchanged, so "varchar2" still matches "VARCHAR2".
         */
        private val RESERVED_KEYWORDS = setOf(
            "ACCESS", "ADD", "ALL", "ALTER", "AND", "ANY", "AS", "ASC", "AUDIT", "BETWEEN", "BY", "CHAR", "CHECK",
            "CLUSTER", "COLUMN", "COMMENT", "COMPRESS", "CONNECT", "CREATE", "CURRENT", "DATE", "DECIMAL", "DEFAULT",
            "DELETE", "DESC", "DISTINCT", "DROP", "ELSE", "EXCLUSIVE", "EXISTS", "FILE", "FLOAT", "FOR", "FROM",
            "GRANT", "GROUP", "HAVING", "IDENTIFIED", "IMMEDIATE", "IN", "INCREMENT", "INDEX", "INITIAL", "INSERT",
            "INTEGER", "INTERSECT", "INTO", "IS", "LEVEL", "LIKE", "LOCK", "LONG", "MAXEXTENTS", "MINUS", "MLSLABEL",
            "MODE", "MODIFY", "NOAUDIT", "NOCOMPRESS", "NOT", "NOWAIT", "NULL", "NUMBER", "OF", "OFFLINE", "ON",
            "ONLINE", "OPTION", "OR", "ORDER", "PCTFREE", "PRIOR", "PUBLIC", "RAW", "RENAME", "RESOURCE", "REVOKE",
            "ROW", "ROWID", "ROWNUM", "ROWS", "SELECT", "SESSION", "SET", "SHARE", "SIZE", "SMALLINT", "START",
            "SUCCESSFUL", "SYNONYM", "SYSDATE", "TABLE", "THEN", "TO", "TRIGGER", "UID", "UNION", "UNIQUE", "UPDATE",
            "USER", "VALIDATE", "VALUES", "VARCHAR", "VARCHAR2", "VIEW", "WHENEVER", "WHERE", "WITH",
        )

        /**
         * The class keeps no state, so one shared dialect serves all callers and none need to
         * create their own.
         */
        @JvmField
        val INSTANCE: DbDialect = OracleDbDialect()
    }

    /** Case does not matter: "user" and "USER" are both reserved. */
    override fun isReservedKeyword(word: String?): Boolean = word != null && word.uppercase() in RESERVED_KEYWORDS
}
