/*
 * Provides a create-element action for a MongoDB configuration. It lets the user pick a module and
 * opens a MongoConfigurationDialog for it, and it returns no PSI elements itself. Its update step
 * enables it in global action places. Otherwise it hides it when the project has no
 * MongoConfiguration extension, and shows it only in the configuration popup or on a MongoDB
 * section's context menu.
 */
package com.telsaria.ampsbb.structure.configuration.mongo

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampsbb.action.SbbElementCreationAction
import com.telsaria.ampsbb.action.enableIfGlobalActionPlace
import com.telsaria.ampsbb.action.isFromConfigurationPopup
import com.telsaria.ampsbb.action.isNodeContextMenu
import com.telsaria.ampsbb.mongo.MongoConfigurationDialog
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.util.CompositeProjectUtils
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement

class CreateMongoConfigurationAction : SbbElementCreationAction(
        SpringBundle.message("spring.mongodb.configuration"),
        JpaIcons.MongoDb.MongoDb
) {

    override fun createElements(project: Project, event: AnActionEvent, directory: PsiDirectory): Array<PsiElement> {
        CompositeProjectUtils.selectModule(event) { module ->
            MongoConfigurationDialog(project, module).showAndConfigure()
        }
        // The array is always empty, since any configuring happens through the dialog rather than
        // by creating elements here.
        return arrayOf()
    }

    override fun customUpdate(e: AnActionEvent, project: Project) {
        super.customUpdate(e, project)

        // When enableIfGlobalActionPlace returns true, the presentation it set stands and the
        // later checks are skipped.
        if (e.enableIfGlobalActionPlace()) return

        // Without a registered MongoConfiguration, the action is hidden whatever the menu or
        // popup.
        if (MongoConfiguration.getInstance(project) == null) {
            e.presentation.isEnabledAndVisible = false
            return
        }

        e.presentation.isEnabledAndVisible = isFromConfigurationPopup(e)
                || isNodeContextMenu(e, MongoConfigurationSection::class)
    }

}
