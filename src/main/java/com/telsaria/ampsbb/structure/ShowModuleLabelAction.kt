/*
 * Toggle action that reads and writes the persisted module-label switch through the shared
 * settings state.
 */
package com.telsaria.ampsbb.structure

class ShowModuleLabelAction : SimpleTreeToggleAction() {

    private val state = springTreeSettings

    override var flag: Boolean
        get() = state.showElementModule
        set(value) {
            state.showElementModule = value
        }
}
