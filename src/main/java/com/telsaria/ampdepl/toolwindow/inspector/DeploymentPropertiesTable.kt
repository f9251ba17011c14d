/*
 * Shows deployment inspector items in a property table, re-reading them whenever a refresh is
 * published on DeploymentInspectorRefresher.TOPIC. Rows come from a DeploymentInspectorModel, read
 * under a read action, and the deployment renderer and editor providers draw and edit the cells.
 */
package com.telsaria.ampdepl.toolwindow.inspector

import com.telsaria.ampdepl.toolwindow.inspector.items.editor.DeploymentPropertyEditorProvider
import com.telsaria.ampdepl.toolwindow.inspector.items.renderer.DeploymentPropertyRendererProvider
import com.telsaria.ampintellij.ParentDisposable
import com.telsaria.ampintellij.msg.MiscResourceBundle
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.PTablePropertiesPanel
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.project.Project
import com.intellij.util.messages.MessageBusConnection
import javax.swing.JComponent

class DeploymentPropertiesTable(project: Project) : PTablePropertiesPanel(project) {

    private var rendererProvider = DeploymentPropertyRendererProvider()
    private var editorProvider = DeploymentPropertyEditorProvider(project)

    init {
        propertiesTable.rowHeight = 21

        val inspectorRefresher = object : DeploymentInspectorRefresher {
            override fun refresh() {
                this@DeploymentPropertiesTable.refresh()
            }
        }

        // The connection is tied to the project's ParentDisposable, so the subscription is dropped
        // when that disposable is disposed.
        val connection: MessageBusConnection = project.messageBus.connect(ParentDisposable.getInstance(project))
        connection.subscribe(DeploymentInspectorRefresher.TOPIC, inspectorRefresher)
    }

    override fun getSortedItems(): List<PTableItem<*>> {
        // Any other kind of model, or none, yields an empty table rather than an error; rows keep
        // the model's own order.
        val deploymentModel = model as? DeploymentInspectorModel ?: return ArrayList()

        val items = ReadAction.compute<List<PTableItem<*>>, Throwable> {
            deploymentModel.getItems()
        }

        return ArrayList(items)
    }

    override fun initRenderAndEditorTable(recreate: Boolean) {
        // Fresh providers discard the editors that the old editor provider had created lazily and
        // cached.
        if (recreate) {
            rendererProvider = DeploymentPropertyRendererProvider()
            editorProvider = DeploymentPropertyEditorProvider(project)
        }

        propertiesTable.rendererProvider = rendererProvider
        propertiesTable.editorProvider = editorProvider
    }

    override fun getPropertiesTableEmptyText(): String {
        return MiscResourceBundle.message("TabularPropertiesEditor.propertiesNotFound")
    }

    override fun getFocusComponent(): JComponent {
        // The search field receives focus when the panel is focused.
        return getSearchField() as JComponent
    }
}
