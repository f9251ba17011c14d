/*
 * Shows a floating toolbar action group in the main editor for files anywhere inside a Helm chart,
 * auto-hiding when idle.
 */
package com.telsaria.ampintellij.kubernetes.helm

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.toolbar.floating.AbstractFloatingToolbarProvider
import com.intellij.openapi.editor.toolbar.floating.isInsideMainEditor

class HelmFloatingToolbarProvider : AbstractFloatingToolbarProvider(ACTION_GROUP) {

    companion object {
        private const val ACTION_GROUP = "com.telsaria.ampintellij.kubernetes.editor.floating.toolbar.actions"
    }

    override val autoHideable = true

    override fun isApplicable(dataContext: DataContext): Boolean {
        // Without a virtual file in the context, the toolbar is never applicable.
        val file = dataContext.getData(CommonDataKeys.VIRTUAL_FILE) ?: return false
        // The main-editor check comes first, so the upward chart search runs only for main
        // editors.
        return isInsideMainEditor(dataContext) && file.isInsideHelmChart()
    }
}
