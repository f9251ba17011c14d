package com.telsaria.ampsbb.deployment.toolwindow

import com.telsaria.ampdepl.toolwindow.DeploymentDesignerSettings
import com.telsaria.ampjpb.config.ViewModeStateComponent

/**
 * Copies the three per-designer visibility flags into deployment designer settings one to one.
 */
internal fun ViewModeStateComponent.DesignerState.toDeploymentDesignerSettings(): DeploymentDesignerSettings =
    DeploymentDesignerSettings(
        isInspector = isInspector,
        isPalette = isPalette,
        isEditorToolbar = isEditorToolbar
    )
