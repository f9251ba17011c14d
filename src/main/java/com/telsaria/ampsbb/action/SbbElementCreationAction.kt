/*
 * Base for element-creation actions that adjusts the parent's project check and visibility rules.
 * Events from global places or the Spring structure popup are always shown and enabled, and every
 * other place falls back to the parent's update logic.
 */
package com.telsaria.ampsbb.action

import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampjpb.action.JpbElementCreationAction
import com.telsaria.ampjpb.util.ActionUtils
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import javax.swing.Icon

abstract class SbbElementCreationAction : JpbElementCreationAction {
    constructor(text: String?, icon: Icon?) : super(text, icon)

    override fun isIncorrectProject(project: Project, e: AnActionEvent): Boolean {
        // A disposed project, or one rejected by the visibility filter; the project's libraries
        // are not checked.
        return project.isDisposed || ComponentVisibilityFilter.isNotAcceptable(project)
    }

    override fun customUpdate(e: AnActionEvent, project: Project) {
        // Both places bypass the parent's rules, so the action stays visible there even where the
        // parent would hide it.
        if (e.isGlobalActionPlace() || ActionUtils.isActionInPlace(e, SpringBuddyActionPlaces.SPRING_STRUCTURE_POPUP)) {
            e.presentation.setEnabledAndVisible(true)
        } else {
            super.customUpdate(e, project)
        }
    }
}
