/*
 * Picks an IntelliJ platform icon for a DbType by testing its concrete class, or isMssql, and
 * returns null for a null type or any type that no branch matches.
 */
package com.telsaria.ampjpb.model;

import com.telsaria.ampjpb.model.dbtype.Db2Type;
import com.telsaria.ampjpb.model.dbtype.DbType;
import com.telsaria.ampjpb.model.dbtype.H2Type;
import com.telsaria.ampjpb.model.dbtype.HsqlFileType;
import com.telsaria.ampjpb.model.dbtype.HsqlInMemoryType;
import com.telsaria.ampjpb.model.dbtype.HsqlType;
import com.telsaria.ampjpb.model.dbtype.MariaType;
import com.telsaria.ampjpb.model.dbtype.MysqlType;
import com.telsaria.ampjpb.model.dbtype.OracleType;
import com.telsaria.ampjpb.model.dbtype.PostgresType;
import com.telsaria.ampjpb.model.dbtype.UnknownType;
import com.intellij.icons.AllIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nullable;

public class DbTypeIcon {

    @Contract(value = "null -> null", pure = true)
    @Nullable
    public static Icon getDbTypeIcon(@Nullable DbType dbType) {
        // The branches are tested top to bottom and the first match wins. The three HSQL variants
        // share one icon, the MSSQL case is chosen by isMssql rather than by class, and
        // UnknownType gets the help icon instead of null.
        if(dbType == null) {
            return null;
        } else if(dbType instanceof HsqlType || dbType instanceof HsqlInMemoryType || dbType instanceof HsqlFileType) {
            return AllIcons.Providers.Hsqldb;
        } else if(dbType instanceof PostgresType) {
            return AllIcons.Providers.Postgresql;
        } else if(dbType.isMssql()) {
            return AllIcons.Providers.Microsoft;
        } else if (dbType instanceof OracleType) {
            return AllIcons.Providers.Oracle;
        } else if(dbType instanceof MysqlType) {
            return AllIcons.Providers.Mysql;
        } else if(dbType instanceof MariaType) {
            return AllIcons.Providers.Mariadb;
        } else if(dbType instanceof H2Type) {
            return AllIcons.Providers.H2;
        } else if(dbType instanceof Db2Type) {
            return AllIcons.Providers.DB2;
        } else if(dbType instanceof UnknownType) {
            return AllIcons.Actions.Help;
        }
        return null;
    }

}
