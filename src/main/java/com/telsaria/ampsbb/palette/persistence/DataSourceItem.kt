/*
 * Base palette item in the Persistence group that opens a data source dialog for a property source
 * the user picks. Subclasses supply only the caption and the flag that tells the dialog whether it
 * edits the default data source.
 */
package com.telsaria.ampsbb.palette.persistence

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.util.PropertySourceSelector
import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampsbb.facet.datasource.DataSourceDialog
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

import javax.swing.Icon

abstract class DataSourceItem(private val isDefaultDs: Boolean): Item("Persistence") {

    override fun getIcon(): Icon {
        return SpringIcons.Data.datasourcesIcon
    }

    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        // A file outside any module has no module, so the action does nothing.
        val module = ModuleUtilCore.findModuleForFile(psiFile) ?: return
        PropertySourceSelector.selectPropertySource(psiFile, insertToCaretPosition) { propertySource: PropertySource ->
            val dialog = DataSourceDialog.buildDialog(module, propertySource, isDefaultDs)
            // buildDialog may return null, and then nothing is shown.
            dialog?.showAndConfigure()
        }
    }

}
