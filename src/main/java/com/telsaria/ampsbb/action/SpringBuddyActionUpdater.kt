/*
 * Spring-specific rules for which events count as global or as coming from the navigator context
 * menu.
 */
package com.telsaria.ampsbb.action

import com.telsaria.ampjpb.action.BuddyActionUpdater
import com.telsaria.ampjpb.util.ActionUtils
import com.intellij.openapi.actionSystem.AnActionEvent

class SpringBuddyActionUpdater : BuddyActionUpdater {
    override fun isGlobalActionPlace(e: AnActionEvent): Boolean {
        // Global means the navigator toolbar or the context menu of a module node.
        return e.isInNavigatorToolbar() || e.isModuleContextMenu()
    }

    override fun isNavigatorContextMenu(e: AnActionEvent): Boolean {
        return ActionUtils.isActionInPlace(e, SpringBuddyActionPlaces.SPRING_STRUCTURE_POPUP)
    }
}
