/*
 * Opens the server settings dialog for a module picked from the event, and is offered only on web
 * configuration section nodes of the structure tree.
 */
package com.telsaria.ampsbb.structure.configuration.server

import com.telsaria.ampsbb.settings.server.ServerSettingsUtil
import com.telsaria.ampsbb.structure.configuration.BaseConfigureAction
import com.telsaria.ampsbb.util.CompositeProjectUtils
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.AnActionEvent

class ConfigureServerAction : BaseConfigureAction() {

    override fun isSupportedNode(node: AbstractTreeNode<*>): Boolean {
        return node is WebConfigurationSection
    }

    override fun doActionPerformed(e: AnActionEvent) {
        // The lambda runs with whichever module selectModule picks from the event.
        CompositeProjectUtils.selectModule(e) { module ->
            ServerSettingsUtil.showServerSettingsDialog(module)
        }
    }
}
