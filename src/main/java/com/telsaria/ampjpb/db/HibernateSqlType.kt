/*
 * Lists Hibernate's SQL type codes as an enum and offers three lookups: by numeric code, by the
 * simple name of a JdbcType class, and by which names the project's Hibernate declares. Each
 * lookup scans the entries in declaration order and returns the first match. So codes, and names
 * with underscores removed, must stay unique for the results to be predictable.
 */
package com.telsaria.ampjpb.db

import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.search.GlobalSearchScope

/**
 * Hibernate's JDBC type codes (the constants of org.hibernate.type.SqlTypes), as used in
 * {@code @JdbcTypeCode}.
 */
enum class HibernateSqlType(val sqlCode: Int) {
    /**
     * Each constant's sqlCode is compared as an int. For example, findBySqlCode(-7) returns BIT
     * and findBySqlCode(12) returns VARCHAR.
     */
    BIT(-7),
    TINYINT(-6),
    SMALLINT(5),
    INTEGER(4),
    BIGINT(-5),
    FLOAT(6),
    REAL(7),
    DOUBLE(8),
    NUMERIC(2),
    DECIMAL(3),
    CHAR(1),
    VARCHAR(12),
    LONGVARCHAR(-1),
    LONG32VARCHAR(4001),
    DATE(91),
    TIME(92),
    TIMESTAMP(93),
    BINARY(-2),
    VARBINARY(-3),
    LONGVARBINARY(-4),
    LONG32VARBINARY(4003),
    NULL(0),
    OTHER(1111),
    JAVA_OBJECT(2000),
    DISTINCT(2001),
    STRUCT(2002),
    ARRAY(2003),
    TABLE(4000),
    BLOB(2004),
    CLOB(2005),
    REF(2006),
    DATALINK(70),
    BOOLEAN(16),
    ROWID(-8),
    NCHAR(-15),
    NVARCHAR(-9),
    LONGNVARCHAR(-16),
    LONG32NVARCHAR(4002),
    NCLOB(2011),
    SQLXML(2009),
    REF_CURSOR(2012),
    TIME_WITH_TIMEZONE(2013),
    TIMESTAMP_WITH_TIMEZONE(2014),
    UUID(3000),
    JSON(3001),
    INET(3002),
    TIMESTAMP_UTC(3003),
    MATERIALIZED_BLOB(3004),
    MATERIALIZED_CLOB(3005),
    MATERIALIZED_NCLOB(3006),
    TIME_UTC(3007),
    INSTANT(3008),
    LOCAL_DATE_TIME(3009),
    LOCAL_DATE(3010),
    LOCAL_TIME(3011),
    OFFSET_DATE_TIME(3012),
    OFFSET_TIME(3013),
    ZONED_DATE_TIME(3014),
    DURATION(3015),
    INTERVAL_SECOND(3100),
    GEOMETRY(3200),
    POINT(3201),
    GEOGRAPHY(3250),
    /**
     * Codes are not in numeric order, so lookups scan every entry rather than indexing by code.
     */
    VECTOR(10000);

    /**
     * A null code never matches, so findBySqlCode(null) gives null.
     */
    fun equalsByCode(code: Int?): Boolean = code != null && code == sqlCode

    companion object {
        private const val SQL_TYPES_FQN = "org.hibernate.type.SqlTypes"

        @JvmStatic
        fun findBySqlCode(code: Int?): HibernateSqlType? = entries.firstOrNull { it.equalsByCode(code) }

        /**
         * The type a JdbcType class stands for, by its simple name: "…VarcharJdbcType" gives VARCHAR,
         * "…TimestampWithTimeZoneJdbcType" gives TIMESTAMP_WITH_TIMEZONE.
         */
        @JvmStatic
        fun findByJdbcTypeFqn(fqn: String?): HibernateSqlType? {
            // Strips the package and the suffix, then upper-cases. For example,
            // "a.b.TimestampWithTimeZoneJdbcType" becomes "TIMESTAMPWITHTIMEZONE". A name without
            // the suffix is still compared, so "Varchar" also gives VARCHAR.
            val key = fqn?.substringAfterLast('.')?.removeSuffix("JdbcType")?.uppercase() ?: return null
            // Underscores are dropped from the enum names before comparing, because class names
            // have none. So LOCAL_DATE_TIME is matched by "LocalDateTimeJdbcType".
            return entries.firstOrNull { it.name.replace("_", "") == key }
        }

        /**
         * The types the project's Hibernate declares (all of them when its SqlTypes class is not found),
         * sorted by name.
         */
        @JvmStatic
        fun supportedSortedValues(project: Project): List<HibernateSqlType> {
            // Looked up in all scope, so the class is found in libraries.
            val sqlTypes = JavaPsiFacade.getInstance(project).findClass(SQL_TYPES_FQN, GlobalSearchScope.allScope(project))
            return entries
                .filter { sqlTypes == null || sqlTypes.findFieldByName(it.name, false) != null }
                .sortedBy { it.name }
        }
    }
}
