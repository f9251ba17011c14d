/*
 * Context-menu action for a storage node in the structure view: it is shown only on that node
 * type, opens the provider's dialog for the node's module and property source, and writes changes
 * only when the dialog is confirmed.
 */
package com.telsaria.ampsbb.cloud.server

import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.ide.util.treeView.NodeDescriptor
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

internal class ConfigureCloudStorageAction : AnAction() {

	override fun update(e: AnActionEvent) {
		super.update(e)
		// as? yields null for any other selection, which leaves the action disabled and hidden.
		val node = StructureKeys.STRUCTURE_NODE.getData(e.dataContext) as? NodeDescriptor<*>
		e.presentation.isEnabledAndVisible = node is AbstractTreeNode<*> && isSupportedNode(node)
	}

	protected fun isSupportedNode(node: AbstractTreeNode<*>) =
		node is CloudConfigServerSpringStarter.CloudConfigStorageNode

	override fun actionPerformed(e: AnActionEvent) {
		val node =
			StructureKeys
				.STRUCTURE_NODE
				.getData(e.dataContext) as CloudConfigServerSpringStarter.CloudConfigStorageNode
		val provider = node.provider
		val module = node.module
		val context = CloudConfigContext(module, node.propertySource)
		// Falls back to the provider's default model when nothing can be read from the property
		// source.
		val model = provider.readModel(context) ?: provider.createDefaultModel(context)
		val dialog = CloudConfigProviderDialog(context, provider, model)
		// configurer may return null, in which case confirming writes nothing.
		if (dialog.showAndGet()) provider.configurer(context, dialog.model)?.configure(true)
	}

	/**
	 * update runs on a background thread.
	 */
	override fun getActionUpdateThread() = ActionUpdateThread.BGT

}
