/*
 * Immutable flags choosing which designer panels are shown.
 */
package com.telsaria.ampdepl.toolwindow

data class DeploymentDesignerSettings(
    val isInspector: Boolean = true,
    val isPalette: Boolean = true,
    val isEditorToolbar: Boolean = true
) {
    companion object {
        val DEFAULT = DeploymentDesignerSettings()
        /**
         * PRO keeps only the editor toolbar, while DEFAULT enables all three.
         */
        val PRO = DeploymentDesignerSettings(
            isInspector = false,
            isPalette = false,
            isEditorToolbar = true,
        )
    }
}
