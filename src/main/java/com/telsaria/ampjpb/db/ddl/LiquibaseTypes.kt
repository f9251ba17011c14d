/*
 * Converts column types into Liquibase type-name strings through two lookup tables. One table is
 * keyed by HibernateSqlType and the other by BasicDatatype, which also includes entries from
 * HibernateTypes and from a VladmihalceaHibernateTypes instance obtained for the project. The
 * values are the string constants declared in the nested LiquibaseType companion. The static
 * isClobType check then tells whether a resulting string names a character large-object type. Both
 * tables are plain immutable maps, so looking up a key that is not listed returns null, and
 * callers must supply their own fallback.
 */
package com.telsaria.ampjpb.db.ddl

import com.telsaria.ampjpb.db.HibernateSqlType
import com.telsaria.ampjpb.db.ddl.LiquibaseTypes.LiquibaseType.Companion.BIG_INT
import com.telsaria.ampjpb.db.ddl.LiquibaseTypes.LiquibaseType.Companion.BINARY
import com.telsaria.ampjpb.db.ddl.LiquibaseTypes.LiquibaseType.Companion.BIT
import com.telsaria.ampjpb.db.ddl.LiquibaseTypes.LiquibaseType.Companion.BLOB
import com.telsaria.ampjpb.db.ddl.LiquibaseTypes.LiquibaseType.Companion.BOOLEAN
import com.telsaria.ampjpb.db.ddl.LiquibaseTypes.LiquibaseType.Companion.CHAR
import com.telsaria.ampjpb.db.ddl.LiquibaseTypes.LiquibaseType.Companion.CLOB
import com.telsaria.ampjpb.db.ddl.LiquibaseTypes.LiquibaseType.Companion.DATE
import com.telsaria.ampjpb.db.ddl.LiquibaseTypes.LiquibaseType.Companion.DATE_TIME
import com.telsaria.ampjpb.db.ddl.LiquibaseTypes.LiquibaseType.Companion.DECIMAL
import com.telsaria.ampjpb.db.ddl.LiquibaseTypes.LiquibaseType.Companion.DOUBLE
import com.telsaria.ampjpb.db.ddl.LiquibaseTypes.LiquibaseType.Companion.FLOAT
import com.telsaria.ampjpb.db.ddl.LiquibaseTypes.LiquibaseType.Companion.INT
import com.telsaria.ampjpb.db.ddl.LiquibaseTypes.LiquibaseType.Companion.LONGNVARCHAR
import com.telsaria.ampjpb.db.ddl.LiquibaseTypes.LiquibaseType.Companion.LONGVARBINARY
import com.telsaria.ampjpb.db.ddl.LiquibaseTypes.LiquibaseType.Companion.LONGVARCHAR
import com.telsaria.ampjpb.db.ddl.LiquibaseTypes.LiquibaseType.Companion.NCHAR
import com.telsaria.ampjpb.db.ddl.LiquibaseTypes.LiquibaseType.Companion.NCLOB
import com.telsaria.ampjpb.db.ddl.LiquibaseTypes.LiquibaseType.Companion.NVARCHAR
import com.telsaria.ampjpb.db.ddl.LiquibaseTypes.LiquibaseType.Companion.REAL
import com.telsaria.ampjpb.db.ddl.LiquibaseTypes.LiquibaseType.Companion.SMALL_INT
import com.telsaria.ampjpb.db.ddl.LiquibaseTypes.LiquibaseType.Companion.TIME
import com.telsaria.ampjpb.db.ddl.LiquibaseTypes.LiquibaseType.Companion.TINY_INT
import com.telsaria.ampjpb.db.ddl.LiquibaseTypes.LiquibaseType.Companion.UUID
import com.telsaria.ampjpb.db.ddl.LiquibaseTypes.LiquibaseType.Companion.VARBINARY
import com.telsaria.ampjpb.db.ddl.LiquibaseTypes.LiquibaseType.Companion.VARCHAR
import com.telsaria.ampjpb.model.Datatypes.BasicDatatype
import com.intellij.openapi.project.Project

/**
 * The project is used only to obtain the VladmihalceaHibernateTypes instance, and each
 * LiquibaseTypes object builds its own copies of both maps when it is constructed.
 */
