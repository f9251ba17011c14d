/*
 * A gear-icon tree node with a localized label. Activating it opens the bundled DBeaver
 * integration instruction through a new DBeaverInstructionHelper.
 */
package com.telsaria.ampsbb.sql.structure

import com.telsaria.ampintellij.ui.structure.ActionNode
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampsbb.sql.msg.SQLBundle
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.project.Project

class ConfigureDbeaverIntegrationSection(
    project: Project, viewSettings: ViewSettings
) : ActionNode(project, SQLBundle.message("configure.dbeaver.integration.sentence"), viewSettings, JpaIcons.GEAR) {

    override fun doAction() {
        DBeaverInstructionHelper(project).showDBeaverInstruction()
    }
}
