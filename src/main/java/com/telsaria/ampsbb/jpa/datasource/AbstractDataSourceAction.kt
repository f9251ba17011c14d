/*
 * Base action that lets the user pick a module and then opens the data source dialog for it. It is
 * enabled only in global action places or in the context menu of a data sources section node.
 */
package com.telsaria.ampsbb.jpa.datasource

import com.telsaria.ampsbb.action.AbstractCreateAction
import com.telsaria.ampsbb.action.isGlobalActionPlace
import com.telsaria.ampsbb.action.isNodeContextMenu
import com.telsaria.ampsbb.facet.datasource.DataSourceDialog
import com.telsaria.ampsbb.structure.datasource.DataSourcesSection
import com.telsaria.ampsbb.util.CompositeProjectUtils
import com.intellij.openapi.actionSystem.AnActionEvent

abstract class AbstractDataSourceAction : AbstractCreateAction() {
    /**
     * If buildDialog returns null for the chosen module, nothing is shown.
     */
    override fun doActionPerformed(e: AnActionEvent) {
        CompositeProjectUtils.selectModule(e) { module ->
            DataSourceDialog.buildDialog(module)?.showAndConfigure()
        }
    }

    /**
     * Enabled and visibility are set together, so a hidden action is never left enabled.
     */
    override fun update(e: AnActionEvent) {
        e.presentation.setEnabledAndVisible(
            e.isGlobalActionPlace()
                    || isNodeContextMenu(e, DataSourcesSection::class)
        )
    }
}