class LiquibaseTypes(val project: Project) {
    // Liquibase types by JDBC type code
    val JDBC_TYPE_CODE_TYPES: Map<HibernateSqlType, String> = mapOf(
        HibernateSqlType.BIT to BIT,
        HibernateSqlType.TINYINT to TINY_INT,
        HibernateSqlType.SMALLINT to SMALL_INT,
        HibernateSqlType.INTEGER to INT,
        HibernateSqlType.BIGINT to BIG_INT,
        HibernateSqlType.FLOAT to FLOAT,
        HibernateSqlType.REAL to REAL,
        HibernateSqlType.DOUBLE to DOUBLE,
        HibernateSqlType.NUMERIC to DECIMAL,
        HibernateSqlType.DECIMAL to DECIMAL,
        HibernateSqlType.CHAR to CHAR,
        HibernateSqlType.VARCHAR to VARCHAR,
        HibernateSqlType.LONGVARCHAR to VARCHAR,
        HibernateSqlType.LONG32VARCHAR to LONGVARCHAR,
        HibernateSqlType.DATE to DATE,
        HibernateSqlType.TIME to TIME,
        HibernateSqlType.TIMESTAMP to DATE_TIME,
        HibernateSqlType.BINARY to BINARY,
        HibernateSqlType.VARBINARY to VARBINARY,
        HibernateSqlType.LONGVARBINARY to LONGVARBINARY,
        HibernateSqlType.LONG32VARBINARY to LONGVARBINARY,
        HibernateSqlType.JAVA_OBJECT to VARBINARY,
        HibernateSqlType.BLOB to BLOB,
        HibernateSqlType.CLOB to CLOB,
        HibernateSqlType.BOOLEAN to BOOLEAN,
        HibernateSqlType.NCHAR to NCHAR,
        HibernateSqlType.NVARCHAR to NVARCHAR,
        HibernateSqlType.LONGNVARCHAR to NVARCHAR,
        HibernateSqlType.LONG32NVARCHAR to LONGNVARCHAR,
        HibernateSqlType.NCLOB to NCLOB,
        HibernateSqlType.SQLXML to "xml",
        HibernateSqlType.TIMESTAMP_WITH_TIMEZONE to DATE_TIME,
        HibernateSqlType.TIME_WITH_TIMEZONE to TIME,
        HibernateSqlType.UUID to UUID,
        HibernateSqlType.JSON to CLOB,
        HibernateSqlType.INET to VARBINARY,
        HibernateSqlType.TIMESTAMP_UTC to DATE_TIME,
        HibernateSqlType.INTERVAL_SECOND to DECIMAL,
        HibernateSqlType.GEOMETRY to VARBINARY,
        HibernateSqlType.POINT to VARBINARY,
        HibernateSqlType.GEOGRAPHY to VARBINARY
    );

    /**
     * Kotlin runs property initializers in declaration order, so this property must stay above
     * DATABASE_INDEPENDENT_TYPES. That map reads its members, and moving this line below it would
     * leave the property null when the map is built.
     */
    private val vladmihalceaHibernateTypes = VladmihalceaHibernateTypes.getInstance(project)

