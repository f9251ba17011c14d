/*
 * Shows a notice that no DBeaver connection is available, with its title, text and two button
 * labels taken from SQLBundle. The OK button first opens the DBeaver instructions through
 * DBeaverInstructionHelper and then closes the dialog as accepted. Cancel only closes it.
 */
package com.telsaria.ampsbb.sql.structure.actions

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampsbb.sql.msg.SQLBundle
import com.telsaria.ampsbb.sql.structure.DBeaverInstructionHelper
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.PopupBorder
import com.intellij.ui.dsl.builder.panel

import java.awt.event.ActionEvent

import javax.swing.AbstractAction
import javax.swing.Action

class NoDBeaverConnectionNotificationDialog(
    project: Project
) : HDialogWrapper(
    project
) {

    init {
        // Runs the wrapper's own setup before the title is assigned.
        init()
        title = SQLBundle.message("dbeaver.datasources.dialog.title")
    }

    init {
        // Gives the dialog's root pane a popup-style border.
        rootPane.border = PopupBorder.Factory.create(true, true)
    }

    override fun createCenterPanel(): DialogPanel {
        return panel {
            row {
                text(SQLBundle.message("dialog.dbeaverImportDatasourceDisconnected.text"))
            }
        }

    }

    override fun createActions(): Array<Action> {
        val ok = object : AbstractAction(SQLBundle.message("dialog.dbeaverImportDatasourceDisconnected.action.ok")) {
            override fun actionPerformed(e: ActionEvent) {
                // The instructions are requested before doOKAction closes the dialog, so they open
                // even though the dialog goes away.
                DBeaverInstructionHelper(project).showDBeaverInstruction()
                doOKAction()
            }
        }
        val cancel = object : AbstractAction(SQLBundle.message("dialog.dbeaverImportDatasourceDisconnected.action.cancel")) {
            override fun actionPerformed(e: ActionEvent) {
                doCancelAction()
            }
        }

        return arrayOf(ok, cancel)
    }
}
