/*
 * Palette item that opens the server settings dialog for the module of the current file. A
 * property source is picked first through PropertySourceSelector. The caption comes from the
 * message bundle and the icon from the web configuration icon.
 */
package com.telsaria.ampsbb.palette.server

import com.telsaria.ampintellij.properties.util.PropertySourceSelector
import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.settings.server.ServerSettingsUtil
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

import javax.swing.Icon

class ServerSettingsItem : Item("Application Settings") {

    override fun getCaption(): String
        = SpringBundle.message("server.settings")

    override fun getIcon(): Icon
        = SpringIcons.Configurations.webIcon

    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        // Without a module there is nothing to configure, so the action returns early.
        val module = ModuleUtilCore.findModuleForFile(psiFile) ?: return
        // The dialog is opened inside the selector's callback, so it appears only when the
        // selector hands back a chosen property source.
        PropertySourceSelector.selectPropertySource(psiFile, insertToCaretPosition) { propertySource ->
            ServerSettingsUtil.showServerSettingsDialog(module, propertySource)
        }
    }

}
