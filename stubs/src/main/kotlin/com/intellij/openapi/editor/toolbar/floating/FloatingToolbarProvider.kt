// Stand-in for the IntelliJ Platform's floating editor toolbars: providers, their components and helpers.
package com.intellij.openapi.editor.toolbar.floating

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.EditorKind
import com.intellij.openapi.extensions.ExtensionPointName

interface FloatingToolbarProvider {
    val autoHideable: Boolean

    val actionGroup: ActionGroup

    fun isApplicable(dataContext: DataContext): Boolean = true

    fun register(dataContext: DataContext, component: FloatingToolbarComponent, parentDisposable: Disposable) {}

    companion object {
        @JvmField
        val EP_NAME: ExtensionPointName<FloatingToolbarProvider> = ExtensionPointName.create("com.intellij.editorFloatingToolbarProvider")
    }
}

/** A provider whose actions are the registered group of the given id. */
abstract class AbstractFloatingToolbarProvider(private val actionGroupId: String) : FloatingToolbarProvider {
    override val actionGroup: ActionGroup by lazy {
        ActionManager.getInstance().getAction(actionGroupId) as? ActionGroup
            ?: error("No action group with id $actionGroupId")
    }
}

/** The shown toolbar of a provider in one editor. */
interface FloatingToolbarComponent {
    fun scheduleShow()

    fun scheduleHide()
}

/** Whether the context is a project's main (file) editor. */
fun isInsideMainEditor(dataContext: DataContext): Boolean {
    val editor = dataContext.getData(CommonDataKeys.EDITOR) ?: return false
    return editor.editorKind == EditorKind.MAIN_EDITOR
}
