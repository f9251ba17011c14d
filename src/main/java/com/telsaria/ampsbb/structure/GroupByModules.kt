/*
 * Toggle action whose flag reads and writes enableGroupByModules on the settings state it captures
 * once at construction.
 */
package com.telsaria.ampsbb.structure

class GroupByModules : SimpleTreeToggleAction() {

  private val state: SpringTreeSettingsManager.State = springTreeSettings

  override var flag: Boolean
    get() = state.enableGroupByModules
    set(value) {
      state.enableGroupByModules = value
    }
}