    @JvmField
    val DATABASE_INDEPENDENT_TYPES: Map<BasicDatatype, String> = mapOf(
        BasicDatatype.Boolean to BOOLEAN,
        BasicDatatype.ByteArray to BLOB,
        BasicDatatype.Blob to BLOB,
        BasicDatatype.String to VARCHAR,
        BasicDatatype.Clob to CLOB,
        BasicDatatype.NClob to NCLOB,
        BasicDatatype.Character to CHAR,
        BasicDatatype.Date to DATE_TIME,
        BasicDatatype.SqlTimestamp to DATE_TIME,
        BasicDatatype.Instant to DATE_TIME,
        BasicDatatype.LocalDateTime to DATE_TIME,
        BasicDatatype.OffsetDateTime to DATE_TIME,
        BasicDatatype.ZonedDateTime to DATE_TIME,
        BasicDatatype.Calendar to DATE_TIME,
        BasicDatatype.SqlDate to DATE,
        BasicDatatype.LocalDate to DATE,
        BasicDatatype.SqlTime to TIME,
        BasicDatatype.LocalTime to TIME,
        BasicDatatype.OffsetTime to TIME,
        BasicDatatype.BigDecimal to DECIMAL,
        BasicDatatype.BigInteger to DECIMAL,
        BasicDatatype.Double to DOUBLE,
        BasicDatatype.Float to FLOAT,
        BasicDatatype.Integer to INT,
        BasicDatatype.Short to SMALL_INT,
        BasicDatatype.Long to BIG_INT,
        BasicDatatype.Duration to BIG_INT,
        BasicDatatype.LobString to CLOB,
        BasicDatatype.Url to VARCHAR,
        BasicDatatype.Uri to VARCHAR,
        BasicDatatype.Locale to VARCHAR,
        BasicDatatype.Currency to VARCHAR,
        BasicDatatype.Class to VARCHAR,
        BasicDatatype.CharacterArray to VARCHAR,
        BasicDatatype.TimeZone to VARCHAR,
        BasicDatatype.UUID to UUID,
        BasicDatatype.Byte to TINY_INT,
        BasicDatatype.ZoneOffset to VARCHAR,
        BasicDatatype.InetAddress to VARBINARY,
        HibernateTypes.textType to CLOB,
        HibernateTypes.nTextType to NCLOB,
        HibernateTypes.nationalizedType to NVARCHAR,
        vladmihalceaHibernateTypes.year to SMALL_INT,
        vladmihalceaHibernateTypes.ZoneId to VARCHAR,
        vladmihalceaHibernateTypes.month to SMALL_INT,
        vladmihalceaHibernateTypes.jsonNode to VARCHAR,
        vladmihalceaHibernateTypes.jsonNodeTools to VARCHAR,
        vladmihalceaHibernateTypes.yearMonth to DATE,
        vladmihalceaHibernateTypes.yearMonthIntegerType to INT,
        vladmihalceaHibernateTypes.yearMonthTimestampType to DATE_TIME,
        vladmihalceaHibernateTypes.yearMonthEpochType to SMALL_INT,
        vladmihalceaHibernateTypes.monthDay to DATE,
        vladmihalceaHibernateTypes.monthDayIntegerType to INT,
        vladmihalceaHibernateTypes.jsonBlobType to BLOB,
        vladmihalceaHibernateTypes.JsonStringType to VARCHAR,
    )

    /**
     * The interface has no members of its own and serves only to scope the companion constants.
     * The imports at the top of the file bring those constants in unqualified for the two maps.
     */
    interface LiquibaseType {
        companion object {
            const val BIG_INT = "BIGINT"
            const val BLOB = "BLOB"
            const val BOOLEAN = "BOOLEAN"
            const val CHAR = "CHAR"
            const val CLOB = "CLOB"
            const val CURRENCY = "CURRENCY"
            const val DATE = "DATE"
            const val DATE_TIME = "DATETIME"
            const val DECIMAL = "DECIMAL"
            const val DOUBLE = "DOUBLE"
            const val FLOAT = "FLOAT"
            const val REAL = "REAL"
            const val INT = "INT"
            const val MEDIUM_INT = "MEDIUMINT"
            const val NCHAR = "NCHAR"
            const val NCLOB = "NCLOB"
            const val NUMBER = "NUMBER"
            const val NVARCHAR = "NVARCHAR"
            const val SMALL_INT = "SMALLINT"
            const val TIME = "TIME"
            const val TIMESTAMP = "TIMESTAMP"
            const val TINY_INT = "TINYINT"
            const val VARCHAR = "VARCHAR"
            /**
             * These three names are lower-case while the rest are upper-case. Any comparison
             * against them that does not ignore case, unlike isClobType, will treat "LONGVARCHAR"
             * and "longvarchar" as different.
             */
            const val LONGNVARCHAR = "longnvarchar"
            const val LONGVARCHAR = "longvarchar"
            const val UUID = "UUID"
            const val XML = "XML"
            const val BINARY = "BINARY"
            const val VARBINARY = "VARBINARY"
            const val BIT = "BIT"
            const val LONGVARBINARY = "longvarbinary"
            const val OID = "OID"
        }
    }

    companion object {
        @JvmStatic
        fun isClobType(sqlType: String): Boolean {
            // The comparison covers the whole string and ignores case. For example, "clob" and
            // "Nclob" give true, while "VARCHAR" and "CLOB(10)" give false, because a length
            // suffix makes the strings unequal. Types that map to CLOB in the tables, such as
            // JSON, LobString and textType, therefore pass this check only when the mapped string
            // is used unchanged.
            return sqlType.equals(LiquibaseType.CLOB, ignoreCase = true)
                    || sqlType.equals(LiquibaseType.NCLOB, ignoreCase = true)
        }
    }
}
