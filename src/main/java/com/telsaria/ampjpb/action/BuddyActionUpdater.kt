/*
 * Declares the checks that actions use to tell where they were invoked from; the implementation is
 * obtained as a project-level service.
 */
package com.telsaria.ampjpb.action

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

/**
 * Tells where an action is invoked from: a global place (a toolbar or popup with no selected
 * element) or the context menu of the structure navigator. The project's service decides.
 */
interface BuddyActionUpdater {
    fun isGlobalActionPlace(e: AnActionEvent): Boolean

    fun isNavigatorContextMenu(e: AnActionEvent): Boolean

    companion object {
        /**
         * JvmStatic lets Java callers write BuddyActionUpdater.getInstance(project) without going
         * through Companion.
         */
        @JvmStatic
        fun getInstance(project: Project): BuddyActionUpdater = project.service()
    }
}
