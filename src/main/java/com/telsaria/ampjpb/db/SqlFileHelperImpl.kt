/*
 * Maps a PSI file's SQL dialect to the plugin's DbType. It returns null for files that are not SQL
 * files and for dialects outside the listed set.
 */
package com.telsaria.ampjpb.db

import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway.SqlFileHelper
import com.intellij.psi.PsiFile
import com.intellij.sql.dialects.db2.Db2DialectBase
import com.intellij.sql.dialects.h2.H2Dialect
import com.intellij.sql.dialects.hsql.HsqlDialect
import com.intellij.sql.dialects.maria.MariaDialect
import com.intellij.sql.dialects.mssql.MsDialect
import com.intellij.sql.dialects.mysql.MysqlDialectBase
import com.intellij.sql.dialects.oracle.OraDialect
import com.intellij.sql.dialects.postgres.PgDialect
import com.intellij.sql.psi.SqlFile

class SqlFileHelperImpl : SqlFileHelper {

    override fun getDbType(sqlFile: PsiFile): DbType? {
        // Only SqlFile instances expose a dialect, so any other file yields null.
        if (sqlFile !is SqlFile) {
            return null
        }
        // The first matching branch wins, so a dialect that matches both MariaDialect and
        // MysqlDialectBase maps to MARIA, not MYSQL.
        return when (sqlFile.sqlLanguage) {
            is MariaDialect -> DbType.MARIA
            is H2Dialect -> DbType.H2
            is MysqlDialectBase -> DbType.MYSQL
            is PgDialect -> DbType.POSTGRES
            is MsDialect -> DbType.MSSQL
            is OraDialect -> DbType.ORACLE
            is Db2DialectBase -> DbType.DB2
            is HsqlDialect -> DbType.HSQL
            else -> null
        }
    }
}
