/*
 * An action opens the data source dialog in default-data-source mode for a module chosen through
 * CompositeProjectUtils.selectModule. update offers it only when the context module already has a
 * data source with the default prefix or has no data sources at all. Even then it is shown only in
 * a global action place, in the context menu of a DataSourcesSection node, or in a popup over a
 * configuration property file.
 */
package com.telsaria.ampsbb.jpa.datasource

import com.telsaria.ampsbb.action.AbstractCreateAction
import com.telsaria.ampsbb.action.isGlobalActionPlace
import com.telsaria.ampsbb.action.isNodeContextMenu
import com.telsaria.ampsbb.facet.datasource.DataSourceDialog
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.structure.datasource.DataSourcesSection
import com.telsaria.ampsbb.util.CompositeProjectUtils
import com.telsaria.ampsbb.util.SpringIcons
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys

class OverrideDefaultDataSourceAction : AbstractCreateAction() {
    init {
        templatePresentation.icon = SpringIcons.Data.datasourcesIcon
        templatePresentation.text = SpringBundle.message("default.data.source")
    }

    override fun doActionPerformed(e: AnActionEvent) {
        CompositeProjectUtils.selectModule(e) {
            val dialog = DataSourceDialog.buildDialog(it, isDefaultDs = true)
            // buildDialog may return null, and then nothing is shown.
            dialog?.showAndConfigure()
        }
    }

    override fun update(e: AnActionEvent) {
        // The action starts hidden, so every early return below leaves it disabled and invisible.
        e.presentation.isEnabledAndVisible = false
        val module = e.getData(PlatformCoreDataKeys.MODULE) ?: return
        val project = module.project

        val dataSourceManager = SpringDataSourceManager.getInstance(project)
        val isShouldAddDefaultDataSource = dataSourceManager.isExistDsWithDefaultPrefix(module)
                || dataSourceManager.isEmptyDataSources(module)
        if (!isShouldAddDefaultDataSource) {
            return
        }

        val psiElement = e.getData(CommonDataKeys.PSI_FILE)
        val presentation = e.presentation
        // Because && binds tighter than ||, the popup place, a non-null PSI file and the
        // property-file check must all hold together for the third case.
        val visible = e.isGlobalActionPlace()
                || isNodeContextMenu(e, DataSourcesSection::class) ||
                ActionPlaces.isPopupPlace(e.place) && psiElement != null && SpringUtil.isConfigurationPropertyFile(psiElement)

        presentation.isEnabledAndVisible = visible
    }
}
