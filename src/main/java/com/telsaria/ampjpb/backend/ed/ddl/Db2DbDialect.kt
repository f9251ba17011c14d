/*
 * Answers whether a word is reserved in this dialect by upper-casing it and looking it up in a
 * fixed set. A null word is never reserved. Kotlin's uppercase() uses the invariant locale, so the
 * answer does not change with the machine's default locale. A single shared INSTANCE is exposed to
 * Java callers as a static field.
 */
package com.telsaria.ampjpb.backend.ed.ddl

/** Db2's reserved words (those an unquoted identifier may not be). */
class Db2DbDialect : DbDialect {
    /**
     * The word set lives in the companion object, so it is built once and shared by every
     * instance.
     */
    companion object {
        /**
         * Every entry is upper case, which is what lets isReservedKeyword upper-case its input and
         * match any spelling. Entries match only as whole words: CURRENT_DATE is reserved, but
         * CURRENT_DATE_X is not, and the hyphenated END-EXEC matches only that exact text. A name
         * such as Order or order matches ORDER and counts as reserved.
         */
        private val RESERVED_KEYWORDS = setOf(
            "ADD", "AFTER", "ALL", "ALLOCATE", "ALLOW", "ALTER", "AND", "ANY", "AS", "ASENSITIVE", "ASSOCIATE",
            "ASUTIME", "AT", "AUDIT", "AUX", "AUXILIARY", "BEFORE", "BEGIN", "BETWEEN", "BUFFERPOOL", "BY", "CALL",
            "CAPTURE", "CASCADED", "CASE", "CAST", "CCSID", "CHAR", "CHARACTER", "CHECK", "CLONE", "CLOSE", "CLUSTER",
            "COLLECTION", "COLLID", "COLUMN", "COMMENT", "COMMIT", "CONCAT", "CONDITION", "CONNECT", "CONNECTION",
            "CONSTRAINT", "CONTAINS", "CONTENT", "CONTINUE", "CREATE", "CROSS", "CURRENT", "CURRENT_DATE",
            "CURRENT_LC_CTYPE", "CURRENT_PATH", "CURRENT_SCHEMA", "CURRENT_TIME", "CURRENT_TIMESTAMP", "CURSOR", "DATA",
            "DATABASE", "DAY", "DAYS", "DBINFO", "DECLARE", "DEFAULT", "DELETE", "DESCRIPTOR", "DETERMINISTIC",
            "DISABLE", "DISALLOW", "DISTINCT", "DO", "DOCUMENT", "DOUBLE", "DROP", "DSSIZE", "DYNAMIC", "EDITPROC",
            "ELSE", "ELSEIF", "ENCODING", "ENCRYPTION", "END", "ENDING", "END-EXEC", "ERASE", "ESCAPE", "EXCEPT",
            "EXCEPTION", "EXECUTE", "EXISTS", "EXIT", "EXPLAIN", "EXTERNAL", "FENCED", "FETCH", "FIELDPROC", "FINAL",
            "FIRST", "FOR", "FREE", "FROM", "FULL", "FUNCTION", "GENERATED", "GET", "GLOBAL", "GO", "GOTO", "GRANT",
            "GROUP", "HANDLER", "HAVING", "HOLD", "HOUR", "HOURS", "IF", "IMMEDIATE", "IN", "INCLUSIVE", "INDEX",
            "INHERIT", "INNER", "INOUT", "INSENSITIVE", "INSERT", "INTERSECT", "INTO", "IS", "ISOBID", "ITERATE",
            "JAR", "JOIN", "KEEP", "KEY", "LABEL", "LANGUAGE", "LAST", "LC_CTYPE", "LEAVE", "LEFT", "LIKE", "LOCAL",
            "LOCALE", "LOCATOR", "LOCATORS", "LOCK", "LOCKMAX", "LOCKSIZE", "LONG", "LOOP", "MAINTAINED",
            "MATERIALIZED", "MICROSECOND", "MICROSECONDS", "MINUTE", "MINUTES", "MODIFIES", "MONTH", "MONTHS",
            "NEXT", "NEXTVAL", "NO", "NONE", "NOT", "NULL", "NULLS", "NUMPARTS", "OBID", "OF", "OLD", "ON",
            "OPEN", "OPTIMIZATION", "OPTIMIZE", "OR", "ORDER", "ORGANIZATION", "OUT", "OUTER", "PACKAGE", "PADDED",
            "PARAMETER", "PART", "PARTITION", "PARTITIONED", "PARTITIONING", "PATH", "PIECESIZE", "PERIOD", "PLAN",
            "PRECISION", "PREPARE", "PREVVAL", "PRIOR", "PRIQTY", "PRIVILEGES", "PROCEDURE", "PROGRAM", "PSID",
            "PUBLIC", "QUERY", "QUERYNO", "READS", "REFERENCES", "REFRESH", "RESIGNAL", "RELEASE", "RENAME", "REPEAT",
            "RESTRICT", "RESULT", "RESULT_SET_LOCATOR", "RETURN", "RETURNS", "REVOKE", "RIGHT", "ROLE", "ROLLBACK",
            "ROUND_CEILING", "ROUND_DOWN", "ROUND_FLOOR", "ROUND_HALF_DOWN", "ROUND_HALF_EVEN", "ROUND_HALF_UP",
            "ROUND_UP", "ROW", "ROWSET", "RUN", "SAVEPOINT", "SCHEMA", "SCRATCHPAD", "SECOND", "SECONDS", "SECQTY",
            "SECURITY", "SEQUENCE", "SELECT", "SENSITIVE", "SESSION_USER", "SET", "SIGNAL", "SIMPLE", "SOME",
            "SOURCE", "SPECIFIC", "STANDARD", "STATIC", "STATEMENT", "STAY", "STOGROUP", "STORES", "STYLE", "SUMMARY",
            "SYNONYM", "SYSDATE", "SYSTEM", "SYSTIMESTAMP", "TABLE", "TABLESPACE", "THEN", "TO", "TRIGGER",
            "TRUNCATE", "TYPE", "UNDO", "UNION", "UNIQUE", "UNTIL", "UPDATE", "USER", "USING", "VALIDPROC", "VALUE",
            "VALUES", "VARIABLE", "VARIANT", "VCAT", "VERSIONING", "VIEW", "VOLATILE", "VOLUMES", "WHEN", "WHENEVER",
            "WHERE", "WHILE", "WITH", "WLM", "XMLEXISTS", "XMLNAMESPACES", "XMLCAST", "YEAR", "YEARS",
        )

        @JvmField
        val INSTANCE: DbDialect = Db2DbDialect()
    }

    /** Case does not matter: "user" and "USER" are both reserved. */
    override fun isReservedKeyword(word: String?): Boolean = word != null && word.uppercase() in RESERVED_KEYWORDS
}
