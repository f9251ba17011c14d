/*
 * On every checkbox state change, shows the notification panel only when the dialog reports
 * validation as selected; if the reference holds no panel yet, nothing happens.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampjpb.ui.component.InfoWithIconPanel
import com.intellij.ui.CheckboxTreeListener
import com.intellij.ui.CheckedTreeNode
import kotlin.jvm.internal.Ref

class DtoCreateDialogNotificationListener(
    private val notificationComponent: Ref.ObjectRef<InfoWithIconPanel?>,
    private val dialog: DtoCreateDialog
) : CheckboxTreeListener {

    override fun nodeStateChanged(node: CheckedTreeNode) {
        notificationComponent.element?.isVisible = dialog.isValidationSelected()
    }
}
