/*
 * Helpers for typing parsed default values and pretty-printing SQL. parseValue converts
 * DatabaseFunction results from string input into numbers for numeric column types. reformatSql
 * maps the database type to an IntelliJ language ID and uses the IDE formatter, or falls back to
 * line-by-line formatters.
 */
package liquibase.ext.intellij.snapshot

import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.model.dbtype.MssqlType
import com.telsaria.ampjpb.model.dbtype.MysqlType
import com.telsaria.ampjpb.model.dbtype.OracleType
import com.intellij.codeInsight.actions.ReformatCodeProcessor
import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFileFactory

import java.sql.Types

import liquibase.database.Database
import liquibase.datatype.DataTypeFactory
import liquibase.datatype.core.BigIntType
import liquibase.datatype.core.DecimalType
import liquibase.datatype.core.DoubleType
import liquibase.datatype.core.FloatType
import liquibase.datatype.core.IntType
import liquibase.datatype.core.NumberType
import liquibase.datatype.core.SmallIntType
import liquibase.datatype.core.TinyIntType
import liquibase.ext.intellij.snapshot.formatter.BasicFormatterImpl
import liquibase.ext.intellij.snapshot.formatter.DDLFormatterImpl
import liquibase.statement.DatabaseFunction
import liquibase.structure.core.DataType
import liquibase.util.SqlUtil

class HSqlUtil {
    companion object {
        @JvmStatic
        fun parseValue(database: Database, value: Any?, type: DataType): Any? {
            // A null parse result returns null before any conversion is tried.
            val parsedValue = SqlUtil.parseValue(database, value, type) ?: return null
            // Non-string inputs keep whatever SqlUtil produced.
            if (value !is String)
                return parsedValue
            val trimmedValue = value.trim()

            // Conversion is tried only when SqlUtil returned a DatabaseFunction; other parsed
            // results pass through unchanged.
            if (parsedValue is DatabaseFunction) {
                // A missing JDBC type ID becomes Int.MIN_VALUE, which equals none of the Types
                // constants, so only the Liquibase type can pick a branch.
                val typeId = type.dataTypeId ?: Int.MIN_VALUE
                val liquibaseDataType = DataTypeFactory.getInstance().from(type, database)
                // Branches are tested top to bottom. For example, " 42 " with an IntType column
                // yields Int 42, while "now()" gets null.
                val convertedValue = when {
                    liquibaseDataType is DoubleType || typeId == Types.DOUBLE -> trimmedValue.toDoubleOrNull()
                    liquibaseDataType is DecimalType || typeId == Types.DECIMAL ||
                            liquibaseDataType is NumberType || typeId == Types.NUMERIC -> trimmedValue.toBigDecimalOrNull()
                    liquibaseDataType is BigIntType || typeId == Types.BIGINT -> trimmedValue.toBigIntegerOrNull()
                    liquibaseDataType is FloatType || typeId == Types.FLOAT -> trimmedValue.toFloatOrNull()
                    liquibaseDataType is IntType || typeId == Types.INTEGER ||
                            liquibaseDataType is SmallIntType || typeId == Types.SMALLINT ||
                            liquibaseDataType is TinyIntType || typeId == Types.TINYINT -> trimmedValue.toIntOrNull()
                    else -> null
                }
                // Text that is not a valid number for the chosen type keeps the DatabaseFunction.
                if (convertedValue != null)
                    return convertedValue
            }

            return parsedValue
        }

        @JvmStatic
        fun reformatSql(dbProperties: DbProperties, sql: String, project: Project): String {
            if (sql.isBlank()) return sql
            val trimmedSql = sql.trim()
            val type = dbProperties.getType()

            val languageId = getSqlLanguageDialect(type)
            val string = Language.findLanguageByID(languageId)?.let { language ->
                val sqlFile = PsiFileFactory.getInstance(project).createFileFromText(language, trimmedSql)
                ReformatCodeProcessor(sqlFile, false).runWithoutProgress()
                // This returns from reformatSql itself, so IDE-formatted text skips the final
                // trim.
                return sqlFile.text
            } ?: run {
                // This fallback runs when the language ID is unregistered. Only the first line was
                // trimmed, so an indented later line never matches a prefix.
                trimmedSql.lines().joinToString("\n") {
                    when {
                        arrayOf("select").any { t -> it.startsWith(t, ignoreCase = true) } ->
                            BasicFormatterImpl.format(it)
                        // Prefix checks ignore case, so "ALTER TABLE" also goes to the DDL
                        // formatter.
                        arrayOf("create table", "alter table", "comment on").any { t -> it.startsWith(t, ignoreCase = true) } ->
                            DDLFormatterImpl.format(it)
                        else -> it
                    }
                }
            }
            return string.trim()
        }

        @JvmStatic
        fun getSqlLanguageDialect(dbType: DbType) = when {
            dbType == DbType.POSTGRES -> "PostgreSQL"
            dbType is MssqlType -> "TSQL"
            dbType is OracleType -> "Oracle"
            dbType == DbType.HSQL || dbType == DbType.HSQL_FILE || dbType == DbType.HSQL_INMEMORY -> "HSQLDB"
            dbType is MysqlType -> "MySQL"
            dbType == DbType.MARIA -> "MariaDB"
            dbType == DbType.H2 -> "H2"
            dbType == DbType.DB2 -> "DB2"
            else -> "SQL"
        }
    }
}
