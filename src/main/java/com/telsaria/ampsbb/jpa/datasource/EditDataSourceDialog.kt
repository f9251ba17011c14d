/*
 * A dialog wraps a DbPropertiesEditor in the shared base dialog and sets its title and the key
 * under which its size is remembered. create builds the editor through DbPropertiesEditorFactory
 * for the supported types, passing false as its second argument, so callers get a ready dialog in
 * one call.
 */
package com.telsaria.ampsbb.jpa.datasource

import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampsbb.jpa.datasource.editor.DbPropertiesEditor
import com.telsaria.ampsbb.jpa.datasource.editor.DbPropertiesEditorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.util.NlsContexts
import com.intellij.ui.dsl.builder.panel

class EditDataSourceDialog(
    project: Project,
    dbPropertiesEditor: DbPropertiesEditor,
    title: String
) : DbPropertiesDialogBase(project, dbPropertiesEditor) {

    companion object {
        fun create(
            project: Project,
            dbProperties: DbProperties,
            @NlsContexts.DialogTitle title: String,
            supportedDbTypes: Iterable<DbType> = DbType.allTypes(true)
        ): EditDataSourceDialog {
            return EditDataSourceDialog(
                project, DbPropertiesEditorFactory(project, supportedDbTypes).create(dbProperties, false),
                title
            )
        }
    }

    init {
        this.title = title
        // init() runs after the title is set, and it leads to createCenterPanel, where the editor
        // adds its rows to the DSL panel.
        init()
    }

    /**
     * DialogWrapper stores and restores the dialog's size and position under this key.
     */
    override fun getDimensionServiceKey(): String? = EditDataSourceDialog::class.qualifiedName

    override fun createCenterPanel(): DialogPanel = panel {
        dbPropertiesEditor.buildPanel(this)
    }
}
