/*
 * An action node showing the dbeaver.no.db.structure message, used when the structure model has no
 * databases.
 */
package com.telsaria.ampsbb.sql.structure

import com.telsaria.ampintellij.ui.structure.ActionNode
import com.telsaria.ampsbb.sql.msg.SQLBundle
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.project.Project

class NoDataSection(project: Project, viewSettings: ViewSettings) : ActionNode(project, SQLBundle.message("dbeaver.no.db.structure"), viewSettings) {

    /**
     * Activating it does nothing; the node only carries the message.
     */
    override fun doAction() {}

}
