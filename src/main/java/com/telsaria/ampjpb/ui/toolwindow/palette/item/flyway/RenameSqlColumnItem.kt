/*
 * Column-rename palette item that hands its action to the project's SqlItemHelper. Its dialog
 * hides the change-set fields and, when the selected type is a MysqlType or MariaType, adds a
 * column data type to its tag attributes.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway

import com.telsaria.ampintellij.ui.selectedItemTyped
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.model.dbtype.MariaType
import com.telsaria.ampjpb.model.dbtype.MysqlType
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.DbTypeField
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.rename.RenameColumnDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.rename.RenameColumnItem
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.util.ui.FormBuilder

class RenameSqlColumnItem : RenameColumnItem() {

    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        SqlItemHelper.getInstance(project).actionPerformed(this, psiFile, insertToCaretPosition)
    }

    override fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog): RenameColumnDialog {
        return RenameSqlColumnDialog(project, dbChangeLog)
    }

    class RenameSqlColumnDialog(project: Project, dbChangeLog: DatabaseChangeLog) :
            RenameColumnDialog(project, dbChangeLog), DbTypeFieldInitialize {

        /**
         * Null until setDbTypeField is called through DbTypeFieldInitialize; while it is null, no
         * data type is added.
         */
        private var myDbTypeField: DbTypeField? = null

        override fun addChangeSetFields(formBuilder: FormBuilder) {}

        override val tagAttributes: MutableMap<String, String>
            get() {
                // Works on a copy so that adding columnDataType never alters the parent's map. For
                // example, with a MysqlType selected and a non-null Liquibase type, the copy gains
                // columnDataType set to that type's text.
                val tagAttributes = super.tagAttributes.toMutableMap()
                val dbType = myDbTypeField?.selectedItemTyped

                return if (dbType is MysqlType || dbType is MariaType) {
                    val liquibaseDbType =
                            getLiquibaseDbType(project, dbType) ?: return tagAttributes
                    tagAttributes["columnDataType"] = liquibaseDbType.toString()
                    tagAttributes
                } else tagAttributes
            }

        override fun setDbTypeField(field: DbTypeField?) {
            myDbTypeField = field
        }
    }

}
