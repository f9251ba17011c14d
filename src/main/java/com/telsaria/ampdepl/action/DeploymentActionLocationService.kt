/*
 * Declares a service that tells whether an action event comes from a global action place or from
 * the navigator's context menu; getInstance looks the implementation up as an application-level
 * service.
 */
package com.telsaria.ampdepl.action

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

interface DeploymentActionLocationService {

    fun isGlobalActionPlace(e: AnActionEvent): Boolean

    fun isNavigatorContextMenu(e: AnActionEvent): Boolean

    companion object {
        @JvmStatic
        fun getInstance(project: Project): DeploymentActionLocationService {
            return ApplicationManager.getApplication().service()
        }
    }
}
