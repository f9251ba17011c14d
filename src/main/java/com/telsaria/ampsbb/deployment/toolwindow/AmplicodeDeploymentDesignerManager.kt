/*
 * Decides whether the palette, inspector and editor toolbar are shown for a deployment designer
 * key. A recognised global JPA tool window state id maps to a fixed settings preset. Otherwise the
 * per-key state stored in ViewModeStateComponent is converted into settings. A null key, or a key
 * with no settings, counts as available.
 */
package com.telsaria.ampsbb.deployment.toolwindow

import com.telsaria.ampdepl.toolwindow.DeploymentDesignerManager
import com.telsaria.ampdepl.toolwindow.DeploymentDesignerSettings
import com.telsaria.ampjpb.config.ViewModeStateComponent
import com.telsaria.ampjpb.ui.toolwindow.state.JpaToolWindowStateManager

class AmplicodeDeploymentDesignerManager : DeploymentDesignerManager {
    override fun getSettings(designerKey: String): DeploymentDesignerSettings? {
        // The global preset is checked first. When it matches, the stored entry for this key is
        // never read. An unknown key with no global state gives null.
        return getGlobalState() ?: ViewModeStateComponent.getInstance().state
            .designers[designerKey]
            ?.toDeploymentDesignerSettings()
    }

    // A global JPA tool window state overrides the per-designer settings
    private fun getGlobalState(): DeploymentDesignerSettings? {
        // Only these two exact id strings give a preset. Any other id gives null, which falls
        // through to the per-designer lookup.
        return when (JpaToolWindowStateManager.getInstance().currentState.id) {
            "ProJpaState" -> DeploymentDesignerSettings.PRO
            "com.telsaria.ampjpb.ui.toolwindow.state.DefaultJpaState" -> DeploymentDesignerSettings.DEFAULT
            else -> null
        }
    }

    override fun isPaletteAvailable(designerKey: String?): Boolean {
        return designerKey == null || getSettings(designerKey)?.let { it.isPalette } ?: true
    }

    override fun isInspectorAvailable(designerKey: String?): Boolean {
        return designerKey == null || getSettings(designerKey)?.let { it.isInspector } ?: true
    }

    override fun isEditorToolbarAvailable(designerKey: String?): Boolean {
        return designerKey == null || getSettings(designerKey)?.let { it.isEditorToolbar } ?: true
    }
}

/**
 * Copies the three flags one to one. getSettings uses it for stored per-designer entries.
 */
internal fun ViewModeStateComponent.DesignerState.toDeploymentDesignerSettings(): DeploymentDesignerSettings =
    DeploymentDesignerSettings(
        isInspector = isInspector,
        isPalette = isPalette,
        isEditorToolbar = isEditorToolbar
    )
