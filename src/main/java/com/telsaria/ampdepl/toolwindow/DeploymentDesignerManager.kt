/*
 * Declares the application-level service that reports per-designer settings and whether a
 * designer's inspector, palette and editor toolbar are available, along with two designer key
 * constants.
 */
package com.telsaria.ampdepl.toolwindow

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service

interface DeploymentDesignerManager {
    fun getSettings(designerKey: String): DeploymentDesignerSettings?
    fun isInspectorAvailable(designerKey: String?): Boolean
    fun isPaletteAvailable(designerKey: String?): Boolean
    fun isEditorToolbarAvailable(designerKey: String?): Boolean

    companion object {
        /**
         * Fetched from the application service container on every call.
         */
        fun getInstance(): DeploymentDesignerManager = ApplicationManager.getApplication().service()

        const val DOCKER_COMPOSE_DESIGNER_KEY = "dockerComposeDesigner"
        const val HELM_DESIGNER_KEY = "helmDesigner"
    }
}
