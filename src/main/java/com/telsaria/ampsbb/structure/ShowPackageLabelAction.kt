/*
 * Toggle action bound to the persisted package-label switch.
 */
package com.telsaria.ampsbb.structure

import com.intellij.openapi.actionSystem.AnActionEvent

class ShowPackageLabelAction : SimpleTreeToggleAction() {

    private val state = springTreeSettings

    override var flag: Boolean
        get() = state.showElementPackage
        set(value) {
            state.showElementPackage = value
        }

    override fun update(e: AnActionEvent) {
        super.update(e)

        // Disabled while module labels are shown; the stored package flag keeps its value
        // meanwhile.
        e.presentation.isEnabled = !springTreeSettings.showElementModule
    }
}
