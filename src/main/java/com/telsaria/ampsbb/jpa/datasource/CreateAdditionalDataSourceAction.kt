/*
 * Action that opens the data source dialog in non-default mode to add an additional data source.
 * It also shows in popup menus on configuration property files.
 */
package com.telsaria.ampsbb.jpa.datasource

import com.telsaria.ampsbb.facet.datasource.DataSourceDialog
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.util.CompositeProjectUtils
import com.telsaria.ampsbb.util.SpringIcons
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys

class CreateAdditionalDataSourceAction : AbstractDataSourceAction() {
    /**
     * Icon and text are set once on the template presentation, which every event's presentation is
     * built from.
     */
    init {
        templatePresentation.setIcon(SpringIcons.Data.datasourcesIcon)
        templatePresentation.setText(SpringBundle.message("additional.data.source"))
    }

    override fun doActionPerformed(e: AnActionEvent) {
        // Differs from the parent only in passing isDefaultDs = false.
        CompositeProjectUtils.selectModule(e) { module ->
            DataSourceDialog.buildDialog(
                module,
                isDefaultDs = false
            )?.showAndConfigure()
        }
    }

    override fun update(e: AnActionEvent) {
        super.update(e)
        // When the parent's rules already enable the action, they take precedence and the file
        // check is skipped.
        if (e.presentation.isEnabledAndVisible) {
            return
        }
        val psiFile = e.getData(CommonDataKeys.PSI_FILE)
        // This fallback needs a popup place and a non-null PSI file that SpringUtil accepts as a
        // configuration property file.
        e.presentation.setEnabledAndVisible(
            ActionPlaces.isPopupPlace(e.place)
                    && psiFile != null && SpringUtil.isConfigurationPropertyFile(psiFile)
        )
    }
}
