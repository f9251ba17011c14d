/*
 * Template for the MSSQL_JTDS type that differs from the base only in the DBMS name it presents.
 */
package com.telsaria.ampsbb.jpa.datasource.editor

import com.telsaria.ampjpb.model.dbtype.DbType
import com.intellij.openapi.project.Project

class MsSqlJtdsTemplate(project: Project) : DbTemplateBase(DbType.MSSQL_JTDS, project) {

    override val dbmsPresentableName get() = "Microsoft SQL Server (jtds)"
}
