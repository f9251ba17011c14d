/*
 * Base dialog that shows a DbPropertiesEditor's panel as its center content and returns the
 * database properties edited there.
 */
package com.telsaria.ampsbb.jpa.datasource

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampsbb.jpa.datasource.editor.DbPropertiesEditor
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.panel

abstract class DbPropertiesDialogBase(project: Project, protected val dbPropertiesEditor: DbPropertiesEditor) :
    HDialogWrapper(project) {

    init {
        dbPropertiesEditor.addLayoutChangedListener {
            // The resize is posted with invokeLater so it runs after the editor's layout change
            // has been handled; the width stays as it is.
            invokeLater { setSize(size.width, -1) }
        }
    }

    override fun createCenterPanel(): DialogPanel = panel {
        dbPropertiesEditor.buildPanel(this)
    }

    fun getDbProperties(): DbProperties = dbPropertiesEditor.getDbProperties()
}
