/*
 * Sends a dialog-shown statistics event for dialogs that isFromAmplicodeSpringPlugin accepts,
 * recording the dialog's class name and current exit code, and ignores every other dialog.
 */
package com.telsaria.amplicode.analytics.impl.registrars

import com.telsaria.ampintellij.ui.dialog.HDialogWrapperListener
import com.telsaria.amplicode.analytics.AmplicodeStatisticsEvents
import com.telsaria.amplicode.analytics.Event
import com.telsaria.amplicode.analytics.impl.isFromAmplicodeSpringPlugin
import com.telsaria.amplicode.analytics.register
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper

class DialogRegistrar : HDialogWrapperListener {

    override fun onWasShown(dialog: DialogWrapper, project: Project?) {
        if (!dialog.isFromAmplicodeSpringPlugin()) {
            return
        }

        Event.register(
            event = AmplicodeStatisticsEvents.DIALOG__SHOW,
            project = project,
            "dialog.class" to dialog::class.qualifiedName,
            "dialog.exit.code" to dialog.exitCode,
        )
    }

}
