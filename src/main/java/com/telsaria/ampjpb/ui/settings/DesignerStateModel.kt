/*
 * Pairs a display name with a DesignerState, copying its inspector, editor-toolbar and palette
 * flags into itself on construction, so changes here leave state untouched. toDesignerState copies
 * the current flags into a fresh DesignerState.
 */
package com.telsaria.ampjpb.ui.settings

import com.telsaria.ampjpb.config.ViewModeStateComponent

class DesignerStateModel(val name: String, val state: ViewModeStateComponent.DesignerState) : ViewModeStateComponent.DesignerState() {

    init {
        isInspector = state.isInspector
        isEditorToolbar = state.isEditorToolbar
        isPalette = state.isPalette
    }

    public fun toDesignerState(): ViewModeStateComponent.DesignerState {
        return ViewModeStateComponent.DesignerState().apply {
            isInspector = this@DesignerStateModel.isInspector
            isEditorToolbar = this@DesignerStateModel.isEditorToolbar
            isPalette = this@DesignerStateModel.isPalette
        }
    }
}
