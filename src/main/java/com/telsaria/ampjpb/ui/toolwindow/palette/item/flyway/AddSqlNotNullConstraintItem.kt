/*
 * Adapts the not-null constraint palette item for SQL files. Its action is handed, along with the
 * item itself, to the project's SqlItemHelper. Its dialog adds no change-set fields, and it may
 * add a columnDataType attribute based on a database type field. That field is supplied from
 * outside through DbTypeFieldInitialize rather than built by the dialog, so the dialog behaves as
 * if no type is chosen until setDbTypeField is called.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway

import com.telsaria.ampintellij.ui.getSelectedItemTyped
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.model.dbtype.MariaType
import com.telsaria.ampjpb.model.dbtype.MssqlType
import com.telsaria.ampjpb.model.dbtype.MysqlType
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.DbTypeField
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.add.AddNotNullConstraintDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.add.AddNotNullConstraintItem
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.util.ui.FormBuilder

class AddSqlNotNullConstraintItem : AddNotNullConstraintItem() {

    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        SqlItemHelper.getInstance(project)
            .actionPerformed(this, psiFile, insertToCaretPosition)
    }

    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): LiquibaseChangeSetDialog {
        return AddSqlNotNullConstraintDialog(project, dbChangeLog)
    }

    class AddSqlNotNullConstraintDialog(project: Project, databaseChangeLog: DatabaseChangeLog)
        : AddNotNullConstraintDialog(project, databaseChangeLog), DbTypeFieldInitialize {

        /**
         * Stays null until setDbTypeField is called. While it is null, getTagAttributes leaves out
         * columnDataType.
         */
        private var myDbTypeField: DbTypeField? = null

        override fun addChangeSetFields(formBuilder: FormBuilder) {
        }

        override fun setDbTypeField(field: DbTypeField?) {
            this.myDbTypeField = field
        }

        override fun getTagAttributes(): Map<String, String> {
            // The copy to a mutable map lets the attribute be added without changing the map that
            // super returns.
            val tagAttributes = super.getTagAttributes().toMutableMap()

            // For example, a MySQL selection whose Liquibase type resolves gets columnDataType
            // added. Any other dialect, no selection or no field returns the base attributes
            // unchanged.
            val dbType = this.myDbTypeField?.getSelectedItemTyped()
            // These dialects need the column data type to change nullability
            if (dbType is MysqlType || dbType is MariaType || dbType is MssqlType) {
                // If no Liquibase type resolves, the base attributes are returned without
                // columnDataType instead of failing.
                val liquibaseDbType = this.getLiquibaseDbType(project, dbType) ?: return tagAttributes
                tagAttributes["columnDataType"] = liquibaseDbType.toString()
            }

            return tagAttributes
        }
    }
}
