/*
 * Project-level lookup of the database type that a SQL file targets.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway

import com.telsaria.ampjpb.model.dbtype.DbType
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

interface SqlFileHelper {
    fun getDbType(sqlFile: PsiFile): DbType?

    companion object {
        // The result is nullable because getService yields null when no implementation is
        // registered.
        fun getInstance(project: Project): SqlFileHelper? = project.getService(SqlFileHelper::class.java)
    }
}
