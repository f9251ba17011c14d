/*
 * Builds the "views" folder node of a structure tree, with one ViewSection child per View name,
 * created once in the constructor and returned unchanged on every getChildrenImpl call.
 */
package com.telsaria.ampsbb.sql.structure

import com.telsaria.ampintellij.ui.structure.HStringSection
import com.telsaria.ampsbb.dbeaver.schema.model.View
import com.telsaria.ampsbb.sql.msg.SQLBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project

class ViewsSection(project: Project, views: List<View>) :
    HStringSection(
        project,
        SQLBundle.message("structure.views.name"),
        AllIcons.Nodes.Folder
    ) {

    private val childrenImpl: List<ViewSection> = views.map { ViewSection(project, it.name) }

    override fun getChildrenImpl() = childrenImpl
}
