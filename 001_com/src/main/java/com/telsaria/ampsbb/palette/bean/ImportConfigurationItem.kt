package com.telsaria.ampsbb.palette.bean

import com.telsaria.ampintellij.ui.toolwindow.palette.item.ItemBase
import com.telsaria.ampintellij.ui.toolwindow.palette.item.PaletteItemContext
import com.telsaria.ampintellij.ui.toolwindow.palette.item.showWarningHint
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampsbb.model.spring.BeanWriter
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.psi.PsiClass
import com.intellij.util.concurrency.annotations.RequiresReadLock

/**
 * Must be constructed under a read lock because the caption reads PSI.
 */
class ImportConfigurationItem @RequiresReadLock constructor(
    val configurationClass: PsiClass,
    val targetClass: PsiClass,
    category: String
) : ItemBase(
    category, SpringIcons.Configurations.configurationsIcon
) {

    override fun getCaption() = configurationClass.name ?: ""

    /**
     * The check and the edit both run inside one write command, so they see the same PSI and can
     * be undone as a single step.
     */
    override fun actionPerformed(paletteItemContext: PaletteItemContext) {
        WriteCommandAction.runWriteCommandAction(paletteItemContext.project) {
            this.doActionPerformed(paletteItemContext)
        }
    }

    private fun doActionPerformed(paletteItemContext: PaletteItemContext) {
        // An existing import only shows a hint, so the same configuration is never added twice.
        if (targetClass.importedConfigurations().contains(configurationClass)) {
            paletteItemContext.showWarningHint("${configurationClass.name} already imported")
            return
        }

        (BeanWriter.getInstance(targetClass) as? BeanWriter)?.appendImportConfiguration(
            targetClass,
            listOf(configurationClass)
        )

        (TemplateHelper.getInstance(targetClass) as? TemplateHelper)?.shortenReferences(targetClass)
    }
}
